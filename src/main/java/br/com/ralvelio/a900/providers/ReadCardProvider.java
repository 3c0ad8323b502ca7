/*
 * Drives one card read on the pinpad and reports the outcome through a caller-supplied
 * ReadCardCallback. startReadCard loads session, table version and reading parameters, resets the
 * shared CardTransactionSingleton and opens the pinpad; a successful open starts a check-event
 * wait for swipe, chip insertion or contactless tap. Swiped cards are validated here, while chip
 * and contactless cards go on to a get-card command handled by ReadCardProviderGetCardCallback.
 * Every error path aborts and closes the pinpad before notifying the callback, and the interrupt
 * overloads let the caller cancel at any point.
 */
package br.com.ralvelio.a900.providers;

import android.content.Context;
import android.util.Log;

import br.com.ralvelio.a900.callbacks.ReadCardCallback;
import br.com.ralvelio.a900.enums.CaptureType;
import br.com.ralvelio.a900.enums.CardReadingErrorType;
import br.com.ralvelio.a900.enums.Error;
import br.com.ralvelio.a900.internal.dataaccess.entities.BinProductEntity;
import br.com.ralvelio.a900.internal.dataaccess.entities.ProductParametersEntity;
import br.com.ralvelio.a900.internal.dataaccess.entities.SessionEntity;
import br.com.ralvelio.a900.internal.dataaccess.helpers.BinProductDbHelper;
import br.com.ralvelio.a900.internal.exceptions.CardValidationException;
import br.com.ralvelio.a900.internal.helpers.BinProductHelper;
import br.com.ralvelio.a900.internal.singletons.ParametersSingleton;
import br.com.ralvelio.a900.root.RalvelioSdk;
import br.com.ralvelio.a900.root.RalvelioSdkException;
import br.com.ralvelio.a900.singletons.CardTransactionSingleton;
import br.com.ralvelio.a900.util.Utilities;
import br.com.ralvelio.a900.vo.CardData;
import br.com.talrezo.bibliotecapinpad.AcessoFuncoesPinpad;
import br.com.talrezo.bibliotecapinpad.InterfaceUsuarioPinpad;
import br.com.talrezo.bibliotecapinpad.definicoes.LedsContactless;
import br.com.talrezo.bibliotecapinpad.definicoes.Menu;
import br.com.talrezo.bibliotecapinpad.definicoes.NotificacaoCapturaPin;
import br.com.talrezo.bibliotecapinpad.definicoes.TipoNotificacao;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoCheckEvent;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoClose;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoGetCard;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoOpen;
import br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoCheckEvent;
import br.com.talrezo.bibliotecapinpad.saidas.SaidaComandoGetCard;
import br.com.talrezo.ppcompandroid.PPCompDevice;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Provider para leitura do cartao (efetuar um pagamento).
 */
public class ReadCardProvider {

	/**
	 * Log tag used by the pinpad notification logging in CallbackInterfacePinpad.
	 */
	private static final String TAG = "PinbankPaxA920";

	/**
	 * Open command taken from CardTransactionSingleton; while non-null, error and interrupt paths
	 * abort and close the pinpad before reporting, otherwise they report at once.
	 */
	private EntradaComandoOpen openCommand;

	private SessionEntity session;

	private String tablesVersion;

	private Context context;

	private ReadCardCallback callback;
	
	/**
	 * Set only when a read succeeds; the no-argument interrupt() then reports without aborting or
	 * closing the pinpad.
	 */
	private boolean cardReadSuccess;
	
	/**
	 * Reset by startReadCard and set by each interrupt overload, so a non-OK check-event result
	 * caused by the abort is not also reported as a read error.
	 */
	boolean operationCancelled;
	
	/**
	 * From the general parameters; decides whether the check event also waits for a contactless
	 * tap.
	 */
	private boolean isContactlessEnabled;
	
	/**
	 * Starts from the general parameters and can only be switched to true by a product parameter
	 * for the card's BIN.
	 */
	boolean isMagneticStripeAllowedForEmvChipCard;

	AcessoFuncoesPinpad device;

	boolean expiredTablesLoaded;
	
	/**
	 * Application menu last sent by the pinpad, kept so the caller's choice can be sent back
	 * through its menu callback.
	 */
	private Menu multiApplicationCardMenu;

	/**
	 * Construtor
	 */
	public ReadCardProvider() {
		// The pinpad handle is taken once from the SDK singleton and reused for every command this
		// provider sends.
		this.device = RalvelioSdk.getInstance().getDevice();
	}

	/**
	 * Inicia a leitura do cartao
	 * 
	 * @param context
	 *            Contexto da Activity chamadora
	 * @throws RalvelioSdkException
	 *             Excecao (mensagem) em caso de demais erros
	 */
	public void startReadCard(Context context) throws RalvelioSdkException {

		// Stored for the BIN lookup helpers, which run later on asynchronous pinpad callbacks.
		this.context = context;

		// Reading runs only when the calling context's package name matches this value, ignoring
		// case; any other package gets an exception.
		if (context.getPackageName().equalsIgnoreCase("br.com.ralvelio.pinbankpos")) {
			// setCallback must be called first, because every result, including early errors, goes
			// through the callback.
			if (callback == null) {
				throw new RalvelioSdkException("Callback n\u00e3o setado no provider.");
			}

			this.session = RalvelioSdk.getInstance().getSession(context);
			this.tablesVersion = RalvelioSdk.getInstance().getTablesVersion(context);
			// Both reading flags are reloaded on each start, so a product override from an earlier
			// read does not carry over.
			this.isContactlessEnabled = ParametersSingleton.getInstance().getGeneralParameters(context).isContactlessAllowed();
			this.isMagneticStripeAllowedForEmvChipCard = ParametersSingleton.getInstance().getGeneralParameters(context).isMagneticStripeAllowedForEmvChipCard(); 
			this.operationCancelled = false;

			// The session is checked after the other values are loaded; it supplies the acquirer
			// index for the get-card command.
			if (this.session == null) {
				throw new RalvelioSdkException("N\u00e3o foi poss\u00edvel iniciar processo de leitura do cart\u00e3o, sess\u00e3o n\u00e3o encontrada."); 
			}

			try {
				// Clears state from any previous transaction before this read installs its own
				// pinpad UI callback.
				CardTransactionSingleton.reset();

				CardTransactionSingleton cardTransaction = CardTransactionSingleton.getInstance();
				cardTransaction.setPinpadCallback(new CallbackInterfacePinpad());

				this.openCommand = cardTransaction.getOpenCommand();

				// Open is asynchronous: only an OK result continues to the check event, and any
				// other result is reported as an internal error.
				this.device.open(this.openCommand, new EntradaComandoOpen.OpenCallback() {
					@Override
					public void comandoOpenEncerrado(br.com.talrezo.bibliotecapinpad.definicoes.CodigosRetorno retorno) {
						if (retorno == br.com.talrezo.bibliotecapinpad.definicoes.CodigosRetorno.OK) {
							try {
								callBcCheckEventProcessing(context);
							} catch (Throwable t) {
								t.printStackTrace();
								closeAndCallError(br.com.ralvelio.a900.enums.Error.INTERNAL_ERROR,
										"Erro interno no processamento da solicita\u00e7\u00e3o.");
							}
						} else {
							closeAndCallError(br.com.ralvelio.a900.enums.Error.INTERNAL_ERROR,
									"Erro interno no processamento da solicita\u00e7\u00e3o.");
						}
					}
				});

			} catch (Throwable t) {
				// Also covers failures of the open call itself; openCommand is already set by
				// then, so closeAndCallError aborts and closes.
				t.printStackTrace();
				closeAndCallError(Error.INTERNAL_ERROR, "Erro interno no processamento da solicita\u00e7\u00e3o.");
			}
		} else {
			throw new RalvelioSdkException("Utiliza\u00e7\u00e3o do m\u00e9todo depreciada.");
		}
	}

	/**
	 * Efetua o checkEvent para tratar a insercao/passagem/aproximacao do cartao.
	 *
	 * @param context Contexto.
	 */
	private void callBcCheckEventProcessing(final Context context) {
		try {
			// Chip insertion and swipe are always watched; contactless is added only when it is
			// enabled.
			List<EntradaComandoCheckEvent.Eventos> eventList = new ArrayList<EntradaComandoCheckEvent.Eventos>();
			eventList.add(EntradaComandoCheckEvent.Eventos.VERIFICA_INSERCAO_ICC);
			eventList.add(EntradaComandoCheckEvent.Eventos.VERIFICA_PASSAGEM_CARTAO_MAGNETICO);
			if (this.isContactlessEnabled)
				eventList.add(EntradaComandoCheckEvent.Eventos.VERIFICA_APROXIMACAO_CTLS);

			EntradaComandoCheckEvent commandCheckEvent = new EntradaComandoCheckEvent(eventList);

			this.device.checkEvent(commandCheckEvent, new EntradaComandoCheckEvent.CheckEventCallback() {
				@Override
				public void eventoRecebido(SaidaComandoCheckEvent result) {

					try {
						if (result.obtemResultadoOperacao() == br.com.talrezo.bibliotecapinpad.definicoes.CodigosRetorno.OK) {

							// A swipe is resolved here and needs no get-card command.
							if (result.obtemEventoOcorrido() == SaidaComandoCheckEvent.EventoOcorrido.CARTAO_MAG_LIDO) {

								callback.onStartReadingCard();

								SaidaComandoGetCard.DadosCartao cardDataReaded = result.obtemDadosCartao();

								// Track 2 is required. A swipe whose track 2 is empty or missing
								// is reported as a fallback reading error.
								if (cardDataReaded != null && !Utilities.STRINGS.isNullOrEmpty(cardDataReaded.obtemTrilha2())) {
									final CardData cardData = new CardData(context, cardDataReaded.obtemTrilha1(), cardDataReaded.obtemTrilha2(),
											cardDataReaded.obtemTrilha3(), CaptureType.MAGNETIC_STRIPE);

									// Primeiro descobre qual o produto de cartao para habilitar ou nao a leitura daqui.
									updateTransactionParametersFromProductParameter(cardData.getPan());
									
									// A swipe is accepted for a non-chip card, or for a chip card
									// when swiping is allowed; otherwise the cardholder is told to
									// use the chip.
									if (!cardData.isEmvCard() || isMagneticStripeAllowedForEmvChipCard) {
										closeAndCallCardDataReadingSuccess(cardData);
									} else {
										closeAndCallCardReadingError(CardReadingErrorType.MAGNETIC_STRIPE_ATTEMPT_WITH_CHIP);
									}
									
								} else {
									closeAndCallCardReadingError(CardReadingErrorType.MAGSTRIPE_FALLBACK);
								}
								
							} else if (result.obtemEventoOcorrido() == SaidaComandoCheckEvent.EventoOcorrido.CARTAO_ICC_INSERIDO
									|| result.obtemEventoOcorrido() == SaidaComandoCheckEvent.EventoOcorrido.CARTAO_CTLS_DETECTADO) {
								callBcGetCardProcessing(context);
							}
						} else if (!operationCancelled) {
							closeAndCallError(Error.ERROR_READING_CARD_DATA, "Erro interno no processamento da leitura do cart\u00e3o.");
						}
					} catch (CardValidationException e) {
						// The validation message reaches the caller unchanged instead of the
						// generic reading error text.
						closeAndCallError(br.com.ralvelio.a900.enums.Error.ERROR_READING_CARD_DATA, e.getMessage());
					} catch (Throwable t) {
						t.printStackTrace();
						closeAndCallError(Error.ERROR_READING_CARD_DATA, "Erro interno no processamento da leitura do cart\u00e3o.");
					}
				}
			});
		} catch (Throwable t) {
			t.printStackTrace();
			closeAndCallError(Error.ERROR_READING_CARD_DATA, "Erro interno no processamento da leitura do cart\u00e3o.");
		}
	}

	/**
	 * Efetua a chamada ao bc.GetCard.
	 *
	 * @param context
	 *            Contexto.
	 */
	final void callBcGetCardProcessing(final Context context) {
		try {
			this.callback.onStartReadingCard();

			// The command is built from the current time, the session's acquirer index and the
			// tables version loaded at start.
			EntradaComandoGetCard.Builder builder = new EntradaComandoGetCard.Builder(new Date());
			builder.informaIndiceAdquirente(this.session.getAcquirerId());
			builder.informaTimestamp(this.tablesVersion);

			List<Integer> listaApps = new ArrayList<Integer>();
			// A single fixed application-type value is sent as the application-type list.
			listaApps.add(99);
			builder.informaTipoAplicacao(listaApps);

			// The get-card result is handled by a separate callback class built with this provider
			// and the context.
			this.device.getCard(builder.build(), new ReadCardProviderGetCardCallback(this, context));
		} catch (Throwable t) {
			t.printStackTrace();
			closeAndCallError(Error.ERROR_READING_CARD_DATA, "Erro interno no processamento da leitura do cart\u00e3o.");
		}
	}

	/**
	 * Mapeia os parametros de transacao a partir dos parametros de produto.
	 * 
	 * @param pan PAN.
	 */
	final void updateTransactionParametersFromProductParameter(final String pan) { 
		// PANs shorter than ten digits skip the lookup. For example, PAN 4111111111111111 gives
		// BIN 4111111111; a non-numeric prefix makes parseLong throw.
		if (pan != null && pan.length() >= 10) {
			long bin = Long.parseLong(pan.substring(0, 10));

			BinProductDbHelper binDbHelper = new BinProductDbHelper(this.context);

			BinProductEntity binProduct = binDbHelper.selectByBin(bin);

			if (binProduct != null) {
				BinProductHelper binProductHelper = new BinProductHelper(this.context);
				ArrayList<ProductParametersEntity> productParameters = binProductHelper.getProductParameters(binProduct);

				if (productParameters != null) {
					// The flag is only ever set to true here and the loop stops at the first
					// product that allows it; a missing BIN or parameter list leaves it unchanged.
					for (ProductParametersEntity parameter : productParameters) {
						if (parameter.isMagneticStripeAllowedForEmvChipCard()){
							this.isMagneticStripeAllowedForEmvChipCard = true;
							
							break;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Interrompe o processo de leitura do cartao.
	 * 
	 * @param obj
	 *            Objeto utilizado como parametro no callback do onInterrupted.
	 */
	public void interrupt(Object obj) {
		// With no open command there is nothing to abort, so the caller is notified at once.
		if (this.openCommand != null) {
			this.device.abort();
			this.operationCancelled = true;

			Log.i("PinbankPaxA920", "ABORT OK");

			// The caller is notified only after close completes, and openCommand is cleared so
			// later error paths skip abort and close.
			EntradaComandoClose closeCommand = new EntradaComandoClose() {
				public void comandoCloseEncerrado() {
					Log.i("PinbankPaxA920", "CLOSE OK");
					ReadCardProvider.this.callback.onInterrupted(obj);
					ReadCardProvider.this.openCommand = null;
				}
			};

			this.device.close(closeCommand);
		} else {
			this.callback.onInterrupted(obj);
		}
	}

	/**
	 * Interrompe o processo de leitura do cartao.
	 */
	public void interrupt() {
		// After a successful read the pinpad is neither aborted nor closed; the caller is just
		// notified.
		if (this.openCommand != null && !this.cardReadSuccess) {
			this.device.abort();
			this.operationCancelled = true;

			Log.i("PinbankPaxA920", "ABORT OK");

			EntradaComandoClose closeCommand = new EntradaComandoClose() {
				public void comandoCloseEncerrado() {
					Log.i("PinbankPaxA920", "CLOSE OK");

					ReadCardProvider.this.callback.onInterrupted();
					ReadCardProvider.this.openCommand = null;
				}
			};

			this.device.close(closeCommand);
		} else {
			this.callback.onInterrupted();
		}
	}

	/**
	 * Interrompe o processo de leitura do cartao.
	 * 
	 * @param code
	 *            Codigo utilizado como parametro no callback do onInterrupted.
	 */
	public void interrupt(int code) {
		if (this.openCommand != null) {
			// Forca o abort diretamente no PPComp.
			PPCompDevice.getPPCompAndroid().PP_Abort();

			this.operationCancelled = true;

			Log.i("PinbankPaxA920", "ABORT OK");

			EntradaComandoClose closeCommand = new EntradaComandoClose() {
				public void comandoCloseEncerrado() {
					Log.i("PinbankPaxA920", "CLOSE OK");
					ReadCardProvider.this.callback.onInterrupted(code);
					ReadCardProvider.this.openCommand = null;
				}
			};

			this.device.close(closeCommand);
		} else {
			this.callback.onInterrupted(code);
		}
	}

	/**
	 * Marca a leitura como concluida e dispara o sucesso no callback.
	 * 
	 * @param cardData
	 *            Dados do cartao lido.
	 */
	final void closeAndCallCardDataReadingSuccess(CardData cardData) {
		// Unlike the error paths, success neither aborts nor closes the pinpad.
		this.cardReadSuccess = true;

		this.callback.onSuccess(cardData);
	}
	
	/**
	 * Chama o metodo close e dispara o erro no callback.
	 * 
	 * @param error
	 *            Erro ao ocorrer.
	 * @param message
	 *            Mensagem a ser passada no callback.
	 */
	public void closeAndCallError(Error error, String message) {
		if (this.openCommand != null) {
			// Abort first so any pending command ends, then close; the error is delivered from the
			// close completion.
			this.device.abort();

			Log.i("PinbankPaxA920", "ABORT OK");

			EntradaComandoClose closeCommand = new EntradaComandoClose() {
				public void comandoCloseEncerrado() {
					Log.i("PinbankPaxA920", "CLOSE OK");
					ReadCardProvider.this.callback.onError(error, message);
				}
			};

			this.device.close(closeCommand);
		} else {
			this.callback.onError(error, message);
		}
	}
	
	/**
	 * Chama o metodo close e dispara o erro no callback.
	 * 
	 * @param errorType Erro de leitura do cartao.
	 */
	final void closeAndCallCardReadingError(final CardReadingErrorType errorType) {
		if (this.openCommand != null) {
			// Same abort-then-close order as closeAndCallError, but reports a typed reading error
			// instead of an error with a message.
			this.device.abort();

			Log.i("PinbankPaxA920", "ABORT OK");

			EntradaComandoClose closeCommand = new EntradaComandoClose() {
				public void comandoCloseEncerrado() {
					Log.i("PinbankPaxA920", "CLOSE OK");
					ReadCardProvider.this.callback.onCardReadingError(errorType);
				}
			};

			this.device.close(closeCommand);
		} else {
			this.callback.onCardReadingError(errorType);
		}
	}

	/**
	 * @param callback
	 *            the callback to set
	 */
	public void setCallback(ReadCardCallback callback) {
		this.callback = callback;
	}
	
	/**
	 * Pinpad user-interface callback installed in CardTransactionSingleton at start; it logs
	 * notifications and forwards application menus to the caller.
	 */
	private class CallbackInterfacePinpad implements InterfaceUsuarioPinpad {
		public void notificacaoCapturaPin(NotificacaoCapturaPin notificaocaoCapturaPin) {
			// Nao necessario.
		}

		public void ledsProcessamentoContactless(LedsContactless ledsProcessamento) {
			// Nao necessario.
		}

		public void mensagemNotificacao(String mensagem, TipoNotificacao tipoNotificacao) {
			// Whitespace runs are collapsed for logging, so "  PLEASE   WAIT " is logged as
			// "PLEASE WAIT".
			Log.i(TAG, "Notificacao: " + mensagem.trim().replaceAll("\\s+", " "));
			Log.i(TAG, "Tipo Notificacao: " + tipoNotificacao.toString());
		}

		public void menu(Menu menuAplicacao) {
			// The menu is kept so informMultiApplicationCardSelectedItem can answer it once the
			// caller picks an option.
			multiApplicationCardMenu = menuAplicacao;
			
			callback.multiApplicationCardMenu(multiApplicationCardMenu.obtemOpcoesMenu());
		}
	}
	
	/**
	 * Call only after the callback has received a menu; before that the stored menu is null. The
	 * position is passed to the pinpad unchanged.
	 */
	public void informMultiApplicationCardSelectedItem(int itemPosition) {
		Menu.MenuCallback menuCallback = this.multiApplicationCardMenu.obtemMenuCallback();
		
		// A menu with no callback drops the selection silently.
		if (menuCallback != null) {
			menuCallback.informaOpcaoSelecionada(itemPosition);
		}
	}
	
}
