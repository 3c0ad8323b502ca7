package br.com.talrezo.bibliotecapinpad.entradas;

public abstract class EntradaComandoClose {

    /**
     * Chamado quando o pinpad foi fechado.
     */
    public abstract void comandoCloseEncerrado();
}
