/*
 * Drives bank boletos through BoletoCD end to end, on top of BoletoBase: scan, lookup, installment
 * choice in ParcelasBottomSheetDialog, the SDK card sale and the ImpressaoFinal receipt. The cases
 * are installment credit, overdue debit, an approved sale whose recording fails and is resent, the
 * installment lists for credit and debit, a declined sale reported to the backend, and a boleto
 * already paid. tipoPagamento "1" goes with credit and "2" with debit.
 */
package com.br.callanix.pax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import br.com.jalnevel.boleto.BoletoCD;
import br.com.jalnevel.boleto.ParcelasBottomSheetDialog;
import br.com.jalnevel.utils.ConstantesKt;
import br.com.ralvelio.a900.ui.activities.RalvelioActivity;
import br.com.ralvelio.a900.ui.fragments.transaction.TransactionResultApprovedFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.TransactionResultDeclinedFragment;
import br.com.talrezo.ppcompandroid.PPCompAndroid;
import cn.pedant.SweetAlert.SweetAlertDialog;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Bank boletos by card (BoletoCD): scanned, looked up, installment chosen, card sale, receipt. */
@RunWith(RobolectricTestRunner.class)
public class BoletoCDTest extends BoletoBase {

    /** BoletoCD once the lookup answered. */
    BoletoCD boleto(String tipoPagamento, String codigo) throws Exception {
        // Takes the BoletoCD the scan screen started. The installments button stays disabled until
        // the lookup answers, so waiting for it marks the lookup as done.
        BoletoCD boleto = proxima(escanear(tipoPagamento, codigo), BoletoCD.class);
        ate(() -> boleto.findViewById(R.id.buttonBoletoParcelas).isEnabled());
        return boleto;
    }

    /** Opens the installments sheet and picks the given line; answers how many lines it offered. */
    static int escolherParcela(BoletoCD boleto, int linha) {
        boleto.findViewById(R.id.buttonBoletoParcelas).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView lista = null;
        // Only a sheet that is currently added counts. If several match, the last one in the
        // fragment list wins.
        for (Fragment f : boleto.getSupportFragmentManager().getFragments()) {
            if (f instanceof ParcelasBottomSheetDialog && f.isAdded()) {
                lista = f.requireView().findViewById(R.id.listViewBoletoParcelas);
            }
        }
        // If no added sheet was found, lista is still null and this line throws.
        int linhas = lista.getAdapter().getCount();
        // linha is zero-based, so 2 picks the third line, the three-installment option.
        shadowOf(lista).performItemClick(linha);
        shadowOf(Looper.getMainLooper()).idle();
        return linhas;
    }

    @Test
    public void boletoNoCreditoParceladoComRecibo() throws Exception {
        BoletoCD boleto = boleto("1", BRADESCO);
        assertEquals("R$ 250.00", texto(boleto, R.id.textViewBoletoValor));
        assertEquals("31/12/2030", texto(boleto, R.id.textViewBoletoVencimento));
        assertEquals("23791.23454 67890.123457", texto(boleto, R.id.cardBoletoText1));
        escolherParcela(boleto, 2);
        boleto.findViewById(R.id.buttonBoletoPagar).performClick();

        RalvelioActivity sdk = venda(boleto, TransactionResultApprovedFragment.class);
        // At this point lastPrintout holds the SDK's sale slip, because the app's receipt has not
        // been printed yet.
        assertTrue(com.pax.neptunelite.api.TerminalPrinter.lastPrintout().contains("EM 03 PARCELAS"));
        sair(sdk, br.com.ralvelio.a900.R.id.btnBack);

        ImpressaoFinal recibo = proxima(boleto, ImpressaoFinal.class);
        assertTrue(recibo.getIntent().hasExtra("isBoleto"));
        JSONObject pago = new JSONObject(recibo.getIntent().getStringExtra("retorno")).getJSONObject("data");
        assertEquals("CREDITO", pago.getString("formaPgto"));
        assertEquals("3", pago.getString("parcelas"));
        // Three installments of R$ 88,73 add up to R$ 266,19, but the stored total is the
        // summary's R$ 266,20. Neither figure can be derived from the other.
        assertEquals("R$ 266,20", pago.getString("valorTotal"));
        String impresso = imprimir(recibo);
        assertTrue(impresso, impresso.contains("EMPRESA: BRADESCO"));
        assertTrue(impresso, impresso.contains("QUANTIDADE......: 3 X R$ 88,73"));
        assertTrue(impresso, impresso.contains("23791.23454 67890.123457"));
    }

    @Test
    public void boletoVencidoNoDebito() throws Exception {
        // A different AID makes the SDK take the card's debit application. pararSwitch restores
        // the default afterwards.
        PPCompAndroid.setCard(PPCompAndroid.DEFAULT_TRACK2, "A0000000043060"); // Maestro: the card's debit application
        BoletoCD boleto = boleto("2", BB_VENCIDO);
        // The lookup reports the overdue notice as a message once the boleto is loaded.
        assertTrue(mensagem(), mensagem().startsWith("Boleto vencido em 16/11/2026"));
        // Debit offers a single line, so 0 is the only choice.
        escolherParcela(boleto, 0);
        boleto.findViewById(R.id.buttonBoletoPagar).performClick();

        sair(venda(boleto, TransactionResultApprovedFragment.class), br.com.ralvelio.a900.R.id.btnBack);

        ImpressaoFinal recibo = proxima(boleto, ImpressaoFinal.class);
        String impresso = imprimir(recibo);
        assertTrue(impresso, impresso.contains("FORMA DE PAGTO.: DEBITO"));
        assertTrue(impresso, impresso.contains("VALOR DA FATURA: R$ 1.200,00"));
        assertTrue(impresso, impresso.contains("VALOR ATUALIZADO: R$ "));
    }

    /** The card sale is approved but recording it fails: the operator is told and sends it again. */
    @Test
    public void pagamentoAprovadoNaoRegistradoEnviadoDeNovo() throws Exception {
        BoletoCD boleto = boleto("1", BRADESCO);
        escolherParcela(boleto, 0);
        boleto.findViewById(R.id.buttonBoletoPagar).performClick();
        // The valid token is kept so it can be restored. Replacing it before leaving the sale
        // makes the recording call after approval fail.
        String token = ConstantesKt.getPax_auth();
        ConstantesKt.setPax_auth("expirado");
        sair(venda(boleto, TransactionResultApprovedFragment.class), br.com.ralvelio.a900.R.id.btnBack);
        ate(() -> "Pagamento aprovado, mas não foi possível registrá-lo. Tente novamente.".equals(mensagem()));

        // The token is restored before confirming, so the resend succeeds and the receipt opens.
        ConstantesKt.setPax_auth(token);
        ((SweetAlertDialog) dialogo()).getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick();
        proxima(boleto, ImpressaoFinal.class);
    }

    /** Credit offers every installment, debit only the first; each choice fills the summary and shows Pagar. */
    @Test
    public void parcelasDoCreditoEDoDebitoEResumoDaEscolha() throws Exception {
        BoletoCD credito = boleto("1", BRADESCO);
        // Pagar stays hidden until an installment is picked.
        assertEquals(View.GONE, credito.findViewById(R.id.buttonBoletoPagar).getVisibility());
        assertEquals(12, escolherParcela(credito, 0));
        assertEquals("1x de R$ 256,25\nTaxa Rotativo: 2,50%", texto(credito, R.id.textResumoBoletoParcela));
        assertEquals(View.VISIBLE, credito.findViewById(R.id.buttonBoletoPagar).getVisibility());
        escolherParcela(credito, 2);
        // The three-installment summary and getValorSelected agree on R$ 266,20, the same value
        // later sent as valorTotal.
        assertEquals("3x de R$ 88,73\nTaxa: 3,98%\nTransação: 2,50%\nJuros cartão: R$ 9,95\nTotal: R$ 266,20",
                texto(credito, R.id.textResumoBoletoParcela));
        assertEquals(3, credito.getParcelasSelected());
        assertEquals(266.2, credito.getValorSelected(), 0.001);

        // The same boleto under tipoPagamento "2" lists a single line.
        BoletoCD debito = boleto("2", BRADESCO);
        assertEquals(1, escolherParcela(debito, 0));
        assertEquals(1, debito.getParcelasSelected());
    }

    /** A declined card sale is reported to the backend ("AN") and the customer stays on the boleto. */
    @Test
    public void vendaNegadaInformadaAoBackend() throws Exception {
        // SwitchStub answers the next sale with decline code 51 and its text, which leads to
        // TransactionResultDeclinedFragment.
        sw.decline("51", "SALDO INSUFICIENTE");
        BoletoCD boleto = boleto("1", BRADESCO);
        escolherParcela(boleto, 0);
        boleto.findViewById(R.id.buttonBoletoPagar).performClick();

        sair(venda(boleto, TransactionResultDeclinedFragment.class), br.com.ralvelio.a900.R.id.btnClose);
        // The report to the backend is observed only through BoletoApiManager's log line.
        ate(() -> ShadowLog.getLogsForTag("BoletoApiManager").stream()
                .anyMatch(l -> l.msg.contains("Transação negada registrada")));
        // No activity was started, so the customer stays on BoletoCD.
        assertNull(shadowOf(boleto).getNextStartedActivity());
    }

    /** A boleto the backend holds as paid: its message, then back to EscolherComoPagar. */
    @Test
    public void boletoJaPagoVoltaParaEscolherComoPagar() throws Exception {
        // Skips boleto(), which waits for the installments button, and waits for the paid-boleto
        // AlertDialog instead.
        BoletoCD boleto = proxima(escanear("1", ITAU_PAGO), BoletoCD.class);
        ate(() -> dialogo() instanceof AlertDialog);
        assertTrue(mensagem(), mensagem().contains("já consta como pago"));
        ((AlertDialog) dialogo()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        proxima(boleto, EscolherComoPagar.class);
    }
}
