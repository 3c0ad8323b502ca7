/*
 * Validates a card or mobile-number payment request, builds and sends the protocol message to the
 * switch, and turns the host reply into a response object. Execute is the only public entry point:
 * it runs the request checks, fills a ProtoMessage from whichever request object was given, wraps
 * it with ALEPackage and saves a PENDING row in the single-row last-transaction table before
 * sending. After the reply is unwrapped and opened, it may invalidate local BIN and card-group
 * table rows, handles host error codes by marking the row DENIED, checks required reply fields,
 * then records the approval and copies the stored values into the returned data.
 */
package br.com.ralvelio.a900.internal.processors;

import android.content.Context;
import android.os.StrictMode;

import br.com.ralvelio.a900.R;
import br.com.ralvelio.a900.enums.Brand;
import br.com.ralvelio.a900.enums.CaptureType;
import br.com.ralvelio.a900.enums.ErrorCode;
import br.com.ralvelio.a900.enums.PaymentMethod;
import br.com.ralvelio.a900.enums.PinValidationType;
import br.com.ralvelio.a900.enums.TicketLogTransactionAdditionalInfo;
import br.com.ralvelio.a900.enums.TransactionStatusInquiryResponse;
import br.com.ralvelio.a900.helpers.FormatHelper;
import br.com.ralvelio.a900.internal.dataaccess.entities.LastTransactionEntity;
import br.com.ralvelio.a900.internal.dataaccess.helpers.BinGeneralTableDbHelper;
import br.com.ralvelio.a900.internal.dataaccess.helpers.CardGroupTableDbHelper;
import br.com.ralvelio.a900.internal.dataaccess.helpers.LastTransactionDbHelper;
import br.com.ralvelio.a900.internal.exceptions.RedoTransactionException;
import br.com.ralvelio.a900.internal.exceptions.ValidationException;
import br.com.ralvelio.a900.internal.helpers.ConversionHelper;
import br.com.ralvelio.a900.internal.helpers.TicketLogTransactionHelper;
import br.com.ralvelio.a900.internal.message.ALEPackage;
import br.com.ralvelio.a900.internal.message.ProtoMessage;
import br.com.ralvelio.a900.internal.message.socket.SwitchSocketClient;
import br.com.ralvelio.a900.internal.singletons.ParametersSingleton;
import br.com.ralvelio.a900.singletons.SharedPreferencesSingleton;
import br.com.ralvelio.a900.vo.request.SendCardTransactionRequestData;
import br.com.ralvelio.a900.vo.request.SendMobileNumberTransactionRequestData;
import br.com.ralvelio.a900.vo.response.SendTransactionResponseData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Processador de pagamentos por cartão e pagamento por conta digital.
 */
public class SendTransactionProcessor extends BaseProcessor {
    /**
     * Timeout handed to the switch socket client on each send made by execute.
     */
    private static final int SOCKET_TIMEOUT = 60000;

    /**
     * Bridge NSU of an earlier attempt, set only by the retry constructor; when above zero it is
     * put on the outgoing message and makes the original timestamp mandatory.
     */
    private long nsuRalvelio;
    /**
     * Timestamp of the earlier attempt; when above zero it replaces the terminal timestamp on the
     * PENDING row saved before sending.
     */
    private long originalTransactionTimestamp;
    /**
     * Exactly one of the two request fields is set by each constructor; execute and the validation
     * branch on whether this one is null, so the mobile request is used only when this is null.
     */
    private SendCardTransactionRequestData cardRequest;
    private SendMobileNumberTransactionRequestData mobileNumberRequest;
    /**
     * Set to true only after a reply has been received from the socket and unwrapped without an
     * exception.
     */
    private boolean isHostCommunicationSuccess;

    /**
     * Card payment on a first attempt; the bridge NSU and original timestamp stay zero, so nothing
     * carried over from an earlier attempt is sent or stored.
     */
    public SendTransactionProcessor(Context context, String terminalSerialNumber, int softwareVersion, List<Integer> acquirerIndexKeys, SendCardTransactionRequestData cardRequest) {
        super(context, terminalSerialNumber, softwareVersion, acquirerIndexKeys);
        this.cardRequest = cardRequest;
    }

    /**
     * Card payment that repeats an earlier attempt; a positive NSU here is copied to the outgoing
     * message, and validation then rejects a zero original timestamp.
     */
    public SendTransactionProcessor(Context context, String terminalSerialNumber, int softwareVersion, List<Integer> acquirerIndexKeys, SendCardTransactionRequestData cardRequest, long nsuRalvelio, long originalTransactionTimestamp) {
        super(context, terminalSerialNumber, softwareVersion, acquirerIndexKeys);
        this.cardRequest = cardRequest;
        this.nsuRalvelio = nsuRalvelio;
        this.originalTransactionTimestamp = originalTransactionTimestamp;
    }

    /**
     * Digital-account payment identified by a mobile number; the card request stays null, which
     * sends execute down its mobile branches.
     */
    public SendTransactionProcessor(Context context, String terminalSerialNumber, int softwareVersion, List<Integer> acquirerIndexKeys, SendMobileNumberTransactionRequestData mobileNumberRequest) {
        super(context, terminalSerialNumber, softwareVersion, acquirerIndexKeys);
        this.mobileNumberRequest = mobileNumberRequest;
    }

    /**
     * Validações dos dados da requisição.
     * @throws ValidationException Exceção selecionada de código de erro para a situação.
     */
    private void validateRequestData() throws ValidationException {

        // 1 - Serial number
        if (this.terminalSerialNumber == null || this.terminalSerialNumber.isEmpty())
            throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(), this.context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_serial_number), null);

        // 2 - Software version
        if (this.softwareVersion == 0)
            throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(), this.context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_software_version), null);

        // 3 - Acquirers index keys
        if (this.acquirerIndexKeys == null || this.acquirerIndexKeys.size() == 0) {
            // The checks run in order and the first failing one throws, so a request with several
            // problems reports only the earliest.
            throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(), this.context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_acquirer_index_keys), null);
        }

        // 4 - Original transaction timestamp
        if (this.nsuRalvelio > 0L) {
            // Only a retry needs the original timestamp; with a zero NSU this check is skipped.
            if (this.originalTransactionTimestamp == 0L)
                throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(), this.context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_original_transaction_timestamp), null);
        }

        // 5 - Request data
        if (this.cardRequest == null && this.mobileNumberRequest == null)
            throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(), this.context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_request_data), null);
        // From here on exactly one request object is checked; the card branch is taken whenever a
        // card request exists.
        if (this.cardRequest != null) {
            if (this.cardRequest.getNsuTransaction() == 0)
                throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(), this.context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_transaction_nsu), null);
            if (this.cardRequest.getTransactionTimestamp() == 0)
                throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(), this.context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_transaction_timestamp), null);
            if (this.cardRequest.getPaymentMethod() == null)
                throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(), this.context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_payment_method), null);

            // Installment credit needs a non-zero installment count, while debit accepts 0 or 1
            // and rejects 2 or more.
            if (this.cardRequest.getPaymentMethod() == PaymentMethod.CREDIT_IN_INSTALLMENTS_WITH_INTEREST ||
                    this.cardRequest.getPaymentMethod() == PaymentMethod.CREDIT_IN_INSTALLMENTS_WITHOUT_INTEREST) {
                if (this.cardRequest.getInstallmentsNumber() == 0)
                    throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(), this.context.getString(R.string.ralvelio_a920_sdk_internal_error_invalid_installments_number), null);
            }

            if (this.cardRequest.getPaymentMethod() == PaymentMethod.DEBIT) {
                if (this.cardRequest.getInstallmentsNumber() > 1)
                    throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(), this.context.getString(R.string.ralvelio_a920_sdk_internal_error_invalid_installments_number), null);
            }

            // With card encryption enabled and a card that is not private label, the masked number
            // and encrypted part are required instead of the clear number; otherwise the clear
            // number must be present.
            if (ParametersSingleton.getInstance().getGeneralParameters(this.context).isEncryptCard() && !this.cardRequest.isPrivateLabelCard()) {
                if (this.cardRequest.getMaskedCardNumber() == null || this.cardRequest.getMaskedCardNumber().isEmpty())
                    throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(), this.context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_masked_card_number), null);
                if (this.cardRequest.getEncryptedPartCardNumber() == null || this.cardRequest.getEncryptedPartCardNumber().isEmpty())
                    throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(), this.context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_encrypted_part_card_number), null);
            } else {
                if (this.cardRequest.getCardNumber() == null || this.cardRequest.getCardNumber().isEmpty())
                    throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(), this.context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_card_number), null);
            }

            // A chip read with both table versions at zero must carry EMV tags and a selected AID;
            // if either version is non-zero these are not required here.
            if ((this.cardRequest.getCaptureType() == CaptureType.EMV_CHIP || this.cardRequest.getCaptureType() == CaptureType.EMV_CHIP_CONTACTLESS_READING_ERROR)) {
                if (this.cardRequest.getBinGeneralTableVersion() == 0 && this.cardRequest.getCardGroupTableVersion() == 0) {
                    if (this.cardRequest.getEmvTags() == null)
                        throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(), this.context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_emv_tags), null);
                    if (this.cardRequest.getSelectedAid() == null)
                        throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(), this.context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_aid), null);
                }
            }

            // Any capture other than the two manual entry types must state how the PIN was
            // validated.
            if (this.cardRequest.getCaptureType() != CaptureType.MANUAL_CARD_ENTRY && this.cardRequest.getCaptureType() != CaptureType.MANUAL_CARD_ENTRY_FALLBACK) {
                if (this.cardRequest.getPinValidationType() == null)
                    throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(), this.context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_pin_validation_type), null);
            }
        }
        else {
            // Mobile path: amount must be positive, the number exactly 20 digits, for example
            // "12345678901234567890", and channel id and token non-empty.
            if (this.mobileNumberRequest.getNsuTransaction() == 0)
                throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(), this.context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_transaction_nsu), null);
            if (this.mobileNumberRequest.getTransactionTimestamp() == 0)
                throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(), this.context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_transaction_timestamp), null);
            if (this.mobileNumberRequest.getAmount() <= 0L)
                throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(), this.context.getString(R.string.ralvelio_a920_sdk_internal_error_invalid_amount), null);
            if (this.mobileNumberRequest.getMobileNumber() == null || this.mobileNumberRequest.getMobileNumber().isEmpty())
                throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(), this.context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_mobile_number), null);
            // The emptiness check above has already ruled out null, so the length and numeric
            // checks run on a real string; a 19-digit or letter-containing value fails here.
            if (this.mobileNumberRequest.getMobileNumber().length() != 20 || !StringUtils.isNumeric(this.mobileNumberRequest.getMobileNumber()))
                throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(), this.context.getString(R.string.ralvelio_a920_sdk_internal_error_invalid_mobile_number), null);
            if (this.mobileNumberRequest.getCustomerChannelId() == 0)
                throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(), this.context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_customer_channel_id), null);
            if (this.mobileNumberRequest.getToken() == null || this.mobileNumberRequest.getToken().isEmpty())
                throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(), this.context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_token), null);
        }
    }

    /**
     * Validação da resposta da requisição.
     * @param response Resposta da requisição.
     * @throws ValidationException Exceção selecionada de código de erro para a situação.
     */
    private void validateResponse(ProtoMessage response) throws Exception {
        // Every missing field is collected before throwing, so one error names them all; if 38 and
        // 7 are absent the message ends with "[38, 7]".
        List<Integer> errorFieldList = new ArrayList<>();

        if (!response.isFieldActive(127))
            errorFieldList.add(127);

        if (!response.isFieldActive(38))
            errorFieldList.add(38);

        if (!response.isFieldActive(15))
            errorFieldList.add(15);

        if (!response.isFieldActive(7))
            errorFieldList.add(7);

        if (errorFieldList.size() > 0)
            throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(), this.context.getString(R.string.ralvelio_a920_sdk_internal_error_required_fields_were_not_returned_host) + Arrays.toString(errorFieldList.toArray()), null);
    }


    /**
     * Runs one payment end to end and returns its data only for an approval or a
     * pre-authorization; denials, redo codes and malformed replies surface as exceptions after the
     * stored row is updated where shown.
     */
    public SendTransactionResponseData execute() throws Exception {
        SendTransactionResponseData response = new SendTransactionResponseData();

        this.validateRequestData();

        // Lifts StrictMode limits on the calling thread so the blocking socket call and database
        // work below are not reported by the platform policy.
        final StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // The session from the base processor must exist before buildRequestMessage is called; the
        // check happens after request validation, so a bad request is reported first.
        if (this.session == null)
            throw new ValidationException(this.context.getString(R.string.ralvelio_a920_sdk_internal_error_session_not_initialized));

        ProtoMessage requestMessage = this.buildRequestMessage();

        // Only retries carry the earlier bridge NSU; a first attempt leaves it unset.
        if (this.nsuRalvelio > 0L)
            requestMessage.setNsuBridge(this.nsuRalvelio);

        // Stays empty unless the card number is longer than six characters; later code falls back
        // to the raw number when it is empty.
        String cardNumber = "";
        int nsuTransaction = 0;
        long transactionTimestamp = 0;

        if (this.cardRequest != null) {
            nsuTransaction = this.cardRequest.getNsuTransaction();
            transactionTimestamp = this.cardRequest.getTransactionTimestamp();

            requestMessage.setPaymentMethod(this.cardRequest.getPaymentMethod().value);
            requestMessage.setTransactionAmount(this.cardRequest.getAmount());

            requestMessage.setAcquirerMasterKeyIndex(this.cardRequest.getAcquirerMasterKeyIndex());

            // Installment count is sent only for the two installment credit methods, even if the
            // request holds a value for other methods.
            if (this.cardRequest.getPaymentMethod() == PaymentMethod.CREDIT_IN_INSTALLMENTS_WITH_INTEREST ||
                    this.cardRequest.getPaymentMethod() == PaymentMethod.CREDIT_IN_INSTALLMENTS_WITHOUT_INTEREST)
                requestMessage.setInstallmentsNumber(this.cardRequest.getInstallmentsNumber());

            if (this.cardRequest.getExtraData() != null && !this.cardRequest.getExtraData().isEmpty())
                requestMessage.setExtraData(this.cardRequest.getExtraData());

            // The request's additional info string is sent as raw bytes through the PIN encryption
            // parameters setter.
            if (this.cardRequest.getAdditionalInfo() != null && !this.cardRequest.getAdditionalInfo().isEmpty())
                requestMessage.setPinEncryptionParameters(this.cardRequest.getAdditionalInfo().getBytes());

            requestMessage.setCaptureType(this.cardRequest.getCaptureType().value);
            requestMessage.setCapturedTransaction(this.cardRequest.isCapturedTransaction());

            // Brand code goes on the message only for private-label cards that name a brand.
            if (this.cardRequest.isPrivateLabelCard()) {
                requestMessage.setPrivateLabelCard(this.cardRequest.isPrivateLabelCard());
                if (this.cardRequest.getPrivateLabelCardBrand() != null)
                    requestMessage.setBrandCode(this.cardRequest.getPrivateLabelCardBrand().value);
            }

            String last4DigitsCard;

            // Card withdrawal always takes the clear-number branch; the encrypted branch also
            // needs an encrypted part and the encryption parameter switched on.
            if (this.cardRequest.getPaymentMethod() != PaymentMethod.CARD_WITHDRAWAL &&
                    this.cardRequest.getEncryptedPartCardNumber() != null &&
                    ParametersSingleton.getInstance().getGeneralParameters(this.context).isEncryptCard()) {
                requestMessage.setCardNumber(this.cardRequest.getCardNumber());
                requestMessage.setEncryptedPartCardNumber(this.cardRequest.getEncryptedPartCardNumber());
                // Last four characters of the masked number, e.g. "******1234" gives "1234".
                last4DigitsCard = this.cardRequest.getMaskedCardNumber().substring(this.cardRequest.getMaskedCardNumber().length() - 4);
            } else {
                requestMessage.setCardNumber(this.cardRequest.getCardNumber());
                last4DigitsCard = this.cardRequest.getCardNumber().substring(this.cardRequest.getCardNumber().length() - 4);
            }

            // Integer.valueOf drops leading zeros, so "0123" is sent as 123, and it throws
            // NumberFormatException if those four characters are not digits.
            requestMessage.setLast4DigitsCard(Integer.valueOf(last4DigitsCard));
            if (this.cardRequest.getCardExpirationDate() != null && !this.cardRequest.getCardExpirationDate().isEmpty()) {
                // Expiry is set only when the helper yields a short; a non-numeric value leaves
                // the field unset instead of failing.
                Short date = ConversionHelper.tryParseShort(this.cardRequest.getCardExpirationDate());
                if (date != null)
                    requestMessage.setCardExpirationDate(date);
            }

            requestMessage.setChipPinBlocked(this.cardRequest.isChipPinBlocked());

            if (this.cardRequest.getPinValidationType() != null)
                requestMessage.setPinIndex(this.cardRequest.getPinValidationType().value);

            // The PIN block and KSN are sent only when the request marks them as captured.
            if (this.cardRequest.isPinCaptured())
                requestMessage.setCardPin(this.cardRequest.getPin());

            if (this.cardRequest.isKsnCaptured())
                requestMessage.setKsn(this.cardRequest.getKsn());

            // Magnetic and manual reads may add CVV2; chip and contactless reads add EMV tags,
            // sequence number and AID; any other capture type adds none of these.
            switch (this.cardRequest.getCaptureType()) {
                case MANUAL_CARD_ENTRY:
                case MAGNETIC_STRIPE:
                case MAGNETIC_STRIPE_FALLBACK:
                case MANUAL_CARD_ENTRY_FALLBACK:
                    if (this.cardRequest.getCvv2() != null && !this.cardRequest.getCvv2().isEmpty())
                        requestMessage.setCVV2(this.cardRequest.getCvv2());
                    break;
                case EMV_CHIP:
                case EMV_CHIP_CONTACTLESS_READING_ERROR:
                case CONTACTLESS_MAGNETIC_STRIPE:
                case CONTACTLESS_EMV_CHIP:
                    if (this.cardRequest.getEmvTags() != null && !this.cardRequest.getEmvTags().isEmpty())
                        requestMessage.setEmvTags(this.cardRequest.getEmvTags());

                    if (this.cardRequest.getCardSequenceNumber() > 0)
                        requestMessage.setCardSequenceNumber(this.cardRequest.getCardSequenceNumber());

                    if (this.cardRequest.getSelectedAid() != null && !this.cardRequest.getSelectedAid().isEmpty())
                        requestMessage.setSelectedAid(this.cardRequest.getSelectedAid());
                    break;
            }

            if (this.cardRequest.getTrack1() != null && !this.cardRequest.getTrack1().isEmpty())
                requestMessage.setTrk1(this.cardRequest.getTrack1());

            if (this.cardRequest.getTrack2() != null && !this.cardRequest.getTrack2().isEmpty())
                requestMessage.setTrk2(this.cardRequest.getTrack2());

            if (this.cardRequest.getTrack3() != null && !this.cardRequest.getTrack3().isEmpty())
                requestMessage.setTrk3(this.cardRequest.getTrack3());

            if (this.cardRequest.getServiceCode() != null)
                requestMessage.setServiceCode(this.cardRequest.getServiceCode());

            if (this.cardRequest.getCustomerName() != null && !this.cardRequest.getCustomerName().isEmpty())
                requestMessage.setCustomerName(this.cardRequest.getCustomerName());

            if (this.cardRequest.getArqc() != null && !this.cardRequest.getArqc().isEmpty()) {
                // The ARQC arrives as a hex string and is sent as bytes, two hex digits per byte.
                requestMessage.setArqc(ConversionHelper.hexStringToByteArray(this.cardRequest.getArqc()));
            }

            if (this.cardRequest.getApplicationName() != null && !this.cardRequest.getApplicationName().isEmpty())
                requestMessage.setApplicationName(this.cardRequest.getApplicationName());
        }
        else {
            // Mobile branch: fixed capture type and acquirer key index, always a captured
            // transaction, plus the customer's number, merchant code, channel and token.
            nsuTransaction = this.mobileNumberRequest.getNsuTransaction();
            transactionTimestamp = this.mobileNumberRequest.getTransactionTimestamp();

            requestMessage.setPaymentMethod(this.mobileNumberRequest.getPaymentMethod().value);
            requestMessage.setTransactionAmount(this.mobileNumberRequest.getAmount());

            if (this.mobileNumberRequest.getExtraData() != null && !this.mobileNumberRequest.getExtraData().isEmpty())
                requestMessage.setExtraData(this.mobileNumberRequest.getExtraData());

            requestMessage.setCaptureType(CaptureType.DIGITAL_ACCOUNT.value);
            requestMessage.setCapturedTransaction(true);
            requestMessage.setCustomerMobileNumber(this.mobileNumberRequest.getMobileNumber());
            requestMessage.setMmlCode(this.mobileNumberRequest.getCustomerMerchantId());
            requestMessage.setCustomerChannelId(this.mobileNumberRequest.getCustomerChannelId());
            requestMessage.setToken(this.mobileNumberRequest.getToken());
            requestMessage.setAcquirerMasterKeyIndex(24);
        }

        // Fields common to both branches are set last, and the message is closed only after every
        // field is on it.
        requestMessage.setNsuTransaction(nsuTransaction);
        requestMessage.setTransactionTimestamp(transactionTimestamp);
        requestMessage.setMessageAttempt(1);
        requestMessage.closeMessage(5);

        ALEPackage alep = new ALEPackage(this.context);

        // The closed message is wrapped by ALEPackage; the same instance later unwraps the reply.
        byte[] messageToSend = alep.getPackageToSend(requestMessage.getMessage(), 0);

        LastTransactionEntity transactionEntity = new LastTransactionEntity();

        // The last-transaction table keeps a single row with id 1, so each payment overwrites the
        // previous one.
        transactionEntity.setId(1);
        // The row is saved as PENDING before the socket call, so if sending or reading throws, the
        // stored record stays pending.
        transactionEntity.setStatus(TransactionStatusInquiryResponse.PENDING);
        transactionEntity.setNsuTerminal(nsuTransaction);
        transactionEntity.setTerminalTimestamp(transactionTimestamp);

        // For a retry the pending row carries the original attempt's timestamp; an approval later
        // replaces it with this request's timestamp.
        if (this.originalTransactionTimestamp > 0)
            transactionEntity.setTerminalTimestamp(this.originalTransactionTimestamp);

        if (this.cardRequest != null) {
            transactionEntity.setAmount(this.cardRequest.getAmount());
            transactionEntity.setOriginalAmount(this.cardRequest.getAmount());
            transactionEntity.setTotalInstallments(this.cardRequest.getInstallmentsNumber());
            transactionEntity.setPaymentMethod(this.cardRequest.getPaymentMethod());
            transactionEntity.setCaptureType(this.cardRequest.getCaptureType());
            transactionEntity.setCardName(this.cardRequest.getCustomerName());
            // Brand starts as a fixed value and is replaced by the host's brand code when the
            // reply carries it.
            transactionEntity.setBrand(Brand.RALVELIO);

            // Stored number is the first six digits plus the masked number or eight asterisks,
            // e.g. "5555444433331111" with no mask becomes "555544********", with mask
            // "******1111" it becomes "555544******1111"; six characters or fewer are stored
            // unchanged.
            if (this.cardRequest.getCardNumber().length() > 6) {
                cardNumber = this.cardRequest.getCardNumber().substring(0, 6);

                if (this.cardRequest.getMaskedCardNumber() != null && !this.cardRequest.getMaskedCardNumber().isEmpty())
                    cardNumber += this.cardRequest.getMaskedCardNumber();
                else
                    cardNumber += "********";

                transactionEntity.setCardNumber(cardNumber);
            }
            else
                transactionEntity.setCardNumber(this.cardRequest.getCardNumber());

            transactionEntity.setCapturedTransaction(this.cardRequest.isCapturedTransaction());

            // Only the contact chip capture type sets the chip flag; contactless chip reads leave
            // it false.
            if (this.cardRequest.getCaptureType() == CaptureType.EMV_CHIP)
                transactionEntity.setTransactionWithChip(true);

            // A transaction whose PIN was not captured is recorded as needing a signature.
            if (this.cardRequest.getPinValidationType() == PinValidationType.PIN_NOT_CAPTURED)
                transactionEntity.setTransactionWithSignature(true);

            transactionEntity.setPinCaptured(this.cardRequest.isPinCaptured());
            transactionEntity.setPinValidationType(this.cardRequest.getPinValidationType());
            transactionEntity.setAid(this.cardRequest.getSelectedAid());
            transactionEntity.setApplicationName(this.cardRequest.getApplicationName());
            transactionEntity.setArqc(this.cardRequest.getArqc());
        }
        else {
            transactionEntity.setAmount(this.mobileNumberRequest.getAmount());
            transactionEntity.setOriginalAmount(this.mobileNumberRequest.getAmount());
            transactionEntity.setTotalInstallments(this.mobileNumberRequest.getInstallmentsNumber());
            transactionEntity.setPaymentMethod(this.mobileNumberRequest.getPaymentMethod());
            transactionEntity.setCaptureType(CaptureType.DIGITAL_ACCOUNT);
            transactionEntity.setCardNumber(this.mobileNumberRequest.getMobileNumber());
            transactionEntity.setCapturedTransaction(true);
            transactionEntity.setTransactionWithChip(false);
            transactionEntity.setTransactionWithSignature(false);
            transactionEntity.setPinCaptured(false);
        }

        LastTransactionDbHelper helper = new LastTransactionDbHelper(this.context);

        //Salva objeto em banco de dados
        LastTransactionEntity entity = helper.selectLastTransaction();

        // Insert when the table is empty, otherwise overwrite the single existing row.
        if (entity == null)
            helper.insert(transactionEntity);
        else
            helper.update(transactionEntity);

        //Abre socket e efetua envio da requisição e retorno da resposta do host
        byte[] socketResponse = SwitchSocketClient.getInstance().sendMessage(this.context, messageToSend, SOCKET_TIMEOUT);
        // The raw socket bytes are unwrapped before parsing; an exception from the send or the
        // unwrap leaves the success flag false.
        byte[] responseToProcess = alep.getReceivedPackage(socketResponse);
        this.isHostCommunicationSuccess = true;

        ProtoMessage responseMessage = new ProtoMessage(this.context);

        // A reply that cannot be opened ends the call with a validation error while the stored row
        // remains PENDING.
        if (!responseMessage.openMessage(responseToProcess, true))
            throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(), this.context.getString(R.string.ralvelio_a920_sdk_internal_error_opening_message), null);

        // The restart request is persisted in shared preferences so it outlives this call.
        if (responseMessage.isRestartTerminal())
            SharedPreferencesSingleton.getInstance().putBoolean(this.context, "ralvelio_a900_terminal_restart_needed", true);

        if (this.cardRequest != null) {
            // Card path only: with both table versions above zero and field 110 in the reply, the
            // versions are compared; otherwise the base class's error handling runs instead, and
            // the mobile path does neither.
            if (this.cardRequest.getBinGeneralTableVersion() > 0 && this.cardRequest.getCardGroupTableVersion() > 0 && responseMessage.isFieldActive(110)) {
                String additionalInfoString = new String(responseMessage.getPinEncryptionParameters());
                HashMap<TicketLogTransactionAdditionalInfo, String> additionalInfo = TicketLogTransactionHelper.readAdditionalInfo(additionalInfoString);

                // Field 110 must decode to at least one entry here, otherwise the payment fails
                // before its response code is examined.
                if (additionalInfo == null || additionalInfo.size() == 0)
                    throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(), this.context.getString(R.string.ralvelio_a920_sdk_internal_error_error_obtaining_transaction_additional_info), null);

                //Informações adicionais com versões das tabelas de SL
                String binGenTabVersionStr = additionalInfo.get(TicketLogTransactionAdditionalInfo.BIN_GENERAL_TABLE_VERSION);
                String cardGroupTabVersionStr = additionalInfo.get(TicketLogTransactionAdditionalInfo.CARD_GROUP_TABLE_VERSION);

                // The first six digits of the card number select which local table rows are
                // removed.
                String cardHeader = this.cardRequest.getCardNumber().substring(0, 6);

                if (binGenTabVersionStr != null && !binGenTabVersionStr.isEmpty()) {
                    // A version differing from the one the request was built with, e.g. request 3
                    // and host "4", deletes both the card-group and BIN rows for that prefix; a
                    // non-numeric value throws NumberFormatException.
                    if (Integer.valueOf(binGenTabVersionStr) != this.cardRequest.getBinGeneralTableVersion()) {
                        CardGroupTableDbHelper helper1 = new CardGroupTableDbHelper(this.context);
                        helper1.deleteByBin(cardHeader);

                        BinGeneralTableDbHelper helper2 = new BinGeneralTableDbHelper(this.context);
                        helper2.deleteByBin(cardHeader);
                    }
                }
                // A card-group version mismatch removes only the rows for this prefix and the
                // card's own group identifier.
                if (cardGroupTabVersionStr != null && !cardGroupTabVersionStr.isEmpty()) {
                    if (Integer.valueOf(cardGroupTabVersionStr) != this.cardRequest.getCardGroupTableVersion()) {
                        CardGroupTableDbHelper cardGroupHelper = new CardGroupTableDbHelper(this.context);
                        cardGroupHelper.deleteByBinAndCardGroupIdentifier(cardHeader, this.cardRequest.getProprietaryCardGroupIdentifier());
                    }
                }
            }
            else
                this.handleErrorResponse(responseMessage);
        }

        // Response codes 0 and 180 continue to the success path; any other code is an error.
        if (responseMessage.getResponseCode() != 0 &&  responseMessage.getResponseCode() != 180) {
            //Verifica se retornou o código de erro 19 simplificado para a ticket_log ou good_card
            if(this.cardRequest != null) {
                // For the two private-label brands, acquirer code "19" in field 61 raises a redo
                // exception before the row is touched, so it stays PENDING.
                if((this.cardRequest.getPrivateLabelCardBrand() == Brand.TICKET_LOG || this.cardRequest.getPrivateLabelCardBrand() == Brand.GOOD_CARD) && responseMessage.isFieldActive(61))
                {
                    if(responseMessage.getAcquirerResponseCode().equals("19")){
                        throw new RedoTransactionException(responseMessage.getAcquirerResponseCode());
                    }
                }
            }

            // Only a ValidationException from throwHostError is caught; it records the denial with
            // any ids present, saves the row and is rethrown, while other exceptions leave the row
            // PENDING.
            try {
                this.throwHostError(responseMessage);
            } catch (ValidationException e) {
                if (responseMessage.isFieldActive(127))
                    transactionEntity.setNsuRalvelio(responseMessage.getNsuBridge());
                if (responseMessage.isFieldActive(31))
                    transactionEntity.setNsuAcquirer(responseMessage.getNsuAcquirer());
                if (responseMessage.isFieldActive(69))
                    transactionEntity.setBrand(Brand.fromValue(responseMessage.getBrandCode()));
                transactionEntity.setStatus(TransactionStatusInquiryResponse.DENIED);
                helper.update(transactionEntity);
                throw e;
            }
        }

        // Required fields are checked only after the response code, so a denial missing them is
        // still reported as a host error.
        this.validateResponse(responseMessage);

        // From here the row is filled with host data for an approval, and the terminal timestamp
        // is reset to this request's value.
        transactionEntity.setHostTimestamp(FormatHelper.getLongFromHostTimestampFormat(responseMessage.getHostTimestamp()));
        transactionEntity.setTerminalTimestamp(transactionTimestamp);
        transactionEntity.setNsuRalvelio(responseMessage.getNsuBridge());
        transactionEntity.setNsuHost(responseMessage.getNsuTransactionHost());

        if (responseMessage.isFieldActive(31))
            transactionEntity.setNsuAcquirer(responseMessage.getNsuAcquirer());

        if (responseMessage.isFieldActive(63))
            transactionEntity.setMerchantReceipt(new String(responseMessage.getMerchantReceipt()));

        if (responseMessage.isFieldActive(64))
            transactionEntity.setCustomerReceipt(new String(responseMessage.getCustomerReceipt()));

        // The host may approve a different amount; when field 4 differs, the stored amount follows
        // the host while the original amount keeps the requested value.
        if (responseMessage.isFieldActive(4) && transactionEntity.getAmount() != responseMessage.getTransactionAmount())
            transactionEntity.setAmount(responseMessage.getTransactionAmount());

        transactionEntity.setAuthorizationCode(responseMessage.getAuthorizationCode());

        if (this.cardRequest != null) {
            // The masked form built before sending is reused when present, otherwise the raw
            // number.
            transactionEntity.setCardNumber(cardNumber.isEmpty() ? this.cardRequest.getCardNumber() : cardNumber);

            if(responseMessage.isFieldActive(69))
                transactionEntity.setBrand(Brand.fromValue(responseMessage.getBrandCode()));

            if (this.cardRequest.getExtraData() != null)
                transactionEntity.setExtraData(this.cardRequest.getExtraData());

            // An uncaptured card transaction becomes PENDING_CAPTURE and keeps its authorization
            // code for the later confirmation, with an expiry when field 51 is present.
            if (!this.cardRequest.isCapturedTransaction()) {
                transactionEntity.setStatus(TransactionStatusInquiryResponse.PENDING_CAPTURE);
                if (responseMessage.isFieldActive(51))
                    transactionEntity.setPreAuthorizationExpirationDate(responseMessage.getPreAuthorizationExpirationDate());
                transactionEntity.setAuthCodePreAuthorizationConfirmation(responseMessage.getAuthorizationCode());
            }
            else
                transactionEntity.setStatus(TransactionStatusInquiryResponse.APPROVED);
        }
        else {
            transactionEntity.setCardNumber(this.mobileNumberRequest.getMobileNumber());
            transactionEntity.setBrand(Brand.RALVELIO);

            if (this.mobileNumberRequest.getExtraData() != null)
                transactionEntity.setExtraData(this.mobileNumberRequest.getExtraData());

            transactionEntity.setStatus(TransactionStatusInquiryResponse.APPROVED);
        }

        // This update makes the approved or pending-capture state the stored last transaction.
        helper.update(transactionEntity);

        // Most response values are read back from the saved row, so they include the host's
        // amount, brand and identifiers rather than the request's.
        response.setNsuTransaction(nsuTransaction);
        response.setTransactionTimestamp(transactionTimestamp);
        response.setAmount(transactionEntity.getAmount());
        response.setPaymentMethod(transactionEntity.getPaymentMethod());
        response.setCaptureType(transactionEntity.getCaptureType());
        response.setInstallmentsNumber(transactionEntity.getTotalInstallments());
        response.setCapturedTransaction(transactionEntity.isCapturedTransaction());
        response.setPinCaptured(transactionEntity.isPinCaptured());
        response.setTransactionWithSignature(transactionEntity.isTransactionWithSignature());
        response.setNsuRalvelio(transactionEntity.getNsuRalvelio());
        response.setNsuAcquirer(transactionEntity.getNsuAcquirer());
        response.setAuthorizationCode(transactionEntity.getAuthorizationCode());
        response.setCardNumber(transactionEntity.getCardNumber());
        response.setBrand(transactionEntity.getBrand());
        response.setNsuHost(transactionEntity.getNsuHost());
        response.setHostTimestamp(transactionEntity.getHostTimestamp());
        response.setExtraData(transactionEntity.getExtraData());

        // These optional fields come straight from the reply and are not stored in the row; byte
        // fields become strings with the platform default charset.
        if (responseMessage.isFieldActive(51))
            response.setPreAuthorizationExpirationDate(responseMessage.getPreAuthorizationExpirationDate());

        if (responseMessage.isFieldActive(55))
            response.setIssuerEMVData(responseMessage.getEmvTags());

        if (responseMessage.isFieldActive(110))
            response.setAdditionalInfo(new String(responseMessage.getPinEncryptionParameters()));

        if (responseMessage.isFieldActive(63))
            response.setMerchantReceipt(new String(responseMessage.getMerchantReceipt()));

        if (responseMessage.isFieldActive(64))
            response.setCustomerReceipt(new String(responseMessage.getCustomerReceipt()));

        return response;
    }
}
