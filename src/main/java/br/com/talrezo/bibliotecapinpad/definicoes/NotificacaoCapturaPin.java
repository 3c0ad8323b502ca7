/*
 * Mutable pair of a PIN digit count and a message text, each set and read through its own
 * informa/obtem method.
 */
package br.com.talrezo.bibliotecapinpad.definicoes;

public class NotificacaoCapturaPin {

    /**
     * Reads 0 until informed, and no range check applies.
     */
    private int quantidadeDigitosPin;
    private String mensagemCapturaPin;

    public String obtemMensagemCapturaPin() {
        return mensagemCapturaPin;
    }

    public void informaMensagemCapturaPin(String mensagemCapturaPin) {
        this.mensagemCapturaPin = mensagemCapturaPin;
    }

    public int obtemQuantidadeDigitosPin() {
        return quantidadeDigitosPin;
    }

    public void informaQuantidadeDigitosPin(int quantidadeDigitosPin) {
        this.quantidadeDigitosPin = quantidadeDigitosPin;
    }
}
