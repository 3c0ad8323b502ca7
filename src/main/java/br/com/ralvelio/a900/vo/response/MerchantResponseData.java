/*
 * Serializable bean that holds merchant details: channel id and name, merchant id and name,
 * terminal id, password length and whether a password is requested. Getters exist only for the
 * channel and merchant fields; the terminal id and the password settings are set-only here.
 */
package br.com.ralvelio.a900.vo.response;

import java.io.Serializable;

public class MerchantResponseData implements Serializable {

	private int channelId;
	private String channelName;
	private String idTerminal;
	private int merchantId;
	private String merchantName;
	/**
	 * An int with no range check; it is 0 when unset. That alone does not mean no password is
	 * needed, because requestPassword is a separate flag.
	 */
	private int passwordLength;
	private boolean requestPassword;

	public int getChannelId() {
		return channelId;
	}

	public String getChannelName() {
		return channelName;
	}

	public int getMerchantId() {
		return merchantId;
	}

	public String getMerchantName() {
		return merchantName;
	}

	public void setChannelId(int channelId) {
		this.channelId = channelId;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public void setIdTerminal(String idTerminal) {
		this.idTerminal = idTerminal;
	}

	public void setMerchantId(int merchantId) {
		this.merchantId = merchantId;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	public void setPasswordLength(int passwordLength) {
		this.passwordLength = passwordLength;
	}

	public void setRequestPassword(boolean requestPassword) {
		this.requestPassword = requestPassword;
	}
}
