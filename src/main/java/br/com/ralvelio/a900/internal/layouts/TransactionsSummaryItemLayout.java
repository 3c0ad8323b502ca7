/*
 * One summary line that pairs a brand code and a payment method code with a transaction count and
 * a total amount, all stored as given without computation.
 */
package br.com.ralvelio.a900.internal.layouts;

/**
 * Transactions summary item layout
 */
public class TransactionsSummaryItemLayout {
    private byte brand;
    private int numberOfTransactions;
    private byte paymentMethod;
    /**
     * totalAmount is a long and numberOfTransactions an int; neither is computed from the other,
     * and no average is derived here, so a count of 0 with a nonzero total is accepted.
     */
    private long totalAmount;

    public byte getBrand() {
        return brand;
    }

    public int getNumberOfTransactions() {
        return numberOfTransactions;
    }

    public byte getPaymentMethod() {
        return paymentMethod;
    }

    public long getTotalAmount() {
        return totalAmount;
    }

    public void setBrand(byte value) {
        brand = value;
    }

    public void setNumberOfTransactions(int value) {
        numberOfTransactions = value;
    }

    public void setPaymentMethod(byte value) {
        paymentMethod = value;
    }

    public void setTotalAmount(long value) {
        totalAmount = value;
    }

}
