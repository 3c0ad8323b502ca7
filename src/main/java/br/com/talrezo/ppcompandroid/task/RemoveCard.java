/*
 * Runs the pinpad's RemoveCard through StartGetTask: it starts with the message, polls until the
 * card is out, then tells the RemoveCardCallback the mapped return code.
 */
package br.com.talrezo.ppcompandroid.task;

import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoRemoveCard;
import br.com.talrezo.ppcompandroid.PPCompAndroid;
import br.com.talrezo.ppcompandroid.listener.IPPCompListener;
import br.com.talrezo.ppcompandroid.util.RetornoPinpad;

public class RemoveCard extends StartGetCommand {

    EntradaComandoRemoveCard.RemoveCardCallback callback;

    public RemoveCard(PPCompAndroid ppCompAndroid, IPPCompListener listener) {
        super(ppCompAndroid, listener);
    }

    /*
    **    Entrada: a mensagem mostrada enquanto o cartao nao e removido
     */
    @Override
    public int StartGetCommand(String input) {
        return getPPComp().PP_StartRemoveCard(input);
    }

    @Override
    public int GetCommand(byte[] output) {
        return getPPComp().PP_RemoveCard(output);
    }

    @Override
    public void onPostExecute(Integer ret, String data) {
        // Only the return code matters here; the output text is ignored, and the callback must
        // already be set by setCallback.
        callback.cartaoRemovido(RetornoPinpad.parseCodigoRetorno(ret));
    }

    @Override
    public void setCallback(Object callbackObject) {
        callback = (EntradaComandoRemoveCard.RemoveCardCallback) callbackObject;
    }
}
