/*
 * Shows a list of Cesan invoices that arrive as a JSON array in the "dados" extra, and sends a
 * tapped unpaid invoice to a payment screen. Each array element is parsed into a FaturaCesan, and
 * the list is handed to FaturaAdapter to fill the ListView. On a tap, a paid invoice (isPay "1")
 * only gets a notice. Otherwise "isConsulta" is stored as "cesan", and the invoice's
 * linhaDigitavel and the stored tipoPagamento go to the cash, Pix or barcode activity.
 */
package com.br.callanix.pax

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.AdapterView
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import br.com.jalnevel.utils.DadosGlobais
import org.json.JSONArray

class ListFaturasCesan : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list_faturas_cesan)
        supportActionBar!!.title = "SposPay - Faturas Cesan"
        val context = this
        DadosGlobais.init(context).debugChaves()

        // Read only once, so every later tap uses the payment route that was stored when this
        // screen opened.
        val tipoPagamento = DadosGlobais.init(context).getDadoShared("tipoPagamento")

        val faturas = ArrayList<FaturaCesan>()
        // Stays null when no "dados" extra arrives, and the click handler then resolves every item
        // to null.
        var adapter: FaturaAdapter? = null
        val faturasGroup : ListView = findViewById(R.id.listFaturasCesan)

        val dadoFaturas = intent.getStringExtra("dados")
        if(dadoFaturas != null) {
            // JSONArray throws JSONException if the extra does not hold a JSON array, and nothing
            // here catches it.
            val jsonFaturasArray = JSONArray(dadoFaturas)
            var length = jsonFaturasArray!!.length()
            for (i in 0..length - 1) {
                val fatura = jsonFaturasArray.getJSONObject(i);
                // The org.json getters throw when a key is missing, so every element must carry
                // all thirteen fields. valorCalc must also read as a number and origemFatura as an
                // integer.
                val dataVencimento = fatura.getString("dataVencimento")
                val valor = fatura.getString("valor")
                val valorCalc = fatura.getDouble("valorCalc")
                val mesReferencia = fatura.getString("mesReferencia")
                val diasEmAberto = fatura.getString("diasEmAberto")
                val juros = fatura.getString("juros")
                val multa = fatura.getString("multa")
                val desconto = fatura.getString("desconto")
                val linhaDigitavel = fatura.getString("linhaDigitavel")
                val origemFatura = fatura.getInt("origemFatura")
                val isPay = fatura.getString("isPay")
                val parcelamento = fatura.getString("parcelamento")
                val parcela = fatura.getString("parcela")

                // The arguments are positional and most are Strings, so swapping two of them would
                // still compile but would put values in the wrong fields.
                val ft = FaturaCesan(
                    dataVencimento,
                    valor,
                    valorCalc,
                    mesReferencia,
                    diasEmAberto,
                    juros,
                    multa,
                    desconto,
                    linhaDigitavel,
                    origemFatura,
                    isPay,
                    parcelamento,
                    parcela
                )
                faturas.add(ft)
                Log.i("ListFaturasCesan", "Item: " + fatura)
            }
            adapter = FaturaAdapter(context, faturas)
            faturasGroup.adapter = adapter
        }


        faturasGroup.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            val fatura = adapter?.getItem(position)

            // The check compares against the string "1". Any other value, including a null fatura,
            // takes the payment path.
            if(fatura?.isPay == "1"){
                val builder = AlertDialog.Builder(this);
                builder.setTitle("Atenção")
                       .setMessage("Esta fatura já está paga")
                       .setPositiveButton("Ok", DialogInterface.OnClickListener { dialog, which ->
                           dialog.dismiss()
                       })
                val alertDialog: AlertDialog = builder.create()
                alertDialog.show()
            } else {
                Log.i("ListFaturasCesan", fatura?.linhaDigitavel.toString())

                DadosGlobais.init(context).gravarDadoShared("isConsulta", "cesan")
                val intent: Intent
                // Code "3" picks cash and "4" picks Pix. Any other value, including null when
                // nothing was stored, falls through to the barcode screen.
                if (tipoPagamento == "3") {
                    //Pagar com dinheiro
                    intent = Intent(context, PagarComDinheiro::class.java)
                } else if (tipoPagamento == "4") {
                    //Pagar com Pix
                    intent = Intent(context, PagarComPix::class.java)
                } else {
                    intent = Intent(context, CodigoDeBarrasLido::class.java)
                }
                // Calling toString() on a null value gives the text "null" rather than throwing.
                intent.putExtra("barCode",fatura?.linhaDigitavel.toString())
                intent.putExtra("tipoPagamento",tipoPagamento)
                startActivity(intent)
            }
        }
    }
}
