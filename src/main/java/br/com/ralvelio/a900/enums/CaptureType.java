/*
 * Codes the ways a card or payment is captured; codes run 1 to 11 and then 17 to 19, so fromValue
 * returns null for 12 to 16 and any other unlisted code.
 */
package br.com.ralvelio.a900.enums;

public enum CaptureType {
    MAGNETIC_STRIPE(1),
    EMV_CHIP(2),
    MANUAL_CARD_ENTRY(3),
    DIGITAL_ACCOUNT(4),
    ECOMMERCE(5),
    MANUAL_CARD_ENTRY_FALLBACK(6),
    MAGNETIC_STRIPE_FALLBACK(7),
    CONTACTLESS_EMV_CHIP(8),
    CONTACTLESS_MAGNETIC_STRIPE(9),
    CARD_QRCODE(10),
    DIGITAL_ACCOUNT_QRCODE(11),
    PIX(17),
    EMV_CHIP_CONTACTLESS_READING_ERROR(18),
    TECBAN_WITHDRAWAL(19),
    ;

    public final int value;

    CaptureType(int value) {
        this.value = value;
    }

    public static CaptureType fromValue(int value) {
        // values() returns a new array on each call, so every lookup allocates one and scans it
        // linearly.
        for (CaptureType captureType : values()) {
            if (captureType.value == value) {
                return captureType;
            }
        }
        return null;
    }
}
