/*
 * Shows a payment-type screen and routes the chosen type onward. Each of the four buttons is
 * turned off when its stored flag is "0". Cash ("3") and Pix ("4") first open a bottom sheet
 * asking for an optional CPF, then continue to EscolherComoPagar. Credit ("1") and Debit ("2") go
 * straight to DigitarCpf. Each route saves the type under "tipoPagamento" in DadosGlobais and also
 * sends it as an Intent extra, so the next screen can read it either way.
 */
package com.br.callanix.pax

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText

import br.com.jalnevel.utils.CPFUtil
import br.com.jalnevel.utils.DadosGlobais
import br.com.jalnevel.utils.Mask

import cn.pedant.SweetAlert.SweetAlertDialog

import com.google.android.material.bottomsheet.BottomSheetDialog
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * Needs the running activity, because it inflates the layout, gets the keyboard service and owns
 * the dialogs.
 */
fun openDialog(tipoPagamento: tipo_pagamento, pType: String) {
    val dialogCPF: View = tipoPagamento.layoutInflater.inflate(R.layout.dialogcpf, null)
    val dialogCPFEdit = dialogCPF.findViewById<EditText>(R.id.dialogCpf)
    // The mask holds 11 digits plus separators, 14 characters in all.
    dialogCPFEdit.addTextChangedListener(Mask.mask("###.###.###-##", dialogCPFEdit))
    val imm = tipoPagamento.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // Forces the keyboard open so the user can type the CPF at once.
    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
    dialogCPFEdit.requestFocus()
    val mBottomSheetDialog = BottomSheetDialog(
        tipoPagamento
    )
    val continuar = dialogCPF.findViewById<Button>(R.id.dialogContinuar)
    continuar.setOnClickListener { // Verifica se o CPF é válido, permite apenas o CPF ou em branco
        val cpfInformado = dialogCPF.findViewById<EditText>(R.id.dialogCpf)
        // Only non-empty text that fails validation is rejected, and any result other than true
        // counts as a failure. Empty text skips validation entirely.
        if (cpfInformado.text.isNotEmpty() && CPFUtil.ValidateCPF(cpfInformado.text.toString()) != true) {
            SweetAlertDialog(tipoPagamento, SweetAlertDialog.ERROR_TYPE)
                .setTitleText("Oops...")
                .setContentText("O CPF digitado é inválido!")
                .show()
            // Clears the field and reopens the keyboard so the user can retry; the sheet stays
            // open.
            dialogCPFEdit.setText("")
            dialogCPFEdit.requestFocus()
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
            Log.i(
                "TipoPagamento",
                "Cpf digitado: " + cpfInformado.text
            )
        } else {
            Log.i("TipoPagamento", "PASSOU???")
            // Saves the CPF before moving on, so an empty field is stored as an empty "cpf" value.
            DadosGlobais.init(tipoPagamento).gravarDadoShared(
                "cpf",
                cpfInformado.text.toString()
            )
            Log.i(
                "TipoPagamento",
                "CPF RECUPERADO: " + DadosGlobais.init(tipoPagamento).getDadoShared("cpf")
            )
            // Closes the sheet before starting the next screen so it doesn't stay behind it.
            mBottomSheetDialog.dismiss()
            sendWithType(tipoPagamento, pType)
        }
    }
    val cancelar = dialogCPF.findViewById<Button>(R.id.dialogCancelar)
    cancelar.setOnClickListener { mBottomSheetDialog.dismiss() }
    // Back and outside taps can't close the sheet; only Cancelar or a valid Continuar does.
    mBottomSheetDialog.setCancelable(false)
    mBottomSheetDialog.setContentView(dialogCPF)
    mBottomSheetDialog.show()
}

fun sendWithType(context: Context, pType: String?) {
    Log.i("TipoPagamento", "tipoPagamento: $pType")
    // A null pType becomes the text "null" here and in the extra.
    DadosGlobais.init(context).gravarDadoShared("tipoPagamento", pType.toString())
    val i = Intent(context, EscolherComoPagar::class.java)
    i.putExtra("tipoPagamento", pType.toString())
    context.startActivity(i)
}

class tipo_pagamento : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tipo_pagamento)
        Log.i("tipoPagamento", DadosGlobais.init(this).getDadoShared("tipoPagamento").toString())
        val buttonPixAvancar = findViewById<Button>(R.id.buttonPixAvancar)
        val buttonDebitoAvancar = findViewById<Button>(R.id.buttonDebitoAvancar)
        val buttonDinheiroAvancar = findViewById<Button>(R.id.buttonDinheiroAvancar)
        val buttonCreditoAvancar = findViewById<Button>(R.id.buttonCreditoAvancar)
        DadosGlobais.init(this).debugChaves()
        // Only an exact "0" disables a button, so a missing or other value leaves it enabled.
        if (DadosGlobais.init(this).getDadoShared("isPix") == "0") {
            buttonPixAvancar.isEnabled = false
        }
        if (DadosGlobais.init(this).getDadoShared("isDebito") == "0") {
            buttonDebitoAvancar.isEnabled = false
        }
        if (DadosGlobais.init(this).getDadoShared("isCash") == "0") {
            buttonDinheiroAvancar.isEnabled = false
        }
        if (DadosGlobais.init(this).getDadoShared("isCredito") == "0") {
            buttonCreditoAvancar.isEnabled = false
        }
        buttonDinheiroAvancar.setOnClickListener { openDialog(this, "3") }
        buttonPixAvancar.setOnClickListener { openDialog(this, "4") }
        // Credit and Debit skip the CPF sheet and go straight to DigitarCpf.
        buttonCreditoAvancar.setOnClickListener {
            DadosGlobais.init(this)
                .gravarDadoShared("tipoPagamento", "1")
            val m = Intent(this, DigitarCpf::class.java)
            m.putExtra("tipoPagamento", "1")
            startActivity(m)
        }
        buttonDebitoAvancar.setOnClickListener {
            DadosGlobais.init(this)
                .gravarDadoShared("tipoPagamento", "2")
            val m = Intent(this, DigitarCpf::class.java)
            m.putExtra("tipoPagamento", "2")
            startActivity(m)
        }
    }
    }
