/*
 * Shows the receipt screen for an approved transaction and lets the operator print the customer
 * receipt, send it, or leave. onActivityCreated reads the argument bundle and picks one of four
 * flows: withdrawal QR, Pix QR, Pinsafe QR, or a card or mobile-number sale. It fills the labels
 * and sets the flags and data fields that printReceipt, sendReceipt and backToStart read later, so
 * it must run before any of them. Printing and sending run on background threads. Each thread
 * posts to a weak-reference handler that restores the receipt panel. Leaving finishes the activity
 * and hands a TransactionData to the callback held by TransactionProvider.
 */
package br.com.ralvelio.a900.ui.fragments.transaction;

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
import br.com.ralvelio.a900.callbacks.TransactionCallback;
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
import br.com.ralvelio.a900.printer.general.CardSalePrinterReceiptHelper;
import br.com.ralvelio.a900.printer.general.DigitalAccountPrinterReceiptHelper;
import br.com.ralvelio.a900.printer.pinsafe.PinsafeSalePrinterReceiptHelper;
import br.com.ralvelio.a900.printer.pix.PixSalePrinterReceiptHelper;
import br.com.ralvelio.a900.printer.tecban.TecbanWithdrawalPrinterReceiptHelper;
import br.com.ralvelio.a900.printer.ticket.TicketLogPrinterReceiptHelper;
import br.com.ralvelio.a900.providers.TransactionProvider;
import br.com.ralvelio.a900.ui.activities.RalvelioActivity;
import br.com.ralvelio.a900.ui.dialogs.SendReceiptDialog;
import br.com.ralvelio.a900.ui.drawable.ButtonPrimary;
import br.com.ralvelio.a900.ui.fragments.RalvelioFragment;
import br.com.ralvelio.a900.util.Utilities;
import br.com.ralvelio.a900.vo.CardData;
import br.com.ralvelio.a900.vo.TransactionData;
import br.com.ralvelio.a900.vo.request.CreatePinsafeQrcodeRequestData;
import br.com.ralvelio.a900.vo.request.CreatePixQrcodeRequestData;
import br.com.ralvelio.a900.vo.request.SendCardTransactionRequestData;
import br.com.ralvelio.a900.vo.request.SendMobileNumberTransactionRequestData;
import br.com.ralvelio.a900.vo.request.SendReceiptRequestData;
import br.com.ralvelio.a900.vo.response.InquiryPinsafeQrcodeResponseData;
import br.com.ralvelio.a900.vo.response.InquiryPixQrcodeResponseData;
import br.com.ralvelio.a900.vo.response.InquiryTecbanWithdrawalQrcodeResponseData;
import br.com.ralvelio.a900.vo.response.SendTransactionResponseData;

import java.lang.ref.WeakReference;

/**
 * Holds three mutually exclusive panels: receipt content, printing progress and sending progress.
 * Each action shows one of them and hides the other two. The handlers switch back to the receipt
 * panel when the background work ends.
 */
public class TransactionResultApprovedFragment extends RalvelioFragment {

    /**
     * Dados entrada cliente
     */

    private InquiryPixQrcodeResponseData inquiryPixQrcodeResponseData;
    /**
     * Set only in the withdrawal flow, which onActivityCreated checks first.
     */
    private InquiryTecbanWithdrawalQrcodeResponseData inquiryTecbanWithdrawalQrcodeResponseData;
    /**
     * Filled only when the bundle carries both Pinsafe keys, together with
     * createPinsafeQrcodeRequestData.
     */
    private InquiryPinsafeQrcodeResponseData inquiryPinsafeQrcodeResponseData;
    private CreatePixQrcodeRequestData createPixQrcodeRequestData;
    /**
     * Besides choosing the Pinsafe branch in printing and in backToStart, this flag makes the
     * send-receipt button show a "not available" toast instead of the dialog.
     */
    private boolean isPinsafeTransaction = false;
    private CreatePinsafeQrcodeRequestData createPinsafeQrcodeRequestData;
    /**
     * Because onActivityCreated uses an else-if chain, at most one of the three flow flags is
     * true. When all are false, the card or mobile sale path is assumed.
     */
    private boolean isTecbanWithdrawalTransaction = false;
    private boolean isPixTransaction = false;
    /**
     * Decides card versus digital-account in both onActivityCreated and printReceipt. A null or
     * empty value means card, and any other value means mobile number.
     */
    private String mobileNumberFormatted;
    /**
     * Read only from the sale branch of the bundle. sendReceipt reads its NSU values whatever the
     * flow.
     */
    private SendTransactionResponseData responseData;
    /**
     * Stays null on the mobile-number path. backToStart copies the card-only fields (AID,
     * application name, ARQC, customer name) only when it is non-null.
     */
    private SendCardTransactionRequestData cardRequestData;
    private SendMobileNumberTransactionRequestData cellphoneRequestData;
    private PaymentMethod paymentMethod;
    private CardData cardData;
    private byte[] signature;
    private PinValidationType pinValidationType;
    private Bitmap bitmapSignature;
    /**
     * Set in every branch of onActivityCreated and sent with the receipt request, so a receipt is
     * tied to the transaction time of its flow.
     */
    private long transactionTimestamp;

    /**
     * Dados do sistema
     */
    private int retPrint = -1;
    /**
     * Captured in onActivityCreated and later used by the background threads and the alert dialog,
     * so these need onActivityCreated to have run.
     */
    private Context context;
    /**
     * Kept so backToStart and hideKeyboard can reach the activity without calling getActivity
     * again.
     */
    private FragmentActivity fragmentActivity;

    /**
     * Objetos da tela
     */
    private LinearLayout llPrinting;
    /**
     * The four panel views are stored as fields because the static handlers change their
     * visibility after the background work ends.
     */
    private RelativeLayout rlReceiptContent;
    private TextView txtPrinting;
    private RelativeLayout rlSendReceipt;

    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that creates the fragment. handleMessage therefore runs there and not on the print thread.
     */
    private final TransactionResultApprovedFragment.HandlerPrintReceipt handlerPrintReceipt = new TransactionResultApprovedFragment.HandlerPrintReceipt(this);

    /**
     * Static, with a weak reference to the fragment, so a message still in the queue does not keep
     * a finished fragment in memory.
     */
    private static class HandlerPrintReceipt extends Handler {

        private final WeakReference<TransactionResultApprovedFragment> weakReference;

        HandlerPrintReceipt(TransactionResultApprovedFragment fragment) {
            this.weakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the fragment has already been collected, the message is dropped and nothing on
            // screen changes.
            final TransactionResultApprovedFragment fragment = this.weakReference.get();
            if (fragment != null) {
                // On a non-zero printer code, the error text replaces the "printing" text in
                // red-tinted color. The panels stay as they are for two seconds before the receipt
                // view returns.
                if (fragment.retPrint != 0) {
                    String errorDescription = PrinterErrorDescriptionHelper.printerStatusErrorCodeToString(fragment.retPrint);
                    fragment.txtPrinting.setText(errorDescription);
                    fragment.txtPrinting.setTextColor(fragment.getResources().getColor(R.color.ralvelio_a920_sdk_printer_error));
                    fragment.txtPrinting.setVisibility(View.VISIBLE);

                    // The delay gives the operator 2000 ms to read the printer error while the
                    // back control is still hidden. The restore steps then match the success
                    // branch.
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
                    // On success the receipt content returns at once and the back control is shown
                    // again, undoing what printReceipt hid.
                    fragment.rlReceiptContent.setVisibility(View.VISIBLE);
                    fragment.llPrinting.setVisibility(View.GONE);
                    fragment.rlSendReceipt.setVisibility(View.GONE);
                    fragment.getRalvelioActivity().changeBackVibility(View.VISIBLE);
                }
            }

        }
    }

    /**
     * Reset to false by sendReceipt before each attempt. It becomes true only after
     * SendReceiptProcessor.execute returns without throwing, so any exception leaves it false and
     * produces the error message.
     */
    private boolean sendReceiptSuccess = false;
    /**
     * Same weak-reference pattern as handlerPrintReceipt, bound to the looper of the constructing
     * thread.
     */
    private final TransactionResultApprovedFragment.HandlerSendReceipt handlerSendReceipt = new TransactionResultApprovedFragment.HandlerSendReceipt(this);

    private static class HandlerSendReceipt extends Handler {

        private final WeakReference<TransactionResultApprovedFragment> weakReference;

        HandlerSendReceipt(TransactionResultApprovedFragment fragment) {
            this.weakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            final TransactionResultApprovedFragment fragment = this.weakReference.get();
            if (fragment != null) {

                // Picks the success or error text from the flag set by the sending thread. The
                // alert therefore reports the result of the most recent attempt.
                String message = fragment.sendReceiptSuccess ? fragment.getResources().getString(R.string.ralvelio_a920_sdk_message_sending_receipt_success) :
                        fragment.getResources().getString(R.string.ralvelio_a920_sdk_message_error_sending_receipt);

                // The dialog cannot be cancelled, so only its OK button restores the receipt panel
                // and the back control. Until it is pressed, the sending panel stays visible.
                new AlertDialog.Builder(fragment.context)
                        .setTitle(fragment.getResources().getString(R.string.ralvelio_a920_sdk_label_alert))
                        .setCancelable(false)
                        .setMessage(message)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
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
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The view and fragment manager are read first. If either is missing, or the activity is
        // null, the else branch shows an error toast and wires nothing.
        final View view = this.getView();
        final FragmentManager fm = getFragmentManager();

        this.context = this.getContext();
        this.fragmentActivity = this.getActivity();

        if (view != null && fm != null && this.getActivity() != null) {

            // The view has to be focusable and focused for the key listener below to receive
            // hardware key events.
            view.setFocusableInTouchMode(true);
            view.requestFocus();
            view.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Reacts only to ACTION_DOWN of the back key, so one press runs backToStart
                    // once instead of on both down and up. Returning true consumes the event.
                    if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                        backToStart();
                        return true;
                    }
                    return false;
                }
            });

            // Closes the dialog first, then starts sending with the method and destination the
            // user chose.
            final SendReceiptDialog.SendReceiptDialogListener listener = new SendReceiptDialog.SendReceiptDialogListener() {
                @Override
                public void handleDialogClose(DialogInterface dialog, ReceiptSendingMethod method, String destination) {
                    dialog.dismiss();
                    sendReceipt(method, destination);
                }
            };

            // The title view lives in the activity layout, not in this fragment's view, so it is
            // looked up through the activity.
            TextView txtTitle = this.getActivity().findViewById(R.id.txtTitle);
            txtTitle.setText(this.getString(R.string.ralvelio_a920_sdk_label_receipt));
            // The activity's own back control is routed to backToStart, so every way out reports
            // the transaction to the callback.
            this.getRalvelioActivity().enableBack(new RalvelioActivity.MainActivityListener() {
                @Override
                public void handle() {
                    backToStart();
                }
            });

            ImageView imageViewLogoChannel = view.findViewById(R.id.imageViewLogoChannel);
            imageViewLogoChannel.setImageDrawable(getResources().getDrawable(R.drawable.ralvelio_a920_sdk_logo_channel));

            this.llPrinting = view.findViewById(R.id.llPrinting);
            this.rlReceiptContent = view.findViewById(R.id.rlReceiptContent);
            this.txtPrinting = view.findViewById(R.id.txtPrinting);
            this.rlSendReceipt = view.findViewById(R.id.rlSendReceipt);

            final TextView txtTransactionStatus = view.findViewById(R.id.txtTransactionStatus);
            final TextView txtTransactionAmount = view.findViewById(R.id.txtTransactionAmount);
            final TextView txtPaymentMethod = view.findViewById(R.id.txtPaymentMethod);
            final TextView txtAdditionalData = view.findViewById(R.id.txtAdditionalData);

            // The manual-transaction button starts the customer receipt print.
            final Button btnManualTransaction = view.findViewById(R.id.btnManualTransaction);
            btnManualTransaction.setBackground(ButtonPrimary.buildDrawable(context));
            btnManualTransaction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    printReceipt();
                }
            });
            final Button btnSendReceipt = view.findViewById(R.id.btnSendReceipt);
            btnSendReceipt.setBackground(ButtonPrimary.buildDrawable(context));
            btnSendReceipt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Pinsafe transactions cannot send receipts from here, so only a toast is
                    // shown. Every other flow opens the dialog marked as approved.
                    if (isPinsafeTransaction) {
                        Toast.makeText(getActivity(), getString(R.string.ralvelio_a920_sdk_message_feature_not_available), Toast.LENGTH_SHORT).show();
                    } else {
                        new SendReceiptDialog(getActivity(), listener, TransactionStatusInquiryResponse.APPROVED).show();
                    }
                }
            });
            // The signature button is wired only to a "not available" toast.
            Button button = view.findViewById(R.id.btnRegisterSignature);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toast.makeText(getActivity(), getString(R.string.ralvelio_a920_sdk_message_feature_not_available), Toast.LENGTH_SHORT).show();
                }
            });
            Button btnBack = view.findViewById(R.id.btnBack);
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    backToStart();
                }
            });

            final LinearLayout llSignatureRequired = view.findViewById(R.id.llSignatureRequired);

            // Without arguments, none of the labels are filled and all flow flags stay false.
            Bundle args = this.getArguments();
            if (args != null) {

                int message;
                // Order matters. Withdrawal needs one key, while Pix and Pinsafe each need both
                // their inquiry and create keys. Anything else falls to the sale path. For
                // example, a bundle holding only INQUIRY_PIX_RESPONSE_DATA is read as a sale and
                // expects SALE_RESPONSE_DATA.
                if (args.containsKey("INQUIRY_TECBAN_WITHDRAWAL_RESPONSE_DATA")) {
                    this.isTecbanWithdrawalTransaction = true;
                    this.inquiryTecbanWithdrawalQrcodeResponseData = (InquiryTecbanWithdrawalQrcodeResponseData) args.getSerializable("INQUIRY_TECBAN_WITHDRAWAL_RESPONSE_DATA");
                    // Both the amount and the customer identification come from the inquiry
                    // response, since no request object is passed for this flow.
                    this.transactionTimestamp = inquiryTecbanWithdrawalQrcodeResponseData.getTransactionTimestamp();
                    txtPaymentMethod.setText("Saque Banco24Horas");
                    txtTransactionAmount.setText(FormatHelper.getBrazilianCurrencyFormat(this.inquiryTecbanWithdrawalQrcodeResponseData.getAmount()));
                    txtAdditionalData.setText(this.inquiryTecbanWithdrawalQrcodeResponseData.getCustomerIdentification());
                    message = R.string.ralvelio_a920_sdk_message_sending_finish_withdrawal;
                } else if (args.containsKey("INQUIRY_PIX_RESPONSE_DATA")
                        && args.containsKey("CREATE_PIX_REQUEST_DATA")) {
                    this.isPixTransaction = true;
                    this.inquiryPixQrcodeResponseData = (InquiryPixQrcodeResponseData) args.getSerializable("INQUIRY_PIX_RESPONSE_DATA");
                    this.createPixQrcodeRequestData = (CreatePixQrcodeRequestData) args.getSerializable("CREATE_PIX_REQUEST_DATA");
                    this.transactionTimestamp = inquiryPixQrcodeResponseData.getTransactionTimestamp();
                    txtPaymentMethod.setText("Pagamento via Pix");
                    // For Pix, the displayed amount comes from the create request, not from the
                    // inquiry response. backToStart does the same.
                    txtTransactionAmount.setText(FormatHelper.getBrazilianCurrencyFormat(this.createPixQrcodeRequestData.getAmount()));
                    txtAdditionalData.setText(this.inquiryPixQrcodeResponseData.getCustomerIdentification());
                    message = R.string.ralvelio_a920_sdk_message_sending_finish_sale;
                } else if (args.containsKey("INQUIRY_PINSAFE_RESPONSE_DATA")
                        && args.containsKey("CREATE_PINSAFE_REQUEST_DATA")) {
                    this.isPinsafeTransaction = true;
                    this.inquiryPinsafeQrcodeResponseData = (InquiryPinsafeQrcodeResponseData) args.getSerializable("INQUIRY_PINSAFE_RESPONSE_DATA");
                    this.createPinsafeQrcodeRequestData = (CreatePinsafeQrcodeRequestData) args.getSerializable("CREATE_PINSAFE_REQUEST_DATA");

                    String brandName = CardHelper.getBrandName(inquiryPinsafeQrcodeResponseData.getBrand());

                    this.paymentMethod = this.createPinsafeQrcodeRequestData.getPaymentMethod();
                    this.transactionTimestamp = inquiryPinsafeQrcodeResponseData.getTransactionTimestamp();
                    // The installment count is narrowed to short for the payment-type text.
                    txtPaymentMethod.setText(PaymentMethodHelper.buildPaymentTypeData(this.paymentMethod, (short) createPinsafeQrcodeRequestData.getInstallmentsNumber()));
                    txtTransactionAmount.setText(FormatHelper.getBrazilianCurrencyFormat(this.createPinsafeQrcodeRequestData.getAmount()));
                    // For non-RALVELIO brands, the last four characters of the truncated number
                    // are shown. For example, "123456******4321" becomes "(final 4321)". This
                    // needs at least four characters.
                    if (inquiryPinsafeQrcodeResponseData.getBrand() != Brand.RALVELIO) {
                        txtAdditionalData.setText(brandName + " (final " + inquiryPinsafeQrcodeResponseData.getTruncatedCardNumber().substring(inquiryPinsafeQrcodeResponseData.getTruncatedCardNumber().length() - 4) + ")");
                    } else {
                        // For the RALVELIO brand, the channel name replaces the brand name and the
                        // truncated number is formatted as a phone number.
                        brandName = context.getResources().getString(R.string.ralvelio_a920_sdk_channel_name);
                        txtAdditionalData.setText(brandName + " - " + PhoneNumberHelper.formatRawPhoneNumber(inquiryPinsafeQrcodeResponseData.getTruncatedCardNumber()));
                    }

                    message = R.string.ralvelio_a920_sdk_message_sending_finish_sale;
                } else {
                    // The sale path always reads SALE_RESPONSE_DATA. MOBILE_NUMBER_FORMATTED then
                    // decides between the card and digital-account request data.
                    responseData = (SendTransactionResponseData) args.getSerializable("SALE_RESPONSE_DATA");
                    this.mobileNumberFormatted = args.getString("MOBILE_NUMBER_FORMATTED");
                    String brandName = CardHelper.getBrandName(responseData.getBrand());

                    // RALVELIO overrides the brand name with the channel name in both the card and
                    // mobile displays.
                    if (responseData.getBrand() == Brand.RALVELIO) {
                        brandName = context.getResources().getString(R.string.ralvelio_a920_sdk_channel_name);
                    }

                    if (Utilities.STRINGS.isNullOrEmpty(this.mobileNumberFormatted)) {

                        this.cardRequestData = (SendCardTransactionRequestData) args.getSerializable("SALE_REQUEST_CARD_DATA");
                        this.cardData = (CardData) args.getSerializable("CARD_DATA");

                        this.paymentMethod = this.cardRequestData.getPaymentMethod();
                        this.transactionTimestamp = cardRequestData.getTransactionTimestamp();

                        // On the card path, the amount comes from the response. On the mobile path
                        // it comes from the request.
                        txtTransactionAmount.setText(FormatHelper.getBrazilianCurrencyFormat(responseData.getAmount()));
                        txtPaymentMethod.setText(PaymentMethodHelper.buildPaymentTypeData(this.paymentMethod, (short) cardRequestData.getInstallmentsNumber()));
                        // The last four digits come from CardData, not from the response's card
                        // number.
                        txtAdditionalData.setText(brandName + " (final " + cardData.getLast4Pan() + ")");

                    } else {

                        this.cellphoneRequestData = (SendMobileNumberTransactionRequestData) args.getSerializable("SALE_REQUEST_DIGITAL_ACCOUNT_DATA");
                        this.paymentMethod = this.cellphoneRequestData.getPaymentMethod();
                        this.transactionTimestamp = cellphoneRequestData.getTransactionTimestamp();

                        txtTransactionAmount.setText(FormatHelper.getBrazilianCurrencyFormat(cellphoneRequestData.getAmount()));
                        txtPaymentMethod.setText(PaymentMethodHelper.buildPaymentTypeData(this.paymentMethod, (short) cellphoneRequestData.getInstallmentsNumber()));
                        txtAdditionalData.setText(brandName + " - " + mobileNumberFormatted);
                    }

                    // Among sale payment methods, only CARD_WITHDRAWAL gets the withdrawal
                    // wording. Every other sale method shows the sale-finished text.
                    if(this.paymentMethod == PaymentMethod.CARD_WITHDRAWAL) {
                        message = R.string.ralvelio_a920_sdk_message_sending_finish_withdrawal;
                    } else {
                        message = R.string.ralvelio_a920_sdk_message_sending_finish_sale;
                    }
                }

                // Every branch assigns message, so the status text is always set when arguments
                // exist.
                txtTransactionStatus.setText(this.getString(message));
            }

        } else {
            Toast.makeText(getActivity(), getString(R.string.ralvelio_a920_sdk_message_error_building_view), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only inflates. All lookups and listeners are done in onActivityCreated, which runs after the
     * view exists.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        return inflater.inflate(R.layout.ralvelio_a920_sdk_fragment_transaction_result_approved, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applied on every resume, so the keyboard stays hidden when returning to this screen.
        this.hideKeyboard();
    }

    /**
     * Renders a view into a bitmap of its current size. The view must already be laid out, because
     * a zero width or height makes Bitmap.createBitmap throw IllegalArgumentException.
     */
    public static Bitmap getBitmapFromView(View view) {
        //Define a bitmap with the same size as the view
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        //Bind a canvas to it
        Canvas canvas = new Canvas(returnedBitmap);
        //Get the view's background
        Drawable bgDrawable = view.getBackground();
        // Painting the background or plain white first keeps transparent areas from coming out as
        // transparent pixels in the image.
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

    /**
     * Finishes the activity, then builds a TransactionData for the flow chosen in
     * onActivityCreated and passes it to the callback. If no callback is registered, it only
     * finishes.
     */
    private void backToStart() {
        this.fragmentActivity.finish();

        TransactionCallback callback = TransactionProvider.getInstance().getCallback();
        if (callback != null) {
            TransactionData data = new TransactionData();

            long originalAmount;

            // Only one flow flag can be true, so the order of these tests does not change which
            // branch runs. The sale branch is the fallback when all flags are false.
            if(this.isPixTransaction){

                data.setTerminalTimestamp(inquiryPixQrcodeResponseData.getTransactionTimestamp());
                data.setHostTimestamp(inquiryPixQrcodeResponseData.getTransactionTimestamp());
                data.setNsuRalvelio(inquiryPixQrcodeResponseData.getNsuRalvelio());
                data.setAmount(this.createPixQrcodeRequestData.getAmount());
                data.setNsuAcquirer(inquiryPixQrcodeResponseData.getNsuPix());
                data.setAuthorizationCode(inquiryPixQrcodeResponseData.getAuthorizationCode());
                data.setCardNumber(inquiryPixQrcodeResponseData.getCustomerIdentification());
                // Pix is reported with zero installments, the one-installment credit method, and
                // the PIX brand and capture type. It always counts as approved and captured, with
                // no PIN and no signature.
                data.setTotalInstallments(0);
                data.setPaymentMethod(PaymentMethod.CREDIT_ONE_INSTALLMENT);
                data.setBrand(Brand.PIX);
                data.setStatus(TransactionStatusInquiryResponse.APPROVED);
                data.setCaptureType(CaptureType.PIX);
                data.setCapturedTransaction(true);
                data.setPinCaptured(false);
                data.setTransactionWithSignature(false);

                originalAmount = this.createPixQrcodeRequestData.getAmount();

            } else if (this.isTecbanWithdrawalTransaction) {
                data.setTerminalTimestamp(this.inquiryTecbanWithdrawalQrcodeResponseData.getTransactionTimestamp());
                data.setHostTimestamp(this.inquiryTecbanWithdrawalQrcodeResponseData.getTransactionTimestamp());
                data.setNsuRalvelio(this.inquiryTecbanWithdrawalQrcodeResponseData.getNsuRalvelio());
                data.setAmount(this.inquiryTecbanWithdrawalQrcodeResponseData.getAmount());
                // The withdrawal request id is reported in the acquirer NSU slot, and the customer
                // identification in the card-number slot.
                data.setNsuAcquirer(this.inquiryTecbanWithdrawalQrcodeResponseData.getRequestId());
                data.setAuthorizationCode(this.inquiryTecbanWithdrawalQrcodeResponseData.getAuthorizationCode());
                data.setCardNumber(this.inquiryTecbanWithdrawalQrcodeResponseData.getCustomerIdentification());
                data.setTotalInstallments(0);
                data.setPaymentMethod(PaymentMethod.TECBAN_WITHDRAWAL);
                data.setBrand(Brand.TECBAN_WITHDRAWAL);
                data.setStatus(TransactionStatusInquiryResponse.APPROVED);
                data.setCaptureType(CaptureType.TECBAN_WITHDRAWAL);
                data.setCapturedTransaction(true);
                data.setPinCaptured(false);
                data.setTransactionWithSignature(false);

                originalAmount = this.inquiryTecbanWithdrawalQrcodeResponseData.getAmount();

            } else if(this.isPinsafeTransaction){

                data.setTerminalTimestamp(inquiryPinsafeQrcodeResponseData.getTransactionTimestamp());
                data.setHostTimestamp(inquiryPinsafeQrcodeResponseData.getTransactionTimestamp());
                data.setNsuRalvelio(inquiryPinsafeQrcodeResponseData.getNsuRalvelio());
                data.setAmount(this.createPinsafeQrcodeRequestData.getAmount());
                data.setNsuAcquirer(inquiryPinsafeQrcodeResponseData.getNsuAcquirer());
                data.setAuthorizationCode(inquiryPinsafeQrcodeResponseData.getAuthorizationCode());
                data.setCardNumber(inquiryPinsafeQrcodeResponseData.getTruncatedCardNumber());
                data.setTotalInstallments(this.createPinsafeQrcodeRequestData.getInstallmentsNumber());
                data.setPaymentMethod(this.createPinsafeQrcodeRequestData.getPaymentMethod());
                data.setBrand(inquiryPinsafeQrcodeResponseData.getBrand());
                data.setStatus(TransactionStatusInquiryResponse.APPROVED);
                // The capture type follows the brand. RALVELIO means a digital-account QR code,
                // and any other brand means a card QR code.
                data.setCaptureType(inquiryPinsafeQrcodeResponseData.getBrand() == Brand.RALVELIO ? CaptureType.DIGITAL_ACCOUNT_QRCODE : CaptureType.CARD_QRCODE);
                data.setCapturedTransaction(true);
                data.setPinCaptured(false);
                data.setTransactionWithSignature(false);

                originalAmount = this.createPinsafeQrcodeRequestData.getAmount();

            } else {

                data.setTerminalTimestamp(responseData.getTransactionTimestamp());
                data.setHostTimestamp(responseData.getHostTimestamp());
                data.setNsuRalvelio(responseData.getNsuRalvelio());
                data.setAmount(responseData.getAmount());
                data.setNsuTerminal(responseData.getNsuTransaction());
                data.setNsuHost(responseData.getNsuHost());
                data.setNsuAcquirer(responseData.getNsuAcquirer());
                data.setAuthorizationCode(responseData.getAuthorizationCode());
                data.setCardNumber(responseData.getCardNumber());
                // AID, application name, ARQC and customer name exist only on the card request, so
                // they are left unset on the mobile-number path.
                if (cardRequestData != null) {
                    data.setAid(cardRequestData.getSelectedAid());
                    data.setApplicationName(cardRequestData.getApplicationName());
                    data.setArqc(cardRequestData.getArqc());
                    data.setCardName(cardRequestData.getCustomerName());
                }
                data.setExtraData(responseData.getExtraData());
                data.setTotalInstallments(responseData.getInstallmentsNumber());
                data.setPaymentMethod(responseData.getPaymentMethod());
                data.setBrand(responseData.getBrand());
                // A sale that is not yet captured is reported as PENDING_CAPTURE instead of
                // APPROVED. The captured flag itself is also copied through.
                data.setStatus(responseData.isCapturedTransaction() ? TransactionStatusInquiryResponse.APPROVED : TransactionStatusInquiryResponse.PENDING_CAPTURE);
                data.setCaptureType(responseData.getCaptureType());
                data.setCapturedTransaction(responseData.isCapturedTransaction());
                data.setPinCaptured(responseData.isPinCaptured());
                data.setTransactionWithSignature(responseData.isTransactionWithSignature());
                data.setPreAuthorizationExpirationDate(responseData.getPreAuthorizationExpirationDate());
                originalAmount = responseData.getAmount();

            }

            // Each branch sets originalAmount to the same value it passed to setAmount, so both
            // fields always match.
            data.setOriginalAmount(originalAmount);

            callback.onSuccess(data);
        }

    }

    /**
     * Any failure while changing the soft-input mode is ignored, so a missing window cannot break
     * onResume.
     */
    private void hideKeyboard() {
        try {
            // SOFT_INPUT_STATE_ALWAYS_HIDDEN keeps the keyboard closed whenever this window gets
            // focus.
            this.fragmentActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } catch (Throwable ignore) {
        }
    }

    /**
     * Switches to the printing panel and hides the back control, so the operator cannot leave
     * while printing. The back control is shown again only by HandlerPrintReceipt.
     */
    private void printReceipt() {

        this.rlReceiptContent.setVisibility(View.GONE);
        this.llPrinting.setVisibility(View.VISIBLE);
        this.rlSendReceipt.setVisibility(View.GONE);

        // The text and color are reset on every attempt, because an earlier failure may have left
        // the red error text in place.
        this.txtPrinting.setText(getString(R.string.ralvelio_a920_sdk_message_printing));
        this.txtPrinting.setTextColor(getResources().getColor(R.color.ralvelio_a920_sdk_text_color));
        this.txtPrinting.setVisibility(View.VISIBLE);

        this.getRalvelioActivity().changeBackVibility(View.GONE);

        // The printer helpers are called on a separate thread. Their result reaches the UI only
        // through handlerPrintReceipt.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Same precedence as the flow flags. A non-empty mobile number then selects
                    // the digital-account receipt, and everything else is a card receipt.
                    if (isTecbanWithdrawalTransaction) {
                        retPrint = TecbanWithdrawalPrinterReceiptHelper.printCustomerReceipt(context, inquiryTecbanWithdrawalQrcodeResponseData);
                    } else if (isPixTransaction) {
                        retPrint = PixSalePrinterReceiptHelper.printCustomerReceipt(context, createPixQrcodeRequestData, inquiryPixQrcodeResponseData);
                    } else if (isPinsafeTransaction) {
                        retPrint = PinsafeSalePrinterReceiptHelper.printCustomerReceipt(context, createPinsafeQrcodeRequestData, inquiryPinsafeQrcodeResponseData);
                    } else if (!Utilities.STRINGS.isNullOrEmpty(mobileNumberFormatted)) {
                        retPrint = DigitalAccountPrinterReceiptHelper.printCustomerReceipt(context, cellphoneRequestData, responseData);
                    } else {
                        boolean isTicketLogTransaction = false;

                        // The ticket-log receipt is considered only for TICKET_LOG or GOOD_CARD
                        // brands, and only if the product parameter list in the arguments
                        // qualifies.
                        if (responseData.getBrand() == Brand.TICKET_LOG || responseData.getBrand() == Brand.GOOD_CARD) {
                            final Bundle args = getArguments();
                            if (args != null) {
                                isTicketLogTransaction = TicketLogReceiptHelper.isTicketLogReceipt(args.getParcelableArrayList("PRODUCT_PARAMETERS_LIST"));
                            }
                        }
                        // A qualifying ticket-log sale still falls back to the standard card
                        // receipt when the response carries no customer receipt.
                        if (isTicketLogTransaction && responseData.getCustomerReceipt() != null) {

                            retPrint = TicketLogPrinterReceiptHelper.printCustomerReceipt(context, responseData.getHostTimestamp(),
                                    String.valueOf(responseData.getNsuRalvelio()),
                                    responseData.getAuthorizationCode(),
                                    responseData.getCustomerReceipt(), false);

                        } else {
                            retPrint = CardSalePrinterReceiptHelper.printCustomerReceipt(context, cardData, cardRequestData, responseData);
                        }
                    }
                } catch (Throwable t) {
                    // A thrown error leaves retPrint unchanged. The handler then shows whatever
                    // code it last held.
                    t.printStackTrace();
                } finally {
                    // Posting in finally means the handler runs even after an exception, so the
                    // printing panel and hidden back control are always restored.
                    handlerPrintReceipt.sendMessage(handlerPrintReceipt.obtainMessage());
                }
            }
        });

        thread.start();

    }

    /**
     * Shows the sending panel, hides the back control, and calls SendReceiptProcessor on a
     * background thread. handlerSendReceipt reports the outcome in a dialog.
     */
    private void sendReceipt(final ReceiptSendingMethod method, final String destination) {

        this.rlReceiptContent.setVisibility(View.GONE);
        this.rlSendReceipt.setVisibility(View.VISIBLE);
        this.llPrinting.setVisibility(View.GONE);

        this.getRalvelioActivity().changeBackVibility(View.GONE);

        // Cleared before the thread starts, so a result left over from an earlier send cannot be
        // reported for this one.
        this.sendReceiptSuccess = false;

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    SendReceiptRequestData receiptRequestData = new SendReceiptRequestData();
                    receiptRequestData.setDestination(destination);
                    receiptRequestData.setMethod(method);
                    // The NSU values always come from responseData, while the payment method and
                    // timestamp come from the fields set for the current flow.
                    receiptRequestData.setNsuRalvelio(responseData.getNsuRalvelio());
                    receiptRequestData.setNsuTransaction(responseData.getNsuTransaction());
                    receiptRequestData.setPaymentMethod(paymentMethod);
                    receiptRequestData.setTransactionTimestamp(transactionTimestamp);

                    // The processor is given the terminal serial number, app version and logical
                    // key indexes from the SDK, together with the request built above.
                    SendReceiptProcessor sendReceiptProcessor = new SendReceiptProcessor(context, getSdk().getSerialNumber(context),
                            getSdk().getAppVersion(context), getSdk().getTerminalLogicalKeysIndexes(context), receiptRequestData);
                    sendReceiptProcessor.execute();

                    // Reached only if execute returns normally. Any throwable skips it, so the
                    // dialog reports failure.
                    sendReceiptSuccess = true;
                } catch (Throwable t) {
                    t.printStackTrace();
                } finally {
                    // Posted in finally, so the result dialog appears, and the screen can be
                    // unlocked, whether sending succeeded or threw.
                    handlerSendReceipt.sendMessage(handlerSendReceipt.obtainMessage());
                }
            }
        });

        thread.start();
    }


}
