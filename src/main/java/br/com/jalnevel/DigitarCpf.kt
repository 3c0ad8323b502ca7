/*
 * Collects a card brand and a CPF before payment. A toggle group keeps the checked button's text
 * as the brand, the CPF field is masked as ###.###.###-##, and the advance button checks brand,
 * emptiness and CPF validity in that order. Only when all pass are cpf and bandeira saved to the
 * "callanix" shared preferences and EscolherComoPagar started.
 */
package br.com.jalnevel

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText

import androidx.appcompat.app.AppCompatActivity

import br.com.jalnevel.utils.CPFUtil
import br.com.jalnevel.utils.Mask

import cn.pedant.SweetAlert.SweetAlertDialog

import com.br.callanix.pax.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.button.MaterialButtonToggleGroup

class DigitarCpf : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_digitar_cpf)

        // Local var shared by both listeners; it stays "" until some brand button is checked.
        var cartaoSeleted: String = ""
        val botoesCartao = findViewById<MaterialButtonToggleGroup>(R.id.botoesCartao)
        // Only checking events change the brand; unchecking a button keeps the last text.
        botoesCartao.addOnButtonCheckedListener( MaterialButtonToggleGroup.OnButtonCheckedListener{ group, checkedId, isChecked ->
            if (isChecked) {
                val btn = findViewById<MaterialButton>(checkedId)
                cartaoSeleted = btn.text.toString()
            }
        })

        var campoCpf = findViewById<EditText>(R.id.campoCpf)

        campoCpf.addTextChangedListener(Mask.mask("###.###.###-##", campoCpf))
        val btnCpfAvancar = this.findViewById<Button>(R.id.buttonCpfAvancar)
        btnCpfAvancar.setOnClickListener {

            // A missing brand stops the click here, before the CPF is looked at.
            if(cartaoSeleted == ""){
                SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("Oops...")
                    .setContentText("É necessário escolher a bandeira do seu cartão!")
                    .show()

                return@setOnClickListener
            }

            // An empty field only gets an inline error; a non-empty invalid CPF gets a dialog, and
            // the field is cleared and refocused.
            if (campoCpf.text.length == 0) {
                campoCpf.setError("É necessário digitar seu CPF!")
            } else if (campoCpf.text.length > 0 && !CPFUtil.ValidateCPF(campoCpf.text.toString())) {
                SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("Oops...")
                    .setContentText("O CPF digitado é inválido!")
                    .show()
                campoCpf.setText("")
                campoCpf.requestFocus()
            } else {

                val sharedPref = getSharedPreferences("callanix", MODE_PRIVATE)
                val editor = sharedPref.edit()
                editor.putString("cpf", campoCpf.text.toString())
                editor.putString("bandeira",cartaoSeleted)
                // commit writes synchronously, so the saved values are in place before the next
                // activity starts and reads them.
                editor.commit()
                startActivity(Intent(this, EscolherComoPagar::class.java))
            }
        }
    }

}
