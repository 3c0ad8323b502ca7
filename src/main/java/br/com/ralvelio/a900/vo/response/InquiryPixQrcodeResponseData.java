/*
 * Serializable bean that holds the result of a Pix QR code inquiry: amount, authorization code,
 * customer identification, the Pix and own sequence numbers, status and timestamp. Each field
 * passes unchanged through its accessors.
 */
package br.com.ralvelio.a900.vo.response;

import br.com.ralvelio.a900.enums.TransactionStatusInquiryResponse;

import java.io.Serializable;

public class InquiryPixQrcodeResponseData implements Serializable {

	private long amount;
	private String authorizationCode;
	private String customerIdentification;
	private String nsuPix;
	/**
	 * Nothing here links this to the nsuRalvelio returned when the QR code was created; the two
	 * match only if the caller copies the value across.
	 */
	private long nsuRalvelio;
	/**
	 * Has a setter but no getter, so code reading this object through its getters cannot see the
	 * status; it is null until set.
	 */
	private TransactionStatusInquiryResponse status;
	private long transactionTimestamp;

	public long getAmount() {
		return amount;
	}

	public String getAuthorizationCode() {
		return authorizationCode;
	}

	public String getCustomerIdentification() {
		return customerIdentification;
	}

	public String getNsuPix() {
		return nsuPix;
	}

	public long getNsuRalvelio() {
		return nsuRalvelio;
	}

	public long getTransactionTimestamp() {
		return transactionTimestamp;
	}

	public void setAmount(long amount) {
		this.amount = amount;
	}

	public void setAuthorizationCode(String authorizationCode) {
		this.authorizationCode = authorizationCode;
	}

	public void setCustomerIdentification(String customerIdentification) {
		this.customerIdentification = customerIdentification;
	}

	public void setNsuPix(String nsuPix) {
		this.nsuPix = nsuPix;
	}

	public void setNsuRalvelio(long nsuRalvelio) {
		this.nsuRalvelio = nsuRalvelio;
	}

	public void setStatus(TransactionStatusInquiryResponse status) {
		this.status = status;
	}

	public void setTransactionTimestamp(long transactionTimestamp) {
		this.transactionTimestamp = transactionTimestamp;
	}
}
