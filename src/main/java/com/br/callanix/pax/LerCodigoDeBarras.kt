/*
 * Barcode reader that opens the ZXing scanner as soon as it is created and routes the scanned code
 * to the next payment screen. The scanner returns through onActivityResult. There, a 44-character
 * code is sent to a cash, Pix, card or boleto activity, chosen by its first digit and by
 * tipoPagamento. Any other result counts as a cancellation and returns to a menu, as the back key
 * does. tipoPagamento is read from shared storage at creation and drives every routing choice.
 */
package com.br.callanix.pax

import android.app.ProgressDialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.util.Log
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import br.com.jalnevel.boleto.BoletoCD
import br.com.jalnevel.boleto.PixBoleto
import br.com.jalnevel.utils.DadosGlobais
import com.google.zxing.integration.android.IntentIntegrator

class LerCodigoDeBarras : AppCompatActivity() {
    lateinit var intentIntegrator:  IntentIntegrator
    private val TAG = "LerCodigoDeBarras"
    lateinit var textView: TextView
    private var tipoPagamento: String? = null
    private var dialog: ProgressDialog? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ler_codigo_de_barras)


        // This value comes from shared storage rather than from the intent; "3" and "4" change the
        // routing both after a scan and on cancel.
        this.tipoPagamento = DadosGlobais.init(this).getDadoShared("tipoPagamento")
        initBarCode()


    }


    private fun initBarCode() {
        intentIntegrator =  IntentIntegrator(this)
        intentIntegrator.setBeepEnabled(true)
        // Only the ITF format is accepted, so the scanner ignores other symbologies.
        intentIntegrator.setDesiredBarcodeFormats(IntentIntegrator.ITF)
        intentIntegrator.setCameraId(0)
        intentIntegrator.setPrompt("POSICIONAR O CÓDIGO DE BARRAS")
        intentIntegrator.setOrientationLocked(false)
        intentIntegrator.setBarcodeImageEnabled(false)
        // The scan runs in a separate activity, and its result is delivered to onActivityResult
        // below.
        intentIntegrator.initiateScan()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        var  intentResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)

        // parseActivityResult returns null for request codes that are not the integrator's, and
        // those are passed on to super.
        if(intentResult != null) {
            // A null content (the user left the scanner) and any length other than exactly 44 both
            // fall into the cancel branch.
            if(intentResult.contents != null && intentResult.contents.length == 44){
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)

                Log.d(TAG, "Scanned")
                Log.d(TAG, "Scanned Result: %s".format(intentResult))
                var intent : Intent? = null;
                var cod_bar =intentResult.contents;

                if(cod_bar.length == 44) {
                    // A leading "8" or cash payment selects the first branch. For example, "8…"
                    // with tipoPagamento "4" opens PagarComPix, "2…" with "3" opens
                    // PagarComDinheiro, and "2…" with "1" opens BoletoCD.
                    if(cod_bar.subSequence(0,1) == "8" || tipoPagamento == "3") { // COTA (dinheiro recusa boletos)
                           intent = if(tipoPagamento == "3") {
                                Intent(this, PagarComDinheiro::class.java) // CONTA CASH
                            } else if(tipoPagamento == "4") {
                                Intent(this, PagarComPix::class.java) // CONTA PIX
                            } else {
                                Intent(this, CodigoDeBarrasLido::class.java) // COTA  CARTAO
                            }
                        intent.putExtra("barCode", cod_bar);
                        intent.putExtra("tipoPagamento", tipoPagamento);
                        startActivity(intent)
                    } else { // BOLETOS
                        if (tipoPagamento == "4"){
                            intent = Intent(this, PixBoleto::class.java) // BOLETO PIX
                        }else {
                            intent = Intent(this, BoletoCD::class.java)  // BOLETO CARTÃO
                        }
                        intent.putExtra("barCode", cod_bar);
                        intent.putExtra("tipoPagamento", tipoPagamento);
                        startActivity(intent);
                    }
                }
            }else{
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                Toast.makeText(this, "Operação Cancelada (${tipoPagamento})", Toast.LENGTH_SHORT).show()
                var intent : Intent? = null;

                // Cash and Pix go back to tipo_pagamento and other types to EscolherComoPagar;
                // CLEAR_TOP removes the activities above an existing instance of the target.
                if(tipoPagamento == "3" || tipoPagamento == "4") {
                    intent =  Intent(this, tipo_pagamento::class.java)
                }else{
                    intent =  Intent(this, EscolherComoPagar::class.java)
                }


                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(intent)
            }
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Uses the same destination rule as a cancelled scan, then super.onBackPressed finishes this
     * activity.
     */
    override fun onBackPressed() {
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        var intent : Intent? = null;

        if(tipoPagamento == "3" || tipoPagamento == "4"){
            intent = Intent(this, tipo_pagamento::class.java)
        }else{
            intent = Intent(this, EscolherComoPagar::class.java)
        }

        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
        super.onBackPressed()
    }

}
