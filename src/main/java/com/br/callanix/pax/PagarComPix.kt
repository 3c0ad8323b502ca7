/*
 * Takes a received barcode line, asks the server whether it may be paid by Pix, and after a
 * password check starts a Pix transaction for the bill plus fee. onCreate validates the line,
 * stores it in textCodBar and calls checkCodBar. checkCodBar's successful response sets tarifaPix
 * and valorComTaxa and enables the pay button in the same step. pagar reads valorComTaxa once the
 * password matches and hands a PixTransactionCallback to the TransactionProvider. That callback
 * later reads textCodBar, cpfSelected, tarifaPix, valorComTaxa, tipoPagamento and dialog from this
 * activity and reuses messageError.
 */
package com.br.callanix.pax

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import br.com.jalnevel.utils.API_CHECKCODBAR
import br.com.jalnevel.utils.API_DEFAULT_TIMEOUT
import br.com.jalnevel.utils.API_ENDPOINT
import br.com.jalnevel.utils.BarcodeFunctions
import br.com.jalnevel.utils.DadosGlobais
import br.com.jalnevel.utils.Mask
import br.com.jalnevel.utils.VolleySingleton
import br.com.ralvelio.a900.providers.TransactionProvider
import cn.pedant.SweetAlert.SweetAlertDialog
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import com.android.volley.VolleyError
import com.google.android.material.bottomsheet.BottomSheetDialog
import org.json.JSONObject

class PagarComPix : AppCompatActivity() {

    val TAG : String = "PagarComPix"
    private var lat: String? = null
    private var lng: String? = null
    var cpfSelected: String?=null
    var textCodBar: String?=null
    /**
     * Bill amount parsed from the barcode in onCreate; checkCodBar adds the fee to it.
     */
    private var valor: Double? = null
    /**
     * Amount charged and later sent as valorTotal; null until checkCodBar receives a payable
     * response, which is also when the pay button gets enabled.
     */
    var valorComTaxa: Double? = null
    var tarifaPix: Double? = null
    /**
     * Progress dialog created in checkCodBar and reused by PixTransactionCallback through !!, so
     * checkCodBar must have run before a transaction succeeds.
     */
    var dialog: ProgressDialog? = null
    var tipoPagamento: String?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pagar_com_pix)
        supportActionBar!!.setTitle("SposPay - Pagar com Pix")

        //INPUTS E WIDGETS
        val receivedCodBar: String = this.intent.getStringExtra("barCode").toString()
        // Only passed through: PixTransactionCallback sends it to the server and forwards it to
        // the next screen.
        tipoPagamento = DadosGlobais.init(this).getDadoShared("tipoPagamento")

        //TRATA/VALIDA CODBAR RECEBIDO
        val validatedCodBar: String = BarcodeFunctions.validaCodBar(receivedCodBar)
        Log.i(TAG, "receivedCodBar: "+receivedCodBar +" - " + receivedCodBar.length)
        Log.i(TAG, "validatedCodBar: "+validatedCodBar +" - " + validatedCodBar.length)

        // The line must start with "8" and be exactly 48 characters long. Either failure shows the
        // error and returns before checkCodBar, so no server check is made.
        if(validatedCodBar.subSequence(0,1).toString() != "8"){
            messageError(this,"Somente é permitido Contas de Consumo.")
            return
        }
        if(validatedCodBar.length != 48){
            messageError(this,"Ocorreu um problema ao processar o código de barras, tente novamente (${validatedCodBar.length}).")
            return
        }
        textCodBar = validatedCodBar

        //BUSCAR CPF
        cpfSelected = DadosGlobais.init(this).getDadoShared("cpf")

        // As used here, getPartsCodBar gives the four display fields, and getValorBarcode gives
        // display text at index 0 and a numeric string at index 1.
        var arrayNotViewText = BarcodeFunctions.getPartsCodBar(textCodBar!!)
        var response = BarcodeFunctions.getValorBarcode(textCodBar!!)
        valor  = response[1].toDouble()

        findViewById<TextView>(R.id.pixTextViewValor).text = "R$ ${response[0]}"

        findViewById<TextView>(R.id.pixTextViewCampo1).text = arrayNotViewText[0].toString()
        findViewById<TextView>(R.id.pixTextViewCampo2).text = arrayNotViewText[1].toString()
        findViewById<TextView>(R.id.pixTextViewCampo3).text = arrayNotViewText[2].toString()
        findViewById<TextView>(R.id.pixTextViewCampo4).text = arrayNotViewText[3].toString()

        // Stays disabled until checkCodBar's response allows payment.
        findViewById<Button>(R.id.buttonPagarComPix).setEnabled(false)
        checkCodBar()

        findViewById<Button>(R.id.buttonPagarComPix).setOnClickListener {

            pagar(this)

        }
    }

    //VERIFICA O CODIGO DE BARRAS E SE A FATURA PODE SER PAGA COM PIX
    private fun checkCodBar(){
        // Non-cancelable while the check runs; the response and error listeners hide it.
        dialog = ProgressDialog(this)
        dialog!!.setTitle("")
        dialog!!.setMessage("Verificando código de barras...")
        dialog!!.setCancelable(false)
        dialog!!.show()
        var jsonBody = JSONObject()
        jsonBody.put("linha", textCodBar.toString())

        var url: String = API_ENDPOINT + API_CHECKCODBAR

        // make request Json post
        var jsonRequest=  CheckCodBarRequest(url, jsonBody,
            Response.Listener<JSONObject> { response : JSONObject ->

                try {


                    Log.i(TAG, "checkCodBar: "+ response.toString())


                    // A body status other than 200 shows the server's message and stops, leaving
                    // the button disabled.
                    if(response.getInt("status") != 200){

                        var message : String = response.getString("message")

                        messageError(this, message)
                        return@Listener
                    }


                    // data is read as text and parsed as its own JSON object holding isPos,
                    // isPosPix, isPago and tarifaPix.
                    var strData: String = response.getString("data").toString()

                    val json = JSONObject(strData)

                    var isPos: String = json.getString("isPos").toString()
                    var isPosPix: String = json.getString("isPosPix").toString()
                    var isPago: Int = json.getInt("isPago")
                    var tarifa: String = json.getString("tarifaPix").toString()

                    // A non-numeric tariff throws here and falls into the catch below, so the
                    // button stays disabled.
                    tarifaPix = tarifa.toDouble()

                    // Any isPago above zero blocks payment, even when both flags below are "1".
                    if(isPago > 0){
                        dialog!!.hide()
                        messageError(this, "Esta fatura consta como paga em nosso sistema.")
                        return@Listener
                    }

                    // Both flags must be exactly the string "1"; otherwise the bill is refused for
                    // this payment method.
                    if(isPos == "1" && isPosPix == "1"){

                        findViewById<Button>(R.id.buttonPagarComPix).setEnabled(true)
                        findViewById<Button>(R.id.buttonPagarComPix).visibility = Button.VISIBLE

                        // Summed as BigDecimal built from each Double's decimal text, so 100.1
                        // plus 1.5 gives exactly 101.6 before converting back.
                        valorComTaxa = (valor!!.toBigDecimal() + tarifaPix!!.toBigDecimal()).toDouble()

                        findViewById<TextView>(R.id.pixTextViewTaxa).text = "R$ ${BarcodeFunctions.formataValorBr(tarifaPix!!)}"
                        findViewById<TextView>(R.id.pixTextViewTotal).text = "R$ ${BarcodeFunctions.formataValorBr(valorComTaxa!!)}"

                    }else{
                        messageError(this, "Esta fatura não pode ser paga por esse meio.")
                    }
                    dialog!!.hide()

                } catch (e: Exception) {
                    Log.i(TAG, "Exception ACC: "+ e)
                    dialog!!.hide()
                }

            },
            Response.ErrorListener { error : VolleyError ->
                Log.i(TAG, "[x] Volley error ACC: "+ error)
                dialog!!.hide()
            }
        )
        // With 5 retries and backoff multiplier 1, Volley adds the current timeout to itself on
        // each retry, so for timeout T the attempts wait T, 2T, 4T and so on.
        jsonRequest.retryPolicy = DefaultRetryPolicy(API_DEFAULT_TIMEOUT,5,1f)
        VolleySingleton.getInstance(applicationContext).addToRequestQueue(jsonRequest)
    }

    //PEDE A SENHA E INICIA A TRANSACAO PIX
    private fun pagar(pix: PagarComPix){
        // Not cancelable, so the sheet closes only when the password matches.
        val dialog = BottomSheetDialog(pix)
        val view = pix.layoutInflater.inflate(R.layout.digitar_contrasenha,null)


        val editPassToCheck = view.findViewById<EditText>(R.id.editPassToCheck)
        editPassToCheck.addTextChangedListener(Mask.mask("####", editPassToCheck))

        val imm: InputMethodManager = pix.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
        editPassToCheck.requestFocus()

        view.findViewById<Button>(R.id.btnCheckPassword).setOnClickListener(View.OnClickListener {

            val editPassToCheck = view.findViewById<EditText>(R.id.editPassToCheck)
            // toIntOrNull turns empty or non-numeric input into null, which never equals the
            // stored value. The comparison is numeric, so typing "0123" matches a stored "123".
            var passDigitado = editPassToCheck.text.trim().toString().toIntOrNull()
            var passAuth = DadosGlobais.init(pix).getDadoShared("passAuth").toString().trim().toInt()

            // On a mismatch the sheet stays open, the field is cleared and the keyboard is forced
            // up again.
            if (!(editPassToCheck.text.length > 0) || (passDigitado != passAuth)) {

                SweetAlertDialog(pix, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("Oops...")
                    .setContentText("A senha não confere!")
                    .show()
                editPassToCheck.setText("")
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
                editPassToCheck.requestFocus()

            }else{

                dialog.dismiss()

                // Inside this click lambda, this still refers to the activity, so the callback
                // receives the same instance for both parameters.
                val transactionProvider = TransactionProvider.getInstance()
                transactionProvider.setCallback(PixTransactionCallback(this, pix))
                // The amount is passed as a BigDecimal parsed from valorComTaxa's text; for
                // example, 101.6 becomes BigDecimal 101.6.
                transactionProvider.startPixTransactionWithAmount(this, valorComTaxa!!.toString().toBigDecimal())
            }

        })

        dialog.setCancelable(false)
        dialog.setContentView(view)
        dialog.show()


    }

    /**
     * The alert can't be closed by touching outside it. Ok starts tipo_pagamento with
     * FLAG_ACTIVITY_CLEAR_TOP, which closes the activities above it when it is already in the
     * task.
     */
    fun messageError(context: Context, inMessage: String){
        val builder = AlertDialog.Builder(context)
        builder.setTitle("Ops!")
        builder.setMessage(inMessage)
        builder.setPositiveButton("Ok") { dialog, which ->
            var intent = Intent(context, tipo_pagamento::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
        }
        val dialog: AlertDialog = builder.create()
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    /**
     * Dismisses the progress dialog if one exists; it stays null when onCreate returned before
     * checkCodBar.
     */
    override fun onStop() {
        super.onStop()
        dialog?.dismiss()
    }
}
