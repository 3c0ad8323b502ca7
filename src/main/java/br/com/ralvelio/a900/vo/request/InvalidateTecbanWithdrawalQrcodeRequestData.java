package br.com.ralvelio.a900.vo.request;

import java.io.Serializable;

/**
 * Same four fields as the inquiry counterpart. nsuRalvelio defaults to 0 and the three strings to
 * null until their setters run.
 */
public class InvalidateTecbanWithdrawalQrcodeRequestData implements Serializable
{
	private long	nsuRalvelio;
	/**
	 * A String with no parsing here, so any format the caller supplies is kept unchanged.
	 */
	private String	requestDateTime;
	private String	requestId;
	private String	tecbanQrcodeUuid;

	public InvalidateTecbanWithdrawalQrcodeRequestData()
	{
	}// end of method InvalidateTecbanWithdrawalQrcodeRequestData

	public long getNsuRalvelio()
	{
		return this.nsuRalvelio;
	}// end of method getNsuRalvelio

	public String getRequestDateTime()
	{
		return this.requestDateTime;
	}// end of method getRequestDateTime

	public String getRequestId()
	{
		return this.requestId;
	}// end of method getRequestId

	public String getTecbanQrcodeUuid()
	{
		return this.tecbanQrcodeUuid;
	}// end of method getTecbanQrcodeUuid

	public void setNsuRalvelio(final long nsuRalvelio)
	{
		this.nsuRalvelio = nsuRalvelio;
	}// end of method setNsuRalvelio

	public void setRequestDateTime(final String requestDateTime)
	{
		this.requestDateTime = requestDateTime;
	}// end of method setRequestDateTime

	public void setRequestId(final String requestId)
	{
		this.requestId = requestId;
	}// end of method setRequestId

	public void setTecbanQrcodeUuid(final String tecbanQrcodeUuid)
	{
		this.tecbanQrcodeUuid = tecbanQrcodeUuid;
	}// end of method setTecbanQrcodeUuid
}// end of class InvalidateTecbanWithdrawalQrcodeRequestData
