/*
 * Maps additional info kinds to distinct three-letter codes. fromValue compares with equals, so
 * matching is exact and case sensitive: "SDO" returns CARD_BALANCE, while "sdo", a padded " SDO"
 * or null return null.
 */
package br.com.ralvelio.a900.enums;

public enum TicketLogTransactionAdditionalInfo {
    TRANSACTION_IN_INSTALLMENTS("VPS"),
    CARD_BALANCE("SDO"),
    CARD_SECURITY_CODE("CVV"),
    CAPTURE_METHOD("MCP"),
    CARD_HOLDER_NAME("NMP"),
    CARD_CUSTOMER_NAME("NMC"),
    COMPLEMENTARY_MESSAGE("MSG"),
    CARD_GROUP_IDENTIFIER("IDG"),
    CARD_GROUP_TABLE_VERSION("VTP"),
    CARD_GROUP_TABLE("CTP"),
    TRANSACTION_ADDITIONAL_INFO("RPG"),
    BIN_GENERAL_TABLE_VERSION("VGP"),
    TRANSACTION_COMPLEMENTARY_STEPS_REQUEST("SPC"),
    TRANSACTION_ADDITIONAL_STEPS_REQUEST("SPA"),
    DISCOUNT_AMOUNT("DSC"),
    ;

    private final String value;

    TicketLogTransactionAdditionalInfo(String value) {
        this.value = value;
    }

    public static TicketLogTransactionAdditionalInfo fromValue(String value) {
        for (TicketLogTransactionAdditionalInfo ticketLogTransactionAdditionalInfo : TicketLogTransactionAdditionalInfo.values()) {
            // Calls equals on the constant's own code, never on the argument, so a null argument
            // cannot throw.
            if (ticketLogTransactionAdditionalInfo.value.equals(value)) {
                return ticketLogTransactionAdditionalInfo;
            }
        }
        return null;
    }

    public String getValue() {
        return value;
    }
}
