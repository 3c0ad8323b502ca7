/*
 * Drives card and PIX payments of the bill CONTA_EDP from start to finish. The app's screens
 * choose the payment type, brand, CPF and installments, then hand the sale to the SDK's
 * RalvelioActivity; once its approved screen is left, the app's ImpressaoFinal opens. Before each
 * test, on top of the session the superclass prepares, a SwitchStub is started. The SDK's terminal
 * validation and table load then run through its providers, so the SDK has a logged-on session.
 * vendaAprovada is the shared step that runs the SDK screen each test reaches, and teardown
 * restores the card that the debit test changes.
 */
package com.br.callanix.pax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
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
import com.pax.neptunelite.api.TerminalPrinter;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import stubs.sw.SwitchStub;

/** Card and PIX payments of a utility bill through the SDK's sale screens, against the switch stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PagarComCartaoEPixTest extends PagamentoBase {
    private SwitchStub sw;

    /** The terminal's validation and logon (MainActivity's daily start) give the SDK its keys and session. */
    @Before
    public void logon() throws Throwable {
        // A fresh SwitchStub for each test; start() comes before pointClients(app), and both
        // happen before the validation below begins.
        sw = new SwitchStub(app);
        sw.start();
        sw.pointClients(app);
        // Outcome of the logon: it stays null until a callback fires, then holds "ok", an error
        // message or an exception's text. It is written from the callbacks and read by the polling
        // lambda passed to ate.
        AtomicReference<String> logon = new AtomicReference<>();
        TerminalValidationProvider.getInstance().setCallback(new TerminalValidationCallback() {
            @Override
            public void onSuccess(List<MerchantResponseData> merchants) {
                MerchantResponseData m = merchants.get(0);
                // Table loading only begins after validation has succeeded, using the first
                // merchant the validation returned. Its callback is installed before
                // startLoadTables is called.
                LoadTablesProvider.getInstance().setCallback(new LoadTablesCallback() {
                    @Override
                    public void onSuccess() {
                        logon.set("ok");
                    }

                    @Override
                    public void onError(Error error, String message) {
                        logon.set(message);
                    }
                });
                try {
                    LoadTablesProvider.getInstance().startLoadTables(app, m.getMerchantId(), m.getMerchantName(),
                            m.getChannelId(), m.getChannelName(), "");
                } catch (Throwable e) {
                    // Catching here turns a throw from startLoadTables into the recorded outcome,
                    // so the assertEquals below shows its text.
                    logon.set(e.toString());
                }
            }

            @Override
            public void onError(Error error, String message) {
                logon.set(message);
            }
        });
        // Validation starts only after its callback is set; ate then runs the main looper until
        // either path has written the outcome, and fails after its 15 s limit.
        TerminalValidationProvider.getInstance().startTerminalValidation(app);
        ate(() -> logon.get() != null);
        assertEquals("ok", logon.get());
    }

    @After
    public void pararSwitch() {
        sw.stop();
        // debitoAVista swaps the card to a debit application; resetting the defaults here keeps
        // that choice from reaching the next test.
        PPCompAndroid.setCard(PPCompAndroid.DEFAULT_TRACK2, PPCompAndroid.DEFAULT_AID);
    }

    /** The SDK screen the app's screen opened (started as SdkSaleTestBase.follow does) runs the sale; the operator
     *  leaves its "approved" screen. */
    private static void vendaAprovada(android.app.Activity tela) throws Exception {
        // Robolectric records started activities without launching them. So this waits for the
        // Intent the app screen issued and then builds RalvelioActivity from that same Intent.
        ate(() -> shadowOf(tela).peekNextStartedActivity() != null);
        ActivityController<RalvelioActivity> controller =
                Robolectric.buildActivity(RalvelioActivity.class, shadowOf(tela).getNextStartedActivity()).create();
        // Robolectric only: RalvelioActivity's own Resources would load framework drawables outside the sandbox
        Field classLoader = Resources.class.getDeclaredField("mClassLoader");
        classLoader.setAccessible(true);
        // The Resources patch sits between create() and start(): the activity and its Resources
        // exist, but the later lifecycle steps that would load drawables have not run yet.
        classLoader.set(controller.get().getResources(), Resources.class.getClassLoader());
        Field drawableInflater = Resources.class.getDeclaredField("mDrawableInflater");
        drawableInflater.setAccessible(true);
        drawableInflater.set(controller.get().getResources(), null);
        // The remaining lifecycle steps are run by hand, because create() was split off from them
        // for the patch above.
        RalvelioActivity sdk = controller.start().postCreate(null).resume().visible().get();
        // A one-element array lets the lambda, which can only capture effectively final locals,
        // hand the back button out of the wait.
        View[] voltar = new View[1];
        ate(() -> {
            Fragment f = sdk.getSupportFragmentManager().findFragmentById(br.com.ralvelio.a900.R.id.main_container);
            // The fragment is matched by its simple class name. Any other result fragment, or one
            // whose view is not yet built, keeps the wait going until ate times out.
            boolean aprovada = f != null && f.getClass().getSimpleName().equals("TransactionResultApprovedFragment");
            voltar[0] = aprovada && f.getView() != null ? f.getView().findViewById(br.com.ralvelio.a900.R.id.btnBack) : null;
            return voltar[0] != null && voltar[0].isShown();
        });
        // After this click, the tests expect the app screen to start ImpressaoFinal.
        voltar[0].performClick();
    }

    @Test
    public void creditoParceladoNaBandeiraEscolhida() throws Exception {
        tipo_pagamento tipo = Robolectric.buildActivity(tipo_pagamento.class).setup().get();
        tipo.findViewById(R.id.buttonCreditoAvancar).performClick();
        DigitarCpf cpf = proxima(tipo, DigitarCpf.class);
        cpf.findViewById(R.id.visa_selected).performClick();
        ((EditText) cpf.findViewById(R.id.campoCpf)).setText("52998224725");
        cpf.findViewById(R.id.buttonCpfAvancar).performClick();
        EscolherComoPagar escolher = proxima(cpf, EscolherComoPagar.class);
        // digitarLinha splits the 48-digit line returned by linha into the four 12-digit blocks of
        // the typing dialog.
        digitarLinha(escolher, linha(CONTA_EDP));

        CodigoDeBarrasLido lido = proxima(escolher, CodigoDeBarrasLido.class);
        Spinner parcelas = lido.findViewById(R.id.selectParcelas);
        ate(() -> parcelas.getVisibility() == View.VISIBLE);
        // Position 0 is the "Escolha uma parcela..." prompt, so position 3 means three
        // installments.
        parcelas.setSelection(3);
        // Spinner selection reaches its listener through the main looper; idling here lets the
        // screen register the choice before Pagar is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        lido.findViewById(R.id.buttonPagar).performClick();
        vendaAprovada(lido);
        String venda = TerminalPrinter.lastPrintout(); // the SDK's receipt of the card sale
        // Worked example: 154,32 plus the 2,5% service (3,86) plus the 3,98% card interest (6,14)
        // gives 164,32, the same total ParcelasTest checks.
        assertTrue(venda, venda.contains("PARCELADO SEM JUROS EM 03 PARCELAS") && venda.contains("R$164,32"));

        ImpressaoFinal recibo = proxima(lido, ImpressaoFinal.class);
        JSONObject retorno = new JSONObject(recibo.getIntent().getStringExtra("retorno"));
        assertEquals("CREDITO", retorno.getString("formaPgto"));
        assertEquals("VISA", retorno.getString("bandeira"));
        // 164,32 / 3 = 54,773..., shown rounded to 54,77.
        assertEquals("3 X R$ 54,77", retorno.getString("valorParcela"));
        assertEquals("529.982.247-25", retorno.getString("cpfConta"));
    }

    @Test
    public void debitoAVista() throws Exception {
        PPCompAndroid.setCard(PPCompAndroid.DEFAULT_TRACK2, "A0000000043060"); // the card's debit application (Maestro)
        // Brand and an empty CPF are written straight to prefs, since this test opens the payment
        // screen directly instead of going through the CPF screen.
        DadosGlobais.Companion.init(app).gravarDadoShared("bandeira", "Master").gravarDadoShared("cpf", "");
        // Payment type "2" opens the screen for debit, where the spinner offers only the prompt
        // and "1x". Position 1 below is therefore the single choice.
        CodigoDeBarrasLido lido = abrir(CodigoDeBarrasLido.class, "2", CONTA_EDP);
        Spinner parcelas = lido.findViewById(R.id.selectParcelas);
        ate(() -> parcelas.getVisibility() == View.VISIBLE);
        parcelas.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        lido.findViewById(R.id.buttonPagar).performClick();
        vendaAprovada(lido);
        String venda = TerminalPrinter.lastPrintout();
        // Debit carries no card interest: 154,32 + 2,5% service (3,86) = 158,18.
        assertTrue(venda, venda.contains("DÉBITO À VISTA") && venda.contains("R$158,18"));

        JSONObject retorno = new JSONObject(proxima(lido, ImpressaoFinal.class).getIntent().getStringExtra("retorno"));
        assertEquals("DEBITO", retorno.getString("formaPgto"));
        assertEquals("R$ 158,18", retorno.getString("valorTotal"));
    }

    @Test
    public void pixComTarifaESenha() throws Exception {
        tipo_pagamento tipo = Robolectric.buildActivity(tipo_pagamento.class).setup().get();
        tipo.findViewById(R.id.buttonPixAvancar).performClick();
        dialogo().findViewById(R.id.dialogContinuar).performClick(); // CPF em branco
        EscolherComoPagar escolher = proxima(tipo, EscolherComoPagar.class);
        digitarLinha(escolher, linha(CONTA_EDP));

        PagarComPix pix = proxima(escolher, PagarComPix.class);
        View pagar = pix.findViewById(R.id.buttonPagarComPix);
        ate(pagar::isEnabled);
        // 156,31 is the bill's 154,32 plus 1,99, with no installments or card interest.
        assertEquals("R$ 156,31", ((TextView) pix.findViewById(R.id.pixTextViewTotal)).getText().toString());
        pagar.performClick();
        Dialog senha = dialogo();
        ((EditText) senha.findViewById(R.id.editPassToCheck)).setText("1234");
        senha.findViewById(R.id.btnCheckPassword).performClick();
        vendaAprovada(pix);

        ImpressaoFinal recibo = proxima(pix, ImpressaoFinal.class);
        // Unlike the card tests, this one checks the printed receipt, whose text imprimir collects
        // from what each TextView draws.
        String impresso = imprimir(recibo);
        assertTrue(impresso, impresso.contains("FORMA DE PAGTO.: PIX"));
        assertTrue(impresso, impresso.contains("VALOR TOTAL....: R$ 156,31"));
        assertTrue(impresso, impresso.contains("EMPRESA: EDP ESPIRITO SANTO"));
    }
}
