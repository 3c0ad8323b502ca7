/*
 * Forwards the GPN input conversion to the library's GPNHelper and returns its StringBuilder as
 * is.
 */
package br.com.talrezo.ppcompandroid.helper;

import br.com.talrezo.bibliotecapinpad.conversoresEntradaSaida.GPNHelper;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoGetPin;

public class GetPINHelper {

    /*
    **    Entrada do comando GPN
     */
    public static StringBuilder input(EntradaComandoGetPin entrada) {
        return GPNHelper.getPinInputHelper(entrada);
    }
}
