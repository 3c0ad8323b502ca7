/*
 * Carries the parameters of a direct chip-card command. The card slot and the operation are fixed
 * at construction, while the card command bytes, PIN block format and PIN message are set through
 * optional informa methods. The outcome is delivered to a ChipDirectCallback as a
 * SaidaComandoChipDirect.
 */
package br.com.talrezo.bibliotecapinpad.entradas;

import br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoChipDirect;

public class EntradaComandoChipDirect {
    /**
     * Lists the main contact coupler, eight SAM slots and the contactless interface, in that
     * declaration order.
     */
    public enum IdentificadorSlotCartao {
        ICC_ACOPLADOR_PRINCIPAL,
        SAM_SLOT_1,
        SAM_SLOT_2,
        SAM_SLOT_3,
        SAM_SLOT_4,
        SAM_SLOT_5,
        SAM_SLOT_6,
        SAM_SLOT_7,
        SAM_SLOT_8,
        CONTACTLESS
    }

    public enum Operacao {
        DESLIGAR_CARTAO,
        LIGAR_CARTAO,
        TROCAR_COMANDO,
        VERIFICAR_PIN
    }

    public enum FormatoPinBlock {
        FORMATO_0,
        FORMATO_1,
        FORMATO_2,
        FORMATO_9
    }

    private IdentificadorSlotCartao identificadorSlotCartao;
    private Operacao operacao;

    /**
     * This field and the two below stay null until their informa methods are called. The command
     * array is stored as given, not copied, so later edits by the caller reach it.
     */
    private byte[] comandoCartao;
    private FormatoPinBlock formatoPinBlock;
    private String mensagemPin;

    public EntradaComandoChipDirect(IdentificadorSlotCartao identificadorSlotCartao, Operacao operacao) {
        this.identificadorSlotCartao = identificadorSlotCartao;
        this.operacao = operacao;
    }

    public void informaComandoCartao(byte[] comandoCartao) {
        this.comandoCartao = comandoCartao;
    }

    public void informaFormatoPinBlock(FormatoPinBlock formatoPinBlock) {
        this.formatoPinBlock = formatoPinBlock;
    }

    public void informaMensagemPin(String mensagemPin) {
        this.mensagemPin = mensagemPin;
    }

    public IdentificadorSlotCartao obtemIdentificadorSlotCartao() {
        return identificadorSlotCartao;
    }

    public Operacao obtemOperacao() {
        return operacao;
    }

    public byte[] obtemComandoCartao() {
        return comandoCartao;
    }

    public FormatoPinBlock obtemFormatoPinBlock() {
        return formatoPinBlock;
    }

    public String obtemMensagemPin() {
        return mensagemPin;
    }

    public interface ChipDirectCallback {
        void comandoChipDirectEncerrado(SaidaComandoChipDirect saidaComandoChipDirect);
    }
}
