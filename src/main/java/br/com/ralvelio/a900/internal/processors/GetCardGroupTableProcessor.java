/*
 * Resolves the card group table for the card's BIN and proprietary card group identifier,
 * combining it with the BIN general table into a TicketLogCardGroupTable. execute answers from the
 * local database when a card group row already exists. Otherwise it makes sure a BIN general table
 * is stored, downloading it first if needed, and then asks the host for the card group table at
 * that table's version. When the host rejects the request and reports a newer BIN general table
 * version, the stored rows for the BIN are deleted, the BIN general table is downloaded again and
 * the inquiry is retried once. The cardGroupTableInquiryReExecuted flag allows that single retry
 * and tells execute to reload the refreshed BIN general table before storing the result.
 */
package br.com.ralvelio.a900.internal.processors;

import android.content.Context;
import android.os.StrictMode;

import br.com.ralvelio.a900.R;
import br.com.ralvelio.a900.enums.ErrorCode;
import br.com.ralvelio.a900.enums.TicketLogProcessingCode;
import br.com.ralvelio.a900.enums.TicketLogTransactionAdditionalInfo;
import br.com.ralvelio.a900.internal.dataaccess.entities.BinGeneralTableEntity;
import br.com.ralvelio.a900.internal.dataaccess.entities.CardGroupTableEntity;
import br.com.ralvelio.a900.internal.dataaccess.helpers.BinGeneralTableDbHelper;
import br.com.ralvelio.a900.internal.dataaccess.helpers.CardGroupTableDbHelper;
import br.com.ralvelio.a900.internal.exceptions.ValidationException;
import br.com.ralvelio.a900.internal.helpers.DateHelper;
import br.com.ralvelio.a900.internal.helpers.NsuTransactionHelper;
import br.com.ralvelio.a900.internal.helpers.TicketLogTransactionHelper;
import br.com.ralvelio.a900.internal.message.ALEPackage;
import br.com.ralvelio.a900.internal.message.ProtoMessage;
import br.com.ralvelio.a900.internal.message.socket.SwitchSocketClient;
import br.com.ralvelio.a900.internal.models.TicketLogCardGroupTable;
import br.com.ralvelio.a900.vo.CardData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Processor for getting card group table data from the host.
 */
public class GetCardGroupTableProcessor extends BaseProcessor {

    /**
     * Socket timeout in milliseconds (60 seconds), used by both the card group and the BIN general
     * table inquiries.
     */
    private static final int SOCKET_TIMEOUT = 60 * 1000;

    /**
     * Supplies the PAN, BIN, tracks, capture type and card group identifier for both requests and
     * for the database lookups; validateRequestData rejects a null instance and the required
     * fields before any of them is read.
     */
    private CardData cardData;

    /**
     * Allows at most one retry of the card group inquiry per execute call. It is reset at the
     * start of execute, set just before the retry, and read afterwards by execute to decide
     * whether the BIN general table must be reloaded.
     */
    private boolean cardGroupTableInquiryReExecuted;

    public GetCardGroupTableProcessor(Context context,
                                      String terminalSerialNumber,
                                      int softwareVersion,
                                      List<Integer> acquirerIndexKeys,
                                      CardData cardData) {
        // Only stores the arguments; nothing is checked until execute runs validateRequestData.
        super(context, terminalSerialNumber, softwareVersion, acquirerIndexKeys);

        this.cardData = cardData;
    }

    /**
     * Execute the Card Group Table inquiry core
     *
     * @param binGeneralTableVersion Bin General Table Version Number
     * @return CardGroupTableEntity instance
     * @throws Exception
     */
    private CardGroupTableEntity executeCardGroupTableInquiry(final int binGeneralTableVersion) throws Exception {

        // Allow network operations to be done in main thread
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        // The policy is installed on the calling thread and stays in force after this method
        // returns, so the blocking socket call below is not rejected by StrictMode.
        StrictMode.setThreadPolicy(policy);

        // The session from BaseProcessor supplies the acquirer master key index. It is checked
        // before an NSU is requested, so a missing session consumes no NSU.
        if (session == null) {
            throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_session_not_initialized));
        }

        // Generate NSU
        NsuTransactionHelper helper = new NsuTransactionHelper(context);
        // Each pass requests its own NSU, so the retry after a BIN general table refresh goes out
        // with a different NSU from the first attempt.
        int nsuTransactionNumber = helper.getNextNsuTransaction();

        // buildRequestMessage from BaseProcessor provides the common request fields; only the
        // fields specific to this inquiry are set below.
        ProtoMessage requestMessage = buildRequestMessage();

        requestMessage.setNsuTransaction(nsuTransactionNumber);
        requestMessage.setTransactionTimestamp(DateHelper.getCurrentTimestamp());
        requestMessage.setAcquirerMasterKeyIndex(session.getAcquirerMasterKeyIndex());
        // Does not check for null here because validateRequestData has already rejected a missing
        // capture type.
        requestMessage.setCaptureType(cardData.getCaptureType().value);
        requestMessage.setCardNumber(cardData.getPan());
        requestMessage.setProcessingCode(TicketLogProcessingCode.GROUP_CARD_TABLE_INQUIRY.getValue());

        HashMap<TicketLogTransactionAdditionalInfo, String> additionalInfoData = new HashMap<TicketLogTransactionAdditionalInfo, String>();

        additionalInfoData.put(TicketLogTransactionAdditionalInfo.CARD_GROUP_IDENTIFIER, cardData.getProprietaryCardGroupIdentifier());
        // Pads the version to four digits, so version 7 is sent as "0007". StringUtils.leftPad
        // never truncates, so 12345 is sent unchanged as "12345".
        additionalInfoData.put(TicketLogTransactionAdditionalInfo.BIN_GENERAL_TABLE_VERSION, StringUtils.leftPad(String.valueOf(binGeneralTableVersion), 4, "0"));

        // The map is serialized by TicketLogTransactionHelper and carried as bytes in the PIN
        // encryption parameters field. getBytes without an argument uses the platform default
        // charset.
        requestMessage.setPinEncryptionParameters(TicketLogTransactionHelper.generateAdditionalInfo(additionalInfoData).getBytes());

        // Tracks are copied only when they are present and non-empty, so a card without track 1
        // leaves that field unset rather than sending an empty value.
        if (cardData.getTrack1() != null && !cardData.getTrack1().isEmpty()) {
            requestMessage.setTrk1(cardData.getTrack1());
        }

        if (cardData.getTrack2() != null && !cardData.getTrack2().isEmpty()) {
            requestMessage.setTrk2(cardData.getTrack2());
        }

        if (cardData.getTrack3() != null && !cardData.getTrack3().isEmpty()) {
            requestMessage.setTrk3(cardData.getTrack3());
        }

        requestMessage.closeMessage(44);

        // Creates the data package representing the message
        ALEPackage pack = new ALEPackage(context);
        // Wraps the message for transport and sends it with the 60-second timeout. The same
        // ALEPackage instance then unwraps the reply.
        byte[] bufferSend = pack.getPackageToSend(requestMessage.getMessage(), 0);
        byte[] responseData = SwitchSocketClient.getInstance().sendMessage(context, bufferSend, SOCKET_TIMEOUT);

        // Opens the data received from the host into package
        byte[] bufferRecv = pack.getReceivedPackage(responseData);

        // Receives the response message
        ProtoMessage responseMessage = new ProtoMessage(context);

        // A reply that cannot be opened is reported as a validation error before its response code
        // is looked at.
        if (!responseMessage.openMessage(bufferRecv, true)) {
            throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(),
                    context.getString(R.string.ralvelio_a920_sdk_internal_error_opening_message), null);
        }

        // A non-zero response code counts as an outdated BIN general table only when field 110 is
        // present, carries a version, and that version is greater than the one sent. For example,
        // if 3 was sent and the host returns "0005", then 5 > 3 and a refresh follows. If the host
        // returns "0003" or lower, the error goes to throwHostError.
        if (responseMessage.getResponseCode() != 0) {
            // Check if Bin General Table version is outdated.
            boolean updateBinGeneralTableVersion = false;

            if (responseMessage.isFieldActive(110)) {
                String pinEncryptionParameters = new String(responseMessage.getPinEncryptionParameters());

                if (!pinEncryptionParameters.isEmpty()) {
                    HashMap<TicketLogTransactionAdditionalInfo, String> additionalInfoResponseData = TicketLogTransactionHelper.readAdditionalInfo(pinEncryptionParameters);
                    String binGeneralTableVersionString = additionalInfoResponseData.get(TicketLogTransactionAdditionalInfo.BIN_GENERAL_TABLE_VERSION);

                    if (binGeneralTableVersionString != null && !binGeneralTableVersionString.isEmpty()) {
                        // Integer.valueOf throws NumberFormatException on non-numeric text, and
                        // that exception propagates out of execute.
                        int hostBinGeneralTableVersion = Integer.valueOf(binGeneralTableVersionString);

                        if (hostBinGeneralTableVersion > binGeneralTableVersion) {
                            updateBinGeneralTableVersion = true;

                            // Check if the Card Group Table inquiry has already been re-executed
                            if (cardGroupTableInquiryReExecuted) {
                                String errorMessage = context.getString(R.string.ralvelio_a920_sdk_internal_error_bin_general_table_version_invalid_for_card_group_table_inquiry);
                                throw new ValidationException(errorMessage);
                            }
                        }
                    }
                }
            }

            if (updateBinGeneralTableVersion) {
                // Delete Card Group Table data from the database for the given BIN
                CardGroupTableDbHelper cardGroupTableDbHelper = new CardGroupTableDbHelper(context);
                // Stored card group rows for this BIN are deleted together with the BIN general
                // table, so no card group data tied to the old version is left behind.
                cardGroupTableDbHelper.deleteByBin(cardData.getBin());

                // Delete Bin General Table data stored in the database
                BinGeneralTableDbHelper binGeneralTableDbHelper = new BinGeneralTableDbHelper(context);
                // The old BIN general table rows are deleted before the fresh one is inserted, so
                // only the new version remains stored for this BIN.
                binGeneralTableDbHelper.deleteByBin(cardData.getBin());

                // Executes the inquiry and store data on the database
                BinGeneralTableEntity binGeneralTableEntity = executeBinGeneralTableInquiry();

                if (binGeneralTableEntity == null) {
                    throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_error_during_bin_general_table_inquiry));
                }

                // The new table is stored before the retry, so execute can reload it afterwards
                // through selectByBin.
                binGeneralTableDbHelper.insert(binGeneralTableEntity);

                // The flag is set before the recursive call so that the nested call can detect a
                // repeated outdated answer, and so that execute knows its BIN general table entity
                // is stale.
                cardGroupTableInquiryReExecuted = true;

                // Re execute the Card Group Table inquiry after download the new updated Bin General Table data
                return executeCardGroupTableInquiry(binGeneralTableEntity.getVersion());
            } else {
                // If throwHostError returns instead of throwing, null is returned, and execute
                // turns that into the card group inquiry error.
                throwHostError(responseMessage);
                return null;
            }
        }

        // A successful card group reply needs only field 110. Field 126 is not required here,
        // unlike the BIN general table reply.
        validateHostResponseCardGroupTable(responseMessage);

        // Decoded with the platform default charset, matching the getBytes call used for the
        // request.
        String pinEncryptionParameters = new String(responseMessage.getPinEncryptionParameters());

        // Mounts new entity
        CardGroupTableEntity cardGroupTableEntity = new CardGroupTableEntity();

        // BIN and group identifier come from the card data, not from the reply, so the stored row
        // matches the key that execute looks up.
        cardGroupTableEntity.setBin(cardData.getBin());
        cardGroupTableEntity.setCardGroupIdentifier(cardData.getProprietaryCardGroupIdentifier());

        HashMap<TicketLogTransactionAdditionalInfo, String> additionalInfo = TicketLogTransactionHelper.readAdditionalInfo(pinEncryptionParameters);

        // Version and content are set only for keys present in the reply. A missing key leaves the
        // entity's default value in place.
        if (additionalInfo != null) {
            String strCardGroupTableVersion = additionalInfo.get(TicketLogTransactionAdditionalInfo.CARD_GROUP_TABLE_VERSION);
            if (strCardGroupTableVersion != null) {
                // Integer.parseInt throws NumberFormatException on a non-numeric version, and that
                // exception propagates.
                int cardGroupTableVersion = Integer.parseInt(strCardGroupTableVersion);
                cardGroupTableEntity.setVersion(cardGroupTableVersion);
            }

            String cardGroupTableContent = additionalInfo.get(TicketLogTransactionAdditionalInfo.CARD_GROUP_TABLE);
            if (cardGroupTableContent != null) {
                cardGroupTableEntity.setContent(cardGroupTableContent);
            }
        }

        return cardGroupTableEntity;
    }

    /**
     * Validates host's response fields before read.
     *
     * @param responseMessage The proto message. Already validated parameters
     * @throws ValidationException
     */
    private void validateHostResponseBinGeneralTable(ProtoMessage responseMessage) throws Exception {
        // Every missing field is collected first, so one exception names all of them. For example,
        // if both fields are missing, "[110, 126]" is appended to the message.
        List<Integer> missingFields = new ArrayList<Integer>();

        // PinEncryptionParameters
        if (!responseMessage.isFieldActive(110)) {
            missingFields.add(110);
        }

        // GenericData
        if (!responseMessage.isFieldActive(126)) {
            missingFields.add(126);
        }

        // An empty list means both field 110 (PIN encryption parameters) and field 126 (generic
        // data) are present, and the method returns normally.
        if (missingFields.size() > 0) {
            throw new ValidationException(
                    ErrorCode.VALIDATION_ERROR.getStringValue(),
                    context.getString(R.string.ralvelio_a920_sdk_internal_error_required_fields_were_not_returned_host) +
                            Arrays.toString(missingFields.toArray()),
                    null);
        }
    }

    /**
     * Validates host's response fields before read.
     *
     * @param responseMessage The proto message. Already validated parameters
     * @throws ValidationException
     */
    private void validateHostResponseCardGroupTable(ProtoMessage responseMessage) throws Exception {
        // The same pattern as the BIN general table check, but only field 110 is required, because
        // the card group data travels inside the additional info.
        List<Integer> missingFields = new ArrayList<Integer>();

        // PinEncryptionParameters
        if (!responseMessage.isFieldActive(110)) {
            missingFields.add(110);
        }

        // The missing field list, for example "[110]", is appended to the localized message.
        if (missingFields.size() > 0) {
            throw new ValidationException(
                    ErrorCode.VALIDATION_ERROR.getStringValue(),
                    context.getString(R.string.ralvelio_a920_sdk_internal_error_required_fields_were_not_returned_host) +
                            Arrays.toString(missingFields.toArray()),
                    null);
        }
    }

    /**
     * Validate the parameters received to initialize the instance of GetCardGroupTableProcessor request
     *
     * @throws ValidationException
     */
    private void validateRequestData() throws ValidationException {
        // The checks run in order and the first failure throws, so only one problem is reported
        // per call.
        if (terminalSerialNumber == null || terminalSerialNumber.isEmpty()) {
            throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(),
                    context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_serial_number), null);
        }

        // A software version of 0 is treated as not provided.
        if (softwareVersion == 0) {
            throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(),
                    context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_software_version), null);
        }

        if (cardData == null) {
            throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(),
                    context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_card_data), null);
        }

        // The card data null check comes first, so these getters are never called on a null card.
        if (cardData.getPan() == null || cardData.getPan().isEmpty()) {
            throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(),
                    context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_card_number), null);
        }

        if (cardData.getCaptureType() == null) {
            throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(),
                    context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_capture_type), null);
        }

        // The group identifier is required because it is part of the database lookup key and of
        // the request's additional info.
        if (cardData.getProprietaryCardGroupIdentifier() == null || cardData.getProprietaryCardGroupIdentifier().isEmpty()) {
            throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(),
                    context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_card_group_identifier), null);
        }
    }

    /**
     * Execute the inquiry processor
     *
     * @return Ticket Log Card Group Table instance.
     * @throws Exception in case of error
     */
    public TicketLogCardGroupTable execute() throws Exception {
        // Validation runs before any database or network access, so invalid input causes no side
        // effects.
        validateRequestData();

        // Resets the flag so the same processor instance can run execute again with a fresh retry
        // allowance.
        cardGroupTableInquiryReExecuted = false;

        CardGroupTableDbHelper cardGroupTableDbHelper = new CardGroupTableDbHelper(context);
        BinGeneralTableDbHelper binGeneralTableDbHelper = new BinGeneralTableDbHelper(context);

        // Check if Card Group Table data already exists for the given card
        CardGroupTableEntity cardGroupTableEntity = cardGroupTableDbHelper
                .selectByBinAndCardGroupIdentifier(cardData.getBin(), cardData.getProprietaryCardGroupIdentifier());

        // Cache hit: the result is built from stored rows without contacting the host.
        if (cardGroupTableEntity != null) {
            BinGeneralTableEntity binGeneralTableEntity = binGeneralTableDbHelper.selectByBin(cardData.getBin());

            TicketLogCardGroupTable ticketLogCardGroupTable = new TicketLogCardGroupTable();
            ticketLogCardGroupTable.setBin(cardGroupTableEntity.getBin());
            ticketLogCardGroupTable.setCardGroupIdentifier(cardGroupTableEntity.getCardGroupIdentifier());
            ticketLogCardGroupTable.setVersion(cardGroupTableEntity.getVersion());
            ticketLogCardGroupTable.setBinGeneralTableVersion(binGeneralTableEntity.getVersion());
            // getOperations combines the BIN general table content and the card group table
            // content into the operations list.
            ticketLogCardGroupTable.setOperations(TicketLogTransactionHelper.getOperations(binGeneralTableEntity.getContent(), cardGroupTableEntity.getContent()));

            return ticketLogCardGroupTable;
        }

        // Cache miss for the card group table. The BIN general table may still be stored from an
        // earlier card with the same BIN.
        BinGeneralTableEntity binGeneralTableEntity = binGeneralTableDbHelper.selectByBin(cardData.getBin());

        if (binGeneralTableEntity == null) {
            // Executes the Bin General inquiry and store data on the database
            binGeneralTableEntity = executeBinGeneralTableInquiry();

            if (binGeneralTableEntity == null) {
                throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_error_during_bin_general_table_inquiry));
            }

            // Stored immediately, so later calls for this BIN reuse the table and a retry inside
            // the inquiry can delete and replace it.
            binGeneralTableDbHelper.insert(binGeneralTableEntity);
        }

        // Executes the inquiry
        cardGroupTableEntity = executeCardGroupTableInquiry(binGeneralTableEntity.getVersion());

        if (cardGroupTableEntity == null) {
            throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_error_during_card_group_table_inquiry));
        }

        // After a retry, the entity held here describes rows that were deleted, so the replacement
        // is read back to get the current version, id and content.
        if (cardGroupTableInquiryReExecuted) {
            // Bin General Table was refreshed during the inquiry, reload the stored data
            binGeneralTableEntity = binGeneralTableDbHelper.selectByBin(cardData.getBin());
        }

        // Links the card group row to its BIN general table row by id before the card group row is
        // inserted.
        cardGroupTableEntity.setBinGeneralTableId(binGeneralTableEntity.getId());

        // Stores data on the database
        cardGroupTableDbHelper.insert(cardGroupTableEntity);

        // Builds the same result as the cached path, from the entities just stored.
        TicketLogCardGroupTable ticketLogCardGroupTable = new TicketLogCardGroupTable();
        ticketLogCardGroupTable.setBin(cardGroupTableEntity.getBin());
        ticketLogCardGroupTable.setCardGroupIdentifier(cardGroupTableEntity.getCardGroupIdentifier());
        ticketLogCardGroupTable.setVersion(cardGroupTableEntity.getVersion());
        ticketLogCardGroupTable.setBinGeneralTableVersion(binGeneralTableEntity.getVersion());
        ticketLogCardGroupTable.setOperations(TicketLogTransactionHelper.getOperations(binGeneralTableEntity.getContent(), cardGroupTableEntity.getContent()));

        return ticketLogCardGroupTable;
    }

    /**
     * Runs the same request flow as the card group inquiry, but without the additional info map,
     * and with no retry on a non-zero response code. Its result is not stored here; both callers
     * insert it themselves.
     */
    public BinGeneralTableEntity executeBinGeneralTableInquiry() throws Exception {
        // Allow network operations to be done in main thread
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        // The policy is installed on the calling thread so the blocking socket call below is not
        // rejected by StrictMode.
        StrictMode.setThreadPolicy(policy);

        if (session == null) {
            throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_session_not_initialized));
        }

        // Generate NSU
        NsuTransactionHelper helper = new NsuTransactionHelper(context);
        // Takes a separate NSU from the card group inquiry that may follow.
        int nsuTransactionNumber = helper.getNextNsuTransaction();

        ProtoMessage requestMessage = buildRequestMessage();

        requestMessage.setNsuTransaction(nsuTransactionNumber);
        requestMessage.setTransactionTimestamp(DateHelper.getCurrentTimestamp());
        requestMessage.setAcquirerMasterKeyIndex(session.getAcquirerMasterKeyIndex());
        requestMessage.setCaptureType(cardData.getCaptureType().value);
        requestMessage.setCardNumber(cardData.getPan());
        requestMessage.setProcessingCode(TicketLogProcessingCode.GENERAL_BIN_TABLE_INQUIRY.getValue());

        if (cardData.getTrack1() != null && !cardData.getTrack1().isEmpty()) {
            requestMessage.setTrk1(cardData.getTrack1());
        }

        if (cardData.getTrack2() != null && !cardData.getTrack2().isEmpty()) {
            requestMessage.setTrk2(cardData.getTrack2());
        }

        if (cardData.getTrack3() != null && !cardData.getTrack3().isEmpty()) {
            requestMessage.setTrk3(cardData.getTrack3());
        }

        requestMessage.closeMessage(44);

        // Creates the data package representing the message
        ALEPackage pack = new ALEPackage(context);
        byte[] bufferSend = pack.getPackageToSend(requestMessage.getMessage(), 0);
        // Uses the same 60-second timeout as the card group inquiry.
        byte[] bufferRecv = SwitchSocketClient.getInstance().sendMessage(context, bufferSend, SOCKET_TIMEOUT);

        // Opens the data received from the host into package
        byte[] responseData = pack.getReceivedPackage(bufferRecv);

        // Receives the response message
        ProtoMessage responseMessage = new ProtoMessage(context);

        if (!responseMessage.openMessage(responseData, true)) {
            throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(),
                    context.getString(R.string.ralvelio_a920_sdk_internal_error_opening_message), null);
        }

        // Every non-zero code goes to throwHostError. If it returns, execution continues to field
        // validation.
        if (responseMessage.getResponseCode() != 0) {
            throwHostError(responseMessage);
        }

        // Both field 110 (version) and field 126 (table content) must be present before either is
        // read.
        validateHostResponseBinGeneralTable(responseMessage);

        String pinEncryptionParameters = new String(responseMessage.getPinEncryptionParameters());
        // The table content is kept as the raw generic data text, decoded with the platform
        // default charset.
        String genericData = new String(responseMessage.getGenericData());

        // Mounts new entity
        BinGeneralTableEntity binGeneralTableEntity = new BinGeneralTableEntity();

        binGeneralTableEntity.setBin(cardData.getBin());

        HashMap<TicketLogTransactionAdditionalInfo, String> additionalInfo = TicketLogTransactionHelper.readAdditionalInfo(pinEncryptionParameters);

        if (additionalInfo != null) {
            // The version travels in the additional info inside field 110 and is parsed with
            // Integer.parseInt. Non-numeric text throws NumberFormatException.
            String strBinGeneralTableVersion = additionalInfo.get(TicketLogTransactionAdditionalInfo.BIN_GENERAL_TABLE_VERSION);

            if (strBinGeneralTableVersion != null) {
                int binGeneralTableVersion = Integer.parseInt(strBinGeneralTableVersion);
                binGeneralTableEntity.setVersion(binGeneralTableVersion);
            }
        }

        // Content is always set, while the version is set only when the key is present.
        binGeneralTableEntity.setContent(genericData);

        return binGeneralTableEntity;
    }
}
