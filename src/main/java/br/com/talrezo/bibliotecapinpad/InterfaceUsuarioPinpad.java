package br.com.talrezo.bibliotecapinpad;

import br.com.talrezo.bibliotecapinpad.definicoes.LedsContactless;
import br.com.talrezo.bibliotecapinpad.definicoes.Menu;
import br.com.talrezo.bibliotecapinpad.definicoes.NotificacaoCapturaPin;
import br.com.talrezo.bibliotecapinpad.definicoes.TipoNotificacao;

/**
 * Esta interface deve ser implementada para receber eventos de mudancas de estados dados pelo PINPAD
 */
public interface InterfaceUsuarioPinpad
{
	/**
	 * Metodo que recebe todas as notificacoes do PINPAD para ser mostrada para o usuario
	 * @param mensagemNotificacao mensagem da notificacao
	 * @param tipoNotificacao tipo de notificacao
	 * 
	 * */
	void mensagemNotificacao(String mensagemNotificacao, TipoNotificacao tipoNotificacao);
	
	/**
	 * Metodo que recebe as notificacoes das etapas da captura do pin
	 * @param notificacaoCapturaPin notificacao da captura do PIN
	 * 
	 * */
	void notificacaoCapturaPin(NotificacaoCapturaPin notificacaoCapturaPin);
	
	/**
	 * Callback caso seja chamado o objeto {@link AcessoDiretoPinpad}
	 * @param menu tipo do menu
	 *
	 * @see AcessoDiretoPinpad
	 * 
	 * */
	void menu(Menu menu);
	
	/**
	 * Callback caso seja chamado o objeto {@link AcessoDiretoPinpad}
	 * @param ledsContactless leds a serem mostrados
	 *
	 * @see AcessoDiretoPinpad
	 * 
	 * */
	void ledsProcessamentoContactless(LedsContactless ledsContactless);
}
