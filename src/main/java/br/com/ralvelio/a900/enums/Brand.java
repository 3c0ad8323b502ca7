/*
 * Assigns integer codes to card brands and other payment schemes; codes 9 and 12 are unused, so
 * fromValue returns null for them.
 */
package br.com.ralvelio.a900.enums;

public enum Brand {
    VISA(1),
    MASTERCARD(2),
    DINERS(3),
    DISCOVER(4),
    ELO(5),
    AMEX(6),
    JCB(7),
    AURA(8),
    HIPERCARD(10),
    CABAL(11),
    COMPRE_MAX(13),
    /**
     * Shares code 13 with COMPRE_MAX, so fromValue(13) returns COMPRE_MAX, the constant declared
     * first, and never MAXXVAN.
     */
    MAXXVAN(13),
    GOOD_CARD(14),
    TICKET_LOG(15),
    REPOM(16),
    LECARD(17),
    SOROCRED(18),
    PIX(19),
    TECBAN_WITHDRAWAL(20),
    RALVELIO(99),
    ;

    public final int value;

    Brand(int value) {
        this.value = value;
    }

    public static Brand fromValue(int value) {
        for (Brand brand : Brand.values()) {
            if (brand.value == value) {
                return brand;
            }
        }
        return null;
    }
}
