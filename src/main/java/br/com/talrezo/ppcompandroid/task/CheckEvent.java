/*
 * Watches the pinpad for card events (magnetic swipe, chip insert or removal, contactless
 * detection) and reports them to a CheckEventCallback. StartGetCommand starts the check with
 * PP_StartCheckEvent. GetCommand polls PP_CheckEvent, holding StartGetTask.sem in non-blocking
 * mode so a poll cannot overlap an Abort. onPostExecute reads the first response character to pick
 * the event and, for a swipe, cuts out three tracks. setCallback must run before onPostExecute,
 * which calls the callback.
 */
package br.com.talrezo.ppcompandroid.task;

import br.com.talrezo.bibliotecapinpad.definicoes.CodigosRetorno;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoCheckEvent;
import br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoCheckEvent;
import br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoGetCard;
import br.com.talrezo.ppcompandroid.PPCompAndroid;
import br.com.talrezo.ppcompandroid.listener.IPPCompListener;
import br.com.talrezo.ppcompandroid.util.RetornoPinpad;

public class CheckEvent extends StartGetCommand{

    private static final String TAG = CheckEvent.class.getSimpleName();
    EntradaComandoCheckEvent.CheckEventCallback callback;

    public CheckEvent(PPCompAndroid ppCompAndroid, IPPCompListener listener) {
        super(ppCompAndroid,listener);
    }

    @Override
    public int StartGetCommand(String comando) {
        return getPPComp().PP_StartCheckEvent(comando);
    }

    /**
     * Once StartGetTask reports an abort, 13 is returned instead of polling the device. If waiting
     * for the semaphore is interrupted, the poll runs without the semaphore.
     */
    @Override
    public int GetCommand(byte [] data) {
        int ret = -1;
        try {
            if(!getPPComp().isCheckEventBlocking()) {
                StartGetTask.sem.acquire();
            }
            ret = StartGetTask.isAborted() ? 13:getPPComp().PP_CheckEvent(data);
            if(!getPPComp().isCheckEventBlocking()) {
                StartGetTask.sem.release();
            }
        } catch (InterruptedException e) {
            ret = getPPComp().PP_CheckEvent(data);

        }
        return ret;
    }


    /**
     * values[0] is a stage and values[1] its return code. Stage 2 logs nothing, stage 3 is logged
     * only when its code is not 1, and stages 1 and 4 are always logged when a logger is set.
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

        SaidaComandoCheckEvent saida = new SaidaComandoCheckEvent();
        SaidaComandoCheckEvent.EventoOcorrido eventoOcorrido = null;


        // '1' maps to magnetic, '2' to chip and '3' to contactless. Any other first character
        // leaves the event null, and empty data makes substring throw.
        String type = data.substring(0, 1);
        int num;
        switch (type) {
            case "1":
                num = 0;
                break;
            case "2":
                num = 1;
                break;
            case "3":
                num = 2;
                break;
            default:
                num = -1;
                break;
        }

        switch (num) {

            case 0: // magnetic card

                eventoOcorrido = SaidaComandoCheckEvent.EventoOcorrido.CARTAO_MAG_LIDO;

                SaidaComandoGetCard saidaCartao = new SaidaComandoGetCard();
                SaidaComandoGetCard.DadosCartao dadosCartao = saidaCartao.new DadosCartao();

                // Track 1 has a two-digit length at 1-2 and its text from 3, track 2 a two-digit
                // length at 79-80 and its text from 81, and track 3 a three-digit length at
                // 118-120 and its text from 121. For example, data starting "137" yields track 1
                // as characters 3 to 39.
                dadosCartao.informaTrilha1(data.substring(3, Integer.parseInt(data.substring(1, 3)) + 3 ));
                dadosCartao.informaTrilha2(data.substring(81, Integer.parseInt(data.substring(79, 81)) + 81));
                dadosCartao.informaTrilha3(data.substring(121, Integer.parseInt(data.substring(118, 121)) + 121));

                saida.informaDadosCartao(dadosCartao);

                break;

            case 1: // chip card

                // A second character of '0' means removed and '1' means inserted; any other value
                // leaves the event null.
                if (data.substring(1,2).equals("0")) {
                    eventoOcorrido = SaidaComandoCheckEvent.EventoOcorrido.CARTAO_ICC_REMOVIDO;
                }
                if (data.substring(1,2).equals("1")) {
                    eventoOcorrido = SaidaComandoCheckEvent.EventoOcorrido.CARTAO_ICC_INSERIDO;
                }

                break;

            case 2: // contactless card

                // Only '1' marks a contactless card as detected; otherwise the event stays null.
                if (data.substring(1,2).equals("1")) {
                    eventoOcorrido = SaidaComandoCheckEvent.EventoOcorrido.CARTAO_CTLS_DETECTADO;
                }

                break;
        }

        // The return code and event are set even when the event is null, so the callback hears of
        // every completed check.
        saida.informaResultadoOperacao(codigosRetorno);
        saida.informaEventoOcorrido(eventoOcorrido);

        callback.eventoRecebido(saida);

    }

    @Override
    public void setCallback(Object callbackObject) {
        this.callback = (EntradaComandoCheckEvent.CheckEventCallback) callbackObject;
    }


}
