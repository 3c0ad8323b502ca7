/*
 * Codes payment methods; 10 and 14 to 24 are unused, with TECBAN_WITHDRAWAL at 25, so fromValue
 * returns null for those gaps. Lookup is a linear scan of values() in declaration order.
 */
package br.com.ralvelio.a900.enums;

public enum PaymentMethod {
    CREDIT_ONE_INSTALLMENT(1),
    CREDIT_IN_INSTALLMENTS_WITHOUT_INTEREST(2),
    CREDIT_IN_INSTALLMENTS_WITH_INTEREST(3),
    DEBIT(4),
    MOBILE_NUMBER_AND_TOKEN(5),
    CASH(6),
    CREDIT_ONE_INSTALLMENT_WITH_CASH_BACK(7),
    VOUCHER(8),
    MOBILE_NUMBER_WITHDRAWAL(9),
    PRE_AUTHORIZATION(11),
    PRE_AUTHORIZATION_CONFIRMATION(12),
    CARD_WITHDRAWAL(13),
    TECBAN_WITHDRAWAL(25),
    ;

    public final int value;

    PaymentMethod(int value) {
        this.value = value;
    }

    public static PaymentMethod fromValue(int value) {
        for (PaymentMethod paymentMethod : PaymentMethod.values()) {
            if (paymentMethod.value == value) {
                return paymentMethod;
            }
        }
        return null;
    }
}
