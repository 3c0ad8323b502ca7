/*
 * Holds fifteen boolean switches, one per field, each read and written through its own plain
 * accessor. Nothing in the class links one switch to another or checks any combination, so each
 * flag stays exactly as its setter left it. Every field starts false, so a new instance permits
 * nothing until setters run. All fields are primitives, so standard Java serialization writes and
 * reads back the whole state.
 */
package br.com.ralvelio.a900.internal.models;

import java.io.Serializable;

/**
 * Each is/set pair follows bean naming for the field of the same name, so bean-style tools see one
 * boolean property per field.
 */
public class TicketLogBinParameters implements Serializable {
    private boolean cardRequestsPin;
    private boolean cartaoValorMode;
    /**
     * The crebit spelling is shared by the field, its getter and its setter, so a rename has to
     * touch all three together.
     */
    private boolean crebitTransactionAllowed;
    private boolean debitTransactionAllowed;
    private boolean emvChipAllowed;
    /**
     * The magnetic fallback flag and the manual fallback flag further down are stored apart from
     * the entry-mode flags beside them, and setting any one leaves the others unchanged.
     */
    private boolean magneticFallbackAllowed;
    private boolean magneticStripeAllowed;
    /**
     * manualEntryRequestsCVV and manualEntryRequestsCardExpiration keep their own values even
     * while this flag is false, so reading either of them alone does not show that manual entry is
     * permitted.
     */
    private boolean manualEntryAllowed;
    private boolean manualEntryRequestsCVV;
    private boolean manualEntryRequestsCardExpiration;
    private boolean manualFallbackAllowed;
    private boolean shouldUseRalvelioReceipt;
    /**
     * The three installment flags are separate booleans, so any mix can be stored, including all
     * three false or all three true.
     */
    private boolean transactionInInstallmentsWithInterestAllowed;
    private boolean transactionInInstallmentsWithoutInterestAllowed;
    private boolean transactionInOneInstallmentAllowed;

    /**
     * Getters use the is prefix because every field is a primitive boolean, which cannot be null,
     * so an unset flag simply reads as false.
     */
    public boolean isCardRequestsPin() {
        return cardRequestsPin;
    }

    public boolean isCartaoValorMode() {
        return cartaoValorMode;
    }

    public boolean isCrebitTransactionAllowed() {
        return crebitTransactionAllowed;
    }

    public boolean isDebitTransactionAllowed() {
        return debitTransactionAllowed;
    }

    public boolean isEmvChipAllowed() {
        return emvChipAllowed;
    }

    public boolean isMagneticFallbackAllowed() {
        return magneticFallbackAllowed;
    }

    public boolean isMagneticStripeAllowed() {
        return magneticStripeAllowed;
    }

    public boolean isManualEntryAllowed() {
        return manualEntryAllowed;
    }

    public boolean isManualEntryRequestsCVV() {
        return manualEntryRequestsCVV;
    }

    public boolean isManualEntryRequestsCardExpiration() {
        return manualEntryRequestsCardExpiration;
    }

    public boolean isManualFallbackAllowed() {
        return manualFallbackAllowed;
    }

    public boolean isShouldUseRalvelioReceipt() {
        return shouldUseRalvelioReceipt;
    }

    public boolean isTransactionInInstallmentsWithInterestAllowed() {
        return transactionInInstallmentsWithInterestAllowed;
    }

    public boolean isTransactionInInstallmentsWithoutInterestAllowed() {
        return transactionInInstallmentsWithoutInterestAllowed;
    }

    public boolean isTransactionInOneInstallmentAllowed() {
        return transactionInOneInstallmentAllowed;
    }

    /**
     * Setters assign directly, with no validation and no side effects, so the order in which they
     * are called does not matter.
     */
    public void setCardRequestsPin(boolean cardRequestsPin) {
        this.cardRequestsPin = cardRequestsPin;
    }

    public void setCartaoValorMode(boolean cartaoValorMode) {
        this.cartaoValorMode = cartaoValorMode;
    }

    public void setCrebitTransactionAllowed(boolean crebitTransactionAllowed) {
        this.crebitTransactionAllowed = crebitTransactionAllowed;
    }

    public void setDebitTransactionAllowed(boolean debitTransactionAllowed) {
        this.debitTransactionAllowed = debitTransactionAllowed;
    }

    public void setEmvChipAllowed(boolean emvChipAllowed) {
        this.emvChipAllowed = emvChipAllowed;
    }

    public void setMagneticFallbackAllowed(boolean magneticFallbackAllowed) {
        this.magneticFallbackAllowed = magneticFallbackAllowed;
    }

    public void setMagneticStripeAllowed(boolean magneticStripeAllowed) {
        this.magneticStripeAllowed = magneticStripeAllowed;
    }

    public void setManualEntryAllowed(boolean manualEntryAllowed) {
        this.manualEntryAllowed = manualEntryAllowed;
    }

    public void setManualEntryRequestsCVV(boolean manualEntryRequestsCVV) {
        this.manualEntryRequestsCVV = manualEntryRequestsCVV;
    }

    public void setManualEntryRequestsCardExpiration(boolean manualEntryRequestsCardExpiration) {
        this.manualEntryRequestsCardExpiration = manualEntryRequestsCardExpiration;
    }

    public void setManualFallbackAllowed(boolean manualFallbackAllowed) {
        this.manualFallbackAllowed = manualFallbackAllowed;
    }

    public void setShouldUseRalvelioReceipt(boolean shouldUseRalvelioReceipt) {
        this.shouldUseRalvelioReceipt = shouldUseRalvelioReceipt;
    }

    public void setTransactionInInstallmentsWithInterestAllowed(boolean transactionInInstallmentsWithInterestAllowed) {
        this.transactionInInstallmentsWithInterestAllowed = transactionInInstallmentsWithInterestAllowed;
    }

    public void setTransactionInInstallmentsWithoutInterestAllowed(boolean transactionInInstallmentsWithoutInterestAllowed) {
        this.transactionInInstallmentsWithoutInterestAllowed = transactionInInstallmentsWithoutInterestAllowed;
    }

    public void setTransactionInOneInstallmentAllowed(boolean transactionInOneInstallmentAllowed) {
        this.transactionInOneInstallmentAllowed = transactionInOneInstallmentAllowed;
    }
}
