/*
 * Holds a single constant, RALVELIO with index 47; fromValue returns it for 47 and null for every
 * other number, so callers must handle null.
 */
package br.com.ralvelio.a900.enums;

public enum AcquirerPhysicalIndex {
    RALVELIO(47),
    ;

    public final int value;

    AcquirerPhysicalIndex(int value) {
        this.value = value;
    }

    public static AcquirerPhysicalIndex fromValue(int value) {
        for (AcquirerPhysicalIndex acquirerPhysicalIndex : AcquirerPhysicalIndex.values()) {
            if (acquirerPhysicalIndex.value == value) {
                return acquirerPhysicalIndex;
            }
        }
        return null;
    }
}
