/*
 * PIN-capture task built on StartGetCommand. StartGetCommand sends the GPN input with
 * PP_StartGetPIN, and GetCommand calls PP_GetPIN with the buffer it is given. onPostExecute maps
 * the return code, parses the answer with GPNHelper only on OK, and passes the SaidaComandoGetPin
 * to the callback. Unlike GetCard, it has no resume path for a null input.
 */
package br.com.talrezo.ppcompandroid.task;

import br.com.talrezo.bibliotecapinpad.conversoresEntradaSaida.GPNHelper;
import br.com.talrezo.bibliotecapinpad.definicoes.CodigosRetorno;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoGetPin;
import br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoGetPin;
import br.com.talrezo.ppcompandroid.PPCompAndroid;
import br.com.talrezo.ppcompandroid.listener.IPPCompListener;
import br.com.talrezo.ppcompandroid.util.RetornoPinpad;

public class GetPIN extends StartGetCommand {

    /**
     * Must be set through setCallback before the result arrives, or onPostExecute throws
     * NullPointerException.
     */
    EntradaComandoGetPin.GetPinCallback callback;

    public GetPIN(PPCompAndroid ppCompAndroid, IPPCompListener listener) {
        super(ppCompAndroid, listener);
    }

    @Override
    public int StartGetCommand(String input) {
        return getPPComp().PP_StartGetPIN(input);
    }

    @Override
    public int GetCommand(byte[] output) {
        return getPPComp().PP_GetPIN(output);
    }

    @Override
    public void onPostExecute(Integer ret, String data) {
        CodigosRetorno codigosRetorno = RetornoPinpad.parseCodigoRetorno(ret);
        SaidaComandoGetPin saida = new SaidaComandoGetPin();
        if (codigosRetorno == CodigosRetorno.OK) {
            GPNHelper.getPinOutputHelper(data, saida);
        }
        saida.informaResultadoOperacao(codigosRetorno);
        callback.comandoGetPinEncerrado(saida);
    }

    @Override
    public void setCallback(Object callbackObject) {
        // The cast throws ClassCastException here if the object given is not a GetPinCallback.
        callback = (EntradaComandoGetPin.GetPinCallback) callbackObject;
    }
}
