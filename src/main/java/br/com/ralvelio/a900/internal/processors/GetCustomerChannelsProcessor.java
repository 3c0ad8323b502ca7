/*
 * Asks the host for the channels linked to a customer mobile number and returns one
 * CustomerChannelResponseData per record found in the reply. execute validates the terminal data
 * and acquirer keys, then builds the request from BaseProcessor's common fields plus session data,
 * a new NSU, the mobile number, a fixed payment method and the acquirer master key index. The
 * request is sent with a 20-second timeout and the reply is opened and checked for a non-zero
 * response code. Field 126 is then required and parsed by CustomerChannelLayoutReader into the
 * records that are copied into the result.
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
import br.com.ralvelio.a900.internal.helpers.SessionHelper;
import br.com.ralvelio.a900.internal.layouts.CustomerChannelLayout;
import br.com.ralvelio.a900.internal.layouts.readers.CustomerChannelLayoutReader;
import br.com.ralvelio.a900.internal.message.ALEPackage;
import br.com.ralvelio.a900.internal.message.ProtoMessage;
import br.com.ralvelio.a900.internal.message.socket.SwitchSocketClient;
import br.com.ralvelio.a900.vo.response.CustomerChannelResponseData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Processor for get the Customer's Channels
 */
public class GetCustomerChannelsProcessor extends BaseProcessor {
    /**
     * Sent unchanged as the customer mobile number of the request.
     */
    private String mobileNumber;

    public GetCustomerChannelsProcessor(Context context,
                                        String terminalSerialNumber,
                                        int softwareVersion,
                                        List<Integer> acquirerIndexKeys,
                                        String mobileNumber) {
        // Only stores the arguments; nothing is checked until execute runs validateRequestData.
        super(context, terminalSerialNumber, softwareVersion, acquirerIndexKeys);

        this.mobileNumber = mobileNumber;
    }

    /**
     * Validate the parameters received to initialize the instance of GetCustomerChannelsProcessor request
     * @throws ValidationException in case of error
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

        // Acquirer index keys are required here, unlike GetMerchantsProcessor, which passes null
        // for them.
        if (acquirerIndexKeys == null || acquirerIndexKeys.size() == 0) {
            throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(),
                    context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_acquirer_index_keys), null);
        }
    }

    /**
     * Validate host's response fields before read.
     *
     * @param responseMessage The proto message. Already validated parameters
     * @throws ValidationException
     */
    private void validateResponse(ProtoMessage responseMessage) throws Exception {
        // Only field 126 (generic data) is required. If it is missing, "[126]" is appended to the
        // message.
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
     *
     * @return the customer's channels
     * @throws Exception in case of error
     */
    public List<CustomerChannelResponseData> execute() throws Exception {
        // Filled only after a successful reply. If the reader returns no records, the list is
        // returned empty.
        List<CustomerChannelResponseData> customerChannels = new ArrayList<>();

        validateRequestData();

        // Allow network operations to be done in main thread
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // Checked before an NSU is requested and before the session is formatted and read for its
        // master key index.
        if (session == null) {
            throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_session_not_initialized));
        }

        // Generate NSU
        NsuTransactionHelper helper = new NsuTransactionHelper(context);
        int nsuTransactionNumber = helper.getNextNsuTransaction();

        ProtoMessage requestMessage = buildRequestMessage();

        // Last Merchant Logged in Terminal
        requestMessage.setLastMerchantLoggedTerminal(SessionHelper.getSessionDataFormatted(session));

        requestMessage.setTransactionTimestamp(DateHelper.getCurrentTimestamp());
        requestMessage.setNsuTransaction(nsuTransactionNumber);
        requestMessage.setCustomerMobileNumber(mobileNumber);
        // The payment method is always MOBILE_NUMBER_AND_TOKEN for this inquiry.
        requestMessage.setPaymentMethod(PaymentMethod.MOBILE_NUMBER_AND_TOKEN.value);
        requestMessage.setAcquirerMasterKeyIndex(session.getAcquirerMasterKeyIndex());

        requestMessage.closeMessage(25);

        // Creates the data package representing the message
        ALEPackage pack = new ALEPackage(context);
        byte[] bufferSend = pack.getPackageToSend(requestMessage.getMessage(), 0);
        // Uses a hard-coded 20-second timeout, shorter than the 60 seconds used by the card group
        // processor.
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

        CustomerChannelLayoutReader customerChannelLayoutReader = new CustomerChannelLayoutReader(context);

        // The generic data bytes are parsed by CustomerChannelLayoutReader into one layout per
        // channel record.
        List<CustomerChannelLayout> customerChannelLayoutList = customerChannelLayoutReader.readList(responseMessage.getGenericData());

        // Copies merchant id, channel id and channel name, keeping the order in which the reader
        // returned the records.
        for (CustomerChannelLayout customerChannelLayout : customerChannelLayoutList) {
            CustomerChannelResponseData customerChannel = new CustomerChannelResponseData();

            customerChannel.setMerchantId(customerChannelLayout.getMerchantId());
            customerChannel.setChannelId(customerChannelLayout.getChannelId());
            customerChannel.setChannelName(customerChannelLayout.getChannelName());

            customerChannels.add(customerChannel);
        }

        return customerChannels;
    }
}
