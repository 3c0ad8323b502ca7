/*
 * Codes QR code operations as COMPRA 1 and CANCELAMENTO 2; fromValue returns null for any other
 * code.
 */
package br.com.ralvelio.a900.enums;

import java.io.Serializable;

/**
 * Serialization stores only the constant name, so the value field is not written.
 */
public enum QrcodeType implements Serializable {
    COMPRA(1),
    CANCELAMENTO(2);

    //   <editor-fold defaultstate="collapsed" desc="Variables, constructors and inicialization">
    public final int value;

    QrcodeType(int value) {
        this.value = value;
    }
    //  </editor-fold>

    public static QrcodeType fromValue(int value) {
        for (QrcodeType qrcodeType : QrcodeType.values()) {
            if (qrcodeType.value == value) {
                return qrcodeType;
            }
        }
        return null;
    }
}
