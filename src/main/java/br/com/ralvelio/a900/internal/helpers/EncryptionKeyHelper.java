/*
 * Looks up stored encryption keys and returns them as EncryptionKey models, and parses binary
 * key-table responses into lists of keys. Both getters first map an AcquirerLogicalIndex to a
 * TerminalLibraryAcquirer. They then query EncryptionKeyDbHelper using the numeric values of the
 * key type, the acquirer and the encryption type. When no row matches, they return null.
 * getByAcquirerAndKeyType takes the table index from the stored row, while getByTypeAndIndex
 * filters on an index that the caller supplies.
 */
package br.com.ralvelio.a900.internal.helpers;

import android.content.Context;

import br.com.ralvelio.a900.enums.AcquirerLogicalIndex;
import br.com.ralvelio.a900.enums.EncryptionKeyType;
import br.com.ralvelio.a900.enums.TerminalLibraryAcquirer;
import br.com.ralvelio.a900.enums.TerminalLibraryEncryptionType;
import br.com.ralvelio.a900.internal.dataaccess.entities.EncryptionKeysEntity;
import br.com.ralvelio.a900.internal.dataaccess.helpers.EncryptionKeyDbHelper;
import br.com.ralvelio.a900.internal.models.EncryptionKey;
import br.com.ralvelio.a900.util.HexUtil;

import java.util.ArrayList;
import java.util.List;

public class EncryptionKeyHelper {

    public static EncryptionKey getByAcquirerAndKeyType(Context context, EncryptionKeyType encryptionKeyType, AcquirerLogicalIndex logicalIndex, TerminalLibraryEncryptionType encryptionType) {

        TerminalLibraryAcquirer acquirer;
        // ADIQ, STONE and RALVELIO map by name. Any other logical index is resolved through
        // fromValue using the same numeric value.
        switch (logicalIndex) {

            case ADIQ:
                acquirer = TerminalLibraryAcquirer.ADIQ;
                break;

            case STONE:
                acquirer = TerminalLibraryAcquirer.STONE;
                break;

            case RALVELIO:
                acquirer = TerminalLibraryAcquirer.RALVELIO;
                break;

            default:
                acquirer = TerminalLibraryAcquirer.fromValue(logicalIndex.value);
                break;
        }

        EncryptionKeyDbHelper encryptionKeyDbHelper = new EncryptionKeyDbHelper(context);
        // The query has no index filter, so the table index in the result comes from whichever row
        // the database helper returns.
        EncryptionKeysEntity encryptionKeysEntity = encryptionKeyDbHelper.selectByAcquirerAndKeyType(encryptionKeyType.getValue(), acquirer.value, encryptionType.value);

        if (encryptionKeysEntity != null) {

            EncryptionKey encryptionKey = new EncryptionKey();

            encryptionKey.setTerminalLibraryAcquirer(acquirer);
            encryptionKey.setEncryptionType(encryptionType);
            // The index is copied from the row because the caller did not supply one.
            encryptionKey.setIndex(encryptionKeysEntity.getIndex());
            encryptionKey.setKeyType(encryptionKeyType);
            encryptionKey.setKey(encryptionKeysEntity.getKey());
            encryptionKey.setSize(encryptionKeysEntity.getSize());

            return encryptionKey;
        }

        return null;
    }

    public static EncryptionKey getByTypeAndIndex(Context context, EncryptionKeyType encryptionKeyType, AcquirerLogicalIndex logicalIndex, TerminalLibraryEncryptionType encryptionType, int index) {

        TerminalLibraryAcquirer acquirer;
        // This uses the same acquirer mapping as getByAcquirerAndKeyType.
        switch (logicalIndex) {

            case ADIQ:
                acquirer = TerminalLibraryAcquirer.ADIQ;
                break;

            case STONE:
                acquirer = TerminalLibraryAcquirer.STONE;
                break;

            case RALVELIO:
                acquirer = TerminalLibraryAcquirer.RALVELIO;
                break;

            default:
                acquirer = TerminalLibraryAcquirer.fromValue(logicalIndex.value);
                break;
        }

        EncryptionKeyDbHelper encryptionKeyDbHelper = new EncryptionKeyDbHelper(context);
        // The extra index argument narrows the lookup to one key table slot.
        EncryptionKeysEntity encryptionKeysEntity = encryptionKeyDbHelper.selectByTableIndex(encryptionKeyType.getValue(), acquirer.value, encryptionType.value, index);

        if (encryptionKeysEntity != null) {

            EncryptionKey encryptionKey = new EncryptionKey();

            encryptionKey.setTerminalLibraryAcquirer(acquirer);
            encryptionKey.setEncryptionType(encryptionType);
            // The caller's index is used here, and it is the same value the query matched on.
            encryptionKey.setIndex(index);
            encryptionKey.setKeyType(encryptionKeyType);
            encryptionKey.setKey(encryptionKeysEntity.getKey());
            encryptionKey.setSize(encryptionKeysEntity.getSize());

            return encryptionKey;
        }

        return null;
    }

    /**
     * The key type is not part of the payload. The caller supplies it, and it is stamped on every
     * parsed entry.
     */
    public static List<EncryptionKey> readList(EncryptionKeyType encryptionKeyType, byte[] responseData) {

        List<EncryptionKey> encryptionKeys;

        if ((responseData == null))
            return null;

        encryptionKeys = new ArrayList<EncryptionKey>();

        // The do-while parses one entry before checking the length, so a non-null payload must
        // contain at least one complete entry.
        int currentPosition = 0;

        // Read entries.
        do {

            // EncryptionKey entry data.
            // [0] => Acquirer
            // [1] => Encryption Type
            // [2] => Encryption Key Table Index
            // [3] => Encryption Key Size
            // [4] => Encryption Key

            int value;

            // Example entry: 01 02 05 02 AB CD gives acquirer fromValue(1), encryption type
            // fromValue(2), table index 5, size 2 and key "ABCD". The next entry starts right
            // after CD.
            value = ConversionHelper.byteToInt(responseData[currentPosition]);
            TerminalLibraryAcquirer acquirer = TerminalLibraryAcquirer.fromValue(value);
            currentPosition++; // Acquirer

            value = ConversionHelper.byteToInt(responseData[currentPosition]);
            TerminalLibraryEncryptionType encryptionType = TerminalLibraryEncryptionType.fromValue(value);
            currentPosition++; // Encryption Type

            value = ConversionHelper.byteToInt(responseData[currentPosition]);
            int encryptionKeyTableIndex = value;
            currentPosition++; // Encryption Key Table Index

            value = ConversionHelper.byteToInt(responseData[currentPosition]);
            int encryptionKeySize = value;
            currentPosition++; // Encryption Key Size

            // Read encryption key data.
            byte[] encryptionKeyData = ConversionHelper.getPartFromByteArray(responseData, currentPosition, encryptionKeySize);
            // The size counts bytes, so the stored hex key has twice that many characters. The
            // recorded size stays the byte count.
            currentPosition += encryptionKeySize; // Encryption Key

            EncryptionKey encryptionKey = new EncryptionKey();
            encryptionKey.setKeyType(encryptionKeyType);
            encryptionKey.setTerminalLibraryAcquirer(acquirer);
            encryptionKey.setEncryptionType(encryptionType);
            encryptionKey.setIndex(encryptionKeyTableIndex);
            encryptionKey.setSize(encryptionKeySize);
            encryptionKey.setKey(HexUtil.byteArrayToHex(encryptionKeyData));

            encryptionKeys.add(encryptionKey);

        } while (currentPosition < responseData.length);

        // Returns the encryption keys.
        return encryptionKeys;
    }
}
