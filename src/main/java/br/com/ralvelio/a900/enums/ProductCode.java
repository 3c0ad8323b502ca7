/*
 * Codes card products, with NONE at 0 and a gap from 5 to 21; fromValue(0) returns NONE rather
 * than null, while unlisted codes such as 5 return null.
 */
package br.com.ralvelio.a900.enums;

public enum ProductCode {
    NONE(0),
    VISA(1),
    VISA_ELECTRON(2),
    MASTERCARD(3),
    MAESTRO(4),
    ELO_CREDIT(22),
    ELO_DEBIT(23),
    HIPERCARD(28)
    ;

    public final int value;

    ProductCode(int value) {
        this.value = value;
    }

    public static ProductCode fromValue(int value) {
        for (ProductCode productCodeNormal : ProductCode.values()) {
            if (productCodeNormal.value == value) {
                return productCodeNormal;
            }
        }
        return null;
    }

}
