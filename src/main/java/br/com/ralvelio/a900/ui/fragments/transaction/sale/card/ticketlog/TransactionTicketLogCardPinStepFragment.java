/*
 * Runs the PIN step of a TicketLog card sale against the pinpad library. It opens a library
 * session, then either completes at once, asks for a PIN with GetPin, or runs the chip flow
 * GetCard then GoOnChip, reloading expired tables once if GetCard reports them. The fragment is
 * also the library's user-interface callback: notifications, menus and PIN-digit events switch the
 * screen between a processing panel, a password panel and a library menu panel. Command results
 * and the chosen PIN validation type are copied into the shared transaction singleton just before
 * the base step completes. Failures go through closeCommandAndShowResultDeclinedView, which closes
 * an open session before showing the declined view.
 */
package br.com.ralvelio.a900.ui.fragments.transaction.sale.card.ticketlog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import br.com.ralvelio.a900.R;
import br.com.ralvelio.a900.adapters.MenuBcAdapter;
import br.com.ralvelio.a900.enums.CaptureType;
import br.com.ralvelio.a900.enums.PinValidationType;
import br.com.ralvelio.a900.enums.TicketLogTransactionIsoField;
import br.com.ralvelio.a900.enums.TicketLogTransactionType;
import br.com.ralvelio.a900.helpers.BcErrorDescriptionHelper;
import br.com.ralvelio.a900.internal.exceptions.CardValidationException;
import br.com.ralvelio.a900.internal.helpers.ConversionHelper;
import br.com.ralvelio.a900.internal.helpers.EmvTagsHelper;
import br.com.ralvelio.a900.internal.models.TicketLogTransactionCompletedStep;
import br.com.ralvelio.a900.root.RalvelioSdk;
import br.com.ralvelio.a900.singletons.TicketLogTransactionSingleton;
import br.com.ralvelio.a900.util.Utilities;
import br.com.ralvelio.a900.vo.CardData;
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
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoGetCard;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoGetPin;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoGoOnChip;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoOpen;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoTableLoad;
import br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoGetCard;
import br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoGetPin;
import br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoGoOnChip;
import br.com.talrezo.ppcompandroid.PPCompDevice;

import com.pax.dal.IPed;
import com.pax.dal.entity.EKeyCode;
import com.pax.dal.entity.EPedType;
import com.pax.neptunelite.api.NeptuneLiteUser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements InterfaceUsuarioPinpad so the library calls mensagemNotificacao, menu and
 * notificacaoCapturaPin on this instance; it is registered as the singleton's pinpadCallback right
 * before the session is opened.
 */
public class TransactionTicketLogCardPinStepFragment extends TransactionTicketLogBaseStepFragment implements InterfaceUsuarioPinpad {
    /**
     * Library access taken from the SDK in onActivityCreated; open, getCard, tableLoad, goOnChip,
     * getPin, abort and close all go through it, so it must be set before any processing method
     * runs.
     */
    private AcessoFuncoesPinpad device;
    private RelativeLayout rlPassword;
    private RelativeLayout rlProcessing;
    private LinearLayout llTerminalLibraryMenu;
    private TextView txtPassword;
    private TextView txtPasswordInformation;
    private TextView txtProcessingDetail;
    private TextView txtTerminalLibraryMenuTitle;
    private ListView lvTerminalLibraryMenu;

    private CardData cardData;

    /**
     * Command outputs kept so completeStep can publish them to the singleton; a command that never
     * ran leaves its field null, e.g. getPinCommandResult stays null on the chip path and
     * goOnChipCommandResult on the GetPin path.
     */
    private SaidaComandoGetCard getCardCommandResult;
    private SaidaComandoGoOnChip goOnChipCommandResult;
    private SaidaComandoGetPin getPinCommandResult;

    private double amount;
    /**
     * Key index handed to both GetPin and GoOnChip for DUKPT encryption; it is assigned in
     * onActivityCreated before startTerminalLibraryProcessing can run.
     */
    private int acquirerMasterKeyIndex;
    /**
     * Set just before GetPin or GoOnChip so the first PIN-capture notification installs the PED
     * key listener even when its message lacks "senha:"; cleared once the listener is installed.
     */
    private boolean needInitiateKeyboardListener;
    /**
     * Limits the expired-table reload to one attempt per fragment: it is set in the TableLoad
     * callback whatever the load result, so a second TABELAS_EXPIRADAS from GetCard declines
     * instead of looping.
     */
    private boolean expiredTablesLoaded;
    /**
     * Set by the "SENHA BLOQUEADA" notification; it lets a GoOnChip offline decline continue to
     * completion and changes the prompt shown on the password panel.
     */
    private boolean cardChipBlocked;
    /**
     * Set when the library asks to insert or swipe the card again; the GetCard callback then
     * declines with the card-removed message before looking at the return code.
     */
    private boolean cardRemoved;
    /**
     * True only while GetCard, GetPin or GoOnChip waits for its callback; abortOperation reads it
     * to choose between flagging the cancel for that callback and declining immediately.
     */
    private boolean terminalLibraryCallStarted;
    /**
     * Gates the back-key abort in the view key listener; nothing in this class assigns it false.
     */
    private boolean canAbortOperation = true;
    /**
     * Records an abort requested while a library call was running; the GetCard callback uses it to
     * report ERRO_INTERNO as an aborted operation and then resets it.
     */
    private boolean operationCancelled;

    /**
     * Non-null while a library session opened here is still open;
     * closeCommandAndShowResultDeclinedView checks it to decide whether abort and close are
     * needed, and clears it in the close callback.
     */
    private EntradaComandoOpen openCommand;
    private PinValidationType pinValidationType;

    /**
     * Cached in onActivityCreated; library callbacks post their UI work through
     * activity.runOnUiThread and skip it while activity is still null.
     */
    private Fragment fragment;
    private Activity activity;

    /**
     * Callback of the menu currently shown; a list click reports the chosen option to it as a
     * 1-based number.
     */
    private Menu.MenuCallback terminalLibraryMenuCallback;

    /**
     * Asks the library to abort. If a command is waiting on its callback, only operationCancelled
     * is set and that callback produces the decline; otherwise the aborted-operation decline is
     * shown here.
     */
    private void abortOperation() {
        try {
            device.abort();
            if (terminalLibraryCallStarted)
                operationCancelled = true;
            else
                closeCommandAndShowResultDeclinedView(BcErrorDescriptionHelper.getErrorDescription(CodigosRetorno.OPERACAO_ABORTADA), null);
        }
        catch (Throwable ex) {
            // An exception from abort still ends the step with the same aborted-operation decline,
            // so the user is never left on the processing panel.
            ex.printStackTrace();
            closeCommandAndShowResultDeclinedView(BcErrorDescriptionHelper.getErrorDescription(CodigosRetorno.OPERACAO_ABORTADA), null);
        }
    }

    /**
     * Sends GetCard to read the chip card and checks that it is the card captured earlier; on
     * success for a contact or contactless EMV card it resolves the AID table and chains into
     * callGoOnChipProcessing. Expired tables trigger one TableLoad and a retry of this method;
     * every other outcome declines.
     */
    private void callGetCardProcessing() {
        rlProcessing.setVisibility(View.VISIBLE);
        rlPassword.setVisibility(View.GONE);
        llTerminalLibraryMenu.setVisibility(View.GONE);

        try {
            terminalLibraryCallStarted = true;
            EntradaComandoGetCard.Builder builderComandoEntrada = new EntradaComandoGetCard.Builder(new Date());

            // Acquirer index comes from the current session, the same value GoOnChip is later
            // built with.
            builderComandoEntrada.informaIndiceAdquirente(getSdk().getSession(context).getAcquirerId());
            // Amount comes from the transaction-amount step read in onActivityCreated, converted
            // to the long the library expects.
            builderComandoEntrada.informaValorTotal(ConversionHelper.currencyAmountToLong(amount));
            // The tables version is sent as timestamp; TableLoad below loads with the same
            // version, so a mismatch is what the library reports as TABELAS_EXPIRADAS.
            builderComandoEntrada.informaTimestamp(getSdk().getTablesVersion(context));

            // A opção a seguir só estará habilitada (true) caso o ponto de interação tenha suporte ao EMV Contactless.
            builderComandoEntrada.informaPermiteCtls(false);

            List<Integer> lstTipoAplicacao = new ArrayList<Integer>();
            lstTipoAplicacao.add(99);// Tipo de aplicação padrão
            builderComandoEntrada.informaTipoAplicacao(lstTipoAplicacao);

            // Logs the tables version in use so a later TABELAS_EXPIRADAS can be related to it.
            Log.i("TablesDate - Get Card", getSdk().getTablesVersion(this.context));

            EntradaComandoGetCard comandoEntrada = builderComandoEntrada.build();
            // The callback fires asynchronously; every branch in it ends in either the next
            // command or a decline.
            device.getCard(comandoEntrada, new EntradaComandoGetCard.GetCardCallback() {
                @Override
                public void comandoGetCardEncerrado(SaidaComandoGetCard comandoSaida) {
                    // Cleared first so an abort requested while this result is handled declines at
                    // once rather than waiting for a callback that will not come.
                    terminalLibraryCallStarted = false;
                    try {
                        // Card removal wins over any return code, because the library may still
                        // report a result after the abort sent from mensagemNotificacao.
                        if (cardRemoved) {
                            closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_message_error_card_removed_during_transaction), null);
                        }
                        else if (comandoSaida.obtemResultadoOperacao() == CodigosRetorno.OK) {
                            rlProcessing.setVisibility(View.VISIBLE);
                            getCardCommandResult = comandoSaida;
                            // The PAN read now from the chip is compared with the PAN in the
                            // CardData passed to this step.
                            String pan = comandoSaida.obtemDadosCartao().obtemPan();
                            // A missing PAN cannot be compared, so it declines with the
                            // card-number read error.
                            if (pan == null) {
                                closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_internal_error_error_reading_card_number), null);
                            } else if (pan.equals(cardData.getPan())) {
                                // CardData is rebuilt from the chip data; the AID fields below are
                                // set on this new object, which GoOnChip then reads.
                                cardData = new CardData(context, comandoSaida.obtemDadosCartao(), comandoSaida.obtemTipoCartaoLido());
                                Log.i("PinbankPaxA920", "Comando GetCard Ok: " + cardData);

                                // Only EMV reads continue; any other card type read here is logged
                                // and declined as an invalid operation.
                                if (comandoSaida.obtemTipoCartaoLido() == SaidaComandoGetCard.TipoCartaoLido.EMV_COM_CONTATO || comandoSaida.obtemTipoCartaoLido() == SaidaComandoGetCard.TipoCartaoLido.EMV_SEM_CONTATO) {
                                    List<SaidaComandoGetCard.InformacaoTabelaAID> listaInformacaoTabelas = comandoSaida.obtemInformacaoTabelaAIDs();
                                    // A null or empty AID information list gives no table to use
                                    // and declines.
                                    if (listaInformacaoTabelas != null && listaInformacaoTabelas.size() > 0) {
                                        TabelaAID tabelaAID = null;
                                        try {
                                            // Record indices from the library are 1-based while
                                            // the SDK list is 0-based, so record 3 maps to
                                            // getAidTables(...).get(2). If the lookup throws,
                                            // tabelaAID stays null and the check below declines.
                                            tabelaAID = getSdk().getAidTables(context).get(listaInformacaoTabelas.get(0).obtemListaRegistrosAID().getListaIndiceRegistro().get(0) - 1);
                                            // Accredit id and table index select the EMV tag lists
                                            // in callGoOnChipProcessing, so GoOnChip depends on
                                            // these values.
                                            cardData.setAidAccreditId(tabelaAID.obtemIdentificadorRedeCredenciadora());
                                            cardData.setAidTableIndex(tabelaAID.obtemIndiceRegistroTabela());
                                            cardData.setAidApplicationId(tabelaAID.obtemApplicationIdentifier());
                                        } catch (Throwable e) {
                                            e.printStackTrace();
                                        }

                                        // A resolved table means the chip flow can continue with
                                        // GoOnChip.
                                        if (tabelaAID != null) {
                                            Log.i("PinbankPaxA920", "Cartao EMV.");
                                            callGoOnChipProcessing();
                                        } else {
                                            closeCommandAndShowResultDeclinedView(fragment.getString(R.string.ralvelio_a920_sdk_message_error_invalid_operation), null);
                                        }
                                    } else {
                                        closeCommandAndShowResultDeclinedView(fragment.getString(R.string.ralvelio_a920_sdk_message_error_invalid_operation), null);
                                    }
                                } else {
                                    Log.e("PinbankPaxA920", "Tipo de cartao lido nao tratado: " + comandoSaida.obtemTipoCartaoLido());
                                    closeCommandAndShowResultDeclinedView(fragment.getString(R.string.ralvelio_a920_sdk_message_error_invalid_operation), null);
                                }
                            } else {
                                closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_message_error_verifying_card_data), null);
                            }
                        } else if (comandoSaida.obtemResultadoOperacao() == CodigosRetorno.TABELAS_EXPIRADAS) {
                            if (!expiredTablesLoaded) {
                                rlProcessing.setVisibility(View.VISIBLE);
                                rlPassword.setVisibility(View.GONE);
                                llTerminalLibraryMenu.setVisibility(View.GONE);
                                txtProcessingDetail.setText(getString(R.string.ralvelio_a920_sdk_message_loading_tables));

                                try {
                                    Log.i("TablesDate - Table Load", RalvelioSdk.getInstance().getTablesVersion(context));

                                    // Loads the acquirer index, tables version, AID tables and
                                    // CAPK tables held by the SDK into the library.
                                    EntradaComandoTableLoad comandoEntrada = new EntradaComandoTableLoad(RalvelioSdk.getInstance().getAcquirerIdIndex(context), RalvelioSdk.getInstance().getTablesVersion(context), RalvelioSdk.getInstance().getAidTables(context), RalvelioSdk.getInstance().getCapkTables(context), null);
                                    device.tableLoad(comandoEntrada, new EntradaComandoTableLoad.TableLoadCallback() {
                                        @Override
                                        public void comandoTableLoadEncerrado(CodigosRetorno codigosRetorno) {
                                            // Set before the result is checked so even a failed
                                            // load prevents another reload attempt.
                                            expiredTablesLoaded = true;

                                            if (codigosRetorno == CodigosRetorno.OK) {
                                                // Retries GetCard from the start; if tables are
                                                // still reported expired, the guard above now sends
                                                // it to the decline branch.
                                                callGetCardProcessing();
                                            } else {
                                                closeCommandAndShowResultDeclinedView(BcErrorDescriptionHelper.getErrorDescription(codigosRetorno), null);
                                            }
                                        }
                                    });
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                    closeCommandAndShowResultDeclinedView(BcErrorDescriptionHelper.getErrorDescription(CodigosRetorno.ERRO_GRAVACAO_TABELAS), null);
                                }
                            } else {
                                // Second expiry report after a reload, declined with the library's
                                // own error description.
                                closeCommandAndShowResultDeclinedView(BcErrorDescriptionHelper.getErrorDescription(comandoSaida.obtemResultadoOperacao()), null);
                            }
                        } else if (comandoSaida.obtemResultadoOperacao() == CodigosRetorno.CARTAO_MUDO || comandoSaida.obtemResultadoOperacao() == CodigosRetorno.CARTAO_SEM_APLICACAO) {
                            Log.e("PinbankPaxA920", "Erro no comando GetCard: " + comandoSaida.obtemResultadoOperacao());
                            closeCommandAndShowResultDeclinedView(BcErrorDescriptionHelper.getErrorDescription(comandoSaida.obtemResultadoOperacao()), null);
                        } else if (operationCancelled && comandoSaida.obtemResultadoOperacao() == CodigosRetorno.ERRO_INTERNO) {
                            Log.e("PinbankPaxA920", "Erro no comando GetCard: " + comandoSaida.obtemResultadoOperacao());
                            operationCancelled = false;
                            closeCommandAndShowResultDeclinedView(BcErrorDescriptionHelper.getErrorDescription(CodigosRetorno.OPERACAO_ABORTADA), null);
                        } else {
                            Log.e("PinbankPaxA920", "Erro no comando GetCard: " + comandoSaida.obtemResultadoOperacao());
                            closeCommandAndShowResultDeclinedView(BcErrorDescriptionHelper.getErrorDescription(comandoSaida.obtemResultadoOperacao()), null);
                        }
                    } catch (CardValidationException e) {
                        closeCommandAndShowResultDeclinedView(e.getMessage(), null);
                    } catch (Throwable e) {
                        e.printStackTrace();
                        closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_message_error_general_error), null);
                    }
                }
            });
            Log.i("PinbankPaxA920", "Get Card iniciado.");
        } catch (Throwable e) {
            e.printStackTrace();
            closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_message_error_general_error), null);
        }
    }

    /**
     * Captures the PIN for cards that are not handled by the chip flow. On OK the validation type
     * becomes online and the encrypted PIN, turned into a String, is the step value; any other
     * return code declines with the library's description.
     */
    private void callGetPinProcessing() {
        try {
            rlProcessing.setVisibility(View.VISIBLE);
            rlPassword.setVisibility(View.GONE);
            llTerminalLibraryMenu.setVisibility(View.GONE);
            terminalLibraryCallStarted = true;

            // Uses DUKPT 3DES with the acquirer key index, a working key given as bytes of a fixed
            // string, and the PAN from the card data passed to the step.
            EntradaComandoGetPin comandoEntrada = new EntradaComandoGetPin(ModoCriptografia.DUKPT_3DES, acquirerMasterKeyIndex, "00000000000000000000000000000000".getBytes(), cardData.getPan(), "");

            // Must be set before getPin so the first capture notification installs the key
            // listener that fills txtPassword.
            needInitiateKeyboardListener = true;
            device.getPin(comandoEntrada, new EntradaComandoGetPin.GetPinCallback() {
                @Override
                public void comandoGetPinEncerrado(SaidaComandoGetPin comandoSaida) {
                    // Cleared before the result is examined, like the other command callbacks, so
                    // a later back press declines directly.
                    terminalLibraryCallStarted = false;
                    try {
                        if (comandoSaida.obtemResultadoOperacao() == CodigosRetorno.OK) {
                            getPinCommandResult = comandoSaida;
                            Log.i("PinbankPaxA920", "Comando GetPin Ok.");
                            pinValidationType = PinValidationType.ONLINE_VALIDATION;
                            // The encrypted PIN bytes are converted with the platform default
                            // charset; completeStep still checks txtPassword length before
                            // accepting.
                            completeStep(new String(getPinCommandResult.obtemPinCriptografado()), true);
                        } else {
                            Log.e("PinbankPaxA920", "Erro no comando GetPin: " + comandoSaida.obtemResultadoOperacao());
                            closeCommandAndShowResultDeclinedView(BcErrorDescriptionHelper.getErrorDescription(comandoSaida.obtemResultadoOperacao()), null);
                        }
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
     * Runs GoOnChip for the EMV card, using AID data set by the GetCard callback, so it must only
     * run after a successful GetCard. The callback maps the chip's cardholder-verification result
     * to a PinValidationType and completes the step, or declines.
     */
    private void callGoOnChipProcessing() {
        try {
            rlProcessing.setVisibility(View.VISIBLE);
            rlPassword.setVisibility(View.GONE);
            llTerminalLibraryMenu.setVisibility(View.GONE);
            terminalLibraryCallStarted = true;

            try {
                //Somente para saldo
                if (TicketLogTransactionSingleton.getInstance().transactionType == TicketLogTransactionType.BALANCE_INQUIRY) {
                    PPCompDevice.getPPCompAndroid().PP_ChangeParameter("039C0130");
                } //FINAL Somente para saldo
                // Built with the session acquirer index, DUKPT 3DES and the same key index used by
                // GetPin.
                EntradaComandoGoOnChip.Builder builderComandoEntrada = new EntradaComandoGoOnChip.Builder(getSdk().getSession(context).getAcquirerId(), ModoCriptografia.DUKPT_3DES, acquirerMasterKeyIndex);
                // Required and optional EMV tag lists are chosen by the AID accredit id and table
                // index stored on cardData during GetCard.
                byte[] tags = EmvTagsHelper.getFirstGenerateRequiredTags(context, cardData.getAidAccreditId(), cardData.getAidTableIndex()).getBytes();
                byte[] tagsOpcionais = EmvTagsHelper.getFirstGenerateOptionalTags(context, cardData.getAidAccreditId(), cardData.getAidTableIndex()).getBytes();

                builderComandoEntrada.informaValorTotal(ConversionHelper.currencyAmountToLong(amount));
                builderComandoEntrada.informaListaTagsEMV(tags);
                builderComandoEntrada.informaDadosEMV(tagsOpcionais);
                builderComandoEntrada.informaMensagemPin("");

                //Indica a opção para que o aplicativo envie “sempre” a transação para o host, independente do resultado da primeira geração do criptograma.
                //Seu uso é importante nos aplicativos cuja aprovação ou não da transação precisa passar pelo terminal host.
                builderComandoEntrada.informaForcaTransacaoOnline(true);

                // The PAN is declared as not being on the exception list.
                builderComandoEntrada.informaPanNaListaExcecao(false);

                //Caso o aplicativo faça “cashback” é necessário enviar o valor de troco utilizado através do comando. Devendo informar um valor decimal alinhado à esquerda, duas casas decimais preenchido com zeros a direita.
                //Para a transação não há o uso de valor de troco, este campo deve conter todos os bytes preenchidos com o valor 0.
                builderComandoEntrada.informaValorTroco(0L);

                //Indica a working key para a criptografia da senha. A senha criptografada é devolvida no campo: SaidaGoOnChip::obtemPinCriptografado().
                builderComandoEntrada.informaWorkingKey("00000000000000000000000000000000".getBytes());

                EntradaComandoGoOnChip comandoEntrada = builderComandoEntrada.build();
                // Set before goOnChip because PIN entry for a chip card arrives through
                // notificacaoCapturaPin during this command.
                needInitiateKeyboardListener = true;
                device.goOnChip(comandoEntrada, new EntradaComandoGoOnChip.GoOnChipCallback() {
                    @Override
                    public void comandoGoOnChipEncerrado(SaidaComandoGoOnChip comandoSaida) {
                        try {
                            // Cleared inside the try, first thing, so a back press during result
                            // handling declines directly.
                            terminalLibraryCallStarted = false;
                            if (comandoSaida.obtemResultadoOperacao() == CodigosRetorno.OK) {
                                Log.i("PinbankPaxA920", "Comando GoOnChip Ok.");
                                goOnChipCommandResult = comandoSaida;
                                String pinCriptografado = null;

                                // An offline decline from the first cryptogram generation declines
                                // here, except when the PIN was reported blocked, in which case
                                // the flow still completes.
                                if (comandoSaida.obtemResultadoProcessamentoEMV() == SaidaComandoGoOnChip.ResultadoProcessamentoEMV.TRANSACAO_NEGADA_OFFLINE && !cardChipBlocked) {
                                    Log.i("PinbankPaxA920", "Comando GoOnChip com resultado de Transacao Negada Offline.");
                                    Log.e("PinbankPaxA920", "Erro no comando GoOnChip: " + comandoSaida.obtemResultadoOperacao());
                                    closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_message_error_denied_by_card_1st_generate_ac), null);
                                } else {
                                    //A transação ocorreu com sucesso jogar para a próxima etapa
                                    if (!goOnChipCommandResult.deveColetarAssinaturaPapel() && goOnChipCommandResult.obtemModoCapturaPIN() == SaidaComandoGoOnChip.ModoCapturaPIN.PIN_NAO_CAPTURADO) {
                                        pinValidationType = PinValidationType.NO_CVM;
                                    } else if (goOnChipCommandResult.deveColetarAssinaturaPapel()) {
                                        pinValidationType = PinValidationType.PIN_NOT_CAPTURED;
                                    } else if (goOnChipCommandResult.obtemModoCapturaPIN() == SaidaComandoGoOnChip.ModoCapturaPIN.PIN_DEVE_SER_VERIFICADO_ONLINE) {
                                        pinValidationType = PinValidationType.ONLINE_VALIDATION;
                                        // Only online verification carries an encrypted PIN as the
                                        // step value; other cases complete with null.
                                        pinCriptografado = new String(goOnChipCommandResult.obtemPinCriptografado());
                                    } else if (goOnChipCommandResult.obtemModoCapturaPIN() == SaidaComandoGoOnChip.ModoCapturaPIN.PIN_VERIFICADO_OFFLINE) {
                                        pinValidationType = PinValidationType.OFFLINE_VALIDATION;
                                    }

                                    // Goes through this class's completeStep, so the txtPassword
                                    // length rules still apply.
                                    completeStep(pinCriptografado, true);
                                }
                            } else {
                                // A non-OK return code is logged and declined with the library's
                                // own description.
                                Log.e("PinbankPaxA920", "Erro no comando GoOnChip: " + comandoSaida.obtemResultadoOperacao());
                                closeCommandAndShowResultDeclinedView(BcErrorDescriptionHelper.getErrorDescription(comandoSaida.obtemResultadoOperacao()), null);
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                            closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_message_error_general_error), null);
                        }
                    }
                });
            } catch (Throwable e) {
                // Exceptions while reading tag lists or building the command decline with the
                // general error.
                e.printStackTrace();
                closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_message_error_general_error), null);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_message_error_general_error), null);
        }
    }

    /**
     * Single exit for failures. With a session open it aborts any running command, closes the
     * session and shows the declined view only from the close callback, after clearing
     * openCommand; without a session it shows the view at once. The secondary message is passed
     * through unchanged.
     */
    private void closeCommandAndShowResultDeclinedView(final String message, final String secondaryMessage) {
        //Caso tenha dado erro no comando anterior verifica se o open da session esta aberto antes de tentar fechar novamente
        if (openCommand != null) {
            // Abort comes before close so a command still in progress does not hold the session
            // while it is being closed.
            device.abort();
            Log.i("PinbankPaxA920", "ABORT OK");
            EntradaComandoClose comando = new EntradaComandoClose() {
                @Override
                public void comandoCloseEncerrado() {
                    // Cleared first so a later failure in the same fragment does not try to close
                    // the session again.
                    openCommand = null;
                    showDeclinedView(message, secondaryMessage);
                }
            };
            device.close(comando);
        } else {
            showDeclinedView(message, secondaryMessage);
        }
    }

    /**
     * Registers this fragment as the library callback, opens the session with the command held by
     * the singleton and, once open succeeds, picks the path: fallback captures complete unless the
     * BIN parameters request a PIN; EMV cards go to GetCard; other cards complete unless a
     * password is needed or the BIN requests a PIN; every remaining case runs GetPin.
     */
    private void startTerminalLibraryProcessing() {
        try {
            rlProcessing.setVisibility(View.VISIBLE);
            rlPassword.setVisibility(View.GONE);
            llTerminalLibraryMenu.setVisibility(View.GONE);
            // Must precede open so notifications and menus raised during any command reach this
            // fragment.
            TicketLogTransactionSingleton.getInstance().pinpadCallback = this;

            // openCommand becomes non-null here, which is what later makes the decline path close
            // the session.
            openCommand = TicketLogTransactionSingleton.getInstance().getOpenCommand();
            device.open(openCommand, new EntradaComandoOpen.OpenCallback() {
                @Override
                public void comandoOpenEncerrado(CodigosRetorno retorno) {
                    if (retorno == CodigosRetorno.OK) {
                        // Magnetic-stripe and manual-entry fallback ignore isEmvCard and
                        // isNeedPassword; only the BIN parameter decides whether a PIN is asked.
                        if (cardData.getCaptureType() == CaptureType.MAGNETIC_STRIPE_FALLBACK || cardData.getCaptureType() == CaptureType.MANUAL_CARD_ENTRY_FALLBACK) {
                            if (!TicketLogTransactionSingleton.getInstance().binParameters.isCardRequestsPin()) {
                                // Completing here leaves pinValidationType as it was before this
                                // method ran.
                                completeStep(null, true);
                                return;
                            }
                        } else if (cardData.isEmvCard()) {
                            callGetCardProcessing();
                            return;
                        } else if (!cardData.isNeedPassword() && !TicketLogTransactionSingleton.getInstance().binParameters.isCardRequestsPin()) {
                            completeStep(null, true);
                            return;
                        }

                        callGetPinProcessing();
                    } else {
                        // A failed open is reported with the general error and no command is sent.
                        closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_message_error_general_error), null);
                    }
                }
            });
        } catch (Throwable ex) {
            ex.printStackTrace();
            closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_message_error_general_error), null);
        }
    }

    /**
     * Checks the number of characters in txtPassword against the step's minimum and maximum, where
     * a limit of zero means no limit. If a limit is broken it shows an alert whose OK runs
     * GoOnChip again for EMV cards or GetPin otherwise; if not, it publishes the command results
     * and validation type to the singleton and completes through the base class.
     */
    @Override
    protected void completeStep(Object value, boolean canBack) {
        String message = null;

        // txtPassword holds one asterisk per key pressed, so its length is the PIN digit count;
        // with a minimum of 4 and "***" shown, the minimum-digits message is raised. An empty
        // field also fails any minimum above zero.
        if (currentStep.getValueMinimumLength() > 0 && txtPassword.getText().length() < currentStep.getValueMinimumLength()) {
            message = getString(R.string.ralvelio_a920_sdk_message_error_field_minimum_digits, currentStep.getValueMinimumLength());
        } else if (currentStep.getValueMaximumLength() > 0 && txtPassword.getText().length() > currentStep.getValueMaximumLength()) {
            message = getString(R.string.ralvelio_a920_sdk_message_error_field_maximum_digits, currentStep.getValueMaximumLength());
        }

        if (message != null) {
            new AlertDialog.Builder(activity)
                    .setTitle(getResources().getString(R.string.ralvelio_a920_sdk_label_alert))
                    .setMessage(message)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            // The retry repeats the capture command for the same card type; the
                            // library session stays open for it.
                            if (cardData.isEmvCard())
                                callGoOnChipProcessing();
                            else
                                callGetPinProcessing();
                        }
                    })
                    .show();
        } else {
            // Later steps read the command outputs and the validation type from the singleton, so
            // they are copied before the base step advances.
            TicketLogTransactionSingleton.getInstance().getCardCommandResult = this.getCardCommandResult;
            TicketLogTransactionSingleton.getInstance().goOnChipCommandResult = this.goOnChipCommandResult;
            TicketLogTransactionSingleton.getInstance().getPinCommandResult = this.getPinCommandResult;
            TicketLogTransactionSingleton.getInstance().pinValidationType = this.pinValidationType;

            super.completeStep(value, canBack);
        }
    }

    /**
     * GetCard is built with contactless not permitted, and LED updates have nothing to show in
     * this layout.
     */
    @Override
    public void ledsProcessamentoContactless(LedsContactless arg) {

    }

    /**
     * Handles text notifications from the library. Whitespace is collapsed, so "  INSIRA OU\n
     * PASSE  O CARTAO " becomes "INSIRA OU PASSE O CARTAO" before comparison. The blocked-PIN flag
     * is set immediately on the calling thread; card-reinsert requests mark the card as removed
     * and abort; an invalid-PIN message while the password panel is shown clears the typed digits;
     * other text appears on the processing panel.
     */
    @Override
    public void mensagemNotificacao(String message, TipoNotificacao tipoNotificacao) {
        final String text = message.trim().replaceAll("\\s+", " ");

        // Set outside runOnUiThread so the flag is in place even when activity is null.
        if (text.equalsIgnoreCase("SENHA BLOQUEADA"))
            cardChipBlocked = true;

        // Without an activity none of the UI effects below happen, including the abort for a card
        // reinsert request.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (text.equalsIgnoreCase("INSIRA OU PASSE O CARTAO")) {
                        cardRemoved = true;
                        // The abort ends the running GetCard, whose callback then reports the
                        // card-removed message because cardRemoved is set.
                        device.abort();
                    }
                    else if (rlPassword.getVisibility() == View.VISIBLE && text.equalsIgnoreCase("SENHA INVALIDA")) {
                        txtPasswordInformation.setText("SENHA INVÁLIDA");
                        txtPassword.setText("");
                    }
                    else {
                        rlProcessing.setVisibility(View.VISIBLE);
                        rlPassword.setVisibility(View.GONE);
                        llTerminalLibraryMenu.setVisibility(View.GONE);
                        txtProcessingDetail.setText(text);
                    }
                }
            });
        }
    }

    /**
     * Shows a menu sent by the library and returns the user's choice to it. A null menu ends the
     * transaction with the generic library error plus a menu-specific secondary message.
     */
    @Override
    public void menu(final Menu menu) {
        if (menu == null) {
            closeCommandAndShowResultDeclinedView(BcErrorDescriptionHelper.getErrorDescription(null), this.fragment.getString(R.string.ralvelio_a920_sdk_message_error_menu_bc));
        } else {
            Log.i("PinbankPaxA920", "Menu: " + menu.obtemTituloMenu());
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rlProcessing.setVisibility(View.GONE);
                        rlPassword.setVisibility(View.GONE);
                        llTerminalLibraryMenu.setVisibility(View.VISIBLE);

                        txtTerminalLibraryMenuTitle.setText(menu.obtemTituloMenu());
                        // Stored in a field because the list click listener reads it later, after
                        // this runnable has finished.
                        terminalLibraryMenuCallback = menu.obtemMenuCallback();

                        // Rows come from the menu's option list in order, so row positions match
                        // option numbers minus one.
                        MenuBcAdapter adapter = new MenuBcAdapter(getActivity(), R.layout.ralvelio_a920_sdk_item_menu, menu.obtemOpcoesMenu());
                        adapter.notifyDataSetChanged();

                        lvTerminalLibraryMenu.setAdapter(adapter);
                        lvTerminalLibraryMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // The library expects 1-based options: the first row, position 0,
                                // is sent as 1.
                                if (terminalLibraryMenuCallback != null)
                                    terminalLibraryMenuCallback.informaOpcaoSelecionada(position + 1);

                                // After a choice the processing panel returns while the library
                                // continues.
                                rlProcessing.setVisibility(View.VISIBLE);
                                rlPassword.setVisibility(View.GONE);
                                llTerminalLibraryMenu.setVisibility(View.GONE);
                            }
                        });
                    } 
                });
            }
        }
    }

    /**
     * Handles PIN-entry progress from the library on the UI thread, bringing up the password panel
     * if needed. An invalid-PIN message clears the field; a prompt containing "senha:" or a
     * pending listener request installs the PED key listener and resets the prompt; an empty
     * message shows one asterisk per reported digit; any other text replaces the prompt.
     */
    @Override
    public void notificacaoCapturaPin(final NotificacaoCapturaPin notification) {
        if (notification != null) {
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

                            String pinCaptureMessage = notification.obtemMensagemCapturaPin().trim();
                            Log.i("PinbankPaxA920", "Captura Pin: " + pinCaptureMessage);
                            Log.i("PinbankPaxA920", "Digitos Pin: " + notification.obtemQuantidadeDigitosPin());

                            if (pinCaptureMessage.equalsIgnoreCase("SENHA INVALIDA")) {
                                txtPasswordInformation.setText("SENHA INVÁLIDA");
                                txtPassword.setText("");
                            } else if (pinCaptureMessage.toLowerCase().contains("senha:") || needInitiateKeyboardListener) {
                                //Inicializa o callback de captura do pin pela função setInputPinListener da classe IPed.
                                try {
                                    // A failure to get the internal PED or set its listener is
                                    // only logged; PIN capture itself stays with the library.
                                    final IPed ped = NeptuneLiteUser.getInstance().getDal(context).getPed(EPedType.INTERNAL);
                                    ped.setInputPinListener(new CallbackInputPin());
                                    Log.i("PinbankPaxA920", "Iniciou listener do teclado..");
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }

                                // Prompt wording tells whether a blocked-PIN notification was
                                // received earlier.
                                if (!cardChipBlocked)
                                    txtPasswordInformation.setText("DIGITE A SENHA:");
                                else
                                    txtPasswordInformation.setText("DIGITE A SENHA (BLOQUEADA):");

                                txtPassword.setText("");
                                txtProcessingDetail.setText("");
                                // Cleared so later notifications update the digits rather than
                                // reinstalling the listener and wiping the field.
                                needInitiateKeyboardListener = false;
                            }
                            else {
                                // An empty message carries only the digit count: with 4 digits,
                                // padLeft of an empty string with '*' yields "****".
                                if (pinCaptureMessage.equalsIgnoreCase(""))
                                    txtPassword.setText(Utilities.STRINGS.padLeft("", '*', notification.obtemQuantidadeDigitosPin()));
                                else
                                    txtPasswordInformation.setText(pinCaptureMessage);
                            }
                        }
                    });
                }
            }
            catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Sets up the step once the activity exists. It stops early when the singleton marks the
     * operation cancelled or when no card data was passed; otherwise it caches the activity, binds
     * views, hooks the back key, reads the amount and card data, then starts the pinpad session or
     * completes at once.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (TicketLogTransactionSingleton.getInstance().operationCancelled)
            return;

        activity = getActivity();
        fragment = this;

        device = RalvelioSdk.getInstance().getDevice();

        // The root view must be focusable and focused for its key listener to receive the back
        // key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of back is acted on, and the event is consumed even when
                // aborting is not allowed.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (canAbortOperation)
                        abortOperation();
                    return true;
                }
                return false;
            }
        });

        // Hides the activity's own back control so leaving the step goes through abortOperation.
        getRalvelioActivity().changeBackVibility(View.GONE);
        rlPassword = view.findViewById(R.id.rlPassword);
        rlProcessing = view.findViewById(R.id.rlProcessing);
        llTerminalLibraryMenu = view.findViewById(R.id.llMenuTerminalLibrary);
        txtPassword = view.findViewById(R.id.txtPassword);
        txtPasswordInformation = view.findViewById(R.id.txtPasswordInformation);
        txtProcessingDetail = view.findViewById(R.id.txtProcessingDetail);
        txtTerminalLibraryMenuTitle = view.findViewById(R.id.txtMenuTerminalLibraryTitle);
        lvTerminalLibraryMenu = view.findViewById(R.id.lvMenuTerminalLibrary);

        // Amount comes from the first completed step whose ISO field is the transaction amount;
        // without such a step it stays 0. The cast expects the stored value to be a Double.
        for (TicketLogTransactionCompletedStep step : TicketLogTransactionSingleton.getInstance().completedSteps) {
            if (step.getIsoField() == TicketLogTransactionIsoField.TRANSACTION_AMOUNT.getValue()) {
                amount = (double)step.getValue();
                break;
            }
        }

        // Card data is passed as a serializable argument; without it a toast is shown and no
        // session is opened.
        cardData = (CardData)arguments.getSerializable("CARD_DATA");
        if (cardData == null) {
            Toast.makeText(getActivity(), this.fragment.getString(R.string.ralvelio_a920_sdk_internal_error_error_reading_card_data), Toast.LENGTH_SHORT).show();
            return;
        }

        txtPassword.setText("");
        txtPasswordInformation.setText("");
        // Set before either branch below, so every command built later uses this index.
        acquirerMasterKeyIndex = 24;
        // The library is needed for chip cards or when a PIN is required by the card data or BIN
        // parameters; otherwise the step completes with PIN_NOT_CAPTURED.
        if (cardData.isEmvCard() || cardData.isNeedPassword() || TicketLogTransactionSingleton.getInstance().binParameters.isCardRequestsPin()) {
            startTerminalLibraryProcessing();
        }
        else {
            pinValidationType = PinValidationType.PIN_NOT_CAPTURED;
            completeStep(null, true);
        }
    }

    /**
     * Aborts any pinpad work before the base class handles the back press and supplies the return
     * value.
     */
    @Override
    public boolean onBackPressed() {
        abortOperation();
        return super.onBackPressed();
    }

    /**
     * Only inflates the layout; views are bound in onActivityCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.ralvelio_a920_sdk_fragment_transaction_ticketlog_card_pin_step, container, false);
        return root;
    }

    /**
     * Mirrors physical PIN-pad keys into txtPassword so the panel and the length checks in
     * completeStep follow what is typed. Clear empties the field; star and digit keys add one
     * asterisk each; all other keys are only logged.
     */
    private class CallbackInputPin implements IPed.IPedInputPinListener {

        @Override
        public void onKeyEvent(EKeyCode k) {
            if (k == EKeyCode.KEY_CLEAR) {
                txtPassword.setText("");
            }
            else if (k == EKeyCode.KEY_STAR || k == EKeyCode.KEY_0 || k == EKeyCode.KEY_1 || k == EKeyCode.KEY_2 || k == EKeyCode.KEY_3 || k == EKeyCode.KEY_4 || k == EKeyCode.KEY_5 || k == EKeyCode.KEY_6 || k == EKeyCode.KEY_7 || k == EKeyCode.KEY_8 || k == EKeyCode.KEY_9) {
                txtPassword.setVisibility(View.VISIBLE);
                // Appends one asterisk per key so the text length tracks the number of digits
                // entered.
                txtPassword.setText(txtPassword.getText() + "*");
            }
            Log.i("PinbankPaxA920", "OnKeyEvent: " + k);
        }
    }
}
