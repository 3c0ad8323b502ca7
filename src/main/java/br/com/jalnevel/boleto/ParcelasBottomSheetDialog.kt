/*
 * Shows a bottom sheet listing installment options passed in as a JSON array and reports the
 * tapped one to a registered listener. newInstance stores the array as a string argument;
 * onCreateView parses it, builds one text row per object and maps a clicked row back to its JSON
 * object before dismissing.
 */
package br.com.jalnevel.boleto

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView

import com.br.callanix.pax.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import org.json.JSONArray

class ParcelasBottomSheetDialog : BottomSheetDialogFragment() {
    private var listener: ParcelaSelectionListener? = null

    fun setParcelaSelectionListener(listener: ParcelaSelectionListener) {
        this.listener = listener
    }

    companion object {
        fun newInstance(parcelas: JSONArray): ParcelasBottomSheetDialog {
            val args = Bundle()
            // A Bundle cannot hold a JSONArray directly, so it travels as text and is parsed again
            // in onCreateView.
            args.putString("parcelas", parcelas.toString())
            val fragment = ParcelasBottomSheetDialog()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.bottom_sheet_parcelas, container, false)
        val listView = view.findViewById<ListView>(R.id.listViewBoletoParcelas)

        // Missing arguments fall back to an empty array, which shows an empty list.
        val parcelasJsonStr = arguments?.getString("parcelas") ?: "[]"
        val parcelasArray = JSONArray(parcelasJsonStr)
        val parcelasList = mutableListOf<String>()
        for (i in 0 until parcelasArray.length()) {
            val obj = parcelasArray.getJSONObject(i)
            // getDouble throws if any of these keys is absent, so every object needs all four.
            val valor = obj.getDouble("valor")
            val taxa = obj.getDouble("taxaParcela")
            val total = obj.getDouble("valorTotal")
            val juros = obj.getDouble("valorJuros")
            // For index 0 with valor 100.0 the row begins "1x de R$ 100.0".
            parcelasList.add("${i+1}x de R$ $valor (Taxa: $taxa%, Total: $total, Juros: $juros)")
        }

        listView.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, parcelasList)

        listView.setOnItemClickListener { _, _, position, _ ->
            val parcelaSelecionada = parcelasArray.getJSONObject(position)
            // With no listener set, a tap only dismisses the sheet.
            listener?.onParcelaSelected(parcelaSelecionada)
            dismiss()
        }
        return view
    }
}
