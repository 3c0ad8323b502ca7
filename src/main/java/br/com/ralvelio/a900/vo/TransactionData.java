/*
 * Serializable, cloneable holder for the outcome of a transaction: amounts, card and application
 * data, NSUs, timestamps, receipts, status and bill payment details. Each setter stores its
 * argument as given, with no checks or conversions, so a field that was never set reads as null, 0
 * or false. Several fields come in pairs, an original value and one with a Cancellation suffix,
 * and setting one never touches the other.
 */
package br.com.ralvelio.a900.vo;

import br.com.ralvelio.a900.enums.Brand;
import br.com.ralvelio.a900.enums.CaptureType;
import br.com.ralvelio.a900.enums.PaymentMethod;
import br.com.ralvelio.a900.enums.TransactionStatusInquiryResponse;

import java.io.Serializable;

public class TransactionData implements Serializable, Cloneable {

	private String aid;
	/**
	 * Amounts are whole numbers held in long, with no currency scale applied here; amount,
	 * amountCancellation and originalAmount are independent of each other.
	 */
	private long amount;
	private long amountCancellation;
	private String applicationName;
	/**
	 * arqc, aid and applicationName are independent strings; nothing here derives one from another
	 * or checks their format.
	 */
	private String arqc;
	private String authCodePreAuthorizationConfirmation;
	private String authorizationCode;
	private String authorizationCodeCancellation;
	private String billPaymentAuthentication;
	/**
	 * Like the other timestamp fields, a plain long whose format this class does not fix; 0 until
	 * set.
	 */
	private long billPaymentEffectiveDate;
	private String billPaymentPaymentNSU;
	private String billPaymentReceiptAccessProtocol;
	private String billPaymentReceiptAccessUrl;
	private String billPaymentTypeableLine;
	/**
	 * The Brand, CaptureType, PaymentMethod and TransactionStatusInquiryResponse fields are
	 * references and stay null until set, so readers must allow for null.
	 */
	private Brand brand;
	private CaptureType captureType;
	/**
	 * Booleans in this class default to false, so an object not yet filled reads as uncaptured,
	 * without PIN and without signature.
	 */
	private boolean capturedTransaction;
	private String cardName;
	/**
	 * cardNumber stores whatever is set, full or masked; this class adds no masking.
	 */
	private String cardNumber;
	/**
	 * Receipt texts for customer and merchant are kept as single strings, each set on its own.
	 */
	private String customerReceipt;
	private String extraData;
	private long hostTimestamp;
	private long hostTimestampCancellation;
	private String merchantReceipt;
	/**
	 * NSUs use three types. The String acquirer NSUs keep leading zeros. The int host and terminal
	 * NSUs and the long nsuRalvelio do not, and 0 there cannot be told from unset.
	 */
	private String nsuAcquirer;
	private String nsuAcquirerCancellation;
	private int nsuHost;
	private int nsuHostCancellation;
	private String nsuPreAuthorizationConfirmationAcquirer;
	private long nsuRalvelio;
	private int nsuTerminal;
	private int nsuTerminalCancellation;
	private long originalAmount;
	private PaymentMethod paymentMethod;
	/**
	 * pinCaptured and transactionWithSignature are set independently; nothing here makes them
	 * exclusive.
	 */
	private boolean pinCaptured;
	private long preAuthorizationConfirmationTimestamp;
	private String preAuthorizationExpirationDate;
	/**
	 * status is set separately from capturedTransaction and the other flags; this class keeps them
	 * independent.
	 */
	private TransactionStatusInquiryResponse status;
	private long terminalTimestamp;
	/**
	 * Installment count is an int defaulting to 0, not 1, when never set.
	 */
	private int totalInstallments;
	private boolean transactionWithSignature;

	public String getAid() {
		return aid;
	}

	public long getAmount() {
		return amount;
	}

	public String getApplicationName() {
		return applicationName;
	}

	public String getArqc() {
		return arqc;
	}

	public String getAuthorizationCode() {
		return authorizationCode;
	}

	public String getAuthorizationCodeCancellation() {
		return authorizationCodeCancellation;
	}

	public String getBillPaymentAuthentication() {
		return billPaymentAuthentication;
	}

	public String getBillPaymentPaymentNSU() {
		return billPaymentPaymentNSU;
	}

	public Brand getBrand() {
		return brand;
	}

	public CaptureType getCaptureType() {
		return captureType;
	}

	public String getCardName() {
		return cardName;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public String getCustomerReceipt() {
		return customerReceipt;
	}

	public String getExtraData() {
		return extraData;
	}

	public long getHostTimestamp() {
		return hostTimestamp;
	}

	public long getHostTimestampCancellation() {
		return hostTimestampCancellation;
	}

	public String getNsuAcquirer() {
		return nsuAcquirer;
	}

	public String getNsuAcquirerCancellation() {
		return nsuAcquirerCancellation;
	}

	public int getNsuHost() {
		return nsuHost;
	}

	public long getNsuRalvelio() {
		return nsuRalvelio;
	}

	public int getNsuTerminal() {
		return nsuTerminal;
	}

	public long getOriginalAmount() {
		return originalAmount;
	}

	public PaymentMethod getPaymentMethod() {
		return paymentMethod;
	}

	public boolean isPinCaptured() {
		return pinCaptured;
	}

	public TransactionStatusInquiryResponse getStatus() {
		return status;
	}

	public long getTerminalTimestamp() {
		return terminalTimestamp;
	}

	public int getTotalInstallments() {
		return totalInstallments;
	}

	public boolean isTransactionWithSignature() {
		return transactionWithSignature;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	/**
	 * Overwrites only amount; originalAmount, if kept in step, needs its own call.
	 */
	public void setAmount(long amount) {
		this.amount = amount;
	}

	public void setAmountCancellation(long amountCancellation) {
		this.amountCancellation = amountCancellation;
	}

	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}

	public void setArqc(String arqc) {
		this.arqc = arqc;
	}

	public void setAuthCodePreAuthorizationConfirmation(String authCodePreAuthorizationConfirmation) {
		this.authCodePreAuthorizationConfirmation = authCodePreAuthorizationConfirmation;
	}

	public void setAuthorizationCode(String authorizationCode) {
		this.authorizationCode = authorizationCode;
	}

	public void setAuthorizationCodeCancellation(String authorizationCodeCancellation) {
		this.authorizationCodeCancellation = authorizationCodeCancellation;
	}

	public void setBillPaymentAuthentication(String billPaymentAuthentication) {
		this.billPaymentAuthentication = billPaymentAuthentication;
	}

	public void setBillPaymentEffectiveDate(long billPaymentEffectiveDate) {
		this.billPaymentEffectiveDate = billPaymentEffectiveDate;
	}

	public void setBillPaymentPaymentNSU(String billPaymentPaymentNSU) {
		this.billPaymentPaymentNSU = billPaymentPaymentNSU;
	}

	public void setBillPaymentReceiptAccessProtocol(String billPaymentReceiptAccessProtocol) {
		this.billPaymentReceiptAccessProtocol = billPaymentReceiptAccessProtocol;
	}

	public void setBillPaymentReceiptAccessUrl(String billPaymentReceiptAccessUrl) {
		this.billPaymentReceiptAccessUrl = billPaymentReceiptAccessUrl;
	}

	public void setBillPaymentTypeableLine(String billPaymentTypeableLine) {
		this.billPaymentTypeableLine = billPaymentTypeableLine;
	}

	public void setBrand(Brand brand) {
		this.brand = brand;
	}

	public void setCaptureType(CaptureType captureType) {
		this.captureType = captureType;
	}

	public void setCapturedTransaction(boolean capturedTransaction) {
		this.capturedTransaction = capturedTransaction;
	}

	public void setCardName(String cardName) {
		this.cardName = cardName;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public void setCustomerReceipt(String customerReceipt) {
		this.customerReceipt = customerReceipt;
	}

	public void setExtraData(String extraData) {
		this.extraData = extraData;
	}

	public void setHostTimestamp(long hostTimestamp) {
		this.hostTimestamp = hostTimestamp;
	}

	public void setHostTimestampCancellation(long hostTimestampCancellation) {
		this.hostTimestampCancellation = hostTimestampCancellation;
	}

	public void setMerchantReceipt(String merchantReceipt) {
		this.merchantReceipt = merchantReceipt;
	}

	public void setNsuAcquirer(String nsuAcquirer) {
		this.nsuAcquirer = nsuAcquirer;
	}

	public void setNsuAcquirerCancellation(String nsuAcquirerCancellation) {
		this.nsuAcquirerCancellation = nsuAcquirerCancellation;
	}

	public void setNsuHost(int nsuHost) {
		this.nsuHost = nsuHost;
	}

	public void setNsuHostCancellation(int nsuHostCancellation) {
		this.nsuHostCancellation = nsuHostCancellation;
	}

	public void setNsuPreAuthorizationConfirmationAcquirer(String nsuPreAuthorizationConfirmationAcquirer) {
		this.nsuPreAuthorizationConfirmationAcquirer = nsuPreAuthorizationConfirmationAcquirer;
	}

	public void setNsuRalvelio(long nsuRalvelio) {
		this.nsuRalvelio = nsuRalvelio;
	}

	public void setNsuTerminal(int nsuTerminal) {
		this.nsuTerminal = nsuTerminal;
	}

	public void setNsuTerminalCancellation(int nsuTerminalCancellation) {
		this.nsuTerminalCancellation = nsuTerminalCancellation;
	}

	public void setOriginalAmount(long originalAmount) {
		this.originalAmount = originalAmount;
	}

	public void setPaymentMethod(PaymentMethod paymentMethod) {
		this.paymentMethod = paymentMethod;
	}

	public void setPinCaptured(boolean pinCaptured) {
		this.pinCaptured = pinCaptured;
	}

	public void setPreAuthorizationConfirmationTimestamp(long preAuthorizationConfirmationTimestamp) {
		this.preAuthorizationConfirmationTimestamp = preAuthorizationConfirmationTimestamp;
	}

	public void setPreAuthorizationExpirationDate(String preAuthorizationExpirationDate) {
		this.preAuthorizationExpirationDate = preAuthorizationExpirationDate;
	}

	public void setStatus(TransactionStatusInquiryResponse status) {
		this.status = status;
	}

	public void setTerminalTimestamp(long terminalTimestamp) {
		this.terminalTimestamp = terminalTimestamp;
	}

	public void setTotalInstallments(int totalInstallments) {
		this.totalInstallments = totalInstallments;
	}

	public void setTransactionWithSignature(boolean transactionWithSignature) {
		this.transactionWithSignature = transactionWithSignature;
	}

	/**
	 * Shallow copy via Object.clone: String and other references are shared. Setters replace
	 * fields rather than change the objects they point to, so changing a copy through its setters
	 * never reaches the original.
	 */
	@Override
	public TransactionData clone() {
		try {
			// super.clone copies every field, including those without getters, so a clone carries
			// the full state.
			return (TransactionData) super.clone();
		} catch (CloneNotSupportedException e) {
			// Cannot be reached while the class implements Cloneable; AssertionError turns the
			// checked exception into an unchecked one, so callers need no try block.
			throw new AssertionError(e);
		}
	}
}
