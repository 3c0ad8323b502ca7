/*
 * Describes one terminal encryption key entry: the acquirer it belongs to, its algorithm and key
 * type, the key bytes and a KSN with their declared sizes, logical and physical acquirer indexes,
 * and the acquirers of a first and second working key. Every member is a plain accessor, and the
 * class does no encoding, copying or validation. Whatever code fills an instance decides how the
 * size fields relate to the arrays and which enum values are combined.
 */
package br.com.ralvelio.a900.internal.layouts;

import br.com.ralvelio.a900.enums.AcquirerLogicalIndex;
import br.com.ralvelio.a900.enums.AcquirerPhysicalIndex;
import br.com.ralvelio.a900.enums.TerminalEncryptionKeyAlgorithm;
import br.com.ralvelio.a900.enums.TerminalEncryptionKeyType;
import br.com.ralvelio.a900.enums.TerminalLibraryAcquirer;

public class TerminalEncryptionKeyLayout {
    private TerminalLibraryAcquirer acquirer;
    private TerminalEncryptionKeyAlgorithm algorithm;
    private TerminalLibraryAcquirer firstWorkingKeyAcquirer;
    /**
     * The array is held by reference: setKey keeps the caller's array and getKey returns that same
     * array, so writing into either changes this record; it is null until set.
     */
    private byte[] key;
    /**
     * keySize is stored apart from key.length, so a 16-byte array with keySize 8 is kept exactly
     * so and nothing here trims or pads the array.
     */
    private int keySize;
    private TerminalEncryptionKeyType keyType;
    /**
     * Follows the same reference rules as key, and ksnSize is likewise not derived from
     * ksn.length.
     */
    private byte[] ksn;
    private int ksnSize;
    private AcquirerLogicalIndex logicalIndex;
    private AcquirerPhysicalIndex physicalIndex;
    /**
     * The first and second working-key acquirers are independent of acquirer and of each other, so
     * all three may hold the same value or differ.
     */
    private TerminalLibraryAcquirer secondWorkingKeyAcquirer;

    public TerminalLibraryAcquirer getAcquirer() {
        return acquirer;
    }

    public TerminalEncryptionKeyAlgorithm getAlgorithm() {
        return algorithm;
    }

    public TerminalLibraryAcquirer getFirstWorkingKeyAcquirer() {
        return firstWorkingKeyAcquirer;
    }

    public byte[] getKey() {
        return key;
    }

    public int getKeySize() {
        return keySize;
    }

    public TerminalEncryptionKeyType getKeyType() {
        return keyType;
    }

    public byte[] getKsn() {
        return ksn;
    }

    public int getKsnSize() {
        return ksnSize;
    }

    public AcquirerLogicalIndex getLogicalIndex() {
        return logicalIndex;
    }

    public AcquirerPhysicalIndex getPhysicalIndex() {
        return physicalIndex;
    }

    public TerminalLibraryAcquirer getSecondWorkingKeyAcquirer() {
        return secondWorkingKeyAcquirer;
    }

    public void setAcquirer(TerminalLibraryAcquirer value) {
        acquirer = value;
    }

    public void setAlgorithm(TerminalEncryptionKeyAlgorithm value) {
        algorithm = value;
    }

    public void setFirstWorkingKeyAcquirer(TerminalLibraryAcquirer value) {
        firstWorkingKeyAcquirer = value;
    }

    public void setKey(byte[] value) {
        key = value;
    }

    public void setKeySize(int value) {
        keySize = value;
    }

    public void setKeyType(TerminalEncryptionKeyType value) {
        keyType = value;
    }

    public void setKsn(byte[] value) {
        ksn = value;
    }

    public void setKsnSize(int value) {
        ksnSize = value;
    }

    public void setLogicalIndex(AcquirerLogicalIndex value) {
        logicalIndex = value;
    }

    public void setPhysicalIndex(AcquirerPhysicalIndex value) {
        physicalIndex = value;
    }

    public void setSecondWorkingKeyAcquirer(TerminalLibraryAcquirer value) {
        secondWorkingKeyAcquirer = value;
    }

}
