/*
 * Receives the outcome of the Pix transaction started by PagarComPix and reports a successful
 * payment to the server. onSuccess builds a JSON body from the transaction data and the activity's
 * fields, shows the activity's progress dialog and posts the body with ApprovedRequest. A server
 * reply opens ImpressaoFinal, and a network error shows the activity's messageError. onError only
 * logs.
 */
package com.br.callanix.pax

import android.content.Intent
import android.util.Log
import br.com.jalnevel.utils.API_APPROVED
import br.com.jalnevel.utils.API_DEFAULT_TIMEOUT
import br.com.jalnevel.utils.API_ENDPOINT
import br.com.jalnevel.utils.VolleySingleton
import br.com.ralvelio.a900.callbacks.TransactionCallback
import br.com.ralvelio.a900.enums.Error
import br.com.ralvelio.a900.root.RalvelioSdk
import br.com.ralvelio.a900.vo.TransactionData
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import com.android.volley.VolleyError
import org.json.JSONObject

/**
 * As built by PagarComPix.pagar, activity and pix are the same instance; pix serves only as the
 * context for messageError.
 */
class PixTransactionCallback (val activity: PagarComPix, val pix: PagarComPix) : TransactionCallback {

    override fun onSuccess(transactionData: TransactionData?) {

        Log.i("PagarComPixSuccess", transactionData.toString())


        Log.i("transactionProvider", "Transaction success")
        Log.i("transactionProvider authorizationCode", transactionData?.authorizationCode.toString())
        Log.i("transactionProvider billPaymentAuthentication", transactionData?.billPaymentAuthentication.toString())
        Log.i("transactionProvider billPaymentPaymentNSU", transactionData?.billPaymentPaymentNSU.toString())
        Log.i("transactionProvider extraData", transactionData?.extraData.toString())
        Log.i("transactionProvider nsuAcquirer", transactionData?.nsuAcquirer.toString())
        Log.i("transactionProvider nsuHost", transactionData?.nsuHost.toString())
        Log.i("transactionProvider nsuRalvelio", transactionData?.nsuRalvelio.toString())
        Log.i("transactionProvider nsuTerminal", transactionData?.nsuTerminal.toString())

        //MONTANDO JSON
        var jsonBody = JSONObject()
        // Null values pass through toString() and are sent as the text "null". tipoPagamento is
        // put without it, and JSONObject.put with null leaves that key out.
        jsonBody.put("codBar", activity.textCodBar.toString())
        jsonBody.put("codAutorizacao", transactionData?.authorizationCode.toString())
        jsonBody.put("nsuZaltevia", transactionData?.nsuRalvelio.toString())
        // creditCard, parcelas, bandeira and valorJuros are constants; only codBar, the
        // identifiers, the fee, the CPF and the amounts vary per payment.
        jsonBody.put("creditCard", "00000000000000")
        jsonBody.put("parcelas", "1")
        jsonBody.put("taxaParcela", activity.tarifaPix.toString())
        jsonBody.put("bandeira", "9")
        jsonBody.put("cpfConta", activity.cpfSelected.toString())
        // Same amount that pagar passed to the transaction, in Double text form such as "101.6".
        jsonBody.put("valorTotal", activity.valorComTaxa.toString())
        jsonBody.put("valorJuros", "0")
        jsonBody.put("tipoPagamento", activity.tipoPagamento)
        jsonBody.put("serialPax", RalvelioSdk.getInstance().getSerialNumber(activity.applicationContext))

        Log.i(activity.TAG, jsonBody.toString())

        // Reuses the dialog created by checkCodBar; the !! requires that check to have run.
        activity.dialog!!.setTitle("")
        activity.dialog!!.setMessage("Aguarde...")
        activity.dialog!!.setCancelable(false)
        activity.dialog!!.show()


        var url: String = API_ENDPOINT + API_APPROVED

        // make request Json post
        var jsonRequest=  ApprovedRequest(url, jsonBody,
            Response.Listener<JSONObject> { response : JSONObject ->

                try {

                    Log.i(activity.TAG, "ResponseRecibo: "+ response.toString())

                    activity.dialog!!.hide()
                    // The raw server reply is passed on as text under "retorno", together with
                    // tipoPagamento.
                    var intent = Intent(activity.applicationContext, ImpressaoFinal::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    intent.putExtra("tipoPagamento", activity.tipoPagamento)
                    intent.putExtra("retorno", response.toString())
                    activity.startActivity(intent)

                } catch (e: Exception) {
                    Log.i(activity.TAG, "Exception ACC: "+ e)
                    activity.dialog!!.hide()

                }

            },
            Response.ErrorListener { error : VolleyError ->
                Log.i(activity.TAG, "Volley error ACC: "+ error)
                activity.dialog!!.hide()

                // This message tells the user the bill was settled even though the receipt cannot
                // be printed now.
                activity.messageError(pix, "Ocorreu um erro ao processar o retorno, a fatura foi baixada, porém não será possível imprimir o comprovante no momento.")
            }
        )
        // Zero retries mean the approval post is sent once; Volley does not resend it after a
        // timeout.
        jsonRequest.retryPolicy = DefaultRetryPolicy(API_DEFAULT_TIMEOUT,0,1f)
        VolleySingleton.getInstance(activity.applicationContext).addToRequestQueue(jsonRequest)
    }

    /**
     * Only logs: no dialog is changed and no message is shown, so the activity stays as it was.
     */
    override fun onError(error: Error?, message: String?) {
        Log.i("TESTE", "Transaction error: $message")
        Log.i("TESTE", "Transaction error: $error")


    }

}
