/*
 * Runs a chip-direct command on the pinpad. StartGetCommand sends the message with
 * PP_StartChipDirect, and GetCommand reads the reply into the given buffer with PP_ChipDirect,
 * without the semaphore or abort check that CheckEvent uses. onPostExecute turns the return code
 * into CodigosRetorno, has ChipDirectHelper fill the output only on OK, and reports to the
 * callback set through setCallback.
 */
package br.com.talrezo.ppcompandroid.task;

import br.com.talrezo.bibliotecapinpad.definicoes.CodigosRetorno;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoChipDirect;
import br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoChipDirect;
import br.com.talrezo.ppcompandroid.PPCompAndroid;
import br.com.talrezo.ppcompandroid.helper.ChipDirectHelper;
import br.com.talrezo.ppcompandroid.listener.IPPCompListener;
import br.com.talrezo.ppcompandroid.util.RetornoPinpad;

public class ChipDirect extends StartGetCommand{

    private static final String TAG = ChipDirect.class.getSimpleName();
    EntradaComandoChipDirect.ChipDirectCallback callback;

    public ChipDirect(PPCompAndroid ppCompAndroid, IPPCompListener listener) {
        super(ppCompAndroid,listener);
    }

    @Override
    public int StartGetCommand(String message) {
        return getPPComp().PP_StartChipDirect(message);
    }

    @Override
    public int GetCommand(byte [] out) {
        return getPPComp().PP_ChipDirect(out);
    }

    /**
     * Uses the same stage scheme and log texts as CheckEvent, so entries from this task also read
     * "StartCheckEvent" and "CheckEvent".
     */
    @Override
    public void onProgressUpdate(Integer... values) {
        String log = "";
        boolean addLog = false;
        switch (values[0]) {
            case 1:
                log = "StartCheckEvent ["+values[1]+"]";
                addLog = true;
                break;
            case 2:
                break;
            case 3:
                log = "CheckEvent ["+values[1]+"]";
                if (values[1] != 1) {
                    addLog = true;
                }
                break;
            case 4:
                log = "CheckEvent ["+values[1]+"]";
                addLog = true;
                break;
        }

        if (!log.isEmpty()) {
            if (addLog) {
                if (logPPComp != null) {
                    logPPComp.AddLog(log);
                }
            }

        }
    }

    @Override
    public void onPostExecute(Integer ret, String data) {

        CodigosRetorno codigosRetorno;
        codigosRetorno = RetornoPinpad.parseCodigoRetorno(ret);

        SaidaComandoChipDirect saida = new SaidaComandoChipDirect();

        // On any code other than OK, data is not parsed, and the callback gets an output holding
        // only the result code.
        if (codigosRetorno == CodigosRetorno.OK) {

            saida = ChipDirectHelper.chipDirectHelperOutput(data,saida);

        }

        saida.informaResultadoOperacao(codigosRetorno);

        callback.comandoChipDirectEncerrado(saida);

    }

    @Override
    public void setCallback(Object callbackObject) {
        callback = (EntradaComandoChipDirect.ChipDirectCallback) callbackObject;
    }


}
