/*
 * Recovers a card sale after a failed card read, using one of three recovery paths chosen from the
 * fragment arguments: a fresh chip read through the pinpad's GetCard command, a wait for a
 * magnetic-stripe swipe, or typed card entry through a dialog. Pinpad commands finish in callbacks
 * that chain into each other: open leads to a swipe check or to GetCard, and GetCard may load
 * tables and retry or drop to the swipe path. The openCommand field tells the two closing helpers
 * whether a pinpad session must be aborted and closed before moving on. Every path ends either in
 * the declined-result screen or in continueTransaction, which checks the BIN product and fallback
 * permissions and then replaces this fragment with the next sale step.
 */
package br.com.ralvelio.a900.ui.fragments.transaction.sale.card;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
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
import br.com.ralvelio.a900.enums.Brand;
import br.com.ralvelio.a900.enums.CaptureType;
import br.com.ralvelio.a900.enums.CardReadingErrorType;
import br.com.ralvelio.a900.enums.MainActivityActionType;
import br.com.ralvelio.a900.enums.PaymentMethod;
import br.com.ralvelio.a900.helpers.BcErrorDescriptionHelper;
import br.com.ralvelio.a900.helpers.CardHelper;
import br.com.ralvelio.a900.internal.dataaccess.entities.BinProductEntity;
import br.com.ralvelio.a900.internal.dataaccess.entities.ProductParametersEntity;
import br.com.ralvelio.a900.internal.dataaccess.helpers.BinProductDbHelper;
import br.com.ralvelio.a900.internal.exceptions.CardValidationException;
import br.com.ralvelio.a900.internal.helpers.BinProductHelper;
import br.com.ralvelio.a900.internal.singletons.ParametersSingleton;
import br.com.ralvelio.a900.root.RalvelioSdk;
import br.com.ralvelio.a900.singletons.CardTransactionSingleton;
import br.com.ralvelio.a900.ui.dialogs.ManualEntryCardDialog;
import br.com.ralvelio.a900.ui.fragments.RalvelioFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.TransactionAmountFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.TransactionOperationTypeFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.TransactionResultDeclinedFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.sale.card.general.TransactionCardProcessingFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.sale.card.ticketlog.TransactionTicketLogCardIdentificationProcessingFragment;
import br.com.ralvelio.a900.util.Utilities;
import br.com.ralvelio.a900.vo.CardData;
import br.com.talrezo.bibliotecapinpad.AcessoFuncoesPinpad;
import br.com.talrezo.bibliotecapinpad.InterfaceUsuarioPinpad;
import br.com.talrezo.bibliotecapinpad.definicoes.CodigosRetorno;
import br.com.talrezo.bibliotecapinpad.definicoes.LedsContactless;
import br.com.talrezo.bibliotecapinpad.definicoes.Menu;
import br.com.talrezo.bibliotecapinpad.definicoes.NotificacaoCapturaPin;
import br.com.talrezo.bibliotecapinpad.definicoes.TipoNotificacao;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoCheckEvent;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoClose;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoGetCard;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoOpen;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoTableLoad;
import br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoCheckEvent;
import br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoGetCard;
import br.com.talrezo.ppcompandroid.PPCompDevice;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Most steps show one of three panels inside this fragment (processing, get-card prompt, pinpad
 * menu) and hide the other two; the title view belongs to the host activity's layout.
 */
public class TransactionCardReadingErrorProcessingFragment extends RalvelioFragment {

    // Views
    private TextView txtTitle;
    private TextView txtProcessingDetail;
    /**
     * Processing panel: shows a spinner-style status with txtProcessingDetail as its text; shown
     * while a pinpad command is running.
     */
    private RelativeLayout rlProcessing;
    /**
     * Get-card panel: prompts the user to swipe or insert, with the picture and text set by
     * whichever path is running.
     */
    private RelativeLayout rlGetCard;
    private ImageView imageViewCardReadingAction;
    private TextView txtGetCardText;
    /**
     * Menu panel filled from a pinpad menu request; the list rows map to the menu options in
     * order.
     */
    private LinearLayout llMenuBc;
    private TextView txtMenuBcTitle;
    private ListView lvMenuBc;
    // Globals
    private FragmentActivity fragmentActivity;
    /**
     * Taken in onActivityCreated and used for every screen replacement; the whole setup is skipped
     * when it is null, so later callbacks expect it set.
     */
    private FragmentManager fragmentManager;
    private Context context;
    /**
     * Non-null while a pinpad session opened by this fragment is open. It is set when open is sent
     * and cleared inside the close callbacks, so the closing helpers abort and close only when it
     * is set.
     */
    private EntradaComandoOpen openCommand;
    private AcessoFuncoesPinpad device;
    /**
     * Set after the first table load attempt, whatever its result, so expired tables trigger at
     * most one reload per fragment; a second expired-tables result is declined.
     */
    private boolean expiredTablesLoaded;
    /**
     * True from just before GetCard is sent until its callback runs. While it is true,
     * abortOperation only marks the cancel and lets the GetCard callback finish the job.
     */
    private boolean bcCallStarted;
    /**
     * Set once the user confirms manual entry; afterwards, unexpected GetCard results are ignored
     * instead of declined, because the sale is already going on with the typed card.
     */
    private boolean manualTransaction;
    /**
     * Marks a user cancel made during GetCard. The GetCard callback treats an ERRO_INTERNO result
     * with this flag as an abort and clears the flag.
     */
    private boolean operationCancelled;
    /**
     * Guards only the hardware back key; the on-screen back button calls abortOperation whatever
     * this flag holds.
     */
    private boolean canAbortOperation = true;
    /**
     * Kept from the last pinpad menu so a list tap can report the chosen option back to the
     * pinpad.
     */
    private Menu.MenuCallback menuBcCallback;
    private static final String TAG = "PinbankPaxA920";
    // these fields will be used if process is started by external call;
    private double amount;
    private PaymentMethod paymentMethod;
    /**
     * Zero when absent; only a value above zero, together with a payment method, lets the sale
     * skip the operation type screen.
     */
    private short installments;
    /**
     * Last card built from GetCard or manual entry; the swipe path builds its own local CardData
     * instead.
     */
    private CardData cardData;

    /**
     * Inflates the layout only; views and listeners are wired in onActivityCreated, once the
     * activity exists.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.ralvelio_a920_sdk_fragment_transaction_card_reading_error_processing, container, false);
        return v;
    }

    /**
     * Wires views and key handling, reads the caller's arguments, registers the pinpad UI callback
     * and starts the recovery path named by the error type.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views Globais Compartilhadas
        fragmentActivity = getActivity();
        View view = this.getView();
        fragmentManager = getFragmentManager();
        this.context = this.getContext();
        device = RalvelioSdk.getInstance().getDevice();
        // All three are needed later: the view for lookups, the fragment manager for screen
        // changes and the activity for the title view and UI-thread posts. If any is missing, only
        // a toast is shown and no pinpad work starts.
        if (view != null && fragmentManager != null && this.getActivity() != null) {
            // focus listener
            view.setFocusableInTouchMode(true);
            view.requestFocus();
            view.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only the key-down half of back is handled; returning true for it consumes
                    // the event so the activity does not pop the fragment on its own, even when
                    // abort is not allowed.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (canAbortOperation)
                            abortOperation();
                        return true;
                    }
                    return false;
                }
            });
            // title
            txtTitle = getActivity().findViewById(R.id.txtTitle);
            txtTitle.setText(getString(R.string.ralvelio_a920_sdk_label_card));
            // processing layout
            rlProcessing = view.findViewById(R.id.rlProcessing);
            // get card layout
            rlGetCard = view.findViewById(R.id.rlGetCard);
            // views processing
            txtProcessingDetail = view.findViewById(R.id.txtProcessingDetail);
            // views get card
            imageViewCardReadingAction = view.findViewById(R.id.imageViewCardReadingAction);
            txtGetCardText = view.findViewById(R.id.txtGetCardText);
            // menu bc layout
            llMenuBc = view.findViewById(R.id.llMenuBc);
            txtMenuBcTitle = view.findViewById(R.id.txtMenuBcTitle);
            lvMenuBc = view.findViewById(R.id.lvMenuBc);
            // back button
            Button btnBack = view.findViewById(R.id.btnBack);
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    abortOperation();
                }
            });
            // secondary methods
            Bundle b = getArguments();
            CardReadingErrorType cardReadingErrorType = null;
            if (b != null) {
                // get data from external call
                amount = b.getDouble("AMOUNT");
                paymentMethod = (PaymentMethod) b.getSerializable("PAYMENT_METHOD");
                installments = b.getShort("INSTALLMENTS", (short) 0);
                cardReadingErrorType = (CardReadingErrorType) b.getSerializable("CARD_READING_ERROR_TYPE");
            }
            // Registered before any command is sent so pinpad notifications and menu requests from
            // every path reach this fragment's panels.
            CardTransactionSingleton.getInstance().setPinpadCallback(new CallbackInterfacePinpad());
            // CHIP_FALLBACK waits for a swipe, MAGSTRIPE_FALLBACK goes straight to typed entry,
            // and MAGNETIC_STRIPE_ATTEMPT_WITH_CHIP retries the chip read; any other value starts
            // nothing.
            if (cardReadingErrorType == CardReadingErrorType.CHIP_FALLBACK) {
                startBcProcessing();
            } else if (cardReadingErrorType == CardReadingErrorType.MAGSTRIPE_FALLBACK) {
                new ManualEntryCardDialog(fragmentActivity, manualEntryDialogListener, false, true, false, null).show();
            } else if (cardReadingErrorType == CardReadingErrorType.MAGNETIC_STRIPE_ATTEMPT_WITH_CHIP) {
                callBcGetCard();
            }
        } else {
            Toast.makeText(getActivity(), getString(R.string.ralvelio_a920_sdk_message_error_building_view), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Replaces the whole main container with the declined result screen. commitAllowingStateLoss
     * lets this run from pinpad callbacks even after the activity saved its state, where commit
     * would throw.
     */
    private void showDeclinedView(String description) {
        Fragment f = new TransactionResultDeclinedFragment();
        Bundle b = new Bundle();
        b.putString("DESCRIPTION", description);
        f.setArguments(b);
        fragmentManager.beginTransaction().replace(R.id.main_container, f).commitAllowingStateLoss();
    }

    /**
     * Opens a pinpad session with the shared open command and, only on an OK result, starts
     * waiting for a swipe; any other open result or exception declines with the general error.
     */
    private void startBcProcessing() {
        try {
            // view
            rlProcessing.setVisibility(View.VISIBLE);
            rlGetCard.setVisibility(View.GONE);
            llMenuBc.setVisibility(View.GONE);
            // Stored before open is sent so a failure path can still abort and close the session.
            openCommand = CardTransactionSingleton.getInstance().getOpenCommand();
            device.open(openCommand, new EntradaComandoOpen.OpenCallback() {
                @Override
                public void comandoOpenEncerrado(CodigosRetorno codigosRetornoResponse) {
                    if (codigosRetornoResponse == CodigosRetorno.OK) {
                        callBcCheckEventFallback();
                    } else {
                        closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_message_error_general_error));
                    }
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
            closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_message_error_general_error));
        }

    }

    /*
     * Botão voltar
     */
    private void abortOperation() {
        try {
            device.abort();
            if (bcCallStarted)
                operationCancelled = true;
            else
                closeCommandAndShowResultDeclinedView(BcErrorDescriptionHelper.getErrorDescription(CodigosRetorno.OPERACAO_ABORTADA));
        } catch (Throwable t) {
            t.printStackTrace();
            closeCommandAndShowResultDeclinedView(BcErrorDescriptionHelper.getErrorDescription(CodigosRetorno.OPERACAO_ABORTADA));
        }
    }

    /**
     * Receives the pinpad library's user interface events for every command sent by this fragment
     * and mirrors them on screen. Each view change is posted to the UI thread because these events
     * may arrive from elsewhere.
     */
    private class CallbackInterfacePinpad implements InterfaceUsuarioPinpad {

        @Override
        public void mensagemNotificacao(String message, TipoNotificacao tipoNotificacao) {
            // Collapses runs of whitespace so multi-line pinpad text fits one label, e.g. "
            // INSIRA\n  OU  " becomes "INSIRA OU" before the comparison below.
            final String msg = message.trim().replaceAll("\\s+", " ");
            Log.i(TAG, "Notificacao: " + msg);
            Log.i(TAG, "Tipo Notificacao: " + tipoNotificacao.toString());
            if (fragmentActivity != null) {
                fragmentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The two card prompt messages switch back to the get-card panel; any
                        // other message is shown as the processing detail under the processing
                        // title.
                        if (!msg.equalsIgnoreCase("INSIRA OU PASSE O CARTAO") && !msg.equalsIgnoreCase("APROXIME, INSIRA OU PASSE CARTAO")) {
                            txtTitle.setText(getString(R.string.ralvelio_a920_sdk_label_processing));
                            rlProcessing.setVisibility(View.VISIBLE);
                            rlGetCard.setVisibility(View.GONE);
                            llMenuBc.setVisibility(View.GONE);
                            txtProcessingDetail.setText(msg);
                        } else {
                            txtTitle.setText(getString(R.string.ralvelio_a920_sdk_label_card));
                            rlProcessing.setVisibility(View.GONE);
                            rlGetCard.setVisibility(View.VISIBLE);
                            llMenuBc.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }

        /**
         * Shows a pinpad menu as a tappable list; a null menu closes the session and declines.
         */
        @Override
        public void menu(final Menu menu) {
            if (menu != null) {
                Log.i(TAG, "Menu: " + menu.obtemTituloMenu());
                if (fragmentActivity != null) {
                    fragmentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            rlProcessing.setVisibility(View.GONE);
                            rlGetCard.setVisibility(View.GONE);
                            llMenuBc.setVisibility(View.VISIBLE);
                            txtMenuBcTitle.setText(menu.obtemTituloMenu());
                            // Kept in a field because the click listener runs later, after this
                            // runnable has returned.
                            menuBcCallback = menu.obtemMenuCallback();
                            MenuBcAdapter adapter = new MenuBcAdapter(getActivity(), R.layout.ralvelio_a920_sdk_item_menu, menu.obtemOpcoesMenu());
                            adapter.notifyDataSetChanged();
                            lvMenuBc.setAdapter(adapter);
                            lvMenuBc.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    if (menuBcCallback != null)
                                        menuBcCallback.informaOpcaoSelecionada(position + 1);
                                    // Switches to processing right after a tap so the user sees
                                    // the pinpad resume work.
                                    rlProcessing.setVisibility(View.VISIBLE);
                                    rlGetCard.setVisibility(View.GONE);
                                    llMenuBc.setVisibility(View.GONE);
                                }
                            });
                        }
                    });
                }
            } else {
                closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_message_error_menu_bc));
            }
        }

        @Override
        public void ledsProcessamentoContactless(LedsContactless ledsContactless) {
        }

        @Override
        public void notificacaoCapturaPin(NotificacaoCapturaPin notificacaoCapturaPin) {
        }
    }

    /**
     * Shows the swipe prompt and asks the pinpad to report only a magnetic stripe swipe. A good
     * swipe with track 2 continues the sale as a stripe fallback; a read error or a swipe without
     * track 2 opens typed entry; any other result leaves the screen as it is.
     */
    private void callBcCheckEventFallback() {
        try {
            rlProcessing.setVisibility(View.GONE);
            rlGetCard.setVisibility(View.VISIBLE);
            llMenuBc.setVisibility(View.GONE);
            txtTitle.setText(getString(R.string.ralvelio_a920_sdk_label_card));
            imageViewCardReadingAction.setImageResource(R.drawable.ralvelio_a920_sdk_swipe_card);
            txtGetCardText.setText(getString(R.string.ralvelio_a920_sdk_message_magstripe_fallback).toUpperCase());
            // Check Event no magstripe (fallback)
            List<EntradaComandoCheckEvent.Eventos> eventList = new ArrayList<>();
            // Only the stripe event is listed, so inserting a chip card does not end this wait.
            eventList.add(EntradaComandoCheckEvent.Eventos.VERIFICA_PASSAGEM_CARTAO_MAGNETICO);
            EntradaComandoCheckEvent checkEvent = new EntradaComandoCheckEvent(eventList);
            device.checkEvent(checkEvent, new EntradaComandoCheckEvent.CheckEventCallback() {
                @Override
                public void eventoRecebido(SaidaComandoCheckEvent saidaComandoCheckEvent) {
                    Log.i(TAG, saidaComandoCheckEvent.obtemResultadoOperacao().name());
                    if (saidaComandoCheckEvent.obtemResultadoOperacao() == CodigosRetorno.OK) {
                        if (saidaComandoCheckEvent.obtemEventoOcorrido() == SaidaComandoCheckEvent.EventoOcorrido.CARTAO_MAG_LIDO) {
                            SaidaComandoGetCard.DadosCartao dadosCartao = saidaComandoCheckEvent.obtemDadosCartao();
                            // Track 2 is required; tracks 1 and 3 are passed along even when
                            // empty, and CardData may still reject the card through
                            // CardValidationException.
                            if (dadosCartao != null && !Utilities.STRINGS.isNullOrEmpty(dadosCartao.obtemTrilha2())) {
                                try {
                                    CardData magCardData = new CardData(context, dadosCartao.obtemTrilha1(), dadosCartao.obtemTrilha2(), dadosCartao.obtemTrilha3(), CaptureType.MAGNETIC_STRIPE_FALLBACK);
                                    // The session is closed before continuing, since the next
                                    // screens start their own pinpad work.
                                    callCloseAndContinueSaleTransaction(magCardData);
                                } catch (CardValidationException ce) {
                                    closeCommandAndShowResultDeclinedView(ce.getMessage());
                                }
                            } else {
                                // caso tenha lido o pan/nome mas o cartao é invalido -> pedir manual
                                ManualEntryCardDialog dialog = new ManualEntryCardDialog(fragmentActivity, manualEntryDialogListener, false, true, false, null);
                                dialog.show();
                            }
                        }
                    } else if (saidaComandoCheckEvent.obtemResultadoOperacao() == CodigosRetorno.ERRO_LEITURA_CARTAO_MAG) {
                        ManualEntryCardDialog dialog = new ManualEntryCardDialog(fragmentActivity, manualEntryDialogListener, false, true, false, null);
                        dialog.show();
                    }
                }
            });
        } catch (Throwable t) {
            t.printStackTrace();
            this.closeCommandAndShowResultDeclinedView(this.getString(R.string.ralvelio_a920_sdk_message_error_general_error));
        }
    }

    /**
     * Closes any current pinpad session, reopens it with the shared open command, shows the insert
     * prompt and starts GetCard. The close callback is the only place the reopen happens, so
     * GetCard never starts before the close completes.
     */
    private void callBcGetCard() {
        // Fecha
        EntradaComandoClose entradaComandoClose = new EntradaComandoClose() {
            @Override
            public void comandoCloseEncerrado() {
                // Abre novamente
                openCommand = CardTransactionSingleton.getInstance().getOpenCommand();
                device.open(openCommand, new EntradaComandoOpen.OpenCallback() {
                    @Override
                    public void comandoOpenEncerrado(CodigosRetorno codigosRetornoResponse) {
                        if (codigosRetornoResponse == CodigosRetorno.OK) {
                            // iniciar o processing novamente
                            rlProcessing.setVisibility(View.GONE);
                            rlGetCard.setVisibility(View.VISIBLE);
                            llMenuBc.setVisibility(View.GONE);
                            txtTitle.setText(getString(R.string.ralvelio_a920_sdk_label_card));
                            callBcGetCardProcessing();
                        } else {
                            closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_message_error_general_error));
                        }
                    }
                });
            }
        };
        device.close(entradaComandoClose);
    }

    /**
     * Sends GetCard for a chip-only read and handles every result: success continues the sale,
     * expired tables trigger one table load and a retry, chip failures fall back to a swipe
     * (except for card withdrawal), and a cancel during the call becomes an abort message. It is
     * called again from the table load callback, so the view setup here runs on each attempt.
     */
    private void callBcGetCardProcessing() {
        txtProcessingDetail.setText(getString(R.string.ralvelio_a920_sdk_message_processing));
        rlProcessing.setVisibility(View.VISIBLE);
        rlGetCard.setVisibility(View.GONE);
        llMenuBc.setVisibility(View.GONE);
        imageViewCardReadingAction.setImageResource(R.drawable.ralvelio_a920_sdk_insert_card);
        txtGetCardText.setText(getString(R.string.ralvelio_a920_sdk_message_get_card_chip));
        try {
            // bc flag
            bcCallStarted = true;
            // Deixar ler o magstripe durante o processamento
            PPCompDevice.getPPCompAndroid().PP_SetMagStripe("1");
            EntradaComandoGetCard.Builder builder = new EntradaComandoGetCard.Builder(new Date());
            // Acquirer and table timestamp come from the SDK session for this context; a throw
            // here is caught below and declines with the general error.
            builder.informaIndiceAdquirente(getSdk().getSession(context).getAcquirerId());
            builder.informaTimestamp(getSdk().getTablesVersion(context));
            builder.informaPermiteCtls(false);
            List<Integer> tipoAplicacoes = new ArrayList<>();
            tipoAplicacoes.add(99);
            builder.informaTipoAplicacao(tipoAplicacoes);
            EntradaComandoGetCard bcGetCardCommand = builder.build();
            EntradaComandoGetCard.GetCardCallback callback = new EntradaComandoGetCard.GetCardCallback() {
                @Override
                public void comandoGetCardEncerrado(SaidaComandoGetCard saidaComandoGetCard) {
                    // Cleared before any result is handled so a back press during the follow-up
                    // steps closes the session directly.
                    bcCallStarted = false;
                    try {
                        // bc ok
                        if (saidaComandoGetCard.obtemResultadoOperacao() == CodigosRetorno.OK) {
                            processGetCardSuccess(saidaComandoGetCard);
                        } else if (saidaComandoGetCard.obtemResultadoOperacao() == CodigosRetorno.TABELAS_EXPIRADAS) {
                            // The first expired-tables result reloads the tables and calls this
                            // method again; a second one declines with that result's description.
                            if (!expiredTablesLoaded) {
                                rlProcessing.setVisibility(View.VISIBLE);
                                rlGetCard.setVisibility(View.GONE);
                                llMenuBc.setVisibility(View.GONE);
                                txtProcessingDetail.setText(getString(R.string.ralvelio_a920_sdk_message_loading_tables));
                                // alterar o status para processing obrigatoriamente dentro do try catch
                                // realiza a carga de tabelas
                                try {
                                    Log.i("TablesDate - Table Load", RalvelioSdk.getInstance().getTablesVersion(TransactionCardReadingErrorProcessingFragment.this.context));
                                    EntradaComandoTableLoad tableLoadCommand = new EntradaComandoTableLoad(RalvelioSdk.getInstance().getAcquirerIdIndex(TransactionCardReadingErrorProcessingFragment.this.context), RalvelioSdk.getInstance().getTablesVersion(TransactionCardReadingErrorProcessingFragment.this.context), RalvelioSdk.getInstance().getAidTables(TransactionCardReadingErrorProcessingFragment.this.context), RalvelioSdk.getInstance().getCapkTables(TransactionCardReadingErrorProcessingFragment.this.context), null);
                                    device.tableLoad(tableLoadCommand, new EntradaComandoTableLoad.TableLoadCallback() {
                                        @Override
                                        public void comandoTableLoadEncerrado(CodigosRetorno codigosRetornoResponse) {
                                            // Set before checking the result, so even a failed
                                            // load blocks another reload.
                                            expiredTablesLoaded = true;
                                            if (codigosRetornoResponse == CodigosRetorno.OK) {
                                                // tables ok - call bc method again
                                                callBcGetCardProcessing();
                                            } else {
                                                closeCommandAndShowResultDeclinedView(BcErrorDescriptionHelper.getErrorDescription(codigosRetornoResponse));
                                            }
                                        }
                                    });
                                } catch (Throwable t) {
                                    t.printStackTrace();
                                    closeCommandAndShowResultDeclinedView(BcErrorDescriptionHelper.getErrorDescription(CodigosRetorno.ERRO_GRAVACAO_TABELAS));
                                }
                            } else {
                                closeCommandAndShowResultDeclinedView(BcErrorDescriptionHelper.getErrorDescription(saidaComandoGetCard.obtemResultadoOperacao()));
                            }
                        } else if (saidaComandoGetCard.obtemResultadoOperacao() == CodigosRetorno.CARTAO_MUDO || saidaComandoGetCard.obtemResultadoOperacao() == CodigosRetorno.CARTAO_SEM_APLICACAO || saidaComandoGetCard.obtemResultadoOperacao() == CodigosRetorno.ERRO_COMUNICACAO_CARTAO) {
                            Log.e(TAG, "Erro no comando GetCard: " + saidaComandoGetCard.obtemResultadoOperacao());
                            if (paymentMethod == PaymentMethod.CARD_WITHDRAWAL) {
                                closeCommandAndShowResultDeclinedView(BcErrorDescriptionHelper.getErrorDescription(saidaComandoGetCard.obtemResultadoOperacao()));
                            } else {
                                // error: go to fallback methods
                                callBcCheckEventFallback();
                            }
                        } else {
                            // A cancel made during GetCard shows up here as ERRO_INTERNO; it is
                            // reported as an abort rather than as the raw error, and the flag is
                            // reset.
                            if (operationCancelled && saidaComandoGetCard.obtemResultadoOperacao() == CodigosRetorno.ERRO_INTERNO) {
                                Log.e(TAG, "Erro no comando GetCard: " + saidaComandoGetCard.obtemResultadoOperacao());
                                operationCancelled = false;
                                closeCommandAndShowResultDeclinedView(BcErrorDescriptionHelper.getErrorDescription(CodigosRetorno.OPERACAO_ABORTADA));
                            } else if (!manualTransaction) {
                                Log.e(TAG, "Erro no comando GetCard: " + saidaComandoGetCard.obtemResultadoOperacao());
                                closeCommandAndShowResultDeclinedView(BcErrorDescriptionHelper.getErrorDescription(saidaComandoGetCard.obtemResultadoOperacao()));
                            }
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                        closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_message_error_general_error));
                    }
                }
            };
            // Chama GetCard
            device.getCard(bcGetCardCommand, callback);
            Log.i(TAG, "Get Card iniciado.");
        } catch (Throwable t2) {
            t2.printStackTrace();
            closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_message_error_general_error));
        }
    }

    /**
     * Stores the raw GetCard result in the shared transaction singleton before building CardData,
     * then continues the sale; a card that fails validation declines with the exception message.
     */
    private void processGetCardSuccess(SaidaComandoGetCard saidaComandoGetCard) {
        try {
            // view
            rlProcessing.setVisibility(View.VISIBLE);
            rlGetCard.setVisibility(View.GONE);
            // sucesso ao ler o cartao
            CardTransactionSingleton.getInstance().setGetCardCommandResult(saidaComandoGetCard);
            // The card type read by the pinpad is passed along with the card data so the capture
            // type is set for the later fallback checks.
            cardData = new CardData(context, saidaComandoGetCard.obtemDadosCartao(), saidaComandoGetCard.obtemTipoCartaoLido());
            // informa no Log
            Log.i(TAG, "Comando GetCard Ok: " + cardData);
            // segue com o fluxo de startSale
            continueTransaction(cardData);
        } catch (CardValidationException e) {
            closeCommandAndShowResultDeclinedView(e.getMessage());
        }
    }

    /**
     * Handles the typed entry dialog: cancel hides the keyboard and aborts, confirm builds a
     * manual fallback card and continues through the closing helper.
     */
    private ManualEntryCardDialog.ManualEntryCardDialogListener manualEntryDialogListener = new ManualEntryCardDialog.ManualEntryCardDialogListener() {
        @Override
        public void handleCancel(DialogInterface dialog) {
            // The keyboard is hidden before dismissing, while the dialog's focused field still
            // provides the window token.
            hideKeyboard();
            dialog.dismiss();
            abortOperation();
        }

        @Override
        public void handleManualTransaction(DialogInterface dialog, String pan, String securityCode, Date expiryDate, boolean creditPurchase) {
            hideKeyboard();
            dialog.dismiss();
            // Raised before building the card so a pending GetCard result is not turned into a
            // decline even if validation fails below.
            manualTransaction = true;
            try {
                cardData = new CardData(context, pan, expiryDate, securityCode, CaptureType.MANUAL_CARD_ENTRY_FALLBACK);
                callCloseAndContinueSaleTransaction(cardData);
            } catch (CardValidationException e) {
                closeCommandAndShowResultDeclinedView(e.getMessage());
            }
        }

        @Override
        public void handleMagstripeTransaction(DialogInterface dialog, String magCardString, boolean creditPurchase) {

        }

    };

    /**
     * Routes a read card to the next sale step. The PAN must have at least 10 digits; its first 10
     * digits are looked up as a BIN, e.g. PAN 4111111111111111 gives BIN 4111111111. A known BIN
     * supplies product parameters and a brand, and every product must allow the card's fallback
     * capture type; cards that are not private label must also pass the general fallback settings.
     * The next fragment then depends on the brand and on the amount, payment method and
     * installments received from the caller.
     */
    private void continueTransaction(CardData c) {

        if (c.getPan() != null && c.getPan().length() >= 10) {

            Bundle b = new Bundle();
            b.putBoolean("CARD_READ_FROM_MENU", true);
            b.putSerializable("CARD_DATA", c);
            // chama card brand
            BinProductEntity binProduct = new BinProductDbHelper(context).selectByBin(Long.parseLong(c.getPan().substring(0, 10)));
            boolean isPrivateLabel = false;
            boolean isTicketLog = false;
            // An unknown BIN skips all product checks and leaves both flags false, so the card is
            // treated as a regular card below.
            if (binProduct != null) {
                // obter os dados para o produto particular
                BinProductHelper h = new BinProductHelper(context);
                ArrayList<ProductParametersEntity> productParametersList = h.getProductParameters(binProduct);
                // A known BIN with no parameters is declined, since later steps read the first
                // entry of this list.
                if (productParametersList == null || productParametersList.size() == 0) {
                    showDeclinedView(context.getString(R.string.ralvelio_a920_sdk_internal_error_error_reading_card_parameters));
                    return;
                } else {
                    Brand cardBrand = Brand.fromValue(binProduct.getBrand());
                    b.putParcelableArrayList("PRODUCT_PARAMETERS_LIST", productParametersList);
                    b.putSerializable("CARD_BRAND", cardBrand);
                    // These two brands go to the ticket log flow only when the first product is
                    // not in card value mode; in card value mode they follow the private label
                    // rule of CardHelper like other brands.
                    if ((cardBrand == Brand.TICKET_LOG || cardBrand == Brand.GOOD_CARD) && !productParametersList.get(0).isCartaoValorMode()) {
                        isPrivateLabel = true;
                        isTicketLog = true;
                    } else {
                        isPrivateLabel = CardHelper.isPrivateLabel(cardBrand);
                        isTicketLog = false;
                    }
                    // obter os dados do tipo de captura para cada produto - se todos estiverem permitidos, segue
                    for (int i = 0; i < productParametersList.size(); i++) {
                        ProductParametersEntity productParameters = productParametersList.get(i);
                        if (c.getCaptureType() == CaptureType.MAGNETIC_STRIPE_FALLBACK && !productParameters.isMagneticFallbackAllowed()) {
                            showDeclinedView(context.getString(R.string.ralvelio_a920_sdk_message_error_transaction_not_allowed));
                            return;
                        } else if (c.getCaptureType() == CaptureType.MANUAL_CARD_ENTRY_FALLBACK && !productParameters.isManualFallbackAllowed()) {
                            showDeclinedView(context.getString(R.string.ralvelio_a920_sdk_message_error_transaction_not_allowed));
                            return;
                        }

                    }
                }
            }
            // Private label cards rely only on the product checks above; other cards, including
            // unknown BINs, must also pass the general terminal settings for manual or stripe
            // fallback.
            if (!isPrivateLabel) {
                // manual transaction
                if (c.getCaptureType() == CaptureType.MANUAL_CARD_ENTRY_FALLBACK && !ParametersSingleton.getInstance().getGeneralParameters(context).isManualFallbackAllowed()) {
                    showDeclinedView(context.getString(R.string.ralvelio_a920_sdk_message_error_transaction_not_allowed));
                    return;
                }
                // magstripe fallback
                else if (c.getCaptureType() == CaptureType.MAGNETIC_STRIPE_FALLBACK && !ParametersSingleton.getInstance().getGeneralParameters(context).isMagneticFallbackAllowed()) {
                    showDeclinedView(context.getString(R.string.ralvelio_a920_sdk_message_error_transaction_not_allowed));
                    return;
                }
            }
            Fragment nextFragment;
            if (isTicketLog) {
                b.putSerializable("TRANSACTION_TYPE", MainActivityActionType.START_DYNAMIC_SALE_TICKET_LOG);
                nextFragment = new TransactionTicketLogCardIdentificationProcessingFragment();
            } else {
                b.putSerializable("TRANSACTION_TYPE", MainActivityActionType.START_SALE);
                b.putBoolean("IS_PRIVATE_LABEL", isPrivateLabel);
                // CARD_READ_FROM_MENU was put in this bundle above, so this flag is always set on
                // this path.
                if (b.getBoolean("CARD_READ_FROM_MENU", false)) {
                    b.putBoolean("IS_FINISH_SDK_ON_FIRST_VIEW", true);
                }
                // se tem valor e formapagto e parcelas, prosseguir
                if (amount > 0) {
                    b.putDouble("AMOUNT", amount);
                    b.putBoolean("EXTERNAL_AMOUNT_RECEIVED", true);
                    if (paymentMethod != null && installments > 0) {
                        b.putSerializable("PAYMENT_METHOD", paymentMethod);
                        b.putBoolean("EXTERNAL_PAYMENT_METHOD_RECEIVED", true);
                        b.putShort("INSTALLMENTS", installments);
                        b.putBoolean("EXTERNAL_INSTALLMENTS_RECEIVED", true);
                        nextFragment = new TransactionCardProcessingFragment();
                    } else {
                        nextFragment = new TransactionOperationTypeFragment();
                    }
                } else {
                    nextFragment = new TransactionAmountFragment();
                }
            }
            nextFragment.setArguments(b);
            // Replaces this fragment in the main container; commitAllowingStateLoss keeps the call
            // working from pinpad callbacks after state was saved.
            fragmentManager.beginTransaction().replace(R.id.main_container, nextFragment).commitAllowingStateLoss();

        } else {
            showDeclinedView(context.getString(R.string.ralvelio_a920_sdk_internal_error_error_reading_card_data));
        }
    }

    /**
     * Ends the pinpad session, if one is open, before the declined screen appears: abort stops any
     * running command, and the screen change waits for the close callback, which also clears
     * openCommand. With no session it shows the declined screen at once.
     */
    private void closeCommandAndShowResultDeclinedView(final String errorDescrpition) {
        if (openCommand != null) {
            device.abort();
            Log.i(TAG, "ABORT OK");
            EntradaComandoClose entradaComandoClose = new EntradaComandoClose() {
                @Override
                public void comandoCloseEncerrado() {
                    openCommand = null;
                    showDeclinedView(errorDescrpition);
                }
            };
            device.close(entradaComandoClose);
        } else {
            showDeclinedView(errorDescrpition);
        }
    }

    /**
     * Same close sequence as the decline helper, but it continues the sale with the given card
     * once the session has closed, so the next fragment can open its own session.
     */
    private void callCloseAndContinueSaleTransaction(final CardData data) {
        if (openCommand != null) {
            device.abort();
            Log.i(TAG, "ABORT OK");
            EntradaComandoClose entradaComandoClose = new EntradaComandoClose() {
                @Override
                public void comandoCloseEncerrado() {
                    openCommand = null;
                    continueTransaction(data);
                }
            };
            device.close(entradaComandoClose);
        } else
            continueTransaction(data);
    }

    /**
     * Hides the soft keyboard using the focused view's window token; nothing happens when no view
     * has focus or the input service is missing.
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

}
