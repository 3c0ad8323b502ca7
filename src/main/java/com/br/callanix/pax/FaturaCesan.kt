/*
 * Holds one bill's fields as immutable values. Only valorCalc and origemFatura are numeric; every
 * other field is kept as a String.
 */
package com.br.callanix.pax

data class FaturaCesan(
    val dataVencimento: String,
    val valor: String,
    val valorCalc: Double,
    val mesReferencia: String,
    val diasEmAberto: String,
    val juros: String,
    val multa: String,
    val desconto: String,
    val linhaDigitavel: String,
    val origemFatura: Int,
    val isPay: String,
    val parcelamento: String,
    val parcela: String
)
