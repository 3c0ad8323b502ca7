/*
 * Status codes numbered 1 to 4, resolved by fromValue through a linear scan that yields null for
 * any other number. The same status names carry different numbers in the response enums.
 */
package br.com.ralvelio.a900.enums;

public enum  TransactionStatusInquiryRequest {
    APPROVED(1),
    DENIED(2),
    CANCELLED(3),
    PENDING_CAPTURE(4);

    public final int value;

    TransactionStatusInquiryRequest(int value){
        this.value = value;
    }

    public static TransactionStatusInquiryRequest fromValue(int value) {
        for(TransactionStatusInquiryRequest transactionStatusInquiryRequest : values()){
            if(transactionStatusInquiryRequest.value == value) {
                return transactionStatusInquiryRequest;
            }
        }

        return null;
    }
};
