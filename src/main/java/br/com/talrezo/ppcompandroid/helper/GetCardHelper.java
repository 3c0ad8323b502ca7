/*
 * Forwards the GCR input conversion to the library's GCRHelper and returns its string as is.
 */
package br.com.talrezo.ppcompandroid.helper;

import br.com.talrezo.bibliotecapinpad.conversoresEntradaSaida.GCRHelper;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoGetCard;

public class GetCardHelper {

    /*
    **    Entrada do comando GCR
     */
    public static String getCardHelper(EntradaComandoGetCard entrada) {
        return GCRHelper.getCardInputHelper(entrada);
    }
}
