/*
 * Runs MainActivity against a SwitchStub and a BackendServer. On the first start of the day, the
 * activity validates the terminal and loads tables at the switch. It then fetches the terminal's
 * settings from the backend into the "callanix" prefs and enables the advance button. Each test
 * registers SERIAL in the backend and publishes it through the pax.serial property. The test then
 * waits in waitFor, which idles the main looper, for the screen's end state. The failure tests
 * make one switch answer or the serial fail, then check the dialog that replaces the progress
 * dialog.
 */
package com.br.callanix.pax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.Button;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import stubs.backend.BackendServer;
import stubs.sw.SwitchStub;

/** The start job (MainActivity, the launcher) against the switch and backend stand-ins on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final String SERIAL = "A900START01";

    private Application app;
    private SwitchStub sw;
    private BackendServer backend;

    @Before
    public void startStandIns() throws Exception {
        // pax.serial is set before the SwitchStub and the activity are created, and the prefs
        // assertion in the first test shows this is the serial the app stores.
        app = RuntimeEnvironment.getApplication();
        System.setProperty("pax.serial", SERIAL);
        sw = new SwitchStub(app);
        sw.start();
        sw.pointClients(app);
        // Retries on BindException every 200 ms and rethrows on the 51st failure, which is about
        // 10 s of waiting in total; the loop ends as soon as backend is non-null.
        for (int i = 0; backend == null; i++) { // API_ENDPOINT's port may still be held by another run on this machine
            try {
                backend = new BackendServer(BackendServer.DEFAULT_PORT).start();
            } catch (java.net.BindException e) {
                if (i == 50)
                    throw e;
                Thread.sleep(200);
            }
        }
        // The five values land in isPix, isDebito, isCash, isCredito and passAuth in that order,
        // as the first test asserts.
        backend.addTerminal(SERIAL, "0", "1", "1", "0", "5678");
    }

    @After
    public void stopStandIns() {
        // Clearing pax.serial keeps this test's serial, or the unknown one set by the last test,
        // from reaching later tests in the same JVM.
        backend.stop();
        sw.stop();
        System.clearProperty("pax.serial");
    }

    /**
     * Idles the main looper between polls so that posted work and answers get to run; it gives up
     * after 30 s and fails with "timed out".
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private static Button avancar(MainActivity activity) {
        return activity.findViewById(R.id.buttonAvancar);
    }

    /** Waits for the dialog that replaces the progress dialog and returns it. */
    private static AlertDialog errorDialog(MainActivity activity) throws InterruptedException {
        // While work runs, the progress dialog is the latest alert, so any newer alert is the
        // error; the comparison is by identity.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != activity.getDialog());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void startValidatesLoadsTablesOnceADayAndEnablesAvancar() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The button stays disabled until the whole start sequence has finished.
        assertFalse(avancar(activity).isEnabled());
        waitFor(() -> avancar(activity).isEnabled());

        SharedPreferences prefs = app.getSharedPreferences("callanix", 0);
        assertEquals(SERIAL, prefs.getString("serialPax", null));
        assertEquals(Arrays.asList("0", "1", "1", "0", "5678"), Arrays.asList(prefs.getString("isPix", null),
                prefs.getString("isDebito", null), prefs.getString("isCash", null), prefs.getString("isCredito", null),
                prefs.getString("passAuth", null)));
        // The daily flag's key is "tabelasCarregadas" followed by today as a padded day, an
        // unpadded month and a year, so a second start on the same day finds it set.
        assertEquals("true", prefs.getString("tabelasCarregadas" + new SimpleDateFormat("ddMyyyy").format(new Date()), null));
        // The switch saw exactly two messages, 40 then 1; the error tests below link 40 to
        // validation and 1 to table loading.
        assertEquals(Arrays.asList(40, 1), sw.getReceivedMessageCodes());

        avancar(activity).performClick();
        assertEquals(tipo_pagamento.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // same day: no new validation nor table load, straight to the backend
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Same prefs and same day: the list is unchanged, so the second start sent nothing to the
        // switch.
        waitFor(() -> avancar(again).isEnabled());
        assertEquals(Arrays.asList(40, 1), sw.getReceivedMessageCodes());
    }

    @Test
    public void validationErrorAsksForRestart() throws Exception {
        // Answering 40 with 9 makes the validation fail, and the button stays disabled.
        sw.answer(40, 9, null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = errorDialog(activity);
        assertEquals("Erro ao validar o terminal\nO app será reiniciado.", shadowOf(dialog).getMessage().toString());
        assertFalse(avancar(activity).isEnabled());
    }

    @Test
    public void tableLoadErrorAsksForRestart() throws Exception {
        sw.answer(1, 9, null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = errorDialog(activity);
        assertEquals("Erro ao carregar as tabelas\nO app será reiniciado.", shadowOf(dialog).getMessage().toString());
        assertFalse(avancar(activity).isEnabled());
        // Table loading failed after validation succeeded, so the daily flag was never written and
        // a later start on the same day would not skip the load.
        assertEquals("", app.getSharedPreferences("callanix", 0)
                .getString("tabelasCarregadas" + new SimpleDateFormat("ddMyyyy").format(new Date()), ""));
    }

    @Test
    public void unknownTerminalShowsTheBackendMessage() throws Exception {
        // Replaces the serial set in @Before with one the backend never registered; the backend's
        // message names it, and no terminal settings reach the prefs.
        System.setProperty("pax.serial", "A900UNKNOWN");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = errorDialog(activity);
        assertEquals("Ops!", shadowOf(dialog).getTitle().toString());
        assertEquals("Terminal A900UNKNOWN não cadastrado. Procure o suporte.", shadowOf(dialog).getMessage().toString());
        assertFalse(avancar(activity).isEnabled());
        assertEquals("", app.getSharedPreferences("callanix", 0).getString("isPix", ""));
    }
}
