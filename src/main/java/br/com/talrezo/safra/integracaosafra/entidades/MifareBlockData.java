package br.com.talrezo.safra.integracaosafra.entidades;

/**
 * Bloco de um cartão Mifare lido ou gravado por NFC (item de {@link NFCRequest}).
 */
public class MifareBlockData {
}
