package com.br.callanix.pax;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;
import br.com.jalnevel.utils.DadosGlobais;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** "Ler código": zxing's scanner (CaptureActivity) reads the 44-digit bar code, the payment screen of the type follows. */
@RunWith(RobolectricTestRunner.class)
public class LerCodigoDeBarrasTest extends PagamentoBase {

    /** EscolherComoPagar → "Ler código" → the scanner answers with the code read. */
    private LerCodigoDeBarras ler(String codigo) throws Exception {
        // Type "3" is the cash flow: bills read here go to PagarComDinheiro.
        Intent escolha = new Intent(app, EscolherComoPagar.class).putExtra("tipoPagamento", "3");
        EscolherComoPagar escolher = Robolectric.buildActivity(EscolherComoPagar.class, escolha).setup().get();
        escolher.findViewById(R.id.btnLerCodBar).performClick();
        LerCodigoDeBarras ler = proxima(escolher, LerCodigoDeBarras.class);
        // The scanner must be started for a result; otherwise receiveResult could not answer it.
        ShadowActivity.IntentForResult scanner = shadowOf(ler).getNextStartedActivityForResult();
        assertEquals("com.journeyapps.barcodescanner.CaptureActivity", scanner.intent.getComponent().getClassName());
        shadowOf(ler).receiveResult(scanner.intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", codigo).putExtra("SCAN_RESULT_FORMAT", "ITF"));
        return ler;
    }

    @Test
    public void contaLidaEmDinheiroEBoletoBancarioRecusado() throws Exception {
        // The session type must match the Intent extra, since the screen after the scan reads the
        // session.
        DadosGlobais.Companion.init(app).gravarDadoShared("tipoPagamento", "3");
        PagarComDinheiro conta = proxima(ler(CONTA_EDP), PagarComDinheiro.class);
        assertEquals("R$ 154,32", ((TextView) conta.findViewById(R.id.textViewValor)).getText().toString());

        // a bank boleto read for a cash payment: the cash screen refuses it (BoletoCD has no cash sale)
        proxima(ler("23796313800000250001234567890123456789012345"), PagarComDinheiro.class);
        assertEquals("Somente é permitido Contas de Consumo.", mensagem());
    }
}
