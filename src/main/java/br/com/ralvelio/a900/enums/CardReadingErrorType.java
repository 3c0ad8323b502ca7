/*
 * Codes card reading failures from 0 to 3, starting at zero; fromValue maps 0 to
 * MAGSTRIPE_FALLBACK and returns null for negative numbers or anything above 3.
 */
package br.com.ralvelio.a900.enums;

public enum CardReadingErrorType {
    MAGSTRIPE_FALLBACK(0),
    CHIP_FALLBACK(1),
    CONTACTLESS_FALLBACK(2),
    MAGNETIC_STRIPE_ATTEMPT_WITH_CHIP(3),
    ;

    public final int value;

    CardReadingErrorType(int value) {
        this.value = value;
    }

    public static CardReadingErrorType fromValue(int value) {
        for (CardReadingErrorType cardReaderBehaviorErrorType : CardReadingErrorType.values()) {
            if (cardReaderBehaviorErrorType.value == value) {
                return cardReaderBehaviorErrorType;
            }
        }
        return null;
    }
}
