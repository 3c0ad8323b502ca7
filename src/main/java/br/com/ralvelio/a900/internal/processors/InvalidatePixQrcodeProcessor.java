/*
 * Asks the switch to invalidate a Pix QR code and then marks the matching last-transaction record
 * as UNDONE. The request carries the Pix QR code id as the acquirer NSU, the Ralvelio NSU as the
 * bridge NSU and the caller's amount. After a reply that opens with response code 0, the single
 * LastTransactionDbHelper record is updated in place when its Ralvelio NSU matches the request.
 * Otherwise a new record is built from the request and reply, then inserted if the table is empty
 * or written over the existing record.
 */
package br.com.ralvelio.a900.internal.processors;

import android.content.Context;
import android.os.StrictMode;

import br.com.ralvelio.a900.R;
import br.com.ralvelio.a900.enums.Brand;
import br.com.ralvelio.a900.enums.CaptureType;
import br.com.ralvelio.a900.enums.ErrorCode;
import br.com.ralvelio.a900.enums.PaymentMethod;
import br.com.ralvelio.a900.enums.TransactionStatusInquiryResponse;
import br.com.ralvelio.a900.internal.dataaccess.entities.LastTransactionEntity;
import br.com.ralvelio.a900.internal.dataaccess.helpers.LastTransactionDbHelper;
import br.com.ralvelio.a900.internal.exceptions.ValidationException;
import br.com.ralvelio.a900.internal.helpers.DateHelper;
import br.com.ralvelio.a900.internal.helpers.NsuTransactionHelper;
import br.com.ralvelio.a900.internal.message.ALEPackage;
import br.com.ralvelio.a900.internal.message.ProtoMessage;
import br.com.ralvelio.a900.internal.message.socket.SwitchSocketClient;
import br.com.ralvelio.a900.vo.request.InvalidatePixQrcodeRequestData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class InvalidatePixQrcodeProcessor extends BaseProcessor {

    /**
     * Timeout given to SwitchSocketClient.sendMessage for this request.
     */
    private static final int SOCKET_TIMEOUT = 30000;

    private final InvalidatePixQrcodeRequestData invalidatePixQrcodeRequestData;

    /**
     * Sent as the transaction amount and also stored as both amount and original amount when a new
     * last-transaction record is built.
     */
    private final long amount;

    public InvalidatePixQrcodeProcessor(
            Context context,
            String terminalSerialNumber,
            int softwareVersion,
            List<Integer> acquirerIndexKeys,
            InvalidatePixQrcodeRequestData invalidatePixQrcodeRequestData,
            long amount
    ) {
        super(context, terminalSerialNumber, softwareVersion, acquirerIndexKeys);
        this.invalidatePixQrcodeRequestData = invalidatePixQrcodeRequestData;
        this.amount = amount;
    }

    /**
     * Checks only the inherited terminal fields; the QR code id and Ralvelio NSU in the request
     * are not validated here.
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

        // Allows blocking network work on the calling thread for the socket call below.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        if (session == null) {
            throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_session_not_initialized));
        }

        ProtoMessage protoMessage = buildRequestMessage();
        protoMessage.setTransactionTimestamp(DateHelper.getCurrentTimestamp());
        protoMessage.setNsuTransaction(new NsuTransactionHelper(context).getNextNsuTransaction());
        // The Pix QR code id goes into the acquirer NSU field as text, and the same string is
        // stored on a newly built last-transaction record.
        protoMessage.setNsuAcquirer(String.valueOf(invalidatePixQrcodeRequestData.getPixQrcodeId()));
        protoMessage.setNsuBridge(invalidatePixQrcodeRequestData.getNsuRalvelio());
        protoMessage.setTransactionAmount(amount);
        protoMessage.closeMessage(58);

        ALEPackage alePackage = new ALEPackage(context);
        byte[] packageToSend = alePackage.getPackageToSend(protoMessage.getMessage(), 0);
        // Blocks up to SOCKET_TIMEOUT in the switch socket client; any failure there propagates
        // before the database is touched.
        byte[] receivedBytes = SwitchSocketClient.getInstance().sendMessage(context, packageToSend, SOCKET_TIMEOUT);
        byte[] receivedPackage = alePackage.getReceivedPackage(receivedBytes);

        ProtoMessage protoMessageResponse = new ProtoMessage(context);
        boolean messageOpen = protoMessageResponse.openMessage(receivedPackage, true);

        if (!messageOpen)
            throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(), context.getString(R.string.ralvelio_a920_sdk_internal_error_opening_message), null);

        if (messageOpen) {
            // throwQrcodeFieldError is expected to throw; the database update below runs only for
            // response code 0.
            if (protoMessageResponse.getResponseCode() != 0) {
                throwQrcodeFieldError(protoMessageResponse);
            }

            LastTransactionDbHelper lastTransactionDbHelper = new LastTransactionDbHelper(context);

            LastTransactionEntity lastTransactionEntity = lastTransactionDbHelper.selectLastTransaction();

            // Matching is by Ralvelio NSU only; when it matches, just the status changes and every
            // other stored field is kept.
            if (lastTransactionDbHelper.selectLastTransaction() != null && lastTransactionEntity.getNsuRalvelio() == invalidatePixQrcodeRequestData.getNsuRalvelio()) {
                lastTransactionEntity.setStatus(TransactionStatusInquiryResponse.UNDONE);
            } else {
                // No matching record: a fresh entity with id 1 is filled from the request, the
                // sent message and the reply.
                lastTransactionEntity = new LastTransactionEntity();
                lastTransactionEntity.setId(1);
                lastTransactionEntity.setBrand(Brand.PIX);
                lastTransactionEntity.setStatus(TransactionStatusInquiryResponse.UNDONE);
                lastTransactionEntity.setNsuTerminal(protoMessage.getNsuTransaction());
                // Reuses the timestamp string set on the outgoing message, so the stored terminal
                // time equals what was sent.
                lastTransactionEntity.setTerminalTimestamp(Long.parseLong(protoMessage.getTransactionTimestamp()));
                lastTransactionEntity.setAmount(amount);
                lastTransactionEntity.setOriginalAmount(amount);
                lastTransactionEntity.setTotalInstallments(1);
                lastTransactionEntity.setPaymentMethod(PaymentMethod.CREDIT_ONE_INSTALLMENT);
                lastTransactionEntity.setCapturedTransaction(true);
                lastTransactionEntity.setTransactionWithChip(false);
                lastTransactionEntity.setTransactionWithSignature(false);
                // The host timestamp comes from the device clock in yyyyMMddHHmmss, not from the
                // reply.
                lastTransactionEntity.setHostTimestamp(Long.parseLong(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())));
                lastTransactionEntity.setCaptureType(CaptureType.PIX);
                lastTransactionEntity.setCardNumber("");
                lastTransactionEntity.setNsuAcquirer(String.valueOf(invalidatePixQrcodeRequestData.getPixQrcodeId()));
                lastTransactionEntity.setNsuRalvelio(invalidatePixQrcodeRequestData.getNsuRalvelio());
                lastTransactionEntity.setAuthorizationCode(protoMessageResponse.getAuthorizationCode());

                // With an empty table the new record is inserted and the method returns; otherwise
                // it falls through and update overwrites the existing record.
                if (lastTransactionDbHelper.selectLastTransaction() == null) {
                    lastTransactionDbHelper.insert(lastTransactionEntity);
                    return;
                }
            }
            // Reached both for a matching record, with only its status changed, and for a
            // non-matching one, which is replaced by the newly built entity.
            lastTransactionDbHelper.update(lastTransactionEntity);
        }
    }
}
