/*
 * Bundles the acquirer communication result and response code, both required at construction, with
 * optional EMV data received, an EMV tag list and a contactless re-presentation timeout.
 * Completion of the command is reported through FinishChipCallback as a SaidaComandoFinishChip.
 */
package br.com.talrezo.bibliotecapinpad.entradas;

import br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoFinishChip;

public class EntradaComandoFinishChip {
    public enum ResultadoComunicacaoAdquirente {
        TRANSACAO_APROVADA,
        TRANSACAO_NEGADA,
        ERRO_COMUNICACAO
    }

    private ResultadoComunicacaoAdquirente resultadoComunicacaoAdquirente;
    private String                         codigoRespostaAdquirente;

    private byte[] dadosEMVRecebidos;
    private byte[] listaTagsEMV;

    private int timeoutReapresentacaoCtls;

    /**
     * Neither argument is checked, so a null is stored as given.
     */
    public EntradaComandoFinishChip(ResultadoComunicacaoAdquirente resultadoComunicacaoAdquirente, String codigoRespostaAdquirente) {
        this.resultadoComunicacaoAdquirente = resultadoComunicacaoAdquirente;
        this.codigoRespostaAdquirente = codigoRespostaAdquirente;
    }

    /**
     * Both EMV arrays stay null until set and are kept as the caller's own array objects.
     */
    public void informaDadosEMVRecebidos(byte[] dadosEMVRecebidos) {
        this.dadosEMVRecebidos = dadosEMVRecebidos;
    }

    public void informaListaTagsEMV(byte[] listaTagsEMV) {
        this.listaTagsEMV = listaTagsEMV;
    }

    /**
     * Unlike the other setters here, this one returns this, so it can be chained right after the
     * constructor. The value stays 0 if it is never called.
     */
    public EntradaComandoFinishChip informaTimeout(int timeoutReapresentacaoCtls) {
        this.timeoutReapresentacaoCtls = timeoutReapresentacaoCtls;
        return this;
    }

    public ResultadoComunicacaoAdquirente  obtemResultadoComunicacaoAdquirente() {
        return resultadoComunicacaoAdquirente;
    }

    public String obtemCodigoRespostaAdquirente() {
        return codigoRespostaAdquirente;
    }

    public byte[] obtemDadosEMVRecebidos() {
        return dadosEMVRecebidos;
    }

    public byte[] obtemListaTagsEMV() {
        return listaTagsEMV;
    }

    public int obtemTimeout() {
        return timeoutReapresentacaoCtls;
    }

    public interface FinishChipCallback {
        void comandoFinishChipEncerrado(SaidaComandoFinishChip saidaComandoFinishChip);
    }
}
