/*
 * Maps acquirers to terminal library codes, RALVELIO being 0; fromValue(0) therefore returns
 * RALVELIO, and unlisted numbers such as 1 return null.
 */
package br.com.ralvelio.a900.enums;

public enum TerminalLibraryAcquirer {
    RALVELIO(0),
    STONE(8),
    ADIQ(21),
    MAXXVAN(52),
    TICKET_LOG(98),
    GOOD_CARD(99),
    ;

    public final int value;

    TerminalLibraryAcquirer(int value) {
        this.value = value;
    }

    public static TerminalLibraryAcquirer fromValue(int value) {
        for (TerminalLibraryAcquirer terminalLibraryAcquirer : TerminalLibraryAcquirer.values()) {
            if (terminalLibraryAcquirer.value == value) {
                return terminalLibraryAcquirer;
            }
        }
        return null;
    }
}
