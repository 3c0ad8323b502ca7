package br.com.ralvelio.a900.ui.fragments.transaction.sale.card.general;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import br.com.ralvelio.a900.R;
import br.com.ralvelio.a900.enums.Brand;
import br.com.ralvelio.a900.enums.ErrorCode;
import br.com.ralvelio.a900.enums.PaymentMethod;
import br.com.ralvelio.a900.enums.PinValidationType;
import br.com.ralvelio.a900.helpers.EmvHelper;
import br.com.ralvelio.a900.helpers.HostErrorDescriptionHelper;
import br.com.ralvelio.a900.internal.exceptions.SocketConnectionException;
import br.com.ralvelio.a900.internal.exceptions.SocketConnectionTimeoutException;
import br.com.ralvelio.a900.internal.exceptions.ValidationException;
import br.com.ralvelio.a900.internal.helpers.ConversionHelper;
import br.com.ralvelio.a900.internal.helpers.DateHelper;
import br.com.ralvelio.a900.internal.helpers.NsuTransactionHelper;
import br.com.ralvelio.a900.internal.processors.SendTransactionProcessor;
import br.com.ralvelio.a900.internal.processors.UndoTransactionProcessor;
import br.com.ralvelio.a900.ui.fragments.RalvelioFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.TransactionResultApprovedFragment;
import br.com.ralvelio.a900.util.Utilities;
import br.com.ralvelio.a900.vo.CardData;
import br.com.ralvelio.a900.vo.request.SendCardTransactionRequestData;
import br.com.ralvelio.a900.vo.request.UndoTransactionRequestData;
import br.com.ralvelio.a900.vo.response.SendTransactionResponseData;
import br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoGetCard;
import br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoGoOnChip;
import java.text.SimpleDateFormat;

public class TransactionCardProcessingFragment extends RalvelioFragment {

    private final HandlerSendTransactionToHost handlerSendTransactionToHost = new HandlerSendTransactionToHost(this);
    private final HandlerSendUndoToHost handlerSendUndoToHost = new HandlerSendUndoToHost(this);
    private CardData cardData;
    private double amount;
    private PaymentMethod paymentMethod;
    private short installments;
    private String ksn;
    private String track2;
    private String track1;
    private String track3;
    private boolean isPrivateLabel;
    private PinValidationType pinValidationType;
    private String pinCriptografado;
    String encryptedPartCardNumber;
    int acquirerMasterKeyIndex;
    private String issuerEmvResponseData;
    private SaidaComandoGetCard retGetCard;
    private SaidaComandoGoOnChip retGoOnChip;
    private String acquirerResponseCode;
    private Brand brand;
    private String messageErrorAdditional;
    private boolean isHostCommunicationSuccess;
    private String extraData;
    private boolean cardChipBlocked;
    private String cardNumber;
    private boolean canAbortOperation = true;
    private SendTransactionResponseData cardTransactionResponseData = null;
    private SendCardTransactionRequestData cardTransactionRequestData = null;


    private Fragment fragment;
    private TextView txtProcessingDetail;

    private LinearLayout llMenuBc;

    private TextView txtTitle;
    private FragmentManager fragmentManager;
    private int currentInquiryAttempt;
    private boolean undoSent;
    private boolean needUndoTransaction;
    private Context context;

    //controla os layouts
    private RelativeLayout
            rlRemoveCard,
            rlGetCard,
            rlPassword,
            rlProcessing,
            rlPrinting;


    final void sendTransactionToHost() {
        canAbortOperation = false;
        rlProcessing.setVisibility(View.VISIBLE);

        rlPassword.setVisibility(View.GONE);
        rlRemoveCard.setVisibility(View.GONE);
        rlGetCard.setVisibility(View.GONE);
        llMenuBc.setVisibility(View.GONE);
        rlPrinting.setVisibility(View.GONE);

        txtTitle.setText(getString(R.string.ralvelio_a920_sdk_label_processing));
        txtProcessingDetail.setText(getString(R.string.ralvelio_a920_sdk_message_sending_transaction).toUpperCase());

        Runnable hostTransactionRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    cardTransactionRequestData = new SendCardTransactionRequestData();
                    cardTransactionRequestData.setTransactionTimestamp(DateHelper.getCurrentTimestamp());
                    cardTransactionRequestData.setNsuTransaction(new NsuTransactionHelper(context).getNextNsuTransaction());
                    cardTransactionRequestData.setAmount(ConversionHelper.currencyAmountToLong(amount));

                    cardTransactionRequestData.setCapturedTransaction(paymentMethod != PaymentMethod.PRE_AUTHORIZATION);

                    if (!Utilities.STRINGS.isNullOrEmpty(cardData.getCardHolderName()))
                        cardTransactionRequestData.setCustomerName(cardData.getCardHolderName());

                    if(!Utilities.STRINGS.isNullOrEmpty(cardData.getApplicationName()))
                        cardTransactionRequestData.setApplicationName(cardData.getApplicationName());

                    if(!Utilities.STRINGS.isNullOrEmpty(cardData.getServiceCode()))
                        cardTransactionRequestData.setServiceCode(Integer.parseInt(cardData.getServiceCode()));

                    cardTransactionRequestData.setAcquirerMasterKeyIndex(acquirerMasterKeyIndex);
                    cardTransactionRequestData.setExtraData(extraData);
                    cardTransactionRequestData.setPaymentMethod(paymentMethod);
                    cardTransactionRequestData.setInstallmentsNumber(installments);
                    cardTransactionRequestData.setCaptureType(cardData.getCaptureType());
                    if (cardData.getCardExpirationDate() != null)
                        cardTransactionRequestData.setCardExpirationDate(new SimpleDateFormat("yyMM").format(cardData.getCardExpirationDate()));

                    cardTransactionRequestData.setPinValidationType(pinValidationType);
                    cardTransactionRequestData.setChipPinBlocked(cardChipBlocked);
                    cardTransactionRequestData.setPrivateLabelCard(isPrivateLabel);

                    //track data
                    cardTransactionRequestData.setMaskedCardNumber(cardData.getMaskedPan());
                    cardTransactionRequestData.setTrack1(track1);
                    cardTransactionRequestData.setTrack2(track2);
                    cardTransactionRequestData.setTrack3(track3);
                    cardTransactionRequestData.setCardNumber(cardNumber);
                    cardTransactionRequestData.setEncryptedPartCardNumber(encryptedPartCardNumber);
                    cardTransactionRequestData.setCvv2(cardData.getCvv());

                    //emv
                    if (retGoOnChip != null) {
                        cardTransactionRequestData.setSelectedAid(new String(cardData.getAidApplicationId()));
                        if (retGetCard.obtemDadosCartao().obtemPanSequenceNumber() > 0)
                            cardTransactionRequestData.setCardSequenceNumber(retGetCard.obtemDadosCartao().obtemPanSequenceNumber());

                        if (retGoOnChip.obtemDadosEMV() != null) {
                            cardTransactionRequestData.setArqc(EmvHelper.getArqc(new String(retGoOnChip.obtemDadosEMV())));
                            cardTransactionRequestData.setEmvTags(new String(retGoOnChip.obtemDadosEMV()));
                            String aid = EmvHelper.getAid(cardTransactionRequestData.getEmvTags());
                            if (aid != null)
                                cardTransactionRequestData.setSelectedAid(aid);
                        }
                    }

                    if (pinValidationType == PinValidationType.ONLINE_VALIDATION) {
                        if (pinCriptografado != null) {
                            cardTransactionRequestData.setPin(pinCriptografado);
                            cardTransactionRequestData.setPinCaptured(true);
                        }
                        if (ksn != null) {
                            cardTransactionRequestData.setKsn(ksn);
                            cardTransactionRequestData.setKsnCaptured(true);
                        }
                    }

                    Log.i("PinbankPaxA920", "NSU " + cardTransactionRequestData.getNsuTransaction());

                    SendTransactionProcessor processor = new SendTransactionProcessor(context, getSdk().getSerialNumber(context), getSdk().getAppVersion(context), getSdk().getTerminalLogicalKeysIndexes(context), cardTransactionRequestData);
                    cardTransactionResponseData = processor.execute();
                    isHostCommunicationSuccess = true;
                    issuerEmvResponseData = cardTransactionResponseData.getIssuerEMVData();

                } catch (ValidationException e) {
                    e.printStackTrace();
                    isHostCommunicationSuccess = e.isHostCommunicationSuccess();
                    acquirerResponseCode = e.getAcquirerResponseCode();

                    if (e.getIssuerEmvData() != null)
                        issuerEmvResponseData = e.getIssuerEmvData();

                    brand = e.getBrand();

                    if (e.getMessage() != null)
                        messageErrorAdditional = e.getMessage() + " " + getString(R.string.ralvelio_a920_sdk_message_error_sdk_additional_error_code) + " " + e.getErrorCode();
                    else
                        messageErrorAdditional = getString(R.string.ralvelio_a920_sdk_message_error_error_code, e.getErrorCode());
                } catch (final SocketConnectionException e) {
                    e.printStackTrace();

                    if (e.getErrorCode() != ErrorCode.INTERNET_UNAVAILABLE.getValue())
                        needUndoTransaction = true;

                    if (e.getMessage() != null)
                        messageErrorAdditional = e.getMessage() + " " + getString(R.string.ralvelio_a920_sdk_message_error_sdk_additional_error_code) + " " + e.getErrorCode();
                    else
                        messageErrorAdditional = HostErrorDescriptionHelper.hostErrorCodeToString(context, e.getErrorCode());
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    messageErrorAdditional = getString(R.string.ralvelio_a920_sdk_message_error_sdk_internal_error);
                    needUndoTransaction = true;
                } finally {
                    handlerSendTransactionToHost.sendMessage(handlerSendTransactionToHost.obtainMessage());
                }
            }
        };
        new Thread(hostTransactionRunnable).start();
    }

    private void sendUndoToHost(final String emvTags) {
        canAbortOperation = false;
        rlProcessing.setVisibility(View.VISIBLE);

        rlPassword.setVisibility(View.GONE);
        rlRemoveCard.setVisibility(View.GONE);
        rlGetCard.setVisibility(View.GONE);
        llMenuBc.setVisibility(View.GONE);
        rlPrinting.setVisibility(View.GONE);

        txtTitle.setText(getString(R.string.ralvelio_a920_sdk_label_processing));
        final Handler handler = new Handler();
        Runnable hostUndoRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    UndoTransactionRequestData undoTransactionRequestData = new UndoTransactionRequestData();
                    undoTransactionRequestData.setAmount(cardTransactionRequestData.getAmount());
                    undoTransactionRequestData.setCaptureType(cardTransactionRequestData.getCaptureType());
                    undoTransactionRequestData.setCardExpirationDate(cardTransactionRequestData.getCardExpirationDate());
                    undoTransactionRequestData.setEncryptedPartCardNumber(cardTransactionRequestData.getEncryptedPartCardNumber());
                    undoTransactionRequestData.setOriginalNsuTransaction(cardTransactionRequestData.getNsuTransaction());
                    undoTransactionRequestData.setOriginalTransactionTimestamp(cardTransactionRequestData.getTransactionTimestamp());
                    undoTransactionRequestData.setLast4DigitsCard(cardData.getLast4Pan());
                    undoTransactionRequestData.setPaymentMethod(cardTransactionRequestData.getPaymentMethod());
                    undoTransactionRequestData.setAcquirerMasterKeyIndex(acquirerMasterKeyIndex);
                    undoTransactionRequestData.setTrack2(track2);
                    undoTransactionRequestData.setCardNumber(cardData.getPan());

                    if (!Utilities.STRINGS.isNullOrEmpty(emvTags))
                        undoTransactionRequestData.setEmvTags(emvTags);

                    UndoTransactionProcessor process = new UndoTransactionProcessor(context, getSdk().getSerialNumber(context), getSdk().getAppVersion(context), getSdk().getTerminalLogicalKeysIndexes(context), undoTransactionRequestData);

                    currentInquiryAttempt = 1;
                    undoSent = true;

                    // retries the undo up to three times while the host times out
                    while (currentInquiryAttempt <= 3) {
                        try {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    txtProcessingDetail.setText(getString(R.string.ralvelio_a920_sdk_message_processing_undo, currentInquiryAttempt).toUpperCase());
                                }
                            });
                            process.execute();
                            break;
                        } catch (SocketConnectionTimeoutException e) {
                            currentInquiryAttempt++;
                        }
                    }
                } catch (ValidationException e) {
                    e.printStackTrace();

                    if (e.getMessage() != null)
                        messageErrorAdditional = e.getMessage() + " " + getString(R.string.ralvelio_a920_sdk_message_error_sdk_additional_error_code) + e.getErrorCode();
                    else
                        messageErrorAdditional = getString(R.string.ralvelio_a920_sdk_message_error_error_code, e.getErrorCode());

                } catch (final SocketConnectionException e) {
                    e.printStackTrace();

                    if (e.getMessage() != null)
                        messageErrorAdditional = e.getMessage() + " " + getString(R.string.ralvelio_a920_sdk_message_error_sdk_additional_error_code) + e.getErrorCode();
                    else
                        messageErrorAdditional = HostErrorDescriptionHelper.hostErrorCodeToString(context, e.getErrorCode());

                } catch (Throwable throwable) {
                    throwable.printStackTrace();

                    messageErrorAdditional = getString(R.string.ralvelio_a920_sdk_message_error_sdk_internal_error);

                } finally {
                    handlerSendUndoToHost.sendMessage(handlerSendUndoToHost.obtainMessage());
                }
            }
        };
        new Thread(hostUndoRunnable).start();
    }


    private void showApprovedView() {

        Fragment fragment = new TransactionResultApprovedFragment();
        Bundle args = new Bundle();
        args.putSerializable("SALE_RESPONSE_DATA", cardTransactionResponseData);
        args.putSerializable("SALE_REQUEST_CARD_DATA", cardTransactionRequestData);
        args.putSerializable("CARD_DATA", cardData);
        fragment.setArguments(args);
        fragmentManager.beginTransaction().replace(R.id.main_container, fragment).commitAllowingStateLoss();
    }
}
