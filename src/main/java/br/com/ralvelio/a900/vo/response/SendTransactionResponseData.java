/*
 * Carries the result of sending a transaction as a Serializable mutable bean. It holds the amount,
 * brand, capture type and payment method, customer and merchant receipt texts, issuer EMV data,
 * sequence numbers, timestamps and flags. Callers fill it through the setters and read it back
 * through the getters. No method validates, derives or cross-checks a field, so keeping
 * installmentsNumber and paymentMethod consistent is up to whoever fills the object.
 */
package br.com.ralvelio.a900.vo.response;

import br.com.ralvelio.a900.enums.Brand;
import br.com.ralvelio.a900.enums.CaptureType;
import br.com.ralvelio.a900.enums.PaymentMethod;

import java.io.Serializable;

public class SendTransactionResponseData implements Serializable {

	private String additionalInfo;
	/**
	 * amount is a long and records no scale or unit, so whatever the producer passes to setAmount
	 * is read back unchanged.
	 */
	private long amount;
	private String authorizationCode;
	private long balance;
	private Brand brand;
	private CaptureType captureType;
	/**
	 * The three boolean flags start as false. A flag that was never set reads as false, not as
	 * unknown.
	 */
	private boolean capturedTransaction;
	private String cardNumber;
	private String customerReceipt;
	private String extraData;
	private long hostTimestamp;
	private int installmentsNumber;
	private String issuerEMVData;
	private String merchantReceipt;
	private String mobileNumber;
	private String nsuAcquirer;
	private int nsuHost;
	/**
	 * The sequence fields have different types: nsuHost and nsuTransaction are int, nsuRalvelio is
	 * long and nsuAcquirer is a String. A caller copying between them must convert, and no
	 * conversion is done here.
	 */
	private long nsuRalvelio;
	private int nsuTransaction;
	/**
	 * brand, captureType and paymentMethod stay null until their setters are called, so readers
	 * must handle null.
	 */
	private PaymentMethod paymentMethod;
	private boolean pinCaptured;
	/**
	 * Stored as a String, not a date type, so it keeps whatever format the producer supplied and
	 * nothing here parses it.
	 */
	private String preAuthorizationExpirationDate;
	/**
	 * transactionTimestamp and hostTimestamp are separate longs, and neither setter touches the
	 * other.
	 */
	private long transactionTimestamp;
	private boolean transactionWithSignature;

	public String getAdditionalInfo() {
		return additionalInfo;
	}

	public long getAmount() {
		return amount;
	}

	public String getAuthorizationCode() {
		return authorizationCode;
	}

	public Brand getBrand() {
		return brand;
	}

	public CaptureType getCaptureType() {
		return captureType;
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

	public int getInstallmentsNumber() {
		return installmentsNumber;
	}

	public String getIssuerEMVData() {
		return issuerEMVData;
	}

	public String getMerchantReceipt() {
		return merchantReceipt;
	}

	public String getMobileNumber() {
		return mobileNumber;
	}

	public String getNsuAcquirer() {
		return nsuAcquirer;
	}

	public int getNsuHost() {
		return nsuHost;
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

	public String getPreAuthorizationExpirationDate() {
		return preAuthorizationExpirationDate;
	}

	public long getTransactionTimestamp() {
		return transactionTimestamp;
	}

	/**
	 * The boolean getters use the "is" prefix, so JavaBeans-style introspection exposes them as
	 * the properties capturedTransaction, pinCaptured and transactionWithSignature.
	 */
	public boolean isCapturedTransaction() {
		return capturedTransaction;
	}

	public boolean isPinCaptured() {
		return pinCaptured;
	}

	public boolean isTransactionWithSignature() {
		return transactionWithSignature;
	}

	public void setAdditionalInfo(String additionalInfo) {
		this.additionalInfo = additionalInfo;
	}

	public void setAmount(long amount) {
		this.amount = amount;
	}

	public void setAuthorizationCode(String authorizationCode) {
		this.authorizationCode = authorizationCode;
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

	public void setInstallmentsNumber(int installmentsNumber) {
		this.installmentsNumber = installmentsNumber;
	}

	public void setIssuerEMVData(String issuerEMVData) {
		this.issuerEMVData = issuerEMVData;
	}

	public void setMerchantReceipt(String merchantReceipt) {
		this.merchantReceipt = merchantReceipt;
	}

	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}

	public void setNsuAcquirer(String nsuAcquirer) {
		this.nsuAcquirer = nsuAcquirer;
	}

	public void setNsuHost(int nsuHost) {
		this.nsuHost = nsuHost;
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

	public void setPinCaptured(boolean pinCaptured) {
		this.pinCaptured = pinCaptured;
	}

	public void setPreAuthorizationExpirationDate(String preAuthorizationExpirationDate) {
		this.preAuthorizationExpirationDate = preAuthorizationExpirationDate;
	}

	public void setTransactionTimestamp(long transactionTimestamp) {
		this.transactionTimestamp = transactionTimestamp;
	}

	public void setTransactionWithSignature(boolean transactionWithSignature) {
		this.transactionWithSignature = transactionWithSignature;
	}

}
