/*
 * Sends the confirmation of an earlier card transaction to the switch. execute first checks the
 * terminal values held by BaseProcessor and the fields of the ConfirmTransactionRequestData, then
 * requires an initialized session. It fills the request message from the base class with the
 * original transaction's data, frames it with ALEPackage and sends it through the
 * SwitchSocketClient singleton. Depending on a flag in the request, it either waits for the host
 * reply and checks it, or sends without reading any reply. Nothing is returned: a call that ends
 * without an exception is the success case.
 */
package br.com.ralvelio.a900.internal.processors;

import android.content.Context;
import android.os.StrictMode;

import br.com.ralvelio.a900.R;
import br.com.ralvelio.a900.enums.CaptureType;
import br.com.ralvelio.a900.enums.ErrorCode;
import br.com.ralvelio.a900.internal.exceptions.ValidationException;
import br.com.ralvelio.a900.internal.helpers.DateHelper;
import br.com.ralvelio.a900.internal.message.ALEPackage;
import br.com.ralvelio.a900.internal.message.ProtoMessage;
import br.com.ralvelio.a900.internal.message.socket.SwitchSocketClient;
import br.com.ralvelio.a900.vo.request.ConfirmTransactionRequestData;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ConfirmTransactionProcessor extends BaseProcessor {

    /**
     * Set once by the constructor and read by both validation and message building; it must be
     * non-null, because validateRequestData dereferences it without a check.
     */
    private ConfirmTransactionRequestData request;

    public ConfirmTransactionProcessor(Context context,
                                       String terminalSerialNumber,
                                       int softwareVersion,
                                       List<Integer> acquirerIndexKeys,
                                       ConfirmTransactionRequestData request) {
        super(context, terminalSerialNumber, softwareVersion, acquirerIndexKeys);
        this.request = request;
    }

    /**
     * Throws on the first failing check, so only one problem is reported per call, always with the
     * VALIDATION_ERROR code and a localized message. Zero counts as missing for the numeric
     * fields, so an NSU or timestamp of 0 is rejected.
     */
    private void validateRequestData() throws ValidationException {
        if (this.terminalSerialNumber == null || this.terminalSerialNumber.isEmpty()) {
            throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(),
                    context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_serial_number),
                    null);
        }
        if (this.softwareVersion == 0) {
            throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(),
                    context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_software_version),
                    null);
        }
        if (this.acquirerIndexKeys == null || this.acquirerIndexKeys.size() == 0) {
            throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(),
                    context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_acquirer_index_keys),
                    null);
        }
        if (this.request.getNsuRalvelio() == 0) {
            throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(),
                    context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_nsu_ralvelio),
                    null);
        }
        if (this.request.getPaymentMethod() == null) {
            throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(),
                    context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_payment_method),
                    null);
        }
        if (this.request.getCaptureType() == null) {
            throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(),
                    context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_capture_type),
                    null);
        }
        if (this.request.getOriginalNsuTransaction() == 0) {
            throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(),
                    context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_host_transaction_nsu),
                    null);
        }
        if (this.request.getOriginalTransactionTimestamp() == 0) {
            throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(),
                    context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_host_transaction_timestamp),
                    null);
        }
        if (this.request.getLast4DigitsCard() == null || this.request.getLast4DigitsCard().isEmpty()) {
            throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(),
                    context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_last_4_digits_card),
                    null);
        }
        // EMV tags are required only for the two chip capture types; for any other type a null
        // value passes and the tags are simply not sent.
        if (this.request.getCaptureType() == CaptureType.EMV_CHIP ||
                this.request.getCaptureType() == CaptureType.EMV_CHIP_CONTACTLESS_READING_ERROR) {
            if (this.request.getEmvTags() == null) {
                throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(),
                        context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_emv_tags),
                        null);
            }
        }
    }

    public void execute() throws Exception {

        // Validation runs before the session check, so bad request data is reported even when no
        // session exists.
        validateRequestData();

        // permitAll turns off StrictMode checks on the calling thread, so the blocking socket call
        // below is not flagged there. The policy stays in force on that thread after execute
        // returns.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        if (session == null) {
            throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_session_not_initialized));
        }

        ProtoMessage reqMessage, resMessage;
        reqMessage = this.buildRequestMessage();

        // The confirmation carries a fresh timestamp of its own, while the original NSU, the
        // switch NSU, the amount and the card capture details are copied from the request.
        reqMessage.setTransactionTimestamp(DateHelper.getCurrentTimestamp());
        reqMessage.setNsuTransaction(this.request.getOriginalNsuTransaction());
        reqMessage.setNsuBridge(this.request.getNsuRalvelio());
        reqMessage.setTransactionAmount(this.request.getAmount());
        reqMessage.setPaymentMethod(this.request.getPaymentMethod().value);
        reqMessage.setCaptureType(this.request.getCaptureType().value);
        // The key index comes from the session, not the request. In the original message ID built
        // next, an NSU of 42, a switch NSU of 7 and last digits "1234" give "005" + "00042" + the
        // raw timestamp digits + "0000000007" + "1234". leftPad never truncates, so a six-digit
        // NSU widens the ID. A last-digits value that is not exactly four characters, such as
        // "123", becomes "0000".
        reqMessage.setAcquirerMasterKeyIndex(session.getAcquirerMasterKeyIndex());

        // Original message ID = "005" + original NSU transaction (5) + original transaction timestamp + NSU Ralvelio (10) + last 4 digits card (4)
        reqMessage.setOriginalMessageId(
                StringUtils.leftPad(String.valueOf(5), 3, "0") +
                        StringUtils.leftPad(String.valueOf(this.request.getOriginalNsuTransaction()), 5, "0") +
                        String.valueOf(this.request.getOriginalTransactionTimestamp()) +
                        StringUtils.leftPad(String.valueOf(this.request.getNsuRalvelio()), 10, "0") +
                        ((this.request.getLast4DigitsCard() != null && this.request.getLast4DigitsCard().length() == 4) ? this.request.getLast4DigitsCard() : "0000")
        );

        // EMV tags and card number are optional at this point: null values leave those fields
        // unset instead of failing.
        if (this.request.getEmvTags() != null) {
            reqMessage.setEmvTags(this.request.getEmvTags());
        }

        if (this.request.getCardNumber() != null) {
            reqMessage.setCardNumber(this.request.getCardNumber());
        }

        // Track data is copied only for chip and magnetic-stripe captures, and only for tracks
        // that are non-null and non-empty. Any other capture type sends no tracks, even if the
        // request carries them.
        if (this.request.getCaptureType() == CaptureType.EMV_CHIP ||
                this.request.getCaptureType() == CaptureType.MAGNETIC_STRIPE ||
                this.request.getCaptureType() == CaptureType.MAGNETIC_STRIPE_FALLBACK ||
                this.request.getCaptureType() == CaptureType.EMV_CHIP_CONTACTLESS_READING_ERROR) {

            if (this.request.getTrack1() != null && !this.request.getTrack1().isEmpty()) {
                reqMessage.setTrk1(this.request.getTrack1());
            }
            if (this.request.getTrack2() != null && !this.request.getTrack2().isEmpty()) {
                reqMessage.setTrk2(this.request.getTrack2());
            }
            if (this.request.getTrack3() != null && !this.request.getTrack3().isEmpty()) {
                reqMessage.setTrk3(this.request.getTrack3());
            }
        }

        reqMessage.closeMessage(11);

        ALEPackage alePackage = new ALEPackage(context);

        // The same ALEPackage instance that frames the outgoing bytes later unwraps the reply with
        // getReceivedPackage.
        byte[] sendingBytes = alePackage.getPackageToSend(reqMessage.getMessage(), 0);

        // With the flag set, the call blocks for up to 20000 ms waiting for the reply. Without it,
        // the bytes are sent and no reply is read, so no host response code reaches the caller.
        if (this.request.isWaitForTransactionConfirmationResult()) {

            byte[] response = SwitchSocketClient.getInstance().sendMessage(context, sendingBytes, 20000);

            byte[] receivedBytes = alePackage.getReceivedPackage(response);

            resMessage = new ProtoMessage(context);

            // If openMessage returns false, the result is a VALIDATION_ERROR. A parsed reply with
            // response code 0 ends execute normally; any other code is passed to throwHostError.
            if (!resMessage.openMessage(receivedBytes, true)) {
                throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(),
                        context.getString(R.string.ralvelio_a920_sdk_internal_error_opening_message),
                        null);
            }

            if (resMessage.getResponseCode() != 0) {
                this.throwHostError(resMessage);
            }
        }
        else {
            SwitchSocketClient.getInstance().sendMessageWithoutResponse(context, sendingBytes, 20000);
        }
    }
}
