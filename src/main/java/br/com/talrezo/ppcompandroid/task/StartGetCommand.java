package br.com.talrezo.ppcompandroid.task;

import br.com.talrezo.ppcompandroid.PPCompAndroid;
import br.com.talrezo.ppcompandroid.listener.IPPCompListener;
import br.com.talrezo.ppcompandroid.util.LogPPComp;

/**
 * Comando do pinpad em duas partes: inicia (PP_Start...) e consulta (PP_...) ate o fim, executado por StartGetTask.
 */
public abstract class StartGetCommand {

    private PPCompAndroid ppCompAndroid;
    protected IPPCompListener listener;
    protected LogPPComp logPPComp;

    public StartGetCommand(PPCompAndroid ppCompAndroid, IPPCompListener listener) {
        this.ppCompAndroid = ppCompAndroid;
        this.listener = listener;
    }

    protected PPCompAndroid getPPComp() {
        return ppCompAndroid;
    }

    public abstract int StartGetCommand(String input);

    public abstract int GetCommand(byte[] output);

    /*
    **    values[0]: 1 inicio, 3 consulta, 4 fim; values[1]: retorno do pinpad
     */
    public void onProgressUpdate(Integer... values) {
    }

    public abstract void onPostExecute(Integer ret, String data);

    public abstract void setCallback(Object callback);
}
