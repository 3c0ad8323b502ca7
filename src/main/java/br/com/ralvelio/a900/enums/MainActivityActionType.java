/*
 * Lists the actions the main activity can start, each coded 1 to 11, plus ERROR at 99. fromValue
 * returns null for 12 to 98 and any other unlisted number, so an unknown code yields null rather
 * than ERROR.
 */
package br.com.ralvelio.a900.enums;

import java.io.Serializable;

/**
 * Enum constants are serialized by name only, so the value field is not part of the serialized
 * form.
 */
public enum MainActivityActionType implements Serializable {
    START_SALE(1),
    START_SALE_GETTING_TRANSACTION_AMOUNT_FIRST(2),
    START_DYNAMIC_SALE_TICKET_LOG(3),
    START_WITHDRAWAL(4),
    START_VOID_SALE(5),
    START_CONFIRM_PRE_AUTHORIZATION(6),
    START_GETTING_TRANSACTIONS_SUMMARY(7),
    START_SALE_FOLLOWING_CARD_READING_ERROR(8),
    START_SALE_CONTACTLESS_READING_ERROR(9),
    START_PIX_TRANSACTION_WITH_EXTERNAL_AMOUNT(10),
    START_BILL_PAYMENT(11),
    ERROR(99);

    //   <editor-fold defaultstate="collapsed" desc="Variables, constructors and inicialization">
    public final int value;

    MainActivityActionType(int value) {
        this.value = value;
    }
    //  </editor-fold>

    public static MainActivityActionType fromValue(int value) {
        for (MainActivityActionType mainActivityActionType : MainActivityActionType.values()) {
            if (mainActivityActionType.value == value) {
                return mainActivityActionType;
            }
        }
        return null;
    }
}
