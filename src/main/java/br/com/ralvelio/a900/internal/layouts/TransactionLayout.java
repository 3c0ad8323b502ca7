/*
 * Holds the full record of one payment transaction: amounts, card and application data,
 * authorization codes, sequence numbers for the sale, its cancellation and a pre-authorization
 * confirmation, timestamps, bill payment details, receipts and status flags. It is a flat mutable
 * holder in which each setter replaces one field and each getter returns it. Nothing is computed,
 * and nothing checks that related fields agree. Fields keep Java defaults (0, false or null) until
 * a setter runs.
 */
package br.com.ralvelio.a900.internal.layouts;

/**
 * Transaction layout
 */
public class TransactionLayout {
    private String aid;
    /**
     * amount, amountCancellation and originalAmount are three independent longs; none is derived
     * from another, so a cancellation amount larger than amount is stored without complaint.
     */
    private long amount;
    private long amountCancellation;
    private String applicationName;
    /**
     * The byte array is held by reference: the caller's array is stored and returned without a
     * copy, so later writes to it show through.
     */
    private byte[] arqc;
    private String authCodePreAuthorizationConfirmation;
    private String authorizationCode;
    private String authorizationCodeCancellation;
    private String billPaymentAuthentication;
    /**
     * The bill payment effective date is a long while preAuthorizationExpirationDate is a String,
     * so the two dates are held in different forms and neither is parsed here.
     */
    private long billPaymentEffectiveDate;
    private String billPaymentPaymentNSU;
    private String billPaymentReceiptAccessProtocol;
    private String billPaymentReceiptAccessUrl;
    private String billPaymentTypeableLine;
    /**
     * brand, captureType, paymentMethod and status are single bytes, so each holds only -128 to
     * 127; a value such as 200 passed through a (byte) cast arrives as -56.
     */
    private byte brand;
    private byte captureType;
    private boolean capturedTransaction;
    private String cardName;
    private String cardNumber;
    /**
     * customerReceipt and merchantReceipt are separate Strings, so the two receipt texts can
     * differ and either may be null.
     */
    private String customerReceipt;
    /**
     * extraData is a single String; any structure inside it is left to the code that builds or
     * reads it.
     */
    private String extraData;
    /**
     * Every timestamp here is a plain long with no unit or zone handling, and each is set on its
     * own, so no order between host, terminal, cancellation and confirmation times is enforced.
     */
    private long hostCancellationTimestamp;
    private long hostTimestamp;
    private String merchantReceipt;
    private String nsuAcquirer;
    /**
     * Sequence numbers use mixed types: nsuBridge is a long, the host and terminal numbers are
     * ints, and the acquirer numbers are Strings, so an acquirer value "000123" keeps its leading
     * zeros while nsuHost 123 has none.
     */
    private long nsuBridge;
    private String nsuCancellationAcquirer;
    /**
     * The cancellation host and terminal numbers are separate from nsuHost and nsuTerminal;
     * setting one pair leaves the other unchanged, so a record can hold sale and cancellation
     * numbers at once.
     */
    private int nsuCancellationHost;
    private int nsuCancellationTerminal;
    private int nsuHost;
    private String nsuPreAuthorizationConfirmationAcquirer;
    private int nsuTerminal;
    private long originalAmount;
    private byte paymentMethod;
    /**
     * pinCaptured, transactionWithChip and transactionWithSignature are independent flags, and any
     * combination is accepted, including PIN and signature both true.
     */
    private boolean pinCaptured;
    private long preAuthorizationConfirmationTimestamp;
    private String preAuthorizationExpirationDate;
    private byte status;
    private long terminalTimestamp;
    /**
     * Because this is a byte, counts above 127 cannot be stored: (byte) 130 becomes -126.
     */
    private byte totalInstallments;
    private boolean transactionWithChip;
    private boolean transactionWithSignature;

    public String getAid() {
        return aid;
    }

    public long getAmount() {
        return amount;
    }

    public long getAmountCancellation() {
        return amountCancellation;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public byte[] getArqc() {
        return arqc;
    }

    public String getAuthCodePreAuthorizationConfirmation() {
        return authCodePreAuthorizationConfirmation;
    }

    public String getAuthorizationCode() {
        return authorizationCode;
    }

    public String getAuthorizationCodeCancellation() {
        return authorizationCodeCancellation;
    }

    public String getBillPaymentAuthentication() {
        return billPaymentAuthentication;
    }

    public long getBillPaymentEffectiveDate() {
        return billPaymentEffectiveDate;
    }

    public String getBillPaymentPaymentNSU() {
        return billPaymentPaymentNSU;
    }

    public String getBillPaymentReceiptAccessProtocol() {
        return billPaymentReceiptAccessProtocol;
    }

    public String getBillPaymentReceiptAccessUrl() {
        return billPaymentReceiptAccessUrl;
    }

    public String getBillPaymentTypeableLine() {
        return billPaymentTypeableLine;
    }

    public byte getBrand() {
        return brand;
    }

    public byte getCaptureType() {
        return captureType;
    }

    public String getCardName() {
        return cardName;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getCustomerReceipt() {
        return customerReceipt;
    }

    public String getExtraData() {
        return extraData;
    }

    public long getHostCancellationTimestamp() {
        return hostCancellationTimestamp;
    }

    public long getHostTimestamp() {
        return hostTimestamp;
    }

    public String getMerchantReceipt() {
        return merchantReceipt;
    }

    public String getNsuAcquirer() {
        return nsuAcquirer;
    }

    public long getNsuBridge() {
        return nsuBridge;
    }

    public String getNsuCancellationAcquirer() {
        return nsuCancellationAcquirer;
    }

    public int getNsuCancellationHost() {
        return nsuCancellationHost;
    }

    public int getNsuCancellationTerminal() {
        return nsuCancellationTerminal;
    }

    public int getNsuHost() {
        return nsuHost;
    }

    public String getNsuPreAuthorizationConfirmationAcquirer() {
        return nsuPreAuthorizationConfirmationAcquirer;
    }

    public int getNsuTerminal() {
        return nsuTerminal;
    }

    public long getOriginalAmount() {
        return originalAmount;
    }

    public byte getPaymentMethod() {
        return paymentMethod;
    }

    public long getPreAuthorizationConfirmationTimestamp() {
        return preAuthorizationConfirmationTimestamp;
    }

    public String getPreAuthorizationExpirationDate() {
        return preAuthorizationExpirationDate;
    }

    public byte getStatus() {
        return status;
    }

    public long getTerminalTimestamp() {
        return terminalTimestamp;
    }

    public byte getTotalInstallments() {
        return totalInstallments;
    }

    /**
     * Boolean fields use is-prefixed getters while their setters keep the set prefix, the
     * JavaBeans naming for boolean properties.
     */
    public boolean isCapturedTransaction() {
        return capturedTransaction;
    }

    public boolean isPinCaptured() {
        return pinCaptured;
    }

    public boolean isTransactionWithChip() {
        return transactionWithChip;
    }

    public boolean isTransactionWithSignature() {
        return transactionWithSignature;
    }

    public void setAid(String value) {
        aid = value;
    }

    public void setAmount(long value) {
        amount = value;
    }

    public void setAmountCancellation(long value) {
        amountCancellation = value;
    }

    public void setApplicationName(String value) {
        applicationName = value;
    }

    /**
     * The passed array itself is stored, so a caller that reuses its buffer for the next
     * transaction also changes this record's arqc.
     */
    public void setArqc(byte[] value) {
        arqc = value;
    }

    public void setAuthCodePreAuthorizationConfirmation(String value) {
        authCodePreAuthorizationConfirmation = value;
    }

    public void setAuthorizationCode(String value) {
        authorizationCode = value;
    }

    public void setAuthorizationCodeCancellation(String value) {
        authorizationCodeCancellation = value;
    }

    public void setBillPaymentAuthentication(String value) {
        billPaymentAuthentication = value;
    }

    public void setBillPaymentEffectiveDate(long value) {
        billPaymentEffectiveDate = value;
    }

    public void setBillPaymentPaymentNSU(String value) {
        billPaymentPaymentNSU = value;
    }

    public void setBillPaymentReceiptAccessProtocol(String value) {
        billPaymentReceiptAccessProtocol = value;
    }

    public void setBillPaymentReceiptAccessUrl(String value) {
        billPaymentReceiptAccessUrl = value;
    }

    public void setBillPaymentTypeableLine(String value) {
        billPaymentTypeableLine = value;
    }

    public void setBrand(byte value) {
        brand = value;
    }

    public void setCaptureType(byte value) {
        captureType = value;
    }

    public void setCapturedTransaction(boolean value) {
        capturedTransaction = value;
    }

    public void setCardName(String value) {
        cardName = value;
    }

    public void setCardNumber(String value) {
        cardNumber = value;
    }

    public void setCustomerReceipt(String value) {
        customerReceipt = value;
    }

    public void setExtraData(String value) {
        extraData = value;
    }

    public void setHostCancellationTimestamp(long value) {
        hostCancellationTimestamp = value;
    }

    public void setHostTimestamp(long value) {
        hostTimestamp = value;
    }

    public void setMerchantReceipt(String value) {
        merchantReceipt = value;
    }

    public void setNsuAcquirer(String value) {
        nsuAcquirer = value;
    }

    public void setNsuBridge(long value) {
        nsuBridge = value;
    }

    public void setNsuCancellationAcquirer(String value) {
        nsuCancellationAcquirer = value;
    }

    public void setNsuCancellationHost(int value) {
        nsuCancellationHost = value;
    }

    public void setNsuCancellationTerminal(int value) {
        nsuCancellationTerminal = value;
    }

    public void setNsuHost(int value) {
        nsuHost = value;
    }

    public void setNsuPreAuthorizationConfirmationAcquirer(String value) {
        nsuPreAuthorizationConfirmationAcquirer = value;
    }

    public void setNsuTerminal(int value) {
        nsuTerminal = value;
    }

    public void setOriginalAmount(long value) {
        originalAmount = value;
    }

    public void setPaymentMethod(byte value) {
        paymentMethod = value;
    }

    public void setPinCaptured(boolean value) {
        pinCaptured = value;
    }

    public void setPreAuthorizationConfirmationTimestamp(long value) {
        preAuthorizationConfirmationTimestamp = value;
    }

    public void setPreAuthorizationExpirationDate(String value) {
        preAuthorizationExpirationDate = value;
    }

    /**
     * Any byte is accepted, and nothing ties status to the flags or codes set elsewhere in the
     * record.
     */
    public void setStatus(byte value) {
        status = value;
    }

    public void setTerminalTimestamp(long value) {
        terminalTimestamp = value;
    }

    /**
     * Accepts any byte, including 0 or negative values, with no range check.
     */
    public void setTotalInstallments(byte value) {
        totalInstallments = value;
    }

    public void setTransactionWithChip(boolean value) {
        transactionWithChip = value;
    }

    public void setTransactionWithSignature(boolean value) {
        transactionWithSignature = value;
    }

}
