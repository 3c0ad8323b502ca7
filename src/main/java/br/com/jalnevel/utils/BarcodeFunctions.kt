package br.com.jalnevel.utils

import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

class BarcodeFunctions {

    companion object {

        // Linha digitável (48 dígitos) de uma conta de consumo: a partir do código de barras lido (44 dígitos),
        // inserindo o DV de cada bloco (módulo 10 se o 3º dígito for 6 ou 7, módulo 11 se for 8 ou 9), ou a
        // linha já digitada (48 dígitos). Outro código volta como veio, e quem chama o recusa.
        fun validaCodBar(codBar: String): String {
            val numeros = codBar.replace("\\D".toRegex(), "")
            if (numeros.length == 48) {
                return numeros
            }
            if (numeros.length != 44 || numeros[0] != '8' || numeros[2] !in '6'..'9') {
                return codBar
            }

            val linha = StringBuilder()
            for (i in 0 until 4) {
                val campo = numeros.substring(i * 11, i * 11 + 11)
                val dv = if (numeros[2] == '6' || numeros[2] == '7') CPFUtil.modulo10(campo) else CPFUtil.modulo11(campo)
                linha.append(campo).append(dv)
            }
            return linha.toString()
        }

        // Os 4 blocos da linha digitável para exibição: 11 dígitos - DV
        fun getPartsCodBar(linha: String): Array<String> {
            return Array(4) { i -> linha.substring(i * 12, i * 12 + 11) + "-" + linha[i * 12 + 11] }
        }

        // Valor da conta (posições 5 a 15 do código de barras, em centavos):
        // [0] formatado para exibição, [1] com ponto decimal
        fun getValorBarcode(linha: String): Array<String> {
            val centavos = (linha.substring(4, 11) + linha.substring(12, 16)).toLong()
            val valor = BigDecimal.valueOf(centavos, 2)
            return arrayOf(formataValorBr(valor.toDouble()), valor.toPlainString())
        }

        fun formataValorBr(valor: Double): String {
            return DecimalFormat("#,##0.00", DecimalFormatSymbols(Locale("pt", "BR"))).format(valor)
        }

        // Confere um bloco digitado (12 dígitos): o 12º é o DV dos 11 primeiros,
        // módulo 10 ou 11 conforme o 3º dígito do código (tipoValor)
        fun validaCodBarUnique(bloco: String, tipoValor: String): Boolean {
            if (!bloco.matches("\\d{12}".toRegex())) {
                return false
            }
            val campo = bloco.substring(0, 11)
            val dv = when (tipoValor) {
                "6", "7" -> CPFUtil.modulo10(campo)
                "8", "9" -> CPFUtil.modulo11(campo)
                else -> return false
            }
            return bloco[11].digitToInt() == dv
        }

    }

}
