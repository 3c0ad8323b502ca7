/*
 * Starts a ZXing scan for ITF barcodes as soon as the screen is created and routes the outcome by
 * the tipoPagamento extra. A 44-character read opens CodigoDeBarrasLido, or PagarComDinheiro for
 * "3" or PagarComPix for "4", carrying barCode and tipoPagamento. A cancel or any other length
 * goes back to EscolherComoPagar, or to tipo_pagamento for "3" or "4", with
 * FLAG_ACTIVITY_CLEAR_TOP. Each result branch and the back press request portrait orientation.
 */
package br.com.jalnevel

import android.app.ProgressDialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.util.Log
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.br.callanix.pax.R
import com.google.zxing.integration.android.IntentIntegrator
import com.google.zxing.integration.android.IntentResult

class LerCodigoDeBarras : AppCompatActivity() {

    private val TAG = "LerCodigoDeBarras"
    private var tipoPagamento: String? = null

    lateinit var textView: TextView
    lateinit var intentIntegrator: IntentIntegrator
    private var dialog: ProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ler_codigo_de_barras)

        // getString(...).toString() turns a missing key into the text "null", which matches
        // neither "3" nor "4", the same as having no extras.
        this.getIntent().getExtras()?.let { extras ->
            tipoPagamento = extras.getString("tipoPagamento").toString()
        }

        initBarCode()
    }

    private fun initBarCode() {
        intentIntegrator = IntentIntegrator(this)
        intentIntegrator.setBeepEnabled(true) // ativar ou desativar o efeito sonoro
        intentIntegrator.setDesiredBarcodeFormats("ITF") //  ITF = Código de barras
        intentIntegrator.setCameraId(0) // Definir a câmera. 0 = Padrão 1 = Frontal
        intentIntegrator.setPrompt("POSICIONAR O CÓDIGO DE BARRAS") // texto de aviso
        // false leaves the scanner free to rotate; portrait is requested again once a result or
        // back press arrives.
        intentIntegrator.setOrientationLocked(false) //bloquear a orientação da tela
        intentIntegrator.setBarcodeImageEnabled(false) // não guardar imagem do código lido
        // initiateScan launches the scanner activity; its answer returns through onActivityResult
        // below.
        intentIntegrator.initiateScan()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // parseActivityResult gives null for request codes that are not the scanner's, and those
        // go to the super call.
        val result: IntentResult? = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
        if (result != null) {
            // Only exactly 44 characters is accepted; null contents means the scan was cancelled.
            // A 43-character read takes this path too, showing e.g. "Operação Cancelada (3)", or
            // "(null)" when no type was passed.
            if (result.contents == null || result.contents.length!=44){
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)

                Toast.makeText(this, "Operação Cancelada ("+tipoPagamento+")", Toast.LENGTH_SHORT).show()
                var intent = Intent(this, EscolherComoPagar::class.java)
                if(tipoPagamento.equals("3") || tipoPagamento.equals("4")) {
                    intent = Intent(this, tipo_pagamento::class.java)
                }
                // CLEAR_TOP finishes the activities above the target when it is already in the
                // task, so the flow does not stack copies.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
            } else {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)

                Log.d(TAG, "Scanned")
                Log.d(TAG, String.format("Scanned Result: %s", result))
                if(result.contents.length ==44 ) {
                    var intentCodigoDeBarras = Intent(this, CodigoDeBarrasLido::class.java)
                    // Type "3" and "4" choose other payment screens; any other value, null
                    // included, keeps CodigoDeBarrasLido.
                    if(tipoPagamento.equals("3")) {
                        intentCodigoDeBarras = Intent(this, PagarComDinheiro::class.java)
                    } else  if(tipoPagamento.equals("4")) {
                        intentCodigoDeBarras = Intent(this, PagarComPix::class.java)
                    }

                    intentCodigoDeBarras.putExtra("barCode", result.contents)
                    intentCodigoDeBarras.putExtra("tipoPagamento", tipoPagamento)
                    startActivity(intentCodigoDeBarras)
                }

            }
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)

            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onBackPressed() {
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)

        // Back uses the same target choice as a cancelled scan.
        var intent = Intent(this, EscolherComoPagar::class.java)
        if(tipoPagamento.equals("3") || tipoPagamento.equals("4")) {
            intent = Intent(this, tipo_pagamento::class.java)
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        // The default back handling then finishes this screen after the navigation intent is sent.
        super.onBackPressed()
    }
}
