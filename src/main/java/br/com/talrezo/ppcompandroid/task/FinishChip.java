/*
 * Runs the finish-chip step as an AsyncTask. doInBackground uses FNCHelper to turn the input into
 * the command string and the EMV tag list, then calls PP_FinishChip with a 1024-byte buffer filled
 * with spaces. onPostExecute maps the int result to CodigosRetorno, parses the buffer only on OK
 * and delivers the SaidaComandoFinishChip to the callback. The buffer is a field so that both
 * phases share it.
 */
package br.com.talrezo.ppcompandroid.task;

import android.os.AsyncTask;

import br.com.talrezo.bibliotecapinpad.conversoresEntradaSaida.FNCHelper;
import br.com.talrezo.bibliotecapinpad.conversoresEntradaSaida.Inputs;
import br.com.talrezo.bibliotecapinpad.definicoes.CodigosRetorno;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoFinishChip;
import br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoFinishChip;
import br.com.talrezo.ppcompandroid.PPCompAndroid;
import br.com.talrezo.ppcompandroid.PPCompDevice;
import br.com.talrezo.ppcompandroid.util.RetornoPinpad;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

public class FinishChip extends AsyncTask<EntradaComandoFinishChip, Void, Integer> {
    private EntradaComandoFinishChip.FinishChipCallback finishChipCallback;
    /**
     * Fetched when the task object is created; on first use this may create the shared
     * PPCompAndroid through PPCompDevice.
     */
    private PPCompAndroid ppCompAndroid = PPCompDevice.getPPCompAndroid();
    private byte[] vbOutput;

    public FinishChip(EntradaComandoFinishChip.FinishChipCallback finishChipCallback) {
        this.finishChipCallback = finishChipCallback;
    }

    @Override
    protected Integer doInBackground(EntradaComandoFinishChip... entradaComandoFinishChip) {
        // Only the first argument is used; calling execute with no input makes this index throw
        // ArrayIndexOutOfBoundsException.
        Map<Inputs, String> entrada = FNCHelper.finishChipInputHelper(entradaComandoFinishChip[0]);
        vbOutput = new byte[1024];
        // Pre-filled with spaces so that bytes the pinpad does not write decode as blanks rather
        // than NUL characters.
        Arrays.fill(vbOutput, (byte) 0x20);
        return ppCompAndroid.PP_FinishChip(entrada.get(Inputs.INPUT), entrada.get(Inputs.TAGS_EMV), vbOutput);
    }

    @Override
    protected void onPostExecute(Integer finishChipResult) {
        CodigosRetorno codigosRetorno = RetornoPinpad.parseCodigoRetorno(finishChipResult);
        SaidaComandoFinishChip saida = new SaidaComandoFinishChip();
        if (codigosRetorno == CodigosRetorno.OK) {
            // ISO-8859-1 maps each byte to exactly one char, so the string is 1024 characters long
            // and its positions match the buffer offsets.
            FNCHelper.finishChipOutputHelper(new String(vbOutput, StandardCharsets.ISO_8859_1), saida);
        }
        saida.informaResultadoOperacao(codigosRetorno);
        finishChipCallback.comandoFinishChipEncerrado(saida);
    }
}
