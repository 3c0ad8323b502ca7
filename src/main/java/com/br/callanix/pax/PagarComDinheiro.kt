package com.br.callanix.pax

import android.annotation.SuppressLint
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

import br.com.jalnevel.utils.API_AUTH
import br.com.jalnevel.utils.API_CHECKCODBAR
import br.com.jalnevel.utils.API_DEFAULT_TIMEOUT
import br.com.jalnevel.utils.API_ENDPOINT
import br.com.jalnevel.utils.API_PASSWORD
import br.com.jalnevel.utils.API_PAYCASH
import br.com.jalnevel.utils.API_USERNAME
import br.com.jalnevel.utils.BarcodeFunctions
import br.com.jalnevel.utils.DadosGlobais
import br.com.jalnevel.utils.DataParcelas
import br.com.jalnevel.utils.Mask
import br.com.jalnevel.utils.VolleySingleton
import br.com.jalnevel.utils.pax_auth
import br.com.ralvelio.a900.root.RalvelioSdk

import cn.pedant.SweetAlert.SweetAlertDialog

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.google.android.material.bottomsheet.BottomSheetDialog

import java.util.HashMap

import org.json.JSONObject

class PagarComDinheiro : AppCompatActivity() {
    private val TAG: String = "PagarComDinheiro"

    private var textCodBar: String? = null
    private var cpfSelected: String? = null
    private var lat: String? = null
    private var lng: String? = null
    private var dialog: ProgressDialog? = null

    private var tipoPagamento: String? = null
    private var valor: Double? = null

    private var objParcelas: MutableList<DataParcelas> = mutableListOf()

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pagar_com_dinheiro)

        supportActionBar!!.title = "SposPay - Pagar com dinheiro"

        val c: Context = this@PagarComDinheiro
        DadosGlobais.init(c).debugChaves()

        val receivedCodBar = intent.getStringExtra("barCode").toString()
        tipoPagamento = DadosGlobais.init(c).getDadoShared("tipoPagamento")
        val validatedCodBar = BarcodeFunctions.validaCodBar(receivedCodBar)
        Log.i(TAG, "tipoPagamento: $tipoPagamento")
        Log.i(TAG, "receivedCodBar: $receivedCodBar - " + receivedCodBar.length)
        Log.i(TAG, "validatedCodBar: $validatedCodBar - " + validatedCodBar.length)

        // Only codes starting with "8" are accepted, and that prefix is checked before the length,
        // so a non-"8" code always gets this message. Either failure returns before getToken, so
        // no request is sent and the progress dialog is never created.
        if (validatedCodBar.subSequence(0, 1) != "8") {
            messageError(c, "Somente é permitido Contas de Consumo.")
            return
        } else if (validatedCodBar.length != 48) {
            messageError(c, "Ocorreu um problema ao processar o código de barras, tente novamente (" + validatedCodBar.length + ").")
            return
        } else {
            textCodBar = validatedCodBar
            cpfSelected = DadosGlobais.init(c).getDadoShared("cpf")

            val parts = BarcodeFunctions.getPartsCodBar(textCodBar!!)
            val dataCodBar: Array<String> = BarcodeFunctions.getValorBarcode(textCodBar!!)
            // Index 1 holds the amount as a parseable number, and index 0 holds the display text
            // used below. This value is sent as valorTotal.
            valor = dataCodBar[1].toDouble()

            findViewById<TextView>(R.id.textViewValor).text = "R$ " + dataCodBar[0]

            findViewById<TextView>(R.id.textViewCampo1).text = parts[0]
            findViewById<TextView>(R.id.textViewCampo2).text = parts[1]
            findViewById<TextView>(R.id.textViewCampo3).text = parts[2]
            findViewById<TextView>(R.id.textViewCampo4).text = parts[3]

            // The listener is attached here, but this button is made visible only in checkCodBar,
            // once the server reports isPos and isPosCash as "1".
            findViewById<Button>(R.id.buttonPagarComDinheiro)
                .setOnClickListener {
                    pagar(this);
                }
        }

        /*---- GET PAX_TOKEN FIRST ---*/
        getToken()

    }
    // Asks for the password before sending the cash payment
    private fun pagar(c: PagarComDinheiro) {
        // Asks for the four-digit password in a bottom sheet before the cash payment is posted.
        val viewBS: View = c.layoutInflater.inflate(R.layout.digitar_contrasenha, null)

        val checkPasswordButton = viewBS.findViewById<Button>(R.id.btnCheckPassword)
        val checkPassword        = viewBS.findViewById<EditText>(R.id.editPassToCheck)
        // The "####" mask keeps the entry to four digits.
        checkPassword.addTextChangedListener(Mask.mask("####", checkPassword))
        val imm = c.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
        checkPassword.requestFocus()

        val dialogBottom = BottomSheetDialog(c)
        checkPasswordButton.setOnClickListener {
            // An empty or non-numeric entry gives null, which never equals savedPass. The
            // comparison is numeric, so "0012" matches a stored "12".
            val editPassToCheckInt : Int? = checkPassword.text.toString().trim().toIntOrNull()
            val savedPass : Int = DadosGlobais.init(c).getDadoShared("passAuth").toString().trim().toInt()

            if((checkPassword.text.length > 0) && (editPassToCheckInt == savedPass)) {
                dialogBottom.dismiss()
                val jsonBody = JSONObject()
                jsonBody.put("codBar", textCodBar.toString())
                jsonBody.put("cpfConta", cpfSelected.toString())
                jsonBody.put("valorTotal", valor.toString())
                jsonBody.put("serialPax", RalvelioSdk.getInstance().getSerialNumber(applicationContext))
                Log.i(TAG, jsonBody.toString())

                // The dialog was created in getToken, which always runs on the path that installs
                // this listener.
                dialog!!.setTitle("")
                dialog!!.setMessage("Aguarde...")
                dialog!!.setCancelable(false)
                dialog!!.show()

                val urlGetPayCash  = API_ENDPOINT + API_PAYCASH
                val request1 = object : JsonObjectRequest(Request.Method.POST, urlGetPayCash, jsonBody,
                    Response.Listener<JSONObject> { responseRecibo ->
                        Log.i(TAG, "ResponseRecibo: $responseRecibo")
                        try {
                            val code = responseRecibo.getInt("status")
                            if (code != 200) {
                                val message = responseRecibo.getString("message")
                                messageError(c, message)
                            } else {
                                dialog!!.hide()
                                val i = Intent(applicationContext, ImpressaoFinal::class.java)
                                i.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                                i.putExtra("tipoPagamento", tipoPagamento);
                                i.putExtra("retorno", responseRecibo.toString())
                                startActivity(i)
                            }
                        } catch (e: Exception) {
                            Log.i(TAG, "Exception ACC: $e")
                            messageError(c, "Não foi possível confirmar o pagamento. Verifique a situação da fatura antes de tentar novamente.")
                            dialog!!.hide()
                        }
                    },
                    Response.ErrorListener { error ->
                        Log.i(TAG, "Volley error ACC: $error")
                        messageError(c, "Não foi possível confirmar o pagamento. Verifique a situação da fatura antes de tentar novamente.")
                        dialog!!.hide()
                    }) {
                    override fun getHeaders(): Map<String, String> {
                        val params: MutableMap<String, String> = HashMap()
                        params["Authorization"] = "Bearer $pax_auth"
                        return params
                    }

                    override fun getBodyContentType(): String {
                        return "application/json"
                    }
                }

                // Adicionar a solicitação à fila
                request1.retryPolicy = DefaultRetryPolicy(
                    API_DEFAULT_TIMEOUT,
                    0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
                )
                VolleySingleton.getInstance(applicationContext).addToRequestQueue(request1)

            } else {
                SweetAlertDialog(c, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("Oops...")
                    .setContentText("A senha não confere!")
                    .show()
                checkPassword.setText("")
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
                checkPassword.requestFocus()
            }
        }
        dialogBottom.setCancelable(false)
        dialogBottom.setContentView(viewBS)
        dialogBottom.show()
    }
    /**
     * Authenticates first because both later requests send pax_auth as a Bearer token. checkCodBar
     * starts only after a status of 200.
     */
    private fun getToken() {
        Volley.newRequestQueue(this@PagarComDinheiro)

        dialog = ProgressDialog(this@PagarComDinheiro)
        dialog!!.setTitle("")
        dialog!!.setMessage("Aguarde...")
        dialog!!.setCancelable(false)
        dialog!!.show()

        //API POST CALL
        val urlGetOrder = API_ENDPOINT + API_AUTH
        val body: JSONObject = JSONObject()
        body.put("username", API_USERNAME)
        body.put("password", API_PASSWORD)

        val request1 = JsonObjectRequest(Request.Method.POST, urlGetOrder, body,
            Response.Listener<JSONObject> { response ->
                try {
                    Log.i(TAG, "Response: $response")
                    // Success is read from the "status" field in the JSON body, not from the HTTP
                    // response code.
                    val code = response.getInt("status")
                    val token = response.getString("access_token");
                    Log.i(TAG, "Code: $code")
                    if (code == 200) {
                        pax_auth = token
                        /* After auth, check the cod barras */
                        checkCodBar()
                    } else {
                        messageError(this@PagarComDinheiro, "Ocorreu um problema ao autenticar, tente novamente.")
                    }
                } catch (e: Exception) {
                    Log.i(TAG, "Exception: $e")
                    dialog!!.hide()
                }
            },
            Response.ErrorListener { error ->
                Log.i(TAG, "Volley error: $error")
                dialog!!.hide()
            })

        // Adicionar a solicitação à fila
        request1.retryPolicy = DefaultRetryPolicy(
            API_DEFAULT_TIMEOUT,
            5, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        VolleySingleton.getInstance(this@PagarComDinheiro).addToRequestQueue(request1)
    }
    /**
     * Decides whether this invoice may be paid in cash. It stops early when the server says it is
     * already paid.
     */
    private fun checkCodBar() {
        dialog!!.setMessage("Verificando código de barras...")

        val c: Context = this@PagarComDinheiro
        val jsonBody = JSONObject()
        jsonBody.put("linha",textCodBar.toString())

        //API POST CALL
        val urlCheckCodBar = API_ENDPOINT + API_CHECKCODBAR
        // Solicitar a resposta JSONObject do URL fornecido
        val request1 = object : JsonObjectRequest(Request.Method.POST, urlCheckCodBar, jsonBody,
            Response.Listener<JSONObject> { response ->
                // Processar a resposta JSON
                Log.i(TAG, "checkCodBar: $response")
                try {
                    val code = response.getInt("status")
                    if (code != 200) {
                        dialog!!.hide()
                        val message = response.getString("message")
                        messageError(c, message)
                    } else {
                        // "data" arrives as a string containing JSON, so it is parsed a second
                        // time.
                        val data_response     = response.getString("data")
                        val data                  = JSONObject(data_response)
                        val isPos                 = data.getString("isPos")
                        val isPosCash             = data.getString("isPosCash")
                        val statusData = data.getInt("isPago")

                        // Any isPago value above zero ends the flow here, before the pay button
                        // can be shown.
                        if (statusData > 0) {
                            dialog!!.hide()
                            messageError(c, "Esta fatura consta como paga em nosso sistema.")
                            return@Listener
                        }

                        // Both flags must be the string "1". Any other value, including "0", falls
                        // through to the error.
                        if((isPos.equals("1")) && (isPosCash.equals("1"))) {
                            val buttonPayList: Button = findViewById<Button>(R.id.buttonPagarComDinheiro)
                            buttonPayList.visibility = View.VISIBLE
                        } else {
                            messageError(c, "Esta fatura não pode ser paga por esse meio, tente novamente.")
                        }

                        dialog!!.hide()
                    }
                } catch (e: Exception) {
                    Log.i(TAG, "Exception ACC: $e")
                    messageError(c, "Falha de comunicação ao validar o código de barras, tente novamente.")
                    dialog!!.hide()
                }
            },
            // Definir o Listener de erro para tratar possíveis erros
            Response.ErrorListener { error ->
                // Tratar erro de solicitação
                Log.i(TAG, "[x] Volley error ACC: $error")
                messageError(c, "Falha de comunicação ao validar o código de barras, tente novamente.")
                dialog!!.hide()
            }) {
            override fun getHeaders(): Map<String, String> {
                val params: MutableMap<String, String> = HashMap()
                params["Authorization"] = "Bearer $pax_auth";
                return params
            }

            override fun getBodyContentType(): String {
                return "application/json"
            }
        }

        // Adicionar a solicitação à fila
        request1.retryPolicy = DefaultRetryPolicy(
            API_DEFAULT_TIMEOUT,
            5, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        VolleySingleton.getInstance(applicationContext).addToRequestQueue(request1)
    }

    /**
     * Every error goes through here. It hides the progress dialog, and OK returns to
     * tipo_pagamento with CLEAR_TOP.
     */
    private fun messageError(c: Context, msg: String) {
        // This refers to the field, which is still null when barcode validation fails in onCreate.
        // The local below shadows it.
        dialog?.hide()
        val dialog = AlertDialog.Builder(c)
        dialog.setTitle("Ops!")
        dialog.setMessage(msg)
        dialog.setPositiveButton(
            "Ok"
        )
        { DialogInterface, _ ->
            DialogInterface.dismiss()
            val i = Intent(c, tipo_pagamento::class.java)
            i.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(i)
        }
        val alertDialog: AlertDialog = dialog.create()
        // Touching outside does not close the alert, so OK is the only way out of this screen
        // after an error.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show()
        return
    }

    /**
     * Dismissing here keeps the progress dialog from outliving the activity's window.
     */
    override fun onStop() {
        super.onStop()
        if (dialog != null) {
            dialog!!.dismiss()
        }
    }
}
