/*
 * Callback that receives the SaidaTransacao of a finished transaction, or an exception.
 */
package br.com.talrezo.safra.integracaosafra.listeners;

import br.com.talrezo.safra.integracaosafra.entidades.SaidaTransacao;

public interface TransacaoListenerCallback {
    void transacaoFinalizada(SaidaTransacao saidaTransacao);
    void transacaoException(Exception e);
}
