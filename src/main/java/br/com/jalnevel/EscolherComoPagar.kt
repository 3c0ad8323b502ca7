/*
 * Shows the payment method screen; its one wired button opens LerCodigoDeBarras with no extras, so
 * there tipoPagamento stays null, a cancel comes back here and a valid read goes to
 * CodigoDeBarrasLido.
 */
package br.com.jalnevel

import android.content.Intent
import android.os.Bundle
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity

import com.br.callanix.pax.R

class EscolherComoPagar : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_escolher_como_pagar)

        val btnLerCodBar = this.findViewById<Button>(R.id.btnLerCodBar)
        btnLerCodBar.setOnClickListener {
            val intent = Intent(this, LerCodigoDeBarras::class.java)
            startActivity(intent)
        }
    }

}
