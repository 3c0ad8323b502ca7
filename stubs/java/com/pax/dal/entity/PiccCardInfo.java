/* Stand-in for the PAX NeptuneLite device API (terminal A900): only what this project calls. */
package com.pax.dal.entity;

public class PiccCardInfo {
    private final char cardType;
    private final byte[] other;

    public PiccCardInfo(char cardType, byte[] other) {
        this.cardType = cardType;
        this.other = other;
    }

    public char getCardType() {
        return cardType;
    }

    public byte[] getOther() {
        return other;
    }
}
