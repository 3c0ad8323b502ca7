/*
 * Asks the switch to invalidate a Tecban withdrawal QR code, with the same call sequence as the
 * other invalidation processors. The inherited terminal data is checked, a session is required,
 * and the request carries the QR code UUID in the additional-data field plus the Ralvelio NSU as
 * the bridge NSU. The request goes through the ALE package layer and SwitchSocketClient, and the
 * reply must open and carry response code 0. Nothing is stored locally, and on success the method
 * returns nothing.
 */
package br.com.ralvelio.a900.internal.processors;

import android.content.Context;
import android.os.StrictMode;

import br.com.ralvelio.a900.R;
import br.com.ralvelio.a900.enums.ErrorCode;
import br.com.ralvelio.a900.internal.exceptions.ValidationException;
import br.com.ralvelio.a900.internal.helpers.DateHelper;
import br.com.ralvelio.a900.internal.helpers.NsuTransactionHelper;
import br.com.ralvelio.a900.internal.message.ALEPackage;
import br.com.ralvelio.a900.internal.message.ProtoMessage;
import br.com.ralvelio.a900.internal.message.socket.SwitchSocketClient;
import br.com.ralvelio.a900.vo.request.InvalidateTecbanWithdrawalQrcodeRequestData;

import java.util.List;

public class InvalidateTecbanWithdrawalQrcodeProcessor extends BaseProcessor {

    /**
     * Timeout given to SwitchSocketClient.sendMessage; the Pinsafe processor uses 60000.
     */
    private static final int SOCKET_TIMEOUT = 30000;

    private final InvalidateTecbanWithdrawalQrcodeRequestData invalidateTecbanWithdrawalQrcodeRequestData;

    public InvalidateTecbanWithdrawalQrcodeProcessor(
            Context context,
            String terminalSerialNumber,
            int softwareVersion,
            List<Integer> acquirerIndexKeys,
            InvalidateTecbanWithdrawalQrcodeRequestData invalidateTecbanWithdrawalQrcodeRequestData) {
        super(context, terminalSerialNumber, softwareVersion, acquirerIndexKeys);
        this.invalidateTecbanWithdrawalQrcodeRequestData = invalidateTecbanWithdrawalQrcodeRequestData;
    }

    /**
     * Only the inherited terminal fields are checked; a missing UUID or Ralvelio NSU in the
     * request is not caught here.
     */
    private void validateRequestData() throws ValidationException {
        if (this.terminalSerialNumber == null || this.terminalSerialNumber.isEmpty()) {
            throw new ValidationException(
                    ErrorCode.VALIDATION_ERROR.getStringValue(),
                    context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_serial_number),
                    null
            );
        }

        if (this.softwareVersion == 0) {
            throw new ValidationException(
                    ErrorCode.VALIDATION_ERROR.getStringValue(),
                    context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_software_version),
                    null
            );
        }

        if (this.acquirerIndexKeys == null || this.acquirerIndexKeys.size() == 0) {
            throw new ValidationException(
                    ErrorCode.VALIDATION_ERROR.getStringValue(),
                    context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_acquirer_index_keys),
                    null
            );
        }
    }

    public void execute() throws Exception {
        validateRequestData();

        // Lifts StrictMode thread checks so the socket call may run on the current thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // Requires the session loaded by BaseProcessor before a request is built.
        if (session == null) {
            throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_session_not_initialized));
        }

        ProtoMessage protoMessage = buildRequestMessage();
        protoMessage.setTransactionTimestamp(DateHelper.getCurrentTimestamp());
        // A new terminal NSU is consumed on every call, whether or not the host answers.
        protoMessage.setNsuTransaction(new NsuTransactionHelper(context).getNextNsuTransaction());
        // The UUID is prefixed with the literal "01"; a UUID "u1" is sent as "01u1".
        protoMessage.setQrcodeAdditionalData("01" + invalidateTecbanWithdrawalQrcodeRequestData.getTecbanQrcodeUuid());
        protoMessage.setNsuBridge(invalidateTecbanWithdrawalQrcodeRequestData.getNsuRalvelio());


        protoMessage.closeMessage(64);

        ALEPackage alePackage = new ALEPackage(context);
        byte[] packageToSend = alePackage.getPackageToSend(protoMessage.getMessage(), 0);
        // Blocks up to SOCKET_TIMEOUT waiting for the switch reply.
        byte[] receivedBytes = SwitchSocketClient.getInstance().sendMessage(this.context, packageToSend, SOCKET_TIMEOUT);
        byte[] receivedPackage = alePackage.getReceivedPackage(receivedBytes);

        ProtoMessage protoMessageResponse = new ProtoMessage(this.context);
        boolean messageOpen = protoMessageResponse.openMessage(receivedPackage, true);

        // A reply the ALE layer unwraps but ProtoMessage cannot open is reported as a validation
        // error.
        if (!messageOpen)
            throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(), this.context.getString(R.string.ralvelio_a920_sdk_internal_error_opening_message), null);

        // throwQrcodeFieldError turns the nonzero response code into an exception; a zero code
        // returns normally.
        if (messageOpen && protoMessageResponse.getResponseCode() != 0) {
            throwQrcodeFieldError(protoMessageResponse);
        }
    }
}
