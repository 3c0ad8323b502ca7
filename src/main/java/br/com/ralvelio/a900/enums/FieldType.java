/*
 * Codes field data types from FT_SHORT at 1 to FT_BOOLEAN at 7; value is public and also returned
 * by getValue, which fromValue uses, yielding null outside 1..7.
 */
package br.com.ralvelio.a900.enums;

public enum FieldType {
    FT_SHORT(1),
    FT_INTEGER(2),
    FT_LONG(3),
    FT_STRING(4),
    FT_BYTE(5),
    FT_BYTEARRAY(6),
    FT_BOOLEAN(7);

    public final int value;

    FieldType(int value) {
        this.value = value;
    }

    public static FieldType fromValue(int Value) {
        for (FieldType typeMfe : FieldType.values()) {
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
