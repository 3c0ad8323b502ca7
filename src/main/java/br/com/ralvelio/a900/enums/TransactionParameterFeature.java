/*
 * Numeric codes for transaction feature kinds, read through the public value field. fromValue
 * returns the first constant with the matching code, or null when no constant has it.
 */
package br.com.ralvelio.a900.enums;

public enum TransactionParameterFeature {
    //region Properties
    CREDIT_ONE_INSTALLMENT(1),
    CREDIT_IN_INSTALLMENTS_WITHOUT_INTEREST(2),
    CREDIT_IN_INSTALLMENTS_WITH_INTEREST(3),
    DEBIT(4),
    /**
     * The codes jump from 4 to 11, so inputs 5 through 10 resolve to null.
     */
    PRE_AUTORIZATION(11),
    PRE_AUTORIZATION_CONFIRMATION(12);
    public final int value;
    //endregion

    //region Constructors
    TransactionParameterFeature(int value) {
        this.value = value;
    }
    //endregion

    //region Static Methods
    public static TransactionParameterFeature fromValue(int value) {
        for (TransactionParameterFeature en : TransactionParameterFeature.values()){
            if(en.value == value) {
                return en;
            }
        }

        return null;
    }
    //endregion
}
