/*
 * Get-card task built on StartGetCommand. StartGetCommand starts a new read or resumes an
 * interrupted one, and GetCommand calls PP_GetCard with the buffer it is given. onPostExecute maps
 * the return code, parses the text answer with GCRHelper only on OK, and hands the
 * SaidaComandoGetCard to the callback.
 */
package br.com.talrezo.ppcompandroid.task;

import br.com.talrezo.bibliotecapinpad.conversoresEntradaSaida.GCRHelper;
import br.com.talrezo.bibliotecapinpad.definicoes.CodigosRetorno;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoGetCard;
import br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoGetCard;
import br.com.talrezo.ppcompandroid.PPCompAndroid;
import br.com.talrezo.ppcompandroid.listener.IPPCompListener;
import br.com.talrezo.ppcompandroid.util.RetornoPinpad;

public class GetCard extends StartGetCommand {

    /**
     * Package-private and set only through setCallback. It must be set before onPostExecute runs,
     * or the final callback call throws NullPointerException.
     */
    EntradaComandoGetCard.GetCardCallback callback;

    public GetCard(PPCompAndroid ppCompAndroid, IPPCompListener listener) {
        super(ppCompAndroid, listener);
    }

    /*
    **    Sem entrada, retoma a leitura do cartao interrompida (ex.: para carregar tabelas)
     */
    @Override
    public int StartGetCommand(String input) {
        // A null input calls PP_ResumeGetCard; any other string, even an empty one, starts a new
        // read with PP_StartGetCard.
        return input == null ? getPPComp().PP_ResumeGetCard() : getPPComp().PP_StartGetCard(input);
    }

    @Override
    public int GetCommand(byte[] output) {
        return getPPComp().PP_GetCard(output);
    }

    @Override
    public void onPostExecute(Integer ret, String data) {
        CodigosRetorno codigosRetorno = RetornoPinpad.parseCodigoRetorno(ret);
        SaidaComandoGetCard saida = new SaidaComandoGetCard();
        if (codigosRetorno == CodigosRetorno.OK) {
            GCRHelper.getCardOutputHelper(data, saida);
        }
        saida.informaResultadoOperacao(codigosRetorno);
        callback.comandoGetCardEncerrado(saida);
    }

    @Override
    public void setCallback(Object callbackObject) {
        // The cast throws ClassCastException here if the object given is not a GetCardCallback.
        callback = (EntradaComandoGetCard.GetCardCallback) callbackObject;
    }
}
