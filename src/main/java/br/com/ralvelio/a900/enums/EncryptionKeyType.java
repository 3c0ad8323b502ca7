/*
 * Distinguishes PIN keys (1) from card data keys (2); the code is private and exposed by getValue,
 * which fromValue matches on, returning null for other numbers.
 */
package br.com.ralvelio.a900.enums;

public enum EncryptionKeyType {
    PIN(1),
    CARD_DATA(2),
    ;

    private final int value;

    EncryptionKeyType(int value) {
        this.value = value;
    }

    public static EncryptionKeyType fromValue(int Value) {
        for (EncryptionKeyType typeMfe : EncryptionKeyType.values()) {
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
