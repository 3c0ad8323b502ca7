/*
 * Carries the input of the pinpad GoOnChip command: acquirer, key and encryption settings, total
 * and change amounts, the EMV tag list and data, the PIN prompt, the online and exception-list
 * flags and the terminal risk parameters. Instances come only from Builder, whose constructor
 * takes the acquirer index, encryption mode and key index, while every other value is optional and
 * stays 0, false or null when not set. Once built, the object exposes only getters. The result of
 * the command comes back through GoOnChipCallback as a SaidaComandoGoOnChip.
 */
package br.com.talrezo.bibliotecapinpad.entradas;

import br.com.talrezo.bibliotecapinpad.definicoes.ModoCriptografia;
import br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoGoOnChip;

public class EntradaComandoGoOnChip {

    private int indiceAdquirente;
    private byte[] workingKey;
    private boolean permiteBypass;
    private ModoCriptografia modoCriptografia;
    private int indiceChave;

    private long valorTotal;
    private long valorTroco;
    /**
     * Byte arrays hold hexadecimal digits as text, the convention described in Utils, and are kept
     * as the references given, so later changes to the caller's array show through here.
     */
    private byte[] listaTagsEMV;
    private byte[] dadosEMV;
    private String mensagemPin;
    private boolean forcaTransacaoOnline;
    private boolean panNaListaExcecao;
    private ParametrosTerminalRiskManagement parametrosTerminalRiskManagement;
    private int timeoutInatividade;

    /**
     * Private, so Builder.build is the only way in; it copies each Builder value at that moment,
     * but the arrays and the risk-parameter object are shared, not duplicated.
     */
    private EntradaComandoGoOnChip(Builder builder) {
        modoCriptografia = builder.modoCriptografia;
        indiceChave = builder.indiceChave;
        valorTotal = builder.valorTotal;
        valorTroco = builder.valorTroco;
        listaTagsEMV = builder.listaTagsEMV;
        dadosEMV = builder.dadosEMV;
        mensagemPin = builder.mensagemPin;
        forcaTransacaoOnline = builder.forcaTransacaoOnline;
        panNaListaExcecao = builder.panNaListaExcecao;
        parametrosTerminalRiskManagement = builder.parametrosTerminalRiskManagement;
        indiceAdquirente = builder.indiceAdquirente;
        workingKey = builder.workingKey;
        permiteBypass = builder.permiteBypass;
    }

    public long obtemValorTotal() {
        return valorTotal;
    }

    public long obtemValorTroco() {
        return valorTroco;
    }

    public boolean panNaListaExcecao() {
        return panNaListaExcecao;
    }

    public boolean forcaTransacaoOnline() {
        return forcaTransacaoOnline;
    }

    /**
     * Its ordinal is the code sent to the pinpad (see Utils.obtemModoCriptografia), so reordering
     * the ModoCriptografia constants changes the command.
     */
    public ModoCriptografia obtemModoCriptografia() {
        return modoCriptografia;
    }

    public int obtemIndiceChave() {
        return indiceChave;
    }

    public int obtemIndiceAdquirente() {
        return indiceAdquirente;
    }

    public byte[] obtemWorkingKey() {
        return workingKey;
    }

    public boolean permiteBypass() {
        return permiteBypass;
    }

    public ParametrosTerminalRiskManagement obtemParametrosTerminalRiskManagement() {
        return parametrosTerminalRiskManagement;
    }

    public byte[] obtemListaTagsEMV() {
        return listaTagsEMV;
    }

    public byte[] obtemDadosEMV() {
        return dadosEMV;
    }

    public String obtemMensagemPin() {
        return mensagemPin;
    }

    /**
     * @return tempo máximo de espera pelo portador em milissegundos; 0 usa o tempo padrão do pinpad.
     */
    public int obtemTimeoutInatividade() {
        return timeoutInatividade;
    }

    /**
     * Collects the optional values through chained informa calls, each of which overwrites any
     * earlier value and returns this. Fields left unset stay at 0, false or null. build may be
     * called more than once, and each call gives a new object that shares the same arrays.
     */
    public static class Builder {
        private int indiceAdquirente;
        private ModoCriptografia modoCriptografia;
        private int indiceChave;

        private long valorTotal;
        private long valorTroco;
        private byte[] listaTagsEMV;
        private byte[] dadosEMV;
        private String mensagemPin;
        private boolean forcaTransacaoOnline;
        private boolean panNaListaExcecao;
        private byte[] workingKey;
        private boolean permiteBypass;
        private ParametrosTerminalRiskManagement parametrosTerminalRiskManagement;

        /**
         * Takes the three values the command always carries, so they cannot be left out; they are
         * stored as given, without validation.
         */
        public Builder(int indiceAdquirente, ModoCriptografia modoCriptografia, int indiceChave) {
            this.indiceAdquirente = indiceAdquirente;
            this.modoCriptografia = modoCriptografia;
            this.indiceChave = indiceChave;
        }

        /**
         * Stored as a long with no scaling or range check; passing 0 gives the same result as
         * never calling this method.
         */
        public Builder informaValorTotal(long valorTotal) {
            this.valorTotal = valorTotal;
            return this;
        }

        public Builder informaValorTroco(long valorTroco) {
            this.valorTroco = valorTroco;
            return this;
        }

        public Builder informaListaTagsEMV(byte[] listaTagsEMV) {
            this.listaTagsEMV = listaTagsEMV;
            return this;
        }

        public Builder informaDadosEMV(byte[] dadosEMV) {
            this.dadosEMV = dadosEMV;
            return this;
        }

        public Builder informaMensagemPin(String mensagemPin) {
            this.mensagemPin = mensagemPin;
            return this;
        }

        public Builder informaForcaTransacaoOnline(boolean forcaTransacaoOnline) {
            this.forcaTransacaoOnline = forcaTransacaoOnline;
            return this;
        }

        public Builder informaPanNaListaExcecao(boolean panNaListaExcecao) {
            this.panNaListaExcecao = panNaListaExcecao;
            return this;
        }

        public Builder informaWorkingKey(byte[] workingKey) {
            this.workingKey = workingKey;
            return this;
        }

        public Builder informaPermiteBypass(boolean permiteBypass) {
            this.permiteBypass = permiteBypass;
            return this;
        }

        public Builder informaParametrosTerminalRiskManagement(ParametrosTerminalRiskManagement parametrosTerminalRiskManagement) {
            this.parametrosTerminalRiskManagement = parametrosTerminalRiskManagement;
            return this;
        }

        public EntradaComandoGoOnChip build() {
            return new EntradaComandoGoOnChip(this);
        }
    }

    /**
     * Mutable holder for the terminal risk management values, filled through its own setters
     * rather than through the Builder. The command keeps a reference to it, so values set after
     * build still change what the command reports. Unset percentages read as 0 and unset arrays as
     * null.
     */
    public static class ParametrosTerminalRiskManagement {
        private byte maxTargetPercentage;
        private byte targetPercentage;
        private byte[] terminalFloorLimit;
        private byte[] thresholdValue;

        public void informaMaxTargetPercentage(byte maxTargetPercentage) {
            this.maxTargetPercentage = maxTargetPercentage;
        }

        public void informaTargetPercentage(byte targetPercentage) {
            this.targetPercentage = targetPercentage;
        }

        public void informaTerminalFloorLimit(byte[] terminalFloorLimit) {
            this.terminalFloorLimit = terminalFloorLimit;
        }

        public void informaThresholdValue(byte[] thresholdValue) {
            this.thresholdValue = thresholdValue;
        }

        public byte obtemMaxTargetPercentage() {
            return maxTargetPercentage;
        }

        public byte obtemTargetPercentage() {
            return targetPercentage;
        }

        public byte[] obtemTerminalFloorLimit() {
            return terminalFloorLimit;
        }

        public byte[] obtemThresholdValue() {
            return thresholdValue;
        }
    }

    /**
     * Receives the command's result as a SaidaComandoGoOnChip once the command ends.
     */
    public interface GoOnChipCallback {
        void comandoGoOnChipEncerrado(SaidaComandoGoOnChip saidaComandoGoOnChip);
    }
}
