/*
 * Runs DeviceFuncoes through the calls the SDK makes, against PPCompAndroid's card simulation:
 * open, table load, check event, get card, abort and close. Each device call reports through a
 * lambda that fills an AtomicReference, and espera polls it while idling the main looper.
 * PPCompAndroid's card is static state shared across tests, so the test that changes it relies on
 * the @After method to put the default back.
 */
package br.com.talrezo.ppcompandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import br.com.talrezo.bibliotecapinpad.InterfaceUsuarioPinpad;
import br.com.talrezo.bibliotecapinpad.definicoes.CodigosRetorno;
import br.com.talrezo.bibliotecapinpad.definicoes.LedsContactless;
import br.com.talrezo.bibliotecapinpad.definicoes.Menu;
import br.com.talrezo.bibliotecapinpad.definicoes.NotificacaoCapturaPin;
import br.com.talrezo.bibliotecapinpad.definicoes.TipoNotificacao;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoCheckEvent;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoClose;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoGetCard;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoOpen;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoTableLoad;
import br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoCheckEvent;
import br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoGetCard;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

/** DeviceFuncoes dirigido como o SDK faz (LoadTablesProvider e ReadCardProvider), com o pinpad do terminal. */
@RunWith(RobolectricTestRunner.class)
public class DeviceFuncoesTest {
    /**
     * The same timestamp goes to both tableLoad and getCard.
     */
    private static final String TIMESTAMP = "2025061501";

    /**
     * A new DeviceFuncoes for each test, since JUnit creates a test instance per method.
     */
    private final DeviceFuncoes device = new DeviceFuncoes();

    @After
    public void cartaoPadrao() {
        // Puts back the default track 2 and AID after every test, including the one that sets a
        // null AID.
        PPCompAndroid.setCard(PPCompAndroid.DEFAULT_TRACK2, PPCompAndroid.DEFAULT_AID);
    }

    /**
     * Polls at most 500 times with 10 ms sleeps, about 5 s. On timeout it returns null instead of
     * failing, so the caller's assertion or dereference fails then.
     */
    private static <T> T espera(AtomicReference<T> resultado) throws InterruptedException {
        for (int i = 0; i < 500 && resultado.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return resultado.get();
    }

    private void abre() throws InterruptedException {
        AtomicReference<CodigosRetorno> open = new AtomicReference<>();
        // The UI interface passed in ignores every notification, so the open has no screen to
        // drive.
        device.open(new EntradaComandoOpen(new InterfaceSemTela()), open::set);
        assertEquals(CodigosRetorno.OK, espera(open));
    }

    private void fecha() throws InterruptedException {
        AtomicReference<Boolean> fechado = new AtomicReference<>();
        // comandoCloseEncerrado is the only signal that the close finished; espera waits for it.
        device.close(new EntradaComandoClose() {
            @Override
            public void comandoCloseEncerrado() {
                fechado.set(true);
            }
        });
        assertNotNull(espera(fechado));
    }

    @Test
    public void cargaDeTabelasEleituraDoCartaoChip() throws InterruptedException {
        abre();
        AtomicReference<CodigosRetorno> carga = new AtomicReference<>();
        // Loads, for acquirer 22, three AID tables and one CAPK table built by TabelasTeste the
        // way the SDK builds them; the last argument is null.
        device.tableLoad(new EntradaComandoTableLoad(22, TIMESTAMP,
                Arrays.asList(TabelasTeste.tabelaAid(TabelasTeste.AID_MASTERCARD_D076), TabelasTeste.tabelaAid(TabelasTeste.AID_VISA),
                        TabelasTeste.tabelaAid(TabelasTeste.AID_MASTERCARD)),
                Collections.singletonList(TabelasTeste.tabelaCapk(TabelasTeste.CAPK_VISA_07)), null), carga::set);
        assertEquals(CodigosRetorno.OK, espera(carga));

        AtomicReference<SaidaComandoCheckEvent> evento = new AtomicReference<>();
        // Waits for either a chip insertion or a magnetic swipe; with the default card the
        // simulation reports the chip.
        device.checkEvent(new EntradaComandoCheckEvent(Arrays.asList(EntradaComandoCheckEvent.Eventos.VERIFICA_INSERCAO_ICC,
                EntradaComandoCheckEvent.Eventos.VERIFICA_PASSAGEM_CARTAO_MAGNETICO)), evento::set);
        assertEquals(CodigosRetorno.OK, espera(evento).obtemResultadoOperacao());
        assertEquals(SaidaComandoCheckEvent.EventoOcorrido.CARTAO_ICC_INSERIDO, evento.get().obtemEventoOcorrido());

        AtomicReference<SaidaComandoGetCard> cartao = new AtomicReference<>();
        // getCard gets acquirer 22, the load's timestamp and application type 99.
        device.getCard(new EntradaComandoGetCard.Builder(new Date()).informaIndiceAdquirente(22).informaTimestamp(TIMESTAMP)
                .informaTipoAplicacao(Collections.singletonList(99)).build(), cartao::set);
        SaidaComandoGetCard saida = espera(cartao);
        // The device is closed before the assertions, so a failed assertion does not leave it
        // open.
        fecha();

        assertEquals(CodigosRetorno.OK, saida.obtemResultadoOperacao());
        assertEquals(SaidaComandoGetCard.TipoCartaoLido.EMV_COM_CONTATO, saida.obtemTipoCartaoLido());
        assertEquals("5413330089010434", saida.obtemDadosCartao().obtemPan());
        assertEquals(PPCompAndroid.DEFAULT_TRACK2, saida.obtemDadosCartao().obtemTrilha2());
        EntradaComandoGetCard.ListaRegistrosAID registro = saida.obtemInformacaoTabelaAIDs().get(0).obtemListaRegistrosAID();
        assertEquals(Integer.valueOf(22), registro.getListaIndiceAdquirente().get(0));
        // The matched record is acquirer 22, record 3, from the tables loaded above.
        assertEquals(Integer.valueOf(3), registro.getListaIndiceRegistro().get(0));
    }

    @Test
    public void abortEncerraOCheckEventEmAndamento() throws InterruptedException {
        // The card's AID is null for this test only; cartaoPadrao restores it afterwards.
        PPCompAndroid.setCard(PPCompAndroid.DEFAULT_TRACK2, null);
        abre();
        AtomicReference<SaidaComandoCheckEvent> evento = new AtomicReference<>();
        device.checkEvent(new EntradaComandoCheckEvent(Collections.singletonList(
                EntradaComandoCheckEvent.Eventos.VERIFICA_INSERCAO_ICC)), evento::set);
        // abort is sent every 100 ms, up to 50 times, until the check event reports. The main
        // looper is idled between tries, so a result posted there is delivered.
        for (int i = 0; i < 50 && evento.get() == null; i++) {
            device.abort();
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The ended check event must report OPERACAO_CANCELADA rather than a card event.
        assertEquals(CodigosRetorno.OPERACAO_CANCELADA, espera(evento).obtemResultadoOperacao());
        fecha();
    }

    /**
     * Empty implementation: notifications, PIN capture prompts, menus and contactless LED changes
     * are all dropped.
     */
    private static class InterfaceSemTela implements InterfaceUsuarioPinpad {
        @Override
        public void mensagemNotificacao(String mensagemNotificacao, TipoNotificacao tipoNotificacao) {
        }

        @Override
        public void notificacaoCapturaPin(NotificacaoCapturaPin notificacaoCapturaPin) {
        }

        @Override
        public void menu(Menu menu) {
        }

        @Override
        public void ledsProcessamentoContactless(LedsContactless ledsContactless) {
        }
    }
}
