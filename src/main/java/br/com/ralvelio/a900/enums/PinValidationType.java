/*
 * Codes how the cardholder PIN was checked, from 0 for offline validation to 3 for NO_CVM;
 * fromValue returns null for any other number.
 */
package br.com.ralvelio.a900.enums;

public enum PinValidationType {
    OFFLINE_VALIDATION(0),
    ONLINE_VALIDATION(1),
    PIN_NOT_CAPTURED(2),
    NO_CVM(3),
    ;

    public final int value;

    PinValidationType(int value) {
        this.value = value;
    }

    public static PinValidationType fromValue(int value) {
        for (PinValidationType pinValidationType : PinValidationType.values()) {
            if (pinValidationType.value == value) {
                return pinValidationType;
            }
        }
        return null;
    }
}
