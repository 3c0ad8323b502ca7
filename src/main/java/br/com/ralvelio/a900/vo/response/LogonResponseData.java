/*
 * Serializable bean that holds the result of a logon: acquirer, channel and merchant details, the
 * host timestamp, lists of AID and CAPK rows, and a flag for whether the terminal keys were
 * updated. Only acquirerId, the two row lists, hostTimestamp and the key flag have getters; the
 * channel and merchant fields are set-only here.
 */
package br.com.ralvelio.a900.vo.response;

import java.io.Serializable;
import java.util.List;

public class LogonResponseData implements Serializable {

	private int acquirerId;
	/**
	 * Both row lists are stored and returned by reference, not copied, so a caller that changes
	 * the list it passed in changes what the getter returns. They are null when never set, so code
	 * iterating them needs a null check first.
	 */
	private List<String> aidRows;
	private List<String> capkRows;
	private int channelId;
	private String channelName;
	private long hostTimestamp;
	private String merchantAddress;
	private String merchantCity;
	/**
	 * A single String for either a CPF or a CNPJ; no format or check-digit rule is applied here.
	 */
	private String merchantCpfCnpj;
	private int merchantId;
	private String merchantName;
	/**
	 * False by default, so a response whose setter was never called reports the keys as not
	 * updated.
	 */
	private boolean terminalKeysUpdated;

	public int getAcquirerId() {
		return acquirerId;
	}

	public List<String> getAidRows() {
		return aidRows;
	}

	public List<String> getCapkRows() {
		return capkRows;
	}

	public long getHostTimestamp() {
		return hostTimestamp;
	}

	public boolean isTerminalKeysUpdated() {
		return terminalKeysUpdated;
	}

	public void setAcquirerId(int acquirerId) {
		this.acquirerId = acquirerId;
	}

	public void setAidRows(List<String> aidRows) {
		this.aidRows = aidRows;
	}

	public void setCapkRows(List<String> capkRows) {
		this.capkRows = capkRows;
	}

	public void setChannelId(int channelId) {
		this.channelId = channelId;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public void setHostTimestamp(long hostTimestamp) {
		this.hostTimestamp = hostTimestamp;
	}

	public void setMerchantAddress(String merchantAddress) {
		this.merchantAddress = merchantAddress;
	}

	public void setMerchantCity(String merchantCity) {
		this.merchantCity = merchantCity;
	}

	public void setMerchantCpfCnpj(String merchantCpfCnpj) {
		this.merchantCpfCnpj = merchantCpfCnpj;
	}

	public void setMerchantId(int merchantId) {
		this.merchantId = merchantId;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	public void setTerminalKeysUpdated(boolean terminalKeysUpdated) {
		this.terminalKeysUpdated = terminalKeysUpdated;
	}
}
