/*
 * Codes how a receipt is sent, EMAIL as 1 and SMS as 2; fromValue returns null for any other
 * number.
 */
package br.com.ralvelio.a900.enums;

public enum ReceiptSendingMethod {
    EMAIL(1),
    SMS(2),
    ;

    public final int value;

    ReceiptSendingMethod(int value) {
        this.value = value;
    }

    public static ReceiptSendingMethod fromValue(int value) {
        for (ReceiptSendingMethod sendingMethod : ReceiptSendingMethod.values()) {
            if (sendingMethod.value == value) {
                return sendingMethod;
            }
        }
        return null;
    }
}
