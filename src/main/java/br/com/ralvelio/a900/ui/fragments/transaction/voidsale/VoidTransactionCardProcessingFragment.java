/*
 * Voids a card sale on the terminal. It reads the card again through the pinpad library, checks
 * that it is the card of the original sale, optionally encrypts part of the PAN, sends the
 * cancellation to the host on a worker thread, prints the merchant receipt and then replaces
 * itself with an approved or declined result fragment. Control passes through callbacks: open
 * leads to getCard, whose result picks a table reload, a contactless retry, a fallback swipe,
 * manual entry or prepareTransactionParameters. That method leads to encryption or straight to
 * sendVoidToHost, and two Handlers bring worker-thread results back to the thread that created the
 * fragment. The instance fields are the state those callbacks share, and a non-null openCommand
 * marks a pinpad session that the closeCommand methods abort and close before moving on.
 */
package br.com.ralvelio.a900.ui.fragments.transaction.voidsale;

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
import br.com.ralvelio.a900.enums.Brand;
import br.com.ralvelio.a900.enums.CaptureType;
import br.com.ralvelio.a900.enums.EncryptionKeyType;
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
import br.com.ralvelio.a900.internal.exceptions.ValidationException;
import br.com.ralvelio.a900.internal.helpers.BinProductHelper;
import br.com.ralvelio.a900.internal.helpers.ConversionHelper;
import br.com.ralvelio.a900.internal.helpers.EncryptionKeyHelper;
import br.com.ralvelio.a900.internal.models.EncryptionKey;
import br.com.ralvelio.a900.internal.processors.CancelTransactionProcessor;
import br.com.ralvelio.a900.internal.singletons.ParametersSingleton;
import br.com.ralvelio.a900.printer.general.VoidCardSalePrinterReceiptHelper;
import br.com.ralvelio.a900.printer.ticket.TicketLogPrinterReceiptHelper;
import br.com.ralvelio.a900.root.RalvelioSdk;
import br.com.ralvelio.a900.root.RalvelioSdkException;
import br.com.ralvelio.a900.ui.dialogs.ManualEntryCardDialog;
import br.com.ralvelio.a900.ui.fragments.RalvelioFragment;
import br.com.ralvelio.a900.util.HexUtil;
import br.com.ralvelio.a900.util.Utilities;
import br.com.ralvelio.a900.util.XorUtil;
import br.com.ralvelio.a900.vo.CardData;
import br.com.ralvelio.a900.vo.TransactionData;
import br.com.ralvelio.a900.vo.request.CancelTransactionRequestData;
import br.com.ralvelio.a900.vo.response.CancelTransactionResponseData;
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
 * Relies on the base fragment for getSdk and replaceFragmentWithAnimation. It expects the
 * arguments SALE_DATA (a TransactionData), and optionally CANCELLATION_PASSWORD and AMOUNT.
 */
public class VoidTransactionCardProcessingFragment extends RalvelioFragment {

    /*############################## CONSTANTS ##############################*/

    private static final String TAG = "PinbankPaxA920";

    /*############################## FIELDS ##############################*/

    private final HandlerSendVoidToHost handlerSendVoidToHost = new HandlerSendVoidToHost(this);

    /**
     * This handler and the one above are built with the no-argument Handler constructor during
     * field initialization. Each is therefore bound to the looper of the thread that instantiates
     * the fragment. The worker threads in sendVoidToHost and printReceipt post one empty message
     * to them, so the follow-up UI work runs on that thread instead of the worker.
     */
    private final HandlerPrintReceipt handlerPrintReceipt = new HandlerPrintReceipt(this);

    /**
     * These four are cached in onActivityCreated and read later by callbacks. They stay null if
     * the fragment never reaches that method.
     */
    private Context context;
    private FragmentActivity fragmentActivity;
    private Fragment fragment;
    private FragmentManager fragmentManager;

    /**
     * Non-null once this fragment has opened the pinpad. The three closeCommand methods test it to
     * decide whether to abort and close before going on. encryptCard reopens the pinpad when
     * closeCommandAndStartSendTransaction has set it back to null.
     */
    private EntradaComandoOpen openCommand;
    private CancelTransactionRequestData voidRequestData;
    /**
     * The host reply, set only when processor.execute returns normally. It is read by the send
     * handler for the host clock, by printReceipt, and is passed to the approved screen.
     */
    private CancelTransactionResponseData voidResponseData;
    /**
     * Detail text for the declined screen, written by the catch blocks of sendVoidToHost and
     * printReceipt.
     */
    private String messageErrorAdditional;
    /**
     * Becomes true only after the host call returns without throwing. It chooses printing over
     * decline and picks the remove-card prompt text.
     */
    private boolean approved;
    private AcessoFuncoesPinpad device;
    /**
     * Amount put in the void request: the AMOUNT argument converted by ConversionHelper when it is
     * above zero, otherwise the original sale's amount.
     */
    private long amount;
    private CaptureType captureType;
    /**
     * Holds the truncated track 2 when the PAN is encrypted and the full track 2 otherwise, as
     * chosen in prepareTransactionParameters.
     */
    private String track2;
    /**
     * The two encrypted blocks from callBcEncryptBuffer joined together, or null when the PAN is
     * not encrypted.
     */
    private String encryptedPartCardNumber;
    /**
     * Key slot used for the encryption command and sent in the request. It comes from the session,
     * or is fixed at 24 in prepareTransactionParameters, and it keeps its previous value (0 at
     * first) if the session lookup throws.
     */
    private int acquirerMasterKeyIndex;
    private String cancellationPassword;
    /**
     * Set in onActivityCreated from the sale's brand. It fixes the key slot and skips PAN
     * encryption.
     */
    private boolean isPrivateLabel;
    /**
     * True only when the original sale was keyed by hand. Both handlers then skip the remove-card
     * step.
     */
    private boolean manualCardEntry = false;
    /**
     * Allows the expired-tables branch to reload tables once only. A second TABELAS_EXPIRADAS
     * result goes to the declined screen instead of looping.
     */
    private boolean expiredTablesLoaded;
    /**
     * Set after a contactless-specific getCard error. The retry then disallows contactless and
     * shows the contactless-error prompt.
     */
    private boolean contactlessReadingError;
    /**
     * Guards the hardware back key. It is true only from the start of a getCard request until its
     * callback fires.
     */
    private boolean canAbortOperation;
    /**
     * Printer status returned by the receipt helper. It starts at -1, so a print attempt that
     * throws leaves a nonzero value and the print-error path runs.
     */
    private int retPrint = -1;
    /**
     * Marks an abort requested while getCard was running, so its callback reports the abort
     * instead of describing ERRO_INTERNO. It is cleared once used.
     */
    private boolean operationCancelled;
    /**
     * True while a getCard request is outstanding. abortOperation uses it to leave the reporting
     * to that request's callback.
     */
    private boolean bcCallStarted;
    private TransactionData transactionData;
    /**
     * The card read for the void, from getCard, the fallback swipe or the manual dialog. Its PAN
     * is compared with the sale's card number before anything is sent.
     */
    private CardData cardData;

    // Componentes da tela.
    private RelativeLayout rlGetCard;
    private RelativeLayout rlProcessing;
    private RelativeLayout rlRemoveCard;
    private RelativeLayout rlPrinting;
    private TextView txtProcessingDetail;
    private TextView txtRemoveCardFeedback;
    private TextView txtTransactionStatus;
    private TextView txtPrinting;
    private TextView txtGetCardText;
    private ImageView imgFeedbackApproved;
    private ImageView imgFeedbackDeclined;
    private ImageView imageViewCardReadingAction;
    private ListView lvMenuBc;
    private TextView txtMenuBcTitle;
    private LinearLayout llMenuBc;
    private TextView txtTitle;

    /**
     * Callback of the menu currently shown. A tapped row is reported through it.
     */
    private Menu.MenuCallback menuBcCallback;

    /*############################## METHODS ##############################*/

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.ralvelio_a920_sdk_fragment_transaction_card_void_processing, container, false);
    }

    /**
     * Does all view wiring and starts the flow. txtTitle is looked up in the activity rather than
     * in this fragment's view, so it must exist in the host layout.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.fragment = this;
        this.fragmentActivity = this.getActivity();

        View view = this.fragment.getView();
        this.fragmentManager = this.fragment.getFragmentManager();
        this.context = this.getContext();

        this.device = RalvelioSdk.getInstance().getDevice();
        // If the view or the manager is missing, a toast is shown and nothing else starts, so the
        // pinpad is never opened.
        if (view == null || this.fragmentManager == null) {
            Toast.makeText(this.getActivity(), this.fragment.getString(R.string.ralvelio_a920_sdk_message_error_building_view), Toast.LENGTH_SHORT).show();
            return;
        }

        // The view has to hold focus for its key listener to receive the back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Key-down of BACK is always consumed here. It aborts only while canAbortOperation
                // is true, so at other stages pressing back does nothing visible.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    if (VoidTransactionCardProcessingFragment.this.canAbortOperation) {
                        VoidTransactionCardProcessingFragment.this.abortOperation();
                    }
                    return true;
                }
                return false;
            }
        });

        // Trata o titulo da tela.
        this.txtTitle = fragmentActivity.findViewById(R.id.txtTitle);
        this.txtTitle.setText(this.getString(R.string.ralvelio_a920_sdk_label_void));

        // Trata o botao voltar.
        final Button btnBack = (Button) view.findViewById(R.id.btnBack);
        // Unlike the back key, the on-screen button calls abortOperation at any stage, without
        // checking canAbortOperation.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VoidTransactionCardProcessingFragment.this.abortOperation();
            }
        });

        // Pos BC.
        this.rlGetCard = (RelativeLayout) view.findViewById(R.id.rlGetCard);
        this.rlProcessing = (RelativeLayout) view.findViewById(R.id.rlProcessing);
        this.rlRemoveCard = (RelativeLayout) view.findViewById(R.id.rlRemoveCard);
        this.rlPrinting = (RelativeLayout) view.findViewById(R.id.rlPrinting);
        this.txtProcessingDetail = (TextView) view.findViewById(R.id.txtProcessingDetail);
        this.txtRemoveCardFeedback = (TextView) view.findViewById(R.id.txtRemoveCardFeedback);
        this.txtTransactionStatus = (TextView) view.findViewById(R.id.txtTransactionStatus);
        this.txtPrinting = (TextView) view.findViewById(R.id.txtPrinting);
        this.txtGetCardText = (TextView) view.findViewById(R.id.txtGetCardText);
        this.imgFeedbackApproved = (ImageView) view.findViewById(R.id.imgFeedbackApproved);
        this.imgFeedbackDeclined = (ImageView) view.findViewById(R.id.imgFeedbackDeclined);

        this.llMenuBc = (LinearLayout) view.findViewById(R.id.llMenuBc);
        this.txtMenuBcTitle = (TextView) view.findViewById(R.id.txtMenuBcTitle);
        this.lvMenuBc = (ListView) view.findViewById(R.id.lvMenuBc);

        this.imageViewCardReadingAction = view.findViewById(R.id.imageViewCardReadingAction);

        Bundle arguments = getArguments();
        if (arguments != null) {
            this.transactionData = (TransactionData) arguments.getSerializable("SALE_DATA");
            this.cancellationPassword = arguments.getString("CANCELLATION_PASSWORD");
            double doubleAmount = arguments.getDouble("AMOUNT", 0);
            // With AMOUNT absent, the default 0 keeps the sale's stored amount, and any positive
            // value replaces it. Only this field feeds the request; getCard still gets the sale's
            // own amount.
            this.amount = doubleAmount > 0 ? ConversionHelper.currencyAmountToLong(doubleAmount) : this.transactionData.getAmount();
            this.captureType = this.transactionData.getCaptureType();

            // Five brands mark the sale as private label. The flag later forces key slot 24, skips
            // PAN encryption and is sent in the request.
            if (this.transactionData.getBrand() == Brand.TICKET_LOG || this.transactionData.getBrand() == Brand.GOOD_CARD ||
                    this.transactionData.getBrand() == Brand.REPOM || this.transactionData.getBrand() == Brand.COMPRE_MAX ||
                    this.transactionData.getBrand() == Brand.MAXXVAN) {
                this.isPrivateLabel = true;
            }

            // The processing panel is shown first and the others are hidden. The pinpad's own
            // prompts switch panels later through CallbackInterfacePinpad.
            this.rlGetCard.setVisibility(View.GONE);
            this.rlProcessing.setVisibility(View.VISIBLE);
            this.rlRemoveCard.setVisibility(View.GONE);
            this.rlPrinting.setVisibility(View.GONE);
            this.llMenuBc.setVisibility(View.GONE);

            // A sale that was keyed by hand is voided by keying the card again. The dialog opens
            // without opening the pinpad, so openCommand stays null and the later close steps go
            // straight on.
            if (this.transactionData.getCaptureType() == CaptureType.MANUAL_CARD_ENTRY) {
                this.manualCardEntry = true;
                // Se a captura e manual, exibe a tela com o dialog.
                ManualEntryCardDialog manualCardDialog = new ManualEntryCardDialog(this.fragmentActivity, this.manualEntryDialogListener, false, false, true, null);
                manualCardDialog.show();
            } else {
                this.startBcProcessing();
            }

        } else {
            // Without arguments there is no sale to void, so the declined screen is shown at once.
            // openCommand is still null here, so no pinpad close is attempted.
            this.closeCommandAndShowResultDeclinedView(this.getString(R.string.ralvelio_a920_sdk_message_error_general_error), null);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Sends abort to the pinpad first. While getCard is in flight its callback will still fire, so
     * only operationCancelled is set and that callback shows the abort. Otherwise nothing else
     * would report it, so the declined screen is shown here. If abort throws, the declined screen
     * is shown anyway.
     */
    private void abortOperation() {
        try {
            this.device.abort();
            if (this.bcCallStarted) {
                this.operationCancelled = true;
            } else {
                this.closeCommandAndShowResultDeclinedView(BcErrorDescriptionHelper.getErrorDescription(CodigosRetorno.OPERACAO_ABORTADA), null);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            this.closeCommandAndShowResultDeclinedView(BcErrorDescriptionHelper.getErrorDescription(CodigosRetorno.OPERACAO_ABORTADA), null);
        }
    }

    /**
     * Opens the pinpad with CallbackInterfacePinpad as the receiver of prompts and menus, then
     * starts getCard once open succeeds. openCommand is assigned before open is called, so a
     * failed open still goes through abort and close on its way to the declined screen.
     */
    private void startBcProcessing() {
        try {
            // Abre o pinpad.
            this.openCommand = new EntradaComandoOpen(new CallbackInterfacePinpad());
            this.device.open(this.openCommand, new EntradaComandoOpen.OpenCallback() {
                @Override
                public void comandoOpenEncerrado(CodigosRetorno resultadoOperacao) {
                    if (resultadoOperacao == CodigosRetorno.OK) {
                        Log.i(TAG, "Comando Open Ok.");
                        Log.i(TAG, "Iniciando Get Card.");
                        VoidTransactionCardProcessingFragment.this.callBcGetCardProcessing();
                    } else {
                        Log.e(TAG, "Erro no comando Open: " + resultadoOperacao);
                        VoidTransactionCardProcessingFragment.this
                                .closeCommandAndShowResultDeclinedView(VoidTransactionCardProcessingFragment.this.getString(R.string.ralvelio_a920_sdk_message_error_general_error), null);
                    }
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
            this.closeCommandAndShowResultDeclinedView(this.getString(R.string.ralvelio_a920_sdk_message_error_general_error), null);
        }
    }

    /**
     * Builds and sends the getCard request. It can run more than once, after a table reload and
     * after a contactless error. Each run recomputes the prompt, the image and the contactless
     * permission from the current fields.
     */
    private void callBcGetCardProcessing() {
        try {
            this.canAbortOperation = true;
            EntradaComandoGetCard.Builder getCardBuilder = new EntradaComandoGetCard.Builder(new Date());
            // Acquirer index and tables version come from the SDK session, and the amount is the
            // sale's stored amount. The transaction-type byte 32 is passed unchanged.
            getCardBuilder.informaIndiceAdquirente(this.getSdk().getSession(this.context).getAcquirerId());
            getCardBuilder.informaValorTotal(this.transactionData.getAmount());
            getCardBuilder.informaTimestamp(this.getSdk().getTablesVersion(this.context));
            getCardBuilder.informaTipoTransacao((byte) 32);

            // List given to informaTipoAplicacao: 99 alone for private-label brands, otherwise 2
            // for a debit sale and 1 for any other payment method.
            List<Integer> acquirers = new ArrayList<>();
            // Here the brand test is CardHelper.isPrivateLabel, not the isPrivateLabel field set
            // in onActivityCreated.
            if (CardHelper.isPrivateLabel(this.transactionData.getBrand())) {
                acquirers.add(Integer.valueOf(99));
                this.imageViewCardReadingAction.setImageResource(R.drawable.ralvelio_a920_sdk_insert_swipe_card);
                getCardBuilder.informaPermiteCtls(false);
                this.txtGetCardText.setText(GetCardTextHelper.buildGetCardText(this.context));
            } else {
                // Three prompt cases. A contactless sale with no previous contactless error allows
                // tapping. After a contactless error, tapping is disallowed and the error text is
                // shown. Anything else gets the insert-or-swipe text.
                if ((this.transactionData.getCaptureType() == CaptureType.CONTACTLESS_EMV_CHIP ||
                        this.transactionData.getCaptureType() == CaptureType.CONTACTLESS_MAGNETIC_STRIPE) && !this.contactlessReadingError) {
                    this.txtGetCardText.setText(this.context.getString(R.string.ralvelio_a920_sdk_message_get_card_contactless));
                    this.imageViewCardReadingAction.setImageResource(R.drawable.ralvelio_a920_sdk_insert_contactless);
                    getCardBuilder.informaPermiteCtls(true);
                } else if (this.contactlessReadingError) {
                    this.txtGetCardText.setText(this.getString(R.string.ralvelio_a920_sdk_message_contactless_reading_error));
                    this.imageViewCardReadingAction.setImageResource(R.drawable.ralvelio_a920_sdk_insert_swipe_card);
                    getCardBuilder.informaPermiteCtls(false);
                } else {
                    this.txtGetCardText.setText(GetCardTextHelper.buildGetCardText(this.context));
                    this.imageViewCardReadingAction.setImageResource(R.drawable.ralvelio_a920_sdk_insert_swipe_card);
                    getCardBuilder.informaPermiteCtls(false);
                }
                acquirers.add(this.transactionData.getPaymentMethod() == PaymentMethod.DEBIT ? Integer.valueOf(2) : Integer.valueOf(1));
            }

            getCardBuilder.informaTipoAplicacao(acquirers);
            // Set just before the request so that an abort from now on waits for this callback
            // instead of showing its own result.
            this.bcCallStarted = true;
            this.device.getCard(getCardBuilder.build(), new EntradaComandoGetCard.GetCardCallback() {
                @Override
                public void comandoGetCardEncerrado(SaidaComandoGetCard saida) {
                    try {
                        // Both flags are cleared first, so any later back press is ignored and a
                        // later abort reports directly.
                        VoidTransactionCardProcessingFragment.this.bcCallStarted = false;
                        VoidTransactionCardProcessingFragment.this.canAbortOperation = false;
                        if (saida.obtemResultadoOperacao() == CodigosRetorno.OK) {
                            String errorMessage = null;
                            // A sale captured contactless must be voided by tap. If no contactless
                            // error has occurred and the card was inserted or swiped instead, the
                            // void is refused with the invalid-entry-mode message.
                            if ((VoidTransactionCardProcessingFragment.this.transactionData.getCaptureType() == CaptureType.CONTACTLESS_EMV_CHIP ||
                                    VoidTransactionCardProcessingFragment.this.transactionData.getCaptureType() == CaptureType.CONTACTLESS_MAGNETIC_STRIPE) &&
                                    !VoidTransactionCardProcessingFragment.this.contactlessReadingError &&
                                    (saida.obtemTipoCartaoLido() == SaidaComandoGetCard.TipoCartaoLido.EMV_COM_CONTATO || saida.obtemTipoCartaoLido() == SaidaComandoGetCard.TipoCartaoLido.MAGNETICO)) {
                                Log.i(TAG, "Transacao contactless, e usuario passou ou inseriu o cartao.");
                                errorMessage = VoidTransactionCardProcessingFragment.this.getString(R.string.ralvelio_a920_sdk_message_error_invalid_entry_mode);
                            } else {
                                // The CardData constructor can throw CardValidationException. Its
                                // message is shown by the catch at the end of this callback.
                                VoidTransactionCardProcessingFragment.this.cardData = new CardData(VoidTransactionCardProcessingFragment.this.context, saida.obtemDadosCartao(), saida.obtemTipoCartaoLido());
                                String transactionCardNumber = VoidTransactionCardProcessingFragment.this.transactionData.getCardNumber();
                                String voidCardNumber = VoidTransactionCardProcessingFragment.this.cardData.getPan();

                                Log.i(TAG, "Comando GetCard Ok.");

                                // The "invalid card number" message is used only when both numbers
                                // are empty. Every other case, including just one being empty, is
                                // settled by CardHelper.isSameCard.
                                if (Utilities.STRINGS.isNullOrEmpty(transactionCardNumber) && Utilities.STRINGS.isNullOrEmpty(voidCardNumber)) {
                                    errorMessage = VoidTransactionCardProcessingFragment.this.fragment.getString(R.string.ralvelio_a920_sdk_message_error_invalid_card_number_original_transaction);
                                } else if (!CardHelper.isSameCard(transactionCardNumber, voidCardNumber)) {
                                    errorMessage = VoidTransactionCardProcessingFragment.this.fragment.getString(R.string.ralvelio_a920_sdk_message_error_different_card_number);
                                } else if ((saida.obtemTipoCartaoLido() == SaidaComandoGetCard.TipoCartaoLido.MAGNETICO || saida.obtemTipoCartaoLido() == SaidaComandoGetCard.TipoCartaoLido.TARJA_SEM_CONTATO)
                                        && VoidTransactionCardProcessingFragment.this.cardData.isEmvCard()) {
                                    errorMessage = VoidTransactionCardProcessingFragment.this.fragment.getString(R.string.ralvelio_a920_sdk_message_error_pass_mag_with_chip);
                                } else {
                                    VoidTransactionCardProcessingFragment.this.prepareTransactionParameters();
                                }
                            }

                            if (errorMessage != null) {
                                VoidTransactionCardProcessingFragment.this.closeCommandAndShowResultDeclinedView(errorMessage, null);
                            }
                        } else {
                            String description = null;
                            // Expired tables get one reload and one getCard retry. Any later
                            // expiry result falls to the else below and ends the flow.
                            if (saida.obtemResultadoOperacao() == CodigosRetorno.TABELAS_EXPIRADAS) {
                                if (!VoidTransactionCardProcessingFragment.this.expiredTablesLoaded) {
                                    VoidTransactionCardProcessingFragment.this.rlProcessing.setVisibility(View.VISIBLE);
                                    VoidTransactionCardProcessingFragment.this.rlRemoveCard.setVisibility(View.GONE);
                                    VoidTransactionCardProcessingFragment.this.rlGetCard.setVisibility(View.GONE);
                                    VoidTransactionCardProcessingFragment.this.rlPrinting.setVisibility(View.GONE);
                                    VoidTransactionCardProcessingFragment.this.llMenuBc.setVisibility(View.GONE);
                                    VoidTransactionCardProcessingFragment.this.txtProcessingDetail.setText(VoidTransactionCardProcessingFragment.this.getString(R.string.ralvelio_a920_sdk_message_loading_tables));
                                    try {
                                        Log.i("TablesDate - Table Load", RalvelioSdk.getInstance().getTablesVersion(context));

                                        // Table load arguments come from the SDK: acquirer index,
                                        // tables version, AID tables and CAPK tables, with null as
                                        // the last argument.
                                        EntradaComandoTableLoad entradaComandoTableLoad = new EntradaComandoTableLoad(
                                                RalvelioSdk.getInstance().getAcquirerIdIndex(VoidTransactionCardProcessingFragment.this.context),
                                                RalvelioSdk.getInstance().getTablesVersion(VoidTransactionCardProcessingFragment.this.context),
                                                RalvelioSdk.getInstance().getAidTables(VoidTransactionCardProcessingFragment.this.context),
                                                RalvelioSdk.getInstance().getCapkTables(VoidTransactionCardProcessingFragment.this.context),
                                                null);
                                        VoidTransactionCardProcessingFragment.this.device.tableLoad(entradaComandoTableLoad, new EntradaComandoTableLoad.TableLoadCallback() {
                                            @Override
                                            public void comandoTableLoadEncerrado(CodigosRetorno resultadoOperacao) {
                                                // The flag is set before the result is checked, so
                                                // neither a success nor a failure can trigger a
                                                // second reload.
                                                VoidTransactionCardProcessingFragment.this.expiredTablesLoaded = true;
                                                if (resultadoOperacao == CodigosRetorno.OK) {
                                                    VoidTransactionCardProcessingFragment.this.callBcGetCardProcessing();
                                                } else {
                                                    VoidTransactionCardProcessingFragment.this.closeCommandAndShowResultDeclinedView(BcErrorDescriptionHelper.getErrorDescription(resultadoOperacao), null);
                                                }
                                            }
                                        });
                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                        description = BcErrorDescriptionHelper.getErrorDescription(CodigosRetorno.ERRO_GRAVACAO_TABELAS);
                                        VoidTransactionCardProcessingFragment.this.closeCommandAndShowResultDeclinedView(description, null);
                                    }
                                } else {
                                    description = BcErrorDescriptionHelper.getErrorDescription(saida.obtemResultadoOperacao());
                                    VoidTransactionCardProcessingFragment.this.closeCommandAndShowResultDeclinedView(description, null);
                                }
                            } else if (saida.obtemResultadoOperacao() == CodigosRetorno.CARTAO_MUDO ||
                                    saida.obtemResultadoOperacao() == CodigosRetorno.CARTAO_SEM_APLICACAO ||
                                    saida.obtemResultadoOperacao() == CodigosRetorno.ERRO_COMUNICACAO_CARTAO) {
                                Log.e(TAG, "Erro de fallback: " + saida.obtemResultadoOperacao());
                                VoidTransactionCardProcessingFragment.this.callBcCheckEventFallback();
                            } else if (saida.obtemResultadoOperacao() == CodigosRetorno.CTLSS_SEM_APLICACAO ||
                                    saida.obtemResultadoOperacao() == CodigosRetorno.CTLSS_COM_PROBLEMAS ||
                                    saida.obtemResultadoOperacao() == CodigosRetorno.ERRO_COMUNICACAO_CTLSS ||
                                    saida.obtemResultadoOperacao() == CodigosRetorno.CTLSS_INVALIDADO ||
                                    saida.obtemResultadoOperacao() == CodigosRetorno.CTLSS_APLICACAO_NAO_SUPORTADA ||
                                    saida.obtemResultadoOperacao() == CodigosRetorno.CTLSS_MUDA_INTERFACE) {
                                Log.e(TAG, "Erro no comando GetCard: " + saida.obtemResultadoOperacao());
                                VoidTransactionCardProcessingFragment.this.contactlessReadingError = true;
                                VoidTransactionCardProcessingFragment.this.callBcGetCardProcessing();
                            } else if (VoidTransactionCardProcessingFragment.this.operationCancelled && (saida.obtemResultadoOperacao() == CodigosRetorno.ERRO_INTERNO)) {
                                Log.e(TAG, "Erro no comando GetCard: " + saida.obtemResultadoOperacao());
                                VoidTransactionCardProcessingFragment.this.operationCancelled = false;
                                description = BcErrorDescriptionHelper.getErrorDescription(CodigosRetorno.OPERACAO_ABORTADA);
                                VoidTransactionCardProcessingFragment.this.closeCommandAndShowResultDeclinedView(description, null);
                            } else {
                                Log.e(TAG, "Erro no comando GetCard: " + saida.obtemResultadoOperacao());
                                description = BcErrorDescriptionHelper.getErrorDescription(saida.obtemResultadoOperacao());
                                VoidTransactionCardProcessingFragment.this.closeCommandAndShowResultDeclinedView(description, null);
                            }
                        }
                    } catch (CardValidationException e) {
                        VoidTransactionCardProcessingFragment.this.closeCommandAndShowResultDeclinedView(e.getMessage(), null);
                    } catch (Throwable e) {
                        e.printStackTrace();
                        VoidTransactionCardProcessingFragment.this.closeCommandAndShowResultDeclinedView(VoidTransactionCardProcessingFragment.this.getString(R.string.ralvelio_a920_sdk_message_error_general_error), null);
                    }
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
            this.closeCommandAndShowResultDeclinedView(this.getString(R.string.ralvelio_a920_sdk_message_error_general_error), null);
        }
    }

    /**
     * Shows the swipe prompt and waits only for a magnetic-stripe event. A good swipe leads to the
     * same card checks as getCard, and read problems open the manual-entry dialog in its fallback
     * form. Any other result code takes neither branch and leaves the screen unchanged.
     */
    private void callBcCheckEventFallback() {
        try {
            this.rlProcessing.setVisibility(View.GONE);
            this.rlRemoveCard.setVisibility(View.GONE);
            this.rlGetCard.setVisibility(View.VISIBLE);
            this.llMenuBc.setVisibility(View.GONE);
            this.rlPrinting.setVisibility(View.GONE);
            this.txtTitle.setText(this.getString(R.string.ralvelio_a920_sdk_label_card));
            this.txtGetCardText.setText(this.getString(R.string.ralvelio_a920_sdk_message_magstripe_fallback).toUpperCase());
            this.imageViewCardReadingAction.setImageResource(R.drawable.ralvelio_a920_sdk_swipe_card);

            List<EntradaComandoCheckEvent.Eventos> listaEventos = new ArrayList<>();
            listaEventos.add(EntradaComandoCheckEvent.Eventos.VERIFICA_PASSAGEM_CARTAO_MAGNETICO);
            EntradaComandoCheckEvent entradaComandoCheckEvent = new EntradaComandoCheckEvent(listaEventos);

            this.device.checkEvent(entradaComandoCheckEvent, new EntradaComandoCheckEvent.CheckEventCallback() {
                @Override
                public void eventoRecebido(SaidaComandoCheckEvent saida) {
                    if (saida.obtemResultadoOperacao() == CodigosRetorno.OK) {
                        if (saida.obtemEventoOcorrido() == SaidaComandoCheckEvent.EventoOcorrido.CARTAO_MAG_LIDO) {
                            // A swipe counts only when it has a non-empty track 2. Otherwise the
                            // manual-entry dialog is offered instead.
                            if (saida.obtemDadosCartao() != null && !Utilities.STRINGS.isNullOrEmpty(saida.obtemDadosCartao().obtemTrilha2())) {
                                try {
                                    // Track 1, 2 and 3 are kept and the capture type is fixed to
                                    // MAGNETIC_STRIPE_FALLBACK. A validation failure ends the flow
                                    // with the exception's message.
                                    VoidTransactionCardProcessingFragment.this.cardData = new CardData(VoidTransactionCardProcessingFragment.this.context, saida.obtemDadosCartao().obtemTrilha1(),
                                            saida.obtemDadosCartao().obtemTrilha2(), saida.obtemDadosCartao().obtemTrilha3(), CaptureType.MAGNETIC_STRIPE_FALLBACK);
                                } catch (CardValidationException e) {
                                    VoidTransactionCardProcessingFragment.this.closeCommandAndShowResultDeclinedView(e.getMessage(), null);
                                    return;
                                }
                                String errorMessage = null;
                                // The general parameter is the default. If the BIN has product
                                // parameters, each entry overwrites the flag in turn, so the last
                                // entry decides. For example, entries [true, false] give false.
                                boolean allowManualFallback = ParametersSingleton.getInstance().getGeneralParameters(VoidTransactionCardProcessingFragment.this.getContext()).isMagneticFallbackAllowed();

                                BinProductDbHelper binProductDbHelper = new BinProductDbHelper(VoidTransactionCardProcessingFragment.this.context);
                                // The BIN text from cardData is parsed with Integer.parseInt and
                                // widened to long for the lookup.
                                long bin = Integer.parseInt(VoidTransactionCardProcessingFragment.this.cardData.getBin());
                                BinProductEntity binProductEntity = binProductDbHelper.selectByBin(bin);
                                if (binProductEntity != null) {
                                    BinProductHelper binProductHelper = new BinProductHelper(VoidTransactionCardProcessingFragment.this.context);
                                    ArrayList<ProductParametersEntity> productParameters = binProductHelper.getProductParameters(binProductEntity);
                                    if (productParameters != null) {
                                        for (int i = 0; i < productParameters.size(); i++) {
                                            allowManualFallback = productParameters.get(i).isMagneticFallbackAllowed();
                                        }
                                    }
                                }

                                // The same card checks as in getCard run here. After they pass,
                                // the fallback permission decides between sending and refusing.
                                String transactionCardNumber = VoidTransactionCardProcessingFragment.this.transactionData.getCardNumber();
                                String voidCardNumber = VoidTransactionCardProcessingFragment.this.cardData.getPan();

                                Log.i(TAG, "Comando GetCard Ok.");

                                if (Utilities.STRINGS.isNullOrEmpty(transactionCardNumber) && Utilities.STRINGS.isNullOrEmpty(voidCardNumber)) {
                                    errorMessage = VoidTransactionCardProcessingFragment.this.fragment.getString(R.string.ralvelio_a920_sdk_message_error_invalid_card_number_original_transaction);
                                } else if (!CardHelper.isSameCard(transactionCardNumber, voidCardNumber)) {
                                    errorMessage = VoidTransactionCardProcessingFragment.this.fragment.getString(R.string.ralvelio_a920_sdk_message_error_different_card_number);
                                } else if (allowManualFallback) {
                                    VoidTransactionCardProcessingFragment.this.prepareTransactionParameters();
                                } else {
                                    errorMessage = VoidTransactionCardProcessingFragment.this.fragment.getString(R.string.ralvelio_a920_sdk_internal_error_magnetic_stripe_fallback_capture_not_allowed_for_card);
                                }

                                if (errorMessage != null) {
                                    VoidTransactionCardProcessingFragment.this.closeCommandAndShowResultDeclinedView(errorMessage, null);
                                }
                            } else {
                                // This dialog and the two below pass true as the third argument,
                                // where the one opened in onActivityCreated passes false. The
                                // other arguments match.
                                ManualEntryCardDialog dialog = new ManualEntryCardDialog(VoidTransactionCardProcessingFragment.this.fragmentActivity, VoidTransactionCardProcessingFragment.this.manualEntryDialogListener, false, true, true, null);
                                dialog.show();
                            }
                        } else {
                            ManualEntryCardDialog dialog = new ManualEntryCardDialog(VoidTransactionCardProcessingFragment.this.fragmentActivity, VoidTransactionCardProcessingFragment.this.manualEntryDialogListener, false, true, true, null);
                            dialog.show();
                        }
                    } else if (saida.obtemResultadoOperacao() == CodigosRetorno.ERRO_LEITURA_CARTAO_MAG) {
                        ManualEntryCardDialog dialog = new ManualEntryCardDialog(VoidTransactionCardProcessingFragment.this.fragmentActivity, VoidTransactionCardProcessingFragment.this.manualEntryDialogListener, false, true, true, null);
                        dialog.show();
                    }
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
            this.closeCommandAndShowResultDeclinedView(this.getString(R.string.ralvelio_a920_sdk_message_error_general_error), null);
        }
    }

    /**
     * Used when the card may still sit in the chip reader. Declines pass their description through
     * to the declined screen, and approvals pass null.
     */
    private void callBcRemoveCardProcessing(final String description) {
        try {
            this.rlGetCard.setVisibility(View.GONE);
            this.rlProcessing.setVisibility(View.GONE);
            this.rlRemoveCard.setVisibility(View.VISIBLE);
            this.rlPrinting.setVisibility(View.GONE);
            this.llMenuBc.setVisibility(View.GONE);

            // The pinpad prompt text depends on approved.
            EntradaComandoRemoveCard entradaComandoRemoveCard = new EntradaComandoRemoveCard(this.getString(this.approved ? R.string.ralvelio_a920_sdk_message_remove_card_approved : R.string.ralvelio_a920_sdk_message_remove_card_declined));
            // The callback ignores the result code. It moves on to the approved or declined screen
            // whether or not removal was confirmed.
            this.device.removeCard(entradaComandoRemoveCard, new EntradaComandoRemoveCard.RemoveCardCallback() {
                @Override
                public void cartaoRemovido(CodigosRetorno resultadoOperacao) {
                    if (VoidTransactionCardProcessingFragment.this.approved) {
                        VoidTransactionCardProcessingFragment.this.closeCommandAndShowResultApprovedView();
                    } else {
                        VoidTransactionCardProcessingFragment.this.closeCommandAndShowResultDeclinedView(description, VoidTransactionCardProcessingFragment.this.messageErrorAdditional);
                    }
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
            this.closeCommandAndShowResultDeclinedView(this.getString(R.string.ralvelio_a920_sdk_message_error_general_error), null);
        }
    }

    /**
     * Shows the processing panel and runs the two-block encryption. After
     * closeCommandAndStartSendTransaction has closed the pinpad, openCommand is null, so the
     * pinpad is opened again first.
     */
    private void encryptCard(final String cardNumberData) {
        this.rlProcessing.setVisibility(View.VISIBLE);
        this.rlRemoveCard.setVisibility(View.GONE);
        this.rlGetCard.setVisibility(View.GONE);
        this.rlPrinting.setVisibility(View.GONE);
        this.llMenuBc.setVisibility(View.GONE);

        if (this.openCommand == null) {
            // Abre o pinpad.
            Log.i(TAG, "Vai executar comando open.");
            this.openCommand = new EntradaComandoOpen(new CallbackInterfacePinpad());
            this.device.open(this.openCommand, new EntradaComandoOpen.OpenCallback() {
                @Override
                public void comandoOpenEncerrado(CodigosRetorno resultadoOperacao) {
                    if (resultadoOperacao == CodigosRetorno.OK) {
                        VoidTransactionCardProcessingFragment.this.callBcEncryptBuffer(cardNumberData);
                    } else {
                        Log.e(TAG, "Erro no comando Open: " + resultadoOperacao);
                        VoidTransactionCardProcessingFragment.this
                                .closeCommandAndShowResultDeclinedView(VoidTransactionCardProcessingFragment.this.getString(R.string.ralvelio_a920_sdk_message_error_general_error), null);
                    }
                }
            });
        } else {
            this.callBcEncryptBuffer(cardNumberData);
        }
    }

    /**
     * Encrypts a card string in two chained blocks, stores the joined result in
     * encryptedPartCardNumber and then calls sendVoidToHost. Every failure, including a key that
     * cannot be found, ends on the declined screen.
     */
    private void callBcEncryptBuffer(final String data) {
        try {
            // The key is looked up by type CARD_DATA, triple DES and the logical index built from
            // acquirerMasterKeyIndex. A null result means the key is not found.
            EncryptionKey encryptionKey = EncryptionKeyHelper.getByTypeAndIndex(this.context, EncryptionKeyType.CARD_DATA, AcquirerLogicalIndex.fromValue(this.acquirerMasterKeyIndex),
                    TerminalLibraryEncryptionType.TRIPLE_DES, this.acquirerMasterKeyIndex);
            if (encryptionKey != null) {
                // For a 16-character input such as "1234567890FFFFFF", getBytes gives 16 bytes and
                // the hex text is 32 characters. part1 is the first 16 hex characters, covering
                // the first eight input characters, and part2 is the other 16. A hex text shorter
                // than 16 characters makes substring throw, and the outer catch shows the general
                // error.
                final String dataToEncryptHex = HexUtil.byteArrayToHex(data.getBytes());
                final String part1 = dataToEncryptHex.substring(0, 16);
                final String part2 = dataToEncryptHex.substring(16);
                // The bytes of part1's hex text, not the raw card bytes, are encrypted with
                // MK_WK_3DES in the master key slot, with the stored key as working key.
                EntradaComandoEncryptBuffer.Builder encryptBufferBuilder = new EntradaComandoEncryptBuffer.Builder(part1.getBytes(),
                        ModoCriptografia.MK_WK_3DES, this.acquirerMasterKeyIndex);

                encryptBufferBuilder.informaWorkingKey(encryptionKey.getKey().getBytes());
                this.device.encryptBuffer(encryptBufferBuilder.build(), new EntradaComandoEncryptBuffer.EncryptBufferCallback() {
                    @Override
                    public void comandoEncryptBufferEncerrado(SaidaComandoEncryptBuffer saidaComandoEncryptBuffer) {
                        String error = null;
                        if (saidaComandoEncryptBuffer.obtemResultadoOperacao() == CodigosRetorno.OK) {
                            try {
                                // The result bytes are read as ISO-8859-1 text, which maps each
                                // byte to exactly one character.
                                final String part1Encrypted = new String(saidaComandoEncryptBuffer.obtemDadosCriptografados(), "iso-8859-1");
                                Log.i(TAG, "Resultado Criptografia 1: " + part1Encrypted);

                                // The first result is XORed with part2 through XorUtil.xorHex. The
                                // second block therefore depends on the first, and both are
                                // encrypted under the same key and slot.
                                String newPart2 = XorUtil.xorHex(part1Encrypted, part2);
                                EntradaComandoEncryptBuffer.Builder encryptBufferBuilder = new EntradaComandoEncryptBuffer.Builder(newPart2.getBytes(),
                                        ModoCriptografia.MK_WK_3DES, VoidTransactionCardProcessingFragment.this.acquirerMasterKeyIndex);

                                encryptBufferBuilder.informaWorkingKey(encryptionKey.getKey().getBytes());
                                VoidTransactionCardProcessingFragment.this.device.encryptBuffer(encryptBufferBuilder.build(), new EntradaComandoEncryptBuffer.EncryptBufferCallback() {
                                    @Override
                                    public void comandoEncryptBufferEncerrado(SaidaComandoEncryptBuffer saidaComandoEncryptBuffer) {
                                        String error = null;
                                        if (saidaComandoEncryptBuffer.obtemResultadoOperacao() == CodigosRetorno.OK) {
                                            try {
                                                String part2Encrypted = new String(saidaComandoEncryptBuffer.obtemDadosCriptografados(), "iso-8859-1");
                                                Log.i(TAG, "Resultado Criptografia 2: " + part2Encrypted);
                                                // The two encrypted texts are joined, first block
                                                // then second, and the host call starts only after
                                                // both commands succeed.
                                                VoidTransactionCardProcessingFragment.this.encryptedPartCardNumber = part1Encrypted + part2Encrypted;
                                                Log.i(TAG, VoidTransactionCardProcessingFragment.this.encryptedPartCardNumber);
                                                VoidTransactionCardProcessingFragment.this.sendVoidToHost();
                                            } catch (Throwable e) {
                                                error = VoidTransactionCardProcessingFragment.this.getString(R.string.ralvelio_a920_sdk_message_error_encryption_card_problem);
                                            }
                                        } else {
                                            error = VoidTransactionCardProcessingFragment.this.getString(R.string.ralvelio_a920_sdk_message_error_encryption_card_problem);
                                        }

                                        // The user sees the encryption-problem text, and the
                                        // declined screen's detail is the pinpad's description of
                                        // the result code.
                                        if (error != null) {
                                            Log.e(TAG, saidaComandoEncryptBuffer.obtemResultadoOperacao().toString());
                                            String description = BcErrorDescriptionHelper.getErrorDescription(saidaComandoEncryptBuffer.obtemResultadoOperacao());
                                            VoidTransactionCardProcessingFragment.this.closeCommandAndShowResultDeclinedView(error, description);
                                        }
                                    }
                                });
                            } catch (Throwable ex) {
                                error = VoidTransactionCardProcessingFragment.this.getString(R.string.ralvelio_a920_sdk_message_error_encryption_card_problem);
                            }
                        } else {
                            error = VoidTransactionCardProcessingFragment.this.getString(R.string.ralvelio_a920_sdk_message_error_encryption_card_problem);
                        }

                        // Reached when the first command fails or the second cannot be started.
                        // The same error and detail format is used as for the second block.
                        if (error != null) {
                            Log.e(TAG, saidaComandoEncryptBuffer.obtemResultadoOperacao().toString());
                            String description = BcErrorDescriptionHelper.getErrorDescription(saidaComandoEncryptBuffer.obtemResultadoOperacao());
                            VoidTransactionCardProcessingFragment.this.closeCommandAndShowResultDeclinedView(error, description);
                        }
                    }
                });
            } else {
                String error = this.getString(R.string.ralvelio_a920_sdk_message_error_encryption_card_key_not_found);
                this.closeCommandAndShowResultDeclinedView(error, null);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            this.closeCommandAndShowResultDeclinedView(this.getString(R.string.ralvelio_a920_sdk_message_error_general_error), null);
        }
    }

    /**
     * Chooses the key slot, capture type and track 2 from the card just read, then encrypts the
     * PAN or sends directly. The condition for encryption needs the general encryptCard parameter,
     * a brand that is not private label and a payment method other than card withdrawal.
     */
    private void prepareTransactionParameters() {
        if (!this.isPrivateLabel && this.transactionData.getPaymentMethod() != PaymentMethod.CARD_WITHDRAWAL) {
            try {
                this.acquirerMasterKeyIndex = this.getSdk().getSession(this.context).getAcquirerMasterKeyIndex();
            } catch (RalvelioSdkException e) {
                e.printStackTrace();
            }
        } else {
            // Private-label sales and card withdrawals use the fixed slot 24 instead of the
            // session's index.
            this.acquirerMasterKeyIndex = 24;
        }

        // The capture type sent to the host is the one of this read, for example a fallback swipe,
        // not the original sale's.
        this.captureType = this.cardData.getCaptureType();

        if (ParametersSingleton.getInstance().getGeneralParameters(this.getContext()).isEncryptCard() && !this.isPrivateLabel &&
                (this.transactionData.getPaymentMethod() != PaymentMethod.CARD_WITHDRAWAL)) {
            this.track2 = this.cardData.getTruncatedTrack2();
            // Criptografa o cartao (PAN).
            String cardPanData = this.cardData.getPan().substring(6, this.cardData.getPan().length());
            cardPanData = Utilities.STRINGS.padRight(cardPanData, 'F', 16);
            this.encryptCard(cardPanData);
        } else {
            // Without encryption the full track 2 is sent, and encryptedPartCardNumber is cleared.
            this.track2 = this.cardData.getTrack2();
            this.encryptedPartCardNumber = null;
            this.sendVoidToHost();
        }
    }

    /**
     * Builds the cancellation request from the sale, the new card read and the fields above, then
     * runs CancelTransactionProcessor.execute on a new thread so the main thread stays responsive.
     * Whatever happens, one message is sent to handlerSendVoidToHost, which decides the next
     * screen.
     */
    private void sendVoidToHost() {
        this.rlGetCard.setVisibility(View.GONE);
        this.rlProcessing.setVisibility(View.VISIBLE);
        this.rlRemoveCard.setVisibility(View.GONE);
        this.rlPrinting.setVisibility(View.GONE);
        this.llMenuBc.setVisibility(View.GONE);

        this.txtProcessingDetail.setText(this.getString(R.string.ralvelio_a920_sdk_message_processing).toUpperCase());
        this.txtTitle.setText(this.getString(R.string.ralvelio_a920_sdk_label_processing));

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    VoidTransactionCardProcessingFragment.this.voidRequestData = new CancelTransactionRequestData();
                    VoidTransactionCardProcessingFragment.this.voidRequestData.setAmount(VoidTransactionCardProcessingFragment.this.amount);
                    VoidTransactionCardProcessingFragment.this.voidRequestData.setCaptureType(VoidTransactionCardProcessingFragment.this.captureType);
                    // The expiry date, when present, is formatted as "yyMM", that is a two-digit
                    // year followed by a two-digit month.
                    if (VoidTransactionCardProcessingFragment.this.cardData.getCardExpirationDate() != null) {
                        VoidTransactionCardProcessingFragment.this.voidRequestData
                                .setCardExpirationDate(new SimpleDateFormat("yyMM").format(VoidTransactionCardProcessingFragment.this.cardData.getCardExpirationDate()));
                    }
                    VoidTransactionCardProcessingFragment.this.voidRequestData.setEncryptedPartCardNumber(VoidTransactionCardProcessingFragment.this.encryptedPartCardNumber);
                    // The original sale is identified by its terminal NSU, terminal timestamp and
                    // NSU value from transactionData.
                    VoidTransactionCardProcessingFragment.this.voidRequestData.setNsuTransaction(VoidTransactionCardProcessingFragment.this.transactionData.getNsuTerminal());
                    VoidTransactionCardProcessingFragment.this.voidRequestData.setTransactionTimestamp(VoidTransactionCardProcessingFragment.this.transactionData.getTerminalTimestamp());
                    VoidTransactionCardProcessingFragment.this.voidRequestData.setLast4DigitsCard(VoidTransactionCardProcessingFragment.this.cardData.getLast4Pan());
                    VoidTransactionCardProcessingFragment.this.voidRequestData.setPaymentMethod(VoidTransactionCardProcessingFragment.this.transactionData.getPaymentMethod());
                    VoidTransactionCardProcessingFragment.this.voidRequestData.setTrack2(VoidTransactionCardProcessingFragment.this.track2);
                    VoidTransactionCardProcessingFragment.this.voidRequestData.setNsuRalvelio(VoidTransactionCardProcessingFragment.this.transactionData.getNsuRalvelio());
                    VoidTransactionCardProcessingFragment.this.voidRequestData.setCancellationPassword(VoidTransactionCardProcessingFragment.this.cancellationPassword);
                    VoidTransactionCardProcessingFragment.this.voidRequestData.setPrivateLabelCard(VoidTransactionCardProcessingFragment.this.isPrivateLabel);
                    VoidTransactionCardProcessingFragment.this.voidRequestData.setAcquirerMasterKeyIndex(VoidTransactionCardProcessingFragment.this.acquirerMasterKeyIndex);
                    VoidTransactionCardProcessingFragment.this.voidRequestData.setCardNumber(VoidTransactionCardProcessingFragment.this.cardData.getPan());

                    CancelTransactionProcessor processor = new CancelTransactionProcessor(VoidTransactionCardProcessingFragment.this.context,
                            VoidTransactionCardProcessingFragment.this.getSdk().getSerialNumber(VoidTransactionCardProcessingFragment.this.context),
                            VoidTransactionCardProcessingFragment.this.getSdk().getAppVersion(VoidTransactionCardProcessingFragment.this.context),
                            VoidTransactionCardProcessingFragment.this.getSdk().getTerminalLogicalKeysIndexes(VoidTransactionCardProcessingFragment.this.context),
                            VoidTransactionCardProcessingFragment.this.voidRequestData);
                    VoidTransactionCardProcessingFragment.this.voidResponseData = processor.execute();
                    // Reached only when execute returns. Any exception skips this line, so
                    // approved stays false.
                    VoidTransactionCardProcessingFragment.this.approved = true;
                } catch (ValidationException e) {
                    e.printStackTrace();
                    // With a message, the detail reads "message", a space, the
                    // additional-error-code label and the code. Without one, a formatted string
                    // holds just the code.
                    if (e.getMessage() != null) {
                        VoidTransactionCardProcessingFragment.this.messageErrorAdditional = e.getMessage() + " " + VoidTransactionCardProcessingFragment.this.getString(R.string.ralvelio_a920_sdk_message_error_sdk_additional_error_code) + e.getErrorCode();
                    } else {
                        VoidTransactionCardProcessingFragment.this.messageErrorAdditional = VoidTransactionCardProcessingFragment.this.getString(R.string.ralvelio_a920_sdk_message_error_error_code, e.getErrorCode());
                    }
                } catch (SocketConnectionException e) {
                    e.printStackTrace();
                    if (e.getMessage() != null) {
                        VoidTransactionCardProcessingFragment.this.messageErrorAdditional = e.getMessage() + " " + VoidTransactionCardProcessingFragment.this.getString(R.string.ralvelio_a920_sdk_message_error_sdk_additional_error_code) + e.getErrorCode();
                    } else {
                        // A socket failure without a message is turned into text by
                        // HostErrorDescriptionHelper from its error code.
                        VoidTransactionCardProcessingFragment.this.messageErrorAdditional = HostErrorDescriptionHelper.hostErrorCodeToString(VoidTransactionCardProcessingFragment.this.context, e.getErrorCode());
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    VoidTransactionCardProcessingFragment.this.messageErrorAdditional = VoidTransactionCardProcessingFragment.this.getString(R.string.ralvelio_a920_sdk_message_error_sdk_internal_error);
                } finally {
                    // In finally so the handler runs on success and on every failure, and the
                    // screen always leaves the processing state.
                    VoidTransactionCardProcessingFragment.this.handlerSendVoidToHost.sendMessage(VoidTransactionCardProcessingFragment.this.handlerSendVoidToHost.obtainMessage());
                }
            }
        }).start();
    }

    /**
     * Prints the merchant receipt on a new thread and then hands over to handlerPrintReceipt.
     * Print failures do not undo the void; they only change what is shown before the approved
     * screen.
     */
    private void printReceipt() {
        this.rlProcessing.setVisibility(View.GONE);
        this.rlRemoveCard.setVisibility(View.GONE);
        this.rlPrinting.setVisibility(View.VISIBLE);
        this.llMenuBc.setVisibility(View.GONE);
        this.txtTitle.setText(this.getString(R.string.ralvelio_a920_sdk_label_processing));

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The special receipt is used only when TicketLogReceiptHelper accepts the
                    // first 10 PAN digits, parsed as a long, and the host returned a merchant
                    // receipt. Every other case uses the generic void receipt.
                    if (TicketLogReceiptHelper.isTicketLogReceipt(VoidTransactionCardProcessingFragment.this.context,
                            Long.parseLong(VoidTransactionCardProcessingFragment.this.cardData.getPan().substring(0, 10))) &&
                            VoidTransactionCardProcessingFragment.this.voidResponseData.getMerchantReceipt() != null) {
                        VoidTransactionCardProcessingFragment.this.retPrint = TicketLogPrinterReceiptHelper.printMerchantReceipt(VoidTransactionCardProcessingFragment.this.context,
                                VoidTransactionCardProcessingFragment.this.voidResponseData.getTransactionTimestampCancellation(), String.valueOf(VoidTransactionCardProcessingFragment.this.transactionData.getNsuRalvelio()),
                                VoidTransactionCardProcessingFragment.this.voidResponseData.getAuthorizationCodeCancellation(), VoidTransactionCardProcessingFragment.this.voidResponseData.getMerchantReceipt(),
                                false);
                    } else {
                        VoidTransactionCardProcessingFragment.this.retPrint = VoidCardSalePrinterReceiptHelper.printMerchantReceipt(VoidTransactionCardProcessingFragment.this.context, VoidTransactionCardProcessingFragment.this.cardData,
                                VoidTransactionCardProcessingFragment.this.transactionData, VoidTransactionCardProcessingFragment.this.voidResponseData);
                    }
                } catch (Throwable e) {
                    // An exception leaves retPrint at its previous value, -1 at first, so the
                    // handler shows a printer error.
                    e.printStackTrace();
                    VoidTransactionCardProcessingFragment.this.messageErrorAdditional = VoidTransactionCardProcessingFragment.this.getString(R.string.ralvelio_a920_sdk_message_error_sdk_internal_error);
                } finally {
                    VoidTransactionCardProcessingFragment.this.handlerPrintReceipt.sendMessage(VoidTransactionCardProcessingFragment.this.handlerPrintReceipt.obtainMessage());
                }
            }
        }).start();
    }

    /**
     * Passes the host reply, the original sale and the card read to the approved screen.
     */
    private void showApprovedView() {
        Fragment fragment = new VoidTransactionResultApprovedFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("VOID_RESPONSE_DATA", this.voidResponseData);
        arguments.putSerializable("TRANSACTION_REQUEST_DATA", this.transactionData);
        arguments.putSerializable("CARD_DATA", this.cardData);
        fragment.setArguments(arguments);
        this.replaceFragmentWithAnimation(this.fragmentManager, fragment);
    }

    /**
     * DESCRIPTION_DETAIL is added only when it is non-null, so the declined screen can tell that
     * no detail was given.
     */
    private void showDeclinedView(final String description, final String descriptionDetail) {
        Fragment fragment = new VoidTransactionResultDeclinedFragment();
        Bundle arguments = new Bundle();
        arguments.putString("DESCRIPTION", description);
        if (descriptionDetail != null) {
            arguments.putString("DESCRIPTION_DETAIL", descriptionDetail);
        }
        fragment.setArguments(arguments);
        this.replaceFragmentWithAnimation(this.fragmentManager, fragment);
    }

    /**
     * Hides the soft keyboard that the manual-entry dialog may have left open, using the focused
     * view's window token. It does nothing when no view has focus.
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
     * When the pinpad was opened, any running command is aborted and the session is closed. The
     * next screen is shown only from the close callback, so the session has ended before the
     * fragment is replaced.
     */
    private void closeCommandAndShowResultApprovedView() {
        if (this.openCommand != null) {
            this.device.abort();
            Log.i(TAG, "ABORT OK");
            EntradaComandoClose entradaComandoClose = new EntradaComandoClose() {
                @Override
                public void comandoCloseEncerrado() {
                    VoidTransactionCardProcessingFragment.this.showApprovedView();
                }
            };
            this.device.close(entradaComandoClose);
        } else {
            this.showApprovedView();
        }
    }

    /**
     * The same abort-then-close sequence as for the approved view, ending on the declined screen
     * with the given description and detail.
     */
    private void closeCommandAndShowResultDeclinedView(final String description, final String descriptionDetail) {
        if (this.openCommand != null) {
            this.device.abort();
            Log.i(TAG, "ABORT OK");
            EntradaComandoClose entradaComandoClose = new EntradaComandoClose() {
                @Override
                public void comandoCloseEncerrado() {
                    VoidTransactionCardProcessingFragment.this.showDeclinedView(description, descriptionDetail);
                }
            };
            this.device.close(entradaComandoClose);
        } else {
            this.showDeclinedView(description, descriptionDetail);
        }
    }

    /**
     * Closes the pinpad after a manual or fallback capture before sending. openCommand is set to
     * null in the close callback, so encryptCard knows it must open the pinpad again.
     */
    private void closeCommandAndStartSendTransaction() {
        if (this.openCommand != null) {
            this.device.abort();
            Log.i(TAG, "ABORT OK");
            EntradaComandoClose entradaComandoClose = new EntradaComandoClose() {
                @Override
                public void comandoCloseEncerrado() {
                    VoidTransactionCardProcessingFragment.this.openCommand = null;
                    VoidTransactionCardProcessingFragment.this.prepareTransactionParameters();
                }
            };
            this.device.close(entradaComandoClose);
        } else {
            this.prepareTransactionParameters();
        }
    }

    /*############################## CLASSES ##############################*/

    private static class HandlerSendVoidToHost extends Handler {

        /**
         * Weak, so a pending message does not keep a destroyed fragment alive. handleMessage does
         * nothing once the fragment has been collected.
         */
        private final WeakReference<VoidTransactionCardProcessingFragment> weakReference;

        HandlerSendVoidToHost(VoidTransactionCardProcessingFragment context) {
            this.weakReference = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message inputMessage) {
            final VoidTransactionCardProcessingFragment fragment = this.weakReference.get();
            if (fragment != null) {
                // Beeps on every host result, approved or not.
                TerminalHelper.beep(fragment.context);

                // A host timestamp of 0 or a missing reply leaves the terminal clock unchanged.
                // Any other value is written to it through TerminalHelper.
                if ((fragment.voidResponseData != null) && (fragment.voidResponseData.getHostTimestampCancellation() != 0)) {
                    // Grava data/hora do host, se houver.
                    TerminalHelper.setDateTime(fragment.context, fragment.voidResponseData.getHostTimestampCancellation());
                }

                // Approved voids go on to printing. Declined ones end here, through the
                // remove-card prompt or straight to the declined screen.
                if (fragment.approved) {
                    fragment.printReceipt();
                } else {
                    // The remove-card step is used only for an EMV card that was neither keyed nor
                    // read contactless, that is, a card that may still be inserted. In that path
                    // the declined screen gets messageErrorAdditional from the remove-card
                    // callback.
                    if (fragment.cardData.isEmvCard() && !fragment.manualCardEntry &&
                            !((fragment.cardData.getCaptureType() == CaptureType.CONTACTLESS_EMV_CHIP) ||
                                    (fragment.cardData.getCaptureType() == CaptureType.CONTACTLESS_MAGNETIC_STRIPE))) {
                        fragment.callBcRemoveCardProcessing(fragment.getString(R.string.ralvelio_a920_sdk_message_error_processing_transaction));
                    } else {
                        fragment.closeCommandAndShowResultDeclinedView(fragment.getString(R.string.ralvelio_a920_sdk_message_error_processing_transaction), fragment.messageErrorAdditional);
                    }
                }
            }
        }
    }

    /**
     * Handles the end of printing on the fragment's thread. On success it continues at once, and
     * on a printer error it shows the status text for two seconds first. Both paths end in the
     * remove-card step or the approved screen, by the same inserted-card rule as the send handler.
     */
    private static class HandlerPrintReceipt extends Handler {

        private final WeakReference<VoidTransactionCardProcessingFragment> weakReference;

        HandlerPrintReceipt(VoidTransactionCardProcessingFragment context) {
            this.weakReference = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message inputMessage) {
            final VoidTransactionCardProcessingFragment fragment = this.weakReference.get();
            if (fragment != null) {
                // Any status other than 0 counts as a printer error, including the -1 left when
                // printing threw.
                if (fragment.retPrint != 0) {
                    fragment.txtPrinting.setText(PrinterErrorDescriptionHelper.printerStatusErrorCodeToString(fragment.retPrint));
                    fragment.txtPrinting.setTextColor(fragment.getResources().getColor(R.color.ralvelio_a920_sdk_printer_error));
                    // A new Handler bound to the current thread's looper delays the next step by
                    // 2000 ms, so the error text stays readable.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (fragment.cardData.isEmvCard() && !fragment.manualCardEntry &&
                                    !((fragment.cardData.getCaptureType() == CaptureType.CONTACTLESS_EMV_CHIP) ||
                                            (fragment.cardData.getCaptureType() == CaptureType.CONTACTLESS_MAGNETIC_STRIPE))) {
                                fragment.callBcRemoveCardProcessing(null);
                            } else {
                                fragment.closeCommandAndShowResultApprovedView();
                            }
                        }
                    }, 2000);
                } else {
                    if (fragment.cardData.isEmvCard() && !fragment.manualCardEntry &&
                            !((fragment.cardData.getCaptureType() == CaptureType.CONTACTLESS_EMV_CHIP) ||
                                    (fragment.cardData.getCaptureType() == CaptureType.CONTACTLESS_MAGNETIC_STRIPE))) {
                        fragment.callBcRemoveCardProcessing(null);
                    } else {
                        fragment.closeCommandAndShowResultApprovedView();
                    }
                }
            }
        }
    }

    /**
     * Receives the results of the manual-entry dialog, both the first keyed entry and the fallback
     * form opened after a failed swipe.
     */
    private ManualEntryCardDialog.ManualEntryCardDialogListener manualEntryDialogListener = new ManualEntryCardDialog.ManualEntryCardDialogListener() {
        @Override
        public void handleCancel(DialogInterface dialog) {
            VoidTransactionCardProcessingFragment.this.hideKeyboard();
            dialog.dismiss();
            VoidTransactionCardProcessingFragment.this.abortOperation();
        }

        @Override
        public void handleMagstripeTransaction(DialogInterface dialog, String cvv, boolean fallback) {
            VoidTransactionCardProcessingFragment.this.hideKeyboard();
            dialog.dismiss();
            VoidTransactionCardProcessingFragment.this.cardData.setCvv(cvv);
            VoidTransactionCardProcessingFragment.this.closeCommandAndStartSendTransaction();
        }

        @Override
        public void handleManualTransaction(DialogInterface dialog, String cardNumber, String cvv, Date expirationDate, boolean fallback) {
            VoidTransactionCardProcessingFragment.this.hideKeyboard();
            dialog.dismiss();
            try {
                VoidTransactionCardProcessingFragment.this.cardData = new CardData(VoidTransactionCardProcessingFragment.this.context, cardNumber, expirationDate, cvv, fallback ? CaptureType.MANUAL_CARD_ENTRY_FALLBACK : CaptureType.MANUAL_CARD_ENTRY);
            } catch (CardValidationException e) {
                VoidTransactionCardProcessingFragment.this.closeCommandAndShowResultDeclinedView(e.getMessage(), null);
                return;
            }

            String errorMessage = null;
            String transactionCardNumber = VoidTransactionCardProcessingFragment.this.transactionData.getCardNumber();
            String voidCardNumber = VoidTransactionCardProcessingFragment.this.cardData.getPan();

            if (Utilities.STRINGS.isNullOrEmpty(transactionCardNumber) && Utilities.STRINGS.isNullOrEmpty(voidCardNumber)) {
                errorMessage = VoidTransactionCardProcessingFragment.this.fragment.getString(R.string.ralvelio_a920_sdk_message_error_invalid_card_number_original_transaction);
            } else if (!CardHelper.isSameCard(transactionCardNumber, voidCardNumber)) {
                errorMessage = VoidTransactionCardProcessingFragment.this.fragment.getString(R.string.ralvelio_a920_sdk_message_error_different_card_number);
            } else {
                // Fallback entry needs permission. The general manual-fallback parameter is the
                // default, and each product-parameter entry for the BIN overwrites it, so the last
                // entry decides.
                if (fallback) {
                    boolean allowManualFallback = ParametersSingleton.getInstance().getGeneralParameters(VoidTransactionCardProcessingFragment.this.getContext()).isManualFallbackAllowed();

                    BinProductDbHelper binProductDbHelper = new BinProductDbHelper(VoidTransactionCardProcessingFragment.this.context);
                    // The BIN used for the lookup is the first 10 PAN digits parsed as a long.
                    long bin = Long.parseLong(VoidTransactionCardProcessingFragment.this.cardData.getPan().substring(0, 10));
                    BinProductEntity binProductEntity = binProductDbHelper.selectByBin(bin);
                    if (binProductEntity != null) {
                        BinProductHelper binProductHelper = new BinProductHelper(VoidTransactionCardProcessingFragment.this.context);
                        ArrayList<ProductParametersEntity> productParameters = binProductHelper.getProductParameters(binProductEntity);
                        if (productParameters != null) {
                            for (int i = 0; i < productParameters.size(); i++) {
                                allowManualFallback = productParameters.get(i).isManualFallbackAllowed();
                            }
                        }
                    }
                    if (allowManualFallback) {
                        VoidTransactionCardProcessingFragment.this.closeCommandAndStartSendTransaction();
                    } else {
                        errorMessage = VoidTransactionCardProcessingFragment.this.fragment.getString(R.string.ralvelio_a920_sdk_internal_error_manual_entry_fallback_capture_not_allowed_for_card);
                    }
                } else {
                    VoidTransactionCardProcessingFragment.this.closeCommandAndStartSendTransaction();
                }
            }

            if (errorMessage != null) {
                VoidTransactionCardProcessingFragment.this.closeCommandAndShowResultDeclinedView(errorMessage, null);
            }
        }
    };

    /**
     * Receives pinpad prompts and menus and reflects them on screen. UI changes are posted with
     * runOnUiThread, so views are only touched on the main thread whatever thread the library
     * calls from.
     */
    private class CallbackInterfacePinpad implements InterfaceUsuarioPinpad {

        @Override
        public void mensagemNotificacao(String notificacao, TipoNotificacao tipoNotificacao) {
            // Whitespace is trimmed and collapsed before comparing. For example, "TRANSACAO
            // APROVA\n  DA" becomes "TRANSACAO APROVA DA", which is then mapped to "TRANSACAO
            // APROVADA" so the check below matches it.
            String notificacaoTratada = notificacao.trim().replaceAll("\\s+", " ");
            if (notificacaoTratada.equalsIgnoreCase("TRANSACAO APROVA DA")) {
                notificacaoTratada = "TRANSACAO APROVADA";
            }
            Log.i(TAG, "Notificacao: " + notificacaoTratada);
            Log.i(TAG, "Tipo Notificacao: " + tipoNotificacao.toString());
            if (VoidTransactionCardProcessingFragment.this.fragmentActivity != null) {
                final String finalNotificacaoTratada = notificacaoTratada;
                VoidTransactionCardProcessingFragment.this.fragmentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // While the remove-card panel is visible, only approved and declined
                        // notifications change it, by switching the feedback image and texts.
                        // Other texts are ignored there.
                        if (VoidTransactionCardProcessingFragment.this.rlRemoveCard.getVisibility() == View.VISIBLE) {
                            if (finalNotificacaoTratada.equalsIgnoreCase("TRANSACAO APROVADA")) {
                                VoidTransactionCardProcessingFragment.this.imgFeedbackApproved.setVisibility(View.VISIBLE);
                                VoidTransactionCardProcessingFragment.this.imgFeedbackDeclined.setVisibility(View.GONE);
                                VoidTransactionCardProcessingFragment.this.txtRemoveCardFeedback.setText("Retire o cartão");
                                VoidTransactionCardProcessingFragment.this.txtTransactionStatus.setText("Venda cancelada");
                            } else if (finalNotificacaoTratada.equalsIgnoreCase("TRANSACAO NEGADA")) {
                                VoidTransactionCardProcessingFragment.this.imgFeedbackApproved.setVisibility(View.GONE);
                                VoidTransactionCardProcessingFragment.this.imgFeedbackDeclined.setVisibility(View.VISIBLE);
                                VoidTransactionCardProcessingFragment.this.txtRemoveCardFeedback.setText("Retire o cartão");
                                VoidTransactionCardProcessingFragment.this.txtTransactionStatus.setText("Transação negada");
                            }
                        } else {
                            // The two card-request prompts bring up the get-card panel. Any other
                            // text is shown as the processing detail.
                            if (finalNotificacaoTratada.equalsIgnoreCase("INSIRA OU PASSE O CARTAO") || finalNotificacaoTratada.equalsIgnoreCase("APROXIME, INSIRA OU PASSE CARTAO")) {
                                VoidTransactionCardProcessingFragment.this.rlProcessing.setVisibility(View.GONE);
                                VoidTransactionCardProcessingFragment.this.rlRemoveCard.setVisibility(View.GONE);
                                VoidTransactionCardProcessingFragment.this.rlGetCard.setVisibility(View.VISIBLE);
                                VoidTransactionCardProcessingFragment.this.rlPrinting.setVisibility(View.GONE);
                            } else {
                                VoidTransactionCardProcessingFragment.this.rlProcessing.setVisibility(View.VISIBLE);
                                VoidTransactionCardProcessingFragment.this.rlRemoveCard.setVisibility(View.GONE);
                                VoidTransactionCardProcessingFragment.this.rlGetCard.setVisibility(View.GONE);
                                VoidTransactionCardProcessingFragment.this.rlPrinting.setVisibility(View.GONE);
                                VoidTransactionCardProcessingFragment.this.txtProcessingDetail.setText(finalNotificacaoTratada);
                            }
                            VoidTransactionCardProcessingFragment.this.llMenuBc.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }

        @Override
        public void menu(final Menu menu) {
            // A menu from the pinpad replaces the current panel with a list of its options and
            // keeps its callback for the tap.
            if (menu != null) {
                Log.i(TAG, "Menu: " + menu.obtemTituloMenu());
                if (VoidTransactionCardProcessingFragment.this.fragmentActivity != null) {
                    VoidTransactionCardProcessingFragment.this.fragmentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            VoidTransactionCardProcessingFragment.this.rlProcessing.setVisibility(View.GONE);
                            VoidTransactionCardProcessingFragment.this.rlRemoveCard.setVisibility(View.GONE);
                            VoidTransactionCardProcessingFragment.this.rlGetCard.setVisibility(View.GONE);
                            VoidTransactionCardProcessingFragment.this.llMenuBc.setVisibility(View.VISIBLE);
                            VoidTransactionCardProcessingFragment.this.rlPrinting.setVisibility(View.GONE);
                            VoidTransactionCardProcessingFragment.this.txtMenuBcTitle.setText(menu.obtemTituloMenu());
                            VoidTransactionCardProcessingFragment.this.menuBcCallback = menu.obtemMenuCallback();
                            MenuBcAdapter menuBcAdapter = new MenuBcAdapter(VoidTransactionCardProcessingFragment.this.getActivity(), R.layout.ralvelio_a920_sdk_item_menu, menu.obtemOpcoesMenu());
                            menuBcAdapter.notifyDataSetChanged();
                            VoidTransactionCardProcessingFragment.this.lvMenuBc.setAdapter(menuBcAdapter);

                            VoidTransactionCardProcessingFragment.this.lvMenuBc.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                                    if (VoidTransactionCardProcessingFragment.this.menuBcCallback != null) {
                                        // Rows are reported 1-based, so tapping the first row
                                        // sends 1. The processing panel comes back right after the
                                        // tap.
                                        VoidTransactionCardProcessingFragment.this.menuBcCallback.informaOpcaoSelecionada(position + 1);
                                    }
                                    VoidTransactionCardProcessingFragment.this.rlProcessing.setVisibility(View.VISIBLE);
                                    VoidTransactionCardProcessingFragment.this.rlRemoveCard.setVisibility(View.GONE);
                                    VoidTransactionCardProcessingFragment.this.rlGetCard.setVisibility(View.GONE);
                                    VoidTransactionCardProcessingFragment.this.llMenuBc.setVisibility(View.GONE);
                                    VoidTransactionCardProcessingFragment.this.rlPrinting.setVisibility(View.GONE);
                                }
                            });
                        }
                    });
                }
            } else {
                // A null menu ends the flow on the declined screen, with the menu-error text as
                // detail.
                VoidTransactionCardProcessingFragment.this.closeCommandAndShowResultDeclinedView(BcErrorDescriptionHelper.getErrorDescription(null), VoidTransactionCardProcessingFragment.this.fragment.getString(R.string.ralvelio_a920_sdk_message_error_menu_bc));
            }
        }

        @Override
        public void ledsProcessamentoContactless(LedsContactless leds) {
        }

        @Override
        public void notificacaoCapturaPin(NotificacaoCapturaPin notificacaoCapturaPin) {
        }
    }
}
