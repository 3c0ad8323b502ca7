package br.com.ralvelio.a900.ui.fragments.transaction.sale.card.general;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.fragment.app.Fragment;

import br.com.ralvelio.a900.R;
import br.com.ralvelio.a900.enums.CaptureType;
import br.com.ralvelio.a900.helpers.TerminalHelper;
import br.com.ralvelio.a900.ui.fragments.RalvelioFragment;
import br.com.ralvelio.a900.vo.CardData;
import br.com.ralvelio.a900.vo.response.SendTransactionResponseData;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoFinishChip;
import br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoFinishChip;
import br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoGoOnChip;

import java.lang.ref.WeakReference;

public class TransactionCardProcessingFragment extends RalvelioFragment {
    private Context context;
    private Fragment fragment;
    private CardData cardData;
    private SaidaComandoGoOnChip retGoOnChip;
    private SaidaComandoFinishChip retFinishChip;
    private boolean isContactlessAllowed;
    private boolean isContactlessTransaction;
    private String acquirerResponseCode;
    private boolean advice;
    private SendTransactionResponseData cardTransactionResponseData = null;
    private String messageErrorAdditional;
    private boolean needUndoTransaction;
    private boolean successFinishChip;

    private static class HandlerSendUndoToHost extends Handler {
        private final WeakReference<TransactionCardProcessingFragment> weakReference;

        HandlerSendUndoToHost(TransactionCardProcessingFragment transactionSaleCardProcessingFragment) {
            weakReference = new WeakReference<>(transactionSaleCardProcessingFragment);
        }

        @Override
        public void handleMessage(final Message msg) {
            TransactionCardProcessingFragment fragment = this.weakReference.get();
            if (fragment != null) {
                Log.e("PinbankPaxA920", "Transacao desfeita.");
                if (fragment.retGoOnChip != null) {
                    if (fragment.retFinishChip == null) {
                        fragment.callBcFinishChipProcessing(EntradaComandoFinishChip.ResultadoComunicacaoAdquirente.TRANSACAO_NEGADA);
                    } else if (!fragment.successFinishChip) {
                        fragment.sendAdviceToHost();
                    } else {
                        fragment.messageErrorAdditional = fragment.getString(R.string.ralvelio_a920_sdk_message_error_processing_transaction);

                        if (fragment.cardData.getCaptureType() == CaptureType.CONTACTLESS_EMV_CHIP ||
                                fragment.cardData.getCaptureType() == CaptureType.CONTACTLESS_MAGNETIC_STRIPE) {
                            fragment.closeCommandAndShowResultDeclinedView(fragment.messageErrorAdditional, null);
                        } else {
                            fragment.callBcRemoveCardProcessing(false);
                        }
                    }
                } else {
                    String messageError = fragment.getString(R.string.ralvelio_a920_sdk_message_error_processing_transaction);
                    fragment.closeCommandAndShowResultDeclinedView(messageError, null);
                }
            }
        }
    }

    private static class HandlerSendUndoLastTransactionToHost extends Handler {
        private final WeakReference<TransactionCardProcessingFragment> weakReference;

        HandlerSendUndoLastTransactionToHost(TransactionCardProcessingFragment transactionSaleCardProcessingFragment) {
            weakReference = new WeakReference<>(transactionSaleCardProcessingFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            TransactionCardProcessingFragment fragment = this.weakReference.get();
            if (fragment != null) {
                Log.e("PinbankPaxA920", "Ultima transacao desfeita.");
                fragment.prepareTransactionAndSendToHost(fragment.advice);
            }
        }
    }

    private static class HandlerSendTransactionToHost extends Handler {
        private final WeakReference<TransactionCardProcessingFragment> weakReference;

        HandlerSendTransactionToHost(TransactionCardProcessingFragment transactionSaleCardProcessingFragment) {
            weakReference = new WeakReference<>(transactionSaleCardProcessingFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            TransactionCardProcessingFragment fragment = this.weakReference.get();
            if (fragment != null) {
                // Contactless answered with "65" or "A0": read the card again with contactless disabled
                if (fragment.isContactlessTransaction) {
                    if (fragment.acquirerResponseCode != null) {
                        if (fragment.acquirerResponseCode.equals("65") || fragment.acquirerResponseCode.equals("A0")) {
                            fragment.isContactlessAllowed = false;
                            fragment.isContactlessTransaction = false;
                            fragment.callBcGetCardProcessing();
                            return;
                        }
                    }
                }

                if (fragment.cardTransactionResponseData != null && fragment.cardTransactionResponseData.getHostTimestamp() != 0) {
                    TerminalHelper.setDateTime(fragment.context, fragment.cardTransactionResponseData.getHostTimestamp());
                }

                if (fragment.needUndoTransaction) {
                    fragment.sendUndoToHost(null);
                } else {
                    fragment.finishTransactionProcessing();
                }
            }
        }
    }

    private static class HandlerSendBillPaymentPurchaseUndoToHost extends Handler {
        private final WeakReference<TransactionCardProcessingFragment> weakReference;

        HandlerSendBillPaymentPurchaseUndoToHost(TransactionCardProcessingFragment transactionSaleCardProcessingFragment) {
            weakReference = new WeakReference<>(transactionSaleCardProcessingFragment);
        }

        @Override
        public void handleMessage(final Message msg) {
            TransactionCardProcessingFragment fragment = this.weakReference.get();
            if (fragment != null) {
                Log.e("PinbankPaxA920", "Transacao desfeita.");
                if (fragment.cardData.getCaptureType() == CaptureType.CONTACTLESS_EMV_CHIP ||
                        fragment.cardData.getCaptureType() == CaptureType.CONTACTLESS_MAGNETIC_STRIPE) {
                    fragment.closeCommandAndShowResultDeclinedView(fragment.messageErrorAdditional, null);
                } else {
                    fragment.callBcRemoveCardProcessing(false);
                }
            }
        }
    }
}
