/*
 * Sends an advice message for a card transaction to the switch host and checks the reply. execute
 * first runs validateRequestData, which stops at the first missing or invalid field. It then
 * requires a stored session, takes the next transaction NSU and fills a ProtoMessage built by the
 * base class with the amount, payment method, card data, optional installments, expiration date
 * and an original-message id. The closed message is wrapped by ALEPackage, sent through the shared
 * SwitchSocketClient, unwrapped and reopened as a response ProtoMessage. A readable reply has its
 * restart flag and encryption keys recorded before its response code is examined; an unreadable
 * reply or a missing session ends in a ValidationException.
 */
package br.com.ralvelio.a900.internal.processors;

import android.content.Context;
import android.os.StrictMode;

import br.com.ralvelio.a900.R;
import br.com.ralvelio.a900.enums.ErrorCode;
import br.com.ralvelio.a900.enums.PaymentMethod;
import br.com.ralvelio.a900.internal.dataaccess.helpers.SessionDbHelper;
import br.com.ralvelio.a900.internal.exceptions.ValidationException;
import br.com.ralvelio.a900.internal.helpers.ConversionHelper;
import br.com.ralvelio.a900.internal.helpers.DateHelper;
import br.com.ralvelio.a900.internal.helpers.NsuTransactionHelper;
import br.com.ralvelio.a900.internal.message.ALEPackage;
import br.com.ralvelio.a900.internal.message.ProtoMessage;
import br.com.ralvelio.a900.internal.message.socket.SwitchSocketClient;
import br.com.ralvelio.a900.singletons.SharedPreferencesSingleton;
import br.com.ralvelio.a900.vo.request.SendAdviceRequestData;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class SendAdviceProcessor extends BaseProcessor {

    /**
     * Caller-supplied advice data, read by both validation and message building.
     */
    private SendAdviceRequestData request;

    public SendAdviceProcessor(Context context, String terminalSerialNumber, int terminalSoftwareVersion, List<Integer> acquirerMasterKeyIndexes, SendAdviceRequestData request) {
        super(context, terminalSerialNumber, terminalSoftwareVersion, acquirerMasterKeyIndexes);
        this.request = request;
    }

    /**
     * Checks the inherited terminal identity, then the request, in a fixed else-if order, so only
     * the first failing rule is reported. Each failure is a ValidationException with the
     * VALIDATION_ERROR code and a localized message. The amount must be positive, so zero fails as
     * well as negatives.
     */
    private void validateRequestData() throws ValidationException {
        if (terminalSerialNumber == null || terminalSerialNumber.isEmpty()) {
            throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(), context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_serial_number), null);
        } else if (softwareVersion == 0) {
            throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(), context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_software_version), null);
        } else if (acquirerIndexKeys == null || acquirerIndexKeys.size() == 0) {
            throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(), context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_acquirer_index_keys), null);
        } else if (request.getAmount() <= 0) {
            throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(), context.getString(R.string.ralvelio_a920_sdk_internal_error_invalid_amount), null);
        } else if (request.getPaymentMethod() == null) {
            throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(), context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_payment_method), null);
        } else if (request.getCaptureType() == null) {
            throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(), context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_capture_type), null);
        } else if (request.getMaskedCardNumber() == null || request.getMaskedCardNumber().isEmpty()) {
            throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(), context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_masked_card_number), null);
        } else if (request.getEncryptedPartCardNumber() == null || request.getEncryptedPartCardNumber().isEmpty()) {
            throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(), context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_encrypted_part_card_number), null);
        } else if (request.getCardExpirationDate() == null || request.getCardExpirationDate().isEmpty()) {
            throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(), context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_card_expiration_date), null);
        } else if (ConversionHelper.tryParseShort(request.getCardExpirationDate()) == null) {
            throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(), context.getString(R.string.ralvelio_a920_sdk_internal_error_invalid_card_expiration_date_format), null);
        } else if (request.getNsuTransaction() > 0) {
            if (request.getTransactionTimestamp() == 0) {
                throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(), context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_transaction_timestamp), null);
            } else if (request.getNsuRalvelio() == 0) {
                throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(), context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_nsu_ralvelio), null);
            }
        }
    }

    /**
     * Returns nothing on success, so callers learn the outcome only from whether an exception is
     * thrown.
     */
    public void execute() throws Exception {
        validateRequestData();
        // Permits every operation on the calling thread, including the blocking socket call below,
        // which Android would otherwise reject on the main thread; the relaxed policy stays on
        // that thread after execute returns.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        SessionDbHelper sessionDbHelper = new SessionDbHelper(context);
        // Only checks that a session row exists; the acquirer key index set below comes from the
        // request, not from the session.
        if (sessionDbHelper.selectSession() != null) {
            NsuTransactionHelper nsuTransactionHelper = new NsuTransactionHelper(context);
            // A new NSU is drawn for this advice; it is separate from the NSU of the referenced
            // transaction carried in the original-message id.
            int nsuTransaction = nsuTransactionHelper.getNextNsuTransaction();

            ProtoMessage requestMessage = super.buildRequestMessage();
            requestMessage.setTransactionTimestamp(DateHelper.getCurrentTimestamp());
            requestMessage.setNsuTransaction(nsuTransaction);
            requestMessage.setAcquirerMasterKeyIndex(request.getAcquirerMasterKeyIndex());
            requestMessage.setTransactionAmount(request.getAmount());
            requestMessage.setPaymentMethod(request.getPaymentMethod().value);
            requestMessage.setCaptureType(request.getCaptureType().value);
            requestMessage.setCardNumber(request.getMaskedCardNumber());
            // Integer.parseInt throws NumberFormatException if the last four digits are null,
            // empty or non-numeric, and validateRequestData does not check this field.
            requestMessage.setLast4DigitsCard(Integer.parseInt(request.getLast4DigitsCard()));
            requestMessage.setEncryptedPartCardNumber(request.getEncryptedPartCardNumber());

            // Installments are sent only for the two installment credit methods; for any other
            // method the request's installment count is ignored.
            if (request.getPaymentMethod() == PaymentMethod.CREDIT_IN_INSTALLMENTS_WITH_INTEREST || request.getPaymentMethod() == PaymentMethod.CREDIT_IN_INSTALLMENTS_WITHOUT_INTEREST) {
                requestMessage.setInstallmentsNumber(request.getInstallmentsNumber());
            }

            // Parsed again because validation only tested the value; the null guard leaves the
            // field unset if parsing yields nothing.
            Short cardExpirationDate = ConversionHelper.tryParseShort(request.getCardExpirationDate());
            if (cardExpirationDate != null) {
                requestMessage.setCardExpirationDate(cardExpirationDate);
            }

            String originalMessageId;
            // For NSU 42 and host NSU 123, the id is "005" + "00042" + the timestamp digits +
            // "0000000123" + "0000". leftPad never truncates, so an NSU longer than five digits
            // lengthens the id.
            if (request.getNsuTransaction() > 0) {
                // Montando o identificador de mensagem original
                originalMessageId = StringUtils.leftPad(String.valueOf(5), 3, "0");
                originalMessageId += StringUtils.leftPad(String.valueOf(request.getNsuTransaction()), 5, "0");
                originalMessageId += String.valueOf(request.getTransactionTimestamp());
                originalMessageId += StringUtils.leftPad(String.valueOf(request.getNsuRalvelio()), 10, "0");
                originalMessageId += "0000";
            } else {
                // Without a referenced transaction, the id is "030" followed by 33 zeros, 36
                // characters in all.
                originalMessageId = StringUtils.leftPad(String.valueOf(30), 3, "0") + StringUtils.leftPad("0", 33, "0");
            }
            requestMessage.setOriginalMessageId(originalMessageId);

            // A fixed response code is placed in the outgoing request itself.
            requestMessage.setResponseCode(12634);

            // Tratando Emv Tags
            if (request.getEmvTags() != null) {
                requestMessage.setEmvTags(request.getEmvTags());
            }

            // closeMessage runs only after every setter above, and getMessage is read only after
            // it, so the fields set above are already in place when the message is closed.
            int messageCode = 30;

            requestMessage.closeMessage(messageCode);

            ALEPackage alePackage = new ALEPackage(context);
            byte[] package1 = alePackage.getPackageToSend(requestMessage.getMessage(), 0);
            SwitchSocketClient socketClient = SwitchSocketClient.getInstance();
            // Blocks until the host replies or the 20000 timeout passed here runs out; the client
            // comes from a single shared instance.
            byte[] data = socketClient.sendMessage(context, package1, 20000);
            byte[] responseBuffer = alePackage.getReceivedPackage(data);

            ProtoMessage responseMessage = new ProtoMessage(context);
            // Passing true to openMessage parses the reply; a false result means the reply could
            // not be read and leads to the error at the end.
            if (responseMessage.openMessage(responseBuffer, true)) {
                // Tratando o flag de reiniciar o terminal
                if (responseMessage.isRestartTerminal()) {
                    // The restart request is persisted in shared preferences, so it survives this
                    // call even when the host then reports an error.
                    SharedPreferencesSingleton.getInstance().putBoolean(context, "ralvelio_a900_terminal_restart_needed", true);
                }

                // Tratando as chaves de criptografia
                storeEncryptionKeys(responseMessage);

                // Keys are stored before this check, so they are kept even when the host returns a
                // nonzero code, which is handed to throwHostError.
                if (responseMessage.getResponseCode() != 0) {
                    throwHostError(responseMessage);
                }
            } else {
                throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(), context.getString(R.string.ralvelio_a920_sdk_internal_error_opening_message), null);
            }
        } else {
            // Uses the message-only constructor, unlike the other validation failures in this
            // class.
            throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_session_not_initialized));
        }
    }
}
