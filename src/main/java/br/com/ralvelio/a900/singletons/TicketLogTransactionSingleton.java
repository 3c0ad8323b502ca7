/*
 * Keeps all state for one ticket-log card transaction in a single shared object whose fields are
 * public, so any step of the flow can read or write them directly. It holds the transaction's
 * type, amount, progress through its steps and the pinpad command results gathered along the way.
 * reset discards the whole object, and the next getInstance starts a new transaction with every
 * number at zero, every flag false, every reference null and an empty completedSteps list. The
 * open command forwards pinpad UI events to whatever pinpadCallback holds when each event fires.
 */
package br.com.ralvelio.a900.singletons;

import br.com.ralvelio.a900.enums.PinValidationType;
import br.com.ralvelio.a900.enums.TicketLogTransactionType;
import br.com.ralvelio.a900.internal.models.TicketLogBinParameters;
import br.com.ralvelio.a900.internal.models.TicketLogTransactionCompletedStep;
import br.com.ralvelio.a900.internal.models.TicketLogTransactionOperation;
import br.com.ralvelio.a900.internal.models.TicketLogTransactionStep;
import br.com.talrezo.bibliotecapinpad.InterfaceUsuarioPinpad;
import br.com.talrezo.bibliotecapinpad.definicoes.LedsContactless;
import br.com.talrezo.bibliotecapinpad.definicoes.Menu;
import br.com.talrezo.bibliotecapinpad.definicoes.NotificacaoCapturaPin;
import br.com.talrezo.bibliotecapinpad.definicoes.TipoNotificacao;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoOpen;
import br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoGetCard;
import br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoGetPin;
import br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoGoOnChip;

import java.util.ArrayList;
import java.util.List;

public class TicketLogTransactionSingleton {

    private static TicketLogTransactionSingleton instance = null;

    private EntradaComandoOpen openCommand;
    /**
     * Must be non-null by the time the pinpad raises any UI event, because the open command's
     * listener calls it without a null check and would throw NullPointerException.
     */
    public InterfaceUsuarioPinpad pinpadCallback;

    public TicketLogTransactionOperation operation;
    public boolean operationCancelled;
    public long nsuRalvelio;

    public TicketLogTransactionType transactionType;

    public double amount;
    public double accumulator;

    public TicketLogTransactionStep currentStep;
    public boolean backPressed;

    /**
     * Starts as a new empty list on each instance, so a reset also drops every recorded step.
     */
    public List<TicketLogTransactionCompletedStep> completedSteps = new ArrayList<>();

    public int binGeneralTableVersion;
    public TicketLogBinParameters binParameters;
    public int cardGroupTableVersion;

    public SaidaComandoGetCard getCardCommandResult;
    public SaidaComandoGoOnChip goOnChipCommandResult;

    public PinValidationType pinValidationType;
    public SaidaComandoGetPin getPinCommandResult;

    public TicketLogTransactionStep stepInLoop;
    public int stepLoopCount;

    public int operationLinkedStepFlowIndex;
    public int parentLinkedStepFlowIndex;
    public int additionalStepFlowIndex;

    public String additionalTextDisplayText;

    public boolean additionalStepFlowStarted;

    /**
     * Like the other number fields, this stays 0 until the flow assigns it, which a caller cannot
     * tell apart from a stored zero.
     */
    public int originalNsuTransaction;
    public long originalTransactionTimestamp;

    public boolean complementaryStepsInitiated;

    private TicketLogTransactionSingleton() {
    }

    /**
     * Creates the instance on first call, or on the first call after reset.
     */
    public static TicketLogTransactionSingleton getInstance() {
        if (instance == null) {
            instance = new TicketLogTransactionSingleton();
        }
        return instance;
    }

    /**
     * Also drops the cached open command, so the next instance builds a new one on its first
     * getOpenCommand call.
     */
    public static void reset() {
        instance = null;
    }

    /**
     * Builds the command once per instance and caches it. Its listener reads pinpadCallback on
     * every event, so assigning that field later sends subsequent events to the new callback.
     */
    public EntradaComandoOpen getOpenCommand() {
        if (openCommand == null) {
            openCommand = new EntradaComandoOpen(new InterfaceUsuarioPinpad() {
                @Override
                public void ledsProcessamentoContactless(LedsContactless contactless) {
                    pinpadCallback.ledsProcessamentoContactless(contactless);
                }

                @Override
                public void mensagemNotificacao(String mensagem, TipoNotificacao notificacao) {
                    pinpadCallback.mensagemNotificacao(mensagem, notificacao);
                }

                @Override
                public void menu(Menu menu) {
                    pinpadCallback.menu(menu);
                }

                @Override
                public void notificacaoCapturaPin(NotificacaoCapturaPin pin) {
                    pinpadCallback.notificacaoCapturaPin(pin);
                }
            });
        }
        return openCommand;
    }
}
