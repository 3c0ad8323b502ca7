/*
 * Holds the card-transaction state that several parts of the app share: the result of a get-card
 * command, a lazily built open command, and a pinpad UI callback. Callers reach one shared object
 * through getInstance and can swap or discard it with setInstance or reset. The open command's UI
 * listener looks up pinpadCallback each time an event arrives, so a callback can be registered
 * before or after the open command is built.
 */
package br.com.ralvelio.a900.singletons;

import br.com.talrezo.bibliotecapinpad.InterfaceUsuarioPinpad;
import br.com.talrezo.bibliotecapinpad.definicoes.LedsContactless;
import br.com.talrezo.bibliotecapinpad.definicoes.Menu;
import br.com.talrezo.bibliotecapinpad.definicoes.NotificacaoCapturaPin;
import br.com.talrezo.bibliotecapinpad.definicoes.TipoNotificacao;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoOpen;
import br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoGetCard;

public class CardTransactionSingleton {

        private SaidaComandoGetCard getCardCommandResult;
        private EntradaComandoOpen openCommand;
        /**
         * May be null; while it is, the open command's listener drops every pinpad UI event.
         */
        private InterfaceUsuarioPinpad pinpadCallback;

        private static CardTransactionSingleton instance;

        /**
         * Builds the instance on first call. After reset, or after setInstance(null), the next
         * call builds a new one whose fields all start as null.
         */
        public static CardTransactionSingleton getInstance() {
            if (instance == null) {
                instance = new CardTransactionSingleton();
            }
            return instance;
        }

        public static void reset() {
            instance = null;
        }

        /**
         * Replaces the shared object that later getInstance calls return. Passing null has the
         * same effect as reset.
         */
        public static void setInstance(CardTransactionSingleton instance) {
            CardTransactionSingleton.instance = instance;
        }

        public SaidaComandoGetCard getGetCardCommandResult() {
            return getCardCommandResult;
        }

        /**
         * Builds the open command once and caches it, so every later call returns the same object
         * until setOpenCommand replaces it.
         */
        public EntradaComandoOpen getOpenCommand() {
            if (openCommand == null) {
                // Forwards pinpad UI events to the currently registered callback, if any
                openCommand = new EntradaComandoOpen(new InterfaceUsuarioPinpad() {
                    @Override
                    public void ledsProcessamentoContactless(LedsContactless contactless) {
                        if (pinpadCallback != null) {
                            pinpadCallback.ledsProcessamentoContactless(contactless);
                        }
                    }

                    @Override
                    public void mensagemNotificacao(String mensagem, TipoNotificacao notificacao) {
                        if (pinpadCallback != null) {
                            pinpadCallback.mensagemNotificacao(mensagem, notificacao);
                        }
                    }

                    @Override
                    public void menu(Menu menu) {
                        if (pinpadCallback != null) {
                            pinpadCallback.menu(menu);
                        }
                    }

                    @Override
                    public void notificacaoCapturaPin(NotificacaoCapturaPin pin) {
                        if (pinpadCallback != null) {
                            pinpadCallback.notificacaoCapturaPin(pin);
                        }
                    }
                });
            }
            return openCommand;
        }

        public InterfaceUsuarioPinpad getPinpadCallback() {
            return pinpadCallback;
        }

        public void setGetCardCommandResult(SaidaComandoGetCard getCardCommandResult) {
            this.getCardCommandResult = getCardCommandResult;
        }

        /**
         * Setting null makes the next getOpenCommand build a fresh forwarding command.
         */
        public void setOpenCommand(EntradaComandoOpen openCommand) {
            this.openCommand = openCommand;
        }

        public void setPinpadCallback(InterfaceUsuarioPinpad pinpadCallback) {
            this.pinpadCallback = pinpadCallback;
        }
    }
