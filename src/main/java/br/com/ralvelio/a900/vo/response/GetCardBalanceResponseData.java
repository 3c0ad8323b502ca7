/*
 * Serializable bean that holds a card balance result: amount, balance type, NSU and timestamp.
 */
package br.com.ralvelio.a900.vo.response;

import br.com.ralvelio.a900.enums.TicketLogBalanceType;

import java.io.Serializable;

public class GetCardBalanceResponseData implements Serializable {

	private long amount;
	/**
	 * Set-only here; no getter reads it back.
	 */
	private int nsuTransaction;
	/**
	 * A boxed Long, unlike the other numbers, so an absent timestamp stays null instead of 0. It
	 * must be null-checked before it is unboxed.
	 */
	private Long transactionTimestamp;
	private TicketLogBalanceType type;

	public long getAmount() {
		return amount;
	}

	public Long getTransactionTimestamp() {
		return transactionTimestamp;
	}

	public TicketLogBalanceType getType() {
		return type;
	}

	public void setAmount(long amount) {
		this.amount = amount;
	}

	public void setNsuTransaction(int nsuTransaction) {
		this.nsuTransaction = nsuTransaction;
	}

	public void setTransactionTimestamp(Long transactionTimestamp) {
		this.transactionTimestamp = transactionTimestamp;
	}

	public void setType(TicketLogBalanceType type) {
		this.type = type;
	}
}
