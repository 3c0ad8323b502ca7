/*
 * Thin wrappers over ConversionHelper; hexToAscii decodes the converted bytes as ISO-8859-1, which
 * maps each byte to exactly one char.
 */
package br.com.ralvelio.a900.util;

import br.com.ralvelio.a900.internal.helpers.ConversionHelper;

public class HexUtil {

    public static String byteArrayToHex(byte[] bytes) {
        return ConversionHelper.byteArrayToHex(bytes);
    }

    public static byte[] hexStringToByteArray(String hex) {
        return ConversionHelper.hexStringToByteArray(hex);
    }

    public static String hexToAscii(String hex) {
        return new String(ConversionHelper.hexStringToByteArray(hex), java.nio.charset.StandardCharsets.ISO_8859_1);
    }
}
