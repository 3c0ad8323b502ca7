package br.com.talrezo.safra.integracaosafra.entidades;

import br.com.talrezo.safra.integracaosafra.espec.Transaction;
import br.com.talrezo.safra.integracaosafra.parser.JsonArrayFieldName;
import br.com.talrezo.safra.integracaosafra.parser.JsonClass;
import br.com.talrezo.safra.integracaosafra.parser.JsonEnumFieldName;
import br.com.talrezo.safra.integracaosafra.parser.JsonPrimitiveFieldName;

import java.util.List;

/**
 * Has no setters or constructor, so values arrive only through the annotated keys. Any key that is
 * absent leaves the Java default: 0, false or null.
 */
@JsonClass("transaction")
public class SaidaTransacao {

    @JsonPrimitiveFieldName(Transaction.Output.ALLOW_REVERSAL)
    private boolean permiteDesfazimento;

    @JsonEnumFieldName(name = Transaction.Output.OPERATION, type = 3)
    private Operacoes operacaoRealizada;

    @JsonPrimitiveFieldName(Transaction.Output.TRANSACTION_RESULT)
    private int resultadoTransacao;

    @JsonPrimitiveFieldName(Transaction.Output.AUTHORIZED_AMOUNT)
    private long valorAutorizado;

    @JsonPrimitiveFieldName(Transaction.Output.INSTALLMENTS)
    private int numeroParcelas;

    @JsonPrimitiveFieldName(Transaction.Output.CVM_SIGNATURE)
    private boolean coletaAssinatura;

    /**
     * Uses the same "id" key as the request and holds the automation's identifier.
     */
    @JsonPrimitiveFieldName(Transaction.Output.ID)
    private String identificadorTransacaoAutomacao;

    @JsonPrimitiveFieldName(Transaction.Output.MERCHANT_ID)
    private String numeroEc;

    @JsonPrimitiveFieldName(Transaction.Output.TAX_ID)
    private String cpfcnpjEc;

    /**
     * Shares the authorization_reference key with the NSU field of EntradaTransacao.
     */
    @JsonPrimitiveFieldName(Transaction.Output.AUTHORIZATION_REFERENCE)
    private String nsuTransacao;

    @JsonPrimitiveFieldName(Transaction.Output.AUTHORIZATION_RESPONSE_CODE)
    private String codigoRespostaTransacao;

    /**
     * Receipt lists are null, not empty, when the key is absent, so check them before iterating.
     */
    @JsonArrayFieldName(Transaction.Output.MERCHANT_RECEIPT)
    private List<String> comprovanteViaLojista;

    @JsonArrayFieldName(Transaction.Output.CARDHOLDER_RECEIPT)
    private List<String> comprovanteViaPortador;

    @JsonPrimitiveFieldName(Transaction.Output.AMOUNT)
    private long valorTransacao;

    @JsonPrimitiveFieldName(Transaction.Output.CARD_BRAND)
    private String bandeira;

    @JsonPrimitiveFieldName(Transaction.Output.DOC)
    private String doc;

    @JsonPrimitiveFieldName(Transaction.Output.AUT)
    private String aut;

    @JsonPrimitiveFieldName(Transaction.Output.TERMINAL)
    private String terminal;

    @JsonPrimitiveFieldName(Transaction.Output.MASKED_CARD)
    private String cartaoMascarado;

    @JsonPrimitiveFieldName(Transaction.Output.DATE)
    private String data;

    @JsonPrimitiveFieldName(Transaction.Output.HOUR)
    private String hora;

    /**
     * Permite desfazimento da transação.
     *
     * @return Verdadeiro caso o desfazimento esteja disponível.
     */
    public boolean permiteDesfazimento() {
        return permiteDesfazimento;
    }

    /**
     * Obtem o tipo de operação.
     *
     * @return Operação executada.
     */
    public Operacoes obtemOperacaoRealizada() {
        return operacaoRealizada;
    }

    /**
     * Obtem o resultado da transação.
     *
     * @return Resultado da transação.
     */
    public int obtemResultadoTransacao() {
        return resultadoTransacao;
    }

    /**
     * Obtem o valor autorizado.
     *
     * @return Valor autorizado em centavos.
     */
    public long obtemValorAutorizado() {
        return valorAutorizado;
    }

    /**
     * Obtem o número de parcelas.
     *
     * @return Número de parcelas.
     */
    public int obtemNumeroParcelas() {
        return numeroParcelas;
    }

    /**
     * Coleta a assinatura.
     *
     * @return Verdadeiro caso deve ser coletada a assinatura do cliente.
     */
    public boolean coletaAssinatura() {
        return coletaAssinatura;
    }

    /**
     * Obtem o identificador da transação na automação.
     *
     * @return Identificador da transação na automação.
     */
    public String obtemIdentificadorTransacaoAutomacao() {
        return identificadorTransacaoAutomacao;
    }

    /**
     * Obtem o número do EC.
     *
     * @return Número do EC.
     */
    public String obtemNumeroEc() {
        return numeroEc;
    }

    /**
     * Obtem o CPF/CNPJ do EC.
     *
     * @return Número do Tax ID.
     */
    public String obtemCpfCnpjEc() {
        return cpfcnpjEc;
    }

    /**
     * Obtem o NSU da transação.
     *
     * @return NSU da transação.
     */
    public String obtemNsuTransacao() {
        return nsuTransacao;
    }

    /**
     * Obtem o código de resposta transação.
     *
     * @return Código de resposta da transação.
     */
    public String obtemCodigoRespostaTransacao() {
        return codigoRespostaTransacao;
    }

    /**
     * Obtem o comprovante via estabelecimento.
     *
     * @return Comprovante.
     */
    public List<String> obtemComprovanteViaLojista() {
        return comprovanteViaLojista;
    }

    /**
     * Obtem o comprovante via portador.
     *
     * @return Comprovante.
     */
    public List<String> obtemComprovanteViaPortador() {
        return comprovanteViaPortador;
    }

    /**
     * Obtem o valor da transação.
     *
     * @return Valor da transação em centavos, ou o valor autorizado caso não informado.
     */
    public long obtemValorTransacao() {
        // A 0 amount is treated as not informed. For example, amount 0 with authorized_amount 1500
        // returns 1500, and when both are 0 the result is 0. A real zero amount cannot be told
        // apart from a missing one.
        if (valorTransacao == 0)
            return obtemValorAutorizado();
        return valorTransacao;
    }

    /**
     * Obtem a bandeira.
     *
     * @return Nome da bandeira do cartão.
     */
    public String obtemBandeira() {
        return bandeira;
    }

    public String obtemDoc() {
        return doc;
    }

    public String obtemAut() {
        return aut;
    }

    public String obtemTerminal() {
        return terminal;
    }

    public String obtemCartaoMascarado() {
        return cartaoMascarado;
    }

    public String obtemData() {
        return data;
    }

    public String obtemHora() {
        return hora;
    }
}
