/*
 * Implements the AcessoFuncoesPinpad commands by building a new task on each call and starting it,
 * keeping the newest task of each kind in a field. Open, GetInfo, GetInfoEx, Close, TablesLoad,
 * EncryptBuffer and FinishChip take the library's input object directly in execute. CheckEvent,
 * ChipDirect, GoOnChip, GetCard, GetPIN and RemoveCard are built as a StartGetCommand bound to
 * PPCompDevice.getPPCompAndroid() and ppListener. Each is then run by a StartGetTask that carries
 * the callback, PPCompDevice's context, a helper-built string input and the logPPComp logger. open
 * must run before abort, since the thread pool abort runs on is created only in open.
 */
package br.com.talrezo.ppcompandroid;

import br.com.talrezo.bibliotecapinpad.AcessoFuncoesPinpad;
import br.com.talrezo.bibliotecapinpad.TecladoPINVirtual;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoCheckEvent;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoChipDirect;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoClose;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoEncryptBuffer;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoFinishChip;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoGetCard;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoGetInfo;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoGetInfoEx;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoGetPin;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoGoOnChip;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoOpen;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoRemoveCard;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoTableLoad;
import br.com.talrezo.ppcompandroid.helper.CheckEventHelper;
import br.com.talrezo.ppcompandroid.helper.ChipDirectHelper;
import br.com.talrezo.ppcompandroid.helper.GOCHelper;
import br.com.talrezo.ppcompandroid.helper.GetCardHelper;
import br.com.talrezo.ppcompandroid.helper.GetPINHelper;
import br.com.talrezo.ppcompandroid.listener.PPListener;
import br.com.talrezo.ppcompandroid.task.Abort;
import br.com.talrezo.ppcompandroid.task.CheckEvent;
import br.com.talrezo.ppcompandroid.task.ChipDirect;
import br.com.talrezo.ppcompandroid.task.Close;
import br.com.talrezo.ppcompandroid.task.EncryptBuffer;
import br.com.talrezo.ppcompandroid.task.FinishChip;
import br.com.talrezo.ppcompandroid.task.GetCard;
import br.com.talrezo.ppcompandroid.task.GetInfo;
import br.com.talrezo.ppcompandroid.task.GetInfoEx;
import br.com.talrezo.ppcompandroid.task.GetPIN;
import br.com.talrezo.ppcompandroid.task.GoOnChip;
import br.com.talrezo.ppcompandroid.task.Open;
import br.com.talrezo.ppcompandroid.task.RemoveCard;
import br.com.talrezo.ppcompandroid.task.StartGetCommand;
import br.com.talrezo.ppcompandroid.task.StartGetTask;
import br.com.talrezo.ppcompandroid.task.TablesLoad;
import br.com.talrezo.ppcompandroid.util.LogPPComp;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class DeviceFuncoes extends AcessoFuncoesPinpad {
    private static final String TAG = DeviceFuncoes.class.getSimpleName();

    /**
     * process and gcTask hold only the latest card or chip command; each such call replaces both.
     */
    private StartGetCommand process;

    private Abort abort;
    private Open open;
    private Close close;
    private EncryptBuffer encryptBuffer;
    private RemoveCard removeCard;
    private TablesLoad tablesLoad;
    private GoOnChip goonchip;
    private FinishChip finishChip;
    private GetInfo getInfo;
    private GetInfoEx getInfoEx;

    private StartGetTask gcTask;

    private ThreadPoolExecutor executor;

    private PPListener ppListener;

    private LogPPComp logPPComp;

    @Override
    public void open(EntradaComandoOpen open, EntradaComandoOpen.OpenCallback openCallback) {
        this.open = new Open(openCallback, PPCompListener.getInstance());
        // The user-interface object from the input is set on the PPCompListener instance before
        // the task starts; DeviceExternalPinpad hands its notifications to that same getInstance()
        // object.
        PPCompListener.getInstance().setInterfacePinpad(open.obtemInterfaceUsuarioPinpad());

        // Each open makes a new fixed pool of three threads and replaces the field.
        executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(3);
        this.open.execute(open);
    }

    @Override
    public void getInfo(EntradaComandoGetInfo getInfo) {
        this.getInfo = new GetInfo();
        this.getInfo.execute(getInfo);
    }

    @Override
    public void getInfoEx(EntradaComandoGetInfoEx getInfoEx, EntradaComandoGetInfoEx.GetInfoExCallback getInfoExCallback) {
        this.getInfoEx = new GetInfoEx(getInfoExCallback);
        this.getInfoEx.execute(getInfoEx);
    }

    @Override
    public void close(EntradaComandoClose entradaComandoClose) {
        this.close = new Close();
        this.close.execute(entradaComandoClose);
    }

    @Override
    public void abort() {
        this.abort = new Abort();
        // Unlike the other commands, abort is handed the pool from open instead of being started
        // with execute, and before open that field is null.
        this.abort.executeOnExecutor(executor);
    }

    @Override
    public void checkEvent(EntradaComandoCheckEvent ent, EntradaComandoCheckEvent.CheckEventCallback callback) {
        // Sequence shared by the StartGetTask commands: build the command, wrap it in a task with
        // the callback, set context, string input and logger, then execute with the command.
        this.process = new CheckEvent(PPCompDevice.getPPCompAndroid(), ppListener);
        gcTask = new StartGetTask(callback);
        gcTask.setContext(PPCompDevice.getContext());
        gcTask.setInput(CheckEventHelper.input(ent).toString());
        gcTask.setDebug(logPPComp);
        gcTask.execute(process);
    }

    @Override
    public void chipDirect(EntradaComandoChipDirect ent, EntradaComandoChipDirect.ChipDirectCallback callback) {
        this.process = new ChipDirect(PPCompDevice.getPPCompAndroid(), ppListener);
        gcTask = new StartGetTask(callback);
        gcTask.setContext(PPCompDevice.getContext());
        gcTask.setInput(ChipDirectHelper.chipDirectInputHelper(ent));
        gcTask.setDebug(logPPComp);
        gcTask.execute(process);
    }

    @Override
    public void tableLoad(EntradaComandoTableLoad tableLoad, EntradaComandoTableLoad.TableLoadCallback tableLoadCallback) {
        // Table load, encrypt and finish-chip tasks take the callback in their constructor and the
        // library input in execute.
        this.tablesLoad = new TablesLoad(tableLoadCallback);
        this.tablesLoad.execute(tableLoad);
    }

    @Override
    public void goOnChip(EntradaComandoGoOnChip goOnChip, EntradaComandoGoOnChip.GoOnChipCallback goOnChipCallback) {
        this.process = new GoOnChip(PPCompDevice.getPPCompAndroid(), ppListener);
        gcTask = new StartGetTask(goOnChipCallback);
        gcTask.setContext(PPCompDevice.getContext());
        new GOCHelper();
        String inp = GOCHelper.goOnChipInputHelper(goOnChip);

        // The PIN prompt text and timeout go to PPCompPAXDev.getInstance(), not to the task, and
        // are set before the task starts.
        PPCompPAXDev.getInstance().setPinText(goOnChip.obtemMensagemPin());
        int to = goOnChip.obtemTimeoutInatividade();

        int timeout = PPCompDevice.getContext().getResources().getInteger(R.integer.ped_funcao_timeout_ms);
        // An inactivity timeout of 0 falls back to the ped_funcao_timeout_ms resource, and any
        // other value is used as given, so 30000 stays 30000.
        PPCompPAXDev.getInstance().setPinTOmilisec(to == 0 ? timeout : to);
        gcTask.setInput(inp);
        gcTask.setDebug(logPPComp);
        gcTask.execute(process);
    }

    @Override
    public void getCard(EntradaComandoGetCard getCard, EntradaComandoGetCard.GetCardCallback getCardCallback) {
        this.process = new GetCard(PPCompDevice.getPPCompAndroid(), ppListener);
        gcTask = new StartGetTask(getCardCallback);
        // A null input object gives a null input string without calling the helper.
        if (getCard != null)
            gcTask.setInput(GetCardHelper.getCardHelper(getCard).toString());
        else
            gcTask.setInput(null);
        gcTask.setContext(PPCompDevice.getContext());
        gcTask.setDebug(logPPComp);
        gcTask.execute(process);
    }

    @Override
    public void getPin(EntradaComandoGetPin entradaComandoGetPin, EntradaComandoGetPin.GetPinCallback getPinCallback) {
        this.process = new GetPIN(PPCompDevice.getPPCompAndroid(), ppListener);
        gcTask = new StartGetTask(getPinCallback);
        gcTask.setContext(PPCompDevice.getContext());
        PPCompPAXDev.getInstance().setPinText(entradaComandoGetPin.obtemMensagemPin());

        // Unlike goOnChip, the PIN timeout here is always the resource value.
        int timeout = PPCompDevice.getContext().getResources().getInteger(R.integer.ped_funcao_timeout_ms);
        PPCompPAXDev.getInstance().setPinTOmilisec(timeout);
        gcTask.setInput(GetPINHelper.input(entradaComandoGetPin).toString());
        gcTask.setDebug(logPPComp);
        gcTask.execute(process);
    }

    @Override
    public void encryptBuffer(EntradaComandoEncryptBuffer encryptBuffer, EntradaComandoEncryptBuffer.EncryptBufferCallback encryptBufferCallback) {
        this.encryptBuffer = new EncryptBuffer(encryptBufferCallback);
        this.encryptBuffer.execute(encryptBuffer);
    }

    @Override
    public void removeCard(EntradaComandoRemoveCard ent, EntradaComandoRemoveCard.RemoveCardCallback callback) {
        this.process = new RemoveCard(PPCompDevice.getPPCompAndroid(), ppListener);
        gcTask = new StartGetTask(callback);
        gcTask.setContext(PPCompDevice.getContext());
        gcTask.setDebug(logPPComp);
        // The remove-card message string from the input is passed directly as the task input, with
        // no helper.
        gcTask.setInput(ent.obtemMensagemRemoveCard());
        gcTask.execute(process);
    }

    @Override
    public void finishChip(EntradaComandoFinishChip entradaComandoFinishChip, EntradaComandoFinishChip.FinishChipCallback finishChipCallback) {
        this.finishChip = new FinishChip(finishChipCallback);
        this.finishChip.execute(entradaComandoFinishChip);
    }

    @Override
    public boolean InformaTecladoPINVirtual(TecladoPINVirtual tecladoPINVirtual) {
        // Delegates to PPCompPAXDev.getInstance(), as DeviceExternalPinpad does for the same call.
        return PPCompPAXDev.getInstance().informaTecladoPINVirtual(tecladoPINVirtual);
    }

}
