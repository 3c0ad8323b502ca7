package br.com.ralvelio.a900.ui.fragments.transaction.sale.card.general;

import android.util.Log;

import br.com.ralvelio.a900.R;
import br.com.ralvelio.a900.helpers.BcErrorDescriptionHelper;
import br.com.ralvelio.a900.internal.models.EncryptionKey;
import br.com.ralvelio.a900.util.XorUtil;
import br.com.talrezo.bibliotecapinpad.definicoes.CodigosRetorno;
import br.com.talrezo.bibliotecapinpad.definicoes.ModoCriptografia;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoEncryptBuffer;
import br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoEncryptBuffer;

    class TransactionCardProcessingFragment$13
            implements EntradaComandoEncryptBuffer.EncryptBufferCallback
    {


        @Override
        public void comandoEncryptBufferEncerrado(SaidaComandoEncryptBuffer saidaComandoEncryptBuffer)
        {
            if(saidaComandoEncryptBuffer.obtemResultadoOperacao() == CodigosRetorno.OK) {
                try
                {
                    String s = new String(saidaComandoEncryptBuffer.obtemDadosCriptografados(), "iso-8859-1");
                    Log.i("PinbankPaxA920", "Resultado Criptografia 1: " + s);

                    /* Combina o primeiro resultado com o prefixo e criptografa novamente com a working key */
                    String xored = XorUtil.xorHex(s, prefix);
                    EntradaComandoEncryptBuffer.Builder builder = new EntradaComandoEncryptBuffer.Builder(xored.getBytes(),
                            ModoCriptografia.MK_WK_3DES, owner.acquirerMasterKeyIndex);
                    builder.informaWorkingKey(key.getKey().getBytes());
                    owner.device.encryptBuffer(builder.build(), new TransactionCardProcessingFragment$13$1(this, s));
                    return;
                }
                catch(Throwable throwable) { }
            }
            Log.e("PinbankPaxA920", saidaComandoEncryptBuffer.obtemResultadoOperacao().toString());

            /* Configura a mensagem do usuário e fecha o dispositivo para operações */
            owner.closeCommandAndShowResultDeclinedView(
                    owner.getString(R.string.ralvelio_a920_sdk_message_error_encryption_card_problem),
                    BcErrorDescriptionHelper.getErrorDescription(saidaComandoEncryptBuffer.obtemResultadoOperacao())
            );
        }

        final TransactionCardProcessingFragment owner;
        final String prefix;
        final EncryptionKey key;
        final boolean sendAdvice;

            TransactionCardProcessingFragment$13(TransactionCardProcessingFragment fragment, String s, EncryptionKey encryptionkey, boolean flag)
            {
                owner = fragment;
                prefix = s;
                key = encryptionkey;
                sendAdvice = flag;
            }
    }
