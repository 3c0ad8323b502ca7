/*
 * Maps acquirers to physical ids for data keys, with separate ADIQ entries for production (21) and
 * test (39); constants are declared out of numeric order, and fromValue returns null for unlisted
 * numbers.
 */
package br.com.ralvelio.a900.enums;

public enum TerminalAcquirerDataKeyPhysicalId {
    RALVELIO(47),
    STONE(1),
    ADIQ_PRODUCTION(21),
    ADIQ_TEST(39),
    ;

    public final int value;

    TerminalAcquirerDataKeyPhysicalId(int value) {
        this.value = value;
    }

    public static TerminalAcquirerDataKeyPhysicalId fromValue(int value) {
        for (TerminalAcquirerDataKeyPhysicalId terminalAcquirerDataKeyPhysicalId : TerminalAcquirerDataKeyPhysicalId.values()) {
            if (terminalAcquirerDataKeyPhysicalId.value == value) {
                return terminalAcquirerDataKeyPhysicalId;
            }
        }
        return null;
    }
}
