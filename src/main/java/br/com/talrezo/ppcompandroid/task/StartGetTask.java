/*
 * Drives a StartGetCommand on a background thread: it starts the command, then polls it every 50
 * ms while the pinpad is busy. Each stage is reported through publishProgress, so the command's
 * onProgressUpdate runs on the main thread. The final code and the whole 4096-byte output, decoded
 * as ISO-8859-1, go to the command's onPostExecute. Callback, input and log must be set before
 * execute, because doInBackground hands them to the command first.
 */
package br.com.talrezo.ppcompandroid.task;

import android.content.Context;
import android.os.AsyncTask;

import br.com.talrezo.ppcompandroid.util.LogPPComp;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.Semaphore;

/**
 * Executa um StartGetCommand: inicia o comando e o consulta enquanto o pinpad responde PP_PROCESSING ou
 * PP_NOTIFY; entrega o retorno e a saida ao comando na thread principal.
 */
public class StartGetTask extends AsyncTask<StartGetCommand, Integer, Integer> {
    private static final int PP_PROCESSING = 1;
    private static final int PP_NOTIFY = 2;
    private static final long INTERVALO_CONSULTA_MS = 50;

    public static Semaphore sem = new Semaphore(1);
    private static volatile boolean aborted;

    private Object callback;
    private Context context;
    private String input;
    private LogPPComp logPPComp;
    private StartGetCommand command;
    private final byte[] output = new byte[4096];

    public StartGetTask(Object callback) {
        this.callback = callback;
    }

    public static void setAbort(boolean abort) {
        aborted = abort;
    }

    public static boolean isAborted() {
        return aborted;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setInput(String input) {
        this.input = input;
    }

    public void setDebug(LogPPComp logPPComp) {
        this.logPPComp = logPPComp;
    }

    @Override
    protected Integer doInBackground(StartGetCommand... commands) {
        command = commands[0];
        command.setCallback(callback);
        command.logPPComp = logPPComp;
        setAbort(false);

        int ret = command.StartGetCommand(input);
        publishProgress(1, ret);
        if (ret == 0) {
            do {
                // Reset to spaces before every poll so bytes of an earlier, longer answer cannot
                // trail a shorter one. The text given to onPostExecute is therefore right-padded
                // with spaces.
                Arrays.fill(output, (byte) 0x20);
                ret = command.GetCommand(output);
                publishProgress(3, ret);
                if (ret == PP_PROCESSING || ret == PP_NOTIFY) {
                    try {
                        Thread.sleep(INTERVALO_CONSULTA_MS);
                    } catch (InterruptedException e) {
                        // An interrupt leaves ret at PP_PROCESSING or PP_NOTIFY, and that becomes
                        // the final result; RetornoPinpad maps both to ERRO_INTERNO.
                        break;
                    }
                }
            } while (ret == PP_PROCESSING || ret == PP_NOTIFY);
        } else {
            // A failed start still hands onPostExecute 4096 spaces rather than the buffer's
            // initial zero bytes.
            Arrays.fill(output, (byte) 0x20);
        }
        publishProgress(4, ret);
        return ret;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        command.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(Integer ret) {
        command.onPostExecute(ret, new String(output, StandardCharsets.ISO_8859_1));
    }
}
