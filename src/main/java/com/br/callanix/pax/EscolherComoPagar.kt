package com.br.callanix.pax

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText

import androidx.appcompat.app.AppCompatActivity

import br.com.jalnevel.utils.DadosGlobais

class EscolherComoPagar : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_escolher_como_pagar)

        DadosGlobais.init(this).debugChaves()
        setAppContext(this)

        tipoPagamento  = intent.getStringExtra("tipoPagamento").toString()
        tipoPagamento = DadosGlobais.init(this).getDadoShared("tipoPagamento")
        val passadoIsConsultaPraDigitarCod = DadosGlobais.init(this).getDadoShared("isConsulta")
        if (!passadoIsConsultaPraDigitarCod.isNullOrBlank()) {
            DadosGlobais.init(this).limparDadoShared("isConsulta")
            openDialogPagarSemFatura(this,tipoPagamento!!)
        }

        val btnLerCodBar = findViewById<Button>(R.id.btnLerCodBar)
        btnLerCodBar.setOnClickListener{
            val intentBtnLerCodBar = Intent(this,LerCodigoDeBarras::class.java)
            intentBtnLerCodBar.putExtra("tipoPagamento",tipoPagamento!!)
            startActivity(intentBtnLerCodBar)
        }
        val btnDigitarCodBar = findViewById<Button>(R.id.btnDigitarCodBar)
        btnDigitarCodBar.setOnClickListener{
            openDialogComoPagar(this,tipoPagamento!!)
        }

        val btnPagarSemFatura = findViewById<Button>(R.id.btnPagarSemFatura)
        btnPagarSemFatura.setOnClickListener{
            openDialogPagarSemFatura(this,tipoPagamento!!)
        }
    }
    public fun abrirTeclado(editText: EditText) {
        val imm: InputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
    }
    public fun fecharTeclado() {
        val imm: InputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        var view: View? = this.currentFocus
        if (view != null) {
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }
}
