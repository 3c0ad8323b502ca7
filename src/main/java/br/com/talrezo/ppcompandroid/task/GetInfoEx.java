/*
 * Answers a GetInfoEx request from the terminal pinpad. Only INFO_GERAL triggers PP_GetInfo with
 * "00"; every other TipoInfo returns OPERACAO_NAO_SUPORTADA with an empty list. On OK the parsed
 * general information becomes the single element of the list. onPostExecute hands the result to
 * the callback given to the constructor.
 */
package br.com.talrezo.ppcompandroid.task;

import android.os.AsyncTask;

import br.com.talrezo.bibliotecapinpad.conversoresEntradaSaida.GINHelper;
import br.com.talrezo.bibliotecapinpad.definicoes.CodigosRetorno;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoGetInfoEx;
import br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoGetInfo;
import br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoGetInfoEx;
import br.com.talrezo.ppcompandroid.PPCompAndroid;
import br.com.talrezo.ppcompandroid.PPCompDevice;
import br.com.talrezo.ppcompandroid.util.RetornoPinpad;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GetInfoEx extends AsyncTask<EntradaComandoGetInfoEx, Void, SaidaComandoGetInfoEx> {
    private EntradaComandoGetInfoEx.GetInfoExCallback getInfoExCallback;
    private PPCompAndroid ppCompAndroid = PPCompDevice.getPPCompAndroid();

    public GetInfoEx(EntradaComandoGetInfoEx.GetInfoExCallback getInfoExCallback) {
        this.getInfoExCallback = getInfoExCallback;
    }

    /*
    **    O pinpad do terminal so informa os dados gerais (INFO_GERAL); as demais informacoes nao sao suportadas
     */
    @Override
    protected SaidaComandoGetInfoEx doInBackground(EntradaComandoGetInfoEx... entrada) {
        EntradaComandoGetInfoEx.TipoInfo tipoInfo = entrada[0].obtemTipoInfo();
        List<Object> informacoes = new ArrayList<>();
        // The default for every type other than INFO_GERAL; it is replaced only when the pinpad is
        // actually queried.
        CodigosRetorno codigosRetorno = CodigosRetorno.OPERACAO_NAO_SUPORTADA;
        if (tipoInfo == EntradaComandoGetInfoEx.TipoInfo.INFO_GERAL) {
            byte[] vbOutput = new byte[1024];
            Arrays.fill(vbOutput, (byte) 0x20);
            codigosRetorno = RetornoPinpad.parseCodigoRetorno(ppCompAndroid.PP_GetInfo("00", vbOutput));
            // On a non-OK code the list stays empty and the mapped code is reported, so an empty
            // list can mean an unsupported type or a pinpad error, and only the code tells them
            // apart.
            if (codigosRetorno == CodigosRetorno.OK) {
                SaidaComandoGetInfo saida = new SaidaComandoGetInfo();
                saida.informaResultadoOperacao(codigosRetorno);
                // Adds whatever GINHelper.saidaComandoGetInfo returns. The list is typed
                // List<Object>, so readers must cast the element back to its type.
                informacoes.add(GINHelper.saidaComandoGetInfo(new String(vbOutput, StandardCharsets.ISO_8859_1), saida));
            }
        }
        return new SaidaComandoGetInfoEx(tipoInfo, informacoes, codigosRetorno);
    }

    @Override
    protected void onPostExecute(SaidaComandoGetInfoEx saida) {
        getInfoExCallback.comandoGetInfoExEncerrado(saida);
    }
}
