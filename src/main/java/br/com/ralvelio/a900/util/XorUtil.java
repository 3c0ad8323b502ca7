package br.com.ralvelio.a900.util;

public class XorUtil {

    /**
     * XOR of two hexadecimal strings, digit by digit; the shorter one is completed with zeros on the right
     */
    public static String xorHex(String hex1, String hex2) {
        int length = Math.max(hex1.length(), hex2.length());
        StringBuilder result = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            int digit1 = i < hex1.length() ? Character.digit(hex1.charAt(i), 16) : 0;
            int digit2 = i < hex2.length() ? Character.digit(hex2.charAt(i), 16) : 0;
            result.append(Character.toUpperCase(Character.forDigit(digit1 ^ digit2, 16)));
        }
        return result.toString();
    }
}
