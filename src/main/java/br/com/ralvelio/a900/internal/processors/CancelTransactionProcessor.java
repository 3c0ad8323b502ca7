/*
 * Cancels an earlier transaction by sending a new request to the host. On success it returns the
 * cancellation data and marks the locally stored last transaction as cancelled when it is the same
 * transaction. execute validates the request, builds the message through buildRequestMessage, and
 * adds the cancellation fields plus an identifier of the transaction being cancelled. The message
 * is wrapped in an ALEPackage and sent through the shared SwitchSocketClient. The reply is decoded
 * into a fresh ProtoMessage and checked by handleErrorResponse, throwHostError and
 * validateResponse in that order, before any local record or response data is written. A stored
 * session is required.
 */
package br.com.ralvelio.a900.internal.processors;

import android.content.Context;
import android.os.StrictMode;

import br.com.ralvelio.a900.R;
import br.com.ralvelio.a900.enums.CaptureType;
import br.com.ralvelio.a900.enums.ErrorCode;
import br.com.ralvelio.a900.enums.PaymentMethod;
import br.com.ralvelio.a900.enums.TransactionStatusInquiryResponse;
import br.com.ralvelio.a900.helpers.FormatHelper;
import br.com.ralvelio.a900.internal.dataaccess.entities.LastTransactionEntity;
import br.com.ralvelio.a900.internal.dataaccess.helpers.LastTransactionDbHelper;
import br.com.ralvelio.a900.internal.exceptions.ValidationException;
import br.com.ralvelio.a900.internal.helpers.ConversionHelper;
import br.com.ralvelio.a900.internal.helpers.DateHelper;
import br.com.ralvelio.a900.internal.helpers.NsuTransactionHelper;
import br.com.ralvelio.a900.internal.message.ALEPackage;
import br.com.ralvelio.a900.internal.message.ProtoMessage;
import br.com.ralvelio.a900.internal.message.socket.SwitchSocketClient;
import br.com.ralvelio.a900.internal.singletons.ParametersSingleton;
import br.com.ralvelio.a900.singletons.SharedPreferencesSingleton;
import br.com.ralvelio.a900.vo.request.CancelTransactionRequestData;
import br.com.ralvelio.a900.vo.response.CancelTransactionResponseData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class CancelTransactionProcessor extends BaseProcessor {
    private static final int SOCKET_TIMEOUT = 60000;

    private CancelTransactionRequestData request;

    /**
     * Uses the BaseProcessor constructor that takes the merchant and channel ids from the stored
     * session.
     */
    public CancelTransactionProcessor(
            Context context,
            String terminalSerialNumber,
            int softwareVersion,
            List<Integer> acquirerIndexKeys,
            CancelTransactionRequestData request) {
        super(context, terminalSerialNumber, softwareVersion, acquirerIndexKeys);
        this.request = request;
    }

    /**
     * Checks run in a fixed order and the first failure throws, so only one problem is reported
     * per call. Zero counts as missing for the numeric identifiers, and the amount must be
     * strictly positive.
     */
    private void validateRequestData(Context context) throws ValidationException {
        if (this.terminalSerialNumber == null || this.terminalSerialNumber.isEmpty()) {
            throw new ValidationException(
                    ErrorCode.VALIDATION_ERROR.getStringValue(),
                    context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_serial_number),
                    null);
        }
        if (this.softwareVersion == 0) {
            throw new ValidationException(
                    ErrorCode.VALIDATION_ERROR.getStringValue(),
                    context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_software_version),
                    null);
        }
        if (this.acquirerIndexKeys == null || this.acquirerIndexKeys.size() == 0) {
            throw new ValidationException(
                    ErrorCode.VALIDATION_ERROR.getStringValue(),
                    context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_acquirer_index_keys),
                    null);
        }
        if (request.getNsuRalvelio() == 0) {
            throw new ValidationException(
                    ErrorCode.VALIDATION_ERROR.getStringValue(),
                    context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_nsu_ralvelio),
                    null);
        }
        if (request.getAmount() <= 0) {
            throw new ValidationException(
                    ErrorCode.VALIDATION_ERROR.getStringValue(),
                    context.getString(R.string.ralvelio_a920_sdk_internal_error_invalid_amount),
                    null);
        }
        if (request.getPaymentMethod() == null) {
            throw new ValidationException(
                    ErrorCode.VALIDATION_ERROR.getStringValue(),
                    context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_payment_method),
                    null);
        }
        if (request.getCaptureType() == null) {
            throw new ValidationException(
                    ErrorCode.VALIDATION_ERROR.getStringValue(),
                    context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_capture_type),
                    null);
        }
        if (request.getNsuTransaction() == 0) {
            throw new ValidationException(
                    ErrorCode.VALIDATION_ERROR.getStringValue(),
                    context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_host_transaction_nsu),
                    null);
        }
        if (request.getTransactionTimestamp() == 0) {
            throw new ValidationException(
                    ErrorCode.VALIDATION_ERROR.getStringValue(),
                    context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_host_transaction_timestamp),
                    null);
        }
        // For these card-read capture types, track 2 data is always required. The encrypted
        // card-number part is also required when card encryption is on in the general parameters
        // and the card is not private label. Other capture types skip both checks.
        if (request.getCaptureType() == CaptureType.EMV_CHIP ||
                request.getCaptureType() == CaptureType.MAGNETIC_STRIPE ||
                request.getCaptureType() == CaptureType.MAGNETIC_STRIPE_FALLBACK ||
                request.getCaptureType() == CaptureType.EMV_CHIP_CONTACTLESS_READING_ERROR) {
            if (ParametersSingleton.getInstance().getGeneralParameters(context).isEncryptCard() && (request.getEncryptedPartCardNumber() == null || request.getEncryptedPartCardNumber().isEmpty()) && !request.isPrivateLabelCard()) {
                throw new ValidationException(
                        ErrorCode.VALIDATION_ERROR.getStringValue(),
                        context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_encrypted_part_card_number),
                        null);
            }
            if (request.getTrack2() == null || request.getTrack2().isEmpty()) {
                throw new ValidationException(
                        ErrorCode.VALIDATION_ERROR.getStringValue(),
                        context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_track2),
                        null);
            }
        }
    }

    /**
     * Runs only after a zero response code. It collects every missing required field instead of
     * stopping at the first, so a reply lacking fields 38 and 15 gives a message ending in "[38,
     * 15]".
     */
    private void validateResponse(ProtoMessage protoMessageTrn) throws Exception {
        List<Integer> requiredFieldsNotAnswered = new ArrayList<>();
        if (!protoMessageTrn.isFieldActive(127))
            requiredFieldsNotAnswered.add(127);

        if (!protoMessageTrn.isFieldActive(38))
            requiredFieldsNotAnswered.add(38);

        if (!protoMessageTrn.isFieldActive(7))
            requiredFieldsNotAnswered.add(7);

        if (!protoMessageTrn.isFieldActive(15))
            requiredFieldsNotAnswered.add(15);

        if (requiredFieldsNotAnswered.size() > 0) {
            throw new ValidationException(
                    ErrorCode.VALIDATION_ERROR.getStringValue(),
                    this.context.getString(R.string.ralvelio_a920_sdk_internal_error_required_fields_were_not_returned_host) +
                            Arrays.toString(requiredFieldsNotAnswered.toArray()),
                    null);
        }
    }

    public CancelTransactionResponseData execute() throws Exception {
        CancelTransactionResponseData responseData = new CancelTransactionResponseData();

        this.validateRequestData(this.context);

        // Relaxes StrictMode for the calling thread so the blocking socket call below is not
        // rejected if execute runs on the main thread. The relaxed policy stays in place on that
        // thread after execute returns.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // Checked after request validation, so a malformed request is reported before a missing
        // session.
        if (this.session == null) {
            throw new ValidationException(this.context.getString(R.string.ralvelio_a920_sdk_internal_error_session_not_initialized));
        }

        // Obtém o próximo NSU de transação
        NsuTransactionHelper nsuTransactionHelper = new NsuTransactionHelper(this.context);
        int nsuTransaction = nsuTransactionHelper.getNextNsuTransaction();

        // This timestamp and the NSU above identify the cancellation itself, and they are returned
        // in the response as its timestamp and NSU.
        long transactionTimestamp = DateHelper.getCurrentTimestamp();

        ProtoMessage protoMessageTrn = this.buildRequestMessage();

        protoMessageTrn.setTransactionTimestamp(transactionTimestamp);
        protoMessageTrn.setNsuTransaction(nsuTransaction);
        // The request's own NSU, timestamp and card digits refer to the transaction being
        // cancelled, not to this new message.
        protoMessageTrn.setNsuBridge(request.getNsuRalvelio());

        protoMessageTrn.setTransactionAmount(request.getAmount());
        protoMessageTrn.setPaymentMethod(request.getPaymentMethod().value);
        protoMessageTrn.setCaptureType(request.getCaptureType().value);
        protoMessageTrn.setAcquirerMasterKeyIndex(request.getAcquirerMasterKeyIndex());

        if (request.getCancellationPassword() != null) {
            protoMessageTrn.setCancellationPassword(request.getCancellationPassword());
        }

        // Identifies the cancelled transaction by concatenating "005", the original NSU padded to
        // 5 digits, the original timestamp unpadded, the getNsuRalvelio value padded to 10 digits,
        // and the last four card digits or "0000". Example: NSU 42, timestamp T, value 123 and
        // digits "1234" give "00500042" + T + "0000000123" + "1234". leftPad never truncates, so
        // longer values widen their segment.
        String originalMessageId = StringUtils.leftPad(String.valueOf(5), 3, "0") +
                StringUtils.leftPad(String.valueOf(request.getNsuTransaction()), 5, "0") +
                String.valueOf(request.getTransactionTimestamp()) +
                StringUtils.leftPad(String.valueOf(request.getNsuRalvelio()), 10, "0") +
                (request.getLast4DigitsCard() != null && request.getLast4DigitsCard().length() == 4 ?
                        request.getLast4DigitsCard() :
                        "0000");
        protoMessageTrn.setOriginalMessageId(originalMessageId);

        // The encrypted part is sent only when card encryption is on and the payment method is not
        // CARD_WITHDRAWAL.
        if (request.getPaymentMethod() != PaymentMethod.CARD_WITHDRAWAL &&
                request.getEncryptedPartCardNumber() != null &&
                ParametersSingleton.getInstance().getGeneralParameters(this.context).isEncryptCard()) {
            protoMessageTrn.setEncryptedPartCardNumber(request.getEncryptedPartCardNumber());
        }

        if (request.getCardNumber() != null) {
            protoMessageTrn.setCardNumber(request.getCardNumber());
        }

        if (request.getTrack2() != null) {
            protoMessageTrn.setTrk2(request.getTrack2());
        }

        // An expiration date that tryParseShort cannot turn into a Short is left out of the
        // message instead of failing the request.
        if (request.getCardExpirationDate() != null) {
            Short cardExpirationDate = ConversionHelper.tryParseShort(request.getCardExpirationDate());
            if (cardExpirationDate != null) {
                protoMessageTrn.setCardExpirationDate(cardExpirationDate);
            }
        }

        protoMessageTrn.closeMessage(7);

        ALEPackage alePackage = new ALEPackage(this.context);
        byte[] alePackageBytes = alePackage.getPackageToSend(protoMessageTrn.getMessage(), 0);
        SwitchSocketClient socketClient = SwitchSocketClient.getInstance();
        byte[] receivedData = socketClient.sendMessage(this.context, alePackageBytes, SOCKET_TIMEOUT);

        // The reply is unwrapped from its ALEPackage and decoded into a new ProtoMessage; the
        // variable is reused because the request message is no longer needed.
        receivedData = alePackage.getReceivedPackage(receivedData);
        protoMessageTrn = new ProtoMessage(this.context);
        if (!protoMessageTrn.openMessage(receivedData, true)) {
            throw new ValidationException(
                    ErrorCode.VALIDATION_ERROR.getStringValue(),
                    this.context.getString(R.string.ralvelio_a920_sdk_internal_error_opening_message),
                    null);
        }

        // The restart flag is saved before any error check, so it is kept even when the response
        // is then turned into an exception.
        if (protoMessageTrn.isRestartTerminal()) {
            SharedPreferencesSingleton sharedPreferences = SharedPreferencesSingleton.getInstance();
            sharedPreferences.putBoolean(context, "ralvelio_a900_terminal_restart_needed", true);
        }

        // May throw for response codes 196 and 197, and refreshes stored encryption keys for every
        // code. Any other non-zero code then goes to throwHostError, which always throws.
        this.handleErrorResponse(protoMessageTrn);

        if (protoMessageTrn.getResponseCode() != 0) {
            this.throwHostError(protoMessageTrn);
            return null;
        }

        this.validateResponse(protoMessageTrn);

        LastTransactionDbHelper lastTransactionDbHelper = new LastTransactionDbHelper(this.context);
        LastTransactionEntity lastTransaction = lastTransactionDbHelper.selectLastTransaction();
        // Only the most recent stored transaction is updated, and only if its getNsuRalvelio value
        // matches the request. Cancelling an older transaction changes no local record but still
        // returns the response.
        if (lastTransaction != null && lastTransaction.getNsuRalvelio() == request.getNsuRalvelio()) {
            lastTransaction.setAuthorizationCodeCancellation(protoMessageTrn.getAuthorizationCode());
            lastTransaction.setStatus(TransactionStatusInquiryResponse.CANCELLED);
            if (protoMessageTrn.isFieldActive(31)) {
                lastTransaction.setNsuAcquirerCancellation(protoMessageTrn.getNsuAcquirer());
            }
            if (protoMessageTrn.isFieldActive(63)) {
                // Receipt bytes are decoded with the platform default charset, here and in the
                // response below.
                lastTransaction.setMerchantReceipt(new String(protoMessageTrn.getMerchantReceipt()));
            }
            if (protoMessageTrn.isFieldActive(64)) {
                lastTransaction.setCustomerReceipt(new String(protoMessageTrn.getCustomerReceipt()));
            }
            lastTransactionDbHelper.update(lastTransaction);
        }

        // The response reports the newly allocated NSU and timestamp of this cancellation, next to
        // the host's own NSU and timestamp taken from the reply.
        responseData.setAmount(request.getAmount());
        responseData.setNsuTransactionCancellation(nsuTransaction);
        responseData.setAuthorizationCodeCancellation(protoMessageTrn.getAuthorizationCode());
        responseData.setTransactionTimestampCancellation(transactionTimestamp);
        if (protoMessageTrn.isFieldActive(31)) {
            responseData.setNsuAcquirerCancellation(protoMessageTrn.getNsuAcquirer());
        }
        if (protoMessageTrn.isFieldActive(63)) {
            responseData.setMerchantReceipt(new String(protoMessageTrn.getMerchantReceipt()));
        }
        if (protoMessageTrn.isFieldActive(64)) {
            responseData.setCustomerReceipt(new String(protoMessageTrn.getCustomerReceipt()));
        }

        responseData.setHostTimestampCancellation(FormatHelper.getLongFromHostTimestampFormat(protoMessageTrn.getHostTimestamp()));
        responseData.setNsuHostCancellation(protoMessageTrn.getNsuTransactionHost());
        return responseData;
    }
}
