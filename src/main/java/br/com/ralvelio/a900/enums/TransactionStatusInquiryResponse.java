/*
 * Status codes resolved by fromValue, which returns null for numbers without a constant. APPROVED
 * is 2 here but 1 in TransactionStatusInquiryRequest, so a number from one enum does not mean the
 * same status in the other.
 */
package br.com.ralvelio.a900.enums;

public enum TransactionStatusInquiryResponse {
    PENDING(1),
    APPROVED(2),
    DENIED(3),
    CANCELLED(4),
    UNDONE(5),
    /**
     * No constant has 6, so fromValue(6) returns null.
     */
    PENDING_CAPTURE(7),
    PRE_AUTHORIZATION_CONFIRMED(8);

    //region Properties
    public final int value;
    //endregion

    //region Constructors
    TransactionStatusInquiryResponse(int value) {
        this.value = value;
    }
    //endregion

    //region Static Methods
    public static TransactionStatusInquiryResponse fromValue(int value) {
        for(TransactionStatusInquiryResponse transactionStatusInquiryResponse : values()) {
            if(transactionStatusInquiryResponse.value == value) {
                return transactionStatusInquiryResponse;
            }
        }

        return null;
    }
    //endregion
};
