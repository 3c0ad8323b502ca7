/*
 * Collects the parameters of a card capture request. Only the transaction date and time is
 * required, passed to the Builder constructor. Acquirer index, application types, AID record list,
 * amounts, currency, contactless permission, EMV data, tag list, timeout, display message and
 * timestamp are optional chained settings. build copies the builder's fields into a new instance
 * read through obtem accessors, ListaRegistrosAID accumulates acquirer and record index pairs, and
 * completion is reported through GetCardCallback as a SaidaComandoGetCard.
 */
package br.com.talrezo.bibliotecapinpad.entradas;

import br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoGetCard;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EntradaComandoGetCard {

    private int indiceAdquirente;

    private List<Integer>      tipoAplicacao;
    private ListaRegistrosAID  listaRegistrosAID;

    private byte tipoTransacao;

    /**
     * The amounts are longs and the currency code an int, and all default to 0 when not set. They
     * are stored without any range or relation check, so a withdrawal amount above the total
     * passes through unchanged.
     */
    private long valorTotal;
    private long valorSaque;
    private int  codigoMoeda;
    private Date dataHoraTransacao;

    private boolean permiteCtls;
    private byte[]  dadosEMV;
    private byte[]  listaTagsEMV;

    private int     timeoutOperacao;

    private String mensagemCapturaCartao;
    private String timestamp;

    /**
     * Assigns each field one to one from the builder. The lists, arrays, Date and AID list are the
     * builder's own objects, so later changes to them by the caller show through.
     */
    private EntradaComandoGetCard(Builder builder) {
        tipoTransacao = builder.tipoTransacao;

        indiceAdquirente     = builder.indiceAdquirente;
        tipoAplicacao        = builder.tipoAplicacao;
        listaRegistrosAID    = builder.listaRegistrosAID;
        valorTotal           = builder.valorTotal;
        valorSaque           = builder.valorSaque;
        codigoMoeda          = builder.codigoMoeda;
        dataHoraTransacao    = builder.dataHoraTransacao;
        permiteCtls          = builder.permiteCtls;
        dadosEMV             = builder.dadosEMV;
        listaTagsEMV         = builder.listaTagsEMV;
        timeoutOperacao      = builder.timeoutOperacao;
        mensagemCapturaCartao = builder.mensagemCapturaCartao;
        timestamp            = builder.timestamp;
    }

    public int obtemIndiceAdquirente() {
        return indiceAdquirente;
    }

    public List<Integer> obtemTipoAplicacao() {
        return tipoAplicacao;
    }

    public ListaRegistrosAID obtemListaRegistrosAID() {
        return listaRegistrosAID;
    }

    public long obtemValorTotal() {
        return valorTotal;
    }

    public long obtemValorSaque() {
        return valorSaque;
    }

    public Date obtemDataHoraTransacao() {
        return dataHoraTransacao;
    }

    public boolean permiteCtls() {
        return permiteCtls;
    }

    public byte[] obtemDadosEMV() {
        return dadosEMV;
    }

    public byte[] obtemListaTagsEMV() {
        return listaTagsEMV;
    }

    public int obtemTimeoutOperacao() {
        return timeoutOperacao;
    }

    public String obtemMensagemCapturaCartao() {
        return mensagemCapturaCartao;
    }

    public String obtemTimestamp() {
        return timestamp;
    }

    public byte obtemTipoTransacao() {
        return tipoTransacao;
    }

    public int obtemCodigoMoeda() {
        return codigoMoeda;
    }

    /**
     * Unset fields keep Java defaults: the int, long and byte fields are 0, the contactless flag
     * is false, and references are null.
     */
    public static class Builder {
        private int indiceAdquirente;

        private List<Integer>      tipoAplicacao;
        private ListaRegistrosAID  listaRegistrosAID;

        private byte tipoTransacao;

        private long valorTotal;
        private long valorSaque;
        private int  codigoMoeda;
        private Date dataHoraTransacao;

        private boolean permiteCtls;
        private byte[]  dadosEMV;
        private byte[]  listaTagsEMV;

        private int     timeoutOperacao;

        private String mensagemCapturaCartao;
        public String timestamp;

        /**
         * The date is the only value the builder requires; a null is accepted and stored as is.
         */
        public Builder(Date dataHoraTransacao) {
            this.dataHoraTransacao = dataHoraTransacao;
        }

        public Builder informaTipoTransacao(byte tipoTransacao) {
            this.tipoTransacao = tipoTransacao;
            return this;
        }

        public Builder informaIndiceAdquirente(int indiceAdquirente) {
            this.indiceAdquirente = indiceAdquirente;
            return this;
        }

        public Builder informaTipoAplicacao(List<Integer> tipoAplicacao) {
            this.tipoAplicacao = tipoAplicacao;
            return this;
        }
        public Builder informaListaRegistrosAID(ListaRegistrosAID listaRegistrosAID) {
            this.listaRegistrosAID = listaRegistrosAID;
            return this;
        }

        public Builder informaValorTotal(long valorTotal) {
            this.valorTotal = valorTotal;
            return this;
        }

        public Builder informaValorSaque(long valorSaque) {
            this.valorSaque = valorSaque;
            return this;
        }

        public Builder informaCodigoMoeda(int codigoMoeda) {
            this.codigoMoeda = codigoMoeda;
            return this;
        }

        public Builder informaPermiteCtls(boolean permiteCtls) {
            this.permiteCtls = permiteCtls;
            return this;
        }

        public Builder informaDadosEMV(byte[] dadosEMV) {
            this.dadosEMV = dadosEMV;
            return this;
        }

        public Builder informaListaTagsEMV(byte[] listaTagsEMV) {
            this.listaTagsEMV = listaTagsEMV;
            return this;
        }

        public Builder informaTimeoutOperacao(int timeoutOperacao) {
            this.timeoutOperacao = timeoutOperacao;
            return this;
        }

        public Builder informaMensagemCapturaCartao(String mensagemCapturaCartao) {
            this.mensagemCapturaCartao = mensagemCapturaCartao;
            return this;
        }

        public Builder informaTimestamp(String timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public EntradaComandoGetCard build() {
            return new EntradaComandoGetCard(this);
        }
    }

    /**
     * Keeps three parallel lists, so position i in each describes the same entry. Entries stay in
     * insertion order, and duplicates are kept.
     */
    public static class ListaRegistrosAID {
        private List<Integer> listaindiceAdquirente = new ArrayList<>();
        private List<Integer> listaIndiceRegistro   = new ArrayList<>();
        private List<String>  registrosAID = new ArrayList<>();

        /**
         * Appends to all three lists together, which keeps them aligned. The text form pads each
         * index to at least two digits, so (3, 12) gives "0312" and (7, 5) gives "0705", while an
         * index above 99, such as (123, 5), gives "12305".
         */
        public ListaRegistrosAID adicionaEntrada(int indiceAdquirente, int indiceRegistro) {
            listaindiceAdquirente.add(indiceAdquirente);
            listaIndiceRegistro.add(indiceRegistro);
            registrosAID.add(String.format("%02d%02d", indiceAdquirente, indiceRegistro));
            return this;
        }

        /**
         * Returns the live list, so adding to it directly would put it out of step with the other
         * two lists.
         */
        public List<Integer> getListaIndiceAdquirente() {
            return listaindiceAdquirente;
        }

        public List<Integer> getListaIndiceRegistro() {
            return listaIndiceRegistro;
        }
    }

    public interface GetCardCallback {
        void comandoGetCardEncerrado(SaidaComandoGetCard saidaComandoGetCard);
    }
}
