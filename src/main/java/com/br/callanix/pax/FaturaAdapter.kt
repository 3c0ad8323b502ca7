/*
 * ArrayAdapter that draws each FaturaCesan as a faturas_cesan_list row: string fields are copied
 * into TextViews, origemFatura passes through getOrigemFaturaCesan, rows alternate their
 * background by position, and a paid image shows when isPay is "1". Recycled rows arrive through
 * convertView, so every text, background and visibility is set on each call.
 */
package com.br.callanix.pax

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView

import br.com.jalnevel.utils.getOrigemFaturaCesan

class FaturaAdapter(context: Context, faturas: List<FaturaCesan>) :
    ArrayAdapter<FaturaCesan>(context, 0, faturas) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Get the data item for this position
        val fatura = getItem(position)
        // Check if an existing view is being reused, otherwise inflate the view
        val v: View = if (convertView == null) {
            // The super call passes 0 as the layout, so the row layout is inflated here instead.
            LayoutInflater.from(context).inflate(R.layout.faturas_cesan_list, parent, false)
        } else {
            convertView
        }

        // Lookup view for data population
        val cesanDataVencimento = v.findViewById<TextView>(R.id.cesanDataVencimento)
        val cesanLabelMesReferencia= v.findViewById<TextView>(R.id.cesanMesReferencia)
        val cesanLabelValor = v.findViewById<TextView>(R.id.cesanValor)
        val cesanLabelJuros = v.findViewById<TextView>(R.id.cesanJuros)
        val cesanLabelMulta = v.findViewById<TextView>(R.id.cesanMulta)
        val cesanLabelDesconto = v.findViewById<TextView>(R.id.cesanDesconto)
        val cesanLabelOrigemFatura = v.findViewById<TextView>(R.id.cesanOrigem)
        val cesanParcelamento = v.findViewById<TextView>(R.id.cesanParcelamento)
        val cesanParcela = v.findViewById<TextView>(R.id.cesanParcela)
        val cesanLinhaDigitavel = v.findViewById<TextView>(R.id.cesanLinhaDigitavel)

        // Populate the data into the template view using the data object
        cesanDataVencimento.text = fatura?.dataVencimento
        // With a null item these calls set null text, which a TextView shows as empty, and
        // getOrigemFaturaCesan then receives null.
        cesanLabelMesReferencia.text = fatura?.mesReferencia
        cesanLabelValor.text = fatura?.valor
        cesanLabelJuros.text = fatura?.juros
        cesanLabelMulta.text  = fatura?.multa
        cesanLabelDesconto.text = fatura?.desconto
        cesanLabelOrigemFatura.text = getOrigemFaturaCesan(fatura?.origemFatura)
        cesanParcelamento.text = fatura?.parcelamento
        cesanParcela.text = fatura?.parcela
        cesanLinhaDigitavel.text = fatura?.linhaDigitavel

        // Even positions get white and odd ones cor_impar, so rows 0, 1, 2 are white, cor_impar,
        // white; both branches are needed because a recycled view keeps its last background.
        if (position%2==0){
            v.setBackgroundResource(R.color.white)
        } else {
            v.setBackgroundResource(R.color.cor_impar)
        }

        val imageFaturaPaga = v.findViewById<ImageView>(R.id.imageCesanFaturaPaga)
        // This is a string comparison: only exactly "1" shows the image, while "0", null or any
        // other value hides it.
        if (fatura?.isPay=="1"){
            imageFaturaPaga.visibility = View.VISIBLE
        } else {
            imageFaturaPaga.visibility = View.GONE
        }
        return v
    }

}
