package br.com.ralvelio.a900.vo.request;

import java.io.Serializable;

/**
 * amount and transactionTimestamp are long while nsuTransaction is int. All three default to 0, so
 * an unset field is indistinguishable from a real zero, and no setter range-checks its input.
 */
public class ResolvePendingTransactionRequestData implements Serializable
{
	private long	amount;
	private int		nsuTransaction;
	private long	transactionTimestamp;

	public ResolvePendingTransactionRequestData()
	{
	}// end of method ResolvePendingTransactionRequestData

	public long getAmount()
	{
		return this.amount;
	}// end of method getAmount

	public int getNsuTransaction()
	{
		return this.nsuTransaction;
	}// end of method getNsuTransaction

	public long getTransactionTimestamp()
	{
		return this.transactionTimestamp;
	}// end of method getTransactionTimestamp

	public void setAmount(final long amount)
	{
		this.amount = amount;
	}// end of method setAmount

	public void setNsuTransaction(final int nsuTransaction)
	{
		this.nsuTransaction = nsuTransaction;
	}// end of method setNsuTransaction

	public void setTransactionTimestamp(final long transactionTimestamp)
	{
		this.transactionTimestamp = transactionTimestamp;
	}// end of method setTransactionTimestamp
}// end of class ResolvePendingTransactionRequestData
