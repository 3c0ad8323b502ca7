/*
 * Codes key algorithms as DES 0 and TRIPLE_DES 1; fromValue matches through getValue, so
 * fromValue(0) returns DES rather than null, and any other number returns null.
 */
package br.com.ralvelio.a900.enums;

public enum TerminalEncryptionKeyAlgorithm {
    DES(0),
    TRIPLE_DES(1),
    ;

    private final int value;

    TerminalEncryptionKeyAlgorithm(int value) {
        this.value = value;
    }

    public static TerminalEncryptionKeyAlgorithm fromValue(int Value) {
        for (TerminalEncryptionKeyAlgorithm typeMfe : TerminalEncryptionKeyAlgorithm.values()) {
            if (typeMfe.getValue() == Value) {
                return typeMfe;
            }
        }
        return null;
    }

    public int getValue() {
        return value;
    }
}
