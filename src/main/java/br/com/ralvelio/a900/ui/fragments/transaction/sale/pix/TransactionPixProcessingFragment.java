/*
 * Runs a Pix QR-code sale on the terminal. It asks the host to create a QR code for the amount in
 * the arguments, shows it, and polls the host until the code is paid. For a bill it then sends the
 * bill payment, and finally it prints the merchant receipt and replaces itself with an approved or
 * declined result fragment. Each host call runs on a new background thread that stores its
 * response or error text in shared fields and then posts an empty message to its own Handler. That
 * handler reads those fields on the handler's looper and picks the next step. The usual order is
 * create, inquiry, optional bill payment and bill inquiry, printing, then approval; failures
 * branch to QR-code invalidation or the declined screen, steered by the boolean flags below.
 */
package br.com.ralvelio.a900.ui.fragments.transaction.sale.pix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import br.com.ralvelio.a900.R;
import br.com.ralvelio.a900.helpers.FormatHelper;
import br.com.ralvelio.a900.helpers.HostErrorDescriptionHelper;
import br.com.ralvelio.a900.helpers.PrinterErrorDescriptionHelper;
import br.com.ralvelio.a900.helpers.TerminalHelper;
import br.com.ralvelio.a900.internal.exceptions.SocketConnectionException;
import br.com.ralvelio.a900.internal.exceptions.SocketConnectionTimeoutException;
import br.com.ralvelio.a900.internal.exceptions.ValidationException;
import br.com.ralvelio.a900.internal.helpers.ConversionHelper;
import br.com.ralvelio.a900.internal.processors.CreatePixQrcodeProcessor;
import br.com.ralvelio.a900.internal.processors.InquiryBillPaymentProcessor;
import br.com.ralvelio.a900.internal.processors.InquiryPixQrcodeProcessor;
import br.com.ralvelio.a900.internal.processors.InvalidatePixQrcodeProcessor;
import br.com.ralvelio.a900.internal.processors.SendBillPaymentProcessor;
import br.com.ralvelio.a900.printer.pix.PixSalePrinterReceiptHelper;
import br.com.ralvelio.a900.ui.fragments.RalvelioFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.TransactionResultApprovedFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.TransactionResultDeclinedFragment;
import br.com.ralvelio.a900.vo.BillData;
import br.com.ralvelio.a900.vo.request.CreatePixQrcodeRequestData;
import br.com.ralvelio.a900.vo.request.InquiryBillPaymentRequestData;
import br.com.ralvelio.a900.vo.request.InquiryPixQrcodeRequestData;
import br.com.ralvelio.a900.vo.request.InvalidatePixQrcodeRequestData;
import br.com.ralvelio.a900.vo.request.SendBillPaymentRequestData;
import br.com.ralvelio.a900.vo.response.CreatePixQrcodeResponseData;
import br.com.ralvelio.a900.vo.response.InquiryPixQrcodeResponseData;
import br.com.ralvelio.a900.vo.response.SendBillPaymentResponseData;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.lang.ref.WeakReference;

/**
 * Inherits getSdk() from RalvelioFragment, which supplies the serial number, app version and
 * logical key indexes passed to every host processor built here.
 */
public class TransactionPixProcessingFragment extends RalvelioFragment {

    private static final String TAG = "PinbankPaxA920";

    private Context context;

    private FragmentActivity fragmentActivity;
    private FragmentManager fragmentManager;
    private TextView txtTitle;
    private TextView txtProcessingDetail;
    private RelativeLayout rlProcessing;

    private RelativeLayout rlQrcode;
    private ImageView imgQrcode;
    private TextView txtSecondsRemainingToExpire;
    private Button btnInvalidateQrcode;

    private RelativeLayout rlPrinting;
    private TextView txtPrinting;

    /**
     * The receipt printer's return code. HandlerPrintReceipt treats 0 as success and any other
     * value as a printer error. If printing throws before assigning it, it keeps -1 and so takes
     * the error branch.
     */
    private int retPrint = -1;

    /**
     * Kept so the inquiry handler can close the cancel confirmation once a payment result arrives,
     * so the user cannot confirm a cancel after the outcome is known.
     */
    private AlertDialog alertDialogInvalidateQrcode;

    /**
     * Gates the BACK key. It starts true, and each host step (create, printing, bill payment, bill
     * inquiry, invalidation) sets it to false when it begins.
     */
    private boolean canAbortOperation = true;

    /**
     * Read from the AMOUNT argument. It stays 0.0 when there are no arguments, and is converted
     * with ConversionHelper before being sent to the host.
     */
    private double amount;
    private String extraData;
    /**
     * Kept after creation because inquiry, invalidation, printing and the approved screen all
     * reuse it, chiefly its amount.
     */
    private CreatePixQrcodeRequestData createPixQrcodeRequestData;
    /**
     * Non-null only when the create call returned. It supplies the QR text, QR id, NSU, inquiry
     * delay, attempt count and timeout, and whether the invalidate button is shown.
     */
    private CreatePixQrcodeResponseData createPixQrcodeResponseData;
    /**
     * Each handler holds the fragment only through a WeakReference, so a message still queued does
     * not keep a destroyed fragment alive. It is built with the fragment, so it delivers on the
     * looper of the thread that created it.
     */
    private final HandlerSendCreateQrcodeToHost handlerSendCreateQrcodeToHost = new HandlerSendCreateQrcodeToHost(this);
    private CountDownTimer qrcodeExpirationTimer;

    /**
     * A shared attempt counter. The Pix inquiry loop starts it at 1, and the bill inquiry loop
     * resets it to 1 before reusing it.
     */
    private int currentInquiryAttempt = 1;
    private InquiryPixQrcodeRequestData inquiryPixQrcodeRequestData;
    /**
     * Non-null means the host confirmed payment of the QR code. Several handlers use that test to
     * decide between moving forward and cancelling.
     */
    private InquiryPixQrcodeResponseData inquiryPixQrcodeResponseData;
    /**
     * Set only when every Pix inquiry attempt timed out. It sends the flow to invalidation instead
     * of straight to the declined screen, and selects the attempts-reached message.
     */
    private boolean isInquiryAttemptsReached;
    private final HandlerQrcodeInquiryToHost handlerQrcodeInquiryToHost = new HandlerQrcodeInquiryToHost(this);

    /**
     * Set when the user confirms the cancel. It stops the inquiry loop before its next attempt,
     * suppresses the inquiry handler's message unless a payment still arrived, and is checked by
     * the invalidation handler.
     */
    private boolean isInvalidationRequested;
    /**
     * Detail text written by whichever worker thread failed last. The handlers pass it to the
     * declined screen as DESCRIPTION_DETAIL.
     */
    private String messageErrorAdditional;
    /**
     * Set only when sending the bill payment fails with SocketConnectionException. The bill
     * payment handler then asks the host for the payment status rather than invalidating the QR
     * code.
     */
    private boolean needInquiryBillPayment = false;
    private BillData billData;
    private SendBillPaymentResponseData billPaymentResponseData;
    private final HandlerSendBillPaymentToHost handlerSendBillPaymentToHost = new HandlerSendBillPaymentToHost(this);
    private final HandlerSendBillPaymentInquiryToHost handlerSendBillPaymentInquiryToHost = new HandlerSendBillPaymentInquiryToHost(this);

    /**
     * True only after the invalidation call returns without throwing.
     */
    private boolean isInvalidationPerformed;
    private final HandlerSendQrcodeInvalidationToHost handlerSendQrcodeInvalidationToHost = new HandlerSendQrcodeInvalidationToHost(this);

    private final HandlerPrintReceipt handlerPrintReceipt = new HandlerPrintReceipt(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout. The views are bound later in onActivityCreated because the title
        // view belongs to the activity.
        return inflater.inflate(R.layout.ralvelio_a920_sdk_fragment_transaction_pix_qrcode_processing, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Binds views, reads the arguments and starts the host chain. Nothing else in the fragment
        // calls any host step first, so everything hangs off the sendCreateQrcodeToHost call at
        // the end.
        super.onActivityCreated(savedInstanceState);

        View view = getView();
        fragmentManager = getFragmentManager();
        context = getContext();
        fragmentActivity = getActivity();

        // If the view, fragment manager or activity is missing, only a toast is shown and no host
        // call is made.
        if (view != null && fragmentManager != null && fragmentActivity != null) {

            //Ativando o uso do botão VOLTAR na view atual
            view.setFocusableInTouchMode(true);
            // The view must hold focus for its key listener to receive the BACK key.
            view.requestFocus();
            view.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // BACK on key-down is always consumed, even when aborting is not allowed, so
                    // the fragment cannot be popped in the middle of a transaction. Aborting here
                    // goes straight to the invalidated screen without calling the host.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                        if(canAbortOperation) {
                            showQrcodeInvalidatedScreen();
                        }
                        return true;
                    }

                    return false; // outros botões
                }
            });

            //Inicializando os componentes visuais
            txtTitle = getActivity().findViewById(R.id.txtTitle);

            rlProcessing = view.findViewById(R.id.rlProcessing);
            rlPrinting = view.findViewById(R.id.rlPrinting);
            rlQrcode = view.findViewById(R.id.rlQrcode);

            RelativeLayout rlAmount = view.findViewById(R.id.rlAmount);
            txtProcessingDetail = view.findViewById(R.id.txtProcessingDetail);
            txtPrinting = view.findViewById(R.id.txtPrinting);
            TextView txtAmount = view.findViewById(R.id.txtAmount);
            imgQrcode = view.findViewById(R.id.imgQrcode);

            txtSecondsRemainingToExpire = view.findViewById(R.id.txtSecondsRemainingToExpire);
            // Hidden from the start. Only startScreenTimer writes text into it.
            txtSecondsRemainingToExpire.setVisibility(View.GONE);

            // The layout's btnBack view serves as the invalidate button. The create handler shows
            // or hides it according to the host response.
            btnInvalidateQrcode = view.findViewById(R.id.btnBack);
            btnInvalidateQrcode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Asks for confirmation first. The "no" button has no listener, so it only
                    // closes the dialog.
                    alertDialogInvalidateQrcode = new AlertDialog.Builder(getActivity())
                            .setTitle(getResources().getString(R.string.ralvelio_a920_sdk_label_attention))
                            .setMessage(getString(R.string.ralvelio_a920_sdk_message_operation_cancellation_confirmation))
                            .setNegativeButton(R.string.ralvelio_a920_sdk_label_no, null)
                            .setPositiveButton(R.string.ralvelio_a920_sdk_label_yes,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // Set before the invalidation starts, so a running
                                            // inquiry loop stops at its next check and its finally
                                            // block does not post a result unless a payment
                                            // already came in.
                                            isInvalidationRequested = true;

                                            rlProcessing.setVisibility(View.VISIBLE);
                                            rlQrcode.setVisibility(View.GONE);
                                            rlPrinting.setVisibility(View.GONE);
                                            sendQrcodeInvalidationToHost();
                                        }
                                    })
                            .show();
                }
            });

            Bundle arguments = getArguments();
            // Without arguments the amount stays 0.0, billData stays null, and the amount row
            // keeps its layout visibility.
            if (arguments != null) { // Com valor expecificamente definido (recebido da Activity)
                amount = arguments.getDouble("AMOUNT");
                extraData = arguments.getString("EXTRA_DATA", null);
                // A non-null BillData turns the sale into a bill payment. The inquiry handler then
                // sends the bill payment before printing.
                billData = (BillData) arguments.getSerializable("BILL_DATA");

                rlAmount.setVisibility(View.VISIBLE);
                txtAmount.setText(FormatHelper.getBrazilianCurrencyFormat(amount));
            }

            // Starts the chain: create, then inquiry through the create handler, then the steps
            // chosen by each handler.
            sendCreateQrcodeToHost();
        } else {
            Toast.makeText(getActivity(), getString(R.string.ralvelio_a920_sdk_message_error_building_view), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Encodes the text as a QR code, requesting 512x512, and copies each matrix cell into a bitmap
     * as a black or white pixel. Returns null on WriterException, and the caller sets that null
     * into the ImageView.
     */
    private Bitmap generateQrCode(String code2Qrcode) {

        QRCodeWriter writer = new QRCodeWriter();
        try {
            BitMatrix bitMatrix = writer.encode(code2Qrcode, BarcodeFormat.QR_CODE, 512, 512);
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            // RGB_565 is enough here because only black and white are drawn, and it uses half the
            // memory of ARGB_8888.
            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    bmp.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            return bmp;
        }
        catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Runs after the create thread finishes. It is the only handler that also checks isAdded, so a
     * fragment already removed from its activity ignores the create result.
     */
    private static class HandlerSendCreateQrcodeToHost extends Handler {
        private final WeakReference<TransactionPixProcessingFragment> weakReference;

        HandlerSendCreateQrcodeToHost(TransactionPixProcessingFragment fragment) {
            this.weakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            TransactionPixProcessingFragment fragment = this.weakReference.get();
            if (fragment != null && fragment.isAdded()) {
                // A null response means the create call threw, and messageErrorAdditional already
                // holds the reason shown on the declined screen.
                if (fragment.createPixQrcodeResponseData != null) {
                    // The host response decides whether this QR code may be cancelled from the
                    // terminal.
                    if (fragment.createPixQrcodeResponseData.isCanInvalidateOperation())
                        fragment.btnInvalidateQrcode.setVisibility(View.VISIBLE);
                    else
                        fragment.btnInvalidateQrcode.setVisibility(View.GONE);

                    fragment.txtTitle.setText(fragment.getString(R.string.ralvelio_a920_sdk_label_pix));
                    fragment.rlProcessing.setVisibility(View.GONE);
                    fragment.rlQrcode.setVisibility(View.VISIBLE);
                    fragment.rlPrinting.setVisibility(View.GONE);

                    // Starts polling only once the QR panel is visible. The bitmap itself was
                    // posted to the ImageView before this message was sent, so it is already
                    // queued ahead.
                    fragment.sendQrcodeInquiryToHost();
                }
                else {
                    fragment.showDeclinedView(fragment.getString(R.string.ralvelio_a920_sdk_message_error_qrcode_creation),
                            fragment.messageErrorAdditional);
                }
            }
        }
    }

    /**
     * Dismisses any open cancel dialog first. A response means the code was paid: it beeps and
     * either pays the bill or prints. With no response, exhausted timeouts lead to invalidation
     * and any other failure goes to the declined screen.
     */
    private static class HandlerQrcodeInquiryToHost extends Handler {
        private final WeakReference<TransactionPixProcessingFragment> weakReference;

        HandlerQrcodeInquiryToHost(TransactionPixProcessingFragment fragment) {
            this.weakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            TransactionPixProcessingFragment fragment = this.weakReference.get();
            if (fragment != null) {
                if (fragment.alertDialogInvalidateQrcode != null)
                    fragment.alertDialogInvalidateQrcode.dismiss();

                if (fragment.inquiryPixQrcodeResponseData != null) {
                    TerminalHelper.beep(fragment.context);

                    if (fragment.billData != null) //é pagamento de conta
                        fragment.sendBillPaymentToHost();
                    else
                        fragment.printReceipt();
                } else {
                    // Example: with 3 attempts that all time out, the counter ends at 4, which
                    // marks the attempts as reached, so the code is invalidated instead of left
                    // payable.
                    if (fragment.isInquiryAttemptsReached) {
                        fragment.sendQrcodeInvalidationToHost();
                    } else {
                        fragment.showDeclinedView(fragment.getString(R.string.ralvelio_a920_sdk_message_error_qrcode_inquiry),
                                fragment.messageErrorAdditional);
                    }
                }
            }
        }
    }

    /**
     * With no response after a connection failure, the bill payment may still have reached the
     * host, so it asks for its status. Any other failure invalidates the QR code, and success goes
     * to printing.
     */
    private static class HandlerSendBillPaymentToHost extends Handler {
        private final WeakReference<TransactionPixProcessingFragment> weakReference;

        HandlerSendBillPaymentToHost(TransactionPixProcessingFragment fragment) {
            this.weakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            TransactionPixProcessingFragment fragment = this.weakReference.get();
            if (fragment != null) {
                if (fragment.billPaymentResponseData == null) {
                    if (fragment.needInquiryBillPayment)
                        fragment.sendBillPaymentInquiryToHost();
                    else
                        fragment.sendQrcodeInvalidationToHost();
                } else
                    fragment.printReceipt();
            }
        }
    }

    /**
     * Runs after the bill status inquiry. Still having no bill response invalidates the QR code; a
     * response goes to printing.
     */
    private static class HandlerSendBillPaymentInquiryToHost extends Handler {
        private final WeakReference<TransactionPixProcessingFragment> weakReference;

        HandlerSendBillPaymentInquiryToHost(TransactionPixProcessingFragment fragment) {
            this.weakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            TransactionPixProcessingFragment fragment = this.weakReference.get();
            if (fragment != null) {
                if (fragment.billPaymentResponseData == null) {
                    fragment.sendQrcodeInvalidationToHost();
                } else
                    fragment.printReceipt();
            }
        }
    }

    /**
     * Ends every invalidation, whether it came from a user cancel, exhausted inquiries or a failed
     * bill payment, by choosing the screen from the flags.
     */
    private static class HandlerSendQrcodeInvalidationToHost extends Handler {
        private final WeakReference<TransactionPixProcessingFragment> weakReference;

        HandlerSendQrcodeInvalidationToHost(TransactionPixProcessingFragment fragment) {
            this.weakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            TransactionPixProcessingFragment fragment = this.weakReference.get();
            if (fragment != null) {
                String errorMessage2Show, additionalErrorMessage;

                // o QR Code foi pago durante o cancelamento: segue o pagamento
                if (fragment.isInvalidationRequested && fragment.inquiryPixQrcodeResponseData != null) {
                    fragment.isInvalidationRequested = false;
                    return;
                }

                // When invalidation succeeded without exhausted inquiries (a user cancel, or a
                // failed bill payment), it shows the plain invalidated screen. When inquiries ran
                // out, it shows the attempts-reached message with no detail.
                if (fragment.isInvalidationPerformed) {
                    if (!fragment.isInquiryAttemptsReached) {
                        fragment.showQrcodeInvalidatedScreen();

                        return;
                    } else {
                        errorMessage2Show = fragment.getString(R.string.ralvelio_a920_sdk_message_error_qrcode_inquiry_attempts_reached);
                        additionalErrorMessage = null;
                    }
                }
                else {
                    // Invalidation failed, so the QR code may still be payable. The message says
                    // so and carries the host or SDK detail.
                    errorMessage2Show = fragment.getString(R.string.ralvelio_a920_sdk_message_error_qrcode_invalidation_not_performed);
                    additionalErrorMessage = fragment.messageErrorAdditional;
                }

                fragment.showDeclinedView(errorMessage2Show, additionalErrorMessage);
            }
        }
    }

    /**
     * Ends printing with the approved screen whether or not the printer succeeded. On a printer
     * error it first shows the printer status text in the error color.
     */
    private static class HandlerPrintReceipt extends Handler {
        private final WeakReference<TransactionPixProcessingFragment> weakReference;

        HandlerPrintReceipt(TransactionPixProcessingFragment fragment) {
            this.weakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            final TransactionPixProcessingFragment fragment = this.weakReference.get();
            if (fragment != null) {
                if (fragment.retPrint != 0) {
                    fragment.txtPrinting.setText(PrinterErrorDescriptionHelper.printerStatusErrorCodeToString(fragment.retPrint));
                    fragment.txtPrinting.setTextColor(fragment.getResources().getColor(R.color.ralvelio_a920_sdk_printer_error));

                    //Pausando 2s antes de finalizar a exibição
                    new Handler().postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    fragment.showApprovedView();
                                }
                            }, 2000);
                } else
                    fragment.showApprovedView();
            }
        }
    }

    /**
     * Switches to the printing panel and prints the merchant receipt from the create request and
     * the Pix inquiry response on a background thread. The handler is always notified from
     * finally, even when printing throws.
     */
    private void printReceipt () {
        canAbortOperation = false;

        rlProcessing.setVisibility(View.GONE);
        rlQrcode.setVisibility(View.GONE);
        rlPrinting.setVisibility(View.VISIBLE);
        txtTitle.setText(getString(R.string.ralvelio_a920_sdk_label_processing));

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    retPrint = PixSalePrinterReceiptHelper.printMerchantReceipt(context, createPixQrcodeRequestData,
                            inquiryPixQrcodeResponseData);
                }
                catch (Throwable ex) {
                    ex.printStackTrace();

                    messageErrorAdditional = getString(R.string.ralvelio_a920_sdk_message_error_sdk_internal_error);
                }
                finally {
                    handlerPrintReceipt.sendMessage(handlerPrintReceipt.obtainMessage());
                }
            }
        }).start();
    }

    /**
     * Passes the create request and the Pix inquiry response to the result screen.
     * commitAllowingStateLoss lets the replacement happen even after the activity saved its state,
     * for example when a late host reply arrives in the background, at the cost of the change not
     * surviving a state restore.
     */
    private void showApprovedView() {
        Fragment fragment = new TransactionResultApprovedFragment();
        Bundle bundle = new Bundle();

        bundle.putSerializable("CREATE_PIX_REQUEST_DATA", createPixQrcodeRequestData);
        bundle.putSerializable("INQUIRY_PIX_RESPONSE_DATA", inquiryPixQrcodeResponseData);

        fragment.setArguments(bundle);

        fragmentManager.beginTransaction()
                .replace(R.id.main_container, fragment)
                .commitAllowingStateLoss();
    }

    /**
     * Beeps, then replaces this fragment with the declined screen. DESCRIPTION_DETAIL is only
     * added when a detail exists, so the result screen can tell the two cases apart.
     */
    private void showDeclinedView(String descriptionMessage, String additionalErrorMessage) {
        TerminalHelper.beep(context);

        Fragment fragment = new TransactionResultDeclinedFragment();
        Bundle bundle = new Bundle();
        bundle.putString("DESCRIPTION", descriptionMessage);
        if (additionalErrorMessage != null)
            bundle.putString("DESCRIPTION_DETAIL", additionalErrorMessage);

        fragment.setArguments(bundle);

        fragmentManager.beginTransaction()
                .replace(R.id.main_container, fragment)
                .commitAllowingStateLoss();
    }

    /**
     * The cancelled outcome, used by the BACK key and by a successful user-requested invalidation.
     */
    private void showQrcodeInvalidatedScreen() {
        showDeclinedView(getString(R.string.ralvelio_a920_sdk_message_error_qrcode_invalidated), null);
    }

    /**
     * Shows the processing panel, then calls the create processor on a background thread. Whatever
     * happens, the create handler is notified from finally and decides the next step by whether
     * the response is null.
     */
    private void sendCreateQrcodeToHost() {
        canAbortOperation = false;

        rlProcessing.setVisibility(View.VISIBLE);
        rlQrcode.setVisibility(View.GONE);
        rlPrinting.setVisibility(View.GONE);
        txtTitle.setText(getString(R.string.ralvelio_a920_sdk_label_processing));
        txtProcessingDetail.setText(getString(R.string.ralvelio_a920_sdk_message_processing).toUpperCase());

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The request is stored in the field before the call, so later steps find it
                    // even though only this thread builds it.
                    createPixQrcodeRequestData = new CreatePixQrcodeRequestData();
                    createPixQrcodeRequestData.setAmount(ConversionHelper.currencyAmountToLong(amount));

                    CreatePixQrcodeProcessor createPixQrcodeProcessor = new CreatePixQrcodeProcessor(context,
                            getSdk().getSerialNumber(context), getSdk().getAppVersion(context), getSdk().getTerminalLogicalKeysIndexes(context), createPixQrcodeRequestData);
                    createPixQrcodeResponseData = createPixQrcodeProcessor.execute();

                    // The bitmap is built off the main thread, and only the setImageBitmap call is
                    // posted to the view.
                    final Bitmap qrcodeBitmap = generateQrCode(createPixQrcodeResponseData.getPixQrcodeText());
                    imgQrcode.post(new Runnable() {
                        @Override
                        public void run() {
                            imgQrcode.setImageBitmap(qrcodeBitmap);
                        }
                    });
                }
                catch (ValidationException ex) {
                    ex.printStackTrace();

                    // With a message, the detail reads as the message, the additional-error-code
                    // label, and the code. Without one, a formatted string wraps just the code.
                    if (ex.getMessage() != null)
                        messageErrorAdditional = ex.getMessage() + " " + context.getString(R.string.ralvelio_a920_sdk_message_error_sdk_additional_error_code) + " " + ex.getErrorCode();
                    else
                        messageErrorAdditional = context.getString(R.string.ralvelio_a920_sdk_message_error_error_code, ex.getErrorCode());
                }
                catch (SocketConnectionException ex) {
                    ex.printStackTrace();

                    if (ex.getMessage() != null)
                        messageErrorAdditional = ex.getMessage() + " " + context.getString(R.string.ralvelio_a920_sdk_message_error_sdk_additional_error_code) + " " + ex.getErrorCode();
                    else
                        messageErrorAdditional = HostErrorDescriptionHelper.hostErrorCodeToString(context, ex.getErrorCode());
                }
                catch (SocketConnectionTimeoutException ex) {
                    ex.printStackTrace();

                    // A timeout carries no code of its own, so HostErrorDescriptionHelper is given
                    // the fixed code 219 for its text.
                    messageErrorAdditional = HostErrorDescriptionHelper.hostErrorCodeToString(context, 219);
                }
                catch (Throwable ex) {
                    ex.printStackTrace();

                    messageErrorAdditional = context.getString(R.string.ralvelio_a920_sdk_message_error_sdk_internal_error);
                }
                finally {
                    handlerSendCreateQrcodeToHost.sendMessage(handlerSendCreateQrcodeToHost.obtainMessage());
                }
            }
        }).start();
    }

    /**
     * Waits the host-given delay, then queries the QR status. Only timeouts are retried, up to the
     * host-given attempt count, and any other exception ends polling through the outer catch
     * blocks with the response still null.
     */
    private void sendQrcodeInquiryToHost() {
        Runnable inquirviRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    try {
                        // A failed or interrupted sleep is only logged, so polling still starts.
                        Thread.sleep(createPixQrcodeResponseData.getDelayBeforeFirstInquiry());
                    }
                    catch (Throwable ex) {
                        ex.printStackTrace();
                    }

                    //Iniciando o processamento das tentativas de consulta
                    inquiryPixQrcodeRequestData = new InquiryPixQrcodeRequestData();
                    inquiryPixQrcodeRequestData.setPixQrcodeId(createPixQrcodeResponseData.getPixQrcodeId());
                    inquiryPixQrcodeRequestData.setNsuRalvelio(createPixQrcodeResponseData.getNsuRalvelio());

                    int inquiryAttemptsMax = createPixQrcodeResponseData.getInquiryAttempts();
                    InquiryPixQrcodeProcessor inquiryPixQrcodeProcessor = new InquiryPixQrcodeProcessor(context, getSdk().getSerialNumber(context),
                                getSdk().getAppVersion(context), getSdk().getTerminalLogicalKeysIndexes(context),
                                inquiryPixQrcodeRequestData, createPixQrcodeRequestData.getAmount(),
                                createPixQrcodeResponseData.getInquiryTimeout());

                    // The cancel flag is checked before each attempt, not during one, so an
                    // attempt already in flight can still return a payment. Example: with 3
                    // attempts and a success on attempt 2, the loop breaks with the counter at 2.
                    while (currentInquiryAttempt <= inquiryAttemptsMax && !isInvalidationRequested) {
                        try {
                            Log.i("PIX INQUIRY", "attempt " + (currentInquiryAttempt) + " / " + (inquiryAttemptsMax));
                            inquiryPixQrcodeResponseData = inquiryPixQrcodeProcessor.execute();
                            break; //se conseguir efetuar a consulta, sai do loop
                        }
                        catch (SocketConnectionTimeoutException ignored) {
                            currentInquiryAttempt++;
                        }
                    }

                    // If the host allows zero attempts, the loop never runs and the counter (1)
                    // already exceeds the maximum, so this also counts as attempts reached.
                    if (currentInquiryAttempt > inquiryAttemptsMax)
                        isInquiryAttemptsReached = true;
                }
                catch (ValidationException ex) {
                    ex.printStackTrace();

                    if (ex.getMessage() != null) {
                        // Fragment.getString needs an attached fragment, so each error text is
                        // only built while isAdded holds. Otherwise the detail stays as it was.
                        if (isAdded())
                            messageErrorAdditional = ex.getMessage() + " " + getString(R.string.ralvelio_a920_sdk_message_error_sdk_additional_error_code) + " " + ex.getErrorCode();
                    } else {
                        if (isAdded())
                            messageErrorAdditional = getString(R.string.ralvelio_a920_sdk_message_error_error_code, ex.getErrorCode());
                    }
                }
                catch (SocketConnectionException ex) {
                    ex.printStackTrace();
                    if (ex.getMessage() != null) {
                        if (isAdded())
                            messageErrorAdditional = ex.getMessage() + " " + getString(R.string.ralvelio_a920_sdk_message_error_sdk_additional_error_code) + " " + ex.getErrorCode();
                    } else {
                        if (isAdded())
                            messageErrorAdditional = HostErrorDescriptionHelper.hostErrorCodeToString(context, ex.getErrorCode());
                    }
                }
                catch (Throwable ex) {
                    ex.printStackTrace();

                    if (isAdded())
                        messageErrorAdditional = getString(R.string.ralvelio_a920_sdk_message_error_sdk_internal_error);
                }
                finally {
                    // Posts only if the user did not cancel or a payment arrived anyway, and the
                    // fragment is still added. After a cancel with no payment, the invalidation
                    // handler alone finishes the screen.
                    if ((!isInvalidationRequested || inquiryPixQrcodeResponseData != null) && isAdded())
                        handlerQrcodeInquiryToHost.sendMessage(handlerQrcodeInquiryToHost.obtainMessage());
                }
            }
        };

        new Thread(inquirviRunnable).start();
    }

    /**
     * Sends the bill payment using the NSU from the create response. Only
     * SocketConnectionException sets needInquiryBillPayment, so only a connection failure leads to
     * a status inquiry instead of invalidation.
     */
    private void sendBillPaymentToHost() {
        canAbortOperation = false;

        rlProcessing.setVisibility(View.VISIBLE);
        rlQrcode.setVisibility(View.GONE);
        rlPrinting.setVisibility(View.GONE);
        txtTitle.setText(getString(R.string.ralvelio_a920_sdk_label_processing));
        txtProcessingDetail.setText(getString(R.string.ralvelio_a920_sdk_message_processing_bill_payment).toUpperCase());

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    //Iniciando o processamento do pagamento de conta

                    SendBillPaymentRequestData billPaymentRequestData = new SendBillPaymentRequestData();
                    // The bill payment is tied to the Pix sale through the create response's NSU.
                    billPaymentRequestData.setNsuRalvelio(createPixQrcodeResponseData.getNsuRalvelio());
                    billPaymentRequestData.setBillData(billData);

                    SendBillPaymentProcessor billPaymentProcessor = new SendBillPaymentProcessor(context,
                            getSdk().getSerialNumber(context), getSdk().getAppVersion(context),
                            getSdk().getTerminalLogicalKeysIndexes(context),  billPaymentRequestData);

                    billPaymentResponseData = billPaymentProcessor.execute();
                }
                catch (ValidationException ex) {
                    ex.printStackTrace();

                    if (ex.getMessage() != null)
                        messageErrorAdditional = ex.getMessage() + " " + getString(R.string.ralvelio_a920_sdk_message_error_sdk_additional_error_code) + ex.getErrorCode();
                    else
                        messageErrorAdditional = getString(R.string.ralvelio_a920_sdk_message_error_error_code, ex.getErrorCode());
                }
                catch (SocketConnectionException ex) {
                    needInquiryBillPayment = true;

                    ex.printStackTrace();
                    if (ex.getMessage() != null)
                        messageErrorAdditional = ex.getMessage() + " " + getString(R.string.ralvelio_a920_sdk_message_error_sdk_additional_error_code) + ex.getErrorCode();
                    else
                        messageErrorAdditional = HostErrorDescriptionHelper.hostErrorCodeToString(context, ex.getErrorCode());
                }
                catch (Throwable ex) {
                    ex.printStackTrace();

                    messageErrorAdditional = getString(R.string.ralvelio_a920_sdk_message_error_sdk_internal_error);
                }
                finally {
                    handlerSendBillPaymentToHost.sendMessage(handlerSendBillPaymentToHost.obtainMessage());
                }
            }
        }).start();
    }

    /**
     * Asks the host for the bill payment's status after a connection failure. It uses the NSU from
     * the Pix inquiry response and the bill's typeable line, and stores any answer in
     * billPaymentResponseData for its handler.
     */
    private void sendBillPaymentInquiryToHost() {
        canAbortOperation = false;

        rlProcessing.setVisibility(View.VISIBLE);
        rlQrcode.setVisibility(View.GONE);
        rlPrinting.setVisibility(View.GONE);
        txtTitle.setText(getString(R.string.ralvelio_a920_sdk_label_processing));

        // Created on the calling thread, which is the bill payment handler's looper, so the posted
        // runnables update the text from that looper rather than from the worker.
        final Handler handler = new Handler();
        Runnable inquiryBillPaymentRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    //Iniciando o processamento das tentativas de consulta da devida conta a pagar
                    InquiryBillPaymentRequestData inquiryBillPaymentRequestData = new InquiryBillPaymentRequestData();
                    inquiryBillPaymentRequestData.setNsuRalvelio(inquiryPixQrcodeResponseData.getNsuRalvelio());
                    inquiryBillPaymentRequestData.setTypeableLine(billData.getTypeableLine());

                    // Passes a fixed 20000 where the Pix inquiry passes the host-given timeout.
                    InquiryBillPaymentProcessor inquiryBillPaymentProcessor = new InquiryBillPaymentProcessor(context, getSdk().getSerialNumber(context),
                            getSdk().getAppVersion(context), getSdk().getTerminalLogicalKeysIndexes(context), inquiryBillPaymentRequestData, 20000);

                    // Reuses the shared counter for up to 3 tries, retrying only on timeouts.
                    // Example: two timeouts and then a reply give a counter of 3 and a non-null
                    // response.
                    currentInquiryAttempt = 1;
                    int inquiryAttemptsMax = 3;
                    while (currentInquiryAttempt <= inquiryAttemptsMax) {
                        try {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Reads currentInquiryAttempt when the posted runnable runs on
                                    // the looper, not when it was posted, so the number shown can
                                    // already be a later attempt.
                                    txtProcessingDetail.setText(getString(R.string.ralvelio_a920_sdk_message_processing_inquiring_transaction_due_bill_payment_error,
                                            currentInquiryAttempt).toUpperCase());
                                }
                            });

                            billPaymentResponseData = inquiryBillPaymentProcessor.execute();
                            break; //se conseguir efetuar a consulta, sai do loop
                        }
                        catch (SocketConnectionTimeoutException ignored) {
                            currentInquiryAttempt++;
                        }
                    }
                }
                catch (ValidationException ex) {
                    ex.printStackTrace();

                    if (ex.getMessage() != null)
                        messageErrorAdditional = ex.getMessage() + " " + getString(R.string.ralvelio_a920_sdk_message_error_sdk_additional_error_code) + ex.getErrorCode();
                    else
                        messageErrorAdditional = getString(R.string.ralvelio_a920_sdk_message_error_error_code, ex.getErrorCode());
                }
                catch (SocketConnectionException ex) {
                    ex.printStackTrace();

                    if (ex.getMessage() != null)
                        messageErrorAdditional = ex.getMessage() + " " + getString(R.string.ralvelio_a920_sdk_message_error_sdk_additional_error_code) + ex.getErrorCode();
                    else
                        messageErrorAdditional = HostErrorDescriptionHelper.hostErrorCodeToString(context, ex.getErrorCode());
                }
                catch (Throwable ex) {
                    ex.printStackTrace();

                    messageErrorAdditional = getString(R.string.ralvelio_a920_sdk_message_error_sdk_internal_error);
                }
                finally {
                    handlerSendBillPaymentInquiryToHost.sendMessage(handlerSendBillPaymentInquiryToHost.obtainMessage());
                }
            }
        };

        new Thread(inquiryBillPaymentRunnable).start();
    }

    /**
     * Shows the processing panel and asks the host to invalidate the QR code, using its id, NSU
     * and amount. It needs the create request and response to be set, which holds on every path
     * that reaches it.
     */
    private void sendQrcodeInvalidationToHost() {
        rlProcessing.setVisibility(View.VISIBLE);
        rlQrcode.setVisibility(View.GONE);
        rlPrinting.setVisibility(View.GONE);
        txtTitle.setText(getString(R.string.ralvelio_a920_sdk_label_processing));
        txtProcessingDetail.setText(getString(R.string.ralvelio_a920_sdk_message_processing).toUpperCase());

        canAbortOperation = false;

        Runnable invalidatePixQrcodeRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    InvalidatePixQrcodeRequestData invalidatePixQrcodeRequestData = new InvalidatePixQrcodeRequestData();
                    invalidatePixQrcodeRequestData.setPixQrcodeId(createPixQrcodeResponseData.getPixQrcodeId());
                    invalidatePixQrcodeRequestData.setNsuRalvelio(createPixQrcodeResponseData.getNsuRalvelio());

                    InvalidatePixQrcodeProcessor invalidatePixQrcodeProcessor = new InvalidatePixQrcodeProcessor(context, getSdk().getSerialNumber(context),
                            getSdk().getAppVersion(context), getSdk().getTerminalLogicalKeysIndexes(context), invalidatePixQrcodeRequestData, createPixQrcodeRequestData.getAmount());
                    invalidatePixQrcodeProcessor.execute();

                    // Reached only if execute() did not throw. This is the only place the flag
                    // becomes true.
                    isInvalidationPerformed = true;
                }
                catch (ValidationException ex) {
                    ex.printStackTrace();

                    if (ex.getMessage() != null)
                        messageErrorAdditional = ex.getMessage() + " " + getString(R.string.ralvelio_a920_sdk_message_error_sdk_additional_error_code) + " " + ex.getErrorCode();
                    else
                        messageErrorAdditional = getString(R.string.ralvelio_a920_sdk_message_error_error_code, ex.getErrorCode());
                }
                catch (SocketConnectionException ex) {
                    ex.printStackTrace();

                    if (ex.getMessage() != null)
                        messageErrorAdditional = ex.getMessage() + " " + getString(R.string.ralvelio_a920_sdk_message_error_sdk_additional_error_code) + " " + ex.getErrorCode();
                    else
                        messageErrorAdditional = HostErrorDescriptionHelper.hostErrorCodeToString(context, ex.getErrorCode());
                }
                catch (Throwable ex) {
                    ex.printStackTrace();

                    messageErrorAdditional = getString(R.string.ralvelio_a920_sdk_message_error_sdk_internal_error);
                }
                finally {
                    handlerSendQrcodeInvalidationToHost.sendMessage(handlerSendQrcodeInvalidationToHost.obtainMessage());
                }
            }
        };

        new Thread(invalidatePixQrcodeRunnable).start();
    }

    /**
     * Counts down expirationTimeInMinutes at one tick per second and writes the remaining seconds
     * into the countdown text. The millisecond product is int arithmetic, which holds up to 35791
     * minutes; for example, 5 minutes gives 300000 ms and a first tick near 299 or 300 seconds.
     */
    private void startScreenTimer(int expirationTimeInMinutes) {
        qrcodeExpirationTimer = new CountDownTimer(expirationTimeInMinutes * 60 * 1000, 1000) {
            @Override
            public void onTick(long timeRemaining) {
                int secondsRemaining = (int) (timeRemaining / 1000);  // Converte para segundos
                Log.i("TIMER", "Segundos restantes: " + secondsRemaining);

                txtSecondsRemainingToExpire.setText(getString(R.string.ralvelio_a920_sdk_label_time_remaining_to_expire, secondsRemaining));
            }

            @Override
            public void onFinish() {
                // The final tick may be skipped by CountDownTimer, so the finish callback sets the
                // text to 0 explicitly.
                txtSecondsRemainingToExpire.setText(getString(R.string.ralvelio_a920_sdk_label_time_remaining_to_expire, 0));
            }
        };

        qrcodeExpirationTimer.start();
    }

    /**
     * Only calls super. Worker threads already started keep running, and their handlers reach the
     * fragment only through weak references.
     */
    @Override
    public void onDestroyView() {

        super.onDestroyView();
    }
}
