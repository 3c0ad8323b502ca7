/*
 * Asks the switch to invalidate a Pinsafe QR code and reports failure by throwing. The execute
 * method first checks the terminal data inherited from BaseProcessor and requires a session. It
 * then builds a request holding the QR code id, sends it through the ALE package layer over the QR
 * code socket client, and opens the reply. A reply that cannot be opened or has a nonzero response
 * code ends in an exception; success returns nothing and stores no local state.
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
import br.com.ralvelio.a900.internal.message.socket.SwitchQrcodeSocketClient;
import br.com.ralvelio.a900.vo.request.InvalidatePinsafeQrcodeRequestData;

import java.util.List;

public class InvalidatePinsafeQrcodeProcessor extends BaseProcessor {

    /**
     * Timeout given to SwitchQrcodeSocketClient.sendMessage; the Pix and Tecban invalidation
     * processors pass 30000 instead.
     */
    private static final int SOCKET_TIMEOUT = 60000;

    private InvalidatePinsafeQrcodeRequestData invalidatePinsafeQrcodeRequestData;

    public InvalidatePinsafeQrcodeProcessor(
            Context context,
            String terminalSerialNumber,
            int softwareVersion,
            List<Integer> acquirerIndexKeys,
            InvalidatePinsafeQrcodeRequestData invalidatePinsafeQrcodeRequestData
    ) {
        super(context, terminalSerialNumber, softwareVersion, acquirerIndexKeys);
        this.invalidatePinsafeQrcodeRequestData = invalidatePinsafeQrcodeRequestData;
    }

    /**
     * Checks only the terminal fields held by BaseProcessor, not the QR code request, and throws
     * on the first failing check in the order serial number, software version, acquirer keys.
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

        // permitAll lifts every StrictMode thread check, including network access, for the calling
        // thread, so the blocking socket call below is not rejected if this runs on the main
        // thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // The inherited session must already be loaded; no request is built or NSU taken without
        // it.
        if (session == null) {
            throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_session_not_initialized));
        }

        ProtoMessage protoMessage = buildRequestMessage();
        protoMessage.setTransactionTimestamp(DateHelper.getCurrentTimestamp());
        // Each call takes a fresh terminal NSU from NsuTransactionHelper before sending, so a
        // failed send still uses up a number.
        protoMessage.setNsuTransaction(new NsuTransactionHelper(context).getNextNsuTransaction());
        // The id is appended after seven semicolons; an id of "ABC" gives ";;;;;;;ABC".
        protoMessage.setQrcodeFields(";;;;;;;" + invalidatePinsafeQrcodeRequestData.getQrcodeId());
        protoMessage.closeMessage(52);

        ALEPackage alePackage = new ALEPackage(context);
        byte[] packageToSend = alePackage.getPackageToSend(protoMessage.getMessage(), 0);
        // Uses the QR code socket client singleton, unlike the other invalidation processors,
        // which use SwitchSocketClient.
        byte[] receivedBytes = SwitchQrcodeSocketClient.getInstance().sendMessage(context, packageToSend, SOCKET_TIMEOUT);
        byte[] receivedPackage = alePackage.getReceivedPackage(receivedBytes);

        ProtoMessage protoMessageResponse = new ProtoMessage(context);
        boolean messageOpen = protoMessageResponse.openMessage(receivedPackage, true);

        if (!messageOpen)
            throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(), context.getString(R.string.ralvelio_a920_sdk_internal_error_opening_message), null);

        // A reply that opens with response code 0 counts as success and nothing else in it is
        // read.
        if (messageOpen && protoMessageResponse.getResponseCode() != 0) {
            throwQrcodeFieldError(protoMessageResponse);
        }
    }
}
