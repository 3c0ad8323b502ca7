/*
 * Carries the values for undoing an earlier transaction, identified by originalNsuTransaction and
 * originalTransactionTimestamp, together with card data, EMV tags, an auxiliary message and an
 * amount. Its setters store values unchanged and its getters return them, with no checks or
 * derived values, so fields left unset read as 0 or null. It has every field of
 * UndoPreAuthorizationConfirmationRequestData plus emvTags and auxiliaryMessage, and neither class
 * extends the other. A change to a shared field must therefore be made in both classes.
 */
package br.com.ralvelio.a900.vo.request;

import br.com.ralvelio.a900.enums.CaptureType;
import br.com.ralvelio.a900.enums.PaymentMethod;

import java.io.Serializable;

public class UndoTransactionRequestData implements Serializable {
    private int originalNsuTransaction;
    private long originalTransactionTimestamp;
    private PaymentMethod paymentMethod;
    private CaptureType captureType;
    /**
     * A long stored without scaling or a sign check, so a value set as 1050 is returned as 1050.
     */
    private long amount;
    private String cardNumber;
    private String cardExpirationDate;
    private String track2;
    private String last4DigitsCard;
    /**
     * emvTags and auxiliaryMessage are free-form strings with no format check here; they are kept
     * exactly as passed, null included.
     */
    private String emvTags;
    private String auxiliaryMessage;
    private String encryptedPartCardNumber;
    /**
     * A primitive int, so a caller that never sets it leaves the index at 0, which cannot be told
     * apart from an explicit 0.
     */
    private int acquirerMasterKeyIndex;

    public int getAcquirerMasterKeyIndex() {
        return acquirerMasterKeyIndex;
    }
    public long getAmount() {
        return amount;
    }
    public String getAuxiliaryMessage() {
        return auxiliaryMessage;
    }
    public CaptureType getCaptureType() {
        return captureType;
    }
    public String getCardExpirationDate() {
        return cardExpirationDate;
    }
    public String getCardNumber() {
        return cardNumber;
    }
    public String getEmvTags() {
        return emvTags;
    }
    public String getEncryptedPartCardNumber() {
        return encryptedPartCardNumber;
    }
    public String getLast4DigitsCard() {
        return last4DigitsCard;
    }
    public int getOriginalNsuTransaction() {
        return originalNsuTransaction;
    }
    public long getOriginalTransactionTimestamp() {
        return originalTransactionTimestamp;
    }
    public PaymentMethod getPaymentMethod() {
        return paymentMethod;
    }
    public String getTrack2() {
        return track2;
    }

    public void setAcquirerMasterKeyIndex(int acquirerMasterKeyIndex) {
        this.acquirerMasterKeyIndex = acquirerMasterKeyIndex;
    }
    public void setAmount(long amount) {
        this.amount = amount;
    }
    public void setAuxiliaryMessage(String auxiliaryMessage) {
        this.auxiliaryMessage = auxiliaryMessage;
    }
    public void setCaptureType(CaptureType captureType) {
        this.captureType = captureType;
    }
    public void setCardExpirationDate(String cardExpirationDate) {
        this.cardExpirationDate = cardExpirationDate;
    }
    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }
    public void setEmvTags(String emvTags) {
        this.emvTags = emvTags;
    }
    public void setEncryptedPartCardNumber(String encryptedPartCardNumber) {
        this.encryptedPartCardNumber = encryptedPartCardNumber;
    }
    public void setLast4DigitsCard(String last4DigitsCard) {
        this.last4DigitsCard = last4DigitsCard;
    }
    public void setOriginalNsuTransaction(int originalNsuTransaction) {
        this.originalNsuTransaction = originalNsuTransaction;
    }
    public void setOriginalTransactionTimestamp(long originalTransactionTimestamp) {
        this.originalTransactionTimestamp = originalTransactionTimestamp;
    }
    public void setPaymentMethod(PaymentMethod paymentMethod) {
        this.paymentMethod = paymentMethod;
    }
    public void setTrack2(String track2) {
        this.track2 = track2;
    }
}
