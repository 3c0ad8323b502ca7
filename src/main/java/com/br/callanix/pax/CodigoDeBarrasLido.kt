/*
 * Handles a scanned bill barcode and runs the card payment for it. onCreate rejects the code
 * unless it is 48 characters long and starts with 8, then starts a chain of Volley requests.
 * getToken stores pax_auth and calls checkCodBar, which calls getParcelas; getParcelas fills the
 * installment spinner. One ProgressDialog stays open across the chain. The pay button calls
 * beginTransaction, which starts the card sale and sends the approved or declined result to the
 * server. Approved sales open ImpressaoFinal; most other error paths return to EscolherComoPagar.
 */
package com.br.callanix.pax

import android.app.ProgressDialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import br.com.jalnevel.utils.API_APPROVED
import br.com.jalnevel.utils.API_AUTH
import br.com.jalnevel.utils.API_CHECKCODBAR
import br.com.jalnevel.utils.API_DEFAULT_TIMEOUT
import br.com.jalnevel.utils.API_ENDPOINT
import br.com.jalnevel.utils.API_GETPARCELAS
import br.com.jalnevel.utils.API_PASSWORD
import br.com.jalnevel.utils.API_USERNAME
import br.com.jalnevel.utils.BarcodeFunctions
import br.com.jalnevel.utils.DadosGlobais
import br.com.jalnevel.utils.DataParcelas
import br.com.jalnevel.utils.VolleySingleton
import br.com.jalnevel.utils.pax_auth
import br.com.ralvelio.a900.callbacks.TransactionCallback
import br.com.ralvelio.a900.enums.Error
import br.com.ralvelio.a900.enums.PaymentMethod
import br.com.ralvelio.a900.providers.TransactionProvider
import br.com.ralvelio.a900.root.RalvelioSdk
import br.com.ralvelio.a900.vo.TransactionData
import cn.pedant.SweetAlert.SweetAlertDialog
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import java.math.BigDecimal
import org.json.JSONException
import org.json.JSONObject

class CodigoDeBarrasLido : AppCompatActivity() {

    internal val TAG : String = "CodigoDeBarrasLido"
    /**
     * Read from shared data in onCreate. "1" builds the credit installment list, "2" builds the
     * single debit option and forces PaymentMethod.DEBIT. The value is also used as an index into
     * the title array.
     */
    private var tipoPagamento : String? = null
    /**
     * Created only in getToken. checkCodBar, getParcelas and their listeners dereference it with
     * !!, so they must run after getToken.
     */
    private var dialog: ProgressDialog? = null
    /**
     * Assigned only after both barcode checks pass. Every later request sends it as the bill line
     * or codBar.
     */
    private var textCodBar: String? = null
    private var bandeiraSelected: String? = null
    private var cpfSelected: String? = null
    /**
     * Second element of BarcodeFunctions.getValorBarcode, parsed to Double in getParcelas and sent
     * as "value" in the installment request.
     */
    private var valor: Double? = null
    private var lat: String? = null
    private var lng: String? = null

    /**
     * Position 0 is a zero-filled placeholder added in getParcelas, and each option is appended
     * after it. On the first fill, spinner position n is the DataParcelas built for installment n.
     */
    var objParcelas: MutableList<DataParcelas> = mutableListOf()

    /**
     * These four fields are written only by the spinner listener and read by beginTransaction. A
     * null valorSelected means no option is chosen, and the payment is blocked. parcelasSelected
     * stays 0 until an option is picked.
     */
    var valorSelected : Double? = null
    var valorJurosSelected : Double? = null
    var taxaParcelaSelected : Double? = null
    var parcelasSelected : Short = 0

      override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_codigo_de_barras_lido)

        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        val tipoPgTitle = arrayOf("", "Cartão de Crédito", "Cartão de Débito")

        tipoPagamento = DadosGlobais.init(this).getDadoShared("tipoPagamento")
        // The index comes from the stored type: "1" shows the credit title and "2" the debit
        // title. Index 0 is an empty string.
        supportActionBar!!.setTitle("SposPay - " + tipoPgTitle[tipoPagamento!!.toInt()])

        val receivedCodBar = intent.getStringExtra("barCode").toString()
        // Each check below works on the value returned here, not on the raw intent extra.
        val validatedCodBar = BarcodeFunctions.validaCodBar(receivedCodBar)

        Log.i(TAG,"tipoPagamento: " + tipoPagamento)
        Log.i(TAG,"receivedCodBar: $receivedCodBar" + " - " + receivedCodBar.length)
        Log.i(TAG,"validatedCodBar: $validatedCodBar" + " - " + validatedCodBar.length)

        /* Somente é permitido Contas de Consumo. */

        if (validatedCodBar.subSequence(0,1) != "8"){
            // Reached when the first character is not 8. The early return skips getToken, so no
            // request is made and textCodBar stays null.
            messageError("Somente é permitido Contas de Consumo.")
             return
        }

        // Example: a 47-character result shows the error with (47) appended and stops here.
        if (validatedCodBar.length != 48){
            messageError("Ocorreu um problema ao processar o código de barras, tente novamente (${validatedCodBar.length}).")
            return
        }
        textCodBar = validatedCodBar

        // Starts the request chain. getToken, checkCodBar and getParcelas run in that order, each
        // from the previous one's success listener.
        getToken()

        /* Início do acionamento do Ralvelio Transaction Provider */

        findViewById<Button>(R.id.buttonPagar).setOnClickListener{
            // The listener is attached even while the installment requests are pending.
            // beginTransaction itself refuses to run until an installment is selected.
            beginTransaction()
        }

    }

    /**
     * Called only from getToken's success path, so pax_auth and dialog are already set. It reuses
     * the open progress dialog and only changes its message.
     */
    @Throws(JSONException::class)
    private fun checkCodBar(){
        dialog!!.setMessage("Verificando código de barras...")
        val jsonRequest = JSONObject()
        jsonRequest.put("linha", textCodBar.toString())

        val ApiUrl = API_ENDPOINT + API_CHECKCODBAR

        val responseL : Response.Listener<JSONObject> = Response.Listener { response ->

            try {
                Log.i(TAG,"checkCodBar: $response")
                // The server's own "status" field in the JSON body decides the branch, not the
                // HTTP code. Any non-200 value shows the server's "message".
                val retorno = response.getInt("status")

                if (retorno != 200) {
                    val msgRetorno = response.getString("message")
                    dialog!!.hide()
                    messageError(msgRetorno)
                }
                else {

                    val msgRetorno = response.getString("data")

                    // "data" holds JSON as a string, so it is parsed a second time to read isPos
                    // and isPago.
                    val objRetorno = JSONObject(msgRetorno)

                    val isPos = objRetorno.getString("isPos")
                    val isPago = objRetorno.getInt("isPago")
                    // The paid check wins over isPos. Example: isPago 1 with isPos "1" still shows
                    // the already-paid error. isPago 0 with isPos "1" moves on to getParcelas, and
                    // the dialog stays open.
                    if (isPago > 0) {
                        dialog!!.hide()
                        messageError("Esta fatura consta como paga em nosso sistema.")
                    }
                    else if (isPos == "1"){
                        getParcelas()
                    }
                    else {
                        dialog!!.hide()
                        messageError("Esta fatura não pode ser paga por esse meio.")
                    }

                }

            } catch (ex : Exception){
                // A parse error, such as a missing field, only logs and closes the dialog, so the
                // screen stays without an installment list.
                Log.i(TAG,"Exception ACC: $ex")
                dialog!!.hide()
            }

        }

        val responseE : Response.ErrorListener = Response.ErrorListener { error ->
            Log.i(TAG,"[x] Volley error ACC: $error")
            dialog!!.hide()

        }

        val jsonReq = object : JsonObjectRequest(Request.Method.POST, ApiUrl, jsonRequest, responseL, responseE) {
            // Envia o token obtido em getToken()
            override fun getHeaders(): MutableMap<String, String> {
                val headers = HashMap<String, String>()
                // pax_auth is a shared top-level value. It is read when Volley builds the headers,
                // so it carries whatever getToken stored last.
                headers["Authorization"] = "Bearer $pax_auth"
                return headers
            }
        }

        // Up to 5 retries with backoff multiplier 1, each waiting API_DEFAULT_TIMEOUT.
        jsonReq.retryPolicy = DefaultRetryPolicy(
            API_DEFAULT_TIMEOUT,
            5,
            1F
        )

        VolleySingleton.getInstance(applicationContext).addToRequestQueue(jsonReq)

    }

    /**
     * Registers the SDK result callback first and then starts the card read with the selected
     * total and installment count. The callback posts the outcome to API_APPROVED.
     */
    private fun beginTransaction(): Unit {

        if (valorSelected == null) {
            SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                .setTitleText("Oops...")
                .setContentText("É necessário escolher uma parcela." )
                .show()
            return
        }

        val transactionProvider = TransactionProvider.getInstance()

        transactionProvider.setCallback(object : TransactionCallback {
            override fun onSuccess(transactionData: TransactionData?) {

                // Non-cancelable spinner shown while the approval record is posted. Both listeners
                // of that request dismiss it.
                val pDialog = SweetAlertDialog(this@CodigoDeBarrasLido, SweetAlertDialog.PROGRESS_TYPE)
                pDialog.progressHelper.barColor = Color.parseColor("#A5DC86")
                pDialog.titleText = "Aguarde ..."
                pDialog.setCancelable(false)
                pDialog.show()

                Log.i("transactionProvider", "Transaction success")
                Log.i("transactionProvider authorizationCode", transactionData?.authorizationCode.toString())
                Log.i("transactionProvider billPaymentAuthentication", transactionData?.billPaymentAuthentication.toString())
                Log.i("transactionProvider billPaymentPaymentNSU", transactionData?.billPaymentPaymentNSU.toString())
                Log.i("transactionProvider extraData", transactionData?.extraData.toString())
                Log.i("transactionProvider cardNumber", transactionData?.cardNumber.toString())
                Log.i("transactionProvider nsuAcquirer", transactionData?.nsuAcquirer.toString())
                Log.i("transactionProvider nsuHost", transactionData?.nsuHost.toString())
                Log.i("transactionProvider nsuRalvelio", transactionData?.nsuRalvelio.toString())
                Log.i("transactionProvider nsuTerminal", transactionData?.nsuTerminal.toString())

                // The approval record combines SDK transaction data with the spinner selection and
                // the stored flag and CPF. Nullable values become the text "null" through
                // toString.
                val jsonRequest = JSONObject()
                jsonRequest.put("codBar", textCodBar.toString())
                jsonRequest.put("codAutorizacao", transactionData?.authorizationCode.toString())
                jsonRequest.put("nsuZaltevia", transactionData?.nsuRalvelio.toString())
                jsonRequest.put("creditCard", transactionData?.cardNumber.toString())
                jsonRequest.put("parcelas", parcelasSelected.toString())
                jsonRequest.put("taxaParcela", taxaParcelaSelected.toString())
                jsonRequest.put("bandeira", bandeiraSelected.toString())
                jsonRequest.put("cpfConta", cpfSelected.toString())
                // "AA" marks an approved sale. The declined path posts to the same endpoint with
                // "AN".
                jsonRequest.put("statusAuth", "AA")
                jsonRequest.put("valorTotal",valorSelected.toString() )
                jsonRequest.put("valorJuros", valorJurosSelected.toString())
                jsonRequest.put("tipoPagamento", tipoPagamento)
                jsonRequest.put("serialPax", RalvelioSdk.getInstance().getSerialNumber(applicationContext))

                Log.i(TAG, jsonRequest.toString())

                val ApiUrl = API_ENDPOINT + API_APPROVED

                val responseL : Response.Listener<JSONObject> = Response.Listener { response ->
                    try {
                        Log.i(TAG,"ResponseRecibo: $response")
                        pDialog.dismiss()
                        val i = Intent(applicationContext,ImpressaoFinal::class.java)
                        // FLAG_ACTIVITY_CLEAR_TOP is set before the receipt screen starts.
                        // ImpressaoFinal receives the payment type and the raw server response as
                        // a string.
                        i.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                        i.putExtra("tipoPagamento", tipoPagamento)
                        i.putExtra("retorno", response.toString())
                        startActivity(i)
                    } catch (e: Exception) {
                        Log.i(TAG,"onSuccess() Exception ACC: $e")
                        pDialog.dismiss()
                    }
                }

                val responseE : Response.ErrorListener = Response.ErrorListener { error ->
                    Log.i(TAG,"onSuccess() Volley error ACC: $error")
                    pDialog.dismiss()
                    // This runs after the card was charged, so the message reports that the bill
                    // was settled but the receipt cannot be printed. It then returns to
                    // EscolherComoPagar through messageError.
                    messageError("Ocorreu um erro ao processar o retorno, a fatura foi baixada, porém não será possível imprimir o comprovante no momento.")
                }

                val jsonReq = object : JsonObjectRequest(Request.Method.POST, ApiUrl, jsonRequest, responseL, responseE) {
                    // Envia o token obtido em getToken()
                    override fun getHeaders(): MutableMap<String, String> {
                        val headers = HashMap<String, String>()
                        headers["Authorization"] = "Bearer $pax_auth"
                        return headers
                    }
                }

                // With 0 retries, Volley sends this approval POST a single time. A timeout goes
                // straight to the error listener instead of resending.
                jsonReq.retryPolicy = DefaultRetryPolicy(
                    API_DEFAULT_TIMEOUT,
                    0,
                    1F
                )

                VolleySingleton.getInstance(applicationContext).addToRequestQueue(jsonReq)

            }
            // Only SALE_DECLINED is reported to the server. Every other error code is just logged,
            // and the screen stays as it is.
            override fun onError(errorCode: Error?, s: String?) {
                if (errorCode == Error.SALE_DECLINED){
                    val pDialog = SweetAlertDialog(this@CodigoDeBarrasLido, SweetAlertDialog.PROGRESS_TYPE)
                    pDialog.progressHelper.barColor = Color.parseColor("#A5DC86")
                    pDialog.titleText = "Aguarde ..."
                    pDialog.setCancelable(false)
                    pDialog.show()

                    val jsonRequest = JSONObject()
                    jsonRequest.put("codBar", textCodBar.toString())
                    jsonRequest.put("parcelas", parcelasSelected.toString())
                    jsonRequest.put("taxaParcela", taxaParcelaSelected.toString())
                    jsonRequest.put("bandeira", bandeiraSelected.toString())
                    jsonRequest.put("cpfConta", cpfSelected.toString())
                    jsonRequest.put("valorTotal",valorSelected.toString() )
                    jsonRequest.put("valorJuros", valorJurosSelected.toString())
                    jsonRequest.put("tipoPagamento", tipoPagamento)
                    // The declined record omits the authorization code, NSU and card number. It
                    // adds the SDK message with its whitespace trimmed.
                    jsonRequest.put("statusAuth", "AN")
                    jsonRequest.put("message",s?.trim())
                    jsonRequest.put("serialPax", RalvelioSdk.getInstance().getSerialNumber(applicationContext))

                    val apiUrl = API_ENDPOINT + API_APPROVED

                    val responseL : Response.Listener<JSONObject>  = Response.Listener{ response ->
                        try {
                            Log.i(TAG,"ResponseRecibo: $response")
                            pDialog.dismiss()
                        } catch (ex: Exception){
                            Log.i(TAG,"Exception ACC: $ex")
                            pDialog.dismiss()
                        }

                    }

                    val responseE : Response.ErrorListener = Response.ErrorListener { error ->
                        Log.i(TAG,"Volley error ACC: $error")
                        pDialog.dismiss()
                    }

                    val jsonReq1 = object : JsonObjectRequest(Request.Method.POST, apiUrl, jsonRequest, responseL, responseE) {
                        // Envia o token obtido em getToken()
                        override fun getHeaders(): MutableMap<String, String> {
                            val headers = HashMap<String, String>()
                            headers["Authorization"] = "Bearer $pax_auth"
                            return headers
                        }
                    }

                    // One retry is allowed here, unlike the approved post, which has none.
                    jsonReq1.retryPolicy = DefaultRetryPolicy(
                        API_DEFAULT_TIMEOUT,
                        1,
                        1F
                    )

                    VolleySingleton.getInstance(applicationContext).addToRequestQueue(jsonReq1)

                }
                Log.i("TESTE", "Transaction error: $errorCode")
                Log.i("TESTE", "Transaction error: ${s?.trim().toString()}")
            }
        })

        // Example: 1 installment gives CREDIT_ONE_INSTALLMENT, and 3 give
        // CREDIT_IN_INSTALLMENTS_WITHOUT_INTEREST.
        var paymentMethod = if (parcelasSelected.toInt() == 1) {
            PaymentMethod.CREDIT_ONE_INSTALLMENT
        } else {
            PaymentMethod.CREDIT_IN_INSTALLMENTS_WITHOUT_INTEREST
        }

        // A debit type overrides the credit choice. Example: tipoPagamento "2" always gives DEBIT,
        // whatever parcelasSelected holds.
        paymentMethod = when (tipoPagamento) {
            "2" -> {
                PaymentMethod.DEBIT
            }
            else -> {
                paymentMethod
            }
        }

        // Building the BigDecimal from the Double's string keeps the printed decimal. Example: 0.1
        // becomes 0.1, not the longer binary expansion that BigDecimal(Double) would give.
        transactionProvider.startSaleWithPaymentMethodReadingCard(
            this, BigDecimal(valorSelected!!.toString()) , paymentMethod, parcelasSelected
        )
    }

    /**
     * Creates the shared progress dialog, then posts the fixed credentials to API_AUTH. This
     * request carries no Authorization header.
     */
    private fun getToken(){

        dialog = ProgressDialog(this)
        dialog!!.setTitle("")
        dialog!!.setMessage("Aguarde...")

        dialog!!.setCancelable(false)
        dialog!!.show()

        val apiUrl = API_ENDPOINT + API_AUTH

        val jsonRequest = JSONObject()

        jsonRequest.put("username", API_USERNAME)
        jsonRequest.put("password", API_PASSWORD)

        val responseL : Response.Listener<JSONObject>  = Response.Listener{ response ->
            try {
                val code = response.getInt("status")
                val token = response.getString("access_token")

                Log.i(TAG,"Code: $code")
                // Both fields are read before the check, so a body without access_token throws.
                // That case lands in the catch and only closes the dialog.
                if (code == 200) {
                    // Stored globally so that the getHeaders overrides of the later requests send
                    // it as the Bearer token.
                    pax_auth = token
                    checkCodBar()
                } else {
                    dialog!!.hide()
                    messageError("Ocorreu um problema ao autenticar, tente novamente.")
                }

            } catch (e : Exception){
                Log.i(TAG,"Exception: $e")
                dialog!!.hide()
            }

        }

        val responseE : Response.ErrorListener = Response.ErrorListener { error ->
            Log.i(TAG,"Volley error: $error")
            dialog!!.hide()
        }

        val jsonReq = JsonObjectRequest(
            Request.Method.POST, apiUrl, jsonRequest, responseL, responseE )

        jsonReq.retryPolicy = DefaultRetryPolicy(
            API_DEFAULT_TIMEOUT,
            5,
            1F
        )

        VolleySingleton.getInstance(this).addToRequestQueue(jsonReq)


    }

    /**
     * Shows the bill amount and the four barcode fields, then asks the server for installment
     * options for the stored card flag and this amount. Called only after checkCodBar confirms the
     * bill.
     */
    @Throws(JSONException::class)
    private fun getParcelas(){

        dialog!!.setMessage("Buscando parcelas...")
        val codBarParts  = BarcodeFunctions.getPartsCodBar(textCodBar!!)
        val valorParcial = BarcodeFunctions.getValorBarcode(textCodBar!!)

        valor = valorParcial[1].toDouble()

        Log.i(TAG,"::: Valor bruto: $valor")

        // Element 0 of getValorBarcode is shown with "R$ " in front, while element 1 is the
        // numeric value sent to the server.
        findViewById<TextView>(R.id.textViewValor).text = "R$ " + valorParcial[0].toString()
        findViewById<TextView>(R.id.textViewCampo1).text = codBarParts[0]
        findViewById<TextView>(R.id.textViewCampo2).text = codBarParts[1]
        findViewById<TextView>(R.id.textViewCampo3).text = codBarParts[2]
        findViewById<TextView>(R.id.textViewCampo4).text = codBarParts[3]

        Log.i(TAG,"::: BUSCAR PARCELAS :::" )

        val apiUrl = API_ENDPOINT + API_GETPARCELAS
        val bandeira : String? = DadosGlobais.init(this).getDadoShared("bandeira")
        // cpfSelected and bandeiraSelected are kept for the approval and decline records built in
        // beginTransaction.
        cpfSelected = DadosGlobais.init(this).getDadoShared("cpf")

        bandeiraSelected = bandeira

        val jsonRequest = JSONObject()

        jsonRequest.put("linha", textCodBar.toString())
        // The flag is sent in lowercase. A null flag stays null through the safe calls.
        jsonRequest.put("bandeira", bandeira?.toString()?.lowercase())
        jsonRequest.put("value", valor)

        Log.i(TAG,"jsonRequest: $jsonRequest")

        val responseL : Response.Listener<JSONObject> =  Response.Listener{ response ->
            try {


                Log.i(TAG,"getParcelas(): $response")

                val http_code =  response.getInt("status")

                if (http_code == 200){

                    val parcelas = response.getString("parcelas")
                    val jsonParcelas = JSONObject(parcelas)
                    Log.i(TAG,"Part1: $jsonParcelas")

                    // The placeholder takes spinner position 0, which the listener treats as no
                    // selection.
                    objParcelas.add(DataParcelas(0, 0.00, 0.00, 0.00, 0.00, 0.00))

                    if (tipoPagamento == "1") {
                        // Options are keyed "1", "2" and so on. Example: an object with 3 keys
                        // reads "1", "2" and "3" and appends installments 1 to 3.
                        for (i in 1..jsonParcelas.length()) {
                            val objD = jsonParcelas.getJSONObject(i.toString())

                            val base = objD.getDouble("valor")
                            val services = objD.getDouble("taxaServico")
                            val fees = objD.getDouble("taxaParcela")
                            val totalValor = objD.getDouble("valorTotal")
                            val valorJuros = objD.getDouble("valorJuros")


                            objParcelas.add(
                                DataParcelas(i, base, services, fees, totalValor, valorJuros)
                            )

                        }
                    }

                    if (tipoPagamento == "2") {
                        // Debit reads only key "1", so it gives one option, whatever else the
                        // server returns.
                        for (i in 1..1) {
                            val objD = jsonParcelas.getJSONObject(i.toString())

                            val base = objD.getDouble("valor")
                            val services = objD.getDouble("taxaServico")
                            val fees = objD.getDouble("taxaParcela")
                            val totalValor = objD.getDouble("valorTotal")
                            val valorJuros = objD.getDouble("valorJuros")


                            objParcelas.add(
                                DataParcelas(i, base, services, fees, totalValor, valorJuros)
                            )

                        }
                    }

                    val adapter = ArrayAdapter(
                        this,
                        R.layout.parcelaspinner,
                        objParcelas
                    )

                    val selectParcelas = findViewById<Spinner>(R.id.selectParcelas)

                    selectParcelas.adapter = adapter
                    selectParcelas!!.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                            // A posição 0 é a opção vazia "selecione"
                            if (position == 0) {
                                valorSelected = null
                            } else {
                                // Reads by position. This matches installment n only because the
                                // placeholder occupies index 0.
                                val parcela = objParcelas[position]
                                parcelasSelected = parcela.parcelas.toShort()
                                valorSelected = parcela.valorTotal
                                valorJurosSelected = parcela.valorJuros
                                taxaParcelaSelected = parcela.taxaParcela
                            }
                        }

                        override fun onNothingSelected(parent: AdapterView<*>?) {
                        }
                    }

                    findViewById<View>(R.id.textViewSelecionar).visibility = View.VISIBLE
                    findViewById<View>(R.id.selectParcelas).visibility = View.VISIBLE
                    // The dialog opened in getToken is closed only here on success. The selection
                    // controls appear at the same time.
                    dialog!!.hide()

                } else {
                    dialog!!.hide()
                    val returnText =  response.getString("message")


                    SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("Ops")
                        .setContentText(returnText)
                        .setConfirmText("Ok")
                        .setConfirmClickListener {
                            it.dismiss()
                            var i : Intent
                            // Types "3" and "4" return to tipo_pagamento, and every other type
                            // returns to EscolherComoPagar.
                            if (tipoPagamento != "3" && tipoPagamento != "4"){
                                i = Intent(this, EscolherComoPagar::class.java)
                            }
                            else {
                                i = Intent(this, tipo_pagamento::class.java)
                            }
                            i.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                            startActivity(i)

                        }
                        .show()

                }

            } catch (ex : Exception){
                Log.i(TAG,"Exception GP: $ex")
                dialog!!.hide()
            }

        }

        val responseE : Response.ErrorListener = Response.ErrorListener { error ->
            Log.i(TAG,"Volley error: $error")
            dialog!!.hide()
        }

        val jsonReq = object : JsonObjectRequest(Request.Method.POST, apiUrl, jsonRequest, responseL, responseE) {
            // Envia o token obtido em getToken()
            override fun getHeaders(): MutableMap<String, String> {
                val headers = HashMap<String, String>()
                headers["Authorization"] = "Bearer $pax_auth"
                return headers
            }
        }

        jsonReq.retryPolicy = DefaultRetryPolicy(
            API_DEFAULT_TIMEOUT,
            5,
            1F)

        VolleySingleton.getInstance(this).addToRequestQueue(jsonReq)

    }

    /**
     * Shows the message in a dialog whose Ok button always opens EscolherComoPagar with
     * FLAG_ACTIVITY_CLEAR_TOP.
     */
    private fun messageError(inMessage : String){
        val dialog = AlertDialog.Builder(this)
        dialog.setTitle("Ops!")
        dialog.setMessage(inMessage)


        dialog.setPositiveButton("Ok") { _, _ ->
            val i = Intent(this, EscolherComoPagar::class.java)
            i.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(i)
        }

        val b = dialog.create()
        // Touching outside does not close the dialog, so the Ok button is the way to leave it.
        b.setCanceledOnTouchOutside(false)
        b.show()

    }

    /**
     * Dismisses the shared progress dialog when the activity stops, so it is not left showing over
     * a stopped screen. It is null if onCreate returned before getToken ran.
     */
    override fun onStop() {
        Log.i(TAG,"onStop()")
        super.onStop()

        if (dialog != null){
            dialog?.dismiss()
        }

    }

}
