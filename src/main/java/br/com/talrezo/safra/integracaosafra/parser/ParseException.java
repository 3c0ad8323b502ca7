package br.com.talrezo.safra.integracaosafra.parser;

/**
 * Erro ao montar ou ler uma mensagem JSON da integração.
 */
public class ParseException extends Exception {

    public ParseException(Throwable causa) {
        super(causa);
    }

    public ParseException(String mensagem, Throwable causa) {
        super(mensagem, causa);
    }
}
