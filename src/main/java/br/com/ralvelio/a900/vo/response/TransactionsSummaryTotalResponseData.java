/*
 * Accumulates summary totals as pairs: for each category, an int quantity and a BigDecimal amount.
 * The categories cover card brands, credit and debit, installment kinds, Pix variants,
 * pre-authorization, withdrawals and a general total. Every field starts at zero, so a fresh
 * instance reads as an empty summary. Callers update a total by reading its getter and writing the
 * new value through the matching setter. Each setter writes only its own field, so nothing keeps
 * the general figures, the Pix sub-totals or a quantity in step with its amount.
 */
package br.com.ralvelio.a900.vo.response;

import java.math.BigDecimal;

public class TransactionsSummaryTotalResponseData {

	/**
	 * Quantities are int. A caller that keeps adding one past Integer.MAX_VALUE will see the count
	 * wrap to a negative value, because the setter stores whatever it receives.
	 */
	private int amexQuantity = 0;
	/**
	 * cardWithdrawQuantity and mobileWithdrawQuantity have no initializer. Java sets int fields to
	 * 0 by default, so they start at the same value as the counters zeroed explicitly.
	 */
	private int cardWithdrawQuantity;
	private int creditQuantity = 0;
	private int debitQuantity = 0;
	private int eloQuantity = 0;
	/**
	 * generalQuantity is a field of its own. Setting a brand or method count does not add to it,
	 * so a producer that wants both must update both.
	 */
	private int generalQuantity = 0;
	private int goodcardQuantity = 0;
	private int hipercardQuantity = 0;
	private int installmentsWithInterestQuantity = 0;
	private int installmentsWithoutInterestQuantity = 0;
	private int masterQuantity = 0;
	private int mobileWithdrawQuantity;
	private int ralvelioQuantity = 0;
	/**
	 * pixQuantity, pixInInstallmentsQuantity and pixNoInstallmentsQuantity are three independent
	 * counters. No code here requires the first to equal the sum of the other two.
	 */
	private int pixInInstallmentsQuantity = 0;
	private int pixNoInstallmentsQuantity = 0;
	private int pixQuantity = 0;
	private int preAuthorizationQuantity = 0;
	private int tecbanQuantity = 0;
	private int tecbanWithdrawalQuantity = 0;
	private int ticketlogQuantity = 0;
	private int visaQuantity = 0;
	/**
	 * Each amount starts as new BigDecimal(0), which is zero with scale 0. BigDecimal.equals
	 * compares scale, so this default is not equals to a BigDecimal of 0.00, although compareTo
	 * returns 0 for the two. Compare totals with compareTo.
	 */
	private BigDecimal amexAmount = new BigDecimal(0);
	/**
	 * Each amount field gets its own instance. Because BigDecimal is immutable, an update must
	 * replace the field through its setter, as in setCreditAmount(getCreditAmount().add(x)), since
	 * add returns a new object and leaves the stored one unchanged.
	 */
	private BigDecimal cardWithdrawAmount = new BigDecimal(0);
	private BigDecimal creditAmount = new BigDecimal(0);
	private BigDecimal debitAmount = new BigDecimal(0);
	private BigDecimal eloAmount = new BigDecimal(0);
	/**
	 * The amounts here are BigDecimal, while TransactionsSummaryItemResponseData.totalAmount is a
	 * long. Nothing in these classes converts between the two or fixes a scale.
	 */
	private BigDecimal generalAmount = new BigDecimal(0);
	private BigDecimal goodcardAmount = new BigDecimal(0);
	private BigDecimal hipercardAmount = new BigDecimal(0);
	private BigDecimal installmentsWithInterestAmount = new BigDecimal(0);
	private BigDecimal installmentsWithoutInterestAmount = new BigDecimal(0);
	private BigDecimal masterAmount = new BigDecimal(0);
	private BigDecimal mobileWithdrawAmount = new BigDecimal(0);
	private BigDecimal ralvelioAmount = new BigDecimal(0);
	private BigDecimal pixAmount = new BigDecimal(0);
	private BigDecimal pixInInstallmentsAmount = new BigDecimal(0);
	private BigDecimal pixNoInstallmentsAmount = new BigDecimal(0);
	private BigDecimal preAuthorizationAmount = new BigDecimal(0);
	private BigDecimal tecbanAmount = new BigDecimal(0);
	private BigDecimal tecbanWithdrawalAmount = new BigDecimal(0);
	private BigDecimal ticketlogAmount = new BigDecimal(0);
	private BigDecimal visaAmount = new BigDecimal(0);

	/**
	 * Returns the stored reference. Because BigDecimal is immutable, a caller cannot change this
	 * total through it.
	 */
	public BigDecimal getAmexAmount() {
		return amexAmount;
	}

	public int getAmexQuantity() {
		return amexQuantity;
	}

	public BigDecimal getCardWithdrawAmount() {
		return cardWithdrawAmount;
	}

	public int getCardWithdrawQuantity() {
		return cardWithdrawQuantity;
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

	public BigDecimal getGoodcardAmount() {
		return goodcardAmount;
	}

	public int getGoodcardQuantity() {
		return goodcardQuantity;
	}

	public BigDecimal getHipercardAmount() {
		return hipercardAmount;
	}

	public int getHipercardQuantity() {
		return hipercardQuantity;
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

	public BigDecimal getMobileWithdrawAmount() {
		return mobileWithdrawAmount;
	}

	public int getMobileWithdrawQuantity() {
		return mobileWithdrawQuantity;
	}

	public BigDecimal getRalvelioAmount() {
		return ralvelioAmount;
	}

	public int getRalvelioQuantity() {
		return ralvelioQuantity;
	}

	public BigDecimal getPixAmount() {
		return pixAmount;
	}

	public BigDecimal getPixInInstallmentsAmount() {
		return pixInInstallmentsAmount;
	}

	public int getPixInInstallmentsQuantity() {
		return pixInInstallmentsQuantity;
	}

	public BigDecimal getPixNoInstallmentsAmount() {
		return pixNoInstallmentsAmount;
	}

	public int getPixNoInstallmentsQuantity() {
		return pixNoInstallmentsQuantity;
	}

	public int getPixQuantity() {
		return pixQuantity;
	}

	public BigDecimal getPreAuthorizationAmount() {
		return preAuthorizationAmount;
	}

	public int getPreAuthorizationQuantity() {
		return preAuthorizationQuantity;
	}

	public BigDecimal getTecbanAmount() {
		return tecbanAmount;
	}

	public int getTecbanQuantity() {
		return tecbanQuantity;
	}

	public BigDecimal getTecbanWithdrawalAmount() {
		return tecbanWithdrawalAmount;
	}

	public int getTecbanWithdrawalQuantity() {
		return tecbanWithdrawalQuantity;
	}

	public BigDecimal getTicketlogAmount() {
		return ticketlogAmount;
	}

	public int getTicketlogQuantity() {
		return ticketlogQuantity;
	}

	public BigDecimal getVisaAmount() {
		return visaAmount;
	}

	public int getVisaQuantity() {
		return visaQuantity;
	}

	/**
	 * Stores the argument as given, with no null check. Passing null replaces the zero default,
	 * and later calls to getAmexAmount return null. The same holds for every amount setter.
	 */
	public void setAmexAmount(BigDecimal amexAmount) {
		this.amexAmount = amexAmount;
	}

	/**
	 * Accepts any int, including negative ones. No setter here bounds or validates a count.
	 */
	public void setAmexQuantity(int amexQuantity) {
		this.amexQuantity = amexQuantity;
	}

	public void setCardWithdrawAmount(BigDecimal cardWithdrawAmount) {
		this.cardWithdrawAmount = cardWithdrawAmount;
	}

	public void setCardWithdrawQuantity(int cardWithdrawQuantity) {
		this.cardWithdrawQuantity = cardWithdrawQuantity;
	}

	public void setCreditAmount(BigDecimal creditAmount) {
		this.creditAmount = creditAmount;
	}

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

	public void setGoodcardAmount(BigDecimal goodcardAmount) {
		this.goodcardAmount = goodcardAmount;
	}

	public void setGoodcardQuantity(int goodcardQuantity) {
		this.goodcardQuantity = goodcardQuantity;
	}

	public void setHipercardAmount(BigDecimal hipercardAmount) {
		this.hipercardAmount = hipercardAmount;
	}

	public void setHipercardQuantity(int hipercardQuantity) {
		this.hipercardQuantity = hipercardQuantity;
	}

	/**
	 * The with-interest and without-interest installment pairs are kept apart, and neither one
	 * feeds creditAmount or creditQuantity.
	 */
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

	public void setMobileWithdrawAmount(BigDecimal mobileWithdrawAmount) {
		this.mobileWithdrawAmount = mobileWithdrawAmount;
	}

	public void setMobileWithdrawQuantity(int mobileWithdrawQuantity) {
		this.mobileWithdrawQuantity = mobileWithdrawQuantity;
	}

	public void setRalvelioAmount(BigDecimal ralvelioAmount) {
		this.ralvelioAmount = ralvelioAmount;
	}

	public void setRalvelioQuantity(int ralvelioQuantity) {
		this.ralvelioQuantity = ralvelioQuantity;
	}

	public void setPixAmount(BigDecimal pixAmount) {
		this.pixAmount = pixAmount;
	}

	/**
	 * Writes only the in-installments Pix amount and leaves pixAmount as it was. A producer that
	 * tracks both must also call setPixAmount.
	 */
	public void setPixInInstallmentsAmount(BigDecimal pixInInstallmentsAmount) {
		this.pixInInstallmentsAmount = pixInInstallmentsAmount;
	}

	public void setPixInInstallmentsQuantity(int pixInInstallmentsQuantity) {
		this.pixInInstallmentsQuantity = pixInInstallmentsQuantity;
	}

	public void setPixNoInstallmentsAmount(BigDecimal pixNoInstallmentsAmount) {
		this.pixNoInstallmentsAmount = pixNoInstallmentsAmount;
	}

	public void setPixNoInstallmentsQuantity(int pixNoInstallmentsQuantity) {
		this.pixNoInstallmentsQuantity = pixNoInstallmentsQuantity;
	}

	public void setPixQuantity(int pixQuantity) {
		this.pixQuantity = pixQuantity;
	}

	/**
	 * Sets only the pre-authorization amount. preAuthorizationQuantity changes only through its
	 * own setter, so the pair can disagree, for example amount 150 with quantity 0, if a caller
	 * updates one and not the other.
	 */
	public void setPreAuthorizationAmount(BigDecimal preAuthorizationAmount) {
		this.preAuthorizationAmount = preAuthorizationAmount;
	}

	public void setPreAuthorizationQuantity(int preAuthorizationQuantity) {
		this.preAuthorizationQuantity = preAuthorizationQuantity;
	}

	public void setTecbanAmount(BigDecimal tecbanAmount) {
		this.tecbanAmount = tecbanAmount;
	}

	public void setTecbanQuantity(int tecbanQuantity) {
		this.tecbanQuantity = tecbanQuantity;
	}

	/**
	 * Writes only this withdrawal amount. The pair without the Withdrawal suffix is left
	 * unchanged.
	 */
	public void setTecbanWithdrawalAmount(BigDecimal tecbanWithdrawalAmount) {
		this.tecbanWithdrawalAmount = tecbanWithdrawalAmount;
	}

	public void setTecbanWithdrawalQuantity(int tecbanWithdrawalQuantity) {
		this.tecbanWithdrawalQuantity = tecbanWithdrawalQuantity;
	}

	public void setTicketlogAmount(BigDecimal ticketlogAmount) {
		this.ticketlogAmount = ticketlogAmount;
	}

	public void setTicketlogQuantity(int ticketlogQuantity) {
		this.ticketlogQuantity = ticketlogQuantity;
	}

	public void setVisaAmount(BigDecimal visaAmount) {
		this.visaAmount = visaAmount;
	}

	/**
	 * Like every setter here, it overwrites instead of adding. Calling setVisaQuantity(1) on a
	 * count of 5 leaves 1, not 6.
	 */
	public void setVisaQuantity(int visaQuantity) {
		this.visaQuantity = visaQuantity;
	}

}
