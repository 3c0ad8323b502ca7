/*
 * Codes product type as NONE 0, CREDIT 1 or DEBIT 2; fromValue returns NONE for 0 and null for any
 * other unknown code.
 */
package br.com.ralvelio.a900.enums;

public enum ProductType {
    NONE(0),
    CREDIT(1),
    DEBIT(2),
    ;

    public final int value;

    ProductType(int value) {
        this.value = value;
    }

    public static ProductType fromValue(int value) {
        for (ProductType productType : ProductType.values()) {
            if (productType.value == value) {
                return productType;
            }
        }
        return null;
    }
}
