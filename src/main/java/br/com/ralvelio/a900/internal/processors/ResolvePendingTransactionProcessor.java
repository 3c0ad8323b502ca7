/*
 * Asks the host for the final state of a transaction left pending and records the answer. The
 * caller gives the original transaction's terminal NSU, timestamp and amount; these are checked,
 * then built into an original-message reference and sent with the session's acquirer master key
 * index. The reply must open, carry response code 0 and contain four required fields. The reply's
 * data fills a ResolvePendingTransactionResponseData, including a status mapped into the inquiry
 * status enum. If the stored last transaction has the same Ralvelio NSU, it is updated with the
 * fields the reply provided.
 */
package br.com.ralvelio.a900.internal.processors;

import android.content.Context;
import android.os.StrictMode;

import br.com.ralvelio.a900.R;
import br.com.ralvelio.a900.enums.Brand;
import br.com.ralvelio.a900.enums.ErrorCode;
import br.com.ralvelio.a900.enums.TransactionStatusInquiryResponse;
import br.com.ralvelio.a900.enums.TransactionStatusResolvePendingResponse;
import br.com.ralvelio.a900.internal.dataaccess.entities.LastTransactionEntity;
import br.com.ralvelio.a900.internal.dataaccess.entities.SessionEntity;
import br.com.ralvelio.a900.internal.dataaccess.helpers.LastTransactionDbHelper;
import br.com.ralvelio.a900.internal.dataaccess.helpers.SessionDbHelper;
import br.com.ralvelio.a900.internal.exceptions.ValidationException;
import br.com.ralvelio.a900.internal.helpers.DateHelper;
import br.com.ralvelio.a900.internal.helpers.NsuTransactionHelper;
import br.com.ralvelio.a900.internal.message.ALEPackage;
import br.com.ralvelio.a900.internal.message.ProtoMessage;
import br.com.ralvelio.a900.internal.message.socket.SwitchSocketClient;
import br.com.ralvelio.a900.vo.request.ResolvePendingTransactionRequestData;
import br.com.ralvelio.a900.vo.response.ResolvePendingTransactionResponseData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ResolvePendingTransactionProcessor extends BaseProcessor {

    /**
     * Timeout given to SwitchSocketClient.sendMessage for this request.
     */
    private static final int SOCKET_TIMEOUT = 60000;

    private ResolvePendingTransactionRequestData request;

    public ResolvePendingTransactionProcessor(
            Context context,
            String terminalSerialNumber,
            int softwareVersion,
            List<Integer> acquirerIndexKeys,
            ResolvePendingTransactionRequestData request) {
        super(context, terminalSerialNumber, softwareVersion, acquirerIndexKeys);
        this.request = request;
    }

    /**
     * Beyond the inherited terminal checks, the original NSU and timestamp must be nonzero and the
     * amount strictly positive; a negative amount is rejected as well as zero.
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

        if (this.request.getNsuTransaction() == 0) {
            throw new ValidationException(
                    ErrorCode.VALIDATION_ERROR.getStringValue(),
                    context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_host_transaction_nsu),
                    null
            );
        }

        if (this.request.getTransactionTimestamp() == 0) {
            throw new ValidationException(
                    ErrorCode.VALIDATION_ERROR.getStringValue(),
                    context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_host_transaction_timestamp),
                    null
            );
        }

        if (this.request.getAmount() <= 0) {
            throw new ValidationException(
                    ErrorCode.VALIDATION_ERROR.getStringValue(),
                    context.getString(R.string.ralvelio_a920_sdk_internal_error_invalid_amount),
                    null
            );
        }
    }

    /**
     * Gathers every missing field among 127, 69, 15 and 89 before throwing, so one error lists all
     * of them; with 69 and 89 missing the message ends in "[69, 89]".
     */
    private void validateResponse(ProtoMessage response) throws Exception {
        List<Integer> requiredFieldsNotReturned = new ArrayList<>();

        if (!response.isFieldActive(127)) {
            requiredFieldsNotReturned.add(127);
        }

        if (!response.isFieldActive(69)) {
            requiredFieldsNotReturned.add(69);
        }

        if (!response.isFieldActive(15)) {
            requiredFieldsNotReturned.add(15);
        }

        if (!response.isFieldActive(89)) {
            requiredFieldsNotReturned.add(89);
        }

        if (requiredFieldsNotReturned.size() > 0) {
            throw new ValidationException(
                    ErrorCode.VALIDATION_ERROR.getStringValue(),
                    context.getString(R.string.ralvelio_a920_sdk_internal_error_required_fields_were_not_returned_host) + Arrays.toString(requiredFieldsNotReturned.toArray()),
                    null);
        }
    }

    /**
     * Steps run in order: validate, allow network on this thread, load the session, send, check
     * the reply, build the response, then update the stored last transaction.
     */
    public ResolvePendingTransactionResponseData execute() throws Exception {
        ResolvePendingTransactionResponseData response = new ResolvePendingTransactionResponseData();

        validateRequestData();

        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // The session is read from the database here; its acquirer master key index is copied into
        // the request.
        SessionDbHelper sessionDbHelper = new SessionDbHelper(context);
        SessionEntity session = sessionDbHelper.selectSession();

        if (session == null) {
            throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_session_not_initialized));
        }

        NsuTransactionHelper nsuTransactionHelper = new NsuTransactionHelper(context);
        // A new terminal NSU is taken for this request; the original transaction's NSU is sent
        // only inside the original message id.
        int nsuTransaction = nsuTransactionHelper.getNextNsuTransaction();

        ProtoMessage protoMessage = buildRequestMessage();
        protoMessage.setTransactionTimestamp(DateHelper.getCurrentTimestamp());
        protoMessage.setNsuTransaction(nsuTransaction);
        protoMessage.setAcquirerMasterKeyIndex(session.getAcquirerMasterKeyIndex());
        // The id is "005", then the original NSU left-padded to five digits, then the original
        // timestamp digits, then fourteen zeros; NSU 42 with timestamp digits T gives "00500042" +
        // T + "00000000000000". leftPad never truncates, so an NSU above 99999 keeps all its
        // digits.
        protoMessage.setOriginalMessageId(
                StringUtils.leftPad(String.valueOf(5), 3, "0")
                        + StringUtils.leftPad(String.valueOf(this.request.getNsuTransaction()), 5, "0")
                        + String.valueOf(this.request.getTransactionTimestamp()) + "00000000000000");

        protoMessage.setTransactionAmount(this.request.getAmount());

        protoMessage.closeMessage(23);

        ALEPackage alePackage = new ALEPackage(context);
        byte[] packageToSend = alePackage.getPackageToSend(protoMessage.getMessage(), 0);
        byte[] receivedBytes = SwitchSocketClient.getInstance().sendMessage(context, packageToSend, SOCKET_TIMEOUT);
        byte[] receivedPackage = alePackage.getReceivedPackage(receivedBytes);

        ProtoMessage protoMessageResponse = new ProtoMessage(context);
        boolean messageOpen = protoMessageResponse.openMessage(receivedPackage, true);

        // An unreadable reply is rejected before the response code is read.
        if (!messageOpen) {
            throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(),
                    context.getString(R.string.ralvelio_a920_sdk_internal_error_opening_message), null);
        }

        //Operation result
        if (protoMessageResponse.getResponseCode() != 0) {
            throwHostError(protoMessageResponse);
        }

        // Required fields are checked only after the response code is known to be 0, so a host
        // error takes priority over missing fields.
        validateResponse(protoMessageResponse);

        //Ralvelio unique sequence number
        response.setNsuRalvelio(protoMessageResponse.getNsuBridge());

        //Card brand
        Brand brand = Brand.fromValue(protoMessageResponse.getBrandCode());
        response.setBrand(brand);

        // The host sends its timestamp with a two-digit year; parsing with yyMMddHHmmss and
        // formatting with yyyyMMddHHmmss gives the same instant with a four-digit year, which
        // SimpleDateFormat picks within 80 years before to 20 years after the current date.
        SimpleDateFormat usDateFormat = new SimpleDateFormat("yyMMddHHmmss");
        Date date = usDateFormat.parse(String.valueOf(protoMessageResponse.getHostTimestamp()));

        SimpleDateFormat brazilianDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        long hostTimestamp = Long.parseLong(brazilianDateFormat.format(date));
        response.setHostTimestamp(hostTimestamp);

        //Transaction status
        TransactionStatusResolvePendingResponse resolvePendingStatus = TransactionStatusResolvePendingResponse.fromValue(protoMessageResponse.getTransactionStatus());
        // Any status not matched by the chain below, including one mapping to none of the five
        // listed values, is reported as DENIED.
        TransactionStatusInquiryResponse transactionStatus = TransactionStatusInquiryResponse.DENIED;

        if (resolvePendingStatus == TransactionStatusResolvePendingResponse.APPROVED) {
            transactionStatus = TransactionStatusInquiryResponse.APPROVED;
        } else if (resolvePendingStatus == TransactionStatusResolvePendingResponse.CANCELLED) {
            transactionStatus = TransactionStatusInquiryResponse.CANCELLED;
        } else if (resolvePendingStatus == TransactionStatusResolvePendingResponse.PENDING) {
            transactionStatus = TransactionStatusInquiryResponse.PENDING;
        } else if (resolvePendingStatus == TransactionStatusResolvePendingResponse.PENDING_CAPTURE) {
            transactionStatus = TransactionStatusInquiryResponse.PENDING_CAPTURE;
        } else if (resolvePendingStatus == TransactionStatusResolvePendingResponse.UNDONE) {
            transactionStatus = TransactionStatusInquiryResponse.UNDONE;
        }

        response.setStatus(transactionStatus);

        // The acquirer NSU and authorization code are set only when their fields are present, so
        // absent ones stay unset in the response.
        if (protoMessageResponse.isFieldActive(31)) {
            response.setNsuAcquirer(protoMessageResponse.getNsuAcquirer());
        }

        if (protoMessageResponse.isFieldActive(38)) {
            response.setAuthorizationCode(protoMessageResponse.getAuthorizationCode());
        }

        // Field 46 goes to the host NSU for approved or pending-capture results and to the
        // cancellation host NSU for cancelled or undone ones; a denied result uses neither.
        if (transactionStatus == TransactionStatusInquiryResponse.APPROVED || transactionStatus == TransactionStatusInquiryResponse.PENDING_CAPTURE) {
            if (protoMessageResponse.isFieldActive(46)) {
                response.setNsuHost(protoMessageResponse.getNsuTransactionHost());
            }
        } else if (transactionStatus == TransactionStatusInquiryResponse.CANCELLED || transactionStatus == TransactionStatusInquiryResponse.UNDONE) {
            if (protoMessageResponse.isFieldActive(46)) {
                response.setNsuHostCancellation(protoMessageResponse.getNsuTransactionHost());
            }

            // For cancelled or undone results the reply's host timestamp also serves as the
            // cancellation timestamp.
            response.setHostTimestampCancellation(hostTimestamp);
        }

        //Update last transaction
        LastTransactionDbHelper lastTransactionDbHelper = new LastTransactionDbHelper(context);
        LastTransactionEntity lastTransactionEntity = lastTransactionDbHelper.selectLastTransaction();

        // Only a stored record with the same Ralvelio NSU is changed; a missing or different
        // record leaves the database untouched and the response is still returned.
        if (lastTransactionEntity != null && lastTransactionEntity.getNsuRalvelio() == response.getNsuRalvelio()) {
            // Optional values are copied only when the reply supplied them, with null or zero
            // meaning absent, so earlier stored values are not erased.
            if (response.getNsuAcquirer() != null) {
                lastTransactionEntity.setNsuAcquirer(response.getNsuAcquirer());
            }

            if (response.getAuthorizationCode() != null) {
                lastTransactionEntity.setAuthorizationCode(response.getAuthorizationCode());
            }

            if (response.getNsuHost() != 0) {
                lastTransactionEntity.setNsuHost(response.getNsuHost());
            }

            if (response.getNsuHostCancellation() != 0) {
                lastTransactionEntity.setNsuHostCancellation(response.getNsuHostCancellation());
            }

            if (response.getHostTimestampCancellation() != 0) {
                lastTransactionEntity.setHostTimestampCancellation(response.getHostTimestampCancellation());
            }

            // Host timestamp, brand and status are always overwritten on a matching record.
            lastTransactionEntity.setHostTimestamp(response.getHostTimestamp());
            lastTransactionEntity.setBrand(response.getBrand());
            lastTransactionEntity.setStatus(transactionStatus);
            lastTransactionDbHelper.update(lastTransactionEntity);
        }

        return response;
    }
}
