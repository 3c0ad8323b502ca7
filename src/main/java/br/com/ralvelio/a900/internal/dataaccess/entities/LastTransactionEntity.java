/*
 * Holds one transaction record as a mutable bean, together with the name of the table and of the
 * columns it is stored under. There is one column-name constant for each of the 45 instance
 * fields. Nothing in the class links a constant to its field, so that pairing rests on names
 * alone. Every getter and setter copies a value in or out with no checks. Fields keep Java
 * defaults (0, false or null) until their setter runs, and the class implements Serializable, so
 * an instance can also be passed through Java serialization.
 */
package br.com.ralvelio.a900.internal.dataaccess.entities;

import br.com.ralvelio.a900.enums.Brand;
import br.com.ralvelio.a900.enums.CaptureType;
import br.com.ralvelio.a900.enums.PaymentMethod;
import br.com.ralvelio.a900.enums.PinValidationType;
import br.com.ralvelio.a900.enums.TransactionStatusInquiryResponse;

import java.io.Serializable;

/**
 * Default Java serialization writes every non-static, non-transient field, so the instance fields
 * below are also the serialized form, while the static name constants are not part of it.
 */
public class LastTransactionEntity implements Serializable
{
    /**
     * This and the column names are compile-time String constants, so code using them gets the
     * literal copied in when it is compiled and must be rebuilt if a value here changes.
     */
    public static final String TABLE_NAME = "tb_last_transaction";

    /**
     * Column names mostly mirror field names in snake case, but not always word for word:
     * COLUMN_NAME_HOST_CANCELLATION_TIMESTAMP matches hostTimestampCancellation, and the pre_auth
     * columns match fields spelled preAuthorization, so search by meaning as well as by name when
     * renaming.
     */
    public static final String COLUMN_NAME_ID = "_id";
    public static final String COLUMN_NAME_AID = "aid";
    public static final String COLUMN_NAME_AMOUNT = "amount";
    public static final String COLUMN_NAME_AMOUNT_CANCELLATION = "amount_cancellation";
    public static final String COLUMN_NAME_APPLICATION_NAME = "application_name";
    public static final String COLUMN_NAME_ARQC = "arqc";
    public static final String COLUMN_NAME_AUTHORIZATION_CODE = "authorization_code";
    public static final String COLUMN_NAME_NSU_HOST = "nsu_host";
    public static final String COLUMN_NAME_NSU_TERMINAL = "nsu_terminal";
    public static final String COLUMN_NAME_AUTHORIZATION_CODE_CANCELLATION = "authorization_code_cancellation";
    public static final String COLUMN_NAME_BILL_PAYMENT_EFFECTIVE_DATE = "bill_payment_effective_date";
    public static final String COLUMN_NAME_BILL_PAYMENT_PAYMENT_NSU = "bill_payment_payment_nsu";
    public static final String COLUMN_NAME_BILL_PAYMENT_AUTHENTICATION = "bill_payment_authentication";
    public static final String COLUMN_NAME_BILL_PAYMENT_RECEIPT_ACCESS_URL = "bill_payment_receipt_access_url";
    public static final String COLUMN_NAME_BILL_PAYMENT_RECEIPT_ACCESS_PROTOCOL = "bill_payment_receipt_access_protocol";
    public static final String COLUMN_NAME_BILL_PAYMENT_TYPEABLE_LINE = "bill_payment_typeable_line";
    public static final String COLUMN_NAME_BRAND = "brand";
    public static final String COLUMN_NAME_CAPTURED_TRANSACTION = "captured_transaction";
    public static final String COLUMN_NAME_PIN_CAPTURED = "pin_captured";
    public static final String COLUMN_NAME_CAPTURE_TYPE = "capture_type";
    public static final String COLUMN_NAME_CARD_NAME = "card_name";
    public static final String COLUMN_NAME_CARD_NUMBER = "card_number";
    public static final String COLUMN_NAME_CUSTOMER_RECEIPT = "customer_receipt";
    public static final String COLUMN_NAME_EXTRA_DATA = "extra_data";
    /**
     * The host, terminal and acquirer cancellation columns put "cancellation" before the source
     * (nsu_cancellation_host), while the amount and authorization-code ones put it last
     * (amount_cancellation); the fields always put it last.
     */
    public static final String COLUMN_NAME_HOST_CANCELLATION_TIMESTAMP = "host_cancellation_timestamp";
    public static final String COLUMN_NAME_HOST_TIMESTAMP = "host_timestamp";
    public static final String COLUMN_NAME_MERCHANT_RECEIPT = "merchant_receipt";
    public static final String COLUMN_NAME_NSU_CANCELLATION_HOST = "nsu_cancellation_host";
    public static final String COLUMN_NAME_NSU_CANCELLATION_TERMINAL = "nsu_cancellation_terminal";
    public static final String COLUMN_NAME_NSU_ACQUIRER = "nsu_acquirer";
    public static final String COLUMN_NAME_NSU_CANCELLATION_ACQUIRER = "nsu_cancellation_acquirer";
    public static final String COLUMN_NAME_NSU_QRCODE = "nsu_qrcode";
    /**
     * nsu_ralvelio matches a long field, unlike nsu_host and nsu_terminal, which match int fields,
     * and the acquirer and QR-code NSU columns, which match String fields.
     */
    public static final String COLUMN_NAME_NSU_RALVELIO = "nsu_ralvelio";
    public static final String COLUMN_NAME_NSU_PRE_AUTH_CONFIRMATION_ACQUIRER = "nsu_pre_auth_confirmation_acquirer";
    public static final String COLUMN_NAME_ORIGINAL_AMOUNT = "original_amount";
    public static final String COLUMN_NAME_PRE_AUTH_CONFIRMATION_TIMESTAMP = "pre_auth_confirmation_timestamp";
    public static final String COLUMN_NAME_PAYMENT_METHOD = "payment_method";
    public static final String COLUMN_NAME_TRANSACTION_WITH_CHIP = "transaction_with_chip";
    public static final String COLUMN_NAME_TRANSACTION_WITH_SIGNATURE = "transaction_with_signature";
    public static final String COLUMN_NAME_AUTH_CODE_PRE_AUTH_CONFIRMATION = "auth_code_pre_auth_confirmation";
    public static final String COLUMN_NAME_TOTAL_INSTALLMENTS = "total_installments";
    public static final String COLUMN_NAME_STATUS = "status";
    public static final String COLUMN_NAME_TERMINAL_TIMESTAMP = "terminal_timestamp";
    /**
     * pre_auth_expiration_date matches a String field while bill_payment_effective_date matches a
     * long, so the two dates are held in different forms.
     */
    public static final String COLUMN_NAME_PRE_AUTH_EXPIRATION_DATE = "pre_auth_expiration_date";
    public static final String COLUMN_NAME_PIN_VALIDATION_TYPE = "pin_validation_type";

    /**
     * Row key matching COLUMN_NAME_ID; a freshly built object reports 0 here until setId is
     * called.
     */
    private int id;
    /**
     * The host and terminal NSUs are int but nsuRalvelio is long, so values above 2147483647 fit
     * only in nsuRalvelio.
     */
    private long nsuRalvelio;
    private int nsuHost;
    private int nsuTerminal;

    /**
     * Amounts are plain long values with no unit attached here, and setAmount stores zero or
     * negative values as given.
     */
    private long amount;
    private String authorizationCode;

    /**
     * Cancellation data mirrors the sale fields above (two NSUs, amount, host timestamp,
     * authorization code); for an object whose cancellation setters are never called they stay 0
     * and null.
     */
    private int nsuHostCancellation;
    private int nsuTerminalCancellation;
    private long amountCancellation;
    private long hostTimestampCancellation;
    private String authorizationCodeCancellation;

    private String cardName;
    private String cardNumber;
    /**
     * These three are object references, so each reads as null until its setter runs.
     */
    private Brand brand;
    private CaptureType captureType;
    private TransactionStatusInquiryResponse status;

    private String aid;
    private String applicationName;
    private String arqc;

    /**
     * Both timestamps are stored as raw long values; nothing in the class compares, orders or
     * converts them.
     */
    private long hostTimestamp;
    private long terminalTimestamp;

    private String customerReceipt;
    private String merchantReceipt;
    private String extraData;

    /**
     * The flags default to false, so an object built without calling their setters reads as no PIN
     * captured, no chip and no signature.
     */
    private boolean pinCaptured;
    private boolean transactionWithChip;
    private boolean transactionWithSignature;

    /**
     * Acquirer and QR-code NSUs are Strings, unlike the numeric host and terminal NSUs, so leading
     * zeros or non-digit characters are kept exactly as set.
     */
    private String nsuAcquirer;
    private String nsuAcquirerCancellation;
    private String nsuQrcode;

    /**
     * Bill payment data is split between this block and the one at billPaymentPaymentNSU, and
     * billPaymentEffectiveDate is its only numeric field.
     */
    private String billPaymentAuthentication;
    private String billPaymentReceiptAccessProtocol;

    private long billPaymentEffectiveDate;
    /**
     * originalAmount is a separate value beside amount and amountCancellation; the class never
     * derives any of the three from the others.
     */
    private long originalAmount;
    private String nsuPreAuthorizationConfirmationAcquirer;
    private long preAuthorizationConfirmationTimestamp;

    private String billPaymentPaymentNSU;
    private String billPaymentReceiptAccessUrl;
    private String billPaymentTypeableLine;

    /**
     * totalInstallments has no range check, so 0 or a negative count is stored as given.
     */
    private PaymentMethod paymentMethod;
    private int totalInstallments;

    private String authCodePreAuthorizationConfirmation;
    private String preAuthorizationExpirationDate;

    /**
     * capturedTransaction is a separate flag from pinCaptured and captureType, each with its own
     * column (captured_transaction, pin_captured, capture_type).
     */
    private boolean capturedTransaction;

    /**
     * Like brand and paymentMethod, this is a reference, so it is null until setPinValidationType
     * runs.
     */
    private PinValidationType pinValidationType;

    public String getAid()
    {
        return aid;
    }

    public long getAmount()
    {
        return amount;
    }

    public long getAmountCancellation()
    {
        return amountCancellation;
    }

    public String getApplicationName()
    {
        return applicationName;
    }

    public String getArqc()
    {
        return arqc;
    }

    public String getAuthCodePreAuthorizationConfirmation()
    {
        return authCodePreAuthorizationConfirmation;
    }

    public String getAuthorizationCode()
    {
        return authorizationCode;
    }

    public String getAuthorizationCodeCancellation()
    {
        return authorizationCodeCancellation;
    }

    public String getBillPaymentAuthentication()
    {
        return billPaymentAuthentication;
    }

    public long getBillPaymentEffectiveDate()
    {
        return billPaymentEffectiveDate;
    }

    public String getBillPaymentPaymentNSU()
    {
        return billPaymentPaymentNSU;
    }

    public String getBillPaymentReceiptAccessProtocol()
    {
        return billPaymentReceiptAccessProtocol;
    }

    public String getBillPaymentReceiptAccessUrl()
    {
        return billPaymentReceiptAccessUrl;
    }

    public String getBillPaymentTypeableLine()
    {
        return billPaymentTypeableLine;
    }

    public Brand getBrand()
    {
        return brand;
    }

    public CaptureType getCaptureType()
    {
        return captureType;
    }

    public String getCardName()
    {
        return cardName;
    }

    public String getCardNumber()
    {
        return cardNumber;
    }

    public String getCustomerReceipt()
    {
        return customerReceipt;
    }

    public String getExtraData()
    {
        return extraData;
    }

    public long getHostTimestamp()
    {
        return hostTimestamp;
    }

    public long getHostTimestampCancellation()
    {
        return hostTimestampCancellation;
    }

    /**
     * Returns the value stored under COLUMN_NAME_ID, or 0 if setId was never called.
     */
    public int getId()
    {
        return id;
    }

    public String getMerchantReceipt()
    {
        return merchantReceipt;
    }

    public String getNsuAcquirer()
    {
        return nsuAcquirer;
    }

    public String getNsuAcquirerCancellation()
    {
        return nsuAcquirerCancellation;
    }

    public int getNsuHost()
    {
        return nsuHost;
    }

    public int getNsuHostCancellation()
    {
        return nsuHostCancellation;
    }

    /**
     * Returns a long; assigning it to an int, as nsuHost is typed, needs an explicit cast that
     * keeps only the low 32 bits.
     */
    public long getNsuRalvelio()
    {
        return nsuRalvelio;
    }

    public String getNsuPreAuthorizationConfirmationAcquirer()
    {
        return nsuPreAuthorizationConfirmationAcquirer;
    }

    public String getNsuQrcode()
    {
        return nsuQrcode;
    }

    public int getNsuTerminal()
    {
        return nsuTerminal;
    }

    public int getNsuTerminalCancellation()
    {
        return nsuTerminalCancellation;
    }

    public long getOriginalAmount()
    {
        return originalAmount;
    }

    /**
     * May return null on an object whose payment method was never set.
     */
    public PaymentMethod getPaymentMethod()
    {
        return paymentMethod;
    }

    public PinValidationType getPinValidationType()
    {
        return pinValidationType;
    }

    public long getPreAuthorizationConfirmationTimestamp()
    {
        return preAuthorizationConfirmationTimestamp;
    }

    public String getPreAuthorizationExpirationDate()
    {
        return preAuthorizationExpirationDate;
    }

    /**
     * May return null on an object whose status was never set, so callers should check before
     * dereferencing it.
     */
    public TransactionStatusInquiryResponse getStatus()
    {
        return status;
    }

    public long getTerminalTimestamp()
    {
        return terminalTimestamp;
    }

    public int getTotalInstallments()
    {
        return totalInstallments;
    }

    /**
     * The boolean getters use the is prefix and all others use get, which follows JavaBeans naming
     * for code that finds properties by getter name.
     */
    public boolean isCapturedTransaction()
    {
        return capturedTransaction;
    }

    public boolean isPinCaptured()
    {
        return pinCaptured;
    }

    public boolean isTransactionWithChip()
    {
        return transactionWithChip;
    }

    public boolean isTransactionWithSignature()
    {
        return transactionWithSignature;
    }

    /**
     * Setters assign the argument as given with no null, range or format check; String arguments
     * are immutable, so the stored value cannot change later through the caller's reference.
     */
    public void setAid(String aid)
    {
        this.aid = aid;
    }

    public void setAmount(long amount)
    {
        this.amount = amount;
    }

    public void setAmountCancellation(long amountCancellation)
    {
        this.amountCancellation = amountCancellation;
    }

    public void setApplicationName(String applicationName)
    {
        this.applicationName = applicationName;
    }

    public void setArqc(String arqc)
    {
        this.arqc = arqc;
    }

    public void setAuthCodePreAuthorizationConfirmation(String authCodePreAuthorizationConfirmation)
    {
        this.authCodePreAuthorizationConfirmation = authCodePreAuthorizationConfirmation;
    }

    public void setAuthorizationCode(String authorizationCode)
    {
        this.authorizationCode = authorizationCode;
    }

    public void setAuthorizationCodeCancellation(String authorizationCodeCancellation)
    {
        this.authorizationCodeCancellation = authorizationCodeCancellation;
    }

    public void setBillPaymentAuthentication(String billPaymentAuthentication)
    {
        this.billPaymentAuthentication = billPaymentAuthentication;
    }

    /**
     * Stores the date as a long, unlike setPreAuthorizationExpirationDate, which takes text.
     */
    public void setBillPaymentEffectiveDate(long billPaymentEffectiveData)
    {
        this.billPaymentEffectiveDate = billPaymentEffectiveData;
    }

    public void setBillPaymentPaymentNSU(String billPaymentPaymentNSU)
    {
        this.billPaymentPaymentNSU = billPaymentPaymentNSU;
    }

    public void setBillPaymentReceiptAccessProtocol(String billPaymentReceiptAccessProtocol)
    {
        this.billPaymentReceiptAccessProtocol = billPaymentReceiptAccessProtocol;
    }

    public void setBillPaymentReceiptAccessUrl(String billPaymentReceiptAccessUrl)
    {
        this.billPaymentReceiptAccessUrl = billPaymentReceiptAccessUrl;
    }

    public void setBillPaymentTypeableLine(String billPaymentTypeableLine)
    {
        this.billPaymentTypeableLine = billPaymentTypeableLine;
    }

    public void setBrand(Brand brand)
    {
        this.brand = brand;
    }

    public void setCaptureType(CaptureType captureType)
    {
        this.captureType = captureType;
    }

    public void setCapturedTransaction(boolean capturedTransaction)
    {
        this.capturedTransaction = capturedTransaction;
    }

    public void setCardName(String cardName)
    {
        this.cardName = cardName;
    }

    public void setCardNumber(String cardNumber)
    {
        this.cardNumber = cardNumber;
    }

    public void setCustomerReceipt(String customerReceipt)
    {
        this.customerReceipt = customerReceipt;
    }

    public void setExtraData(String extraData)
    {
        this.extraData = extraData;
    }

    public void setHostTimestamp(long hostTimestamp)
    {
        this.hostTimestamp = hostTimestamp;
    }

    public void setHostTimestampCancellation(long hostTimestampCancellation)
    {
        this.hostTimestampCancellation = hostTimestampCancellation;
    }

    /**
     * Overwrites the key; nothing here stops two objects from holding the same id.
     */
    public void setId(int id)
    {
        this.id = id;
    }

    public void setMerchantReceipt(String merchantReceipt)
    {
        this.merchantReceipt = merchantReceipt;
    }

    public void setNsuAcquirer(String nsuAcquirer)
    {
        this.nsuAcquirer = nsuAcquirer;
    }

    public void setNsuAcquirerCancellation(String nsuAcquirerCancellation)
    {
        this.nsuAcquirerCancellation = nsuAcquirerCancellation;
    }

    /**
     * Takes an int, so a long NSU passed here must be narrowed by the caller first.
     */
    public void setNsuHost(int nsuHost)
    {
        this.nsuHost = nsuHost;
    }

    public void setNsuHostCancellation(int nsuHostCancellation)
    {
        this.nsuHostCancellation = nsuHostCancellation;
    }

    public void setNsuRalvelio(long nsuRalvelio)
    {
        this.nsuRalvelio = nsuRalvelio;
    }

    public void setNsuPreAuthorizationConfirmationAcquirer(String nsuPreAuthorizationConfirmationAcquirer)
    {
        this.nsuPreAuthorizationConfirmationAcquirer = nsuPreAuthorizationConfirmationAcquirer;
    }

    public void setNsuQrcode(String nsuQrcode)
    {
        this.nsuQrcode = nsuQrcode;
    }

    public void setNsuTerminal(int nsuTerminal)
    {
        this.nsuTerminal = nsuTerminal;
    }

    public void setNsuTerminalCancellation(int nsuTerminalCancellation)
    {
        this.nsuTerminalCancellation = nsuTerminalCancellation;
    }

    public void setOriginalAmount(long originalAmount)
    {
        this.originalAmount = originalAmount;
    }

    public void setPaymentMethod(PaymentMethod paymentMethod)
    {
        this.paymentMethod = paymentMethod;
    }

    public void setPinCaptured(boolean pinCaptured)
    {
        this.pinCaptured = pinCaptured;
    }

    public void setPinValidationType(PinValidationType pinValidationType)
    {
        this.pinValidationType = pinValidationType;
    }

    public void setPreAuthorizationConfirmationTimestamp(long preAuthorizationConfirmationTimestamp)
    {
        this.preAuthorizationConfirmationTimestamp = preAuthorizationConfirmationTimestamp;
    }

    /**
     * Stores the expiration date as unparsed text, so no format is checked here.
     */
    public void setPreAuthorizationExpirationDate(String preAuthorizationExpirationDate)
    {
        this.preAuthorizationExpirationDate = preAuthorizationExpirationDate;
    }

    public void setStatus(TransactionStatusInquiryResponse status)
    {
        this.status = status;
    }

    public void setTerminalTimestamp(long terminalTimestamp)
    {
        this.terminalTimestamp = terminalTimestamp;
    }

    /**
     * Zero and negative counts are accepted unchanged.
     */
    public void setTotalInstallments(int totalInstallments)
    {
        this.totalInstallments = totalInstallments;
    }

    public void setTransactionWithChip(boolean transactionWithChip)
    {
        this.transactionWithChip = transactionWithChip;
    }

    public void setTransactionWithSignature(boolean transactionWithSignature)
    {
        this.transactionWithSignature = transactionWithSignature;
    }
}
