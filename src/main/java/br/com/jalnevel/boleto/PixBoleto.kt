/*
 * Looks up a boleto by its barcode, shows its value, fee and due date, and pays it with a Pix
 * charge on the payment terminal, then records the payment with the backend and opens the receipt
 * screen. onCreate posts the barcode, CPF and payment type, and passes a successful reply to
 * montaResponse. montaResponse stores idResponse, tarifaPix and valorComTaxa, and only then makes
 * the pay button visible. beginTransaction checks a four-digit password, then charges valorComTaxa
 * and builds the payment record from that stored state, so the lookup must have succeeded first. A
 * failed lookup shows a dialog that returns to EscolherComoPagar.
 */
package br.com.jalnevel.boleto

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import br.com.jalnevel.data.BoletoApiManager
import br.com.jalnevel.utils.BarcodeFunctions
import br.com.jalnevel.utils.DadosGlobais
import br.com.jalnevel.utils.Mask
import br.com.jalnevel.utils.pax_auth
import br.com.ralvelio.a900.callbacks.TransactionCallback
import br.com.ralvelio.a900.enums.Error
import br.com.ralvelio.a900.providers.TransactionProvider
import br.com.ralvelio.a900.root.RalvelioSdk
import br.com.ralvelio.a900.vo.TransactionData

import cn.pedant.SweetAlert.SweetAlertDialog

import com.br.callanix.pax.EscolherComoPagar
import com.br.callanix.pax.ImpressaoFinal
import com.br.callanix.pax.R
import com.google.android.material.bottomsheet.BottomSheetDialog

import java.math.BigDecimal

import org.json.JSONObject

class PixBoleto : AppCompatActivity() {

    val TAG = "PixBoleto"
    /**
     * Progress dialog for the barcode lookup. Both lookup callbacks hide it, and onStop dismisses
     * it.
     */
    private var dialog: ProgressDialog? = null
    private var strParcelas: String? =null
    private var valor: Double? =null
    private var lng: String? =null
    private var lat: String?=null
    /**
     * Fee read from the lookup's "parcelas" field. It stays null until montaResponse succeeds and
     * is sent as taxaServico in the payment record.
     */
    var tarifaPix: Double?=null
    /**
     * Boleto value plus fee. It is the amount charged through Pix and reported as valorTotal. Only
     * montaResponse sets it, and beginTransaction dereferences it with !!.
     */
    var valorComTaxa: Double? =null
    var cpfSelected: String?=null
    var textCodBar: String?=null
    var tipoPagamento: String?=null
    /**
     * Id from the lookup's "dados" object, sent back as idResponse in the payment record.
     */
    var idResponse: Int?=null
    lateinit var apiManager: BoletoApiManager
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pix_boleto)
        supportActionBar!!.setTitle("SposPay - Pagar com Pix")

        dialog = ProgressDialog(this)
        dialog!!.setTitle("")
        dialog!!.setMessage("Verificando código de barras...")
        dialog!!.setCancelable(false)
        dialog!!.show()

        val intent = intent
        val barCode = intent.getStringExtra("barCode")
        tipoPagamento = DadosGlobais.init(this).getDadoShared("tipoPagamento")
        // If the extra is missing, toString on null gives the text "null", and that text is what
        // gets stored and sent as codBar.
        textCodBar = barCode.toString()
        cpfSelected = DadosGlobais.init(this).getDadoShared("cpf")

        apiManager = BoletoApiManager(this)

        val pax_auth = pax_auth

        // Body of the lookup request. bandeira is always empty here.
        val jsonObject = JSONObject()
        jsonObject.put("codBar", barCode.toString())
        jsonObject.put("bandeira", "")
        jsonObject.put("cpfConta", cpfSelected)
        jsonObject.put("tipoPagamento", tipoPagamento)

        val btnTransacao: Button = findViewById(R.id.buttonBoletoPagarPix)

        btnTransacao.setOnClickListener(View.OnClickListener {
            beginTransaction(this)
        })

        // On error the dialog is only hidden and the message logged. No boleto data is shown and
        // valorComTaxa stays null.
        apiManager.enviarPostComBearer(pax_auth, jsonObject, onSuccess = {  response ->
            dialog!!.hide()
            montaResponse(response)
            Log.i(TAG, response.toString())
        }, onError = { errorMessage ->
            dialog!!.hide()
            Log.e(TAG, "Erro: $errorMessage")
        })

    }

    /**
     * Shows a non-cancelable bottom sheet asking for a four-digit password, with the soft keyboard
     * forced open. On a match it registers the transaction callback and starts a Pix charge. On a
     * mismatch it alerts and lets the user try again.
     */
    private fun beginTransaction(context: PixBoleto) {

        val inflater = getLayoutInflater();
        val view: View = inflater.inflate(R.layout.digitar_contrasenha, null)
        val txtPass = view.findViewById<EditText>(R.id.editPassToCheck)
        txtPass.addTextChangedListener(Mask.mask("####", txtPass))
        val imm = context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.toggleSoftInput(
                InputMethodManager.SHOW_FORCED,
                0
        )
        txtPass.requestFocus()

        val dialogBuilder = BottomSheetDialog(context!!)

        view.findViewById<Button>(R.id.btnCheckPassword).setOnClickListener {

            // an empty or non-numeric entry is treated as a wrong password
            val intPassAux = txtPass.text.trim().toString().toIntOrNull()
            // The stored passAuth is read as text and parsed with toInt, so a missing or
            // non-numeric stored value throws here instead of counting as a mismatch.
            val intPassCheck = DadosGlobais.init(context).getDadoShared("passAuth").toString().trim().toInt()

            // The comparison is numeric. Entering "0012" parses to 12 and matches a stored "12".
            if (txtPass.text.length > 0 && intPassAux == intPassCheck) {
                dialogBuilder.dismiss()
                val transactionProvider = TransactionProvider.getInstance()
                // The callback is set before the transaction starts so that the result reaches
                // this handler.
                transactionProvider.setCallback(object : TransactionCallback {

                    // Errors are only logged. No dialog appears and the user stays on this screen.
                    override fun onError(error: Error?, message: String?) {
                        Log.i("TESTE", "Transaction error: ${message}")
                        Log.i("TESTE", "Transaction error: ${error}")
                    }

                    override fun onSuccess(data: TransactionData?) {
                        // Progress dialog kept up while the payment record is sent. It is
                        // dismissed on success and hidden on error.
                        val mDialog = SweetAlertDialog(this@PixBoleto, SweetAlertDialog.PROGRESS_TYPE)
                        mDialog.progressHelper.barColor = Color.parseColor("#A5DC86")
                        mDialog.titleText = "Aguarde ..."
                        mDialog.setCancelable(false)
                        mDialog.show()
                        Log.i("PagarComPixSuccess", data.toString())
                        Log.i("transactionProvider", "Transaction success")
                        Log.i("transactionProvider authorizationCode", data?.authorizationCode.toString())
                        Log.i("transactionProvider billPaymentAuthentication", data?.billPaymentAuthentication.toString())
                        Log.i("transactionProvider billPaymentPaymentNSU", data?.billPaymentPaymentNSU.toString())
                        Log.i("transactionProvider extraData", data?.extraData.toString())
                        Log.i("transactionProvider nsuAcquirer", data?.nsuAcquirer.toString())
                        Log.i("transactionProvider nsuHost", data?.nsuHost.toString())
                        Log.i("transactionProvider nsuRalvelio", data?.nsuRalvelio.toString())
                        Log.i("transactionProvider nsuTerminal", data?.nsuTerminal.toString())

                        // Payment record built from the terminal's transaction data and the values
                        // montaResponse stored. Installments are fixed at one with no interest,
                        // and statusAuth and tipoPagamento are constant literals here. The shared
                        // tipoPagamento is used only for the receipt screen.
                        val json_pemt = JSONObject()
                        json_pemt.put("idResponse", idResponse)
                        json_pemt.put("codBar", textCodBar.toString())
                        json_pemt.put("codAutorizacao", data?.authorizationCode.toString())
                        json_pemt.put("nsuZaltevia", data?.nsuRalvelio.toString())
                        json_pemt.put("creditCard", "")
                        json_pemt.put("parcelas", "1")
                        json_pemt.put("taxaServico", tarifaPix.toString())
                        json_pemt.put("taxaParcela", 0)
                        json_pemt.put("bandeira", "")
                        json_pemt.put("cpfConta", cpfSelected.toString())
                        json_pemt.put("statusAuth", "AA")
                        json_pemt.put("valorTotal", valorComTaxa.toString())
                        json_pemt.put("valorJuros", "0")
                        json_pemt.put("tipoPagamento", "4")
                        // The terminal serial is read from the SDK at send time.
                        json_pemt.put("serialPax", RalvelioSdk.getInstance().getSerialNumber(applicationContext))

                        Log.i(TAG, json_pemt.toString())

                        val pax_auth = pax_auth

                        // On success the raw reply goes to ImpressaoFinal as "retorno", with
                        // isBoleto as the string "true" and CLEAR_TOP set. On error the Pix charge
                        // has already gone through, so the alert says the boleto payment was not
                        // registered.
                        apiManager.enviarPagamentoBoleto(pax_auth, json_pemt, onSuccess = { responseRecibo ->
                            Log.i(TAG, "ResponseRecibo: ${responseRecibo}")
                            mDialog.dismiss()
                            val impressaoFinal = Intent(applicationContext, ImpressaoFinal::class.java)
                            impressaoFinal.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                            impressaoFinal.putExtra("tipoPagamento", tipoPagamento)
                            impressaoFinal.putExtra("retorno", responseRecibo.toString())
                            impressaoFinal.putExtra("isBoleto", "true")
                            startActivity(impressaoFinal)
                        }, onError = { errorMessage ->
                            mDialog.hide()
                            Log.e(TAG, "Erro: $errorMessage")
                            SweetAlertDialog(this@PixBoleto, SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText("Ops!")
                                    .setContentText("O Pix foi pago, mas não foi possível registrar o pagamento do boleto: $errorMessage")
                                    .setConfirmText("Ok")
                                    .show()
                        })

                    }

                })

                // The amount goes Double to String to BigDecimal. So 150.75 becomes exactly
                // 150.75, not the long binary expansion that the BigDecimal(Double) constructor
                // would give.
                transactionProvider.startPixTransactionWithAmount(context!!, valorComTaxa!!.toString().toBigDecimal() )
            } else {
                // On a wrong password the sheet stays open, the field is cleared and the keyboard
                // is shown again for another try.
                val sweetAlertDialog = SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                sweetAlertDialog
                        .setTitleText("Oops...")
                        .setContentText("A senha não confere!")
                        .show()
                txtPass.setText("")
                imm.toggleSoftInput(
                        InputMethodManager.SHOW_FORCED,
                        0
                )
                txtPass.requestFocus()

            }
        }
        // Back and outside touches do not close the sheet. Here it is dismissed only after a
        // correct password.
        dialogBuilder.setCancelable(false)
        dialogBuilder.setContentView(view)
        dialogBuilder.show()
    }

    /**
     * Fills the screen from the lookup reply when its status is 200 and stores the amounts the
     * payment needs. Any other status goes to messageError.
     */
    private fun montaResponse(response: JSONObject) {

        if (response.getInt("status") == 200) {

            val msgResponse = response.getString("message")

            // A non-blank message at status 200 is shown only as a warning, and the screen is
            // still filled.
            if (msgResponse.isNotBlank()) {
                val alertDialog = SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                alertDialog.setTitleText("Ops!")
                        .setContentText(msgResponse)
                        .setConfirmText("Ok")
                        .show()
            }

            val valorResponse = response.getString("valor")
            val dados = response.getJSONObject("dados")

            // The "parcelas" field holds the fee, displayed as taxa.
            val parcelas = response.getString("parcelas")

            idResponse = dados.getInt("id")
            val linhaDigitavel1 = dados.getString("linhaDigitavel1")
            val linhaDigitavel2 = dados.getString("linhaDigitavel2")
            val dataVencimento = dados.getString("dataVencimento")

            val txtLinha1 = findViewById(R.id.cardBoletoText1Pix) as TextView
            txtLinha1.text = linhaDigitavel1

            val txtLinha2 = findViewById(R.id.cardBoletoText2Pix) as TextView
            txtLinha2.text = linhaDigitavel2

            val textBoletoValor = findViewById(R.id.textViewBoletoValorPix) as TextView
            // Values arrive as strings and are parsed here, so a non-numeric "valor" throws.
            textBoletoValor.text = "R$ " + BarcodeFunctions.formataValorBr(valorResponse.toDouble())

            val textBoletoTaxa = findViewById(R.id.textViewBoletoTaxaPix) as TextView
            textBoletoTaxa.text = "R$ " + BarcodeFunctions.formataValorBr(parcelas.toDouble())

            val textBoletoVencimento = findViewById(R.id.textViewBoletoVencimentoPix) as TextView
            textBoletoVencimento.text = dataVencimento

            // The sum is done in BigDecimal before converting back. For example, "0.1" plus "0.2"
            // gives 0.3, where adding Doubles would give 0.30000000000000004.
            valorComTaxa = (valorResponse.toBigDecimal() + parcelas.toBigDecimal()).toDouble()
            tarifaPix = parcelas.toDouble()

            val textResumoBoletoTaxa = findViewById(R.id.textResumoBoletoParcela) as TextView
            textResumoBoletoTaxa.text = "Taxa: R$ ${BarcodeFunctions.formataValorBr(tarifaPix!!)}"+"\n" + "Valor Total: R$ ${BarcodeFunctions.formataValorBr(valorComTaxa!!)}"

            // The pay button is made visible here, after valorComTaxa, tarifaPix and idResponse
            // are set.
            val layoutBoleto = findViewById(R.id.buttonBoletoPagarPix) as Button
            layoutBoleto.visibility = View.VISIBLE
        } else {
            val messageError = response.getString("message")
            messageError(messageError)
        }

    }

    /**
     * Error dialog whose Ok button opens EscolherComoPagar with CLEAR_TOP. Touching outside the
     * dialog does not close it.
     */
    private fun messageError(message: String) {

        val buildDialog = AlertDialog.Builder(this)
        buildDialog.setTitle("Ops!")
        buildDialog.setMessage(message)

        buildDialog.setPositiveButton(
                "Ok"
        ) { dialog, which ->
            val intent = Intent(
                    this,
                    EscolherComoPagar::class.java
            )
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
        }

        val dialog = buildDialog.create()
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    /**
     * Dismisses the lookup dialog when the screen stops, so it does not outlive the activity's
     * visible state.
     */
    override fun onStop() {
        Log.i(TAG, "onStop()")
        super.onStop()
        if (dialog != null) {
            dialog!!.dismiss()
        }
    }
}
