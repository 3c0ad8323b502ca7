/*
 * Serializable bean returned when a withdrawal QR code is created: the QR code text and UUID, its
 * expiry in minutes, the request id and date-time, the sequence number, and the polling settings
 * that govern later inquiries. Its polling fields have the same names and types as the Pix QR code
 * response. The request id, request date-time and QR code UUID are Strings, as in the withdrawal
 * inquiry response, so those values can be copied across types without conversion.
 */
package br.com.ralvelio.a900.vo.response;

import java.io.Serializable;

public class CreateTecbanWithdrawalQrcodeResponseData implements Serializable {

	private boolean canInvalidateOperation;
	private long delayBeforeFirstInquiry;
	/**
	 * A byte, so attempt counts above 127 cannot be stored.
	 */
	private byte inquiryAttempts;
	private int inquiryTimeout;
	private long nsuRalvelio;
	/**
	 * The date-time is kept as a String; no format is parsed or checked here.
	 */
	private String requestDateTime;
	private String requestId;
	/**
	 * A byte, so at most 127 minutes; it can be set but has no getter in this class.
	 */
	private byte tecbanQrcodeExpirationInMinutes;
	private String tecbanQrcodeText;
	private String tecbanQrcodeUuid;

	public boolean isCanInvalidateOperation() {
		return canInvalidateOperation;
	}

	public long getDelayBeforeFirstInquiry() {
		return delayBeforeFirstInquiry;
	}

	public byte getInquiryAttempts() {
		return inquiryAttempts;
	}

	public int getInquiryTimeout() {
		return inquiryTimeout;
	}

	public long getNsuRalvelio() {
		return nsuRalvelio;
	}

	public String getRequestDateTime() {
		return requestDateTime;
	}

	public String getRequestId() {
		return requestId;
	}

	public String getTecbanQrcodeText() {
		return tecbanQrcodeText;
	}

	public String getTecbanQrcodeUuid() {
		return tecbanQrcodeUuid;
	}

	public void setCanInvalidateOperation(boolean canInvalidateOperation) {
		this.canInvalidateOperation = canInvalidateOperation;
	}

	public void setDelayBeforeFirstInquiry(long delayBeforeFirstInquiry) {
		this.delayBeforeFirstInquiry = delayBeforeFirstInquiry;
	}

	public void setInquiryAttempts(byte inquiryAttempts) {
		this.inquiryAttempts = inquiryAttempts;
	}

	public void setInquiryTimeout(int inquiryTimeout) {
		this.inquiryTimeout = inquiryTimeout;
	}

	public void setNsuRalvelio(long nsuRalvelio) {
		this.nsuRalvelio = nsuRalvelio;
	}

	public void setRequestDateTime(String requestDateTime) {
		this.requestDateTime = requestDateTime;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public void setTecbanQrcodeExpirationInMinutes(byte tecbanQrcodeExpirationInMinutes) {
		this.tecbanQrcodeExpirationInMinutes = tecbanQrcodeExpirationInMinutes;
	}

	public void setTecbanQrcodeText(String tecbanQrcodeText) {
		this.tecbanQrcodeText = tecbanQrcodeText;
	}

	public void setTecbanQrcodeUuid(String tecbanQrcodeUuid) {
		this.tecbanQrcodeUuid = tecbanQrcodeUuid;
	}
}
