/*
 * Lists two ticket-log operations: purchase and balance inquiry.
 */
package br.com.ralvelio.a900.enums;

public enum TicketLogTransactionType {
    PURCHASE,
    BALANCE_INQUIRY,
}
