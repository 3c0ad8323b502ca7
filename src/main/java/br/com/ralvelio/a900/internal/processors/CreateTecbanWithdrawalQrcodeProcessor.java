/*
 * Requests a withdrawal QR code from the switch and turns the reply into a
 * CreateTecbanWithdrawalQrcodeResponseData. execute() checks the constructor inputs and the
 * session inherited from BaseProcessor. It then builds a request from buildRequestMessage() plus
 * merchant data, a timestamp, a fresh NSU and the withdrawal payment method, wraps it with
 * ALEPackage and sends it through the SwitchSocketClient singleton. The same ALEPackage instance
 * unwraps the reply, which is opened as a ProtoMessage and must have a zero response code and four
 * required fields. Its generic data is parsed into QrCodeData and its QR additional data into
 * TecbanQrCodeData, and both feed the returned object.
 */
package br.com.ralvelio.a900.internal.processors;

import android.content.Context;
import android.os.StrictMode;

import br.com.ralvelio.a900.R;
import br.com.ralvelio.a900.enums.ErrorCode;
import br.com.ralvelio.a900.enums.PaymentMethod;
import br.com.ralvelio.a900.internal.exceptions.ValidationException;
import br.com.ralvelio.a900.internal.helpers.DateHelper;
import br.com.ralvelio.a900.internal.helpers.NsuTransactionHelper;
import br.com.ralvelio.a900.internal.helpers.QrCodeDataHelper;
import br.com.ralvelio.a900.internal.helpers.TecbanQrCodeDataHelper;
import br.com.ralvelio.a900.internal.message.ALEPackage;
import br.com.ralvelio.a900.internal.message.ProtoMessage;
import br.com.ralvelio.a900.internal.message.socket.SwitchSocketClient;
import br.com.ralvelio.a900.internal.models.QrCodeData;
import br.com.ralvelio.a900.internal.models.TecbanQrCodeData;
import br.com.ralvelio.a900.vo.response.CreateTecbanWithdrawalQrcodeResponseData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Processor for the operation 'Criar saque via QrCode Tecban'
 */
public class CreateTecbanWithdrawalQrcodeProcessor extends BaseProcessor {

    /**
     * Timeout handed to SwitchSocketClient.sendMessage for the single request this processor
     * sends; the balance processor uses twice this value.
     */
    private static final int SOCKET_TIMEOUT = 30000;

    /**
     * Constructor
     *
     * @param context             Context
     * @param terminalSerialNumber Terminal serial number
     * @param softwareVersion     Software version
     * @param acquirerIndexKeys   Acquirer index keys
     */
    public CreateTecbanWithdrawalQrcodeProcessor(Context context,
                                                 String terminalSerialNumber,
                                                 int softwareVersion,
                                                 List<Integer> acquirerIndexKeys) {
        super(context, terminalSerialNumber, softwareVersion, acquirerIndexKeys);
    }

    /**
     * Method to generate the string value of field 'merchant_data'.
     * <br>
     * Format: String (merchantName;cpfCnpj;address;city;acquirerTerminalId;acquirerMerchantId;merchantCategoryCode;countryInitials;currencyCode)
     *
     * @return String merchantData
     */
    private String generateMerchantDataField() {
        // Joins nine session values with ';' and no trailing separator, giving eight separators in
        // all. A null getter result is appended as the text "null" by StringBuilder, so the field
        // count stays the same.
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append(session.getMerchantName()).append(";");
        stringBuilder.append(session.getCpfCnpj()).append(";");
        stringBuilder.append(session.getAddress()).append(";");
        stringBuilder.append(session.getCity()).append(";");
        stringBuilder.append(session.getAcquirerTerminalId()).append(";");
        stringBuilder.append(session.getAcquirerMerchantId()).append(";");
        stringBuilder.append(session.getMerchantCategoryCode()).append(";");
        stringBuilder.append(session.getCountryInitials()).append(";");
        stringBuilder.append(session.getCurrencyCode());

        return stringBuilder.toString();
    }

    /**
     * Checks run in order and the first failure throws, so an empty serial number is reported even
     * if the other values are also missing. A software version of 0 counts as unset.
     */
    private void validateRequestData() throws ValidationException {
        if (terminalSerialNumber == null || terminalSerialNumber.isEmpty()) {
            throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(),
                    context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_serial_number), null);
        }

        if (softwareVersion == 0) {
            throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(),
                    context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_software_version), null);
        }

        if (acquirerIndexKeys == null || acquirerIndexKeys.size() == 0) {
            throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(),
                    context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_acquirer_index_keys), null);
        }
    }

    /**
     * Collects every missing field before throwing, so one error lists them all. For example, with
     * 126 and 137 inactive, the message ends with "[126, 137]" from Arrays.toString.
     */
    private void validateResponse(ProtoMessage response) throws Exception {
        List<Integer> fieldsThatWereNotReturned = new ArrayList<Integer>();

        if (!response.isFieldActive(126)) {
            fieldsThatWereNotReturned.add(126);
        }

        if (!response.isFieldActive(129)) {
            fieldsThatWereNotReturned.add(129);
        }

        if (!response.isFieldActive(127)) {
            fieldsThatWereNotReturned.add(127);
        }

        if (!response.isFieldActive(137)) {
            fieldsThatWereNotReturned.add(137);
        }

        if (fieldsThatWereNotReturned.size() > 0) {
            throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(),
                    context.getString(R.string.ralvelio_a920_sdk_internal_error_required_fields_were_not_returned_host) + Arrays.toString(fieldsThatWereNotReturned.toArray()), null);
        }
    }

    /**
     * Order matters: inputs are validated, the session is checked, the request is built and sent,
     * and the reply is opened. The response code is checked before the required fields, and
     * parsing comes last, so a host rejection is reported through throwHostError rather than as
     * missing fields.
     */
    public CreateTecbanWithdrawalQrcodeResponseData execute() throws Exception {
        CreateTecbanWithdrawalQrcodeResponseData responseData = new CreateTecbanWithdrawalQrcodeResponseData();

        validateRequestData();

        // permitAll lifts all StrictMode checks for the calling thread, so the blocking socket
        // call below is not flagged even on the main thread. The policy stays in place on that
        // thread after this method returns.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        if (session == null) {
            throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_session_not_initialized));
        }

        //Building request message
        ProtoMessage aleMessage = buildRequestMessage();
        aleMessage.setMerchantData(generateMerchantDataField());
        aleMessage.setTransactionTimestamp(DateHelper.getCurrentTimestamp());
        // A new NSU is taken from the counter before sending, so the counter advances even if the
        // send or the reply handling later fails.
        aleMessage.setNsuTransaction(new NsuTransactionHelper(context).getNextNsuTransaction());
        aleMessage.setPaymentMethod(PaymentMethod.TECBAN_WITHDRAWAL.value);
        // Called after every field setter, so the message handed to getPackageToSend carries the
        // merchant data, timestamp, NSU and payment method.
        aleMessage.closeMessage(62);

        //Building Ale Package file
        ALEPackage alePackage = new ALEPackage(context);
        byte[] data = alePackage.getPackageToSend(aleMessage.getMessage(), 0);

        //Sending the message to the switch
        data = SwitchSocketClient.getInstance().sendMessage(context, data, SOCKET_TIMEOUT);

        //Decoding response message from the switch
        data = alePackage.getReceivedPackage(data);

        ProtoMessage responseMessage = new ProtoMessage(context);
        boolean openMessageResult = responseMessage.openMessage(data, true);

        // A reply that cannot be decoded is reported with the same opening-message error used for
        // the parsing failures further down.
        if (openMessageResult == false) {
            throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(),
                    context.getString(R.string.ralvelio_a920_sdk_internal_error_opening_message), null);
        }

        if (responseMessage.getResponseCode() != 0) {
            throwHostError(responseMessage);
        }

        //Checking if the fields were returned
        validateResponse(responseMessage);

        //Extracting QrCode parameters from the generic data
        QrCodeData qrCodeData;

        // Catching Throwable maps any failure in parsing the generic data, including runtime
        // errors, to the opening-message error. The cause is not passed on (null).
        try {
            qrCodeData = QrCodeDataHelper.extractReceivedParameters(responseMessage.getGenericData());
        } catch (Throwable e) {
            throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(),
                    context.getString(R.string.ralvelio_a920_sdk_internal_error_opening_message), null);
        }

        //Extracting QrCode Data
        TecbanQrCodeData tecbanQrCodeData;

        // Parsed separately from the generic data; a failure here raises the same error, so
        // callers cannot tell which of the two blocks was bad.
        try {
            tecbanQrCodeData = TecbanQrCodeDataHelper.extractReceivedParameters(responseMessage.getQrcodeAdditionalData());
        } catch (Throwable e) {
            throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(),
                    context.getString(R.string.ralvelio_a920_sdk_internal_error_opening_message), null);
        }

        responseData.setTecbanQrcodeText(responseMessage.getQrcodeFields());
        responseData.setTecbanQrcodeUuid(tecbanQrCodeData.getUuid());
        responseData.setRequestId(tecbanQrCodeData.getIdRequisicao());
        responseData.setRequestDateTime(tecbanQrCodeData.getDtHrRequisicao());
        responseData.setNsuRalvelio(responseMessage.getNsuBridge());
        responseData.setInquiryAttempts(qrCodeData.getInquiryAttempts());
        // Seconds are converted to milliseconds. For example, an inquiry timeout of 30 seconds
        // becomes 30000, and a first-inquiry delay of 5 seconds becomes 5000.
        responseData.setInquiryTimeout(qrCodeData.getInquiryTimeoutInSeconds() * 1000);
        responseData.setDelayBeforeFirstInquiry(qrCodeData.getDelayBeforeFirstInquiryInSeconds() * 1000);
        responseData.setTecbanQrcodeExpirationInMinutes(qrCodeData.getQrcodeExpirationInMinutes());
        responseData.setCanInvalidateOperation(qrCodeData.isCanCancelOperation());

        return responseData;
    }
}
