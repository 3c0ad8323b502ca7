/*
 * Result of the finish-chip step. FinishChip passes it to FNCHelper.finishChipOutputHelper only
 * when the pinpad returns OK, then sets the return code and hands the object to the callback.
 */
package br.com.talrezo.bibliotecapinpad.saidas;

import br.com.talrezo.bibliotecapinpad.definicoes.CodigosRetorno;

public class SaidaComandoFinishChip {

    private CodigosRetorno resultadoOperacao;
    /**
     * Defaults to false, so after a non-OK result, when no output was parsed, the transaction
     * reads as not approved.
     */
    private boolean transacaoAprovada;
    private byte[] dadosEMV;
    /**
     * It has a setter but no getter in this class, so the stored issuer script results cannot be
     * read back through it.
     */
    private byte[] issuerScriptsResults;

    public CodigosRetorno obtemResultadoOperacao() {
        return resultadoOperacao;
    }

    public void informaResultadoOperacao(CodigosRetorno resultadoOperacao) {
        this.resultadoOperacao = resultadoOperacao;
    }

    /**
     * @return {@code true} se o cartão aprovou a transação.
     */
    public boolean transacaoAprovada() {
        return transacaoAprovada;
    }

    public void informaTransacaoAprovada(boolean transacaoAprovada) {
        this.transacaoAprovada = transacaoAprovada;
    }

    public byte[] obtemDadosEMV() {
        return dadosEMV;
    }

    public void informaDadosEMV(byte[] dadosEMV) {
        this.dadosEMV = dadosEMV;
    }

    public void informaIssuerScriptsResults(byte[] issuerScriptsResults) {
        this.issuerScriptsResults = issuerScriptsResults;
    }
}
