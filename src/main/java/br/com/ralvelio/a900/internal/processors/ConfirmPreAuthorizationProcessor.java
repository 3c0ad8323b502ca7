/*
 * Confirms a card pre-authorization with the switch and returns the host's answer. execute
 * validates the request and the inherited processor state, builds a ProtoMessage from the request
 * and closes it with 34, wraps it with ALEPackage and sends it through the shared
 * SwitchSocketClient. The reply is unwrapped and opened. A zero response code has its required
 * fields checked and its data copied into a ConfirmPreAuthorizationResponseData, while non-zero
 * codes go to throwHostError. Afterwards the stored last transaction is marked captured and
 * approved when it carries the same nsuRalvelio as the request.
 */
package br.com.ralvelio.a900.internal.processors;

import android.content.Context;
import android.os.StrictMode;

import br.com.ralvelio.a900.R;
import br.com.ralvelio.a900.enums.Brand;
import br.com.ralvelio.a900.enums.ErrorCode;
import br.com.ralvelio.a900.enums.TransactionStatusInquiryResponse;
import br.com.ralvelio.a900.helpers.FormatHelper;
import br.com.ralvelio.a900.internal.dataaccess.entities.LastTransactionEntity;
import br.com.ralvelio.a900.internal.dataaccess.helpers.LastTransactionDbHelper;
import br.com.ralvelio.a900.internal.exceptions.ValidationException;
import br.com.ralvelio.a900.internal.helpers.ConversionHelper;
import br.com.ralvelio.a900.internal.message.ALEPackage;
import br.com.ralvelio.a900.internal.message.ProtoMessage;
import br.com.ralvelio.a900.internal.message.socket.SwitchSocketClient;
import br.com.ralvelio.a900.internal.singletons.ParametersSingleton;
import br.com.ralvelio.a900.singletons.SharedPreferencesSingleton;
import br.com.ralvelio.a900.vo.request.ConfirmPreAuthorizationRequestData;
import br.com.ralvelio.a900.vo.response.ConfirmPreAuthorizationResponseData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ConfirmPreAuthorizationProcessor extends BaseProcessor {

    /**
     * Supplied by the caller and dereferenced without a null check in both validateRequestData and
     * execute, so it must not be null.
     */
    private ConfirmPreAuthorizationRequestData request;
    /**
     * Caller-supplied NSU and timestamp go both into the outgoing message and back into the
     * response, so the caller gets back the same pair it sent.
     */
    private int nsuTransaction;
    private long transactionTimestamp;

    public ConfirmPreAuthorizationProcessor(Context context, String ralvelioTerminalNumber, int softwareVersion, List<Integer> currentAcquirerIndexKeys, ConfirmPreAuthorizationRequestData request, int nsuTransaction, long transactionTImestamp) {
        super(context, ralvelioTerminalNumber, softwareVersion, currentAcquirerIndexKeys);

        this.request = request;
        this.nsuTransaction = nsuTransaction;
        this.transactionTimestamp = transactionTImestamp;
    }

    /**
     * Checks run in a fixed order and the first failure throws a ValidationException with
     * VALIDATION_ERROR and a localized message, so only one problem is reported per call. For
     * numeric request fields, zero counts as missing.
     */
    private void validateRequestData() throws ValidationException {
        if ((this.terminalSerialNumber == null || this.terminalSerialNumber.isEmpty())) {
            throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(), this.context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_serial_number), null);
        }

        if (this.softwareVersion == 0) {
            throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(), this.context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_software_version), null);
        }

        if(this.acquirerIndexKeys == null || this.acquirerIndexKeys.size() == 0) {
            throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(), this.context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_acquirer_index_keys), null);
        }

        if (this.request.getNsuRalvelio() == 0) {
            throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(), this.context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_nsu_ralvelio), null);
        }

        // Zero and negative amounts are both rejected; only strictly positive amounts go on.
        if (this.request.getAmount() <= 0) {
            throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(), this.context.getString(R.string.ralvelio_a920_sdk_internal_error_invalid_amount), null);
        }

        if (this.request.getCaptureType() == null) {
            throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(), this.context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_capture_type), null);
        }

        if (this.request.getNsuOriginalTransaction() == 0) {
            throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(), this.context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_host_transaction_nsu), null);
        }

        if (this.request.getOriginalTransactionTimestamp() == 0) {
            throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(), this.context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_host_transaction_timestamp), null);
        }

        // The encryptCard general parameter chooses which card fields are required: the masked
        // number and encrypted part when it is on, the clear card number when it is off. execute
        // reads the same parameter again to pick where the last four digits come from, so both
        // reads must agree.
        if (ParametersSingleton.getInstance().getGeneralParameters(this.context).isEncryptCard()){
            if (this.request.getMaskedCardNumber() == null || this.request.getMaskedCardNumber().isEmpty()){
                throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(), this.context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_masked_card_number), null);
            }
            if (this.request.getEncryptedPartCardNumber() == null || this.request.getEncryptedPartCardNumber().isEmpty()){
                throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(), this.context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_encrypted_part_card_number), null);
            }
        } else {
            if (this.request.getCardNumber() == null || this.request.getCardNumber().isEmpty()){
                throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(), this.context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_card_number), null);
            }
        }

        if (this.request.getCardExpirationDate() == null || this.request.getCardExpirationDate().isEmpty()){
            throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(), this.context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_card_expiration_date), null);
        }
        else {
            // A non-empty date is still rejected when tryParseShort returns null for it, so only
            // dates that fit in a Short reach execute.
            Short shortVal = ConversionHelper.tryParseShort(this.request.getCardExpirationDate());
            if (shortVal == null){
                throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(), this.context.getString(R.string.ralvelio_a920_sdk_internal_error_invalid_card_expiration_date_format), null);
            }
        }
    }

    /**
     * Every missing field number is collected before throwing, so one error lists all gaps at
     * once. If 38 and 15 are absent, the message text ends with "[38, 15]". Called only for a zero
     * response code.
     */
    private void validateResponse(ProtoMessage msg) throws Exception {
        List<Object> fieldsWithWarnings = new ArrayList<>();

        // Fields the host is required to return
        if (!msg.isFieldActive(31)) {
            fieldsWithWarnings.add(31);
        }

        if (!msg.isFieldActive(38)) {
            fieldsWithWarnings.add(38);
        }

        if (!msg.isFieldActive(69)) {
            fieldsWithWarnings.add(69);
        }

        if (!msg.isFieldActive(7)) {
            fieldsWithWarnings.add(7);
        }

        if (!msg.isFieldActive(15)) {
            fieldsWithWarnings.add(15);
        }

        if (fieldsWithWarnings.size() > 0) {
            throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(), context.getString(R.string.ralvelio_a920_sdk_internal_error_required_fields_were_not_returned_host)+Arrays.toString(fieldsWithWarnings.toArray()), null);
        }
    }

    public ConfirmPreAuthorizationResponseData execute() throws Exception {
        ConfirmPreAuthorizationResponseData response = new ConfirmPreAuthorizationResponseData();
        validateRequestData();

        // permitAll lifts StrictMode limits on this thread, so the blocking socket call below is
        // not stopped by a network-on-main-thread policy. The relaxed policy remains on the thread
        // after execute returns.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // The session supplies the master key index and the acquirer id used below, so it has to
        // be in place before any message is built.
        if (this.session == null) {
            throw new ValidationException(this.context.getString(R.string.ralvelio_a920_sdk_internal_error_session_not_initialized));
        }

        ProtoMessage requestMessage = buildRequestMessage();
        requestMessage.setTransactionTimestamp(this.transactionTimestamp);
        requestMessage.setNsuTransaction(this.nsuTransaction);
        requestMessage.setAcquirerMasterKeyIndex(this.session.getAcquirerMasterKeyIndex());

        // The acquirer NSU is preferred as the bridge NSU. If it is null or not numeric,
        // Long.parseLong throws and nsuRalvelio is used instead.
        try {
            requestMessage.setNsuBridge(Long.parseLong(this.request.getNsuAcquirer()));
        }
        catch (Throwable t){
            requestMessage.setNsuBridge(this.request.getNsuRalvelio());
        }

        requestMessage.setTransactionAmount(this.request.getAmount());
        requestMessage.setCaptureType(this.request.getCaptureType().value);
        requestMessage.setAcquirerCode(this.session.getAcquirerId());

        if (this.request.getCardExpirationDate() != null && !this.request.getCardExpirationDate().isEmpty()) {
            Short shortVal = ConversionHelper.tryParseShort(this.request.getCardExpirationDate());
            if (shortVal != null) {
                requestMessage.setCardExpirationDate(shortVal);
            }
        }

        // Needs a source string of at least four characters, and its last four must be digits or
        // Integer.valueOf throws. From "411111******1234" the result is "1234", sent as 1234.
        // Leading zeros are lost in the int ("0042" becomes 42) but kept in originalMessageId
        // below.
        String last4Digits;
        if (ParametersSingleton.getInstance().getGeneralParameters(this.context).isEncryptCard()){
            last4Digits = this.request.getMaskedCardNumber().substring(this.request.getMaskedCardNumber().length() - 4);
            requestMessage.setCardNumber(this.request.getCardNumber());
            requestMessage.setEncryptedPartCardNumber(this.request.getEncryptedPartCardNumber());
        } else {
            last4Digits = this.request.getCardNumber().substring(this.request.getCardNumber().length() - 4);
            requestMessage.setCardNumber(this.request.getCardNumber());
        }
        requestMessage.setLast4DigitsCard(Integer.valueOf(last4Digits));

        // Concatenates "005", the original NSU padded to five digits, the original timestamp
        // unchanged, nsuRalvelio padded to ten digits and the last four digits. With NSU 123,
        // nsuRalvelio 98765 and digits "1234" this gives "005" + "00123" + timestamp +
        // "0000098765" + "1234". leftPad never truncates, so longer values make the id longer.
        String originalMessageId = StringUtils.leftPad(String.valueOf(5), 3, "0") +
                StringUtils.leftPad(String.valueOf(this.request.getNsuOriginalTransaction()), 5, "0") +
                String.valueOf(this.request.getOriginalTransactionTimestamp()) +
                StringUtils.leftPad(String.valueOf(this.request.getNsuRalvelio()), 10, "0") +
                last4Digits;

        requestMessage.setOriginalMessageId(originalMessageId);

        // Track data is optional; only tracks present in the request are put into the message.
        if (this.request.getTrack1() != null) {
            requestMessage.setTrk1(this.request.getTrack1());
        }
        if (this.request.getTrack2() != null) {
            requestMessage.setTrk2(this.request.getTrack2());
        }
        if (this.request.getTrack3() != null) {
            requestMessage.setTrk3(this.request.getTrack3());
        }

        // Closing must come after every field is set, because getMessage below sends what has been
        // written by this point.
        requestMessage.closeMessage(34);

        ALEPackage alep = new ALEPackage(context);
        byte[] msg = alep.getPackageToSend(requestMessage.getMessage(), 0);

        SwitchSocketClient socketClient = SwitchSocketClient.getInstance();
        // Blocks the calling thread until the switch answers or the 20000 ms timeout passes.
        byte[] responseMessage = socketClient.sendMessage(this.context, msg, 20000);

        msg = alep.getReceivedPackage(responseMessage);

        ProtoMessage responseProtoMsg = new ProtoMessage(this.context);

        // A reply that cannot be opened becomes a VALIDATION_ERROR, and the last-transaction table
        // is left alone.
        if (responseProtoMsg.openMessage(msg, true)) {
            // The restart flag is stored before any error handling, so it is kept even when the
            // reply carries an error.
            if(responseProtoMsg.isRestartTerminal()) {
                SharedPreferencesSingleton.getInstance().putBoolean(this.context, "ralvelio_a900_terminal_restart_needed", true);
            }

            handleErrorResponse(responseProtoMsg);

            // Response data is copied only for code zero; any other code is passed to
            // throwHostError.
            if (responseProtoMsg.getResponseCode() != 0) {
                throwHostError(responseProtoMsg);
            } else {
                // Validate Response
                validateResponse(responseProtoMsg);

                response.setNsuAcquirer(responseProtoMsg.getNsuAcquirer());
                response.setAuthorizationCode(responseProtoMsg.getAuthorizationCode());
                response.setBrand(Brand.fromValue(responseProtoMsg.getBrandCode()));
                response.setNsuTransaction(this.nsuTransaction);
                response.setTransactionTimestamp(this.transactionTimestamp);

                response.setHostTimestamp(FormatHelper.getLongFromHostTimestampFormat(responseProtoMsg.getHostTimestamp()));

                // Fields 55, 63 and 64 are optional; each is copied only when the host marked it
                // active, so absent ones stay unset in the response.
                if (responseProtoMsg.isFieldActive(55)){
                    response.setIssuerEMVData(responseProtoMsg.getEmvTags());
                }

                if (responseProtoMsg.isFieldActive(63)){
                    response.setMerchantReceipt(new String(responseProtoMsg.getMerchantReceipt()));
                }

                if (responseProtoMsg.isFieldActive(64)){
                    response.setCustomerReceipt(new String(responseProtoMsg.getCustomerReceipt()));
                }
            }
        } else {
            throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(), this.context.getString(R.string.ralvelio_a920_sdk_internal_error_opening_message), null);
        }

        // Atualizar tabela de últimas transações caso seja a transação não seja nula e seja o mesmo nsu ralvelio
        LastTransactionDbHelper dbHelper = new LastTransactionDbHelper(this.context);
        // Only an existing row with the same nsuRalvelio is updated. An empty table or a row for
        // another transaction is left untouched, and nothing is inserted.
        LastTransactionEntity entity = dbHelper.selectLastTransaction();
        if(entity != null) {
            if(entity.getNsuRalvelio() == this.request.getNsuRalvelio()) {

                entity.setNsuAcquirer(responseProtoMsg.getNsuAcquirer());
                entity.setAuthorizationCode(responseProtoMsg.getAuthorizationCode());
                entity.setBrand(Brand.fromValue(responseProtoMsg.getBrandCode()));

                entity.setCapturedTransaction(true);
                entity.setStatus(TransactionStatusInquiryResponse.APPROVED);

                dbHelper.update(entity);
            }
        }

        return response;
    }
}
