package br.com.ralvelio.a900.vo.request;

import java.io.Serializable;

/**
 * Both fields are taken as given: typeableLine may be null or any text, and nsuRalvelio defaults
 * to 0 until set.
 */
public class InquiryBillPaymentRequestData implements Serializable
{
	private long	nsuRalvelio;
	private String	typeableLine;

	public InquiryBillPaymentRequestData()
	{
	}// end of method InquiryBillPaymentRequestData

	public long getNsuRalvelio()
	{
		return this.nsuRalvelio;
	}// end of method getNsuRalvelio

	public String getTypeableLine()
	{
		return this.typeableLine;
	}// end of method getTypeableLine

	public void setNsuRalvelio(final long nsuRalvelio)
	{
		this.nsuRalvelio = nsuRalvelio;
	}// end of method setNsuRalvelio

	public void setTypeableLine(final String typeableLine)
	{
		this.typeableLine = typeableLine;
	}// end of method setTypeableLine
}// end of class InquiryBillPaymentRequestData
