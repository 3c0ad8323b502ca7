/*
 * Sends a void of a digital-account sale to the host and then prints the merchant receipt, showing
 * a processing panel and then a printing panel. Setup reads the sale and the cancellation password
 * from the arguments and starts a worker thread, which builds the cancel request from the sale's
 * fields and runs the processor synchronously. The outcome is left in shared fields (approved,
 * voidResponseData, messageErrorAdditional), and a message to HandlerSendVoidToHost carries
 * control back to the fragment's thread. An approved void goes to printing, whose own worker
 * stores a printer status in retPrint and signals HandlerPrintReceipt, which ends on the approved
 * result screen whatever that status is. A failed void goes straight to the declined screen with
 * the error detail.
 */
package br.com.ralvelio.a900.ui.fragments.transaction.voidsale;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import br.com.ralvelio.a900.R;
import br.com.ralvelio.a900.helpers.HostErrorDescriptionHelper;
import br.com.ralvelio.a900.helpers.PrinterErrorDescriptionHelper;
import br.com.ralvelio.a900.helpers.TerminalHelper;
import br.com.ralvelio.a900.internal.exceptions.SocketConnectionException;
import br.com.ralvelio.a900.internal.exceptions.ValidationException;
import br.com.ralvelio.a900.internal.processors.CancelTransactionProcessor;
import br.com.ralvelio.a900.printer.general.VoidDigitalAccountPrinterReceiptHelper;
import br.com.ralvelio.a900.ui.fragments.RalvelioFragment;
import br.com.ralvelio.a900.vo.TransactionData;
import br.com.ralvelio.a900.vo.request.CancelTransactionRequestData;
import br.com.ralvelio.a900.vo.response.CancelTransactionResponseData;

import java.lang.ref.WeakReference;

/**
 * Fragment utilizado para setar os parâmetros para o envio de cancelamento para o host.
 * 
 */
public class VoidTransactionDigitalAccountProcessingFragment extends RalvelioFragment {

    private static final String TAG = "PinbankPaxA920";

    private FragmentManager fragmentManager;

    /**
     * Password read from the arguments and copied into the request unchanged; it is null if the
     * bundle lacks it.
     */
    private String cancellationPassword;
    
    private TransactionData transactionData;
    
    /**
     * Built on the worker thread from the sale's fields just before sending.
     */
    private CancelTransactionRequestData voidRequestData;

    /**
     * Host reply; it stays null if the processor throws, and is forwarded to the receipt printer
     * and the approved screen.
     */
    private CancelTransactionResponseData voidResponseData;

    /**
     * Set only after the processor returns without throwing; the handler uses it to choose between
     * printing and the declined screen.
     */
    private boolean approved;

    private Context context;

    /**
     * Error detail written by whichever catch block ran; it is shown on the declined screen and
     * stays null when nothing failed.
     */
    private String messageErrorAdditional;

    private RelativeLayout rlProcessing, rlPrinting;
    
    private TextView txtPrinting, txtProcessingDetail;

    /**
     * Both handlers are built with the fragment, so they bind to the looper of the thread that
     * creates it, and their handleMessage runs there, not on the workers.
     */
    private final HandlerSendVoidToHost handlerSendVoidToHost = new HandlerSendVoidToHost(this);
    /**
     * Printer status, where 0 means printed. It starts at -1, so if the printing call throws
     * before assigning, the handler still sees a non-zero status and shows the error text for -1.
     */
    private int retPrint = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ralvelio_a920_sdk_fragment_transaction_digitalaccount_void_processing, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FragmentActivity fragmentActivity = getActivity();
        View rootView = getView();
        fragmentManager = getFragmentManager();
        context = getContext();

        // Without a view, manager or activity the screen shows a toast and never sends the void.
        if(rootView == null || fragmentManager == null || fragmentActivity == null) {
            Toast.makeText(getActivity(), getString(R.string.ralvelio_a920_sdk_message_error_building_view),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();

        // The listener consumes no key, so hardware keys keep their default handling during
        // processing.
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return false;
            }
        });

        TextView txtTitle = fragmentActivity.findViewById(R.id.txtTitle);
        txtTitle.setText(getString(R.string.ralvelio_a920_sdk_label_void));

        this.rlProcessing = rootView.findViewById(R.id.rlProcessing);
        this.rlPrinting = rootView.findViewById(R.id.rlPrinting);
        this.txtPrinting = rootView.findViewById(R.id.txtPrinting);
        this.txtProcessingDetail = rootView.findViewById(R.id.txtProcessingDetail);

        Bundle bundle = getArguments();
        // A missing bundle leaves transactionData null. The request build below then fails on the
        // worker and lands in the generic internal-error branch.
        if(bundle != null) {
            this.transactionData = (TransactionData) bundle.getSerializable("SALE_DATA");
            this.cancellationPassword = bundle.getString("CANCELLATION_PASSWORD");
        }
        
        sendVoidToHost();
    }

    /**
     * Runs only after an approved void. The printing call blocks, so it runs on its own thread and
     * reports through handlerPrintReceipt.
     */
    private void printReceipt() {
        this.rlProcessing.setVisibility(View.GONE);
        this.rlPrinting.setVisibility(View.VISIBLE);

        new Thread( new Runnable() {
            @Override
            public void run() {
                try {

                    retPrint = VoidDigitalAccountPrinterReceiptHelper.printMerchantReceipt(
                            context, transactionData, voidResponseData);

                } catch(Throwable t) {
                    t.printStackTrace();
                    // The error text is recorded, but the result screen is still the approved one,
                    // since the void itself already succeeded.
                    VoidTransactionDigitalAccountProcessingFragment.this.messageErrorAdditional = getString(R.string.ralvelio_a920_sdk_message_error_sdk_internal_error);
                } finally {
                    // Signals in finally so the screen moves on whether printing returned or
                    // threw.
                    handlerPrintReceipt.sendMessage(handlerPrintReceipt.obtainMessage());
                }
            }
        } ).start();

    }


    private final HandlerPrintReceipt handlerPrintReceipt = new HandlerPrintReceipt(this);

    /**
     * Holds the fragment weakly so a pending message does not keep it alive; if the fragment has
     * been collected, the message is dropped.
     */
    private static class HandlerPrintReceipt extends Handler {

        private final WeakReference<VoidTransactionDigitalAccountProcessingFragment> weakReference;

        HandlerPrintReceipt(VoidTransactionDigitalAccountProcessingFragment fragment) {
            this.weakReference = new WeakReference<>(fragment);
        }
        
        @Override
        public void handleMessage(Message msg) {
            final VoidTransactionDigitalAccountProcessingFragment fragment = weakReference.get();

            if(fragment != null) {
                // On a printer error the status text is shown in the error colour for two seconds
                // before the approved screen; on success the approved screen follows at once.
                if (fragment.retPrint != 0) {
                    fragment.txtPrinting.setText(PrinterErrorDescriptionHelper.printerStatusErrorCodeToString(fragment.retPrint));
                    fragment.txtPrinting.setTextColor(fragment.getResources().getColor(R.color.ralvelio_a920_sdk_printer_error));
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fragment.showResultApprovedView();
                        }
                    }, 2000);
                } else {
                    fragment.showResultApprovedView();
                }
            }
        }
    }

    /**
     * Switches to the processing panel, then sends the void off the calling thread because execute
     * blocks until the host answers.
     */
    private void sendVoidToHost() {
        this.rlProcessing.setVisibility(View.VISIBLE);
        this.rlPrinting.setVisibility(View.GONE);
        this.txtProcessingDetail.setText(getString(R.string.ralvelio_a920_sdk_message_processing).toUpperCase());

        new Thread( new Runnable() {
            @Override
            public void run() {

                try {
                    VoidTransactionDigitalAccountProcessingFragment.this.voidRequestData = new CancelTransactionRequestData();
                    // Each request field is copied from the original sale; the sale's terminal NSU
                    // goes into the request's NSU transaction field.
                    VoidTransactionDigitalAccountProcessingFragment.this.voidRequestData.setAmount(VoidTransactionDigitalAccountProcessingFragment.this.transactionData.getAmount());
                    VoidTransactionDigitalAccountProcessingFragment.this.voidRequestData.setCaptureType(VoidTransactionDigitalAccountProcessingFragment.this.transactionData.getCaptureType());
                    VoidTransactionDigitalAccountProcessingFragment.this.voidRequestData.setNsuTransaction(VoidTransactionDigitalAccountProcessingFragment.this.transactionData.getNsuTerminal());
                    VoidTransactionDigitalAccountProcessingFragment.this.voidRequestData.setTransactionTimestamp(VoidTransactionDigitalAccountProcessingFragment.this.transactionData.getTerminalTimestamp());
                    VoidTransactionDigitalAccountProcessingFragment.this.voidRequestData.setPaymentMethod(VoidTransactionDigitalAccountProcessingFragment.this.transactionData.getPaymentMethod());
                    VoidTransactionDigitalAccountProcessingFragment.this.voidRequestData.setNsuRalvelio(VoidTransactionDigitalAccountProcessingFragment.this.transactionData.getNsuRalvelio());
                    VoidTransactionDigitalAccountProcessingFragment.this.voidRequestData.setCancellationPassword(VoidTransactionDigitalAccountProcessingFragment.this.cancellationPassword);
                    // The key index is the same for every void sent from this screen.
                    VoidTransactionDigitalAccountProcessingFragment.this.voidRequestData.setAcquirerMasterKeyIndex(24);

                    // Cria o processador de cancelamento
                    CancelTransactionProcessor processor = new CancelTransactionProcessor(
                            context,
                            getSdk().getSerialNumber(context),
                            getSdk().getAppVersion(context),
                            getSdk().getTerminalLogicalKeysIndexes(context),
                            voidRequestData);

                    // Efetua o cancelamento (síncrono)
                    voidResponseData = processor.execute();

                    // Reached only when execute returns normally, so approval means no exception
                    // was thrown.
                    VoidTransactionDigitalAccountProcessingFragment.this.approved = true;

                } catch(ValidationException e) {
                    e.printStackTrace();
                    // With a message, the text is the message plus a labelled error code; without
                    // one, it is a formatted resource holding the code.
                    VoidTransactionDigitalAccountProcessingFragment.this.messageErrorAdditional = (e.getMessage() != null)
                            ? e.getMessage()
                            + " " + getString(R.string.ralvelio_a920_sdk_message_error_sdk_additional_error_code)
                            + e.getErrorCode()
                            :  getString(R.string.ralvelio_a920_sdk_message_error_error_code, e.getErrorCode());
                } catch(SocketConnectionException e) {
                    e.printStackTrace();
                    // Without a message, the host error code is turned into a readable description
                    // by the host error helper.
                    VoidTransactionDigitalAccountProcessingFragment.this.messageErrorAdditional = (e.getMessage() != null)
                            ? e.getMessage()
                            + " " + getString(R.string.ralvelio_a920_sdk_message_error_sdk_additional_error_code)
                            + e.getErrorCode()
                            : HostErrorDescriptionHelper.hostErrorCodeToString(context, e.getErrorCode());
                } catch(Throwable t) {
                    t.printStackTrace();
                    // Any other failure, including a null sale, gets the generic internal-error
                    // text.
                    VoidTransactionDigitalAccountProcessingFragment.this.messageErrorAdditional = getString(R.string.ralvelio_a920_sdk_message_error_sdk_internal_error);
                } finally {
                    // Notifica o handler com o resultado do processamento
                    handlerSendVoidToHost.sendMessage(handlerSendVoidToHost.obtainMessage());
                }
            }
        } ).start();
    }

    /**
     * Receives the worker's completion signal on the fragment's thread. The message carries no
     * data, because the result is read from the fragment's fields.
     */
    private final static class HandlerSendVoidToHost extends Handler {

        private final WeakReference<VoidTransactionDigitalAccountProcessingFragment> weakReference;

        HandlerSendVoidToHost(VoidTransactionDigitalAccountProcessingFragment fragment) {
            this.weakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {

            final VoidTransactionDigitalAccountProcessingFragment fragment = weakReference.get();

            if (fragment != null) {


                // Ajusta a data recebida na transação ao relógio do terminal para a impressão do comprovante
                if (fragment.voidResponseData != null && fragment.voidResponseData.getHostTimestampCancellation() != 0) {
                    TerminalHelper.setDateTime(fragment.context, fragment.voidResponseData.getHostTimestampCancellation());
                }

                // Logged at error level for every outcome, approved or not.
                Log.e(TAG, "Transacao cancelada.");

                // Cancelamento foi aprovado
                if (fragment.approved) {



                    // Imprime o comprovante
                    fragment.printReceipt();

                    // Cancelamento foi negado
                } else {
                    // The fixed processing-error text is the headline, and the caught error text,
                    // possibly null, is the detail.
                    fragment.showResultDeclinedView(fragment.getString(R.string.ralvelio_a920_sdk_message_error_processing_transaction),
                            fragment.messageErrorAdditional);
                }
            }
        }
    }

    /**
     * Passes the host reply and the original sale to the approved screen; the sale travels under
     * the TRANSACTION_REQUEST_DATA key.
     */
    private void showResultApprovedView() {
        Fragment fragment = new VoidTransactionResultApprovedFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("VOID_RESPONSE_DATA", this.voidResponseData);
        bundle.putSerializable("TRANSACTION_REQUEST_DATA", this.transactionData);
        fragment.setArguments(bundle);
        replaceFragmentWithAnimation(this.fragmentManager, fragment);
    }

    private void showResultDeclinedView(String result, String resultDetail) {
        Fragment fragment = new VoidTransactionResultDeclinedFragment();
        Bundle bundle = new Bundle();
        bundle.putString("DESCRIPTION", result);
        // The detail key is left out rather than stored as null when there is no error text.
        if(resultDetail != null) {
            bundle.putString("DESCRIPTION_DETAIL", resultDetail);
        }
        fragment.setArguments(bundle);
        replaceFragmentWithAnimation(this.fragmentManager, fragment);
    }

    /**
     * Delegates to the base class only; no extra teardown is done here.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
