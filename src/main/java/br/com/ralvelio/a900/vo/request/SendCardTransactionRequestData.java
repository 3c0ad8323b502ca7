/*
 * Carries the data for sending one card transaction as a mutable, serializable value object.
 * Callers fill it through the setters and read it back through the getters, with no validation or
 * derived state in between. Primitive fields default to 0 or false and object fields to null until
 * a setter runs, so an unset amount reads as 0 and an unset serviceCode reads as null. toString
 * builds a readable dump of the fields and routes several of them through masked, so printing the
 * object shows a placeholder instead of their contents.
 */
package br.com.ralvelio.a900.vo.request;

import br.com.ralvelio.a900.enums.Brand;
import br.com.ralvelio.a900.enums.CaptureType;
import br.com.ralvelio.a900.enums.PaymentMethod;
import br.com.ralvelio.a900.enums.PinValidationType;

import java.io.Serializable;

/**
 * No field is declared transient, so default Java serialization writes every field, including pin,
 * cvv2 and the track strings. The masking done in toString has no effect on that serialized form
 * or on what the getters return.
 */
public class SendCardTransactionRequestData implements Serializable {
    /**
     * Held as an int, so values are limited to the int range. setNsuTransaction stores whatever it
     * receives without checking its sign or range.
     */
    private int nsuTransaction;
    /**
     * A long with no unit conversion anywhere in this class: the value is stored and returned
     * exactly as set, so the code that sets it and the code that reads it must agree on its unit.
     */
    private long transactionTimestamp;

    private PaymentMethod paymentMethod;
    private CaptureType captureType;
    /**
     * Stored as a long with no scaling in this class, so any fractional currency unit must already
     * be encoded by the caller; for example, an amount set as 1050 is read back as 1050.
     */
    private long amount;
    private int installmentsNumber;
    private String extraData;
    /**
     * Under JavaBeans naming, the accessor pair isCapturedTransaction and setCapturedTransaction
     * exposes a boolean property called capturedTransaction, not isCapturedTransaction. The same
     * holds for isPrivateLabelCard and isChipPinBlocked.
     */
    private boolean isCapturedTransaction;

    private boolean isPrivateLabelCard;
    private String cardNumber;
    private String maskedCardNumber;
    private String encryptedPartCardNumber;
    private String cardExpirationDate;
    private String pin;
    private boolean isChipPinBlocked;
    private int cardSequenceNumber;
    private PinValidationType pinValidationType;
    /**
     * ksnCaptured and ksn are independent fields, as are pinCaptured and pin. Nothing here keeps
     * each pair consistent, so a true flag can sit beside a null string and a false flag beside a
     * filled one.
     */
    private boolean ksnCaptured;
    private String ksn;
    private boolean pinCaptured;
    private String cvv2;
    private String emvTags;
    private String selectedAid;
    private String track1;
    private String track2;
    private String track3;
    /**
     * The only boxed numeric field, so unlike the int fields it can be null, which separates never
     * set from a value of 0. Passing getServiceCode() where an int is expected auto-unboxes it and
     * throws NullPointerException when it is null.
     */
    private Integer serviceCode;

    private String customerName;
    private String arqc;
    private String applicationName;
    private int acquirerMasterKeyIndex;
    private String proprietaryCardGroupIdentifier;
    private int binGeneralTableVersion;
    private int cardGroupTableVersion;
    private String additionalInfo;
    /**
     * Set and read independently of isPrivateLabelCard; nothing ties a brand value to that flag
     * being true.
     */
    private Brand privateLabelCardBrand;

    public int getAcquirerMasterKeyIndex() {
        return acquirerMasterKeyIndex;
    }
    public String getAdditionalInfo() {
        return additionalInfo;
    }
    public long getAmount() {
        return amount;
    }
    public String getApplicationName() {
        return applicationName;
    }
    public String getArqc() {
        return arqc;
    }
    public int getBinGeneralTableVersion() {
        return binGeneralTableVersion;
    }
    public CaptureType getCaptureType() {
        return captureType;
    }
    public String getCardExpirationDate() {
        return cardExpirationDate;
    }
    public int getCardGroupTableVersion() {
        return cardGroupTableVersion;
    }
    public String getCardNumber() {
        return cardNumber;
    }
    public int getCardSequenceNumber() {
        return cardSequenceNumber;
    }
    public String getCustomerName() {
        return customerName;
    }
    public String getCvv2() {
        return cvv2;
    }
    public String getEmvTags() {
        return emvTags;
    }
    public String getEncryptedPartCardNumber() {
        return encryptedPartCardNumber;
    }
    public String getExtraData() {
        return extraData;
    }
    public int getInstallmentsNumber() {
        return installmentsNumber;
    }
    public String getKsn() {
        return ksn;
    }
    public String getMaskedCardNumber() {
        return maskedCardNumber;
    }
    public int getNsuTransaction() {
        return nsuTransaction;
    }
    public PaymentMethod getPaymentMethod() {
        return paymentMethod;
    }
    public String getPin() {
        return pin;
    }
    public PinValidationType getPinValidationType() {
        return pinValidationType;
    }
    public Brand getPrivateLabelCardBrand() {
        return privateLabelCardBrand;
    }

    public String getProprietaryCardGroupIdentifier() {
        return proprietaryCardGroupIdentifier;
    }
    public String getSelectedAid() {
        return selectedAid;
    }
    /**
     * Returns the boxed value as stored, so null comes back when setServiceCode was never called
     * or was called with null.
     */
    public Integer getServiceCode() {
        return serviceCode;
    }
    public String getTrack1() {
        return track1;
    }
    public String getTrack2() {
        return track2;
    }
    public String getTrack3() {
        return track3;
    }
    public long getTransactionTimestamp() {
        return transactionTimestamp;
    }

    public boolean isCapturedTransaction() {
        return isCapturedTransaction;
    }

    public boolean isChipPinBlocked() {
        return isChipPinBlocked;
    }

    public boolean isKsnCaptured() {
        return ksnCaptured;
    }

    public boolean isPinCaptured() {
        return pinCaptured;
    }

    public boolean isPrivateLabelCard() {
        return isPrivateLabelCard;
    }

    public void setAcquirerMasterKeyIndex(int acquirerMasterKeyIndex) {
        this.acquirerMasterKeyIndex = acquirerMasterKeyIndex;
    }

    public void setAdditionalInfo(String additionalInfo) {
        this.additionalInfo = additionalInfo;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    public void setArqc(String arqc) {
        this.arqc = arqc;
    }

    public void setBinGeneralTableVersion(int binGeneralTableVersion) {
        this.binGeneralTableVersion = binGeneralTableVersion;
    }

    public void setCaptureType(CaptureType captureType) {
        this.captureType = captureType;
    }

    public void setCapturedTransaction(boolean isCapturedTransaction) {
        this.isCapturedTransaction = isCapturedTransaction;
    }

    public void setCardExpirationDate(String cardExpirationDate) {
        this.cardExpirationDate = cardExpirationDate;
    }

    public void setCardGroupTableVersion(int cardGroupTableVersion) {
        this.cardGroupTableVersion = cardGroupTableVersion;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public void setCardSequenceNumber(int cardSequenceNumber) {
        this.cardSequenceNumber = cardSequenceNumber;
    }

    public void setChipPinBlocked(boolean isChipPinBlocked) {
        this.isChipPinBlocked = isChipPinBlocked;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public void setCvv2(String cvv2) {
        this.cvv2 = cvv2;
    }

    public void setEmvTags(String emvTags) {
        this.emvTags = emvTags;
    }

    public void setEncryptedPartCardNumber(String encryptedPartCardNumber) {
        this.encryptedPartCardNumber = encryptedPartCardNumber;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public void setInstallmentsNumber(int installmentsNumber) {
        this.installmentsNumber = installmentsNumber;
    }

    public void setKsn(String ksn) {
        this.ksn = ksn;
    }

    public void setKsnCaptured(boolean ksnCaptured) {
        this.ksnCaptured = ksnCaptured;
    }

    public void setMaskedCardNumber(String maskedCardNumber) {
        this.maskedCardNumber = maskedCardNumber;
    }

    public void setNsuTransaction(int nsuTransaction) {
        this.nsuTransaction = nsuTransaction;
    }

    public void setPaymentMethod(PaymentMethod paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public void setPinCaptured(boolean pinCaptured) {
        this.pinCaptured = pinCaptured;
    }

    public void setPinValidationType(PinValidationType pinValidationType) {
        this.pinValidationType = pinValidationType;
    }

    public void setPrivateLabelCard(boolean isPrivateLabelCard) {
        this.isPrivateLabelCard = isPrivateLabelCard;
    }

    public void setPrivateLabelCardBrand(Brand privateLabelCardBrand) {
        this.privateLabelCardBrand = privateLabelCardBrand;
    }

    public void setProprietaryCardGroupIdentifier(String proprietaryCardGroupIdentifier) {
        this.proprietaryCardGroupIdentifier = proprietaryCardGroupIdentifier;
    }

    public void setSelectedAid(String selectedAid) {
        this.selectedAid = selectedAid;
    }

    public void setServiceCode(Integer serviceCode) {
        this.serviceCode = serviceCode;
    }

    public void setTrack1(String track1) {
        this.track1 = track1;
    }

    public void setTrack2(String track2) {
        this.track2 = track2;
    }

    public void setTrack3(String track3) {
        this.track3 = track3;
    }

    public void setTransactionTimestamp(long transactionTimestamp) {
        this.transactionTimestamp = transactionTimestamp;
    }

    @Override
    public String toString() {
        // Builds the text by string concatenation, where a null field appears as the word null.
        // cardNumber, cardExpirationDate, pin, cvv2, emvTags and the three track fields pass
        // through masked. Every other field listed is printed as stored.
        return "SendCardTransactionRequestData {" +
                "originalNsuTransaction=" + nsuTransaction +
                ", transactionTimestamp=" + transactionTimestamp +
                ", paymentMethod=" + paymentMethod +
                ", captureType=" + captureType +
                ", amount=" + amount +
                ", installmentsNumber=" + installmentsNumber +
                ", extraData='" + extraData + '\'' +
                ", isCapturedTransaction=" + isCapturedTransaction +
                ", isPrivateLabelCard=" + isPrivateLabelCard +
                ", cardNumber='" + masked(cardNumber) + '\'' +
                ", maskedCardNumber='" + maskedCardNumber + '\'' +
                ", encryptedPartCardNumber='" + encryptedPartCardNumber + '\'' +
                ", cardExpirationDate='" + masked(cardExpirationDate) + '\'' +
                ", pin='" + masked(pin) + '\'' +
                ", isChipPinBlocked=" + isChipPinBlocked +
                ", cardSequenceNumber=" + cardSequenceNumber +
                ", pinValidationType=" + pinValidationType +
                ", ksnCaptured=" + ksnCaptured +
                ", ksn='" + ksn + '\'' +
                ", pinCaptured=" + pinCaptured +
                ", cvv2='" + masked(cvv2) + '\'' +
                ", emvTags='" + masked(emvTags) + '\'' +
                ", selectedAid='" + selectedAid + '\'' +
                ", track1='" + masked(track1) + '\'' +
                ", track2='" + masked(track2) + '\'' +
                ", track3='" + masked(track3) + '\'' +
                ", serviceCode=" + serviceCode +
                ", customerName='" + customerName + '\'' +
                ", arqc='" + arqc + '\'' +
                ", applicationName='" + applicationName + '\'' +
                ", acquirerMasterKeyIndex='" + acquirerMasterKeyIndex + '\'' +
                ", proprietaryCardGroupIdentifier='" + proprietaryCardGroupIdentifier + '\'' +
                ", binGeneralTableVersion=" + binGeneralTableVersion +
                ", cardGroupTableVersion=" + cardGroupTableVersion +
                ", additionalInfo='" + additionalInfo + '\'' +
                '}';
    }

    /**
     * Shows only whether a value exists. null stays null, which concatenation prints as null. Any
     * other string, whether 3 or 20 characters long, becomes the same four asterisks, so neither
     * its length nor its content reaches the output.
     */
    private static String masked(String value) {
        return value == null ? null : "****";
    }
}
