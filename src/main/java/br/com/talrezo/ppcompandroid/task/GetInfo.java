/*
 * Reads the pinpad's general information, PP_GetInfo with "00", on a background thread. It parses
 * the answer into SaidaComandoGetInfo with GINHelper only on OK, and in onPostExecute passes the
 * result to the callback carried inside the input. Because that callback comes from the input, the
 * input is kept in a field between the two phases.
 */
package br.com.talrezo.ppcompandroid.task;

import android.os.AsyncTask;

import br.com.talrezo.bibliotecapinpad.conversoresEntradaSaida.GINHelper;
import br.com.talrezo.bibliotecapinpad.definicoes.CodigosRetorno;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoGetInfo;
import br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoGetInfo;
import br.com.talrezo.ppcompandroid.PPCompAndroid;
import br.com.talrezo.ppcompandroid.PPCompDevice;
import br.com.talrezo.ppcompandroid.util.RetornoPinpad;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class GetInfo extends AsyncTask<EntradaComandoGetInfo, Void, SaidaComandoGetInfo> {
    private PPCompAndroid ppCompAndroid = PPCompDevice.getPPCompAndroid();
    /**
     * Set in doInBackground and read in onPostExecute; AsyncTask runs those two steps in that
     * order, so the field is set by the time the callback is fetched.
     */
    private EntradaComandoGetInfo entradaComandoGetInfo;

    /*
    **    Informacoes gerais do pinpad (GIN 00)
     */
    @Override
    protected SaidaComandoGetInfo doInBackground(EntradaComandoGetInfo... entrada) {
        entradaComandoGetInfo = entrada[0];
        byte[] vbOutput = new byte[1024];
        // Space-filled so that bytes the pinpad does not write decode as blanks when the buffer is
        // turned into a string.
        Arrays.fill(vbOutput, (byte) 0x20);
        SaidaComandoGetInfo saida = new SaidaComandoGetInfo();
        CodigosRetorno codigosRetorno = RetornoPinpad.parseCodigoRetorno(ppCompAndroid.PP_GetInfo("00", vbOutput));
        if (codigosRetorno == CodigosRetorno.OK) {
            GINHelper.saidaComandoGetInfo(new String(vbOutput, StandardCharsets.ISO_8859_1), saida);
        }
        // Also set on failure, so the callback receives a code even when no fields were parsed.
        saida.informaResultadoOperacao(codigosRetorno);
        return saida;
    }

    @Override
    protected void onPostExecute(SaidaComandoGetInfo saida) {
        entradaComandoGetInfo.obtemGetInfoCallback().comandoGetInfoEncerrado(saida);
    }
}
