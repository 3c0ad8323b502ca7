/*
 * Maps acquirers to physical ids for DUKPT keys; the numbers match the data key ids except STONE,
 * which is 2 here instead of 1. fromValue returns null for unlisted numbers.
 */
package br.com.ralvelio.a900.enums;

public enum TerminalAcquirerDukptKeyPhysicalId {
    RALVELIO(47),
    STONE(2),
    ADIQ_PRODUCTION(21),
    ADIQ_TEST(39),
    ;

    public final int value;

    TerminalAcquirerDukptKeyPhysicalId(int value) {
        this.value = value;
    }

    public static TerminalAcquirerDukptKeyPhysicalId fromValue(int value) {
        for (TerminalAcquirerDukptKeyPhysicalId terminalAcquirerDukptKeyPhysicalId : TerminalAcquirerDukptKeyPhysicalId.values()) {
            if (terminalAcquirerDukptKeyPhysicalId.value == value) {
                return terminalAcquirerDukptKeyPhysicalId;
            }
        }
        return null;
    }
}
