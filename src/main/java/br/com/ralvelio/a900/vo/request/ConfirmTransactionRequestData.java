/*
 * Serializable bean that carries the inputs for confirming a card transaction: amount, capture
 * type, payment method, the card data (number, last four digits, tracks, EMV tags) and references
 * to the original transaction. Each getter returns exactly what the matching setter stored, with
 * no checks or conversions. A primitive boolean, false unless set, is named for waiting on the
 * confirmation result.
 */
package br.com.ralvelio.a900.vo.request;

import br.com.ralvelio.a900.enums.CaptureType;
import br.com.ralvelio.a900.enums.PaymentMethod;

import java.io.Serializable;

public class ConfirmTransactionRequestData implements Serializable {

	private long amount;
	private CaptureType captureType;
	private String cardNumber;
	/**
	 * EMV tags are kept as one String; this class neither parses nor validates them.
	 */
	private String emvTags;
	/**
	 * Independent of cardNumber. Setting one does not fill the other, so both can be present and
	 * disagree.
	 */
	private String last4DigitsCard;
	private long nsuRalvelio;
	/**
	 * The pre-authorization request holds the same int value under the name
	 * nsuOriginalTransaction, so code that maps between the two types must match these names by
	 * hand.
	 */
	private int originalNsuTransaction;
	private long originalTransactionTimestamp;
	private PaymentMethod paymentMethod;
	private String track1;
	private String track2;
	private String track3;
	/**
	 * Because this is a primitive boolean, an instance that never had its setter called carries
	 * false.
	 */
	private boolean waitForTransactionConfirmationResult;

	public long getAmount() {
		return amount;
	}

	public CaptureType getCaptureType() {
		return captureType;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public String getEmvTags() {
		return emvTags;
	}

	public String getLast4DigitsCard() {
		return last4DigitsCard;
	}

	public long getNsuRalvelio() {
		return nsuRalvelio;
	}

	public int getOriginalNsuTransaction() {
		return originalNsuTransaction;
	}

	public long getOriginalTransactionTimestamp() {
		return originalTransactionTimestamp;
	}

	public PaymentMethod getPaymentMethod() {
		return paymentMethod;
	}

	public String getTrack1() {
		return track1;
	}

	public String getTrack2() {
		return track2;
	}

	public String getTrack3() {
		return track3;
	}

	public boolean isWaitForTransactionConfirmationResult() {
		return waitForTransactionConfirmationResult;
	}

	public void setAmount(long amount) {
		this.amount = amount;
	}

	public void setCaptureType(CaptureType captureType) {
		this.captureType = captureType;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public void setEmvTags(String emvTags) {
		this.emvTags = emvTags;
	}

	public void setLast4DigitsCard(String last4DigitsCard) {
		this.last4DigitsCard = last4DigitsCard;
	}

	public void setNsuRalvelio(long nsuRalvelio) {
		this.nsuRalvelio = nsuRalvelio;
	}

	public void setOriginalNsuTransaction(int originalNsuTransaction) {
		this.originalNsuTransaction = originalNsuTransaction;
	}

	public void setOriginalTransactionTimestamp(long originalTransactionTimestamp) {
		this.originalTransactionTimestamp = originalTransactionTimestamp;
	}

	public void setPaymentMethod(PaymentMethod paymentMethod) {
		this.paymentMethod = paymentMethod;
	}

	public void setTrack1(String track1) {
		this.track1 = track1;
	}

	public void setTrack2(String track2) {
		this.track2 = track2;
	}

	public void setTrack3(String track3) {
		this.track3 = track3;
	}

	public void setWaitForTransactionConfirmationResult(boolean waitForTransactionConfirmationResult) {
		this.waitForTransactionConfirmationResult = waitForTransactionConfirmationResult;
	}
}
