/*
 * Confirms an earlier card pre-authorization on the pinpad terminal and shows the outcome. It
 * reads the card by contactless, chip, magnetic-stripe fallback or manual entry, and checks the
 * card against the card number stored with the original transaction. Depending on a general
 * parameter, it encrypts the tail of the PAN on the pinpad, then sends the confirmation to the
 * host on a worker thread and prints the merchant receipt on another. Pinpad steps are chained
 * through asynchronous callbacks (open, getCard, optional tableLoad or checkEvent fallback, two
 * encryptBuffer calls). Worker threads write shared fields such as approved, needUndoTransaction,
 * messageErrorAdditional and retPrint before posting to one of three weak-reference Handlers,
 * which pick the next step: undo, print, remove card, or the approved or declined result fragment.
 */
package br.com.ralvelio.a900.ui.fragments.transaction.sale.card.preauthorization;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import br.com.ralvelio.a900.R;
import br.com.ralvelio.a900.adapters.MenuBcAdapter;
import br.com.ralvelio.a900.enums.AcquirerLogicalIndex;
import br.com.ralvelio.a900.enums.CaptureType;
import br.com.ralvelio.a900.enums.EncryptionKeyType;
import br.com.ralvelio.a900.enums.ErrorCode;
import br.com.ralvelio.a900.enums.PaymentMethod;
import br.com.ralvelio.a900.enums.TerminalLibraryEncryptionType;
import br.com.ralvelio.a900.helpers.BcErrorDescriptionHelper;
import br.com.ralvelio.a900.helpers.CardHelper;
import br.com.ralvelio.a900.helpers.GetCardTextHelper;
import br.com.ralvelio.a900.helpers.HostErrorDescriptionHelper;
import br.com.ralvelio.a900.helpers.PrinterErrorDescriptionHelper;
import br.com.ralvelio.a900.helpers.TerminalHelper;
import br.com.ralvelio.a900.helpers.TicketLogReceiptHelper;
import br.com.ralvelio.a900.internal.dataaccess.entities.BinProductEntity;
import br.com.ralvelio.a900.internal.dataaccess.entities.ProductParametersEntity;
import br.com.ralvelio.a900.internal.dataaccess.helpers.BinProductDbHelper;
import br.com.ralvelio.a900.internal.exceptions.CardValidationException;
import br.com.ralvelio.a900.internal.exceptions.SocketConnectionException;
import br.com.ralvelio.a900.internal.exceptions.SocketConnectionTimeoutException;
import br.com.ralvelio.a900.internal.exceptions.ValidationException;
import br.com.ralvelio.a900.internal.helpers.BinProductHelper;
import br.com.ralvelio.a900.internal.helpers.ConversionHelper;
import br.com.ralvelio.a900.internal.helpers.DateHelper;
import br.com.ralvelio.a900.internal.helpers.EncryptionKeyHelper;
import br.com.ralvelio.a900.internal.helpers.NsuTransactionHelper;
import br.com.ralvelio.a900.internal.models.EncryptionKey;
import br.com.ralvelio.a900.internal.processors.ConfirmPreAuthorizationProcessor;
import br.com.ralvelio.a900.internal.processors.UndoPreAuthorizationConfirmationProcessor;
import br.com.ralvelio.a900.internal.singletons.ParametersSingleton;
import br.com.ralvelio.a900.printer.general.PreAuthorizationConfirmationPrinterReceiptHelper;
import br.com.ralvelio.a900.printer.ticket.TicketLogPrinterReceiptHelper;
import br.com.ralvelio.a900.root.RalvelioSdk;
import br.com.ralvelio.a900.ui.dialogs.ManualEntryCardDialog;
import br.com.ralvelio.a900.ui.fragments.RalvelioFragment;
import br.com.ralvelio.a900.util.HexUtil;
import br.com.ralvelio.a900.util.Utilities;
import br.com.ralvelio.a900.util.XorUtil;
import br.com.ralvelio.a900.vo.CardData;
import br.com.ralvelio.a900.vo.TransactionData;
import br.com.ralvelio.a900.vo.request.ConfirmPreAuthorizationRequestData;
import br.com.ralvelio.a900.vo.request.UndoPreAuthorizationConfirmationRequestData;
import br.com.ralvelio.a900.vo.response.ConfirmPreAuthorizationResponseData;
import br.com.talrezo.bibliotecapinpad.AcessoFuncoesPinpad;
import br.com.talrezo.bibliotecapinpad.InterfaceUsuarioPinpad;
import br.com.talrezo.bibliotecapinpad.definicoes.CodigosRetorno;
import br.com.talrezo.bibliotecapinpad.definicoes.LedsContactless;
import br.com.talrezo.bibliotecapinpad.definicoes.Menu;
import br.com.talrezo.bibliotecapinpad.definicoes.ModoCriptografia;
import br.com.talrezo.bibliotecapinpad.definicoes.NotificacaoCapturaPin;
import br.com.talrezo.bibliotecapinpad.definicoes.TipoNotificacao;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoCheckEvent;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoClose;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoEncryptBuffer;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoGetCard;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoOpen;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoRemoveCard;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoTableLoad;
import br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoCheckEvent;
import br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoEncryptBuffer;
import br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoGetCard;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Screen fragment that owns one confirmation attempt from card read to result screen. Its state
 * lives in mutable fields that pinpad callbacks, worker threads and Handlers read and write in a
 * fixed order, so each flag below matters only at a certain stage of the flow.
 */
public class ConfirmPreAuthorizationProcessingFragment extends RalvelioFragment {
    private static final String TAG = "PinbankPaxA920";
    private TextView txtTitle;
    private Context context;
    private RelativeLayout rlGetCard, rlProcessing, rlRemoveCard, rlPrinting;
    private TextView txtProcessingDetail, txtRemoveCardFeedback, txtTransactionStatus, txtPrinting, txtMenuBcTitle;
    private ImageView imgFeedbackApproved, imgFeedbackDeclined;
    private TextView txtGetCardText;
    private LinearLayout llMenuBc;
    private ListView lvMenuBc;
    private ImageView imageViewCardReadingAction;
    private FragmentManager fragmentManager;
    private FragmentActivity fragmentActivity;
    private Fragment fragment;
    /**
     * Pinpad access object taken from the RalvelioSdk singleton in onActivityCreated. Every open,
     * getCard, checkEvent, encryptBuffer, removeCard, abort and close call goes through it.
     */
    private AcessoFuncoesPinpad device;
    /**
     * Built on the host worker thread in sendPreAuthorizationConfirmationToHost and read again by
     * sendUndoToHost, so an undo carries exactly the amount, capture type, expiry and encrypted
     * PAN part that the confirmation sent.
     */
    private ConfirmPreAuthorizationRequestData confirmPreAuthorizationRequestData;
    /**
     * Stays null unless the processor returns normally. The host Handler reads its host timestamp,
     * the receipt printer reads its merchant receipt, and showApprovedView forwards it to the
     * result screen.
     */
    private ConfirmPreAuthorizationResponseData confirmPreAuthorizationResponseData;
    /**
     * Original pre-authorization passed in under "SALE_DATA". It supplies the requested capture
     * type, payment method, amount for getCard, the stored card number used for the same-card
     * checks, and the NSUs and timestamp echoed to the host.
     */
    private TransactionData transactionData;
    private CardData cardData;
    /**
     * Callback handed over by the pinpad menu request, kept so the list click listener can answer
     * with the chosen option after the menu is shown.
     */
    private Menu.MenuCallback menuBcCallback;
    /**
     * expiredTablesLoaded limits the table reload to one try per fragment. bcCallStarted is true
     * only while getCard is pending. contactlessReadingError makes the next getCard read by
     * contact or stripe. operationCancelled marks an abort made while getCard was pending, so its
     * result is reported as an aborted operation.
     */
    private boolean expiredTablesLoaded, bcCallStarted, contactlessReadingError, operationCancelled;
    /**
     * Printer return code written by the print thread. 0 means success, and it starts at -1 so a
     * print that throws before assigning it still counts as a printer error in
     * HandlerPrintReceipt.
     */
    private int retPrint = -1;
    /**
     * Detail text written by the host, undo and print threads and shown as the declined screen's
     * second line. It is also read later by callBcRemoveCardProcessing through the field rather
     * than as an argument.
     */
    private String messageErrorAdditional;
    /**
     * approved is set only after the host processor returns. needUndoTransaction is set when the
     * host call failed with an unknown outcome and wins over approved in the host Handler.
     * manualTransaction is set once the manual-entry dialog has returned card data, and after that
     * unhandled getCard errors are ignored.
     */
    private boolean approved, needUndoTransaction, manualTransaction;
    /**
     * True only between starting getCard and its callback, and checked by the hardware back key.
     * The on-screen back button aborts regardless of it.
     */
    private boolean canAbortOperation;
    /**
     * Starts as the requested capture type from the transaction data and is replaced by the actual
     * type of the read card in prepareTransactionParameters before it goes into the host request.
     */
    private CaptureType captureType;
    /**
     * Values sent to the host. With card encryption enabled they hold truncated tracks and PAN,
     * plus encryptedPartCardNumber from the pinpad. Otherwise they hold the full tracks and PAN,
     * and encryptedPartCardNumber is null.
     */
    private String track1, track2, track3, cardNumber, encryptedPartCardNumber;
    private double amount;
    /**
     * nsuTransaction and transactionTimestamp are allocated once per confirmation send and passed
     * unchanged to the undo processor, so the undo refers to the same terminal NSU and time.
     */
    private int nsuTransaction;
    private long transactionTimestamp;
    /**
     * Attempt counter for the undo loop, kept in a field so the UI Runnable posted from the worker
     * thread can read it for the progress text.
     */
    private int currentUndoAttempt;
    /**
     * True only when the requested capture type was manual entry from the start. It keeps the
     * remove-card step from being used for that flow even if the entered card data reports an EMV
     * card.
     */
    private boolean manualCardEntry = false;
    /**
     * Non-null means a pinpad session was opened and must be aborted and closed before leaving.
     * Only closeCommandAndStartSendTransaction clears it, which makes encryptCard open a fresh
     * session.
     */
    private EntradaComandoOpen openCommand;
    /**
     * The three Handlers are created with the fragment, so they use the looper of the thread that
     * constructs it. Each keeps only a weak reference, so a posted result is dropped if the
     * fragment has been collected.
     */
    private final HandlerPreAuthorizationConfirmationToHost handlerPreAuthorizationConfirmationToHost = new HandlerPreAuthorizationConfirmationToHost(this);
    private final HandlerSendUndoToHost handlerSendUndoToHost = new HandlerSendUndoToHost(this);
    private final HandlerPrintReceipt handlerPrintReceipt = new HandlerPrintReceipt(this);

    /**
     * Wires the views and the back-key handling, reads the transaction arguments, shows the
     * processing panel, and then starts either the manual-entry dialog or the pinpad flow. The
     * views and device must be set before either path starts, because both call back into methods
     * that use them.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.fragment = this;
        fragmentActivity = getActivity();
        View rootView = this.fragment.getView();
        fragmentManager = this.fragment.getFragmentManager();
        context = getContext();
        device = RalvelioSdk.getInstance().getDevice();
        // Without a root view or fragment manager nothing is set up and only a toast is shown,
        // since the result screens need the manager to replace this fragment.
        if (rootView != null && fragmentManager != null) {
            rootView.setFocusableInTouchMode(true);
            rootView.requestFocus();
            // The root view takes focus so it receives the back key. ACTION_DOWN of back is always
            // consumed, but it aborts only while getCard is waiting for a card; the matching
            // key-up falls through unhandled.
            rootView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            if (canAbortOperation) {
                                abortOperation();
                            }
                            return true;
                        }
                        return false;
                    }
                    return false;
                }
            });
            txtTitle = fragmentActivity.findViewById(R.id.txtTitle);
            txtTitle.setText(getString(R.string.ralvelio_a920_sdk_label_pre_authorization));
            Button btnBack = rootView.findViewById(R.id.btnBack);
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    abortOperation();
                }
            });
            rlGetCard = rootView.findViewById(R.id.rlGetCard);
            rlProcessing = rootView.findViewById(R.id.rlProcessing);
            rlRemoveCard = rootView.findViewById(R.id.rlRemoveCard);
            rlPrinting = rootView.findViewById(R.id.rlPrinting);
            txtProcessingDetail = rootView.findViewById(R.id.txtProcessingDetail);
            txtRemoveCardFeedback = rootView.findViewById(R.id.txtRemoveCardFeedback);
            txtTransactionStatus = rootView.findViewById(R.id.txtTransactionStatus);
            txtPrinting = rootView.findViewById(R.id.txtPrinting);
            imgFeedbackApproved = rootView.findViewById(R.id.imgFeedbackApproved);
            imgFeedbackDeclined = rootView.findViewById(R.id.imgFeedbackDeclined);
            txtGetCardText = rootView.findViewById(R.id.txtGetCardText);
            llMenuBc = rootView.findViewById(R.id.llMenuBc);
            txtMenuBcTitle = rootView.findViewById(R.id.txtMenuBcTitle);
            lvMenuBc = rootView.findViewById(R.id.lvMenuBc);
            imageViewCardReadingAction = rootView.findViewById(R.id.imageViewCardReadingAction);
            // The amount comes from its own "AMOUNT" argument, which is the value sent to the
            // host. getCard instead uses transactionData.getAmount().
            if (getArguments() != null) {
                transactionData = (TransactionData) getArguments().getSerializable("SALE_DATA");
                captureType = transactionData.getCaptureType();
                amount = getArguments().getDouble("AMOUNT");
            }
            // Only one of the five panels is visible at a time. Every later stage hides the other
            // four explicitly rather than relying on the previous state.
            rlGetCard.setVisibility(View.GONE);
            rlProcessing.setVisibility(View.VISIBLE);
            rlRemoveCard.setVisibility(View.GONE);
            rlPrinting.setVisibility(View.GONE);
            llMenuBc.setVisibility(View.GONE);
            // For a manual-entry capture the pinpad is not opened here. The dialog's listener
            // builds cardData and goes straight to the send path, where encryption may open a
            // session later.
            if (transactionData.getCaptureType() == CaptureType.MANUAL_CARD_ENTRY) {
                manualCardEntry = true;
                ManualEntryCardDialog manualEntryCardDialog = new ManualEntryCardDialog(fragmentActivity, manualEntryDialogListener, false, false, true, null);
                manualEntryCardDialog.show();
            } else {
                startBcProcessing();
            }
        } else {
            Toast.makeText(getActivity(), this.fragment.getString(R.string.ralvelio_a920_sdk_message_error_building_view), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ralvelio_a920_sdk_fragment_transaction_card_pre_authorization_processing, container, false);
    }

    /**
     * Opens a pinpad session with this fragment's UI callback and, on OK, starts the card read.
     * openCommand is stored before the asynchronous open, so a failure still triggers abort and
     * close in the declined path.
     */
    private void startBcProcessing() {
        try {
            EntradaComandoOpen entradaComandoOpen = new EntradaComandoOpen(new CallbackInterfacePinpad());
            openCommand = entradaComandoOpen;
            device.open(entradaComandoOpen, new EntradaComandoOpen.OpenCallback() {
                @Override
                public void comandoOpenEncerrado(CodigosRetorno resultadoOperacao) {
                    if (resultadoOperacao == CodigosRetorno.OK) {
                        Log.i(TAG, "Comando Open Ok.");
                        Log.i(TAG, "Iniciando Get Card.");
                        callBcGetCardProcessing();
                    } else {
                        Log.e(TAG, "Erro no comando Open: " + resultadoOperacao);
                        closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_message_error_general_error), null);
                    }
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
            closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_message_error_general_error), null);
        }
    }

    /**
     * Encrypts the 16-character clear part of the PAN as two chained pinpad blocks. The first half
     * of its hex form is encrypted, the result is XORed with the second half, and that value is
     * encrypted again. The two outputs joined form encryptedPartCardNumber, after which the host
     * send starts. Any non-OK result or exception ends in the declined screen.
     */
    private void callBcEncryptBuffer(String clearPartCardNumber) {
        try {
            EncryptionKey encryptionKey = EncryptionKeyHelper.getByTypeAndIndex(context, EncryptionKeyType.CARD_DATA, AcquirerLogicalIndex.fromValue(getSdk().getSession(context).getAcquirerMasterKeyIndex()), TerminalLibraryEncryptionType.TRIPLE_DES, getSdk().getSession(context).getAcquirerMasterKeyIndex());
            // The key is looked up by card-data type and the session's acquirer master-key index,
            // and that index is also passed to the pinpad for both calls. A missing key declines
            // before any pinpad call.
            if (encryptionKey == null) {
                closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_message_error_encryption_card_key_not_found), null);
            } else {
                // The clear part is converted to hex of its bytes and split at 16 characters. For
                // example "1111111111FFFFFF" becomes "31313131313131313131464646464646", split
                // into "3131313131313131" and "3131464646464646".
                String hexString = HexUtil.byteArrayToHex(clearPartCardNumber.getBytes());
                final String encryptMagDataString1 = hexString.substring(0, 16);
                final String encryptMagDataString2 = hexString.substring(16);
                EntradaComandoEncryptBuffer.Builder builder = new EntradaComandoEncryptBuffer.Builder(encryptMagDataString1.getBytes(), ModoCriptografia.MK_WK_3DES, getSdk().getSession(context).getAcquirerMasterKeyIndex());
                builder.informaWorkingKey(encryptionKey.getKey().getBytes());
                device.encryptBuffer(builder.build(), new EntradaComandoEncryptBuffer.EncryptBufferCallback() {
                    @Override
                    public void comandoEncryptBufferEncerrado(SaidaComandoEncryptBuffer result) {
                        if (result.obtemResultadoOperacao() == CodigosRetorno.OK) {
                            try {
                                // Encrypted output is read as ISO-8859-1 text, so each byte maps
                                // to one char, and it is fed as text into the XOR with the second
                                // hex half.
                                final String result1 = new String(result.obtemDadosCriptografados(), "iso-8859-1");
                                Log.i(TAG, "Criptografia 1 Ok.");
                                String xorEncryptMagDataString1XorEncryptMagDataString2 = XorUtil.xorHex(result1, encryptMagDataString2);
                                EntradaComandoEncryptBuffer.Builder builder = new EntradaComandoEncryptBuffer.Builder(xorEncryptMagDataString1XorEncryptMagDataString2.getBytes(), ModoCriptografia.MK_WK_3DES, getSdk().getSession(context).getAcquirerMasterKeyIndex());
                                builder.informaWorkingKey(encryptionKey.getKey().getBytes());
                                device.encryptBuffer(builder.build(), new EntradaComandoEncryptBuffer.EncryptBufferCallback() {
                                    @Override
                                    public void comandoEncryptBufferEncerrado(SaidaComandoEncryptBuffer result) {
                                        if (result.obtemResultadoOperacao() == CodigosRetorno.OK) {
                                            try {
                                                final String result2 = new String(result.obtemDadosCriptografados(), "iso-8859-1");
                                                Log.i(TAG, "Criptografia 2 Ok.");
                                                // result1 comes first and result2 second, which
                                                // matches the order in which the blocks were
                                                // chained.
                                                encryptedPartCardNumber = result1 + result2;
                                                sendPreAuthorizationConfirmationToHost();
                                            } catch (Throwable e) {
                                                Log.e(TAG, result.obtemResultadoOperacao().toString());
                                                closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_message_error_encryption_card_problem), BcErrorDescriptionHelper.getErrorDescription(result.obtemResultadoOperacao()));
                                            }
                                        } else {
                                            Log.e(TAG, result.obtemResultadoOperacao().toString());
                                            closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_message_error_encryption_card_problem), BcErrorDescriptionHelper.getErrorDescription(result.obtemResultadoOperacao()));
                                        }
                                    }
                                });
                            } catch (Throwable e) {
                                Log.e(TAG, result.obtemResultadoOperacao().toString());
                                closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_message_error_encryption_card_problem), BcErrorDescriptionHelper.getErrorDescription(result.obtemResultadoOperacao()));
                            }
                        } else {
                            Log.e(TAG, result.obtemResultadoOperacao().toString());
                            closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_message_error_encryption_card_problem), BcErrorDescriptionHelper.getErrorDescription(result.obtemResultadoOperacao()));
                        }
                    }
                });
            }
        } catch (Throwable e) {
            e.printStackTrace();
            closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_message_error_general_error), null);
        }
    }

    /**
     * Configures and runs the pinpad getCard, then routes its result. Success goes to the
     * same-card checks and then to parameter preparation. Expired tables lead to one table load
     * and a retry. Contact-card errors lead to magnetic fallback, and contactless errors to a
     * retry without contactless. Any other error goes to the declined screen.
     */
    private void callBcGetCardProcessing() {
        try {
            txtGetCardText.setText(GetCardTextHelper.buildGetCardContactlessText(context));
            // The abort window opens here and closes in the callback, so the back key can only
            // abort while the pinpad waits for a card.
            canAbortOperation = true;
            EntradaComandoGetCard.Builder builder = new EntradaComandoGetCard.Builder(new Date());
            builder.informaIndiceAdquirente(getSdk().getSession(context).getAcquirerId());
            builder.informaValorTotal(transactionData.getAmount());
            // The tables version is passed as the getCard timestamp, and the pinpad compares it
            // with the tables it holds, which leads to the expired-tables branch below.
            builder.informaTimestamp(getSdk().getTablesVersion(context));
            // Contactless is offered only when the transaction asked for a contactless capture and
            // no contactless read has failed yet. After a failure, the retry shows the
            // contactless-error text and allows insert or swipe only.
            if ((transactionData.getCaptureType() == CaptureType.CONTACTLESS_EMV_CHIP || transactionData.getCaptureType() == CaptureType.CONTACTLESS_MAGNETIC_STRIPE) && !contactlessReadingError) {
                txtGetCardText.setText(context.getString(R.string.ralvelio_a920_sdk_message_get_card_contactless));
                imageViewCardReadingAction.setImageResource(R.drawable.ralvelio_a920_sdk_insert_contactless);
                builder.informaPermiteCtls(true);
            } else {
                if (contactlessReadingError) {
                    txtGetCardText.setText(getString(R.string.ralvelio_a920_sdk_message_contactless_reading_error));
                } else {
                    txtGetCardText.setText(GetCardTextHelper.buildGetCardText(context));
                }
                imageViewCardReadingAction.setImageResource(R.drawable.ralvelio_a920_sdk_insert_swipe_card);
                builder.informaPermiteCtls(false);
            }
            // Marks getCard as pending so abortOperation leaves the outcome to this callback
            // instead of declining at once.
            bcCallStarted = true;
            List<Integer> listServices = new ArrayList<>();
            // The single application type is 2 for the debit payment method and 1 for every other
            // method.
            listServices.add(transactionData.getPaymentMethod() == PaymentMethod.DEBIT ? 2 : 1);
            builder.informaTipoAplicacao(listServices);
            device.getCard(builder.build(), new EntradaComandoGetCard.GetCardCallback() {
                @Override
                public void comandoGetCardEncerrado(SaidaComandoGetCard result) {
                    // Both flags are cleared before the result is examined, so any retry started
                    // below re-arms them itself.
                    canAbortOperation = false;
                    bcCallStarted = false;
                    try {
                        if (result.obtemResultadoOperacao() == CodigosRetorno.OK) {
                            // While contactless was still required, an inserted or swiped card is
                            // rejected as an invalid entry mode. After a contactless error this
                            // rule no longer applies.
                            if ((transactionData.getCaptureType() == CaptureType.CONTACTLESS_EMV_CHIP || transactionData.getCaptureType() == CaptureType.CONTACTLESS_MAGNETIC_STRIPE) && !contactlessReadingError && (result.obtemTipoCartaoLido() == SaidaComandoGetCard.TipoCartaoLido.EMV_COM_CONTATO || result.obtemTipoCartaoLido() == SaidaComandoGetCard.TipoCartaoLido.MAGNETICO)) {
                                Log.i(TAG, "Transacao contactless, e usuario passou ou inseriu o cartao.");
                                closeCommandAndShowResultDeclinedView(ConfirmPreAuthorizationProcessingFragment.this.fragment.getString(R.string.ralvelio_a920_sdk_message_error_invalid_entry_mode), null);
                            } else {
                                cardData = new CardData(context, result.obtemDadosCartao(), result.obtemTipoCartaoLido());
                                String transactionDataCardNumberTrunc = transactionData.getCardNumber();
                                String cardDataCardNumberTrunc = cardData.getPan();
                                Log.i(TAG, "Comando GetCard Ok.");
                                // The flow stops only when both card numbers are empty. If only
                                // one is empty, the substring calls below run on it.
                                if (Utilities.STRINGS.isNullOrEmpty(transactionDataCardNumberTrunc) && Utilities.STRINGS.isNullOrEmpty(cardDataCardNumberTrunc)) {
                                    closeCommandAndShowResultDeclinedView(ConfirmPreAuthorizationProcessingFragment.this.fragment.getString(R.string.ralvelio_a920_sdk_message_error_invalid_card_number_original_transaction), null);
                                    return;
                                }
                                // Compares the first five and last four digits, so a stored
                                // truncated number still matches. For example, "411111******1111"
                                // and "4111111111111111" give "41111" and "1111" on both sides and
                                // pass.
                                String transactionDataFirstNumbersTrunc = transactionDataCardNumberTrunc.substring(0, 5);
                                String transactionDataLastNumbersTrunc = transactionDataCardNumberTrunc.substring(transactionDataCardNumberTrunc.length() - 4, transactionDataCardNumberTrunc.length());
                                String cardDataFirstNumbersTrunc = cardDataCardNumberTrunc.substring(0, 5);
                                String cardDataLastNumbersTrunc = cardDataCardNumberTrunc.substring(cardDataCardNumberTrunc.length() - 4, cardDataCardNumberTrunc.length());
                                if (transactionDataFirstNumbersTrunc.equalsIgnoreCase(cardDataFirstNumbersTrunc) && transactionDataLastNumbersTrunc.equalsIgnoreCase(cardDataLastNumbersTrunc)) {
                                    // A card read from its stripe, by swipe or contactless stripe,
                                    // whose data marks it as an EMV card is refused with the
                                    // message to use the chip.
                                    if ((result.obtemTipoCartaoLido() == SaidaComandoGetCard.TipoCartaoLido.MAGNETICO || result.obtemTipoCartaoLido() == SaidaComandoGetCard.TipoCartaoLido.TARJA_SEM_CONTATO) && cardData.isEmvCard()) {
                                        String message = ConfirmPreAuthorizationProcessingFragment.this.fragment.getString(R.string.ralvelio_a920_sdk_message_error_pass_mag_with_chip);
                                        closeCommandAndShowResultDeclinedView(message, null);
                                    } else {
                                        prepareTransactionParameters();
                                    }
                                } else {
                                    String message = ConfirmPreAuthorizationProcessingFragment.this.fragment.getString(R.string.ralvelio_a920_sdk_message_error_different_card_number);
                                    closeCommandAndShowResultDeclinedView(message, null);
                                }
                            }
                        } else if (result.obtemResultadoOperacao() == CodigosRetorno.TABELAS_EXPIRADAS) {
                            // The table load is tried once. expiredTablesLoaded is set whatever
                            // the load result, so a second expired-tables answer declines instead
                            // of looping.
                            if (expiredTablesLoaded) {
                                closeCommandAndShowResultDeclinedView(BcErrorDescriptionHelper.getErrorDescription(result.obtemResultadoOperacao()), null);
                            } else {
                                rlProcessing.setVisibility(View.VISIBLE);
                                rlRemoveCard.setVisibility(View.GONE);
                                rlGetCard.setVisibility(View.GONE);
                                rlPrinting.setVisibility(View.GONE);
                                llMenuBc.setVisibility(View.GONE);
                                txtProcessingDetail.setText(getString(R.string.ralvelio_a920_sdk_message_loading_tables));
                                try {
                                    Log.i("TablesDate - Table Load", RalvelioSdk.getInstance().getTablesVersion(context));
                                    EntradaComandoTableLoad tableLoad = new EntradaComandoTableLoad(RalvelioSdk.getInstance().getAcquirerIdIndex(context), RalvelioSdk.getInstance().getTablesVersion(context), RalvelioSdk.getInstance().getAidTables(context), RalvelioSdk.getInstance().getCapkTables(context), null);
                                    device.tableLoad(tableLoad, new EntradaComandoTableLoad.TableLoadCallback() {
                                        @Override
                                        public void comandoTableLoadEncerrado(CodigosRetorno resultadoOperacao) {
                                            expiredTablesLoaded = true;
                                            if (resultadoOperacao == CodigosRetorno.OK) {
                                                callBcGetCardProcessing();
                                            } else {
                                                closeCommandAndShowResultDeclinedView(BcErrorDescriptionHelper.getErrorDescription(resultadoOperacao), null);
                                            }
                                        }
                                    });
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                    closeCommandAndShowResultDeclinedView(BcErrorDescriptionHelper.getErrorDescription(CodigosRetorno.ERRO_GRAVACAO_TABELAS), null);
                                }
                            }
                        } else if (result.obtemResultadoOperacao() == CodigosRetorno.CARTAO_MUDO || result.obtemResultadoOperacao() == CodigosRetorno.CARTAO_SEM_APLICACAO || result.obtemResultadoOperacao() == CodigosRetorno.ERRO_COMUNICACAO_CARTAO) {
                            // A mute card, a card without a matching application, or a card
                            // communication error switches to magnetic-stripe fallback through
                            // checkEvent instead of ending the attempt.
                            Log.e(TAG, "Erro de fallback: " + result.obtemResultadoOperacao());
                            callBcCheckEventFallback();
                        } else if (result.obtemResultadoOperacao() == CodigosRetorno.CTLSS_SEM_APLICACAO || result.obtemResultadoOperacao() == CodigosRetorno.CTLSS_COM_PROBLEMAS || result.obtemResultadoOperacao() == CodigosRetorno.ERRO_COMUNICACAO_CTLSS || result.obtemResultadoOperacao() == CodigosRetorno.CTLSS_INVALIDADO || result.obtemResultadoOperacao() == CodigosRetorno.CTLSS_APLICACAO_NAO_SUPORTADA || result.obtemResultadoOperacao() == CodigosRetorno.CTLSS_MUDA_INTERFACE) {
                            // Any of the contactless failure codes sets contactlessReadingError
                            // and immediately repeats getCard with contactless turned off.
                            Log.e(TAG, "Erro no comando GetCard: " + result.obtemResultadoOperacao());
                            contactlessReadingError = true;
                            callBcGetCardProcessing();
                        } else if (operationCancelled && result.obtemResultadoOperacao() == CodigosRetorno.ERRO_INTERNO) {
                            // An internal-error result after abortOperation during getCard is
                            // shown as an aborted operation, and the flag is reset for later
                            // reads.
                            Log.e(TAG, "Erro no comando GetCard: " + result.obtemResultadoOperacao());
                            operationCancelled = false;
                            closeCommandAndShowResultDeclinedView(BcErrorDescriptionHelper.getErrorDescription(CodigosRetorno.OPERACAO_ABORTADA), null);
                        } else if (!manualTransaction) {
                            // When manualTransaction is already true, unmatched results are
                            // ignored so they do not replace a manual entry that is already being
                            // processed.
                            Log.e(TAG, "Erro no comando GetCard: " + result.obtemResultadoOperacao());
                            closeCommandAndShowResultDeclinedView(BcErrorDescriptionHelper.getErrorDescription(result.obtemResultadoOperacao()), null);
                        }
                    } catch (CardValidationException cardValidationException) {
                        // CardValidationException from building CardData carries its own message,
                        // which is shown as the decline reason.
                        closeCommandAndShowResultDeclinedView(cardValidationException.getMessage(), null);
                    } catch (Throwable e) {
                        e.printStackTrace();
                        closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_message_error_general_error), null);
                    }
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
            closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_message_error_general_error), null);
        }
    }

    /**
     * Aborts the pinpad command in progress. If getCard is pending, its callback reports the abort
     * through operationCancelled. Otherwise the declined screen is shown here, and also when abort
     * itself throws.
     */
    private void abortOperation() {
        try {
            device.abort();
            if (bcCallStarted) {
                operationCancelled = true;
            } else {
                closeCommandAndShowResultDeclinedView(BcErrorDescriptionHelper.getErrorDescription(CodigosRetorno.OPERACAO_ABORTADA), null);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            closeCommandAndShowResultDeclinedView(BcErrorDescriptionHelper.getErrorDescription(CodigosRetorno.OPERACAO_ABORTADA), null);
        }
    }

    /**
     * Shows the swipe prompt and waits on the pinpad for a magnetic swipe. A swipe with track 2
     * becomes fallback card data and goes through the same-card and fallback-allowed checks. A
     * swipe without track 2, any other event, or a stripe read error opens the manual-entry dialog
     * instead.
     */
    private void callBcCheckEventFallback() {
        try {
            rlProcessing.setVisibility(View.GONE);
            rlRemoveCard.setVisibility(View.GONE);
            rlGetCard.setVisibility(View.VISIBLE);
            llMenuBc.setVisibility(View.GONE);
            rlPrinting.setVisibility(View.GONE);
            txtTitle.setText(getString(R.string.ralvelio_a920_sdk_label_card));
            txtGetCardText.setText(getString(R.string.ralvelio_a920_sdk_message_magstripe_fallback).toUpperCase());
            imageViewCardReadingAction.setImageResource(R.drawable.ralvelio_a920_sdk_swipe_card);
            List<EntradaComandoCheckEvent.Eventos> eventos = new ArrayList<EntradaComandoCheckEvent.Eventos>();
            eventos.add(EntradaComandoCheckEvent.Eventos.VERIFICA_PASSAGEM_CARTAO_MAGNETICO);
            EntradaComandoCheckEvent checkEvent = new EntradaComandoCheckEvent(eventos);
            device.checkEvent(checkEvent, new EntradaComandoCheckEvent.CheckEventCallback() {
                @Override
                public void eventoRecebido(SaidaComandoCheckEvent result) {
                    if (result.obtemResultadoOperacao() == CodigosRetorno.OK) {
                        if (result.obtemEventoOcorrido() == SaidaComandoCheckEvent.EventoOcorrido.CARTAO_MAG_LIDO) {
                            // Track 2 must be present for stripe data to be used; otherwise the
                            // manual-entry dialog is offered.
                            if (result.obtemDadosCartao() != null && !Utilities.STRINGS.isNullOrEmpty(result.obtemDadosCartao().obtemTrilha2())) {
                                try {
                                    cardData = new CardData(context, result.obtemDadosCartao().obtemTrilha1(), result.obtemDadosCartao().obtemTrilha2(), result.obtemDadosCartao().obtemTrilha3(), CaptureType.MAGNETIC_STRIPE_FALLBACK);
                                } catch (CardValidationException cardValidationException) {
                                    closeCommandAndShowResultDeclinedView(cardValidationException.getMessage(), null);
                                    return;
                                }
                                // The general parameter is the default, and product parameters for
                                // the card's BIN replace it. Each entry in the list overwrites the
                                // flag, so the last entry in the list decides.
                                boolean magneticFallbackAllowed = ParametersSingleton.getInstance().getGeneralParameters(context).isMagneticFallbackAllowed();
                                BinProductDbHelper binProductDbHelper = new BinProductDbHelper(context);
                                BinProductEntity binProductEntity = binProductDbHelper.selectByBin(Integer.parseInt(cardData.getBin()));
                                BinProductHelper binProductHelper = new BinProductHelper(context);
                                if (binProductEntity != null) {
                                    ArrayList<ProductParametersEntity> productParametersList = binProductHelper.getProductParameters(binProductEntity);
                                    if (productParametersList != null) {
                                        for (int i = 0; i < productParametersList.size(); i++) {
                                            magneticFallbackAllowed = productParametersList.get(i).isMagneticFallbackAllowed();
                                        }
                                    }
                                }
                                String transactionDataCardNumber = transactionData.getCardNumber();
                                String cardDataCardNumber = cardData.getPan();
                                Log.i(TAG, "Comando GetCard Ok.");
                                // When both card numbers are empty, the callback returns without
                                // closing the session or changing the screen.
                                if (Utilities.STRINGS.isNullOrEmpty(transactionDataCardNumber) && Utilities.STRINGS.isNullOrEmpty(cardDataCardNumber)) {
                                    return;
                                }
                                // After a swipe the comparison goes through CardHelper.isSameCard
                                // rather than the five-and-four digit check used after getCard.
                                if (!CardHelper.isSameCard(transactionDataCardNumber, cardDataCardNumber)) {
                                    closeCommandAndShowResultDeclinedView(fragment.getString(R.string.ralvelio_a920_sdk_message_error_different_card_number), null);
                                } else if (magneticFallbackAllowed) {
                                    prepareTransactionParameters();
                                } else {
                                    closeCommandAndShowResultDeclinedView(fragment.getString(R.string.ralvelio_a920_sdk_internal_error_magnetic_stripe_fallback_capture_not_allowed_for_card), null);
                                }
                            } else {
                                // Shown for a swipe without track 2. It differs from the initial
                                // manual-entry dialog only in its second boolean argument.
                                ManualEntryCardDialog manualEntryCardDialog = new ManualEntryCardDialog(fragmentActivity, manualEntryDialogListener, false, true, true, null);
                                manualEntryCardDialog.show();
                            }
                        } else {
                            ManualEntryCardDialog manualEntryCardDialog = new ManualEntryCardDialog(fragmentActivity, manualEntryDialogListener, false, true, true, null);
                            manualEntryCardDialog.show();
                        }
                    } else if (result.obtemResultadoOperacao() == CodigosRetorno.ERRO_LEITURA_CARTAO_MAG) {
                        ManualEntryCardDialog manualEntryCardDialog = new ManualEntryCardDialog(fragmentActivity, manualEntryDialogListener, false, true, true, null);
                        manualEntryCardDialog.show();
                    } else {
                        // Any other non-OK check-event result is ignored, leaving the swipe prompt
                        // on screen.
                        return;
                    }
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
            closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_message_error_general_error), null);
        }
    }

    /**
     * Shows the remove-card panel with an approved or declined prompt and, once the pinpad reports
     * the card removed, moves to the matching result screen. The removal result code is not
     * checked. errorDescription comes from the caller, but the detail line is read from
     * messageErrorAdditional at that moment.
     */
    private void callBcRemoveCardProcessing(final String errorDescription) {
        try {
            rlGetCard.setVisibility(View.GONE);
            rlProcessing.setVisibility(View.GONE);
            rlRemoveCard.setVisibility(View.VISIBLE);
            rlPrinting.setVisibility(View.GONE);
            llMenuBc.setVisibility(View.GONE);
            EntradaComandoRemoveCard entradaComandoRemoveCard = new EntradaComandoRemoveCard(getString(approved ? R.string.ralvelio_a920_sdk_message_remove_card_approved : R.string.ralvelio_a920_sdk_message_remove_card_declined));
            device.removeCard(entradaComandoRemoveCard, new EntradaComandoRemoveCard.RemoveCardCallback() {
                @Override
                public void cartaoRemovido(CodigosRetorno resultadoOperacao) {
                    if (approved) {
                        closeCommandAndShowResultApprovedView();
                    } else {
                        closeCommandAndShowResultDeclinedView(errorDescription, messageErrorAdditional);
                    }
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
            closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_message_error_general_error), null);
        }
    }

    /**
     * Ends the attempt on the declined screen. With an open session it aborts the pending pinpad
     * command and shows the result only from the close callback, so the next screen appears after
     * the pinpad is released. openCommand is not cleared here.
     */
    private void closeCommandAndShowResultDeclinedView(final String description, final String descriptionDetail) {
        if (openCommand != null) {
            device.abort();
            Log.i(TAG, "ABORT OK");
            EntradaComandoClose entradaComandoClose = new EntradaComandoClose() {
                @Override
                public void comandoCloseEncerrado() {
                    showDeclinedView(description, descriptionDetail);
                }
            };
            device.close(entradaComandoClose);
        } else {
            showDeclinedView(description, descriptionDetail);
        }
    }

    /**
     * Same abort-then-close ordering as the declined variant, ending on the approved screen.
     */
    private void closeCommandAndShowResultApprovedView() {
        if (openCommand != null) {
            device.abort();
            Log.i(TAG, "ABORT OK");
            EntradaComandoClose entradaComandoClose = new EntradaComandoClose() {
                @Override
                public void comandoCloseEncerrado() {
                    showApprovedView();
                }
            };
            device.close(entradaComandoClose);
        } else {
            showApprovedView();
        }
    }

    /**
     * Closes the card-reading session before the manual-entry data is processed. Clearing
     * openCommand in the close callback makes encryptCard open a new session for encryption
     * instead of reusing the closed one.
     */
    private void closeCommandAndStartSendTransaction() {
        if (openCommand != null) {
            device.abort();
            Log.i(TAG, "ABORT OK");
            EntradaComandoClose entradaComandoClose = new EntradaComandoClose() {
                @Override
                public void comandoCloseEncerrado() {
                    openCommand = null;
                    prepareTransactionParameters();
                }
            };
            device.close(entradaComandoClose);
        } else {
            prepareTransactionParameters();
        }
    }

    /**
     * Shows the processing panel and makes sure a pinpad session exists before encryption. It
     * reuses an open session and opens one only when openCommand is null, as after a manual entry.
     */
    private void encryptCard(final String clearPartCardNumber) {
        rlProcessing.setVisibility(View.VISIBLE);
        rlRemoveCard.setVisibility(View.GONE);
        rlGetCard.setVisibility(View.GONE);
        rlPrinting.setVisibility(View.GONE);
        llMenuBc.setVisibility(View.GONE);
        if (openCommand == null) {
            Log.i(TAG, "Vai executar comando open.");
            EntradaComandoOpen entradaComandoOpen = new EntradaComandoOpen(new CallbackInterfacePinpad());
            openCommand = entradaComandoOpen;
            device.open(entradaComandoOpen, new EntradaComandoOpen.OpenCallback() {
                @Override
                public void comandoOpenEncerrado(CodigosRetorno resultadoOperacao) {
                    if (resultadoOperacao == CodigosRetorno.OK) {
                        callBcEncryptBuffer(clearPartCardNumber);
                    } else {
                        Log.e(TAG, "Erro no comando Open: " + resultadoOperacao);
                        closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_message_error_general_error), null);
                    }
                }
            });
        } else {
            callBcEncryptBuffer(clearPartCardNumber);
        }
    }

    /**
     * Hides the soft keyboard left open by the manual-entry dialog, using the currently focused
     * view's window token; without a focused view it does nothing.
     */
    private void hideKeyboard() {
        View view = fragmentActivity.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) fragmentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }
    /**
     * Receives the manual-entry dialog result. Cancel aborts the attempt. The two success paths
     * mark the transaction as manual and close the pinpad session before preparing the send.
     */
    private ManualEntryCardDialog.ManualEntryCardDialogListener manualEntryDialogListener = new ManualEntryCardDialog.ManualEntryCardDialogListener() {
        @Override
        public void handleCancel(DialogInterface dialog) {
            hideKeyboard();
            dialog.dismiss();
            abortOperation();
        }

        // Used after a magnetic swipe. It adds only the validation code to the cardData built from
        // that swipe, so cardData must already exist.
        @Override
        public void handleMagstripeTransaction(DialogInterface dialog, String validationCode, boolean isFallbackTransaction) {
            hideKeyboard();
            dialog.dismiss();
            cardData.setCvv(validationCode);
            manualTransaction = true;
            closeCommandAndStartSendTransaction();
        }

        // Builds cardData from the typed number, expiry and code. The capture type is the fallback
        // variant when the dialog reports fallback, and an invalid entry goes to the declined
        // screen.
        @Override
        public void handleManualTransaction(DialogInterface dialog, String cardNumber, String validationCode, Date expirationDate, boolean isFallbackTransaction) {
            hideKeyboard();
            dialog.dismiss();
            manualTransaction = true;
            try {
                cardData = new CardData(context, cardNumber, expirationDate, validationCode, isFallbackTransaction ? CaptureType.MANUAL_CARD_ENTRY_FALLBACK : CaptureType.MANUAL_CARD_ENTRY);
                closeCommandAndStartSendTransaction();
            } catch (CardValidationException e) {
                closeCommandAndShowResultDeclinedView(e.getMessage(), null);
            }
        }
    };

    /**
     * Sends an undo of the confirmation from a worker thread, built from the request that was just
     * sent plus the same NSU and timestamp. Only a connection timeout is retried, up to three
     * attempts. Other failures stop at once, and the Handler always ends on the declined screen.
     */
    private void sendUndoToHost() {
        canAbortOperation = false;
        rlProcessing.setVisibility(View.VISIBLE);
        rlRemoveCard.setVisibility(View.GONE);
        rlGetCard.setVisibility(View.GONE);
        llMenuBc.setVisibility(View.GONE);
        rlPrinting.setVisibility(View.GONE);
        txtTitle.setText(getString(R.string.ralvelio_a920_sdk_label_processing));
        // Created on the calling thread, the host Handler's looper, so the attempt text it posts
        // is set on the main thread and not from the worker.
        final Handler handler = new Handler();
        Runnable sendUndoToHostRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    UndoPreAuthorizationConfirmationRequestData request = new UndoPreAuthorizationConfirmationRequestData();
                    request.setAmount(confirmPreAuthorizationRequestData.getAmount());
                    request.setCaptureType(confirmPreAuthorizationRequestData.getCaptureType());
                    request.setCardExpirationDate(confirmPreAuthorizationRequestData.getCardExpirationDate());
                    request.setEncryptedPartCardNumber(confirmPreAuthorizationRequestData.getEncryptedPartCardNumber());
                    request.setOriginalNsuTransaction(confirmPreAuthorizationRequestData.getNsuOriginalTransaction());
                    request.setOriginalTransactionTimestamp(confirmPreAuthorizationRequestData.getOriginalTransactionTimestamp());
                    // Card number, last four digits and track 2 come from the current card data
                    // and fields, not from the original request.
                    request.setLast4DigitsCard(cardData.getLast4Pan());
                    request.setPaymentMethod(transactionData.getPaymentMethod());
                    request.setAcquirerMasterKeyIndex(getSdk().getSession(context).getAcquirerMasterKeyIndex());
                    request.setTrack2(track2);
                    request.setCardNumber(cardData.getPan());

                    UndoPreAuthorizationConfirmationProcessor processor = new UndoPreAuthorizationConfirmationProcessor(context, getSdk().getSerialNumber(context), getSdk().getAppVersion(context), getSdk().getTerminalLogicalKeysIndexes(context), request, nsuTransaction, transactionTimestamp);
                    // Attempt numbering starts at 1 and is shown in the progress text. A timeout
                    // on the third attempt ends the loop with no exception and no additional
                    // message.
                    currentUndoAttempt = 1;
                    while (currentUndoAttempt <= 3) {
                        try {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    txtProcessingDetail.setText(getString(R.string.ralvelio_a920_sdk_message_processing_undo, currentUndoAttempt).toUpperCase());
                                }
                            });
                            processor.execute();
                            // A processor call that returns counts as done, whatever the host
                            // answered, so no further attempt is made.
                            break;
                        } catch (SocketConnectionTimeoutException ignored) {
                            currentUndoAttempt++;
                        }
                    }
                } catch (ValidationException validationException) {
                    validationException.printStackTrace();
                    if (validationException.getMessage() != null) {
                        messageErrorAdditional = validationException.getMessage() + " " + getString(R.string.ralvelio_a920_sdk_message_error_sdk_additional_error_code) + validationException.getErrorCode();
                    } else {
                        messageErrorAdditional = getString(R.string.ralvelio_a920_sdk_message_error_error_code, validationException.getErrorCode());
                    }
                } catch (SocketConnectionException socketConnectionException) {
                    socketConnectionException.printStackTrace();
                    if (socketConnectionException.getMessage() != null) {
                        messageErrorAdditional = socketConnectionException.getMessage() + " " + getString(R.string.ralvelio_a920_sdk_message_error_sdk_additional_error_code) + socketConnectionException.getErrorCode();
                    } else {
                        messageErrorAdditional = HostErrorDescriptionHelper.hostErrorCodeToString(context, socketConnectionException.getErrorCode());
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    messageErrorAdditional = getString(R.string.ralvelio_a920_sdk_message_error_sdk_internal_error);
                } finally {
                    // Runs on every exit path, so the undo Handler is always told to finish even
                    // after an unexpected error.
                    handlerSendUndoToHost.sendMessage(handlerSendUndoToHost.obtainMessage());
                }
            }
        };
        // Network work runs on a plain thread, and everything after it is driven by the posted
        // message.
        new Thread(sendUndoToHostRunnable).start();
    }

    /**
     * Picks the capture type and card fields to send. With card encryption on, it keeps truncated
     * tracks and PAN and encrypts the PAN after its first six digits on the pinpad; otherwise it
     * sends the clear values straight to the host.
     */
    private void prepareTransactionParameters() {
        captureType = cardData.getCaptureType();
        if ((ParametersSingleton.getInstance().getGeneralParameters(context).isEncryptCard())) {
            track1 = cardData.getTruncatedTrack1();
            track2 = cardData.getTruncatedTrack2();
            track3 = cardData.getTruncatedTrack3();
            cardNumber = cardData.getTruncatedPan();
            // The PAN from its seventh digit on is passed to padRight with 'F' and width 16. For a
            // 16-digit PAN, "4111111111111111" gives "1111111111", ten digits to be filled with
            // 'F' to the 16 characters the encryption splits in two.
            encryptCard(Utilities.STRINGS.padRight(cardData.getPan().substring(6, cardData.getPan().length()), 'F', 16));
        } else {
            track1 = cardData.getTrack1();
            track3 = cardData.getTrack3();
            track2 = cardData.getTrack2();
            cardNumber = cardData.getPan();
            // Cleared so an earlier encrypted value is never sent with clear data.
            encryptedPartCardNumber = null;
            sendPreAuthorizationConfirmationToHost();
        }
    }

    /**
     * Shows the printing panel and prints the merchant receipt on a worker thread. The printer
     * result goes to retPrint, and the print Handler decides the next screen.
     */
    private void printReceipt() {
        rlGetCard.setVisibility(View.GONE);
        rlProcessing.setVisibility(View.GONE);
        rlRemoveCard.setVisibility(View.GONE);
        rlPrinting.setVisibility(View.VISIBLE);
        llMenuBc.setVisibility(View.GONE);
        txtTitle.setText(getString(R.string.ralvelio_a920_sdk_label_processing));
        Runnable printReceiptRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // The first ten digits of the PAN select the ticket-log receipt format, which
                    // also needs a merchant receipt from the host response. Otherwise the general
                    // pre-authorization confirmation receipt is printed from the transaction data.
                    if (TicketLogReceiptHelper.isTicketLogReceipt(context, Long.parseLong(cardData.getPan().substring(0, 10))) && confirmPreAuthorizationResponseData.getMerchantReceipt() != null) {
                        retPrint = TicketLogPrinterReceiptHelper.printMerchantReceipt(context, confirmPreAuthorizationResponseData.getTransactionTimestamp(), String.valueOf(transactionData.getNsuRalvelio()), transactionData.getAuthorizationCode(), confirmPreAuthorizationResponseData.getMerchantReceipt(), false);
                    } else {
                        retPrint = PreAuthorizationConfirmationPrinterReceiptHelper.printMerchantReceipt(context, transactionData, false);
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    messageErrorAdditional = getString(R.string.ralvelio_a920_sdk_message_error_sdk_internal_error);
                } finally {
                    // Always posts, so the flow continues even when printing throws, with retPrint
                    // still -1.
                    handlerPrintReceipt.sendMessage(handlerPrintReceipt.obtainMessage());
                }
            }
        };
        Thread printThread = new Thread(printReceiptRunnable);
        printThread.start();
    }

    /**
     * Builds the confirmation request from the card fields and the original transaction, sends it
     * on a worker thread, and records the outcome in approved, needUndoTransaction and
     * messageErrorAdditional for the host Handler.
     */
    private void sendPreAuthorizationConfirmationToHost() {
        rlGetCard.setVisibility(View.GONE);
        rlProcessing.setVisibility(View.VISIBLE);
        rlRemoveCard.setVisibility(View.GONE);
        rlPrinting.setVisibility(View.GONE);
        llMenuBc.setVisibility(View.GONE);
        txtProcessingDetail.setText(getString(R.string.ralvelio_a920_sdk_message_processing).toUpperCase());
        txtTitle.setText(getString(R.string.ralvelio_a920_sdk_label_processing));
        Runnable sendToHostRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    confirmPreAuthorizationRequestData = new ConfirmPreAuthorizationRequestData();
                    // The double amount from the arguments is converted by
                    // ConversionHelper.currencyAmountToLong before sending.
                    confirmPreAuthorizationRequestData.setAmount(ConversionHelper.currencyAmountToLong(amount));
                    confirmPreAuthorizationRequestData.setCaptureType(captureType);
                    // The card expiry is sent as a two-digit year followed by a two-digit month.
                    confirmPreAuthorizationRequestData.setCardExpirationDate(new SimpleDateFormat("yyMM").format(cardData.getCardExpirationDate()));
                    confirmPreAuthorizationRequestData.setEncryptedPartCardNumber(encryptedPartCardNumber);
                    confirmPreAuthorizationRequestData.setNsuOriginalTransaction(transactionData.getNsuTerminal());
                    confirmPreAuthorizationRequestData.setOriginalTransactionTimestamp(transactionData.getTerminalTimestamp());
                    confirmPreAuthorizationRequestData.setTrack1(track1);
                    confirmPreAuthorizationRequestData.setTrack2(track2);
                    confirmPreAuthorizationRequestData.setTrack3(track3);
                    confirmPreAuthorizationRequestData.setEncryptedPartCardNumber(encryptedPartCardNumber);
                    confirmPreAuthorizationRequestData.setNsuRalvelio(transactionData.getNsuRalvelio());
                    confirmPreAuthorizationRequestData.setMaskedCardNumber(cardData.getMaskedPan());
                    confirmPreAuthorizationRequestData.setCardNumber(cardNumber);
                    confirmPreAuthorizationRequestData.setNsuAcquirer(transactionData.getNsuAcquirer());
                    NsuTransactionHelper nsuTransactionHelper = new NsuTransactionHelper(context);
                    // A new terminal NSU and timestamp are taken for each send and stored in
                    // fields so an undo can reuse them.
                    nsuTransaction = nsuTransactionHelper.getNextNsuTransaction();
                    transactionTimestamp = DateHelper.getCurrentTimestamp();
                    ConfirmPreAuthorizationProcessor processor = new ConfirmPreAuthorizationProcessor(context, getSdk().getSerialNumber(context), getSdk().getAppVersion(context), getSdk().getTerminalLogicalKeysIndexes(context), confirmPreAuthorizationRequestData, nsuTransaction, transactionTimestamp);
                    // approved is set only if execute returns normally. Any exception skips it, so
                    // approved and needUndoTransaction are never both set by one send.
                    confirmPreAuthorizationResponseData = processor.execute();
                    approved = true;
                } catch (ValidationException validationException) {
                    validationException.printStackTrace();
                    if (validationException.getMessage() != null) {
                        messageErrorAdditional = validationException.getMessage() + " " + getString(R.string.ralvelio_a920_sdk_message_error_sdk_additional_error_code) + validationException.getErrorCode();
                    } else {
                        messageErrorAdditional = getString(R.string.ralvelio_a920_sdk_message_error_error_code, validationException.getErrorCode());
                    }
                } catch (SocketConnectionException socketConnectionException) {
                    socketConnectionException.printStackTrace();
                    // Every socket failure except unavailable internet marks the confirmation for
                    // undo, because the host may have received it.
                    if (socketConnectionException.getErrorCode() != ErrorCode.INTERNET_UNAVAILABLE.getValue()) {
                        needUndoTransaction = true;
                    }
                    if (socketConnectionException.getMessage() != null) {
                        messageErrorAdditional = socketConnectionException.getMessage() + " " + getString(R.string.ralvelio_a920_sdk_message_error_sdk_additional_error_code) + socketConnectionException.getErrorCode();
                    } else {
                        messageErrorAdditional = HostErrorDescriptionHelper.hostErrorCodeToString(context, socketConnectionException.getErrorCode());
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    messageErrorAdditional = getString(R.string.ralvelio_a920_sdk_message_error_sdk_internal_error);
                    // Unexpected errors also lead to an undo, besides a generic internal-error
                    // detail.
                    needUndoTransaction = true;
                } finally {
                    // The Handler is told in every case, and it reads the fields set above to
                    // choose the next step.
                    handlerPreAuthorizationConfirmationToHost.sendMessage(handlerPreAuthorizationConfirmationToHost.obtainMessage());
                }
            }
        };
        Thread sendToHostThread = new Thread(sendToHostRunnable);
        sendToHostThread.start();
    }

    /**
     * Opens the approved result screen with the host response, the original transaction data and
     * the card data. This replacement passes TAG as an extra argument, which the declined one does
     * not.
     */
    private void showApprovedView() {
        Fragment resultFragment = new ConfirmPreAuthorizationResultApprovedFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("CONFIRM_RESPONSE_DATA", confirmPreAuthorizationResponseData);
        bundle.putSerializable("TRANSACTION_REQUEST_DATA", transactionData);
        bundle.putSerializable("CARD_DATA", cardData);
        resultFragment.setArguments(bundle);
        replaceFragmentWithAnimation(fragmentManager, resultFragment, TAG);
    }

    /**
     * Opens the declined result screen. The detail line is put in the bundle only when it is
     * non-null.
     */
    private void showDeclinedView(String description, String descriptionDetail) {
        Fragment resultFragment = new ConfirmPreAuthorizationResultDeclinedFragment();
        Bundle bundle = new Bundle();
        bundle.putString("DESCRIPTION", description);
        if (descriptionDetail != null) {
            bundle.putString("DESCRIPTION_DETAIL", descriptionDetail);
        }
        resultFragment.setArguments(bundle);
        replaceFragmentWithAnimation(fragmentManager, resultFragment);
    }

    /**
     * Runs the step after the host call on the Handler's thread. It beeps, syncs the terminal
     * clock, then chooses undo, printing, card removal or the declined screen in that order of
     * precedence.
     */
    private static class HandlerPreAuthorizationConfirmationToHost extends Handler {
        private final WeakReference<ConfirmPreAuthorizationProcessingFragment> weakReference;

        HandlerPreAuthorizationConfirmationToHost(ConfirmPreAuthorizationProcessingFragment fragment) {
            weakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            ConfirmPreAuthorizationProcessingFragment object = weakReference.get();
            if (object != null) {
                TerminalHelper.beep(object.context);
                // The terminal clock is set only when a response exists and carries a nonzero host
                // timestamp.
                if (object.confirmPreAuthorizationResponseData != null && object.confirmPreAuthorizationResponseData.getHostTimestamp() != 0) {
                    TerminalHelper.setDateTime(object.context, object.confirmPreAuthorizationResponseData.getHostTimestamp());
                }
                // Undo is checked first, so a failure with an unknown outcome always goes through
                // the undo path instead of the declined screen.
                if (object.needUndoTransaction) {
                    object.sendUndoToHost();
                } else if (object.approved) {
                    object.printReceipt();
                } else {
                    // A declined EMV card read through the pinpad first goes through the
                    // remove-card prompt, and the additional message is picked up there. Manual
                    // entry and stripe cards go straight to the declined screen.
                    if (object.cardData.isEmvCard() && !object.manualCardEntry) {
                        object.callBcRemoveCardProcessing(object.getString(R.string.ralvelio_a920_sdk_message_error_processing_transaction));
                    } else {
                        object.closeCommandAndShowResultDeclinedView(object.getString(R.string.ralvelio_a920_sdk_message_error_processing_transaction), object.messageErrorAdditional);
                    }
                }
            }
        }
    }

    /**
     * Handles the end of printing. Success moves on at once. A nonzero retPrint shows the printer
     * error in red and moves on after a delay, so the transaction still ends approved when
     * printing fails.
     */
    private static class HandlerPrintReceipt extends Handler {
        private final WeakReference<ConfirmPreAuthorizationProcessingFragment> weakReference;

        HandlerPrintReceipt(ConfirmPreAuthorizationProcessingFragment fragment) {
            weakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            final ConfirmPreAuthorizationProcessingFragment fragment = weakReference.get();
            if (fragment != null) {
                // The code is turned into text by PrinterErrorDescriptionHelper, including the
                // initial -1 left when printing threw.
                if (fragment.retPrint != 0) {
                    fragment.txtPrinting.setText(PrinterErrorDescriptionHelper.printerStatusErrorCodeToString(fragment.retPrint));
                    fragment.txtPrinting.setTextColor(fragment.getResources().getColor(R.color.ralvelio_a920_sdk_printer_error));
                    Handler handler = new Handler();
                    Runnable closeCommandAndShowResult = new Runnable() {
                        @Override
                        public void run() {
                            if (fragment.cardData.isEmvCard() && !fragment.manualCardEntry) {
                                fragment.callBcRemoveCardProcessing(null);
                            } else {
                                fragment.closeCommandAndShowResultApprovedView();
                            }
                        }
                    };
                    // A 2000 ms delay keeps the printer error text on screen before the
                    // remove-card prompt or result screen replaces it.
                    handler.postDelayed(closeCommandAndShowResult, 2000);
                } else {
                    if (fragment.cardData.isEmvCard() && !fragment.manualCardEntry) {
                        fragment.callBcRemoveCardProcessing(null);
                    } else {
                        fragment.closeCommandAndShowResultApprovedView();
                    }
                }
            }
        }
    }

    /**
     * Ends an undo attempt on the declined screen with the generic processing-error text. The
     * undo's own detail message is not passed on.
     */
    private static class HandlerSendUndoToHost extends Handler {
        private final WeakReference<ConfirmPreAuthorizationProcessingFragment> weakReference;

        HandlerSendUndoToHost(ConfirmPreAuthorizationProcessingFragment fragment) {
            weakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            ConfirmPreAuthorizationProcessingFragment object = weakReference.get();
            if (object != null) {
                Log.e(TAG, "Transacao desfeita.");
                object.closeCommandAndShowResultDeclinedView(object.getString(R.string.ralvelio_a920_sdk_message_error_processing_transaction), null);
            }
        }
    }

    /**
     * Pinpad user-interface callback attached to each open session. It turns pinpad notifications
     * and menus into panel changes on the main thread.
     */
    private class CallbackInterfacePinpad implements InterfaceUsuarioPinpad {
        public CallbackInterfacePinpad() {
        }

        /**
         * Normalizes the notification text and, on the main thread, updates the remove-card
         * feedback or switches between the card prompt and the processing panel that shows the
         * text.
         */
        @Override
        public void mensagemNotificacao(String notificacao, TipoNotificacao tipoNotificacao) {
            // Trimming and collapsing whitespace make the comparisons below insensitive to the
            // pinpad's line layout. For example "  TRANSACAO   APROVA DA " becomes "TRANSACAO
            // APROVA DA", which the next line rewrites as "TRANSACAO APROVADA".
            notificacao = notificacao.trim();
            notificacao = notificacao.replaceAll("\\s+", " ");
            if (notificacao.equalsIgnoreCase("TRANSACAO APROVA DA"))
                notificacao = "TRANSACAO APROVADA";
            final String finalNotificacao = notificacao;
            Log.i(TAG, "Notificacao: " + notificacao);
            Log.i(TAG, "Tipo Notificacao: " + tipoNotificacao.toString());
            // Notifications that arrive with no activity are only logged. Posting through
            // runOnUiThread keeps view changes on the main thread whichever thread calls back.
            if (fragmentActivity != null)
                fragmentActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        // While the remove-card panel is visible, only the approved and declined
                        // notifications change it; other texts are ignored so the prompt stays
                        // visible.
                        if (rlRemoveCard.getVisibility() == RelativeLayout.VISIBLE) {
                            if (finalNotificacao.equalsIgnoreCase("TRANSACAO APROVADA")) {
                                imgFeedbackApproved.setVisibility(ImageView.VISIBLE);
                                imgFeedbackDeclined.setVisibility(ImageView.GONE);
                                txtTransactionStatus.setText("Pré-autorização confirmada");
                                txtRemoveCardFeedback.setText("Retire o cartão");
                            } else if (finalNotificacao.equalsIgnoreCase("TRANSACAO NEGADA")) {
                                imgFeedbackApproved.setVisibility(ImageView.GONE);
                                imgFeedbackDeclined.setVisibility(ImageView.VISIBLE);
                                txtRemoveCardFeedback.setText("Retire o cartão");
                                txtTransactionStatus.setText("Transação negada");
                            }
                        } else if (finalNotificacao.equalsIgnoreCase("INSIRA OU PASSE O CARTAO") || finalNotificacao.equalsIgnoreCase("APROXIME, INSIRA OU PASSE CARTAO")) {
                            // The pinpad asking for a card brings back the card prompt panel.
                            rlProcessing.setVisibility(RelativeLayout.GONE);
                            rlRemoveCard.setVisibility(RelativeLayout.GONE);
                            rlGetCard.setVisibility(RelativeLayout.VISIBLE);
                            rlPrinting.setVisibility(RelativeLayout.GONE);
                            llMenuBc.setVisibility(RelativeLayout.GONE);
                        } else {
                            // Any other text is shown as the processing detail, so pinpad progress
                            // messages appear on screen.
                            rlProcessing.setVisibility(RelativeLayout.VISIBLE);
                            rlRemoveCard.setVisibility(RelativeLayout.GONE);
                            rlGetCard.setVisibility(RelativeLayout.GONE);
                            rlPrinting.setVisibility(RelativeLayout.GONE);
                            llMenuBc.setVisibility(RelativeLayout.GONE);
                            txtProcessingDetail.setText(finalNotificacao);
                        }
                    }
                });
        }

        /**
         * Shows a pinpad selection menu as a list. The chosen option is sent back through the
         * stored menu callback and the screen returns to processing. A null menu ends the attempt
         * as declined.
         */
        public void menu(Menu menu) {
            if (menu != null) {
                Log.i(TAG, "Menu: " + menu.obtemTituloMenu());
                if (fragmentActivity != null)
                    fragmentActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            rlProcessing.setVisibility(RelativeLayout.GONE);
                            rlRemoveCard.setVisibility(RelativeLayout.GONE);
                            rlGetCard.setVisibility(RelativeLayout.GONE);
                            llMenuBc.setVisibility(RelativeLayout.VISIBLE);
                            rlPrinting.setVisibility(RelativeLayout.GONE);
                            txtMenuBcTitle.setText(menu.obtemTituloMenu());
                            // Stored in a field because the click listener runs later and must
                            // answer the menu that is currently shown.
                            menuBcCallback = menu.obtemMenuCallback();
                            MenuBcAdapter menuAdapter = new MenuBcAdapter(getActivity(), R.layout.ralvelio_a920_sdk_item_menu, menu.obtemOpcoesMenu());
                            menuAdapter.notifyDataSetChanged();
                            lvMenuBc.setAdapter(menuAdapter);
                            lvMenuBc.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                                    if (menuBcCallback != null) {
                                        // positions begin with zero and options begin with 1
                                        menuBcCallback.informaOpcaoSelecionada(position + 1);
                                    }
                                    // After a choice the list is hidden and processing is shown
                                    // while the pinpad continues.
                                    rlProcessing.setVisibility(RelativeLayout.VISIBLE);
                                    rlRemoveCard.setVisibility(RelativeLayout.GONE);
                                    rlGetCard.setVisibility(RelativeLayout.GONE);
                                    llMenuBc.setVisibility(RelativeLayout.GONE);
                                    rlPrinting.setVisibility(RelativeLayout.GONE);
                                }
                            });
                        }
                    });
            } else {
                // A null menu leaves nothing to answer, so the session is closed with a menu error
                // detail.
                closeCommandAndShowResultDeclinedView(BcErrorDescriptionHelper.getErrorDescription(null), fragment.getString(R.string.ralvelio_a920_sdk_message_error_menu_bc));
            }
        }

        /**
         * Contactless LED changes from the pinpad are accepted and not shown on screen.
         */
        public void ledsProcessamentoContactless(LedsContactless leds) {
        }

        /**
         * PIN capture notifications are accepted and ignored, so no PIN feedback is shown here.
         */
        @Override
        public void notificacaoCapturaPin(NotificacaoCapturaPin notificacaoCapturaPin) {

        }
    }

    /**
     * Only delegates to the superclass; the pinpad session is not closed here.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
