/*
 * Status codes starting at 0 for APPROVED, with fromValue returning the matching constant or null.
 * The same names carry other numbers in the inquiry enums (APPROVED is 2 in
 * TransactionStatusInquiryResponse), so a code is only meaningful alongside the enum it came from.
 */
package br.com.ralvelio.a900.enums;

public enum TransactionStatusResolvePendingResponse {
    //region Properties
    APPROVED(0),
    PENDING(1),
    DENIED(2),
    CANCELLED(3),
    PENDING_CAPTURE(4),
    UNDONE(5);

    public final int value;
    //endregion

    //region Constructors
    TransactionStatusResolvePendingResponse(int value) {
        this.value = value;
    }
    //endregion

    //region Static Methods
    public static TransactionStatusResolvePendingResponse fromValue(int value) {
        for(TransactionStatusResolvePendingResponse transactionStatusResolvePendingResponse : values()) {
            if(transactionStatusResolvePendingResponse.value == value) {
                return transactionStatusResolvePendingResponse;
            }
        }

        return null;
    }
    //endregion
};
