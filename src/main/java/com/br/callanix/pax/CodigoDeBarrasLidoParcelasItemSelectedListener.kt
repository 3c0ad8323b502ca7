/*
 * Handles the installment spinner: the selected item id indexes activity.objParcelas, and the
 * chosen plan's total, interest, rate and count are copied into the activity's selection fields
 * while a summary text, the plan card and the pay button are shown. Selecting item 0 hides the
 * card and button and clears the summary, but the selection fields keep their earlier values.
 */
package com.br.callanix.pax

import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.TextView

import androidx.cardview.widget.CardView

import br.com.jalnevel.utils.BarcodeFunctions

class CodigoDeBarrasLidoParcelasItemSelectedListener(private val activity: CodigoDeBarrasLido) :
    AdapterView.OnItemSelectedListener {
    override fun onItemSelected(
        parent: AdapterView<*>,
        view: View?,
        pos: Int,
        id: Long
    ) {
        val itemSel = parent.selectedItemId
        // This runs before the check, so objParcelas must also hold an entry at index 0 for the
        // empty choice, or the lookup throws.
        Log.i(activity.TAG,activity.objParcelas[itemSel.toInt()].taxaParcela.toString())
        // item 0 is the empty choice
        if (itemSel>0) {
            val parcelas:Int = activity.objParcelas[itemSel.toInt()].parcelas
            val taxaParcela: String = BarcodeFunctions.formataValorBr(activity.objParcelas[itemSel.toInt()].taxaParcela)
            val taxaServico: String = BarcodeFunctions.formataValorBr(activity.objParcelas[itemSel.toInt()].taxaServico)
            val valorTotal: String = BarcodeFunctions.formataValorBr(activity.objParcelas[itemSel.toInt()].valorTotal)
            // The per-installment value is valorTotal divided by parcelas, so parcelas must be
            // nonzero; for a total of 300 in 3 parcelas the text starts "3x de R$ " followed by
            // the formatted 100.
            val resumoPlan: String = parcelas.toString() + "x de R$ " + BarcodeFunctions.formataValorBr(activity.objParcelas[itemSel.toInt()].valorTotal/activity.objParcelas[itemSel.toInt()].parcelas) + "\nTaxa: " + taxaParcela + "%\nTotal: R$ " + valorTotal
            Log.i(activity.TAG,resumoPlan)
            activity.valorSelected = activity.objParcelas[itemSel.toInt()].valorTotal
            activity.valorJurosSelected = activity.objParcelas[itemSel.toInt()].valorJuros
            activity.taxaParcelaSelected = activity.objParcelas[itemSel.toInt()].taxaParcela
            // Narrowed from Int to Short for the activity field.
            activity.parcelasSelected = parcelas.toShort()
            val resumoPlanDXml = activity.findViewById<TextView>(R.id.textResumoParcela)
            resumoPlanDXml.text = resumoPlan
            val cardViewParcelas = activity.findViewById<CardView>(R.id.cardViewParcelas)
            cardViewParcelas.visibility = View.VISIBLE
            val buttonPagar = activity.findViewById<Button>(R.id.buttonPagar)
            buttonPagar.visibility = View.VISIBLE
        } else {
            Log.i(activity.TAG,"SELECIONADO NENHUM")
            val cardViewParcelas = activity.findViewById<CardView>(R.id.cardViewParcelas)
            cardViewParcelas.visibility = View.GONE
            val buttonPagar = activity.findViewById<Button>(R.id.buttonPagar)
            buttonPagar.visibility = View.GONE
            val resumoPlanDXml = activity.findViewById<TextView>(R.id.textResumoParcela)
            resumoPlanDXml.text = ""
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
        // Only logs; the card, the button and the selection fields stay as they were.
        Log.i(activity.TAG,":: onNothingSelected ::")
    }
}
