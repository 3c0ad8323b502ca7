/*
 * Serializable bean that holds the result of a withdrawal QR code inquiry: amount, authorization
 * code, customer identification, both sides' sequence numbers, status, timestamp, and the request
 * id, request date-time and QR code UUID. Those last three share their names and String type with
 * the creation response and the confirmation request, so a caller can carry them from one step to
 * the next without conversion.
 */
package br.com.ralvelio.a900.vo.response;

import br.com.ralvelio.a900.enums.TransactionStatusInquiryResponse;

import java.io.Serializable;

public class InquiryTecbanWithdrawalQrcodeResponseData implements Serializable {

	private long amount;
	private String authorizationCode;
	private String customerIdentification;
	private long nsuRalvelio;
	/**
	 * A String stored beside the long nsuRalvelio; this class checks no relation between the two.
	 */
	private String nsuTecban;
	private String requestDateTime;
	private String requestId;
	/**
	 * An enum with a setter but no getter; null until set.
	 */
	private TransactionStatusInquiryResponse status;
	private String tecbanQrcodeUuid;
	/**
	 * A long whose unit is not fixed here; 0 when unset.
	 */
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

	public long getNsuRalvelio() {
		return nsuRalvelio;
	}

	public String getNsuTecban() {
		return nsuTecban;
	}

	public String getRequestDateTime() {
		return requestDateTime;
	}

	public String getRequestId() {
		return requestId;
	}

	public String getTecbanQrcodeUuid() {
		return tecbanQrcodeUuid;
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

	public void setNsuRalvelio(long nsuRalvelio) {
		this.nsuRalvelio = nsuRalvelio;
	}

	public void setNsuTecban(String nsuTecban) {
		this.nsuTecban = nsuTecban;
	}

	public void setRequestDateTime(String requestDateTime) {
		this.requestDateTime = requestDateTime;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public void setStatus(TransactionStatusInquiryResponse status) {
		this.status = status;
	}

	public void setTecbanQrcodeUuid(String tecbanQrcodeUuid) {
		this.tecbanQrcodeUuid = tecbanQrcodeUuid;
	}

	public void setTransactionTimestamp(long transactionTimestamp) {
		this.transactionTimestamp = transactionTimestamp;
	}
}
