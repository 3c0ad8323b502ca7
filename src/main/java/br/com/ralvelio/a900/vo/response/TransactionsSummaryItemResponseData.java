/*
 * Holds one summary row: a brand and payment method pair, the number of transactions and their
 * total amount. It also has a toString that renders all four fields.
 */
package br.com.ralvelio.a900.vo.response;

import br.com.ralvelio.a900.enums.Brand;
import br.com.ralvelio.a900.enums.PaymentMethod;

public class TransactionsSummaryItemResponseData {

	private Brand brand;
	private int numberOfTransactions;
	private PaymentMethod paymentMethod;
	private long totalAmount;

	public Brand getBrand() {
		return brand;
	}

	public int getNumberOfTransactions() {
		return numberOfTransactions;
	}

	public PaymentMethod getPaymentMethod() {
		return paymentMethod;
	}

	public long getTotalAmount() {
		return totalAmount;
	}

	public void setBrand(Brand brand) {
		this.brand = brand;
	}

	public void setNumberOfTransactions(int numberOfTransactions) {
		this.numberOfTransactions = numberOfTransactions;
	}

	public void setPaymentMethod(PaymentMethod paymentMethod) {
		this.paymentMethod = paymentMethod;
	}

	public void setTotalAmount(long totalAmount) {
		this.totalAmount = totalAmount;
	}

	@Override
	public String toString() {
		// Prints the fields in the order brand, paymentMethod, numberOfTransactions, totalAmount,
		// which is not the order they are declared in. On a fresh instance it renders brand=null,
		// paymentMethod=null, numberOfTransactions=0, totalAmount=0.
		return "TransactionsSummaryResponseData{brand=" + brand + ", paymentMethod=" + paymentMethod + ", numberOfTransactions=" + numberOfTransactions + ", totalAmount=" + totalAmount + "}";
	}

}
