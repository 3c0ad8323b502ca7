/*
 * Holds a sales summary as pairs of an int count and a BigDecimal amount for each bucket: six
 * name-keyed buckets, one of them general, then debit and credit, installments with and without
 * interest, and pre-authorization. Every count starts at 0 and every amount at a zero BigDecimal,
 * so an untouched bucket reads as empty rather than null. The class only stores values. Setters
 * replace rather than add, so any totalling happens in the caller, which reads a bucket, adds to
 * it and sets the result back.
 */
package br.com.ralvelio.a900.vo;

import java.math.BigDecimal;

public class SalesSummaryTotalData {

    /**
     * Each count pairs with the amount field of the same prefix further down.
     */
    private int masterQuantity = 0;
    private int visaQuantity = 0;
    private int eloQuantity = 0;
    private int amexQuantity = 0;
    private int ralvelioQuantity = 0;
    /**
     * generalQuantity and generalAmount are separate fields; nothing here ties them to the sum of
     * the other name-keyed buckets.
     */
    private int generalQuantity = 0;

    /**
     * Debit and credit counts are kept apart from the name-keyed ones, and the class does not
     * check that the two groupings add up to the same total.
     */
    private int debitQuantity = 0;
    private int creditQuantity = 0;

    /**
     * Counts of installment sales split by whether interest applies; no field holds how many
     * installments a sale had.
     */
    private int installmentsWithInterestQuantity = 0;
    private int installmentsWithoutInterestQuantity = 0;

    private int preAuthorizationQuantity = 0;

    /**
     * Amounts start as new BigDecimal(0) with scale 0. BigDecimal is immutable, so a sum such as
     * getDebitAmount().add(x) is a new object that has to be passed back through the matching
     * setter.
     */
    private BigDecimal masterAmount = new BigDecimal(0);
    private BigDecimal visaAmount = new BigDecimal(0);
    private BigDecimal eloAmount = new BigDecimal(0);
    private BigDecimal amexAmount = new BigDecimal(0);
    private BigDecimal ralvelioAmount = new BigDecimal(0);
    private BigDecimal generalAmount = new BigDecimal(0);

    private BigDecimal debitAmount = new BigDecimal(0);
    private BigDecimal creditAmount = new BigDecimal(0);

    private BigDecimal installmentsWithInterestAmount = new BigDecimal(0);
    private BigDecimal installmentsWithoutInterestAmount = new BigDecimal(0);

    private BigDecimal preAuthorizationAmount = new BigDecimal(0);

    /**
     * Getters return the stored BigDecimal instances, which cannot be altered through the returned
     * reference.
     */
    public BigDecimal getAmexAmount() {
        return amexAmount;
    }

    public int getAmexQuantity() {
        return amexQuantity;
    }

    public BigDecimal getCreditAmount() {
        return creditAmount;
    }

    public int getCreditQuantity() {
        return creditQuantity;
    }

    public BigDecimal getDebitAmount() {
        return debitAmount;
    }

    public int getDebitQuantity() {
        return debitQuantity;
    }

    public BigDecimal getEloAmount() {
        return eloAmount;
    }

    public int getEloQuantity() {
        return eloQuantity;
    }

    public BigDecimal getGeneralAmount() {
        return generalAmount;
    }

    public int getGeneralQuantity() {
        return generalQuantity;
    }

    public BigDecimal getInstallmentsWithInterestAmount() {
        return installmentsWithInterestAmount;
    }

    public int getInstallmentsWithInterestQuantity() {
        return installmentsWithInterestQuantity;
    }

    public BigDecimal getInstallmentsWithoutInterestAmount() {
        return installmentsWithoutInterestAmount;
    }

    public int getInstallmentsWithoutInterestQuantity() {
        return installmentsWithoutInterestQuantity;
    }

    public BigDecimal getMasterAmount() {
        return masterAmount;
    }

    public int getMasterQuantity() {
        return masterQuantity;
    }

    public BigDecimal getRalvelioAmount() {
        return ralvelioAmount;
    }

    public int getRalvelioQuantity() {
        return ralvelioQuantity;
    }

    public BigDecimal getPreAuthorizationAmount() {
        return preAuthorizationAmount;
    }

    public int getPreAuthorizationQuantity() {
        return preAuthorizationQuantity;
    }

    public BigDecimal getVisaAmount() {
        return visaAmount;
    }

    public int getVisaQuantity() {
        return visaQuantity;
    }

    /**
     * Setters store the given value as is: passing null makes the matching getter return null
     * instead of zero, and a count setter accepts negative values.
     */
    public void setAmexAmount(BigDecimal amexAmount) {
        this.amexAmount = amexAmount;
    }

    public void setAmexQuantity(int amexQuantity) {
        this.amexQuantity = amexQuantity;
    }

    public void setCreditAmount(BigDecimal creditAmount) {
        this.creditAmount = creditAmount;
    }

    /**
     * Replaces the credit count; adding one sale means passing getCreditQuantity() + 1.
     */
    public void setCreditQuantity(int creditQuantity) {
        this.creditQuantity = creditQuantity;
    }

    public void setDebitAmount(BigDecimal debitAmount) {
        this.debitAmount = debitAmount;
    }

    public void setDebitQuantity(int debitQuantity) {
        this.debitQuantity = debitQuantity;
    }

    public void setEloAmount(BigDecimal eloAmount) {
        this.eloAmount = eloAmount;
    }

    public void setEloQuantity(int eloQuantity) {
        this.eloQuantity = eloQuantity;
    }

    public void setGeneralAmount(BigDecimal generalAmount) {
        this.generalAmount = generalAmount;
    }

    public void setGeneralQuantity(int generalQuantity) {
        this.generalQuantity = generalQuantity;
    }

    public void setInstallmentsWithInterestAmount(BigDecimal installmentsWithInterestAmount) {
        this.installmentsWithInterestAmount = installmentsWithInterestAmount;
    }

    public void setInstallmentsWithInterestQuantity(int installmentsWithInterestQuantity) {
        this.installmentsWithInterestQuantity = installmentsWithInterestQuantity;
    }

    public void setInstallmentsWithoutInterestAmount(BigDecimal installmentsWithoutInterestAmount) {
        this.installmentsWithoutInterestAmount = installmentsWithoutInterestAmount;
    }

    public void setInstallmentsWithoutInterestQuantity(int installmentsWithoutInterestQuantity) {
        this.installmentsWithoutInterestQuantity = installmentsWithoutInterestQuantity;
    }

    public void setMasterAmount(BigDecimal masterAmount) {
        this.masterAmount = masterAmount;
    }

    public void setMasterQuantity(int masterQuantity) {
        this.masterQuantity = masterQuantity;
    }

    public void setRalvelioAmount(BigDecimal ralvelioAmount) {
        this.ralvelioAmount = ralvelioAmount;
    }

    public void setRalvelioQuantity(int ralvelioQuantity) {
        this.ralvelioQuantity = ralvelioQuantity;
    }

    /**
     * Replaces the pre-authorization total outright rather than adding to the current value.
     */
    public void setPreAuthorizationAmount(BigDecimal preAuthorizationAmount) {
        this.preAuthorizationAmount = preAuthorizationAmount;
    }

    public void setPreAuthorizationQuantity(int preAuthorizationQuantity) {
        this.preAuthorizationQuantity = preAuthorizationQuantity;
    }

    public void setVisaAmount(BigDecimal visaAmount) {
        this.visaAmount = visaAmount;
    }

    public void setVisaQuantity(int visaQuantity) {
        this.visaQuantity = visaQuantity;
    }
}
