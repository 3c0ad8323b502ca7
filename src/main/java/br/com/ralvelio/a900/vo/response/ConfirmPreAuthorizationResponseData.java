/*
 * Serializable bean that holds the result of a pre-authorization confirmation: authorization code,
 * card brand, acquirer and transaction sequence numbers, host and transaction timestamps, issuer
 * EMV data and the receipt texts. Every field has a setter, but customerReceipt, issuerEMVData and
 * nsuTransaction have no getter, so they can be set but not read back through this class.
 */
package br.com.ralvelio.a900.vo.response;

import br.com.ralvelio.a900.enums.Brand;

import java.io.Serializable;

public class ConfirmPreAuthorizationResponseData implements Serializable {

	private String authorizationCode;
	/**
	 * An enum reference that stays null until setBrand is called.
	 */
	private Brand brand;
	private String customerReceipt;
	private long hostTimestamp;
	/**
	 * Kept as one String; nothing here parses it.
	 */
	private String issuerEMVData;
	private String merchantReceipt;
	private String nsuAcquirer;
	private int nsuTransaction;
	private long transactionTimestamp;

	public String getAuthorizationCode() {
		return authorizationCode;
	}

	public Brand getBrand() {
		return brand;
	}

	public long getHostTimestamp() {
		return hostTimestamp;
	}

	public String getMerchantReceipt() {
		return merchantReceipt;
	}

	public String getNsuAcquirer() {
		return nsuAcquirer;
	}

	public long getTransactionTimestamp() {
		return transactionTimestamp;
	}

	public void setAuthorizationCode(String authorizationCode) {
		this.authorizationCode = authorizationCode;
	}

	public void setBrand(Brand brand) {
		this.brand = brand;
	}

	public void setCustomerReceipt(String customerReceipt) {
		this.customerReceipt = customerReceipt;
	}

	public void setHostTimestamp(long hostTimestamp) {
		this.hostTimestamp = hostTimestamp;
	}

	public void setIssuerEMVData(String issuerEMVData) {
		this.issuerEMVData = issuerEMVData;
	}

	public void setMerchantReceipt(String merchantReceipt) {
		this.merchantReceipt = merchantReceipt;
	}

	public void setNsuAcquirer(String nsuAcquirer) {
		this.nsuAcquirer = nsuAcquirer;
	}

	public void setNsuTransaction(int nsuTransaction) {
		this.nsuTransaction = nsuTransaction;
	}

	public void setTransactionTimestamp(long transactionTimestamp) {
		this.transactionTimestamp = transactionTimestamp;
	}
}
