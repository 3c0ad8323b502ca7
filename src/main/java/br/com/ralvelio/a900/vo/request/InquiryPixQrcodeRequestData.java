package br.com.ralvelio.a900.vo.request;

import java.io.Serializable;

/**
 * Same fields as InvalidatePixQrcodeRequestData but a separate class, so a change to one does not
 * reach the other.
 */
public class InquiryPixQrcodeRequestData implements Serializable
{
	private long	nsuRalvelio;
	private long	pixQrcodeId;

	public InquiryPixQrcodeRequestData()
	{
	}// end of method InquiryPixQrcodeRequestData

	public long getNsuRalvelio()
	{
		return this.nsuRalvelio;
	}// end of method getNsuRalvelio

	public long getPixQrcodeId()
	{
		return this.pixQrcodeId;
	}// end of method getPixQrcodeId

	public void setNsuRalvelio(final long nsuRalvelio)
	{
		this.nsuRalvelio = nsuRalvelio;
	}// end of method setNsuRalvelio

	public void setPixQrcodeId(final long pixQrcodeId)
	{
		this.pixQrcodeId = pixQrcodeId;
	}// end of method setPixQrcodeId
}// end of class InquiryPixQrcodeRequestData
