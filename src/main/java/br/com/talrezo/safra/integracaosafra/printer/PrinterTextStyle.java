/*
 * Maps four text styles to int codes 0 to 3, where BOLD_ITALIC's 3 equals BOLD's 1 plus ITALIC's
 * 2.
 */
package br.com.talrezo.safra.integracaosafra.printer;

public enum PrinterTextStyle {
    NORMAL(0),
    BOLD(1),
    ITALIC(2),
    BOLD_ITALIC(3);

    private final int code;

    PrinterTextStyle(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
