/*
 * Serializable bean that holds the inputs for creating a QR code payment: amount, installments,
 * payment method, QR code type and the merchant's identity (name, city, country code, MCC). Only
 * amount, installments, original transaction NSU, payment method and QR code type have getters.
 * The merchant fields, the origin identifier and the currency are write-only from Java code here,
 * but they are still part of the default serialized form.
 */
package br.com.ralvelio.a900.vo.request;

import br.com.ralvelio.a900.enums.PaymentMethod;
import br.com.ralvelio.a900.enums.QrcodeType;

import java.io.Serializable;

public class CreatePinsafeQrcodeRequestData implements Serializable {

	private long amount;
	/**
	 * A short, so at most 32767; it reads as 0 when never set.
	 */
	private short installmentsNumber;
	private String merchantCity;
	private String merchantCountryCode;
	private String merchantMcc;
	private String merchantName;
	private String originIdentifier;
	/**
	 * Kept as a String, while the other request types in this package hold their original NSU as
	 * an int.
	 */
	private String originalTransactionNsu;
	private PaymentMethod paymentMethod;
	private QrcodeType qrcodeType;
	/**
	 * A short with no getter; it holds whatever code the caller sets, and 0 when unset.
	 */
	private short transactionCurrency;

	public long getAmount() {
		return amount;
	}

	public short getInstallmentsNumber() {
		return installmentsNumber;
	}

	public String getOriginalTransactionNsu() {
		return originalTransactionNsu;
	}

	public PaymentMethod getPaymentMethod() {
		return paymentMethod;
	}

	public QrcodeType getQrcodeType() {
		return qrcodeType;
	}

	public void setAmount(long amount) {
		this.amount = amount;
	}

	public void setInstallmentsNumber(short installmentsNumber) {
		this.installmentsNumber = installmentsNumber;
	}

	public void setMerchantCity(String merchantCity) {
		this.merchantCity = merchantCity;
	}

	public void setMerchantCountryCode(String merchantCountryCode) {
		this.merchantCountryCode = merchantCountryCode;
	}

	public void setMerchantMcc(String merchantMcc) {
		this.merchantMcc = merchantMcc;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	public void setOriginIdentifier(String originIdentifier) {
		this.originIdentifier = originIdentifier;
	}

	public void setOriginalTransactionNsu(String originalTransactionNsu) {
		this.originalTransactionNsu = originalTransactionNsu;
	}

	public void setPaymentMethod(PaymentMethod paymentMethod) {
		this.paymentMethod = paymentMethod;
	}

	public void setQrcodeType(QrcodeType qrcodeType) {
		this.qrcodeType = qrcodeType;
	}

	public void setTransactionCurrency(short transactionCurrency) {
		this.transactionCurrency = transactionCurrency;
	}
}
