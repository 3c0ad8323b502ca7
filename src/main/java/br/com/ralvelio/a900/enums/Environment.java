/*
 * Codes production as 1 and test as 2; fromValue matches on getValue and returns null for any
 * other number, including 0.
 */
package br.com.ralvelio.a900.enums;

public enum Environment {
    PRODUCTION(1),
    TEST(2)
    ;

    private final int value;

    Environment(int value) {
        this.value = value;
    }

    public static Environment fromValue(int Value) {
        for (Environment environment : Environment.values()) {
            if (environment.getValue() == Value) {
                return environment;
            }
        }
        return null;
    }

    public int getValue() {
        return value;
    }
}
