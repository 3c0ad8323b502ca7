/*
 * Holds one boolean per payment method kind. Setters write the flags and is-getters read them, so
 * other code can ask which kinds are allowed before offering them. Instances are plain mutable
 * beans with no validation or cross-checks. They implement Serializable, so the whole set of flags
 * can move as one object through Java serialization.
 */
package br.com.ralvelio.a900.internal.models;

import java.io.Serializable;

public class PaymentMethodParameters implements Serializable {

	/**
	 * Each flag is false until its setter runs with true, since that is Java's default for a
	 * boolean field, so a fresh instance allows nothing.
	 */
	private boolean cardWithdrawalAllowed;
	private boolean creditInInstallmentsWithInterestAllowed;
	private boolean creditInInstallmentsWithoutInterestAllowed;
	private boolean creditOneInstallmentAllowed;
	private boolean debitAllowed;
	private boolean mobileNumberAndTokenAllowed;
	private boolean mobileNumberWithdrawalAllowed;
	private boolean preAuthorizationAllowed;
	private boolean voucherAllowed;

	/**
	 * Getters and setters read and overwrite the stored flag directly, and no flag depends on
	 * another: the with-interest and without-interest installment flags can both be true, both
	 * false, or differ.
	 */
	public boolean isCreditInInstallmentsWithInterestAllowed() {
		return creditInInstallmentsWithInterestAllowed;
	}

	public boolean isCreditInInstallmentsWithoutInterestAllowed() {
		return creditInInstallmentsWithoutInterestAllowed;
	}

	public boolean isCreditOneInstallmentAllowed() {
		return creditOneInstallmentAllowed;
	}

	public boolean isDebitAllowed() {
		return debitAllowed;
	}

	public boolean isMobileNumberAndTokenAllowed() {
		return mobileNumberAndTokenAllowed;
	}

	public boolean isPreAuthorizationAllowed() {
		return preAuthorizationAllowed;
	}

	public void setCardWithdrawalAllowed(boolean cardWithdrawalAllowed) {
		this.cardWithdrawalAllowed = cardWithdrawalAllowed;
	}

	public void setCreditInInstallmentsWithInterestAllowed(boolean creditInInstallmentsWithInterestAllowed) {
		this.creditInInstallmentsWithInterestAllowed = creditInInstallmentsWithInterestAllowed;
	}

	public void setCreditInInstallmentsWithoutInterestAllowed(boolean creditInInstallmentsWithoutInterestAllowed) {
		this.creditInInstallmentsWithoutInterestAllowed = creditInInstallmentsWithoutInterestAllowed;
	}

	public void setCreditOneInstallmentAllowed(boolean creditOneInstallmentAllowed) {
		this.creditOneInstallmentAllowed = creditOneInstallmentAllowed;
	}

	public void setDebitAllowed(boolean debitAllowed) {
		this.debitAllowed = debitAllowed;
	}

	public void setMobileNumberAndTokenAllowed(boolean mobileNumberAndTokenAllowed) {
		this.mobileNumberAndTokenAllowed = mobileNumberAndTokenAllowed;
	}

	public void setMobileNumberWithdrawalAllowed(boolean mobileNumberWithdrawalAllowed) {
		this.mobileNumberWithdrawalAllowed = mobileNumberWithdrawalAllowed;
	}

	public void setPreAuthorizationAllowed(boolean preAuthorizationAllowed) {
		this.preAuthorizationAllowed = preAuthorizationAllowed;
	}

	public void setVoucherAllowed(boolean voucherAllowed) {
		this.voucherAllowed = voucherAllowed;
	}
}
