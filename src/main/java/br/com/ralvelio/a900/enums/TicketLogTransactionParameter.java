/*
 * Pairs each constant with a short text code and resolves codes back to constants. fromValue
 * compares with equals, so matching is exact and case-sensitive, and an unknown code or null
 * yields null instead of throwing.
 */
package br.com.ralvelio.a900.enums;

public enum TicketLogTransactionParameter {
    /**
     * Codes must stay unique, since fromValue returns the first constant whose code matches.
     */
    TRANSACTION_PROCESSING_CODE("CPC"),
    NUMBER_OF_DECIMAL_PLACES("NP"),
    STEP_IN_LOOP("LOP"),
    CONFIRMATION_MESSAGE("MCF"),
    ADD_AMOUNT_TO_ACCUMULATOR("AVL"),
    CONCATENATE_ACCUMULATOR_TO_LABEL("EVA");

    private final String value;

    TicketLogTransactionParameter(String value) {
        this.value = value;
    }

    public static TicketLogTransactionParameter fromValue(String value) {
        for (TicketLogTransactionParameter ticketLogTransactionParameter : TicketLogTransactionParameter.values()) {
            if (ticketLogTransactionParameter.value.equals(value)) {
                return ticketLogTransactionParameter;
            }
        }
        return null;
    }

    public String getValue() {
        return this.value;
    }
}
