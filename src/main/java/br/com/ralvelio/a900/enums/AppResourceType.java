/*
 * Codes resource kinds 1 to 4; fromValue scans values() in declaration order and returns the
 * matching constant, or null for any other code.
 */
package br.com.ralvelio.a900.enums;

public enum AppResourceType {
    IMAGE(1),
    MULTI_RESOLUTION_IMAGE(2),
    STRINGS(3),
    COLORS(4),
    ;

    public final int value;

    AppResourceType(int value) {
        this.value = value;
    }

    public static AppResourceType fromValue(int value) {
        for (AppResourceType appResourceType : AppResourceType.values()) {
            if (appResourceType.value == value) {
                return appResourceType;
            }
        }
        return null;
    }
}
