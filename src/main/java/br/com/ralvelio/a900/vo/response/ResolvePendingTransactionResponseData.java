/*
 * Holds the result of resolving a pending transaction as a mutable bean: a status, a brand, an
 * authorization code, and original and cancellation host timestamps and sequence numbers. Values
 * go in only through the setters and come out through the getters, and nothing here validates or
 * derives a field.
 */
package br.com.ralvelio.a900.vo.response;

import br.com.ralvelio.a900.enums.Brand;
import br.com.ralvelio.a900.enums.TransactionStatusInquiryResponse;

import java.io.Serializable;

public class ResolvePendingTransactionResponseData implements Serializable {

	private String authorizationCode;
	private Brand brand;
	/**
	 * The long and int fields start at 0, and the strings and enums start at null. A timestamp or
	 * number that was never set therefore reads as 0 and cannot be told apart from a real zero.
	 */
	private long hostTimestamp;
	private long hostTimestampCancellation;
	private String nsuAcquirer;
	/**
	 * nsuHost and nsuHostCancellation are int, while the other two sequence fields are a long and
	 * a String. A value passed to an int setter must already fit in 32 bits, because no widening
	 * or parsing happens here.
	 */
	private int nsuHost;
	private int nsuHostCancellation;
	private long nsuRalvelio;
	private TransactionStatusInquiryResponse status;

	public String getAuthorizationCode() {
		return authorizationCode;
	}

	public Brand getBrand() {
		return brand;
	}

	public long getHostTimestamp() {
		return hostTimestamp;
	}

	public long getHostTimestampCancellation() {
		return hostTimestampCancellation;
	}

	public String getNsuAcquirer() {
		return nsuAcquirer;
	}

	public int getNsuHost() {
		return nsuHost;
	}

	public int getNsuHostCancellation() {
		return nsuHostCancellation;
	}

	public long getNsuRalvelio() {
		return nsuRalvelio;
	}

	public TransactionStatusInquiryResponse getStatus() {
		return status;
	}

	public void setAuthorizationCode(String authorizationCode) {
		this.authorizationCode = authorizationCode;
	}

	public void setBrand(Brand brand) {
		this.brand = brand;
	}

	public void setHostTimestamp(long hostTimestamp) {
		this.hostTimestamp = hostTimestamp;
	}

	public void setHostTimestampCancellation(long hostTimestampCancellation) {
		this.hostTimestampCancellation = hostTimestampCancellation;
	}

	public void setNsuAcquirer(String nsuAcquirer) {
		this.nsuAcquirer = nsuAcquirer;
	}

	public void setNsuHost(int nsuHost) {
		this.nsuHost = nsuHost;
	}

	public void setNsuHostCancellation(int nsuHostCancellation) {
		this.nsuHostCancellation = nsuHostCancellation;
	}

	public void setNsuRalvelio(long nsuRalvelio) {
		this.nsuRalvelio = nsuRalvelio;
	}

	public void setStatus(TransactionStatusInquiryResponse status) {
		this.status = status;
	}

}
