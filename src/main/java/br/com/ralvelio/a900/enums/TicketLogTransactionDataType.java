/*
 * Maps data types to three-letter codes, each distinct, so fromValue finds at most one constant.
 * Matching uses equals and is case sensitive: "PAN" gives CARD_NUMBER, while "pan" or null give
 * null.
 */
package br.com.ralvelio.a900.enums;

public enum TicketLogTransactionDataType {
    OPERATION("OPE"),
    SELECT("SEL"),
    SELECT_ITEM("ITM"),
    INTEGER("NUM"),
    DECIMAL_CURRENCY("NMM"),
    DECIMAL("NMD"),
    ALPHANUMERIC_TEXT("TXT"),
    TEXT_DISPLAY("TXD"),
    CARD_NUMBER("PAN"),
    NUMERIC_PASSWORD("SEN"),
    CARD_PIN("PIN"),
    DATE_DDMMYY("DMA"),
    DATE_DDMM("DDM"),
    DATE_MMYY("MMA"),
    BOOLEAN("BOL"),
    TIME_HHMM("HHM"),
    TIME_HHMMSS("HMS")
    ;

    private final String value;

    TicketLogTransactionDataType(String value) {
        this.value = value;
    }

    public static TicketLogTransactionDataType fromValue(String value) {
        for (TicketLogTransactionDataType ticketLogTransactionDataType : TicketLogTransactionDataType.values()) {
            if (ticketLogTransactionDataType.value.equals(value)) {
                return ticketLogTransactionDataType;
            }
        }
        return null;
    }

    /**
     * Returns the code, the inverse of fromValue: fromValue(DATE_DDMM.getValue()) returns
     * DATE_DDMM.
     */
    public String getValue() {
        return value;
    }
}
