/*
 * Thin wrappers that forward the CHP command's input building and answer parsing to the library's
 * CHPHelper and return its results unchanged.
 */
package br.com.talrezo.ppcompandroid.helper;

import br.com.talrezo.bibliotecapinpad.conversoresEntradaSaida.CHPHelper;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoChipDirect;
import br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoChipDirect;

public class ChipDirectHelper {

    /*
    **    Entrada do comando CHP
     */
    public static String chipDirectInputHelper(EntradaComandoChipDirect entrada) {
        return CHPHelper.chipDirectInputHelper(entrada);
    }

    /*
    **    Resposta do comando CHP
     */
    public static SaidaComandoChipDirect chipDirectHelperOutput(String resposta, SaidaComandoChipDirect saida) {
        return CHPHelper.chipDirectOutputHelper(resposta, saida);
    }
}
