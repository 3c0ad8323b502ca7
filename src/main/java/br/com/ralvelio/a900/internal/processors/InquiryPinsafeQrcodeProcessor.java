/*
 * Asks the QR code switch for the outcome of a Pinsafe QR code and, on success, writes it into the
 * single stored last-transaction record. execute is the only entry point: it validates the
 * inherited terminal data, builds a request from buildRequestMessage carrying the QR code id,
 * sends it through ALEPackage and SwitchQrcodeSocketClient, then opens the reply as a
 * ProtoMessage. A zero response code leads to parsing the ';'-separated QR fields into the
 * response object; any other code goes to throwQrcodeFieldError. The creation request data given
 * at construction decides whether the stored record is marked cancelled or replaced by a new
 * approved one.
 */
package br.com.ralvelio.a900.internal.processors;

import android.content.Context;
import android.os.StrictMode;

import br.com.ralvelio.a900.R;
import br.com.ralvelio.a900.enums.Brand;
import br.com.ralvelio.a900.enums.CaptureType;
import br.com.ralvelio.a900.enums.ErrorCode;
import br.com.ralvelio.a900.enums.QrcodeType;
import br.com.ralvelio.a900.enums.TransactionStatusInquiryResponse;
import br.com.ralvelio.a900.internal.dataaccess.entities.LastTransactionEntity;
import br.com.ralvelio.a900.internal.dataaccess.helpers.LastTransactionDbHelper;
import br.com.ralvelio.a900.internal.exceptions.ValidationException;
import br.com.ralvelio.a900.internal.helpers.DateHelper;
import br.com.ralvelio.a900.internal.helpers.NsuTransactionHelper;
import br.com.ralvelio.a900.internal.message.ALEPackage;
import br.com.ralvelio.a900.internal.message.ProtoMessage;
import br.com.ralvelio.a900.internal.message.socket.SwitchQrcodeSocketClient;
import br.com.ralvelio.a900.vo.request.CreatePinsafeQrcodeRequestData;
import br.com.ralvelio.a900.vo.request.InquiryPinsafeQrcodeRequestData;
import br.com.ralvelio.a900.vo.response.InquiryPinsafeQrcodeResponseData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class InquiryPinsafeQrcodeProcessor extends BaseProcessor {
    /**
     * Supplies only the QR code id placed in the request.
     */
    private InquiryPinsafeQrcodeRequestData inquiryPinsafeQrcodeRequestData;
    /**
     * Data from the QR code creation: its type picks the cancellation or approval branch, and its
     * amount, installments and payment method fill the stored record. It is dereferenced whenever
     * the host answers with code zero, so it must not be null then.
     */
    private CreatePinsafeQrcodeRequestData createPinsafeQrcodeRequestData;
    /**
     * Read timeout in milliseconds handed to the socket client.
     */
    private int socketTimeout;

    /**
     * The timeout is computed in int arithmetic, so 2 minutes gives 2 * 60 * 1000 + 10000 = 130000
     * ms.
     */
    public InquiryPinsafeQrcodeProcessor(Context context, String terminalSerialNumber,
                                         int softwareVersion, List<Integer> acquirerIndexKeys,
                                         InquiryPinsafeQrcodeRequestData inquiryPinsafeQrcodeRequestData,
                                         CreatePinsafeQrcodeRequestData createPinsafeQrcodeRequestData, int timeoutMinutes) {

        super(context, terminalSerialNumber, softwareVersion, acquirerIndexKeys);
        this.inquiryPinsafeQrcodeRequestData = inquiryPinsafeQrcodeRequestData;
        this.createPinsafeQrcodeRequestData = createPinsafeQrcodeRequestData;
        // Minutes to milliseconds, plus a 10 second margin
        this.socketTimeout = (timeoutMinutes * 60 * 1000) + 10000;
    }

    /**
     * Rejects the call before any network work when the serial number is null or empty, the
     * software version is 0 or the acquirer key list is null or empty, each case with its own
     * localized message.
     */
    private void validateRequestData() throws ValidationException {
        if (this.terminalSerialNumber == null || this.terminalSerialNumber.isEmpty()) {
            throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(),
                    context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_serial_number), null);
        }

        if (this.softwareVersion == 0) {
            throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(),
                    context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_software_version), null);
        }

        if (this.acquirerIndexKeys == null || this.acquirerIndexKeys.size() == 0) {
            throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(),
                    context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_acquirer_index_keys), null);
        }
    }

    /**
     * Collects the numbers of the required fields the reply lacks and throws one
     * ValidationException listing them, so a missing field gives the localized text followed by
     * [129]. Only field 129 is checked here.
     */
    private void validateResponse(ProtoMessage responseMessage) throws Exception {
        List<Integer> requiredFields = new ArrayList<>();

        if (!responseMessage.isFieldActive(129)) {
            requiredFields.add(129);
        }

        if (requiredFields.size() > 0) {
            throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(),
                    context.getString(R.string.ralvelio_a920_sdk_internal_error_required_fields_were_not_returned_host) +
                            Arrays.toString(requiredFields.toArray()), null);
        }
    }

    /**
     * Runs on the calling thread and blocks until the socket returns. Validation, session and
     * parsing failures surface as ValidationException, and host refusals go through
     * throwQrcodeFieldError.
     */
    public InquiryPinsafeQrcodeResponseData execute() throws Exception {
        InquiryPinsafeQrcodeResponseData result = new InquiryPinsafeQrcodeResponseData();

        validateRequestData();

        // Permitting everything in this thread's StrictMode policy keeps the blocking socket call
        // below from being rejected when execute runs on a thread whose policy forbids network
        // access, such as the main thread. The policy stays in place after execute returns.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();

        StrictMode.setThreadPolicy(policy);

        // Checked after validation because buildRequestMessage and the host exchange rely on the
        // inherited session.
        if (this.session == null) {
            throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_session_not_initialized));
        }

        ProtoMessage requestMessage = buildRequestMessage();
        requestMessage.setTransactionTimestamp(DateHelper.getCurrentTimestamp());
        // Each call takes a new terminal NSU, and the approval branch stores that same value as
        // the record's terminal NSU.
        requestMessage.setNsuTransaction(new NsuTransactionHelper(context).getNextNsuTransaction());

        // The QR code id goes in the eighth ';'-separated position
        String qrcodeFields = ";;;;;;;" + inquiryPinsafeQrcodeRequestData.getQrcodeId();
        requestMessage.setQrcodeFields(qrcodeFields);

        // Called after all request fields are set and before getMessage reads the bytes to send.
        requestMessage.closeMessage(54);

        ALEPackage alePackage = new ALEPackage(context);
        // The same ALEPackage instance frames the outgoing message and unpacks the reply.
        byte[] messageToSend = alePackage.getPackageToSend(requestMessage.getMessage(), 0);
        byte[] receivedBytes = SwitchQrcodeSocketClient.getInstance()
                .sendMessage(context, messageToSend, socketTimeout);
        byte[] uncompressedBytes = alePackage.getReceivedPackage(receivedBytes);
        ProtoMessage responseMessage = new ProtoMessage(context);

        // A false result means the reply bytes could not be opened as a message, and nothing is
        // stored in that case.
        if (!responseMessage.openMessage(uncompressedBytes, true)) {
            throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(),
                    context.getString(R.string.ralvelio_a920_sdk_internal_error_opening_message), null);
        }

        LastTransactionDbHelper lastTransactionDbHelper = new LastTransactionDbHelper(context);

        // Only response code zero reaches parsing and the database writes; otherwise result is
        // never filled.
        if (responseMessage.getResponseCode() == 0) {
            this.validateResponse(responseMessage);

            String qrcodeFieldsResponse = responseMessage.getQrcodeFields();
            String[] fields = qrcodeFieldsResponse.split(";");

            // Fields 9 through 16 are read, so at least 17 entries are needed. String.split drops
            // trailing empty entries, so a reply whose last fields are empty also fails here.
            if (fields.length < 17) {
                throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(),
                        context.getString(R.string.ralvelio_a920_sdk_internal_error_invalid_qrcode_fields_format), null);
            }

            // Any failure inside this block is reported as the same invalid-format
            // ValidationException, whether it is a non-numeric brand, timestamp, NSU or amount, or
            // an error from the database helper.
            try {
                result.setTruncatedCardNumber(fields[9]);
                result.setBrand(Brand.fromValue(Integer.parseInt(fields[10])));
                result.setAuthorizationCode(fields[11]);
                result.setTransactionTimestamp(Long.parseLong(fields[12]));
                result.setNsuRalvelio(Long.parseLong(fields[13]));
                result.setNsuQrcode(fields[14]);
                result.setAmount(Long.parseLong(fields[15]));
                result.setNsuAcquirer(fields[16]);

                // A cancellation changes the stored record only when it holds the transaction
                // being cancelled, matched by the Ralvelio NSU. With no stored record or a
                // different NSU, nothing is written.
                if (createPinsafeQrcodeRequestData.getQrcodeType() == QrcodeType.CANCELAMENTO) {
                    LastTransactionEntity lastTransaction = lastTransactionDbHelper.selectLastTransaction();

                    if (lastTransaction != null && lastTransaction.getNsuRalvelio() == result.getNsuRalvelio()) {
                        lastTransaction.setAuthorizationCodeCancellation(result.getAuthorizationCode());
                        lastTransaction.setHostTimestampCancellation(result.getTransactionTimestamp());
                        lastTransaction.setStatus(TransactionStatusInquiryResponse.CANCELLED);
                        lastTransaction.setNsuAcquirer(result.getNsuAcquirer());

                        lastTransactionDbHelper.update(lastTransaction);
                    }

                } else {
                    // Id 1 keeps a single last-transaction row, inserted the first time and
                    // overwritten afterwards.
                    LastTransactionEntity lastTransaction = new LastTransactionEntity();

                    lastTransaction.setId(1);
                    lastTransaction.setStatus(TransactionStatusInquiryResponse.APPROVED);
                    lastTransaction.setNsuTerminal(requestMessage.getNsuTransaction());
                    lastTransaction.setTerminalTimestamp(Long.parseLong(requestMessage.getTransactionTimestamp()));
                    lastTransaction.setAmount(createPinsafeQrcodeRequestData.getAmount());
                    lastTransaction.setOriginalAmount(createPinsafeQrcodeRequestData.getAmount());
                    lastTransaction.setTotalInstallments(createPinsafeQrcodeRequestData.getInstallmentsNumber());
                    lastTransaction.setPaymentMethod(createPinsafeQrcodeRequestData.getPaymentMethod());
                    lastTransaction.setCapturedTransaction(true);
                    lastTransaction.setTransactionWithChip(false);
                    lastTransaction.setTransactionWithSignature(false);
                    // Brand RALVELIO marks a digital-account QR payment, and every other brand is
                    // recorded as a card QR payment.
                    lastTransaction.setCaptureType(result.getBrand() == Brand.RALVELIO
                            ? CaptureType.DIGITAL_ACCOUNT_QRCODE : CaptureType.CARD_QRCODE);
                    lastTransaction.setCardNumber(result.getTruncatedCardNumber());
                    lastTransaction.setNsuAcquirer(result.getNsuAcquirer());
                    lastTransaction.setNsuRalvelio(result.getNsuRalvelio());
                    lastTransaction.setHostTimestamp(result.getTransactionTimestamp());
                    lastTransaction.setNsuQrcode(result.getNsuQrcode());

                    if (lastTransactionDbHelper.selectLastTransaction() == null) {
                        lastTransactionDbHelper.insert(lastTransaction);

                    } else {
                        lastTransactionDbHelper.update(lastTransaction);
                    }
                }

            } catch (Throwable ex) {
                ex.printStackTrace();

                throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(),
                        context.getString(R.string.ralvelio_a920_sdk_internal_error_invalid_qrcode_fields_format), null);
            }

        } else {
            // Every non-zero response code, including 79, goes to the inherited
            // throwQrcodeFieldError.
            throwQrcodeFieldError(responseMessage);
        }

        return result;
    }
}
