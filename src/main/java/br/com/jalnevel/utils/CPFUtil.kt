/*
 * Checks CPF-style 11-digit identifiers and computes check digits, with every function a stateless
 * member of the companion object. ValidateCPF strips dots and dashes, rejects bad length, repeated
 * digits or non-numeric text, then recomputes both check digits with descending weights and
 * compares them to the last two digits. The other functions are standalone check-digit routines:
 * two modulo-11 variants that apply cycling weights 2 to 9 from the rightmost digit, and a
 * modulo-10 routine that doubles every other digit.
 */
package br.com.jalnevel.utils

class CPFUtil {

    companion object {

        fun removerPontos(cpf: String): String {
            return cpf.replace(".", "").replace("-", "")
        }

        fun ValidateCPF(cpf: String): Boolean {
            // Remover pontos e traço do CPF
            val cpfLimpo = cpf.replace(".", "").replace("-", "")

            // Verificar o tamanho do CPF
            if (cpfLimpo.length != 11 || cpfLimpo.all { it == cpfLimpo[0] }) {
                return false
            }

            // Verificar se o CPF contém apenas números
            try {
                // The parse is used only as a digits test; the parsed value is discarded.
                cpfLimpo.toLong()
            } catch (e: Exception) {
                return false
            }

            val dig10 = cpfLimpo.substring(9, 10).toInt()
            val dig11 = cpfLimpo.substring(10, 11).toInt()
            val numbers = IntArray(9)

            for (i in 9 downTo 1) {
                numbers[i - 1] = cpfLimpo.substring(i - 1, i).toInt()
            }

            val multiplier1 = IntArray(9)

            // Weights run from 10 down to 2, so numbers[0] gets 10 and numbers[8] gets 2.
            for (i in 10 downTo 2) {
                multiplier1[10 - i] = numbers[10 - i] * i
            }

            val sum = multiplier1.sum()
            // For 529.982.247-25 the weighted sum is 295, 295 % 11 is 9, and 11 - 9 gives the
            // first check digit 2.
            val res = 11 - sum % 11
            // res lies between 1 and 11, and the values 10 and 11 both become 0.
            val dv1 = if (res > 9) 0 else res

            if (dv1 != dig10) {
                return false
            }

            // copyOf(10) pads with a zero, which is then replaced by the first check digit so that
            // the second pass uses weights 11 down to 2 over ten digits.
            val numbers2 = numbers.copyOf(10)
            numbers2[9] = dig10

            val multiplier2 = IntArray(10)

            for (i in 11 downTo 2) {
                multiplier2[11 - i] = numbers2[11 - i] * i
            }

            val sum2 = multiplier2.sum()
            // In the same example the second sum is 347, 347 % 11 is 6, and 11 - 6 gives 5,
            // matching the last digit.
            val res2 = 11 - sum2 % 11
            val dv2 = if (res2 > 9) 0 else res2

            return dv2 == dig11
        }

        /**
         * Weights start at 2 on the last character and cycle back to 2 after 9; for "123" the sum
         * is 3*2 + 2*3 + 1*4 = 16, and 11 - 5 gives 6.
         */
        fun mod11(numero: String): Int {
            var soma = 0
            var peso = 2
            var resto: Int
            val r: Int

            var i = numero.length - 1
            while (i > -1) {
                soma += Character.getNumericValue(numero[i]) * peso

                peso++
                if (peso > 9) {
                    peso = 2
                }

                i--
            }

            resto = 11 - (soma % 11)

            r = if (resto < 10) {
                resto
            } else {
                0
            }

            return r
        }

        /**
         * For strings of digits this gives the same result as mod11, because remainders 0 and 1
         * both map to 0; a non-digit character makes parseInt throw.
         */
        fun modulo11(valor: String): Int {
            var multiplicador = 2
            var soma = 0
            var i = valor.length

            while (i > 0) {
                soma += Integer.parseInt(valor.substring(i - 1, i), 10) * multiplicador
                multiplicador++
                if (multiplicador > 9) {
                    multiplicador = 2
                }
                i--
            }

            val mod = soma % 11
            return if (mod == 0 || mod == 1) 0 else 11 - mod
        }

        fun modulo10(num: String): Int {
            var numtotal10 = 0
            var fator = 2
            var res: Int
            var resultado: String
            var nm1: Int
            var nm2: String
            var total10: Int
            val parcial10 = arrayOfNulls<String>(num.length + 1)

            // fator starts at 2, so the rightmost digit is doubled and the factor then alternates
            // between 1 and 2.
            for (j in num.length downTo 1) {
                if (fator % 2 == 0) {
                    resultado = (num.substring(j - 1, j).toInt() * 2).toString()
                    parcial10[j] = resultado
                    fator = 1
                } else {
                    resultado = (num.substring(j - 1, j).toInt() * 1).toString()
                    parcial10[j] = resultado
                    fator = 2
                }
            }

            // A posição 0 não é preenchida e fica fora da soma dos dígitos
            for (p in parcial10.size - 1 downTo 1) {
                val variab2 = parcial10[p]!!.toInt().toString()
                if (variab2.length > 1) {
                    // A product is at most 18, so its digits are added, for example 14 becomes 1 +
                    // 4 = 5.
                    val nm = variab2.substring(0, variab2.length - 1)
                    nm2 = variab2.substring(variab2.length - 1, variab2.length)
                    nm1 = nm.toInt()
                    val nm22 = nm2.toInt()
                    total10 = nm1 + nm22
                    parcial10[p] = total10.toString()
                } else {
                    parcial10[p] = variab2
                }
            }

            for (k in parcial10.indices.reversed()) {
                // The null check skips index 0, which is never written.
                if (parcial10[k] != null) {
                    total10 = parcial10[k]!!.toInt()
                    numtotal10 += total10
                }
            }

            // For "123" the values are 2, 2 and 6, which sum to 10; 10 - 0 gives 10, which becomes
            // 0.
            res = 10 - numtotal10 % 10

            if (res == 10) {
                res = 0
            }

            return res
        }

    }

}
