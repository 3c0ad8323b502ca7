/*
 * Codes person kinds 0 to 2, read through getValue; there is no reverse lookup from a code.
 */
package br.com.ralvelio.a900.enums;

public enum EntityType {
    TP_PESSOA_INDEFINIDA (0),
    TP_PESSOA_FISICA (1),
    TP_PESSOA_JURIDICA (2);

    private final int tipo;

    EntityType(int tipo) {
        this.tipo = tipo;
    }

    public int getValue() {
        return tipo;
    }

}
