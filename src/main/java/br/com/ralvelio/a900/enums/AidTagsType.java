/*
 * Numbers four tag groups 1 to 4 by required or optional and first or second generate; value is
 * private and read through getValue, which fromValue matches on, returning null outside 1..4.
 */
package br.com.ralvelio.a900.enums;

public enum AidTagsType {
    REQUIRED_FIRST_GENERATE(1),
    OPTIONAL_FIRST_GENERATE(2),
    REQUIRED_SECOND_GENERATE(3),
    OPTIONAL_SECOND_GENERATE(4);

    private final int value;

    AidTagsType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static AidTagsType fromValue(int Value) {
        for (AidTagsType typeMfe : AidTagsType.values()) {
            if (typeMfe.getValue() == Value) {
                return typeMfe;
            }
        }
        return null;
    }

}
