/*
 * Collects an optional CPF in a bottom sheet, then opens the barcode-reading screen for the chosen
 * payment type. openDialog masks the input and rejects a filled-in CPF that fails validation. It
 * saves the accepted text in shared data under "cpf" before calling sendWithType, which forwards
 * the payment type.
 */
package br.com.jalnevel

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import br.com.jalnevel.utils.CPFUtil
import br.com.jalnevel.utils.DadosGlobais
import br.com.jalnevel.utils.Mask
import cn.pedant.SweetAlert.SweetAlertDialog
import com.br.callanix.pax.R
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * pType is not used here except to be passed unchanged to sendWithType once the CPF is accepted.
 */
fun openDialog(tipoPagamento: tipo_pagamento, pType: Int){
    val view = tipoPagamento.layoutInflater.inflate(R.layout.dialogcpf,null)
    val edtCpf = view.findViewById<EditText>(R.id.dialogCpf)
    edtCpf.addTextChangedListener(Mask.mask("###.###.###-##", edtCpf))
    val imm = tipoPagamento.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // The keyboard is forced open when the sheet appears, so the user can type right away.
    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
    edtCpf.requestFocus()
    val dialog = BottomSheetDialog(tipoPagamento)

    view.findViewById<Button>(R.id.dialogContinuar).setOnClickListener {
        val cpf = view.findViewById<EditText>(R.id.dialogCpf)

            // An empty CPF is accepted; only a filled-in invalid one is rejected
            if(cpf.text.isNotEmpty() && !CPFUtil.ValidateCPF(cpf.text.toString())){
                SweetAlertDialog(tipoPagamento, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("Oops...")
                    .setContentText("O CPF digitado é inválido!")
                    .show()
                // Clearing the field and returning keeps the sheet open and skips both storing and
                // navigation, so the user must retry or cancel.
                edtCpf.setText("")
                edtCpf.requestFocus()
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
                Log.i("TipoPagamento", "Cpf digitado: " + cpf.text.toString());
                return@setOnClickListener
            }

        Log.i("TipoPagamento", "PASSOU???");

        // The saved value is the field text after masking. Leaving the field blank stores an empty
        // string.
        DadosGlobais.init(tipoPagamento).gravarDadoShared("cpf", cpf.text.toString())

        Log.i("TipoPagamento", "CPF RECUPERADO: " + DadosGlobais.init(tipoPagamento).getDadoShared("cpf"));

            dialog.dismiss()
            sendWithType(tipoPagamento, pType)

    }
    view.findViewById<Button>(R.id.dialogCancelar).setOnClickListener {

        dialog.dismiss()

    }
    // Only the two buttons close the sheet. Cancelar dismisses it without saving or navigating.
    dialog.setCancelable(false)
    dialog.setContentView(view)
    dialog.show()
}

fun sendWithType(context: Context, pType: Int) {
    val intent = Intent(context, LerCodigoDeBarras::class.java)
    // The type is sent as a String, so the receiving screen must read it as a string extra.
    intent.putExtra("tipoPagamento", pType.toString())
    context.startActivity(intent)
}
