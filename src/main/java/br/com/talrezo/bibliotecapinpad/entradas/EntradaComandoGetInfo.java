/*
 * Input of a GetInfo request: it carries only the callback, which the GetInfo task reads through
 * obtemGetInfoCallback in onPostExecute to deliver the filled SaidaComandoGetInfo.
 */
package br.com.talrezo.bibliotecapinpad.entradas;

import br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoGetInfo;

public class EntradaComandoGetInfo {

    private GetInfoCallback getInfoCallback;

    public EntradaComandoGetInfo(GetInfoCallback getInfoCallback) {
        this.getInfoCallback = getInfoCallback;
    }

    public GetInfoCallback obtemGetInfoCallback() {
        return getInfoCallback;
    }

    public interface GetInfoCallback {
        void comandoGetInfoEncerrado(SaidaComandoGetInfo saidaComandoGetInfo);
    }
}
