package com.br.callanix.pax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The operator's 4-digit password (passAuth of API_DATAVAREJO) guards cash and PIX payments. */
@RunWith(RobolectricTestRunner.class)
public class SenhaDoOperadorTest extends PagamentoBase {

    @Test
    public void dinheiroSoComASenhaDoOperador() throws Exception {
        PagarComDinheiro pagar = abrir(PagarComDinheiro.class, "3", CONTA_EDP);
        View botao = pagar.findViewById(R.id.buttonPagarComDinheiro);
        ate(() -> botao.getVisibility() == View.VISIBLE);
        botao.performClick();
        Dialog senha = dialogo();
        EditText campo = senha.findViewById(R.id.editPassToCheck);
        for (String errada : new String[] {"1111", ""}) {
            campo.setText(errada);
            senha.findViewById(R.id.btnCheckPassword).performClick();
            assertEquals("A senha não confere!", mensagem());
            assertEquals("", campo.getText().toString());
        }
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(pagar).peekNextStartedActivity());

        campo.setText("1234");
        senha.findViewById(R.id.btnCheckPassword).performClick();
        proxima(pagar, ImpressaoFinal.class);
    }
}
