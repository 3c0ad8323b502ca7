package br.com.talrezo.safra.integracaosafra.entidades;

import br.com.talrezo.safra.integracaosafra.espec.Transaction;
import br.com.talrezo.safra.integracaosafra.parser.JsonEmpClass;
import br.com.talrezo.safra.integracaosafra.parser.JsonObject;

/**
 * Classe de requisição de operações.
 */
@JsonEmpClass
public class RequestApi {

    /**
     * The whole request is the transaction nested under the "transaction" key. No token field
     * exists.
     */
    @JsonObject(Transaction.TRANSACION)
    private EntradaTransacao entradaTransacao;

    /**
     * Construtor da classe.
     *
     * @param token      Token de autenticação (ignorado).
     * @param transacao  Uma transação.
     * @deprecated Construtor obsoleto.
     */
    @Deprecated
    public RequestApi(String token, EntradaTransacao transacao) {
        // The token is discarded; only the transaction is kept.
        this(transacao);
    }

    /**
     * Construtor da classe.
     *
     * @param transacao Uma transação.
     */
    public RequestApi(EntradaTransacao transacao) {
        this.entradaTransacao = transacao;
    }

    /**
     * Insere o token. Não tem efeito.
     *
     * @param token Token (ignorado).
     * @deprecated Médoto obsoleto.
     */
    @Deprecated
    public void insereToken(String token) {
    }

    /**
     * Obtem o token.
     *
     * @return Sempre null.
     * @deprecated Médoto obsoleto.
     */
    @Deprecated
    public String obtemToken() {
        // Always null, since insereToken stores nothing.
        return null;
    }
}
