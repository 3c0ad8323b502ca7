package br.com.ralvelio.a900.ui.fragments.transaction.sale.card.general;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.com.ralvelio.a900.R;
import br.com.ralvelio.a900.enums.PaymentMethod;
import br.com.ralvelio.a900.helpers.HostErrorDescriptionHelper;
import br.com.ralvelio.a900.internal.exceptions.SocketConnectionException;
import br.com.ralvelio.a900.internal.exceptions.ValidationException;
import br.com.ralvelio.a900.internal.processors.ConfirmTransactionProcessor;
import br.com.ralvelio.a900.internal.processors.SendBillPaymentProcessor;
import br.com.ralvelio.a900.internal.singletons.ParametersSingleton;
import br.com.ralvelio.a900.ui.fragments.RalvelioFragment;
import br.com.ralvelio.a900.vo.BillData;
import br.com.ralvelio.a900.vo.CardData;
import br.com.ralvelio.a900.vo.request.ConfirmTransactionRequestData;
import br.com.ralvelio.a900.vo.request.SendBillPaymentRequestData;
import br.com.ralvelio.a900.vo.request.SendCardTransactionRequestData;
import br.com.ralvelio.a900.vo.response.SendBillPaymentResponseData;
import br.com.ralvelio.a900.vo.response.SendTransactionResponseData;

/**
 * Fragment that finishes a card sale: it sends the bill payment and the transaction
 * confirmation to the host on background threads, and reports the outcome through handlers.
 */
public class TransactionCardProcessingFragment extends RalvelioFragment
{
    private Context context;
    private Fragment fragment;
    private ParametersSingleton parameters;
    
    private PaymentMethod paymentMethod;
    private BillData billData;

    private LinearLayout llMenuBc;
    private TextView txtTitle;
    private RelativeLayout rlPrinting;
    private RelativeLayout rlPassword;
    private TextView txtProcessingDetail;
    private RelativeLayout rlRemoveCard;
    private RelativeLayout rlGetCard;
    private RelativeLayout rlProcessing;

    private boolean canAbortOperation = true;
    private String messageErrorAdditional;

    private SendTransactionResponseData cardTransactionResponseData = null;
    private CardData cardData;
    private SendCardTransactionRequestData cardTransactionRequestData = null;
    private final HandlerSendConfirmationToHost handlerSendConfirmationToHost = new HandlerSendConfirmationToHost(this);
    private boolean needInquiryBillPayment = false;
    private SendBillPaymentResponseData billPaymentResponseData; 
    private final HandlerSendBillPaymentToHost handlerSendBillPaymentToHost = new HandlerSendBillPaymentToHost(this);

    private void sendBillPaymentToHost() {
        this.canAbortOperation = false;

        this.rlProcessing.setVisibility(View.VISIBLE);
        this.rlPassword.setVisibility(View.GONE);
        this.rlRemoveCard.setVisibility(View.GONE);
        this.rlGetCard.setVisibility(View.GONE);
        this.llMenuBc.setVisibility(View.GONE);
        this.rlPrinting.setVisibility(View.GONE);

        this.txtTitle.setText(this.getString(R.string.ralvelio_a920_sdk_label_processing));
        this.txtProcessingDetail.setText(this.getString(R.string.ralvelio_a920_sdk_message_processing_bill_payment).toUpperCase());

        new Thread(new Runnable() {
                
                @Override
                public void run() {
                    try {
                        SendBillPaymentRequestData sendBillPaymentRequestData = new SendBillPaymentRequestData();
                        sendBillPaymentRequestData.setNsuRalvelio(cardTransactionResponseData.getNsuRalvelio());
                        sendBillPaymentRequestData.setBillData(billData);

                        SendBillPaymentProcessor sendBillPaymentProcessor = new SendBillPaymentProcessor(context, getSdk().getSerialNumber(context), getSdk().getAppVersion(context), getSdk().getTerminalLogicalKeysIndexes(context), sendBillPaymentRequestData);
                        billPaymentResponseData = sendBillPaymentProcessor.execute();
                        
                    } catch (ValidationException ve) {
                        ve.printStackTrace();

                        if (ve.getMessage() != null)
                            messageErrorAdditional = ve.getMessage() + " " + getString(R.string.ralvelio_a920_sdk_message_error_sdk_additional_error_code) + ve.getErrorCode();
                        else
                            messageErrorAdditional = getString(R.string.ralvelio_a920_sdk_message_error_error_code, ve.getErrorCode());

                    } catch (SocketConnectionException sce) {
                        sce.printStackTrace();
                        needInquiryBillPayment = true;

                        if (sce.getMessage() != null)
                            messageErrorAdditional = sce.getMessage() + " " + getString(R.string.ralvelio_a920_sdk_message_error_sdk_additional_error_code) + sce.getErrorCode();
                        else
                            messageErrorAdditional = HostErrorDescriptionHelper.hostErrorCodeToString(context, sce.getErrorCode());

                    } catch (Throwable t) {
                        t.printStackTrace();
                        messageErrorAdditional = getString(R.string.ralvelio_a920_sdk_message_error_sdk_internal_error);

                    } finally {
                        handlerSendBillPaymentToHost.sendMessage(handlerSendBillPaymentToHost.obtainMessage());
                    }
                }
            }).start();
    }

    private void sendConfirmationToHost() {
        this.canAbortOperation = false;

        this.rlProcessing.setVisibility(View.VISIBLE);
        this.rlPassword.setVisibility(View.GONE);
        this.rlRemoveCard.setVisibility(View.GONE);
        this.rlGetCard.setVisibility(View.GONE);
        this.llMenuBc.setVisibility(View.GONE);
        this.rlPrinting.setVisibility(View.GONE);

        this.txtTitle.setText(this.getString(R.string.ralvelio_a920_sdk_label_processing));
        this.txtProcessingDetail.setText(this.getString(R.string.ralvelio_a920_sdk_message_processing_confirmation).toUpperCase());

        new Thread(new Runnable() {
                
                @Override
                public void run() {
                    try {
                        if (parameters.getGeneralParameters(context).isRequestTransactionConfirmation() && paymentMethod != PaymentMethod.CARD_WITHDRAWAL)
                        {
                            ConfirmTransactionRequestData sendConfirmationRequestData = new ConfirmTransactionRequestData();
                            sendConfirmationRequestData.setAmount(cardTransactionRequestData.getAmount());
                            sendConfirmationRequestData.setCaptureType(cardTransactionRequestData.getCaptureType());
                            sendConfirmationRequestData.setOriginalNsuTransaction(cardTransactionRequestData.getNsuTransaction());
                            sendConfirmationRequestData.setOriginalTransactionTimestamp(cardTransactionRequestData.getTransactionTimestamp());
                            sendConfirmationRequestData.setLast4DigitsCard(cardData.getLast4Pan());
                            sendConfirmationRequestData.setPaymentMethod(cardTransactionRequestData.getPaymentMethod());
                            sendConfirmationRequestData.setNsuRalvelio(cardTransactionResponseData.getNsuRalvelio());
                            sendConfirmationRequestData.setEmvTags(cardTransactionRequestData.getEmvTags());
                            sendConfirmationRequestData.setWaitForTransactionConfirmationResult(ParametersSingleton.getInstance().getGeneralParameters(context).isWaitForTransactionConfirmationResult());

                            ConfirmTransactionProcessor confirmationProcessor = new ConfirmTransactionProcessor(context,
                                                                                                                getSdk().getSerialNumber(context), 
                                                                                                                getSdk().getAppVersion(context),
                                                                                                                getSdk().getTerminalLogicalKeysIndexes(context),
                                                                                                                sendConfirmationRequestData);

                            confirmationProcessor.execute();
                        }
                        
                    } catch (ValidationException ve) {
                        ve.printStackTrace();

                        if (ve.getMessage() != null)
                            messageErrorAdditional = ve.getMessage() + " " + getString(R.string.ralvelio_a920_sdk_message_error_sdk_additional_error_code) + ve.getErrorCode();
                        else
                            messageErrorAdditional = getString(R.string.ralvelio_a920_sdk_message_error_error_code, ve.getErrorCode());

                    } catch (SocketConnectionException sce) {
                        sce.printStackTrace();

                        if (sce.getMessage() != null)
                            messageErrorAdditional = sce.getMessage() + " " + getString(R.string.ralvelio_a920_sdk_message_error_sdk_additional_error_code) + sce.getErrorCode();
                        else
                            messageErrorAdditional = HostErrorDescriptionHelper.hostErrorCodeToString(context, sce.getErrorCode());

                    } catch (Throwable t) {
                        t.printStackTrace();
                        messageErrorAdditional = getString(R.string.ralvelio_a920_sdk_message_error_sdk_internal_error);

                    } finally {
                        handlerSendConfirmationToHost.sendMessage(handlerSendConfirmationToHost.obtainMessage());
                    }
                }
            }).start();
    }
}
