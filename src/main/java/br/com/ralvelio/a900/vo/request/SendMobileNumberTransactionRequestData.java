/*
 * Holds the data for sending a transaction that uses a mobile number and token in place of card
 * fields, as a serializable bean whose setters store values unchanged and whose getters return
 * them. No field is validated or derived from another, so the caller must set each value it needs.
 * The int and long fields read as 0 and the others as null when left unset.
 */
package br.com.ralvelio.a900.vo.request;

import br.com.ralvelio.a900.enums.ExtraDataType;
import br.com.ralvelio.a900.enums.PaymentMethod;

import java.io.Serializable;

public class SendMobileNumberTransactionRequestData implements Serializable {
    private int nsuTransaction;
    private long transactionTimestamp;

    private PaymentMethod paymentMethod;
    private long amount;
    private int installmentsNumber;
    private String extraData;
    /**
     * Not linked to extraData by any code here: either one can be set, null or left unset without
     * the other.
     */
    private ExtraDataType extraDataType;

    private String mobileNumber;
    /**
     * Stored and returned as a plain String with no masking. The class has no toString of its own,
     * so printing it gives Object's default class-and-hash text, not the field values.
     */
    private String token;

    /**
     * Both customer ids are primitive ints, so an id that was never set reads back as 0 and cannot
     * be told apart from an explicit 0.
     */
    private int customerChannelId;
    private int customerMerchantId;

    public long getAmount() {
        return amount;
    }
    public int getCustomerChannelId() {
        return customerChannelId;
    }
    public int getCustomerMerchantId() {
        return customerMerchantId;
    }
    public String getExtraData() {
        return extraData;
    }
    public ExtraDataType getExtraDataType() {
        return extraDataType;
    }
    public int getInstallmentsNumber() {
        return installmentsNumber;
    }
    public String getMobileNumber() {
        return mobileNumber;
    }
    public int getNsuTransaction() {
        return nsuTransaction;
    }
    public PaymentMethod getPaymentMethod() {
        return paymentMethod;
    }
    public String getToken() {
        return token;
    }
    public long getTransactionTimestamp() {
        return transactionTimestamp;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }
    public void setCustomerChannelId(int customerChannelId) {
        this.customerChannelId = customerChannelId;
    }
    public void setCustomerMerchantId(int customerMerchantId) {
        this.customerMerchantId = customerMerchantId;
    }
    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }
    public void setExtraDataType(ExtraDataType extraDataType) {
        this.extraDataType = extraDataType;
    }
    public void setInstallmentsNumber(int installmentsNumber) {
        this.installmentsNumber = installmentsNumber;
    }
    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }
    public void setNsuTransaction(int nsuTransaction) {
        this.nsuTransaction = nsuTransaction;
    }
    public void setPaymentMethod(PaymentMethod paymentMethod) {
        this.paymentMethod = paymentMethod;
    }
    public void setToken(String token) {
        this.token = token;
    }
    public void setTransactionTimestamp(long transactionTimestamp) {
        this.transactionTimestamp = transactionTimestamp;
    }
}
