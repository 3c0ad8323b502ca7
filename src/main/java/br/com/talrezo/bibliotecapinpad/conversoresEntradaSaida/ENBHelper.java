/*
 * Builds the encrypt-buffer command text for master/working-key and DUKPT modes. It records the
 * mode's ordinal in a static field, which getModoCriptografia reads afterwards.
 */
package br.com.talrezo.bibliotecapinpad.conversoresEntradaSaida;

import br.com.talrezo.bibliotecapinpad.conversoresEntradaSaida.util.Utils;
import br.com.talrezo.bibliotecapinpad.definicoes.ModoCriptografia;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoEncryptBuffer;

public class ENBHelper {

    /**
     * Shared by all calls, this field holds the mode from the latest encryptBufferInputHelper
     * call, so read it only after that call.
     */
    private static int modoCriptografia;

    public static String encryptBufferInputHelper(EntradaComandoEncryptBuffer value) {

        StringBuilder enb = new StringBuilder();

        modoCriptografia = value.obtemModoCriptografia().ordinal();

        Integer strVirgin;

        // The working-key hex and data hex are right-aligned in 32 and 16 characters with leading
        // spaces. Any other mode returns an empty string but still updates the stored mode.
        if (value.obtemModoCriptografia() == ModoCriptografia.MK_WK_3DES || value.obtemModoCriptografia() == ModoCriptografia.MK_WK_DES) {

            enb.append(String.format("%d", modoCriptografia));
            enb.append(String.format("%02d", value.obtemIndiceChave()));
            enb.append(String.format("%32s", Utils.bytesToHex(value.obtemWorkingKey())));
            enb.append(String.format("%16s", Utils.bytesToHex(value.obtemBlocoDados())));

        } else if (value.obtemModoCriptografia() == ModoCriptografia.DUKPT_3DES || value.obtemModoCriptografia() == ModoCriptografia.DUKPT_DES) {

            // This is half the data array length, written as three digits; e.g. an 8-byte block
            // gives "004".
            strVirgin = value.obtemBlocoDados().length / 2;

            enb.append(String.format("%d", modoCriptografia));
            enb.append(String.format("%02d", value.obtemIndiceChave()));
            enb.append(String.format("%d", value.modoBlocoCBC() ? 1 : 0));
            enb.append(String.format("%03d", strVirgin));
            enb.append(Utils.bytesToHex(value.obtemBlocoDados()));

        }

        return enb.toString();
    }

    public static int getModoCriptografia() {
        return modoCriptografia;
    }
}
