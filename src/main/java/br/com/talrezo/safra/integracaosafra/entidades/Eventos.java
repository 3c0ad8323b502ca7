package br.com.talrezo.safra.integracaosafra.entidades;

/**
 * Enum de eventos.
 */
public enum Eventos {
    /**
     * Operação selecionada pela automação via menu.
     */
    @Deprecated
    OPERACAO_MENU(0x01),

    /**
     * Operação selecionada pela automação via atalho.
     */
    @Deprecated
    OPERACAO_ATALHO(0x02),

    /**
     * Operação digitada pela automação (contactless ou manual).
     */
    @Deprecated
    OPERACAO_INSERCAO(0x03),

    /**
     * Operação selecionado pela automação e com cartão inserido via magnetica.
     */
    @Deprecated
    OPERACAO_MAGNETICO(0x04),

    /**
     * Operação selecionado pela automação e com cartão inserido via ctls.
     */
    @Deprecated
    OPERACAO_CTLS(0x05),

    /**
     * Removendo cartão.
     */
    @Deprecated
    OPERACAO_NONE(0x06),

    /**
     * Solicita transação ao cliente.
     */
    REQUEST_TRANSACT(0x07),

    /**
     * Solicita eventos.
     */
    @Deprecated
    REQUEST_EVENTS(0x08),

    /**
     * Versão.
     */
    @Deprecated
    REQUEST_VERSION(0x09),

    /**
     * Imprimir comprovante.
     */
    PRINT_RECEIPT(0x0A),

    /**
     * Solicitar venda exclusiva.
     */
    REQUEST_EXCLUSIVE_SALE(0x0B),

    /**
     * Solicitar leitura NFC mifare.
     */
    READ_NFC_MIFARE_CARD(0x0C),

    /**
     * Solicita escrita NFC mifare.
     */
    WRITE_NFC_MIFARE_CARD(0x0D),

    /**
     * Solicita o cancelamento da impressão.
     */
    CANCEL_PRINT(0x0E),
    /**
     * Codes must stay unique, because valueOf returns the first constant whose code matches.
     */
    ;

    private final int value;

    Eventos(int value) {
        this.value = value;
    }

    /**
     * Obtem o evento a partir do código numérico.
     * @param eventoId Código do evento.
     * @return Enum, ou null caso o código não exista.
     */
    public static Eventos valueOf(int eventoId) {
        // Linear scan over all constants, deprecated ones included. This int overload sits beside
        // the compiler-generated valueOf(String), which looks up by name instead.
        for (Eventos evento : Eventos.values()) {
            if (evento.value == eventoId)
                return evento;
        }
        // Unknown codes yield null rather than an exception, so callers must check the result.
        return null;
    }
}
