/*
 * Serializable bean that holds the result of a cancellation: the amount, authorization code,
 * acquirer, host and transaction sequence numbers, timestamps, and the customer and merchant
 * receipt texts. Getters and setters pass values through unchanged, and nothing ties the fields to
 * each other; for example, this class never compares or orders the two timestamps. Fields that are
 * never set keep Java defaults: 0 for numbers and null for Strings.
 */
package br.com.ralvelio.a900.vo.response;

import java.io.Serializable;

public class CancelTransactionResponseData implements Serializable {

	private long amount;
	private String authorizationCodeCancellation;
	/**
	 * Receipt texts are stored exactly as given; no formatting or line handling happens here.
	 */
	private String customerReceipt;
	/**
	 * This and transactionTimestampCancellation are separate longs; this class neither fixes their
	 * unit nor requires both to be set.
	 */
	private long hostTimestampCancellation;
	private String merchantReceipt;
	/**
	 * The acquirer NSU is a String while the host and transaction NSUs are ints, so this one can
	 * keep leading zeros or non-digit characters that the int fields could not hold.
	 */
	private String nsuAcquirerCancellation;
	private int nsuHostCancellation;
	private int nsuTransactionCancellation;
	private long transactionTimestampCancellation;

	public long getAmount() {
		return amount;
	}

	public String getAuthorizationCodeCancellation() {
		return authorizationCodeCancellation;
	}

	public String getCustomerReceipt() {
		return customerReceipt;
	}

	public long getHostTimestampCancellation() {
		return hostTimestampCancellation;
	}

	public String getMerchantReceipt() {
		return merchantReceipt;
	}

	public String getNsuAcquirerCancellation() {
		return nsuAcquirerCancellation;
	}

	public int getNsuHostCancellation() {
		return nsuHostCancellation;
	}

	public int getNsuTransactionCancellation() {
		return nsuTransactionCancellation;
	}

	public long getTransactionTimestampCancellation() {
		return transactionTimestampCancellation;
	}

	public void setAmount(long amount) {
		this.amount = amount;
	}

	public void setAuthorizationCodeCancellation(String authorizationCodeCancellation) {
		this.authorizationCodeCancellation = authorizationCodeCancellation;
	}

	public void setCustomerReceipt(String customerReceipt) {
		this.customerReceipt = customerReceipt;
	}

	public void setHostTimestampCancellation(long hostTimestampCancellation) {
		this.hostTimestampCancellation = hostTimestampCancellation;
	}

	public void setMerchantReceipt(String merchantReceipt) {
		this.merchantReceipt = merchantReceipt;
	}

	public void setNsuAcquirerCancellation(String nsuAcquirerCancellation) {
		this.nsuAcquirerCancellation = nsuAcquirerCancellation;
	}

	public void setNsuHostCancellation(int nsuHostCancellation) {
		this.nsuHostCancellation = nsuHostCancellation;
	}

	public void setNsuTransactionCancellation(int nsuTransactionCancellation) {
		this.nsuTransactionCancellation = nsuTransactionCancellation;
	}

	public void setTransactionTimestampCancellation(long transactionTimestampCancellation) {
		this.transactionTimestampCancellation = transactionTimestampCancellation;
	}
}
