/*
 * Base for the boleto tests. Before each test it starts a SwitchStub and points the app's clients
 * at it. It then runs terminal validation and, for the first merchant returned, the table load,
 * and fails unless that chain reports "ok". After each test it stops the switch and restores the
 * default card. escanear seeds the session and feeds a scan result to LerCodigoDeBarras. venda
 * builds the SDK sale activity that a screen started and runs it to a given result fragment, and
 * sair clicks out of that fragment.
 */
package com.br.callanix.pax;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import br.com.jalnevel.utils.DadosGlobais;
import br.com.ralvelio.a900.callbacks.LoadTablesCallback;
import br.com.ralvelio.a900.callbacks.TerminalValidationCallback;
import br.com.ralvelio.a900.enums.Error;
import br.com.ralvelio.a900.providers.LoadTablesProvider;
import br.com.ralvelio.a900.providers.TerminalValidationProvider;
import br.com.ralvelio.a900.ui.activities.RalvelioActivity;
import br.com.ralvelio.a900.vo.response.MerchantResponseData;
import br.com.talrezo.ppcompandroid.PPCompAndroid;
import java.lang.reflect.Field;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import stubs.sw.SwitchStub;

/** PagamentoBase plus the SDK's tables loaded from the switch stand-in (MainActivity's daily terminal validation),
 *  bank boletos scanned in LerCodigoDeBarras and the SDK's sale screen. */
abstract class BoletoBase extends PagamentoBase {
    /** stubs/backend-data.json: Bradesco R$ 250,00 due 31/12/2030; Banco do Brasil R$ 1.200,00 overdue; Itaú paid. */
    static final String BRADESCO = "23796313800000250001234567890123456789012345";
    static final String BB_VENCIDO = "00199163200001200000000001234567000000000017";
    static final String ITAU_PAGO = "34197169200000089901090000012345678901234000";

    /**
     * Created in carregarTabelas and stopped in pararSwitch, so each test gets its own running
     * instance.
     */
    SwitchStub sw;

    @Before
    public void carregarTabelas() throws Throwable {
        sw = new SwitchStub(app);
        sw.start();
        sw.pointClients(app);
        // A one-element array lets the anonymous callbacks write the outcome. null means still
        // waiting, "ok" means the tables loaded, and any other text is an error message or an
        // exception string.
        String[] resultado = {null};
        TerminalValidationProvider.getInstance().setCallback(new TerminalValidationCallback() {
            @Override
            public void onSuccess(List<MerchantResponseData> merchants) {
                // The table load uses only the first merchant the validation returned.
                MerchantResponseData m = merchants.get(0);
                // The load callback is registered before startLoadTables is called, so its result
                // has a receiver.
                LoadTablesProvider.getInstance().setCallback(new LoadTablesCallback() {
                    @Override
                    public void onSuccess() {
                        resultado[0] = "ok";
                    }

                    @Override
                    public void onError(Error error, String message) {
                        resultado[0] = message;
                    }
                });
                // Exceptions from startLoadTables are stored as the result, so the wait below ends
                // and the assertion shows them.
                try {
                    LoadTablesProvider.getInstance().startLoadTables(app, m.getMerchantId(), m.getMerchantName(),
                            m.getChannelId(), m.getChannelName(), "");
                } catch (Throwable e) {
                    resultado[0] = e.toString();
                }
            }

            @Override
            public void onError(Error error, String message) {
                resultado[0] = message;
            }
        });
        // Validation starts only after its callback is set.
        TerminalValidationProvider.getInstance().startTerminalValidation(app);
        // Waits until either callback or the catch has set resultado.
        ate(() -> resultado[0] != null);
        org.junit.Assert.assertEquals("ok", resultado[0]);
    }

    @After
    public void pararSwitch() {
        sw.stop();
        // Restores the default card, because tests such as the debit one change it through setCard
        // and later tests expect the default.
        PPCompAndroid.setCard(PPCompAndroid.DEFAULT_TRACK2, PPCompAndroid.DEFAULT_AID);
    }

    /** The session the payment type and DigitarCpf leave, "Ler código" from EscolherComoPagar and the scan. */
    Activity escanear(String tipoPagamento, String codigo) {
        // Writes the session values that the payment-type screen and DigitarCpf would leave, so
        // LerCodigoDeBarras and the later screens can read them.
        DadosGlobais.Companion.init(app).gravarDadoShared("tipoPagamento", tipoPagamento)
                .gravarDadoShared("cpf", "529.982.247-25").gravarDadoShared("bandeira", "Visa");
        Intent intent = new Intent(app, LerCodigoDeBarras.class).putExtra("tipoPagamento", tipoPagamento);
        LerCodigoDeBarras ler = Robolectric.buildActivity(LerCodigoDeBarras.class, intent).setup().get();
        // This is the scanner intent LerCodigoDeBarras started during setup. Answering it with
        // RESULT_OK and SCAN_RESULT acts as an ITF scan of codigo.
        Intent scanner = shadowOf(ler).getNextStartedActivity();
        shadowOf(ler).receiveResult(scanner, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", codigo).putExtra("SCAN_RESULT_FORMAT", "ITF"));
        return ler;
    }

    static String texto(Activity tela, int id) {
        return ((TextView) tela.findViewById(id)).getText().toString();
    }

    /** The SDK's sale screen the app screen started, run until its result screen of the given type. */
    static RalvelioActivity venda(Activity tela, Class<? extends Fragment> resultado) throws Exception {
        // Waits until the app screen has started an activity, then builds the SDK screen from that
        // intent.
        ate(() -> shadowOf(tela).peekNextStartedActivity() != null);
        Intent intent = shadowOf(tela).getNextStartedActivity();
        ActivityController<RalvelioActivity> c = Robolectric.buildActivity(RalvelioActivity.class, intent).create();
        // Robolectric only (as in the SDK's own sale tests): RalvelioActivity's Resources must load framework
        // drawables inside Robolectric's sandbox
        Field classLoader = Resources.class.getDeclaredField("mClassLoader");
        classLoader.setAccessible(true);
        classLoader.set(c.get().getResources(), Resources.class.getClassLoader());
        Field drawableInflater = Resources.class.getDeclaredField("mDrawableInflater");
        drawableInflater.setAccessible(true);
        drawableInflater.set(c.get().getResources(), null);
        // create() runs before the reflection so that getResources() exists. The remaining
        // lifecycle steps run only after both fields are replaced.
        RalvelioActivity sdk = c.start().postCreate(null).resume().visible().get();
        // Polls until main_container holds a fragment of the requested class, such as
        // TransactionResultApprovedFragment.
        ate(() -> resultado.isInstance(sdk.getSupportFragmentManager()
                .findFragmentById(br.com.ralvelio.a900.R.id.main_container)));
        return sdk;
    }

    /** Leaves the SDK's result screen by the given button; the SDK then calls back the app screen. */
    static void sair(RalvelioActivity sdk, int botao) {
        sdk.findViewById(botao).performClick();
        // Idling the main looper runs the SDK's callback to the app screen before the caller
        // checks what started next.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
