/*
 * Pays a bank boleto by Pix from start to receipt. The scan step hands over to PixBoleto, which
 * shows the value, fee and total and asks for the operator password. It then runs the SDK's Pix
 * sale and opens ImpressaoFinal. The helpers escanear, venda, sair and texto come from BoletoBase.
 */
package com.br.callanix.pax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import br.com.jalnevel.boleto.PixBoleto;
import br.com.ralvelio.a900.ui.fragments.transaction.TransactionResultApprovedFragment;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A bank boleto by Pix (PixBoleto): value + fee, operator password, the SDK's Pix sale, receipt. */
@RunWith(RobolectricTestRunner.class)
public class PixBoletoTest extends BoletoBase {

    @Test
    public void boletoPagoComPixComRecibo() throws Exception {
        PixBoleto pix = proxima(escanear("4", BRADESCO), PixBoleto.class);
        View pagar = pix.findViewById(R.id.buttonBoletoPagarPix);
        // The Pix button only becomes visible once the screen has its value and fee to show.
        ate(() -> pagar.getVisibility() == View.VISIBLE);
        assertEquals("R$ 250,00", texto(pix, R.id.textViewBoletoValorPix));
        assertEquals("R$ 1,99", texto(pix, R.id.textViewBoletoTaxaPix));
        // 251,99 is the 250,00 boleto value plus the 1,99 fee.
        assertEquals("Taxa: R$ 1,99\nValor Total: R$ 251,99", texto(pix, R.id.textResumoBoletoParcela));
        pagar.performClick();
        Dialog senha = dialogo();
        ((EditText) senha.findViewById(R.id.editPassToCheck)).setText("1234");
        senha.findViewById(R.id.btnCheckPassword).performClick();

        // The SDK run has to end on its approved fragment and be left through btnBack before the
        // receipt screen is expected.
        sair(venda(pix, TransactionResultApprovedFragment.class), br.com.ralvelio.a900.R.id.btnBack);

        ImpressaoFinal recibo = proxima(pix, ImpressaoFinal.class);
        // The paid values sit under "data" in retorno, not at its top level.
        JSONObject pago = new JSONObject(recibo.getIntent().getStringExtra("retorno")).getJSONObject("data");
        assertEquals("R$ 251,99", pago.getString("valorTotal"));
        String impresso = imprimir(recibo);
        assertTrue(impresso, impresso.contains("FORMA DE PAGTO.: PIX"));
        assertTrue(impresso, impresso.contains("TAXA SERVICO...: R$ 1,99"));
        // The authorization is read from the answer rather than hard-coded, so the check holds for
        // whatever value the answer carries.
        assertTrue(impresso, impresso.contains("AUTORIZACAO.....: " + pago.getString("autorizacao")));
    }
}
