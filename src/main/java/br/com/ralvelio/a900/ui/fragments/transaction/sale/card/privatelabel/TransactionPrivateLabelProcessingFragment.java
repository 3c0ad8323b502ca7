/*
 * Runs one private-label card sale on the terminal's pinpad, from the card data passed in the
 * arguments to an approved or declined result screen. It checks the card's BIN categories and
 * then, depending on how the card is read, chains pinpad commands (open, get card, go on chip, get
 * PIN, finish chip, remove card) through their callbacks. It sends the sale to the host on a
 * worker thread, then confirms, undoes or declines it, and prints the merchant receipt on success.
 * Pinpad callbacks and worker threads write shared fields such as cardData, pinValidationType,
 * ksn, the request/response objects, messageErrorAdditional and several flags. Four Handler
 * subclasses read those fields back on the UI thread and choose the next step. Every ending goes
 * through the closeCommandAndShowResult methods, which abort and close a held pinpad session
 * before swapping in the result fragment.
 */
package br.com.ralvelio.a900.ui.fragments.transaction.sale.card.privatelabel;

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
import br.com.ralvelio.a900.enums.BinProductCategory;
import br.com.ralvelio.a900.enums.Brand;
import br.com.ralvelio.a900.enums.CaptureType;
import br.com.ralvelio.a900.enums.ErrorCode;
import br.com.ralvelio.a900.enums.PaymentMethod;
import br.com.ralvelio.a900.enums.PinValidationType;
import br.com.ralvelio.a900.helpers.BcErrorDescriptionHelper;
import br.com.ralvelio.a900.helpers.EmvHelper;
import br.com.ralvelio.a900.helpers.GetCardTextHelper;
import br.com.ralvelio.a900.helpers.HostErrorDescriptionHelper;
import br.com.ralvelio.a900.helpers.PrinterErrorDescriptionHelper;
import br.com.ralvelio.a900.helpers.TerminalHelper;
import br.com.ralvelio.a900.helpers.TicketLogReceiptHelper;
import br.com.ralvelio.a900.internal.dataaccess.entities.ProductParametersEntity;
import br.com.ralvelio.a900.internal.exceptions.CardValidationException;
import br.com.ralvelio.a900.internal.exceptions.SocketConnectionException;
import br.com.ralvelio.a900.internal.exceptions.SocketConnectionTimeoutException;
import br.com.ralvelio.a900.internal.exceptions.ValidationException;
import br.com.ralvelio.a900.internal.helpers.BinProductHelper;
import br.com.ralvelio.a900.internal.helpers.ConversionHelper;
import br.com.ralvelio.a900.internal.helpers.DateHelper;
import br.com.ralvelio.a900.internal.helpers.EmvTagsHelper;
import br.com.ralvelio.a900.internal.helpers.NsuTransactionHelper;
import br.com.ralvelio.a900.internal.processors.ConfirmTransactionProcessor;
import br.com.ralvelio.a900.internal.processors.SendTransactionProcessor;
import br.com.ralvelio.a900.internal.processors.UndoTransactionProcessor;
import br.com.ralvelio.a900.printer.general.CardSalePrinterReceiptHelper;
import br.com.ralvelio.a900.printer.ticket.TicketLogPrinterReceiptHelper;
import br.com.ralvelio.a900.root.RalvelioSdk;
import br.com.ralvelio.a900.root.RalvelioSdkException;
import br.com.ralvelio.a900.singletons.CardTransactionSingleton;
import br.com.ralvelio.a900.ui.dialogs.ManualEntryCardDialog;
import br.com.ralvelio.a900.ui.fragments.RalvelioFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.TransactionResultApprovedFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.TransactionResultDeclinedFragment;
import br.com.ralvelio.a900.util.Currency;
import br.com.ralvelio.a900.util.Utilities;
import br.com.ralvelio.a900.vo.CardData;
import br.com.ralvelio.a900.vo.request.ConfirmTransactionRequestData;
import br.com.ralvelio.a900.vo.request.SendCardTransactionRequestData;
import br.com.ralvelio.a900.vo.request.UndoTransactionRequestData;
import br.com.ralvelio.a900.vo.response.SendTransactionResponseData;
import br.com.talrezo.bibliotecapinpad.AcessoFuncoesPinpad;
import br.com.talrezo.bibliotecapinpad.InterfaceUsuarioPinpad;
import br.com.talrezo.bibliotecapinpad.definicoes.CodigosRetorno;
import br.com.talrezo.bibliotecapinpad.definicoes.LedsContactless;
import br.com.talrezo.bibliotecapinpad.definicoes.Menu;
import br.com.talrezo.bibliotecapinpad.definicoes.ModoCriptografia;
import br.com.talrezo.bibliotecapinpad.definicoes.NotificacaoCapturaPin;
import br.com.talrezo.bibliotecapinpad.definicoes.TabelaAID;
import br.com.talrezo.bibliotecapinpad.definicoes.TipoNotificacao;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoCheckEvent;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoClose;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoFinishChip;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoGetCard;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoGetPin;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoGoOnChip;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoOpen;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoRemoveCard;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoTableLoad;
import br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoCheckEvent;
import br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoFinishChip;
import br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoGetCard;
import br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoGetPin;
import br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoGoOnChip;

import com.pax.dal.IPed;
import com.pax.dal.entity.EKeyCode;
import com.pax.dal.entity.EPedType;
import com.pax.neptunelite.api.NeptuneLiteUser;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Holds all state for one sale attempt. Fields filled from the arguments, the product parameters
 * and pinpad results are later copied into the host request built in sendTransactionToHost, so the
 * order of the earlier steps decides what the host receives.
 */
public class TransactionPrivateLabelProcessingFragment extends RalvelioFragment {

    /**
     * Log tag used by the PIN key listener and the pinpad notification callbacks; the other log
     * calls pass the same text as a literal.
     */
    private static final String TAG = "PinbankPaxA920";

    /**
     * Set by abortOperation only while a pinpad command is running. The GetCard callback then
     * reports its internal-error result as an operator abort and clears this flag again.
     */
    private boolean operationCancelled;
    /**
     * True from the start of GetCard, GetPin or GoOnChip until their callback runs. While it is
     * true, abortOperation only flags the cancel and leaves the decline to that callback;
     * otherwise the abort declines at once.
     */
    private boolean bcCallStarted;

    private TextView txtTitle;
    private RelativeLayout rlPassword;
    private RelativeLayout rlProcessing;
    private RelativeLayout rlRemoveCard;
    private RelativeLayout rlGetCard;
    private RelativeLayout rlPrinting;
    private LinearLayout llMenuBc;
    private TextView txtPassword;
    private TextView txtPasswordInformation;
    private TextView txtProcessingDetail;
    private TextView txtMenuBcTitle;
    private TextView txtTransactionStatus;
    private TextView txtRemoveCardFeedback;
    private TextView txtRemoveCardCodAutoriz;
    private ImageView imgFeedbackApproved;
    private ImageView imgFeedbackDeclined;
    private Button btnManualTransaction;
    private TextView txtGetCardText;
    private TextView txtPrinting;
    private ListView lvMenuBc;
    private ImageView imageViewCardReadingAction;
    private Button btnTicketLogQrCode;
    /**
     * Set just before GetPin or GoOnChip so that the next PIN-capture notification attaches the
     * PED key listener even if its text lacks "senha:". It is cleared once the listener is
     * attached, so later notifications only update the text.
     */
    private boolean needInitiateKeyboardListener;
    /**
     * Key serial number from GetPin or GoOnChip. It reaches the host request only when
     * pinValidationType is ONLINE_VALIDATION, and likewise for the PIN block below.
     */
    private String ksn;
    private String pinCriptografado;
    /**
     * Reset to null in prepareTransactionAndSendToHost before each send, then copied into the sale
     * request and from there into the undo request.
     */
    private String encryptedPartCardNumber;
    /**
     * Starts as the CARD_DATA argument and is replaced by each later read (GetCard, magstripe
     * fallback, manual entry). processGetCardSuccess compares the new read against the PAN held
     * here.
     */
    private CardData cardData;
    private Bundle bundle;
    private Context context;
    /**
     * Set by the undo worker before its first attempt. Any FinishChip run after that sends "Z3"
     * and ends as a decline, whatever the card answers.
     */
    private boolean undoSent;
    /**
     * Error text shown on the declined screen. Worker threads and pinpad callbacks set it, and
     * FinishChip keeps an existing value rather than replacing it with its own result description.
     */
    private String messageErrorAdditional;
    /**
     * The back key and back button abort only while this is true. Sending, confirming, undoing and
     * printing clear it, after which back-key presses are consumed and ignored.
     */
    private boolean canAbortOperation = true;
    private PaymentMethod paymentMethod;
    private short installments;
    private String extraData;
    private Fragment fragment;
    /**
     * Set when the manual-entry or CVV dialog takes over. A GetCard callback that then ends
     * because of the abort in closeCommandAndStartSendTransaction returns quietly instead of
     * showing a decline.
     */
    private boolean manualTransaction;
    /**
     * This flag and the seven below are the logical OR of the matching option over every product
     * in PRODUCT_PARAMETERS_LIST; one product enabling an option enables it for the whole sale.
     */
    private boolean isManualEntryAllowed;
    private Brand brand;
    private boolean isContactlessAllowed;
    private boolean isShouldUseContactlessWithoutPassword;
    private boolean isMagneticStripeAllowed;
    private boolean isMagneticFallbackAllowed;
    private boolean isManualFallbackAllowed;
    private boolean isEmvChipAndMagneticStripeRequestCVV;
    private boolean isRequestPin;
    /**
     * Becomes true on the first PIN-capture notification. Together with the PIN block returned, it
     * decides whether a PIN was asked for but not delivered.
     */
    private boolean passwordCaptured;
    /**
     * Limits table reloading after an expired-tables GetCard result to one attempt per fragment,
     * so repeated expiry ends in a decline instead of a loop.
     */
    private boolean expiredTablesLoaded;
    /**
     * Set after any contactless read error. From then on, GetCard is restarted with contactless
     * disabled for the rest of the sale.
     */
    private boolean contactlessReadingError;
    /**
     * Set by the send worker on connection failures other than missing internet and on unexpected
     * errors. HandlerSendTransactionToHost then sends an undo instead of finishing.
     */
    private boolean needUndoTransaction;
    /**
     * Set when the pinpad shows a blocked-PIN notification. It lets an offline-declined chip
     * continue to the host, changes the PIN prompt text, and is sent as setChipPinBlocked.
     */
    private boolean cardChipBlocked;
    /**
     * Key index used for GetPin, GoOnChip and both the sale and undo requests.
     * prepareAcquirerMasterKeyIndex fills it and must run after privateLabel is known.
     */
    private int acquirerMasterKeyIndex;
    /**
     * Written only as a side effect of getBinProductCategoriesPrivateLabel: true when the BIN
     * lookup returns a non-empty category list.
     */
    private boolean privateLabel;
    /**
     * Print result written by the print thread. HandlerPrintReceipt treats 0 as success and any
     * other value, including this initial -1, as a printer error to display.
     */
    private int retPrint = -1;
    private FragmentManager fragmentManager;
    private FragmentActivity fragmentActivity;
    /**
     * How cardholder verification happened. Manual entry and plain swipes set PIN_NOT_CAPTURED,
     * GetPin sets ONLINE_VALIDATION, and GoOnChip maps its CVM result; the value goes into the
     * host request.
     */
    private PinValidationType pinValidationType;
    private double amount;
    private String cardNumber;
    private String track1;
    private String track2;
    private String track3;

    /**
     * Raw pinpad results kept for later steps. retGoOnChip being non-null marks a chip transaction
     * in finishTransactionProcessing, the undo handler, the print handler and the request builder.
     */
    private SaidaComandoGetPin retGetPin;
    private SaidaComandoGoOnChip retGoOnChip;
    private SaidaComandoGetCard retGetCard;
    private boolean successFinishChip;
    private SaidaComandoFinishChip retFinishChip;
    /**
     * Non-null while this fragment holds a pinpad session, either opened here or taken from the
     * singleton. The three closeCommand methods abort and close only when it is set.
     */
    private EntradaComandoOpen openCommand;
    private SendTransactionResponseData cardTransactionResponseData = null;
    private SendCardTransactionRequestData cardTransactionRequestData = null;
    private AcessoFuncoesPinpad device;
    /**
     * Callback of the last pinpad menu shown. A list tap reports the chosen option through it.
     */
    private Menu.MenuCallback menuBcCallback;

    /**
     * All four handlers are created with the fragment and bound to the Looper of the thread that
     * constructs it. Each keeps only a weak reference, so a message arriving after the fragment is
     * collected does nothing.
     */
    private final HandlerSendTransactionToHost handlerSendTransactionToHost = new HandlerSendTransactionToHost(this);
    private final HandlerSendUndoToHost handlerSendUndoToHost = new HandlerSendUndoToHost(this);
    private final HandlerSendConfirmationToHost handlerSendConfirmationToHost = new HandlerSendConfirmationToHost(this);
    private final HandlerPrintReceipt handlerPrintReceipt = new HandlerPrintReceipt(this);
    /**
     * Read by runnables posted to the UI thread, so the progress label shows the attempt number
     * current when the runnable runs, not when it was posted.
     */
    private int currentUndoAttempt;
    /**
     * Process-wide holder that may already contain an open pinpad session and a GetCard result
     * from an earlier screen; startBcProcessing reuses them when both are present.
     */
    private CardTransactionSingleton cardTransaction;

    public TransactionPrivateLabelProcessingFragment() {
        // Required empty public constructor
    }

    /**
     * Inflates the shared card-processing layout; all panels exist from the start and are switched
     * only by visibility.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ralvelio_a920_sdk_fragment_transaction_card_processing, container, false);
    }

    /**
     * Entry point of the whole flow. It collects views and arguments, merges the product options,
     * checks the BIN and withdrawal rules, then either starts pinpad processing or sends a plain
     * swiped card straight to the host.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        fragment = this;
        fragmentActivity = getActivity();
        View view = fragment.getView();
        bundle = getArguments();
        fragmentManager = fragment.getFragmentManager();
        context = getContext();
        device = RalvelioSdk.getInstance().getDevice();

        // Without a view, manager, activity or arguments, only a toast is shown and no pinpad
        // command is started, so nothing needs to be closed.
        if (view == null || fragmentManager == null || getActivity() == null || bundle == null) {
            Toast.makeText(getActivity(), getString(R.string.ralvelio_a920_sdk_message_error_building_view), Toast.LENGTH_SHORT).show();
            return;
        }

        // The root view must be focusable and focused, or its key listener never receives the back
        // key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The back key is always consumed, even when aborting is no longer allowed, so the
                // system back action cannot remove this fragment during host traffic or printing.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (canAbortOperation) {
                        abortOperation();
                    }
                    return true;
                }

                return false;
            }
        });

        // The title belongs to the activity layout, so it is looked up on the activity rather than
        // on this fragment's view.
        txtTitle = (TextView) getActivity().findViewById(R.id.txtTitle);
        txtTitle.setText(getString(R.string.ralvelio_a920_sdk_label_sale));

        rlPassword = (RelativeLayout) view.findViewById(R.id.rlPassword);
        rlProcessing = (RelativeLayout) view.findViewById(R.id.rlProcessing);
        llMenuBc = (LinearLayout) view.findViewById(R.id.llMenuBc);
        rlRemoveCard = (RelativeLayout) view.findViewById(R.id.rlRemoveCard);
        rlPrinting = (RelativeLayout) view.findViewById(R.id.rlPrinting);
        rlGetCard = (RelativeLayout) view.findViewById(R.id.rlGetCard);
        txtPassword = (TextView) view.findViewById(R.id.txtPassword);
        txtPasswordInformation = (TextView) view.findViewById(R.id.txtPasswordInformation);
        txtProcessingDetail = (TextView) view.findViewById(R.id.txtProcessingDetail);
        txtMenuBcTitle = (TextView) view.findViewById(R.id.txtMenuBcTitle);
        txtTransactionStatus = (TextView) view.findViewById(R.id.txtTransactionStatus);
        txtRemoveCardFeedback = (TextView) view.findViewById(R.id.txtRemoveCardFeedback);
        txtRemoveCardCodAutoriz = (TextView) view.findViewById(R.id.txtRemoveCardCodAutoriz);
        txtPrinting = (TextView) view.findViewById(R.id.txtPrinting);

        imgFeedbackApproved = (ImageView) view.findViewById(R.id.imgFeedbackApproved);
        imgFeedbackDeclined = (ImageView) view.findViewById(R.id.imgFeedbackDeclined);

        lvMenuBc = (ListView) view.findViewById(R.id.lvMenuBc);

        TextView txtAmount = (TextView) view.findViewById(R.id.txtAmount);
        TextView txtPaymentType = (TextView) view.findViewById(R.id.txtPaymentType);
        txtGetCardText = (TextView) view.findViewById(R.id.txtGetCardText);
        imageViewCardReadingAction = (ImageView) view.findViewById(R.id.imageViewCardReadingAction);

        btnManualTransaction = (Button) view.findViewById(R.id.btnManualTransaction);
        btnManualTransaction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A manually typed card never carries a captured PIN. The dialog is opened with
                // all three flags false and no preset PAN, and its result comes back through
                // manualEntryDialogListener.
                pinValidationType = PinValidationType.PIN_NOT_CAPTURED;
                ManualEntryCardDialog manualEntryCardDialog = new ManualEntryCardDialog(fragmentActivity, manualEntryDialogListener, false,
                        false, false, null);
                manualEntryCardDialog.show();
            }
        });

        Button btnBack = (Button) view.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                abortOperation();
            }
        });

        // Argument keys expected from the caller. A missing key gives the Bundle default (0, null
        // or 0) rather than an error.
        amount = bundle.getDouble("AMOUNT");
        paymentMethod = (PaymentMethod) bundle.getSerializable("PAYMENT_METHOD");
        installments = bundle.getShort("INSTALLMENTS");
        extraData = bundle.getString("EXTRA_DATA", null);

        cardData = (CardData) bundle.getSerializable("CARD_DATA");
        if (cardData != null) {
            @SuppressWarnings("unchecked")
            ArrayList<ProductParametersEntity> availablePrivateLabelArrayList = bundle.getParcelableArrayList("PRODUCT_PARAMETERS_LIST");

            txtAmount.setText("R$" + Currency.maskCurrency(amount, Currency.BRAZILIAN_REAL));
            // Builds the payment label. For example, CREDIT with installments 3 gives "Crédito em
            // 3 vezes", while DEBIT with 1 gives "Débito à vista"; any method other than DEBIT is
            // labelled as credit.
            txtPaymentType.setText((paymentMethod == PaymentMethod.DEBIT ? "Débito " : "Crédito ") + (installments > 1 ? ("em " + installments + " vezes") : "à vista"));

            // A null product list leaves every option false, which hides manual entry and disables
            // contactless, magstripe and both fallbacks.
            if (availablePrivateLabelArrayList != null) {
                for (ProductParametersEntity p : availablePrivateLabelArrayList) {
                    if (p.isManualEntryAllowed()) {
                        isManualEntryAllowed = true;
                    }
                    if (p.isContactlessAllowed()) {
                        isContactlessAllowed = true;
                    }
                    if (p.isShouldUseContactlessWithoutPassword()) {
                        isShouldUseContactlessWithoutPassword = true;
                    }
                    if (p.isManualFallbackAllowed()) {
                        isManualFallbackAllowed = true;
                    }
                    if (p.isMagneticStripeAllowed()) {
                        isMagneticStripeAllowed = true;
                    }
                    if (p.isMagneticFallbackAllowed()) {
                        isMagneticFallbackAllowed = true;
                    }
                    if (p.isEmvChipAndMagneticStripeRequestCVV()) {
                        isEmvChipAndMagneticStripeRequestCVV = true;
                    }
                    if (p.isCardRequestsPin()) {
                        isRequestPin = true;
                    }
                }
            }

            // Manual entry is offered only for methods other than debit and withdrawal, and only
            // when at least one product allows it.
            if (isManualEntryAllowed && paymentMethod != PaymentMethod.DEBIT && paymentMethod != PaymentMethod.CARD_WITHDRAWAL) {
                btnManualTransaction.setVisibility(View.VISIBLE);
            } else {
                btnManualTransaction.setVisibility(View.GONE);
            }

            txtPassword.setText("");
            txtPasswordInformation.setText("");
            // This call also sets privateLabel, which the next check reads, so it must come before
            // that check and before prepareAcquirerMasterKeyIndex.
            List<BinProductCategory> binProductCategoriesPrivateLabel = getBinProductCategoriesPrivateLabel(cardData);
            if (privateLabel) {
                prepareAcquirerMasterKeyIndex();
                // A withdrawal needs the CARD_WITHDRAW category in the BIN list. A null list is
                // treated as not allowed, so the sale ends before any pinpad command.
                if (paymentMethod == PaymentMethod.CARD_WITHDRAWAL && (binProductCategoriesPrivateLabel == null || !binProductCategoriesPrivateLabel.contains(BinProductCategory.CARD_WITHDRAW))) {
                    Log.i("PinbankPaxA920", "Cartao nao autorizado a fazer transação de saque.");
                    closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_internal_error_withdrawal_not_allowed), null);
                    return;
                }

                // Chip cards and cards that need a PIN go through the pinpad. A stripe card
                // without PIN skips the pinpad entirely and is sent with PIN_NOT_CAPTURED.
                if (cardData.isEmvCard() || cardData.isNeedPassword()) {
                    Log.i("PinbankPaxA920", "Necessario iniciar BC para ler cartao.");
                    startBcProcessing();
                } else {
                    Log.i("PinbankPaxA920", "Cartao Tarja sem senha.");
                    pinValidationType = PinValidationType.PIN_NOT_CAPTURED;
                    prepareTransactionAndSendToHost();
                }
            } else {
                // An empty or missing BIN category list means the card is not private label, and
                // this screen declines it.
                closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_message_error_transaction_not_allowed_for_the_card_bin), null);
            }
        } else {
            closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_message_error_verifying_card_data), null);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Receives the outcome of ManualEntryCardDialog: cancel, a fully typed card, or only a CVV for
     * an already-read stripe card.
     */
    private ManualEntryCardDialog.ManualEntryCardDialogListener manualEntryDialogListener = new ManualEntryCardDialog.ManualEntryCardDialogListener() {

        @Override
        public void handleCancel(DialogInterface dialog) {
            // The soft keyboard is hidden before dismissing, while the dialog's field still has
            // focus; hideKeyboard does nothing without a focused view.
            hideKeyboard();
            dialog.dismiss();
            abortOperation();
        }
        @Override
        public void handleManualTransaction(DialogInterface dialog, String pan, String cvv, Date cardExpirationDate, boolean isFallback) {
            hideKeyboard();
            dialog.dismiss();

            manualTransaction = true;

            try {
                cardData = new CardData(context, pan, cardExpirationDate, cvv,
                        isFallback ? CaptureType.MANUAL_CARD_ENTRY_FALLBACK : CaptureType.MANUAL_CARD_ENTRY
                );
            } catch (CardValidationException ex) {
                closeCommandAndShowResultDeclinedView(ex.getMessage(), null);
                return;
            }

            List<BinProductCategory> binProductCategoriesPrivateLabel = getBinProductCategoriesPrivateLabel(cardData);
            prepareAcquirerMasterKeyIndex();
            // Same withdrawal rule as in onActivityCreated, applied again because the typed PAN
            // may have different BIN categories.
            if (paymentMethod == PaymentMethod.CARD_WITHDRAWAL && (binProductCategoriesPrivateLabel == null || !binProductCategoriesPrivateLabel.contains(BinProductCategory.CARD_WITHDRAW))) {
                Log.i("PinbankPaxA920", "Cartao nao autorizado a fazer transação de saque.");
                closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_internal_error_withdrawal_not_allowed), null);
                return;
            }
            closeCommandAndStartSendTransaction();
        }

        @Override
        public void handleMagstripeTransaction(DialogInterface dialog, String cvv, boolean isFallback) {
            hideKeyboard();
            dialog.dismiss();
            cardData.setCvv(cvv);
            manualTransaction = true;
            closeCommandAndStartSendTransaction();
        }
    };

    /**
     * Sends the abort to the pinpad first. If a command is running, its callback is left to report
     * the result; otherwise the declined screen is shown here with the aborted-operation text.
     */
    private void abortOperation() {
        try {
            device.abort();

            if (bcCallStarted) {
                operationCancelled = true;
            } else {
                closeCommandAndShowResultDeclinedView(BcErrorDescriptionHelper.getErrorDescription(CodigosRetorno.OPERACAO_ABORTADA), null);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            closeCommandAndShowResultDeclinedView(BcErrorDescriptionHelper.getErrorDescription(CodigosRetorno.OPERACAO_ABORTADA), null);
        }
    }

    /**
     * Fallback after a chip read failure. It switches to the swipe prompt, hides manual entry, and
     * waits only for a magnetic swipe event.
     */
    private void callBcCheckEventFallback() {
        try {
            rlProcessing.setVisibility(View.GONE);
            rlPassword.setVisibility(View.GONE);
            rlRemoveCard.setVisibility(View.GONE);
            rlGetCard.setVisibility(View.VISIBLE);
            llMenuBc.setVisibility(View.GONE);
            rlPrinting.setVisibility(View.GONE);
            btnManualTransaction.setVisibility(View.GONE);

            txtTitle.setText(getString(R.string.ralvelio_a920_sdk_label_card));
            txtGetCardText.setText(getString(R.string.ralvelio_a920_sdk_message_magstripe_fallback).toUpperCase());
            imageViewCardReadingAction.setImageResource(R.drawable.ralvelio_a920_sdk_swipe_card);

            // Only the magnetic-swipe event is requested, so inserting or tapping a card produces
            // no event here.
            List<EntradaComandoCheckEvent.Eventos> eventoLst = new ArrayList<>();
            eventoLst.add(EntradaComandoCheckEvent.Eventos.VERIFICA_PASSAGEM_CARTAO_MAGNETICO);

            EntradaComandoCheckEvent entradaComandoCheckEvent = new EntradaComandoCheckEvent(eventoLst);
            device.checkEvent(entradaComandoCheckEvent, new EntradaComandoCheckEvent.CheckEventCallback() {
                @Override
                public void eventoRecebido(SaidaComandoCheckEvent retEvent) {
                    // Results other than OK or a stripe read error, and OK with a different event,
                    // fall through without any action or screen change.
                    if (retEvent.obtemResultadoOperacao() == CodigosRetorno.OK) {
                        if (retEvent.obtemEventoOcorrido() == SaidaComandoCheckEvent.EventoOcorrido.CARTAO_MAG_LIDO) {
                            // Leu a tarja, segue para o GetPin caso o cartão tenha senha.
                            if (retEvent.obtemDadosCartao() != null) {
                                // A swipe with track data builds a fallback CardData from the
                                // three tracks; invalid tracks decline with the validation
                                // message.
                                try {
                                    cardData = new CardData(context, retEvent.obtemDadosCartao().obtemTrilha1(), retEvent.obtemDadosCartao().obtemTrilha2(), retEvent.obtemDadosCartao().obtemTrilha3(),
                                            CaptureType.MAGNETIC_STRIPE_FALLBACK);
                                } catch (CardValidationException ex) {
                                    closeCommandAndShowResultDeclinedView(ex.getMessage(), null);
                                    return;
                                }

                                // The BIN key is the first ten PAN digits parsed as a long; for
                                // example, PAN 1234567890123456 gives 1234567890. The lookup here
                                // does not pass through getBinProductCategoriesPrivateLabel, so
                                // privateLabel keeps its earlier value.
                                long cardPrefix = Long.parseLong(cardData.getPan().substring(0, 10));
                                List<BinProductCategory> binProductCategories = new BinProductHelper(context).getBinProductCategories(cardPrefix);
                                // Non-withdrawal sales always continue; a withdrawal continues
                                // only when the category list contains CARD_WITHDRAW.
                                if (paymentMethod != PaymentMethod.CARD_WITHDRAWAL || (binProductCategories != null && binProductCategories.contains(BinProductCategory.CARD_WITHDRAW))) {
                                    if (cardData.isNeedPassword()) {
                                        Log.i("PinbankPaxA920", "Cartao Tarja com senha.");
                                        callBcGetPinProcessing();
                                    } else {
                                        Log.i("PinbankPaxA920", "Cartao Tarja sem senha.");
                                        pinValidationType = PinValidationType.PIN_NOT_CAPTURED;
                                        prepareTransactionAndSendToHost();
                                    }
                                } else {
                                    Log.i("PinbankPaxA920", "Cartao nao autorizado a fazer transação de saque.");
                                    closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_internal_error_withdrawal_not_allowed), null);
                                }
                            } else if (isManualFallbackAllowed) {
                                pinValidationType = PinValidationType.PIN_NOT_CAPTURED;
                                ManualEntryCardDialog manualEntryCardDialog = new ManualEntryCardDialog(fragmentActivity,
                                        manualEntryDialogListener, false, true, false, null);
                                manualEntryCardDialog.show();
                            } else {
                                closeCommandAndShowResultDeclinedView(BcErrorDescriptionHelper.getErrorDescription(CodigosRetorno.ERRO_LEITURA_CARTAO_MAG), null);
                            }
                        }
                    } else if (retEvent.obtemResultadoOperacao() == CodigosRetorno.ERRO_LEITURA_CARTAO_MAG) {
                        // A stripe read error follows the same rule as a swipe without data:
                        // manual fallback dialog if allowed, otherwise a decline.
                        if (isManualFallbackAllowed) {
                            pinValidationType = PinValidationType.PIN_NOT_CAPTURED;
                            ManualEntryCardDialog manualEntryCardDialog = new ManualEntryCardDialog(fragmentActivity,
                                    manualEntryDialogListener, false, true, false, null);
                            manualEntryCardDialog.show();
                        } else {
                            closeCommandAndShowResultDeclinedView(BcErrorDescriptionHelper.getErrorDescription(CodigosRetorno.ERRO_LEITURA_CARTAO_MAG), null);
                        }
                    }
                }
            });
        } catch (Throwable t) {
            t.printStackTrace();

            closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_message_error_general_error), null);
        }
    }

    /**
     * Second chip step, run after the host reply or after an undo. It reports the host outcome and
     * any issuer data to the card, then picks confirm, undo, card removal or decline from the
     * card's answer and the fields set earlier.
     */
    private void callBcFinishChipProcessing(final EntradaComandoFinishChip.ResultadoComunicacaoAdquirente resultadoComunicacaoAdquirente) {
        try {
            rlProcessing.setVisibility(View.VISIBLE);
            rlPassword.setVisibility(View.GONE);
            rlRemoveCard.setVisibility(View.GONE);
            rlGetCard.setVisibility(View.GONE);
            llMenuBc.setVisibility(View.GONE);
            rlPrinting.setVisibility(View.GONE);

            // Response code sent to the card: "Z3" once an undo was sent, otherwise "00" when a
            // host response exists and "05" when it does not. For example, host approval with no
            // undo gives "00".
            String cdRespostaAEnviar = undoSent ? "Z3" : cardTransactionResponseData != null ? "00" : "05";

            EntradaComandoFinishChip entradaComandoFinishChip = new EntradaComandoFinishChip(resultadoComunicacaoAdquirente,
                    cdRespostaAEnviar);

            // Issuer EMV data is passed to the card only when the host response carries it.
            if (cardTransactionResponseData != null) {
                if (cardTransactionResponseData.getIssuerEMVData() != null) {
                    entradaComandoFinishChip.informaDadosEMVRecebidos(cardTransactionResponseData.getIssuerEMVData().getBytes());
                }
            }

            // The tag list for the second step comes from the AID identifiers stored on cardData
            // by processGetCardSuccess.
            entradaComandoFinishChip.informaListaTagsEMV(EmvTagsHelper.getSecondGenerateRequiredTags(context, cardData.getAidAccreditId(), cardData.getAidTableIndex()).getBytes());

            device.finishChip(entradaComandoFinishChip, new EntradaComandoFinishChip.FinishChipCallback() {
                @Override
                public void comandoFinishChipEncerrado(SaidaComandoFinishChip saidaComandoFinishChip) {
                    // The FinishChip result is kept so that the undo handler can tell whether this
                    // step already ran.
                    retFinishChip = saidaComandoFinishChip;
                    successFinishChip = saidaComandoFinishChip.transacaoAprovada();

                    // After an undo, any card answer ends as a decline with the processing-error
                    // text. A contact card is first asked to be removed; a contactless card goes
                    // straight to the declined screen.
                    if (undoSent) {
                        messageErrorAdditional = getString(R.string.ralvelio_a920_sdk_message_error_processing_transaction);
                        if (cardData.getCaptureType() != CaptureType.CONTACTLESS_EMV_CHIP && cardData.getCaptureType() != CaptureType.CONTACTLESS_MAGNETIC_STRIPE) {
                            // Remover o cartão.
                            callBcRemoveCardProcessing(false);
                        } else {
                            // Mostrar a tela de transação negada.
                            closeCommandAndShowResultDeclinedView(messageErrorAdditional, null);
                        }
                    } else if (saidaComandoFinishChip.obtemResultadoOperacao() == CodigosRetorno.OK && successFinishChip && cardTransactionResponseData != null) {
                        // Confirmation needs all three: the command succeeded, the card approved,
                        // and the host sent a response.
                        sendConfirmationToHost();
                    } else if (cardTransactionResponseData != null) {
                        // The host approved but the card did not, so the sale is undone. The undo
                        // handler then sees retFinishChip set and goes to removal or decline
                        // without a second FinishChip.
                        sendUndoToHost();
                    } else {
                        // Se ainda não há mensagem, cria a mensagem com o resultado do comando.
                        if (messageErrorAdditional == null) {
                            // A host error recorded earlier takes priority; the pinpad result
                            // description is used only when no message exists yet.
                            messageErrorAdditional = BcErrorDescriptionHelper.getErrorDescription(saidaComandoFinishChip.obtemResultadoOperacao());
                        }

                        // Contactless cards are never in the slot, so only contact reads get the
                        // remove-card prompt before the declined screen.
                        if (cardData.getCaptureType() != CaptureType.CONTACTLESS_EMV_CHIP && cardData.getCaptureType() != CaptureType.CONTACTLESS_MAGNETIC_STRIPE) {
                            // Remover o cartão.
                            callBcRemoveCardProcessing(false);
                        } else {
                            // Mostrar a tela de transação negada.
                            closeCommandAndShowResultDeclinedView(messageErrorAdditional, null);
                        }
                    }
                }
            });
        } catch (Throwable t) {
            t.printStackTrace();
            closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_message_error_general_error), null);
        }
    }

    /**
     * Starts a card read on the pinpad. It is re-entered after a successful table reload and after
     * a contactless error, each time with possibly different contactless permission.
     */
    private void callBcGetCardProcessing() {
        rlProcessing.setVisibility(View.VISIBLE);
        rlPassword.setVisibility(View.GONE);
        rlRemoveCard.setVisibility(View.GONE);
        rlGetCard.setVisibility(View.GONE);
        llMenuBc.setVisibility(View.GONE);
        rlPrinting.setVisibility(View.GONE);

        // The prompt text is prepared here even though the get-card panel becomes visible only
        // when the pinpad notifies with an insert or swipe message.
        txtGetCardText.setText(GetCardTextHelper.buildGetCardText(context));

        try {
            // Must be set before getCard so that an abort arriving during the read waits for this
            // callback.
            bcCallStarted = true;
            EntradaComandoGetCard.Builder entradaComandoGetCardBuilder = new EntradaComandoGetCard.Builder(new Date());
            // The read is set up with the session's acquirer id, the amount converted by
            // ConversionHelper and the tables version, so a version mismatch returns the
            // expired-tables result.
            entradaComandoGetCardBuilder.informaIndiceAdquirente(getSdk().getSession(context).getAcquirerId());
            entradaComandoGetCardBuilder.informaValorTotal(ConversionHelper.currencyAmountToLong(amount));
            entradaComandoGetCardBuilder.informaTimestamp(getSdk().getTablesVersion(context));

            // Contactless stays off for the rest of the sale after any contactless read error,
            // even if the products allow it.
            if (isContactlessAllowed && !contactlessReadingError) {
                entradaComandoGetCardBuilder.informaPermiteCtls(true);
                imageViewCardReadingAction.setImageResource(R.drawable.ralvelio_a920_sdk_insert_swipe_contactless_card);
            } else {
                entradaComandoGetCardBuilder.informaPermiteCtls(false);
                imageViewCardReadingAction.setImageResource(R.drawable.ralvelio_a920_sdk_insert_swipe_card);
            }

            // A one-element application type list is passed to the read unchanged.
            List<Integer> ll = new ArrayList<>();
            ll.add(99);
            entradaComandoGetCardBuilder.informaTipoAplicacao(ll);

            Log.i("TablesDate - Get Card", getSdk().getTablesVersion(context));

            device.getCard(entradaComandoGetCardBuilder.build(), new EntradaComandoGetCard.GetCardCallback() {
                @Override
                public void comandoGetCardEncerrado(SaidaComandoGetCard saidaComandoGetCard) {
                    // Cleared as soon as the command ends, so an abort after this point declines
                    // at once instead of waiting.
                    bcCallStarted = false;

                    try {
                        if (saidaComandoGetCard.obtemResultadoOperacao() == CodigosRetorno.OK) {
                            processGetCardSuccess(saidaComandoGetCard);
                        } else if (saidaComandoGetCard.obtemResultadoOperacao() == CodigosRetorno.TABELAS_EXPIRADAS) {
                            if (!expiredTablesLoaded) {
                                rlProcessing.setVisibility(View.VISIBLE);
                                rlPassword.setVisibility(View.GONE);
                                rlRemoveCard.setVisibility(View.GONE);
                                rlGetCard.setVisibility(View.GONE);
                                llMenuBc.setVisibility(View.GONE);
                                rlPrinting.setVisibility(View.GONE);

                                txtProcessingDetail.setText(getString(R.string.ralvelio_a920_sdk_message_loading_tables));

                                try {
                                    Log.i("TablesDate - Table Load", RalvelioSdk.getInstance().getTablesVersion(context));
                                    // The reload uses the SDK's acquirer index, tables version,
                                    // AID tables and CAPK tables, so the next GetCard sees the
                                    // same version it asked for.
                                    EntradaComandoTableLoad entradaComandoTableLoad = new EntradaComandoTableLoad(
                                            RalvelioSdk.getInstance().getAcquirerIdIndex(context), RalvelioSdk.getInstance().getTablesVersion(context),
                                            RalvelioSdk.getInstance().getAidTables(context), RalvelioSdk.getInstance().getCapkTables(context), null);

                                    device.tableLoad(
                                            entradaComandoTableLoad,
                                            new EntradaComandoTableLoad.TableLoadCallback() {

                                                @Override
                                                public void comandoTableLoadEncerrado(CodigosRetorno retorno) {
                                                    // Set before checking the result, so even a failed
                                                    // load prevents another reload attempt.
                                                    expiredTablesLoaded = true;

                                                    if (retorno == CodigosRetorno.OK) {
                                                        callBcGetCardProcessing();
                                                    } else {
                                                        closeCommandAndShowResultDeclinedView(BcErrorDescriptionHelper.getErrorDescription(retorno), null);
                                                    }
                                                }
                                            }
                                    );
                                } catch (Throwable t) {
                                    t.printStackTrace();

                                    closeCommandAndShowResultDeclinedView(BcErrorDescriptionHelper.getErrorDescription(CodigosRetorno.ERRO_GRAVACAO_TABELAS), null);
                                }
                            } else {
                                closeCommandAndShowResultDeclinedView(BcErrorDescriptionHelper.getErrorDescription(saidaComandoGetCard.obtemResultadoOperacao()), null);
                            }
                        } else if(saidaComandoGetCard.obtemResultadoOperacao() == CodigosRetorno.CARTAO_MUDO || saidaComandoGetCard.obtemResultadoOperacao() == CodigosRetorno.CARTAO_SEM_APLICACAO || saidaComandoGetCard.obtemResultadoOperacao() == CodigosRetorno.ERRO_COMUNICACAO_CARTAO) {
                            Log.e("PinbankPaxA920", "Erro no comando GetCard: " + saidaComandoGetCard.obtemResultadoOperacao());
                            if (isMagneticFallbackAllowed && paymentMethod != PaymentMethod.CARD_WITHDRAWAL) {
                                callBcCheckEventFallback();
                            } else {
                                closeCommandAndShowResultDeclinedView(BcErrorDescriptionHelper.getErrorDescription(saidaComandoGetCard.obtemResultadoOperacao()), null);
                            }
                        } else if(saidaComandoGetCard.obtemResultadoOperacao() == CodigosRetorno.CTLSS_SEM_APLICACAO || saidaComandoGetCard.obtemResultadoOperacao() == CodigosRetorno.CTLSS_COM_PROBLEMAS || saidaComandoGetCard.obtemResultadoOperacao() == CodigosRetorno.ERRO_COMUNICACAO_CTLSS
                                || saidaComandoGetCard.obtemResultadoOperacao() == CodigosRetorno.CTLSS_INVALIDADO || saidaComandoGetCard.obtemResultadoOperacao() == CodigosRetorno.CTLSS_APLICACAO_NAO_SUPORTADA || saidaComandoGetCard.obtemResultadoOperacao() == CodigosRetorno.CTLSS_MUDA_INTERFACE) {
                            Log.e("PinbankPaxA920", "Erro no comando GetCard: " + saidaComandoGetCard.obtemResultadoOperacao());
                            contactlessReadingError = true;
                            isContactlessAllowed = false;
                            callBcGetCardProcessing();
                        } else if (operationCancelled && saidaComandoGetCard.obtemResultadoOperacao() == CodigosRetorno.ERRO_INTERNO) {
                            Log.e("PinbankPaxA920", "Erro no comando GetCard: " + saidaComandoGetCard.obtemResultadoOperacao());
                            operationCancelled = false;
                            closeCommandAndShowResultDeclinedView(BcErrorDescriptionHelper.getErrorDescription(CodigosRetorno.OPERACAO_ABORTADA), null);
                        } else {
                            // When the manual dialog already took over, this GetCard ended because
                            // of the abort sent before the manual send. Returning here keeps that
                            // flow from being replaced by a declined screen.
                            if (manualTransaction) {
                                return;
                            }
                            Log.e("PinbankPaxA920", "Erro no comando GetCard: " + saidaComandoGetCard.obtemResultadoOperacao());
                            closeCommandAndShowResultDeclinedView(BcErrorDescriptionHelper.getErrorDescription(saidaComandoGetCard.obtemResultadoOperacao()), null);
                        }
                    }catch (Throwable t){
                        t.printStackTrace();
                        closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_message_error_general_error), null);
                    }
                }
            });
            Log.i("PinbankPaxA920", "Get Card iniciado.");
        } catch (Throwable t) {
            t.printStackTrace();
            closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_message_error_general_error), null);
        }
    }

    /**
     * Captures the PIN online for stripe and fallback cards and for contactless chips that need
     * it. It uses DUKPT with acquirerMasterKeyIndex and the card PAN, then sends the sale with
     * ONLINE_VALIDATION.
     */
    private void callBcGetPinProcessing() {
        try {
            rlProcessing.setVisibility(View.VISIBLE);
            rlPassword.setVisibility(View.GONE);
            rlRemoveCard.setVisibility(View.GONE);
            rlGetCard.setVisibility(View.GONE);
            llMenuBc.setVisibility(View.GONE);
            rlPrinting.setVisibility(View.GONE);

            bcCallStarted = true;
            // The working key and PIN message are passed as fixed values; only the key index and
            // PAN change between calls.
            EntradaComandoGetPin entradaComandoGetPin = new EntradaComandoGetPin(ModoCriptografia.DUKPT_3DES,
                    acquirerMasterKeyIndex, "00000000000000000000000000000000".getBytes(), cardData.getPan(), "");

            // Makes the first PIN-capture notification attach the PED key listener so that typed
            // digits show as asterisks.
            needInitiateKeyboardListener = true;

            device.getPin(entradaComandoGetPin, new EntradaComandoGetPin.GetPinCallback() {
                @Override
                public void comandoGetPinEncerrado(SaidaComandoGetPin saidaComandoGetPin) {
                    bcCallStarted = false;
                    try {
                        if (saidaComandoGetPin.obtemResultadoOperacao() == CodigosRetorno.OK) {
                            retGetPin = saidaComandoGetPin;

                            // The KSN is optional and stored only when present, while the PIN
                            // block is always read here.
                            if (saidaComandoGetPin.obtemKSN() != null) {
                                ksn = new String(saidaComandoGetPin.obtemKSN());
                            }
                            pinCriptografado = new String(saidaComandoGetPin.obtemPinCriptografado());

                            // A sale is declined as "password not captured" only when the returned
                            // block equals this fixed value and a PIN prompt was actually shown.
                            if (pinCriptografado.equalsIgnoreCase("0000000000000000") && passwordCaptured) {
                                Log.e("PinbankPaxA920", "Solicitou senha, e a senha nao foi capturada.");
                                closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_message_error_password_not_captured), null);
                            } else {
                                Log.i("PinbankPaxA920", "Comando GetPin Ok.");
                                pinValidationType = PinValidationType.ONLINE_VALIDATION;
                                prepareTransactionAndSendToHost();
                            }
                        } else {
                            Log.e("PinbankPaxA920", "Erro no comando GetPin: " + saidaComandoGetPin.obtemResultadoOperacao());
                            closeCommandAndShowResultDeclinedView(BcErrorDescriptionHelper.getErrorDescription(saidaComandoGetPin.obtemResultadoOperacao()), null);
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                        closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_message_error_general_error), null);
                    }
                }
            });
        } catch (Throwable t) {
            t.printStackTrace();
            closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_message_error_general_error), null);
        }
    }

    /**
     * First chip step: the card decides offline, and the pinpad returns EMV data, an optional PIN
     * block and the CVM used. The result is mapped to pinValidationType, then the flow asks for an
     * online PIN or sends to the host.
     */
    private void callBcGoOnChipProcessing() {
        try {
            rlProcessing.setVisibility(View.VISIBLE);
            rlPassword.setVisibility(View.GONE);
            rlRemoveCard.setVisibility(View.GONE);
            rlGetCard.setVisibility(View.GONE);
            llMenuBc.setVisibility(View.GONE);
            rlPrinting.setVisibility(View.GONE);

            bcCallStarted = true;
            try {
                EntradaComandoGoOnChip.Builder entradaComandoGoOnChipBuilder = new EntradaComandoGoOnChip.Builder(
                        getSdk().getSession(context).getAcquirerId(), ModoCriptografia.DUKPT_3DES,
                        acquirerMasterKeyIndex);

                // Both tag lists come from the stored AID identifiers, with the same fixed suffix
                // appended to each before conversion to bytes.
                byte[] listTagsEMV = (EmvTagsHelper.getFirstGenerateRequiredTags(context, cardData.getAidAccreditId(), cardData.getAidTableIndex()) + "DF609F1F").getBytes();
                byte[] dadosEMV = (EmvTagsHelper.getFirstGenerateOptionalTags(context, cardData.getAidAccreditId(), cardData.getAidTableIndex()) + "DF609F1F").getBytes();

                // Amount in the integer units produced by ConversionHelper; cashback is always
                // zero here.
                long valorTotal = ConversionHelper.currencyAmountToLong(amount);
                long cashBack = 0;
                entradaComandoGoOnChipBuilder.informaValorTotal(valorTotal);
                entradaComandoGoOnChipBuilder.informaListaTagsEMV(listTagsEMV);
                entradaComandoGoOnChipBuilder.informaDadosEMV(dadosEMV);
                entradaComandoGoOnChipBuilder.informaMensagemPin("");
                // Online processing is always requested, so the host is asked even when the card
                // could approve offline.
                entradaComandoGoOnChipBuilder.informaForcaTransacaoOnline(true);
                entradaComandoGoOnChipBuilder.informaPanNaListaExcecao(false);
                entradaComandoGoOnChipBuilder.informaValorTroco(cashBack);
                entradaComandoGoOnChipBuilder.informaWorkingKey("00000000000000000000000000000000".getBytes());

                needInitiateKeyboardListener = true;

                device.goOnChip(entradaComandoGoOnChipBuilder.build(), new EntradaComandoGoOnChip.GoOnChipCallback() {
                    @Override
                    public void comandoGoOnChipEncerrado(SaidaComandoGoOnChip saidaComandoGoOnChip) {
                        try {
                            bcCallStarted = false;
                            if (saidaComandoGoOnChip.obtemResultadoOperacao() == CodigosRetorno.OK) {
                                retGoOnChip = saidaComandoGoOnChip;
                                Log.i("PinbankPaxA920", "Comando GoOnChip Ok.");

                                // KSN and PIN block are updated only when GoOnChip returns them,
                                // so an earlier value survives a GoOnChip run without PIN.
                                if (saidaComandoGoOnChip.obtemKsn() != null) {
                                    ksn = new String(saidaComandoGoOnChip.obtemKsn());
                                }

                                if (saidaComandoGoOnChip.obtemPinCriptografado() != null) {
                                    pinCriptografado = new String(saidaComandoGoOnChip.obtemPinCriptografado());
                                }

                                // The not-captured check is skipped when the PIN was verified
                                // offline, since no online block is expected then.
                                if ("0000000000000000".equalsIgnoreCase(pinCriptografado) && passwordCaptured && saidaComandoGoOnChip.obtemModoCapturaPIN() != SaidaComandoGoOnChip.ModoCapturaPIN.PIN_VERIFICADO_OFFLINE) {
                                    Log.e("PinbankPaxA920", "Solicitou senha, e a senha nao foi capturada.");
                                    closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_message_error_password_not_captured), null);
                                } else {
                                    // An offline decline from the card ends the sale, unless the
                                    // chip PIN was reported blocked; then the sale still goes to
                                    // the host with the blocked flag set.
                                    if (saidaComandoGoOnChip.obtemResultadoProcessamentoEMV() == SaidaComandoGoOnChip.ResultadoProcessamentoEMV.TRANSACAO_NEGADA_OFFLINE && !cardChipBlocked) {
                                        Log.i("PinbankPaxA920", "Comando GoOnChip com resultado de Transacao Negada Offline.");

                                        Log.e("PinbankPaxA920", "Erro no comando GoOnChip: " + saidaComandoGoOnChip.obtemResultadoOperacao());
                                        closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_message_error_denied_by_card_1st_generate_ac), null);
                                    } else {
                                        // Maps the CVM result: no signature and no PIN gives
                                        // NO_CVM, signature gives PIN_NOT_CAPTURED, online PIN
                                        // gives ONLINE_VALIDATION, offline PIN gives
                                        // OFFLINE_VALIDATION. Any other combination keeps the
                                        // earlier pinValidationType.
                                        if (!saidaComandoGoOnChip.deveColetarAssinaturaPapel() && saidaComandoGoOnChip.obtemModoCapturaPIN() == SaidaComandoGoOnChip.ModoCapturaPIN.PIN_NAO_CAPTURADO) {
                                            pinValidationType = PinValidationType.NO_CVM;
                                        } else if (saidaComandoGoOnChip.deveColetarAssinaturaPapel()) {
                                            pinValidationType = PinValidationType.PIN_NOT_CAPTURED;
                                        } else if (saidaComandoGoOnChip.obtemModoCapturaPIN() == SaidaComandoGoOnChip.ModoCapturaPIN.PIN_DEVE_SER_VERIFICADO_ONLINE) {
                                            pinValidationType = PinValidationType.ONLINE_VALIDATION;
                                        } else if (saidaComandoGoOnChip.obtemModoCapturaPIN() == SaidaComandoGoOnChip.ModoCapturaPIN.PIN_VERIFICADO_OFFLINE) {
                                            pinValidationType = PinValidationType.OFFLINE_VALIDATION;
                                        }

                                        // A contactless read with no PIN prompt gets a separate
                                        // GetPin unless the products allow contactless without a
                                        // password. GetPin then overrides pinValidationType with
                                        // ONLINE_VALIDATION.
                                        if (!passwordCaptured && (cardData.getCaptureType() == CaptureType.CONTACTLESS_EMV_CHIP || cardData.getCaptureType() == CaptureType.CONTACTLESS_MAGNETIC_STRIPE) && !isShouldUseContactlessWithoutPassword) {
                                            callBcGetPinProcessing();
                                        } else {
                                            Log.i("PinbankPaxA920", "Enviando transacao para o Host.");
                                            prepareTransactionAndSendToHost();
                                        }
                                    }
                                }
                            } else {
                                Log.e("PinbankPaxA920", "Erro no comando GoOnChip: " + saidaComandoGoOnChip.obtemResultadoOperacao());
                                closeCommandAndShowResultDeclinedView(BcErrorDescriptionHelper.getErrorDescription(saidaComandoGoOnChip.obtemResultadoOperacao()), null);
                            }
                        } catch (Throwable t) {
                            t.printStackTrace();
                            closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_message_error_general_error), null);
                        }
                    }
                });
            } catch (Throwable t) {
                t.printStackTrace();
                closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_message_error_general_error), null);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_message_error_general_error), null);
        }
    }

    /**
     * Asks the cardholder to remove the card with an approved or declined text. Whatever return
     * code the removal reports, it then shows the matching result screen, using
     * messageErrorAdditional for declines.
     */
    private void callBcRemoveCardProcessing(final boolean approved) {
        try {
            rlProcessing.setVisibility(View.GONE);
            rlPassword.setVisibility(View.GONE);
            rlRemoveCard.setVisibility(View.VISIBLE);
            rlGetCard.setVisibility(View.GONE);
            llMenuBc.setVisibility(View.GONE);
            rlPrinting.setVisibility(View.GONE);

            EntradaComandoRemoveCard entradaComandoRemoveCard = new EntradaComandoRemoveCard(
                    getString(approved
                            ? R.string.ralvelio_a920_sdk_message_remove_card_approved
                            : R.string.ralvelio_a920_sdk_message_remove_card_declined));
            device.removeCard(entradaComandoRemoveCard, new EntradaComandoRemoveCard.RemoveCardCallback() {
                @Override
                public void cartaoRemovido(CodigosRetorno codigosRetorno) {
                    if (approved) {
                        closeCommandAndShowResultApprovedView();
                    } else {
                        closeCommandAndShowResultDeclinedView(messageErrorAdditional, null);
                    }
                }
            });

        } catch (Throwable t) {
            t.printStackTrace();
            closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_message_error_general_error), null);
        }
    }

    /**
     * When a session is held, the abort stops any pending pinpad command and the approved screen
     * is shown only after close completes; without a session it is shown at once.
     */
    private void closeCommandAndShowResultApprovedView() {
        if (openCommand != null) {
            device.abort();
            Log.i("PinbankPaxA920", "ABORT OK");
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
     * Same close sequence as the approved variant. openCommand is cleared before the screen
     * changes so that a later call does not abort and close again.
     */
    private void closeCommandAndShowResultDeclinedView(final String description, final String detail) {
        if (openCommand != null) {
            device.abort();
            Log.i("PinbankPaxA920", "ABORT OK");
            EntradaComandoClose entradaComandoClose = new EntradaComandoClose() {
                @Override
                public void comandoCloseEncerrado() {
                    openCommand = null;
                    showDeclinedView(description, detail);
                }
            };

            device.close(entradaComandoClose);
        } else {
            showDeclinedView(description, detail);
        }
    }

    /**
     * Used by the manual-entry paths. The abort also ends a pending GetCard, whose callback
     * returns quietly because manualTransaction is already true; the send starts only after close
     * completes.
     */
    private void closeCommandAndStartSendTransaction() {
        if (openCommand != null) {
            device.abort();
            Log.i("PinbankPaxA920", "ABORT OK");
            EntradaComandoClose entradaComandoClose = new EntradaComandoClose() {
                @Override
                public void comandoCloseEncerrado() {
                    openCommand = null;
                    prepareTransactionAndSendToHost();
                }
            };

            device.close(entradaComandoClose);
        } else {
            prepareTransactionAndSendToHost();
        }
    }

    /**
     * Called on the UI thread after a host reply that needs no undo. Chip sales finish on the card
     * before confirming; other sales confirm on a host response or decline with the stored
     * message.
     */
    private void finishTransactionProcessing() {
        TerminalHelper.beep(context);

        // The chip step runs only when GoOnChip succeeded and was not an offline decline. A
        // blocked-PIN offline decline therefore skips FinishChip and confirms directly when the
        // host responded.
        if (retGoOnChip != null && retGoOnChip.obtemResultadoProcessamentoEMV() != SaidaComandoGoOnChip.ResultadoProcessamentoEMV.TRANSACAO_NEGADA_OFFLINE) {
            EntradaComandoFinishChip.ResultadoComunicacaoAdquirente resultadoComunicacaoAdquirente;
            if (cardTransactionResponseData != null) {
                Log.i("PinbankPaxA920", "Transacao aprovada.");
                resultadoComunicacaoAdquirente = EntradaComandoFinishChip.ResultadoComunicacaoAdquirente.TRANSACAO_APROVADA;
            } else {
                Log.e("PinbankPaxA920", "Transacao negada.");
                resultadoComunicacaoAdquirente = EntradaComandoFinishChip.ResultadoComunicacaoAdquirente.TRANSACAO_NEGADA;
            }

            callBcFinishChipProcessing(resultadoComunicacaoAdquirente);
        } else {
            if (cardTransactionResponseData != null) {
                sendConfirmationToHost();
            } else {
                Log.e("PinbankPaxA920", "Transacao negada.");
                closeCommandAndShowResultDeclinedView(messageErrorAdditional, null);
            }
        }
    }

    /**
     * Looks up BIN categories by the first ten PAN digits and sets privateLabel as a side effect.
     * For example, an empty or null list gives privateLabel false, and the list is returned
     * unchanged for the withdrawal check.
     */
    private List<BinProductCategory> getBinProductCategoriesPrivateLabel(CardData cardData) {
        long cardPrefix = Long.parseLong(cardData.getPan().substring(0, 10));
        List<BinProductCategory> binProductCategories = new BinProductHelper(context).getBinProductCategories(cardPrefix);

        privateLabel = binProductCategories != null && binProductCategories.size() > 0;

        return binProductCategories;
    }

    /**
     * Hides the soft keyboard for whichever view has focus in the activity; with no focused view
     * or no input service it does nothing.
     */
    private void hideKeyboard() {
        View view = fragmentActivity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) fragmentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Private-label cards and withdrawals always use the fixed key index; other cards take the
     * session's index. A session error leaves the previous value, which is 0 if none was set.
     */
    private void prepareAcquirerMasterKeyIndex() {
        if (privateLabel || paymentMethod == PaymentMethod.CARD_WITHDRAWAL) {
            acquirerMasterKeyIndex = 24;
        } else {
            try {
                acquirerMasterKeyIndex = getSdk().getSession(context).getAcquirerMasterKeyIndex();
            } catch (RalvelioSdkException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Last stop before the host. A swiped card may first be sent to the CVV dialog; otherwise the
     * track data and PAN are copied into fields for the request and the send starts.
     */
    private void prepareTransactionAndSendToHost() {
        rlProcessing.setVisibility(View.VISIBLE);
        rlPassword.setVisibility(View.GONE);
        rlRemoveCard.setVisibility(View.GONE);
        rlGetCard.setVisibility(View.GONE);
        llMenuBc.setVisibility(View.GONE);
        rlPrinting.setVisibility(View.GONE);

        txtProcessingDetail.setText(getString(R.string.ralvelio_a920_sdk_message_processing));

        if (cardData.getCaptureType() == CaptureType.MAGNETIC_STRIPE_FALLBACK || cardData.getCaptureType() == CaptureType.MAGNETIC_STRIPE) {
            // The CVV is asked for only for a swiped or fallback-swiped card when the products
            // require it, none is stored yet, the sale is not a withdrawal and no PIN was
            // captured. The dialog's answer re-enters through handleMagstripeTransaction.
            if (isEmvChipAndMagneticStripeRequestCVV && cardData.getCvv() == null && paymentMethod != PaymentMethod.CARD_WITHDRAWAL && pinValidationType == PinValidationType.PIN_NOT_CAPTURED) {
                ManualEntryCardDialog manualEntryCardDialog = new ManualEntryCardDialog(fragmentActivity, manualEntryDialogListener, true, false, false,
                        cardData.getPan());
                manualEntryCardDialog.show();
                return;
            }
        }

        // These copies are what the request and undo use; resetting encryptedPartCardNumber keeps
        // a previous attempt's value out of this send.
        track1 = cardData.getTrack1();
        track2 = cardData.getTrack2();
        track3 = cardData.getTrack3();
        cardNumber = cardData.getPan();
        encryptedPartCardNumber = null;

        sendTransactionToHost();
    }

    /**
     * Prints the merchant receipt on a worker thread after confirmation and shows the printing
     * panel meanwhile. Aborting is disabled, and the result goes to HandlerPrintReceipt whether
     * printing succeeded or threw.
     */
    private void printReceipt() {
        canAbortOperation = false;
        rlProcessing.setVisibility(View.GONE);
        rlPassword.setVisibility(View.GONE);
        rlRemoveCard.setVisibility(View.GONE);
        rlGetCard.setVisibility(View.GONE);
        llMenuBc.setVisibility(View.GONE);
        rlPrinting.setVisibility(View.VISIBLE);

        txtTitle.setText(getString(R.string.ralvelio_a920_sdk_label_processing));

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Check if it is necessary to print Ticket Log receipt...
                    long cardPrefix = Long.parseLong(cardData.getPan().substring(0, 10));
                    // The alternative receipt is chosen only when the BIN check on the first ten
                    // digits selects it and the host response carries merchant receipt text;
                    // otherwise the general card receipt is printed from the request and response.
                    if (TicketLogReceiptHelper.isTicketLogReceipt(context, cardPrefix) && cardTransactionResponseData.getMerchantReceipt() != null) {
                        retPrint = TicketLogPrinterReceiptHelper.printMerchantReceipt(context, cardTransactionResponseData.getTransactionTimestamp(), String.valueOf(cardTransactionResponseData.getNsuRalvelio()), cardTransactionResponseData.getAuthorizationCode(), cardTransactionResponseData.getMerchantReceipt(), false);
                    } else {
                        retPrint = CardSalePrinterReceiptHelper.printMerchantReceipt(context, cardData, cardTransactionRequestData, cardTransactionResponseData);
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                    // An exception leaves retPrint at its earlier value, initially -1, which the
                    // handler shows as a printer error because it is nonzero.
                    messageErrorAdditional = getString(R.string.ralvelio_a920_sdk_message_error_sdk_internal_error);
                } finally {
                    handlerPrintReceipt.sendMessage(handlerPrintReceipt.obtainMessage());
                }
            }
        }).start();
    }

    /**
     * Handles a successful card read, either from this fragment's GetCard or from the singleton.
     * It checks that the same card was read, rebuilds cardData, redoes the BIN and key-index work,
     * then routes chip cards to GoOnChip and stripe cards to GetPin or the host.
     */
    private void processGetCardSuccess(SaidaComandoGetCard saidaComandoGetCard) {
        try {
            rlProcessing.setVisibility(View.VISIBLE);
            rlGetCard.setVisibility(View.GONE);

            retGetCard = saidaComandoGetCard;
            String pan = saidaComandoGetCard.obtemDadosCartao().obtemPan();
            // A read without a PAN declines at once, before cardData is replaced.
            if (pan == null) {
                closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_internal_error_error_reading_card_number), null);
                return;
            }

            // The card read now must be the card validated by the caller; a different PAN declines
            // with the card-data verification message.
            if (!pan.equals(cardData.getPan())) {
                closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_message_error_verifying_card_data), null);
                return;
            }

            // The new CardData replaces the argument's data, including the capture type that later
            // branches use to tell contact from contactless.
            cardData = new CardData(context, saidaComandoGetCard.obtemDadosCartao(), saidaComandoGetCard.obtemTipoCartaoLido());
            Log.i("PinbankPaxA920", "Comando GetCard Ok: " + cardData.getMaskedPan());

            // Brand is looked up with the same ten-digit BIN key used for the categories below.
            brand = new BinProductHelper(context).getBinBrand(Long.parseLong(cardData.getPan().substring(0, 10)));
            List<BinProductCategory> binProductCategories = getBinProductCategoriesPrivateLabel(cardData);
            prepareAcquirerMasterKeyIndex();
            if (paymentMethod == PaymentMethod.CARD_WITHDRAWAL && (binProductCategories == null || !binProductCategories.contains(BinProductCategory.CARD_WITHDRAW))) {
                Log.i("PinbankPaxA920", "Cartao nao autorizado a fazer transação de saque.");
                closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_internal_error_withdrawal_not_allowed), null);
            } else if (saidaComandoGetCard.obtemTipoCartaoLido() == SaidaComandoGetCard.TipoCartaoLido.EMV_COM_CONTATO || saidaComandoGetCard.obtemTipoCartaoLido() == SaidaComandoGetCard.TipoCartaoLido.EMV_SEM_CONTATO) {
                // The first AID index in the GetCard result counts from 1, so 1 is subtracted
                // before indexing the SDK table list; for example, index 3 selects element 2. Any
                // failure here leaves tabelaAID null and declines as an invalid operation.
                TabelaAID tabelaAID = null;
                try {
                    // Obtem a tabela retornada no Get Card, para passar para o GoOnChip.
                    if (saidaComandoGetCard.obtemInformacaoTabelaAIDs() != null && saidaComandoGetCard.obtemInformacaoTabelaAIDs().size() > 0) {
                        tabelaAID = getSdk().getAidTables(context).get(
                                saidaComandoGetCard.obtemInformacaoTabelaAIDs().get(0).obtemListaRegistrosAID().getListaIndiceRegistro().get(0) - 1
                        );

                        // These three AID values feed the tag lists for both chip steps and the
                        // selected AID in the host request.
                        cardData.setAidAccreditId(tabelaAID.obtemIdentificadorRedeCredenciadora());
                        cardData.setAidTableIndex(tabelaAID.obtemIndiceRegistroTabela());
                        cardData.setAidApplicationId(tabelaAID.obtemApplicationIdentifier());
                    }

                } catch (Throwable t) {
                    t.printStackTrace();
                }

                if (tabelaAID != null) {
                    Log.i("PinbankPaxA920", "Cartao EMV.");
                    callBcGoOnChipProcessing();
                } else {
                    closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_message_error_invalid_operation), null);
                }
            } else if (saidaComandoGetCard.obtemTipoCartaoLido() == SaidaComandoGetCard.TipoCartaoLido.MAGNETICO || saidaComandoGetCard.obtemTipoCartaoLido() == SaidaComandoGetCard.TipoCartaoLido.TARJA_SEM_CONTATO) {
                // A swipe is accepted when the products allow magstripe or the sale is a
                // withdrawal. A swiped card whose data marks it as chip is declined, so the chip
                // must be used.
                if (isMagneticStripeAllowed || paymentMethod == PaymentMethod.CARD_WITHDRAWAL) {
                    if (!cardData.isEmvCard()) {
                        if (cardData.isNeedPassword()) {
                            Log.i("PinbankPaxA920", "Cartao Tarja com senha.");
                            callBcGetPinProcessing();
                        } else {
                            Log.i("PinbankPaxA920", "Cartao Tarja sem senha.");
                            pinValidationType = PinValidationType.PIN_NOT_CAPTURED;
                            prepareTransactionAndSendToHost();
                        }
                    } else {
                        closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_message_error_pass_mag_with_chip), null);
                    }
                } else {
                    closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_message_error_magstripe_not_allowed), null);
                }
            } else {
                // Any read type other than contact chip, contactless chip, stripe or contactless
                // stripe declines as an invalid operation.
                Log.e("PinbankPaxA920", "Tipo de cartao lido nao tratado: " + saidaComandoGetCard.obtemTipoCartaoLido());
                closeCommandAndShowResultDeclinedView(fragment.getString(R.string.ralvelio_a920_sdk_message_error_invalid_operation), null);
            }
        } catch (CardValidationException ex) {
            closeCommandAndShowResultDeclinedView(ex.getMessage(), null);
        }
    }

    /**
     * Confirms the approved sale with the host on a worker thread, using the original request's
     * NSU, timestamp, amount and EMV tags plus the host's NSU. Errors only set
     * messageErrorAdditional, and the handler goes on to printing in every case.
     */
    private void sendConfirmationToHost() {
        canAbortOperation = false;
        rlProcessing.setVisibility(View.VISIBLE);
        rlPassword.setVisibility(View.GONE);
        rlRemoveCard.setVisibility(View.GONE);
        rlGetCard.setVisibility(View.GONE);
        llMenuBc.setVisibility(View.GONE);
        rlPrinting.setVisibility(View.GONE);

        txtTitle.setText(getString(R.string.ralvelio_a920_sdk_label_processing));

        txtProcessingDetail.setText(getString(R.string.ralvelio_a920_sdk_message_processing_confirmation).toUpperCase());

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The confirmation reuses values from cardTransactionRequestData and
                    // cardTransactionResponseData, so both must be set; this method is only
                    // reached when a host response exists.
                    ConfirmTransactionRequestData requestData = new ConfirmTransactionRequestData();
                    requestData.setAmount(cardTransactionRequestData.getAmount());
                    requestData.setCaptureType(cardTransactionRequestData.getCaptureType());
                    requestData.setOriginalNsuTransaction(cardTransactionRequestData.getNsuTransaction());
                    requestData.setOriginalTransactionTimestamp(cardTransactionRequestData.getTransactionTimestamp());
                    requestData.setLast4DigitsCard(cardData.getLast4Pan());
                    requestData.setPaymentMethod(cardTransactionRequestData.getPaymentMethod());
                    requestData.setNsuRalvelio(cardTransactionResponseData.getNsuRalvelio());
                    requestData.setEmvTags(cardTransactionRequestData.getEmvTags());
                    requestData.setWaitForTransactionConfirmationResult(false);
                    requestData.setTrack1(cardData.getTrack1());
                    requestData.setTrack2(cardData.getTrack2());
                    requestData.setTrack3(cardData.getTrack3());
                    requestData.setCardNumber(cardData.getPan());

                    // Confirm transaction using ConfirmTransactionProcessor.
                    new ConfirmTransactionProcessor(
                            context,
                            getSdk().getSerialNumber(context),
                            getSdk().getAppVersion(context),
                            getSdk().getTerminalLogicalKeysIndexes(context),
                            requestData
                    ).execute();
                } catch (ValidationException e) {
                    e.printStackTrace();

                    messageErrorAdditional = e.getMessage() != null
                            ? e.getMessage() + " " + getString(R.string.ralvelio_a920_sdk_message_error_sdk_additional_error_code) + e.getErrorCode()
                            : getString(R.string.ralvelio_a920_sdk_message_error_error_code, e.getErrorCode());
                } catch (SocketConnectionException e) {
                    e.printStackTrace();

                    messageErrorAdditional = e.getMessage() != null
                            ? e.getMessage() + " " + getString(R.string.ralvelio_a920_sdk_message_error_sdk_additional_error_code) + e.getErrorCode()
                            : HostErrorDescriptionHelper.hostErrorCodeToString(context, e.getErrorCode());
                } catch (Throwable t) {
                    t.printStackTrace();
                    messageErrorAdditional = getString(R.string.ralvelio_a920_sdk_message_error_sdk_internal_error);
                } finally {
                    handlerSendConfirmationToHost.sendMessage(handlerSendConfirmationToHost.obtainMessage());
                }
            }
        }).start();
    }

    /**
     * Builds the sale request on a worker thread and sends it. On success
     * cardTransactionResponseData holds the reply; on failure it stays as it was and
     * messageErrorAdditional and possibly needUndoTransaction are set. The handler always runs
     * afterwards.
     */
    private void sendTransactionToHost() {
        canAbortOperation = false;
        rlProcessing.setVisibility(View.VISIBLE);
        rlPassword.setVisibility(View.GONE);
        rlRemoveCard.setVisibility(View.GONE);
        rlGetCard.setVisibility(View.GONE);
        llMenuBc.setVisibility(View.GONE);
        rlPrinting.setVisibility(View.GONE);

        txtTitle.setText(getString(R.string.ralvelio_a920_sdk_label_processing));

        txtProcessingDetail.setText(getString(R.string.ralvelio_a920_sdk_message_sending_transaction).toUpperCase());

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A new request object and a fresh NSU are made on every call, and the undo
                    // later quotes this NSU and timestamp as the original.
                    cardTransactionRequestData = new SendCardTransactionRequestData();
                    cardTransactionRequestData.setTransactionTimestamp(DateHelper.getCurrentTimestamp());
                    cardTransactionRequestData.setNsuTransaction(new NsuTransactionHelper(context).getNextNsuTransaction());
                    cardTransactionRequestData.setAmount(ConversionHelper.currencyAmountToLong(amount));
                    // Only pre-authorisations are sent as not captured; every other payment method
                    // is captured.
                    cardTransactionRequestData.setCapturedTransaction(paymentMethod != PaymentMethod.PRE_AUTHORIZATION);
                    if (!Utilities.STRINGS.isNullOrEmpty(cardData.getCardHolderName())) {
                        cardTransactionRequestData.setCustomerName(cardData.getCardHolderName());
                    }

                    if (!Utilities.STRINGS.isNullOrEmpty(cardData.getApplicationName())) {
                        cardTransactionRequestData.setApplicationName(cardData.getApplicationName());
                    }

                    if (!Utilities.STRINGS.isNullOrEmpty(cardData.getServiceCode())) {
                        // The service code is sent as a number; for example, "201" becomes 201. A
                        // non-numeric code throws and ends in the general error branch, which also
                        // requests an undo.
                        cardTransactionRequestData.setServiceCode(Integer.parseInt(cardData.getServiceCode()));
                    }

                    cardTransactionRequestData.setAcquirerMasterKeyIndex(acquirerMasterKeyIndex);
                    cardTransactionRequestData.setExtraData(extraData);
                    cardTransactionRequestData.setPaymentMethod(paymentMethod);
                    cardTransactionRequestData.setInstallmentsNumber(installments);
                    cardTransactionRequestData.setCaptureType(cardData.getCaptureType());

                    if (cardData.getCardExpirationDate() != null) {
                        // Expiry is formatted as two-digit year followed by two-digit month, as
                        // the "yyMM" pattern states.
                        cardTransactionRequestData.setCardExpirationDate(new SimpleDateFormat("yyMM").format(cardData.getCardExpirationDate()));
                    }
                    cardTransactionRequestData.setPinValidationType(pinValidationType);
                    cardTransactionRequestData.setChipPinBlocked(cardChipBlocked);
                    cardTransactionRequestData.setPrivateLabelCard(privateLabel);
                    cardTransactionRequestData.setMaskedCardNumber(cardData.getMaskedPan());
                    cardTransactionRequestData.setTrack1(track1);
                    cardTransactionRequestData.setTrack2(track2);
                    cardTransactionRequestData.setTrack3(track3);
                    cardTransactionRequestData.setCardNumber(cardNumber);
                    cardTransactionRequestData.setEncryptedPartCardNumber(encryptedPartCardNumber);
                    cardTransactionRequestData.setCvv2(cardData.getCvv());
                    // Chip fields are added only after a successful GoOnChip. That step is reached
                    // only through processGetCardSuccess, so retGetCard is set whenever this
                    // branch runs.
                    if (retGoOnChip != null) {
                        cardTransactionRequestData.setSelectedAid(new String(cardData.getAidApplicationId()));

                        cardTransactionRequestData.setCardSequenceNumber(retGetCard.obtemDadosCartao().obtemPanSequenceNumber());
                        if (retGoOnChip.obtemDadosEMV() != null) {
                            cardTransactionRequestData.setArqc(EmvHelper.getArqc(new String(retGoOnChip.obtemDadosEMV())));
                        }

                        if (retGoOnChip.obtemDadosEMV() != null) {
                            cardTransactionRequestData.setEmvTags(new String(retGoOnChip.obtemDadosEMV()));
                        }
                    }

                    // PIN block and KSN are included only for online PIN validation and only when
                    // captured; offline or no-CVM sales send neither.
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

                    // Only the masked PAN is logged with the NSU.
                    Log.i("PinbankPaxA920", "Transacao NSU " + cardTransactionRequestData.getNsuTransaction() + ", cartao " + cardData.getMaskedPan());

                    // Send transaction using SendTransactionProcessor.
                    SendTransactionProcessor sendTransactionProcessor = new SendTransactionProcessor(
                            context,
                            getSdk().getSerialNumber(context),
                            getSdk().getAppVersion(context),
                            getSdk().getTerminalLogicalKeysIndexes(context),
                            cardTransactionRequestData
                    );

                    // The response field is assigned only when execute returns normally; after any
                    // exception it stays null, and later steps treat that as a host decline.
                    cardTransactionResponseData = sendTransactionProcessor.execute();
                } catch (ValidationException e) {
                    e.printStackTrace();

                    messageErrorAdditional = e.getMessage() != null
                            ? e.getMessage() + " " + getString(R.string.ralvelio_a920_sdk_message_error_sdk_additional_error_code) + " " + e.getErrorCode()
                            : getString(R.string.ralvelio_a920_sdk_message_error_error_code, e.getErrorCode());
                } catch (SocketConnectionException e) {
                    e.printStackTrace();

                    // Missing internet does not request an undo, while any other connection
                    // failure does. needUndoTransaction then makes the handler undo instead of
                    // finishing.
                    if (e.getErrorCode() != ErrorCode.INTERNET_UNAVAILABLE.getValue()) {
                        needUndoTransaction = true;
                    }

                    messageErrorAdditional = e.getMessage() != null
                            ? e.getMessage() + " " + getString(R.string.ralvelio_a920_sdk_message_error_sdk_additional_error_code) + " " + e.getErrorCode()
                            : HostErrorDescriptionHelper.hostErrorCodeToString(context, e.getErrorCode());
                } catch (Throwable t) {
                    t.printStackTrace();
                    // Unexpected errors also request an undo, because it is unknown how far the
                    // send got.
                    messageErrorAdditional = getString(R.string.ralvelio_a920_sdk_message_error_sdk_internal_error);
                    needUndoTransaction = true;
                } finally {
                    // Posting from finally means the UI thread always hears back, whether the send
                    // succeeded or failed.
                    handlerSendTransactionToHost.sendMessage(handlerSendTransactionToHost.obtainMessage());
                }
            }
        }).start();
    }

    /**
     * Undoes the sale on a worker thread with up to three attempts on timeout, updating the
     * progress label on the UI thread each time. HandlerSendUndoToHost then decides between
     * FinishChip, card removal and decline.
     */
    private void sendUndoToHost() {
        canAbortOperation = false;
        rlProcessing.setVisibility(View.VISIBLE);
        rlPassword.setVisibility(View.GONE);
        rlRemoveCard.setVisibility(View.GONE);
        rlGetCard.setVisibility(View.GONE);
        llMenuBc.setVisibility(View.GONE);
        rlPrinting.setVisibility(View.GONE);

        txtTitle.setText(getString(R.string.ralvelio_a920_sdk_label_processing));

        // Created on the calling thread, which is the UI thread for every caller here, so the
        // posted label updates touch views on the right thread.
        final Handler handler = new Handler();

        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                try {
                    UndoTransactionRequestData requestData = new UndoTransactionRequestData();
                    // The undo quotes the original request's amount, capture type, expiry, NSU and
                    // timestamp, so cardTransactionRequestData must already exist when an undo
                    // starts.
                    requestData.setAmount(cardTransactionRequestData.getAmount());
                    requestData.setCaptureType(cardTransactionRequestData.getCaptureType());
                    requestData.setCardExpirationDate(cardTransactionRequestData.getCardExpirationDate());
                    requestData.setEncryptedPartCardNumber(cardTransactionRequestData.getEncryptedPartCardNumber());
                    requestData.setOriginalNsuTransaction(cardTransactionRequestData.getNsuTransaction());
                    requestData.setOriginalTransactionTimestamp(cardTransactionRequestData.getTransactionTimestamp());
                    requestData.setLast4DigitsCard(cardData.getLast4Pan());
                    requestData.setPaymentMethod(cardTransactionRequestData.getPaymentMethod());
                    requestData.setAcquirerMasterKeyIndex(acquirerMasterKeyIndex);
                    requestData.setTrack2(track2);
                    requestData.setCardNumber(cardData.getPan());

                    // Undo transaction using UndoTransactionProcessor.
                    UndoTransactionProcessor undoTransactionProcessor = new UndoTransactionProcessor(
                            context,
                            getSdk().getSerialNumber(context),
                            getSdk().getAppVersion(context),
                            getSdk().getTerminalLogicalKeysIndexes(context),
                            requestData
                    );

                    // Only timeouts retry. For example, two timeouts then success run attempts 1,
                    // 2 and 3; three timeouts end the loop without an exception, so
                    // messageErrorAdditional keeps its earlier value.
                    currentUndoAttempt = 1;
                    // Set before the first attempt, so a FinishChip started afterwards by the undo
                    // handler sends "Z3" and ends as a decline.
                    undoSent = true;
                    while (currentUndoAttempt <= 3) {
                        try {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    txtProcessingDetail.setText(getString(R.string.ralvelio_a920_sdk_message_processing_undo, currentUndoAttempt).toUpperCase());
                                }
                            });

                            undoTransactionProcessor.execute();
                            break;
                        } catch (SocketConnectionTimeoutException e) {
                            currentUndoAttempt++;
                        }
                    }
                } catch (ValidationException e) {
                    e.printStackTrace();

                    messageErrorAdditional = e.getMessage() != null
                            ? e.getMessage() + " " + getString(R.string.ralvelio_a920_sdk_message_error_sdk_additional_error_code) + e.getErrorCode()
                            : getString(R.string.ralvelio_a920_sdk_message_error_error_code, e.getErrorCode());
                } catch (SocketConnectionException e) {
                    e.printStackTrace();

                    messageErrorAdditional = e.getMessage() != null
                            ? e.getMessage() + " " + getString(R.string.ralvelio_a920_sdk_message_error_sdk_additional_error_code) + e.getErrorCode()
                            : HostErrorDescriptionHelper.hostErrorCodeToString(context, e.getErrorCode());
                } catch (Throwable t) {
                    t.printStackTrace();
                    messageErrorAdditional = getString(R.string.ralvelio_a920_sdk_message_error_sdk_internal_error);
                } finally {
                    // Posted from finally, so the handler runs after success, error or exhausted
                    // retries alike.
                    handlerSendUndoToHost.sendMessage(handlerSendUndoToHost.obtainMessage());
                }
            }
        };
        new Thread(runnable).start();
    }

    /**
     * Adds the response, request and final card data to the fragment's own arguments bundle and
     * replaces this fragment with the approved screen. Allowing state loss lets the replacement
     * happen even when callbacks arrive after the activity saved its state.
     */
    private void showApprovedView() {
        // Show Result view.
        bundle.putSerializable("SALE_RESPONSE_DATA", cardTransactionResponseData);
        bundle.putSerializable("SALE_REQUEST_CARD_DATA", cardTransactionRequestData);
        bundle.putSerializable("CARD_DATA", cardData);

        // Start Fragment.
        Fragment result = new TransactionResultApprovedFragment();
        result.setArguments(bundle);
        fragmentManager.beginTransaction().replace(R.id.main_container, result).commitAllowingStateLoss();
    }

    private void showDeclinedView(String description, String detail) {
        // Show Result view.
        Fragment result = new TransactionResultDeclinedFragment();
        // The declined screen gets a fresh bundle, so none of the sale data is passed on. The
        // detail text is added only when given, and only the null-menu path gives one.
        Bundle b = new Bundle();
        b.putString("DESCRIPTION", description);
        if (detail != null) {
            b.putString("DESCRIPTION_DETAIL", detail);
        }

        result.setArguments(b);
        fragmentManager.beginTransaction().replace(R.id.main_container, result).commitAllowingStateLoss();
    }

    /**
     * Reuses a session left in the singleton only when it holds both an open command and a GetCard
     * result, pointing its UI callback at this fragment. Otherwise it opens a new session and
     * starts processing only after a successful open.
     */
    private void startBcProcessing() {
        try {
            rlProcessing.setVisibility(View.VISIBLE);
            rlPassword.setVisibility(View.GONE);
            rlRemoveCard.setVisibility(View.GONE);
            rlGetCard.setVisibility(View.GONE);
            llMenuBc.setVisibility(View.GONE);
            rlPrinting.setVisibility(View.GONE);

            cardTransaction = CardTransactionSingleton.getInstance();
            openCommand = cardTransaction.getOpenCommand();
            // Reusing the session without its GetCard result would leave nothing to process, so
            // that case also opens a new session.
            if (openCommand != null && cardTransaction.getGetCardCommandResult() != null) {
                cardTransaction.setPinpadCallback(new CallbackInterfacePinpad());
                startTransactionProcessing();
            } else {

                openCommand = new EntradaComandoOpen(new CallbackInterfacePinpad());

                device.open(openCommand, new EntradaComandoOpen.OpenCallback() {
                    @Override
                    public void comandoOpenEncerrado(CodigosRetorno codigosRetorno) {
                        if (codigosRetorno == CodigosRetorno.OK) {
                            startTransactionProcessing();
                        } else {
                            closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_message_error_general_error), null);
                        }
                    }
                });
            }
        } catch (Throwable t) {
            t.printStackTrace();
            closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_message_error_general_error), null);
        }
    }

    /**
     * Picks the first pinpad step from the current card data. For example, a fallback swipe
     * needing no PIN, with no product requiring one, goes straight to the host. A stored GetCard
     * result goes to processGetCardSuccess; otherwise chip cards are read and PIN cards get
     * GetPin.
     */
    private void startTransactionProcessing() {
        if (cardData != null) {
            if (cardData.getCaptureType() == CaptureType.MAGNETIC_STRIPE_FALLBACK) {
                if (!cardData.isNeedPassword() && !isRequestPin) {
                    pinValidationType = PinValidationType.PIN_NOT_CAPTURED;
                    prepareTransactionAndSendToHost();
                } else {
                    callBcGetPinProcessing();
                }
            } else if (cardData.getCaptureType() == CaptureType.MANUAL_CARD_ENTRY_FALLBACK) {
                prepareTransactionAndSendToHost();
            } else if (cardTransaction.getGetCardCommandResult() != null) {
                processGetCardSuccess(cardTransaction.getGetCardCommandResult());
            } else if (cardData.isEmvCard()) {
                callBcGetCardProcessing();
            } else if (cardData.isNeedPassword()) {
                callBcGetPinProcessing();
            }
        } else {
            callBcGetCardProcessing();
        }
    }

    /**
     * Mirrors PED key presses on screen: clear empties the field, and each digit or star adds one
     * asterisk. Other keys only log.
     */
    private class CallbackInputPin implements IPed.IPedInputPinListener {

        @Override
        public void onKeyEvent(EKeyCode keyCode) {
            if(keyCode == EKeyCode.KEY_CLEAR){
                txtPassword.setText("");
            }else if (keyCode == EKeyCode.KEY_STAR ||
                    keyCode == EKeyCode.KEY_0  ||
                    keyCode == EKeyCode.KEY_1  ||
                    keyCode == EKeyCode.KEY_2  ||
                    keyCode == EKeyCode.KEY_3  ||
                    keyCode == EKeyCode.KEY_4  ||
                    keyCode == EKeyCode.KEY_5  ||
                    keyCode == EKeyCode.KEY_6  ||
                    keyCode == EKeyCode.KEY_7  ||
                    keyCode == EKeyCode.KEY_8  ||
                    keyCode == EKeyCode.KEY_9) {
                txtPassword.setVisibility(View.VISIBLE);
                txtPassword.setText(txtPassword.getText()+"*");
            }
            Log.i(TAG,"OnKeyEvent: " + keyCode);
        }

    }

    /**
     * Receives UI events from the pinpad library and applies them on the UI thread, choosing the
     * panel to change from the one currently visible.
     */
    private class CallbackInterfacePinpad implements InterfaceUsuarioPinpad {

        @Override
        public void ledsProcessamentoContactless(LedsContactless ledsContactless) {
        }

        @Override
        public void mensagemNotificacao(String s, TipoNotificacao tipoNotificacao) {
            // Runs of whitespace collapse to single spaces before matching; for example,
            // "TRANSACAO   APROVA DA" becomes "TRANSACAO APROVA DA", which is then rewritten to
            // "TRANSACAO APROVADA".
            String message = s.trim().replaceAll("\\s+", " ");
            if (message.equalsIgnoreCase("TRANSACAO APROVA DA")) {
                message = "TRANSACAO APROVADA";
            }
            // Sets the blocked-PIN flag that GoOnChip's callback and the host request read.
            if(message.equalsIgnoreCase("SENHA BLOQUEADA")){
                cardChipBlocked = true;
            }

            Log.i(TAG, "Notificacao texto: " + message);
            Log.i(TAG, "Notificacao tipo: " + tipoNotificacao.toString());

            if(fragmentActivity != null) {
                final String finalMessage = message;

                fragmentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // During card removal only the approved and declined messages change the
                        // screen. The approved text reads the host authorisation code from
                        // cardTransactionResponseData.
                        if (rlRemoveCard.getVisibility() == View.VISIBLE) {
                            if (finalMessage.equalsIgnoreCase("TRANSACAO APROVADA")) {
                                txtTitle.setText(getString(R.string.ralvelio_a920_sdk_label_approved));
                                imgFeedbackApproved.setVisibility(View.VISIBLE);
                                imgFeedbackDeclined.setVisibility(View.GONE);
                                txtRemoveCardCodAutoriz.setVisibility(View.VISIBLE);
                                txtRemoveCardCodAutoriz.setText("Cod. de autorização:\n" + cardTransactionResponseData.getAuthorizationCode());
                                txtRemoveCardFeedback.setText("Retire o cartão");
                                txtTransactionStatus.setText("Transação aprovada");
                            } else if (finalMessage.equalsIgnoreCase("TRANSACAO NEGADA")) {
                                txtTitle.setText(getString(R.string.ralvelio_a920_sdk_label_declined));
                                imgFeedbackApproved.setVisibility(View.GONE);
                                imgFeedbackDeclined.setVisibility(View.VISIBLE);
                                txtRemoveCardCodAutoriz.setVisibility(View.GONE);
                                txtRemoveCardCodAutoriz.setText("");
                                txtRemoveCardFeedback.setText("Retire o cartão");
                                txtTransactionStatus.setText("Transação negada");
                            }
                        } else if (rlPassword.getVisibility() == View.VISIBLE) {
                            if (finalMessage.equalsIgnoreCase("SENHA INVALIDA")) {
                                txtPasswordInformation.setText("SENHA INVÁLIDA");
                                txtPassword.setText("");
                            }
                        } else if (finalMessage.equalsIgnoreCase("INSIRA OU PASSE O CARTAO") || finalMessage.equalsIgnoreCase("APROXIME, INSIRA OU PASSE CARTAO")) {
                            txtTitle.setText(getString(R.string.ralvelio_a920_sdk_label_card));
                            rlProcessing.setVisibility(View.GONE);
                            rlPassword.setVisibility(View.GONE);
                            rlRemoveCard.setVisibility(View.GONE);
                            rlGetCard.setVisibility(View.VISIBLE);
                            llMenuBc.setVisibility(View.GONE);
                            rlPrinting.setVisibility(View.GONE);
                            if (isContactlessAllowed) {
                                imageViewCardReadingAction.setImageResource(R.drawable.ralvelio_a920_sdk_insert_swipe_contactless_card);
                            } else {
                                imageViewCardReadingAction.setImageResource(R.drawable.ralvelio_a920_sdk_insert_swipe_card);
                            }
                        } else {
                            txtTitle.setText(getString(R.string.ralvelio_a920_sdk_label_processing));
                            rlProcessing.setVisibility(View.VISIBLE);
                            rlPassword.setVisibility(View.GONE);
                            rlRemoveCard.setVisibility(View.GONE);
                            rlGetCard.setVisibility(View.GONE);
                            llMenuBc.setVisibility(View.GONE);
                            rlPrinting.setVisibility(View.GONE);
                            txtProcessingDetail.setText(finalMessage);
                        }
                    }
                });
            }
        }

        @Override
        public void menu(final Menu menu) {
            if (menu != null) {
                Log.i("PinbankPaxA920", "Menu: " + menu.obtemTituloMenu());
                if(fragmentActivity != null) {
                    fragmentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            rlProcessing.setVisibility(View.GONE);
                            rlPassword.setVisibility(View.GONE);
                            rlRemoveCard.setVisibility(View.GONE);
                            rlGetCard.setVisibility(View.GONE);
                            llMenuBc.setVisibility(View.VISIBLE);
                            rlPrinting.setVisibility(View.GONE);

                            txtMenuBcTitle.setText(menu.obtemTituloMenu());
                            menuBcCallback = menu.obtemMenuCallback();

                            MenuBcAdapter arrayAdapter = new MenuBcAdapter(getActivity(), R.layout.ralvelio_a920_sdk_item_menu, menu.obtemOpcoesMenu());
                            arrayAdapter.notifyDataSetChanged();
                            lvMenuBc.setAdapter(arrayAdapter);
                            lvMenuBc.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    if (menuBcCallback != null) {
                                        menuBcCallback.informaOpcaoSelecionada(position + 1);
                                    }

                                    rlProcessing.setVisibility(View.VISIBLE);
                                    rlPassword.setVisibility(View.GONE);
                                    rlRemoveCard.setVisibility(View.GONE);
                                    rlGetCard.setVisibility(View.GONE);
                                    llMenuBc.setVisibility(View.GONE);
                                    rlPrinting.setVisibility(View.GONE);
                                }
                            });
                        }
                    });
                }
            } else {
                closeCommandAndShowResultDeclinedView(BcErrorDescriptionHelper.getErrorDescription(null), fragment.getString(R.string.ralvelio_a920_sdk_message_error_menu_bc));
            }
        }

        @Override
        public void notificacaoCapturaPin(final NotificacaoCapturaPin notification) {
            try {
                if (notification != null) {
                    if (fragmentActivity != null) {
                        fragmentActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!passwordCaptured) {
                                    passwordCaptured = true;
                                }

                                if (rlPassword.getVisibility() != View.VISIBLE) {
                                    txtTitle.setText(getString(R.string.ralvelio_a920_sdk_label_password));
                                    rlPassword.setVisibility(View.VISIBLE);
                                }

                                String message = notification.obtemMensagemCapturaPin().trim();

                                Log.i("PinbankPaxA920", "Captura Pin: " + message);
                                Log.i("PinbankPaxA920", "Digitos Pin: " + notification.obtemQuantidadeDigitosPin());

                                if (message.equalsIgnoreCase("SENHA INVALIDA")) {
                                    txtPasswordInformation.setText("SENHA INVÁLIDA");
                                    txtPassword.setText("");
                                } else if (message.toLowerCase().contains("senha:") || needInitiateKeyboardListener) {
                                    try {
                                        IPed ped = NeptuneLiteUser.getInstance().getDal(context).getPed(EPedType.INTERNAL);
                                        CallbackInputPin callbackInputPin = new CallbackInputPin();
                                        ped.setInputPinListener(callbackInputPin);

                                        Log.i(TAG, "Iniciou listener do teclado..");
                                    } catch (Throwable t) {
                                        t.printStackTrace();
                                    }

                                    // The prompt text shows whether the chip PIN was reported
                                    // blocked, based on the flag set by the notification callback.
                                    if (!cardChipBlocked) {
                                        txtPasswordInformation.setText("DIGITE A SENHA:");
                                    } else {
                                        txtPasswordInformation.setText("DIGITE A SENHA (BLOQUEADA):");
                                    }
                                    txtPassword.setText("");
                                    txtProcessingDetail.setText("");

                                    needInitiateKeyboardListener = false;
                                } else {
                                    if (!message.equalsIgnoreCase("")) {
                                        txtPasswordInformation.setText(message);
                                    } else {
                                        // An empty message shows one asterisk per digit reported;
                                        // for example, 4 digits give "****".
                                        message = Utilities.STRINGS.padLeft("", '*', notification.obtemQuantidadeDigitosPin());
                                        txtPassword.setText(message);
                                    }
                                }
                            }
                        });
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

    }

    /**
     * Runs on the UI thread after the send worker ends. It sets the terminal clock when the host
     * returned a nonzero timestamp, then undoes or finishes according to needUndoTransaction.
     */
    private static class HandlerSendTransactionToHost extends Handler {

        private final WeakReference<TransactionPrivateLabelProcessingFragment> weakReference;

        HandlerSendTransactionToHost(TransactionPrivateLabelProcessingFragment fragment) {
            weakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message message) {
            TransactionPrivateLabelProcessingFragment fragment = weakReference.get();
            if (fragment != null) {
                if (fragment.cardTransactionResponseData != null && fragment.cardTransactionResponseData.getHostTimestamp() != 0) {
                    TerminalHelper.setDateTime(fragment.context, fragment.cardTransactionResponseData.getHostTimestamp());
                }

                if (fragment.needUndoTransaction) {
                    fragment.sendUndoToHost();
                } else {
                    fragment.finishTransactionProcessing();
                }
            }
        }

    }

    /**
     * Runs after the undo worker ends, whatever its outcome. Non-chip sales decline at once; chip
     * sales that already ran FinishChip go to removal or decline, and the rest run FinishChip as
     * declined.
     */
    private static class HandlerSendUndoToHost extends Handler {

        private final WeakReference<TransactionPrivateLabelProcessingFragment> weakReference;

        HandlerSendUndoToHost(TransactionPrivateLabelProcessingFragment fragment) {
            weakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message message) {
            TransactionPrivateLabelProcessingFragment fragment = weakReference.get();
            if (fragment != null) {
                Log.e("PinbankPaxA920", "Transacao desfeita.");

                if (fragment.retGoOnChip != null) {
                    if (fragment.retFinishChip != null) {
                        // FinishChip already ran, so its result is not consulted again; the sale
                        // ends with the processing-error text.
                        fragment.messageErrorAdditional = fragment.getString(R.string.ralvelio_a920_sdk_message_error_processing_transaction);
                        if (fragment.cardData.getCaptureType() != CaptureType.CONTACTLESS_EMV_CHIP && fragment.cardData.getCaptureType() != CaptureType.CONTACTLESS_MAGNETIC_STRIPE) {
                            // Remover o cartão.
                            fragment.callBcRemoveCardProcessing(false);
                        } else {
                            // Mostrar a tela de transação negada.
                            fragment.closeCommandAndShowResultDeclinedView(fragment.messageErrorAdditional, null);
                        }
                    } else {
                        // Se ainda não executou o comando FinishChip, executa com transação negada.
                        fragment.callBcFinishChipProcessing(EntradaComandoFinishChip.ResultadoComunicacaoAdquirente.TRANSACAO_NEGADA);
                    }
                } else {
                    fragment.closeCommandAndShowResultDeclinedView(fragment.getString(R.string.ralvelio_a920_sdk_message_error_processing_transaction), null);
                }
            }
        }
    }

    /**
     * Runs after the confirmation worker ends and always moves on to printing, even when
     * confirmation set an error message.
     */
    private static class HandlerSendConfirmationToHost extends Handler {

        private final WeakReference<TransactionPrivateLabelProcessingFragment> weakReference;

        HandlerSendConfirmationToHost(TransactionPrivateLabelProcessingFragment fragment) {
            weakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message message) {
            TransactionPrivateLabelProcessingFragment fragment = weakReference.get();
            if (fragment != null) {
                Log.e("PinbankPaxA920", "Transacao confirmada.");

                fragment.printReceipt();
            }
        }
    }

    /**
     * Runs after printing ends. A nonzero print result shows the printer error in the error colour
     * for 2000 ms before continuing. Contact chip sales then prompt card removal as approved, and
     * all others go straight to the approved screen.
     */
    private static class HandlerPrintReceipt extends Handler {

        private final WeakReference<TransactionPrivateLabelProcessingFragment> weakReference;

        HandlerPrintReceipt(TransactionPrivateLabelProcessingFragment fragment) {
            weakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message message) {
            final TransactionPrivateLabelProcessingFragment fragment = weakReference.get();
            if (fragment != null) {
                if (fragment.retPrint != 0) {
                    fragment.txtPrinting.setText(PrinterErrorDescriptionHelper.printerStatusErrorCodeToString(fragment.retPrint));
                    fragment.txtPrinting.setTextColor(fragment.getResources().getColor(R.color.ralvelio_a920_sdk_printer_error));
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Contact chip cards remain in the slot and get the removal prompt;
                            // contactless and non-chip sales skip it.
                            if (fragment.retGoOnChip != null && (fragment.cardData.getCaptureType() != CaptureType.CONTACTLESS_EMV_CHIP && fragment.cardData.getCaptureType() != CaptureType.CONTACTLESS_MAGNETIC_STRIPE)) {
                                // Remove o cartão.
                                fragment.callBcRemoveCardProcessing(true);
                            } else {
                                fragment.closeCommandAndShowResultApprovedView();
                            }
                        }
                    }, 2000);
                } else if (fragment.retGoOnChip != null && (fragment.cardData.getCaptureType() != CaptureType.CONTACTLESS_EMV_CHIP && fragment.cardData.getCaptureType() != CaptureType.CONTACTLESS_MAGNETIC_STRIPE)) {
                    // Remove o cartão.
                    fragment.callBcRemoveCardProcessing(true);
                } else {
                    fragment.closeCommandAndShowResultApprovedView();
                }
            }
        }
    }
}
