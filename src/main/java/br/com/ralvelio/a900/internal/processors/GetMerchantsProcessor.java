/*
 * Fetches from the host the list of merchants available to this terminal and returns it as
 * MerchantResponseData objects. No card, mobile number or acquirer keys are involved, so the
 * constructor passes null keys to BaseProcessor. execute validates the serial number and software
 * version, builds a request with a timestamp, a new NSU and the formatted session data, and sends
 * it with a 20-second timeout. After the reply is opened and its response code is checked, field
 * 126 is required and parsed by MerchantLayoutReader, and each record is copied into the result
 * list.
 */
package br.com.ralvelio.a900.internal.processors;

import android.content.Context;
import android.os.StrictMode;

import br.com.ralvelio.a900.R;
import br.com.ralvelio.a900.enums.ErrorCode;
import br.com.ralvelio.a900.internal.exceptions.ValidationException;
import br.com.ralvelio.a900.internal.helpers.DateHelper;
import br.com.ralvelio.a900.internal.helpers.NsuTransactionHelper;
import br.com.ralvelio.a900.internal.helpers.SessionHelper;
import br.com.ralvelio.a900.internal.layouts.MerchantLayout;
import br.com.ralvelio.a900.internal.layouts.readers.MerchantLayoutReader;
import br.com.ralvelio.a900.internal.message.ALEPackage;
import br.com.ralvelio.a900.internal.message.ProtoMessage;
import br.com.ralvelio.a900.internal.message.socket.SwitchSocketClient;
import br.com.ralvelio.a900.vo.response.MerchantResponseData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Processor for getting the merchants from the host.
 */
public class GetMerchantsProcessor extends BaseProcessor {

    public GetMerchantsProcessor(Context context,
                                 String terminalSerialNumber,
                                 int softwareVersion) {
        // Acquirer index keys are passed as null because this inquiry never uses them.
        super(context, terminalSerialNumber, softwareVersion, null);
    }

    /**
     * Validate the parameters received to initialize the instance of GetMerchantsProcessor request
     *
     * @throws ValidationException in case of invalid data
     */
    private void validateRequestData() throws ValidationException {
        // Validate serial number
        if (terminalSerialNumber == null || terminalSerialNumber.isEmpty()) {
            throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(),
                    context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_serial_number), null);
        }
        
        // A software version of 0 is treated as not provided.
        if (softwareVersion == 0) {
            throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(),
                    context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_software_version), null);
        }
    }

    /**
     * Validate host's response fields before read.
     *
     * @param responseMessage The proto message. Already validated parameters
     * @throws ValidationException
     */
    private void validateResponse(ProtoMessage responseMessage) throws Exception {
        // Only field 126 (generic data, holding the merchant records) is required. If it is
        // missing, "[126]" is appended to the message.
        List<Integer> missingFields = new ArrayList<>();

        // Check missing fields
        if (!responseMessage.isFieldActive(126)) {
            missingFields.add(126);
        }

        if (missingFields.size() > 0) {
            throw new ValidationException(
                    ErrorCode.VALIDATION_ERROR.getStringValue(),
                    context.getString(R.string.ralvelio_a920_sdk_internal_error_required_fields_were_not_returned_host) +
                            Arrays.toString(missingFields.toArray()),
                    null);
        }
    }

    /**
     * Executes the merchants inquiry and returns the results from the host.
     *
     * @return List of MerchantResponseData
     * @throws Exception in case of error
     */
    public List<MerchantResponseData> execute() throws Exception {
        // Stays empty when the reader finds no merchant records.
        List<MerchantResponseData> merchants = new ArrayList<>();

        validateRequestData();

        // Allow network operations to be done in main thread
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        // The policy is installed on the calling thread so the blocking socket call below is not
        // rejected by StrictMode.
        StrictMode.setThreadPolicy(policy);
        
        // Generate NSU Transaction
        NsuTransactionHelper helper = new NsuTransactionHelper(context);
        // Each call requests a new NSU, even if the request later fails.
        int nsuTransactionNumber = helper.getNextNsuTransaction();

        ProtoMessage requestMessage = buildRequestMessage();

        requestMessage.setTransactionTimestamp(DateHelper.getCurrentTimestamp());
        requestMessage.setNsuTransaction(nsuTransactionNumber);

        // Last Merchant Logged in Terminal
        requestMessage.setLastMerchantLoggedTerminal(SessionHelper.getSessionDataFormatted(session));

        requestMessage.closeMessage(40);

        // Creates the data package representing the message
        ALEPackage pack = new ALEPackage(context);
        byte[] bufferSend = pack.getPackageToSend(requestMessage.getMessage(), 0);
        // Uses the same hard-coded 20-second timeout as the customer channels inquiry.
        byte[] bufferRecv = SwitchSocketClient.getInstance().sendMessage(context, bufferSend, 20 * 1000);

        // Opens the data received from the host into package
        byte[] responseData = pack.getReceivedPackage(bufferRecv);

        // Receives the response message
        ProtoMessage responseMessage = new ProtoMessage(context);

        if (!responseMessage.openMessage(responseData, true)) {
            throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(),
                    context.getString(R.string.ralvelio_a920_sdk_internal_error_opening_message), null);
        }

        // If throwHostError returns instead of throwing, execution continues to the field check
        // below.
        if (responseMessage.getResponseCode() != 0) {
            throwHostError(responseMessage);
        }

        validateResponse(responseMessage);

        byte[] merchantData = responseMessage.getGenericData();

        MerchantLayoutReader merchantLayoutReader = new MerchantLayoutReader(context);

        // Parses the generic data bytes into one MerchantLayout per merchant record.
        List<MerchantLayout> merchantLayoutList = merchantLayoutReader.readList(merchantData);

        for (MerchantLayout merchantLayout : merchantLayoutList) {
            MerchantResponseData merchant = new MerchantResponseData();

            merchant.setIdTerminal(merchantLayout.getIdTerminal());
            // The layout's merchant id is cast down to the int that MerchantResponseData takes.
            merchant.setMerchantId((int) merchantLayout.getMerchantId());
            merchant.setMerchantName(merchantLayout.getMerchantName());
            merchant.setChannelId(merchantLayout.getChannelId());
            merchant.setChannelName(merchantLayout.getChannelName());
            // Password requirement and length are copied as-is from the layout record.
            merchant.setRequestPassword(merchantLayout.getRequestPassword());
            merchant.setPasswordLength(merchantLayout.getPasswordLength());

            merchants.add(merchant);
        }

        return merchants;
    }
}
