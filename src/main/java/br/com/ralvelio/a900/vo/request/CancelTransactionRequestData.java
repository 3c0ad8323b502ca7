/*
 * Serializable holder for the inputs of a cancellation request: the amount, NSUs and timestamp,
 * payment method, capture type and card data. Setters store values as given; the class derives
 * nothing and checks nothing.
 */
package br.com.ralvelio.a900.vo.request;

import br.com.ralvelio.a900.enums.CaptureType;
import br.com.ralvelio.a900.enums.PaymentMethod;

import java.io.Serializable;

public class CancelTransactionRequestData implements Serializable {

	/**
	 * Primitive fields default to 0 or false until set, so an unset index, NSU or timestamp reads
	 * as 0.
	 */
	private int acquirerMasterKeyIndex;
	private long amount;
	private String cancellationPassword;
	private CaptureType captureType;
	private String cardExpirationDate;
	/**
	 * The card can be described several ways: by full number, track 2, expiry, an encrypted part
	 * and the last four digits. Each is a separate field, and none is filled from another here.
	 */
	private String cardNumber;
	private String encryptedPartCardNumber;
	private String last4DigitsCard;
	/**
	 * nsuRalvelio is a long like its namesake in TransactionData, while nsuTransaction is an int.
	 */
	private long nsuRalvelio;
	private int nsuTransaction;
	/**
	 * paymentMethod and captureType are null until set.
	 */
	private PaymentMethod paymentMethod;
	private boolean privateLabelCard;
	private String track2;
	/**
	 * A plain long; this class imposes no timestamp format.
	 */
	private long transactionTimestamp;

	public int getAcquirerMasterKeyIndex() {
		return acquirerMasterKeyIndex;
	}

	public long getAmount() {
		return amount;
	}

	public String getCancellationPassword() {
		return cancellationPassword;
	}

	public CaptureType getCaptureType() {
		return captureType;
	}

	public String getCardExpirationDate() {
		return cardExpirationDate;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public String getEncryptedPartCardNumber() {
		return encryptedPartCardNumber;
	}

	public String getLast4DigitsCard() {
		return last4DigitsCard;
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

	public boolean isPrivateLabelCard() {
		return privateLabelCard;
	}

	public String getTrack2() {
		return track2;
	}

	public long getTransactionTimestamp() {
		return transactionTimestamp;
	}

	public void setAcquirerMasterKeyIndex(int acquirerMasterKeyIndex) {
		this.acquirerMasterKeyIndex = acquirerMasterKeyIndex;
	}

	public void setAmount(long amount) {
		this.amount = amount;
	}

	public void setCancellationPassword(String cancellationPassword) {
		this.cancellationPassword = cancellationPassword;
	}

	public void setCaptureType(CaptureType captureType) {
		this.captureType = captureType;
	}

	public void setCardExpirationDate(String cardExpirationDate) {
		this.cardExpirationDate = cardExpirationDate;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public void setEncryptedPartCardNumber(String encryptedPartCardNumber) {
		this.encryptedPartCardNumber = encryptedPartCardNumber;
	}

	public void setLast4DigitsCard(String last4DigitsCard) {
		this.last4DigitsCard = last4DigitsCard;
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

	public void setPrivateLabelCard(boolean privateLabelCard) {
		this.privateLabelCard = privateLabelCard;
	}

	public void setTrack2(String track2) {
		this.track2 = track2;
	}

	public void setTransactionTimestamp(long transactionTimestamp) {
		this.transactionTimestamp = transactionTimestamp;
	}
}
