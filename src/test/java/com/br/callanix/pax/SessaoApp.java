package com.br.callanix.pax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import androidx.appcompat.app.AppCompatActivity;
import br.com.jalnevel.utils.ConstantesKt;
import br.com.jalnevel.utils.DadosGlobais;
import br.com.ralvelio.a900.enums.Environment;
import br.com.ralvelio.a900.root.RalvelioSdk;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import stubs.backend.BackendServer;

/** The session MainActivity leaves behind: backend stand-in on API_ENDPOINT's port, SDK started,
 *  the terminal's prefs (its serial registered in the backend) and the API_AUTH token in pax_auth. */
public abstract class SessaoApp {
    /**
     * Each test gets its own backend, stopped in pararSessao.
     */
    protected BackendServer backend;
    protected Application app;

    @Before
    public void iniciarSessao() throws Throwable {
        // Up to 120 retries 500 ms apart, about 60 s, before the BindException is rethrown.
        for (int i = 0; backend == null; i++) { // the port may still be held by another test run on this machine
            try {
                // 8088 must be API_ENDPOINT's port, or the app's requests miss this server.
                backend = new BackendServer(8088).start();
            } catch (java.net.BindException e) {
                if (i == 120) {
                    throw e;
                }
                Thread.sleep(500);
            }
        }
        app = RuntimeEnvironment.getApplication();
        RalvelioSdk.getInstance().init(app, Environment.PRODUCTION);
        String serial = RalvelioSdk.getInstance().getSerialNumber(app);
        // Registers this terminal's serial with operator password 1234, the value also stored as
        // passAuth below.
        backend.addTerminal(serial, "1", "1", "1", "1", "1234");
        // All four payment types enabled.
        DadosGlobais.Companion.init(app).gravarDadoShared("isPix", "1").gravarDadoShared("isDebito", "1")
                .gravarDadoShared("isCash", "1").gravarDadoShared("isCredito", "1")
                .gravarDadoShared("passAuth", "1234").gravarDadoShared("serialPax", serial);
        // Logs on to the backend just started; the token goes to pax_auth for the app's later
        // requests.
        HttpURLConnection c = (HttpURLConnection) new URL(ConstantesKt.API_ENDPOINT + ConstantesKt.API_AUTH).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(new JSONObject().put("username", ConstantesKt.API_USERNAME)
                    .put("password", ConstantesKt.API_PASSWORD).toString().getBytes(StandardCharsets.UTF_8));
        }
        // A 4xx or 5xx answer makes getInputStream throw, failing the setup.
        String resposta = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        ConstantesKt.setPax_auth(new JSONObject(resposta).getString("access_token"));
    }

    @After
    public void pararSessao() {
        backend.stop();
        System.clearProperty("pax.serial"); // the PAX stand-in's own serial for the other tests
    }

    /** Runs the main looper (Volley answers are posted there) until the condition holds, at most 15 s. */
    protected static void ate(BooleanSupplier condicao) throws InterruptedException {
        // 750 rounds with a 20 ms sleep: 15 s plus the time spent idling.
        for (int i = 0; i < 750; i++) {
            // Idling comes before each check, so posted callbacks run even when the condition
            // already holds on entry.
            shadowOf(Looper.getMainLooper()).idle();
            if (condicao.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("tempo esgotado");
    }

    /** Starts the screen the given one asked for, with the Intent it built. */
    protected static <T extends AppCompatActivity> T proxima(Activity origem, Class<T> tela) throws InterruptedException {
        // Consumes the started Intent, so the next call on the same screen sees the one started
        // after it.
        ate(() -> shadowOf(origem).peekNextStartedActivity() != null);
        Intent intent = shadowOf(origem).getNextStartedActivity();
        // Fails at once if the screen started is not the expected one.
        assertEquals(tela.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(tela, intent).setup().get();
    }

    protected static Dialog dialogo() {
        // Only the latest dialog; callers read it right after the action that opens it.
        return ShadowDialog.getLatestDialog();
    }
}
