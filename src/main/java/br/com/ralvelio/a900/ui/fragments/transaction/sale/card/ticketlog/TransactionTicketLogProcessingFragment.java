/*
 * Runs the host part of a card purchase or balance inquiry for a card captured before this screen,
 * then settles the chip, undoes or confirms, prints and shows a result screen. onActivityCreated
 * restores card data, pinpad command outputs and PIN type from TicketLogTransactionSingleton and
 * calls processOperation, which starts the sale or balance request. Each host call, and the
 * printing, runs on a new thread and signals a Handler that picks the next step on the thread that
 * built the fragment; results are shared through fields. Pinpad commands report through library
 * callbacks, and the InterfaceUsuarioPinpad methods mirror pinpad prompts on screen.
 */
package br.com.ralvelio.a900.ui.fragments.transaction.sale.card.ticketlog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import br.com.ralvelio.a900.R;
import br.com.ralvelio.a900.adapters.MenuBcAdapter;
import br.com.ralvelio.a900.enums.Brand;
import br.com.ralvelio.a900.enums.CaptureType;
import br.com.ralvelio.a900.enums.ErrorCode;
import br.com.ralvelio.a900.enums.PaymentMethod;
import br.com.ralvelio.a900.enums.PinValidationType;
import br.com.ralvelio.a900.enums.TicketLogProcessingCode;
import br.com.ralvelio.a900.enums.TicketLogTransactionAdditionalInfo;
import br.com.ralvelio.a900.enums.TicketLogTransactionIsoField;
import br.com.ralvelio.a900.enums.TicketLogTransactionType;
import br.com.ralvelio.a900.helpers.BcErrorDescriptionHelper;
import br.com.ralvelio.a900.helpers.EmvHelper;
import br.com.ralvelio.a900.helpers.HostErrorDescriptionHelper;
import br.com.ralvelio.a900.helpers.PrinterErrorDescriptionHelper;
import br.com.ralvelio.a900.helpers.TerminalHelper;
import br.com.ralvelio.a900.internal.dataaccess.entities.ProductParametersEntity;
import br.com.ralvelio.a900.internal.exceptions.CardValidationException;
import br.com.ralvelio.a900.internal.exceptions.RedoTransactionException;
import br.com.ralvelio.a900.internal.exceptions.SocketConnectionException;
import br.com.ralvelio.a900.internal.exceptions.SocketConnectionTimeoutException;
import br.com.ralvelio.a900.internal.exceptions.ValidationException;
import br.com.ralvelio.a900.internal.helpers.BinProductHelper;
import br.com.ralvelio.a900.internal.helpers.ConversionHelper;
import br.com.ralvelio.a900.internal.helpers.DateHelper;
import br.com.ralvelio.a900.internal.helpers.EmvTagsHelper;
import br.com.ralvelio.a900.internal.helpers.IIccTicketLogHelper;
import br.com.ralvelio.a900.internal.helpers.NsuTransactionHelper;
import br.com.ralvelio.a900.internal.helpers.TicketLogTransactionHelper;
import br.com.ralvelio.a900.internal.models.TicketLogTransactionCompletedStep;
import br.com.ralvelio.a900.internal.models.TicketLogTransactionOperation;
import br.com.ralvelio.a900.internal.models.TicketLogTransactionStep;
import br.com.ralvelio.a900.internal.processors.ConfirmTransactionProcessor;
import br.com.ralvelio.a900.internal.processors.GetCardBalanceProcessor;
import br.com.ralvelio.a900.internal.processors.SendTransactionProcessor;
import br.com.ralvelio.a900.internal.processors.UndoTransactionProcessor;
import br.com.ralvelio.a900.printer.general.CardSalePrinterReceiptHelper;
import br.com.ralvelio.a900.printer.ticket.TicketLogPrinterReceiptHelper;
import br.com.ralvelio.a900.root.RalvelioSdk;
import br.com.ralvelio.a900.singletons.TicketLogTransactionSingleton;
import br.com.ralvelio.a900.ui.fragments.RalvelioFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.TransactionResultApprovedFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.TransactionResultDeclinedFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.TransactionResultRedoTransactionFragment;
import br.com.ralvelio.a900.util.Utilities;
import br.com.ralvelio.a900.vo.CardData;
import br.com.ralvelio.a900.vo.request.ConfirmTransactionRequestData;
import br.com.ralvelio.a900.vo.request.GetCardBalanceRequestData;
import br.com.ralvelio.a900.vo.request.SendCardTransactionRequestData;
import br.com.ralvelio.a900.vo.request.UndoTransactionRequestData;
import br.com.ralvelio.a900.vo.response.GetCardBalanceResponseData;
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
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoClose;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoFinishChip;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoGetCard;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoGoOnChip;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoOpen;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoRemoveCard;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoTableLoad;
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
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Registered as the pinpad callback in TicketLogTransactionSingleton during setup, so the
 * library's status texts, PIN notifications and menus arrive in the InterfaceUsuarioPinpad methods
 * at the end. The screen is built from rlProcessing, rlPassword, rlRemoveCard,
 * llTerminalLibraryMenu and rlPrinting. Each step hides the panels it does not need and shows its
 * own, and txtProcessingDetail carries the running status text.
 */
public class TransactionTicketLogProcessingFragment extends RalvelioFragment implements InterfaceUsuarioPinpad {

    private static final String TAG = "PinbankPaxA920";

    /**
     * Operation read from TicketLogTransactionSingleton. onActivityCreated accepts it only when
     * its processing code is one of the four purchase or balance codes. That code later selects
     * paymentMethod and travels in the balance request, and its label becomes the title.
     */
    protected TicketLogTransactionOperation operation;
    /**
     * DEBIT for the two debit processing codes, otherwise CREDIT_ONE_INSTALLMENT. It goes into the
     * sale and balance requests, and undo and confirmation copy it from
     * cardTransactionRequestData.
     */
    private PaymentMethod paymentMethod;
    /**
     * Looked up in onActivityCreated from the first ten PAN characters, and sent as the private
     * label brand of both the sale request and the balance request.
     */
    private Brand brand;
    /**
     * Set by the sale worker on any socket failure other than INTERNET_UNAVAILABLE, and on any
     * unexpected throwable. When it is set, HandlerSendTransactionToHost calls sendUndoToHost
     * instead of finishTransactionProcessing.
     */
    private boolean needUndoTransaction;
    /**
     * Raised before the first undo attempt and not cleared anywhere in this class. Once it is
     * true, callFinishChipProcessing picks the first of its three response codes, and its callback
     * takes the decline path whatever the chip answers.
     */
    private boolean undoSent;
    /**
     * Attempt counter for sendUndoToHost, running from 1 up to at most 3. The progress text posted
     * to the UI reads this field to show which attempt is running.
     */
    private int currentUndoAttempt;
    /**
     * Fixed key index set in onActivityCreated. It is reused in the GoOnChip builder and in every
     * sale, balance and undo request, so the chip command and the host requests carry the same
     * index.
     */
    private int acquirerMasterKeyIndex;
    /**
     * Chip verdict from the FinishChip output. An OK result, this flag and a sale response
     * together lead to confirmation. A sale response without them leads to undo.
     */
    private boolean finishChipSuccess;
    /**
     * Set only when the sale or balance request throws RedoTransactionException.
     * finishTransactionProcessing then shows the redo-transaction screen instead of the declined
     * one, but only on its branch without live GoOnChip output.
     */
    private boolean needRedoTransaction;
    /**
     * True from just before GetCard or GoOnChip is issued until its callback runs. abortOperation
     * uses it to leave reporting to that callback instead of declining a second time itself.
     */
    private boolean terminalLibraryCallStarted;
    private Bundle bundle;
    private boolean needInitiateKeyboardListener;
    /**
     * Starts at -1 and is overwritten by the printer helper's status. HandlerPrintReceipt treats
     * any non-zero value as an error, and this includes the initial -1 left when printing threw.
     */
    private int printResult = -1;
    /**
     * Set by abortOperation while a library call is pending. The GetCard callback then reports an
     * ERRO_INTERNO result as an aborted operation and clears the flag.
     */
    private boolean operationCancelled;
    /**
     * Starts true. The sale, balance, undo, confirmation and printing steps each clear it. From
     * then on the back key is consumed without aborting anything.
     */
    private boolean canAbortOperation = true;
    /**
     * Guards the table reload in the GetCard callback. It is set once the first TableLoad
     * finishes, whatever the result, so a second TABELAS_EXPIRADAS answer declines instead of
     * reloading again.
     */
    private boolean expiredTablesLoaded;
    /**
     * Raised when a pinpad status text reads SENHA BLOQUEADA. It becomes the chip-PIN-blocked flag
     * of the sale request, lets a GoOnChip offline denial carry on to the host, and changes the
     * PIN prompt text.
     */
    private boolean cardChipBlocked;
    /**
     * Raised on the UI thread when the pinpad asks again to insert or swipe the card. The abort
     * that follows ends GetCard, and its callback declines with the card-removed message.
     */
    private boolean cardRemoved;
    /**
     * Card fields copied from cardData in processOperation just before a host request, and read by
     * the request builders. track2 is also reused by the undo request.
     */
    private String track1;
    private String track2;
    private String track3;
    private String cardNumber;
    /**
     * Error text shared between the worker threads and the UI thread. Host workers, undo and
     * printing write it. The decline, redo and remove-card paths show it as the user-facing
     * description.
     */
    private String messageErrorAdditional;
    /**
     * Set to null in processOperation, which is its only assignment, so sale requests carry no
     * encrypted PAN part. The undo request copies whatever the sale request held.
     */
    private String encryptedPartCardNumber;
    /**
     * Encoded additional info built by processOperation from the table versions, the card group
     * and the entered steps. It is attached to both the sale request and the balance request.
     */
    private String additionalInfo;
    /**
     * Set by the sale worker when the host asks for complementary or additional steps.
     * HandlerSendTransactionToHost then skips finishTransactionProcessing, because the worker has
     * already replaced this fragment.
     */
    private boolean complementaryOrAdditionalStepsReturned;
    /**
     * Card captured earlier, taken from the CARD_DATA argument. It is replaced with a new CardData
     * when GetCard succeeds.
     */
    private CardData cardData;
    /**
     * Pinpad command outputs restored from TicketLogTransactionSingleton during setup, and written
     * back before handing over to the complementary steps fragment. A non-null
     * goOnChipCommandResult marks a chip flow, which switches on the EMV request fields,
     * FinishChip and card removal.
     */
    private SaidaComandoGetCard getCardCommandResult;
    private SaidaComandoGoOnChip goOnChipCommandResult;
    private SaidaComandoGetPin getPinCommandResult;
    /**
     * CVM outcome. The GoOnChip callback sets it, and the request builders default it to
     * PIN_NOT_CAPTURED when it is still null. It is sent with each sale or balance request.
     */
    private PinValidationType pinValidationType;
    /**
     * FinishChip output. The undo handler checks it for null to learn whether FinishChip still has
     * to run before the flow can end.
     */
    private SaidaComandoFinishChip finishChipCommandResult;
    /**
     * Host answers and the requests that produced them, written on worker threads and read on the
     * UI thread after the handler message. When both response fields are null,
     * finishTransactionProcessing and callFinishChipProcessing treat the exchange as denied or
     * failed.
     */
    private SendTransactionResponseData cardTransactionResponseData = null;
    private SendCardTransactionRequestData cardTransactionRequestData = null;
    private GetCardBalanceResponseData cardBalanceResponseData = null;
    private GetCardBalanceRequestData cardBalanceRequestData = null;
    private RelativeLayout rlProcessing;
    private RelativeLayout rlPassword;
    private RelativeLayout rlRemoveCard;
    private RelativeLayout rlPrinting;
    private LinearLayout llTerminalLibraryMenu;
    private TextView txtPrinting;
    /**
     * Title view found in the hosting activity, not in this fragment's layout. Status texts
     * rewrite it to the approved or declined label while the remove-card panel is shown.
     */
    private TextView txtTitle;
    private TextView txtPassword;
    private TextView txtPasswordInformation;
    private TextView txtTerminalLibraryMenuTitle;
    private TextView txtRemoveCardFeedback;
    private TextView txtTransactionStatus;
    private TextView txtRemoveCardAuthCode;
    private TextView txtProcessingDetail;
    private ImageView imgFeedbackApproved;
    /**
     * Open command restored from the singleton. While it is non-null, each close helper aborts and
     * closes the device before showing a result. The declined and redo helpers set it to null once
     * the close finishes.
     */
    private EntradaComandoOpen openCommand;
    /**
     * Selection callback of the pinpad menu currently on screen. A tapped row is reported through
     * it.
     */
    private Menu.MenuCallback terminalLibraryMenuCallback;
    private ImageView imgFeedbackDeclined;
    private ListView lvTerminalLibrary;
    private Context context;
    private Activity activity;
    private FragmentManager fragmentManager;
    /**
     * Pinpad access taken from RalvelioSdk. Every card command, abort and close in this class goes
     * through it.
     */
    private AcessoFuncoesPinpad device;
    /**
     * The handlers are created together with the fragment, so each Handler binds to the Looper of
     * the thread that constructs it. Workers send an empty message that only signals a finished
     * step; the actual results travel in fields.
     */
    private final HandlerSendBalanceInquiryToHost handlerSendBalanceInquiryToHost = new HandlerSendBalanceInquiryToHost(this);
    private final HandlerSendTransactionToHost handlerSendTransactionToHost = new HandlerSendTransactionToHost(this);
    private final HandlerSendUndoToHost handlerSendUndoToHost = new HandlerSendUndoToHost(this);
    private final HandlerSendConfirmationToHost handlerSendConfirmationToHost = new HandlerSendConfirmationToHost(this);
    private final HandlerPrintReceipt handlerPrintReceipt = new HandlerPrintReceipt(this);

    /**
     * Ends a balance inquiry. finishTransactionProcessing decides the outcome from the response
     * fields and flags the worker left behind. The weak reference lets the message be dropped once
     * the fragment is gone.
     */
    private static class HandlerSendBalanceInquiryToHost extends Handler {
        private final WeakReference<TransactionTicketLogProcessingFragment> weakReference;

        HandlerSendBalanceInquiryToHost(TransactionTicketLogProcessingFragment reference) {
            this.weakReference = new WeakReference<>(reference);
        }

        @Override
        public void handleMessage(Message message) {
            TransactionTicketLogProcessingFragment fragment = weakReference.get();
            if (fragment != null) {
                fragment.finishTransactionProcessing();
            }
        }
    }

    /**
     * Routes the end of the sale request. It first syncs the terminal clock, then either undoes,
     * finishes, or does nothing when the complementary steps fragment has taken over.
     */
    private static class HandlerSendTransactionToHost extends Handler {
        private final WeakReference<TransactionTicketLogProcessingFragment> weakReference;

        HandlerSendTransactionToHost(TransactionTicketLogProcessingFragment reference) {
            this.weakReference = new WeakReference<>(reference);
        }

        @Override
        public void handleMessage(Message message) {
            TransactionTicketLogProcessingFragment fragment = weakReference.get();
            if (fragment != null) {
                // The terminal clock is set only when a sale response exists and its host
                // timestamp is non-zero, so a failed request leaves the clock unchanged.
                if (fragment.cardTransactionResponseData != null &&
                        fragment.cardTransactionResponseData.getHostTimestamp() != 0) {
                    TerminalHelper.setDateTime(fragment.context, fragment.cardTransactionResponseData.getHostTimestamp());
                }

                // Undo comes before finishing. The undo handler then ends the flow on its own, so
                // finishTransactionProcessing is not reached from here in that case.
                if (fragment.needUndoTransaction) {
                    fragment.sendUndoToHost();
                } else {
                    // When complementary or additional steps were requested, the worker has
                    // already replaced this fragment. Finishing here would start a second result
                    // path.
                    if (!fragment.complementaryOrAdditionalStepsReturned) {
                        fragment.finishTransactionProcessing();
                    }
                }
            }
        }
    }

    /**
     * Decides where the flow ends after an undo, whatever the undo's outcome. In the chip cases
     * the generic processing-error text replaces whatever message the undo worker stored.
     */
    private static class HandlerSendUndoToHost extends Handler {
        private final WeakReference<TransactionTicketLogProcessingFragment> weakReference;

        HandlerSendUndoToHost(TransactionTicketLogProcessingFragment reference) {
            this.weakReference = new WeakReference<>(reference);
        }

        @Override
        public void handleMessage(Message message) {
            TransactionTicketLogProcessingFragment fragment = weakReference.get();
            if (fragment != null) {
                Log.e(TAG, "Transacao desfeita.");

                String messageErrorAdditional;

                // Without GoOnChip output there is no chip session to settle, so the decline is
                // shown at once with the generic message held in the local variable.
                if (fragment.goOnChipCommandResult == null) {
                    messageErrorAdditional = fragment.getString(R.string.ralvelio_a920_sdk_message_error_processing_transaction);
                }
                else {
                    // If the undo happened before FinishChip ran, the chip is told the transaction
                    // was denied. Because undoSent is already true, that FinishChip uses the undo
                    // response code, and its callback leads to decline or card removal. This
                    // handler therefore returns without showing anything.
                    if (fragment.finishChipCommandResult == null) {
                        fragment.callFinishChipProcessing(EntradaComandoFinishChip.ResultadoComunicacaoAdquirente.TRANSACAO_NEGADA);
                        return;
                    }

                    fragment.messageErrorAdditional = fragment.getString(R.string.ralvelio_a920_sdk_message_error_processing_transaction);

                    // Contactless captures skip the remove-card prompt and decline at once.
                    // Contact chip cards go through the prompt, whose callback shows the decline
                    // with messageErrorAdditional.
                    if (fragment.cardData.getCaptureType() == CaptureType.CONTACTLESS_EMV_CHIP ||
                            fragment.cardData.getCaptureType() == CaptureType.CONTACTLESS_MAGNETIC_STRIPE) {
                        messageErrorAdditional = fragment.messageErrorAdditional;
                    }
                    else {
                        fragment.callRemoveCardProcessing(false);
                        return;
                    }
                }

                fragment.closeCommandAndShowResultDeclinedView(messageErrorAdditional, null);
            }
        }
    }

    /**
     * After the confirmation attempt, successful or not, this handler moves on to printing. A
     * confirmation error only ends up in messageErrorAdditional.
     */
    private static class HandlerSendConfirmationToHost extends Handler {
        private final WeakReference<TransactionTicketLogProcessingFragment> weakReference;

        HandlerSendConfirmationToHost(TransactionTicketLogProcessingFragment reference) {
            this.weakReference = new WeakReference<>(reference);
        }

        @Override
        public void handleMessage(Message message) {
            TransactionTicketLogProcessingFragment fragment = weakReference.get();
            if (fragment != null) {
                Log.e(TAG, "Transacao confirmada.");

                fragment.printReceipt();
            }
        }
    }

    /**
     * Finishes the printing step. A non-zero printResult shows the printer's error text in the
     * error colour and continues after 2000 ms, while zero continues at once. Continuing means the
     * approved remove-card prompt for chip flows, and the approved view otherwise.
     */
    private static class HandlerPrintReceipt extends Handler {
        private final WeakReference<TransactionTicketLogProcessingFragment> weakReference;

        HandlerPrintReceipt(TransactionTicketLogProcessingFragment reference) {
            this.weakReference = new WeakReference<>(reference);
        }

        @Override
        public void handleMessage(Message message) {
            final TransactionTicketLogProcessingFragment fragment = weakReference.get();
            if (fragment != null) {
                if (fragment.printResult != 0) {
                    String printResultMessage = PrinterErrorDescriptionHelper.printerStatusErrorCodeToString(fragment.printResult);
                    fragment.txtPrinting.setText(printResultMessage);
                    fragment.txtPrinting.setTextColor(fragment.getResources().getColor(R.color.ralvelio_a920_sdk_printer_error));

                    // This Handler binds to the thread handling the message, so the delayed
                    // Runnable runs there too and can touch the views.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (fragment.goOnChipCommandResult != null) {
                                fragment.callRemoveCardProcessing(true);
                            }
                            else {
                                fragment.closeCommandAndShowResultApprovedView();
                            }
                        }
                    }, 2000);
                }
                else {
                    if (fragment.goOnChipCommandResult != null) {
                        fragment.callRemoveCardProcessing(true);
                    }
                    else {
                        fragment.closeCommandAndShowResultApprovedView();
                    }
                }
            }
        }
    }

    /**
     * Builds the shared request inputs and starts the host call for the current transaction type.
     * PURCHASE goes to sendTransactionToHost and BALANCE_INQUIRY to sendBalanceInquiryToHost. Any
     * other type starts no request and leaves the processing panel on screen.
     */
    private void processOperation() {
        rlProcessing.setVisibility(View.VISIBLE);
        rlRemoveCard.setVisibility(View.GONE);
        llTerminalLibraryMenu.setVisibility(View.GONE);
        rlPrinting.setVisibility(View.GONE);

        txtProcessingDetail.setText(getString(R.string.ralvelio_a920_sdk_message_processing));

        HashMap<TicketLogTransactionAdditionalInfo, String> additionalInfoData = new HashMap<>();
        // Both table versions are sent as text inside the additional info, alongside the card
        // group identifier of the current card.
        additionalInfoData.put(TicketLogTransactionAdditionalInfo.BIN_GENERAL_TABLE_VERSION, String.valueOf(TicketLogTransactionSingleton.getInstance().binGeneralTableVersion));
        additionalInfoData.put(TicketLogTransactionAdditionalInfo.CARD_GROUP_TABLE_VERSION, String.valueOf(TicketLogTransactionSingleton.getInstance().cardGroupTableVersion));

        additionalInfoData.put(TicketLogTransactionAdditionalInfo.CARD_GROUP_IDENTIFIER, this.cardData.getProprietaryCardGroupIdentifier());

        // Only completed steps whose value was entered and whose ISO field is ADDITIONAL_INFO
        // contribute. Each adds its identifier, then its value, then a semicolon. Example: step A
        // with value 12 and step B with value 7 build A12;B7; and the last semicolon is cut to
        // give A12;B7.
        if (TicketLogTransactionSingleton.getInstance().completedSteps.size() > 0) {
            StringBuilder additionalInfo = new StringBuilder();
            for (TicketLogTransactionCompletedStep completedStep : TicketLogTransactionSingleton.getInstance().completedSteps) {
                if (completedStep.isValueEntered() && completedStep.getIsoField() == TicketLogTransactionIsoField.ADDITIONAL_INFO.getValue()) {
                    additionalInfo.append(completedStep.getStepIdentifier()).append(completedStep.getIsoValue()).append(";");
                }
            }

            String additionalInfoText = additionalInfo.toString();
            // With no qualifying steps the text stays empty, and TRANSACTION_ADDITIONAL_INFO is
            // left out of the map instead of being sent empty.
            if (!additionalInfoText.isEmpty()) {
                additionalInfoText = additionalInfoText.substring(0, additionalInfoText.length() - 1);
                additionalInfoData.put(TicketLogTransactionAdditionalInfo.TRANSACTION_ADDITIONAL_INFO, additionalInfoText);
            }
        }

        this.additionalInfo = TicketLogTransactionHelper.generateAdditionalInfo(additionalInfoData);

        // Copying the tracks and PAN into fields here means every request builder reads the same
        // values for this pass.
        track1 = cardData.getTrack1();
        track2 = cardData.getTrack2();
        track3 = cardData.getTrack3();
        cardNumber = cardData.getPan();
        encryptedPartCardNumber = null;

        if (TicketLogTransactionSingleton.getInstance().transactionType == TicketLogTransactionType.PURCHASE) {
            sendTransactionToHost();
        }
        else if (TicketLogTransactionSingleton.getInstance().transactionType == TicketLogTransactionType.BALANCE_INQUIRY) {
            sendBalanceInquiryToHost();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ralvelio_a920_sdk_fragment_transaction_ticketlog_processing, container, false);
    }

    /**
     * Runs the whole setup and ends by calling processOperation. A missing view, fragment manager,
     * activity, arguments or CARD_DATA, or an unsupported processing code, stops with a toast. In
     * that case the screen stays without any request started.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View view = getView();

        context = getContext();
        activity = getActivity();
        fragmentManager = getFragmentManager();
        device = RalvelioSdk.getInstance().getDevice();
        bundle = getArguments();

        if (view == null || fragmentManager == null || activity == null || bundle == null) {
            Toast.makeText(getContext(), getString(R.string.ralvelio_a920_sdk_message_error_building_view), Toast.LENGTH_SHORT).show();
            return;
        }

        view.setFocusableInTouchMode(true);
        view.requestFocus();
        // Back key-down events are consumed whether or not they abort, so the back key does not
        // leave this screen. They abort only while canAbortOperation is still true.
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (canAbortOperation) {
                        abortOperation();
                    }

                    return true;
                }

                return false;
            }
        });

        txtTitle = activity.findViewById(R.id.txtTitle);

        rlPassword = view.findViewById(R.id.rlPassword);
        rlProcessing = view.findViewById(R.id.rlProcessing);
        llTerminalLibraryMenu = view.findViewById(R.id.llTerminalLibraryMenu);
        rlRemoveCard = view.findViewById(R.id.rlRemoveCard);
        rlPrinting = view.findViewById(R.id.rlPrinting);

        txtPassword = view.findViewById(R.id.txtPassword);
        txtPasswordInformation = view.findViewById(R.id.txtPasswordInformation);
        txtProcessingDetail = view.findViewById(R.id.txtProcessingDetail);
        txtTerminalLibraryMenuTitle = view.findViewById(R.id.txtTerminalLibraryMenuTitle);
        txtTransactionStatus = view.findViewById(R.id.txtTransactionStatus);
        txtRemoveCardFeedback = view.findViewById(R.id.txtRemoveCardFeedback);
        txtRemoveCardAuthCode = view.findViewById(R.id.txtRemoveCardCodAutoriz);
        txtPrinting = view.findViewById(R.id.txtPrinting);

        imgFeedbackApproved = view.findViewById(R.id.imgFeedbackApproved);
        imgFeedbackDeclined = view.findViewById(R.id.imgFeedbackDeclined);

        lvTerminalLibrary = view.findViewById(R.id.lvTerminalLibraryMenu);

        operation = TicketLogTransactionSingleton.getInstance().operation;
        TicketLogTransactionStep currentStep = TicketLogTransactionSingleton.getInstance().currentStep;

        // The amount comes from the first completed step bound to the TRANSACTION_AMOUNT ISO
        // field, and it must be a Double because of the cast. With no such step, the singleton
        // keeps the amount it already held.
        for (TicketLogTransactionCompletedStep completedStep : TicketLogTransactionSingleton.getInstance().completedSteps) {
            if (completedStep.getIsoField() == TicketLogTransactionIsoField.TRANSACTION_AMOUNT.getValue()) {
                TicketLogTransactionSingleton.getInstance().amount = (Double) completedStep.getValue();
                break;
            }
        }

        TextView txtTitle = activity.findViewById(R.id.txtTitle);
        txtTitle.setText(operation.getLabel());

        txtPassword.setText("");
        txtPasswordInformation.setText("");

        cardData = (CardData)bundle.getSerializable("CARD_DATA");

        if (cardData == null) {
            Toast.makeText(getContext(), getString(R.string.ralvelio_a920_sdk_internal_error_error_reading_card_data), Toast.LENGTH_SHORT).show();
            return;
        }

        // Only the debit and credit purchase codes and the debit and credit balance codes pass.
        // Any other code stops setup before the pinpad callback is registered.
        if (!operation.getProcessingCode().equals(TicketLogProcessingCode.PURCHASE_DEBIT.getValue()) &&
                !operation.getProcessingCode().equals(TicketLogProcessingCode.PURCHASE_CREDIT.getValue()) &&
                !operation.getProcessingCode().equals(TicketLogProcessingCode.BALANCE_INQUIRY_DEBIT.getValue()) &&
                !operation.getProcessingCode().equals(TicketLogProcessingCode.BALANCE_INQUIRY_CREDIT.getValue())) {
            Toast.makeText(getContext(), getString(R.string.ralvelio_a920_sdk_internal_error_error_validating_processing_code), Toast.LENGTH_SHORT).show();
            return;
        }

        // Registering this fragment makes pinpad notifications arrive here. The command outputs
        // and PIN type restored next are those left in the singleton, for example by
        // sendTransactionToHost before it hands over to the complementary steps fragment.
        TicketLogTransactionSingleton.getInstance().pinpadCallback = this;
        openCommand = TicketLogTransactionSingleton.getInstance().getOpenCommand();
        getCardCommandResult = TicketLogTransactionSingleton.getInstance().getCardCommandResult;
        goOnChipCommandResult = TicketLogTransactionSingleton.getInstance().goOnChipCommandResult;
        getPinCommandResult = TicketLogTransactionSingleton.getInstance().getPinCommandResult;
        pinValidationType = TicketLogTransactionSingleton.getInstance().pinValidationType;

        // PURCHASE_DEBIT and BALANCE_INQUIRY_DEBIT map to DEBIT. Every other accepted code maps to
        // one-instalment credit.
        paymentMethod = operation.getProcessingCode().equals(TicketLogProcessingCode.PURCHASE_DEBIT.getValue()) || operation.getProcessingCode().equals(TicketLogProcessingCode.BALANCE_INQUIRY_DEBIT.getValue()) ?
                PaymentMethod.DEBIT : PaymentMethod.CREDIT_ONE_INSTALLMENT;
        // The BIN is the first ten PAN characters read as a number. For example, a PAN starting
        // 6034567890123456 gives 6034567890. A PAN shorter than ten characters throws
        // StringIndexOutOfBoundsException, and non-digits throw NumberFormatException; this method
        // catches neither.
        long ticketLogBin = Long.parseLong(cardData.getPan().substring(0, 10));
        brand = new BinProductHelper(context).getBinBrand(ticketLogBin);
        acquirerMasterKeyIndex = 24;

        processOperation();
    }

    /**
     * Aborts the pinpad and decides who reports the abort. While GetCard or GoOnChip is pending,
     * the callback will still arrive, so only operationCancelled is set. Otherwise the decline
     * with the aborted description is shown here, and the same happens if abort itself throws.
     */
    private void abortOperation() {
        try {
            device.abort();

            if (terminalLibraryCallStarted) {
                operationCancelled = true;
            }
            else {
                closeCommandAndShowResultDeclinedView(BcErrorDescriptionHelper.getErrorDescription(CodigosRetorno.OPERACAO_ABORTADA), null);
            }
        }
        catch (Throwable throwable) {
            throwable.printStackTrace();

            closeCommandAndShowResultDeclinedView(BcErrorDescriptionHelper.getErrorDescription(CodigosRetorno.OPERACAO_ABORTADA), null);
        }
    }

    /**
     * Reads a card through the pinpad and routes the outcome. An EMV card with a known AID
     * continues to processOperation for a balance inquiry or to GoOnChip for a purchase. Expired
     * tables trigger one reload and a retry. Every other result declines.
     */
    private void callGetCardProcessing() {
        rlProcessing.setVisibility(View.VISIBLE);
        rlPassword.setVisibility(View.GONE);
        rlRemoveCard.setVisibility(View.GONE);
        llTerminalLibraryMenu.setVisibility(View.GONE);

        try {
            // Set before the command is issued, so an abort in the meantime is left for the
            // callback to report instead of being declined twice.
            terminalLibraryCallStarted = true;

            EntradaComandoGetCard.Builder builder = new EntradaComandoGetCard.Builder(new Date());

            // The amount is converted from the singleton's currency value to the long the library
            // takes. The tables version is sent as the timestamp, and a TABELAS_EXPIRADAS answer
            // leads to a reload with that same version.
            builder.informaIndiceAdquirente(this.getSdk().getSession(context).getAcquirerId());
            builder.informaValorTotal(ConversionHelper.currencyAmountToLong(TicketLogTransactionSingleton.getInstance().amount));
            builder.informaTimestamp(this.getSdk().getTablesVersion(context));
            // Contactless reading is switched off for this command, and a list with a single
            // application type value is requested.
            builder.informaPermiteCtls(false);

            List<Integer> listaTipoAplicacao = new ArrayList<>();
            listaTipoAplicacao.add(99);
            builder.informaTipoAplicacao(listaTipoAplicacao);

            Log.i("TablesDate - Get Card", this.getSdk().getTablesVersion(context));

            device.getCard(builder.build(), new EntradaComandoGetCard.GetCardCallback() {
                @Override
                public void comandoGetCardEncerrado(final SaidaComandoGetCard saidaComandoGetCard) {
                    terminalLibraryCallStarted = false;

                    try  {
                        // After the notification handler sets cardRemoved and aborts, the callback
                        // for the aborted GetCard ends here with the card-removed decline.
                        if (cardRemoved) {
                            closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_message_error_card_removed_during_transaction), null);
                            return;
                        }

                        String messageError;

                        if (saidaComandoGetCard.obtemResultadoOperacao() == CodigosRetorno.OK) {
                            rlProcessing.setVisibility(View.VISIBLE);

                            getCardCommandResult = saidaComandoGetCard;

                            // CardData is rebuilt from the GetCard output. Its constructor may
                            // throw CardValidationException, which is caught below and declines
                            // with the exception's message.
                            cardData = new CardData(context, saidaComandoGetCard.obtemDadosCartao(), saidaComandoGetCard.obtemTipoCartaoLido());

                            if (saidaComandoGetCard.obtemTipoCartaoLido() == SaidaComandoGetCard.TipoCartaoLido.EMV_COM_CONTATO || saidaComandoGetCard.obtemTipoCartaoLido() == SaidaComandoGetCard.TipoCartaoLido.EMV_SEM_CONTATO) {
                                // Checa se encontrou uma tabela AID (EMV)
                                TabelaAID cardAid = null;
                                List<SaidaComandoGetCard.InformacaoTabelaAID> listInformacaoTabelaAID = saidaComandoGetCard.obtemInformacaoTabelaAIDs();

                                // The AID table is found through the first matched AID entry's
                                // first record index. That index is 1-based, so 1 is subtracted to
                                // index the SDK list: index 3 selects position 2. Failures are
                                // only logged, so cardAid stays null when the lookup itself
                                // failed, which then declines as an invalid operation.
                                if (listInformacaoTabelaAID != null && listInformacaoTabelaAID.size() > 0) {
                                    try {
                                        cardAid = getSdk().getAidTables(context)
                                                .get(listInformacaoTabelaAID.get(0).obtemListaRegistrosAID()
                                                        .getListaIndiceRegistro().get(0) - 1);

                                        cardData.setAidAccreditId(cardAid.obtemIdentificadorRedeCredenciadora());
                                        cardData.setAidTableIndex(cardAid.obtemIndiceRegistroTabela());
                                        cardData.setAidApplicationId(cardAid.obtemApplicationIdentifier());
                                    }
                                    catch (Throwable throwable) {
                                        throwable.printStackTrace();
                                    }
                                }

                                if (cardAid != null) {
                                    Log.i(TAG, "Cartao EMV.");

                                    if (saidaComandoGetCard.obtemTipoCartaoLido() == SaidaComandoGetCard.TipoCartaoLido.EMV_COM_CONTATO ||
                                        saidaComandoGetCard.obtemTipoCartaoLido() == SaidaComandoGetCard.TipoCartaoLido.EMV_SEM_CONTATO) {
                                        // For EMV cards the card group identifier is derived from
                                        // the AID. When none is found, the value already in the
                                        // new CardData is kept.
                                        String ticketLogCardGroupIdentifier = IIccTicketLogHelper.getTicketLogCardGroupIdentifierFromEmvCard(context, cardData.getAidApplicationId());

                                        if (ticketLogCardGroupIdentifier != null) {
                                            cardData.setProprietaryCardGroupIdentifier(ticketLogCardGroupIdentifier);
                                        }
                                    }

                                    // Balance inquiries skip GoOnChip and go straight to the host.
                                    // Purchases run GoOnChip first, and its callback then calls
                                    // processOperation.
                                    if (TicketLogTransactionSingleton.getInstance().transactionType == TicketLogTransactionType.BALANCE_INQUIRY) {
                                        processOperation();
                                    }
                                    else {
                                        callGoOnChipProcessing();
                                    }
                                }
                                else {
                                    messageError = getResources().getString(R.string.ralvelio_a920_sdk_message_error_invalid_operation);
                                    closeCommandAndShowResultDeclinedView(messageError, null);
                                }
                            }
                            else {
                                Log.e("PinbankPaxA920", "Tipo de cartao lido nao tratado: " + saidaComandoGetCard.obtemTipoCartaoLido());
                                messageError = getResources().getString(R.string.ralvelio_a920_sdk_message_error_invalid_operation);
                                closeCommandAndShowResultDeclinedView(messageError, null);
                            }
                        }
                        else {
                            // Expired tables get one reload with the SDK's AID and CAPK tables,
                            // followed by a fresh GetCard. The return at the end of this branch
                            // keeps the decline below from running while the reload is still
                            // pending.
                            if (saidaComandoGetCard.obtemResultadoOperacao() == CodigosRetorno.TABELAS_EXPIRADAS) {
                                if (!expiredTablesLoaded) {
                                    rlProcessing.setVisibility(View.VISIBLE);
                                    rlPassword.setVisibility(View.GONE);
                                    rlRemoveCard.setVisibility(View.GONE);
                                    llTerminalLibraryMenu.setVisibility(View.GONE);

                                    txtProcessingDetail.setText(getString(R.string.ralvelio_a920_sdk_message_loading_tables));

                                    try {
                                        Log.i("TablesDate - Table Load", RalvelioSdk.getInstance().getTablesVersion(context));

                                        EntradaComandoTableLoad tableLoadCommand =
                                                new EntradaComandoTableLoad(
                                                        RalvelioSdk.getInstance().getAcquirerIdIndex(context),
                                                        RalvelioSdk.getInstance().getTablesVersion(context),
                                                        RalvelioSdk.getInstance().getAidTables(context),
                                                        RalvelioSdk.getInstance().getCapkTables(context),
                                                        null);

                                        device.tableLoad(tableLoadCommand, new EntradaComandoTableLoad.TableLoadCallback() {
                                            @Override
                                            public void comandoTableLoadEncerrado(CodigosRetorno resultadoOperacao) {
                                                // Set before the result is checked, so a failed load
                                                // counts too, and a second expiry from the retried
                                                // GetCard declines.
                                                expiredTablesLoaded = true;
                                                if (resultadoOperacao == CodigosRetorno.OK) {
                                                    callGetCardProcessing();
                                                }
                                                else {
                                                    closeCommandAndShowResultDeclinedView(BcErrorDescriptionHelper.getErrorDescription(resultadoOperacao), null);
                                                }
                                            }
                                        });
                                    }
                                    catch (Throwable throwable) {
                                        throwable.printStackTrace();
                                        closeCommandAndShowResultDeclinedView(BcErrorDescriptionHelper.getErrorDescription(CodigosRetorno.ERRO_GRAVACAO_TABELAS), null);
                                    }
                                    return;
                                }
                                else {
                                    messageError = BcErrorDescriptionHelper.getErrorDescription(saidaComandoGetCard.obtemResultadoOperacao());
                                }
                            }
                            else {
                                // An ERRO_INTERNO result while operationCancelled is set is shown
                                // as an aborted operation. The flag is then cleared, so a later
                                // error is reported with its own description.
                                if (operationCancelled && saidaComandoGetCard.obtemResultadoOperacao() == CodigosRetorno.ERRO_INTERNO) {
                                    Log.e(TAG, "Erro no comando GetCard: " + saidaComandoGetCard.obtemResultadoOperacao());
                                    messageError = BcErrorDescriptionHelper.getErrorDescription(CodigosRetorno.OPERACAO_ABORTADA);
                                    operationCancelled = false;
                                }
                                else {
                                    Log.e(TAG, "Erro no comando GetCard: " + saidaComandoGetCard.obtemResultadoOperacao());
                                    messageError = BcErrorDescriptionHelper.getErrorDescription(saidaComandoGetCard.obtemResultadoOperacao());
                                }
                            }

                            closeCommandAndShowResultDeclinedView(messageError, null);
                        }
                    }
                    catch (CardValidationException cardValidationException) {
                        closeCommandAndShowResultDeclinedView(cardValidationException.getMessage(), null);
                    }
                    catch (Throwable throwable) {
                        throwable.printStackTrace();
                        closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_message_error_general_error), null);
                    }
                }
            });

            Log.i(TAG, "Get Card iniciado.");
        }
        catch (Throwable throwable) {
            throwable.printStackTrace();

            closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_message_error_general_error), null);
        }
    }

    /**
     * Runs EMV card processing for the amount, collecting the PIN mode and the first generate AC
     * data, and then hands over to processOperation. A non-OK result or any exception, whether
     * building the command or in the callback, declines with a result view.
     */
    private void callGoOnChipProcessing() {
        try {
            rlProcessing.setVisibility(View.VISIBLE);
            rlPassword.setVisibility(View.GONE);
            rlRemoveCard.setVisibility(View.GONE);
            llTerminalLibraryMenu.setVisibility(View.GONE);

            terminalLibraryCallStarted = true;

            try {
                // Balance inquiries first change one PPComp device parameter, passed exactly as
                // written, before GoOnChip is built.
                if (TicketLogTransactionSingleton.getInstance().transactionType == TicketLogTransactionType.BALANCE_INQUIRY) {
                    PPCompDevice.getPPCompAndroid().PP_ChangeParameter("039C0130");
                }

                // DUKPT 3DES with acquirerMasterKeyIndex sets the encryption mode and key index.
                // The required and optional first generate tag lists come from EmvTagsHelper,
                // selected by this card's AID network identifier and table index.
                EntradaComandoGoOnChip.Builder builder = new EntradaComandoGoOnChip.Builder(getSdk().getSession(context).getAcquirerId(), ModoCriptografia.DUKPT_3DES, acquirerMasterKeyIndex);

                byte[] emvPrimeiroGenerateAC = EmvTagsHelper.getFirstGenerateRequiredTags(context,
                        cardData.getAidAccreditId(),
                        cardData.getAidTableIndex()).getBytes();

                byte[] emvPrimeiroGenerateACOpcional = EmvTagsHelper.getFirstGenerateOptionalTags(context,
                        cardData.getAidAccreditId(),
                        cardData.getAidTableIndex()).getBytes();

                builder.informaValorTotal(ConversionHelper.currencyAmountToLong(TicketLogTransactionSingleton.getInstance().amount));
                builder.informaListaTagsEMV(emvPrimeiroGenerateAC);
                builder.informaDadosEMV(emvPrimeiroGenerateACOpcional);
                builder.informaMensagemPin("");
                // The command forces the transaction online, declares the PAN as not on the
                // exception list and passes a zero informaValorTroco amount.
                builder.informaForcaTransacaoOnline(true);
                builder.informaPanNaListaExcecao(false);
                builder.informaValorTroco(0L);
                builder.informaWorkingKey("00000000000000000000000000000000".getBytes());

                device.goOnChip(builder.build(), new EntradaComandoGoOnChip.GoOnChipCallback() {
                    @Override
                    public void comandoGoOnChipEncerrado(SaidaComandoGoOnChip saidaComandoGoOnChip) {
                        try {
                            terminalLibraryCallStarted = false;

                            String messageError;

                            if (saidaComandoGoOnChip.obtemResultadoOperacao() == CodigosRetorno.OK) {
                                goOnChipCommandResult = saidaComandoGoOnChip;
                                Log.i(TAG, "Comando GoOnChip Ok.");

                                // An offline denial from the first generate AC declines at once,
                                // unless the chip PIN was reported blocked. In that case the
                                // result falls through to the CVM mapping, and the transaction
                                // still goes to the host.
                                if (saidaComandoGoOnChip.obtemResultadoProcessamentoEMV() == SaidaComandoGoOnChip.ResultadoProcessamentoEMV.TRANSACAO_NEGADA_OFFLINE && !cardChipBlocked) {
                                    Log.i(TAG, "Comando GoOnChip com resultado de Transacao Negada Offline.");

                                    messageError = getString(R.string.ralvelio_a920_sdk_message_error_denied_by_card_1st_generate_ac);
                                    Log.e(TAG, "Erro no comando GoOnChip: " + saidaComandoGoOnChip.obtemResultadoOperacao());

                                    closeCommandAndShowResultDeclinedView(messageError, null);
                                    return;
                                }
                                else if (!saidaComandoGoOnChip.deveColetarAssinaturaPapel() && saidaComandoGoOnChip.obtemModoCapturaPIN() == SaidaComandoGoOnChip.ModoCapturaPIN.PIN_NAO_CAPTURADO) {
                                    pinValidationType = PinValidationType.NO_CVM;
                                }
                                else if (saidaComandoGoOnChip.deveColetarAssinaturaPapel()) {
                                    pinValidationType = PinValidationType.PIN_NOT_CAPTURED;
                                }
                                else if (saidaComandoGoOnChip.obtemModoCapturaPIN() == SaidaComandoGoOnChip.ModoCapturaPIN.PIN_DEVE_SER_VERIFICADO_ONLINE) {
                                    pinValidationType = PinValidationType.ONLINE_VALIDATION;
                                }
                                else if (saidaComandoGoOnChip.obtemModoCapturaPIN() == SaidaComandoGoOnChip.ModoCapturaPIN.PIN_VERIFICADO_OFFLINE) {
                                    pinValidationType = PinValidationType.OFFLINE_VALIDATION;
                                }

                                Log.i(TAG, "Enviando transacao para o Host.");

                                processOperation();
                            }
                            else {
                                Log.e(TAG, "Erro no comando GoOnChip: " + saidaComandoGoOnChip.obtemResultadoOperacao());

                                messageError = BcErrorDescriptionHelper.getErrorDescription(saidaComandoGoOnChip.obtemResultadoOperacao());

                                closeCommandAndShowResultDeclinedView(messageError, null);
                            }
                        }
                        catch (Throwable throwable) {
                            throwable.printStackTrace();
                            closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_message_error_general_error), null);
                        }
                    }
                });
            }
            catch (Throwable throwable) {
                throwable.printStackTrace();
                closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_message_error_general_error), null);
            }
        }
        catch (Throwable throwable) {
            throwable.printStackTrace();
            closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_message_error_general_error), null);
        }
    }

    /**
     * Chooses the step after the host answer. With GoOnChip output that was not denied offline,
     * FinishChip settles the chip as approved or denied, depending on whether any response
     * arrived. Otherwise a missing response shows the redo or declined view, a balance answer
     * shows the approved balance view, and a sale answer goes to confirmation.
     */
    private void finishTransactionProcessing() {
        TerminalHelper.beep(context);

        if (goOnChipCommandResult != null && goOnChipCommandResult.obtemResultadoProcessamentoEMV() != SaidaComandoGoOnChip.ResultadoProcessamentoEMV.TRANSACAO_NEGADA_OFFLINE) {
            if (cardTransactionResponseData == null && cardBalanceResponseData == null) {
                Log.e(TAG, "Transacao negada.");
                callFinishChipProcessing(EntradaComandoFinishChip.ResultadoComunicacaoAdquirente.TRANSACAO_NEGADA);
            }
            else {
                Log.i(TAG, "Transacao aprovada.");
                callFinishChipProcessing(EntradaComandoFinishChip.ResultadoComunicacaoAdquirente.TRANSACAO_APROVADA);
            }
        }
        else {
            if (cardTransactionResponseData == null && cardBalanceResponseData == null) {
                if (needRedoTransaction) {
                    Log.e(TAG, "Refaca a transacao.");
                    closeCommandAndShowResultRedoTransactionView(messageErrorAdditional);
                }
                else {
                    Log.e(TAG, "Transacao negada.");
                    closeCommandAndShowResultDeclinedView(messageErrorAdditional, null);
                }
            }
            else {
                Log.i(TAG, "Transacao aprovada.");

                if (TicketLogTransactionSingleton.getInstance().transactionType == TicketLogTransactionType.BALANCE_INQUIRY) {
                    closeCommandAndShowResultApprovedView();
                }
                else {
                    sendConfirmationToHost();
                }
            }
        }
    }

    /**
     * Sends the host outcome to the chip for the second generate AC. The chip's answer is then
     * routed to confirmation, undo, card removal or a decline.
     */
    private void callFinishChipProcessing(final EntradaComandoFinishChip.ResultadoComunicacaoAdquirente resultadoComunicacaoAdquirente) {
        try {
            rlProcessing.setVisibility(View.VISIBLE);
            rlRemoveCard.setVisibility(View.GONE);
            llTerminalLibraryMenu.setVisibility(View.GONE);
            rlPrinting.setVisibility(View.GONE);

            String responseCode;

            // Picks one of three fixed response codes, in this order: the first when an undo was
            // sent, the second when neither response exists, and the third otherwise.
            if (undoSent) {
                responseCode = "Z3";
            }
            else if (cardTransactionResponseData == null && cardBalanceResponseData == null) {
                responseCode = "05";
            }
            else {
                responseCode = "00";
            }

            EntradaComandoFinishChip finishChipCommand = new EntradaComandoFinishChip(resultadoComunicacaoAdquirente, responseCode);

            // Issuer EMV data from the sale response is passed to the card only when it is
            // present; balance answers supply none on this path.
            if (cardTransactionResponseData != null && cardTransactionResponseData.getIssuerEMVData() != null) {
                finishChipCommand.informaDadosEMVRecebidos(cardTransactionResponseData.getIssuerEMVData().getBytes());
            }

            finishChipCommand.informaListaTagsEMV(EmvTagsHelper.getSecondGenerateRequiredTags(context,
                    cardData.getAidAccreditId(),
                    cardData.getAidTableIndex()).getBytes());

            device.finishChip(finishChipCommand, new EntradaComandoFinishChip.FinishChipCallback() {
                @Override
                public void comandoFinishChipEncerrado(SaidaComandoFinishChip saidaComandoFinishChip) {
                    // A balance inquiry that the chip finishes with OK goes straight to the
                    // approved remove-card prompt, without storing the output or checking chip
                    // approval.
                    if (cardBalanceResponseData != null && saidaComandoFinishChip.obtemResultadoOperacao() == CodigosRetorno.OK) {
                        callRemoveCardProcessing(true);
                        return;
                    }

                    finishChipCommandResult = saidaComandoFinishChip;
                    finishChipSuccess = saidaComandoFinishChip.transacaoAprovada();

                    // Once an undo was sent, only the user-facing outcome is left: a
                    // processing-error message, then a direct decline for contactless, or a
                    // decline after card removal for contact cards.
                    if (undoSent) {
                        messageErrorAdditional = getString(R.string.ralvelio_a920_sdk_message_error_processing_transaction);

                        if (cardData.getCaptureType() == CaptureType.CONTACTLESS_EMV_CHIP || cardData.getCaptureType() == CaptureType.CONTACTLESS_MAGNETIC_STRIPE) {
                            closeCommandAndShowResultDeclinedView(messageErrorAdditional, null);
                            return;
                        }

                        callRemoveCardProcessing(false);
                        return;
                    }
                    else if (saidaComandoFinishChip.obtemResultadoOperacao() == CodigosRetorno.OK && finishChipSuccess && cardTransactionResponseData != null) {
                        sendConfirmationToHost();
                        return;
                    }
                    else if (cardTransactionResponseData != null) {
                        sendUndoToHost();
                        return;
                    }

                    // Without a host response, the chip's own result code describes the failure,
                    // unless an earlier step already stored a message.
                    if (messageErrorAdditional == null) {
                        messageErrorAdditional = BcErrorDescriptionHelper.getErrorDescription(saidaComandoFinishChip.obtemResultadoOperacao());
                    }

                    if (cardData.getCaptureType() == CaptureType.CONTACTLESS_EMV_CHIP || cardData.getCaptureType() == CaptureType.CONTACTLESS_MAGNETIC_STRIPE) {
                        closeCommandAndShowResultDeclinedView(messageErrorAdditional, null);
                        return;
                    }

                    callRemoveCardProcessing(false);
                }
            });
        }
        catch (Throwable throwable) {
            throwable.printStackTrace();
            closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_message_error_general_error), null);
        }
    }

    /**
     * Shows the remove-card panel and waits for removal, with the approved or declined prompt
     * text. Whatever result code the removal returns, the callback shows the approved view or the
     * declined view with messageErrorAdditional.
     */
    private void callRemoveCardProcessing(final boolean approved) {
        try {
            rlProcessing.setVisibility(View.GONE);
            rlRemoveCard.setVisibility(View.VISIBLE);
            llTerminalLibraryMenu.setVisibility(View.GONE);
            rlPrinting.setVisibility(View.GONE);

            String approvedMessage = getString(R.string.ralvelio_a920_sdk_message_remove_card_approved);
            String declinedMessage = getString(R.string.ralvelio_a920_sdk_message_remove_card_declined);

            EntradaComandoRemoveCard removeCardCommand =
                    new EntradaComandoRemoveCard(approved ? approvedMessage : declinedMessage);

            device.removeCard(removeCardCommand, new EntradaComandoRemoveCard.RemoveCardCallback() {
                @Override
                public void cartaoRemovido(CodigosRetorno resultadoOperacao) {
                    if (approved) {
                        closeCommandAndShowResultApprovedView();
                    }
                    else {
                        closeCommandAndShowResultDeclinedView(messageErrorAdditional, null);
                    }
                }
            });
        }
        catch (Throwable throwable) {
            throwable.printStackTrace();
            closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_message_error_general_error), null);
        }
    }

    /**
     * Reverses the sale at the host on a worker thread. It uses the original NSU and timestamp
     * from the singleton and the amount, capture and card fields from cardTransactionRequestData.
     * If that request was never built, the Throwable branch stores the internal-error message.
     */
    private void sendUndoToHost() {
        canAbortOperation = false;

        rlProcessing.setVisibility(View.VISIBLE);
        rlRemoveCard.setVisibility(View.GONE);
        llTerminalLibraryMenu.setVisibility(View.GONE);
        rlPrinting.setVisibility(View.GONE);

        // Created on the calling thread, so the worker can post the attempt progress text to the
        // screen.
        final Handler handler = new Handler();

        Runnable runnable = new Runnable() {
            public void run() {
                try {
                    UndoTransactionRequestData undoTransactionRequestData = new UndoTransactionRequestData();
                    undoTransactionRequestData.setOriginalNsuTransaction(TicketLogTransactionSingleton.getInstance().originalNsuTransaction);
                    undoTransactionRequestData.setOriginalTransactionTimestamp(TicketLogTransactionSingleton.getInstance().originalTransactionTimestamp);
                    undoTransactionRequestData.setAmount(cardTransactionRequestData.getAmount());
                    undoTransactionRequestData.setCaptureType(cardTransactionRequestData.getCaptureType());
                    undoTransactionRequestData.setCardExpirationDate(cardTransactionRequestData.getCardExpirationDate());
                    undoTransactionRequestData.setEncryptedPartCardNumber(cardTransactionRequestData.getEncryptedPartCardNumber());
                    undoTransactionRequestData.setLast4DigitsCard(cardData.getLast4Pan());
                    undoTransactionRequestData.setPaymentMethod(cardTransactionRequestData.getPaymentMethod());
                    undoTransactionRequestData.setAcquirerMasterKeyIndex(acquirerMasterKeyIndex);
                    undoTransactionRequestData.setTrack2(track2);
                    undoTransactionRequestData.setCardNumber(cardData.getPan());

                    UndoTransactionProcessor undoProcessor = new UndoTransactionProcessor(
                            context,
                            getSdk().getSerialNumber(context),
                            getSdk().getAppVersion(context),
                            getSdk().getTerminalLogicalKeysIndexes(context),
                            undoTransactionRequestData);

                    // undoSent is raised before the first attempt, so even a failed undo changes
                    // the FinishChip response code and sends the flow down the decline path
                    // afterwards.
                    currentUndoAttempt = 1;
                    undoSent = true;

                    // Up to three attempts, retried only on SocketConnectionTimeoutException, and
                    // a successful execute breaks out. If all three time out, the loop simply ends
                    // and messageErrorAdditional keeps what the sale step stored.
                    while (currentUndoAttempt <= 3) {
                        try {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    txtProcessingDetail.setText(getString(R.string.ralvelio_a920_sdk_message_processing_undo, currentUndoAttempt).toUpperCase());
                                }
                            });

                            undoProcessor.execute();
                            break;
                        }
                        catch (SocketConnectionTimeoutException socketConnectionTimeoutException) {
                            currentUndoAttempt++;
                        }
                    }
                }
                catch (ValidationException validationException) {
                    // Any other failure stops the retries. The message joins the exception text,
                    // the SDK additional-error label and the error code, or falls back to a text
                    // built from the code alone.
                    validationException.printStackTrace();

                    if (validationException.getMessage() != null) {
                        messageErrorAdditional = validationException.getMessage() + " " + getString(R.string.ralvelio_a920_sdk_message_error_sdk_additional_error_code) + validationException.getErrorCode();
                    }
                    else {
                        messageErrorAdditional = getString(R.string.ralvelio_a920_sdk_message_error_error_code, validationException.getErrorCode());
                    }
                }
                catch (SocketConnectionException socketConnectionException) {
                    socketConnectionException.printStackTrace();

                    if (socketConnectionException.getMessage() != null) {
                        messageErrorAdditional = socketConnectionException.getMessage() + " " + getString(R.string.ralvelio_a920_sdk_message_error_sdk_additional_error_code) + socketConnectionException.getErrorCode();
                    }
                    else {
                        messageErrorAdditional = HostErrorDescriptionHelper.hostErrorCodeToString(context, socketConnectionException.getErrorCode());
                    }
                }
                catch (Throwable throwable) {
                    throwable.printStackTrace();
                    messageErrorAdditional = getString(R.string.ralvelio_a920_sdk_message_error_sdk_internal_error);
                }
                finally {
                    // Posting from finally means every outcome, including the three timeouts,
                    // reaches HandlerSendUndoToHost.
                    handlerSendUndoToHost.sendMessage(handlerSendUndoToHost.obtainMessage());
                }
            }
        };

        Thread thread = new Thread(runnable);
        thread.start();
    }

    /**
     * Confirms the sale on a worker thread with the original NSU and timestamp, the host NSU, the
     * EMV tags and the tracks. It does not wait for the confirmation result. A failure only stores
     * messageErrorAdditional, and the handler prints the receipt either way.
     */
    private void sendConfirmationToHost() {
        canAbortOperation = false;

        rlProcessing.setVisibility(View.VISIBLE);
        rlRemoveCard.setVisibility(View.GONE);
        llTerminalLibraryMenu.setVisibility(View.GONE);
        rlPrinting.setVisibility(View.GONE);

        txtProcessingDetail.setText(getString(R.string.ralvelio_a920_sdk_message_processing_confirmation).toUpperCase());

        Runnable runnable = new Runnable() {
            public void run() {
                try {
                    ConfirmTransactionRequestData confirmRequestData = new ConfirmTransactionRequestData();
                    confirmRequestData.setOriginalNsuTransaction(TicketLogTransactionSingleton.getInstance().originalNsuTransaction);
                    confirmRequestData.setOriginalTransactionTimestamp(TicketLogTransactionSingleton.getInstance().originalTransactionTimestamp);
                    // The amount confirmed is the one returned in the host's sale response, while
                    // capture type and payment method come from the sale request.
                    confirmRequestData.setAmount(cardTransactionResponseData.getAmount());
                    confirmRequestData.setCaptureType(cardTransactionRequestData.getCaptureType());
                    confirmRequestData.setLast4DigitsCard(cardData.getLast4Pan());
                    confirmRequestData.setPaymentMethod(cardTransactionRequestData.getPaymentMethod());
                    confirmRequestData.setNsuRalvelio(TicketLogTransactionSingleton.getInstance().nsuRalvelio);
                    confirmRequestData.setEmvTags(cardTransactionRequestData.getEmvTags());
                    confirmRequestData.setTrack1(cardData.getTrack1());
                    confirmRequestData.setTrack2(cardData.getTrack2());
                    confirmRequestData.setTrack3(cardData.getTrack3());
                    confirmRequestData.setCardNumber(cardData.getPan());
                    confirmRequestData.setWaitForTransactionConfirmationResult(false);

                    ConfirmTransactionProcessor confirmProcessor = new ConfirmTransactionProcessor(
                            context,
                            getSdk().getSerialNumber(context),
                            getSdk().getAppVersion(context),
                            getSdk().getTerminalLogicalKeysIndexes(context),
                            confirmRequestData);

                    confirmProcessor.execute();
                }
                catch (ValidationException validationException) {
                    validationException.printStackTrace();

                    if (validationException.getMessage() != null) {
                        messageErrorAdditional = validationException.getMessage() + " " + getString(R.string.ralvelio_a920_sdk_message_error_sdk_additional_error_code) + validationException.getErrorCode();
                    }
                    else {
                        messageErrorAdditional = getString(R.string.ralvelio_a920_sdk_message_error_error_code, validationException.getErrorCode());
                    }
                }
                catch (SocketConnectionException socketConnectionException) {
                    socketConnectionException.printStackTrace();

                    if (socketConnectionException.getMessage() != null) {
                        messageErrorAdditional = socketConnectionException.getMessage() + " " + getString(R.string.ralvelio_a920_sdk_message_error_sdk_additional_error_code) + socketConnectionException.getErrorCode();
                    }
                    else {
                        messageErrorAdditional = HostErrorDescriptionHelper.hostErrorCodeToString(context, socketConnectionException.getErrorCode());
                    }
                }
                catch (Throwable throwable) {
                    throwable.printStackTrace();
                    messageErrorAdditional = getString(R.string.ralvelio_a920_sdk_message_error_sdk_internal_error);
                }
                finally {
                    handlerSendConfirmationToHost.sendMessage(handlerSendConfirmationToHost.obtainMessage());
                }
            }
        };

        Thread thread = new Thread(runnable);
        thread.start();
    }

    /**
     * Prints the merchant receipt on a worker thread and leaves the printer status in printResult
     * for HandlerPrintReceipt to read.
     */
    private void printReceipt() {
        canAbortOperation = false;

        rlProcessing.setVisibility(View.GONE);
        rlRemoveCard.setVisibility(View.GONE);
        llTerminalLibraryMenu.setVisibility(View.GONE);
        rlPrinting.setVisibility(View.VISIBLE);

        Runnable runnable = new Runnable() {
            public void run() {
                try {
                    // Only when every product parameter asks for the Ralvelio receipt is the generic card sale receipt used
                    boolean useRalvelioReceipt = true;

                    // Product parameters are consulted only for the TICKET_LOG and GOOD_CARD
                    // brands. Example: with three entries where the second is false, the loop
                    // stops there and the receipt goes through TicketLogPrinterReceiptHelper. A
                    // missing list, or any other brand, keeps the card sale receipt.
                    if (cardTransactionResponseData.getBrand() == Brand.TICKET_LOG || cardTransactionResponseData.getBrand() == Brand.GOOD_CARD) {
                        ArrayList<ProductParametersEntity> productParametersList = bundle.getParcelableArrayList("PRODUCT_PARAMETERS_LIST");

                        if (productParametersList != null) {
                            for (ProductParametersEntity productParameters : productParametersList) {
                                if (!productParameters.isShouldUseRalvelioReceipt()) {
                                    useRalvelioReceipt = false;
                                    break;
                                }
                            }
                        }
                    }

                    if (useRalvelioReceipt) {
                        printResult = CardSalePrinterReceiptHelper.printMerchantReceipt(context,
                                cardData,
                                cardTransactionRequestData,
                                cardTransactionResponseData);
                    }
                    else {
                        // Prints the merchant receipt text the host returned, together with the
                        // host timestamp, host NSU and authorization code. The trailing false is
                        // passed as given.
                        printResult = TicketLogPrinterReceiptHelper.printMerchantReceipt(context,
                                cardTransactionResponseData.getHostTimestamp(),
                                String.valueOf(cardTransactionResponseData.getNsuRalvelio()),
                                cardTransactionResponseData.getAuthorizationCode(),
                                cardTransactionResponseData.getMerchantReceipt(),
                                false);
                    }
                }
                catch (Throwable throwable) {
                    // When printing throws, printResult keeps -1, so the handler shows a printer
                    // error before moving on.
                    throwable.printStackTrace();
                    messageErrorAdditional = getString(R.string.ralvelio_a920_sdk_message_error_sdk_internal_error);
                }
                finally {
                    handlerPrintReceipt.sendMessage(handlerPrintReceipt.obtainMessage());
                }
            }
        };

        Thread thread = new Thread(runnable);
        thread.start();
    }

    /**
     * Builds and sends the sale request on a worker thread and stores the host answer. It then
     * either hands over to the complementary steps fragment or lets HandlerSendTransactionToHost
     * continue. Failures only set messageErrorAdditional and the undo or redo flags, and the
     * handler message is posted from finally in every case.
     */
    private void sendTransactionToHost() {
        canAbortOperation = false;

        rlProcessing.setVisibility(View.VISIBLE);
        rlRemoveCard.setVisibility(View.GONE);
        llTerminalLibraryMenu.setVisibility(View.GONE);
        rlPrinting.setVisibility(View.GONE);

        txtProcessingDetail.setText(getString(R.string.ralvelio_a920_sdk_message_sending_transaction).toUpperCase());

        Runnable runnable = new Runnable() {
            public void run() {
                try {
                    cardTransactionRequestData = new SendCardTransactionRequestData();

                    // The first pass allocates the transaction NSU and timestamp and keeps them in
                    // the singleton. A later pass for the same transaction reuses that NSU with a
                    // fresh request timestamp, while undo and confirmation keep the original
                    // timestamp.
                    if (TicketLogTransactionSingleton.getInstance().originalNsuTransaction == 0) {
                        TicketLogTransactionSingleton.getInstance().originalNsuTransaction = new NsuTransactionHelper(context).getNextNsuTransaction();
                        TicketLogTransactionSingleton.getInstance().originalTransactionTimestamp = DateHelper.getCurrentTimestamp();
                        cardTransactionRequestData.setTransactionTimestamp(TicketLogTransactionSingleton.getInstance().originalTransactionTimestamp);
                    }
                    else {
                        cardTransactionRequestData.setTransactionTimestamp(DateHelper.getCurrentTimestamp());
                    }

                    cardTransactionRequestData.setNsuTransaction(TicketLogTransactionSingleton.getInstance().originalNsuTransaction);
                    cardTransactionRequestData.setAmount(ConversionHelper.currencyAmountToLong(TicketLogTransactionSingleton.getInstance().amount));
                    // Fixed sale attributes: a captured transaction, one instalment, and a private
                    // label card with the BIN brand.
                    cardTransactionRequestData.setCapturedTransaction(true);
                    cardTransactionRequestData.setAcquirerMasterKeyIndex(acquirerMasterKeyIndex);
                    cardTransactionRequestData.setPaymentMethod(paymentMethod);
                    cardTransactionRequestData.setInstallmentsNumber(1);
                    cardTransactionRequestData.setCaptureType(cardData.getCaptureType());
                    // Set here and set again after the PIN default below, so the request ends up
                    // with the defaulted value.
                    cardTransactionRequestData.setPinValidationType(pinValidationType);
                    cardTransactionRequestData.setChipPinBlocked(cardChipBlocked);

                    cardTransactionRequestData.setPrivateLabelCard(true);
                    cardTransactionRequestData.setPrivateLabelCardBrand(brand);
                    cardTransactionRequestData.setMaskedCardNumber(cardData.getMaskedPan());
                    cardTransactionRequestData.setTrack1(track1);
                    cardTransactionRequestData.setTrack2(track2);
                    cardTransactionRequestData.setTrack3(track3);
                    cardTransactionRequestData.setCardNumber(cardNumber);
                    cardTransactionRequestData.setEncryptedPartCardNumber(encryptedPartCardNumber);
                    cardTransactionRequestData.setCvv2(cardData.getCvv());
                    cardTransactionRequestData.setAdditionalInfo(additionalInfo);
                    cardTransactionRequestData.setProprietaryCardGroupIdentifier(cardData.getProprietaryCardGroupIdentifier());
                    cardTransactionRequestData.setBinGeneralTableVersion(TicketLogTransactionSingleton.getInstance().binGeneralTableVersion);
                    cardTransactionRequestData.setCardGroupTableVersion(TicketLogTransactionSingleton.getInstance().cardGroupTableVersion);

                    // Optional card fields are sent only when non-empty. A service code that is
                    // not numeric throws in parseInt and is handled as an unexpected failure,
                    // which also requests an undo.
                    if (!Utilities.STRINGS.isNullOrEmpty(cardData.getCardHolderName())) {
                        cardTransactionRequestData.setCustomerName(cardData.getCardHolderName());
                    }

                    if (!Utilities.STRINGS.isNullOrEmpty(cardData.getApplicationName())) {
                        cardTransactionRequestData.setApplicationName(cardData.getApplicationName());
                    }

                    if (!Utilities.STRINGS.isNullOrEmpty(cardData.getServiceCode())) {
                        cardTransactionRequestData.setServiceCode(Integer.parseInt(cardData.getServiceCode()));
                    }

                    // Chip flows send the selected AID, the PAN sequence number and, for online
                    // PIN, the encrypted PIN block and KSN from GoOnChip. They also send the first
                    // generate AC data, from which the ARQC is extracted. Without GoOnChip output,
                    // an online PIN captured by GetPin is used instead.
                    if (goOnChipCommandResult != null) {
                        cardTransactionRequestData.setSelectedAid(new String(cardData.getAidApplicationId()));
                        cardTransactionRequestData.setCardSequenceNumber(getCardCommandResult.obtemDadosCartao().obtemPanSequenceNumber());

                        if (pinValidationType == PinValidationType.ONLINE_VALIDATION) {
                            byte[] pinCriptografado = goOnChipCommandResult.obtemPinCriptografado();
                            if (pinCriptografado != null) {
                                cardTransactionRequestData.setPin(new String(pinCriptografado));
                                cardTransactionRequestData.setPinCaptured(true);
                            }

                            byte[] ksn = goOnChipCommandResult.obtemKsn();
                            if (ksn != null) {
                                cardTransactionRequestData.setKsn(new String(ksn));
                                cardTransactionRequestData.setKsnCaptured(true);
                            }
                        }

                        byte[] emvGerarACPrimario = goOnChipCommandResult.obtemDadosEMV();
                        if (emvGerarACPrimario != null) {
                            cardTransactionRequestData.setArqc(EmvHelper.getArqc(new String(emvGerarACPrimario)));
                            cardTransactionRequestData.setEmvTags(new String(emvGerarACPrimario));
                        }
                    }
                    else if (getPinCommandResult != null && pinValidationType == PinValidationType.ONLINE_VALIDATION) {
                        cardTransactionRequestData.setPin(new String(getPinCommandResult.obtemPinCriptografado()));
                        cardTransactionRequestData.setPinCaptured(true);

                        byte[] ksn = getPinCommandResult.obtemKSN();
                        if (ksn != null) {
                            cardTransactionRequestData.setKsn(new String(ksn));
                            cardTransactionRequestData.setKsnCaptured(true);
                        }
                    }

                    // A flow that never set a CVM is sent as PIN_NOT_CAPTURED, and the field keeps
                    // that value for the later steps.
                    if (pinValidationType == null) {
                        pinValidationType = PinValidationType.PIN_NOT_CAPTURED;
                    }

                    cardTransactionRequestData.setPinValidationType(pinValidationType);

                    Log.i(TAG, cardTransactionRequestData.toString());

                    SendTransactionProcessor processor = new SendTransactionProcessor(
                            context,
                            getSdk().getSerialNumber(context),
                            getSdk().getAppVersion(context),
                            getSdk().getTerminalLogicalKeysIndexes(context),
                            cardTransactionRequestData,
                            TicketLogTransactionSingleton.getInstance().nsuRalvelio,
                            TicketLogTransactionSingleton.getInstance().originalTransactionTimestamp);

                    // The host NSU goes into the singleton right away, because confirmation and
                    // any further sale request read it from there.
                    cardTransactionResponseData = processor.execute();
                    TicketLogTransactionSingleton.getInstance().nsuRalvelio = cardTransactionResponseData.getNsuRalvelio();

                    String responseAdditionalInfo = cardTransactionResponseData.getAdditionalInfo();

                    // The response's additional info can ask for complementary or additional
                    // steps, and complementary wins when both are present. The command outputs and
                    // PIN type are saved to the singleton so the flow can resume with them.
                    if (responseAdditionalInfo != null && !responseAdditionalInfo.isEmpty()) {
                        HashMap<TicketLogTransactionAdditionalInfo, String> responseAdditionalInfoIntent = TicketLogTransactionHelper.readAdditionalInfo(responseAdditionalInfo);

                        if (responseAdditionalInfoIntent != null) {
                            String complementaryStepsRequest = responseAdditionalInfoIntent.get(TicketLogTransactionAdditionalInfo.TRANSACTION_COMPLEMENTARY_STEPS_REQUEST);
                            String additionalStepsRequest = responseAdditionalInfoIntent.get(TicketLogTransactionAdditionalInfo.TRANSACTION_ADDITIONAL_STEPS_REQUEST);

                            if (complementaryStepsRequest != null || additionalStepsRequest != null) {
                                complementaryOrAdditionalStepsReturned = true;

                                TicketLogTransactionSingleton.getInstance().getCardCommandResult = getCardCommandResult;
                                TicketLogTransactionSingleton.getInstance().goOnChipCommandResult = goOnChipCommandResult;
                                TicketLogTransactionSingleton.getInstance().getPinCommandResult = getPinCommandResult;
                                TicketLogTransactionSingleton.getInstance().pinValidationType = pinValidationType;

                                if (complementaryStepsRequest != null) {
                                    bundle.putString("COMPLEMENTARY_STEPS_REQUEST", complementaryStepsRequest);
                                }
                                else {
                                    bundle.putString("ADDITIONAL_STEPS_REQUEST", additionalStepsRequest);
                                }

                                TicketLogTransactionSingleton.getInstance().complementaryStepsInitiated = true;

                                // The next fragment receives the same bundle, which now holds the
                                // steps request. Returning still runs finally, and the handler
                                // sees complementaryOrAdditionalStepsReturned and stops there.
                                Fragment fragment = new TransactionTicketLogComplementaryStepsFragment();
                                fragment.setArguments(bundle);
                                replaceFragmentWithAnimation(fragmentManager, fragment, TAG);
                                return;
                            }
                        }
                    }
                }
                catch (ValidationException validationException) {
                    // A validation error stores only a message. The handler then finishes as a
                    // decline, with no undo.
                    validationException.printStackTrace();

                    if (validationException.getMessage() != null) {
                        messageErrorAdditional = validationException.getMessage() + " " + getString(R.string.ralvelio_a920_sdk_message_error_sdk_additional_error_code) + " " + validationException.getErrorCode();
                    }
                    else {
                        messageErrorAdditional = getString(R.string.ralvelio_a920_sdk_message_error_error_code, validationException.getErrorCode());
                    }
                }
                catch (RedoTransactionException redoTransactionException) {
                    // A redo error sets needRedoTransaction. The redo screen appears on
                    // finishTransactionProcessing's branch without live GoOnChip output.
                    redoTransactionException.printStackTrace();
                    messageErrorAdditional = getString(R.string.ralvelio_a920_sdk_message_error_sdk_error_code) + " " + redoTransactionException.getErrorCode();
                    needRedoTransaction = true;
                }
                catch (SocketConnectionException socketConnectionException) {
                    socketConnectionException.printStackTrace();

                    // Every socket failure except INTERNET_UNAVAILABLE requests an undo, while
                    // that one code declines without an undo.
                    if (socketConnectionException.getErrorCode() != ErrorCode.INTERNET_UNAVAILABLE.getValue()) {
                        needUndoTransaction = true;
                    }

                    if (socketConnectionException.getMessage() != null) {
                        messageErrorAdditional = socketConnectionException.getMessage() + " " + getString(R.string.ralvelio_a920_sdk_message_error_sdk_additional_error_code) + " " + socketConnectionException.getErrorCode();
                    }
                    else {
                        messageErrorAdditional = HostErrorDescriptionHelper.hostErrorCodeToString(context, socketConnectionException.getErrorCode());
                    }
                }
                catch (Throwable throwable) {
                    // Unexpected failures request an undo too, including failures that happen
                    // after the host has already answered.
                    throwable.printStackTrace();
                    messageErrorAdditional = getString(R.string.ralvelio_a920_sdk_message_error_sdk_internal_error);
                    needUndoTransaction = true;
                }
                finally {
                    handlerSendTransactionToHost.sendMessage(handlerSendTransactionToHost.obtainMessage());
                }
            }
        };

        Thread thread = new Thread(runnable);
        thread.start();
    }

    /**
     * Builds and sends the balance request on a worker thread, in the same way as the sale
     * request. It adds the processing code but sets no amount or instalments, allocates no NSU and
     * requests no undo on failure. The handler message is posted from finally in every case.
     */
    private void sendBalanceInquiryToHost() {
        canAbortOperation = false;

        rlProcessing.setVisibility(View.VISIBLE);
        rlRemoveCard.setVisibility(View.GONE);
        llTerminalLibraryMenu.setVisibility(View.GONE);
        rlPrinting.setVisibility(View.GONE);

        txtProcessingDetail.setText(getString(R.string.ralvelio_a920_sdk_message_sending_transaction).toUpperCase());

        Runnable runnable = new Runnable()
        {
            public void run()
            {
                try {
                    cardBalanceRequestData = new GetCardBalanceRequestData();

                    // The NSU is taken exactly as the singleton holds it; nothing in this method
                    // allocates one.
                    cardBalanceRequestData.setNsuTransaction(TicketLogTransactionSingleton.getInstance().originalNsuTransaction);
                    cardBalanceRequestData.setProcessingCode(operation.getProcessingCode());
                    cardBalanceRequestData.setAcquirerMasterKeyIndex(acquirerMasterKeyIndex);
                    cardBalanceRequestData.setPaymentMethod(paymentMethod);
                    cardBalanceRequestData.setCaptureType(cardData.getCaptureType());
                    cardBalanceRequestData.setPrivateLabelCardBrand(brand);
                    cardBalanceRequestData.setTrack1(track1);
                    cardBalanceRequestData.setTrack2(track2);
                    cardBalanceRequestData.setTrack3(track3);
                    cardBalanceRequestData.setCardNumber(cardNumber);
                    cardBalanceRequestData.setCvv2(cardData.getCvv());
                    cardBalanceRequestData.setAdditionalInfo(additionalInfo);
                    cardBalanceRequestData.setProprietaryCardGroupIdentifier(cardData.getProprietaryCardGroupIdentifier());
                    cardBalanceRequestData.setBinGeneralTableVersion(TicketLogTransactionSingleton.getInstance().binGeneralTableVersion);
                    cardBalanceRequestData.setCardGroupTableVersion(TicketLogTransactionSingleton.getInstance().cardGroupTableVersion);

                    if (goOnChipCommandResult != null) {
                        cardBalanceRequestData.setSelectedAid(new String(cardData.getAidApplicationId()));
                        cardBalanceRequestData.setCardSequenceNumber(getCardCommandResult.obtemDadosCartao().obtemPanSequenceNumber());

                        if (pinValidationType == PinValidationType.ONLINE_VALIDATION) {
                            byte[] pinCriptografado = goOnChipCommandResult.obtemPinCriptografado();
                            if (pinCriptografado != null) {
                                cardBalanceRequestData.setPin(new String(pinCriptografado));
                                cardBalanceRequestData.setPinCaptured(true);
                            }

                            byte[] ksn = goOnChipCommandResult.obtemKsn();
                            if (ksn != null) {
                                cardBalanceRequestData.setKsn(new String(ksn));
                                cardBalanceRequestData.setKsnCaptured(true);
                            }
                        }

                        byte[] emvGerarACPrimario = goOnChipCommandResult.obtemDadosEMV();
                        if (emvGerarACPrimario != null) {
                            cardBalanceRequestData.setArqc(EmvHelper.getArqc(new String(emvGerarACPrimario)));
                            cardBalanceRequestData.setEmvTags(new String(emvGerarACPrimario));
                        }
                    }
                    else if (getPinCommandResult != null && pinValidationType == PinValidationType.ONLINE_VALIDATION) {
                        cardBalanceRequestData.setPin(new String(getPinCommandResult.obtemPinCriptografado()));
                        cardBalanceRequestData.setPinCaptured(true);

                        byte[] ksn = getPinCommandResult.obtemKSN();
                        if (ksn != null) {
                            cardBalanceRequestData.setKsn(new String(ksn));
                            cardBalanceRequestData.setKsnCaptured(true);
                        }
                    }

                    if (pinValidationType == null) {
                        pinValidationType = PinValidationType.PIN_NOT_CAPTURED;
                    }

                    cardBalanceRequestData.setPinValidationType(pinValidationType);

                    if (!Utilities.STRINGS.isNullOrEmpty(cardData.getCardHolderName())) {
                        cardBalanceRequestData.setCustomerName(cardData.getCardHolderName());
                    }

                    if (!Utilities.STRINGS.isNullOrEmpty(cardData.getApplicationName())) {
                        cardBalanceRequestData.setApplicationName(cardData.getApplicationName());
                    }

                    if (!Utilities.STRINGS.isNullOrEmpty(cardData.getServiceCode())) {
                        cardBalanceRequestData.setServiceCode(Integer.parseInt(cardData.getServiceCode()));
                    }

                    if (goOnChipCommandResult != null) {
                        cardBalanceRequestData.setSelectedAid(new String(cardData.getAidApplicationId()));
                        cardBalanceRequestData.setCardSequenceNumber(getCardCommandResult.obtemDadosCartao().obtemPanSequenceNumber());

                        byte[] emvGerarACPrimario = goOnChipCommandResult.obtemDadosEMV();
                        if (emvGerarACPrimario != null) {
                            cardBalanceRequestData.setArqc(EmvHelper.getArqc(new String(emvGerarACPrimario)));
                            cardBalanceRequestData.setEmvTags(new String(emvGerarACPrimario));
                        }
                    }

                    Log.i(TAG, cardBalanceRequestData.toString());

                    GetCardBalanceProcessor processor = new GetCardBalanceProcessor(
                            context,
                            getSdk().getSerialNumber(context),
                            getSdk().getAppVersion(context),
                            getSdk().getTerminalLogicalKeysIndexes(context),
                            cardBalanceRequestData);

                    // Only a returned answer fills cardBalanceResponseData; on any exception it
                    // stays null, and finishTransactionProcessing treats that as a denial.
                    cardBalanceResponseData = processor.execute();
                }
                catch (ValidationException validationException) {
                    validationException.printStackTrace();

                    if (validationException.getMessage() != null) {
                        messageErrorAdditional = validationException.getMessage() + " " + getString(R.string.ralvelio_a920_sdk_message_error_sdk_additional_error_code) + " " + validationException.getErrorCode();
                    }
                    else {
                        messageErrorAdditional = getString(R.string.ralvelio_a920_sdk_message_error_error_code, validationException.getErrorCode());
                    }
                }
                catch (RedoTransactionException redoTransactionException) {
                    redoTransactionException.printStackTrace();
                    messageErrorAdditional = getString(R.string.ralvelio_a920_sdk_message_error_sdk_error_code) + " " + redoTransactionException.getErrorCode();
                    needRedoTransaction = true;
                }
                catch (SocketConnectionException socketConnectionException) {
                    socketConnectionException.printStackTrace();

                    if (socketConnectionException.getMessage() != null) {
                        messageErrorAdditional = socketConnectionException.getMessage() + " " + getString(R.string.ralvelio_a920_sdk_message_error_sdk_additional_error_code) + " " + socketConnectionException.getErrorCode();
                    }
                    else {
                        messageErrorAdditional = HostErrorDescriptionHelper.hostErrorCodeToString(context, socketConnectionException.getErrorCode());
                    }
                }
                catch (Throwable throwable) {
                    throwable.printStackTrace();
                    messageErrorAdditional = getString(R.string.ralvelio_a920_sdk_message_error_sdk_internal_error);
                }
                finally {
                    handlerSendBalanceInquiryToHost.sendMessage(handlerSendBalanceInquiryToHost.obtainMessage());
                }
            }
        };

        Thread thread = new Thread(runnable);
        thread.start();
    }

    /**
     * Ends an approved flow. With an open pinpad session it aborts any pending command and closes
     * the device, then shows the balance or sale approved view from the close callback. Without a
     * session it shows the view at once.
     */
    private void closeCommandAndShowResultApprovedView() {
        if (openCommand != null) {
            device.abort();

            Log.i(TAG, "ABORT OK");

            EntradaComandoClose comandoClose = new EntradaComandoClose() {
                @Override
                public void comandoCloseEncerrado() {
                    if (TicketLogTransactionSingleton.getInstance().transactionType == TicketLogTransactionType.BALANCE_INQUIRY) {
                        showCardBalanceView();
                    }
                    else {
                        showApprovedView();
                    }
                }
            };

            device.close(comandoClose);
        }
        else {
            if (TicketLogTransactionSingleton.getInstance().transactionType == TicketLogTransactionType.BALANCE_INQUIRY) {
                showCardBalanceView();
            }
            else {
                showApprovedView();
            }
        }
    }

    /**
     * Same pattern for declines. openCommand is cleared after the close, so a later call shows its
     * view without closing again. complemento becomes the detail line only when it is non-null.
     */
    private void closeCommandAndShowResultDeclinedView(final String descricao, final String complemento) {
        if (openCommand != null) {
            device.abort();

            Log.i(TAG, "ABORT OK");

            EntradaComandoClose comandoClose = new EntradaComandoClose() {
                @Override
                public void comandoCloseEncerrado() {
                    openCommand = null;
                    showDeclinedView(descricao, complemento);
                }
            };

            device.close(comandoClose);
        }
        else {
            showDeclinedView(descricao, complemento);
        }
    }

    /**
     * Same close-then-show pattern, ending on the redo-transaction screen with the given
     * description.
     */
    private void closeCommandAndShowResultRedoTransactionView(final String descricao) {
        if (openCommand != null) {
            device.abort();

            Log.i(TAG, "ABORT OK");

            EntradaComandoClose comandoClose = new EntradaComandoClose() {
                @Override
                public void comandoCloseEncerrado() {
                    openCommand = null;
                    showRedoTransactionView(descricao);
                }
            };

            device.close(comandoClose);
        }
        else {
            showRedoTransactionView(descricao);
        }
    }

    /**
     * Adds the balance request and answer to the incoming bundle and replaces main_container.
     * commitAllowingStateLoss lets the switch happen even after the activity has saved its state,
     * although the change can then be lost on restore.
     */
    private void showCardBalanceView() {
        bundle.putSerializable("CARD_BALANCE_INQUIRY_REQUEST_DATA", cardBalanceRequestData);
        bundle.putSerializable("CARD_BALANCE_INQUIRY_RESPONSE_DATA", cardBalanceResponseData);

        Fragment fragment = new TransactionTicketLogCardBalanceApprovedFragment();
        fragment.setArguments(bundle);

        fragmentManager.beginTransaction().replace(R.id.main_container, fragment).commitAllowingStateLoss();
    }

    /**
     * Passes the sale response and request to the approved result fragment inside the same bundle
     * that arrived as arguments.
     */
    private void showApprovedView() {
        bundle.putSerializable("SALE_RESPONSE_DATA", cardTransactionResponseData);
        bundle.putSerializable("SALE_REQUEST_CARD_DATA", cardTransactionRequestData);

        Fragment fragment = new TransactionResultApprovedFragment();
        fragment.setArguments(bundle);

        fragmentManager.beginTransaction().replace(R.id.main_container, fragment).commitAllowingStateLoss();
    }

    /**
     * Uses a fresh bundle, so the declined screen gets only the description and the optional
     * detail, not the transaction arguments.
     */
    private void showDeclinedView(String descricao, String complemento) {
        Bundle bundle = new Bundle();
        bundle.putString("DESCRIPTION", descricao);

        if (complemento != null) {
            bundle.putString("DESCRIPTION_DETAIL", complemento);
        }

        Fragment fragment = new TransactionResultDeclinedFragment();
        fragment.setArguments(bundle);

        fragmentManager.beginTransaction().replace(R.id.main_container, fragment).commitAllowingStateLoss();
    }

    private void showRedoTransactionView(String descricao) {
        Bundle args = new Bundle();
        args.putString("DESCRIPTION", descricao);

        Fragment fragment = new TransactionResultRedoTransactionFragment();
        fragment.setArguments(args);

        fragmentManager.beginTransaction().replace(R.id.main_container, fragment).commitAllowingStateLoss();
    }

    /**
     * Opens the pinpad session with openCommand and starts GetCard when the result is OK. Any
     * other result, or an exception, declines.
     */
    private void startTerminalLibraryProcessing() {
        try {
            rlProcessing.setVisibility(View.VISIBLE);
            rlPassword.setVisibility(View.GONE);
            rlRemoveCard.setVisibility(View.GONE);
            llTerminalLibraryMenu.setVisibility(View.GONE);

            device.open(openCommand, new EntradaComandoOpen.OpenCallback() {
                @Override
                public void comandoOpenEncerrado(CodigosRetorno codigosRetorno) {
                    if (codigosRetorno == CodigosRetorno.OK) {
                        callGetCardProcessing();
                    }
                    else {
                        closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_message_error_general_error), null);
                    }
                }
            });
        }
        catch (Throwable throwable) {
            throwable.printStackTrace();
            closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_message_error_general_error), null);
        }
    }

    // region Callback

    @Override
    public void mensagemNotificacao(String descricao, TipoNotificacao tipoNotificacao) {
        // Whitespace runs collapse to single spaces and the text is trimmed before comparison. For
        // example, ' TRANSACAO   APROVA DA ' becomes TRANSACAO APROVA DA, which is then rewritten
        // as TRANSACAO APROVADA, so the approval check further down matches.
        descricao = descricao.trim().replaceAll("\\s+", " ");

        if (descricao.equalsIgnoreCase("TRANSACAO APROVA DA")) {
            descricao = "TRANSACAO APROVADA";
        }

        // SENHA BLOQUEADA raises cardChipBlocked and is still displayed like any other text.
        if (descricao.equalsIgnoreCase("SENHA BLOQUEADA")) {
            cardChipBlocked = true;
        }

        Log.i(TAG, "Notificacao texto: " + descricao);
        Log.i(TAG, "Notificacao tipo: " + tipoNotificacao.toString());

        final String finalDescricao = descricao;

        // All screen changes for the notification happen on the UI thread, through the activity.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A request to insert or swipe the card marks the card as removed and aborts,
                // leaving the screen untouched.
                if (finalDescricao.equalsIgnoreCase("INSIRA OU PASSE O CARTAO")) {
                    cardRemoved = true;
                    device.abort();
                    return;
                }

                // An invalid PIN while the PIN panel is up clears the masked digits and shows the
                // message there. Any other text switches to the processing panel and shows it as
                // the detail.
                if (rlPassword.getVisibility() == View.VISIBLE &&
                        finalDescricao.equalsIgnoreCase("SENHA INVALIDA")) {
                    txtPasswordInformation.setText("SENHA INVÁLIDA");
                    txtPassword.setText("");
                }
                else {
                    rlProcessing.setVisibility(View.VISIBLE);
                    rlPassword.setVisibility(View.GONE);
                    llTerminalLibraryMenu.setVisibility(View.GONE);

                    txtProcessingDetail.setText(finalDescricao);
                }

                String text;

                // While the remove-card panel is visible, only the approved and declined texts
                // change it. Approved sets the title and icon, plus the authorization code when a
                // sale response exists. Declined sets the declined title and icon. Other texts are
                // ignored on this panel.
                if (rlRemoveCard.getVisibility() == View.VISIBLE) {
                    if (finalDescricao.equalsIgnoreCase("TRANSACAO APROVADA")) {
                        text = getString(R.string.ralvelio_a920_sdk_label_approved);
                        txtTitle.setText(text);
                        imgFeedbackApproved.setVisibility(View.VISIBLE);
                        imgFeedbackDeclined.setVisibility(View.GONE);

                        if (cardTransactionResponseData != null) {
                            txtRemoveCardAuthCode.setVisibility(View.VISIBLE);
                            txtRemoveCardAuthCode.setText(getString(R.string.ralvelio_a920_sdk_label_authorization_code, cardTransactionResponseData.getAuthorizationCode()));
                            txtTransactionStatus.setText(getString(R.string.ralvelio_a920_sdk_message_transaction_approved));
                        }
                        else {
                            txtRemoveCardAuthCode.setVisibility(View.GONE);
                            txtTransactionStatus.setVisibility(View.GONE);
                        }

                        text = getString(R.string.ralvelio_a920_sdk_message_remove_card);
                        txtRemoveCardFeedback.setText(text);
                        return;
                    }
                    else if (finalDescricao.equalsIgnoreCase("TRANSACAO NEGADA")) {
                        text = getString(R.string.ralvelio_a920_sdk_label_declined);
                        txtTitle.setText(text);
                        imgFeedbackApproved.setVisibility(View.GONE);
                        imgFeedbackDeclined.setVisibility(View.VISIBLE);
                        txtRemoveCardAuthCode.setVisibility(View.GONE);
                        txtRemoveCardAuthCode.setText("");
                        txtRemoveCardFeedback.setText(getString(R.string.ralvelio_a920_sdk_message_remove_card));

                        text = getString(R.string.ralvelio_a920_sdk_message_transaction_denied);
                        txtTransactionStatus.setText(text);
                        return;
                    }
                    else {
                        return;
                    }
                }
                else {
                    // Outside the remove-card step, every text becomes the processing detail, and
                    // the other panels are hidden.
                    text = finalDescricao;
                    rlProcessing.setVisibility(View.VISIBLE);
                    rlRemoveCard.setVisibility(View.GONE);
                    llTerminalLibraryMenu.setVisibility(View.GONE);
                    rlPrinting.setVisibility(View.GONE);
                }

                txtProcessingDetail.setText(text);
            }
        });
    }

    /**
     * Contactless LED updates from the pinpad are accepted and ignored, because this screen shows
     * no LEDs.
     */
    @Override
    public void ledsProcessamentoContactless(LedsContactless ledsDefinitions) {
    }

    /**
     * Mirrors PIN entry progress from the pinpad on the PIN panel. Null notifications are ignored,
     * and view work runs on the UI thread only while an activity is attached.
     */
    @Override
    public void notificacaoCapturaPin(final NotificacaoCapturaPin notificacaoCapturaPin) {
        if (notificacaoCapturaPin == null) {
            return;
        }

        try {
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (rlPassword.getVisibility() != View.VISIBLE) {
                            rlProcessing.setVisibility(View.GONE);
                            llTerminalLibraryMenu.setVisibility(View.GONE);
                            rlPassword.setVisibility(View.VISIBLE);
                        }

                        String text = notificacaoCapturaPin.obtemMensagemCapturaPin().trim();
                        Log.i(TAG, "Captura Pin: " + text);
                        Log.i(TAG, "Digitos Pin: " + notificacaoCapturaPin.obtemQuantidadeDigitosPin());

                        if (text.equalsIgnoreCase("SENHA INVALIDA")) {
                            txtPasswordInformation.setText("SENHA INVÁLIDA");
                            txtPassword.setText("");
                        }
                        else {
                            // A prompt containing senha: in any letter case attaches a key
                            // listener to the internal PED, so key presses update the mask. The
                            // prompt text is marked when the chip PIN was reported blocked, and
                            // the digits and detail are cleared. A failure to attach the listener
                            // is only logged.
                            if ((text.toLowerCase().contains("senha:") || needInitiateKeyboardListener)) {
                                try {
                                    NeptuneLiteUser desp = NeptuneLiteUser.getInstance();
                                    IPed ped = desp.getDal(context).getPed(EPedType.INTERNAL);
                                    ped.setInputPinListener(new CallbackInputPin());
                                    Log.i(TAG, "Iniciou listener do teclado..");
                                }
                                catch (Throwable throwable) {
                                    throwable.printStackTrace();
                                }

                                if (!cardChipBlocked) {
                                    txtPasswordInformation.setText("DIGITE A SENHA:");
                                }
                                else {
                                    txtPasswordInformation.setText("DIGITE A SENHA (BLOQUEADA):");
                                }

                                txtPassword.setText("");
                                txtProcessingDetail.setText("");

                                needInitiateKeyboardListener = false;
                            }
                            else {
                                // Any other non-empty text replaces the information line. An empty
                                // text carries only a digit count, shown as that many asterisks;
                                // for example, 4 shows ****.
                                if (!text.equalsIgnoreCase("")) {
                                    txtPasswordInformation.setText(text);
                                }
                                else {
                                    text = Utilities.STRINGS.padLeft("", '*', notificacaoCapturaPin.obtemQuantidadeDigitosPin());
                                    txtPassword.setText(text);
                                }
                            }
                        }
                    }
                });
            }
        }
        catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Keypad listener attached during PIN capture, which only mirrors key presses on screen. CLEAR
     * empties the mask, while star and each digit add one asterisk. Other keys are only logged.
     */
    private class CallbackInputPin implements IPed.IPedInputPinListener {
        @Override
        public void onKeyEvent(EKeyCode eKeyCode) {
            if (eKeyCode == EKeyCode.KEY_CLEAR) {
                txtPassword.setText("");
            }
            else if (eKeyCode == EKeyCode.KEY_STAR ||
                    eKeyCode == EKeyCode.KEY_0 ||
                    eKeyCode == EKeyCode.KEY_1 ||
                    eKeyCode == EKeyCode.KEY_2 ||
                    eKeyCode == EKeyCode.KEY_3 ||
                    eKeyCode == EKeyCode.KEY_4 ||
                    eKeyCode == EKeyCode.KEY_5 ||
                    eKeyCode == EKeyCode.KEY_6 ||
                    eKeyCode == EKeyCode.KEY_7 ||
                    eKeyCode == EKeyCode.KEY_8 ||
                    eKeyCode == EKeyCode.KEY_9) {
                txtPassword.setVisibility(View.VISIBLE);
                txtPassword.setText(txtPassword.getText() + "*");
            }

            Log.i(TAG, "OnKeyEvent: " + eKeyCode);
        }
    }

    /**
     * Shows a pinpad selection menu as a list. A null menu declines with the library's description
     * for null and the menu error detail.
     */
    @Override
    public void menu(final Menu menu) {
        if (menu == null) {
            closeCommandAndShowResultDeclinedView(BcErrorDescriptionHelper.getErrorDescription(null), getResources().getString(R.string.ralvelio_a920_sdk_message_error_menu_bc));
            return;
        }

        Log.i(TAG, "Menu: " + menu.obtemTituloMenu());

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rlProcessing.setVisibility(View.GONE);
                rlPassword.setVisibility(View.GONE);
                rlRemoveCard.setVisibility(View.GONE);
                llTerminalLibraryMenu.setVisibility(View.VISIBLE);
                rlPrinting.setVisibility(View.GONE);

                txtTerminalLibraryMenuTitle.setText(menu.obtemTituloMenu());
                terminalLibraryMenuCallback = menu.obtemMenuCallback();
                MenuBcAdapter adapter = new MenuBcAdapter(activity, R.layout.ralvelio_a920_sdk_item_menu, menu.obtemOpcoesMenu());
                adapter.notifyDataSetChanged();
                lvTerminalLibrary.setAdapter(adapter);

                lvTerminalLibrary.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                        if (terminalLibraryMenuCallback != null) {
                            // The selection is reported 1-based, so tapping the first row sends 1.
                            // The processing panel then returns until the pinpad's next prompt.
                            terminalLibraryMenuCallback.informaOpcaoSelecionada(position + 1);
                        }

                        rlProcessing.setVisibility(View.VISIBLE);
                        rlPassword.setVisibility(View.GONE);
                        rlRemoveCard.setVisibility(View.GONE);
                        llTerminalLibraryMenu.setVisibility(View.GONE);
                        rlPrinting.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    // endregion
}
