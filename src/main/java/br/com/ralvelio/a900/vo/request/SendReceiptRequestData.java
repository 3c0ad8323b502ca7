/*
 * Carries the identifiers nsuRalvelio, nsuTransaction and transactionTimestamp together with a
 * sending method, a destination and a payment method. It is a serializable bean with plain getters
 * and setters and no checks, so any pairing of method and destination is accepted as given.
 */
package br.com.ralvelio.a900.vo.request;

import br.com.ralvelio.a900.enums.PaymentMethod;
import br.com.ralvelio.a900.enums.ReceiptSendingMethod;

import java.io.Serializable;

public class SendReceiptRequestData implements Serializable {
    /**
     * nsuRalvelio is a long while nsuTransaction is an int, so the two identifiers have different
     * ranges and cannot be swapped through these setters without a cast.
     */
    private long nsuRalvelio;
    private int nsuTransaction;
    private long transactionTimestamp;

    private ReceiptSendingMethod method;
    private String destination;
    private PaymentMethod paymentMethod;

    public String getDestination() {
        return destination;
    }
    public ReceiptSendingMethod getMethod() {
        return method;
    }
    public long getNsuRalvelio() {
        return nsuRalvelio;
    }
    public int getNsuTransaction() {
        return nsuTransaction;
    }
    public PaymentMethod getPaymentMethod() {
        return paymentMethod;
    }
    public long getTransactionTimestamp() {
        return transactionTimestamp;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }
    public void setMethod(ReceiptSendingMethod method) {
        this.method = method;
    }
    public void setNsuRalvelio(long nsuRalvelio) {
        this.nsuRalvelio = nsuRalvelio;
    }
    public void setNsuTransaction(int nsuTransaction) {
        this.nsuTransaction = nsuTransaction;
    }
    public void setPaymentMethod(PaymentMethod paymentMethod) {
        this.paymentMethod = paymentMethod;
    }
    public void setTransactionTimestamp(long transactionTimestamp) {
        this.transactionTimestamp = transactionTimestamp;
    }
}
