/*
 * Requests a Pix QR code from the switch and returns it with the inquiry settings sent back by the
 * host. execute validates the terminal values from BaseProcessor and requires a session. It fills
 * the base request message with merchant data from the session, a timestamp, the amount and an NSU
 * drawn from NsuTransactionHelper, then sends it through SwitchSocketClient with a 30-second
 * timeout. The reply must open, carry response code 0 and contain fields 31, 126, 127 and 129. Its
 * generic data is parsed by QrCodeDataHelper and combined with the QR text, the acquirer NSU and
 * the switch NSU into CreatePixQrcodeResponseData.
 */
package br.com.ralvelio.a900.internal.processors;

import android.content.Context;
import android.os.StrictMode;

import br.com.ralvelio.a900.R;
import br.com.ralvelio.a900.enums.ErrorCode;
import br.com.ralvelio.a900.internal.exceptions.ValidationException;
import br.com.ralvelio.a900.internal.helpers.DateHelper;
import br.com.ralvelio.a900.internal.helpers.NsuTransactionHelper;
import br.com.ralvelio.a900.internal.helpers.QrCodeDataHelper;
import br.com.ralvelio.a900.internal.message.ALEPackage;
import br.com.ralvelio.a900.internal.message.ProtoMessage;
import br.com.ralvelio.a900.internal.message.socket.SwitchSocketClient;
import br.com.ralvelio.a900.internal.models.QrCodeData;
import br.com.ralvelio.a900.vo.request.CreatePixQrcodeRequestData;
import br.com.ralvelio.a900.vo.response.CreatePixQrcodeResponseData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CreatePixQrcodeProcessor extends BaseProcessor {

    /**
     * Socket timeout in milliseconds: 30000 ms is 30 seconds.
     */
    private static final int SOCKET_TIMEOUT = 30000;

    private CreatePixQrcodeRequestData request;

    public CreatePixQrcodeProcessor(Context context,
                                    String terminalSerialNumber,
                                    int softwareVersion,
                                    List<Integer> acquirerIndexKeys,
                                    CreatePixQrcodeRequestData request) {
        super(context, terminalSerialNumber, softwareVersion, acquirerIndexKeys);
        this.request = request;
    }

    /**
     * Same nine session values, joined with ';' in the same order as the Pinsafe request; a null
     * value is appended as "null".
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
     * Checks only the terminal values from BaseProcessor and stops at the first failure; request
     * fields are not inspected.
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
     * All four required fields are checked before throwing, and they are listed in the order
     * tested. For example, if both 129 and 127 are absent, the message ends with "[129, 127]".
     */
    private void validateResponse(ProtoMessage response) throws Exception {
        List<Integer> missingFields = new ArrayList<>();

        if (!response.isFieldActive(31)) missingFields.add(31);
        if (!response.isFieldActive(126)) missingFields.add(126);
        if (!response.isFieldActive(129)) missingFields.add(129);
        if (!response.isFieldActive(127)) missingFields.add(127);

        if (missingFields.size() > 0) {
            throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(),
                context.getString(R.string.ralvelio_a920_sdk_internal_error_required_fields_were_not_returned_host) + Arrays.toString(missingFields.toArray()),
                null);
        }
    }

    public CreatePixQrcodeResponseData execute() throws Exception {

        // Created before validation; if any later step throws, it is discarded.
        CreatePixQrcodeResponseData responseData = new CreatePixQrcodeResponseData();

        validateRequestData();

        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        if (session == null) {
            throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_session_not_initialized));
        }

        ProtoMessage reqMessage, resMessage;
        reqMessage = this.buildRequestMessage();

        // Only merchant data, timestamp, amount and NSU are set here; unlike the Pinsafe request,
        // no payment method, installments or QR-code field is sent.
        reqMessage.setMerchantData(this.generateMerchantDataField());
        reqMessage.setTransactionTimestamp(DateHelper.getCurrentTimestamp());
        reqMessage.setTransactionAmount(this.request.getAmount());

        NsuTransactionHelper nsuTransactionHelper = new NsuTransactionHelper(context);
        reqMessage.setNsuTransaction(nsuTransactionHelper.getNextNsuTransaction());

        reqMessage.closeMessage(56);

        ALEPackage alePackage = new ALEPackage(context);

        byte[] sendingBytes = alePackage.getPackageToSend(reqMessage.getMessage(), 0);

        byte[] response = SwitchSocketClient.getInstance().sendMessage(context, sendingBytes, SOCKET_TIMEOUT);

        byte[] receivedBytes = alePackage.getReceivedPackage(response);

        resMessage = new ProtoMessage(context);

        if (!resMessage.openMessage(receivedBytes, true)) {
            throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(),
                    context.getString(R.string.ralvelio_a920_sdk_internal_error_opening_message),
                    null);
        }

        // A non-zero response code is passed to throwHostError before the required fields are
        // checked.
        if (resMessage.getResponseCode() != 0) {
            this.throwHostError(resMessage);
        }


        this.validateResponse(resMessage);

        QrCodeData qrCodeData;

        // Any Throwable from parsing, runtime errors included, becomes a VALIDATION_ERROR with the
        // same text used when the message cannot be opened.
        try {
            qrCodeData = QrCodeDataHelper.extractReceivedParameters(resMessage.getGenericData());
        }
        catch(Throwable e) {
            throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(),
                    context.getString(R.string.ralvelio_a920_sdk_internal_error_opening_message),
                    null);
        }

        // The QR text is taken from the QR-code field and the id from the acquirer NSU.
        // Long.parseLong runs outside the try above, so a non-numeric value throws
        // NumberFormatException rather than a ValidationException.
        responseData.setPixQrcodeText(resMessage.getQrcodeFields());
        responseData.setPixQrcodeId(Long.parseLong(resMessage.getNsuAcquirer()));
        responseData.setNsuRalvelio(resMessage.getNsuBridge());
        responseData.setInquiryAttempts(qrCodeData.getInquiryAttempts());
        // The host gives seconds and the response holds milliseconds: an inquiry timeout of 30 s
        // becomes 30000, and a delay of 5 s becomes 5000.
        responseData.setInquiryTimeout(qrCodeData.getInquiryTimeoutInSeconds() * 1000);
        responseData.setDelayBeforeFirstInquiry(qrCodeData.getDelayBeforeFirstInquiryInSeconds() * 1000);
        responseData.setPixQrcodeExpirationInMinutes(qrCodeData.getQrcodeExpirationInMinutes());
        responseData.setCanInvalidateOperation(qrCodeData.isCanCancelOperation());

        return responseData;
    }
}
