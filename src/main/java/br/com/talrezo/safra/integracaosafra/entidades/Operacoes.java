package br.com.talrezo.safra.integracaosafra.entidades;

/**
 * Enum de operações.
 */
public enum Operacoes {
    /**
     * Operação de Venda Débito.
     */
    VENDA_DEBITO(0x01),

    /**
     * Operação de Venda Débito Personalizada a Vista.
     */
    VENDA_DEBITO_A_VISTA(0x0B),

    /**
     * Operação de Venda Débito a ser pago na Fatura.
     */
    VENDA_DEBITO_FATURA(0x0C),

    /**
     * Operação de Venda Credito.
     */
    VENDA_CREDITO(0x02),

    /**
     * Operação de Venda Crédito A Vista.
     */
    VENDA_CREDITO_A_VISTA(0x15),

    /**
     * Operação de Venda Crédito Parcelado Sem Juros.
     */
    VENDA_CREDITO_PARC_SEM_JUROS(0x16),

    /**
     * Operação de Venda Crédito Parcelado Com Juros.
     */
    VENDA_CREDITO_PARC_COM_JUROS(0x17),

    /**
     * Operação de Venda Voucher.
     */
    VENDA_VOUCHER(3),

    /**
     * Operação de Venda em QRCODE.
     */
    VENDA_QRCODE(4),

    /**
     * Operação de Pré-autorização.
     */
    PRE_AUTORIZACAO (0x06),

    /**
     * Solicita uma pré autorização.
     */
    PRE_AUTORIZACAO_SOLICITA(61),

    /**
     * Confirma uma pré autorização.
     */
    PRE_AUTORIZACAO_CONFIRM(62),

    /**
     * Cancela uma pré autorização.
     */
    PRE_AUTORIZACAO_CANCEL(63),

    /**
     * Operação de Cancelamento.
     */
    CANCELAMENTO(0x5F),

    /**
     * Operação de cancelamento de venda via Nsu.
     */
    CANCELAMENTO_VIA_NSU(952),

    /**
     * Operação de devolução a transações PIX.
     */
    DEVOLUCAO_PIX(0x60),

    /**
     * Operação de Outros.
     */
    OUTROS(9),

    /**
     * Operação de REIMPRESSAO.
     */
    REIMPRESSAO(961),
    /**
     * Code 0 is also the default of an unset int, so it must stay distinct from every real
     * operation.
     */
    NONE(0),
    ;

    private final int value;

    /**
     * Codes mix hex and decimal: 0x0B is 11, 0x15 is 21, 0x16 is 22, 0x17 is 23, 0x5F is 95 and
     * 0x60 is 96. Declaration order does not follow the numbers.
     */
    Operacoes(int value) {
        this.value = value;
    }

    /**
     * Obtem a operação a partir do código numérico.
     * @param operacaoId Identificação do tipo de operação.
     * @return Enum, ou null caso o código não exista.
     */
    public static Operacoes valueOf(int operacaoId) {
        // Returns the first match and null for an unknown code. Check any new value against the
        // list above for collisions.
        for (Operacoes operacao : Operacoes.values()) {
            if (operacao.value == operacaoId)
                return operacao;
        }
        return null;
    }

    /**
     * Obtem o código numérico.
     * @return Código numérico da operação.
     */
    public int getValue () {
        return value;
    }
}
