/*
 * Maps five printer text sizes to float values rising from 16.3 to 38.0.
 */
package br.com.talrezo.safra.integracaosafra.printer;

public enum PrinterTextSize {
    EXTRA_SMALL(16.3f),
    SMALL(18.0f),
    MEDIUM(20.0f),
    LARGE(24.0f),
    EXTRA_LARGE(38.0f);

    /**
     * Set once per constant; getCode returns it unchanged.
     */
    private float code;

    PrinterTextSize(float code) {
        this.code = code;
    }

    public float getCode() {
        return code;
    }
}
