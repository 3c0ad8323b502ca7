package br.com.jalnevel.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// Regras FEBRABAN das contas de consumo (arrecadação); os DVs esperados foram calculados à mão
public class BarcodeFunctionsTest {

    /**
     * The companion is held once so the Kotlin functions can be called from Java as F.name(...).
     */
    private static final BarcodeFunctions.Companion F = BarcodeFunctions.Companion;

    @Test
    public void codigoLidoViraLinhaDigitavelComDvDeCadaBloco() {
        // 3º dígito 6: módulo 10 (o bloco 2 soma 30, DV 0)
        assertEquals("826000000016234500570010202406011231456789000118",
                F.validaCodBar("82600000001234500570012024060112345678900011"));
        // 3º dígito 8: módulo 11 (o bloco 2 deixa resto 1, DV 0)
        assertEquals("858800000008499000012020412050000003009876543216",
                F.validaCodBar("85880000000499000012024120500000000987654321"));
        // linha digitada: só os dígitos; boleto bancário volta como veio e quem chama o recusa
        assertEquals("826000000016234500570010202406011231456789000118",
                F.validaCodBar("82600000001-6 23450057001-0 20240601123-1 45678900011-8"));
        String boleto = "23791987600000123453380260000123456700012340";
        assertEquals(boleto, F.validaCodBar(boleto));
    }

    @Test
    public void blocoDigitadoComDvErradoRecusado() {
        // The second argument is the code's third digit: "6" checks the block by modulo 10 and "8"
        // by modulo 11.
        assertTrue(F.validaCodBarUnique("826000000016", "6"));
        assertFalse(F.validaCodBarUnique("826000000017", "6"));
        assertTrue(F.validaCodBarUnique("499000012020", "8"));
        assertFalse(F.validaCodBarUnique("499000012021", "8"));
        // DV de módulo 11 conferido pela regra do módulo 10 (que daria 3)
        assertFalse(F.validaCodBarUnique("858800000008", "6"));
    }

    @Test
    public void valorDoCodigoEmFormatoBrasileiro() {
        // The array holds the Brazilian-formatted value first and a Double-parseable string
        // second.
        String[] valor = F.getValorBarcode("826000000016234500570010202406011231456789000118");
        assertEquals("123,45", valor[0]);
        assertEquals(123.45, Double.parseDouble(valor[1]), 0);
        // Rounds to two decimals, with dots for thousands and a comma for decimals: 1234567.891
        // gives "1.234.567,89".
        assertEquals("1.234.567,89", F.formataValorBr(1234567.891));
        assertEquals("0,50", F.formataValorBr(0.5));
    }
}
