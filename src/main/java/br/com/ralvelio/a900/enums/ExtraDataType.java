/*
 * Tags extra data as numeric (1) or alphabetic (2); fromValue compares through getValue and
 * returns null for any other code.
 */
package br.com.ralvelio.a900.enums;

public enum ExtraDataType {
    NUMERIC_EXTRA_DATA(1),
    ALPHA_EXTRA_DATA(2),
    ;

    private final int value;

    ExtraDataType(int value) {
        this.value = value;
    }

    public static ExtraDataType fromValue(int Value) {
        for (ExtraDataType typeMfe : ExtraDataType.values()) {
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
