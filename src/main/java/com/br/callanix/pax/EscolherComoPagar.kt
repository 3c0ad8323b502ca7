/*
 * Payment-method screen plus the top-level dialogs it opens. onCreate stores the activity in
 * appContext, takes tipoPagamento from shared storage and wires three paths: scanning
 * (LerCodigoDeBarras), typing the barcode (openDialogComoPagar, then gotoWindowPagar) and paying
 * without a bill (openDialogPagarSemFatura, consultarFaturasCesan, then ListFaturasCesan). These
 * functions share the top-level properties, so setAppContext must run before any query, and the
 * three Cesan view fields are assigned just before consultarFaturasCesan uses them. A stored
 * "isConsulta" flag opens the no-bill dialog immediately.
 */
package com.br.callanix.pax

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText

import androidx.appcompat.app.AppCompatActivity

import br.com.jalnevel.utils.DadosGlobais

import android.app.ProgressDialog
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import br.com.jalnevel.utils.API_CONSULT
import br.com.jalnevel.utils.API_DEFAULT_TIMEOUT
import br.com.jalnevel.utils.API_ENDPOINT
import br.com.jalnevel.utils.BarcodeFunctions
import br.com.jalnevel.utils.CPFUtil
import br.com.jalnevel.utils.VolleySingleton
import br.com.jalnevel.utils.pax_auth

import cn.pedant.SweetAlert.SweetAlertDialog

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.google.android.material.bottomsheet.BottomSheetDialog

import org.json.JSONArray
import org.json.JSONObject

class EscolherComoPagar : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_escolher_como_pagar)

        DadosGlobais.init(this).debugChaves()
        // Must run before any Cesan query, which uses appContext for its progress dialog, its
        // storage reads and its request queue.
        setAppContext(this)

        tipoPagamento  = intent.getStringExtra("tipoPagamento")?.toString()
        // Overwrites the intent extra read just above, so the shared-storage value wins; the calls
        // below use !!, so this key must already be stored.
        tipoPagamento = DadosGlobais.init(this).getDadoShared("tipoPagamento")
        val passadoIsConsultaPraDigitarCod = DadosGlobais.init(this).getDadoShared("isConsulta")
        // Any non-blank stored value counts as the flag, and it is removed before the dialog opens
        // so a later onCreate does not reopen it.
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
        // SHOW_IMPLICIT marks the request as implicit, so the system may choose not to show the
        // keyboard.
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
    }
    public fun fecharTeclado() {
        val imm: InputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        // The keyboard is hidden only when some view holds focus, because the window token comes
        // from that view; otherwise nothing happens.
        var view: View? = this.currentFocus
        if (view != null) {
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }
}

/**
 * Set by setAppContext from onCreate; reading it earlier throws because it is lateinit.
 */
lateinit var appContext: EscolherComoPagar
var faturasCesan: MutableList<FaturaCesan> = ArrayList()
/**
 * Assigned only when a Cesan query starts; the cancel handler checks isInitialized before touching
 * them.
 */
lateinit var semFaturaCesanCpf: TextView
lateinit var semFaturaCesanMatricula: TextView
lateinit var btnSemFaturaConsultaCesan: Button
/**
 * consultarFaturasCesan reads this property, not a parameter, when it forwards the payment type to
 * ListFaturasCesan.
 */
internal var tipoPagamento: String? = null
/**
 * Progress dialog shared between the request setup and its callbacks; each new query replaces it.
 */
private var dialog: ProgressDialog? = null

// the property's own JVM setter is also named setAppContext
@JvmName("initAppContext")
fun setAppContext(escolherComoPagar: EscolherComoPagar) {
    appContext = escolherComoPagar
}

/**
 * Builds a non-cancelable bottom sheet whose frame first shows a chooser; tapping the Cesan image
 * swaps in the Cesan form, prefilled with the last successful query's CPF and matricula or,
 * failing that, with the stored CPF. Consultar runs consultarFaturasCesan only when both fields
 * are non-empty, and Cancelar resets the fields of a started query before closing.
 */
fun openDialogPagarSemFatura(escolherComoPagar: EscolherComoPagar, tipoPagamento:String) {
    val mDialogView = escolherComoPagar.layoutInflater.inflate(R.layout.dialog_semfatura, null)
    val dialogBuilder = BottomSheetDialog(escolherComoPagar)
    val frameLayout = mDialogView.findViewById<FrameLayout>(R.id.escolherFrameLayout)

    val alertLayout = LayoutInflater.from(escolherComoPagar).inflate(R.layout.dialog_semfatura_escolher,frameLayout, false)
    // Clearing first leaves the chooser as the frame's only child.
    frameLayout.removeAllViews()
    frameLayout.addView(alertLayout)

    val goCesan = alertLayout.findViewById<ImageView>(R.id.imageEscolherCesan)
    goCesan.setOnClickListener {
        val alertLayoutFatura =
            LayoutInflater.from(escolherComoPagar).inflate(R.layout.dialog_semfatura_cesan,frameLayout, false)
        val hideMe1 = mDialogView.findViewById<View>(R.id.textView7)
        hideMe1.visibility = View.GONE
        frameLayout.removeAllViews()
        frameLayout.addView(alertLayoutFatura)

        val localCesanCpf = DadosGlobais.init(escolherComoPagar).getDadoShared("consultaCesanCpf")
        // Saved values exist only after a query that returned data, because consultarFaturasCesan
        // writes them only then.
        if(localCesanCpf != null && localCesanCpf.isNotEmpty()) {
            val inputCesanCpf = alertLayoutFatura.findViewById<TextView>(R.id.semFaturaCesanCpf)
            inputCesanCpf.text =
                DadosGlobais.init(escolherComoPagar).getDadoShared("consultaCesanCpf") as CharSequence?

            val inputCesanMatricula = alertLayoutFatura.findViewById<TextView>(R.id.semFaturaCesanMatricula)
            inputCesanMatricula.text =
                DadosGlobais.init(escolherComoPagar).getDadoShared("consultaCesanMatricula") as CharSequence?
        } else {
            val inputCesanCpf = alertLayoutFatura.findViewById<TextView>(R.id.semFaturaCesanCpf)
            // Only the CPF is prefilled here; the matricula stays as the layout defines it.
            inputCesanCpf.text =
                CPFUtil.removerPontos(DadosGlobais.init(escolherComoPagar).getDadoShared("cpf").toString()) as CharSequence?
        }

        val btnConsultar = alertLayoutFatura.findViewById<Button>(R.id.btnSemFaturaConsultaCesan)
        btnConsultar.setOnClickListener {
            val inputCesanCpf = alertLayoutFatura.findViewById<TextView>(R.id.semFaturaCesanCpf).text
            val inputCesanMatricula = alertLayoutFatura.findViewById<TextView>(R.id.semFaturaCesanMatricula).text

            // With either field empty the click does nothing and shows no message.
            if(inputCesanCpf.isNotEmpty() && inputCesanMatricula.isNotEmpty()) {
                // The globals must be set before the query, which disables these views at once and
                // re-enables them from its error handler.
                semFaturaCesanCpf = alertLayoutFatura.findViewById<TextView>(R.id.semFaturaCesanCpf)
                semFaturaCesanMatricula = alertLayoutFatura.findViewById<TextView>(R.id.semFaturaCesanMatricula)
                btnSemFaturaConsultaCesan = alertLayoutFatura.findViewById<Button>(R.id.btnSemFaturaConsultaCesan)

                consultarFaturasCesan(escolherComoPagar, inputCesanCpf, inputCesanMatricula)
            }

        }
    }

    val btnDialogCancelo = mDialogView.findViewById<Button>(R.id.dialogSemFaturaCancelar)
    btnDialogCancelo.setOnClickListener {
        // os campos so existem depois de uma consulta
        if (::semFaturaCesanCpf.isInitialized) {
            // Undoes the disabling done by consultarFaturasCesan and clears the typed values.
            semFaturaCesanCpf.isEnabled = true
            semFaturaCesanCpf.text = ""
            semFaturaCesanMatricula.isEnabled = true
            semFaturaCesanMatricula.text = ""
            btnSemFaturaConsultaCesan.isEnabled = true
        }
        dialogBuilder.dismiss()
    }
    // Back presses and outside touches do not close the sheet; only Cancelar calls dismiss here.
    dialogBuilder.setCancelable(false)
    dialogBuilder.setContentView(mDialogView)
    dialogBuilder.show()
}

/**
 * Shows a progress dialog, disables the inputs and posts apiCall "apiCesan" with the CPF, the
 * matricula and the stored serialPax to API_ENDPOINT + API_CONSULT. A response whose message
 * object holds a data array saves the inputs for prefill and opens ListFaturasCesan with that
 * array as JSON text; an HTTP or network failure shows the server's message or a default one and
 * resets the inputs.
 */
fun consultarFaturasCesan(escolherComoPagar: EscolherComoPagar, inputCesanCpf: CharSequence, inputCesanMatricula: CharSequence) {
    dialog = ProgressDialog(appContext)
    dialog!!.setTitle("")
    dialog!!.setMessage("Buscando...")
    dialog!!.setCancelable(false)
    dialog!!.show()

    // They are re-enabled only by the error dialog's confirm or by Cancelar; success and an empty
    // result leave them disabled.
    semFaturaCesanCpf.isEnabled = false
    semFaturaCesanMatricula.isEnabled = false
    btnSemFaturaConsultaCesan.isEnabled = false

    val serialPax = DadosGlobais.init(appContext).getDadoShared("serialPax")

    val body = JSONObject()
    body.put("apiCall", "apiCesan")
    body.put("apiCallOptions", inputCesanCpf)
    body.put("apiCallOptionsValue", inputCesanMatricula)
    body.put("serialPax", serialPax)

    val url = API_ENDPOINT + API_CONSULT
    val jsonRequest: JsonObjectRequest = object : JsonObjectRequest(
        Method.POST, url, body,
        { response ->
            var JSONRow: JSONArray? = null
            try {
                Log.i("consultarFaturasCesan", "Response: $response" )
                // The expected shape is {"message": {"data": [...]}}; a missing object or array
                // leaves JSONRow null, and then only "VAZIO" is logged.
                val message = response.optJSONObject("message")
                JSONRow = message?.optJSONArray("data")
                dialog!!.dismiss()

                if (JSONRow != null) {
                    // Each element must be a JSON object, otherwise getJSONObject throws, which
                    // lands in the catch, dismisses the dialog and skips navigation.
                    for (i in 0 until JSONRow.length()) {
                        JSONRow.getJSONObject(i)
                        dialog!!.dismiss()
                    }
                    // Saved only on a non-null result, which feeds the prefill in
                    // openDialogPagarSemFatura.
                    DadosGlobais.init(appContext).gravarDadoShared(
                        "consultaCesanCpf",
                        inputCesanCpf.toString()
                    )
                    DadosGlobais.init(appContext).gravarDadoShared(
                        "consultaCesanMatricula",
                        inputCesanMatricula.toString()
                    )
                    val obj = Intent(
                        escolherComoPagar,
                        ListFaturasCesan::class.java
                    )
                    obj.putExtra("tipoPagamento", tipoPagamento)
                    // The rows travel as JSON text, since an Intent extra cannot hold a JSONArray
                    // directly.
                    obj.putExtra("dados", JSONRow.toString())
                    escolherComoPagar.startActivity(obj)
                } else {
                    Log.i("consultarFaturasCesan", "VAZIO")
                }
            } catch (e: Exception) {
                Log.i("consultarFaturasCesan", "Exception ACC: $e")
                dialog!!.dismiss()
            }
        },
        Response.ErrorListener { error ->
            val statusCode = error.networkResponse?.statusCode ?: -1
            val body = error.networkResponse?.data ?: ByteArray(0)
            val response = String(body)
            // An empty body gives the default text; a non-JSON body becomes an empty object, so
            // optString falls back to the same text; a body like {"message":"X"} shows X.
            val errorResponse = if (response.isEmpty()) JSONObject().put("message", "Sem resposta do servidor. Tente novamente.") else try { JSONObject(response) } catch (e: Exception) { JSONObject() }

            dialog!!.dismiss()
            SweetAlertDialog(appContext, SweetAlertDialog.ERROR_TYPE)
                .setTitleText("Ops")
                .setContentText(errorResponse.optString("message", "Sem resposta do servidor. Tente novamente."))
                .setConfirmText("Ok")
                .setConfirmClickListener { sDialog ->
                    sDialog.dismiss()
                    // Confirm clears and re-enables the inputs so that a new CPF and matricula can
                    // be typed.
                    semFaturaCesanCpf.isEnabled = true
                    semFaturaCesanCpf.text = ""
                    semFaturaCesanMatricula.isEnabled = true
                    semFaturaCesanMatricula.text = ""
                    btnSemFaturaConsultaCesan.isEnabled = true
                }
                .show()
            // statusCode is -1 when there was no HTTP response, such as after a timeout or with no
            // connection.
            Log.i("consultarFaturasCesan[]", "$statusCode - $errorResponse")
        }) {
        // Same bearer header as the request classes, read from pax_auth at send time.
        override fun getHeaders(): MutableMap<String, String> {
            var params = HashMap<String, String>()
            params["Authorization"] = "Bearer " + pax_auth
            return params
        }

        override fun getBodyContentType(): String {
            return "application/json"
        }
    }
    // Zero retries, so a single timeout of API_DEFAULT_TIMEOUT goes straight to the error
    // listener.
    jsonRequest.retryPolicy = DefaultRetryPolicy(
        API_DEFAULT_TIMEOUT,
        0,
        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
    )
    VolleySingleton.getInstance(appContext).addToRequestQueue(jsonRequest)
}

// dialogo para digitar o codigo de barras em quatro blocos de 12 digitos
fun openDialogComoPagar(escolherComoPagar: EscolherComoPagar, pType:String) {
    // Continuar accepts exactly 48 joined characters. Each of the first three blocks, on reaching
    // 12 characters, is checked by BarcodeFunctions.validaCodBarUnique together with the third
    // character of block one; a pass enables and focuses the next block, while a failure marks the
    // block and disables Continuar.
    val inflater: LayoutInflater = escolherComoPagar.layoutInflater
    val dialogView: View = inflater.inflate(R.layout.dialog_digitar_codbar, null)
    val dialogBuilder = BottomSheetDialog(escolherComoPagar)

    val e1: EditText = dialogView.findViewById(R.id.digitarCodbar1)
    val e2: EditText = dialogView.findViewById(R.id.digitarCodbar2)
    val e3: EditText = dialogView.findViewById(R.id.digitarCodbar3)
    val e4: EditText = dialogView.findViewById(R.id.digitarCodbar4)

    val editTextArray: List<EditText> = listOf(e1, e2, e3, e4)

    val btnDigitarCodbarDialogContinuar = dialogView.findViewById<Button>(R.id.digitarCodbarDialogContinuar)
    btnDigitarCodbarDialogContinuar.setOnClickListener {
        // Only the length is checked here: 12+12+12+12 = 48 proceeds, while 47 or fewer shows the
        // alert.
        val codbar = "" + e1.text + e2.text + e3.text + e4.text
        if(codbar.length == 48) {
            dialogBuilder.dismiss()

            gotoWindowPagar(escolherComoPagar, codbar, pType)
        } else {
            val builder = AlertDialog.Builder(escolherComoPagar)
            builder.setTitle("Ops!")
            builder.setMessage("O código de barras não está correto.")

            builder.setPositiveButton("Ok") { dialog, which ->
                dialog.dismiss()
            }
            val alertDialog: AlertDialog = builder.create()
            alertDialog.setCanceledOnTouchOutside(false)
            alertDialog.show()
        }
    }

    // The first block gets focus and the keyboard as soon as the sheet is built.
    e1.requestFocus()
    escolherComoPagar.abrirTeclado(e1)
    // Each watcher captures its block index i, which decides whether a full block unlocks the next
    // block or, for i == 3, the button.
    for((i, current) in editTextArray.withIndex()) {
        current.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                s.toString()
            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val strCodBar = s.toString()
                // A full block that is not the last is validated here and again in
                // afterTextChanged, so one keystroke runs the unlock twice.
                if (strCodBar.length == 12 && i < editTextArray.lastIndex) {
                    try {
                        // The log already reads editTextArray[0].text[2], which throws while block
                        // one has fewer than three characters; the catch only logs it.
                        Log.i(
                            "onTextChanged[0]",
                            "${strCodBar.length} - $strCodBar - ${editTextArray[0].text[2]}"
                        )
                        val validaCodbar = BarcodeFunctions.validaCodBarUnique(
                            strCodBar,
                            editTextArray[0].text[2].toString()
                        )
                        Log.i("onTextChanged[1]", "" + validaCodbar)
                        if (validaCodbar) {
                            editTextArray[i + 1].isEnabled = true
                            editTextArray[i + 1].requestFocus()
                            escolherComoPagar.abrirTeclado(editTextArray[i + 1])
                        } else {
                            editTextArray[i].error = "Erro de validação"
                            // Continuar stays disabled until a valid fourth block enables it.
                            btnDigitarCodbarDialogContinuar.isEnabled = false
                        }
                    } catch (e: Exception) {
                        Log.i("onTextChanged[1]", "" + e.message)
                    }
                }
            }
            override fun afterTextChanged(strCodbar: Editable?) {
                val strCodBar = strCodbar.toString()
                if(i == 3) {
                    strCodBar.length
                }
                if (strCodBar.length == 12 && i < editTextArray.lastIndex) {
                    try {
                        Log.i(
                            "afterTextChanged",
                            "${strCodBar.length} - $strCodBar - ${editTextArray[0].text[2]} - ${BarcodeFunctions.validaCodBarUnique(strCodBar, editTextArray[0].text[2].toString())}"
                        )
                        val validaCodbar = BarcodeFunctions.validaCodBarUnique(
                            strCodBar,
                            editTextArray[0].text[2].toString()
                        )
                        if (validaCodbar) {
                            editTextArray[i + 1].isEnabled = true
                            editTextArray[i + 1].requestFocus()
                            escolherComoPagar.abrirTeclado(editTextArray[i + 1])
                        } else {
                            editTextArray[i].error = "Erro de validação"
                            btnDigitarCodbarDialogContinuar.isEnabled = false
                        }
                    } catch (e: Exception) {
                        Log.i("afterTextChanged E", "deu merda: ${e.message}")
                    }
                }
                // Block four has no next field, so its result sets Continuar, and a pass also
                // hides the keyboard.
                if(i == 3 && strCodBar.length == 12) {
                    val codValido = BarcodeFunctions.validaCodBarUnique(strCodBar, editTextArray[0].text[2].toString())
                    if(codValido) {
                        btnDigitarCodbarDialogContinuar.isEnabled = true
                        escolherComoPagar.fecharTeclado()
                    } else {
                        editTextArray[i].error = "Erro de validação"
                        btnDigitarCodbarDialogContinuar.isEnabled = false
                    }
                }
            }
        })
    }

    val btnDigitarCodbarDialogCancelar = dialogView.findViewById<Button>(R.id.digitarCodbarDialogCancelar)
    btnDigitarCodbarDialogCancelar.setOnClickListener {
        dialogBuilder.dismiss()
    }

    // The sheet closes only through Cancelar or a 48-character Continuar.
    dialogBuilder.setCancelable(false)
    dialogBuilder.setContentView(dialogView)
	dialogBuilder.show()
}

/**
 * Chooses the payment screen from pType: "3" opens PagarComDinheiro, "4" opens PagarComPix, and
 * any other value, such as "1", opens CodigoDeBarrasLido. The barcode and the type go along as the
 * barCode and tipoPagamento extras.
 */
fun gotoWindowPagar(inContext: EscolherComoPagar, strCodbar: String, pType: String) {
    val obj: Intent?
    if (pType == "3") {
        Log.i("EscolherComoPagarG", "dinheiro")
        obj = Intent(inContext, PagarComDinheiro::class.java)
    } else {
        if(pType == "4") {
            obj = Intent(inContext, PagarComPix::class.java)
        } else {
            obj = Intent(inContext, CodigoDeBarrasLido::class.java)
        }
    }
    obj.putExtra("barCode", strCodbar)
    obj.putExtra("tipoPagamento", pType)
    inContext.startActivity(obj)
}
