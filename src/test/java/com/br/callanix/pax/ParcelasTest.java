/*
 * Checks the installment spinner of CodigoDeBarrasLido, opened directly for credit ("1", brand
 * Visa) and for debit ("2"). It also checks that Pagar refuses to go on while only the prompt is
 * selected.
 */
package com.br.callanix.pax;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import br.com.jalnevel.utils.DadosGlobais;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Installments of a card payment: the brand's options for credit, only "1x" for debit, a choice before paying. */
@RunWith(RobolectricTestRunner.class)
public class ParcelasTest extends PagamentoBase {

    private Spinner parcelas(CodigoDeBarrasLido tela) throws InterruptedException {
        Spinner spinner = tela.findViewById(R.id.selectParcelas);
        // Both cases wait until the spinner is shown before reading its adapter.
        ate(() -> spinner.getVisibility() == View.VISIBLE);
        return spinner;
    }

    @Test
    public void creditoParceladoDebitoAVistaEEscolhaAntesDePagar() throws Exception {
        DadosGlobais.Companion.init(app).gravarDadoShared("bandeira", "Visa");
        CodigoDeBarrasLido credito = abrir(CodigoDeBarrasLido.class, "1", CONTA_EDP);
        Spinner spinner = parcelas(credito);
        assertEquals(13, spinner.getAdapter().getCount()); // "Escolha uma parcela..." + 12x of Visa
        assertEquals("Escolha uma parcela...", spinner.getAdapter().getItem(0).toString());

        credito.findViewById(R.id.buttonPagar).performClick();
        // With nothing chosen, Pagar only shows this message and does not proceed.
        assertEquals("É necessário escolher uma parcela.", mensagem());

        spinner.setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, credito.getParcelasSelected());
        assertEquals(164.32, credito.getValorSelected(), 0.001); // 154,32 + 2,5% serviço + 3,98% juros
        // 6,14 is the 3,98% card interest on the bill alone: 154,32 × 0,0398 = 6,142, rounded. The
        // 2,5% service is not part of it.
        assertEquals(6.14, credito.getValorJurosSelected(), 0.001);

        CodigoDeBarrasLido debito = abrir(CodigoDeBarrasLido.class, "2", CONTA_EDP);
        spinner = parcelas(debito);
        // Debit has the prompt plus a single 1x entry worth 154,32 + 2,5% = 158,18.
        assertEquals(2, spinner.getAdapter().getCount());
        assertEquals("1x de R$ 158,18 - Rotativo: 2,50%", spinner.getAdapter().getItem(1).toString());
    }
}
