package br.com.ralvelio.a900.vo.request;

import java.io.Serializable;

/**
 * Mirrors InquiryPinsafeQrcodeRequestData; qrcodeId is stored unchecked and stays null until set.
 */
public class InvalidatePinsafeQrcodeRequestData implements Serializable
{
	private String	qrcodeId;

	public InvalidatePinsafeQrcodeRequestData()
	{
	}// end of method InvalidatePinsafeQrcodeRequestData

	public String getQrcodeId()
	{
		return this.qrcodeId;
	}// end of method getQrcodeId

	public void setQrcodeId(final String qrcodeId)
	{
		this.qrcodeId = qrcodeId;
	}// end of method setQrcodeId
}// end of class InvalidatePinsafeQrcodeRequestData
