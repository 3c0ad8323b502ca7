package br.com.talrezo.bibliotecapinpad.definicoes;

/**
 * Tipo da mensagem que o pinpad pede para mostrar ao usuário.
 */
public enum TipoNotificacao {
    MENSAGEM_DISPLAY,
    MENSAGEM_NOTIFICACAO
}
