/*
 * Holds amount and installment limits plus a service fee for one TransactionParameterFeature. The
 * class only stores and returns these numbers and applies none of them. Amounts are doubles and
 * installment counts are ints, all starting at 0, and the feature is null until set.
 */
package br.com.ralvelio.a900.internal.models;

import br.com.ralvelio.a900.enums.TransactionParameterFeature;

import java.io.Serializable;

public class TransactionParameters implements Serializable {
    private TransactionParameterFeature feature;
    /**
     * Each limit is its own field with no check across a pair, so a stored minimum can exceed its
     * maximum; any test such as 10.0 <= amount <= 500.0 is left to code outside this class.
     */
    private double maximumAmount;
    private double maximumAmountInstallment;
    private int maximumInstallmentsNumber;
    private double minimumAmount;
    private double minimumAmountInstallment;
    private int minimumInstallmentsNumber;
    /**
     * Stored as given; this class does not say whether it is a rate or an amount and never applies
     * it.
     */
    private double serviceFee;

    public TransactionParameterFeature getFeature() {
        return this.feature;
    }

    public double getMaximumAmount() {
        return this.maximumAmount;
    }

    public double getMaximumAmountInstallment() {
        return this.maximumAmountInstallment;
    }

    public int getMaximumInstallmentsNumber() {
        return this.maximumInstallmentsNumber;
    }

    public double getMinimumAmount() {
        return this.minimumAmount;
    }

    public double getMinimumAmountInstallment() {
        return this.minimumAmountInstallment;
    }

    public int getMinimumInstallmentsNumber() {
        return this.minimumInstallmentsNumber;
    }

    public double getServiceFee() {
        return this.serviceFee;
    }

    public void setFeature(TransactionParameterFeature feature) {
        this.feature = feature;
    }

    public void setMaximumAmount(double maximumAmount) {
        this.maximumAmount = maximumAmount;
    }

    public void setMaximumAmountInstallment(double maximumAmountInstallment) {
        this.maximumAmountInstallment = maximumAmountInstallment;
    }

    public void setMaximumInstallmentsNumber(int maximumInstallmentsNumber) {
        this.maximumInstallmentsNumber = maximumInstallmentsNumber;
    }

    public void setMinimumAmount(double minimumAmount) {
        this.minimumAmount = minimumAmount;
    }

    public void setMinimumAmountInstallment(double minimumAmountInstallment) {
        this.minimumAmountInstallment = minimumAmountInstallment;
    }

    public void setMinimumInstallmentsNumber(int minimumInstallmentsNumber) {
        this.minimumInstallmentsNumber = minimumInstallmentsNumber;
    }

    public void setServiceFee(double serviceFee) {
        this.serviceFee = serviceFee;
    }
}
