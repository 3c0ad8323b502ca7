/*
 * Mutable Serializable bean that carries the inputs of a pre-authorization confirmation: the
 * amount, how the card was captured, the card data in several forms and the identifiers of the
 * original transaction. Each setter stores its value unchanged and the matching getter returns it,
 * with no validation or conversion, so any rule on formats or required fields has to be enforced
 * by whoever fills the object. Unset primitive fields read back as 0 and unset references as null.
 */
package br.com.ralvelio.a900.vo.request;

import br.com.ralvelio.a900.enums.CaptureType;

import java.io.Serializable;

public class ConfirmPreAuthorizationRequestData implements Serializable {

	/**
	 * A long with no range check; a value never set reads back as 0, which a reader cannot tell
	 * apart from a real zero.
	 */
	private long amount;
	private CaptureType captureType;
	private String cardExpirationDate;
	private String cardNumber;
	/**
	 * The card number can be held in up to three shapes here (plain, partly encrypted, masked).
	 * The class does not keep them consistent, so the code that fills it decides which ones are
	 * set.
	 */
	private String encryptedPartCardNumber;
	private String maskedCardNumber;
	private String nsuAcquirer;
	/**
	 * Held as an int while nsuRalvelio is a long, so a value copied from a long must fit the int
	 * range or a narrowing cast will cut it.
	 */
	private int nsuOriginalTransaction;
	private long nsuRalvelio;
	/**
	 * A plain long whose unit this class does not fix; it is 0 when never set.
	 */
	private long originalTransactionTimestamp;
	private String track1;
	private String track2;
	private String track3;

	public long getAmount() {
		return amount;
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

	public String getMaskedCardNumber() {
		return maskedCardNumber;
	}

	public String getNsuAcquirer() {
		return nsuAcquirer;
	}

	public int getNsuOriginalTransaction() {
		return nsuOriginalTransaction;
	}

	public long getNsuRalvelio() {
		return nsuRalvelio;
	}

	public long getOriginalTransactionTimestamp() {
		return originalTransactionTimestamp;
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

	public void setAmount(long amount) {
		this.amount = amount;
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

	public void setMaskedCardNumber(String maskedCardNumber) {
		this.maskedCardNumber = maskedCardNumber;
	}

	public void setNsuAcquirer(String nsuAcquirer) {
		this.nsuAcquirer = nsuAcquirer;
	}

	public void setNsuOriginalTransaction(int nsuOriginalTransaction) {
		this.nsuOriginalTransaction = nsuOriginalTransaction;
	}

	public void setNsuRalvelio(long nsuRalvelio) {
		this.nsuRalvelio = nsuRalvelio;
	}

	public void setOriginalTransactionTimestamp(long originalTransactionTimestamp) {
		this.originalTransactionTimestamp = originalTransactionTimestamp;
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
}
