package com.br.callanix.pax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import androidx.appcompat.app.AlertDialog;
import br.com.jalnevel.utils.DadosGlobais;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PagarComDinheiroTest extends PagamentoBase {

    @Test
    public void contaPagaEmDinheiroComSenhaEReciboImpresso() throws Exception {
        tipo_pagamento tipo = Robolectric.buildActivity(tipo_pagamento.class).setup().get();
        tipo.findViewById(R.id.buttonDinheiroAvancar).performClick();
        dialogo().findViewById(R.id.dialogContinuar).performClick(); // CPF em branco

        EscolherComoPagar escolher = proxima(tipo, EscolherComoPagar.class);
        digitarLinha(escolher, linha(CONTA_EDP));

        PagarComDinheiro pagar = proxima(escolher, PagarComDinheiro.class);
        View botao = pagar.findViewById(R.id.buttonPagarComDinheiro);
        ate(() -> botao.getVisibility() == View.VISIBLE);
        botao.performClick();
        Dialog senha = dialogo();
        ((EditText) senha.findViewById(R.id.editPassToCheck)).setText("1234");
        senha.findViewById(R.id.btnCheckPassword).performClick();

        ImpressaoFinal recibo = proxima(pagar, ImpressaoFinal.class);
        JSONObject retorno = new JSONObject(recibo.getIntent().getStringExtra("retorno"));
        assertEquals("DINHEIRO", retorno.getString("formaPgto"));
        // Cash pays the bill value alone, with no fee, unlike debit (158,18) or PIX (156,31).
        assertEquals("R$ 154,32", retorno.getString("valorFatura"));
        String impresso = imprimir(recibo);
        assertTrue(impresso, impresso.contains("EMPRESA: EDP ESPIRITO SANTO"));
        assertTrue(impresso, impresso.contains("VALOR DA FATURA: R$ 154,32"));
        assertTrue(impresso, impresso.contains("FORMA DE PAGTO.....: DINHEIRO"));

        recibo.findViewById(R.id.buttonImpressaoFinalHome).performClick();
        ((AlertDialog) dialogo()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        proxima(recibo, tipo_pagamento.class);
        assertEquals("", DadosGlobais.Companion.getDadoShared("tipoPagamento"));
    }

    @Test
    public void pagamentoSemRespostaDoServidorAvisaOOperador() throws Exception {
        PagarComDinheiro pagar = abrir(PagarComDinheiro.class, "3", CONTA_EDP);
        View botao = pagar.findViewById(R.id.buttonPagarComDinheiro);
        ate(() -> botao.getVisibility() == View.VISIBLE);
        // Stopped after the bill lookup has answered, so only the payment request fails;
        // pararSessao stops it again.
        backend.stop();
        botao.performClick();
        Dialog senha = dialogo();
        ((EditText) senha.findViewById(R.id.editPassToCheck)).setText("1234");
        senha.findViewById(R.id.btnCheckPassword).performClick();
        // Only the start of the message is checked; whatever follows it may vary.
        ate(() -> mensagem().startsWith("Não foi possível confirmar o pagamento."));
    }

    @Test
    public void contaJaPagaRecusadaSemBotaoDePagar() throws Exception {
        PagarComDinheiro pagar = abrir(PagarComDinheiro.class, "3", CONTA_PAGA);
        // The answer is asynchronous, so this waits until the latest dialog is a showing
        // AlertDialog before reading its message.
        ate(() -> dialogo() instanceof AlertDialog && dialogo().isShowing());
        assertEquals("Esta fatura consta como paga em nosso sistema.", mensagem());
        // A bill already paid leaves no way to pay it: the button stays GONE.
        assertEquals(View.GONE, pagar.findViewById(R.id.buttonPagarComDinheiro).getVisibility());
    }
}
