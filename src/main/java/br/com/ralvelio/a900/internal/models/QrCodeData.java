/*
 * Carries the timing settings of a QR code operation: whether it may be cancelled, the delay
 * before the first inquiry, how many inquiries to make, each inquiry's timeout and the code's
 * lifetime in minutes. It is a serializable bean with plain getters and setters.
 */
package br.com.ralvelio.a900.internal.models;

import java.io.Serializable;

public class QrCodeData implements Serializable {

	private boolean canCancelOperation;
	/**
	 * The numeric settings are Java bytes, so each holds only -128 to 127; a 200-second timeout
	 * cast to byte would be stored as -56.
	 */
	private byte delayBeforeFirstInquiryInSeconds;
	private byte inquiryAttempts;
	private byte inquiryTimeoutInSeconds;
	private byte qrcodeExpirationInMinutes;

	public boolean isCanCancelOperation() {
		return canCancelOperation;
	}

	public byte getDelayBeforeFirstInquiryInSeconds() {
		return delayBeforeFirstInquiryInSeconds;
	}

	public byte getInquiryAttempts() {
		return inquiryAttempts;
	}

	public byte getInquiryTimeoutInSeconds() {
		return inquiryTimeoutInSeconds;
	}

	public byte getQrcodeExpirationInMinutes() {
		return qrcodeExpirationInMinutes;
	}

	public void setCanCancelOperation(boolean canCancelOperation) {
		this.canCancelOperation = canCancelOperation;
	}

	public void setDelayBeforeFirstInquiryInSeconds(byte delayBeforeFirstInquiryInSeconds) {
		this.delayBeforeFirstInquiryInSeconds = delayBeforeFirstInquiryInSeconds;
	}

	public void setInquiryAttempts(byte inquiryAttempts) {
		this.inquiryAttempts = inquiryAttempts;
	}

	public void setInquiryTimeoutInSeconds(byte inquiryTimeoutInSeconds) {
		this.inquiryTimeoutInSeconds = inquiryTimeoutInSeconds;
	}

	public void setQrcodeExpirationInMinutes(byte qrcodeExpirationInMinutes) {
		this.qrcodeExpirationInMinutes = qrcodeExpirationInMinutes;
	}
}
