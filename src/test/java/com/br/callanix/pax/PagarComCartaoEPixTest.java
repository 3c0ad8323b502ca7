package com.br.callanix.pax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import androidx.fragment.app.Fragment;
import br.com.ralvelio.a900.callbacks.LoadTablesCallback;
import br.com.ralvelio.a900.enums.Error;
import br.com.ralvelio.a900.providers.LoadTablesProvider;
import br.com.ralvelio.a900.root.RalvelioSdk;
import br.com.ralvelio.a900.ui.activities.RalvelioActivity;
import java.util.concurrent.atomic.AtomicReference;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import stubs.sw.SwitchStub;

/** Card and PIX payments of a utility bill through the SDK's sale screens, against the switch stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PagarComCartaoEPixTest extends PagamentoBase {
    private SwitchStub sw;

    /** The terminal's logon (MainActivity's daily LoadTables) gives the SDK its session. */
    @Before
    public void logon() throws Throwable {
        sw = new SwitchStub(app);
        sw.start();
        sw.pointClients(app);
        RalvelioSdk.getInstance().setSession(null);
        AtomicReference<String> logon = new AtomicReference<>();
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
        LoadTablesProvider.getInstance().startLoadTables(app, 1001, "COMERCIO EXEMPLO", 1, "LOJA PRINCIPAL", "");
        ate(() -> logon.get() != null);
        assertEquals("ok", logon.get());
    }

    @After
    public void pararSwitch() {
        sw.stop();
    }

    /** The SDK screen the app opened runs the sale; the operator leaves its "approved" screen. */
    private static void vendaAprovada(RalvelioActivity sdk) throws InterruptedException {
        View[] voltar = new View[1];
        ate(() -> {
            Fragment f = sdk.getSupportFragmentManager().findFragmentById(br.com.ralvelio.a900.R.id.main_container);
            boolean aprovada = f != null && f.getClass().getSimpleName().equals("TransactionResultApprovedFragment");
            voltar[0] = aprovada && f.getView() != null ? f.getView().findViewById(br.com.ralvelio.a900.R.id.btnBack) : null;
            return voltar[0] != null && voltar[0].isShown();
        });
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
        digitarLinha(escolher, linha(CONTA_EDP));

        CodigoDeBarrasLido lido = proxima(escolher, CodigoDeBarrasLido.class);
        Spinner parcelas = lido.findViewById(R.id.selectParcelas);
        ate(() -> parcelas.getVisibility() == View.VISIBLE);
        parcelas.setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();
        lido.findViewById(R.id.buttonPagar).performClick();
        vendaAprovada(proxima(lido, RalvelioActivity.class));

        ImpressaoFinal recibo = proxima(lido, ImpressaoFinal.class);
        JSONObject retorno = new JSONObject(recibo.getIntent().getStringExtra("retorno"));
        assertEquals("CREDITO", retorno.getString("formaPgto"));
        assertEquals("VISA", retorno.getString("bandeira"));
        assertEquals("3 X R$ 54,77", retorno.getString("valorParcela"));
        assertEquals("529.982.247-25", retorno.getString("cpfConta"));
    }

    @Test
    public void debitoAVista() throws Exception {
        app.getSharedPreferences("callanix", 0).edit().putString("bandeira", "Master").putString("cpf", "").apply();
        CodigoDeBarrasLido lido = abrir(CodigoDeBarrasLido.class, "2", CONTA_EDP);
        Spinner parcelas = lido.findViewById(R.id.selectParcelas);
        ate(() -> parcelas.getVisibility() == View.VISIBLE);
        parcelas.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        lido.findViewById(R.id.buttonPagar).performClick();
        vendaAprovada(proxima(lido, RalvelioActivity.class));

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
        assertEquals("R$ 156,31", ((android.widget.TextView) pix.findViewById(R.id.pixTextViewTotal)).getText().toString());
        pagar.performClick();
        Dialog senha = dialogo();
        ((EditText) senha.findViewById(R.id.editPassToCheck)).setText("1234");
        senha.findViewById(R.id.btnCheckPassword).performClick();
        vendaAprovada(proxima(pix, RalvelioActivity.class));

        ImpressaoFinal recibo = proxima(pix, ImpressaoFinal.class);
        String impresso = imprimir(recibo);
        assertTrue(impresso, impresso.contains("FORMA DE PAGTO.: PIX"));
        assertTrue(impresso, impresso.contains("VALOR TOTAL....: R$ 156,31"));
        assertTrue(impresso, impresso.contains("EMPRESA: EDP ESPIRITO SANTO"));
    }
}
