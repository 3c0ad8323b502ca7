package br.com.jalnevel.utils

data class DataParcelas(

    // Quantidade de parcelas
    var parcelas: Int,

    // Valor original
    var valor: Double,

    // Taxa de servico
    var taxaServico: Double,

    // Taxa de juros da parcela
    var taxaParcela: Double,

    // Valor total com juros
    var valorTotal: Double,

    // Valor total de juros
    var valorJuros: Double
) {

    override fun toString(): String {
        // The 0 branch returns a prompt and also keeps the division below from running with zero
        // installments. With more than one installment the amount shown is valorTotal / parcelas,
        // e.g. 300.0 over 3 gives 100.0.
        return if (this.parcelas == 0) {
            "Escolha uma parcela..."
        } else if (this.parcelas == 1) {
            "${this.parcelas}x de R$ ${BarcodeFunctions.formataValorBr(this.valorTotal)} " +
                    "- Rotativo: ${BarcodeFunctions.formataValorBr(this.taxaServico)}%"
        } else {
            "${this.parcelas}x de R$ ${BarcodeFunctions.formataValorBr(this.valorTotal / this.parcelas)} " +
                    "- Taxa: ${BarcodeFunctions.formataValorBr(this.taxaParcela)}% " +
                    "- Total: R$ ${BarcodeFunctions.formataValorBr(this.valorTotal)} "
        }

    }

}
