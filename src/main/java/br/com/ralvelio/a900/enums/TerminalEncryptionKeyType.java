/*
 * Codes key types as single bytes; fromValue takes a byte, and the comparison widens both sides to
 * int, returning null for unlisted bytes such as 6.
 */
package br.com.ralvelio.a900.enums;

public enum TerminalEncryptionKeyType {
    TLK((byte) 1),
    TMK((byte) 2),
    TPK((byte) 3),
    TAK((byte) 4),
    TDK((byte) 5),
    TRK((byte) 7),
    TIK((byte) 0x10),
    TAESK((byte) 0x20)
    ;

    private final byte value;

    TerminalEncryptionKeyType(byte value) {
        this.value = value;
    }

    public static TerminalEncryptionKeyType fromValue(byte Value) {
        for (TerminalEncryptionKeyType typeMfe : TerminalEncryptionKeyType.values()) {
            if (typeMfe.getValue() == Value) {
                return typeMfe;
            }
        }
        return null;
    }

    /**
     * Widens the stored byte to int; every code here is positive, so no sign extension occurs,
     * e.g. TIK gives 16.
     */
    public int getValue() {
        return value;
    }
}
