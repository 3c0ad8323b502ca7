/*
 * Asks the switch host to deliver a receipt for an earlier transaction by email or SMS. execute
 * validates the terminal and request, including the destination format for the chosen method. It
 * then requires the inherited session, takes a new transaction NSU and builds a ProtoMessage
 * carrying the payment method, the destination and an original-message id pointing at the earlier
 * transaction. The closed message goes through ALEPackage and the shared SwitchSocketClient, and
 * the reply is reopened as a ProtoMessage. Nothing is returned; a nonzero response code, an
 * unreadable reply or a missing session ends in an exception.
 */
package br.com.ralvelio.a900.internal.processors;

import android.content.Context;
import android.os.StrictMode;

import br.com.ralvelio.a900.R;
import br.com.ralvelio.a900.enums.ErrorCode;
import br.com.ralvelio.a900.enums.ReceiptSendingMethod;
import br.com.ralvelio.a900.internal.exceptions.ValidationException;
import br.com.ralvelio.a900.internal.helpers.DateHelper;
import br.com.ralvelio.a900.internal.helpers.NsuTransactionHelper;
import br.com.ralvelio.a900.internal.helpers.ValidationHelper;
import br.com.ralvelio.a900.internal.message.ALEPackage;
import br.com.ralvelio.a900.internal.message.ProtoMessage;
import br.com.ralvelio.a900.internal.message.socket.SwitchSocketClient;
import br.com.ralvelio.a900.vo.request.SendReceiptRequestData;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class SendReceiptProcessor extends BaseProcessor {
    /**
     * Timeout value passed to sendMessage for this request.
     */
    private static final int SOCKET_TIMEOUT = 60000;

    private SendReceiptRequestData request;

    public SendReceiptProcessor(Context context, String terminalSerialNumber, int terminalSoftwareVersion, List<Integer> acquirerMasterKeyIndexes, SendReceiptRequestData request) {
        super(context, terminalSerialNumber, terminalSoftwareVersion, acquirerMasterKeyIndexes);
        this.request = request;
    }

    /**
     * The earlier transaction's host NSU, transaction NSU and timestamp are all required, because
     * the original-message id is built from them without any fallback. Checks run in a fixed
     * else-if order and only the first failure is reported.
     */
    private void validateRequestData() throws ValidationException {
        if (terminalSerialNumber == null || terminalSerialNumber.isEmpty()) {
            throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(), context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_serial_number), null);
        } else if (softwareVersion == 0) {
            throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(), context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_software_version), null);
        } else if (acquirerIndexKeys == null || acquirerIndexKeys.size() == 0) {
            throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(), context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_acquirer_index_keys), null);
        } else if (request.getNsuRalvelio() == 0) {
            throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(), context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_nsu_ralvelio), null);
        } else if (request.getNsuTransaction() == 0) {
            throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(), context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_host_transaction_nsu), null);
        } else if (request.getTransactionTimestamp() == 0) {
            throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(), context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_host_transaction_timestamp), null);
        } else if (request.getPaymentMethod() == null) {
            throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(), context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_payment_method), null);
        } else if (request.getMethod() == null) {
            throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(), context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_sending_method), null);
        } else if (request.getDestination() == null) {
            throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(), context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_destination), null);
        } else if (request.getMethod() == ReceiptSendingMethod.EMAIL) {
            if (!ValidationHelper.isValidEmailAddress(request.getDestination())) {
                throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(), context.getString(R.string.ralvelio_a920_sdk_internal_error_invalid_email), null);
            }
        } else if (request.getMethod() == ReceiptSendingMethod.SMS) {
            if (request.getDestination().length() != 20 || !ValidationHelper.isNumeric(request.getDestination())) {
                throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(), context.getString(R.string.ralvelio_a920_sdk_internal_error_invalid_mobile_number), null);
            }
        }
    }

    public void execute() throws Exception {
        validateRequestData();
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // The session is inherited from BaseProcessor; it also supplies the acquirer key index
        // below.
        if (session != null) {
            NsuTransactionHelper nsuTransactionHelper = new NsuTransactionHelper(context);
            int nsuTransaction = nsuTransactionHelper.getNextNsuTransaction();

            ProtoMessage requestMessage = super.buildRequestMessage();
            requestMessage.setTransactionTimestamp(DateHelper.getCurrentTimestamp());
            requestMessage.setNsuTransaction(nsuTransaction);
            requestMessage.setAcquirerMasterKeyIndex(session.getAcquirerMasterKeyIndex());
            requestMessage.setPaymentMethod(request.getPaymentMethod().value);
            // The destination goes into the mobile number field whichever method was chosen, so an
            // email address is sent there too.
            requestMessage.setCustomerMobileNumber(request.getDestination());

            // Montando o identificador de mensagem original
            String originalMessageId = StringUtils.leftPad(String.valueOf(5), 3, "0");
            // For NSU 42 and host NSU 123, the id becomes "005" + "00042" + the timestamp digits +
            // "0000000123" + "0000". leftPad pads but never truncates longer values.
            originalMessageId += StringUtils.leftPad(String.valueOf(request.getNsuTransaction()), 5, "0");
            originalMessageId += String.valueOf(request.getTransactionTimestamp());
            originalMessageId += StringUtils.leftPad(String.valueOf(request.getNsuRalvelio()), 10, "0");
            originalMessageId += "0000";

            requestMessage.setOriginalMessageId(originalMessageId);

            // Message code passed to closeMessage, which runs after every field is set.
            int messageCode = 15;

            requestMessage.closeMessage(messageCode);

            ALEPackage alePackage = new ALEPackage(context);
            byte[] package1 = alePackage.getPackageToSend(requestMessage.getMessage(), 0);
            SwitchSocketClient socketClient = SwitchSocketClient.getInstance();
            // Blocks until the host replies or the timeout runs out; the client is the single
            // shared instance.
            byte[] data = socketClient.sendMessage(context, package1, SOCKET_TIMEOUT);
            byte[] responseBuffer = alePackage.getReceivedPackage(data);

            ProtoMessage responseMessage = new ProtoMessage(context);
            if (responseMessage.openMessage(responseBuffer, true)) {
                // Only the response code is read from the reply; any nonzero value is handed to
                // throwHostError.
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
