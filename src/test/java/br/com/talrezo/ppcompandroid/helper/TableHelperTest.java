/*
 * Checks that TableHelper rebuilds host AID and CAPK records from TabelasTeste's parsed tables,
 * and that it builds the TLI record from an acquirer number and a timestamp.
 */
package br.com.talrezo.ppcompandroid.helper;

import static org.junit.Assert.assertEquals;

import br.com.talrezo.ppcompandroid.TabelasTeste;

import org.junit.Test;

/** Os registros TLR montados para o pinpad seguem o layout ABECS que o SDK recebe do host. */
public class TableHelperTest {

    @Test
    public void registroAidRefazORegistroDoHostComAPosicaoDaCarga() {
        String registro = TabelasTeste.AID_MASTERCARD;

        String montado = new TableHelper().montaTabelaAid(TabelasTeste.tabelaAid(registro), 3);

        // The load position replaces characters 6–7 of the host record: with position 3, the
        // result is "01", the first six characters, "03", then everything from character 8.
        assertEquals("01" + registro.substring(0, 6) + "03" + registro.substring(8), montado);
    }

    @Test
    public void registroCapkRefazORegistroDoHost() {
        String registro = TabelasTeste.CAPK_VISA_07;

        String montado = new TableHelper().montaTabelaCapk(TabelasTeste.tabelaCapk(registro), 1);

        assertEquals("01" + registro, montado);
    }

    @Test
    public void tliLevaAdquirenteETimestamp() {
        // The result is the acquirer 22 as two digits followed by the timestamp string, unchanged.
        assertEquals("222025061501", new TableHelper().montaTLI(22, "2025061501"));
    }
}
