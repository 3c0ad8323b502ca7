/*
 * Shows the approved result of a voided transaction and lets the user print or send its receipt
 * before leaving. In onActivityCreated, the fragment arguments choose one of two paths: a pinsafe
 * QR code void, which needs both the inquiry response and the create request, or a card or
 * digital-account void built from the void response, transaction data and card data. Printing and
 * sending run on worker threads that store their outcome in retPrint or sendReceiptSuccess and
 * then post a message to a weakly referenced handler, which restores the receipt panel and the
 * back control. Every way out goes through backToStart, which finishes the activity and hands the
 * cancellation data to the registered VoidTransactionCallback.
 */
package br.com.ralvelio.a900.ui.fragments.transaction.voidsale;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import br.com.ralvelio.a900.R;
import br.com.ralvelio.a900.callbacks.VoidTransactionCallback;
import br.com.ralvelio.a900.enums.Brand;
import br.com.ralvelio.a900.enums.CaptureType;
import br.com.ralvelio.a900.enums.PaymentMethod;
import br.com.ralvelio.a900.enums.PinValidationType;
import br.com.ralvelio.a900.enums.ReceiptSendingMethod;
import br.com.ralvelio.a900.enums.TransactionStatusInquiryResponse;
import br.com.ralvelio.a900.helpers.CardHelper;
import br.com.ralvelio.a900.helpers.FormatHelper;
import br.com.ralvelio.a900.helpers.PaymentMethodHelper;
import br.com.ralvelio.a900.helpers.PhoneNumberHelper;
import br.com.ralvelio.a900.helpers.PrinterErrorDescriptionHelper;
import br.com.ralvelio.a900.helpers.TicketLogReceiptHelper;
import br.com.ralvelio.a900.internal.processors.SendReceiptProcessor;
import br.com.ralvelio.a900.printer.general.VoidCardSalePrinterReceiptHelper;
import br.com.ralvelio.a900.printer.general.VoidDigitalAccountPrinterReceiptHelper;
import br.com.ralvelio.a900.printer.pinsafe.VoidPinsafeSalePrinterReceiptHelper;
import br.com.ralvelio.a900.printer.ticket.TicketLogPrinterReceiptHelper;
import br.com.ralvelio.a900.providers.VoidTransactionProvider;
import br.com.ralvelio.a900.ui.activities.RalvelioActivity;
import br.com.ralvelio.a900.ui.dialogs.SendReceiptDialog;
import br.com.ralvelio.a900.ui.drawable.ButtonPrimary;
import br.com.ralvelio.a900.ui.fragments.RalvelioFragment;
import br.com.ralvelio.a900.util.Currency;
import br.com.ralvelio.a900.vo.CardData;
import br.com.ralvelio.a900.vo.TransactionData;
import br.com.ralvelio.a900.vo.request.CreatePinsafeQrcodeRequestData;
import br.com.ralvelio.a900.vo.request.SendReceiptRequestData;
import br.com.ralvelio.a900.vo.response.CancelTransactionResponseData;
import br.com.ralvelio.a900.vo.response.InquiryPinsafeQrcodeResponseData;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.math.RoundingMode;

public class VoidTransactionResultApprovedFragment extends RalvelioFragment {

    /**
     * Cached in onActivityCreated and later read by the print and send worker threads and by the
     * send handler's alert dialog.
     */
    private Context context;
    private FragmentActivity fragmentActivity;
    /**
     * Holds the code returned by the last print helper, and only those helpers assign it. A helper
     * that throws leaves the earlier value in place, so a failed first print still reaches the
     * error branch because -1 is nonzero.
     */
    private int retPrint = -1;

    private Bitmap bitmapSignature;
    private PinValidationType pinValidationType;
    private byte[] signature;
    /**
     * Set only when both pinsafe argument keys are present. It selects the branch taken in the
     * send-dialog listener, in backToStart and in printReceipt.
     */
    private boolean isQrcodeTransaction;
    /**
     * Both pinsafe objects are filled only on the QR code path and stay null on the card path.
     */
    private InquiryPinsafeQrcodeResponseData inquiryPinsafeQrcodeResponseData;
    private CreatePinsafeQrcodeRequestData createPinsafeQrcodeRequestData;

    /**
     * Filled only on the card path when the capture type is not DIGITAL_ACCOUNT, and read by
     * printReceipt for the last four digits and the PAN.
     */
    private CardData cardData;
    /**
     * Comes from the arguments on the card path; on the QR code path it stays null until
     * backToStart creates one.
     */
    private TransactionData transactionData;

    /**
     * Three sibling panels, of which one is shown at a time: printReceipt shows llPrinting,
     * sendReceipt shows rlSendReceipt, and both handlers switch back to rlReceiptContent.
     */
    private LinearLayout llPrinting;
    private RelativeLayout rlReceiptContent;
    private TextView txtPrinting;

    private RelativeLayout rlSendReceipt;

    /**
     * Void response whose amount is in cents; the amount text divides it by 100.
     */
    private CancelTransactionResponseData responseData;

    /**
     * The no-argument Handler constructor binds to the looper of the thread that builds this
     * fragment, so the worker threads' messages are handled there and not on the worker.
     */
    private final HandlerPrintReceipt handlerPrintReceipt = new HandlerPrintReceipt(this);

    /**
     * Written by the sending thread and read by HandlerSendReceipt only after that thread has
     * posted its message.
     */
    private boolean sendReceiptSuccess = false;
    private final HandlerSendReceipt handlerSendReceipt = new HandlerSendReceipt(this);

    /**
     * Runs on the handler's looper after a print attempt and puts the screen back from the
     * printing panel to the receipt panel.
     */
    private static class HandlerPrintReceipt extends android.os.Handler {

        private final WeakReference<VoidTransactionResultApprovedFragment> weakReference;

        HandlerPrintReceipt(final VoidTransactionResultApprovedFragment context) {
            this.weakReference = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(final Message msg) {

            // The weak reference keeps a pending message from holding the fragment. A collected or
            // detached fragment makes the message a no-op, so no views are touched after removal.
            final VoidTransactionResultApprovedFragment fragment = weakReference.get();

            if (fragment != null && fragment.isAdded()) {
                // Any nonzero code is treated as a printer error: its description is shown in the
                // error color for 2000 ms before the panels switch back.
                if (fragment.retPrint != 0) {
                    fragment.txtPrinting.setText(PrinterErrorDescriptionHelper.printerStatusErrorCodeToString(fragment.retPrint));
                    fragment.txtPrinting.setTextColor(fragment.getResources().getColor(R.color.ralvelio_a920_sdk_printer_error));

                    // This Handler is created inside handleMessage, so the delayed runnable runs
                    // on the same looper as this handler.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The fragment can be detached during the two-second delay, so the
                            // check is repeated before its views are touched.
                            if (!fragment.isAdded()) {
                                return;
                            }
                            fragment.rlReceiptContent.setVisibility(View.VISIBLE);
                            fragment.llPrinting.setVisibility(View.GONE);
                            fragment.rlSendReceipt.setVisibility(View.GONE);

                            // Shows the back control again, since printReceipt hid it for the
                            // duration of the print.
                            fragment.getRalvelioActivity().changeBackVibility(View.VISIBLE);
                        }
                    }, 2000);
                } else {
                    // On success (code 0) the receipt panel returns at once, with no delay.
                    fragment.rlReceiptContent.setVisibility(View.VISIBLE);
                    fragment.llPrinting.setVisibility(View.GONE);
                    fragment.rlSendReceipt.setVisibility(View.GONE);

                    fragment.getRalvelioActivity().changeBackVibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Runs after a send attempt and reports success or failure in an alert dialog before returning
     * to the receipt panel.
     */
    private static class HandlerSendReceipt extends Handler {

        private final WeakReference<VoidTransactionResultApprovedFragment> weakReference;

        HandlerSendReceipt(final VoidTransactionResultApprovedFragment activity) {
            this.weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(final Message msg) {

            final VoidTransactionResultApprovedFragment fragment = weakReference.get();

            if (fragment != null && fragment.isAdded()) {
                final String message;

                // The message reflects only whether SendReceiptProcessor.execute returned without
                // throwing, because sendReceipt resets the flag to false before each attempt.
                if (fragment.sendReceiptSuccess) {
                    message = fragment.getResources().getString(R.string.ralvelio_a920_sdk_message_sending_receipt_success);
                } else {
                    message = fragment.getResources().getString(R.string.ralvelio_a920_sdk_message_error_sending_receipt);
                }

                // The dialog cannot be cancelled, so the panels and back control are restored only
                // through its OK button.
                new AlertDialog.Builder(fragment.context)
                        .setTitle(fragment.getResources().getString(R.string.ralvelio_a920_sdk_label_alert))
                        .setCancelable(false)
                        .setMessage(message)
                        .setPositiveButton(
                                "OK",
                                new DialogInterface.OnClickListener() {
                                    // Same restore sequence as the print handler: receipt panel
                                    // visible, the other two panels hidden, and back shown.
                                    public void onClick(DialogInterface dialog, int which) {
                                        fragment.rlReceiptContent.setVisibility(View.VISIBLE);
                                        fragment.llPrinting.setVisibility(View.GONE);
                                        fragment.rlSendReceipt.setVisibility(View.GONE);

                                        fragment.getRalvelioActivity().changeBackVibility(View.VISIBLE);
                                    }
                                }).show();
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.ralvelio_a920_sdk_fragment_transaction_result_approved, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Hides the soft keyboard on every resume, not just the first one.
        hideKeyboard();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final View screen = getView();
        final FragmentManager fragmentManager = getFragmentManager();
        this.context = getContext();
        this.fragmentActivity = getActivity();

        // When the view, fragment manager or activity is missing, only a toast is shown; no
        // listeners, panels or argument data get bound.
        if (screen == null || fragmentManager == null || getActivity() == null) {
            Toast.makeText(getActivity(), getString(R.string.ralvelio_a920_sdk_message_error_building_view), Toast.LENGTH_SHORT).show();
            return;
        }

        // The root view has to hold focus so that its key listener receives the hardware back key.
        screen.setFocusableInTouchMode(true);
        screen.requestFocus();
        screen.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the ACTION_DOWN of back is consumed and sent to backToStart; the matching
                // ACTION_UP and other keys return false and pass on.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    backToStart();

                    return true;
                }

                return false;
            }
        });

        // On the QR code path the dialog stays open and only a "not available" toast appears;
        // otherwise the dialog is dismissed before sending starts.
        final SendReceiptDialog.SendReceiptDialogListener dialogListener = new SendReceiptDialog.SendReceiptDialogListener() {
            @Override
            public void handleDialogClose(DialogInterface dialog, ReceiptSendingMethod method, String destination) {
                if (isQrcodeTransaction) {
                    Toast.makeText(getActivity(), getString(R.string.ralvelio_a920_sdk_message_feature_not_available), Toast.LENGTH_SHORT).show();
                } else {
                    dialog.dismiss();
                    sendReceipt(method, destination);
                }
            }
        };

        // The title view is looked up in the activity's layout, not in this fragment's view.
        final TextView textViewTitle = getActivity().findViewById(R.id.txtTitle);
        textViewTitle.setText(getString(R.string.ralvelio_a920_sdk_label_receipt));

        final TextView txtTransactionAmount = screen.findViewById(R.id.txtTransactionAmount);
        final TextView txtPaymentMethod = screen.findViewById(R.id.txtPaymentMethod);
        final TextView txtAdditionalData = screen.findViewById(R.id.txtAdditionalData);
        final TextView txtTransactionStatus;

        // The activity's own back action also routes to backToStart, so every exit reports to the
        // callback.
        getRalvelioActivity().enableBack(new RalvelioActivity.MainActivityListener() {
            @Override
            public void handle() {
                backToStart();
            }
        });

        final ImageView imageViewLogoChannel = screen.findViewById(R.id.imageViewLogoChannel);
        final Drawable logoChannelDrawable = getResources().getDrawable(R.drawable.ralvelio_a920_sdk_logo_channel);
        imageViewLogoChannel.setImageDrawable(logoChannelDrawable);

        llPrinting = screen.findViewById(R.id.llPrinting);
        rlReceiptContent = screen.findViewById(R.id.rlReceiptContent);
        txtPrinting = screen.findViewById(R.id.txtPrinting);

        rlSendReceipt = screen.findViewById(R.id.rlSendReceipt);
        txtTransactionStatus = screen.findViewById(R.id.txtTransactionStatus);

        // Despite its id, this button starts the receipt print.
        final Button btnManualTransaction = screen.findViewById(R.id.btnManualTransaction);
        btnManualTransaction.setBackground(ButtonPrimary.buildDrawable(fragmentActivity));
        btnManualTransaction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                printReceipt();
            }
        });

        final Button btnSendReceipt = screen.findViewById(R.id.btnSendReceipt);
        btnSendReceipt.setBackground(ButtonPrimary.buildDrawable(fragmentActivity));
        btnSendReceipt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SendReceiptDialog(getActivity(), dialogListener, TransactionStatusInquiryResponse.CANCELLED).show();
            }
        });

        // Signature capture is not offered here; the button only shows a "not available" toast.
        final Button btnRegisterSignature = screen.findViewById(R.id.btnRegisterSignature);
        btnRegisterSignature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getActivity(), getString(R.string.ralvelio_a920_sdk_message_feature_not_available), Toast.LENGTH_SHORT).show();
            }
        });

        final Button btnBack = screen.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToStart();
            }
        });

        final LinearLayout llSignatureRequired = screen.findViewById(R.id.llSignatureRequired);

        // Stays 0 only when there are no arguments, in which case the status text is never set.
        int messageTransactionVoided = 0;

        if (getArguments() != null) {
            final Bundle args = getArguments();

            // Both pinsafe keys must be present; if only one exists, the card path is taken and
            // reads VOID_RESPONSE_DATA instead.
            if (args.containsKey("INQUIRY_PINSAFE_RESPONSE_DATA") && args.containsKey("CREATE_PINSAFE_REQUEST_DATA")) {
                this.isQrcodeTransaction = true;
                this.inquiryPinsafeQrcodeResponseData = (InquiryPinsafeQrcodeResponseData) args.getSerializable("INQUIRY_PINSAFE_RESPONSE_DATA");
                this.createPinsafeQrcodeRequestData = (CreatePinsafeQrcodeRequestData) args.getSerializable("CREATE_PINSAFE_REQUEST_DATA");

                final String brandName = CardHelper.getBrandName(this.inquiryPinsafeQrcodeResponseData.getBrand());

                txtPaymentMethod.setText(
                        PaymentMethodHelper.buildPaymentTypeData(
                                createPinsafeQrcodeRequestData.getPaymentMethod(),
                                (short) createPinsafeQrcodeRequestData.getInstallmentsNumber()
                        )
                );

                txtTransactionAmount.setText(FormatHelper.getBrazilianCurrencyFormat(createPinsafeQrcodeRequestData.getAmount()));

                final String additionalData;

                // Card brands show the last four characters of the truncated number, so
                // "411111******1234" gives "Brand (final 1234)"; the substring needs at least four
                // characters.
                if (this.inquiryPinsafeQrcodeResponseData.getBrand() != Brand.RALVELIO) {
                    additionalData = String.format("%s (final %s)", brandName, this.inquiryPinsafeQrcodeResponseData.getTruncatedCardNumber()
                            .substring(this.inquiryPinsafeQrcodeResponseData.getTruncatedCardNumber()
                                    .length() - 4));
                } else {
                    // For the RALVELIO brand, the truncated card number field holds a phone
                    // number, shown after the channel name.
                    String channelName = this.context.getResources().getString(R.string.ralvelio_a920_sdk_channel_name);

                    additionalData = String.format("%s - %s", channelName, PhoneNumberHelper.formatRawPhoneNumber(this.inquiryPinsafeQrcodeResponseData
                            .getTruncatedCardNumber()));
                }

                txtAdditionalData.setText(additionalData);
                messageTransactionVoided = R.string.ralvelio_a920_sdk_message_sending_finish_void_sale;
            } else {
                // Card path: both objects come from the arguments under these keys.
                this.responseData = (CancelTransactionResponseData) args.getSerializable("VOID_RESPONSE_DATA");
                this.transactionData = (TransactionData) args.getSerializable("TRANSACTION_REQUEST_DATA");

                // Without transaction data, the method returns before the status text and the
                // amount are filled in.
                if (transactionData == null) {
                    return;
                }

                // A digital-account void stores a phone number in the card number field, so it is
                // formatted as one next to the channel name.
                if (this.transactionData.getCaptureType() == CaptureType.DIGITAL_ACCOUNT) {
                    String channelName = this.context.getResources().getString(R.string.ralvelio_a920_sdk_channel_name);

                    final String additionalData = String.format("%s - %s", channelName, PhoneNumberHelper.formatRawPhoneNumber(this.transactionData
                            .getCardNumber()));

                    txtAdditionalData.setText(additionalData);
                } else {
                    // CARD_DATA is read only for card captures; its last four PAN digits follow
                    // the brand name.
                    this.cardData = (CardData) args.getSerializable("CARD_DATA");
                    final String cardData = String.format("%s (final %s)", CardHelper.getBrandName(this.transactionData.getBrand()), this.cardData.getLast4Pan());

                    txtAdditionalData.setText(cardData);
                }

                // The amount in cents is divided by 100 to two decimals with HALF_EVEN, so 12345
                // becomes 123.45, which is masked as Brazilian reals and prefixed with "R$".
                txtTransactionAmount.setText("R$" + Currency.maskCurrency(new BigDecimal(this.responseData.getAmount())
                        .divide(new BigDecimal(100), 2, RoundingMode.HALF_EVEN).doubleValue(), Currency.BRAZILIAN_REAL));

                txtPaymentMethod.setText(
                        PaymentMethodHelper.buildPaymentTypeData(
                                this.transactionData.getPaymentMethod(),
                                (short) this.transactionData.getTotalInstallments()
                        )
                );

                // The two withdrawal methods get the void-withdrawal message; every other method,
                // like the QR code path, gets the void-sale message.
                if (this.transactionData.getPaymentMethod() == PaymentMethod.CARD_WITHDRAWAL || this.transactionData.getPaymentMethod() == PaymentMethod.MOBILE_NUMBER_WITHDRAWAL) {
                    messageTransactionVoided = R.string.ralvelio_a920_sdk_message_sending_finish_void_withdrawal;
                } else {
                    messageTransactionVoided = R.string.ralvelio_a920_sdk_message_sending_finish_void_sale;
                }
            }

            txtTransactionStatus.setText(getString(messageTransactionVoided));
        }
    }

    /**
     * Finishes the activity before notifying the callback, and copies the cancellation identifiers
     * into a TransactionData for it.
     */
    private void backToStart() {
        fragmentActivity.finish();

        final VoidTransactionCallback callback = VoidTransactionProvider.getInstance().getCallback();

        if (callback != null) {
            // The QR code path builds a fresh TransactionData with the amount, acquirer NSU,
            // authorization code and host timestamp; the host and terminal cancellation NSUs stay
            // unset.
            if (this.isQrcodeTransaction) {
                this.transactionData = new TransactionData();
                this.transactionData.setAmountCancellation(this.createPinsafeQrcodeRequestData.getAmount());
                this.transactionData.setNsuAcquirerCancellation(this.inquiryPinsafeQrcodeResponseData.getNsuAcquirer());
                this.transactionData.setAuthorizationCodeCancellation(this.inquiryPinsafeQrcodeResponseData.getAuthorizationCode());
                this.transactionData.setHostTimestampCancellation(this.inquiryPinsafeQrcodeResponseData.getTransactionTimestamp());
            } else {
                // The card path adds six cancellation fields to the TransactionData taken from the
                // arguments, so its original transaction fields are passed back unchanged.
                this.transactionData.setAmountCancellation(this.responseData.getAmount());
                this.transactionData.setNsuAcquirerCancellation(this.responseData.getNsuAcquirerCancellation());
                this.transactionData.setAuthorizationCodeCancellation(this.responseData.getAuthorizationCodeCancellation());
                this.transactionData.setNsuHostCancellation(this.responseData.getNsuHostCancellation());
                this.transactionData.setHostTimestampCancellation(this.responseData.getHostTimestampCancellation());
                this.transactionData.setNsuTerminalCancellation(this.responseData.getNsuTransactionCancellation());
            }

            // With no callback registered, backToStart only finishes the activity.
            callback.onSuccess(transactionData);
        }
    }

    /**
     * Any failure while setting the soft-input mode is swallowed, so a resume never fails because
     * of the keyboard.
     */
    private void hideKeyboard() {
        try {
            fragmentActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } catch (Throwable ex) {
            // ignora
        }
    }

    /**
     * Switches to the printing panel, hides back so the user cannot leave mid-print, and runs the
     * printer off the UI thread.
     */
    private void printReceipt() {
        rlReceiptContent.setVisibility(View.GONE);
        llPrinting.setVisibility(View.VISIBLE);
        rlSendReceipt.setVisibility(View.GONE);

        txtPrinting.setText(getString(R.string.ralvelio_a920_sdk_message_printing));
        txtPrinting.setTextColor(getResources().getColor(R.color.ralvelio_a920_sdk_text_color));

        getRalvelioActivity().changeBackVibility(View.GONE);

        final Thread threadPrinting = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Helper choice: QR code voids use the pinsafe receipt, digital-account voids
                    // use their own receipt, and card voids use either the ticket-log or the
                    // standard card receipt.
                    if (isQrcodeTransaction) {
                        retPrint = VoidPinsafeSalePrinterReceiptHelper.printCustomerReceipt(context, createPinsafeQrcodeRequestData, inquiryPinsafeQrcodeResponseData);
                    } else if (transactionData.getCaptureType() == CaptureType.DIGITAL_ACCOUNT) {
                        retPrint = VoidDigitalAccountPrinterReceiptHelper.printCustomerReceipt(context, transactionData, responseData);
                    } else {
                        // Only TICKET_LOG and GOOD_CARD brands check the first ten PAN digits as a
                        // number, so "1234567890123456" is passed as 1234567890. Other brands skip
                        // the PAN parse and are never ticket-log.
                        final boolean isTicketLogTransaction = transactionData.getBrand() == Brand.TICKET_LOG || transactionData.getBrand() == Brand.GOOD_CARD
                                ? TicketLogReceiptHelper.isTicketLogReceipt(context,
                                Long.parseLong(cardData.getPan().substring(0, 10))) : false;

                        // The ticket-log receipt also needs a stored customer receipt. It prints
                        // the void response's customer receipt using the original host timestamp
                        // and NSU plus the cancellation authorization code.
                        if (isTicketLogTransaction && transactionData.getCustomerReceipt() != null) {
                            retPrint = TicketLogPrinterReceiptHelper.printCustomerReceipt(context, transactionData.getHostTimestamp(),
                                    String.valueOf(transactionData.getNsuRalvelio()),
                                    responseData.getAuthorizationCodeCancellation(), responseData.getCustomerReceipt(), false);
                        } else {
                            retPrint = VoidCardSalePrinterReceiptHelper.printCustomerReceipt(context, cardData, transactionData, responseData);
                        }
                    }
                } catch (Throwable ex) {
                    ex.printStackTrace();
                } finally {
                    // The message is sent in finally, so the UI comes back from the printing panel
                    // whether or not the print succeeded.
                    handlerPrintReceipt.sendMessage(handlerPrintReceipt.obtainMessage());
                }
            }
        });

        threadPrinting.start();
    }

    /**
     * Shows the sending panel, hides back, and sends the receipt on a worker thread; the QR code
     * path never reaches here.
     */
    private void sendReceipt(final ReceiptSendingMethod method, final String destination) {
        this.rlReceiptContent.setVisibility(View.GONE);
        this.rlSendReceipt.setVisibility(View.VISIBLE);
        this.llPrinting.setVisibility(View.GONE);

        getRalvelioActivity().changeBackVibility(View.GONE);

        // Resetting before each attempt means a send that throws reports failure even after an
        // earlier success.
        this.sendReceiptSuccess = false;

        final Thread threadSending = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The request pairs the original transaction's NSUs and payment method with
                    // the cancellation timestamp from the void response.
                    final SendReceiptRequestData sendReceiptRequestData = new SendReceiptRequestData();
                    sendReceiptRequestData.setDestination(destination);
                    sendReceiptRequestData.setMethod(method);
                    sendReceiptRequestData.setNsuRalvelio(transactionData.getNsuRalvelio());
                    sendReceiptRequestData.setNsuTransaction(transactionData.getNsuTerminal());
                    sendReceiptRequestData.setPaymentMethod(transactionData.getPaymentMethod());
                    sendReceiptRequestData.setTransactionTimestamp(responseData.getTransactionTimestampCancellation());

                    // The processor also gets the terminal serial number, app version and logical
                    // key indexes from getSdk.
                    final SendReceiptProcessor sendReceiptProcessor = new SendReceiptProcessor(
                            context, getSdk().getSerialNumber(context), getSdk().getAppVersion(context),
                            getSdk().getTerminalLogicalKeysIndexes(context), sendReceiptRequestData
                    );

                    // execute runs synchronously on this worker thread, so the success flag is set
                    // only if it returns without throwing.
                    sendReceiptProcessor.execute();

                    sendReceiptSuccess = true;
                } catch (Throwable ex) {
                    ex.printStackTrace();
                } finally {
                    // Posted in finally, so the result dialog appears after both success and
                    // failure.
                    handlerSendReceipt.sendMessage(handlerSendReceipt.obtainMessage());
                }
            }
        });

        threadSending.start();
    }

    /**
     * Gera um bitmap de uma view
     */
    public static Bitmap getBitmapFromView(View view) {
        //Define a bitmap with the same size as the view
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        //Bind a canvas to it
        Canvas canvas = new Canvas(returnedBitmap);
        // Get the view's background
        Drawable bgDrawable = view.getBackground();

        // The view needs a nonzero measured size, because Bitmap.createBitmap throws
        // IllegalArgumentException for a zero width or height. Filling first with the background
        // or white keeps transparent parts of the view from staying transparent in the ARGB_8888
        // bitmap.
        if (bgDrawable != null)
            //has background drawable, then draw it on the canvas
            bgDrawable.draw(canvas);
        else
            //does not have background drawable, then draw white background on the canvas
            canvas.drawColor(Color.WHITE);

        // draw the view on the canvas
        view.draw(canvas);

        //return the bitmap
        return returnedBitmap;
    }
}
