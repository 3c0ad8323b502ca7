/*
 * Runs a digital-account sale: once the fragment's activity is created it reads the sale
 * arguments, builds and sends the request to the host on a worker thread, then passes the outcome
 * to a Handler. An approved response leads to a merchant receipt print on another thread and then
 * the approved screen. A failure after the request object exists starts an undo with up to three
 * attempts, ending on the declined screen. Other failures go straight to the declined screen.
 * Worker threads and handlers share fields such as responseData, digitalAccountRequestData,
 * messageErrorAdditional, undoRequired and retPrint; each thread writes them before posting its
 * message, so handlers read them after the work ends.
 */
package br.com.ralvelio.a900.ui.fragments.transaction.sale.digitalaccount;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import br.com.ralvelio.a900.R;
import br.com.ralvelio.a900.enums.CaptureType;
import br.com.ralvelio.a900.enums.PaymentMethod;
import br.com.ralvelio.a900.helpers.HostErrorDescriptionHelper;
import br.com.ralvelio.a900.helpers.PrinterErrorDescriptionHelper;
import br.com.ralvelio.a900.helpers.TerminalHelper;
import br.com.ralvelio.a900.internal.exceptions.SocketConnectionException;
import br.com.ralvelio.a900.internal.exceptions.SocketConnectionTimeoutException;
import br.com.ralvelio.a900.internal.exceptions.ValidationException;
import br.com.ralvelio.a900.internal.helpers.ConversionHelper;
import br.com.ralvelio.a900.internal.helpers.DateHelper;
import br.com.ralvelio.a900.internal.helpers.NsuTransactionHelper;
import br.com.ralvelio.a900.internal.processors.SendTransactionProcessor;
import br.com.ralvelio.a900.internal.processors.UndoTransactionProcessor;
import br.com.ralvelio.a900.printer.general.DigitalAccountPrinterReceiptHelper;
import br.com.ralvelio.a900.ui.fragments.RalvelioFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.TransactionResultApprovedFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.TransactionResultDeclinedFragment;
import br.com.ralvelio.a900.vo.request.SendMobileNumberTransactionRequestData;
import br.com.ralvelio.a900.vo.request.UndoTransactionRequestData;
import br.com.ralvelio.a900.vo.response.CustomerChannelResponseData;
import br.com.ralvelio.a900.vo.response.SendTransactionResponseData;

import java.lang.ref.WeakReference;

public class TransactionDigitalAccountProcessingFragment extends RalvelioFragment {
    private RelativeLayout rlProcessing;
    private TextView txtProcessingDetail;
    private RelativeLayout rlPrinting;
    private TextView txtPrinting;
    private TextView txtTitle;

    private FragmentManager fragmentManager;
    private Context context;

    private double amount;
    private String extraData;
    private CustomerChannelResponseData customerChannel;
    private String mobileNumberFormatted;
    private String mobileNumberRaw;
    private String token;
    private PaymentMethod paymentMethod;

    /**
     * Stays null unless the send succeeds; HandlerSendTransactionToHost uses a non-null value to
     * mean approved.
     */
    private SendTransactionResponseData responseData = null;
    /**
     * Created at the start of the send worker, so a non-null value after a failure means a request
     * existed and may need undoing; the undo and receipt steps reuse it.
     */
    private SendMobileNumberTransactionRequestData digitalAccountRequestData = null;
    /**
     * Written by the worker catch blocks and shown on the declined screen when no undo is needed.
     */
    private String messageErrorAdditional;

    private static final String TAG = "PinbankPaxA920";

    /**
     * Each handler keeps only a weak reference to the fragment, so a pending message does not hold
     * a discarded fragment; if it was collected, the message is dropped. The handlers are built
     * with the no-argument Handler constructor, so they run on the looper of the thread that
     * creates the fragment.
     */
    private final HandlerSendTransactionToHost handlerSendTransactionToHost = new HandlerSendTransactionToHost(this);
    /**
     * Starts at -1 so that if printing throws before assigning it, HandlerPrintReceipt still sees
     * a non-zero code and takes the printer-error path.
     */
    private int retPrint = -1;
    private final HandlerPrintReceipt handlerPrintReceipt = new HandlerPrintReceipt(this);
    private final HandlerSendUndoToHost handlerSendUndoToHost = new HandlerSendUndoToHost(this);

    /**
     * A field so the posted label runnable can read it; the label shows the value at the moment
     * that runnable runs.
     */
    private int currentUndoAttempt;
    /**
     * Set only by the SocketConnectionException and Throwable catches in the send worker, and only
     * when the request object was already built.
     */
    private boolean undoRequired = false;

    private static class HandlerSendTransactionToHost extends Handler {
        private final WeakReference<TransactionDigitalAccountProcessingFragment> weakReference;

        HandlerSendTransactionToHost(TransactionDigitalAccountProcessingFragment fragment) {
            weakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            final TransactionDigitalAccountProcessingFragment fragment = weakReference.get();

            if (fragment != null) {
                // Beeps on every outcome, approved or not, before choosing the next screen.
                TerminalHelper.beep(fragment.context);

                // Sets the terminal clock to the host timestamp only when a response came back
                // with a non-zero one.
                if (fragment.responseData != null && fragment.responseData.getHostTimestamp() != 0)
                    TerminalHelper.setDateTime(fragment.context, fragment.responseData.getHostTimestamp());

                fragment.txtTitle.setText(fragment.getString(R.string.ralvelio_a920_sdk_label_sale));

                // Checks run in this order: approval wins, then undo, then a plain decline with
                // the message set by the worker.
                if (fragment.responseData != null) {
                    Log.i(TAG, "Transacao aprovada.");
                    fragment.printReceipt();
                }
                else if (fragment.undoRequired) {
                    fragment.sendUndoToHost();
                }
                else {
                    Log.e(TAG, "Transacao negada.");
                    fragment.showResultDeclinedView(fragment.messageErrorAdditional, null);
                }
            }
        }
    }

    private static class HandlerPrintReceipt extends Handler {
        private final WeakReference<TransactionDigitalAccountProcessingFragment> weakReference;

        HandlerPrintReceipt(TransactionDigitalAccountProcessingFragment fragment) {
            weakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            final TransactionDigitalAccountProcessingFragment fragment = weakReference.get();

            if (fragment != null) {
                // Any non-zero code, including the -1 left by an exception, shows the printer
                // error text; the sale is still reported as approved.
                if (fragment.retPrint != 0) {
                    fragment.txtPrinting.setText(PrinterErrorDescriptionHelper.printerStatusErrorCodeToString(fragment.retPrint));
                    fragment.txtPrinting.setTextColor(fragment.getResources().getColor(R.color.ralvelio_a920_sdk_printer_error));

                    // The 2000 ms delay keeps the printer error visible before the approved screen
                    // replaces this one.
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fragment.showResultApprovedView();
                        }
                    }, 2000);
                }
                else
                    fragment.showResultApprovedView();
            }
        }
    }

    private static class HandlerSendUndoToHost extends Handler {
        private final WeakReference<TransactionDigitalAccountProcessingFragment> weakReference;

        HandlerSendUndoToHost(TransactionDigitalAccountProcessingFragment fragment) {
            weakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            final TransactionDigitalAccountProcessingFragment fragment = weakReference.get();

            if (fragment != null) {
                // Reached whether the undo succeeded, failed or timed out three times; the
                // declined screen gets a fixed processing-error message, not
                // messageErrorAdditional.
                Log.e(TAG, "Transacao desfeita.");
                fragment.showResultDeclinedView(fragment.getString(R.string.ralvelio_a920_sdk_message_error_processing_transaction), null);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final View view = this.getView();
        this.fragmentManager = this.getFragmentManager();
        this.context = this.getContext();

        // Without a view, fragment manager or activity, only a toast is shown and nothing is sent
        // to the host.
        if (view != null && this.fragmentManager != null && this.getActivity() != null) {
            // The title lives in the hosting activity's layout, so it is looked up there rather
            // than in this fragment's view.
            this.txtTitle = (TextView)this.getActivity().findViewById(R.id.txtTitle);
            this.txtTitle.setText(this.getString(R.string.ralvelio_a920_sdk_label_sale));

            this.txtProcessingDetail = (TextView)view.findViewById(R.id.txtProcessingDetail);
            this.rlProcessing = (RelativeLayout)view.findViewById(R.id.rlProcessing);
            this.rlPrinting = (RelativeLayout)view.findViewById(R.id.rlPrinting);
            this.txtPrinting = (TextView) view.findViewById(R.id.txtPrinting);

            // If there are no arguments, customerChannel stays null; the worker then throws at
            // getMerchantId after creating the request, so the Throwable catch sets undoRequired
            // and an undo is sent.
            final Bundle bundle = this.getArguments();

            if (bundle != null) {
                this.amount = bundle.getDouble("AMOUNT");
                this.extraData = bundle.getString("EXTRA_DATA", null);
                this.customerChannel = (CustomerChannelResponseData) bundle.getSerializable("CUSTOMER_CHANNEL");
                // Missing string arguments default to empty strings; extraData alone defaults to
                // null.
                this.mobileNumberFormatted = bundle.getString("MOBILE_NUMBER_FORMATTED", "");
                this.mobileNumberRaw = bundle.getString("MOBILE_NUMBER_RAW", "");
                this.token = bundle.getString("TOKEN", "");
                this.paymentMethod =  (PaymentMethod) bundle.getSerializable("PAYMENT_METHOD");
            }

            // Called after all views are bound, because the handlers that follow the send update
            // them.
            this.sendTransactionToHost();
        }
        else {
            Toast.makeText(
                    this.getActivity(),
                    this.getString(R.string.ralvelio_a920_sdk_message_error_building_view),
                    Toast.LENGTH_SHORT
            ).show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.ralvelio_a920_sdk_fragment_transaction_digitalaccount_processing, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Called only from HandlerSendTransactionToHost after an approved response, so responseData
     * and digitalAccountRequestData are both set.
     */
    private void printReceipt() {
        // Swaps the processing panel for the printing panel while the receipt prints.
        this.rlProcessing.setVisibility(View.GONE);
        this.rlPrinting.setVisibility(View.VISIBLE);
        this.txtTitle.setText(this.getString(R.string.ralvelio_a920_sdk_label_processing));

        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Printing blocks, so it runs off the UI thread; its return code is later read
                    // by HandlerPrintReceipt.
                    retPrint = DigitalAccountPrinterReceiptHelper.printMerchantReceipt(
                            context,
                            digitalAccountRequestData,
                            responseData
                    );
                }
                catch (Throwable e) {
                    e.printStackTrace();
                    messageErrorAdditional = getString(R.string.ralvelio_a920_sdk_message_error_sdk_internal_error);
                }
                finally {
                    // The finally block posts the message whether printing returned or threw, so
                    // the flow always moves on to the approved screen.
                    handlerPrintReceipt.sendMessage(handlerPrintReceipt.obtainMessage());
                }
            }
        });

        thread.start();
    }

    /**
     * Runs on the thread that calls it to set the labels, then does the network work on a new
     * thread.
     */
    private void sendTransactionToHost() {
        this.rlProcessing.setVisibility(View.VISIBLE);
        this.rlPrinting.setVisibility(View.GONE);
        this.txtProcessingDetail.setText(this.getString(R.string.ralvelio_a920_sdk_message_sending_transaction).toUpperCase());
        this.txtTitle.setText(this.getString(R.string.ralvelio_a920_sdk_label_processing));

        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The request is assigned first, so any exception from a later step leaves it
                    // non-null and makes undoRequired true.
                    digitalAccountRequestData = new SendMobileNumberTransactionRequestData();
                    // This timestamp and NSU become the original identifiers the undo request
                    // refers to.
                    digitalAccountRequestData.setTransactionTimestamp(DateHelper.getCurrentTimestamp());
                    digitalAccountRequestData.setNsuTransaction(new NsuTransactionHelper(context).getNextNsuTransaction());
                    // Converts the double amount from the arguments into the long value the
                    // request carries.
                    digitalAccountRequestData.setAmount(ConversionHelper.currencyAmountToLong(amount));
                    digitalAccountRequestData.setCustomerMerchantId(customerChannel.getMerchantId());
                    digitalAccountRequestData.setCustomerChannelId(customerChannel.getChannelId());
                    digitalAccountRequestData.setMobileNumber(mobileNumberRaw);
                    digitalAccountRequestData.setToken(token);
                    digitalAccountRequestData.setExtraData(extraData);
                    digitalAccountRequestData.setPaymentMethod(paymentMethod);

                    final SendTransactionProcessor processor = new SendTransactionProcessor(
                            context,
                            getSdk().getSerialNumber(context),
                            getSdk().getAppVersion(context),
                            getSdk().getTerminalLogicalKeysIndexes(context),
                            digitalAccountRequestData
                    );

                    // Blocks until the host answers; an exception leaves responseData null, which
                    // the handler reads as not approved.
                    responseData = processor.execute();
                }
                catch (ValidationException e) {
                    e.printStackTrace();

                    // With a message the text is the message, a space, a label and the error code;
                    // without one, a formatted string that contains only the code is used.
                    if (e.getMessage() != null)
                        messageErrorAdditional = e.getMessage() + " " + getString(R.string.ralvelio_a920_sdk_message_error_sdk_additional_error_code) + e.getErrorCode();
                    else
                        messageErrorAdditional = getString(R.string.ralvelio_a920_sdk_message_error_error_code, e.getErrorCode());
                }
                catch (SocketConnectionException e) {
                    e.printStackTrace();
                    // Unlike a ValidationException, a connection failure marks the sale for undo
                    // when a request was built.
                    undoRequired = digitalAccountRequestData != null;

                    if (e.getMessage() != null)
                        messageErrorAdditional = e.getMessage() + " " + getString(R.string.ralvelio_a920_sdk_message_error_sdk_additional_error_code) + e.getErrorCode();
                    else
                        messageErrorAdditional = HostErrorDescriptionHelper.hostErrorCodeToString(context, e.getErrorCode());
                }
                catch (Throwable e) {
                    e.printStackTrace();
                    undoRequired = digitalAccountRequestData != null;
                    messageErrorAdditional = getString(R.string.ralvelio_a920_sdk_message_error_sdk_internal_error);
                }
                finally {
                    // The finally block posts exactly one message per send, whatever the outcome,
                    // so the UI never waits without an answer.
                    handlerSendTransactionToHost.sendMessage(handlerSendTransactionToHost.obtainMessage());
                }
            }
        });

        thread.start();
    }

    /**
     * Called from HandlerSendTransactionToHost, so the Handler below is tied to that handler's
     * looper and its posts can safely touch views.
     */
    private void sendUndoToHost() {
        final Handler handler = new Handler();

        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // Builds the undo from the stored request, copying its amount, NSU and
                    // timestamp so the host can match the original sale.
                    final UndoTransactionRequestData requestData = new UndoTransactionRequestData();
                    requestData.setAmount(digitalAccountRequestData.getAmount());
                    requestData.setCaptureType(CaptureType.DIGITAL_ACCOUNT);
                    requestData.setOriginalNsuTransaction(digitalAccountRequestData.getNsuTransaction());
                    requestData.setOriginalTransactionTimestamp(digitalAccountRequestData.getTransactionTimestamp());
                    // The payment method is set here to a fixed value rather than copied from the
                    // paymentMethod field.
                    requestData.setPaymentMethod(PaymentMethod.MOBILE_NUMBER_AND_TOKEN);
                    requestData.setAcquirerMasterKeyIndex(24);

                    // One processor serves every attempt; only the attempt counter changes between
                    // tries.
                    final UndoTransactionProcessor processor = new UndoTransactionProcessor(
                            context,
                            getSdk().getSerialNumber(context),
                            getSdk().getAppVersion(context),
                            getSdk().getTerminalLogicalKeysIndexes(context),
                            requestData
                    );

                    // Up to three tries: success breaks out, and a
                    // SocketConnectionTimeoutException moves on to the next try. Any other
                    // exception leaves the loop and reaches the catches below. For example,
                    // timeout, timeout, success shows attempts 1, 2 and 3 and then stops. Three
                    // timeouts end the loop with no error set.
                    for (currentUndoAttempt = 1; currentUndoAttempt <= 3; currentUndoAttempt++) {
                        try {
                            // The label update is posted because this worker thread must not
                            // change views directly.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    txtProcessingDetail.setText(getString(R.string.ralvelio_a920_sdk_message_processing_undo, currentUndoAttempt).toUpperCase());
                                }
                            });

                            processor.execute();
                            break;
                        }
                        catch (SocketConnectionTimeoutException e) {
                            // Timed out: retry with the next attempt
                        }
                    }
                }
                catch (ValidationException e) {
                    e.printStackTrace();

                    // Same message rules as the send worker, but these messages are not shown,
                    // because HandlerSendUndoToHost uses a fixed text.
                    if (e.getMessage() != null)
                        messageErrorAdditional = e.getMessage() + " " + getString(R.string.ralvelio_a920_sdk_message_error_sdk_additional_error_code) + e.getErrorCode();
                    else
                        messageErrorAdditional = getString(R.string.ralvelio_a920_sdk_message_error_error_code, e.getErrorCode());
                }
                catch (SocketConnectionException e) {
                    e.printStackTrace();

                    if (e.getMessage() != null)
                        messageErrorAdditional = e.getMessage() + " " + getString(R.string.ralvelio_a920_sdk_message_error_sdk_additional_error_code) + e.getErrorCode();
                    else
                        messageErrorAdditional = HostErrorDescriptionHelper.hostErrorCodeToString(context, e.getErrorCode());
                }
                catch (Throwable e) {
                    e.printStackTrace();
                    messageErrorAdditional = getString(R.string.ralvelio_a920_sdk_message_error_sdk_internal_error);
                }
                finally {
                    // The finally block posts exactly once, so the declined screen follows every
                    // undo outcome.
                    handlerSendUndoToHost.sendMessage(handlerSendUndoToHost.obtainMessage());
                }
            }
        };

        final Thread thread = new Thread(runnable);
        thread.start();
    }

    /**
     * The approved screen receives the response, the request and the formatted mobile number for
     * display and reprinting.
     */
    private void showResultApprovedView() {
        final Fragment fragment = new TransactionResultApprovedFragment();

        final Bundle bundle = new Bundle();
        bundle.putSerializable("SALE_RESPONSE_DATA", this.responseData);
        bundle.putSerializable("SALE_REQUEST_DIGITAL_ACCOUNT_DATA", this.digitalAccountRequestData);
        bundle.putString("MOBILE_NUMBER_FORMATTED", this.mobileNumberFormatted);
        fragment.setArguments(bundle);

        // Replaces this fragment using the base-class helper and the fragment manager saved in
        // onActivityCreated.
        super.replaceFragmentWithAnimation(this.fragmentManager, fragment);
    }

    /**
     * Every call here passes null for descriptionDetail, so only the DESCRIPTION key is sent.
     */
    private void showResultDeclinedView(final String description, final String descriptionDetail) {
        final Fragment fragment = new TransactionResultDeclinedFragment();

        final Bundle bundle = new Bundle();
        bundle.putString("DESCRIPTION", description);

        // The detail key is added only when a detail is given, so the declined screen can tell
        // that it is absent.
        if (descriptionDetail != null)
            bundle.putString("DESCRIPTION_DETAIL", descriptionDetail);

        fragment.setArguments(bundle);

        super.replaceFragmentWithAnimation(this.fragmentManager, fragment);
    }
}
