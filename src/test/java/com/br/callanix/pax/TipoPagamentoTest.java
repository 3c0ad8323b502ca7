/*
 * Walks the payment-type screen down the credit path to the CPF screen with Pix switched off. It
 * checks that an invalid CPF is refused and a valid one is accepted, then that type, brand and the
 * masked CPF are stored in shared data.
 */
package com.br.callanix.pax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import br.com.jalnevel.utils.DadosGlobais;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TipoPagamentoTest extends PagamentoBase {

    @Test
    public void cartaoDeCreditoComBandeiraECpfTipoDesabilitadoPeloLojista() throws Exception {
        // The flag is written before the activity is built, because the screen reads it when it is
        // created.
        DadosGlobais.Companion.init(app).gravarDadoShared("isPix", "0");
        tipo_pagamento tipo = Robolectric.buildActivity(tipo_pagamento.class).setup().get();
        assertFalse(tipo.findViewById(R.id.buttonPixAvancar).isEnabled());
        assertTrue(tipo.findViewById(R.id.buttonDinheiroAvancar).isEnabled());

        tipo.findViewById(R.id.buttonCreditoAvancar).performClick();
        DigitarCpf cpf = proxima(tipo, DigitarCpf.class);
        cpf.findViewById(R.id.visa_selected).performClick();
        ((EditText) cpf.findViewById(R.id.campoCpf)).setText("11111111111");
        cpf.findViewById(R.id.buttonCpfAvancar).performClick();
        assertEquals("O CPF digitado é inválido!", mensagem());
        ((EditText) cpf.findViewById(R.id.campoCpf)).setText("52998224725");
        cpf.findViewById(R.id.buttonCpfAvancar).performClick();
        proxima(cpf, EscolherComoPagar.class);

        // Choosing credit records payment type "1".
        assertEquals("1", DadosGlobais.Companion.getDadoShared("tipoPagamento"));
        assertEquals("Visa", DadosGlobais.Companion.getDadoShared("bandeira"));
        assertEquals("529.982.247-25", DadosGlobais.Companion.getDadoShared("cpf"));
    }
}
