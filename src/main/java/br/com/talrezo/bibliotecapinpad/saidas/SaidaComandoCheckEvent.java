/*
 * Result of a check-event request: the return code, which one of the four card events happened,
 * and card data. Each value is stored through its informa setter and returned unchanged by the
 * matching obtem getter.
 */
package br.com.talrezo.bibliotecapinpad.saidas;

import br.com.talrezo.bibliotecapinpad.definicoes.CodigosRetorno;

public class SaidaComandoCheckEvent {
    public enum EventoOcorrido {
        CARTAO_MAG_LIDO,
        CARTAO_ICC_INSERIDO,
        CARTAO_ICC_REMOVIDO,
        CARTAO_CTLS_DETECTADO
    }

    /**
     * Stays null until informaResultadoOperacao is called, and so do the event and the card data
     * until their setters run.
     */
    private CodigosRetorno resultadoOperacao;
    private EventoOcorrido eventoOcorrido;
    /**
     * This reuses the GetCard card-data type. DadosCartao is a non-static inner class of
     * SaidaComandoGetCard, so an instance can only be created from an existing SaidaComandoGetCard
     * object.
     */
    private SaidaComandoGetCard.DadosCartao dadosCartao;

    public CodigosRetorno obtemResultadoOperacao() {
        return resultadoOperacao;
    }

    public void informaResultadoOperacao(CodigosRetorno resultadoOperacao) {
        this.resultadoOperacao = resultadoOperacao;
    }

    public EventoOcorrido obtemEventoOcorrido() {
        return eventoOcorrido;
    }

    public void informaEventoOcorrido(EventoOcorrido eventoOcorrido) {
        this.eventoOcorrido = eventoOcorrido;
    }

    /**
     * @return as trilhas do cartão magnético passado ({@link EventoOcorrido#CARTAO_MAG_LIDO}).
     */
    public SaidaComandoGetCard.DadosCartao obtemDadosCartao() {
        return dadosCartao;
    }

    public void informaDadosCartao(SaidaComandoGetCard.DadosCartao dadosCartao) {
        this.dadosCartao = dadosCartao;
    }
}
