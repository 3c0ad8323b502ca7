/*
 * Builds a TextWatcher that reformats an EditText after every edit. It keeps only the digits and
 * lays them into a pattern where each '#' takes one digit and any other character is copied as is.
 */
package br.com.jalnevel.utils

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

class Mask {

    companion object {

        // Máscara de digitação: cada '#' recebe um dígito e os outros caracteres
        // entram sozinhos quando há dígito depois deles (ex.: "###.###.###-##")
        fun mask(mask: String, editText: EditText): TextWatcher {
            return object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(editable: Editable?) {
                    val digitos = editable.toString().replace("\\D".toRegex(), "")
                    val formatado = StringBuilder()
                    var i = 0
                    // The loop stops as soon as the digits run out, so a literal is added only
                    // when another digit follows it, and digits beyond the pattern are dropped.
                    // With "###.###.###-##", the input "12345" becomes "123.45".
                    for (m in mask) {
                        if (i == digitos.length) {
                            break
                        }
                        if (m == '#') {
                            formatado.append(digitos[i++])
                        } else {
                            formatado.append(m)
                        }
                    }

                    if (formatado.toString() != editable.toString()) {
                        // The listener is removed while setText runs, because setText would
                        // otherwise call afterTextChanged again on its own output.
                        editText.removeTextChangedListener(this)
                        editText.setText(formatado)
                        editText.setSelection(formatado.length)
                        editText.addTextChangedListener(this)
                    }
                }
            }
        }
    }
}
