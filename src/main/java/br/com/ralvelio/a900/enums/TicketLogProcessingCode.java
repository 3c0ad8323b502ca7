/*
 * Holds six-digit processing code strings, matched with equals on the stored code, so
 * fromValue(null) returns null instead of throwing.
 */
package br.com.ralvelio.a900.enums;

public enum TicketLogProcessingCode {
    PURCHASE_DEBIT("002000"),
    PURCHASE_CREDIT("003000"),
    /**
     * Reuses "002000" and "003000" from the purchase constants, so fromValue never returns a
     * pre-authorization constant; those strings resolve to PURCHASE_DEBIT and PURCHASE_CREDIT.
     */
    PRE_AUTHORIZATION_DEBIT("002000"),
    PRE_AUTHORIZATION_CREDIT("003000"),
    BALANCE_INQUIRY_DEBIT("302000"),
    BALANCE_INQUIRY_CREDIT("303000"),
    GROUP_CARD_TABLE_INQUIRY("740000"),
    GENERAL_BIN_TABLE_INQUIRY("750000"),
    ;

    private final String value;

    TicketLogProcessingCode(String value) {
        this.value = value;
    }

    public static TicketLogProcessingCode fromValue(String value) {
        for (TicketLogProcessingCode ticketLogProcessingCode : TicketLogProcessingCode.values()) {
            if (ticketLogProcessingCode.value.equals(value)) {
                return ticketLogProcessingCode;
            }
        }
        return null;
    }

    public String getValue() {
        return value;
    }
}
