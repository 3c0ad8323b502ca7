/*
 * Covers invoices looked up by CPF and matrícula from EscolherComoPagar's "Pagar sem fatura"
 * sheet. escolher seeds the session and opens EscolherComoPagar, and consultar fills and submits
 * the sheet. Each test then follows ListFaturasCesan to a payment screen or to an error dialog.
 * buscando tells whether a ProgressDialog is still showing, so the tests can check that the
 * loading dialog closes after a list, an empty list, an unknown matrícula and a stopped backend.
 */
package com.br.callanix.pax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import br.com.jalnevel.utils.DadosGlobais;
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.pax.neptunelite.api.TerminalPrinter;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** "Pagar sem fatura": Cesan invoices by CPF + matrícula (API_CONSULT), the list, and paying one. */
@RunWith(RobolectricTestRunner.class)
public class FaturasCesanTest extends SessaoApp {

    /** EscolherComoPagar as sendWithType (Dinheiro/PIX) opens it, with the CPF given in the CPF sheet. */
    private EscolherComoPagar escolher(String tipoPagamento, String cpf) {
        // The CPF is stored formatted, and the sheet later shows it as digits only: 529.982.247-25
        // becomes 52998224725.
        DadosGlobais.Companion.init(app).gravarDadoShared("cpf", cpf).gravarDadoShared("tipoPagamento", tipoPagamento);
        Intent intent = new Intent(app, EscolherComoPagar.class).putExtra("tipoPagamento", tipoPagamento);
        return Robolectric.buildActivity(EscolherComoPagar.class, intent).setup().get();
    }

    /** "Pagar sem fatura" → Cesan → matrícula → Consultar; answers the sheet (CPF prefilled from the session). */
    private Dialog consultar(EscolherComoPagar tela, String matricula) {
        tela.findViewById(R.id.btnPagarSemFatura).performClick();
        // Takes the dialog btnPagarSemFatura just opened as the sheet.
        Dialog folha = dialogo();
        folha.findViewById(R.id.imageEscolherCesan).performClick();
        ((EditText) folha.findViewById(R.id.semFaturaCesanMatricula)).setText(matricula);
        folha.findViewById(R.id.btnSemFaturaConsultaCesan).performClick();
        return folha;
    }

    private static boolean buscando() {
        // Looks at every dialog shown during the test, but only those still showing count.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ProgressDialog && d.isShowing()) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void listaFaturasDoCpfEPagaUmaEmDinheiro() throws Exception {
        EscolherComoPagar escolher = escolher("3", "529.982.247-25");
        Dialog folha = consultar(escolher, "1234567");
        assertEquals("52998224725", ((TextView) folha.findViewById(R.id.semFaturaCesanCpf)).getText().toString());

        ListFaturasCesan lista = proxima(escolher, ListFaturasCesan.class);
        ListView faturas = lista.findViewById(R.id.listFaturasCesan);
        // Matrícula 1234567 with this CPF returns three invoices, and the loading dialog has
        // closed by the time the list shows.
        assertEquals(3, faturas.getAdapter().getCount());
        assertFalse(buscando());
        // Picks the second invoice. tipoPagamento "3" leads to PagarComDinheiro.
        shadowOf(faturas).performItemClick(1);

        PagarComDinheiro pagar = proxima(lista, PagarComDinheiro.class);
        View botao = pagar.findViewById(R.id.buttonPagarComDinheiro);
        // The pay button becomes visible only after the screen finishes loading.
        ate(() -> botao.getVisibility() == View.VISIBLE);
        botao.performClick();
        // Paying in cash opens a password dialog, which must be answered before the receipt screen
        // starts.
        Dialog senha = dialogo();
        ((EditText) senha.findViewById(R.id.editPassToCheck)).setText("1234");
        senha.findViewById(R.id.btnCheckPassword).performClick();

        ImpressaoFinal recibo = proxima(pagar, ImpressaoFinal.class);
        JSONObject retorno = new JSONObject(recibo.getIntent().getStringExtra("retorno"));
        assertEquals("1", retorno.getString("isCesan"));
        assertEquals("1234567", retorno.getString("matriculaCesan"));
        assertEquals("11/2026", retorno.getString("referenciaCesan"));
        assertEquals("R$ 92,30", retorno.getString("valorFatura"));
        recibo.findViewById(R.id.buttonImpressaoFinal).performClick();
        assertTrue(TerminalPrinter.lastPrintout().contains("WWW.RECIBOS.EXAMPLE"));
        assertEquals(View.VISIBLE, recibo.findViewById(R.id.buttonImpressaoFinalVoltar).getVisibility());
    }

    /** A paid invoice is marked and refused; an open one goes to the screen of the session's payment type. */
    @Test
    public void faturaPagaBloqueadaEAbertaVaiParaOTipoDePagamento() throws Exception {
        EscolherComoPagar escolher = escolher("4", "111.444.777-35");
        consultar(escolher, "7654321");
        ListFaturasCesan lista = proxima(escolher, ListFaturasCesan.class);
        ListView faturas = lista.findViewById(R.id.listFaturasCesan);
        assertEquals(2, faturas.getAdapter().getCount());
        // getView builds the rows directly, so their views can be checked without laying out or
        // scrolling the list.
        View paga = faturas.getAdapter().getView(0, null, faturas);
        View aberta = faturas.getAdapter().getView(1, null, faturas);
        assertEquals(View.VISIBLE, paga.findViewById(R.id.imageCesanFaturaPaga).getVisibility());
        assertEquals(View.GONE, aberta.findViewById(R.id.imageCesanFaturaPaga).getVisibility());
        assertEquals("Fatura de Notif.", ((TextView) aberta.findViewById(R.id.cesanOrigem)).getText().toString());

        // Tapping the paid invoice shows an AlertDialog, starts nothing and leaves isConsulta
        // empty.
        shadowOf(faturas).performItemClick(0);
        assertTrue(dialogo() instanceof AlertDialog);
        assertNull(shadowOf(lista).getNextStartedActivity());
        assertEquals("", DadosGlobais.Companion.getDadoShared("isConsulta"));

        // Tapping the open invoice under tipoPagamento "4" starts PagarComPix and sets isConsulta
        // to "cesan".
        shadowOf(faturas).performItemClick(1);
        Intent pix = shadowOf(lista).getNextStartedActivity();
        assertEquals(PagarComPix.class.getName(), pix.getComponent().getClassName());
        // The row's linha digitável is 48 characters and is passed unchanged as barCode.
        String linha = ((TextView) aberta.findViewById(R.id.cesanLinhaDigitavel)).getText().toString();
        assertEquals(48, linha.length());
        assertEquals(linha, pix.getStringExtra("barCode"));
        assertEquals("cesan", DadosGlobais.Companion.getDadoShared("isConsulta"));
    }

    /** Nothing open, unknown matrícula, no answer: the "Buscando..." dialog always closes. */
    @Test
    public void consultaSemFaturasNaoEncontradaOuSemResposta() throws Exception {
        EscolherComoPagar escolher = escolher("3", "390.533.447-05");
        consultar(escolher, "2222222");
        // Matrícula 2222222 has no open invoices, so the list opens empty.
        ListFaturasCesan vazia = proxima(escolher, ListFaturasCesan.class);
        assertEquals(0, ((ListView) vazia.findViewById(R.id.listFaturasCesan)).getAdapter().getCount());
        assertFalse(buscando());

        escolher = escolher("3", "390.533.447-05");
        // Unknown matrícula 9999999 leads to a SweetAlertDialog instead of the list.
        Dialog folha = consultar(escolher, "9999999");
        ate(() -> dialogo() instanceof SweetAlertDialog);
        assertFalse(buscando());
        ((SweetAlertDialog) dialogo()).getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick();
        TextView matricula = folha.findViewById(R.id.semFaturaCesanMatricula);
        // After confirming the error, the matrícula field is enabled and cleared for another try.
        assertTrue(matricula.isEnabled());
        assertEquals("", matricula.getText().toString());

        // With the backend stopped, the same query gets no answer, but it still ends in an error
        // dialog with the loading dialog closed.
        backend.stop();
        escolher = escolher("3", "390.533.447-05");
        consultar(escolher, "2222222");
        ate(() -> dialogo() instanceof SweetAlertDialog);
        assertFalse(buscando());
    }
}
