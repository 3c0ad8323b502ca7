/*
 * Feeds hand-built pinpad responses to the GCR and GOC parsers and checks the fields they expose.
 * The GCR response is built from length-prefixed campo fields and fixed-width text. The GOC
 * responses are plain concatenations, and one is cut short to check that a truncated response is
 * refused.
 */
package br.com.talrezo.bibliotecapinpad.conversoresEntradaSaida;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoGetCard;
import br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoGoOnChip;

import org.junit.Test;

/** Leitura das respostas GCR e GOC do pinpad: o que o SDK usa para achar o registro AID, o cartao, o PIN e o ARQC. */
public class ConversoresRespostaTest {

    /**
     * Zero-pads the value's length to digitosTamanho digits and left-justifies the value in
     * tamanho characters, e.g. campo("ab", 2, 5) gives "02ab   ". A value longer than tamanho is
     * kept whole, so the field grows.
     */
    private static String campo(String valor, int digitosTamanho, int tamanho) {
        return String.format("%0" + digitosTamanho + "d", valor.length()) + String.format("%-" + tamanho + "s", valor);
    }

    @Test
    public void respostaGetCardDeCartaoChip() {
        String trilha2 = "5413330089010434=3112201000000000";
        // The 22 and 03 after the count 01 are the acquirer and record indexes the assertions read
        // back. The empty fields around track 2 still take their full width, and the application
        // name is padded to 16.
        String resposta = "03" + "0" + "01" + "22" + "03" + campo("", 2, 76) + campo(trilha2, 2, 37) + campo("", 3, 104)
                + campo("5413330089010434", 2, 19) + "01" + String.format("%-16s", "MASTERCARD") + "201"
                + String.format("%-26s", "PORTADOR TESTE") + "311231" + String.format("%29s", "") + "076";

        SaidaComandoGetCard saida = GCRHelper.getCardOutputHelper(resposta, new SaidaComandoGetCard());

        assertEquals(SaidaComandoGetCard.TipoCartaoLido.EMV_COM_CONTATO, saida.obtemTipoCartaoLido());
        assertEquals(Integer.valueOf(22), saida.obtemInformacaoTabelaAIDs().get(0).obtemListaRegistrosAID().getListaIndiceAdquirente().get(0));
        assertEquals(Integer.valueOf(3), saida.obtemInformacaoTabelaAIDs().get(0).obtemListaRegistrosAID().getListaIndiceRegistro().get(0));
        assertEquals(trilha2, saida.obtemDadosCartao().obtemTrilha2());
        assertEquals("5413330089010434", saida.obtemDadosCartao().obtemPan());
        assertEquals(1, saida.obtemDadosCartao().obtemPanSequenceNumber());
        // The name comes back with its padding, so the parser does not trim it.
        assertEquals("MASTERCARD      ", saida.obtemDadosCartao().obtemNomeAplicacao());
    }

    @Test
    public void respostaGoOnChipOnlineComPinOnline() {
        String emv = "9F2608A1B2C3D4E5F60718";
        // The 6-character prefix is followed by the 16-character PIN block, the 20-character KSN
        // and a 3-digit length, 011, which matches the 22 hex characters of emv counted as byte
        // pairs.
        String resposta = "200001" + "0123456789ABCDEF" + "FFFF9876543210E00001" + "011" + emv;

        SaidaComandoGoOnChip saida = GOCHelper.goOnChipResp(resposta, new SaidaComandoGoOnChip());

        assertEquals(SaidaComandoGoOnChip.ResultadoProcessamentoEMV.TRANSACAO_REQUER_APROVACAO_ONLINE, saida.obtemResultadoProcessamentoEMV());
        assertEquals(SaidaComandoGoOnChip.ModoCapturaPIN.PIN_DEVE_SER_VERIFICADO_ONLINE, saida.obtemModoCapturaPIN());
        assertEquals("0123456789ABCDEF", new String(saida.obtemPinCriptografado()));
        assertEquals("FFFF9876543210E00001", new String(saida.obtemKsn()));
        assertEquals(emv, new String(saida.obtemDadosEMV()));
    }

    @Test
    public void respostaGoOnChipNegadaComPinOffline() {
        String resposta = "101000" + "0000000000000000" + "00000000000000000000" + "000";

        // The EMV length is 000, so no EMV data is set; one extra character follows the response.
        SaidaComandoGoOnChip saida = GOCHelper.goOnChipResp(resposta + " ", new SaidaComandoGoOnChip());

        assertEquals(SaidaComandoGoOnChip.ResultadoProcessamentoEMV.TRANSACAO_NEGADA_OFFLINE, saida.obtemResultadoProcessamentoEMV());
        assertEquals(SaidaComandoGoOnChip.ModoCapturaPIN.PIN_VERIFICADO_OFFLINE, saida.obtemModoCapturaPIN());
        assertNull(saida.obtemDadosEMV());
        // The full response is 45 characters (6 + 16 + 20 + 3). Cut to 40, it ends inside the KSN,
        // and the parser returns null instead of an output.
        assertNull(GOCHelper.goOnChipResp(resposta.substring(0, 40), new SaidaComandoGoOnChip()));
    }
}
