/*
 * Runs the pinpad's GoOnChip as a two-step command. StartGetTask calls StartGetCommand once with
 * the caller's input, then polls GetCommand into its output buffer, and finally hands the return
 * code and the buffer text to onPostExecute. There the code is mapped to CodigosRetorno and the
 * answer is parsed only on success. The result then reaches the callback that StartGetTask
 * installed through setCallback.
 */
package br.com.talrezo.ppcompandroid.task;

import br.com.talrezo.bibliotecapinpad.definicoes.CodigosRetorno;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoGoOnChip;
import br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoGoOnChip;
import br.com.talrezo.ppcompandroid.PPCompAndroid;
import br.com.talrezo.ppcompandroid.helper.GOCHelper;
import br.com.talrezo.ppcompandroid.listener.IPPCompListener;
import br.com.talrezo.ppcompandroid.util.RetornoPinpad;

public class GoOnChip extends StartGetCommand {

    /**
     * Set by setCallback before the command starts; onPostExecute uses it without a null check.
     */
    EntradaComandoGoOnChip.GoOnChipCallback callback;

    public GoOnChip(PPCompAndroid ppCompAndroid, IPPCompListener listener) {
        super(ppCompAndroid, listener);
    }

    /*
    **    Envia a entrada e as listas de tags EMV montadas por GOCHelper.goOnChipInputHelper
     */
    @Override
    public int StartGetCommand(String input) {
        return getPPComp().PP_StartGoOnChip(input, GOCHelper.getTagsEMV(), GOCHelper.getTagsEMVOpcionais());
    }

    @Override
    public int GetCommand(byte[] output) {
        return getPPComp().PP_GoOnChip(output);
    }

    @Override
    public void onPostExecute(Integer ret, String data) {
        CodigosRetorno codigosRetorno = RetornoPinpad.parseCodigoRetorno(ret);
        SaidaComandoGoOnChip saida = new SaidaComandoGoOnChip();
        if (codigosRetorno == CodigosRetorno.OK) {
            // Fully qualified because the simple name GOCHelper is already imported from the
            // helper package. On any other code the output keeps only the result code set below.
            br.com.talrezo.bibliotecapinpad.conversoresEntradaSaida.GOCHelper.goOnChipResp(data, saida);
        }
        saida.informaResultadoOperacao(codigosRetorno);
        callback.comandoGoOnChipEncerrado(saida);
    }

    @Override
    public void setCallback(Object callbackObject) {
        callback = (EntradaComandoGoOnChip.GoOnChipCallback) callbackObject;
    }
}
