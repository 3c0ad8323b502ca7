/*
 * Bridges the PPCompAndroid listener callbacks to the InterfaceUsuarioPinpad installed with
 * setInterfacePinpad; DeviceSerial's constructor installs it on the shared instance. Display and
 * notification messages, PIN prompts, menus and contactless led states are each converted to the
 * library's types and forwarded. When no interface is set, each forwarding callback returns at
 * once; menu returns -1 in that case. menu blocks its calling thread until a choice arrives or the
 * configured timeout runs out.
 */
package br.com.talrezo.ppcompandroid;

import br.com.talrezo.bibliotecapinpad.InterfaceUsuarioPinpad;
import br.com.talrezo.bibliotecapinpad.definicoes.LedsContactless;
import br.com.talrezo.bibliotecapinpad.definicoes.Menu;
import br.com.talrezo.bibliotecapinpad.definicoes.NotificacaoCapturaPin;
import br.com.talrezo.bibliotecapinpad.definicoes.TipoNotificacao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Repassa as mensagens, a captura de PIN, os menus e os leds pedidos pelo pinpad para a interface do usuario.
 */
public class PPCompListener implements PPCompAndroid.IPPCompListener {
    /**
     * Single shared instance, created lazily under the class lock by getInstance.
     */
    private static PPCompListener instance;

    /**
     * Null until setInterfacePinpad is called; each callback that uses it checks for null first.
     */
    private InterfaceUsuarioPinpad interfaceUsuarioPinpad;

    public static synchronized PPCompListener getInstance() {
        if (instance == null) {
            instance = new PPCompListener();
        }
        return instance;
    }

    public void setInterfacePinpad(InterfaceUsuarioPinpad interfaceUsuarioPinpad) {
        this.interfaceUsuarioPinpad = interfaceUsuarioPinpad;
    }

    @Override
    public int message(String message, PPCompAndroid.MessageType messageType) {
        if (interfaceUsuarioPinpad == null) {
            return 0;
        }
        // Any other message type is dropped without being forwarded, but 0 is still returned.
        if (messageType == PPCompAndroid.MessageType.Display) {
            interfaceUsuarioPinpad.mensagemNotificacao(message, TipoNotificacao.MENSAGEM_DISPLAY);
        } else if (messageType == PPCompAndroid.MessageType.Notification) {
            interfaceUsuarioPinpad.mensagemNotificacao(message, TipoNotificacao.MENSAGEM_NOTIFICACAO);
        }
        return 0;
    }

    @Override
    public int pindata(String message, int count) {
        if (interfaceUsuarioPinpad != null) {
            // The pinpad's prompt text and its count are copied into a new NotificationCapturaPin
            // object, the count becoming the number of PIN digits reported to the interface.
            NotificacaoCapturaPin notificacao = new NotificacaoCapturaPin();
            notificacao.informaMensagemCapturaPin(message);
            notificacao.informaQuantidadeDigitosPin(count);
            interfaceUsuarioPinpad.notificacaoCapturaPin(notificacao);
        }
        return 0;
    }

    /*
    **    Mostra o menu e espera a escolha: devolve a opcao escolhida (a partir de 1), ou -1 se nao houve escolha
     */
    @Override
    public int menu(String title, String[] items, int count) {
        if (interfaceUsuarioPinpad == null) {
            return -1;
        }
        // The choice is held in a one-element array so the lambda can write to it. The latch lets
        // this thread wait until the interface calls the menu callback.
        final int[] opcao = {-1};
        final CountDownLatch escolha = new CountDownLatch(1);
        Menu menu = new Menu();
        menu.informaTituloMenu(title);
        menu.informaOpcoesMenu(new ArrayList<>(Arrays.asList(items)));
        menu.informaMenuCallback(opcaoSelecionada -> {
            opcao[0] = opcaoSelecionada;
            escolha.countDown();
        });
        // If the interface calls the callback before menu() returns, the latch is already at zero
        // and the await below returns at once.
        interfaceUsuarioPinpad.menu(menu);
        try {
            // Waits at most ped_funcao_timeout_ms milliseconds, read from the app resources. The
            // await result is ignored: on timeout opcao still holds -1, which is returned exactly
            // as if no choice had been made.
            escolha.await(PPCompDevice.getContext().getResources().getInteger(R.integer.ped_funcao_timeout_ms), TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // An interrupt during the wait also yields -1, the same as no choice.
            return -1;
        }
        return opcao[0];
    }

    @Override
    public int testCancel() {
        // Always returns 0; this listener never signals a cancel request to the pinpad.
        return 0;
    }

    @Override
    public int ledCallback(byte led) {
        if (interfaceUsuarioPinpad != null) {
            List<Integer> acesos = new ArrayList<>();
            // Walks single-bit masks from LED_AZUL up to LED_VERMELHO by doubling. Each mask whose
            // bit is set in led becomes one list entry, so a byte with two of those bits set
            // yields a two-element list.
            for (int bit = LedsContactless.LED_AZUL; bit <= LedsContactless.LED_VERMELHO; bit <<= 1) {
                if ((led & bit) != 0) {
                    acesos.add(bit);
                }
            }
            // Sends the full set of lit leds on every call, including an empty array when none are
            // on.
            interfaceUsuarioPinpad.ledsProcessamentoContactless(new LedsContactless(acesos.toArray(new Integer[0])));
        }
        return 0;
    }
}
