package br.com.talrezo.safra.integracaosafra.entidades;

import android.util.Log;

import br.com.talrezo.safra.integracaosafra.espec.Transaction;
import br.com.talrezo.safra.integracaosafra.parser.InputParser;
import br.com.talrezo.safra.integracaosafra.parser.JsonEmpClass;
import br.com.talrezo.safra.integracaosafra.parser.JsonEnumFieldName;
import br.com.talrezo.safra.integracaosafra.parser.JsonPrimitiveFieldName;

/**
 * JSON keys come from Transaction.Input, so changing a constant there changes what every request
 * writes.
 */
@JsonEmpClass
public class EntradaTransacao {

    @JsonPrimitiveFieldName(Transaction.Input.ID)
    private String identificadorTransacaoAutomacao;

    @JsonPrimitiveFieldName(Transaction.Input.AMOUNT)
    private long valorTransacao;

    @JsonEnumFieldName(name = Transaction.Input.OPERATION, type = 3)
    private Operacoes operacao;

    @JsonPrimitiveFieldName(Transaction.Input.INSTALLMENTS)
    private int parcelas;

    @JsonPrimitiveFieldName(Transaction.Input.AUTHORIZATION_REFERENCE)
    private String nsuTransacao;

    /**
     * Construtor da classe.
     * @param valorTransacao Valor da transação em centavos.
     * @param operacao Operação a ser executada.
     * @param identificadorTransacaoAutomacao Identificador da transação na automação.
     */
    public EntradaTransacao(long valorTransacao, Operacoes operacao, String identificadorTransacaoAutomacao) {
        this.valorTransacao = valorTransacao;
        this.operacao = operacao;
        this.identificadorTransacaoAutomacao = identificadorTransacaoAutomacao;
    }

    /**
     * Construtor da classe.
     * @param valorTransacao Valor da transação em centavos.
     * @param operacao Operação a ser executada.
     * @param parcelas Número de parcelas.
     * @param identificadorTransacaoAutomacao Identificador da transação na automação.
     */
    public EntradaTransacao(long valorTransacao, Operacoes operacao, int parcelas, String identificadorTransacaoAutomacao) {
        // Delegates so amount, operation and identifier are set in one place; installments are
        // added afterwards.
        this(valorTransacao, operacao, identificadorTransacaoAutomacao);
        this.parcelas = parcelas;
    }

    /**
     * Construtor da classe.
     * @param nsuTransacao Nsu da transação.
     * @param operacao Operação a ser executada.
     * @param identificadorTransacaoAutomacao Identificador da transação na automação.
     */
    public EntradaTransacao(String nsuTransacao, Operacoes operacao, String identificadorTransacaoAutomacao) {
        // A transaction referenced by NSU always carries amount 0 and no installments.
        this(0, operacao, identificadorTransacaoAutomacao);
        this.nsuTransacao = nsuTransacao;
    }

    /**
     * Construtor da classe.
     */
    public EntradaTransacao(Operacoes operacao, String identificadorTransacaoAutomacao) {
        // Leaves amount and installments at 0 and the NSU null.
        this.operacao = operacao;
        this.identificadorTransacaoAutomacao = identificadorTransacaoAutomacao;
    }

    /**
     * Obtem o operação.
     * @return Operação a ser executada.
     */
    public Operacoes getOperacao() {
        return operacao;
    }

    /**
     * Obtem o valor.
     * @return Valor da transação em centavos.
     */
    public long getValorTransacao() {
        return valorTransacao;
    }

    /**
     * Obtem o identificador da transação.
     * @return Identificador da transação na automação.
     */
    public String getIdentificadorTransacaoAutomacao() {
        return identificadorTransacaoAutomacao;
    }

    /**
     * Obtem o número de parcelas.
     * @return Número de parcelas.
     */
    public int getParcelas() {
        return parcelas;
    }

    public String getNsuTransacao() {
        return nsuTransacao;
    }

    @Override
    public String toString() {
        // Prefers the parser output; any exception from it is logged and the hand-built text below
        // is returned instead.
        InputParser input = new InputParser();
        try {
            input.addObject(this);
            return input.toString();
        } catch (Exception error) {
            Log.e("EntradaTransacao", "Error on parser", error);
        }

        // The fallback omits the NSU, and a null operation makes operacao.getValue() throw
        // NullPointerException here.
        return "{   \"id\":'" + identificadorTransacaoAutomacao + "',\n" +
                "   \"operation\":" + operacao.getValue() + ",\n" +
                "   \"installments\":" + parcelas + ",\n" +
                "   \"amount\":" + valorTransacao + "\n" +
                "}";
    }
}
