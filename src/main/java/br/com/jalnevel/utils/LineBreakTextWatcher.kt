/*
 * Keeps an EditText's content as digits only, broken into lines of at most twelve. On each change,
 * afterTextChanged strips the text, rebuilds it with line breaks, writes it back and moves the
 * cursor to the end. The watcher removes itself before setText and re-adds itself afterwards,
 * because setText would otherwise fire afterTextChanged again and recurse.
 */
package br.com.jalnevel.utils

import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.widget.EditText

class LineBreakTextWatcher(private val editText: EditText) : TextWatcher {
    private val MAX_DIGITS_PER_LINE = 12

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}


    override fun afterTextChanged(editable: Editable?) {
        editText.removeTextChangedListener(this)

        val text = editable.toString()
        val formattedText = formatTextWithLineBreaks(text)

        editText.setText(formattedText)
        // The cursor always goes to the end, even when the user edited in the middle of the text.
        editText.setSelection(formattedText.length)

        editText.addTextChangedListener(this)
    }

    private fun formatTextWithLineBreaks(text: String): String {
        // Removing every non-digit also drops the newlines added earlier, so the text is regrouped
        // from scratch each time.
        val digitsText = text.replace("\\D".toRegex(), "")

        Log.i("LineBreakTextWatcher", digitsText)
        // Quebra de linha a cada MAX_DIGITS_PER_LINE dígitos

        val formattedText = StringBuilder()
        var startIndex = 0

        while (startIndex < digitsText.length) {
            Log.i("LineBreakTextWatcher", digitsText.length.toString())
            // With 30 digits, the chunks end at 12, 24 and 30, giving lines of 12, 12 and 6.
            val endIndex = (startIndex + MAX_DIGITS_PER_LINE).coerceAtMost(digitsText.length)

            Log.i("LineBreakTextWatcher", endIndex.toString())
            formattedText.append(digitsText.substring(startIndex, endIndex))

            // No newline follows the last chunk, so the text never ends with an empty line.
            if (endIndex < digitsText.length) {
                formattedText.append("\n")
            }

            startIndex += MAX_DIGITS_PER_LINE
        }

        Log.i("LineBreakTextWatcher", formattedText.toString())
        return formattedText.toString()
    }
}
