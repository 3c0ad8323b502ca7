/*
 * Has one category, CARD_WITHDRAW with code 254; fromValue returns it only for 254 and null for
 * every other number.
 */
package br.com.ralvelio.a900.enums;

public enum BinProductCategory {
    CARD_WITHDRAW(254),
    ;

    public final int value;

    BinProductCategory(int value) {
        this.value = value;
    }

    public static BinProductCategory fromValue(int value) {
        for (BinProductCategory binProductCategory : BinProductCategory.values()) {
            if (binProductCategory.value == value) {
                return binProductCategory;
            }
        }
        return null;
    }
}
