/*
 * Serializable bean that holds the result of an inquiry about a QR code payment: amount,
 * authorization code, brand, the acquirer, QR code and own sequence numbers, timestamp and a
 * truncated card number. Every field has a setter, and every field except amount has a getter.
 */
package br.com.ralvelio.a900.vo.response;

import br.com.ralvelio.a900.enums.Brand;

import java.io.Serializable;

public class InquiryPinsafeQrcodeResponseData implements Serializable {

	/**
	 * Set-only; this class offers no getter for amount.
	 */
	private long amount;
	private String authorizationCode;
	private Brand brand;
	private String nsuAcquirer;
	/**
	 * This and nsuAcquirer are Strings while nsuRalvelio is a long, so converting between them
	 * needs explicit parsing.
	 */
	private String nsuQrcode;
	private long nsuRalvelio;
	private long transactionTimestamp;
	private String truncatedCardNumber;

	public String getAuthorizationCode() {
		return authorizationCode;
	}

	public Brand getBrand() {
		return brand;
	}

	public String getNsuAcquirer() {
		return nsuAcquirer;
	}

	public String getNsuQrcode() {
		return nsuQrcode;
	}

	public long getNsuRalvelio() {
		return nsuRalvelio;
	}

	public long getTransactionTimestamp() {
		return transactionTimestamp;
	}

	public String getTruncatedCardNumber() {
		return truncatedCardNumber;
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

	public void setNsuAcquirer(String nsuAcquirer) {
		this.nsuAcquirer = nsuAcquirer;
	}

	public void setNsuQrcode(String nsuQrcode) {
		this.nsuQrcode = nsuQrcode;
	}

	public void setNsuRalvelio(long nsuRalvelio) {
		this.nsuRalvelio = nsuRalvelio;
	}

	public void setTransactionTimestamp(long transactionTimestamp) {
		this.transactionTimestamp = transactionTimestamp;
	}

	public void setTruncatedCardNumber(String truncatedCardNumber) {
		this.truncatedCardNumber = truncatedCardNumber;
	}
}
