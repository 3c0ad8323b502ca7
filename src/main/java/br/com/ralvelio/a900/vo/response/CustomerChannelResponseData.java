/*
 * Serializable bean that pairs a channel's id and name with a merchant id. Each setter stores and
 * each getter returns the value unchanged, and ids that are never set read as 0.
 */
package br.com.ralvelio.a900.vo.response;

import java.io.Serializable;

public class CustomerChannelResponseData implements Serializable {

	private int channelId;
	private String channelName;
	private int merchantId;

	public int getChannelId() {
		return channelId;
	}

	public String getChannelName() {
		return channelName;
	}

	public int getMerchantId() {
		return merchantId;
	}

	public void setChannelId(int channelId) {
		this.channelId = channelId;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public void setMerchantId(int merchantId) {
		this.merchantId = merchantId;
	}
}
