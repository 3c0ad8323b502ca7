package br.com.talrezo.ppcompandroid.helper;

import br.com.talrezo.bibliotecapinpad.conversoresEntradaSaida.Inputs;
import br.com.talrezo.bibliotecapinpad.conversoresEntradaSaida.util.Utils;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoGoOnChip;

import java.util.Map;

public class GOCHelper {

    private static String tagsEMV = "000";
    private static String tagsEMVOpcionais = "000";

    /*
    **    Entrada do comando GOC. Guarda tambem as listas de tags EMV obrigatorias e opcionais,
    **    que seguem para o pinpad junto com a entrada.
     */
    public static String goOnChipInputHelper(EntradaComandoGoOnChip entrada) {
        Map<Inputs, String> goOnChip = br.com.talrezo.bibliotecapinpad.conversoresEntradaSaida.GOCHelper.goOnChipInputHelper(entrada);
        tagsEMV = goOnChip.get(Inputs.TAGS_EMV);
        byte[] opcionais = entrada.obtemDadosEMV();
        tagsEMVOpcionais = opcionais != null ? String.format("%03d", opcionais.length / 2) + Utils.bytesToHex(opcionais) : "000";
        return goOnChip.get(Inputs.INPUT);
    }

    public static String getTagsEMV() {
        return tagsEMV;
    }

    public static String getTagsEMVOpcionais() {
        return tagsEMVOpcionais;
    }
}
