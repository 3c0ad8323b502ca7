/*
 * Describes a request to wait for pinpad events. The constructor takes the list of events to watch
 * and drops repeats, and a timeout may be set afterwards. Results come back through
 * CheckEventCallback as a SaidaComandoCheckEvent.
 */
package br.com.talrezo.bibliotecapinpad.entradas;

import br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoCheckEvent;

import java.util.ArrayList;
import java.util.List;

public class EntradaComandoCheckEvent {
    public enum Eventos {
        VERIFICA_PRESSIONAMENTO_TECLAS,
        VERIFICA_PASSAGEM_CARTAO_MAGNETICO,
        VERIFICA_INSERCAO_ICC,
        VERIFICA_REMOCAO_ICC,
        VERIFICA_APROXIMACAO_CTLS
    }

    private List<Eventos> listaEventosVerificados;

    /**
     * Stays 0 until informaTimeout is called.
     */
    private int timeout;

    public EntradaComandoCheckEvent(List<Eventos> listaEventosVerificados) {
        this.listaEventosVerificados = removeEventosRepetidos(listaEventosVerificados);
    }

    /**
     * Keeps the first occurrence of each event in its original order, e.g. [VERIFICA_INSERCAO_ICC,
     * VERIFICA_PRESSIONAMENTO_TECLAS, VERIFICA_INSERCAO_ICC] becomes [VERIFICA_INSERCAO_ICC,
     * VERIFICA_PRESSIONAMENTO_TECLAS]. An empty list gives an empty list, and a null list throws
     * NullPointerException in the loop.
     */
    private List<Eventos> removeEventosRepetidos(List<Eventos> listaEventosVerificados) {
        List<Eventos> novaLista = new ArrayList<>();

        for(Eventos eventosVerificado : listaEventosVerificados) {
            if (!novaLista.contains(eventosVerificado)) {
                novaLista.add(eventosVerificado);
            }
        }

        return novaLista;
    }

    public void informaTimeout(int timeout) {
        this.timeout = timeout;
    }

    public List<Eventos> obtemListaEventosVerificados() {
        return listaEventosVerificados;
    }

    public int obtemTimeout() {
        return timeout;
    }

    public interface CheckEventCallback {
        void eventoRecebido(SaidaComandoCheckEvent saidaComandoCheckEvent);
    }
}
