package br.com.ralvelio.a900.ui.fragments.transaction.sale.card.general;

import android.util.Log;

import br.com.ralvelio.a900.R;
import br.com.ralvelio.a900.helpers.BcErrorDescriptionHelper;
import br.com.talrezo.bibliotecapinpad.definicoes.CodigosRetorno;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoEncryptBuffer;
import br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoEncryptBuffer;

    class TransactionCardProcessingFragment$13$1
            implements EntradaComandoEncryptBuffer.EncryptBufferCallback
    {

        @Override
        public void comandoEncryptBufferEncerrado(SaidaComandoEncryptBuffer saidaComandoEncryptBuffer)
        {
            if(saidaComandoEncryptBuffer.obtemResultadoOperacao() == CodigosRetorno.OK) {
                try
                {
                    String s = new String(saidaComandoEncryptBuffer.obtemDadosCriptografados(), "iso-8859-1");
                    Log.i("PinbankPaxA920", "Resultado Criptografia 2: " + s);

                    /* Monta e loga o número do cartão criptografado */
                    outer.owner.encryptedPartCardNumber = prefix + s;
                    Log.i("PinbankPaxA920", outer.owner.encryptedPartCardNumber);

                    /* Verifica se envia um advice */
                    if (!outer.sendAdvice) {
                        /* Envia a transação para o host */
                        outer.owner.sendTransactionToHost();
                        return;
                    }
                    /* Envia um advice para o host */
                    outer.owner.sendAdviceToHost();
                    return;
                }
                catch(Throwable throwable) { }
            }
            Log.e("PinbankPaxA920", saidaComandoEncryptBuffer.obtemResultadoOperacao().toString());

            /* Configura a mensagem do usuário e fecha o dispositivo para operações */
            TransactionCardProcessingFragment owner = outer.owner;
            owner.closeCommandAndShowResultDeclinedView(
                    owner.getString(R.string.ralvelio_a920_sdk_message_error_encryption_card_problem),
                    BcErrorDescriptionHelper.getErrorDescription(saidaComandoEncryptBuffer.obtemResultadoOperacao())
            );
        }

        final TransactionCardProcessingFragment$13 outer;
        final String prefix;

            TransactionCardProcessingFragment$13$1(TransactionCardProcessingFragment$13 outer, String s)
            {
                this.outer = outer;
                prefix = s;
            }
    }
