/*
 * Names two slip kinds that carry no codes, only their names and ordinals.
 */
package br.com.ralvelio.a900.enums;

public enum SlipType {
    STANDART_SLIP,
    BILL_SLIP,
    ;
}
