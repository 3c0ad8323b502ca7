package br.com.ralvelio.a900.vo.request;

import java.io.Serializable;

/**
 * Carries only the qrcode id, which stays null until set and is never checked.
 */
public class InquiryPinsafeQrcodeRequestData implements Serializable
{
	private String	qrcodeId;

	public InquiryPinsafeQrcodeRequestData()
	{
	}// end of method InquiryPinsafeQrcodeRequestData

	public String getQrcodeId()
	{
		return this.qrcodeId;
	}// end of method getQrcodeId

	public void setQrcodeId(final String qrcodeId)
	{
		this.qrcodeId = qrcodeId;
	}// end of method setQrcodeId
}// end of class InquiryPinsafeQrcodeRequestData
