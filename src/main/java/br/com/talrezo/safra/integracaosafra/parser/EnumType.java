/*
 * Codes that tell both parsers whether to map enums by ordinal, by name or by a value field.
 */
package br.com.talrezo.safra.integracaosafra.parser;

public class EnumType {
    public static final int TYPE_ORDINAL = 1;
    public static final int TYPE_NAME = 2;
    public static final int TYPE_VALUE = 3;
}
