/*
 * Serializable bean returned when a Pix QR code is created: its numeric id and text, its expiry in
 * minutes, the sequence number, the polling settings (delay before the first inquiry, attempt
 * count, timeout) and whether the operation may be invalidated. Values pass unchanged through
 * setters and getters; the expiry has a setter but no getter.
 */
package br.com.ralvelio.a900.vo.response;

import java.io.Serializable;

public class CreatePixQrcodeResponseData implements Serializable {

	private boolean canInvalidateOperation;
	/**
	 * A long whose unit this class does not state; 0 when unset.
	 */
	private long delayBeforeFirstInquiry;
	/**
	 * A byte, so at most 127. A larger int has to be cast down and would wrap around.
	 */
	private byte inquiryAttempts;
	private int inquiryTimeout;
	private long nsuRalvelio;
	/**
	 * A byte limits the expiry to 127 minutes. For example, casting 130 to byte stores -126.
	 */
	private byte pixQrcodeExpirationInMinutes;
	private long pixQrcodeId;
	private String pixQrcodeText;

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

	public long getPixQrcodeId() {
		return pixQrcodeId;
	}

	public String getPixQrcodeText() {
		return pixQrcodeText;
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

	public void setPixQrcodeExpirationInMinutes(byte pixQrcodeExpirationInMinutes) {
		this.pixQrcodeExpirationInMinutes = pixQrcodeExpirationInMinutes;
	}

	public void setPixQrcodeId(long pixQrcodeId) {
		this.pixQrcodeId = pixQrcodeId;
	}

	public void setPixQrcodeText(String pixQrcodeText) {
		this.pixQrcodeText = pixQrcodeText;
	}
}
