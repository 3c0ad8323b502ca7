/*
 * Codes table kinds AID 1, BIN 2, BRAND 3 and CAPK 4; fromValue scans in order and returns null
 * outside 1..4.
 */
package br.com.ralvelio.a900.enums;

public enum TerminalTableType {
    AID(1),
    BIN(2),
    BRAND(3),
    CAPK(4);

    public final int value;

    TerminalTableType(int value) {
        this.value = value;
    }

    public static TerminalTableType fromValue(int value) {
        for (TerminalTableType terminalTableType : TerminalTableType.values()) {
            if (terminalTableType.value == value) {
                return terminalTableType;
            }
        }
        return null;
    }
}
