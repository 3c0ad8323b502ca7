/*
 * Closes the pinpad on a background thread with PP_Close. Then, on the UI thread, it notifies the
 * first object passed to execute through comandoCloseEncerrado. The close result is kept only in
 * closeResult and is not passed on.
 */
package br.com.talrezo.ppcompandroid.task;

import android.os.AsyncTask;

import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoClose;
import br.com.talrezo.ppcompandroid.PPCompAndroid;
import br.com.talrezo.ppcompandroid.PPCompDevice;

public class Close extends AsyncTask<EntradaComandoClose, Void, EntradaComandoClose> {
    private Integer closeResult;
    private PPCompAndroid ppCompAndroid = PPCompDevice.getPPCompAndroid();


    @Override
    protected EntradaComandoClose doInBackground(EntradaComandoClose... entradaComandoClose) {
        closeResult = ppCompAndroid.PP_Close();

        return entradaComandoClose[0];
    }

    @Override
    protected void onPostExecute(EntradaComandoClose entradaComandoClose) {
        entradaComandoClose.comandoCloseEncerrado();
    }
}
