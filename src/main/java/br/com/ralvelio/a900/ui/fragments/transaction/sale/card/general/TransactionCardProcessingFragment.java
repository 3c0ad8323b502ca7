package br.com.ralvelio.a900.ui.fragments.transaction.sale.card.general;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import br.com.ralvelio.a900.R;
import br.com.ralvelio.a900.enums.BinProductCategory;
import br.com.ralvelio.a900.enums.Brand;
import br.com.ralvelio.a900.enums.CaptureType;
import br.com.ralvelio.a900.enums.PaymentMethod;
import br.com.ralvelio.a900.enums.PinValidationType;
import br.com.ralvelio.a900.helpers.BcErrorDescriptionHelper;
import br.com.ralvelio.a900.internal.exceptions.CardValidationException;
import br.com.ralvelio.a900.internal.helpers.BinProductHelper;
import br.com.ralvelio.a900.internal.singletons.ParametersSingleton;
import br.com.ralvelio.a900.singletons.CardTransactionSingleton;
import br.com.ralvelio.a900.ui.dialogs.ManualEntryCardDialog;
import br.com.ralvelio.a900.ui.fragments.RalvelioFragment;
import br.com.ralvelio.a900.vo.BillData;
import br.com.ralvelio.a900.vo.CardData;
import br.com.ralvelio.a900.vo.request.SendCardTransactionRequestData;
import br.com.ralvelio.a900.vo.response.SendBillPaymentResponseData;
import br.com.ralvelio.a900.vo.response.SendTransactionResponseData;
import br.com.talrezo.bibliotecapinpad.AcessoFuncoesPinpad;
import br.com.talrezo.bibliotecapinpad.definicoes.CodigosRetorno;
import br.com.talrezo.bibliotecapinpad.definicoes.Menu;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoCheckEvent;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoOpen;
import br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoCheckEvent;
import br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoFinishChip;
import br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoGetCard;
import br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoGetPin;
import br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoGoOnChip;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TransactionCardProcessingFragment extends RalvelioFragment {

    private static final String TAG = "PinbankPaxA920";

    private boolean operationCancelled;
    private boolean bcCallStarted;
    private ParametersSingleton parameters;
    private double amount;
    private boolean undoSent;
    private CardData cardData;
    private boolean isPrivateLabel;
    private PaymentMethod paymentMethod;
    private Brand brand;
    private byte[] aidContactlessFloorLimit;
    private String acquirerResponseCode;
    private boolean advice;
    private String extraData;
    private long contactlessMaximumAmountWithoutPassword;
    private boolean isContactlessWithoutPasswordAllowed;
    private long contactlessMaximumAmountWithoutPasswordGeneralParameters;
    private boolean isTransactionInOneInstallmentAllowed;
    private boolean isTransactionInInstallmentsWithInterestAllowed;
    private boolean isTransactionInInstallmentsWithoutInterestAllowed;
    private boolean isContactlessTransaction;
    private Fragment fragment;
    private PinValidationType pinValidationType;
    private TextView txtTitle;
    private TextView txtTransactionStatus;
    private RelativeLayout rlProcessing;
    private TextView txtProcessingDetail;
    private RelativeLayout rlPassword;
    private TextView txtPassword;
    private TextView txtPasswordInformation;
    private boolean passwordCaptured;
    private RelativeLayout rlGetCard;
    private TextView txtGetCardText;
    private ImageView imageViewCardReadingAction;
    private Context context;
    private boolean isMagneticStripeAllowed;
    private boolean isMagneticStripeRequestsPin;
    private boolean isMagneticStripeRequestsCvv;
    private boolean isMagneticFallbackAllowed;
    private boolean isContactlessAllowed;
    private boolean isMagneticStripeAllowedForEmvChipCard;
    private RelativeLayout rlRemoveCard;
    private TextView txtRemoveCardCodAutoriz;
    private TextView txtRemoveCardFeedback;
    private LinearLayout llMenuBc;
    private TextView txtMenuBcTitle;
    private ListView lvMenuBc;
    private Menu.MenuCallback menuBcCallback;
    private SaidaComandoFinishChip retFinishChip;
    private SaidaComandoGetCard retGetCard;
    private SaidaComandoGetPin retGetPin;
    private SaidaComandoGoOnChip retGoOnChip;
    private EntradaComandoOpen openCommand;
    private String track1;
    private String track2;
    private String track3;
    private String ksn;
    private String cardNumber;
    private short installments;
    private boolean successFinishChip;
    private boolean manualTransaction;
    private Button btnManualTransaction;
    private boolean needUndoTransaction;
    private boolean needInitiateKeyboardListener;
    String encryptedPartCardNumber;
    private String pinCriptografado;
    private String issuerEmvResponseData;
    private boolean isManualFallbackAllowed;
    private boolean isManualEntryAllowed;
    private RelativeLayout rlPrinting;
    private TextView txtPrinting;
    private int retPrint = -1;
    private boolean isGetCardSecondAttempt;
    private String messageErrorAdditional;
    private boolean isHostCommunicationSuccess;
    private boolean isMagneticStripeDisabled;
    private boolean canAbortOperation = true;
    private boolean expiredTablesLoaded;
    private CardTransactionSingleton cardTransaction;
    private SendTransactionResponseData cardTransactionResponseData = null;
    private SendCardTransactionRequestData cardTransactionRequestData = null;
    private boolean cardChipBlocked;
    private FragmentManager fragmentManager;
    private boolean needInquiryBillPayment = false;
    private int currentInquiryAttempt;
    private BillData billData;
    private SendBillPaymentResponseData billPaymentResponseData;
    private boolean isContactlessReadingError;
    private ImageView imgFeedbackApproved;
    private ImageView imgFeedbackDeclined;
    private FragmentActivity fragmentActivity;
    int acquirerMasterKeyIndex;

    AcessoFuncoesPinpad device;

    private final HandlerSendUndoLastTransactionToHost handlerSendUndoLastTransactionToHost = new HandlerSendUndoLastTransactionToHost(this);
    private final HandlerSendTransactionToHost handlerSendTransactionToHost = new HandlerSendTransactionToHost(this);
    private final HandlerSendUndoToHost handlerSendUndoToHost = new HandlerSendUndoToHost(this);
    private final HandlerSendBillPaymentPurchaseUndoToHost handlerSendBillPaymentPurchaseUndoToHost = new HandlerSendBillPaymentPurchaseUndoToHost(this);
    private final HandlerSendConfirmationToHost handlerSendConfirmationToHost = new HandlerSendConfirmationToHost(this);
    private final HandlerSendBillPaymentToHost handlerSendBillPaymentToHost = new HandlerSendBillPaymentToHost(this);
    private final HandlerSendBillPaymentInquiryToHost handlerSendBillPaymentInquiryToHost = new HandlerSendBillPaymentInquiryToHost(this);
    private final HandlerSendAdviceToHost handlerSendAdviceToHost = new HandlerSendAdviceToHost(this);
    private final HandlerPrintReceipt handlerPrintReceipt = new HandlerPrintReceipt(this);

    private ManualEntryCardDialog.ManualEntryCardDialogListener manualEntryDialogListener = new ManualEntryCardDialog.ManualEntryCardDialogListener() {
        @Override
        public void handleCancel(DialogInterface dialog) {
            hideKeyboard();
            dialog.dismiss();
            abortOperation();
        }

        @Override
        public void handleManualTransaction(DialogInterface dialog, String cardNumber, String cvv, Date expiryDate, boolean isFallback) {
            hideKeyboard();
            dialog.dismiss();
            manualTransaction = true;
            try {
                cardData = new CardData(context, cardNumber, expiryDate, cvv, isFallback ? CaptureType.MANUAL_CARD_ENTRY_FALLBACK : CaptureType.MANUAL_CARD_ENTRY);
            } catch (CardValidationException e) {
                closeCommandAndShowResultDeclinedView(e.getMessage(), null);
                return;
            }
            updateTransactionParametersFromProductParameters(cardData);
            if (validateTransactionForProductParameters()) {
                List<BinProductCategory> binProductCategories = getBinProductCategoriesPrivateLabel(cardData);
                prepareAcquirerMasterKeyIndex();
                if (paymentMethod != PaymentMethod.CARD_WITHDRAWAL || binProductCategories != null && binProductCategories.contains(BinProductCategory.CARD_WITHDRAW)) {
                    closeCommandAndStartSendTransaction();
                } else {
                    Log.i(TAG, "Cartao nao autorizado a fazer transação de saque.");
                    closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_internal_error_withdrawal_not_allowed), null);
                }
            } else {
                closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_message_error_transaction_not_allowed_for_the_card_bin), null);
            }
        }

        @Override
        public void handleMagstripeTransaction(DialogInterface dialog, String cvv, boolean cvvReaded) {
            hideKeyboard();
            dialog.dismiss();

            cardData.setCvv(cvv);
            manualTransaction = true;
            prepareAcquirerMasterKeyIndex();
            closeCommandAndStartSendTransaction();
        }
    };
    /**
     * Handler para o retorno da consulta do pagamento de uma conta: imprime o comprovante
     * se houve resposta, senão desfaz a compra.
     */
    private static class HandlerSendBillPaymentInquiryToHost extends Handler {
        private final WeakReference<TransactionCardProcessingFragment> fragmentWeakReference;

        HandlerSendBillPaymentInquiryToHost(TransactionCardProcessingFragment fragment) {
            this.fragmentWeakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            TransactionCardProcessingFragment fragment = this.fragmentWeakReference.get();
            if (fragment != null) {
                if (fragment.billPaymentResponseData == null) {
                    fragment.sendBillPaymentPurchaseUndoToHost();
                } else {
                    fragment.printReceipt();
                }
            }
        }
    }

    /**
     * Handler para o retorno do envio do pagamento de uma conta ao host.
     */
    private static class HandlerSendBillPaymentToHost extends Handler {
        private final WeakReference<TransactionCardProcessingFragment> fragmentWeakReference;

        HandlerSendBillPaymentToHost(TransactionCardProcessingFragment fragment) {
            this.fragmentWeakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            TransactionCardProcessingFragment fragment = this.fragmentWeakReference.get();
            if (fragment != null) {
                if (fragment.billPaymentResponseData == null) {
                    if (fragment.needInquiryBillPayment) {
                        fragment.sendBillPaymentInquiryToHost();
                    } else {
                        fragment.sendBillPaymentPurchaseUndoToHost();
                    }
                } else {
                    fragment.printReceipt();
                }
            }
        }
    }

    /**
     * Handler para o retorno do envio da confirmação da transação ao host.
     */
    private static class HandlerSendConfirmationToHost extends Handler {
        private final WeakReference<TransactionCardProcessingFragment> fragmentWeakReference;

        HandlerSendConfirmationToHost(TransactionCardProcessingFragment fragment) {
            this.fragmentWeakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            TransactionCardProcessingFragment fragment = this.fragmentWeakReference.get();
            if (fragment != null) {
                Log.e(TAG, "Transacao confirmada.");
                if (fragment.billData != null) {
                    fragment.sendBillPaymentToHost();
                } else {
                    fragment.printReceipt();
                }
            }
        }
    }

    /**
     * Handler para o retorno do envio do desfazimento da compra do pagamento de uma conta ao host.
     */
    private static class HandlerSendBillPaymentPurchaseUndoToHost extends Handler {
        private final WeakReference<TransactionCardProcessingFragment> fragmentWeakReference;

        HandlerSendBillPaymentPurchaseUndoToHost(TransactionCardProcessingFragment fragment) {
            this.fragmentWeakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            TransactionCardProcessingFragment fragment = this.fragmentWeakReference.get();
            if (fragment != null) {
                Log.e(TAG, "Transacao desfeita.");
                // Em transacao contactless nao ha cartao inserido a remover: mostra direto a tela de recusa
                if (fragment.cardData.getCaptureType() == CaptureType.CONTACTLESS_EMV_CHIP ||
                        fragment.cardData.getCaptureType() == CaptureType.CONTACTLESS_MAGNETIC_STRIPE) {
                    fragment.closeCommandAndShowResultDeclinedView(fragment.messageErrorAdditional, null);
                } else {
                    fragment.callBcRemoveCardProcessing(false);
                }
            }
        }
    }

    /**
     * Handler para o retorno do envio do desfazimento da última transação ao host;
     * em seguida prepara e envia a transação atual.
     */
    private static class HandlerSendUndoLastTransactionToHost extends Handler {
        private final WeakReference<TransactionCardProcessingFragment> fragmentWeakReference;

        HandlerSendUndoLastTransactionToHost(TransactionCardProcessingFragment fragment) {
            this.fragmentWeakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            TransactionCardProcessingFragment fragment = this.fragmentWeakReference.get();
            if (fragment != null) {
                Log.e(TAG, "Ultima transacao desfeita.");
                fragment.prepareTransactionAndSendToHost(fragment.advice);
            }
        }
    }

    private void abortOperation() {
        try {
            device.abort();

            if (bcCallStarted) {
                operationCancelled = true;
            } else {
                closeCommandAndShowResultDeclinedView(BcErrorDescriptionHelper.getErrorDescription(CodigosRetorno.OPERACAO_ABORTADA), null);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            closeCommandAndShowResultDeclinedView(BcErrorDescriptionHelper.getErrorDescription(CodigosRetorno.OPERACAO_ABORTADA), null);
        }
    }

    // Fallback para tarja magnetica: aguarda somente a passagem do cartao magnetico
    private void callBcCheckEventFallback() {
        try {
            this.rlProcessing.setVisibility(View.GONE);
            this.rlPassword.setVisibility(View.GONE);
            this.rlRemoveCard.setVisibility(View.GONE);
            this.rlGetCard.setVisibility(View.VISIBLE);
            this.llMenuBc.setVisibility(View.GONE);
            this.rlPrinting.setVisibility(View.GONE);
            this.btnManualTransaction.setVisibility(View.GONE);

            this.txtTitle.setText(getString(R.string.ralvelio_a920_sdk_label_card));

            this.txtGetCardText.setText(getString(R.string.ralvelio_a920_sdk_message_magstripe_fallback).toUpperCase());
            this.imageViewCardReadingAction.setImageResource(R.drawable.ralvelio_a920_sdk_swipe_card);

            List<EntradaComandoCheckEvent.Eventos> eventos = new ArrayList<>();
            eventos.add(EntradaComandoCheckEvent.Eventos.VERIFICA_PASSAGEM_CARTAO_MAGNETICO);

            EntradaComandoCheckEvent checkEvent = new EntradaComandoCheckEvent(eventos);
            device.checkEvent(checkEvent, new EntradaComandoCheckEvent.CheckEventCallback() {
                @Override
                public void eventoRecebido(final SaidaComandoCheckEvent outputCheckEvent) {
                    final SaidaComandoCheckEvent.EventoOcorrido evento = outputCheckEvent.obtemEventoOcorrido();

                    if (outputCheckEvent.obtemResultadoOperacao() == CodigosRetorno.OK) {
                        prepareAcquirerMasterKeyIndex();

                        if (evento != null) {
                            switch (evento) {
                                case CARTAO_MAG_LIDO: {

                                    if(outputCheckEvent.obtemDadosCartao()!=null){
                                        try {
                                            cardData = new CardData(context,
                                                    outputCheckEvent.obtemDadosCartao().obtemTrilha1(),
                                                    outputCheckEvent.obtemDadosCartao().obtemTrilha2(),
                                                    outputCheckEvent.obtemDadosCartao().obtemTrilha3(),
                                                    CaptureType.MAGNETIC_STRIPE_FALLBACK);
                                        } catch (CardValidationException e) {
                                            closeCommandAndShowResultDeclinedView(e.getMessage(), null);
                                            return;
                                        }

                                        updateTransactionParametersFromProductParameters(cardData);
                                        if (validateTransactionForProductParameters()) {
                                            // Carrega as categorias do BIN do cartao para verificar se permite saque
                                            BinProductHelper binProductHelper = new BinProductHelper(context);
                                            long bin = Long.parseLong(cardData.getPan().substring(0, 10));
                                            List<BinProductCategory> binProductCategories = binProductHelper.getBinProductCategories(bin);
                                            if (paymentMethod != PaymentMethod.CARD_WITHDRAWAL || binProductCategories != null && binProductCategories.contains(BinProductCategory.CARD_WITHDRAW)) {
                                                if (cardData.isNeedPassword()) {
                                                    Log.i(TAG, "Cartao Tarja com senha.");
                                                    callBcGetPinProcessing();
                                                } else {
                                                    Log.i(TAG, "Cartao Tarja sem senha.");
                                                    pinValidationType = PinValidationType.PIN_NOT_CAPTURED;
                                                    checkLastTransactionToContinue(false);
                                                }
                                            } else {
                                                Log.i(TAG, "Cartao nao autorizado a fazer transação de saque.");
                                                closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_internal_error_withdrawal_not_allowed), null);
                                            }
                                        } else {

                                            closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_message_error_transaction_not_allowed_for_the_card_bin), null);
                                        }
                                    }else{
                                        if(isManualFallbackAllowed){
                                            pinValidationType = PinValidationType.PIN_NOT_CAPTURED;
                                            ManualEntryCardDialog manualEntryCardDialog = new ManualEntryCardDialog(fragmentActivity, manualEntryDialogListener, false,true, false,null);
                                            manualEntryCardDialog.show();
                                            return;
                                        }else{
                                        closeCommandAndShowResultDeclinedView(BcErrorDescriptionHelper.getErrorDescription(CodigosRetorno.ERRO_LEITURA_CARTAO_MAG), null);
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                    } else  if (outputCheckEvent.obtemResultadoOperacao() == CodigosRetorno.ERRO_LEITURA_CARTAO_MAG) {
                        if(isManualFallbackAllowed){
                            pinValidationType = PinValidationType.PIN_NOT_CAPTURED;
                            ManualEntryCardDialog manualEntryCardDialog = new ManualEntryCardDialog(fragmentActivity, manualEntryDialogListener, false,true, false,null);
                            manualEntryCardDialog.show();
                        }else{
                        closeCommandAndShowResultDeclinedView(BcErrorDescriptionHelper.getErrorDescription(CodigosRetorno.ERRO_LEITURA_CARTAO_MAG), null);
                        }
                    }
                }
            });
        } catch (Throwable ex) {
            ex.printStackTrace();
            closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_message_error_general_error), null);
        }
    }
}
