/*
 * Runs the final step of a QR-code cash withdrawal: it shows the amount from an earlier inquiry
 * and asks for a yes/no answer. Either answer is sent on a worker thread through
 * ConfirmTecbanWithdrawalQrcodeProcessor. HandlerSendConfirmationToHost then picks the next step
 * on the UI thread: receipt printing, a "money not delivered" decline, or an error decline.
 * Printing runs on a second worker thread, and HandlerPrintReceipt then always moves on to the
 * approved screen. The workers pass their results to the handlers only through fields
 * (confirmTecbanWithdrawalQrcodeRequestData, retPrint, messageErrorAdditional), which are written
 * before the handler message is sent and read after it arrives.
 */
package br.com.ralvelio.a900.ui.fragments.transaction.withdrawal;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import br.com.ralvelio.a900.internal.processors.ConfirmTecbanWithdrawalQrcodeProcessor;
import br.com.ralvelio.a900.printer.tecban.TecbanWithdrawalPrinterReceiptHelper;
import br.com.ralvelio.a900.ui.fragments.RalvelioFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.TransactionResultApprovedFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.TransactionResultDeclinedFragment;
import br.com.ralvelio.a900.vo.request.ConfirmTecbanWithdrawalQrcodeRequestData;
import br.com.ralvelio.a900.vo.response.InquiryTecbanWithdrawalQrcodeResponseData;

import java.lang.ref.WeakReference;

public class TransactionTecbanWithdrawalConfirmFragment extends RalvelioFragment {

    /**
     * Both handlers are built in field initializers, so they bind to the Looper of the thread that
     * constructs the fragment and run the worker results there. Each keeps only a weak reference
     * back to the fragment.
     */
    private final HandlerSendConfirmationToHost handlerSendConfirmation = new HandlerSendConfirmationToHost(this);
    private final HandlerPrintReceipt handlerPrintReceipt = new HandlerPrintReceipt(this);
    private static final String TAG = "PinbankPaxA920";
    private FragmentManager fragmentManager;
    private FragmentActivity fragmentActivity;
    /**
     * Cleared as soon as a host request or printing starts.
     */
    private boolean canAbortOperation;
    /**
     * Starts at -1, so if the print call throws before assigning it, HandlerPrintReceipt still
     * sees a non-zero code and shows a printer error before continuing.
     */
    private int retPrint;
    /**
     * Comes from the arguments and supplies the amount and identifiers for the confirm request. It
     * is also handed on to the receipt printer and the approved screen.
     */
    private InquiryTecbanWithdrawalQrcodeResponseData inquiryTecbanWithdrawalQrcodeResponseData;
    /**
     * Non-null only after execute returned without throwing; the confirmation handler treats null
     * as a failed request.
     */
    private ConfirmTecbanWithdrawalQrcodeRequestData confirmTecbanWithdrawalQrcodeRequestData;
    private TextView txtTitle;
    private RelativeLayout rlProcessing;
    private RelativeLayout rlPrinting;
    private RelativeLayout rlConfirmation;
    private TextView txtProcessingDetail;
    private TextView txtPrinting;
    private Context context;
    /**
     * Error detail built by the worker threads; it is shown on the declined screen only when the
     * confirm request fails.
     */
    private String messageErrorAdditional;
    private Button btnYes;
    private Button btnNo;

    public TransactionTecbanWithdrawalConfirmFragment() {
        retPrint = -1;
        canAbortOperation = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ralvelio_a920_sdk_fragment_transaction_tecban_withdrawal_confirmation, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        View view = getView();
        fragmentManager = getFragmentManager();
        context = getContext();
        fragmentActivity = getActivity();

        if (view == null || fragmentManager == null || fragmentActivity == null) {
            Toast.makeText(getActivity(), getString(R.string.ralvelio_a920_sdk_message_error_building_view), Toast.LENGTH_SHORT).show();
            return;
        }

        view.setFocusableInTouchMode(true);
        view.requestFocus();

        // The back key is always swallowed on this screen
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    return true;
                }

                return false;
            }
        });

        // The title belongs to the activity layout, so it is looked up through the activity, not
        // this fragment's view.
        txtTitle = getActivity().findViewById(R.id.txtTitle);

        rlProcessing = (RelativeLayout) view.findViewById(R.id.rlProcessing);
        rlPrinting = (RelativeLayout) view.findViewById(R.id.rlPrinting);
        rlConfirmation = (RelativeLayout) view.findViewById(R.id.rlConfirmation);

        txtProcessingDetail = (TextView) view.findViewById(R.id.txtProcessingDetail);
        txtPrinting = (TextView) view.findViewById(R.id.txtPrinting);
        TextView txtAmount = (TextView) view.findViewById(R.id.txtAmount);

        // Both buttons send a request; the answer only changes the confirmed flag sent to the
        // host.
        btnYes = (Button) view.findViewById(R.id.btnYes);
        btnYes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sendConfirmationToHost(true);
            }
        });

        btnNo = (Button) view.findViewById(R.id.btnNo);
        btnNo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sendConfirmationToHost(false);
            }
        });

        Bundle bundle = getArguments();
        if (bundle != null) {

            // This is the same key under which showApprovedView forwards the object.
            this.inquiryTecbanWithdrawalQrcodeResponseData = (InquiryTecbanWithdrawalQrcodeResponseData) bundle.getSerializable("INQUIRY_TECBAN_WITHDRAWAL_RESPONSE_DATA");

            txtAmount.setText(FormatHelper.getBrazilianCurrencyFormat(inquiryTecbanWithdrawalQrcodeResponseData.getAmount()));
        }

    }

    /**
     * Swaps to the processing panel on the UI thread, then does the blocking request on a new
     * thread and always ends by posting one message to handlerSendConfirmation.
     */
    private void sendConfirmationToHost(final boolean confirmed) {

        canAbortOperation = false;

        rlProcessing.setVisibility(View.VISIBLE);
        rlConfirmation.setVisibility(View.GONE);
        rlPrinting.setVisibility(View.GONE);

        txtTitle.setText(getString(R.string.ralvelio_a920_sdk_label_processing));

        txtProcessingDetail.setText(getString(R.string.ralvelio_a920_sdk_message_processing).toUpperCase());

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    // Reset first so that a failure in this attempt leaves it null rather than
                    // holding a value from an earlier run.
                    confirmTecbanWithdrawalQrcodeRequestData = null;

                    // The request reuses the identifiers and request date/time returned by the
                    // inquiry, together with the customer's answer.
                    ConfirmTecbanWithdrawalQrcodeRequestData requestData = new ConfirmTecbanWithdrawalQrcodeRequestData();
                    requestData.setConfirmed(confirmed);
                    requestData.setNsuRalvelio(inquiryTecbanWithdrawalQrcodeResponseData.getNsuRalvelio());
                    requestData.setTecbanQrcodeUuid(inquiryTecbanWithdrawalQrcodeResponseData.getTecbanQrcodeUuid());
                    requestData.setRequestDateTime(inquiryTecbanWithdrawalQrcodeResponseData.getRequestDateTime());
                    requestData.setRequestId(inquiryTecbanWithdrawalQrcodeResponseData.getRequestId());
                    requestData.setNsuTecban(inquiryTecbanWithdrawalQrcodeResponseData.getNsuTecban());

                    // execute blocks this worker thread; any exception it throws skips the
                    // assignment below and goes to a catch branch.
                    new ConfirmTecbanWithdrawalQrcodeProcessor(context,
                            getSdk().getSerialNumber(context), getSdk().getAppVersion(context), getSdk().getTerminalLogicalKeysIndexes(context),
                            requestData, inquiryTecbanWithdrawalQrcodeResponseData.getAmount()).execute();

                    confirmTecbanWithdrawalQrcodeRequestData = requestData;

                } catch(ValidationException error) {

                    error.printStackTrace();

                    // With a message, the detail reads as message, the additional-error-code
                    // label, then the code; without one, a formatted string holding only the code
                    // is used.
                    if (error.getMessage() != null) {
                        messageErrorAdditional = error.getMessage() + " " +
                                getString(R.string.ralvelio_a920_sdk_message_error_sdk_additional_error_code) +
                                " " + error.getErrorCode();
                    } else {
                        messageErrorAdditional = getString(R.string.ralvelio_a920_sdk_message_error_error_code, error.getErrorCode());
                    }

                }  catch(SocketConnectionException error) {

                    error.printStackTrace();

                    if (error.getMessage() != null) {
                        messageErrorAdditional = error.getMessage() + " " +
                                getString(R.string.ralvelio_a920_sdk_message_error_sdk_additional_error_code) +
                                " " + error.getErrorCode();
                    }  else {
                        // Without a message, the host error code is turned into its description by
                        // HostErrorDescriptionHelper.
                        messageErrorAdditional = HostErrorDescriptionHelper.hostErrorCodeToString(context, error.getErrorCode());
                    }

                }  catch(SocketConnectionTimeoutException error) {

                    error.printStackTrace();
                    // A timeout always reuses the description for host code 219.
                    messageErrorAdditional = HostErrorDescriptionHelper.hostErrorCodeToString(context, 219);

                } catch(Throwable error) {

                    error.printStackTrace();
                    // Any other failure gets a generic internal-error text.
                    messageErrorAdditional = getString(R.string.ralvelio_a920_sdk_message_error_sdk_internal_error);

                } finally {

                    // Sending from finally means the handler runs once for success and for every
                    // failure, so the screen always leaves the processing panel.
                    handlerSendConfirmation.sendMessage(handlerSendConfirmation.obtainMessage());
                }
            }
        }).start();

    }

    /**
     * Shows the printing panel, prints the merchant receipt on a new thread, and always notifies
     * handlerPrintReceipt afterwards.
     */
    private void printReceipt() {

        canAbortOperation = false;

        rlProcessing.setVisibility(View.GONE);
        rlConfirmation.setVisibility(View.GONE);
        rlPrinting.setVisibility(View.VISIBLE);

        txtTitle.setText(getString(R.string.ralvelio_a920_sdk_label_processing));

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    // Returns a printer status code; HandlerPrintReceipt treats only 0 as success.
                    retPrint = TecbanWithdrawalPrinterReceiptHelper.printMerchantReceipt(context, inquiryTecbanWithdrawalQrcodeResponseData);

                } catch (Throwable error) {

                    error.printStackTrace();
                    messageErrorAdditional = getString(R.string.ralvelio_a920_sdk_message_error_sdk_internal_error);

                } finally {

                    handlerPrintReceipt.sendMessage(handlerPrintReceipt.obtainMessage());
                }
            }
        }).start();

    }

    private void showApprovedView() {

        // Replaces this fragment in main_container; commitAllowingStateLoss lets the commit go
        // through even if state was already saved while the worker ran.
        Fragment fragment = new TransactionResultApprovedFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("INQUIRY_TECBAN_WITHDRAWAL_RESPONSE_DATA", inquiryTecbanWithdrawalQrcodeResponseData);
        fragment.setArguments(bundle);

        fragmentManager.beginTransaction()
                .replace(R.id.main_container, fragment)
                .commitAllowingStateLoss();
    }

    private void showQrcodeInvalidatedScreen () {
        // Declined screen with the QR-code-invalidated text and no detail.
        showDeclinedView(getString(R.string.ralvelio_a920_sdk_message_error_qrcode_invalidated), null);
    }

    /**
     * Beeps, then opens TransactionResultDeclinedFragment. "DESCRIPTION_DETAIL" is left out when
     * additionalMessage is null, so that screen hides nothing but shows no detail.
     */
    private void showDeclinedView(final String message, final String additionalMessage) {

        TerminalHelper.beep(context);

        Fragment fragment = new TransactionResultDeclinedFragment();
        Bundle bundle = new Bundle();
        bundle.putString("DESCRIPTION", message);

        if (additionalMessage != null) {
            bundle.putString("DESCRIPTION_DETAIL", additionalMessage);
        }

        fragment.setArguments(bundle);

        fragmentManager.beginTransaction()
                .replace(R.id.main_container, fragment)
                .commitAllowingStateLoss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Picks the next screen after the confirm request from
     * confirmTecbanWithdrawalQrcodeRequestData. If it is non-null and confirmed, the receipt is
     * printed. If it is non-null and not confirmed, the decline says the money was not delivered,
     * with no detail. If it is null, the decline says QR-code creation failed and uses
     * messageErrorAdditional as detail. If the fragment has been collected, the message is
     * dropped.
     */
    private static class HandlerSendConfirmationToHost extends Handler {

        private final WeakReference<TransactionTecbanWithdrawalConfirmFragment> weakReference;

        HandlerSendConfirmationToHost(TransactionTecbanWithdrawalConfirmFragment fragment) {
            weakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message message) {

            final TransactionTecbanWithdrawalConfirmFragment fragment = weakReference.get();

            if (fragment != null) {

                String showDeclinedViewMessage;
                String showDeclinedViewAdditionalMessage;

                if (fragment.confirmTecbanWithdrawalQrcodeRequestData != null) {

                    fragment.txtTitle.setText(fragment.getString(R.string.ralvelio_a920_sdk_label_tecban_withdrawal));

                    if (fragment.confirmTecbanWithdrawalQrcodeRequestData.isConfirmed()) {

                        fragment.rlProcessing.setVisibility(View.GONE);
                        fragment.rlConfirmation.setVisibility(View.GONE);
                        fragment.rlPrinting.setVisibility(View.VISIBLE);

                        TerminalHelper.beep(fragment.context);
                        fragment.printReceipt();

                        // Returning here skips showDeclinedView, so the confirmed path goes on
                        // only through printReceipt.
                        return;

                    } else {

                        showDeclinedViewMessage = fragment.getString(R.string.ralvelio_a920_sdk_message_money_not_delivered_to_customer);
                        showDeclinedViewAdditionalMessage = null;
                    }

                } else {

                    showDeclinedViewMessage = fragment.getString(R.string.ralvelio_a920_sdk_message_error_qrcode_creation);
                    showDeclinedViewAdditionalMessage = fragment.messageErrorAdditional;
                }

                fragment.showDeclinedView(showDeclinedViewMessage, showDeclinedViewAdditionalMessage);
            }
        }
    }

    /**
     * After printing, a non-zero retPrint (for example the initial -1 after a thrown error) shows
     * the printer error text in the error color and waits 2000 ms. A zero goes straight to the
     * approved screen, so a print failure never changes the result.
     */
    private static class HandlerPrintReceipt extends Handler {

        private final WeakReference<TransactionTecbanWithdrawalConfirmFragment> weakReference;

        HandlerPrintReceipt(TransactionTecbanWithdrawalConfirmFragment fragment) {
            weakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message message) {

            final TransactionTecbanWithdrawalConfirmFragment fragment = weakReference.get();

            if (fragment != null) {

                if(fragment.retPrint != 0) {

                    fragment.txtPrinting.setText(PrinterErrorDescriptionHelper.printerStatusErrorCodeToString(fragment.retPrint));
                    fragment.txtPrinting.setTextColor(fragment.getResources().getColor(R.color.ralvelio_a920_sdk_printer_error));

                    // This Handler is created inside handleMessage on the handler's thread, so the
                    // delayed runnable runs there too. It holds the fragment strongly for those
                    // 2000 ms.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fragment.showApprovedView();
                        }
                    }, 2000);

                } else {

                    fragment.showApprovedView();
                }
            }
        }
    }

}
