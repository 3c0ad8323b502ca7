/*
 * Maps invoice-origin codes to labels; any other code comes back as its number in text, and null
 * comes back as "null".
 */
package br.com.jalnevel.utils

fun getOrigemFaturaCesan(valor: Int?): String? {
    return when (valor.toString()) {
        "1" -> "Fatura de Água"
        "3" -> "Fatura de Notif."
        "7" -> "Fatura Parcelamento"
        "10" -> " Fat. Avulsa-Out.Serv."
        else -> valor.toString()
    }
}
