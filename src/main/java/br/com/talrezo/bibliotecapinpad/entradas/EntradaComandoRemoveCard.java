/*
 * Input of the remove-card request: the message text given at construction, read back unchanged
 * through obtemMensagemRemoveCard, plus RemoveCardCallback, which receives the CodigosRetorno when
 * the request ends.
 */
package br.com.talrezo.bibliotecapinpad.entradas;

import br.com.talrezo.bibliotecapinpad.definicoes.CodigosRetorno;

public class EntradaComandoRemoveCard {

    private String mensagemRemoveCard;

    public EntradaComandoRemoveCard(String mensagemRemoveCard) {
        this.mensagemRemoveCard = mensagemRemoveCard;
    }

    public String obtemMensagemRemoveCard() {
        return mensagemRemoveCard;
    }

    public interface RemoveCardCallback {
        void cartaoRemovido(CodigosRetorno codigosRetorno);
    }
}
