/*
 * Carries the inputs of a PIN entry command. All five values are given to the constructor and
 * exposed only through getters, so an instance never changes its references after creation.
 * Completion is reported through GetPinCallback as a SaidaComandoGetPin.
 */
package br.com.talrezo.bibliotecapinpad.entradas;

import br.com.talrezo.bibliotecapinpad.definicoes.ModoCriptografia;
import br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoGetPin;

public class EntradaComandoGetPin {

    private ModoCriptografia modoCriptografia;
    private int              indiceChave;
    private byte[]           workingKey;
    private String           pan;
    private String           mensagemPin;

    /**
     * No value is validated, and the working key array is stored as the caller's own object, not a
     * copy.
     */
    public EntradaComandoGetPin(ModoCriptografia modoCriptografia, int indiceChave, byte[] workingKey, String pan, String mensagemPin) {
        this.modoCriptografia = modoCriptografia;
        this.indiceChave = indiceChave;
        this.workingKey = workingKey;
        this.pan = pan;
        this.mensagemPin = mensagemPin;
    }

    public ModoCriptografia obtemModoCriptografia() {
        return modoCriptografia;
    }

    public int obtemIndiceChave() {
        return indiceChave;
    }

    public byte[] obtemWorkingKey() {
        return workingKey;
    }

    public String obtemPan() {
        return pan;
    }

    public String obtemMensagemPin() {
        return mensagemPin;
    }

    public interface GetPinCallback {
        void comandoGetPinEncerrado(SaidaComandoGetPin saidaComandoGetPin);
    }
}
