package br.com.ralvelio.a900.vo.request;

import br.com.ralvelio.a900.vo.BillData;

import java.io.Serializable;

public class SendBillPaymentRequestData implements Serializable
{
	/**
	 * Default Java serialization of this request also serializes billData. If BillData is not
	 * Serializable, writing a non-null value throws NotSerializableException.
	 */
	private BillData	billData;
	private long		nsuRalvelio;

	public SendBillPaymentRequestData()
	{
	}// end of method SendBillPaymentRequestData

	public BillData getBillData()
	{
		return this.billData;
	}// end of method getBillData

	public long getNsuRalvelio()
	{
		return this.nsuRalvelio;
	}// end of method getNsuRalvelio

	public void setBillData(final BillData billData)
	{
		this.billData = billData;
	}// end of method setBillData

	public void setNsuRalvelio(final long nsuRalvelio)
	{
		this.nsuRalvelio = nsuRalvelio;
	}// end of method setNsuRalvelio
}// end of class SendBillPaymentRequestData
