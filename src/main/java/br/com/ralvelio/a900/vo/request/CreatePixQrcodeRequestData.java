package br.com.ralvelio.a900.vo.request;

import java.io.Serializable;

/**
 * No setter validates; amount and installments keep whatever value is passed, including zero or
 * negative, and both start at 0 until set.
 */
public class CreatePixQrcodeRequestData implements Serializable
{
	private long		amount;
	private String	extraData;
	private int			installments;

	public CreatePixQrcodeRequestData()
	{
	}// end of method CreatePixQrcodeRequestData

	public long getAmount()
	{
		return this.amount;
	}// end of method getAmount

	public String getExtraData()
	{
		return this.extraData;
	}// end of method getExtraData

	public int getInstallments()
	{
		return this.installments;
	}// end of method getInstallments

	public void setAmount(final long amount)
	{
		this.amount = amount;
	}// end of method setAmount

	public void setExtraData(final String extraData)
	{
		this.extraData = extraData;
	}// end of method setExtraData

	public void setInstallments(final int installments)
	{
		this.installments = installments;
	}// end of method setInstallments
}// end of class CreatePixQrcodeRequestData
