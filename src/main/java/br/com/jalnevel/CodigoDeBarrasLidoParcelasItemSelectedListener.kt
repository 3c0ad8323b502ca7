/*
 * Handles the installment choice on the CodigoDeBarrasLido screen by reading the option from
 * lido.objParcelas at the selected item id. For an id above zero it copies the option's total,
 * interest value, rate and count into lido's selected fields, writes a summary text and shows the
 * card and pay button. An id of zero or less counts as no choice: it hides the card and button and
 * empties the summary. All state lives in lido, which this listener only reads and writes.
 */
package br.com.jalnevel

import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.TextView

import br.com.jalnevel.utils.BarcodeFunctions

import com.br.callanix.pax.R

class CodigoDeBarrasLidoParcelasItemSelectedListener(private val lido: CodigoDeBarrasLido) :
    AdapterView.OnItemSelectedListener {
    override fun onItemSelected(
        parent: AdapterView<*>,
        view: View?,
        position: Int,
        id: Long
    ) {
        // The item id, not position, indexes objParcelas, so ids must line up with list positions.
        val selectedItem: Long = parent.selectedItemId
        // This log runs before the id check, so objParcelas needs an entry at index 0 as well.
        Log.i(lido.TAG,lido.objParcelas[selectedItem.toInt()].taxaParcela.toString())
        if(selectedItem>0){
            val qtdeParcelas:Int=lido.objParcelas[selectedItem.toInt()].parcelas
            val taxaDeJuros:String=BarcodeFunctions.formataValorBr(lido.objParcelas[selectedItem.toInt()].taxaParcela)
            val taxaDeServico:String=BarcodeFunctions.formataValorBr(lido.objParcelas[selectedItem.toInt()].taxaServico)
            val valorTotal:String=BarcodeFunctions.formataValorBr(lido.objParcelas[selectedItem.toInt()].valorTotal)
            // Each installment is valorTotal divided by parcelas; for a total of 300 over 3 the
            // line reads "3x de R$ " followed by 100 as formatted by formataValorBr, then the rate
            // and total lines.
            val resumoString:String=
                qtdeParcelas.toString()+"x de R$ "+ BarcodeFunctions.formataValorBr((lido.objParcelas[selectedItem.toInt()].valorTotal/lido.objParcelas[selectedItem.toInt()].parcelas))+"\n"+
                        "Taxa: "+ taxaDeJuros +"%\n"+
                        "Total: R$ "+ valorTotal

                      Log.i(lido.TAG,resumoString)
            // Lido's other code reads the chosen plan from these fields, so they are only set when
            // a real option is picked.
            lido.valorSelected=lido.objParcelas[selectedItem.toInt()].valorTotal
            lido.valorJurosSelected=lido.objParcelas[selectedItem.toInt()].valorJuros
            lido.taxaParcelaSelected=lido.objParcelas[selectedItem.toInt()].taxaParcela
            lido.parcelasSelected=qtdeParcelas.toShort()

            val textViewResumoParcela: TextView = lido.findViewById<View>(R.id.textResumoParcela) as TextView
            textViewResumoParcela.text=resumoString
            val cardViewParcelas: View = lido.findViewById(R.id.cardViewParcelas)
            cardViewParcelas.visibility = View.VISIBLE
            val buttonPagar: View = lido.findViewById(R.id.buttonPagar)
            buttonPagar.visibility = View.VISIBLE
        }else{
            Log.i(lido.TAG,"SELECIONADO NENHUM")
            val cardViewParcelas: View = lido.findViewById(R.id.cardViewParcelas)
            cardViewParcelas.visibility = View.GONE
            val buttonPagar: View = lido.findViewById(R.id.buttonPagar)
            buttonPagar.visibility = View.GONE
            val textViewResumoParcela: TextView = lido.findViewById<View>(R.id.textResumoParcela) as TextView
            textViewResumoParcela.text=""
        }
    }
    override fun onNothingSelected(parent: AdapterView<*>?) {
        Log.i(lido.TAG,":: onNothingSelected ::")
    }
}
