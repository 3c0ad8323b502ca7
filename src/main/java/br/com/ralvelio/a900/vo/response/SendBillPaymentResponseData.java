/*
 * Wraps one BillPaymentReceiptData in a Serializable bean. The getter returns the same reference
 * the setter stored, and it returns null until the setter is called.
 */
package br.com.ralvelio.a900.vo.response;

import br.com.ralvelio.a900.vo.BillPaymentReceiptData;

import java.io.Serializable;

public class SendBillPaymentResponseData implements Serializable {

	private BillPaymentReceiptData billPaymentReceiptData;

	public BillPaymentReceiptData getBillPaymentReceiptData() {
		return billPaymentReceiptData;
	}

	public void setBillPaymentReceiptData(BillPaymentReceiptData billPaymentReceiptData) {
		this.billPaymentReceiptData = billPaymentReceiptData;
	}

}
