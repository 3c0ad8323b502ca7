/*
 * Startup screen that validates the terminal through RalvelioSdk, loads its tables once per day,
 * and then signs in to the backend and fetches the retailer's payment settings. Control runs as a
 * chain of callbacks: terminal validation, then table load, then getToken, then getDataVarejo.
 * When the tables were already loaded today, it jumps straight to getToken. The shared
 * ProgressDialog field shows each stage and is hidden when the chain ends or fails. The bearer
 * token passes between the two HTTP calls through the global pax_auth, so getDataVarejo runs only
 * from getToken's success path. Failures go through showError, which restarts or kills the app.
 */
package com.br.callanix.pax

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.os.Process
import android.util.Log
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import br.com.jalnevel.utils.API_AUTH
import br.com.jalnevel.utils.API_DATAVAREJO
import br.com.jalnevel.utils.API_DEFAULT_TIMEOUT
import br.com.jalnevel.utils.API_ENDPOINT
import br.com.jalnevel.utils.API_PASSWORD
import br.com.jalnevel.utils.API_USERNAME
import br.com.jalnevel.utils.DadosGlobais
import br.com.jalnevel.utils.VolleySingleton
import br.com.jalnevel.utils.pax_auth
import br.com.ralvelio.a900.callbacks.LoadTablesCallback
import br.com.ralvelio.a900.callbacks.TerminalValidationCallback
import br.com.ralvelio.a900.enums.Environment
import br.com.ralvelio.a900.enums.Error
import br.com.ralvelio.a900.providers.LoadTablesProvider
import br.com.ralvelio.a900.providers.TerminalValidationProvider
import br.com.ralvelio.a900.root.RalvelioSdk
import br.com.ralvelio.a900.vo.response.MerchantResponseData
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import org.json.JSONObject

class MainActivity : AppCompatActivity() {

    /**
     * Created in onCreate before any callback can run, and every later stage updates or hides this
     * same dialog.
     */
    var dialog: ProgressDialog? = null
    private val TAG = "MainActivity"
    /**
     * Day stamp appended to the "tabelasCarregadas" key, so the table-load flag only holds for the
     * current day.
     */
    private var dataHoje : String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // The pattern pads the day to two digits but not the month (M), followed by a four-digit
        // year. The stamp only has to change from day to day; it is never parsed back.
        val dateFormat = SimpleDateFormat("ddMyyyy")
        val date: Date = Date()

        dataHoje = dateFormat.format(date)

        var queue = Volley.newRequestQueue(applicationContext)
        queue.cache.clear()

        val context = this;
        dialog = ProgressDialog(context);
        dialog!!.setTitle("")
        dialog!!.setMessage("Validando terminal...")
        dialog!!.setCancelable(false)
        dialog!!.show()

        val buttonAvancar = findViewById<Button>(R.id.buttonAvancar)
        // getDataVarejo enables this button once the retailer settings have been saved.
        buttonAvancar.setOnClickListener{
            val intent = Intent(this, tipo_pagamento::class.java)
            startActivity(intent)
        }

        RalvelioSdk.getInstance().init(context, Environment.PRODUCTION);

        val serialNumber = RalvelioSdk.getInstance().getSerialNumber(context);

        // Stored here so that getDataVarejo can read it back and send it as serialPax.
        DadosGlobais.init(context).gravarDadoShared("serialPax", serialNumber)

        Log.i("MainActivity", "::: SERIAL: " + serialNumber)
        Log.i("MainActivity", "::: dateFormatted: " + dataHoje)
        val jaCarregou = DadosGlobais.init(applicationContext).getDadoShared("tabelasCarregadas"+dataHoje)
        Log.i("MainActivity", "::: getDadoShared: " + jaCarregou )


        // Any value other than exactly "true", including null on the first launch of a day, forces
        // the full validation and table load.
        if(jaCarregou != "true"){
            val validator = TerminalValidationProvider.getInstance()
            validator.setCallback(object : TerminalValidationCallback {
                override fun onSuccess(merchants: MutableList<MerchantResponseData>?) {
                    dialog!!.setMessage("Carregando tabelas...")
                    // Only the first merchant returned is used for the table load.
                    val merchant = merchants?.get(0)
                    if (merchant != null) {
                        val loadTables = LoadTablesProvider.getInstance()
                        loadTables.setCallback(object : LoadTablesCallback {
                            // Today's flag is written only inside this success callback, so after
                            // a failed load the next launch runs the load again.
                            override fun onSuccess() {
                                dialog!!.setMessage("Buscando informações do varejo...")
                                getToken()
                                Log.i("TESTE", "Load tables success")
                                DadosGlobais.init(applicationContext).gravarDadoShared("tabelasCarregadas"+dataHoje, "true")
                            }

                            override fun onError(error: Error?, message: String?) {
                                Log.i("TESTE", "Load tables error: " + message)
                                showError("Erro ao carregar as tabelas\nO app será reiniciado.")
                            }
                        })

                        loadTables.startLoadTables(
                            context!!,
                            merchant.merchantId,
                            merchant.merchantName,
                            merchant.channelId,
                            merchant.channelName,
                            ""
                        )
                    }
                }

                override fun onError(error: Error?, message: String?) {
                    Log.i("TESTE", "Terminal validation error: " + message)
                    showError("Erro ao validar o terminal\nO app será reiniciado.")
                }
            })

            validator.startTerminalValidation(context!!)
        } else {
            dialog!!.setMessage("Buscando informações do varejo...")
            getToken()
        }
    }

    /**
     * Posts API_USERNAME and API_PASSWORD to the auth endpoint. Success is judged by the body's
     * "status" field rather than the HTTP code. The access token is kept in pax_auth, where
     * getDataVarejo's header reads it.
     */
    fun getToken() {
        val context = this;
        val queue = Volley.newRequestQueue(context)
        val url = API_ENDPOINT+API_AUTH
        val params = JSONObject()
        params.put("username", API_USERNAME)
        params.put("password", API_PASSWORD)

        val jsonObjectRequest = JsonObjectRequest(
            Request.Method.POST,
            url,
            params,
            Response.Listener { response ->
                try {
                    val code = response.getInt("status")
                    val token = response.getString("access_token")
                    Log.i(TAG, "Code: " + code)

                    if (code == 200) {
                        pax_auth = token
                        getDataVarejo()
                    } else {
                        dialog!!.hide()
                        showError("Erro ao autenticar\nO app será reiniciado.")
                    }
                } catch (e: Exception) {
                    // A missing "status" or "access_token" lands here. The dialog is hidden and
                    // the chain stops without calling showError.
                    Log.i(TAG, "Exception: " + e)
                    dialog!!.hide()
                }
            },
            Response.ErrorListener { error ->
                Log.i(TAG, "Volley error: " + error)
                dialog!!.hide()
            })

        // A multiplier of 1.0 keeps the same API_DEFAULT_TIMEOUT for every attempt. With 5
        // retries, that allows up to 6 tries before the error listener runs.
        jsonObjectRequest.setRetryPolicy(
            DefaultRetryPolicy(
                API_DEFAULT_TIMEOUT,
                5,
                1.0f
            )
        )

        VolleySingleton.getInstance(context).addToRequestQueue(jsonObjectRequest)
    }

    /**
     * Sends the stored serial with the bearer token. On status 200 it copies the payment-method
     * flags and passAuth into shared data and enables the advance button.
     */
    private fun getDataVarejo() {
        val params = JSONObject()
        params.put("serialPax", DadosGlobais.init(applicationContext).getDadoShared("serialPax"))
        val baseUrl = API_ENDPOINT+API_DATAVAREJO

        val req = object : JsonObjectRequest(Request.Method.POST, baseUrl, params,
            Response.Listener { response ->
                try {
                    val code = response.getInt("status")
                    val message = response.getString("message")
                    Log.i(TAG, "getDataVarejo: " + code + " " + message)

                    // A non-200 status shows the server's own message with isExit set to true, so
                    // pressing Ok kills the process instead of restarting it.
                    if (code != 200) {
                        dialog!!.hide()
                        showError(message,true)
                    } else {
                        // "data" arrives as a string that holds JSON, so it is parsed a second
                        // time before the flags are read.
                        val dados = response.getString("data")
                        val objDados = JSONObject(dados)

                        val isPix = objDados.getString("isPix")
                        val isDebito = objDados.getString("isDebito")
                        val isCash = objDados.getString("isCash")
                        val isCredito = objDados.getString("isCredito")
                        val passAuth = objDados.getString("passAuth")

                        // The chained calls write all five keys to shared data, each from the
                        // matching field of the parsed "data" object.
                        DadosGlobais.init(applicationContext).gravarDadoShared("isPix", isPix).gravarDadoShared("isDebito", isDebito).gravarDadoShared("isCash", isCash).gravarDadoShared("isCredito", isCredito).gravarDadoShared("passAuth", passAuth)

                        findViewById<Button>(R.id.buttonAvancar).setEnabled(true)


                        Log.i(TAG, "isPix: "+isPix+" isDebito: "+isDebito+" isCash: "+isCash+" isCredito: "+isCredito)
                    }
                    dialog!!.hide()
                } catch (e: Exception) {
                    Log.i(TAG, "Exception ACC: " + e)
                    dialog!!.hide()
                }
            },
            Response.ErrorListener { error ->
                Log.i(TAG, "Volley error ACC: " + error)
                dialog!!.hide()
                showError("Erro ao buscar informações do varejo\nO app será reiniciado.")
            }) {
            // pax_auth is read when Volley asks for the headers, so the token sent is the one
            // getToken stored.
            override fun getHeaders(): MutableMap<String, String> {
                val headers = HashMap<String, String>()
                headers["Authorization"] = "Bearer " + pax_auth
                return headers
            }

            override fun getBodyContentType(): String {
                return "application/json"
            }
        }

        req.setRetryPolicy(
            DefaultRetryPolicy(
                API_DEFAULT_TIMEOUT,
                5,
                1.0f
            )
        )

        VolleySingleton.getInstance(this.applicationContext).addToRequestQueue(req)
    }

    /**
     * When isExit is false, pressing Ok starts a new MainActivity in a new task and then calls
     * Runtime.exit(0). When it is true, Ok only kills the current process.
     */
    private fun showError(inMessage: String, isExit: Boolean = false) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Ops!")
        builder.setMessage(inMessage)
        builder.setPositiveButton("Ok") { _, _ ->
            if (!isExit){
                val i = Intent(applicationContext, MainActivity::class.java)
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

                applicationContext.startActivity(i)

                if (applicationContext is Activity) {
                    (applicationContext as Activity).finish()
                }
                Runtime.getRuntime().exit(0)
            } else {
                Process.killProcess(Process.myPid());
            }
        }
        val dialog = builder.create()
        // Taps outside the dialog do not dismiss it, so the Ok button is the path to the restart
        // or kill.
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }
}
