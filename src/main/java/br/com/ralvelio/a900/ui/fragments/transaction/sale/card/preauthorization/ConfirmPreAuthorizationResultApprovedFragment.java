/*
 * Shows the receipt screen after a pre-authorization confirmation is approved, filling it from the
 * serialized response, transaction and card data passed in the fragment arguments. Printing and
 * sending a receipt each run on a worker thread that stores its outcome in a field (retPrint or
 * sendReceiptSuccess) and then posts an empty message to a Handler, which reads that field and
 * puts the receipt layout and the activity's back control back. While either job runs, the receipt
 * content is hidden and the back control is gone. Leaving by the back key, the activity's back
 * action or the back button finishes the activity and, when a callback is registered, copies the
 * confirmation fields from the response into the transaction data and hands it to onSuccess.
 */
package br.com.ralvelio.a900.ui.fragments.transaction.sale.card.preauthorization;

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
import br.com.ralvelio.a900.callbacks.ConfirmPreAuthorizationCallback;
import br.com.ralvelio.a900.enums.Brand;
import br.com.ralvelio.a900.enums.CaptureType;
import br.com.ralvelio.a900.enums.ReceiptSendingMethod;
import br.com.ralvelio.a900.enums.TransactionStatusInquiryResponse;
import br.com.ralvelio.a900.helpers.CardHelper;
import br.com.ralvelio.a900.helpers.FormatHelper;
import br.com.ralvelio.a900.helpers.PaymentMethodHelper;
import br.com.ralvelio.a900.helpers.PrinterErrorDescriptionHelper;
import br.com.ralvelio.a900.helpers.TicketLogReceiptHelper;
import br.com.ralvelio.a900.internal.processors.SendReceiptProcessor;
import br.com.ralvelio.a900.printer.general.PreAuthorizationConfirmationPrinterReceiptHelper;
import br.com.ralvelio.a900.printer.ticket.TicketLogPrinterReceiptHelper;
import br.com.ralvelio.a900.providers.ConfirmPreAuthorizationProvider;
import br.com.ralvelio.a900.ui.activities.RalvelioActivity;
import br.com.ralvelio.a900.ui.dialogs.SendReceiptDialog;
import br.com.ralvelio.a900.ui.fragments.RalvelioFragment;
import br.com.ralvelio.a900.vo.CardData;
import br.com.ralvelio.a900.vo.TransactionData;
import br.com.ralvelio.a900.vo.request.SendReceiptRequestData;
import br.com.ralvelio.a900.vo.response.ConfirmPreAuthorizationResponseData;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.math.RoundingMode;

public class ConfirmPreAuthorizationResultApprovedFragment extends RalvelioFragment {

    private RelativeLayout rlSendReceipt;
    private RelativeLayout rlReceiptContent;
    private TextView txtPrinting;
    private LinearLayout llPrinting;
    private Context context;
    private FragmentActivity fragmentActivity;
    /**
     * Written by the print thread and read by HandlerPrintReceipt, which treats every value other
     * than 0 as a failure; starting at -1 means a first print whose call throws before returning
     * is shown as an error.
     */
    private int retPrint = -1;
    private TransactionData transactionData;
    private ConfirmPreAuthorizationResponseData responseData;
    /**
     * The handler keeps only a weak reference to the fragment, so a message still queued after the
     * screen closes does not keep it alive. Its messages are handled on the looper of the thread
     * that creates the fragment, which is what lets it touch views.
     */
    private final HandlerPrintReceipt handlerPrintReceipt = new HandlerPrintReceipt(this);
    /**
     * Reset to false before each send and set to true only when the processor returns without
     * throwing, so any exception leaves it false for HandlerSendReceipt.
     */
    private boolean sendReceiptSuccess = false;
    private final HandlerSendReceipt handlerSendReceipt = new HandlerSendReceipt(this);

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final View view = getView();
        final FragmentManager fragmentManager = getFragmentManager();
        context = getContext();
        fragmentActivity = getActivity();
        // The screen is only built when the view, fragment manager and activity all exist;
        // otherwise only an error toast is shown.
        if (view != null && fragmentManager != null && getActivity() != null) {

            // The view must be focusable and focused for the key listener to receive the back key;
            // returning true consumes the key-down so the activity does not also handle it.
            view.setFocusableInTouchMode(true);
            view.requestFocus();
            view.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int i, KeyEvent keyEvent) {
                    if (i == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        backToStart();
                        return true;
                    }
                    return false;
                }
            });

            // The dialog is dismissed before the send starts, so the sending layout is not covered
            // by it.
            SendReceiptDialog.SendReceiptDialogListener listener = new SendReceiptDialog.SendReceiptDialogListener() {
                @Override
                public void handleDialogClose(DialogInterface dialog, ReceiptSendingMethod method, String destination) {
                    dialog.dismiss();
                    sendReceipt(method, destination);
                }
            };

            TextView txtTitle = getActivity().findViewById(R.id.txtTitle);
            txtTitle.setText(getString(R.string.ralvelio_a920_sdk_label_receipt));

            TextView txtTransactionAmount = view.findViewById(R.id.txtTransactionAmount);
            TextView txtPaymentMethod = view.findViewById(R.id.txtPaymentMethod);
            TextView txtAdditionalData = view.findViewById(R.id.txtAdditionalData);

            getRalvelioActivity().enableBack(new RalvelioActivity.MainActivityListener() {
                @Override
                public void handle() {
                    backToStart();
                }
            });

            ImageView imageViewLogoChannel = view.findViewById(R.id.imageViewLogoChannel);
            imageViewLogoChannel.setImageDrawable(getResources().getDrawable(R.drawable.ralvelio_a920_sdk_logo_channel));

            llPrinting = view.findViewById(R.id.llPrinting);
            rlReceiptContent = view.findViewById(R.id.rlReceiptContent);

            txtPrinting = view.findViewById(R.id.txtPrinting);
            rlSendReceipt = view.findViewById(R.id.rlSendReceipt);

            TextView txtTransactionStatus = view.findViewById(R.id.txtTransactionStatus);
            txtTransactionStatus.setText(getString(R.string.ralvelio_a920_sdk_message_sending_finish_sale));

            Button btnManualTransaction = view.findViewById(R.id.btnManualTransaction);
            btnManualTransaction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    printReceipt();
                }
            });

            Button btnSendReceipt = view.findViewById(R.id.btnSendReceipt);
            btnSendReceipt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is opened with the PENDING_CAPTURE status.
                    SendReceiptDialog dialog = new SendReceiptDialog(getActivity(), listener, TransactionStatusInquiryResponse.PENDING_CAPTURE);
                    dialog.show();
                }
            });

            Button btnRegisterSignature = view.findViewById(R.id.btnRegisterSignature);
            btnRegisterSignature.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(getActivity(), getString(R.string.ralvelio_a920_sdk_message_feature_not_available), Toast.LENGTH_SHORT).show();
                }
            });

            Button btnBack = view.findViewById(R.id.btnBack);
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    backToStart();
                }
            });

            Bundle bundle = getArguments();
            if (bundle != null) {
                // These keys must match the ones the caller used when it filled the arguments;
                // responseData and transactionData are also kept in fields for printing, sending
                // and backToStart.
                responseData = (ConfirmPreAuthorizationResponseData) bundle.getSerializable("CONFIRM_RESPONSE_DATA");
                transactionData = (TransactionData) bundle.getSerializable("TRANSACTION_REQUEST_DATA");
                CardData cardData = (CardData) bundle.getSerializable("CARD_DATA");
                // The amount is in cents and is divided by 100 at scale 2, so 12345 becomes 123.45
                // before currency formatting; for whole-cent input the HALF_EVEN rounding never
                // changes the result.
                txtTransactionAmount.setText(FormatHelper.getBrazilianCurrencyFormat(
                        new BigDecimal(transactionData.getAmount()).divide(new BigDecimal(100), 2, RoundingMode.HALF_EVEN)));
                txtPaymentMethod.setText(PaymentMethodHelper.buildPaymentTypeData(transactionData.getPaymentMethod(), (short) transactionData.getTotalInstallments()));
                // With card data the brand name and the last four PAN digits go through a format
                // string; without it only the brand name is shown.
                txtAdditionalData.setText(cardData != null ?
                        getString(R.string.ralvelio_a920_sdk_label_card_information, CardHelper.getBrandName(responseData.getBrand()), cardData.getLast4Pan()) :
                        CardHelper.getBrandName(responseData.getBrand()));
            }

        } else {
            Toast.makeText(getActivity(), getString(R.string.ralvelio_a920_sdk_message_error_building_view), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Any failure, for example a missing activity, is swallowed, since hiding the keyboard is not
     * required for the screen to work.
     */
    private void hideKeyboard() {
        try {
            fragmentActivity.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } catch (final Throwable ignored) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        hideKeyboard();
    }

    /**
     * Renders the view at its current width and height into an ARGB_8888 bitmap. The background,
     * or plain white when there is none, is drawn first so areas the view leaves empty are not
     * transparent. A view with a width or height of 0 makes Bitmap.createBitmap throw.
     */
    public static Bitmap getBitmapFromView(View view) {
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);

        Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null) {
            bgDrawable.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE);
        }
        view.draw(canvas);
        return returnedBitmap;
    }

    /**
     * Swaps to the printing layout and hides the back control so the screen cannot be left while
     * the printer thread runs.
     */
    private void printReceipt() {
        rlReceiptContent.setVisibility(View.GONE);
        llPrinting.setVisibility(View.VISIBLE);
        rlSendReceipt.setVisibility(View.GONE);
        txtPrinting.setText(getString(R.string.ralvelio_a920_sdk_message_printing));
        txtPrinting.setTextColor(getResources().getColor(R.color.ralvelio_a920_sdk_text_color));
        getRalvelioActivity().changeBackVibility(View.GONE);
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Ticket Log / Good Card receipts are printed from the acquirer's own customer receipt
                    if (transactionData.getCaptureType() != CaptureType.DIGITAL_ACCOUNT &&
                            (transactionData.getBrand() == Brand.TICKET_LOG || transactionData.getBrand() == Brand.GOOD_CARD) &&
                            TicketLogReceiptHelper.isTicketLogReceipt(context, Integer.parseInt(transactionData.getCardNumber().substring(0, 10))) &&
                            transactionData.getCustomerReceipt() != null) {
                        retPrint = TicketLogPrinterReceiptHelper.printCustomerReceipt(
                                context, transactionData.getHostTimestamp(), String.valueOf(transactionData.getNsuRalvelio()), transactionData.getAuthorizationCode(), transactionData.getCustomerReceipt(), false);
                    } else {
                        retPrint = PreAuthorizationConfirmationPrinterReceiptHelper.printCustomerReceipt(context, transactionData, false);
                    }
                } catch (final Throwable t) {
                    t.printStackTrace();
                } finally {
                    // The message is posted in finally so the layout is restored whether printing
                    // returned or threw.
                    handlerPrintReceipt.sendMessage(handlerPrintReceipt.obtainMessage());
                }
            }
        });
        t.start();
    }

    /**
     * Shows the sending layout, hides the back control and sends the receipt from a worker thread,
     * using the transaction's NSU values, payment method and host timestamp together with the
     * chosen method and destination.
     */
    private void sendReceipt(final ReceiptSendingMethod method, final String destination) {
        rlReceiptContent.setVisibility(View.GONE);
        rlSendReceipt.setVisibility(View.VISIBLE);
        llPrinting.setVisibility(View.GONE);
        getRalvelioActivity().changeBackVibility(View.GONE);
        sendReceiptSuccess = false;
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    SendReceiptRequestData requestData = new SendReceiptRequestData();
                    requestData.setDestination(destination);
                    requestData.setMethod(method);
                    requestData.setNsuRalvelio(transactionData.getNsuRalvelio());
                    requestData.setNsuTransaction(transactionData.getNsuTerminal());
                    requestData.setPaymentMethod(transactionData.getPaymentMethod());
                    requestData.setTransactionTimestamp(transactionData.getHostTimestamp());
                    SendReceiptProcessor processor = new SendReceiptProcessor(context,
                            getSdk().getSerialNumber(context), getSdk().getAppVersion(context),
                            getSdk().getTerminalLogicalKeysIndexes(context), requestData);
                    // execute runs on this worker thread, so the success flag is only set once it
                    // has returned.
                    processor.execute();
                    sendReceiptSuccess = true;
                } catch (final Throwable t) {
                    t.printStackTrace();
                } finally {
                    // Posting in finally means the result alert always appears, reporting failure
                    // when the flag stayed false.
                    handlerSendReceipt.sendMessage(handlerSendReceipt.obtainMessage());
                }
            }
        });
        t.start();
    }

    /**
     * finish() only asks the activity to close, so the callback below still runs. The transaction
     * data is updated from the response only when a callback is registered, and the same object is
     * then passed to onSuccess.
     */
    private void backToStart() {
        fragmentActivity.finish();

        ConfirmPreAuthorizationCallback callback = ConfirmPreAuthorizationProvider.getInstance().getCallback();
        if (callback != null) {
            transactionData.setNsuPreAuthorizationConfirmationAcquirer(responseData.getNsuAcquirer());
            transactionData.setAuthCodePreAuthorizationConfirmation(responseData.getAuthorizationCode());
            transactionData.setBrand(responseData.getBrand());
            transactionData.setPreAuthorizationConfirmationTimestamp(responseData.getTransactionTimestamp());
            transactionData.setHostTimestamp(responseData.getHostTimestamp());
            callback.onSuccess(transactionData);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ralvelio_a920_sdk_fragment_transaction_result_approved, container, false);
    }

    /**
     * Turns the stored print result into UI: 0 restores the receipt layout and back control at
     * once, while any other code is first shown as a printer error in the error colour for 2000
     * ms.
     */
    private static class HandlerPrintReceipt extends Handler {
        private final WeakReference<ConfirmPreAuthorizationResultApprovedFragment> weakReference;

        HandlerPrintReceipt(final ConfirmPreAuthorizationResultApprovedFragment dialog) {
            this.weakReference = new WeakReference<>(dialog);
        }

        @Override
        public void handleMessage(final Message msg) {
            final ConfirmPreAuthorizationResultApprovedFragment fragment = weakReference.get();
            if (fragment != null) {
                if (fragment.retPrint != 0) {
                    fragment.txtPrinting.setText(PrinterErrorDescriptionHelper.printerStatusErrorCodeToString(fragment.retPrint));
                    fragment.txtPrinting.setTextColor(fragment.getResources().getColor(R.color.ralvelio_a920_sdk_printer_error));

                    // The delay lets the error text stay readable before the receipt content
                    // replaces the printing layout.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fragment.rlReceiptContent.setVisibility(View.VISIBLE);
                            fragment.llPrinting.setVisibility(View.GONE);
                            fragment.rlSendReceipt.setVisibility(View.GONE);
                            fragment.getRalvelioActivity().changeBackVibility(View.VISIBLE);
                        }
                    }, 2000);
                } else {
                    fragment.rlReceiptContent.setVisibility(View.VISIBLE);
                    fragment.llPrinting.setVisibility(View.GONE);
                    fragment.rlSendReceipt.setVisibility(View.GONE);
                    fragment.getRalvelioActivity().changeBackVibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Shows the send result in an alert that cannot be cancelled, so the receipt layout and back
     * control come back only when OK is pressed.
     */
    private static class HandlerSendReceipt extends Handler {
        private final WeakReference<ConfirmPreAuthorizationResultApprovedFragment> weakReference;

        HandlerSendReceipt(final ConfirmPreAuthorizationResultApprovedFragment dialog) {
            this.weakReference = new WeakReference<>(dialog);
        }

        @Override
        public void handleMessage(final Message msg) {
            final ConfirmPreAuthorizationResultApprovedFragment fragment = weakReference.get();
            if (fragment != null) {
                String message;
                if (fragment.sendReceiptSuccess) {
                    message = fragment.getResources().getString(R.string.ralvelio_a920_sdk_message_sending_receipt_success);
                } else {
                    message = fragment.getResources().getString(R.string.ralvelio_a920_sdk_message_error_sending_receipt);
                }
                new AlertDialog.Builder(fragment.context)
                        .setTitle(fragment.getResources().getString(R.string.ralvelio_a920_sdk_label_alert))
                        .setCancelable(false)
                        .setMessage(message)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                fragment.rlReceiptContent.setVisibility(View.VISIBLE);
                                fragment.llPrinting.setVisibility(View.GONE);
                                fragment.rlSendReceipt.setVisibility(View.GONE);
                                fragment.getRalvelioActivity().changeBackVibility(View.VISIBLE);
                            }
                        })
                        .show();
            }
        }
    }
}
