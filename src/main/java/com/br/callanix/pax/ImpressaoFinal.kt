/*
 * Receipt screen that prints a payment receipt from a JSON result passed in the intent and then
 * lets the user leave the payment flow. onCreate reads the extras and wires three buttons. Print
 * picks one of three print functions from tipoPagamento and isBoleto. "Voltar" returns to
 * EscolherComoPagar, and is only shown during a consultation. Home and the system back key both
 * ask for confirmation, clear the same shared keys and restart the task at tipo_pagamento.
 */
package com.br.callanix.pax

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import br.com.jalnevel.utils.DadosGlobais
import br.com.jalnevel.utils.printRecibo
import br.com.jalnevel.utils.printReciboBoleto
import br.com.jalnevel.utils.printReciboCash
import org.json.JSONObject

private const val TAG = "ImpressaoFinal"

class ImpressaoFinal : AppCompatActivity() {
    private var tipoPagamento: String? = null
    private var codBar: String? = null
    private var isBoleto: Boolean? = null
    private var  retornoJson: JSONObject? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_impressao_final)
        supportActionBar!!.setTitle("SposPay - Comprovante")

        DadosGlobais.init(this).debugChaves()


        // toString() turns a missing extra into the text "null", so this field is never null and
        // only the value "3" selects the cash receipt.
        tipoPagamento = intent.getStringExtra("tipoPagamento").toString()
        codBar = intent.getStringExtra("codBar")

        // isBoleto becomes true whenever the extra is present, whatever value it carries; the
        // value itself is never read.
        if(intent.hasExtra("isBoleto")){
            isBoleto = intent.hasExtra("isBoleto")
        }else{
            isBoleto = false
        }


        val retornoStr = intent.getStringExtra("retorno")
        // The result is parsed once here and captured by the print listener; a malformed "retorno"
        // extra throws JSONException and onCreate fails.
        var jsonObj = JSONObject(retornoStr)


        val buttonImpressaoFinal = findViewById<Button>(R.id.buttonImpressaoFinal)

        buttonImpressaoFinal.setOnClickListener{
            Log.i("impressaoFinal","INICIAR IMPRESSAO")
            // Cash is checked first, so isBoleto is ignored for it: tipoPagamento "3" with
            // isBoleto true still calls printReciboCash, while "1" with isBoleto true calls
            // printReciboBoleto.
            if(tipoPagamento == "3"){
                printReciboCash(applicationContext, jsonObj, this)
            }else{
                if(isBoleto != true) {
                    printRecibo(applicationContext, jsonObj, this)
                }else{
                    printReciboBoleto(applicationContext, jsonObj, this)
                }
            }
        }


        // The button is only made visible here, when isConsulta is non-null and non-blank;
        // otherwise its visibility comes from the layout.
        val isConsulta = DadosGlobais.init(this).getDadoShared("isConsulta");
        if(isConsulta != null && !isConsulta.isBlank()) {
         val buttonVoltar = findViewById<View>(R.id.buttonImpressaoFinalVoltar);
         buttonVoltar.visibility = View.VISIBLE;
        }

        val buttonImpressaoFinalVoltar = findViewById<Button>(R.id.buttonImpressaoFinalVoltar)
        buttonImpressaoFinalVoltar.setOnClickListener {

            val builder = AlertDialog.Builder(this@ImpressaoFinal)
            builder.setMessage("Deseja voltar para tela de consulta?")
                .setPositiveButton("Sim") { dialog, id ->
                    dialog.dismiss()
                    val intent = Intent(this@ImpressaoFinal, EscolherComoPagar::class.java)
                    // CLEAR_TASK together with NEW_TASK empties the current task, so
                    // EscolherComoPagar starts as its only activity and the back key cannot return
                    // to this receipt.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(intent)
                    finish()
                }
                .setNegativeButton("Não") { dialog, id -> // User cancelled the dialog
                    dialog.dismiss()
                }
            val dialog = builder.create()
            dialog.show()

        }

        val buttonImpressaoFinalHome = findViewById<Button>(R.id.buttonImpressaoFinalHome)
        buttonImpressaoFinalHome.setOnClickListener {

            val builder = AlertDialog.Builder(this@ImpressaoFinal)
            builder.setMessage("Deseja voltar para tela inicial?")
                .setPositiveButton("Sim") { dialog, id ->
                    dialog.dismiss()
                    // Clears the payment and consultation keys before going home, so the next flow
                    // does not reuse the previous cpf, matricula, bandeira or isConsulta; each
                    // call is chained on the result of the one before.
                    DadosGlobais.init(appContext).limparDadoShared("tipoPagamento")
                        .limparDadoShared("cpf")
                        .limparDadoShared("consultaCesanCpf")
                        .limparDadoShared("consultaCesanMatricula")
                        .limparDadoShared("isConsulta")
                        .limparDadoShared("bandeira")


                    val intent = Intent(this@ImpressaoFinal, tipo_pagamento::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(intent)
                    finish()
                }
                .setNegativeButton("Não") { dialog, id -> // User cancelled the dialog
                    dialog.dismiss()
                }
            val dialog = builder.create()
            dialog.show()

        }


    }

    /**
     * super is not called, so back never closes the screen directly; confirming does the same
     * cleanup and restart as the home button.
     */
    override fun onBackPressed() {
        val builder = AlertDialog.Builder(this@ImpressaoFinal)
        builder.setMessage("Deseja voltar para tela inicial?")
            .setPositiveButton("Sim") { dialog, id ->
                dialog.dismiss()
                DadosGlobais.init(appContext).limparDadoShared("tipoPagamento")
                    .limparDadoShared("cpf")
                    .limparDadoShared("consultaCesanCpf")
                    .limparDadoShared("consultaCesanMatricula")
                    .limparDadoShared("isConsulta")
                    .limparDadoShared("bandeira")

                val intent = Intent(appContext, tipo_pagamento::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
                finish()

            }
            .setNegativeButton("Não") { dialog, id -> // User cancelled the dialog
                dialog.dismiss()
            }
        val dialog = builder.create()
        dialog.show()
    }




}
