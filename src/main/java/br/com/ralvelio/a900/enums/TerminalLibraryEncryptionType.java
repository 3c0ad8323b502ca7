/*
 * Codes encryption modes 0 to 3 for the plain and DUKPT variants of DES and triple DES, with NONE
 * at 99; fromValue returns null for 4 to 98.
 */
package br.com.ralvelio.a900.enums;

public enum TerminalLibraryEncryptionType {
    DES(0),
    TRIPLE_DES(1),
    DUKPT_DES(2),
    DUKPT_TRIPLE_DES(3),
    NONE(99),
    ;

    public final int value;

    TerminalLibraryEncryptionType(int value) {
        this.value = value;
    }

    public static TerminalLibraryEncryptionType fromValue(int value) {
        for (TerminalLibraryEncryptionType terminalLibraryKeyType : TerminalLibraryEncryptionType.values()) {
            if (terminalLibraryKeyType.value == value) {
                return terminalLibraryKeyType;
            }
        }
        return null;
    }
}
