package br.com.ralvelio.a900.ui.fragments.transaction.sale.card.general;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.com.ralvelio.a900.R;
import br.com.ralvelio.a900.enums.CaptureType;
import br.com.ralvelio.a900.enums.PinValidationType;
import br.com.ralvelio.a900.enums.TransactionStatusInquiryResponse;
import br.com.ralvelio.a900.helpers.BcErrorDescriptionHelper;
import br.com.ralvelio.a900.helpers.HostErrorDescriptionHelper;
import br.com.ralvelio.a900.internal.dataaccess.entities.AidTableComplementEntity;
import br.com.ralvelio.a900.internal.dataaccess.entities.LastTransactionEntity;
import br.com.ralvelio.a900.internal.dataaccess.helpers.LastTransactionDbHelper;
import br.com.ralvelio.a900.internal.exceptions.SocketConnectionException;
import br.com.ralvelio.a900.internal.exceptions.SocketConnectionTimeoutException;
import br.com.ralvelio.a900.internal.exceptions.ValidationException;
import br.com.ralvelio.a900.internal.helpers.AidTableComplementHelper;
import br.com.ralvelio.a900.internal.helpers.ConversionHelper;
import br.com.ralvelio.a900.internal.helpers.EmvTagsHelper;
import br.com.ralvelio.a900.internal.processors.UndoTransactionProcessor;
import br.com.ralvelio.a900.internal.singletons.ParametersSingleton;
import br.com.ralvelio.a900.ui.fragments.RalvelioFragment;
import br.com.ralvelio.a900.util.Utilities;
import br.com.ralvelio.a900.vo.CardData;
import br.com.ralvelio.a900.vo.request.UndoTransactionRequestData;
import br.com.talrezo.bibliotecapinpad.AcessoFuncoesPinpad;
import br.com.talrezo.bibliotecapinpad.definicoes.CodigosRetorno;
import br.com.talrezo.bibliotecapinpad.definicoes.ModoCriptografia;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoClose;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoGoOnChip;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoOpen;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoRemoveCard;
import br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoGoOnChip;
import java.nio.charset.StandardCharsets;

public class TransactionCardProcessingFragment extends RalvelioFragment {

    private static final String LOG_TAG = "PinbankPaxA920";
    private Fragment fragment;
    private Context context;
    private LinearLayout llMenuBc;
    private boolean bcCallStarted = false;
    private RelativeLayout rlProcessing;
    private RelativeLayout rlPassword;
    private RelativeLayout rlRemoveCard;
    private RelativeLayout rlGetCard;
    private RelativeLayout rlPrinting;
    private double amount;
    private CardData cardData;
    private SaidaComandoGoOnChip retGoOnChip;
    private String ksn;
    private String pinCriptografado;
    private PinValidationType pinValidationType;
    private boolean passwordCaptured;
    private boolean cardChipBlocked;
    private boolean isContactlessWithoutPasswordAllowed;
    private long contactlessMaximumAmountWithoutPassword;
    private long contactlessMaximumAmountWithoutPasswordGeneralParameters;
    private boolean isContactlessTransaction;
    private byte[] aidContactlessFloorLimit;
    private int currentInquiryAttempt;
    private String messageErrorAdditional;
    private boolean advice;
    int acquirerMasterKeyIndex;

    private TextView txtProcessingDetail;

    private EntradaComandoOpen openCommand;
    AcessoFuncoesPinpad device;
    private boolean needInitiateKeyboardListener;

    private final HandlerSendUndoLastTransactionToHost handlerSendUndoLastTransactionToHost
            = new TransactionCardProcessingFragment.HandlerSendUndoLastTransactionToHost(this);

    private void callBcGoOnChipProcessing() {
        try {

            rlProcessing.setVisibility(View.VISIBLE);
            rlPassword.setVisibility(View.GONE);
            rlRemoveCard.setVisibility(View.GONE);
            rlGetCard.setVisibility(View.GONE);
            llMenuBc.setVisibility(View.GONE);
            rlPrinting.setVisibility(View.GONE);

            bcCallStarted = true;

            try {

                EntradaComandoGoOnChip.Builder builder;
                builder = new EntradaComandoGoOnChip.Builder(
                        getSdk().getSession(context).getAcquirerId(),
                        ModoCriptografia.DUKPT_3DES,
                        acquirerMasterKeyIndex);

                byte[] tagsObrigatorias = EmvTagsHelper.getFirstGenerateRequiredTags(context, cardData.getAidAccreditId(), cardData.getAidTableIndex()).getBytes();
                byte[] tagsOpcionais = EmvTagsHelper.getFirstGenerateOptionalTags(context, cardData.getAidAccreditId(), cardData.getAidTableIndex()).getBytes();

                builder.informaValorTotal(ConversionHelper.currencyAmountToLong(amount));
                builder.informaListaTagsEMV(tagsObrigatorias);
                builder.informaDadosEMV(tagsOpcionais);
                builder.informaMensagemPin("");
                builder.informaForcaTransacaoOnline(true);
                builder.informaPanNaListaExcecao(false);
                builder.informaValorTroco(0L);
                builder.informaWorkingKey("00000000000000000000000000000000".getBytes());
                builder.informaPermiteBypass(true);

                // Obtém parâmetros do Risk Management do AIDtableComplement
                if (isContactlessTransaction) {
                    AidTableComplementHelper aidTableComplementHelper = new AidTableComplementHelper(context);
                    AidTableComplementEntity aidTableComplementEntity = aidTableComplementHelper.getAidTableComplement(cardData.getAidTableIndex());

                    if (aidTableComplementEntity != null) {
                        EntradaComandoGoOnChip.ParametrosTerminalRiskManagement prtm = new EntradaComandoGoOnChip.ParametrosTerminalRiskManagement();
                        prtm.informaMaxTargetPercentage((byte) Integer.parseInt(aidTableComplementEntity.getMaxTargetPercentage()));
                        prtm.informaTargetPercentage((byte) Integer.parseInt(aidTableComplementEntity.getTargetPercentage()));

                        if (aidContactlessFloorLimit != null) {
                            prtm.informaTerminalFloorLimit(aidContactlessFloorLimit);
                        }

                        String threshold = new String(aidTableComplementEntity.getThresholdValue().getBytes(), StandardCharsets.UTF_8);
                        prtm.informaThresholdValue(Utilities.STRINGS.padLeft(threshold, '0', 8).getBytes());
                        builder.informaParametrosTerminalRiskManagement(prtm);
                    }
                }

                EntradaComandoGoOnChip.GoOnChipCallback callback = new EntradaComandoGoOnChip.GoOnChipCallback() {
                    @Override
                    public void comandoGoOnChipEncerrado(SaidaComandoGoOnChip ret) {

                        try {
                            bcCallStarted = false;
                            if (ret.obtemResultadoOperacao() == CodigosRetorno.OK) {

                                retGoOnChip = ret;

                                Log.i(LOG_TAG, "Comando GoOnChip Ok.");

                                if (ret.obtemKsn() != null)
                                    ksn = new String(ret.obtemKsn());

                                if (ret.obtemPinCriptografado() != null)
                                    pinCriptografado = new String(ret.obtemPinCriptografado());

                                // Se o resultado foi uma transação negada offline, envia a transação ao Host como advice, se permitido
                                if (ret.obtemResultadoProcessamentoEMV() == SaidaComandoGoOnChip.ResultadoProcessamentoEMV.TRANSACAO_NEGADA_OFFLINE && !cardChipBlocked) {

                                    Log.i(LOG_TAG, "Comando GoOnChip com resultado de Transacao Negada Offline.");

                                    if (!ParametersSingleton.getInstance().getGeneralParameters(context).isTransactionAdviceAllowed()) {
                                        Log.e(LOG_TAG, "Erro no comando GoOnChip: " + ret.obtemResultadoOperacao());
                                        closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_message_error_denied_by_card_1st_generate_ac), null);
                                    } else {
                                        checkLastTransactionToContinue(true);
                                    }

                                    return;
                                }

                                // Determina o tipo de validação de pin
                                if (!ret.deveColetarAssinaturaPapel() && ret.obtemModoCapturaPIN() == SaidaComandoGoOnChip.ModoCapturaPIN.PIN_NAO_CAPTURADO) {
                                    pinValidationType = PinValidationType.NO_CVM;
                                } else if (ret.deveColetarAssinaturaPapel()) {
                                    pinValidationType = PinValidationType.PIN_NOT_CAPTURED;
                                } else if (ret.obtemModoCapturaPIN() == SaidaComandoGoOnChip.ModoCapturaPIN.PIN_DEVE_SER_VERIFICADO_ONLINE) {
                                    pinValidationType = PinValidationType.ONLINE_VALIDATION;
                                } else if (ret.obtemModoCapturaPIN() == SaidaComandoGoOnChip.ModoCapturaPIN.PIN_VERIFICADO_OFFLINE) {
                                    pinValidationType = PinValidationType.OFFLINE_VALIDATION;
                                }

                                Log.i(LOG_TAG, "Password Captured: " + passwordCaptured);
                                Log.i(LOG_TAG, "Capture Type: " + cardData.getCaptureType().value);
                                Log.i(LOG_TAG, "Contactless Without Password Allowed: " + isContactlessWithoutPasswordAllowed);
                                Log.i(LOG_TAG, "Contactless Maximum Amount Without Password: " + contactlessMaximumAmountWithoutPassword);
                                Log.i(LOG_TAG, "Contactless Maximum Amount Without Password (General): " + contactlessMaximumAmountWithoutPasswordGeneralParameters);

                                // Verifica se deve solicitar senha
                                if (!passwordCaptured
                                        && (cardData.getCaptureType() == CaptureType.CONTACTLESS_EMV_CHIP
                                        || cardData.getCaptureType() == CaptureType.CONTACTLESS_MAGNETIC_STRIPE)) {

                                    if (!isContactlessWithoutPasswordAllowed) {
                                        Log.i(LOG_TAG, "Get Pin contactless. Transações contactless sem senha não permitidas.");
                                        callBcGetPinProcessing();
                                        return;
                                    }

                                    if (((long) (amount * 100)) > contactlessMaximumAmountWithoutPasswordGeneralParameters) {
                                        Log.i(LOG_TAG, "Get Pin contactless. Valor maior que o permitido nos parametros gerais.");
                                        callBcGetPinProcessing();
                                        return;
                                    } else {
                                        Log.i(LOG_TAG, "Enviando transacao para o Host.");
                                    }
                                } else {
                                    Log.i(LOG_TAG, "Enviando transacao para o Host.");
                                }

                                checkLastTransactionToContinue(false);

                            } else {
                                Log.e(LOG_TAG, "Erro no comando GoOnChip: " + ret.obtemResultadoOperacao());
                                closeCommandAndShowResultDeclinedView(BcErrorDescriptionHelper.getErrorDescription(ret.obtemResultadoOperacao()), null);
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                            closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_message_error_general_error), null);
                        }
                    }
                };

                needInitiateKeyboardListener = true;
                device.goOnChip(builder.build(), callback);

            } catch (Throwable e) {
                e.printStackTrace();
                closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_message_error_general_error), null);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_message_error_general_error), null);
        }
    }

    private void callBcRemoveCardProcessing(boolean approved) {
        try {

            rlProcessing.setVisibility(View.GONE);
            rlPassword.setVisibility(View.GONE);
            rlRemoveCard.setVisibility(View.VISIBLE);
            rlGetCard.setVisibility(View.GONE);
            llMenuBc.setVisibility(View.GONE);
            rlPrinting.setVisibility(View.GONE);

            EntradaComandoRemoveCard ent;
            ent = new EntradaComandoRemoveCard(getString(approved
                    ? R.string.ralvelio_a920_sdk_message_remove_card_approved
                    : R.string.ralvelio_a920_sdk_message_remove_card_declined));

            EntradaComandoRemoveCard.RemoveCardCallback cb =
                    new EntradaComandoRemoveCard.RemoveCardCallback() {
                        @Override
                        public void cartaoRemovido(CodigosRetorno ret) {
                            if (approved) {
                                closeCommandAndShowResultApprovedView();
                            } else {
                                closeCommandAndShowResultDeclinedView(messageErrorAdditional, null);
                            }
                        }
                    };

            device.removeCard(ent, cb);

        } catch (Throwable e) {
            e.printStackTrace();
            closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_message_error_general_error), null);
        }
    }

    private void checkLastTransactionToContinue(final boolean advice) {

        this.advice = advice;

        final LastTransactionEntity lastTransaction = new LastTransactionDbHelper(context).selectLastTransaction();

        if (lastTransaction != null
                && lastTransaction.getStatus() == TransactionStatusInquiryResponse.PENDING
                && isCaptureTypePendingLastTransactionValidToUndo(lastTransaction.getCaptureType())) {

            rlProcessing.setVisibility(View.VISIBLE);
            rlPassword.setVisibility(View.GONE);
            rlRemoveCard.setVisibility(View.GONE);
            rlGetCard.setVisibility(View.GONE);
            llMenuBc.setVisibility(View.GONE);
            rlPrinting.setVisibility(View.GONE);

            txtProcessingDetail.setText(getString(R.string.ralvelio_a920_sdk_message_resolving_pending_transaction));

            final Handler handler = new Handler();

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {

                        UndoTransactionRequestData requestData = new UndoTransactionRequestData();
                        requestData.setAmount(lastTransaction.getAmount());
                        requestData.setCaptureType(lastTransaction.getCaptureType());
                        requestData.setOriginalNsuTransaction(lastTransaction.getNsuTerminal());
                        requestData.setOriginalTransactionTimestamp(lastTransaction.getTerminalTimestamp());
                        requestData.setPaymentMethod(lastTransaction.getPaymentMethod());
                        requestData.setAcquirerMasterKeyIndex(acquirerMasterKeyIndex);
                        requestData.setAuxiliaryMessage("POS ULT TRANS PEND");

                        UndoTransactionProcessor undoTransactionProcessor = new UndoTransactionProcessor(
                                context,
                                getSdk().getSerialNumber(context),
                                getSdk().getAppVersion(context),
                                getSdk().getTerminalLogicalKeysIndexes(context),
                                requestData);

                        currentInquiryAttempt = 1;
                        while (currentInquiryAttempt <= 2) {
                            try {

                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        txtProcessingDetail.setText(
                                                getString(R.string.ralvelio_a920_sdk_message_processing_undo_last_transaction
                                                        , currentInquiryAttempt).toUpperCase());
                                    }
                                });

                                undoTransactionProcessor.execute();
                                break;
                            } catch (SocketConnectionTimeoutException e) {
                                currentInquiryAttempt++;
                            }
                        }
                    } catch (ValidationException e) {
                        e.printStackTrace();
                        messageErrorAdditional = e.getMessage() != null
                                ? e.getMessage() + " " + getString(R.string.ralvelio_a920_sdk_message_error_sdk_additional_error_code) + e.getErrorCode()
                                : getString(R.string.ralvelio_a920_sdk_message_error_error_code, e.getErrorCode());
                    } catch (SocketConnectionException e) {
                        e.printStackTrace();
                        messageErrorAdditional = e.getMessage() != null
                                ? e.getMessage() + " " + getString(R.string.ralvelio_a920_sdk_message_error_sdk_additional_error_code) + e.getErrorCode()
                                : HostErrorDescriptionHelper.hostErrorCodeToString(context, e.getErrorCode());
                    } catch (Throwable e) {
                        e.printStackTrace();
                        messageErrorAdditional = getString(R.string.ralvelio_a920_sdk_message_error_sdk_internal_error);
                    } finally {
                        handlerSendUndoLastTransactionToHost.sendMessage(handlerSendUndoLastTransactionToHost.obtainMessage());
                    }
                }
            };
            new Thread(runnable).start();

        } else {
            prepareTransactionAndSendToHost(advice);
        }
    }

    private void closeCommandAndShowResultApprovedView() {
        if (openCommand != null) {
            device.abort();
            Log.i(LOG_TAG, "ABORT OK");

            EntradaComandoClose cb = new EntradaComandoClose() {
                @Override
                public void comandoCloseEncerrado() {
                    showApprovedView();
                }
            };

            device.close(cb);
        } else {
            showApprovedView();
        }
    }

    final void closeCommandAndShowResultDeclinedView(final String errorMessage
            , final String additionalMessage) {

        if (openCommand != null) {
            device.abort();
            Log.i(LOG_TAG, "ABORT OK");

            EntradaComandoClose cb = new EntradaComandoClose() {
                @Override
                public void comandoCloseEncerrado() {
                    openCommand = null;
                    showDeclinedView(errorMessage, additionalMessage);
                }
            };

            device.close(cb);
        } else {
            showDeclinedView(errorMessage, additionalMessage);
        }
    }

    private void closeCommandAndStartSendTransaction() {
        if (openCommand != null) {
            device.abort();
            Log.i(LOG_TAG, "ABORT OK");

            EntradaComandoClose cb = new EntradaComandoClose() {
                @Override
                public void comandoCloseEncerrado() {
                    openCommand = null;
                    checkLastTransactionToContinue(false);
                }
            };

            device.close(cb);
        } else {
            checkLastTransactionToContinue(false);
        }
    }

}
