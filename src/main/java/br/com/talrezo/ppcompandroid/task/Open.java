/*
 * Opens the pinpad connection off the main thread and reports the mapped return code to the
 * caller's OpenCallback on the main thread. The listener is registered with PPCompPAXDev before
 * PP_Open, so that messages, PIN prompts and menus raised from then on reach it.
 */
package br.com.talrezo.ppcompandroid.task;

import android.os.AsyncTask;

import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoOpen;
import br.com.talrezo.ppcompandroid.PPCompAndroid;
import br.com.talrezo.ppcompandroid.PPCompDevice;
import br.com.talrezo.ppcompandroid.PPCompPAXDev;
import br.com.talrezo.ppcompandroid.util.RetornoPinpad;

public class Open extends AsyncTask<EntradaComandoOpen, Void, Integer> {
    private EntradaComandoOpen.OpenCallback openCallback;
    private PPCompAndroid.IPPCompListener ippCompListener;
    /**
     * Taken from PPCompDevice when the task is constructed, not when it runs.
     */
    private PPCompAndroid ppCompAndroid = PPCompDevice.getPPCompAndroid();

    public Open(EntradaComandoOpen.OpenCallback openCallback, PPCompAndroid.IPPCompListener ippCompListener) {
        this.openCallback = openCallback;
        this.ippCompListener = ippCompListener;
    }

    /*
    **    As mensagens, o PIN e os menus pedidos pelo pinpad passam a ir para o listener
     */
    @Override
    protected Integer doInBackground(EntradaComandoOpen... entradaComandoOpen) {
        PPCompPAXDev.getInstance().setPPCompListener(ippCompListener);
        // The EntradaComandoOpen argument is never read; only the return code travels on.
        return ppCompAndroid.PP_Open();
    }

    @Override
    protected void onPostExecute(Integer openResult) {
        openCallback.comandoOpenEncerrado(RetornoPinpad.parseCodigoRetorno(openResult));
    }
}
