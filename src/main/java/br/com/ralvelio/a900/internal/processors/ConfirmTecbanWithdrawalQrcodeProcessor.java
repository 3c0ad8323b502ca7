/*
 * Sends the confirmation or refusal of a QR-code withdrawal to the switch and records the result
 * as the last transaction. execute builds a message closed with 68 that carries the QR UUID and an
 * S/N flag, sends it with a 30-second timeout and opens the reply. On a zero response code the
 * last-transaction row is rebuilt with withdrawal values. A matching row is updated; otherwise a
 * new entity with id 1 is inserted when the table is empty or written by update when it is not.
 * Nothing is returned, so the outcome can be seen only in that table or through a thrown
 * exception.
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
import br.com.ralvelio.a900.vo.request.ConfirmTecbanWithdrawalQrcodeRequestData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ConfirmTecbanWithdrawalQrcodeProcessor extends BaseProcessor {

    /**
     * Socket timeout in milliseconds for the withdrawal confirmation exchange.
     */
    private static final int SOCKET_TIMEOUT = 30000;

    private final ConfirmTecbanWithdrawalQrcodeRequestData confirmTecbanWithdrawalQrcodeRequestData;

    /**
     * Passed separately from the request data, and written to amount, originalAmount and, for a
     * refusal, amountCancellation.
     */
    private long amount;

    public ConfirmTecbanWithdrawalQrcodeProcessor(Context context, String ralvelioTerminalNumber, int softwareVersion, List<Integer> currentAcquirerIndexKeys, ConfirmTecbanWithdrawalQrcodeRequestData confirmTecbanWithdrawalQrcodeRequestData, final long amount) {
        super(context, ralvelioTerminalNumber, softwareVersion, currentAcquirerIndexKeys);
        this.confirmTecbanWithdrawalQrcodeRequestData = confirmTecbanWithdrawalQrcodeRequestData;

        this.amount = amount;
    }

    /**
     * Checks only the inherited terminal state; none of the withdrawal request fields are
     * validated here.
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
    }

    public void execute() throws Exception {
        validateRequestData();

        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        if (this.session == null) {
            throw new ValidationException(this.context.getString(R.string.ralvelio_a920_sdk_internal_error_session_not_initialized));
        }

        ProtoMessage requestMessage = buildRequestMessage();
        // Timestamp and NSU are produced here rather than passed in. They are later read back from
        // requestMessage, so the stored row matches what was sent.
        requestMessage.setTransactionTimestamp(DateHelper.getCurrentTimestamp());
        requestMessage.setNsuTransaction(new NsuTransactionHelper(this.context).getNextNsuTransaction());
        // Builds "01" followed by the UUID, a ";" separator and "04" followed by S or N. UUID
        // "abc" confirmed gives "01abc;04S".
        String qrcodeAdditionalData = "01" + this.confirmTecbanWithdrawalQrcodeRequestData.getTecbanQrcodeUuid() + ";" + "04" + (this.confirmTecbanWithdrawalQrcodeRequestData.isConfirmed() ? "S" : "N");
        requestMessage.setQrcodeAdditionalData(qrcodeAdditionalData);

        requestMessage.setNsuBridge(this.confirmTecbanWithdrawalQrcodeRequestData.getNsuRalvelio());
        // The response code in the request mirrors the S/N flag: 0 when confirmed, 1 when refused.
        requestMessage.setResponseCode(this.confirmTecbanWithdrawalQrcodeRequestData.isConfirmed() ? 0 : 1);
        requestMessage.closeMessage(68);

        ALEPackage alep = new ALEPackage(this.context);
        byte[] msg = alep.getPackageToSend(requestMessage.getMessage(), 0);

        SwitchSocketClient socketClient = SwitchSocketClient.getInstance();
        byte[] responseMessage = socketClient.sendMessage(this.context, msg, SOCKET_TIMEOUT);

        msg = alep.getReceivedPackage(responseMessage);

        ProtoMessage responseProtoMsg = new ProtoMessage(this.context);
        if (responseProtoMsg.openMessage(msg, true)) {
            // A non-zero code goes to throwQrcodeFieldError before any table access, so the last
            // transaction is only written for a zero code.
            if (responseProtoMsg.getResponseCode() != 0) {
                throwQrcodeFieldError(responseProtoMsg);
            } else {
                LastTransactionDbHelper dbHelper = new LastTransactionDbHelper(this.context);
                LastTransactionEntity entity = dbHelper.selectLastTransaction();

                // An existing row is reused only when one is stored and its nsuRalvelio equals the
                // request's.
                if (dbHelper.selectLastTransaction() != null && entity.getNsuRalvelio() == this.confirmTecbanWithdrawalQrcodeRequestData.getNsuRalvelio()) {
                    entity.setBrand(Brand.TECBAN_WITHDRAWAL);
                    entity.setStatus(this.confirmTecbanWithdrawalQrcodeRequestData.isConfirmed() ? TransactionStatusInquiryResponse.APPROVED : TransactionStatusInquiryResponse.CANCELLED);
                    entity.setNsuTerminal(requestMessage.getNsuTransaction());
                    // The timestamp is read back as a string and parsed, so it must be all digits.
                    entity.setTerminalTimestamp(Long.parseLong(requestMessage.getTransactionTimestamp()));
                    entity.setAmount(this.amount);
                    entity.setOriginalAmount(this.amount);
                    if (!this.confirmTecbanWithdrawalQrcodeRequestData.isConfirmed()) {
                        entity.setAmountCancellation(this.amount);
                    }
                    entity.setTotalInstallments(1);
                    entity.setPaymentMethod(PaymentMethod.TECBAN_WITHDRAWAL);
                    entity.setCapturedTransaction(true);
                    entity.setTransactionWithChip(false);
                    entity.setTransactionWithSignature(false);
                    // The host timestamp is the device's local time formatted as yyyyMMddHHmmss
                    // and read as a long, not a value from the reply.
                    entity.setHostTimestamp(Long.parseLong(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())));
                    entity.setCaptureType(CaptureType.TECBAN_WITHDRAWAL);
                    // No card is involved in a QR withdrawal, so an empty card number is stored.
                    entity.setCardNumber("");
                    entity.setNsuAcquirer(this.confirmTecbanWithdrawalQrcodeRequestData.getNsuTecban());
                    entity.setNsuRalvelio(this.confirmTecbanWithdrawalQrcodeRequestData.getNsuRalvelio());
                    entity.setAuthorizationCode(responseProtoMsg.getAuthorizationCode());
                } else {
                    // Criar a entidade com os dados obtidos
                    entity = new LastTransactionEntity();
                    // The new entity is always given id 1, so the later update or insert addresses
                    // the row with that id.
                    entity.setId(1);
                    entity.setBrand(Brand.TECBAN_WITHDRAWAL);
                    entity.setStatus(this.confirmTecbanWithdrawalQrcodeRequestData.isConfirmed() ? TransactionStatusInquiryResponse.APPROVED : TransactionStatusInquiryResponse.CANCELLED);
                    entity.setNsuTerminal(requestMessage.getNsuTransaction());
                    entity.setTerminalTimestamp(Long.parseLong(requestMessage.getTransactionTimestamp()));
                    entity.setAmount(this.amount);
                    entity.setOriginalAmount(this.amount);
                    if (!this.confirmTecbanWithdrawalQrcodeRequestData.isConfirmed()) {
                        entity.setAmountCancellation(this.amount);
                    }
                    entity.setTotalInstallments(1);
                    entity.setPaymentMethod(PaymentMethod.TECBAN_WITHDRAWAL);
                    entity.setCapturedTransaction(true);
                    entity.setTransactionWithChip(false);
                    entity.setTransactionWithSignature(false);
                    entity.setHostTimestamp(Long.parseLong(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())));
                    entity.setCaptureType(CaptureType.TECBAN_WITHDRAWAL);
                    entity.setCardNumber("");
                    entity.setNsuAcquirer(this.confirmTecbanWithdrawalQrcodeRequestData.getNsuTecban());
                    entity.setNsuRalvelio(this.confirmTecbanWithdrawalQrcodeRequestData.getNsuRalvelio());
                    entity.setAuthorizationCode(responseProtoMsg.getAuthorizationCode());

                    // Inserir os dados da transação caso a tabela esteja vazia
                    if(dbHelper.selectLastTransaction() == null) {
                        // The insert happens only when the table is empty, and the return skips
                        // the update below.
                        dbHelper.insert(entity);

                        return;
                    }
                }

                // Runs for a matching row and also for a new entity when the table already holds
                // another transaction, which then gets the id-1 entity written over it by update.
                dbHelper.update(entity);
            }
        } else {
            throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(), this.context.getString(R.string.ralvelio_a920_sdk_internal_error_opening_message), null);
        }
    }
}
