/*
 * Input of the open command: it wraps the InterfaceUsuarioPinpad for the session, returned as is
 * by its getter, and declares OpenCallback, which receives the resulting CodigosRetorno.
 */
package br.com.talrezo.bibliotecapinpad.entradas;

import br.com.talrezo.bibliotecapinpad.InterfaceUsuarioPinpad;
import br.com.talrezo.bibliotecapinpad.definicoes.CodigosRetorno;

public class EntradaComandoOpen {

    private InterfaceUsuarioPinpad interfaceUsuarioPinpad;

    public EntradaComandoOpen(InterfaceUsuarioPinpad interfaceUsuarioPinpad) {
        this.interfaceUsuarioPinpad = interfaceUsuarioPinpad;
    }

    public InterfaceUsuarioPinpad obtemInterfaceUsuarioPinpad() {
        return interfaceUsuarioPinpad;
    }

    public interface OpenCallback {
        void comandoOpenEncerrado(CodigosRetorno codigosRetorno);
    }
}
