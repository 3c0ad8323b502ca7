/*
 * Runs one card sale on the pinpad, from card capture to the result screen. onActivityCreated
 * loads general parameters and arguments. startBcProcessing opens a pinpad session, and the
 * get-card, get-PIN or goOnChip callbacks route the card to checkLastTransactionToContinue, which
 * first undoes a pending earlier transaction. prepareTransactionAndSendToHost may encrypt part of
 * the PAN before a worker thread sends the transaction or advice. Weakly referenced Handler
 * subclasses receive each worker's outcome and chain finish-chip, confirmation, bill payment,
 * undo, printing and card removal, sharing mutable fields the workers write. A non-null
 * openCommand marks an open pinpad session, which is aborted and closed before the result screen
 * replaces this fragment.
 */
package br.com.ralvelio.a900.ui.fragments.transaction.sale.card.general;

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
import android.widget.BaseAdapter;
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
import br.com.ralvelio.a900.enums.BinProductCategory;
import br.com.ralvelio.a900.enums.Brand;
import br.com.ralvelio.a900.enums.CaptureType;
import br.com.ralvelio.a900.enums.EncryptionKeyType;
import br.com.ralvelio.a900.enums.ErrorCode;
import br.com.ralvelio.a900.enums.PaymentMethod;
import br.com.ralvelio.a900.enums.PinValidationType;
import br.com.ralvelio.a900.enums.TerminalLibraryEncryptionType;
import br.com.ralvelio.a900.enums.TransactionStatusInquiryResponse;
import br.com.ralvelio.a900.helpers.BcErrorDescriptionHelper;
import br.com.ralvelio.a900.helpers.CardHelper;
import br.com.ralvelio.a900.helpers.EmvHelper;
import br.com.ralvelio.a900.helpers.FormatHelper;
import br.com.ralvelio.a900.helpers.GetCardTextHelper;
import br.com.ralvelio.a900.helpers.HostErrorDescriptionHelper;
import br.com.ralvelio.a900.helpers.PrinterErrorDescriptionHelper;
import br.com.ralvelio.a900.helpers.TerminalHelper;
import br.com.ralvelio.a900.internal.dataaccess.entities.AidTableComplementEntity;
import br.com.ralvelio.a900.internal.dataaccess.entities.BinProductEntity;
import br.com.ralvelio.a900.internal.dataaccess.entities.LastTransactionEntity;
import br.com.ralvelio.a900.internal.dataaccess.entities.ProductParametersEntity;
import br.com.ralvelio.a900.internal.dataaccess.helpers.BinProductDbHelper;
import br.com.ralvelio.a900.internal.dataaccess.helpers.LastTransactionDbHelper;
import br.com.ralvelio.a900.internal.exceptions.CardValidationException;
import br.com.ralvelio.a900.internal.exceptions.SocketConnectionException;
import br.com.ralvelio.a900.internal.exceptions.SocketConnectionTimeoutException;
import br.com.ralvelio.a900.internal.exceptions.ValidationException;
import br.com.ralvelio.a900.internal.helpers.AidTableComplementHelper;
import br.com.ralvelio.a900.internal.helpers.BinProductHelper;
import br.com.ralvelio.a900.internal.helpers.ConversionHelper;
import br.com.ralvelio.a900.internal.helpers.DateHelper;
import br.com.ralvelio.a900.internal.helpers.EmvTagsHelper;
import br.com.ralvelio.a900.internal.helpers.EncryptionKeyHelper;
import br.com.ralvelio.a900.internal.helpers.NsuTransactionHelper;
import br.com.ralvelio.a900.internal.models.EncryptionKey;
import br.com.ralvelio.a900.internal.processors.ConfirmTransactionProcessor;
import br.com.ralvelio.a900.internal.processors.InquiryBillPaymentProcessor;
import br.com.ralvelio.a900.internal.processors.SendAdviceProcessor;
import br.com.ralvelio.a900.internal.processors.SendBillPaymentProcessor;
import br.com.ralvelio.a900.internal.processors.SendTransactionProcessor;
import br.com.ralvelio.a900.internal.processors.UndoTransactionProcessor;
import br.com.ralvelio.a900.internal.singletons.ParametersSingleton;
import br.com.ralvelio.a900.printer.general.CardSalePrinterReceiptHelper;
import br.com.ralvelio.a900.root.RalvelioSdk;
import br.com.ralvelio.a900.root.RalvelioSdkException;
import br.com.ralvelio.a900.singletons.CardTransactionSingleton;
import br.com.ralvelio.a900.ui.dialogs.ManualEntryCardDialog;
import br.com.ralvelio.a900.ui.fragments.RalvelioFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.TransactionResultApprovedFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.TransactionResultDeclinedFragment;
import br.com.ralvelio.a900.util.HexUtil;
import br.com.ralvelio.a900.util.Utilities;
import br.com.ralvelio.a900.util.XorUtil;
import br.com.ralvelio.a900.vo.BillData;
import br.com.ralvelio.a900.vo.CardData;
import br.com.ralvelio.a900.vo.request.ConfirmTransactionRequestData;
import br.com.ralvelio.a900.vo.request.InquiryBillPaymentRequestData;
import br.com.ralvelio.a900.vo.request.SendAdviceRequestData;
import br.com.ralvelio.a900.vo.request.SendBillPaymentRequestData;
import br.com.ralvelio.a900.vo.request.SendCardTransactionRequestData;
import br.com.ralvelio.a900.vo.request.UndoTransactionRequestData;
import br.com.ralvelio.a900.vo.response.SendBillPaymentResponseData;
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
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoEncryptBuffer;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoFinishChip;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoGetCard;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoGetPin;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoGoOnChip;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoOpen;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoRemoveCard;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoTableLoad;
import br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoCheckEvent;
import br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoEncryptBuffer;
import br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoFinishChip;
import br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoGetCard;
import br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoGetPin;
import br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoGoOnChip;
import br.com.talrezo.ppcompandroid.PPCompDevice;

import com.pax.dal.IPed;
import com.pax.dal.entity.EKeyCode;
import com.pax.dal.entity.EPedType;
import com.pax.neptunelite.api.NeptuneLiteUser;

import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Most steps start by setting the visibility of the six panels rlProcessing, rlPassword,
 * rlRemoveCard, rlGetCard, llMenuBc and rlPrinting so that one of them fills the screen; the
 * pinpad notification callbacks switch among the same panels. The panel that is visible also
 * decides how those callbacks read later pinpad messages.
 */
public class TransactionCardProcessingFragment extends RalvelioFragment {

    /**
     * Both tags hold the same text, and many Log calls below repeat the literal inline, so every
     * log line of this class shares one tag.
     */
    private static final String TAG = "PinbankPaxA920";
    private static final String LOG_TAG = "PinbankPaxA920";

    /**
     * Set by abortOperation while a pinpad call is running. The get-card callback reads it when
     * the pinpad ends with ERRO_INTERNO, shows the aborted message in place of the raw error, and
     * resets it to false.
     */
    private boolean operationCancelled;
    /**
     * True from the start of get-card, get-PIN and goOnChip until their callbacks run.
     * abortOperation uses it to choose between leaving the decline to the pending callback and
     * declining at once.
     */
    private boolean bcCallStarted;
    private ParametersSingleton parameters;
    /**
     * Sale amount in currency units as read from the arguments. It is converted with
     * ConversionHelper.currencyAmountToLong for the pinpad and host, and multiplied by 100 and
     * cast to long for the contactless no-PIN limit checks, so 12.34 is compared as 1234.
     */
    private double amount;
    /**
     * Set to true on the worker thread just before any undo attempt. Once set,
     * callBcFinishChipProcessing sends the finish code "Z3", and its callback goes straight to the
     * decline path whatever the card answers.
     */
    private boolean undoSent;
    /**
     * May arrive already filled through the CARD_DATA argument. It is replaced when get-card
     * succeeds, when the magnetic fallback swipe is read, or when the manual-entry dialog returns
     * a card number.
     */
    private CardData cardData;
    /**
     * From the IS_PRIVATE_LABEL argument. With a pre-read card it makes onActivityCreated decline.
     * It also selects the fixed key index in prepareAcquirerMasterKeyIndex and is copied into the
     * host request.
     */
    private boolean isPrivateLabel;
    private PaymentMethod paymentMethod;
    /**
     * Only assigned from a ValidationException in sendTransactionToHost. When it equals
     * Brand.AMEX, callBcFinishChipProcessing derives the finish code from the issuer
     * authentication data and not from the acquirer response code.
     */
    private Brand brand;
    /**
     * Copied from the selected AID record in processGetCardSuccess. It is passed to the pinpad as
     * the terminal floor limit only when goOnChip runs for a contactless card and an AID
     * complement record exists.
     */
    private byte[] aidContactlessFloorLimit;
    /**
     * Only set from a ValidationException after a host reply. Three places read it: the
     * finish-code choice, the contactless retry on "65" or "A0" in HandlerSendTransactionToHost,
     * and processGetCardSuccess, which marks a chip card read after an "A0" answer with the
     * reading-error capture type.
     */
    private String acquirerResponseCode;
    /**
     * Holds the advice flag while the pending earlier transaction is undone on a worker thread, so
     * HandlerSendUndoLastTransactionToHost can resume prepareTransactionAndSendToHost with the
     * same choice.
     */
    private boolean advice;
    /**
     * Taken from the EXTRA_DATA argument, null when absent, and copied unchanged into the host
     * request.
     */
    private String extraData;
    /**
     * Starts from the general parameters and is overwritten by the matching product parameters.
     * The no-PIN amount comparisons read contactlessMaximumAmountWithoutPasswordGeneralParameters,
     * which the product parameters never change; this value is only logged.
     */
    private long contactlessMaximumAmountWithoutPassword;
    /**
     * Starts from the general parameters and may be overwritten by the product parameters. When
     * false, a contactless card always goes through get-PIN, both after goOnChip and for a
     * contactless stripe read.
     */
    private boolean isContactlessWithoutPasswordAllowed;
    /**
     * Set only once, in onActivityCreated, from the same general-parameters getter as the field
     * above. It is the limit the contactless no-PIN checks compare against, so product parameters
     * cannot raise or lower it.
     */
    private long contactlessMaximumAmountWithoutPasswordGeneralParameters;
    private boolean isTransactionInOneInstallmentAllowed;
    private boolean isTransactionInInstallmentsWithInterestAllowed;
    private boolean isTransactionInInstallmentsWithoutInterestAllowed;
    /**
     * Set true when get-card returns a contactless EMV or contactless stripe read. It is cleared
     * when a contactless read fails or the host answers "65" or "A0", so the next get-card runs
     * with contactless turned off.
     */
    private boolean isContactlessTransaction;
    /**
     * Set to this instance in onActivityCreated. getString and getView are called through it in
     * several decline paths.
     */
    private Fragment fragment;
    /**
     * Chosen along each capture path: get-PIN success sets ONLINE_VALIDATION, goOnChip maps the
     * card's CVM result, and stripe or manual reads without PIN set PIN_NOT_CAPTURED. Only
     * ONLINE_VALIDATION makes sendTransactionToHost attach the encrypted PIN and KSN.
     */
    private PinValidationType pinValidationType;
    private TextView txtTitle;
    private TextView txtTransactionStatus;
    private RelativeLayout rlProcessing;
    private TextView txtProcessingDetail;
    private RelativeLayout rlPassword;
    private TextView txtPassword;
    private TextView txtPasswordInformation;
    /**
     * Set by the first PIN-capture notification from the pinpad. After goOnChip, a contactless
     * card with no such notification is checked against the no-PIN rules and may be sent to
     * get-PIN.
     */
    private boolean passwordCaptured;
    private RelativeLayout rlGetCard;
    private TextView txtGetCardText;
    private ImageView imageViewCardReadingAction;
    private Context context;
    private boolean isMagneticStripeAllowed;
    private boolean isMagneticStripeRequestsPin;
    private boolean isMagneticStripeRequestsCvv;
    private boolean isMagneticFallbackAllowed;
    private boolean isContactlessAllowed;
    private boolean isMagneticStripeAllowedForEmvChipCard;
    private RelativeLayout rlRemoveCard;
    private TextView txtRemoveCardCodAutoriz;
    private TextView txtRemoveCardFeedback;
    private LinearLayout llMenuBc;
    private TextView txtMenuBcTitle;
    private ListView lvMenuBc;
    /**
     * Menu callback of the pinpad menu now on screen. The list click passes the chosen option back
     * through it.
     */
    private Menu.MenuCallback menuBcCallback;
    /**
     * Result of the second chip step. A null value tells HandlerSendUndoToHost and
     * HandlerSendAdviceToHost that finish-chip has not run yet.
     */
    private SaidaComandoFinishChip retFinishChip;
    private SaidaComandoGetCard retGetCard;
    private SaidaComandoGetPin retGetPin;
    /**
     * Non-null only after a successful goOnChip, which marks the chip path. Printing, undo
     * handling and finishTransactionProcessing branch on it to decide whether finish-chip or card
     * removal is still needed.
     */
    private SaidaComandoGoOnChip retGoOnChip;
    /**
     * Non-null while this fragment holds an open pinpad session. The closeCommand... methods abort
     * any running command and close the session before changing screen, and encryptCard reopens a
     * session when it is null.
     */
    private EntradaComandoOpen openCommand;
    /**
     * track1, track2, track3 and cardNumber are filled in prepareTransactionAndSendToHost just
     * before sending. When card encryption is on they hold the truncated forms, and the full clear
     * values are not stored here.
     */
    private String track1;
    private String track2;
    private String track3;
    /**
     * Key serial number from get-PIN or goOnChip, kept as a String. It is added to the request
     * only with ONLINE_VALIDATION, and a later null result leaves the earlier value in place.
     */
    private String ksn;
    private String cardNumber;
    /**
     * Installment count from the INSTALLMENTS argument. A value above 1 changes the payment label,
     * and the count is sent in both transaction and advice requests.
     */
    private short installments;
    /**
     * Whether the card approved in finish-chip. HandlerSendUndoToHost reads it to pick between an
     * advice and a plain decline after an undo.
     */
    private boolean successFinishChip;
    /**
     * Set by the manual-entry and CVV dialog callbacks. A get-card callback that ends with a
     * result code none of the earlier branches handle then returns without declining, since the
     * manual path already carries the sale on.
     */
    private boolean manualTransaction;
    private Button btnManualTransaction;
    /**
     * Set by sendTransactionToHost on a socket error other than INTERNET_UNAVAILABLE, or on any
     * unexpected throwable. HandlerSendTransactionToHost then sends an undo in place of finishing
     * the transaction.
     */
    private boolean needUndoTransaction;
    /**
     * Set before get-PIN and goOnChip start. The first PIN-capture notification then registers the
     * keypad listener and shows the PIN prompt even if its text lacks "senha:", and that
     * notification clears the flag.
     */
    private boolean needInitiateKeyboardListener;
    /**
     * Concatenation of the two encrypt-buffer results built in callBcEncryptBuffer. It is set to
     * null when card encryption is off, so the request never carries a value from an earlier sale.
     */
    String encryptedPartCardNumber;
    private String pinCriptografado;
    /**
     * Issuer EMV data from the host reply or from a ValidationException. It is passed to
     * finish-chip as the received EMV data, and for Brand.AMEX it is parsed for the issuer
     * authentication data.
     */
    private String issuerEmvResponseData;
    private boolean isManualFallbackAllowed;
    private boolean isManualEntryAllowed;
    private RelativeLayout rlPrinting;
    private TextView txtPrinting;
    /**
     * Stays -1 until printing returns. HandlerPrintReceipt treats only 0 as success, so a print
     * call that throws leaves -1 and shows the printer error text.
     */
    private int retPrint = -1;
    /**
     * Set after callBcGetCardDelayedProcessing reopens the session. While it is true,
     * callBcGetCardProcessing and the card-prompt notification keep the prompt that the delayed
     * method put on screen.
     */
    private boolean isGetCardSecondAttempt;
    /**
     * Decline text built by worker threads and callbacks and shown on the declined screen. Later
     * steps overwrite it, so the screen shows the last error recorded.
     */
    private String messageErrorAdditional;
    /**
     * True after a host reply. On a ValidationException it takes the exception's own flag.
     * finishTransactionProcessing passes it to finish-chip as approved or declined.
     */
    private boolean isHostCommunicationSuccess;
    /**
     * Set when a swiped card turns out to be an EMV card. Get-card then runs with contactless off,
     * and the initial card-prompt setup and notification updates are skipped so the insert-chip
     * prompt stays.
     */
    private boolean isMagneticStripeDisabled;
    /**
     * The hardware back key aborts only while this is true. Every step that talks to the host, or
     * prints, sets it to false, and nothing in this class sets it back.
     */
    private boolean canAbortOperation = true;
    /**
     * Allows one table reload per fragment. After a reload, a second TABELAS_EXPIRADAS result
     * declines instead of looping.
     */
    private boolean expiredTablesLoaded;
    /**
     * Shared with earlier screens. When it holds both an open command and a get-card result,
     * startBcProcessing reuses them without reading the card again.
     */
    private CardTransactionSingleton cardTransaction;
    /**
     * Non-null only when SendTransactionProcessor.execute returned without throwing. The later
     * steps treat that as host approval: confirmation, finish code "00", bill payment and printing
     * all depend on it.
     */
    private SendTransactionResponseData cardTransactionResponseData = null;
    /**
     * Built on the transaction worker thread. Confirmation, undo, advice and receipt printing
     * later copy the NSU, timestamp, amount and capture type from it.
     */
    private SendCardTransactionRequestData cardTransactionRequestData = null;
    /**
     * Set when the pinpad notifies "SENHA BLOQUEADA". It is sent to the host, it keeps an offline
     * chip decline on the online path, and it changes the PIN prompt text.
     */
    private boolean cardChipBlocked;
    private FragmentManager fragmentManager;
    /**
     * Set when sending the bill payment fails with a socket error. HandlerSendBillPaymentToHost
     * then asks the host for the payment status before deciding to undo.
     */
    private boolean needInquiryBillPayment = false;
    /**
     * One counter shared by three retry loops. The posted UI runnables read it to show the attempt
     * number, so it only holds meaning for the loop that is running.
     */
    private int currentInquiryAttempt;
    /**
     * Bill to pay after the card sale. When it is non-null, a confirmed sale goes on to
     * sendBillPaymentToHost before printing.
     */
    private BillData billData;
    private SendBillPaymentResponseData billPaymentResponseData;
    /**
     * Set when a contactless read fails. It changes the next card prompt and marks a chip card
     * read afterwards with the EMV_CHIP_CONTACTLESS_READING_ERROR capture type.
     */
    private boolean isContactlessReadingError;
    private ImageView imgFeedbackApproved;
    private ImageView imgFeedbackDeclined;
    private FragmentActivity fragmentActivity;
    /**
     * Key slot used for card-data encryption, get-PIN, goOnChip and every host request.
     * prepareAcquirerMasterKeyIndex must run first, or the default 0 is used.
     */
    int acquirerMasterKeyIndex;

    /**
     * Pinpad access object taken from the SDK singleton in onActivityCreated. Each command method
     * calls into it and receives its result through a callback.
     */
    AcessoFuncoesPinpad device;

    /**
     * Each handler is built at field initialisation with new Handler(), so it uses the looper of
     * the thread that constructs the fragment. Every worker posts exactly one message from its
     * finally block, so a handler runs once per worker however the work ended.
     */
    private final HandlerSendUndoLastTransactionToHost handlerSendUndoLastTransactionToHost = new HandlerSendUndoLastTransactionToHost(this);
    private final HandlerSendTransactionToHost handlerSendTransactionToHost = new HandlerSendTransactionToHost(this);
    private final HandlerSendUndoToHost handlerSendUndoToHost = new HandlerSendUndoToHost(this);
    private final HandlerSendBillPaymentPurchaseUndoToHost handlerSendBillPaymentPurchaseUndoToHost = new HandlerSendBillPaymentPurchaseUndoToHost(this);
    private final HandlerSendConfirmationToHost handlerSendConfirmationToHost = new HandlerSendConfirmationToHost(this);
    private final HandlerSendBillPaymentToHost handlerSendBillPaymentToHost = new HandlerSendBillPaymentToHost(this);
    private final HandlerSendBillPaymentInquiryToHost handlerSendBillPaymentInquiryToHost = new HandlerSendBillPaymentInquiryToHost(this);
    private final HandlerSendAdviceToHost handlerSendAdviceToHost = new HandlerSendAdviceToHost(this);
    private final HandlerPrintReceipt handlerPrintReceipt = new HandlerPrintReceipt(this);

    /**
     * Receives the outcome of the manual-entry dialog. It is used for the manual-entry button, the
     * manual fallback after a failed stripe read, and the CVV request for stripe cards.
     */
    private ManualEntryCardDialog.ManualEntryCardDialogListener manualEntryDialogListener = new ManualEntryCardDialog.ManualEntryCardDialogListener() {
        @Override
        public void handleCancel(DialogInterface dialog) {
            // Cancel ends the whole sale: the keyboard is hidden first so it does not stay over
            // the next screen, then the pinpad command is aborted.
            hideKeyboard();
            dialog.dismiss();
            abortOperation();
        }

        @Override
        public void handleManualTransaction(DialogInterface dialog, String cardNumber, String cvv, Date expiryDate, boolean isFallback) {
            // Builds the card from typed data. It then repeats the product-parameter, BIN and
            // withdrawal checks of the chip path before closing the pinpad session and sending.
            hideKeyboard();
            dialog.dismiss();
            // Set before anything else, so a pending get-card that ends after the abort in
            // closeCommandAndStartSendTransaction with an otherwise unhandled code is ignored
            // rather than declining.
            manualTransaction = true;
            try {
                // CardData validates the typed number, date and CVV. The dialog's isFallback flag
                // picks MANUAL_CARD_ENTRY_FALLBACK or MANUAL_CARD_ENTRY, and a
                // CardValidationException declines with its message.
                cardData = new CardData(context, cardNumber, expiryDate, cvv, isFallback ? CaptureType.MANUAL_CARD_ENTRY_FALLBACK : CaptureType.MANUAL_CARD_ENTRY);
            } catch (CardValidationException e) {
                closeCommandAndShowResultDeclinedView(e.getMessage(), null);
                return;
            }
            // Product parameters must be loaded from the card's BIN before validating, since they
            // overwrite the capture flags set from the general parameters.
            updateTransactionParametersFromProductParameters(cardData);
            if (validateTransactionForProductParameters()) {
                // Categories are looked up by the first ten PAN digits; a null list means no
                // category was found.
                List<BinProductCategory> binProductCategories = getBinProductCategoriesPrivateLabel(cardData);
                // The key index must be set before sending, because the request and any card
                // encryption read acquirerMasterKeyIndex.
                prepareAcquirerMasterKeyIndex();
                // && binds tighter than ||, so any payment method other than CARD_WITHDRAWAL
                // passes. A withdrawal passes only when the category list exists and contains
                // CARD_WITHDRAW; a null list blocks it.
                if (paymentMethod != PaymentMethod.CARD_WITHDRAWAL || binProductCategories != null && binProductCategories.contains(BinProductCategory.CARD_WITHDRAW)) {
                    closeCommandAndStartSendTransaction();
                } else {
                    Log.i(TAG, "Cartao nao autorizado a fazer transação de saque.");
                    closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_internal_error_withdrawal_not_allowed), null);
                }
            } else {
                closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_message_error_transaction_not_allowed_for_the_card_bin), null);
            }
        }

        @Override
        public void handleMagstripeTransaction(DialogInterface dialog, String cvv, boolean cvvReaded) {
            // Reached from the CVV dialog that prepareTransactionAndSendToHost opens for stripe
            // cards. The card was already read, so only the CVV is added before the flow is
            // resumed.
            hideKeyboard();
            dialog.dismiss();

            // With the CVV set, the CVV check in prepareTransactionAndSendToHost no longer opens
            // the dialog when the flow reaches it again.
            cardData.setCvv(cvv);
            manualTransaction = true;
            prepareAcquirerMasterKeyIndex();
            // Goes back through checkLastTransactionToContinue, so a pending earlier transaction
            // is checked again before this one is sent.
            closeCommandAndStartSendTransaction();
        }
    };
    /**
     * Handler para o retorno da consulta do pagamento de uma conta: imprime o comprovante
     * se houve resposta, senão desfaz a compra.
     */
    private static class HandlerSendBillPaymentInquiryToHost extends Handler {
        /**
         * The weak reference keeps a queued message from holding a destroyed fragment in memory;
         * when it has been cleared, the message is dropped with no effect.
         */
        private final WeakReference<TransactionCardProcessingFragment> fragmentWeakReference;

        HandlerSendBillPaymentInquiryToHost(TransactionCardProcessingFragment fragment) {
            this.fragmentWeakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            TransactionCardProcessingFragment fragment = this.fragmentWeakReference.get();
            if (fragment != null) {
                // A null response means the inquiry did not confirm the payment, after three
                // timeouts or an error, so the card purchase is undone. Any response means the
                // bill was paid and the receipt is printed.
                if (fragment.billPaymentResponseData == null) {
                    fragment.sendBillPaymentPurchaseUndoToHost();
                } else {
                    fragment.printReceipt();
                }
            }
        }
    }

    /**
     * Handler para o retorno do envio do pagamento de uma conta ao host.
     */
    private static class HandlerSendBillPaymentToHost extends Handler {
        private final WeakReference<TransactionCardProcessingFragment> fragmentWeakReference;

        HandlerSendBillPaymentToHost(TransactionCardProcessingFragment fragment) {
            this.fragmentWeakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            TransactionCardProcessingFragment fragment = this.fragmentWeakReference.get();
            if (fragment != null) {
                // No response after the bill payment send: socket failures set
                // needInquiryBillPayment and go to an inquiry, while other failures undo the card
                // purchase at once.
                if (fragment.billPaymentResponseData == null) {
                    if (fragment.needInquiryBillPayment) {
                        fragment.sendBillPaymentInquiryToHost();
                    } else {
                        fragment.sendBillPaymentPurchaseUndoToHost();
                    }
                } else {
                    fragment.printReceipt();
                }
            }
        }
    }

    /**
     * Handler para o retorno do envio da confirmação da transação ao host.
     */
    private static class HandlerSendConfirmationToHost extends Handler {
        private final WeakReference<TransactionCardProcessingFragment> fragmentWeakReference;

        HandlerSendConfirmationToHost(TransactionCardProcessingFragment fragment) {
            this.fragmentWeakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            TransactionCardProcessingFragment fragment = this.fragmentWeakReference.get();
            if (fragment != null) {
                // Runs once the confirmation worker ends, whether it sent, failed or was skipped
                // by the parameters. A failure only changes messageErrorAdditional, and the flow
                // carries on to bill payment or printing either way.
                Log.e(TAG, "Transacao confirmada.");
                if (fragment.billData != null) {
                    fragment.sendBillPaymentToHost();
                } else {
                    fragment.printReceipt();
                }
            }
        }
    }

    /**
     * Handler para o retorno do envio do desfazimento da compra do pagamento de uma conta ao host.
     */
    private static class HandlerSendBillPaymentPurchaseUndoToHost extends Handler {
        private final WeakReference<TransactionCardProcessingFragment> fragmentWeakReference;

        HandlerSendBillPaymentPurchaseUndoToHost(TransactionCardProcessingFragment fragment) {
            this.fragmentWeakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            TransactionCardProcessingFragment fragment = this.fragmentWeakReference.get();
            if (fragment != null) {
                // Runs whatever the outcome of the undo. The declined screen or the remove-card
                // step shows messageErrorAdditional, which holds the undo error if the undo
                // failed.
                Log.e(TAG, "Transacao desfeita.");
                // Em transacao contactless nao ha cartao inserido a remover: mostra direto a tela de recusa
                if (fragment.cardData.getCaptureType() == CaptureType.CONTACTLESS_EMV_CHIP ||
                        fragment.cardData.getCaptureType() == CaptureType.CONTACTLESS_MAGNETIC_STRIPE) {
                    fragment.closeCommandAndShowResultDeclinedView(fragment.messageErrorAdditional, null);
                } else {
                    fragment.callBcRemoveCardProcessing(false);
                }
            }
        }
    }

    /**
     * Handler para o retorno do envio do desfazimento da última transação ao host;
     * em seguida prepara e envia a transação atual.
     */
    private static class HandlerSendUndoLastTransactionToHost extends Handler {
        private final WeakReference<TransactionCardProcessingFragment> fragmentWeakReference;

        HandlerSendUndoLastTransactionToHost(TransactionCardProcessingFragment fragment) {
            this.fragmentWeakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            TransactionCardProcessingFragment fragment = this.fragmentWeakReference.get();
            if (fragment != null) {
                // The current sale continues whatever the outcome of the undo of the earlier one;
                // an undo error only remains in messageErrorAdditional.
                Log.e(TAG, "Ultima transacao desfeita.");
                fragment.prepareTransactionAndSendToHost(fragment.advice);
            }
        }
    }

    /**
     * Aborts the running pinpad command first. If a get-card, get-PIN or goOnChip is in progress,
     * its callback shows the decline; otherwise the decline is shown here. An exception from the
     * abort also declines with the aborted message.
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

    // Fallback para tarja magnetica: aguarda somente a passagem do cartao magnetico
    private void callBcCheckEventFallback() {
        // Magnetic fallback: shows the swipe prompt, hides the manual-entry button and waits for a
        // magnetic stripe event only. The outer catch covers only building and starting the
        // command; the callback code runs later, outside it.
        try {
            this.rlProcessing.setVisibility(View.GONE);
            this.rlPassword.setVisibility(View.GONE);
            this.rlRemoveCard.setVisibility(View.GONE);
            this.rlGetCard.setVisibility(View.VISIBLE);
            this.llMenuBc.setVisibility(View.GONE);
            this.rlPrinting.setVisibility(View.GONE);
            this.btnManualTransaction.setVisibility(View.GONE);

            this.txtTitle.setText(getString(R.string.ralvelio_a920_sdk_label_card));

            this.txtGetCardText.setText(getString(R.string.ralvelio_a920_sdk_message_magstripe_fallback).toUpperCase());
            this.imageViewCardReadingAction.setImageResource(R.drawable.ralvelio_a920_sdk_swipe_card);

            // Only the magnetic-stripe event is requested, so chip insertion and contactless taps
            // are not reported by this check.
            List<EntradaComandoCheckEvent.Eventos> eventos = new ArrayList<>();
            eventos.add(EntradaComandoCheckEvent.Eventos.VERIFICA_PASSAGEM_CARTAO_MAGNETICO);

            EntradaComandoCheckEvent checkEvent = new EntradaComandoCheckEvent(eventos);
            device.checkEvent(checkEvent, new EntradaComandoCheckEvent.CheckEventCallback() {
                @Override
                public void eventoRecebido(final SaidaComandoCheckEvent outputCheckEvent) {
                    final SaidaComandoCheckEvent.EventoOcorrido evento = outputCheckEvent.obtemEventoOcorrido();

                    // The key index is set before any branch below can reach get-PIN or the host
                    // request.
                    if (outputCheckEvent.obtemResultadoOperacao() == CodigosRetorno.OK) {
                        prepareAcquirerMasterKeyIndex();

                        if (evento != null) {
                            switch (evento) {
                                case CARTAO_MAG_LIDO: {

                                    // A stripe event with no card data is handled like a read
                                    // error: manual fallback if allowed, else decline.
                                    if(outputCheckEvent.obtemDadosCartao()!=null){
                                        try {
                                            // A card read here is tagged MAGNETIC_STRIPE_FALLBACK,
                                            // which startTransactionProcessing and the host
                                            // request use to tell it from a normal swipe.
                                            cardData = new CardData(context,
                                                    outputCheckEvent.obtemDadosCartao().obtemTrilha1(),
                                                    outputCheckEvent.obtemDadosCartao().obtemTrilha2(),
                                                    outputCheckEvent.obtemDadosCartao().obtemTrilha3(),
                                                    CaptureType.MAGNETIC_STRIPE_FALLBACK);
                                        } catch (CardValidationException e) {
                                            closeCommandAndShowResultDeclinedView(e.getMessage(), null);
                                            return;
                                        }

                                        updateTransactionParametersFromProductParameters(cardData);
                                        if (validateTransactionForProductParameters()) {
                                            // Carrega as categorias do BIN do cartao para verificar se permite saque
                                            BinProductHelper binProductHelper = new BinProductHelper(context);
                                            // The BIN is the first ten PAN digits parsed as a
                                            // number, so a PAN starting 5555666677 gives the BIN
                                            // 5555666677.
                                            long bin = Long.parseLong(cardData.getPan().substring(0, 10));
                                            List<BinProductCategory> binProductCategories = binProductHelper.getBinProductCategories(bin);
                                            if (paymentMethod != PaymentMethod.CARD_WITHDRAWAL || binProductCategories != null && binProductCategories.contains(BinProductCategory.CARD_WITHDRAW)) {
                                                // Only the card's own password flag decides here;
                                                // isMagneticStripeRequestsPin is not checked on this
                                                // path. A card with no password goes on with
                                                // PIN_NOT_CAPTURED.
                                                if (cardData.isNeedPassword()) {
                                                    Log.i(TAG, "Cartao Tarja com senha.");
                                                    callBcGetPinProcessing();
                                                } else {
                                                    Log.i(TAG, "Cartao Tarja sem senha.");
                                                    pinValidationType = PinValidationType.PIN_NOT_CAPTURED;
                                                    checkLastTransactionToContinue(false);
                                                }
                                            } else {
                                                Log.i(TAG, "Cartao nao autorizado a fazer transação de saque.");
                                                closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_internal_error_withdrawal_not_allowed), null);
                                            }
                                        } else {

                                            closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_message_error_transaction_not_allowed_for_the_card_bin), null);
                                        }
                                    }else{
                                        // The dialog result comes back through
                                        // manualEntryDialogListener, and its
                                        // handleManualTransaction carries the sale on with the
                                        // fallback capture type when isFallback is set.
                                        if(isManualFallbackAllowed){
                                            pinValidationType = PinValidationType.PIN_NOT_CAPTURED;
                                            ManualEntryCardDialog manualEntryCardDialog = new ManualEntryCardDialog(fragmentActivity, manualEntryDialogListener, false,true, false,null);
                                            manualEntryCardDialog.show();
                                            return;
                                        }else{
                                        closeCommandAndShowResultDeclinedView(BcErrorDescriptionHelper.getErrorDescription(CodigosRetorno.ERRO_LEITURA_CARTAO_MAG), null);
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                    } else  if (outputCheckEvent.obtemResultadoOperacao() == CodigosRetorno.ERRO_LEITURA_CARTAO_MAG) {
                        // A stripe read error offers the same manual fallback as an event without
                        // card data when the parameters allow it.
                        if(isManualFallbackAllowed){
                            pinValidationType = PinValidationType.PIN_NOT_CAPTURED;
                            ManualEntryCardDialog manualEntryCardDialog = new ManualEntryCardDialog(fragmentActivity, manualEntryDialogListener, false,true, false,null);
                            manualEntryCardDialog.show();
                        }else{
                        closeCommandAndShowResultDeclinedView(BcErrorDescriptionHelper.getErrorDescription(CodigosRetorno.ERRO_LEITURA_CARTAO_MAG), null);
                        }
                    }
                }
            });
        } catch (Throwable ex) {
            // Failures here come only from building the command or the screen; errors inside the
            // callback are handled there.
            ex.printStackTrace();
            closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_message_error_general_error), null);
        }
    }

    /**
     * Encrypts a 16-character card string as two chained 3DES blocks with the card-data working
     * key. For data "7890123456FFFFFF" the hex is "37383930313233343536464646464646": the first 16
     * hex characters are encrypted, the result is XORed with the last 16, that is encrypted, and
     * both results joined form encryptedPartCardNumber. The second parameter carries the advice
     * flag from encryptCard: false sends the transaction and true sends an advice.
     */
    private void callBcEncryptBuffer(final String data, final boolean successFinishShip) {
        try {
            // The key is chosen by type CARD_DATA, the logical index for acquirerMasterKeyIndex
            // and triple DES; a missing key declines before the pinpad is called.
            final EncryptionKey encryptionKey = EncryptionKeyHelper.getByTypeAndIndex(context, EncryptionKeyType.CARD_DATA, AcquirerLogicalIndex.fromValue(acquirerMasterKeyIndex), TerminalLibraryEncryptionType.TRIPLE_DES, acquirerMasterKeyIndex);

            if (encryptionKey == null) {
                closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_message_error_encryption_card_key_not_found), null);
                return;
            }

            // The hex data is encrypted in two steps: the first 16 characters here, the rest in the callback
            final String dataHex = HexUtil.byteArrayToHex(data.getBytes());
            // data must be at least 8 characters, because the first substring takes 16 hex
            // characters; shorter data throws and the outer catch declines with the general error.
            final String dataToEncryptHalf1 = dataHex.substring(0, 16);
            final String dataToEncryptHalf2 = dataHex.substring(16);

            // The hex text's ASCII bytes are what get encrypted, with the stored working key under
            // the master key slot acquirerMasterKeyIndex.
            EntradaComandoEncryptBuffer.Builder comandoEncrypt = new EntradaComandoEncryptBuffer.Builder(dataToEncryptHalf1.getBytes(), ModoCriptografia.MK_WK_3DES, acquirerMasterKeyIndex);
            comandoEncrypt.informaWorkingKey(encryptionKey.getKey().getBytes());

            device.encryptBuffer(comandoEncrypt.build(), new EntradaComandoEncryptBuffer.EncryptBufferCallback() {
                @Override
                public void comandoEncryptBufferEncerrado(SaidaComandoEncryptBuffer saidaComandoEncryptBuffer)
                {
                    // A non-OK result, or an exception inside the try that falls through the empty
                    // catch, reaches the log and decline below with the pinpad's error
                    // description.
                    if(saidaComandoEncryptBuffer.obtemResultadoOperacao() == CodigosRetorno.OK) {
                        try
                        {
                            // The ciphertext bytes are read as ISO-8859-1 so each byte maps to one
                            // character; that string is both XORed with the second half and kept
                            // as the first part of the result.
                            String s = new String(saidaComandoEncryptBuffer.obtemDadosCriptografados(), "iso-8859-1");
                            Log.i("PinbankPaxA920", "Resultado Criptografia 1: " + s);

                            /* Combina o primeiro resultado com o prefixo e criptografa novamente com a working key */
                            String xored = XorUtil.xorHex(s, dataToEncryptHalf2);
                            // Encrypting the XOR of the first ciphertext with the second half
                            // makes the second block depend on the first, in the manner of CBC
                            // chaining.
                            EntradaComandoEncryptBuffer.Builder builder = new EntradaComandoEncryptBuffer.Builder(xored.getBytes(),
                                    ModoCriptografia.MK_WK_3DES, acquirerMasterKeyIndex);
                            builder.informaWorkingKey(encryptionKey.getKey().getBytes());
                            device.encryptBuffer(builder.build(), new EntradaComandoEncryptBuffer.EncryptBufferCallback() {
                                @Override
                                public void comandoEncryptBufferEncerrado(SaidaComandoEncryptBuffer saidaComandoEncryptBuffer)
                                {
                                    if(saidaComandoEncryptBuffer.obtemResultadoOperacao() == CodigosRetorno.OK) {
                                        try
                                        {
                                            String s2 = new String(saidaComandoEncryptBuffer.obtemDadosCriptografados(), "iso-8859-1");
                                            Log.i("PinbankPaxA920", "Resultado Criptografia 2: " + s2);

                                            /* Monta e loga o número do cartão criptografado */
                                            encryptedPartCardNumber = s + s2;
                                            // encryptedPartCardNumber now holds both results in
                                            // order; the request builders read it from this field.
                                            Log.i("PinbankPaxA920", encryptedPartCardNumber);

                                            /* Verifica se envia um advice */
                                            if (!successFinishShip) {
                                                /* Envia a transação para o host */
                                                sendTransactionToHost();
                                                // The return keeps the decline below from running
                                                // after a successful send.
                                                return;
                                            }
                                            /* Envia um advice para o host */
                                            sendAdviceToHost();
                                            return;
                                        }
                                        catch(Throwable throwable) { }
                                    }
                                    // Reached on a failed second encryption or an exception inside
                                    // its try; the user message is the generic encryption problem
                                    // and the detail is the pinpad's code description.
                                    Log.e("PinbankPaxA920", saidaComandoEncryptBuffer.obtemResultadoOperacao().toString());

                                    /* Configura a mensagem do usuário e fecha o dispositivo para operações */
                                    closeCommandAndShowResultDeclinedView(
                                            getString(R.string.ralvelio_a920_sdk_message_error_encryption_card_problem),
                                            BcErrorDescriptionHelper.getErrorDescription(saidaComandoEncryptBuffer.obtemResultadoOperacao())
                                    );
                                }
                            });
                            return;
                        }
                        catch(Throwable throwable) { }
                    }
                    Log.e("PinbankPaxA920", saidaComandoEncryptBuffer.obtemResultadoOperacao().toString());

                    /* Configura a mensagem do usuário e fecha o dispositivo para operações */
                    closeCommandAndShowResultDeclinedView(
                            getString(R.string.ralvelio_a920_sdk_message_error_encryption_card_problem),
                            BcErrorDescriptionHelper.getErrorDescription(saidaComandoEncryptBuffer.obtemResultadoOperacao())
                    );
                }
            });

        } catch (Throwable e) {
            // Failures here come from the key lookup, the substrings or starting the first
            // command; errors inside the callbacks are handled there.
            e.printStackTrace();
            closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_message_error_general_error), null);
        }
    }

    /**
     * Sends the second chip step with a two-character finish code chosen in order: "Z3" after an
     * undo, "00" when the host approved, for Brand.AMEX the last four hex characters of
     * 20-character issuer authentication data read as ASCII (so "...3030" gives "00"), and
     * otherwise acquirerResponseCode or "05" when it is null.
     */
    private void callBcFinishChipProcessing(EntradaComandoFinishChip.ResultadoComunicacaoAdquirente resultadoComunicacao) {
        try {
            rlProcessing.setVisibility(View.VISIBLE);
            rlPassword.setVisibility(View.GONE);
            rlRemoveCard.setVisibility(View.GONE);
            rlGetCard.setVisibility(View.GONE);
            llMenuBc.setVisibility(View.GONE);
            rlPrinting.setVisibility(View.GONE);
            final String finish;

            // The undo check comes first, so an approved response never yields "00" once an undo
            // has been sent.
            if (undoSent) {
                finish = "Z3";
            } else {
                if (this.cardTransactionResponseData != null) {
                    finish = "00";
                } else {
                    // The AMEX case only applies when the host did not approve; a parse error or
                    // data of any length other than 20 falls back to the response code.
                    if (brand == Brand.AMEX) {
                        String issuerAuthenticationData;
                        try {
                            issuerAuthenticationData = EmvHelper.getIssuerAuthenticationData(issuerEmvResponseData);
                        } catch (Throwable e) {
                            issuerAuthenticationData = null;
                        }
                        if ((issuerAuthenticationData != null) && (issuerAuthenticationData.length() == 20)) {
                            finish = HexUtil.hexToAscii(issuerAuthenticationData.substring(issuerAuthenticationData.length() - 4));
                        } else {
                            finish = acquirerResponseCode != null ? acquirerResponseCode : "05";
                        }
                    } else {
                        finish = acquirerResponseCode != null ? acquirerResponseCode : "05";
                    }
                }
            }

            // The issuer EMV data is attached only when the host or exception returned it; the
            // second-generate tag list is looked up by the AID identifiers processGetCardSuccess
            // stored on cardData.
            EntradaComandoFinishChip entradaComandoFinishChip = new EntradaComandoFinishChip(resultadoComunicacao, finish);
            if (issuerEmvResponseData != null)
                entradaComandoFinishChip.informaDadosEMVRecebidos(issuerEmvResponseData.getBytes());
            entradaComandoFinishChip.informaListaTagsEMV(EmvTagsHelper.getSecondGenerateRequiredTags(context, cardData.getAidAccreditId(), cardData.getAidTableIndex()).getBytes());

            device.finishChip(entradaComandoFinishChip, new EntradaComandoFinishChip.FinishChipCallback() {
                @Override
                public void comandoFinishChipEncerrado(SaidaComandoFinishChip retorno) {
                    // Both results are stored before branching, because HandlerSendUndoToHost and
                    // sendAdviceToHost read them later.
                    retFinishChip = retorno;
                    successFinishChip = retorno.transacaoAprovada();

                    // After an undo the card's answer does not matter: the decline message is set
                    // and contact cards are asked for removal, while contactless cards go straight
                    // to the declined screen.
                    if (undoSent) {
                        messageErrorAdditional = getString(R.string.ralvelio_a920_sdk_message_error_processing_transaction);
                        if ((cardData.getCaptureType() != CaptureType.CONTACTLESS_EMV_CHIP) && (cardData.getCaptureType() != CaptureType.CONTACTLESS_MAGNETIC_STRIPE)) {
                            callBcRemoveCardProcessing(false);
                        } else {
                            closeCommandAndShowResultDeclinedView(messageErrorAdditional, null);
                        }
                        return;
                    }

                    // Host approval and card approval together lead to the confirmation; either
                    // alone is not enough.
                    if ((retorno.obtemResultadoOperacao() == CodigosRetorno.OK) && successFinishChip && (cardTransactionResponseData != null)) {
                        sendConfirmationToHost();
                        return;
                    }

                    // The host approved but the card refused, or the pinpad failed, so the
                    // approval is undone and the card's EMV data goes with the undo as hex.
                    if (cardTransactionResponseData != null) {
                        String issuerEmvData;
                        if (retorno.obtemDadosEMV() != null) {
                            issuerEmvData = HexUtil.byteArrayToHex(retorno.obtemDadosEMV());
                        } else {
                            issuerEmvData = null;
                        }
                        sendUndoToHost(issuerEmvData);
                        return;
                    }

                    // A host decline keeps the host's message; only when none was recorded does
                    // the pinpad's result description take its place.
                    if (messageErrorAdditional == null) {
                        messageErrorAdditional = BcErrorDescriptionHelper.getErrorDescription(retorno.obtemResultadoOperacao());
                    }

                    // Contact cards are still in the reader and must be removed; contactless cards
                    // have nothing to remove.
                    if ((cardData.getCaptureType() != CaptureType.CONTACTLESS_EMV_CHIP) && (cardData.getCaptureType() != CaptureType.CONTACTLESS_MAGNETIC_STRIPE)) {
                        callBcRemoveCardProcessing(false);
                    } else {
                        closeCommandAndShowResultDeclinedView(messageErrorAdditional, null);
                    }
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
            closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_message_error_general_error), null);
        }
    }

    /**
     * Closes the pinpad session, opens a new one, marks the second attempt and shows the given
     * prompt, then starts get-card after the delay. It is used with 5000 ms for the
     * external-device case and with 0 ms to ask for the chip after an EMV card was swiped.
     */
    private void callBcGetCardDelayedProcessing(final String messageCardEntry, final int idImageViewCardReadingAction, final long delayedMilliseconds) {
        EntradaComandoClose entradaComandoClose;

        entradaComandoClose = new EntradaComandoClose() {
            @Override
            public void comandoCloseEncerrado() {
                // A new open command with a new notification callback replaces openCommand, so
                // later close calls act on this session.
                openCommand = new EntradaComandoOpen(new CallbackInterfacePinpad());

                device.open(openCommand, new EntradaComandoOpen.OpenCallback() {
                    @Override
                    public void comandoOpenEncerrado(CodigosRetorno codigosRetorno) {
                        if (codigosRetorno == CodigosRetorno.OK) {
                            // Set before the prompt is drawn so the get-card setup and the
                            // card-prompt notification leave this prompt in place.
                            isGetCardSecondAttempt = true;

                            rlProcessing.setVisibility(View.GONE);
                            rlPassword.setVisibility(View.GONE);
                            rlRemoveCard.setVisibility(View.GONE);
                            rlGetCard.setVisibility(View.VISIBLE);
                            llMenuBc.setVisibility(View.GONE);
                            rlPrinting.setVisibility(View.GONE);

                            txtGetCardText.setText(messageCardEntry);
                            txtTitle.setText(getString(R.string.ralvelio_a920_sdk_label_card));
                            imageViewCardReadingAction.setImageResource(idImageViewCardReadingAction);
                            btnManualTransaction.setVisibility(View.GONE);

                            // get-card starts only after the delay, leaving the message readable
                            // before the pinpad takes over.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    callBcGetCardProcessing();
                                }
                            }, delayedMilliseconds);
                        } else {
                            closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_message_error_general_error), null);
                        }
                    }
                });
            }
        };
        // The reopen happens only in the close callback, so the old session is ended before the
        // new one starts.
        device.close(entradaComandoClose);
    }

    /*
     * Drives the card-reading and PIN-entry steps of a sale: the get-card and
     * get-PIN commands, their callbacks and the screen state they switch between.
     */
    private void callBcGetCardProcessing() {
        // The detail text is reset every time, since the table-reload branch below leaves its own
        // text there.
        txtProcessingDetail.setText(getString(R.string.ralvelio_a920_sdk_message_processing));
        
        // On the first attempt the processing panel is shown and the card prompt is prepared; the
        // get-card panel itself appears when the pinpad sends its card prompt notification.
        if (!isGetCardSecondAttempt) {
            rlProcessing.setVisibility(View.VISIBLE);
            rlPassword.setVisibility(View.GONE);
            rlRemoveCard.setVisibility(View.GONE);
            rlGetCard.setVisibility(View.GONE);
            llMenuBc.setVisibility(View.GONE);
            rlPrinting.setVisibility(View.GONE);

            // Once magnetic stripe is disabled the prompt image and text are left as
            // callBcGetCardDelayedProcessing set them.
            if (!isMagneticStripeDisabled) {
                if (!isContactlessAllowed && !isContactlessTransaction) {
                    imageViewCardReadingAction.setImageResource(R.drawable.ralvelio_a920_sdk_insert_swipe_card);
                } else {
                    imageViewCardReadingAction.setImageResource(R.drawable.ralvelio_a920_sdk_insert_swipe_contactless_card);
                }
                
                // The prompt text is chosen in order: reading-error message, contactless text,
                // plain insert-or-swipe text.
                if (isContactlessReadingError) {
                    txtGetCardText.setText(getString(R.string.ralvelio_a920_sdk_message_contactless_reading_error));
                } else if (isContactlessAllowed) {
                    txtGetCardText.setText(GetCardTextHelper.buildGetCardContactlessText(context));
                } else {
                    txtGetCardText.setText(GetCardTextHelper.buildGetCardText(context));
                }
            }
        }

        try {
            PPCompDevice.getPPCompAndroid().PP_SetMagStripe("0");
            // Marks a pinpad call in progress so abortOperation leaves the decline to the
            // callback.
            bcCallStarted = true;
            
            // The builder gets the current date, the session's acquirer id, the amount as a long,
            // and the tables version as the timestamp the pinpad compares with its loaded tables.
            EntradaComandoGetCard.Builder getCardBuilder = new EntradaComandoGetCard.Builder(new Date());
            getCardBuilder.informaIndiceAdquirente(getSdk().getSession(context).getAcquirerId());
            getCardBuilder.informaValorTotal(ConversionHelper.currencyAmountToLong(amount));
            getCardBuilder.informaTimestamp(getSdk().getTablesVersion(context));

            // Contactless is offered when allowed or already chosen, but never after a swiped EMV
            // card disabled magnetic stripe, so that card must be inserted.
            if ((isContactlessAllowed || isContactlessTransaction) && !isMagneticStripeDisabled) {
                getCardBuilder.informaPermiteCtls(true);
            } else {
                getCardBuilder.informaPermiteCtls(false);
            }

            // The application type is 2 for DEBIT and 1 for any other method, the same numbering
            // processGetCardSuccess checks on the AID record.
            List<Integer> applicationType = new ArrayList<>();
            if (paymentMethod == PaymentMethod.DEBIT) {
                applicationType.add(2);
            } else {
                applicationType.add(1);
            }
            getCardBuilder.informaTipoAplicacao(applicationType);

            Log.i("TablesDate - Get Card", getSdk().getTablesVersion(context));
            
            // The callback may run after this method returns; every outcome ends in one of: the
            // next capture step, a retry of get-card, a fallback, or a decline.
            device.getCard(getCardBuilder.build(), new EntradaComandoGetCard.GetCardCallback() {
                @Override
                public void comandoGetCardEncerrado(SaidaComandoGetCard retGetCard) {
                    // Cleared before handling the result, so an abort pressed from now on declines
                    // at once.
                    bcCallStarted = false;
                    
                    try {
                        if (retGetCard.obtemResultadoOperacao() == CodigosRetorno.OK) {
                            processGetCardSuccess(retGetCard);
                        } else if (retGetCard.obtemResultadoOperacao() == CodigosRetorno.TABELAS_EXPIRADAS) {
                            // Expired tables are reloaded once and get-card is started again; a
                            // second expiry declines with the pinpad's description.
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

                                    // Table data comes from the SDK singleton: acquirer index,
                                    // tables version, AID tables and CAPK tables; the last
                                    // argument is null.
                                    EntradaComandoTableLoad tableLoadData = new EntradaComandoTableLoad(
                                            RalvelioSdk.getInstance().getAcquirerIdIndex(context),
                                            RalvelioSdk.getInstance().getTablesVersion(context),
                                            RalvelioSdk.getInstance().getAidTables(context),
                                            RalvelioSdk.getInstance().getCapkTables(context),
                                            null);

                                    device.tableLoad(tableLoadData, new EntradaComandoTableLoad.TableLoadCallback() {
                                        @Override
                                        public void comandoTableLoadEncerrado(CodigosRetorno resultadoOperacao) {
                                            // Set whatever the load result, so a second expiry
                                            // cannot start another reload.
                                            expiredTablesLoaded = true;
                                            
                                            if (resultadoOperacao == CodigosRetorno.OK) {
                                                callBcGetCardProcessing();
                                            } else {
                                                closeCommandAndShowResultDeclinedView(
                                                        BcErrorDescriptionHelper.getErrorDescription(resultadoOperacao), null);
                                            }
                                        }
                                    });
                                } catch (Throwable th) {
                                    th.printStackTrace();
                                    closeCommandAndShowResultDeclinedView(
                                            BcErrorDescriptionHelper.getErrorDescription(CodigosRetorno.ERRO_GRAVACAO_TABELAS), null);
                                }
                            } else {
                                // The tables were already reloaded once in this fragment, so the
                                // expiry is reported as an error.
                                closeCommandAndShowResultDeclinedView(
                                        BcErrorDescriptionHelper.getErrorDescription(retGetCard.obtemResultadoOperacao()), null);
                            }
                        } else if (retGetCard.obtemResultadoOperacao() == CodigosRetorno.CARTAO_MUDO
                                || retGetCard.obtemResultadoOperacao() == CodigosRetorno.CARTAO_SEM_APLICACAO
                                || retGetCard.obtemResultadoOperacao() == CodigosRetorno.ERRO_COMUNICACAO_CARTAO) {
                            
                            Log.e("PinbankPaxA920", "Erro no comando GetCard: " + retGetCard.obtemResultadoOperacao());
                            
                            // Chip failures switch to the magnetic-stripe fallback when allowed,
                            // except for withdrawals, which decline.
                            if (isMagneticFallbackAllowed && paymentMethod != PaymentMethod.CARD_WITHDRAWAL) {
                                callBcCheckEventFallback();
                            } else {
                                closeCommandAndShowResultDeclinedView(
                                        BcErrorDescriptionHelper.getErrorDescription(retGetCard.obtemResultadoOperacao()), null);
                            }
                        } else if (retGetCard.obtemResultadoOperacao() == CodigosRetorno.CTLSS_SEM_APLICACAO
                                || retGetCard.obtemResultadoOperacao() == CodigosRetorno.CTLSS_COM_PROBLEMAS
                                || retGetCard.obtemResultadoOperacao() == CodigosRetorno.ERRO_COMUNICACAO_CTLSS
                                || retGetCard.obtemResultadoOperacao() == CodigosRetorno.CTLSS_APLICACAO_NAO_SUPORTADA
                                || retGetCard.obtemResultadoOperacao() == CodigosRetorno.CTLSS_MUDA_INTERFACE) {
                            
                            Log.e("PinbankPaxA920", "Erro no comando GetCard: " + retGetCard.obtemResultadoOperacao());
                            
                            // Contactless is turned off and get-card is run again at once in the
                            // same session; isContactlessReadingError changes the prompt text and
                            // the capture type of the chip read that may follow.
                            isContactlessAllowed = false;
                            isContactlessTransaction = false;
                            isContactlessReadingError = true;
                            callBcGetCardProcessing();
                        } else if (retGetCard.obtemResultadoOperacao() == CodigosRetorno.CTLSS_DISPOSITIVO_EXTERNO) {
                            Log.e("PinbankPaxA920", "Requer autenticacao em dispositivo externo: " + retGetCard.obtemResultadoOperacao());
                            // The pinpad wants the holder to authenticate on their own device, so
                            // the session is reopened and the contactless prompt is shown for five
                            // seconds before get-card runs again.
                            callBcGetCardDelayedProcessing(
                                    getString(R.string.ralvelio_a920_sdk_message_get_card_external_device),
                                    R.drawable.ralvelio_a920_sdk_insert_contactless, 5000);
                        } else if (operationCancelled && retGetCard.obtemResultadoOperacao() == CodigosRetorno.ERRO_INTERNO) {
                            Log.e("PinbankPaxA920", "Erro no comando GetCard: " + retGetCard.obtemResultadoOperacao());
                            // ERRO_INTERNO after an abort request is shown as an aborted
                            // operation, and the flag is reset for any later command.
                            operationCancelled = false;
                            closeCommandAndShowResultDeclinedView(
                                    BcErrorDescriptionHelper.getErrorDescription(CodigosRetorno.OPERACAO_ABORTADA), null);
                        } else if (manualTransaction) {
                            // The manual-entry flow already carries the sale on, so this get-card
                            // result is dropped without changing the screen.
                            return;
                        } else {
                            Log.e("PinbankPaxA920", "Erro no comando GetCard: " + retGetCard.obtemResultadoOperacao());
                            closeCommandAndShowResultDeclinedView(
                                    BcErrorDescriptionHelper.getErrorDescription(retGetCard.obtemResultadoOperacao()), null);
                        }
                    } catch (Throwable th) {
                        th.printStackTrace();
                        closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_message_error_general_error), null);
                    }
                }
            });
            Log.i("PinbankPaxA920", "Get Card iniciado.");
        } catch (Throwable th) {
            th.printStackTrace();
            closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_message_error_general_error), null);
        }
    }

    /**
     * Asks the pinpad for the PIN with DUKPT 3DES under acquirerMasterKeyIndex and the card PAN.
     * On success it stores the encrypted PIN and KSN, sets ONLINE_VALIDATION and goes on to
     * checkLastTransactionToContinue; any other result declines with the pinpad description.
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
            
            EntradaComandoGetPin getPinData = new EntradaComandoGetPin(
                    ModoCriptografia.DUKPT_3DES,
                    acquirerMasterKeyIndex,
                    "00000000000000000000000000000000".getBytes(),
                    cardData.getPan(),
                    "");
            
            // The first PIN notification from this command will register the keypad listener.
            needInitiateKeyboardListener = true;
            device.getPin(getPinData, new EntradaComandoGetPin.GetPinCallback() {
                @Override
                public void comandoGetPinEncerrado(SaidaComandoGetPin retGetPin) {
                    bcCallStarted = false;
                    
                    try {
                        if (retGetPin.obtemResultadoOperacao() == CodigosRetorno.OK) {
                            TransactionCardProcessingFragment.this.retGetPin = retGetPin;

                            // A null KSN keeps any value from an earlier step.
                            if (retGetPin.obtemKSN() != null) {
                                ksn = new String(retGetPin.obtemKSN());
                            }

                            pinCriptografado = new String(retGetPin.obtemPinCriptografado());
                            Log.i("PinbankPaxA920", "Comando GetPin Ok.");
                            
                            // A PIN taken by this command is always checked by the host, so the
                            // validation type is set here.
                            pinValidationType = PinValidationType.ONLINE_VALIDATION;
                            checkLastTransactionToContinue(false);
                        } else {
                            Log.e("PinbankPaxA920", "Erro no comando GetPin: " + retGetPin.obtemResultadoOperacao());
                            closeCommandAndShowResultDeclinedView(
                                    BcErrorDescriptionHelper.getErrorDescription(retGetPin.obtemResultadoOperacao()), null);
                        }
                    } catch (Throwable th) {
                        th.printStackTrace();
                        closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_message_error_general_error), null);
                    }
                }
            });
        } catch (Throwable th) {
            th.printStackTrace();
            closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_message_error_general_error), null);
        }
    }

    /**
     * Runs the first chip step, forcing the transaction online and allowing PIN bypass. The
     * callback sends offline chip declines as advice or declines them, maps the card's CVM to
     * pinValidationType, may ask for a PIN on contactless cards, and then continues to
     * checkLastTransactionToContinue.
     */
    private void callBcGoOnChipProcessing() {
        try {

            rlProcessing.setVisibility(View.VISIBLE);
            rlPassword.setVisibility(View.GONE);
            rlRemoveCard.setVisibility(View.GONE);
            rlGetCard.setVisibility(View.GONE);
            llMenuBc.setVisibility(View.GONE);
            rlPrinting.setVisibility(View.GONE);

            // The abort logic leaves the decline to this command's callback while it runs.
            bcCallStarted = true;

            try {

                EntradaComandoGoOnChip.Builder builder;
                builder = new EntradaComandoGoOnChip.Builder(
                        getSdk().getSession(context).getAcquirerId(),
                        ModoCriptografia.DUKPT_3DES,
                        acquirerMasterKeyIndex);

                // Both tag lists are chosen by the AID identifiers processGetCardSuccess stored on
                // cardData; the required list goes as the tag list and the optional list as the
                // EMV data.
                byte[] tagsObrigatorias = EmvTagsHelper.getFirstGenerateRequiredTags(context, cardData.getAidAccreditId(), cardData.getAidTableIndex()).getBytes();
                byte[] tagsOpcionais = EmvTagsHelper.getFirstGenerateOptionalTags(context, cardData.getAidAccreditId(), cardData.getAidTableIndex()).getBytes();

                builder.informaValorTotal(ConversionHelper.currencyAmountToLong(amount));
                builder.informaListaTagsEMV(tagsObrigatorias);
                builder.informaDadosEMV(tagsOpcionais);
                builder.informaMensagemPin("");
                // Forcing online means the card never approves offline, so success here always
                // leads to a host request or a PIN step.
                builder.informaForcaTransacaoOnline(true);
                builder.informaPanNaListaExcecao(false);
                builder.informaValorTroco(0L);
                builder.informaWorkingKey("00000000000000000000000000000000".getBytes());
                builder.informaPermiteBypass(true);

                // Obtém parâmetros do Risk Management do AIDtableComplement
                if (isContactlessTransaction) {
                    // Risk-management values are read from the complement record of the selected
                    // AID; when none exists, no risk parameters are sent.
                    AidTableComplementHelper aidTableComplementHelper = new AidTableComplementHelper(context);
                    AidTableComplementEntity aidTableComplementEntity = aidTableComplementHelper.getAidTableComplement(cardData.getAidTableIndex());

                    if (aidTableComplementEntity != null) {
                        EntradaComandoGoOnChip.ParametrosTerminalRiskManagement prtm = new EntradaComandoGoOnChip.ParametrosTerminalRiskManagement();
                        // The percentages are stored as text, parsed and cast to byte; values
                        // above 127 keep their low eight bits, so 200 is sent as the byte 0xC8.
                        prtm.informaMaxTargetPercentage((byte) Integer.parseInt(aidTableComplementEntity.getMaxTargetPercentage()));
                        prtm.informaTargetPercentage((byte) Integer.parseInt(aidTableComplementEntity.getTargetPercentage()));

                        // The floor limit is taken from the AID record stored in
                        // processGetCardSuccess and is left out when that record had none.
                        if (aidContactlessFloorLimit != null) {
                            prtm.informaTerminalFloorLimit(aidContactlessFloorLimit);
                        }

                        // The threshold text is left-padded with '0' to eight characters before
                        // being sent as bytes, so "1500" becomes "00001500".
                        String threshold = new String(aidTableComplementEntity.getThresholdValue().getBytes(), StandardCharsets.UTF_8);
                        prtm.informaThresholdValue(Utilities.STRINGS.padLeft(threshold, '0', 8).getBytes());
                        builder.informaParametrosTerminalRiskManagement(prtm);
                    }
                }

                EntradaComandoGoOnChip.GoOnChipCallback callback = new EntradaComandoGoOnChip.GoOnChipCallback() {
                    @Override
                    public void comandoGoOnChipEncerrado(SaidaComandoGoOnChip ret) {

                        try {
                            // Cleared before any branch below, so an abort arriving now declines
                            // at once.
                            bcCallStarted = false;
                            if (ret.obtemResultadoOperacao() == CodigosRetorno.OK) {

                                retGoOnChip = ret;

                                Log.i(LOG_TAG, "Comando GoOnChip Ok.");

                                // A null KSN or PIN keeps any value stored by an earlier step.
                                if (ret.obtemKsn() != null)
                                    ksn = new String(ret.obtemKsn());

                                if (ret.obtemPinCriptografado() != null)
                                    pinCriptografado = new String(ret.obtemPinCriptografado());

                                // Se o resultado foi uma transação negada offline, envia a transação ao Host como advice, se permitido
                                if (ret.obtemResultadoProcessamentoEMV() == SaidaComandoGoOnChip.ResultadoProcessamentoEMV.TRANSACAO_NEGADA_OFFLINE && !cardChipBlocked) {

                                    // Offline decline with the chip PIN not blocked: an advice is
                                    // sent through checkLastTransactionToContinue(true) when the
                                    // parameters allow it, otherwise the sale is declined. With a
                                    // blocked chip PIN the sale continues online.
                                    Log.i(LOG_TAG, "Comando GoOnChip com resultado de Transacao Negada Offline.");

                                    // ParametersSingleton.getInstance() is read here, where other
                                    // methods use the parameters field set from the same getter.
                                    if (!ParametersSingleton.getInstance().getGeneralParameters(context).isTransactionAdviceAllowed()) {
                                        Log.e(LOG_TAG, "Erro no comando GoOnChip: " + ret.obtemResultadoOperacao());
                                        closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_message_error_denied_by_card_1st_generate_ac), null);
                                    } else {
                                        checkLastTransactionToContinue(true);
                                    }

                                    return;
                                }

                                // Determina o tipo de validação de pin
                                if (!ret.deveColetarAssinaturaPapel() && ret.obtemModoCapturaPIN() == SaidaComandoGoOnChip.ModoCapturaPIN.PIN_NAO_CAPTURADO) {
                                    // Mapping in order: no signature and PIN not captured gives
                                    // NO_CVM, signature gives PIN_NOT_CAPTURED, PIN to verify
                                    // online gives ONLINE_VALIDATION, PIN verified offline gives
                                    // OFFLINE_VALIDATION. Any other combination keeps the previous
                                    // value.
                                    pinValidationType = PinValidationType.NO_CVM;
                                } else if (ret.deveColetarAssinaturaPapel()) {
                                    pinValidationType = PinValidationType.PIN_NOT_CAPTURED;
                                } else if (ret.obtemModoCapturaPIN() == SaidaComandoGoOnChip.ModoCapturaPIN.PIN_DEVE_SER_VERIFICADO_ONLINE) {
                                    pinValidationType = PinValidationType.ONLINE_VALIDATION;
                                } else if (ret.obtemModoCapturaPIN() == SaidaComandoGoOnChip.ModoCapturaPIN.PIN_VERIFICADO_OFFLINE) {
                                    pinValidationType = PinValidationType.OFFLINE_VALIDATION;
                                }

                                Log.i(LOG_TAG, "Password Captured: " + passwordCaptured);
                                Log.i(LOG_TAG, "Capture Type: " + cardData.getCaptureType().value);
                                Log.i(LOG_TAG, "Contactless Without Password Allowed: " + isContactlessWithoutPasswordAllowed);
                                Log.i(LOG_TAG, "Contactless Maximum Amount Without Password: " + contactlessMaximumAmountWithoutPassword);
                                Log.i(LOG_TAG, "Contactless Maximum Amount Without Password (General): " + contactlessMaximumAmountWithoutPasswordGeneralParameters);

                                // Verifica se deve solicitar senha
                                if (!passwordCaptured
                                        && (cardData.getCaptureType() == CaptureType.CONTACTLESS_EMV_CHIP
                                        || cardData.getCaptureType() == CaptureType.CONTACTLESS_MAGNETIC_STRIPE)) {

                                    // A contactless card with no PIN notification so far must go
                                    // through get-PIN when no-PIN contactless is not allowed;
                                    // get-PIN then sets ONLINE_VALIDATION and continues the flow.
                                    if (!isContactlessWithoutPasswordAllowed) {
                                        Log.i(LOG_TAG, "Get Pin contactless. Transações contactless sem senha não permitidas.");
                                        callBcGetPinProcessing();
                                        return;
                                    }

                                    // The amount in hundredths is compared with the
                                    // general-parameters limit: an amount of 120.00 against a
                                    // limit of 10000 gives 12000 > 10000, so the PIN is asked.
                                    if (((long) (amount * 100)) > contactlessMaximumAmountWithoutPasswordGeneralParameters) {
                                        Log.i(LOG_TAG, "Get Pin contactless. Valor maior que o permitido nos parametros gerais.");
                                        callBcGetPinProcessing();
                                        return;
                                    } else {
                                        Log.i(LOG_TAG, "Enviando transacao para o Host.");
                                    }
                                } else {
                                    Log.i(LOG_TAG, "Enviando transacao para o Host.");
                                }

                                // Contact cards and contactless cards within the no-PIN rules go
                                // on to the pending-transaction check and then to the host.
                                checkLastTransactionToContinue(false);

                            } else {
                                Log.e(LOG_TAG, "Erro no comando GoOnChip: " + ret.obtemResultadoOperacao());
                                closeCommandAndShowResultDeclinedView(BcErrorDescriptionHelper.getErrorDescription(ret.obtemResultadoOperacao()), null);
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                            closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_message_error_general_error), null);
                        }
                    }
                };

                // Set just before the command starts, so the first PIN prompt from goOnChip
                // registers the keypad listener.
                needInitiateKeyboardListener = true;
                device.goOnChip(builder.build(), callback);

            } catch (Throwable e) {
                e.printStackTrace();
                closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_message_error_general_error), null);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_message_error_general_error), null);
        }
    }

    /**
     * Shows the remove-card panel and asks the pinpad to wait for removal. Once the card is out,
     * the result code is ignored and the approved or declined screen follows, the latter with
     * messageErrorAdditional.
     */
    private void callBcRemoveCardProcessing(boolean approved) {
        try {

            rlProcessing.setVisibility(View.GONE);
            rlPassword.setVisibility(View.GONE);
            rlRemoveCard.setVisibility(View.VISIBLE);
            rlGetCard.setVisibility(View.GONE);
            llMenuBc.setVisibility(View.GONE);
            rlPrinting.setVisibility(View.GONE);

            EntradaComandoRemoveCard ent;
            // The prompt text depends on approved; the notification callback may later replace the
            // title and status on this same panel.
            ent = new EntradaComandoRemoveCard(getString(approved
                    ? R.string.ralvelio_a920_sdk_message_remove_card_approved
                    : R.string.ralvelio_a920_sdk_message_remove_card_declined));

            EntradaComandoRemoveCard.RemoveCardCallback cb =
                    new EntradaComandoRemoveCard.RemoveCardCallback() {
                        @Override
                        public void cartaoRemovido(CodigosRetorno ret) {
                            // approved is read inside the callback; Java allows this because the
                            // parameter is never reassigned.
                            if (approved) {
                                closeCommandAndShowResultApprovedView();
                            } else {
                                closeCommandAndShowResultDeclinedView(messageErrorAdditional, null);
                            }
                        }
                    };

            // Any failure starting the removal declines with the general error instead of waiting.
            device.removeCard(ent, cb);

        } catch (Throwable e) {
            e.printStackTrace();
            closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_message_error_general_error), null);
        }
    }

    /**
     * Before sending, undoes the last stored transaction when it is still PENDING and its capture
     * type can be undone. The undo runs on a worker with up to two attempts on timeouts, and
     * HandlerSendUndoLastTransactionToHost then resumes with the saved advice flag. Without such a
     * transaction it goes on at once.
     */
    private void checkLastTransactionToContinue(final boolean advice) {

        // Saved in the field because the resume after the undo happens in a handler that has no
        // access to this parameter.
        this.advice = advice;

        // Only the one last transaction stored on the terminal is checked.
        final LastTransactionEntity lastTransaction = new LastTransactionDbHelper(context).selectLastTransaction();

        // PIX, TecBan withdrawal, card QR code and digital-account capture types are left pending
        // and the sale goes ahead.
        if (lastTransaction != null
                && lastTransaction.getStatus() == TransactionStatusInquiryResponse.PENDING
                && isCaptureTypePendingLastTransactionValidToUndo(lastTransaction.getCaptureType())) {

            rlProcessing.setVisibility(View.VISIBLE);
            rlPassword.setVisibility(View.GONE);
            rlRemoveCard.setVisibility(View.GONE);
            rlGetCard.setVisibility(View.GONE);
            llMenuBc.setVisibility(View.GONE);
            rlPrinting.setVisibility(View.GONE);

            txtProcessingDetail.setText(getString(R.string.ralvelio_a920_sdk_message_resolving_pending_transaction));

            // The handler belongs to the thread calling this method and receives the
            // attempt-number text from the worker.
            final Handler handler = new Handler();

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {

                        // The undo request is built from the stored transaction alone, since the
                        // earlier card is no longer present.
                        UndoTransactionRequestData requestData = new UndoTransactionRequestData();
                        requestData.setAmount(lastTransaction.getAmount());
                        requestData.setCaptureType(lastTransaction.getCaptureType());
                        requestData.setOriginalNsuTransaction(lastTransaction.getNsuTerminal());
                        requestData.setOriginalTransactionTimestamp(lastTransaction.getTerminalTimestamp());
                        requestData.setPaymentMethod(lastTransaction.getPaymentMethod());
                        requestData.setAcquirerMasterKeyIndex(acquirerMasterKeyIndex);
                        requestData.setAuxiliaryMessage("POS ULT TRANS PEND");

                        UndoTransactionProcessor undoTransactionProcessor = new UndoTransactionProcessor(
                                context,
                                getSdk().getSerialNumber(context),
                                getSdk().getAppVersion(context),
                                getSdk().getTerminalLogicalKeysIndexes(context),
                                requestData);

                        // Two timeouts raise the counter to 3 and the loop ends without an
                        // exception, so the flow still resumes.
                        currentInquiryAttempt = 1;
                        while (currentInquiryAttempt <= 2) {
                            try {

                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        txtProcessingDetail.setText(
                                                getString(R.string.ralvelio_a920_sdk_message_processing_undo_last_transaction
                                                        , currentInquiryAttempt).toUpperCase());
                                    }
                                });

                                // Any exception other than a timeout leaves the loop and sets
                                // messageErrorAdditional in the catches below.
                                undoTransactionProcessor.execute();
                                break;
                            } catch (SocketConnectionTimeoutException e) {
                                currentInquiryAttempt++;
                            }
                        }
                    } catch (ValidationException e) {
                        e.printStackTrace();
                        // Undo errors are only recorded; the current sale still continues through
                        // the handler in finally.
                        messageErrorAdditional = e.getMessage() != null
                                ? e.getMessage() + " " + getString(R.string.ralvelio_a920_sdk_message_error_sdk_additional_error_code) + e.getErrorCode()
                                : getString(R.string.ralvelio_a920_sdk_message_error_error_code, e.getErrorCode());
                    } catch (SocketConnectionException e) {
                        e.printStackTrace();
                        messageErrorAdditional = e.getMessage() != null
                                ? e.getMessage() + " " + getString(R.string.ralvelio_a920_sdk_message_error_sdk_additional_error_code) + e.getErrorCode()
                                : HostErrorDescriptionHelper.hostErrorCodeToString(context, e.getErrorCode());
                    } catch (Throwable e) {
                        e.printStackTrace();
                        messageErrorAdditional = getString(R.string.ralvelio_a920_sdk_message_error_sdk_internal_error);
                    } finally {
                        // Posted in finally so the sale resumes whether the undo succeeded, failed
                        // or timed out twice.
                        handlerSendUndoLastTransactionToHost.sendMessage(handlerSendUndoLastTransactionToHost.obtainMessage());
                    }
                }
            };
            // The host call runs on a new thread so the UI thread is not blocked.
            new Thread(runnable).start();

        } else {
            // Without a pending transaction the sale goes on at once on the current thread.
            prepareTransactionAndSendToHost(advice);
        }
    }

    /**
     * With an open session the running command is aborted and the approved screen appears only
     * after close finishes, so the pinpad is released first. Unlike the declined variant,
     * openCommand is not set to null here.
     */
    private void closeCommandAndShowResultApprovedView() {
        if (openCommand != null) {
            device.abort();
            Log.i(LOG_TAG, "ABORT OK");

            EntradaComandoClose cb = new EntradaComandoClose() {
                @Override
                public void comandoCloseEncerrado() {
                    showApprovedView();
                }
            };

            device.close(cb);
        } else {
            showApprovedView();
        }
    }

    /**
     * Every decline ends here. With an open session the running command is aborted, the session is
     * closed and the declined screen appears in the close callback; without one it appears at
     * once.
     */
    final void closeCommandAndShowResultDeclinedView(final String errorMessage
            , final String additionalMessage) {

        if (openCommand != null) {
            device.abort();
            Log.i(LOG_TAG, "ABORT OK");

            EntradaComandoClose cb = new EntradaComandoClose() {
                @Override
                public void comandoCloseEncerrado() {
                    // Cleared before the screen changes, so no other step tries to close the same
                    // session.
                    openCommand = null;
                    showDeclinedView(errorMessage, additionalMessage);
                }
            };

            device.close(cb);
        } else {
            showDeclinedView(errorMessage, additionalMessage);
        }
    }

    /**
     * Used by the manual-entry dialog: the running get-card is aborted and the session closed
     * before the sale continues. encryptCard reopens a session later if encryption needs one.
     */
    private void closeCommandAndStartSendTransaction() {
        if (openCommand != null) {
            device.abort();
            Log.i(LOG_TAG, "ABORT OK");

            EntradaComandoClose cb = new EntradaComandoClose() {
                @Override
                public void comandoCloseEncerrado() {
                    openCommand = null;
                    checkLastTransactionToContinue(false);
                }
            };

            device.close(cb);
        } else {
            checkLastTransactionToContinue(false);
        }
    }

    private boolean isBrandPendingLastTransactionValidToUndoS(Brand brand) {
        return brand != Brand.PIX && brand != Brand.RALVELIO && brand != Brand.TECBAN_WITHDRAWAL && brand != Brand.GOOD_CARD && brand != Brand.TICKET_LOG;
    }

    /**
     * Returns false for PIX, TecBan withdrawal, card QR code and the two digital-account capture
     * types; checkLastTransactionToContinue leaves those pending, and every other capture type is
     * undone.
     */
    private boolean isCaptureTypePendingLastTransactionValidToUndo(CaptureType captureType) {
        return captureType != CaptureType.PIX && captureType != CaptureType.TECBAN_WITHDRAWAL && captureType != CaptureType.CARD_QRCODE && captureType != CaptureType.DIGITAL_ACCOUNT && captureType != CaptureType.DIGITAL_ACCOUNT_QRCODE;
    }

    /**
     * Encrypts the card string through callBcEncryptBuffer, first opening a pinpad session when
     * none is open, as after manual entry closed it. A failed open declines.
     */
    private void encryptCard(final String data, final boolean advice) {
        this.rlProcessing.setVisibility(View.VISIBLE);
        this.rlPassword.setVisibility(View.GONE);
        this.rlRemoveCard.setVisibility(View.GONE);
        this.rlGetCard.setVisibility(View.GONE);
        this.llMenuBc.setVisibility(View.GONE);
        this.rlPrinting.setVisibility(View.GONE);

        // A null openCommand means the earlier session was closed, so a new one with a new
        // notification callback is opened first.
        if (this.openCommand == null) {
            Log.i("PinbankPaxA920", "Vai executar comando open.");
            this.openCommand = new EntradaComandoOpen(new CallbackInterfacePinpad());
            this.device.open(this.openCommand, new EntradaComandoOpen.OpenCallback() {
                @Override
                public void comandoOpenEncerrado(CodigosRetorno ret) {
                    if (ret == CodigosRetorno.OK) {
                        callBcEncryptBuffer(data, advice);
                    } else {
                        Log.e("PinbankPaxA920", "Erro no comando Open: " + ret);
                        closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_message_error_general_error), null);
                    }
                }
            });
        } else {
            this.callBcEncryptBuffer(data, advice);
        }
    }

    /**
     * Finaliza transação cartao com chip.
     */
    private void finishTransactionProcessing() {
        // Chip sales that are not offline declines go to finish-chip with the host's communication
        // result; non-chip sales and offline-declined chip sales are confirmed when the host
        // approved and declined otherwise.
        TerminalHelper.beep(this.context);
        // No goOnChip result means a stripe, contactless stripe or manual sale, with no second
        // chip step to run.
        if (this.retGoOnChip == null || this.retGoOnChip.obtemResultadoProcessamentoEMV() == SaidaComandoGoOnChip.ResultadoProcessamentoEMV.TRANSACAO_NEGADA_OFFLINE) {
            if (this.cardTransactionResponseData != null) {
                Log.i("PinbankPaxA920", "Transacao aprovada.");
                this.sendConfirmationToHost();
            } else {
                Log.e("PinbankPaxA920", "Transacao negada.");
                this.closeCommandAndShowResultDeclinedView(this.messageErrorAdditional, null);
            }
        } else {
            // The pinpad is told whether the host replied, not whether it approved; the finish
            // code picked in callBcFinishChipProcessing carries the decision.
            this.callBcFinishChipProcessing(this.isHostCommunicationSuccess ? EntradaComandoFinishChip.ResultadoComunicacaoAdquirente.TRANSACAO_APROVADA : EntradaComandoFinishChip.ResultadoComunicacaoAdquirente.TRANSACAO_NEGADA);
        }
    }

    /**
     * The categories are looked up by the first ten PAN digits; a shorter PAN throws from
     * substring.
     */
    private List<BinProductCategory> getBinProductCategoriesPrivateLabel(CardData cardData) {
        long binProduct = Long.parseLong(cardData.getPan().substring(0, 10));
        BinProductHelper binProductHelper = new BinProductHelper(this.context);
        return binProductHelper.getBinProductCategories(binProduct);
    }

    /**
     * Oculta o teclado digital na tela.
     */
    private void hideKeyboard() {
        // Nothing is done when no view has focus or the input service is missing.
        View view = this.fragmentActivity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) this.fragmentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Private-label cards and withdrawals use the fixed key slot 24; other sales use the session's
     * slot. If the session lookup throws, the previous value, 0 at first, is kept.
     */
    private void prepareAcquirerMasterKeyIndex() {
        if (this.isPrivateLabel || this.paymentMethod == PaymentMethod.CARD_WITHDRAWAL) {
            this.acquirerMasterKeyIndex = 24;
        } else {
            try {
                // getSdk() is called for every lookup; the exception is only printed.
                this.acquirerMasterKeyIndex = getSdk().getSession(context).getAcquirerMasterKeyIndex();
            } catch (RalvelioSdkException t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Opens the CVV dialog for stripe cards that need a CVV; otherwise fills the track fields and
     * PAN. With card encryption on, it stores truncated values and encrypts the rest of the PAN
     * before sending; with it off, the clear values are sent at once as a transaction or an
     * advice.
     */
    private void prepareTransactionAndSendToHost(final boolean advice) {
        rlProcessing.setVisibility(View.VISIBLE);
        rlPassword.setVisibility(View.GONE);
        rlRemoveCard.setVisibility(View.GONE);
        rlGetCard.setVisibility(View.GONE);
        llMenuBc.setVisibility(View.GONE);
        rlPrinting.setVisibility(View.GONE);

        this.txtProcessingDetail.setText(getString(R.string.ralvelio_a920_sdk_message_processing));

        // All five conditions must hold: stripe or stripe-fallback capture, CVV required by the
        // parameters, no CVV yet, not a withdrawal, and no PIN taken. The dialog then calls
        // handleMagstripeTransaction, which resumes the flow.
        if ((this.cardData.getCaptureType() == CaptureType.MAGNETIC_STRIPE_FALLBACK || this.cardData.getCaptureType() == CaptureType.MAGNETIC_STRIPE) && this.isMagneticStripeRequestsCvv && this.cardData.getCvv() == null && this.paymentMethod != PaymentMethod.CARD_WITHDRAWAL && this.pinValidationType == PinValidationType.PIN_NOT_CAPTURED) {
            // The PAN is passed so the dialog can show the card being processed.
            new ManualEntryCardDialog(this.fragmentActivity, this.manualEntryDialogListener, true, false, false, this.cardData.getPan()).show();
        } else {
            // Withdrawals always send clear data, whatever the encryption parameter says.
            if (this.parameters.getGeneralParameters(this.context).isEncryptCard() && this.paymentMethod != PaymentMethod.CARD_WITHDRAWAL) {
                // The request carries only truncated tracks and PAN, and the encrypted part
                // carries the rest.
                this.track1 = this.cardData.getTruncatedTrack1();
                this.track2 = this.cardData.getTruncatedTrack2();
                this.track3 = this.cardData.getTruncatedTrack3();
                this.cardNumber = this.cardData.getTruncatedPan();

                // The first six digits are dropped and the rest is padded with F to 16 characters:
                // "1234567890123456" gives "7890123456", then "7890123456FFFFFF"; a 19-digit PAN
                // leaves 13 digits and three F.
                String panLast10 = this.cardData.getPan().substring(6, this.cardData.getPan().length());
                final String dataPanLast10Full = Utilities.STRINGS.padRight(panLast10, 'F', 16);

                encryptCard(dataPanLast10Full, advice);
            } else {
                this.track1 = this.cardData.getTrack1();
                this.track2 = this.cardData.getTrack2();
                this.track3 = this.cardData.getTrack3();
                this.cardNumber = this.cardData.getPan();
                // Cleared so the request does not carry an encrypted part from an earlier attempt.
                this.encryptedPartCardNumber = null;

                // advice is true only for offline chip declines that the parameters allow to be
                // reported.
                if (advice) {
                    this.sendAdviceToHost();
                } else {
                    this.sendTransactionToHost();
                }
            }
        }
    }

    /**
     * Realiza impressão do cupom.
     */
    private void printReceipt() {
        // Printing cannot be aborted with the back key, since the sale is already approved.
        this.canAbortOperation = false;

        this.rlProcessing.setVisibility(View.GONE);
        this.rlPassword.setVisibility(View.GONE);
        this.rlRemoveCard.setVisibility(View.GONE);
        this.rlGetCard.setVisibility(View.GONE);
        this.llMenuBc.setVisibility(View.GONE);
        this.rlPrinting.setVisibility(View.VISIBLE);

        this.txtTitle.setText(getString(R.string.ralvelio_a920_sdk_label_processing));

        // Printing runs off the UI thread; the handler decides the next screen.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // retPrint receives the printer status; an exception leaves it at -1 and
                    // records the internal error message.
                    retPrint = CardSalePrinterReceiptHelper.printMerchantReceipt(context, cardData, cardTransactionRequestData, cardTransactionResponseData);
                } catch (Throwable t) {
                    t.printStackTrace();
                    messageErrorAdditional = getString(R.string.ralvelio_a920_sdk_message_error_sdk_internal_error);
                } finally {
                    // The handler always runs, so a print failure shows the error and still moves
                    // on to card removal or the approved screen.
                    handlerPrintReceipt.sendMessage(handlerPrintReceipt.obtainMessage());
                }
            }
        }).start();
    }

    /**
     * Checks and routes a card returned by get-card. In order: build CardData, load product
     * parameters, run the product validation, decline private-label brands, prepare the key index,
     * block withdrawals without CARD_WITHDRAW, then branch on card type: chip or contactless chip
     * to goOnChip, contactless stripe to get-PIN or sending, swiped stripe to get-PIN, sending, or
     * a chip re-read.
     */
    private void processGetCardSuccess(SaidaComandoGetCard retGetCard) {
        try {
            this.rlProcessing.setVisibility(View.VISIBLE);
            this.rlGetCard.setVisibility(View.GONE);

            this.retGetCard = retGetCard;
            // A CardValidationException here goes to the catch at the end and declines with its
            // message.
            this.cardData = new CardData(this.context, retGetCard.obtemDadosCartao(), retGetCard.obtemTipoCartaoLido());
            Log.i("PinbankPaxA920", "Comando GetCard Ok: " + this.cardData);

            // Product parameters overwrite the capture flags before the type-specific checks below
            // read them.
            this.updateTransactionParametersFromProductParameters(this.cardData);

            if (!this.validateTransactionForProductParameters()) {
                this.closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_message_error_transaction_not_allowed_for_the_card_bin), null);
                return;
            }

            // A BIN whose brand CardHelper counts as private label is declined on this path.
            if (CardHelper.isPrivateLabel(new BinProductHelper(this.context).getBinBrand(Long.parseLong(this.cardData.getPan().substring(0, 10))))) {
                Log.i("PinbankPaxA920", "Cartao private label da ticket nao autorizado a transacionar no fluxo padrao.");
                this.closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_message_error_transaction_not_allowed_for_the_card_bin), null);
                return;
            }

            List<BinProductCategory> listaCategorias = getBinProductCategoriesPrivateLabel(this.cardData);

            //Obtem chave adquirente.
            prepareAcquirerMasterKeyIndex();

            // A null category list counts as not allowed for withdrawals.
            if (this.paymentMethod == PaymentMethod.CARD_WITHDRAWAL && (listaCategorias == null || !listaCategorias.contains(BinProductCategory.CARD_WITHDRAW))) {
                Log.i("PinbankPaxA920", "Cartao nao autorizado a fazer transação de saque.");
                this.closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_internal_error_withdrawal_not_allowed), null);
                return;
            }

            // A contact chip card needs a valid AID record matching the sale's debit or credit
            // type before goOnChip can start.
            if (retGetCard.obtemTipoCartaoLido() == SaidaComandoGetCard.TipoCartaoLido.EMV_COM_CONTATO) {
                TabelaAID aid = null;
                try {
                    // Only the first AID table reported by the pinpad and the first record in it
                    // are used.
                    if (retGetCard.obtemInformacaoTabelaAIDs() != null && retGetCard.obtemInformacaoTabelaAIDs().size() > 0) {
                        SaidaComandoGetCard.InformacaoTabelaAID informacaoTabelaAID = retGetCard.obtemInformacaoTabelaAIDs().get(0);
                        int indiceTabelaAID = (Integer) informacaoTabelaAID.obtemListaRegistrosAID().getListaIndiceRegistro().get(0);
                        // The pinpad's record index starts at 1 while the list starts at 0, so
                        // index 3 selects the third element, get(2). Any failure is caught,
                        // leaving aid null and declining below.
                        aid = ((TabelaAID) this.getSdk().getAidTables(this.context).get(indiceTabelaAID - 1));
                        this.cardData.setAidAccreditId(aid.obtemIdentificadorRedeCredenciadora());
                        this.cardData.setAidTableIndex(aid.obtemIndiceRegistroTabela());
                        this.cardData.setAidApplicationId(aid.obtemApplicationIdentifier());

                        Log.i("TESTE", "AID: " + new String(aid.obtemApplicationIdentifier()));

                        // A chip read after a failed contactless attempt, or after the host
                        // answered "A0", is tagged EMV_CHIP_CONTACTLESS_READING_ERROR so the host
                        // request shows why the chip was used.
                        if (isContactlessReadingError || (this.acquirerResponseCode != null && this.acquirerResponseCode.equalsIgnoreCase("A0"))) {
                            this.cardData.setCaptureType(CaptureType.EMV_CHIP_CONTACTLESS_READING_ERROR);
                        }

                        // Stored for the contactless risk parameters of goOnChip; this chip branch
                        // does not turn isContactlessTransaction on.
                        this.aidContactlessFloorLimit = aid.obtemContactlessFloorLimit();
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                // No usable AID record is an invalid operation; a type mismatch with the sale
                // declines as not allowed for the card BIN.
                if (aid == null) {
                    this.closeCommandAndShowResultDeclinedView(this.fragment.getString(R.string.ralvelio_a920_sdk_message_error_invalid_operation), null);
                } else if ((aid.obtemTipoAplicacaoCartao() == 0x02 && this.paymentMethod != PaymentMethod.DEBIT) || (aid.obtemTipoAplicacaoCartao() == 0x01 && this.paymentMethod == PaymentMethod.DEBIT)) {
                    this.closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_message_error_transaction_not_allowed_for_the_card_bin), null);
                } else {
                    Log.i("PinbankPaxA920", "Cartao EMV.");
                    this.callBcGoOnChipProcessing();
                }
            } else if (retGetCard.obtemTipoCartaoLido() == SaidaComandoGetCard.TipoCartaoLido.EMV_SEM_CONTATO) {
                // Set before the AID lookup, so goOnChip adds the risk parameters and the host's
                // "65" or "A0" answers can trigger a re-read.
                this.isContactlessTransaction = true;
                TabelaAID aid = null;
                try {
                    if (retGetCard.obtemInformacaoTabelaAIDs() != null && retGetCard.obtemInformacaoTabelaAIDs().size() > 0) {
                        SaidaComandoGetCard.InformacaoTabelaAID informacaoTabelaAID = retGetCard.obtemInformacaoTabelaAIDs().get(0);
                        int indiceTabelaAID = (Integer) informacaoTabelaAID.obtemListaRegistrosAID().getListaIndiceRegistro().get(0);
                        aid = ((TabelaAID) this.getSdk().getAidTables(this.context).get(indiceTabelaAID - 1));
                        this.cardData.setAidAccreditId(aid.obtemIdentificadorRedeCredenciadora());
                        this.cardData.setAidTableIndex(aid.obtemIndiceRegistroTabela());
                        this.cardData.setAidApplicationId(aid.obtemApplicationIdentifier());
                        this.aidContactlessFloorLimit = aid.obtemContactlessFloorLimit();
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                if (aid == null) {
                    this.closeCommandAndShowResultDeclinedView(this.fragment.getString(R.string.ralvelio_a920_sdk_message_error_invalid_operation), null);
                } else if ((aid.obtemTipoAplicacaoCartao() == 0x02 && this.paymentMethod != PaymentMethod.DEBIT) || (aid.obtemTipoAplicacaoCartao() == 0x01 && this.paymentMethod == PaymentMethod.DEBIT)) {
                    this.closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_message_error_transaction_not_allowed_for_the_card_bin), null);
                } else {
                    Log.i("PinbankPaxA920", "Cartao EMV Contactless.");
                    this.callBcGoOnChipProcessing();
                }
            } else if (retGetCard.obtemTipoCartaoLido() == SaidaComandoGetCard.TipoCartaoLido.TARJA_SEM_CONTATO) {
                // Contactless stripe reads skip the chip steps and go straight to the no-PIN
                // rules.
                this.isContactlessTransaction = true;
                // No PIN when allowed and the amount in hundredths is within the general limit;
                // 50.00 against 10000 gives 5000, so no PIN is asked.
                if (this.isContactlessWithoutPasswordAllowed && ((long) (this.amount * 100)) <= this.contactlessMaximumAmountWithoutPasswordGeneralParameters) {
                    Log.i("PinbankPaxA920", "Cartao Tarja sem senha.");
                    this.pinValidationType = PinValidationType.PIN_NOT_CAPTURED;
                    this.checkLastTransactionToContinue(false);
                } else {
                    Log.i("PinbankPaxA920", "Cartao Tarja com senha.");
                    this.callBcGetPinProcessing();
                }
            } else if (retGetCard.obtemTipoCartaoLido() == SaidaComandoGetCard.TipoCartaoLido.MAGNETICO) {
                // Withdrawals accept a swipe even when the parameters forbid magnetic stripe.
                if (this.isMagneticStripeAllowed || this.paymentMethod == PaymentMethod.CARD_WITHDRAWAL) {
                    if (this.cardData.isEmvCard()) {
                        // A swiped EMV card must be read by chip: stripe and contactless are
                        // disabled and get-card restarts at once with the insert-chip prompt.
                        this.isMagneticStripeDisabled = true;
                        this.callBcGetCardDelayedProcessing(getString(R.string.ralvelio_a920_sdk_message_get_card_chip), R.drawable.ralvelio_a920_sdk_insert_card, 0);
                    } else {
                        // A PIN is asked when the card requires it or the parameters require it
                        // for stripe cards.
                        if (this.cardData.isNeedPassword() || this.isMagneticStripeRequestsPin) {
                            Log.i("PinbankPaxA920", "Cartao Tarja com senha.");
                            this.callBcGetPinProcessing();
                        } else {
                            Log.i("PinbankPaxA920", "Cartao Tarja sem senha.");
                            this.pinValidationType = PinValidationType.PIN_NOT_CAPTURED;
                            this.checkLastTransactionToContinue(false);
                        }
                    }
                } else {
                    this.closeCommandAndShowResultDeclinedView(this.fragment.getString(R.string.ralvelio_a920_sdk_message_error_magstripe_not_allowed), null);
                }
            } else {
                // Any other card type reported by the pinpad declines as an invalid operation.
                Log.e("PinbankPaxA920", "Tipo de cartao lido nao tratado: " + retGetCard.obtemTipoCartaoLido());
                this.closeCommandAndShowResultDeclinedView(this.fragment.getString(R.string.ralvelio_a920_sdk_message_error_invalid_operation), null);
            }
        } catch (CardValidationException e) {
            // Only CardValidationException is caught here; other exceptions go to the get-card
            // callback's catch, which declines with the general error.
            this.closeCommandAndShowResultDeclinedView(e.getMessage(), null);
        }
    }

	// Sends advice, bill payment inquiry and bill payment purchase undo to the host, each on
	// a background thread, and reports the outcome through the matching handler.
	final void sendAdviceToHost()
	{
		// The advice is sent only when the parameters allow advices and the sale is not a
		// withdrawal; otherwise nothing is sent but the handler still runs and declines. The NSU
		// and timestamp fields are filled only when an earlier host reply exists.
		this.canAbortOperation = false;
		this.rlProcessing.setVisibility(View.VISIBLE);
		this.rlPassword.setVisibility(View.GONE);
		this.rlRemoveCard.setVisibility(View.GONE);
		this.rlGetCard.setVisibility(View.GONE);
		this.llMenuBc.setVisibility(View.GONE);
		this.rlPrinting.setVisibility(View.GONE);
		this.txtTitle.setText(this.getString(R.string.ralvelio_a920_sdk_label_processing));
		this.txtProcessingDetail.setText(this.getString(R.string.ralvelio_a920_sdk_message_processing_advice).toUpperCase());

		// The host call runs on its own thread; HandlerSendAdviceToHost always ends in the decline
		// path, since an advice reports a card refusal.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				SendAdviceProcessor sendAdviceProcessor = null;

				try
				{
					// When this check fails no exception is thrown, so the finally block simply
					// posts the message.
					if (TransactionCardProcessingFragment.this.parameters.getGeneralParameters(TransactionCardProcessingFragment.this.context).isTransactionAdviceAllowed() == true && TransactionCardProcessingFragment.this.paymentMethod != PaymentMethod.CARD_WITHDRAWAL)
					{
						SendAdviceRequestData requestData = new SendAdviceRequestData();

						requestData.setAmount( ConversionHelper.currencyAmountToLong(TransactionCardProcessingFragment.this.amount));
						requestData.setInstallmentsNumber(TransactionCardProcessingFragment.this.installments);
						requestData.setCaptureType(TransactionCardProcessingFragment.this.cardData.getCaptureType());

						// Only a sale the host already approved has an NSU and timestamp to
						// report; an offline decline sends the advice without them.
						if (TransactionCardProcessingFragment.this.cardTransactionResponseData != null)
						{
							requestData.setNsuTransaction(TransactionCardProcessingFragment.this.cardTransactionRequestData.getNsuTransaction());
							requestData.setTransactionTimestamp(TransactionCardProcessingFragment.this.cardTransactionRequestData.getTransactionTimestamp());
							requestData.setNsuRalvelio(TransactionCardProcessingFragment.this.cardTransactionResponseData.getNsuRalvelio());
						}
						requestData.setPaymentMethod(TransactionCardProcessingFragment.this.paymentMethod);

						// EMV data comes from finish-chip as hex when it ran; otherwise, when it
						// did not run, from goOnChip as a string; with neither, the advice has no
						// EMV tags.
						if (TransactionCardProcessingFragment.this.retFinishChip != null && TransactionCardProcessingFragment.this.retFinishChip.obtemDadosEMV() != null)
							requestData.setEmvTags( HexUtil.byteArrayToHex(TransactionCardProcessingFragment.this.retFinishChip.obtemDadosEMV()));
						else if (TransactionCardProcessingFragment.this.retFinishChip == null && TransactionCardProcessingFragment.this.retGoOnChip != null && TransactionCardProcessingFragment.this.retGoOnChip.obtemDadosEMV() != null)
							requestData.setEmvTags(new String(TransactionCardProcessingFragment.this.retGoOnChip.obtemDadosEMV()));

						// The expiry date is written as two-digit year then month.
						requestData.setCardExpirationDate((new SimpleDateFormat("yyMM")).format(TransactionCardProcessingFragment.this.cardData.getCardExpirationDate()));
						requestData.setEncryptedPartCardNumber(TransactionCardProcessingFragment.this.encryptedPartCardNumber);
						requestData.setMaskedCardNumber(TransactionCardProcessingFragment.this.cardNumber);
						requestData.setLast4DigitsCard(TransactionCardProcessingFragment.this.cardData.getLast4Pan());
						requestData.setAcquirerMasterKeyIndex(TransactionCardProcessingFragment.this.acquirerMasterKeyIndex);

						sendAdviceProcessor = new SendAdviceProcessor(TransactionCardProcessingFragment.this.context, TransactionCardProcessingFragment.this.getSdk().getSerialNumber(TransactionCardProcessingFragment.this.context), TransactionCardProcessingFragment.this.getSdk().getAppVersion(TransactionCardProcessingFragment.this.context), TransactionCardProcessingFragment.this.getSdk().getTerminalLogicalKeysIndexes(TransactionCardProcessingFragment.this.context), requestData);

						sendAdviceProcessor.execute();
					}
				}
				catch (ValidationException e)
				{
					e.printStackTrace();
					if (e.getMessage() != null)
						TransactionCardProcessingFragment.this.messageErrorAdditional = e.getMessage() + " " + TransactionCardProcessingFragment.this.getString(R.string.ralvelio_a920_sdk_message_error_sdk_additional_error_code) + e.getErrorCode();
					else
						TransactionCardProcessingFragment.this.messageErrorAdditional = TransactionCardProcessingFragment.this.getString(R.string.ralvelio_a920_sdk_message_error_error_code, e.getErrorCode());
				}
				catch (SocketConnectionException e)
				{
					e.printStackTrace();
					if (e.getMessage() != null)
						TransactionCardProcessingFragment.this.messageErrorAdditional = e.getMessage() + " " + TransactionCardProcessingFragment.this.getString(R.string.ralvelio_a920_sdk_message_error_sdk_additional_error_code) + e.getErrorCode();
					else
						TransactionCardProcessingFragment.this.messageErrorAdditional = HostErrorDescriptionHelper.hostErrorCodeToString(TransactionCardProcessingFragment.this.context, e.getErrorCode());
				}
				catch (Throwable t)
				{
					t.printStackTrace();
					TransactionCardProcessingFragment.this.messageErrorAdditional = TransactionCardProcessingFragment.this.getString(R.string.ralvelio_a920_sdk_message_error_sdk_internal_error);
				}
				finally
				{
					// Posted in finally, so the decline screen follows even if the advice failed.
					TransactionCardProcessingFragment.this.handlerSendAdviceToHost.sendMessage(TransactionCardProcessingFragment.this.handlerSendAdviceToHost.obtainMessage());
				}
			}
		}).start();
	}

	/**
	 * Asks the host whether a bill payment that failed on a socket error went through, with up to
	 * three attempts on timeouts. HandlerSendBillPaymentInquiryToHost prints when a response
	 * arrived and undoes the card purchase otherwise.
	 */
	private void sendBillPaymentInquiryToHost()
	{
		this.canAbortOperation = false;
		this.rlProcessing.setVisibility(View.VISIBLE);
		this.rlPassword.setVisibility(View.GONE);
		this.rlRemoveCard.setVisibility(View.GONE);
		this.rlGetCard.setVisibility(View.GONE);
		this.llMenuBc.setVisibility(View.GONE);
		this.rlPrinting.setVisibility(View.GONE);
		this.txtTitle.setText(this.getString(R.string.ralvelio_a920_sdk_label_processing));

		// Belongs to the calling thread and receives the attempt-number text from the worker.
		final Handler handler = new Handler();
		final Runnable myRunnable = new Runnable()
		{
			@Override
			public void run()
			{
				InquiryBillPaymentProcessor inquiryBillPaymentProcessor;

				try
				{
					InquiryBillPaymentRequestData requestData = new InquiryBillPaymentRequestData();

					// The inquiry is identified by the host NSU of the approved card sale and the
					// bill's typeable line.
					requestData.setNsuRalvelio(TransactionCardProcessingFragment.this.cardTransactionResponseData.getNsuRalvelio());
					requestData.setTypeableLine(TransactionCardProcessingFragment.this.billData.getTypeableLine());

					// The extra last argument, 20 * 1000 = 20000, is passed only to this processor
					// and not to the other requests here.
					inquiryBillPaymentProcessor = new InquiryBillPaymentProcessor(TransactionCardProcessingFragment.this.context, TransactionCardProcessingFragment.this.getSdk().getSerialNumber(TransactionCardProcessingFragment.this.context), TransactionCardProcessingFragment.this.getSdk().getAppVersion(TransactionCardProcessingFragment.this.context), TransactionCardProcessingFragment.this.getSdk().getTerminalLogicalKeysIndexes(TransactionCardProcessingFragment.this.context), requestData, 20 * 1000);

					// Three timeouts leave billPaymentResponseData null, which the handler treats
					// as unpaid and undoes the purchase.
					TransactionCardProcessingFragment.this.currentInquiryAttempt = 1;

					// Retry up to three times on timeouts
					while (TransactionCardProcessingFragment.this.currentInquiryAttempt <= 3)
					{
						try
						{
							handler.post(new Runnable()
							{
								@Override
								public void run()
								{
									TransactionCardProcessingFragment.this.txtProcessingDetail.setText(TransactionCardProcessingFragment.this.getString(R.string.ralvelio_a920_sdk_message_processing_inquiring_transaction_due_bill_payment_error, TransactionCardProcessingFragment.this.currentInquiryAttempt).toUpperCase());
								}
							});

							// Any other exception leaves the loop with billPaymentResponseData
							// still null.
							TransactionCardProcessingFragment.this.billPaymentResponseData = inquiryBillPaymentProcessor.execute();
							break;
						}
						catch (SocketConnectionTimeoutException e)
						{
							TransactionCardProcessingFragment.this.currentInquiryAttempt++;
						}
					}

				}
				catch (ValidationException e)
				{
					e.printStackTrace();
					if (e.getMessage() != null)
						TransactionCardProcessingFragment.this.messageErrorAdditional = e.getMessage() + " " + TransactionCardProcessingFragment.this.getString(R.string.ralvelio_a920_sdk_message_error_sdk_additional_error_code) + e.getErrorCode();
					else
						TransactionCardProcessingFragment.this.messageErrorAdditional = TransactionCardProcessingFragment.this.getString(R.string.ralvelio_a920_sdk_message_error_error_code, e.getErrorCode());
				}
				catch (SocketConnectionException e)
				{
					e.printStackTrace();
					if (e.getMessage() != null)
						TransactionCardProcessingFragment.this.messageErrorAdditional = e.getMessage() + " " + TransactionCardProcessingFragment.this.getString(R.string.ralvelio_a920_sdk_message_error_sdk_additional_error_code) + e.getErrorCode();
					else
						TransactionCardProcessingFragment.this.messageErrorAdditional = HostErrorDescriptionHelper.hostErrorCodeToString(TransactionCardProcessingFragment.this.context, e.getErrorCode());
				}
				catch (Throwable t)
				{
					t.printStackTrace();
					TransactionCardProcessingFragment.this.messageErrorAdditional = TransactionCardProcessingFragment.this.getString(R.string.ralvelio_a920_sdk_message_error_sdk_internal_error);
				}
				finally
				{
					// Posted in finally so the handler decides between printing and undo in every
					// case.
					TransactionCardProcessingFragment.this.handlerSendBillPaymentInquiryToHost.sendMessage(TransactionCardProcessingFragment.this.handlerSendBillPaymentInquiryToHost.obtainMessage());
				}
			}
		};

		new Thread(myRunnable).start();
	}

	/**
	 * Undoes the approved card sale after the bill payment could not be completed, with up to
	 * three attempts on timeouts. HandlerSendBillPaymentPurchaseUndoToHost then declines at once
	 * for contactless or asks for card removal.
	 */
	private void sendBillPaymentPurchaseUndoToHost()
	{
		this.canAbortOperation = false;
		this.rlProcessing.setVisibility(View.VISIBLE);
		this.rlPassword.setVisibility(View.GONE);
		this.rlRemoveCard.setVisibility(View.GONE);
		this.rlGetCard.setVisibility(View.GONE);
		this.llMenuBc.setVisibility(View.GONE);
		this.rlPrinting.setVisibility(View.GONE);
		this.txtTitle.setText(this.getString(R.string.ralvelio_a920_sdk_label_processing));

		final Handler handler = new Handler();
		final Runnable myRunnable = new Runnable()
		{
			@Override
			public void run()
			{
				UndoTransactionProcessor undoTransaction;

				try
				{
					UndoTransactionRequestData requestData = new UndoTransactionRequestData();

					// The undo copies amount, capture type, expiry, encrypted part, NSU, timestamp
					// and payment method from the original request so the host can match the sale.
					requestData.setAmount(TransactionCardProcessingFragment.this.cardTransactionRequestData.getAmount());
					requestData.setCaptureType(TransactionCardProcessingFragment.this.cardTransactionRequestData.getCaptureType());
					requestData.setCardExpirationDate(TransactionCardProcessingFragment.this.cardTransactionRequestData.getCardExpirationDate());
					requestData.setEncryptedPartCardNumber(TransactionCardProcessingFragment.this.cardTransactionRequestData.getEncryptedPartCardNumber());
					requestData.setOriginalNsuTransaction(TransactionCardProcessingFragment.this.cardTransactionRequestData.getNsuTransaction());
					requestData.setOriginalTransactionTimestamp(TransactionCardProcessingFragment.this.cardTransactionRequestData.getTransactionTimestamp());
					requestData.setLast4DigitsCard(TransactionCardProcessingFragment.this.cardData.getLast4Pan());
					requestData.setPaymentMethod(TransactionCardProcessingFragment.this.cardTransactionRequestData.getPaymentMethod());
					requestData.setAcquirerMasterKeyIndex(TransactionCardProcessingFragment.this.acquirerMasterKeyIndex);
					requestData.setTrack2(TransactionCardProcessingFragment.this.track2);
					requestData.setCardNumber(TransactionCardProcessingFragment.this.cardData.getPan());

					undoTransaction = new UndoTransactionProcessor(TransactionCardProcessingFragment.this.context, TransactionCardProcessingFragment.this.getSdk().getSerialNumber(TransactionCardProcessingFragment.this.context), TransactionCardProcessingFragment.this.getSdk().getAppVersion(TransactionCardProcessingFragment.this.context), TransactionCardProcessingFragment.this.getSdk().getTerminalLogicalKeysIndexes(TransactionCardProcessingFragment.this.context), requestData);

					TransactionCardProcessingFragment.this.currentInquiryAttempt = 1;

					// Set before the first attempt, so even a failed undo is treated as sent by
					// any later finish-chip call.
					TransactionCardProcessingFragment.this.undoSent = true;

					// Retry up to three times on timeouts
					while (TransactionCardProcessingFragment.this.currentInquiryAttempt <= 3)
					{
						try
						{
							handler.post(new Runnable()
							{
								@Override
								public void run()
								{
									TransactionCardProcessingFragment.this.txtProcessingDetail.setText(TransactionCardProcessingFragment.this.getString(R.string.ralvelio_a920_sdk_message_processing_undo_transaction_due_bill_payment_error, TransactionCardProcessingFragment.this.currentInquiryAttempt).toUpperCase());
								}
							});

							// Three timeouts end the loop without an exception, and the flow still
							// goes to the decline.
							undoTransaction.execute();
							break;
						}
						catch (SocketConnectionTimeoutException e)
						{
							TransactionCardProcessingFragment.this.currentInquiryAttempt++;
						}
					}

				}
				catch (ValidationException e)
				{
					e.printStackTrace();
					if (e.getMessage() != null)
						TransactionCardProcessingFragment.this.messageErrorAdditional = e.getMessage() + " " + TransactionCardProcessingFragment.this.getString(R.string.ralvelio_a920_sdk_message_error_sdk_additional_error_code) + e.getErrorCode();
					else
						TransactionCardProcessingFragment.this.messageErrorAdditional = TransactionCardProcessingFragment.this.getString(R.string.ralvelio_a920_sdk_message_error_error_code, e.getErrorCode());
				}
				catch (SocketConnectionException e)
				{
					e.printStackTrace();
					if (e.getMessage() != null)
						TransactionCardProcessingFragment.this.messageErrorAdditional = e.getMessage() + " " + TransactionCardProcessingFragment.this.getString(R.string.ralvelio_a920_sdk_message_error_sdk_additional_error_code) + e.getErrorCode();
					else
						TransactionCardProcessingFragment.this.messageErrorAdditional = HostErrorDescriptionHelper.hostErrorCodeToString(TransactionCardProcessingFragment.this.context, e.getErrorCode());
				}
				catch (Throwable t)
				{
					t.printStackTrace();
					TransactionCardProcessingFragment.this.messageErrorAdditional = TransactionCardProcessingFragment.this.getString(R.string.ralvelio_a920_sdk_message_error_sdk_internal_error);
				}
				finally
				{
					// The handler runs in every case and shows messageErrorAdditional.
					TransactionCardProcessingFragment.this.handlerSendBillPaymentPurchaseUndoToHost.sendMessage(TransactionCardProcessingFragment.this.handlerSendBillPaymentPurchaseUndoToHost.obtainMessage());
				}
			}
		};

		new Thread(myRunnable).start();
	}

    /**
     * Fragment that finishes a card sale: it sends the bill payment and the transaction
     * confirmation to the host on background threads, and reports the outcome through handlers.
     */
    private void sendBillPaymentToHost() {
        // Sends the bill payment tied to the host NSU of the approved card sale on a worker
        // thread. A socket error sets needInquiryBillPayment so the handler asks for the status;
        // any other error leaves the response null and the handler undoes the card purchase.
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
                        // The request carries the host NSU of the card sale and the bill data from
                        // the BILL_DATA argument.
                        SendBillPaymentRequestData sendBillPaymentRequestData = new SendBillPaymentRequestData();
                        sendBillPaymentRequestData.setNsuRalvelio(cardTransactionResponseData.getNsuRalvelio());
                        sendBillPaymentRequestData.setBillData(billData);

                        SendBillPaymentProcessor sendBillPaymentProcessor = new SendBillPaymentProcessor(context, getSdk().getSerialNumber(context), getSdk().getAppVersion(context), getSdk().getTerminalLogicalKeysIndexes(context), sendBillPaymentRequestData);
                        // A non-null result is the only thing HandlerSendBillPaymentToHost reads
                        // to decide on printing.
                        billPaymentResponseData = sendBillPaymentProcessor.execute();
                        
                    } catch (ValidationException ve) {
                        ve.printStackTrace();

                        if (ve.getMessage() != null)
                            messageErrorAdditional = ve.getMessage() + " " + getString(R.string.ralvelio_a920_sdk_message_error_sdk_additional_error_code) + ve.getErrorCode();
                        else
                            messageErrorAdditional = getString(R.string.ralvelio_a920_sdk_message_error_error_code, ve.getErrorCode());

                    } catch (SocketConnectionException sce) {
                        sce.printStackTrace();
                        // A socket error leaves unknown whether the host applied the payment, so
                        // an inquiry is needed before undoing; validation errors do not set this.
                        needInquiryBillPayment = true;

                        if (sce.getMessage() != null)
                            messageErrorAdditional = sce.getMessage() + " " + getString(R.string.ralvelio_a920_sdk_message_error_sdk_additional_error_code) + sce.getErrorCode();
                        else
                            messageErrorAdditional = HostErrorDescriptionHelper.hostErrorCodeToString(context, sce.getErrorCode());

                    } catch (Throwable t) {
                        t.printStackTrace();
                        messageErrorAdditional = getString(R.string.ralvelio_a920_sdk_message_error_sdk_internal_error);

                    } finally {
                        // Posted in finally so the handler chooses inquiry, undo or printing in
                        // every case.
                        handlerSendBillPaymentToHost.sendMessage(handlerSendBillPaymentToHost.obtainMessage());
                    }
                }
            }).start();
    }

    /**
     * Sends the transaction confirmation on a worker thread when the parameters request
     * confirmations and the sale is not a withdrawal. HandlerSendConfirmationToHost then continues
     * to bill payment or printing whatever the outcome.
     */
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
                        // When confirmation is not requested, or for withdrawals, nothing is sent
                        // and the handler still continues.
                        if (parameters.getGeneralParameters(context).isRequestTransactionConfirmation() && paymentMethod != PaymentMethod.CARD_WITHDRAWAL)
                        {
                            ConfirmTransactionRequestData sendConfirmationRequestData = new ConfirmTransactionRequestData();
                            // The confirmation copies the original request's identifiers and EMV
                            // tags and adds the host NSU from the approval.
                            sendConfirmationRequestData.setAmount(cardTransactionRequestData.getAmount());
                            sendConfirmationRequestData.setCaptureType(cardTransactionRequestData.getCaptureType());
                            sendConfirmationRequestData.setOriginalNsuTransaction(cardTransactionRequestData.getNsuTransaction());
                            sendConfirmationRequestData.setOriginalTransactionTimestamp(cardTransactionRequestData.getTransactionTimestamp());
                            sendConfirmationRequestData.setLast4DigitsCard(cardData.getLast4Pan());
                            sendConfirmationRequestData.setPaymentMethod(cardTransactionRequestData.getPaymentMethod());
                            sendConfirmationRequestData.setNsuRalvelio(cardTransactionResponseData.getNsuRalvelio());
                            sendConfirmationRequestData.setEmvTags(cardTransactionRequestData.getEmvTags());
                            // Whether the processor waits for the confirmation result comes from
                            // the general parameters.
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
                        // Posted in finally so bill payment or printing follows in every case.
                        handlerSendConfirmationToHost.sendMessage(handlerSendConfirmationToHost.obtainMessage());
                    }
                }
            }).start();
    }


    /**
     * Builds the card request on a worker thread and sends it. A reply sets
     * cardTransactionResponseData and isHostCommunicationSuccess; a ValidationException keeps the
     * host's response code, issuer EMV data and brand; socket and unexpected errors may set
     * needUndoTransaction. HandlerSendTransactionToHost decides the next step.
     */
    final void sendTransactionToHost() {
        canAbortOperation = false;
        rlProcessing.setVisibility(View.VISIBLE);

        rlPassword.setVisibility(View.GONE);
        rlRemoveCard.setVisibility(View.GONE);
        rlGetCard.setVisibility(View.GONE);
        llMenuBc.setVisibility(View.GONE);
        rlPrinting.setVisibility(View.GONE);

        txtTitle.setText(getString(R.string.ralvelio_a920_sdk_label_processing));
        txtProcessingDetail.setText(getString(R.string.ralvelio_a920_sdk_message_sending_transaction).toUpperCase());

        Runnable hostTransactionRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // A new request is built per send, so a re-read after "65" or "A0" gets a new
                    // NSU and timestamp.
                    cardTransactionRequestData = new SendCardTransactionRequestData();
                    cardTransactionRequestData.setTransactionTimestamp(DateHelper.getCurrentTimestamp());
                    // The NSU is taken from NsuTransactionHelper on each send; undo, confirmation
                    // and advice later reuse it from this request.
                    cardTransactionRequestData.setNsuTransaction(new NsuTransactionHelper(context).getNextNsuTransaction());
                    cardTransactionRequestData.setAmount(ConversionHelper.currencyAmountToLong(amount));

                    // Only PRE_AUTHORIZATION is sent as not captured; every other method is
                    // captured.
                    cardTransactionRequestData.setCapturedTransaction(paymentMethod != PaymentMethod.PRE_AUTHORIZATION);

                    if (!Utilities.STRINGS.isNullOrEmpty(cardData.getCardHolderName()))
                        cardTransactionRequestData.setCustomerName(cardData.getCardHolderName());

                    if(!Utilities.STRINGS.isNullOrEmpty(cardData.getApplicationName()))
                        cardTransactionRequestData.setApplicationName(cardData.getApplicationName());

                    // The service code text is parsed as an integer, so "201" is sent as 201;
                    // empty or null service codes are left out.
                    if(!Utilities.STRINGS.isNullOrEmpty(cardData.getServiceCode()))
                        cardTransactionRequestData.setServiceCode(Integer.parseInt(cardData.getServiceCode()));

                    cardTransactionRequestData.setAcquirerMasterKeyIndex(acquirerMasterKeyIndex);
                    cardTransactionRequestData.setExtraData(extraData);
                    cardTransactionRequestData.setPaymentMethod(paymentMethod);
                    cardTransactionRequestData.setInstallmentsNumber(installments);
                    cardTransactionRequestData.setCaptureType(cardData.getCaptureType());
                    // A card with no expiry date sends no expiry field.
                    if (cardData.getCardExpirationDate() != null)
                        cardTransactionRequestData.setCardExpirationDate(new SimpleDateFormat("yyMM").format(cardData.getCardExpirationDate()));

                    cardTransactionRequestData.setPinValidationType(pinValidationType);
                    cardTransactionRequestData.setChipPinBlocked(cardChipBlocked);
                    cardTransactionRequestData.setPrivateLabelCard(isPrivateLabel);

                    //track data
                    cardTransactionRequestData.setMaskedCardNumber(cardData.getMaskedPan());
                    // The track fields and cardNumber hold truncated or clear values depending on
                    // the choice made in prepareTransactionAndSendToHost.
                    cardTransactionRequestData.setTrack1(track1);
                    cardTransactionRequestData.setTrack2(track2);
                    cardTransactionRequestData.setTrack3(track3);
                    cardTransactionRequestData.setCardNumber(cardNumber);
                    cardTransactionRequestData.setEncryptedPartCardNumber(encryptedPartCardNumber);
                    cardTransactionRequestData.setCvv2(cardData.getCvv());

                    //emv
                    if (retGoOnChip != null) {
                        // The AID identifier stored from the AID table is the default; when the
                        // chip EMV data holds an AID, that one replaces it.
                        cardTransactionRequestData.setSelectedAid(new String(cardData.getAidApplicationId()));
                        // The PAN sequence number comes from the stored get-card result and is
                        // sent only when above zero.
                        if (retGetCard.obtemDadosCartao().obtemPanSequenceNumber() > 0)
                            cardTransactionRequestData.setCardSequenceNumber(retGetCard.obtemDadosCartao().obtemPanSequenceNumber());

                        // The ARQC and the EMV tag string are both taken from goOnChip's EMV data;
                        // confirmation later reuses these tags.
                        if (retGoOnChip.obtemDadosEMV() != null) {
                            cardTransactionRequestData.setArqc(EmvHelper.getArqc(new String(retGoOnChip.obtemDadosEMV())));
                            cardTransactionRequestData.setEmvTags(new String(retGoOnChip.obtemDadosEMV()));
                            String aid = EmvHelper.getAid(cardTransactionRequestData.getEmvTags());
                            if (aid != null)
                                cardTransactionRequestData.setSelectedAid(aid);
                        }
                    }

                    // PIN and KSN are attached only for online validation, each only when present,
                    // with its captured flag set.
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

                    Log.i("PinbankPaxA920", "NSU " + cardTransactionRequestData.getNsuTransaction());

                    SendTransactionProcessor processor = new SendTransactionProcessor(context, getSdk().getSerialNumber(context), getSdk().getAppVersion(context), getSdk().getTerminalLogicalKeysIndexes(context), cardTransactionRequestData);
                    // Reaching the next lines means the processor returned without throwing, which
                    // the rest of the flow treats as approval.
                    cardTransactionResponseData = processor.execute();
                    // Set only after a reply, so finish-chip is told the host answered.
                    isHostCommunicationSuccess = true;
                    issuerEmvResponseData = cardTransactionResponseData.getIssuerEMVData();

                } catch (ValidationException e) {
                    e.printStackTrace();
                    // The host answered with a decline or rejection; the exception says whether
                    // communication succeeded and carries the response code, issuer EMV data and
                    // brand for the finish-chip step.
                    isHostCommunicationSuccess = e.isHostCommunicationSuccess();
                    acquirerResponseCode = e.getAcquirerResponseCode();

                    if (e.getIssuerEmvData() != null)
                        issuerEmvResponseData = e.getIssuerEmvData();

                    // The brand is kept so callBcFinishChipProcessing can apply the AMEX
                    // finish-code rule.
                    brand = e.getBrand();

                    if (e.getMessage() != null)
                        messageErrorAdditional = e.getMessage() + " " + getString(R.string.ralvelio_a920_sdk_message_error_sdk_additional_error_code) + " " + e.getErrorCode();
                    else
                        messageErrorAdditional = getString(R.string.ralvelio_a920_sdk_message_error_error_code, e.getErrorCode());
                } catch (final SocketConnectionException e) {
                    e.printStackTrace();

                    // Every socket error except INTERNET_UNAVAILABLE sets needUndoTransaction, so
                    // the handler sends an undo for a request the host may have received.
                    if (e.getErrorCode() != ErrorCode.INTERNET_UNAVAILABLE.getValue())
                        needUndoTransaction = true;

                    if (e.getMessage() != null)
                        messageErrorAdditional = e.getMessage() + " " + getString(R.string.ralvelio_a920_sdk_message_error_sdk_additional_error_code) + " " + e.getErrorCode();
                    else
                        messageErrorAdditional = HostErrorDescriptionHelper.hostErrorCodeToString(context, e.getErrorCode());
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    messageErrorAdditional = getString(R.string.ralvelio_a920_sdk_message_error_sdk_internal_error);
                    // An unexpected error after or during sending also leads to an undo.
                    needUndoTransaction = true;
                } finally {
                    // Posted in finally so the handler runs exactly once for this send.
                    handlerSendTransactionToHost.sendMessage(handlerSendTransactionToHost.obtainMessage());
                }
            }
        };
        new Thread(hostTransactionRunnable).start();
    }

    /**
     * Undoes the current sale on a worker thread with up to three attempts on timeouts, adding the
     * given EMV tags when not empty. HandlerSendUndoToHost then runs finish-chip, sends an advice
     * or declines, depending on the chip results so far.
     */
    private void sendUndoToHost(final String emvTags) {
        canAbortOperation = false;
        rlProcessing.setVisibility(View.VISIBLE);

        rlPassword.setVisibility(View.GONE);
        rlRemoveCard.setVisibility(View.GONE);
        rlGetCard.setVisibility(View.GONE);
        llMenuBc.setVisibility(View.GONE);
        rlPrinting.setVisibility(View.GONE);

        txtTitle.setText(getString(R.string.ralvelio_a920_sdk_label_processing));
        // Belongs to the calling thread and receives the attempt-number text from the worker.
        final Handler handler = new Handler();
        Runnable hostUndoRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    UndoTransactionRequestData undoTransactionRequestData = new UndoTransactionRequestData();
                    undoTransactionRequestData.setAmount(cardTransactionRequestData.getAmount());
                    undoTransactionRequestData.setCaptureType(cardTransactionRequestData.getCaptureType());
                    undoTransactionRequestData.setCardExpirationDate(cardTransactionRequestData.getCardExpirationDate());
                    undoTransactionRequestData.setEncryptedPartCardNumber(cardTransactionRequestData.getEncryptedPartCardNumber());
                    undoTransactionRequestData.setOriginalNsuTransaction(cardTransactionRequestData.getNsuTransaction());
                    undoTransactionRequestData.setOriginalTransactionTimestamp(cardTransactionRequestData.getTransactionTimestamp());
                    undoTransactionRequestData.setLast4DigitsCard(cardData.getLast4Pan());
                    undoTransactionRequestData.setPaymentMethod(cardTransactionRequestData.getPaymentMethod());
                    undoTransactionRequestData.setAcquirerMasterKeyIndex(acquirerMasterKeyIndex);
                    undoTransactionRequestData.setTrack2(track2);
                    undoTransactionRequestData.setCardNumber(cardData.getPan());

                    // Null or empty tags, as from HandlerSendTransactionToHost, send the undo
                    // without EMV data.
                    if (!Utilities.STRINGS.isNullOrEmpty(emvTags))
                        undoTransactionRequestData.setEmvTags(emvTags);

                    UndoTransactionProcessor process = new UndoTransactionProcessor(context, getSdk().getSerialNumber(context), getSdk().getAppVersion(context), getSdk().getTerminalLogicalKeysIndexes(context), undoTransactionRequestData);

                    // Three timeouts end the loop without an exception, and the handler still
                    // runs.
                    currentInquiryAttempt = 1;
                    // Set before the attempts, so a finish-chip run by the handler uses the undo
                    // finish code.
                    undoSent = true;

                    // retries the undo up to three times while the host times out
                    while (currentInquiryAttempt <= 3) {
                        try {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    txtProcessingDetail.setText(getString(R.string.ralvelio_a920_sdk_message_processing_undo, currentInquiryAttempt).toUpperCase());
                                }
                            });
                            process.execute();
                            break;
                        } catch (SocketConnectionTimeoutException e) {
                            currentInquiryAttempt++;
                        }
                    }
                } catch (ValidationException e) {
                    e.printStackTrace();

                    if (e.getMessage() != null)
                        messageErrorAdditional = e.getMessage() + " " + getString(R.string.ralvelio_a920_sdk_message_error_sdk_additional_error_code) + e.getErrorCode();
                    else
                        messageErrorAdditional = getString(R.string.ralvelio_a920_sdk_message_error_error_code, e.getErrorCode());

                } catch (final SocketConnectionException e) {
                    e.printStackTrace();

                    if (e.getMessage() != null)
                        messageErrorAdditional = e.getMessage() + " " + getString(R.string.ralvelio_a920_sdk_message_error_sdk_additional_error_code) + e.getErrorCode();
                    else
                        messageErrorAdditional = HostErrorDescriptionHelper.hostErrorCodeToString(context, e.getErrorCode());

                } catch (Throwable throwable) {
                    throwable.printStackTrace();

                    messageErrorAdditional = getString(R.string.ralvelio_a920_sdk_message_error_sdk_internal_error);

                } finally {
                    // Posted in finally so the chip and screen steps continue whatever the undo
                    // result.
                    handlerSendUndoToHost.sendMessage(handlerSendUndoToHost.obtainMessage());
                }
            }
        };
        new Thread(hostUndoRunnable).start();
    }


    /**
     * The approved screen receives the host response, the request and the card data under the keys
     * below.
     */
    private void showApprovedView() {

        Fragment fragment = new TransactionResultApprovedFragment();
        Bundle args = new Bundle();
        args.putSerializable("SALE_RESPONSE_DATA", cardTransactionResponseData);
        args.putSerializable("SALE_REQUEST_CARD_DATA", cardTransactionRequestData);
        args.putSerializable("CARD_DATA", cardData);
        fragment.setArguments(args);
        // commitAllowingStateLoss lets the fragment change even after the activity saved its
        // state, as can happen when a pinpad callback arrives late.
        fragmentManager.beginTransaction().replace(R.id.main_container, fragment).commitAllowingStateLoss();
    }

    /**
     * The detail is added to the bundle only when not null.
     */
    private void showDeclinedView(String description, String descriptionDetail) {
        Fragment declinedFragment = new TransactionResultDeclinedFragment();
        Bundle argsNew = new Bundle();
        argsNew.putString("DESCRIPTION", description);
        // Callers pass null for most declines; only pinpad and encryption failures send a detail.
        if (descriptionDetail != null)
            argsNew.putString("DESCRIPTION_DETAIL", descriptionDetail);
        declinedFragment.setArguments(argsNew);
        fragmentManager.beginTransaction().replace(R.id.main_container, declinedFragment).commitAllowingStateLoss();
    }

    /**
     * Shows the processing panel, then either reuses the session and get-card result left by an
     * earlier screen in CardTransactionSingleton or opens a new session. Either way
     * startTransactionProcessing picks the next step, and a failed open declines.
     */
    private void startBcProcessing() {
        try {
            rlProcessing.setVisibility(View.VISIBLE);
            rlPassword.setVisibility(View.GONE);
            rlRemoveCard.setVisibility(View.GONE);
            rlGetCard.setVisibility(View.GONE);
            llMenuBc.setVisibility(View.GONE);
            rlPrinting.setVisibility(View.GONE);


            txtProcessingDetail.setText(getString(R.string.ralvelio_a920_sdk_message_processing));

            // Se já possui um comando OPEN aberto com sucesso + getCard feito com sucesso, não executa novamente
            cardTransaction = CardTransactionSingleton.getInstance();
            // Both an open command and a get-card result must exist; with only one, a new session
            // is opened.
            if (cardTransaction.getOpenCommand() != null && cardTransaction.getGetCardCommandResult() != null) {
                openCommand = cardTransaction.getOpenCommand();
                // The singleton is given a new notification callback so pinpad messages reach this
                // fragment's views.
                this.cardTransaction.setPinpadCallback(new CallbackInterfacePinpad());

                startTransactionProcessing();
                return;
            }
            else {
                // The new command carries this fragment's notification callback;
                // startTransactionProcessing runs only after the open succeeds.
                openCommand = new EntradaComandoOpen(new CallbackInterfacePinpad());

                device.open(this.openCommand, new EntradaComandoOpen.OpenCallback() {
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
        }catch(Throwable e){
            e.printStackTrace();
            closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_message_error_general_error), null);
        }
    }

    /**
     * Chooses the first pinpad step for a session that is ready: stripe-fallback cards go to
     * get-PIN or sending, manual-fallback cards go to sending, a stored get-card result is
     * processed as if just read, and non-EMV cards that need a password go to get-PIN. With no
     * card data, get-card is started.
     */
    private void startTransactionProcessing() {
        // Se o cartão foi lido por fallback de tarja, solicita a senha quando necessário
        // Se o cartão já foi lido pelo fallback manual, prossegue para a transação
        if (cardData != null) {
            // The PIN is asked when the card or the parameters require it; otherwise the
            // stripe-fallback card is sent without PIN.
            if (cardData.getCaptureType() == CaptureType.MAGNETIC_STRIPE_FALLBACK) {
                if (cardData.isNeedPassword() || isMagneticStripeRequestsPin) {
                    callBcGetPinProcessing();
                } else {
                    pinValidationType = PinValidationType.PIN_NOT_CAPTURED;
                    checkLastTransactionToContinue(false);
                }
                return;
            } else if (cardData.getCaptureType() == CaptureType.MANUAL_CARD_ENTRY_FALLBACK) {
                // A manual fallback card needs no pinpad step and goes on to the
                // pending-transaction check.
                checkLastTransactionToContinue(false);
                return;
            } else if (this.cardTransaction.getGetCardCommandResult() != null) {
                // Processa o resultado do get card anterior
                processGetCardSuccess(this.cardTransaction.getGetCardCommandResult());
                return;
            } else if (!cardData.isEmvCard()) {
                // A non-EMV card that needs a password goes to get-PIN.
                if (cardData.isNeedPassword()) {
                    callBcGetPinProcessing();
                }
                return;
            }
        }

        // Até aqui, necessário iniciar BC para ler o cartão
        callBcGetCardProcessing();
    }

    /**
     * Overwrites the capture flags with the first product parameters entry whose product type
     * matches the sale, 2 for DEBIT and 1 otherwise. An unknown BIN, a null list or no matching
     * entry leaves the general-parameter values in place. For a debit sale with entries of type 1
     * then 2, the second entry is applied.
     */
    private void updateTransactionParametersFromProductParameters(CardData cardData) {
        // Tipo do produto a consultar, de acordo com o tipo da transação (crédito e débito)
        int productType = paymentMethod == PaymentMethod.DEBIT?2:1;

        // Obter o produto através do bin do cartão
        BinProductDbHelper bpdbDbHelper = new BinProductDbHelper(context);
        // The product is found by the first ten PAN digits parsed as a number.
        BinProductEntity product = bpdbDbHelper.selectByBin(Long.parseLong(cardData.getPan().substring(0,10)));

        // Se o BIN consultado foi encontrado na base
        if(product != null) {

            // Obter produto
            BinProductHelper bpHelper = new BinProductHelper(context);
            // Several parameter entries may belong to one product; only the loop below chooses
            // among them.
            ArrayList<ProductParametersEntity> productParametersList = bpHelper.getProductParameters(product);

            if (productParametersList != null) {
                // Processa os parâmetros do produto consultado
                for (ProductParametersEntity pp : productParametersList) {
                    // Somente se o tipo for igual ao usado na transação
                    if (productType == pp.getProductType()) {
                        // Each matching field replaces its general-parameter value set in
                        // onActivityCreated.
                        isTransactionInOneInstallmentAllowed = pp.isTransactionInOneInstallmentAllowed();
                        isTransactionInInstallmentsWithoutInterestAllowed = pp.isTransactionInInstallmentsWithoutInterestAllowed();
                        isTransactionInInstallmentsWithInterestAllowed = pp.isTransactionInInstallmentsWithInterestAllowed();
                        isMagneticStripeAllowed = pp.isMagneticStripeAllowed();
                        isMagneticFallbackAllowed = pp.isMagneticFallbackAllowed();
                        isMagneticStripeAllowedForEmvChipCard = pp.isMagneticStripeAllowedForEmvChipCard();
                        isMagneticStripeRequestsPin = pp.isCardRequestsPin();
                        isMagneticStripeRequestsCvv = pp.isEmvChipAndMagneticStripeRequestCVV();
                        isManualEntryAllowed = pp.isManualEntryAllowed();
                        isManualFallbackAllowed = pp.isManualFallbackAllowed();
                        isContactlessAllowed = pp.isContactlessAllowed();
                        isContactlessWithoutPasswordAllowed = pp.isShouldUseContactlessWithoutPassword();
                        // The product value goes to contactlessMaximumAmountWithoutPassword only;
                        // the no-PIN checks read
                        // contactlessMaximumAmountWithoutPasswordGeneralParameters.
                        contactlessMaximumAmountWithoutPassword = pp.getContactlessMaximumAmountWithoutPassword();
                        // Stops at the first match, so later entries of the same type are ignored.
                        break;
                    }
                }
            }
        }
    }

    /**
     * Valida a transação contra os parâmetros de produto.
     * @return sempre *true*
     */
    private boolean validateTransactionForProductParameters() {
        boolean result = true;

        return result;
    }

    /**
     * Binds the views, loads general parameters and arguments, and sets the manual-entry and back
     * controls. A card passed in the arguments is checked first; a stripe card with no password
     * and no chip is sent directly, and every other case ends in startBcProcessing. Without the
     * view, fragment manager or activity, only a toast is shown.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The activity, context, device and parameters are cached here, and callbacks and handlers
        // later read them from these fields.
        fragmentActivity = getActivity();
        this.fragment = this;
        View view = this.fragment.getView();
        this.fragmentManager = this.fragment.getFragmentManager();
        context = this.getContext();
        // Every pinpad command in this class goes through this device object from the SDK
        // singleton.
        device = RalvelioSdk.getInstance().getDevice();
        parameters = ParametersSingleton.getInstance();

        // Without these three, nothing is bound and no pinpad step starts.
        if (view != null && fragmentManager != null && getActivity() != null) {
            view.setFocusableInTouchMode(true);
            view.requestFocus();
            view.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // The back key is consumed on key down even when abort is not allowed, so the
                    // user cannot leave during host or print steps.
                    if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                        if (canAbortOperation)
                            abortOperation();
                        // Returning true also blocks default back handling for the key-up event
                        // path that reaches here with ACTION_DOWN.
                        return true;
                    }
                    return false;
                }
            });

            // The title view is found in the activity layout, not in this fragment's view.
            txtTitle = (TextView) getActivity().findViewById(R.id.txtTitle);
            txtTitle.setText(getString(R.string.ralvelio_a920_sdk_label_sale));

            // pega todos os componentes
            rlPassword = view.findViewById(R.id.rlPassword);
            rlProcessing = view.findViewById(R.id.rlProcessing);
            llMenuBc = view.findViewById(R.id.llMenuBc);
            rlRemoveCard = view.findViewById(R.id.rlRemoveCard);
            rlPrinting = view.findViewById(R.id.rlPrinting);
            rlGetCard = view.findViewById(R.id.rlGetCard);

            txtPassword = view.findViewById(R.id.txtPassword);
            txtPasswordInformation = view.findViewById(R.id.txtPasswordInformation);
            txtProcessingDetail = view.findViewById(R.id.txtProcessingDetail);
            txtMenuBcTitle = view.findViewById(R.id.txtMenuBcTitle);

            txtTransactionStatus = view.findViewById(R.id.txtTransactionStatus);
            txtRemoveCardFeedback = view.findViewById(R.id.txtRemoveCardFeedback);
            txtRemoveCardCodAutoriz = view.findViewById(R.id.txtRemoveCardCodAutoriz);
            txtPrinting = view.findViewById(R.id.txtPrinting);
            imgFeedbackApproved = view.findViewById(R.id.imgFeedbackApproved);
            imgFeedbackDeclined = view.findViewById(R.id.imgFeedbackDeclined);

            lvMenuBc = view.findViewById(R.id.lvMenuBc);

            TextView txtAmount = view.findViewById(R.id.txtAmount);
            TextView txtTransactionAmount = view.findViewById(R.id.txtTransactionAmount);
            TextView txtPaymentType = view.findViewById(R.id.txtPaymentType);
            txtGetCardText = view.findViewById(R.id.txtGetCardText);
            imageViewCardReadingAction = view.findViewById(R.id.imageViewCardReadingAction);

            btnManualTransaction = view.findViewById(R.id.btnManualTransaction);
            // The manual-entry dialog result comes back through manualEntryDialogListener.
            btnManualTransaction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Manual sales never capture a PIN, so the validation type is set before the
                    // dialog opens.
                    pinValidationType = PinValidationType.PIN_NOT_CAPTURED;
                    ManualEntryCardDialog menteyCardDialog = new ManualEntryCardDialog(fragmentActivity, manualEntryDialogListener, false,false, false, null);
                    menteyCardDialog.show();
                }
            });

            Button btnBack = (Button) view.findViewById(R.id.btnBack);
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The on-screen back button calls abortOperation directly, without reading
                    // canAbortOperation.
                    abortOperation();
                }
            });

            // Inicia os parâmetros de parcelamento para true, ou seja, "permite todas as modalidades"
            this.isTransactionInOneInstallmentAllowed = true;
            // All installment modes start as allowed;
            // updateTransactionParametersFromProductParameters may change them per product.
            this.isTransactionInInstallmentsWithoutInterestAllowed = true;
            this.isTransactionInInstallmentsWithInterestAllowed = true;

            // Atualiza os parâmetros do produto com os parâmetros gerais
            this.isMagneticStripeAllowed = this.parameters.getGeneralParameters(this.context).isMagneticStripeAllowed();
            this.isMagneticFallbackAllowed = this.parameters.getGeneralParameters(this.context).isMagneticFallbackAllowed();
            this.isMagneticStripeAllowedForEmvChipCard = this.parameters.getGeneralParameters(this.context).isMagneticStripeAllowedForEmvChipCard();
            this.isMagneticStripeRequestsPin = this.parameters.getGeneralParameters(this.context).isMagneticStripeRequestsPin();
            this.isMagneticStripeRequestsCvv = this.parameters.getGeneralParameters(this.context).isMagneticTransactionRequestsCVV2();
            this.isManualEntryAllowed = this.parameters.getGeneralParameters(this.context).isManualEntryAllowed();
            this.isManualFallbackAllowed = this.parameters.getGeneralParameters(this.context).isManualFallbackAllowed();
            this.isContactlessAllowed = this.parameters.getGeneralParameters(this.context).isContactlessAllowed();
            this.isContactlessWithoutPasswordAllowed = this.parameters.getGeneralParameters(this.context).isContactlessWithoutPasswordAllowed();
            // Both contactless limits start from the same getter; only the first can later be
            // overwritten by the product parameters.
            this.contactlessMaximumAmountWithoutPassword = this.parameters.getGeneralParameters(this.context).getContactlessMaximumAmountWithoutPassword();
            // This copy is the one used by the no-PIN comparisons in goOnChip and
            // processGetCardSuccess.
            this.contactlessMaximumAmountWithoutPasswordGeneralParameters = this.parameters.getGeneralParameters(this.context).getContactlessMaximumAmountWithoutPassword();

            Bundle args = getArguments();
            if (args != null) {
                // Argument keys: AMOUNT, PAYMENT_METHOD, INSTALLMENTS, EXTRA_DATA, CARD_DATA,
                // IS_PRIVATE_LABEL and BILL_DATA. Missing keys give Java defaults or null, as
                // EXTRA_DATA's explicit null.
                amount = args.getDouble("AMOUNT");
                paymentMethod = (PaymentMethod) args.getSerializable("PAYMENT_METHOD");
                installments = args.getShort("INSTALLMENTS");
                extraData = args.getString("EXTRA_DATA", null);
                // A non-null card here comes from an earlier screen that already read it.
                cardData = (CardData) args.getSerializable("CARD_DATA");
                isPrivateLabel = args.getBoolean("IS_PRIVATE_LABEL");
                billData = (BillData) args.getSerializable("BILL_DATA");

                // Both amount labels show the same value in Brazilian currency format.
                txtAmount.setText(FormatHelper.getBrazilianCurrencyFormat(amount));
                txtTransactionAmount.setText(FormatHelper.getBrazilianCurrencyFormat(amount));

                String temp;
                // DEBIT always shows the one-installment debit label; credit shows the installment
                // count only when above one.
                if (paymentMethod == PaymentMethod.DEBIT)
                    temp = getString(R.string.ralvelio_a920_sdk_label_debit_in_one_installment);
                else if (installments > 1)
                    temp = getString(R.string.ralvelio_a920_sdk_label_credit_in_installments, installments);
                else
                    temp = getString(R.string.ralvelio_a920_sdk_label_credit_in_one_installment);

                txtPaymentType.setText(temp);
            }

            // Debit and withdrawal sales never offer manual entry, even when the parameters allow
            // it.
            if (!isManualEntryAllowed || paymentMethod == PaymentMethod.DEBIT || paymentMethod == PaymentMethod.CARD_WITHDRAWAL)
                btnManualTransaction.setVisibility(View.GONE);
            else
                btnManualTransaction.setVisibility(View.VISIBLE);

            txtPassword.setText("");
            txtPasswordInformation.setText("");

            // Caso o cartão já foi lido, deve seguir direto para transação *SE* NÃO for necessário informar a senha.
            // Se o cartão foi lido por inserção ou aproximação ou não foi lido, verificar os parâmetros do produto
            if (cardData != null) {
                // obtem as categorias restritivas do cartão privado
                List<BinProductCategory> privateLabelBinProductCategoties = getBinProductCategoriesPrivateLabel(cardData);

                // Se for private label, não permite a transação
                if (isPrivateLabel) {
                    // Without an open session here, the decline shows the result screen at once.
                    closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_message_error_transaction_not_allowed_for_the_card_bin), null);
                    return;
                }
                // The key index must be ready before any path below sends or encrypts.
                prepareAcquirerMasterKeyIndex();

                // Atualiza os parâmetros de produto com base nos dados do cartão
                updateTransactionParametersFromProductParameters(cardData);
                // Valida restrições dos parâmetros de produto com a transação
                boolean validateTransactionForProductParameters = validateTransactionForProductParameters();
                // The product parameters must have been applied first, since validation reads
                // them.
                if (!validateTransactionForProductParameters) {
                    closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_message_error_transaction_not_allowed_for_the_card_bin), null);
                    return;
                }

                // se for saque, valida se a categoria do bin permite saque
                if (paymentMethod == PaymentMethod.CARD_WITHDRAWAL &&
                        (privateLabelBinProductCategoties == null ||
                                !privateLabelBinProductCategoties.contains(BinProductCategory.CARD_WITHDRAW))) {
                    // A null category list blocks the withdrawal.
                    Log.i("PinbankPaxA920", "Cartao nao autorizado a fazer transação de saque.");
                    closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_internal_error_withdrawal_not_allowed), null);
                    return;

                    // Cartão tarja sem senha e não é do tipo EMV:
                }else if((this.cardData.getCaptureType() == CaptureType.MAGNETIC_STRIPE || this.cardData.getCaptureType() == CaptureType.MAGNETIC_STRIPE_FALLBACK) &&
                        (!cardData.isEmvCard() ? !cardData.isNeedPassword() : false)
                ){
                    // The ternary is true only for a non-EMV card that does not need a password;
                    // such a stripe card skips the pinpad and is sent as is.
                    Log.i("PinbankPaxA920", "Cartao Tarja sem senha.");
                    pinValidationType = PinValidationType.PIN_NOT_CAPTURED;
                    checkLastTransactionToContinue(false);
                    return;
                }
                else {
                    // Do contrario, deve ler o cartão. Para tanto, chama o GetCard do BC
                    Log.i("PinbankPaxA920", "Necessario iniciar BC para ler cartao."); // Nesse caso, não limpa os dados da transação
                }
            }else{
                // Do contrario, deve ler o cartão. Para tanto, chama o GetCard do BC
                Log.i("PinbankPaxA920", "Necessario iniciar BC para ler cartao.");
                // Limpa os estados da transação
                CardTransactionSingleton.reset();
            }
            // Reached for a pre-read card that still needs the pinpad and for no card at all; the
            // singleton reset above clears earlier state only in the second case.
            startBcProcessing();
        }
        else {
            // The toast uses this.fragment, which was set at the start of this method.
            Toast.makeText(getActivity(), this.fragment.getString(R.string.ralvelio_a920_sdk_message_error_building_view), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout holds all six panels that the steps above switch between.
        return inflater.inflate(R.layout.ralvelio_a920_sdk_fragment_transaction_card_processing, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Receives pinpad notifications, menus and PIN-capture events for the session it was created
     * with. UI changes are posted through runOnUiThread, and the visible panel decides how a
     * message is shown.
     */
    private class CallbackInterfacePinpad implements InterfaceUsuarioPinpad {

        @Override
        public void mensagemNotificacao(String mensagem, TipoNotificacao tipoNotificacao) {
            // Correcao do Pinpad: normaliza os espacos da mensagem
            mensagem = mensagem.trim().replaceAll("\\s+", " ");
            // Spaces are trimmed and runs of whitespace collapsed, so "  SENHA   BLOQUEADA "
            // becomes "SENHA BLOQUEADA"; the split "TRANSACAO APROVA DA" is then mapped to
            // "TRANSACAO APROVADA".
            if (mensagem.equalsIgnoreCase("TRANSACAO APROVA DA"))
                mensagem = "TRANSACAO APROVADA";
            final String messageText = mensagem;

            // Set on the calling thread before posting, so the flag is already in place when the
            // next command's callback runs.
            if (messageText.equalsIgnoreCase("SENHA BLOQUEADA")) {
                cardChipBlocked = true;
            }

            Log.i("PinbankPaxA920", "Notificacao texto: " + messageText);
            Log.i("PinbankPaxA920", "Notificacao tipo: " + tipoNotificacao.toString());

            // Notifications arriving before the activity is cached are logged only.
            if (fragmentActivity != null)
                fragmentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Order matters: the remove-card panel takes approved or denied messages,
                        // the password panel takes PIN warnings, card prompts show the get-card
                        // panel, and any other text shows on the processing panel.
                        if(rlRemoveCard.getVisibility() == View.VISIBLE){
                            if (messageText.equalsIgnoreCase("TRANSACAO APROVADA")) {
                                txtTitle.setText(getString(R.string.ralvelio_a920_sdk_label_approved));
                                imgFeedbackApproved.setVisibility(View.VISIBLE);
                                imgFeedbackDeclined.setVisibility(View.GONE);
                                txtRemoveCardCodAutoriz.setVisibility(View.VISIBLE);
                                // The authorization code is read from the host response, which is
                                // non-null on approval.
                                txtRemoveCardCodAutoriz.setText("Cod. de autorização:\n" + cardTransactionResponseData.getAuthorizationCode());
                                txtRemoveCardFeedback.setText("Retire o cartão");
                                txtTransactionStatus.setText("Transação aprovada");
                            }else if (messageText.equalsIgnoreCase("TRANSACAO NEGADA")) {
                                txtTitle.setText(getString(R.string.ralvelio_a920_sdk_label_declined));
                                imgFeedbackApproved.setVisibility(View.GONE);
                                imgFeedbackDeclined.setVisibility(View.VISIBLE);
                                txtRemoveCardCodAutoriz.setVisibility(View.GONE);
                                txtRemoveCardCodAutoriz.setText("");
                                txtRemoveCardFeedback.setText("Retire o cartão");
                                txtTransactionStatus.setText("Transação negada");
                            }
                        }else if(rlPassword.getVisibility() == View.VISIBLE){
                            // On the password panel only these two messages change the text; any
                            // other message leaves the panel as it is.
                            if(messageText.equalsIgnoreCase("SENHA INVALIDA")){
                                txtPasswordInformation.setText("SENHA INVÁLIDA");
                                txtPassword.setText("");
                            }else if(messageText.equalsIgnoreCase("PROX. ERRO BLOQUEIA SENHA")){
                                txtPasswordInformation.setText("PROX. ERRO BLOQUEIA SENHA");
                                txtPassword.setText("");
                            }
                        }else if (messageText.equalsIgnoreCase("INSIRA OU PASSE O CARTAO")
                                || messageText.equalsIgnoreCase("APROXIME, INSIRA OU PASSE CARTAO")) {
                            // While stripe is disabled or on a second attempt, the prompt from
                            // callBcGetCardDelayedProcessing stays unchanged.
                            if (!isMagneticStripeDisabled && !isGetCardSecondAttempt) {
                                txtTitle.setText(getString(R.string.ralvelio_a920_sdk_label_card));
                                rlProcessing.setVisibility(View.GONE);
                                rlPassword.setVisibility(View.GONE);
                                rlRemoveCard.setVisibility(View.GONE);
                                rlGetCard.setVisibility(View.VISIBLE);
                                llMenuBc.setVisibility(View.GONE);
                                rlPrinting.setVisibility(View.GONE);

                                if (isContactlessTransaction)
                                    imageViewCardReadingAction.setImageResource(R.drawable.ralvelio_a920_sdk_insert_contactless);
                                else if (isContactlessAllowed)
                                    imageViewCardReadingAction.setImageResource(R.drawable.ralvelio_a920_sdk_insert_swipe_contactless_card);
                                else
                                    imageViewCardReadingAction.setImageResource(R.drawable.ralvelio_a920_sdk_insert_swipe_card);
                            }
                        }else{
                            // Any other message replaces the processing text, so pinpad status
                            // messages show during long steps.
                            txtTitle.setText(getString(R.string.ralvelio_a920_sdk_label_processing));
                            rlProcessing.setVisibility(View.VISIBLE);
                            rlPassword.setVisibility(View.GONE);
                            rlRemoveCard.setVisibility(View.GONE);
                            rlGetCard.setVisibility(View.GONE);
                            llMenuBc.setVisibility(View.GONE);
                            rlPrinting.setVisibility(View.GONE);
                            txtProcessingDetail.setText(messageText);
                        }
                    }
                });
        }

        @Override
        public void menu(final Menu menu) {
            // A null menu declines with the menu error as detail.
            if(menu != null) {
                Log.i("PinbankPaxA920", "Menu: " + menu.obtemTituloMenu());

                if (fragmentActivity != null)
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
                            // Kept in a field so the list click listener can answer the pinpad
                            // after the user chooses.
                            menuBcCallback = menu.obtemMenuCallback();
                            BaseAdapter adapter = new MenuBcAdapter(getActivity(), R.layout.ralvelio_a920_sdk_item_menu, menu.obtemOpcoesMenu());
                            adapter.notifyDataSetChanged();
                            lvMenuBc.setAdapter(adapter);

                            lvMenuBc.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View viewClicked, int position, long id) {
                                    // The list position starts at 0 while the pinpad option
                                    // numbers start at 1, so the first row sends 1.
                                    if (menuBcCallback != null)
                                        menuBcCallback.informaOpcaoSelecionada(position + 1);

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
            }else{
                // The decline uses a null error code for the main text and the menu error as
                // detail.
                closeCommandAndShowResultDeclinedView(
                        BcErrorDescriptionHelper.getErrorDescription(null),
                        fragment.getString(R.string.ralvelio_a920_sdk_message_error_menu_bc)
                );
            }
        }

        @Override
        public void notificacaoCapturaPin(final NotificacaoCapturaPin notificacaoCapturaPin) {
            // Each notification moves to the password panel and updates its prompt and masked
            // digits; exceptions are only printed.
            try {
                if (notificacaoCapturaPin != null && fragmentActivity != null)
                    fragmentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Once set, the flag stays true, so goOnChip does not ask for a second
                            // PIN on contactless cards.
                            if (!passwordCaptured)
                                passwordCaptured = true;

                            if (rlPassword.getVisibility() != View.VISIBLE) {
                                txtTitle.setText(getString(R.string.ralvelio_a920_sdk_label_password));
                                rlPassword.setVisibility(View.VISIBLE);
                            }

                            // The message is trimmed before comparing, so trailing spaces do not
                            // stop a match.
                            final String capturePinMessage = notificacaoCapturaPin.obtemMensagemCapturaPin().trim();

                            Log.i("PinbankPaxA920", "Captura Pin: " + capturePinMessage);
                            Log.i("PinbankPaxA920", "Digitos Pin: " + notificacaoCapturaPin.obtemQuantidadeDigitosPin());

                            // Order matters: an invalid-PIN message is handled first, then a
                            // "senha:" prompt or the first notification of a command, then other
                            // text; an empty message only updates the masked digits.
                            if(capturePinMessage.equalsIgnoreCase("SENHA INVALIDA")){
                                txtPasswordInformation.setText("SENHA INVÁLIDA");
                                txtPassword.setText("");
                            }
                            else if (capturePinMessage.toLowerCase().contains("senha:") || needInitiateKeyboardListener) {
                                try {
                                    // The keypad listener is set on the internal PED, so each key
                                    // press also updates the on-screen mask through
                                    // CallbackInputPin.
                                    NeptuneLiteUser.getInstance().getDal(context).
                                            getPed(EPedType.INTERNAL).
                                            setInputPinListener(new CallbackInputPin());

                                    Log.i("PinbankPaxA920", "Iniciou listener do teclado..");
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }

                                // A blocked chip PIN changes only the prompt text; the PIN is
                                // still asked.
                                if (!cardChipBlocked)
                                    txtPasswordInformation.setText("DIGITE A SENHA:");
                                else
                                    txtPasswordInformation.setText("DIGITE A SENHA (BLOQUEADA):");

                                txtPassword.setText("");
                                txtProcessingDetail.setText("");
                                // Cleared so later notifications of the same command do not
                                // register the listener again unless their text asks for the PIN.
                                needInitiateKeyboardListener = false;
                            } else if (!capturePinMessage.equalsIgnoreCase(""))
                                txtPasswordInformation.setText(capturePinMessage);
                            else
                                txtPassword.setText(Utilities.STRINGS.padLeft(capturePinMessage, '*', notificacaoCapturaPin.obtemQuantidadeDigitosPin()));
                        }
                    });
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        @Override
        public void ledsProcessamentoContactless(LedsContactless ledsContactless) {
        }
    }

    /**
     * Mirrors PED key presses on screen: clear empties the masked text, and star or digit keys add
     * one asterisk. Other keys are only logged.
     */
    private class CallbackInputPin implements IPed.IPedInputPinListener{

        @Override
        public void onKeyEvent(EKeyCode eKeyCode) {
            // Clear removes all digits at once, so the mask is emptied instead of losing one
            // asterisk.
            if(eKeyCode == EKeyCode.KEY_CLEAR)
                txtPassword.setText("");
            else if((eKeyCode == EKeyCode.KEY_STAR)
                    || (eKeyCode == EKeyCode.KEY_0)
                    || (eKeyCode == EKeyCode.KEY_1)
                    || (eKeyCode == EKeyCode.KEY_2)
                    || (eKeyCode == EKeyCode.KEY_3)
                    || (eKeyCode == EKeyCode.KEY_4)
                    || (eKeyCode == EKeyCode.KEY_5)
                    || (eKeyCode == EKeyCode.KEY_6)
                    || (eKeyCode == EKeyCode.KEY_7)
                    || (eKeyCode == EKeyCode.KEY_8)
                    || (eKeyCode == EKeyCode.KEY_9)){

                txtPassword.setVisibility(View.VISIBLE);
                // The text grows by one asterisk per key, so four digits show "****".
                txtPassword.setText(txtPassword.getText() + "*");
            }

            Log.i("PinbankPaxA920", "OnKeyEvent: " + eKeyCode);
        }
    }

    /**
     * After printing, shows any printer error for two seconds, then asks contact chip cards to be
     * removed or shows the approved screen for other cards.
     */
    private static class HandlerPrintReceipt extends Handler {

        private final WeakReference<TransactionCardProcessingFragment> weakReference;

        HandlerPrintReceipt(TransactionCardProcessingFragment fragment) {
            this.weakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            final TransactionCardProcessingFragment fragment = this.weakReference.get();

            if (fragment != null) {
                // Only 0 counts as success; -1 left by an exception also shows the error text.
                if (fragment.retPrint != 0) {
                    fragment.txtPrinting.setText(PrinterErrorDescriptionHelper.printerStatusErrorCodeToString(fragment.retPrint));
                    fragment.txtPrinting.setTextColor(fragment.getResources().getColor(R.color.ralvelio_a920_sdk_printer_error));

                    // Se impressao deu erro, continua o fluxo depois de 2 segundos
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Only contact chip sales need card removal; swiped, manual and
                            // contactless sales go straight to the approved screen.
                            if (fragment.retGoOnChip != null
                                    && fragment.cardData.getCaptureType() != CaptureType.CONTACTLESS_EMV_CHIP
                                    && fragment.cardData.getCaptureType() != CaptureType.CONTACTLESS_MAGNETIC_STRIPE)
                                fragment.callBcRemoveCardProcessing(true);
                            else
                                fragment.closeCommandAndShowResultApprovedView();
                        }
                    }, 2000);
                } else {
                    // Depois que imprimiu, aguarda retirar o cartao...
                    if (fragment.retGoOnChip != null
                            && fragment.cardData.getCaptureType() != CaptureType.CONTACTLESS_EMV_CHIP
                            && fragment.cardData.getCaptureType() != CaptureType.CONTACTLESS_MAGNETIC_STRIPE)
                        fragment.callBcRemoveCardProcessing(true);
                    else
                        fragment.closeCommandAndShowResultApprovedView();
                }
            }
        }
    }

    /**
     * Runs after an advice attempt and always declines, because advices report a card refusal; its
     * own message replaces any error recorded by the advice worker.
     */
    private static class HandlerSendAdviceToHost extends Handler {

        private final WeakReference<TransactionCardProcessingFragment> weakReference;

        HandlerSendAdviceToHost(TransactionCardProcessingFragment fragment) {
            this.weakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            final TransactionCardProcessingFragment fragment = this.weakReference.get();

            if (fragment != null) {
                // No finish-chip result means the card refused in the first generate step;
                // otherwise it refused in the second.
                fragment.messageErrorAdditional = fragment.getString((fragment.retFinishChip == null) ? R.string.ralvelio_a920_sdk_message_error_denied_by_card_1st_generate_ac : R.string.ralvelio_a920_sdk_message_error_denied_by_card_2st_generate_ac);

                // Contactless cards go straight to the declined screen; contact cards are asked
                // for removal.
                if (fragment.cardData.getCaptureType() == CaptureType.CONTACTLESS_EMV_CHIP
                        || fragment.cardData.getCaptureType() == CaptureType.CONTACTLESS_MAGNETIC_STRIPE)
                    fragment.closeCommandAndShowResultDeclinedView(fragment.messageErrorAdditional, null);
                else
                    fragment.callBcRemoveCardProcessing(false);
            }
        }
    }

    /**
     * Runs after undoing the current sale. A chip sale without finish-chip runs finish-chip as
     * declined, a card refusal in finish-chip sends an advice, and any other case declines with
     * the processing error, asking for card removal on contact cards.
     */
    private static class HandlerSendUndoToHost extends Handler {
        private final WeakReference<TransactionCardProcessingFragment> weakReference;

        HandlerSendUndoToHost(TransactionCardProcessingFragment transactionSaleCardProcessingFragment) {
            weakReference = new WeakReference<>(transactionSaleCardProcessingFragment);
        }

        @Override
        public void handleMessage(final Message msg) {
            TransactionCardProcessingFragment fragment = this.weakReference.get();
            if (fragment != null) {
                Log.e("PinbankPaxA920", "Transacao desfeita.");
                // Non-chip sales have no chip step left and decline at once.
                if (fragment.retGoOnChip != null) {
                    // Finish-chip has not run, so it is run now, and undoSent makes it use the
                    // undo finish code.
                    if (fragment.retFinishChip == null) {
                        fragment.callBcFinishChipProcessing(EntradaComandoFinishChip.ResultadoComunicacaoAdquirente.TRANSACAO_NEGADA);
                    } else if (!fragment.successFinishChip) {
                        // The card refused in finish-chip, so that refusal is reported to the host
                        // as an advice.
                        fragment.sendAdviceToHost();
                    } else {
                        // Finish-chip approved but the host approval was undone, so the sale is
                        // declined with the processing error.
                        fragment.messageErrorAdditional = fragment.getString(R.string.ralvelio_a920_sdk_message_error_processing_transaction);

                        if (fragment.cardData.getCaptureType() == CaptureType.CONTACTLESS_EMV_CHIP ||
                                fragment.cardData.getCaptureType() == CaptureType.CONTACTLESS_MAGNETIC_STRIPE) {
                            fragment.closeCommandAndShowResultDeclinedView(fragment.messageErrorAdditional, null);
                        } else {
                            fragment.callBcRemoveCardProcessing(false);
                        }
                    }
                } else {
                    // Stripe, contactless stripe and manual sales end here.
                    String messageError = fragment.getString(R.string.ralvelio_a920_sdk_message_error_processing_transaction);
                    fragment.closeCommandAndShowResultDeclinedView(messageError, null);
                }
            }
        }
    }

    /**
     * Runs once per transaction send. A contactless sale answered with "65" or "A0" is read again
     * with contactless off; otherwise the terminal clock may be set from the host time, and the
     * flow goes to the undo or to finishTransactionProcessing.
     */
    private static class HandlerSendTransactionToHost extends Handler {
        private final WeakReference<TransactionCardProcessingFragment> weakReference;

        HandlerSendTransactionToHost(TransactionCardProcessingFragment transactionSaleCardProcessingFragment) {
            weakReference = new WeakReference<>(transactionSaleCardProcessingFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            TransactionCardProcessingFragment fragment = this.weakReference.get();
            if (fragment != null) {
                // Contactless answered with "65" or "A0": read the card again with contactless disabled
                if (fragment.isContactlessTransaction) {
                    // A null response code means no ValidationException was raised, so no re-read
                    // happens.
                    if (fragment.acquirerResponseCode != null) {
                        // Contactless is turned off and get-card runs in the current session;
                        // processGetCardSuccess marks a chip read after "A0" with the
                        // reading-error capture type.
                        if (fragment.acquirerResponseCode.equals("65") || fragment.acquirerResponseCode.equals("A0")) {
                            fragment.isContactlessAllowed = false;
                            fragment.isContactlessTransaction = false;
                            fragment.callBcGetCardProcessing();
                            return;
                        }
                    }
                }

                // A host timestamp of 0 leaves the terminal clock unchanged.
                if (fragment.cardTransactionResponseData != null && fragment.cardTransactionResponseData.getHostTimestamp() != 0) {
                    TerminalHelper.setDateTime(fragment.context, fragment.cardTransactionResponseData.getHostTimestamp());
                }

                // The undo is sent without EMV tags; finish-chip and advice follow from
                // HandlerSendUndoToHost.
                if (fragment.needUndoTransaction) {
                    fragment.sendUndoToHost(null);
                } else {
                    fragment.finishTransactionProcessing();
                }
            }
        }
    }
}
