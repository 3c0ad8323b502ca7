/*
 * Holds error codes 997 to 999, declared out of numeric order; getStringValue gives the code as
 * text, so VALIDATION_ERROR yields "998", and fromValue returns null for unknown codes.
 */
package br.com.ralvelio.a900.enums;

public enum ErrorCode {
    VALIDATION_ERROR(998),
    INTERNAL_ERROR(999),
    INTERNET_UNAVAILABLE(997);

    private final int value;

    ErrorCode(int value) {
        this.value = value;
    }

    public static ErrorCode fromValue(int Value) {
        for (ErrorCode errorCode : ErrorCode.values()) {
            if (errorCode.value == Value) {
                return errorCode;
            }
        }
        return null;
    }

    public String getStringValue() {
        return String.valueOf(this.value);
    }

    public int getValue() {
        return value;
    }
}
