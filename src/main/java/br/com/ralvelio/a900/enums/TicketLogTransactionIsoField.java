/*
 * Maps enum constants to the short field numbers 4 and 48 and back. fromValue scans values()
 * linearly and returns null for any number without a constant, so callers must check the result
 * before use.
 */
package br.com.ralvelio.a900.enums;

public enum TicketLogTransactionIsoField {
    TRANSACTION_AMOUNT((short) 4),
    ADDITIONAL_INFO((short) 48);

    private final short value;

    TicketLogTransactionIsoField(short value) {
        this.value = value;
    }

    public static TicketLogTransactionIsoField fromValue(short value) {
        for (TicketLogTransactionIsoField ticketLogTransactionIsoField : TicketLogTransactionIsoField.values()) {
            if (ticketLogTransactionIsoField.value == value) {
                return ticketLogTransactionIsoField;
            }
        }
        return null;
    }

    public short getValue() {
        return this.value;
    }
}
