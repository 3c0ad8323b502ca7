package br.com.talrezo.bibliotecapinpad.conversoresEntradaSaida;

/**
 * Partes da entrada de um comando: os dados do comando e a lista de tags EMV pedidas.
 */
public enum Inputs {
    INPUT,
    TAGS_EMV
}
