/*
 * Result of a direct chip command: the return code and the card's raw response bytes, set by the
 * caller through the informa methods; the array is kept by reference, not copied.
 */
package br.com.talrezo.bibliotecapinpad.saidas;

import br.com.talrezo.bibliotecapinpad.definicoes.CodigosRetorno;

public class SaidaComandoChipDirect {

    private CodigosRetorno resultadoOperacao;
    private byte[] respostaCartao;

    public CodigosRetorno obtemResultadoOperacao() {
        return resultadoOperacao;
    }

    public void informaResultadoOperacao(CodigosRetorno resultadoOperacao) {
        this.resultadoOperacao = resultadoOperacao;
    }

    public byte[] obtemRespostaCartao() {
        return respostaCartao;
    }

    public void informaRespostaCartao(byte[] respostaCartao) {
        this.respostaCartao = respostaCartao;
    }
}
