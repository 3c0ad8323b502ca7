/*
 * Asks the QR-code switch to create a QR code for a payment and returns the code's text, id and
 * lifetime. execute validates the terminal values from BaseProcessor and requires a session. It
 * then fills the base request message with merchant data built from that session, plus the
 * request's amount, payment method, installments, a drawn NSU and the QR-code field. The message
 * goes out through SwitchQrcodeSocketClient. The reply is unwrapped, its response code and field
 * 129 are checked, and the semicolon-separated QR-code field is read by position into a
 * CreatePinsafeQrcodeResponseData.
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
import br.com.ralvelio.a900.vo.request.CreatePinsafeQrcodeRequestData;
import br.com.ralvelio.a900.vo.response.CreatePinsafeQrcodeResponseData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CreatePinsafeQrcodeProcessor extends BaseProcessor {

    /**
     * Socket timeout in milliseconds: 60000 ms is 60 seconds, twice the Pix processor's timeout.
     */
    private static final int SOCKET_TIMEOUT = 60000;

    private CreatePinsafeQrcodeRequestData request;

    public CreatePinsafeQrcodeProcessor(Context context,
                                        String terminalSerialNumber,
                                        int softwareVersion,
                                        List<Integer> acquirerIndexKeys,
                                        CreatePinsafeQrcodeRequestData request) {
        super(context, terminalSerialNumber, softwareVersion, acquirerIndexKeys);
        this.request = request;
    }

    /**
     * Joins nine session values with ';' in a fixed order, with no trailing separator; a null
     * value is appended as the text "null". The session must already be non-null, which execute
     * checks before calling this.
     */
    private String generateMerchantDataField() {

        StringBuilder fieldBuilder = new StringBuilder();

        fieldBuilder.append(this.session.getMerchantName()).append(";");
        fieldBuilder.append(this.session.getCpfCnpj()).append(";");
        fieldBuilder.append(this.session.getAddress()).append(";");
        fieldBuilder.append(this.session.getCity()).append(";");
        fieldBuilder.append(this.session.getAcquirerTerminalId()).append(";");
        fieldBuilder.append(this.session.getAcquirerMerchantId()).append(";");
        fieldBuilder.append(this.session.getMerchantCategoryCode()).append(";");
        fieldBuilder.append(this.session.getCountryInitials()).append(";");
        fieldBuilder.append(this.session.getCurrencyCode());

        return fieldBuilder.toString();
    }

    /**
     * Only the terminal values held by BaseProcessor are checked here, and the first failure wins.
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
    }

    /**
     * Collects every missing required field before throwing, so the list is appended to the
     * localized text, for example "[129]".
     */
    private void validateResponse(ProtoMessage response) throws Exception {
        List<Integer> missingFields = new ArrayList<>();

        if (!response.isFieldActive(129)) missingFields.add(129);

        if (missingFields.size() > 0) {
            throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(),
                    context.getString(R.string.ralvelio_a920_sdk_internal_error_required_fields_were_not_returned_host) + Arrays.toString(missingFields.toArray()),
                    null);
        }
    }

    public CreatePinsafeQrcodeResponseData execute() throws Exception {

        CreatePinsafeQrcodeResponseData responseData = new CreatePinsafeQrcodeResponseData();

        validateRequestData();

        // Same thread-wide StrictMode relaxation as in the confirmation flow, so the blocking
        // socket call can run on the calling thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        if (session == null) {
            throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_session_not_initialized));
        }

        ProtoMessage reqMessage, resMessage;
        reqMessage = this.buildRequestMessage();

        reqMessage.setMerchantData(this.generateMerchantDataField());
        reqMessage.setTransactionTimestamp(DateHelper.getCurrentTimestamp());
        reqMessage.setTransactionAmount(this.request.getAmount());
        reqMessage.setPaymentMethod(this.request.getPaymentMethod().value);
        reqMessage.setInstallmentsNumber(this.request.getInstallmentsNumber());

        // The NSU comes from NsuTransactionHelper rather than from the request.
        NsuTransactionHelper nsuTransactionHelper = new NsuTransactionHelper(context);

        reqMessage.setNsuTransaction(nsuTransactionHelper.getNextNsuTransaction());
        // The outgoing QR-code field starts with two empty positions: a type value T and an
        // original NSU N give ";;T;N".
        reqMessage.setQrcodeFields("" + ";" +
                ";" +
                this.request.getQrcodeType().value + ";" + // type
                this.request.getOriginalTransactionNsu()); // NSU da transação original

        reqMessage.closeMessage(50);

        ALEPackage alePackage = new ALEPackage(context);

        byte[] sendingBytes = alePackage.getPackageToSend(reqMessage.getMessage(), 0);

        // This processor uses SwitchQrcodeSocketClient with SOCKET_TIMEOUT, not the
        // SwitchSocketClient used for confirmation and Pix.
        byte[] response = SwitchQrcodeSocketClient.getInstance().sendMessage(context, sendingBytes, SOCKET_TIMEOUT);

        byte[] receivedBytes = alePackage.getReceivedPackage(response);

        resMessage = new ProtoMessage(context);

        if (!resMessage.openMessage(receivedBytes, true)) {
            throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(),
                    context.getString(R.string.ralvelio_a920_sdk_internal_error_opening_message),
                    null);
        }

        // A non-zero code goes to throwQrcodeFieldError instead of throwHostError; the
        // required-field check runs only after this point.
        if (resMessage.getResponseCode() != 0) {
            this.throwQrcodeFieldError(resMessage);
        }


        this.validateResponse(resMessage);

        // String.split drops trailing empty strings, so a reply whose last positions are empty
        // yields fewer elements and fails the length check. Positions 6, 7 and 8 hold the QR text,
        // the id and the expiry; a non-numeric expiry makes Integer.parseInt throw
        // NumberFormatException.
        String[] qrcodeFields = resMessage.getQrcodeFields().split(";");

        // Fields up to index 8 are read below
        if (qrcodeFields.length < 9) {
            throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(),
                    context.getString(R.string.ralvelio_a920_sdk_internal_error_invalid_qrcode_fields_format),
                    null);
        }

        responseData.setQrcodeText(qrcodeFields[6]);
        responseData.setQrcodeId(qrcodeFields[7]);
        responseData.setQrcodeExpirationInMinutes(Integer.parseInt(qrcodeFields[8]));

        return responseData;
    }
}
