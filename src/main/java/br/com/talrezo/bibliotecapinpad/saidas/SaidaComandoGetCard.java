/*
 * Result of a get-card request. GetCard fills it from the pinpad's text answer through
 * GCRHelper.getCardOutputHelper only when the return code is OK, and it sets the code on every
 * result. It records which kind of card was read, how the last chip read went, which AID table
 * records were chosen and the card data itself.
 */
package br.com.talrezo.bibliotecapinpad.saidas;

import br.com.talrezo.bibliotecapinpad.definicoes.CodigosRetorno;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoGetCard;

import java.util.Date;
import java.util.List;

public class SaidaComandoGetCard {
    public enum TipoCartaoLido {
        MAGNETICO,
        EMV_COM_CONTATO,
        TARJA_SEM_CONTATO,
        EMV_SEM_CONTATO
    }

    public enum StatusUltimaLeituraChip {
        BEM_SUCEDIDA,
        ERRO_PASSIVEL_FALLBACK,
        APLICACAO_NAO_SUPORTADA
    }

    /**
     * Null until informaResultadoOperacao runs; GetCard calls that setter on every result, after
     * any parsing.
     */
    private CodigosRetorno resultadoOperacao;
    private TipoCartaoLido tipoCartaoLido;
    /**
     * Write-only in this class: informaStatusUltimaLeituraChip stores the value, but no getter
     * returns it.
     */
    private StatusUltimaLeituraChip statusUltimaLeituraChip;
    /**
     * The list is kept by reference and stays null if the output parsing never sets it.
     */
    private List<InformacaoTabelaAID> informacaoTabelaAIDs;
    private DadosCartao dadosCartao;

    public CodigosRetorno obtemResultadoOperacao() {
        return resultadoOperacao;
    }

    public void informaResultadoOperacao(CodigosRetorno resultadoOperacao) {
        this.resultadoOperacao = resultadoOperacao;
    }

    public TipoCartaoLido obtemTipoCartaoLido() {
        return tipoCartaoLido;
    }

    public void informaTipoCartaoLido(TipoCartaoLido tipoCartaoLido) {
        this.tipoCartaoLido = tipoCartaoLido;
    }

    public void informaStatusUltimaLeituraChip(StatusUltimaLeituraChip statusUltimaLeituraChip) {
        this.statusUltimaLeituraChip = statusUltimaLeituraChip;
    }

    /**
     * @return os registros da tabela AID escolhidos para o cartão (índices a partir de 1, na ordem da carga).
     */
    public List<InformacaoTabelaAID> obtemInformacaoTabelaAIDs() {
        return informacaoTabelaAIDs;
    }

    public void informaInformacaoTabelaAIDs(List<InformacaoTabelaAID> informacaoTabelaAIDs) {
        this.informacaoTabelaAIDs = informacaoTabelaAIDs;
    }

    public DadosCartao obtemDadosCartao() {
        return dadosCartao;
    }

    public void informaDadosCartao(DadosCartao dadosCartao) {
        this.dadosCartao = dadosCartao;
    }

    /**
     * Static nested class, so it can be created without a SaidaComandoGetCard. It pairs an
     * application type number with the AID record list type from EntradaComandoGetCard.
     */
    public static class InformacaoTabelaAID {
        /**
         * Write-only here: informaTipoAplicacao stores the number, but nothing in this class reads
         * it back. An unset value reads as 0.
         */
        private int tipoAplicacao;
        private EntradaComandoGetCard.ListaRegistrosAID listaRegistrosAID;

        public void informaTipoAplicacao(int tipoAplicacao) {
            this.tipoAplicacao = tipoAplicacao;
        }

        public EntradaComandoGetCard.ListaRegistrosAID obtemListaRegistrosAID() {
            return listaRegistrosAID;
        }

        public void informaListaRegistrosAID(EntradaComandoGetCard.ListaRegistrosAID listaRegistrosAID) {
            this.listaRegistrosAID = listaRegistrosAID;
        }
    }

    /**
     * Non-static inner class: outside code must create it as saida.new DadosCartao(), and each
     * instance keeps a hidden reference to the SaidaComandoGetCard that created it.
     */
    public class DadosCartao {
        private String trilha1;
        private String trilha2;
        private String trilha3;
        private String pan;
        /**
         * A primitive int, so an unset sequence number reads as 0, not as absent.
         */
        private int panSequenceNumber;
        private String nomePortador;
        private String nomeAplicacao;
        /**
         * dataVencimento and issuerCountryCode have setters only; nothing in this class reads them
         * back. An unset country code reads as 0.
         */
        private Date dataVencimento;
        private int issuerCountryCode;

        public String obtemTrilha1() {
            return trilha1;
        }

        public void informaTrilha1(String trilha1) {
            this.trilha1 = trilha1;
        }

        public String obtemTrilha2() {
            return trilha2;
        }

        public void informaTrilha2(String trilha2) {
            this.trilha2 = trilha2;
        }

        public String obtemTrilha3() {
            return trilha3;
        }

        public void informaTrilha3(String trilha3) {
            this.trilha3 = trilha3;
        }

        public String obtemPan() {
            return pan;
        }

        public void informaPan(String pan) {
            this.pan = pan;
        }

        public int obtemPanSequenceNumber() {
            return panSequenceNumber;
        }

        public void informaPanSequenceNumber(int panSequenceNumber) {
            this.panSequenceNumber = panSequenceNumber;
        }

        public String obtemNomePortador() {
            return nomePortador;
        }

        public void informaNomePortador(String nomePortador) {
            this.nomePortador = nomePortador;
        }

        public String obtemNomeAplicacao() {
            return nomeAplicacao;
        }

        public void informaNomeAplicacao(String nomeAplicacao) {
            this.nomeAplicacao = nomeAplicacao;
        }

        public void informaDataVencimento(Date dataVencimento) {
            this.dataVencimento = dataVencimento;
        }

        public void informaIssuerCountryCode(int issuerCountryCode) {
            this.issuerCountryCode = issuerCountryCode;
        }
    }
}
