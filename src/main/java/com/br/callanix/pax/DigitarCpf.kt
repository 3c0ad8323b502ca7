/*
 * Collects the card brand and the CPF before payment: a toggle group records the checked button's
 * label, the CPF field gets a ###.###.###-## mask, and the advance button checks the brand, then
 * an empty CPF, then CPFUtil validity. Only when all three pass are "cpf" and "bandeira" written
 * to DadosGlobais shared storage and EscolherComoPagar started.
 */
package com.br.callanix.pax

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.EditText

import androidx.appcompat.app.AppCompatActivity

import br.com.jalnevel.utils.CPFUtil
import br.com.jalnevel.utils.DadosGlobais
import br.com.jalnevel.utils.Mask

import cn.pedant.SweetAlert.SweetAlertDialog

import com.google.android.material.button.MaterialButton
import com.google.android.material.button.MaterialButtonToggleGroup

class DigitarCpf : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_digitar_cpf)

        DadosGlobais.init(this).debugChaves()
        // A local var captured by both lambdas, so the toggle listener's writes reach the click
        // handler; the empty string means no brand has been chosen yet.
        var cartaoSelected:String = ""
        Log.i("tipoPagamento",DadosGlobais.init(this).getDadoShared("tipoPagamento").toString())
        val toggleButtonBandeira = findViewById<MaterialButtonToggleGroup>(R.id.botoesCartao)
        toggleButtonBandeira.addOnButtonCheckedListener { group, checkedId, isChecked ->
            if(isChecked) {
                val cartao: MaterialButton = findViewById(checkedId)
                cartaoSelected = cartao.text.toString()
            }
        }
        val campoCpf = findViewById<EditText>(R.id.campoCpf)
        // The mask inserts the dots and the dash as the user types, so a complete CPF is 14
        // characters.
        campoCpf.addTextChangedListener(Mask.mask("###.###.###-##", campoCpf))

        val btnCpfAvancar = findViewById<Button>(R.id.buttonCpfAvancar)
        btnCpfAvancar.setOnClickListener{
            if(cartaoSelected=="") {
                SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("Oops...")
                    .setContentText("É necessário escolher a bandeira do seu cartão!")
                    .show()

            } else {

                if (campoCpf.text.length==0) {
                    campoCpf.error = "É necessário digitar seu CPF!"
                } else {
                    if (campoCpf.text.length > 0) {
                        val cpfValido = CPFUtil.ValidateCPF(campoCpf.text.toString())
                        if (cpfValido == false) {
                            SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("Oops...")
                                .setContentText("O CPF digitado é inválido!")
                                .show()
                            // An invalid CPF clears the field and refocuses it for a new attempt.
                            campoCpf.setText("")
                            campoCpf.requestFocus()
                        } else {
                            // Stored with its mask characters; EscolherComoPagar passes it through
                            // CPFUtil.removerPontos before use.
                            DadosGlobais.init(this).gravarDadoShared("cpf", campoCpf.text.toString())
                            DadosGlobais.init(this).gravarDadoShared("bandeira", cartaoSelected)
                            val intentBtnLerCodBar = Intent(this, EscolherComoPagar::class.java)
                            startActivity(intentBtnLerCodBar)
                        }
                    }
                }
            }
        }

    }
}
