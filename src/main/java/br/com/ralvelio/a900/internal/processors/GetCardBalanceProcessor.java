/*
 * Queries a card's balance from the switch for one card read and returns its type and amount in
 * cents. execute() validates the request data, advances the NSU counter and fills a ProtoMessage
 * with card, PIN, KSN, track and capture-specific fields. It then sends the message through
 * ALEPackage and SwitchSocketClient and opens the reply. Before checking the response code, it may
 * delete cached BIN or card group rows when the host reports table versions that differ from those
 * in the request. A non-zero code raises either RedoTransactionException or a host error;
 * otherwise the balance is parsed from the additional-info block that the reply carries in its PIN
 * encryption parameters field.
 */
package br.com.ralvelio.a900.internal.processors;

import android.content.Context;
import android.os.StrictMode;

import br.com.ralvelio.a900.R;
import br.com.ralvelio.a900.enums.Brand;
import br.com.ralvelio.a900.enums.CaptureType;
import br.com.ralvelio.a900.enums.ErrorCode;
import br.com.ralvelio.a900.enums.TicketLogBalanceType;
import br.com.ralvelio.a900.enums.TicketLogTransactionAdditionalInfo;
import br.com.ralvelio.a900.internal.dataaccess.helpers.BinGeneralTableDbHelper;
import br.com.ralvelio.a900.internal.dataaccess.helpers.CardGroupTableDbHelper;
import br.com.ralvelio.a900.internal.exceptions.RedoTransactionException;
import br.com.ralvelio.a900.internal.exceptions.ValidationException;
import br.com.ralvelio.a900.internal.helpers.DateHelper;
import br.com.ralvelio.a900.internal.helpers.NsuTransactionHelper;
import br.com.ralvelio.a900.internal.helpers.TicketLogTransactionHelper;
import br.com.ralvelio.a900.internal.message.ALEPackage;
import br.com.ralvelio.a900.internal.message.ProtoMessage;
import br.com.ralvelio.a900.internal.message.socket.SwitchSocketClient;
import br.com.ralvelio.a900.vo.request.GetCardBalanceRequestData;
import br.com.ralvelio.a900.vo.response.GetCardBalanceResponseData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Processor for the operation 'Obter saldo de cartão'
 */
public class GetCardBalanceProcessor extends BaseProcessor {

    /**
     * Timeout handed to SwitchSocketClient.sendMessage for the balance request; it is twice the
     * value used by the QR code withdrawal processor.
     */
    private static final int SOCKET_TIMEOUT = 60000;
    /**
     * Supplies every card field sent to the host, plus the table versions, brand and card group
     * identifier used after the reply. execute() requires it to be non-null.
     */
    private GetCardBalanceRequestData requestData;

    /**
     * Constructor
     *
     * @param context              Context
     * @param terminalSerialNumber Terminal serial number
     * @param softwareVersion      softwareVersion
     * @param acquirerIndexKeys    acquirerIndexKeys
     * @param requestData          Request data
     */
    public GetCardBalanceProcessor(Context context,
                                    String terminalSerialNumber,
                                    int softwareVersion,
                                    List<Integer> acquirerIndexKeys,
                                    GetCardBalanceRequestData requestData) {
        super(context, terminalSerialNumber, softwareVersion, acquirerIndexKeys);
        this.requestData = requestData;
    }

    private void validateHostResponse(ProtoMessage response) throws Exception {
        List<Integer> fieldsThatWereNotReturned = new ArrayList<Integer>();

        // Field 110 is listed as missing only when it is inactive and getPinEncryptionParameters()
        // still returns a non-empty array. An inactive field with an empty array passes this check
        // and fails later, when the additional info is read.
        if (!response.isFieldActive(110) && response.getPinEncryptionParameters().length > 0) {
            fieldsThatWereNotReturned.add(110);
        }

        if (fieldsThatWereNotReturned.size() > 0) {
            throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(),
                    context.getString(R.string.ralvelio_a920_sdk_internal_error_required_fields_were_not_returned_host) + Arrays.toString(fieldsThatWereNotReturned.toArray()), null);
        }
    }

    /**
     * Unlike the QR code processor, this check does not look at acquirerIndexKeys. Checks stop at
     * the first failure, and a blank additionalInfo fails because it is sent to the host as the
     * PIN encryption parameters.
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

        if (requestData == null) {
            throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(),
                    context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_card_data), null);
        }

        if (requestData.getCaptureType() == null) {
            throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(),
                    context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_capture_type), null);
        }

        // Chip capture needs EMV tags to be non-null, but an empty value passes here; the switch
        // below simply skips setting empty tags.
        if (requestData.getCaptureType() == CaptureType.EMV_CHIP && requestData.getEmvTags() == null) {
            throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(),
                    context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_emv_tags), null);
        }

        if (requestData.getAdditionalInfo() == null || requestData.getAdditionalInfo().isEmpty()) {
            throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(),
                    context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_additional_info), null);
        }
    }

    public GetCardBalanceResponseData execute() throws Exception {
        //Doing an initial validation for the received entries
        validateRequestData();

        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        if(session == null) {
            throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_session_not_initialized));
        }

        //Advancing the NSU Transaction counter (the request's own NSU is sent below)
        new NsuTransactionHelper(context).getNextNsuTransaction();

        //Building request message
        ProtoMessage aleMessage = buildRequestMessage();
        // The NSU sent to the host comes from the caller's request, not from the counter advanced
        // above.
        aleMessage.setNsuTransaction(requestData.getNsuTransaction());
        aleMessage.setTransactionTimestamp(DateHelper.getCurrentTimestamp());
        aleMessage.setAcquirerMasterKeyIndex(session.getAcquirerMasterKeyIndex());

        aleMessage.setCaptureType(requestData.getCaptureType().value);
        aleMessage.setCardNumber(requestData.getCardNumber());
        // The free-form additional info is sent as the platform-default byte encoding of the
        // string, in the same field the reply is later read from.
        aleMessage.setPinEncryptionParameters(requestData.getAdditionalInfo().getBytes());
        aleMessage.setProcessingCode(requestData.getProcessingCode());

        if (requestData.getPinValidationType() != null) {
            aleMessage.setPinIndex(requestData.getPinValidationType().value);
        }

        if (requestData.isPinCaptured()) {
            aleMessage.setCardPin(requestData.getPin());
        }

        if (requestData.isKsnCaptured()) {
            aleMessage.setKsn(requestData.getKsn());
        }

        //EMV data only for chip capture; CVV2 only for manual and magnetic stripe capture types
        switch (requestData.getCaptureType()) {
            case EMV_CHIP:
                if (requestData.getEmvTags() != null && !requestData.getEmvTags().isEmpty()) {
                    aleMessage.setEmvTags(requestData.getEmvTags());
                }

                aleMessage.setCardSequenceNumber(requestData.getCardSequenceNumber());
                aleMessage.setSelectedAid(requestData.getSelectedAid());
                break;

            case MANUAL_CARD_ENTRY:
            case MAGNETIC_STRIPE:
            case MAGNETIC_STRIPE_FALLBACK:
            case MANUAL_CARD_ENTRY_FALLBACK:
                if (requestData.getCvv2() != null && !requestData.getCvv2().isEmpty()) {
                    aleMessage.setCVV2(requestData.getCvv2());
                }
                break;

            default:
                break;
        }

        if (requestData.getTrack1() != null && !requestData.getTrack1().isEmpty()) {
            aleMessage.setTrk1(requestData.getTrack1());
        }

        if (requestData.getTrack2() != null && !requestData.getTrack2().isEmpty()) {
            aleMessage.setTrk2(requestData.getTrack2());
        }

        if (requestData.getTrack3() != null && !requestData.getTrack3().isEmpty()) {
            aleMessage.setTrk3(requestData.getTrack3());
        }

        // Called after all optional fields are set, so the packaged message includes whichever of
        // them were present.
        aleMessage.closeMessage(44);

        //Building Ale Package file
        ALEPackage alePackage = new ALEPackage(context);
        byte[] data = alePackage.getPackageToSend(aleMessage.getMessage(), 0);

        //Sending the message to the switch
        data = SwitchSocketClient.getInstance().sendMessage(context, data, SOCKET_TIMEOUT);

        //Decoding response message
        data = alePackage.getReceivedPackage(data);

        ProtoMessage responseMessage = new ProtoMessage(context);
        boolean openMessageResult = responseMessage.openMessage(data, true);

        if (openMessageResult == false) {
            throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(),
                    context.getString(R.string.ralvelio_a920_sdk_internal_error_opening_message), null);
        }

        //Updating Bin and Card Group tables (if necessary)
        if (requestData.getBinGeneralTableVersion() > 0 &&
                requestData.getCardGroupTableVersion() > 0 &&
                responseMessage.isFieldActive(110)) {
            HashMap<TicketLogTransactionAdditionalInfo, String> additionalInfo = TicketLogTransactionHelper.readAdditionalInfo(new String(responseMessage.getPinEncryptionParameters()));

            if (additionalInfo != null && additionalInfo.size() > 0) {
                String receivedBinGeneralTableVersion = additionalInfo.get(TicketLogTransactionAdditionalInfo.BIN_GENERAL_TABLE_VERSION);
                String receivedCardGroupTableVersion = additionalInfo.get(TicketLogTransactionAdditionalInfo.CARD_GROUP_TABLE_VERSION);

                // Uses the first six characters of the card number as the BIN, so the card number
                // must be non-null and at least six characters long here.
                String bin = requestData.getCardNumber().substring(0, 6);

                // A changed BIN table version wins over a changed card group version. For example,
                // with received versions "3" and "7" against request versions 2 and 7, all card
                // group and BIN rows for the BIN are deleted, and the card group branch is not
                // evaluated. A non-numeric version string makes Integer.valueOf throw
                // NumberFormatException.
                if (receivedBinGeneralTableVersion != null && !receivedBinGeneralTableVersion.isEmpty() &&
                        Integer.valueOf(receivedBinGeneralTableVersion) != requestData.getBinGeneralTableVersion()) {
                    //New table version, so we need to erase all BIN data and informed in this transaction
                    new CardGroupTableDbHelper(context).deleteByBin(bin);
                    // Card group rows are deleted before the BIN rows for the same BIN.
                    new BinGeneralTableDbHelper(context).deleteByBin(bin);
                } else if (receivedCardGroupTableVersion != null && !receivedCardGroupTableVersion.isEmpty() &&
                        Integer.valueOf(receivedCardGroupTableVersion) != requestData.getCardGroupTableVersion()) {
                    //New table version, so we need to erase the Card Group data related to this Card Group informed in this transaction
                    new CardGroupTableDbHelper(context).deleteByBinAndCardGroupIdentifier(bin, requestData.getProprietaryCardGroupIdentifier());
                }
            }
        }

        // A non-zero code is checked for the redo case first. Only the two brands named, with
        // field 61 active and acquirer response code "19", raise RedoTransactionException carrying
        // that code. Any other non-zero code goes to throwHostError.
        if (responseMessage.getResponseCode() != 0) {
            //Checking if the operation has to be redone
            if ((requestData.getPrivateLabelCardBrand() == Brand.TICKET_LOG ||
                    requestData.getPrivateLabelCardBrand() == Brand.GOOD_CARD) &&
                    responseMessage.isFieldActive(61) &&
                    responseMessage.getAcquirerResponseCode().equals("19")) {
                throw new RedoTransactionException(responseMessage.getAcquirerResponseCode());
            }

            throwHostError(responseMessage);
        }

        //Checking if the fields were returned
        validateHostResponse(responseMessage);

        //Obtaining the additional information from the response message
        HashMap<TicketLogTransactionAdditionalInfo, String> additionalInformation = TicketLogTransactionHelper.readAdditionalInfo(new String(responseMessage.getPinEncryptionParameters()));

        // A successful reply must carry a readable additional-info block; an empty or null map
        // means the balance cannot be located.
        if (additionalInformation == null || additionalInformation.size() == 0) {
            //Unable to get additional information data
            throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(),
                    context.getString(R.string.ralvelio_a920_sdk_internal_error_error_obtaining_transaction_additional_info), null);
        }

        String balanceData = additionalInformation.get(TicketLogTransactionAdditionalInfo.CARD_BALANCE);

        if (balanceData == null || balanceData.isEmpty()) {
            //Unable to get the information about amount and card balance type
            throw new ValidationException(String.valueOf(ErrorCode.VALIDATION_ERROR.getValue()),
                    context.getString(R.string.ralvelio_a920_sdk_internal_error_error_reading_card_balance_data), null);
        }

        // The balance string needs at least 12 characters: one for the type and the rest for the
        // amount. For example, a value whose first character is a known type code followed by
        // "00000012345" yields 12345 cents.
        if (balanceData.length() < 12) {
            //Unable to convert information about amount and card balance type
            throw new ValidationException(String.valueOf(ErrorCode.VALIDATION_ERROR.getValue()),
                    context.getString(R.string.ralvelio_a920_sdk_internal_error_error_during_card_balance_conversion), null);
        }

        //Getting the balance type
        TicketLogBalanceType ticketLogBalanceType = TicketLogBalanceType.fromValue(balanceData.substring(0, 1));

        // fromValue returning null means the first character matched no known
        // TicketLogBalanceType.
        if (ticketLogBalanceType == null) {
            //Unable to get balance type
            throw new ValidationException(String.valueOf(ErrorCode.VALIDATION_ERROR.getValue()),
                    context.getString(R.string.ralvelio_a920_sdk_internal_error_error_reading_card_balance_type), null);
        }

        //Getting the balance amount
        long balanceInCents = Long.valueOf(balanceData.substring(1));

        //Building response
        GetCardBalanceResponseData response = new GetCardBalanceResponseData();
        // The NSU and timestamp in the result come from the host reply, not from the request.
        response.setNsuTransaction(responseMessage.getNsuTransaction());
        response.setTransactionTimestamp(Long.valueOf(responseMessage.getTransactionTimestamp()));

        response.setType(ticketLogBalanceType);
        response.setAmount(balanceInCents);

        return response;
    }
}
