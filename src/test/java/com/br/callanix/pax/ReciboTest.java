/*
 * Builds payment answers as JSON, opens ImpressaoFinal with them the way the payment screens do,
 * prints, and checks the drawn receipt. It verifies which labelled lines appear for credit ("1"),
 * PIX ("4") and cash ("3"). fatura supplies the bill fields shared by all three, including the
 * CESAN block. pagamento adds the card and total fields on top of it.
 */
package com.br.callanix.pax;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** What the printed receipt shows for each payment type, from the answer of API_APPROVED / API_PAYCASH. */
@RunWith(RobolectricTestRunner.class)
public class ReciboTest extends PagamentoBase {

    /** ImpressaoFinal as the payment screens open it, printed. */
    private String impresso(String tipoPagamento, JSONObject retorno) {
        // retorno travels as a JSON string extra, which is how ImpressaoFinal reads it back with
        // getStringExtra.
        Intent intent = new Intent(app, ImpressaoFinal.class)
                .putExtra("tipoPagamento", tipoPagamento).putExtra("retorno", retorno.toString());
        return imprimir(Robolectric.buildActivity(ImpressaoFinal.class, intent).setup().get());
    }

    private static JSONObject fatura(String formaPgto) throws Exception {
        return new JSONObject().put("status", 200).put("message", "").put("dataHora", "10/12/2026 10:00:00")
                .put("empresa", "CESAN").put("codBarP1", "82690000000-1 42750097000-4")
                .put("codBarP2", "12345671120-6 26070000000-9").put("cpfConta", "529.982.247-25")
                .put("isCesan", "1").put("matriculaCesan", "1234567").put("referenciaCesan", "11/2026")
                .put("origemCesan", "7").put("parcelamentoCesan", "1").put("codigoParcCesan", "000123")
                .put("parcelaParcCesan", "2/6").put("formaPgto", formaPgto).put("valorFatura", "R$ 42,75")
                .put("autenticacao", "0606.044C.0C2D.4886.A649");
    }

    private static JSONObject pagamento(String formaPgto, String parcelas) throws Exception {
        // The totals agree: 42,75 bill + 2,58 interest + 1,07 service = 46,40.
        return fatura(formaPgto).put("bandeira", "VISA").put("numeroCartao", "541333******0434")
                .put("tipoPagamento", "PARCELADO").put("parcelas", parcelas).put("jurosCartao", "R$ 2,58")
                .put("valorParcela", parcelas + " X R$ 15,44").put("taxaServico", "R$ 1,07")
                .put("valorTotal", "R$ 46,40").put("autorizacao", "915838").put("nsu", "100002");
    }

    @Test
    public void camposDoReciboPorTipoDePagamento() throws Exception {
        String credito = impresso("1", pagamento("CREDITO", "3"));
        for (String linha : new String[] {"FORMA DE PAGTO.: CREDITO", "BANDEIRA.......: VISA", "PARCELAS.......: 3",
                "QUANTIDADE......: 3 X R$ 15,44", "JUROS CARTAO...: R$ 2,58", "JUROS DO CARTAO COBRADOS PELA",
                "VALOR TOTAL....: R$ 46,40", "AUTORIZACAO.....: 915838", "MAT: 1234567 REF: 11/2026 ORIGEM: 7",
                "COD. PARC.: 000123 PARCELA: 2/6", "CPF............: 529.982.247-25"}) {
            // Label padding differs from line to line, so each expected line is matched exactly as
            // the receipt pads it.
            assertTrue(linha + " em\n" + credito, credito.contains(linha));
        }

        String pix = impresso("4", pagamento("PIX", "1"));
        assertTrue(pix, pix.contains("FORMA DE PAGTO.: PIX"));
        assertTrue(pix, pix.contains("VALOR TOTAL....: R$ 46,40"));
        // The PIX answer still carries parcelas and jurosCartao, so their absence shows the
        // receipt picks its lines by payment type, not by which fields are present.
        assertFalse(pix, pix.contains("PARCELAS") || pix.contains("JUROS"));

        // Cash uses fatura alone, with no card fields and no valorTotal.
        String dinheiro = impresso("3", fatura("DINHEIRO"));
        // Cash pads this label differently from credit and PIX.
        assertTrue(dinheiro, dinheiro.contains("FORMA DE PAGTO.....: DINHEIRO"));
        assertTrue(dinheiro, dinheiro.contains("VALOR DA FATURA: R$ 42,75"));
        assertTrue(dinheiro, dinheiro.contains("MAT: 1234567 REF: 11/2026 ORIGEM: 7"));
        assertFalse(dinheiro, dinheiro.contains("BANDEIRA"));
    }
}
