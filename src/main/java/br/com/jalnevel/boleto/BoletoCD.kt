/*
 * Looks up a bill by the scanned barcode, lets the user pick an installment plan and pays it by
 * card through the terminal SDK. onCreate posts the barcode with the stored bandeira, cpf and
 * tipoPagamento values. montaResponse then fills the screen, keeps the record id and the raw
 * installment list, and enables the installments button. Picking a plan stores its amounts in the
 * fields that beginTransaction reads to start the card sale. The SDK callback reports an approved
 * or declined sale back through BoletoApiManager, so the lookup must succeed and a plan must be
 * chosen before paying.
 */
package br.com.jalnevel.boleto

import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import br.com.jalnevel.data.BoletoApiManager
import br.com.jalnevel.utils.BarcodeFunctions.Companion.formataValorBr
import br.com.jalnevel.utils.DadosGlobais
import br.com.jalnevel.utils.DataParcelas
import br.com.jalnevel.utils.pax_auth
import br.com.ralvelio.a900.callbacks.TransactionCallback
import br.com.ralvelio.a900.enums.PaymentMethod
import br.com.ralvelio.a900.providers.TransactionProvider
import br.com.ralvelio.a900.root.RalvelioSdk
import br.com.ralvelio.a900.vo.TransactionData
import cn.pedant.SweetAlert.SweetAlertDialog
import com.br.callanix.pax.EscolherComoPagar
import com.br.callanix.pax.ImpressaoFinal
import com.br.callanix.pax.R
import java.math.BigDecimal
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class BoletoCD : AppCompatActivity() {
    private var menuParcelas: View? = null
    /**
     * Record id taken from dados.id in the lookup response and sent as idResponse in both the
     * approved and declined reports; it stays null if the lookup did not return status 200.
     */
    private var idResponse: Int? = null
    private var textCodBar: String? = null
    private var bandeiraSelected: String? = null
    var tipoPagamento: String? = null
    /**
     * Installment count passed to the SDK and reported to the server; it is 0 until a plan is
     * picked.
     */
    var parcelasSelected: Short = 0
    /**
     * Null until an installment is picked, and beginTransaction refuses to start a sale while it
     * is null.
     */
    var valorSelected: Double? = null
    var valorJurosSelected: Double? = null
    var taxaParcelaSelected: Double? = null
    var taxaServico: Double? = null
    private var cpfSelected: String? = null
    val TAG = "BoletoApiManager"
    private lateinit var apiManager: BoletoApiManager
    private val objParcelas: List<DataParcelas> = arrayListOf()
    private var dialog: ProgressDialog? = null
    /**
     * Raw JSON array text of the installment options from the lookup, parsed again on every click
     * of the installments button.
     */
    private var strParcelas: String? = null
    private var valor: Double? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_boleto_cd)
        this.dialog = ProgressDialog(this)
        dialog!!.setTitle("")
        dialog!!.setMessage("Verificando código de barras...")
        dialog!!.setCancelable(false)
        dialog!!.show()
        // Indexed by tipoPagamento parsed as an int, so the stored value must be "0", "1" or "2";
        // "1" is credit and "2" is debit, matching the checks further down.
        val tipoName = arrayOf("", "Cartão de Crédito", "Cartão de Débito")
        this.tipoPagamento = DadosGlobais.init(this).getDadoShared("tipoPagamento")
        bandeiraSelected = DadosGlobais.init(this).getDadoShared("bandeira")
        cpfSelected = DadosGlobais.init(this).getDadoShared("cpf")
        supportActionBar!!.title =
            "SposPay - " + tipoName[tipoPagamento!!.toInt()]

        var buttonBoletoParcelas = findViewById<Button>(R.id.buttonBoletoParcelas)

        buttonBoletoParcelas.setOnClickListener {
            // strParcelas is filled by montaResponse, which is also where this button gets
            // enabled.
            var arrayParcelas = JSONArray(strParcelas)
            // Verificar o tipo de pagamento (crédito = 1 ou outro)
            if (tipoPagamento!!.toInt() != 1) {
                // Se não for crédito, manter apenas a primeira parcela da lista
                arrayParcelas = JSONArray().put(arrayParcelas.getJSONObject(0))
            }
            val bottomSheetParcelas = ParcelasBottomSheetDialog.newInstance(arrayParcelas)

            // Runs once per selection and overwrites the previously chosen amounts, so the last
            // pick wins.
            bottomSheetParcelas.setParcelaSelectionListener(object : ParcelaSelectionListener {
                @Throws(JSONException::class)
                override fun onParcelaSelected(parcela: JSONObject) {
                    // Obter os dados da parcela
                    Log.i(TAG, "PARCELA: " + parcela)
                    val numParcelas = parcela.getInt("parcela")
                    // Per-installment amount shown in the summary; for example, valorTotal 300.0
                    // with parcela 3 gives 100.0.
                    val parcelaValorLabel = parcela.getDouble("valorTotal") / parcela.getInt("parcela")

                    // Formatar a taxa de juros e total
                    val parcelaJurosFormatada = formataValorBr(parcela.getDouble("taxaParcela"))
                    val parcelaTaxaServicoFormatada = formataValorBr(parcela.getDouble("taxaServico"))
                    val parcelaTotalFormatada = formataValorBr(parcela.getDouble("valorTotal"))
                    val parcelaValorJurosCartaoFormatada = formataValorBr(parcela.getDouble("valorJuros"))
                    val parcelaValorLabelFormatada = formataValorBr(parcelaValorLabel)

                    // Construir a string de resumo
                    var resumo = ""
                    if (numParcelas == 1) {
                        // Exibir somente a taxa de serviço para transações de 1 parcela
                        resumo = "${numParcelas}x de R$ $parcelaTotalFormatada\nTaxa Rotativo: $parcelaTaxaServicoFormatada%"
                    } else {
                        // Exibir taxa de juros, taxa de serviço e total para mais de 1 parcela
                        resumo = "${numParcelas}x de R$ $parcelaValorLabelFormatada" +
                                "\nTaxa: $parcelaJurosFormatada%" +
                                "\nTransação: $parcelaTaxaServicoFormatada%"+
                                "\nJuros cartão: R$ $parcelaValorJurosCartaoFormatada" +
                                "\nTotal: R$ $parcelaTotalFormatada"
                    }

                    Log.i(TAG, "$resumo")

                    // Atribuir os valores selecionados às variáveis
                    valorSelected = parcela.getDouble("valorTotal")
                    valorJurosSelected = parcela.getDouble("valorJuros")
                    taxaParcelaSelected = parcela.getDouble("taxaParcela")
                    taxaServico = parcela.getDouble("taxaServico")
                    // The server's parcela int is narrowed to Short because the SDK call in
                    // beginTransaction takes the count in that type.
                    parcelasSelected = numParcelas.toShort()

                    // Atualizar a interface
                    findViewById<TextView>(R.id.textResumoBoletoParcela).text = resumo
                    findViewById<View>(R.id.cardViewBoletoParcelas).visibility = View.VISIBLE
                    // The pay button becomes visible only here, after a plan has been chosen.
                    findViewById<View>(R.id.buttonBoletoPagar).visibility = View.VISIBLE
                }
            })

            bottomSheetParcelas.show(supportFragmentManager, bottomSheetParcelas.tag)
        }

        textCodBar = "${intent.getStringExtra("barCode")}"
        apiManager = BoletoApiManager(this)

        // Lookup request body: barcode plus the brand, cpf and payment type read from shared
        // storage above.
        var json = JSONObject()

        json.put("codBar", textCodBar)
        json.put("bandeira", bandeiraSelected)
        json.put("cpfConta", cpfSelected)
        json.put("tipoPagamento", this.tipoPagamento)

        findViewById<Button>(R.id.buttonBoletoPagar).setOnClickListener {
            beginTransaction()
        }

        // Asynchronous lookup. The progress dialog stays up until one of the callbacks hides it.
        // On error the failure is only logged, so the screen shows no bill data.
        apiManager.enviarPostComBearer(pax_auth, json, { response ->

            // Lógica para lidar com a resposta
            dialog!!.hide()
            montaResponse(response)
            Log.i(TAG, response.toString())
        }, { error ->
            dialog!!.hide()
            Log.e(TAG, "Erro: " + error)
        })
    }

    private fun beginTransaction() {
        if (valorSelected == null) {
            SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                .setTitleText("Oops...")
                .setContentText("É necessário escolher uma parcela.")
                .show()
        } else {

            // The callback is registered before the sale starts, because the sale result arrives
            // only through it.
            val transactionProvider: TransactionProvider = TransactionProvider.getInstance()
            transactionProvider.setCallback(object : TransactionCallback {

                override fun onSuccess(transactionData: TransactionData?) {
                    // Blocking progress dialog that stays up until the report below succeeds, or
                    // until its error handler hides it.
                    val pDialog = SweetAlertDialog(this@BoletoCD, SweetAlertDialog.PROGRESS_TYPE)
                    pDialog.progressHelper.barColor = Color.parseColor("#A5DC86")
                    pDialog.titleText = "Aguarde ..."
                    pDialog.setCancelable(false)
                    pDialog.show()
                    Log.i("transactionProvider", "Transaction success")
                    Log.i(
                        "transactionProvider billPaymentAuthentication",
                        "${transactionData?.billPaymentAuthentication}"
                    )
                    Log.i(
                        "transactionProvider billPaymentPaymentNSU",
                        "${transactionData?.billPaymentPaymentNSU}"
                    )
                    Log.i("transactionProvider extraData", "${transactionData?.extraData}")
                    Log.i("transactionProvider nsuAcquirer", "${transactionData?.nsuAcquirer}")
                    Log.i("transactionProvider nsuHost", "${transactionData?.nsuHost}")
                    Log.i("transactionProvider nsuRalvelio", "${transactionData?.nsuRalvelio}")
                    Log.i("transactionProvider nsuTerminal", "${transactionData?.nsuTerminal}")

                    // Approval report with status AA, carrying the SDK authorization code,
                    // nsuRalvelio under the key nsuZaltevia, and the card number. Most values go
                    // through string templates, so a null becomes the text "null". tipoPagamento
                    // and taxaServico are put as they are.
                    var json = JSONObject()
                    json.put("idResponse", idResponse)
                    json.put("codBar", "${textCodBar}")
                    json.put("codAutorizacao", "${transactionData?.authorizationCode}")
                    json.put("nsuZaltevia", "${transactionData?.nsuRalvelio}")
                    json.put("creditCard", "${transactionData?.cardNumber}")
                    json.put("parcelas", "${parcelasSelected}")
                    json.put("taxaParcela", "${taxaParcelaSelected}")
                    json.put("bandeira", "${bandeiraSelected}")
                    json.put("cpfConta", "${cpfSelected}")
                    json.put("statusAuth", "AA")
                    json.put("valorTotal", "${valorSelected}")
                    json.put("valorJuros", "${valorJurosSelected}")
                    json.put("tipoPagamento", tipoPagamento)
                    json.put("taxaServico", taxaServico)
                    json.put(
                        "serialPax",
                        RalvelioSdk.getInstance().getSerialNumber(this@BoletoCD.applicationContext)
                    )

                    // Local function so the retry button can resend the same json object. Each
                    // confirm on the error dialog shows pDialog again and calls it once more, with
                    // no limit on attempts.
                    fun enviarRecibo() {
                    apiManager.enviarPagamentoBoleto(pax_auth, json, { response ->
                        // Lógica para lidar com a resposta

                        Log.i(TAG, "ResponseRecibo: " + response)

                        pDialog.dismiss()
                        val intent = Intent(this@BoletoCD.applicationContext, ImpressaoFinal::class.java)
                        // The receipt screen gets the payment type, the server response as text
                        // under retorno, and isBoleto as the string "true".
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        intent.putExtra("tipoPagamento", tipoPagamento);
                        intent.putExtra("retorno", response.toString());
                        intent.putExtra("isBoleto", "true");
                        startActivity(intent)

                    }, { error ->
                        pDialog.hide()
                        Log.e(TAG, "Erro: " + error)
                        SweetAlertDialog(this@BoletoCD, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("Ops!")
                            .setContentText("Pagamento aprovado, mas não foi possível registrá-lo. Tente novamente.")
                            .setConfirmText("Tentar novamente")
                            .setConfirmClickListener { alerta ->
                                alerta.dismissWithAnimation()
                                // The progress dialog was only hidden in the error handler, so the
                                // same instance can be shown again for the retry.
                                pDialog.show()
                                enviarRecibo()
                            }
                            .show()
                    })
                    }
                    enviarRecibo()
                }

                override fun onError(error: br.com.ralvelio.a900.enums.Error?, message: String?) {
                    // Only a declined sale is reported to the server. It is sent as status AN with
                    // empty card fields and the trimmed SDK message. Any other error is only
                    // logged below.
                    if (error == br.com.ralvelio.a900.enums.Error.SALE_DECLINED) {
                        val pDialog = SweetAlertDialog(this@BoletoCD, SweetAlertDialog.PROGRESS_TYPE)
                        pDialog.progressHelper.barColor = Color.parseColor("#A5DC86")
                        pDialog.titleText = "Aguarde ..."
                        pDialog.setCancelable(false)
                        pDialog.show()

                        var json = JSONObject()
                        json.put("idResponse", idResponse)
                        json.put("codBar", "${textCodBar}")
                        json.put("codAutorizacao", "")
                        json.put("nsuZaltevia", "")
                        json.put("creditCard", "")
                        json.put("parcelas", "${parcelasSelected}")
                        json.put("taxaParcela", "${taxaParcelaSelected}")
                        json.put("bandeira", "${bandeiraSelected}")
                        json.put("cpfConta", "${cpfSelected}")
                        json.put("statusAuth", "AN")
                        json.put("valorTotal", "${valorSelected}")
                        json.put("valorJuros", "${valorJurosSelected}")
                        json.put("tipoPagamento", tipoPagamento)
                        json.put("taxaServico", taxaServico)
                        json.put(
                            "serialPax",
                            RalvelioSdk.getInstance().getSerialNumber(this@BoletoCD.applicationContext)
                        )
                        json.put("message", message?.trim()?.toString())

                        // The result of the decline report is only logged; there is no retry and
                        // the user stays on this screen.
                        apiManager.enviarPagamentoBoleto(pax_auth, json, { response ->
                            pDialog.hide()
                            Log.i(TAG, "ResponseNegada: " + response)
                        }, { error ->
                            pDialog.hide()
                            Log.e(TAG, "Erro: " + error)
                        })
                    }
                    Log.i("TESTE", "Transaction error: " + error)
                    Log.i("TESTE", "Transaction error: " + message?.trim()?.toString())
                }
            })

            // For example, 1 installment gives CREDIT_ONE_INSTALLMENT and 3 give
            // CREDIT_IN_INSTALLMENTS_WITHOUT_INTEREST. For tipoPagamento "2" this choice is
            // replaced by DEBIT below.
            val parcelasPaymentMethod = if (parcelasSelected.toInt() == 1) {
                PaymentMethod.CREDIT_ONE_INSTALLMENT
            } else {
                PaymentMethod.CREDIT_IN_INSTALLMENTS_WITHOUT_INTEREST
            }
            val paymentMethod = if (tipoPagamento == "2") {
                PaymentMethod.DEBIT
            } else {
                parcelasPaymentMethod
            }
            // The amount is built from the Double's text, so BigDecimal receives 10.1 as exactly
            // 10.1 rather than the binary expansion of the double. parcelasSelected is passed for
            // debit as well.
            transactionProvider.startSaleWithPaymentMethodReadingCard(
                this,
                BigDecimal(valorSelected!!.toString()),
                paymentMethod,
                parcelasSelected
            );

        }
    }

    /**
     * Expects the keys status, message, valor, dados and parcelas. A missing key makes getInt or
     * getString throw JSONException, and on a non-200 status only message is read.
     */
    private fun montaResponse(response: JSONObject) {
        Log.i(TAG, response.toString())
        val statusCode = response.getInt("status")
        if (statusCode == 200) {

            val message = response.getString("message")
            // On status 200 a non-blank message is only a warning; the bill is still shown and
            // payment can go on.
            if (!message.isBlank()) {
                SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("Ops!")
                    .setContentText(message)
                    .setConfirmText("Ok")
                    .show()
            }
            val valor = response.getString("valor")
            val dadosResponse = response.getJSONObject("dados")

            // Stored for the later payment reports, which send it back as idResponse.
            idResponse = dadosResponse.getInt("id")
            val linhaDigitavel = dadosResponse.getString("linhaDigitavel1")
            val linhaDigitavel2 = dadosResponse.getString("linhaDigitavel2")
            val vencimentoDate = dadosResponse.getString("dataVencimento")
            findViewById<TextView>(R.id.cardBoletoText1).text = linhaDigitavel
            findViewById<TextView>(R.id.cardBoletoText2).text = linhaDigitavel2
            findViewById<TextView>(R.id.textViewBoletoValor).text = "R$ " + valor
            findViewById<TextView>(R.id.textViewBoletoVencimento).text = vencimentoDate
            findViewById<Button>(R.id.buttonBoletoParcelas).isEnabled = true
            // Kept as text and parsed into a JSONArray when the installments button is clicked.
            strParcelas = response.getString("parcelas")

        } else {
            val erro = response.getString("message")
            messageError(erro)
        }
    }


    /**
     * The dialog's only button returns to EscolherComoPagar with CLEAR_TOP, and touches outside
     * the dialog do not close it.
     */
    private fun messageError(inMessage: String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Ops!")
        builder.setMessage(inMessage)
        builder.setPositiveButton("Ok") { dialog, which ->

            val intent = Intent(this@BoletoCD, EscolherComoPagar::class.java)
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
        }

        val dialog = builder.create()
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    override fun onStop() {
        Log.i(TAG, "onStop()")
        super.onStop()
        // The request callbacks only hide the progress dialog, so dismissing it here releases its
        // window when the activity stops.
        dialog?.dismiss()
    }
}
