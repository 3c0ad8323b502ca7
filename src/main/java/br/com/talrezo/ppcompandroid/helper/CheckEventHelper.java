package br.com.talrezo.ppcompandroid.helper;

import br.com.talrezo.bibliotecapinpad.conversoresEntradaSaida.CKEHelper;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoCheckEvent;

public class CheckEventHelper {

    /*
    **    Entrada do comando CKE: teclas, tarja, chip (1 insercao / 2 remocao) e aproximacao
     */
    public static StringBuilder input(EntradaComandoCheckEvent entrada) {
        return CKEHelper.checkEventInputHelper(entrada);
    }
}
