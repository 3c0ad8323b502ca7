/*
 * Provides the shared groundwork for processors that talk to the host. The constructors record the
 * terminal identity and load the terminal tables and the stored session. buildRequestMessage turns
 * that state into a pre-filled ProtoMessage, and the other methods read a decoded response.
 * handleErrorResponse first refreshes the stored encryption keys through storeEncryptionKeys, then
 * throws only for response codes 196 and 197. throwHostError and throwQrcodeFieldError always end
 * by throwing a ValidationException, with a code and description taken from response fields or
 * from HostErrorDescriptionHelper. CancelTransactionProcessor, for example, calls
 * handleErrorResponse before throwHostError.
 */
package br.com.ralvelio.a900.internal.processors;

import android.content.Context;

import br.com.ralvelio.a900.R;
import br.com.ralvelio.a900.enums.Brand;
import br.com.ralvelio.a900.enums.EncryptionKeyType;
import br.com.ralvelio.a900.helpers.HostErrorDescriptionHelper;
import br.com.ralvelio.a900.internal.dataaccess.entities.EncryptionKeysEntity;
import br.com.ralvelio.a900.internal.dataaccess.entities.SessionEntity;
import br.com.ralvelio.a900.internal.dataaccess.helpers.EncryptionKeyDbHelper;
import br.com.ralvelio.a900.internal.dataaccess.helpers.SessionDbHelper;
import br.com.ralvelio.a900.internal.exceptions.ValidationException;
import br.com.ralvelio.a900.internal.helpers.ConversionHelper;
import br.com.ralvelio.a900.internal.helpers.EncryptionKeyHelper;
import br.com.ralvelio.a900.internal.helpers.TerminalTableHelper;
import br.com.ralvelio.a900.internal.helpers.TerminalTableVersionHelper;
import br.com.ralvelio.a900.internal.message.ProtoMessage;
import br.com.ralvelio.a900.internal.models.EncryptionKey;
import br.com.ralvelio.a900.internal.models.TerminalAcquirerTables;

import java.util.List;

class BaseProcessor {
    protected Context context;
    protected String terminalSerialNumber;
    protected int softwareVersion;
    protected List<Integer> acquirerIndexKeys;
    protected List<TerminalAcquirerTables> terminalTables;
    protected SessionEntity session;
    /**
     * Zero means the id is unknown, because buildRequestMessage only writes merchant and channel
     * ids that are greater than zero.
     */
    protected int merchantId;
    protected int channelId;

    /**
     * Takes the merchant and channel ids from the stored session. When selectSession returns null,
     * both stay at 0 and are left out of the request.
     */
    BaseProcessor(Context context, String terminalSerialNumber, int softwareVersion, List<Integer> acquirerIndexKeys) {
        this.context = context;
        this.terminalSerialNumber = terminalSerialNumber;
        this.softwareVersion = softwareVersion;
        this.acquirerIndexKeys = acquirerIndexKeys;

        this.terminalTables = TerminalTableHelper.getAllTables(context);
        SessionDbHelper sessionHelper = new SessionDbHelper(this.context);
        this.session = sessionHelper.selectSession();
        if (this.session != null) {
            this.merchantId = this.session.getMerchantId();
            this.channelId = this.session.getChannelId();
        }
    }

    /**
     * Uses the caller's merchant and channel ids instead of the session's, but still loads the
     * session because buildRequestMessage reads the acquirer id from it.
     */
    BaseProcessor(Context context, String terminalSerialNumber, int softwareVersion, List<Integer> acquirerIndexKeys, int merchantId, int channelId) {
        this.context = context;
        this.terminalSerialNumber = terminalSerialNumber;
        this.softwareVersion = softwareVersion;
        this.acquirerIndexKeys = acquirerIndexKeys;
        this.merchantId = merchantId;
        this.channelId = channelId;

        this.terminalTables = TerminalTableHelper.getAllTables(context);
        SessionDbHelper sessionHelper = new SessionDbHelper(this.context);
        this.session = sessionHelper.selectSession();
    }

    /**
     * Fills only the common header fields; callers add their own transaction fields and close the
     * message. Without a session, acquirer id 0 is used to build the tables version bytes.
     */
    protected ProtoMessage buildRequestMessage() throws Exception {
        int acquirerId = this.session != null ? this.session.getAcquirerId() : 0;

        ProtoMessage protoMessage = new ProtoMessage(this.context);
        protoMessage.setTerminalType(1);
        protoMessage.setTerminalSerialNumber(this.terminalSerialNumber);
        protoMessage.setSoftwareVersion(this.softwareVersion);
        protoMessage.setTablesVersion(TerminalTableVersionHelper.buildByteArray(this.terminalTables, acquirerId));
        if (this.acquirerIndexKeys != null) {
            protoMessage.setAcquirerIndexKeys(ConversionHelper.intListToByteArray(this.acquirerIndexKeys));
        }
        if (this.merchantId > 0) {
            protoMessage.setMerchantId(this.merchantId);
        }
        if (this.channelId > 0) {
            protoMessage.setMerchantChannelId(this.channelId);
        }

        return protoMessage;
    }

    /**
     * Always throws. If field 129 is active and holds at least two ';'-separated parts, the first
     * part becomes the code and the second the description, so "12;Invalid" gives code "12" and
     * description "Invalid", and any further parts are ignored. Otherwise the numeric response
     * code is both the code and the lookup key for HostErrorDescriptionHelper.
     */
    protected void throwQrcodeFieldError(ProtoMessage protoMessageTrn) throws Exception {
        String errorCode = String.valueOf(protoMessageTrn.getResponseCode());
        String errorMessage = null;
        String qrcodeFields = null;
        boolean qrcodeFieldExist = false;
        if (protoMessageTrn.isFieldActive(129) && !protoMessageTrn.getQrcodeFields().isEmpty()) {
            String[] codes = protoMessageTrn.getQrcodeFields().split(";");
            if (codes.length >= 2) {
                qrcodeFieldExist = true;
                errorCode = codes[0];
                errorMessage = codes[1];
                qrcodeFields = errorCode;
            }
        }

        // parseInt runs only on the fallback path, where errorCode still holds the numeric
        // response code, so text from field 129 never reaches it.
        String errorDescription = qrcodeFieldExist ? errorMessage : HostErrorDescriptionHelper.hostErrorCodeToString(this.context, Integer.parseInt(errorCode));

        throw new ValidationException(errorCode, errorDescription, null, true, qrcodeFields, null);
    }

    /**
     * Always throws, choosing the code and text by precedence. A non-empty field 61 replaces the
     * response code and suppresses the looked-up description. A non-empty field 65 then wins as
     * the description. Otherwise field 128 overrides the code with the host rc.
     */
    protected void throwHostError(ProtoMessage protoMessageTrn) throws Exception {
        String errorCode = String.valueOf(protoMessageTrn.getResponseCode());

        String emvTags = null;
        boolean hostValidationError = false;
        String acquirerResponseCode = null;
        if (protoMessageTrn.isFieldActive(61) && !protoMessageTrn.getAcquirerResponseCode().isEmpty()) {
            hostValidationError = true;
            errorCode = protoMessageTrn.getAcquirerResponseCode();
            acquirerResponseCode = protoMessageTrn.getAcquirerResponseCode();

            if (protoMessageTrn.isFieldActive(55)) {
                emvTags = protoMessageTrn.getEmvTags();
            }
        }

        Brand brand = null;
        if (protoMessageTrn.isFieldActive(69) && protoMessageTrn.getBrandCode() > 0) {
            brand = Brand.fromValue(protoMessageTrn.getBrandCode());
        }

        if (protoMessageTrn.isFieldActive(65) && !protoMessageTrn.getAuxiliaryMessage1().isEmpty()) {
            throw new ValidationException(
                    errorCode,
                    protoMessageTrn.getAuxiliaryMessage1(),
                    emvTags,
                    true,
                    acquirerResponseCode,
                    brand);
        }

        // parseInt is reached only when field 61 was absent, so errorCode is still the numeric
        // response code here.
        String errorDescription = hostValidationError ? null : HostErrorDescriptionHelper.hostErrorCodeToString(this.context, Integer.parseInt(errorCode));
        // Example: response code 5 with field 128 holding 51 throws code "51" with the description
        // for 51. If field 61 was also present, the code still becomes "51" but the description
        // passed on stays null.
        if (protoMessageTrn.isFieldActive(128)) {
            errorCode = String.valueOf(protoMessageTrn.getHostRc());
            errorDescription = HostErrorDescriptionHelper.hostErrorCodeToString(this.context, protoMessageTrn.getHostRc());
        }

        throw new ValidationException(
                errorCode,
                hostValidationError ? null : errorDescription,
                emvTags,
                true,
                acquirerResponseCode,
                brand);
    }

    /**
     * Returns true only when fields 110 and 111 are both active and non-null and every key was
     * read and inserted. Any exception is swallowed and reported as false.
     */
    protected boolean storeEncryptionKeys(ProtoMessage protoMessageTrn) {
        try {
            if (!protoMessageTrn.isFieldActive(110) || protoMessageTrn.getPinEncryptionParameters() == null || !protoMessageTrn.isFieldActive(111) || protoMessageTrn.getDataEncryptionParameters() == null)
                return false;

            EncryptionKeyDbHelper encryptionKeyDbHelper = new EncryptionKeyDbHelper(this.context);

            // The whole key table is cleared before the new lists are parsed, so a failure after
            // this point leaves only the keys inserted so far, possibly none.
            encryptionKeyDbHelper.deleteAll();

            // PIN and card-data keys share one table and are told apart by the encryption type
            // each EncryptionKey carries; both loops copy the same attributes.
            List<EncryptionKey> pinEncryptionKeys = EncryptionKeyHelper.readList(EncryptionKeyType.PIN, protoMessageTrn.getPinEncryptionParameters());
            for (EncryptionKey encryptionKey : pinEncryptionKeys) {
                EncryptionKeysEntity encryptionKeysEntity = new EncryptionKeysEntity();
                encryptionKeysEntity.setEncryptionType(encryptionKey.getEncryptionType().value);
                encryptionKeysEntity.setKeyType(encryptionKey.getKeyType().getValue());
                encryptionKeysEntity.setIndex(encryptionKey.getIndex());
                encryptionKeysEntity.setAcquirer(encryptionKey.getTerminalLibraryAcquirer().value);
                encryptionKeysEntity.setSize(encryptionKey.getSize());
                encryptionKeysEntity.setKey(encryptionKey.getKey());
                encryptionKeyDbHelper.insert(encryptionKeysEntity);
            }

            List<EncryptionKey> cardEncryptionKeys = EncryptionKeyHelper.readList(EncryptionKeyType.CARD_DATA, protoMessageTrn.getDataEncryptionParameters());
            for (EncryptionKey encryptionKey : cardEncryptionKeys) {
                EncryptionKeysEntity encryptionKeysEntity = new EncryptionKeysEntity();
                encryptionKeysEntity.setEncryptionType(encryptionKey.getEncryptionType().value);
                encryptionKeysEntity.setKeyType(encryptionKey.getKeyType().getValue());
                encryptionKeysEntity.setIndex(encryptionKey.getIndex());
                encryptionKeysEntity.setAcquirer(encryptionKey.getTerminalLibraryAcquirer().value);
                encryptionKeysEntity.setSize(encryptionKey.getSize());
                encryptionKeysEntity.setKey(encryptionKey.getKey());
                encryptionKeyDbHelper.insert(encryptionKeysEntity);
            }

            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Key storage is attempted for every response, before the code is checked. Codes other than
     * 196 and 197 return here so the caller can continue its own checks.
     */
    protected void handleErrorResponse(ProtoMessage protoMessageTrn) throws Exception {
        boolean keysStored = this.storeEncryptionKeys(protoMessageTrn);

        if (protoMessageTrn.getResponseCode() != 196 &&
                protoMessageTrn.getResponseCode() != 197)
            return;

        String emvTags = null;
        if (protoMessageTrn.isFieldActive(55)) {
            emvTags = protoMessageTrn.getEmvTags();
        }

        // Code 197 asks for the transaction to be redone only if this response's keys were stored.
        // Code 196, or 197 without stored keys, asks for a terminal reset.
        String errorMessage = protoMessageTrn.getResponseCode() == 197 && keysStored ?
                this.context.getString(R.string.ralvelio_a920_sdk_host_error_redo_transaction) :
                this.context.getString(R.string.ralvelio_a920_sdk_host_error_reset_terminal);

        throw new ValidationException(
                String.valueOf(protoMessageTrn.getResponseCode()),
                errorMessage,
                emvTags);
    }
}
