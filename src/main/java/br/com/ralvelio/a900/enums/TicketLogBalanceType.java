/*
 * Maps the balance unit letters "V" (currency) and "L" (liters) to constants. fromValue scans them
 * in order and returns null for any other code, including null.
 */
package br.com.ralvelio.a900.enums;

public enum TicketLogBalanceType {
    CURRENCY("V"),
    LITERS("L"),
    ;

    private final String value;

    TicketLogBalanceType(String value) {
        this.value = value;
    }

    public static TicketLogBalanceType fromValue(String value) {
        for (TicketLogBalanceType ticketLogBalanceType : TicketLogBalanceType.values()) {
            if (ticketLogBalanceType.value.equals(value)) {
                return ticketLogBalanceType;
            }
        }
        return null;
    }
}
