/*
 * Maps acquirers to fixed integer indexes; fromValue finds the constant by linear search over
 * values(), returning null for an unknown index such as 0.
 */
package br.com.ralvelio.a900.enums;

public enum AcquirerLogicalIndex {
    STONE(16),
    ADIQ(21),
    RALVELIO(24),
    ;

    public final int value;

    AcquirerLogicalIndex(int value) {
        this.value = value;
    }

    public static AcquirerLogicalIndex fromValue(int value) {
        for (AcquirerLogicalIndex acquirerLogicalIndex : AcquirerLogicalIndex.values()) {
            if (acquirerLogicalIndex.value == value) {
                return acquirerLogicalIndex;
            }
        }
        return null;
    }
}
