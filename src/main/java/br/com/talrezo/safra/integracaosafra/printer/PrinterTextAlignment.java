/*
 * Names three horizontal alignments (left, center and right) for printed text.
 */
package br.com.talrezo.safra.integracaosafra.printer;

public enum PrinterTextAlignment {
    LEFT,
    CENTER,
    RIGHT,
}
