/*
 * Runs the terminal logon exchange with the host and stores everything the reply carries. execute
 * checks the constructor inputs, builds one request, sends it through ALEPackage and
 * SwitchSocketClient, then opens and checks the reply. It then reads the reply's fields in a fixed
 * order: encryption keys and terminal keys, then general, transaction, product and payment method
 * parameters, then the session row, acquirer AID and CAPK tables, EMV tag lists, BIN product
 * ranges, the last transaction and extra data. Each part goes to its database helper or to
 * ParametersSingleton. readTableContent splits one acquirer's table text into AID and CAPK rows
 * for that step. The returned LogonResponseData is filled from the stored session, the host
 * timestamp, and the AID and CAPK rows read back from the stored terminal tables.
 */
package br.com.ralvelio.a900.internal.processors;

import android.content.Context;
import android.os.StrictMode;
import android.util.SparseArray;

import br.com.ralvelio.a900.R;
import br.com.ralvelio.a900.enums.AcquirerLogicalIndex;
import br.com.ralvelio.a900.enums.AidTagsType;
import br.com.ralvelio.a900.enums.Brand;
import br.com.ralvelio.a900.enums.CaptureType;
import br.com.ralvelio.a900.enums.EncryptionKeyType;
import br.com.ralvelio.a900.enums.ErrorCode;
import br.com.ralvelio.a900.enums.PaymentMethod;
import br.com.ralvelio.a900.enums.ProductCode;
import br.com.ralvelio.a900.enums.ProductType;
import br.com.ralvelio.a900.enums.TerminalEncryptionKeyType;
import br.com.ralvelio.a900.enums.TerminalLibraryAcquirer;
import br.com.ralvelio.a900.enums.TransactionStatusInquiryResponse;
import br.com.ralvelio.a900.helpers.FormatHelper;
import br.com.ralvelio.a900.helpers.MasterKeyHelper;
import br.com.ralvelio.a900.internal.dataaccess.entities.BinProductEntity;
import br.com.ralvelio.a900.internal.dataaccess.entities.EmvTagsEntity;
import br.com.ralvelio.a900.internal.dataaccess.entities.EncryptionKeysEntity;
import br.com.ralvelio.a900.internal.dataaccess.entities.ExtraDataEntity;
import br.com.ralvelio.a900.internal.dataaccess.entities.LastTransactionEntity;
import br.com.ralvelio.a900.internal.dataaccess.entities.ProductParametersEntity;
import br.com.ralvelio.a900.internal.dataaccess.entities.SessionEntity;
import br.com.ralvelio.a900.internal.dataaccess.entities.TerminalTableEntity;
import br.com.ralvelio.a900.internal.dataaccess.helpers.BinProductDbHelper;
import br.com.ralvelio.a900.internal.dataaccess.helpers.EmvTagsDbHelper;
import br.com.ralvelio.a900.internal.dataaccess.helpers.EncryptionKeyDbHelper;
import br.com.ralvelio.a900.internal.dataaccess.helpers.ExtraDataDbHelper;
import br.com.ralvelio.a900.internal.dataaccess.helpers.LastTransactionDbHelper;
import br.com.ralvelio.a900.internal.dataaccess.helpers.ProductParametersDbHelper;
import br.com.ralvelio.a900.internal.dataaccess.helpers.SessionDbHelper;
import br.com.ralvelio.a900.internal.dataaccess.helpers.TerminalTableDbHelper;
import br.com.ralvelio.a900.internal.exceptions.ValidationException;
import br.com.ralvelio.a900.internal.helpers.AidTableComplementHelper;
import br.com.ralvelio.a900.internal.helpers.ConversionHelper;
import br.com.ralvelio.a900.internal.helpers.DateHelper;
import br.com.ralvelio.a900.internal.helpers.EmvTagsHelper;
import br.com.ralvelio.a900.internal.helpers.EncryptionKeyHelper;
import br.com.ralvelio.a900.internal.helpers.GeneralParametersHelper;
import br.com.ralvelio.a900.internal.helpers.NsuTransactionHelper;
import br.com.ralvelio.a900.internal.helpers.PaymentMethodParametersHelper;
import br.com.ralvelio.a900.internal.helpers.ProductParametersHelper;
import br.com.ralvelio.a900.internal.helpers.SessionHelper;
import br.com.ralvelio.a900.internal.helpers.TerminalTableHelper;
import br.com.ralvelio.a900.internal.helpers.TerminalTableVersionHelper;
import br.com.ralvelio.a900.internal.helpers.TransactionParametersHelper;
import br.com.ralvelio.a900.internal.helpers.TripleDESHelper;
import br.com.ralvelio.a900.internal.layouts.BinProductLayout;
import br.com.ralvelio.a900.internal.layouts.ExtraDataLayout;
import br.com.ralvelio.a900.internal.layouts.TerminalEncryptionKeyLayout;
import br.com.ralvelio.a900.internal.layouts.TransactionLayout;
import br.com.ralvelio.a900.internal.layouts.readers.BinProductLayoutReader;
import br.com.ralvelio.a900.internal.layouts.readers.ExtraDataLayoutReader;
import br.com.ralvelio.a900.internal.layouts.readers.TerminalEncryptionKeyLayoutReader;
import br.com.ralvelio.a900.internal.layouts.readers.TransactionLayoutReader;
import br.com.ralvelio.a900.internal.message.ALEPackage;
import br.com.ralvelio.a900.internal.message.ProtoMessage;
import br.com.ralvelio.a900.internal.message.socket.SwitchSocketClient;
import br.com.ralvelio.a900.internal.models.EmvTags;
import br.com.ralvelio.a900.internal.models.EncryptionKey;
import br.com.ralvelio.a900.internal.models.GeneralParameters;
import br.com.ralvelio.a900.internal.models.PaymentMethodParameters;
import br.com.ralvelio.a900.internal.models.TerminalAcquirerTables;
import br.com.ralvelio.a900.internal.models.TransactionParameters;
import br.com.ralvelio.a900.internal.singletons.ParametersSingleton;
import br.com.ralvelio.a900.singletons.SharedPreferencesSingleton;
import br.com.ralvelio.a900.util.HexUtil;
import br.com.ralvelio.a900.vo.response.LogonResponseData;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Class responsible for executing logon on API.
 * It allows obtaining the terminal initialization parameters.
 */
public class LogonProcessor extends BaseProcessor {

    // region FIELDS
    private static final int SOCKET_TIMEOUT = 60000;

    /**
     * Channel name stored in the session row and copied into the response; validateRequestData
     * rejects null or empty.
     */
    private String channelName;
    /**
     * Merchant name stored in the session row and copied into the response; validateRequestData
     * rejects null or empty.
     */
    private String merchantName;
    /**
     * Optional password; it is added to the request only when non-null and non-empty, and is never
     * validated.
     */
    private String merchantPassword;
    // endregion

    // region CONSTRUCTORS
    /**
     * Constructor to be used with the application context.
     *
     * @param context Application context.
     * @param terminalSerialNumber Terminal serial number.
     * @param softwareVersion Software version.
     * @param acquirerIndexKeys Acquirer index keys.
     * @param merchantId Merchant ID.
     * @param merchantName Merchant name.
     * @param channelId Channel ID.
     */
    public LogonProcessor(Context context,
                          String terminalSerialNumber,
                          int softwareVersion,
                          List<Integer> acquirerIndexKeys,
                          int merchantId,
                          String merchantName,
                          int channelId,
                          String channelName,
                          String merchantPassword) {
        // The base class keeps the shared inputs that execute and validateRequestData read through
        // this: context, serial number, software version, acquirer index keys, merchant and
        // channel IDs.
        super(context, terminalSerialNumber, softwareVersion, acquirerIndexKeys, merchantId, channelId);

        // Only the three values the base constructor does not take are kept here; nothing is
        // checked until execute calls validateRequestData.
        this.merchantName = merchantName;
        this.channelName = channelName;
        this.merchantPassword = merchantPassword;
    }
    // endregion

    // region METHODS
    private String[] readTableContent(String terminalTable) {
        // Slot 0 receives the concatenated AID rows and slot 1 the concatenated CAPK rows; execute
        // reads both slots by position.
        String[] tables = new String[2];

        // Matching rows are appended back to back with their length prefixes intact, so each
        // result stays in the same self-delimiting row format as the input.
        StringBuilder aidTable = new StringBuilder();
        StringBuilder capkTable = new StringBuilder();

        try {
            // Input that is null or at most five characters long skips parsing and yields two
            // empty strings, not null.
            if (terminalTable != null && terminalTable.length() > 5) {
                int counter = 0;

                do {
                    // Each row starts with a three-digit decimal length that counts the whole row,
                    // prefix included, so the next row begins exactly size characters later.
                    int size = Integer.valueOf(terminalTable.substring(counter, counter + 3));
                    int newCounter = counter + size;
                    String row = terminalTable.substring(counter, newCounter);
                    // The character right after the length prefix selects the table. For example,
                    // "0071ABC0062XY" gives "0071ABC" (size 7, id 1, AID) and then "0062XY" (size
                    // 6, id 2, CAPK), which ends exactly at length 13.
                    String id = row.substring(3, 4);

                    // Rows whose id is neither "1" nor "2" are skipped but still advance the
                    // counter.
                    if (id.equals("1")) {
                        aidTable.append(row);
                    } else if (id.equals("2")) {
                        capkTable.append(row);
                    }

                    // The loop ends only when the counter reaches or passes the text length, so
                    // every row's declared size must line up with the real text.
                    counter = newCounter;
                } while (counter < terminalTable.length());
            }

            tables[0] = aidTable.toString();
            tables[1] = capkTable.toString();
        } catch (Exception e) {
            // A non-numeric length prefix, or a size that runs past the end of the text, throws
            // inside substring or valueOf. It is caught here and the whole result becomes null,
            // not a partial split.
            tables = null;
        }

        return tables;
    }

    /**
     * Validate authentication request data.
     *
     * @throws ValidationException Validation exception.
     */
    private void validateRequestData() throws ValidationException {
        // Checks run in a fixed order and the first failure throws, so the caller sees only one
        // missing field at a time. The numeric fields treat zero as missing.
        if (this.terminalSerialNumber == null || this.terminalSerialNumber.isEmpty()) {
            throw new ValidationException(
                    ErrorCode.VALIDATION_ERROR.getStringValue(),
                    context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_serial_number),
                    null);
        } else if (this.softwareVersion == 0) {
            // Software version zero is the only rejected value; negative versions pass.
            throw new ValidationException(
                    ErrorCode.VALIDATION_ERROR.getStringValue(),
                    context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_software_version),
                    null);
        } else if (this.merchantId == 0) {
            // Merchant ID zero counts as missing, just as channel ID does below.
            throw new ValidationException(
                    ErrorCode.VALIDATION_ERROR.getStringValue(),
                    context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_merchant_id),
                    null);
        } else if (this.merchantName == null || this.merchantName.isEmpty()) {
            throw new ValidationException(
                    ErrorCode.VALIDATION_ERROR.getStringValue(),
                    context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_merchant_name),
                    null);
        } else if (this.channelId == 0) {
            throw new ValidationException(
                    ErrorCode.VALIDATION_ERROR.getStringValue(),
                    context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_channel_id),
                    null);
        } else if (this.channelName == null || this.channelName.isEmpty()) {
            // Channel name is the last check. The password is intentionally absent from this list
            // because it is optional.
            throw new ValidationException(
                    ErrorCode.VALIDATION_ERROR.getStringValue(),
                    context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_channel_name),
                    null);
        }
    }

    /**
     * Validate TLV response data.
     *
     * @param message Message.
     * @throws Exception Validation exception.
     */
    private void validateResponse(ProtoMessage message) throws Exception {
        // Unlike validateRequestData, this gathers every missing field before throwing, so one
        // error lists all absent field numbers in the bracketed form Arrays.toString produces,
        // e.g. "[9, 105]".
        List<Integer> fieldsMissing = new ArrayList<>();

        // merchant data
        if (!message.isFieldActive(33)) {
            fieldsMissing.add(33);
        }
        // acquirer code
        if (!message.isFieldActive(9)) {
            fieldsMissing.add(9);
        }
        // host timestamp
        if (!message.isFieldActive(29)) {
            fieldsMissing.add(29);
        }
        // Fields 105 and 110 are required alongside the commented ones above, although execute
        // never reads them by number.
        if (!message.isFieldActive(105)) {
            fieldsMissing.add(105);
        }
        if (!message.isFieldActive(110)) {
            fieldsMissing.add(110);
        }
        // tables version
        if (!message.isFieldActive(15)) {
            fieldsMissing.add(15);
        }

        // Only presence is checked here; the content of each field is parsed later in execute, and
        // parse failures there raise their own errors.
        if (fieldsMissing.size() > 0) {
            throw new ValidationException(
                    ErrorCode.VALIDATION_ERROR.getStringValue(),
                    context.getString(R.string.ralvelio_a920_sdk_internal_error_required_fields_were_not_returned_host) + Arrays.toString(fieldsMissing.toArray()),
                    null);
        }
    }

    /**
     * Execute logon on API.
     *
     * @return Returns the logon response data.
     * @throws Exception Validation exception.
     */
    public LogonResponseData execute() throws Exception {
        // Filled in as execute runs: setTerminalKeysUpdated can be set while terminal keys are
        // written, and the remaining fields are set after the AID and CAPK checks.
        LogonResponseData logonResponse = new LogonResponseData();

        ProtoMessage requestMessage;
        ProtoMessage responseMessage;
        ALEPackage pkg;
        byte[] messageToSend;
        byte[] messageReceived;

        List<EncryptionKey> encryptionKeyList = new ArrayList<>();
        EncryptionKeysEntity encryptionKeysEntity;
        EncryptionKeyDbHelper encryptionKeyDbHelper;
        // Stays zero unless the field 26 branch or the PIN key search below assigns it; zero is
        // then stored in the session row.
        int acquirerMasterKeyIndex = 0;

        List<TerminalAcquirerTables> terminalAcquirerTables;
        TerminalTableDbHelper terminalTableDbHelper;

        // Holds the product parameters row whose product code and type are both NONE; it stays
        // null when no such row exists, and then the general parameters keep their defaults.
        ProductParametersEntity productParametersEntity = null;
        ProductParametersDbHelper productParametersDbHelper;

        int nsuTransaction;
        NsuTransactionHelper nsuTransactionHelper;
        // Created up front so the response can read its getters at the end even when merchant data
        // is absent and the session block never fills it.
        SessionEntity sessionEntity = new SessionEntity();
        SessionDbHelper sessionDbHelper;

        // Runs before any network or storage work, so invalid input leaves the stored state
        // untouched.
        this.validateRequestData();

        // When the restart flag is set, all stored terminal tables are dropped and the in-memory
        // list is emptied. The stale-acquirer cleanup later then finds nothing to delete, and only
        // tables from this reply are stored.
        if (SharedPreferencesSingleton.getInstance().getBoolean(this.context, "ralvelio_a900_terminal_restart_needed", false)) {
            // clear stored terminal tables
            terminalTableDbHelper = new TerminalTableDbHelper(this.context);
            terminalTableDbHelper.deleteAll();

            this.terminalTables = new ArrayList<>();
        }

        // permitAll turns off every StrictMode thread check for the current thread, which lets the
        // blocking socket call below run on whichever thread calls execute.
        StrictMode.ThreadPolicy tp = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(tp);

        nsuTransactionHelper = new NsuTransactionHelper(this.context);
        // The next terminal NSU is taken from NsuTransactionHelper before the message is built and
        // is then set on the request.
        nsuTransaction = nsuTransactionHelper.getNextNsuTransaction();

        requestMessage = this.buildRequestMessage();

        requestMessage.setNsuTransaction(nsuTransaction);
        requestMessage.setTransactionTimestamp(DateHelper.getCurrentTimestamp());
        // The current session, possibly null on first logon, is formatted by SessionHelper and
        // reported to the host as the last merchant logged on this terminal.
        requestMessage.setLastMerchantLoggedTerminal(SessionHelper.getSessionDataFormatted(this.session));
        if (this.merchantPassword != null && !this.merchantPassword.isEmpty()) {
            requestMessage.setMerchantPassword(this.merchantPassword.getBytes());
        }

        // Every setter above must run before closeMessage, because getMessage on the next step
        // reads the closed message.
        requestMessage.closeMessage(1);

        pkg = new ALEPackage(this.context);
        // The request bytes are wrapped into the ALE package frame. The same pkg instance later
        // unwraps the reply, so both directions go through one ALEPackage.
        messageToSend = pkg.getPackageToSend(requestMessage.getMessage(), 0);

        SwitchSocketClient socketClient = SwitchSocketClient.getInstance();
        // sendMessage blocks until the host replies or SOCKET_TIMEOUT passes; the raw reply is
        // then unwrapped by the same package object.
        messageReceived = socketClient.sendMessage(this.context, messageToSend, SOCKET_TIMEOUT);
        messageReceived = pkg.getReceivedPackage(messageReceived);

        responseMessage = new ProtoMessage(this.context);
        // openMessage returning false means the reply could not be parsed, which becomes a
        // validation error before any field is read.
        if (!responseMessage.openMessage(messageReceived, true))
            throw new ValidationException(
                    ErrorCode.VALIDATION_ERROR.getStringValue(),
                    this.context.getString(R.string.ralvelio_a920_sdk_internal_error_opening_message),
                    null);

        // A nonzero response code is passed to throwHostError before the field checks, so host
        // refusals surface as host errors rather than as missing fields.
        if (responseMessage.getResponseCode() != 0)
            this.throwHostError(responseMessage);

        // From here the required fields 33, 9, 29, 105, 110 and 15 are known to be present.
        this.validateResponse(responseMessage);

        // The restart flag is cleared only after the reply has opened and validated, so a failed
        // logon keeps it set and the next attempt drops the stored tables again.
        SharedPreferencesSingleton.getInstance().remove(this.context, "ralvelio_a900_terminal_restart_needed");

        // PIN keys are optional and added first, so encryptionKeyList holds PIN keys before card
        // data keys, in the order the reply lists them.
        if (responseMessage.getPinEncryptionParameters() != null)
            encryptionKeyList.addAll(EncryptionKeyHelper.readList(EncryptionKeyType.PIN, responseMessage.getPinEncryptionParameters()));
        // Card data keys are mandatory: without field 111 and its content the method throws here,
        // before the stored key table is cleared on the following lines.
        if (responseMessage.isFieldActive(111) && responseMessage.getDataEncryptionParameters() != null)
            encryptionKeyList.addAll(EncryptionKeyHelper.readList(EncryptionKeyType.CARD_DATA, responseMessage.getDataEncryptionParameters()));
        else
            throw new ValidationException(
                    ErrorCode.VALIDATION_ERROR.getStringValue(),
                    this.context.getString(R.string.ralvelio_a920_sdk_internal_error_invalid_encryption_key_card_data),
                    null);

        encryptionKeyDbHelper = new EncryptionKeyDbHelper(this.context);
        // Every stored encryption key is replaced by the keys read from this reply; if both lists
        // are empty the table ends up empty.
        encryptionKeyDbHelper.deleteAll();

        if (encryptionKeyList.size() > 0) {
            for (EncryptionKey key : encryptionKeyList) {
                encryptionKeysEntity = new EncryptionKeysEntity();
                // Each enum is stored as its numeric value, and the raw key string is kept as
                // received.
                encryptionKeysEntity.setEncryptionType(key.getEncryptionType().value);
                encryptionKeysEntity.setKeyType(key.getKeyType().getValue());
                encryptionKeysEntity.setIndex(key.getIndex());
                encryptionKeysEntity.setAcquirer(key.getTerminalLibraryAcquirer().value);
                encryptionKeysEntity.setSize(key.getSize());
                encryptionKeysEntity.setKey(key.getKey());

                encryptionKeyDbHelper.insert(encryptionKeysEntity);
            }
        }

        // Field 23 carries terminal keys encrypted under a transport key; only TIK and TDK entries
        // are processed, and other key types are ignored.
        if (responseMessage.isFieldActive(23) && responseMessage.getTemporaryKeys() != null) {
            TerminalEncryptionKeyLayoutReader encryptionKeyLayoutReader = new TerminalEncryptionKeyLayoutReader(this.context);
            List<TerminalEncryptionKeyLayout> terminalEncryptionKey = encryptionKeyLayoutReader.readList(responseMessage.getTemporaryKeys());

            for (TerminalEncryptionKeyLayout tdk : terminalEncryptionKey) {
                if (tdk.getKeyType() == TerminalEncryptionKeyType.TIK || tdk.getKeyType() == TerminalEncryptionKeyType.TDK) {
                    String firstKey = null;
                    String secondKey = null;
                    String key = null;

                    // Only card data keys are searched. A key whose acquirer matches the first
                    // working key acquirer fills firstKey, else a match on the second fills
                    // secondKey. A later match overwrites an earlier one.
                    for (EncryptionKey encryptionKey : encryptionKeyList) {
                        if (encryptionKey.getKeyType() == EncryptionKeyType.CARD_DATA) {
                            if (encryptionKey.getTerminalLibraryAcquirer() == tdk.getFirstWorkingKeyAcquirer()) {
                                firstKey = encryptionKey.getKey();
                            } else if (encryptionKey.getTerminalLibraryAcquirer() == tdk.getSecondWorkingKeyAcquirer()) {
                                secondKey = encryptionKey.getKey();
                            }
                        }
                    }

                    // When either working key is not found this terminal key is skipped silently
                    // and terminalKeysUpdated stays as it was.
                    if (firstKey != null && secondKey != null) {
                        // the transport key is built from the first half of one working key and the second half of the other
                        firstKey = firstKey.substring(0, firstKey.length()/2);
                        // With two 32-character hex keys, characters 0-15 of the first and 16-31
                        // of the second join into a new 32-character key, which is then converted
                        // to bytes for TripleDESHelper.
                        secondKey = secondKey.substring(secondKey.length()/2);
                        key = firstKey + secondKey;

                        // The decrypted bytes are written to the physical key slot given by the
                        // entry's physical index value, cast to a byte.
                        byte[] decryptedTdk = TripleDESHelper.decrypt(HexUtil.hexStringToByteArray(key), tdk.getKey());
                        byte index = (byte) tdk.getPhysicalIndex().value;

                        if (tdk.getKeyType() == TerminalEncryptionKeyType.TIK) {
                            // A TIK is written as a DUKPT key together with its KSN, while a TDK
                            // is written as a master key; both use the same decrypted bytes and
                            // index.
                            MasterKeyHelper.writeDukpt(this.context, index, decryptedTdk, tdk.getKsn());
                        } else if (tdk.getKeyType() == TerminalEncryptionKeyType.TDK) {
                            MasterKeyHelper.writeMasterKeyTmk(this.context, index, decryptedTdk);
                        }

                        // One successfully written key is enough to mark the response as updated,
                        // even if other entries were skipped.
                        logonResponse.setTerminalKeysUpdated(true);
                    }
                }
            }

            if (logonResponse.isTerminalKeysUpdated()) {
                // The key indexes are refreshed from the terminal after writing, so the field 26
                // membership check further down sees any slot just written.
                this.acquirerIndexKeys = MasterKeyHelper.getTerminalAcquirerIndexes(this.context);
            }
        }

        // Defaults are used when field 114 is absent, and this model still receives product, and
        // extra data values later before it is stored at the end.
        GeneralParameters generalParametersModel = new GeneralParameters();

        if (responseMessage.isFieldActive(114)) {
            // A present but unreadable field 114 throws, unlike absent fields, which keep the
            // defaults.
            generalParametersModel = GeneralParametersHelper.read(responseMessage.getGeneralParameters1());
            if (generalParametersModel == null)
                throw new ValidationException(
                        ErrorCode.VALIDATION_ERROR.getStringValue(),
                        this.context.getString(R.string.ralvelio_a920_sdk_internal_error_reading_general_parameters),
                        null);
        }

        List<TransactionParameters> transactionParametersList;

        // Transaction parameters replace the ones held by ParametersSingleton only when field 59
        // is present and non-null; otherwise the previous ones stay.
        if (responseMessage.isFieldActive(59) && responseMessage.getTransactionParameters() != null) {
            transactionParametersList = TransactionParametersHelper.readList(responseMessage.getTransactionParameters());
            if (transactionParametersList == null)
                throw new ValidationException(
                        ErrorCode.VALIDATION_ERROR.getStringValue(),
                        this.context.getString(R.string.ralvelio_a920_sdk_internal_error_reading_transaction_parameters),
                        null);

            ParametersSingleton.getInstance().setTransactionParameters(this.context, transactionParametersList);
        }

        productParametersDbHelper = new ProductParametersDbHelper(this.context);

        if (responseMessage.isFieldActive(112) && responseMessage.getProductParameters() != null) {
            // Stored product parameters are cleared only when field 112 brings a new list. A null
            // list from the helper after that clearing leaves the table empty, and no default row
            // is found.
            productParametersDbHelper.deleteAll();

            List<ProductParametersEntity> productParametersEntityList = ProductParametersHelper.readList(responseMessage.getProductParameters());
            if (productParametersEntityList != null) {
                for (ProductParametersEntity entity : productParametersEntityList) {
                    productParametersDbHelper.insert(entity);

                    // The row with both product code and type NONE is taken as the default; if
                    // several match, the last one in the list wins.
                    if (entity.getProductCode() == ProductCode.NONE.value && entity.getProductType() == ProductType.NONE.value)
                        productParametersEntity = entity;
                }
            }
        } else {
            // Without field 112 the previously stored default row is looked up by code alone and
            // may be null on first logon.
            productParametersEntity = productParametersDbHelper.selectByCode((short) ProductCode.NONE.value);
        }

        if (productParametersEntity != null) {
            generalParametersModel.setManualEntryAllowed(productParametersEntity.isManualEntryAllowed());
            generalParametersModel.setEmvChipAllowed(productParametersEntity.isEmvChipAllowed());
            generalParametersModel.setMagneticFallbackAllowed(productParametersEntity.isMagneticFallbackAllowed());
            generalParametersModel.setManualFallbackAllowed(productParametersEntity.isManualFallbackAllowed());
            generalParametersModel.setManualEntryTransactionRequestsCVV2(productParametersEntity.isManualEntryRequestsCVV());
            // Magnetic and EMV chip transactions both take their CVV2 flag from the one combined
            // entity flag.
            generalParametersModel.setMagneticTransactionRequestsCVV2(productParametersEntity.isEmvChipAndMagneticStripeRequestCVV());
            generalParametersModel.setEmvChipTransactionRequestsCVV2(productParametersEntity.isEmvChipAndMagneticStripeRequestCVV());
            generalParametersModel.setNonexistentOrUnreadableCVVAllowed(productParametersEntity.isNonexistentOrUnreadableCVVAllowed());
            generalParametersModel.setContactlessMaximumAmountWithoutPassword(productParametersEntity.getContactlessMaximumAmountWithoutPassword());
        }

        PaymentMethodParameters paymentMethodParameters;

        // Payment method parameters are read only when field 16 is active and its byte array is
        // not empty; a parse failure throws.
        if (responseMessage.isFieldActive(16) && responseMessage.getPaymentMethodList().length > 0) {
            paymentMethodParameters = PaymentMethodParametersHelper.read(responseMessage.getPaymentMethodList());
            if (paymentMethodParameters == null)
                throw new ValidationException(
                        ErrorCode.VALIDATION_ERROR.getStringValue(),
                        this.context.getString(R.string.ralvelio_a920_sdk_internal_error_reading_payment_method_parameters),
                        null);

            ParametersSingleton.getInstance().setPaymentMethodParameters(this.context, paymentMethodParameters);
        }

        /*
         * Obtaining the acquirer index key
         */
        int acquirerCode = responseMessage.getAcquirerCode();

        // When field 26 names the specific logical index compared here, that index must be among
        // the terminal's acquirer key indexes or the logon fails.
        if (responseMessage.isFieldActive(26) &&
                responseMessage.getAcquirerMasterKeyIndex() == AcquirerLogicalIndex.RALVELIO.value) {

            if (!this.acquirerIndexKeys.contains(responseMessage.getAcquirerMasterKeyIndex()))
                throw new ValidationException(
                        ErrorCode.VALIDATION_ERROR.getStringValue(),
                        this.context.getString(R.string.ralvelio_a920_sdk_internal_error_reading_acquirer_master_key_index),
                        null);

            acquirerMasterKeyIndex = responseMessage.getAcquirerMasterKeyIndex();
        } else {
            // Otherwise the index of the first PIN key whose acquirer matches the reply's acquirer
            // code is used, and acquirerMasterKeyIndex stays zero when none matches.
            for (EncryptionKey key : encryptionKeyList) {
                if (key.getKeyType() == EncryptionKeyType.PIN &&
                        key.getTerminalLibraryAcquirer() == TerminalLibraryAcquirer.fromValue(acquirerCode)) {
                    acquirerMasterKeyIndex = key.getIndex();
                    break;
                }
            }
        }

        if (responseMessage.isFieldActive(33) && responseMessage.getMerchantData() != null) {
            // The reply's merchant data is a semicolon-separated list. String.split drops trailing
            // empty strings, so "x;a;b;c;;" yields four parts, not six.
            String[] merchantData = responseMessage.getMerchantData().split(";");

            // The session table holds a single row with ID 1, and this entity overwrites it
            // entirely.
            sessionEntity.setId(1);
            sessionEntity.setMerchantId(this.merchantId);
            sessionEntity.setMerchantName(this.merchantName);
            sessionEntity.setChannelId(this.channelId);
            sessionEntity.setChannelName(this.channelName);
            sessionEntity.setAcquirerId(acquirerCode);
            sessionEntity.setAcquirerMasterKeyIndex(acquirerMasterKeyIndex);
            sessionEntity.setEmvTagsById(responseMessage.isEmvTagsListByAid());
            // Without field 95 the cancellation password check is turned off, not left at its
            // earlier value.
            if (responseMessage.isFieldActive(95))
                sessionEntity.setValidateCancellationPassword(responseMessage.isValidateCancellationPassword());
            else
                sessionEntity.setValidateCancellationPassword(false);

            // Part 0 is never read. Four parts fill tax ID, address and city, and nine or more
            // parts add acquirer terminal and merchant IDs, category code, country initials and
            // currency code; counts in between fill only the first three.
            if (merchantData.length >= 4) {
                sessionEntity.setCpfCnpj(merchantData[1]); //cpfCnpj
                sessionEntity.setAddress(merchantData[2]); //merchantAddress
                sessionEntity.setCity(merchantData[3]); //merchantCity

                if (merchantData.length >= 9) {
                    sessionEntity.setAcquirerTerminalId(merchantData[4]);
                    sessionEntity.setAcquirerMerchantId(merchantData[5]);
                    sessionEntity.setMerchantCategoryCode(merchantData[6]);
                    sessionEntity.setCountryInitials(merchantData[7]);
                    sessionEntity.setCurrencyCode(merchantData[8]);
                }
            }

            sessionDbHelper = new SessionDbHelper(this.context);
            // The session loaded at construction decides between insert and update: null means no
            // row exists yet.
            if (this.session == null)
                sessionDbHelper.insert(sessionEntity);
            else
                sessionDbHelper.update(sessionEntity);
        }

        // Field 15 is guaranteed present by validateResponse, but a null parse result still throws
        // here.
        terminalAcquirerTables = TerminalTableVersionHelper.getVersionsFromByteArray(responseMessage.getTablesVersion());
        if (terminalAcquirerTables == null)
            throw new ValidationException(
                    ErrorCode.VALIDATION_ERROR.getStringValue(),
                    this.context.getString(R.string.ralvelio_a920_sdk_internal_error_error_reading_acquirer_tables_version),
                    null);

        terminalTableDbHelper = new TerminalTableDbHelper(this.context);

        List<Integer> acquirerIdList = new ArrayList<>();
        for (TerminalAcquirerTables value : terminalAcquirerTables) {
            acquirerIdList.add(value.getAcquirerId());
        }
        // Stored tables of acquirers that were known before but are missing from this reply's
        // version list are deleted; tables of acquirers that are still listed stay until replaced
        // below.
        for (TerminalAcquirerTables value : this.terminalTables) {
            if (!acquirerIdList.contains(value.getAcquirerId())) {
                terminalTableDbHelper.deleteByAcquirerId(value.getAcquirerId());
            }
        }

        if (responseMessage.isFieldActive(62) && responseMessage.getAcquirerTables() != null) {
            EmvTagsDbHelper emvTagsDbHelper = new EmvTagsDbHelper(this.context);
            // All EMV tag lists are cleared whenever field 62 brings acquirer tables, and then
            // refilled from fields 106 to 109.
            emvTagsDbHelper.deleteAll();

            // One entity object is reused for every insert; all four fields are reset before each
            // insert.
            EmvTagsEntity emvTagsEntity = new EmvTagsEntity();

            if (responseMessage.isFieldActive(106)) {
                List<EmvTags> emvTagsList = EmvTagsHelper.readList(responseMessage.getRequiredEmvTagsListFirstGenerate());
                for (EmvTags emvTag : emvTagsList) {
                    // The lookup by AID index, acquirer and tag type skips duplicate entries
                    // within the same list, because the table was just emptied.
                    if (emvTagsDbHelper.selectByAidIndexAndType(emvTag.getIndex(), emvTag.getAcquirerId(), AidTagsType.REQUIRED_FIRST_GENERATE.getValue()) == null) {
                        emvTagsEntity.setAidIndex(emvTag.getIndex());
                        emvTagsEntity.setAcquirerId(emvTag.getAcquirerId());
                        emvTagsEntity.setTagsType(AidTagsType.REQUIRED_FIRST_GENERATE.getValue());
                        emvTagsEntity.setTags(emvTag.getTags());

                        emvTagsDbHelper.insert(emvTagsEntity);
                    }
                }
            }
            // Same fill as field 106, for the optional tags of the first generate.
            if (responseMessage.isFieldActive(107)) {
                List<EmvTags> emvTagsList = EmvTagsHelper.readList(responseMessage.getOptionalEmvTagsListFirstGenerate());
                for (EmvTags emvTag : emvTagsList) {
                    if (emvTagsDbHelper.selectByAidIndexAndType(emvTag.getIndex(), emvTag.getAcquirerId(), AidTagsType.OPTIONAL_FIRST_GENERATE.getValue()) == null) {
                        emvTagsEntity.setAidIndex(emvTag.getIndex());
                        emvTagsEntity.setAcquirerId(emvTag.getAcquirerId());
                        emvTagsEntity.setTagsType(AidTagsType.OPTIONAL_FIRST_GENERATE.getValue());
                        emvTagsEntity.setTags(emvTag.getTags());

                        emvTagsDbHelper.insert(emvTagsEntity);
                    }
                }
            }
            // Same fill, for the required tags of the second generate.
            if (responseMessage.isFieldActive(108)) {
                List<EmvTags> emvTagsList = EmvTagsHelper.readList(responseMessage.getRequiredEmvTagsListSecondGenerate());
                for (EmvTags emvTag : emvTagsList) {
                    if (emvTagsDbHelper.selectByAidIndexAndType(emvTag.getIndex(), emvTag.getAcquirerId(), AidTagsType.REQUIRED_SECOND_GENERATE.getValue()) == null) {
                        emvTagsEntity.setAidIndex(emvTag.getIndex());
                        emvTagsEntity.setAcquirerId(emvTag.getAcquirerId());
                        emvTagsEntity.setTagsType(AidTagsType.REQUIRED_SECOND_GENERATE.getValue());
                        emvTagsEntity.setTags(emvTag.getTags());

                        emvTagsDbHelper.insert(emvTagsEntity);
                    }
                }
            }
            // Same fill, for the optional tags of the second generate.
            if (responseMessage.isFieldActive(109)) {
                List<EmvTags> emvTagsList = EmvTagsHelper.readList(responseMessage.getOptionalEmvTagsListSecondGenerate());
                for (EmvTags emvTag : emvTagsList) {
                    if (emvTagsDbHelper.selectByAidIndexAndType(emvTag.getIndex(), emvTag.getAcquirerId(), AidTagsType.OPTIONAL_SECOND_GENERATE.getValue()) == null) {
                        emvTagsEntity.setAidIndex(emvTag.getIndex());
                        emvTagsEntity.setAcquirerId(emvTag.getAcquirerId());
                        emvTagsEntity.setTagsType(AidTagsType.OPTIONAL_SECOND_GENERATE.getValue());
                        emvTagsEntity.setTags(emvTag.getTags());

                        emvTagsDbHelper.insert(emvTagsEntity);
                    }
                }
            }

            // The AID complement tables are stored only inside this field 62 branch and only when
            // field 27 is present with content.
            if (responseMessage.isFieldActive(27) && responseMessage.getAidTableComplement() != null) {
                new AidTableComplementHelper(this.context).storeAidComplementTables(responseMessage.getAidTableComplement());
            }

            // The acquirer table bytes are decoded as UTF-8 text and split per acquirer ID into a
            // SparseArray; a null result throws.
            SparseArray<String> acquirersTables = TerminalTableHelper.getAcquirersTablesContent(new String(responseMessage.getAcquirerTables(), StandardCharsets.UTF_8), acquirerCode);

            if (acquirersTables == null)
                throw new ValidationException(
                        ErrorCode.VALIDATION_ERROR.getStringValue(),
                        this.context.getString(R.string.ralvelio_a920_sdk_internal_error_error_reading_acquirer_tables),
                        null);

            // Every acquirer from the version list is stored first, so acquirers without table
            // content still get their version saved.
            for (TerminalAcquirerTables terminalAcquirerTable : terminalAcquirerTables) {
                TerminalTableHelper.storeTables(this.context, terminalAcquirerTable);
            }

            TerminalAcquirerTables terminalActiveAcquirerTable;
            String acquirerTable;
            String[] tables;
            // Each entry's key is an acquirer ID, and content for an acquirer missing from the
            // version list is ignored.
            for (int i = 0; i < acquirersTables.size(); i++) {
                int key = acquirersTables.keyAt(i);
                acquirerTable = acquirersTables.valueAt(i);

                terminalActiveAcquirerTable = null;
                for (TerminalAcquirerTables terminalAcquirerTables1 : terminalAcquirerTables) {
                    if (terminalAcquirerTables1.getAcquirerId() == key) {
                        terminalActiveAcquirerTable = terminalAcquirerTables1;
                        break;
                    }
                }

                if (terminalActiveAcquirerTable != null) {
                    // The content is split into AID and CAPK rows, and the acquirer's entry is
                    // stored again with both filled in.
                    tables = this.readTableContent(acquirerTable);

                    terminalActiveAcquirerTable.setAidContent(tables[0]);
                    terminalActiveAcquirerTable.setCapkContent(tables[1]);

                    TerminalTableHelper.storeTables(this.context, terminalActiveAcquirerTable);
                }
            }
        }

        List<String> aids = new ArrayList<>();
        List<String> capks = new ArrayList<>();
        // The AID and CAPK rows come from every stored table, not just this reply's, so a logon
        // without field 62 still succeeds from previously stored tables.
        List<TerminalTableEntity> terminalTablesEntityList = terminalTableDbHelper.selectAll();
        for (TerminalTableEntity terminalTable : terminalTablesEntityList) {
            // Table index 1 supplies AID rows and index 4 supplies CAPK rows; stored tables with
            // other indexes are not read here.
            if (terminalTable.getTableIndex() == 1) {
                List<String> aidArray = TerminalTableHelper.getRowsFromTableData(terminalTable.getContent());
                if (aidArray != null)
                    aids.addAll(aidArray);
            } else if (terminalTable.getTableIndex() == 4) {
                List<String> aidArray = TerminalTableHelper.getRowsFromTableData(terminalTable.getContent());
                if (aidArray != null)
                    capks.addAll(aidArray);
            }
        }

        // A terminal with no AID rows, or with no CAPK rows below, cannot finish logon; by this
        // point keys, parameters, session and tables have already been stored.
        if (aids.size() == 0)
            throw new ValidationException(
                    ErrorCode.VALIDATION_ERROR.getStringValue(),
                    this.context.getString(R.string.ralvelio_a920_sdk_internal_error_error_obtaining_aid_rows),
                    null);

        if (capks.size() == 0)
            throw new ValidationException(
                    ErrorCode.VALIDATION_ERROR.getStringValue(),
                    this.context.getString(R.string.ralvelio_a920_sdk_internal_error_error_obtaining_capk_rows),
                    null);

        // Merchant and channel values are read back from the session entity, so the address and
        // tax ID fields are set only when merchant data had at least four parts.
        logonResponse.setMerchantId(sessionEntity.getMerchantId());
        logonResponse.setMerchantName(sessionEntity.getMerchantName());
        logonResponse.setMerchantCpfCnpj(sessionEntity.getCpfCnpj());
        logonResponse.setMerchantAddress(sessionEntity.getAddress());
        logonResponse.setMerchantCity(sessionEntity.getCity());
        logonResponse.setChannelId(sessionEntity.getChannelId());
        logonResponse.setChannelName(sessionEntity.getChannelName());
        // The host timestamp, guaranteed by field 29, is converted by FormatHelper into a long.
        logonResponse.setHostTimestamp(FormatHelper.getLongFromHostTimestampFormat(responseMessage.getHostTimestamp()));
        logonResponse.setAcquirerId(acquirerCode);
        logonResponse.setAidRows(aids);
        logonResponse.setCapkRows(capks);

        if (responseMessage.isFieldActive(116) && responseMessage.getProductBinList().length > 0) {
            BinProductLayoutReader binProductLayoutReader = new BinProductLayoutReader(this.context);
            List<BinProductLayout> binProductList = binProductLayoutReader.readList(responseMessage.getProductBinList());

            // BIN range IDs are assigned 1, 2, 3... in reply order after the table is cleared, so
            // they restart on each logon.
            int binRangeId = 1;
            BinProductEntity binRangeEntity;
            BinProductDbHelper binRangeDbHelper = new BinProductDbHelper(this.context);
            binRangeDbHelper.deleteAll();

            for (BinProductLayout binRange : binProductList) {
                binRangeEntity = new BinProductEntity();
                binRangeEntity.setId(binRangeId);
                binRangeEntity.setBinRangeStart(binRange.getBinRangeStart());
                binRangeEntity.setBinRangeEnd(binRange.getBinRangeEnd());
                binRangeEntity.setBrand(binRange.getBrand());

                // A BIN range without products keeps the entity's default product list.
                if (binRange.getProductList() != null && binRange.getProductList().size() > 0) {
                    StringBuilder products = new StringBuilder();
                    for (short product : binRange.getProductList()) {
                        products.append(String.valueOf(product));
                        products.append(",");
                    }
                    String productListString = products.toString();
                    // The loop leaves a trailing comma, so products 3 and 7 build "3,7," and
                    // cutting the last character gives "3,7".
                    productListString = productListString.substring(0, productListString.length() - 1);
                    binRangeEntity.setProductList(productListString);
                }

                binRangeDbHelper.insert(binRangeEntity);

                binRangeId++;
            }
        }

        if (responseMessage.isFieldActive(126) && responseMessage.getGenericData().length > 0) {
            TransactionLayoutReader transactionLayoutReader = new TransactionLayoutReader(this.context);
            List<TransactionLayout> transactionList = transactionLayoutReader.readList(responseMessage.getGenericData());

            if (transactionList != null && transactionList.size() > 0) {
                // Only the first transaction in the list is kept; it always goes into row ID 1.
                TransactionLayout transaction = transactionList.get(0);
                LastTransactionEntity lastTransactionEntity = new LastTransactionEntity();
                lastTransactionEntity.setId(1);
                lastTransactionEntity.setTerminalTimestamp(transaction.getTerminalTimestamp());
                lastTransactionEntity.setHostTimestamp(transaction.getHostTimestamp());
                lastTransactionEntity.setHostTimestampCancellation(transaction.getHostCancellationTimestamp());
                lastTransactionEntity.setNsuRalvelio(transaction.getNsuBridge());
                lastTransactionEntity.setAmount(transaction.getAmount());
                lastTransactionEntity.setAmountCancellation(transaction.getAmountCancellation());
                lastTransactionEntity.setNsuTerminal(transaction.getNsuTerminal());
                lastTransactionEntity.setNsuTerminalCancellation(transaction.getNsuCancellationTerminal());
                lastTransactionEntity.setNsuHost(transaction.getNsuHost());
                lastTransactionEntity.setNsuHostCancellation(transaction.getNsuCancellationHost());
                lastTransactionEntity.setNsuAcquirer(transaction.getNsuAcquirer());
                lastTransactionEntity.setNsuAcquirerCancellation(transaction.getNsuCancellationAcquirer());
                lastTransactionEntity.setAuthorizationCode(transaction.getAuthorizationCode());
                lastTransactionEntity.setAuthorizationCodeCancellation(transaction.getAuthorizationCodeCancellation());
                lastTransactionEntity.setCardNumber(transaction.getCardNumber());
                lastTransactionEntity.setCardName(transaction.getCardName());
                lastTransactionEntity.setAid(transaction.getAid());
                lastTransactionEntity.setApplicationName(transaction.getApplicationName());
                lastTransactionEntity.setExtraData(transaction.getExtraData());
                // Byte fields are widened by ConversionHelper before being turned into enums, and
                // the ARQC bytes are stored as hex text.
                lastTransactionEntity.setTotalInstallments(ConversionHelper.byteToInt(transaction.getTotalInstallments()));
                lastTransactionEntity.setPaymentMethod(PaymentMethod.fromValue(ConversionHelper.byteToInt(transaction.getPaymentMethod())));
                lastTransactionEntity.setBrand(Brand.fromValue(ConversionHelper.byteToInt(transaction.getBrand())));
                lastTransactionEntity.setStatus(TransactionStatusInquiryResponse.fromValue(ConversionHelper.byteToInt(transaction.getStatus())));
                lastTransactionEntity.setCaptureType(CaptureType.fromValue(ConversionHelper.byteToInt(transaction.getCaptureType())));
                lastTransactionEntity.setCapturedTransaction(transaction.isCapturedTransaction());
                lastTransactionEntity.setTransactionWithChip(transaction.isTransactionWithChip());
                lastTransactionEntity.setTransactionWithSignature(transaction.isTransactionWithSignature());
                lastTransactionEntity.setPinCaptured(transaction.isPinCaptured());
                lastTransactionEntity.setArqc(ConversionHelper.byteArrayToHex(transaction.getArqc()));
                lastTransactionEntity.setPreAuthorizationExpirationDate(transaction.getPreAuthorizationExpirationDate());
                lastTransactionEntity.setAuthCodePreAuthorizationConfirmation(transaction.getAuthCodePreAuthorizationConfirmation());
                lastTransactionEntity.setNsuPreAuthorizationConfirmationAcquirer(transaction.getNsuPreAuthorizationConfirmationAcquirer());
                lastTransactionEntity.setOriginalAmount(transaction.getOriginalAmount());
                lastTransactionEntity.setPreAuthorizationConfirmationTimestamp(transaction.getPreAuthorizationConfirmationTimestamp());
                lastTransactionEntity.setCustomerReceipt(transaction.getCustomerReceipt());
                lastTransactionEntity.setMerchantReceipt(transaction.getMerchantReceipt());
                lastTransactionEntity.setBillPaymentPaymentNSU(transaction.getBillPaymentPaymentNSU());
                lastTransactionEntity.setBillPaymentTypeableLine(transaction.getBillPaymentTypeableLine());
                lastTransactionEntity.setBillPaymentAuthentication(transaction.getBillPaymentAuthentication());
                lastTransactionEntity.setBillPaymentEffectiveDate(transaction.getBillPaymentEffectiveDate());
                lastTransactionEntity.setBillPaymentReceiptAccessUrl(transaction.getBillPaymentReceiptAccessUrl());
                lastTransactionEntity.setBillPaymentReceiptAccessProtocol(transaction.getBillPaymentReceiptAccessProtocol());

                LastTransactionDbHelper lastTransactionDbHelper = new LastTransactionDbHelper(this.context);
                // An existing last transaction row is updated in place, and otherwise a new one is
                // inserted.
                if (lastTransactionDbHelper.selectLastTransaction() != null) {
                    lastTransactionDbHelper.update(lastTransactionEntity);
                } else {
                    lastTransactionDbHelper.insert(lastTransactionEntity);
                }
            }
        }

        ExtraDataDbHelper extraDataDbHelper = new ExtraDataDbHelper(this.context);
        // Extra data is cleared on every logon, so a reply without field 70 removes any earlier
        // extra data definition.
        extraDataDbHelper.deleteAll();

        if (responseMessage.isFieldActive(70)) {
            // Field 70 carries one extra data definition; its presence also turns on sending extra
            // data in the general parameters.
            generalParametersModel.setSendExtraData(true);

            ExtraDataLayoutReader extraDataLayoutReader = new ExtraDataLayoutReader(this.context);
            ExtraDataLayout extraDataLayout = extraDataLayoutReader.getExtraData(responseMessage.getExtraDataInformation());
            ExtraDataEntity extraDataEntity = new ExtraDataEntity();
            extraDataEntity.setFieldType(extraDataLayout.getType().getValue());
            extraDataEntity.setFieldSize(extraDataLayout.getFieldSize());
            extraDataEntity.setSubtitle(extraDataLayout.getSubtitle());
            extraDataEntity.setTitle(extraDataLayout.getTitle());
            new ExtraDataDbHelper(this.context).insert(extraDataEntity);
        } else {
            generalParametersModel.setSendExtraData(false);
        }

        // General parameters are stored last, after every other part of the reply has been saved
        // and every check above has passed.
        ParametersSingleton.getInstance().setGeneralParameters(this.context, generalParametersModel);

        return logonResponse;
    }
    // endregion
}
