/*
 * Pins how RetornoPinpad.parseCodigoRetorno maps numeric pinpad return codes to CodigosRetorno.
 * The listed codes map to their own constants, and 12 and 13 map to TIMEOUT and
 * OPERACAO_CANCELADA. The codes 40, -1 and 99 fall to ERRO_INTERNO.
 */
package br.com.talrezo.ppcompandroid.util;

import static org.junit.Assert.assertEquals;

import br.com.talrezo.bibliotecapinpad.definicoes.CodigosRetorno;

import org.junit.Test;

/** Os codigos ABECS que o SDK trata chegam como os CodigosRetorno que ele compara. */
public class RetornoPinpadTest {

    @Test
    public void codigosQueOSdkTrata() {
        assertEquals(CodigosRetorno.OK, RetornoPinpad.parseCodigoRetorno(0));
        assertEquals(CodigosRetorno.TABELAS_EXPIRADAS, RetornoPinpad.parseCodigoRetorno(20));
        assertEquals(CodigosRetorno.CARTAO_MUDO, RetornoPinpad.parseCodigoRetorno(60));
        assertEquals(CodigosRetorno.CARTAO_INVALIDADO, RetornoPinpad.parseCodigoRetorno(67));
        assertEquals(CodigosRetorno.CARTAO_COM_PROBLEMAS, RetornoPinpad.parseCodigoRetorno(68));
        assertEquals(CodigosRetorno.CARTAO_SEM_APLICACAO, RetornoPinpad.parseCodigoRetorno(70));
        assertEquals(CodigosRetorno.CTLSS_MUDA_INTERFACE, RetornoPinpad.parseCodigoRetorno(87));
    }

    @Test
    public void comandoInterrompidoOuDesconhecidoEErroInterno() {
        // 40 maps to ERRO_INTERNO like the out-of-range values -1 and 99. Only these three points
        // are checked, not every unlisted code.
        assertEquals(CodigosRetorno.ERRO_INTERNO, RetornoPinpad.parseCodigoRetorno(40));
        assertEquals(CodigosRetorno.ERRO_INTERNO, RetornoPinpad.parseCodigoRetorno(-1));
        assertEquals(CodigosRetorno.ERRO_INTERNO, RetornoPinpad.parseCodigoRetorno(99));
    }

    @Test
    public void cancelamentoETimeoutNaoSaoErroInterno() {
        // These two must stay apart from ERRO_INTERNO, which the previous test asserts for other
        // codes.
        assertEquals(CodigosRetorno.OPERACAO_CANCELADA, RetornoPinpad.parseCodigoRetorno(13));
        assertEquals(CodigosRetorno.TIMEOUT, RetornoPinpad.parseCodigoRetorno(12));
    }
}
