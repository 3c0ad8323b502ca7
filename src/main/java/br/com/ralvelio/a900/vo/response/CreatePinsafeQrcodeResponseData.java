/*
 * Serializable bean returned when a QR code payment is created: an identifier, the QR code text
 * and how many minutes it stays valid, each passed unchanged through its setter and getter.
 */
package br.com.ralvelio.a900.vo.response;

import java.io.Serializable;

public class CreatePinsafeQrcodeResponseData implements Serializable {

	/**
	 * An int count of minutes; 0 when never set.
	 */
	private int qrcodeExpirationInMinutes;
	private String qrcodeId;
	private String qrcodeText;

	public int getQrcodeExpirationInMinutes() {
		return qrcodeExpirationInMinutes;
	}

	public String getQrcodeId() {
		return qrcodeId;
	}

	public String getQrcodeText() {
		return qrcodeText;
	}

	public void setQrcodeExpirationInMinutes(int qrcodeExpirationInMinutes) {
		this.qrcodeExpirationInMinutes = qrcodeExpirationInMinutes;
	}

	public void setQrcodeId(String qrcodeId) {
		this.qrcodeId = qrcodeId;
	}

	public void setQrcodeText(String qrcodeText) {
		this.qrcodeText = qrcodeText;
	}
}
