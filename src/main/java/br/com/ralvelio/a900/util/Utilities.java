/*
 * String helpers; padding never truncates, so a value already at or over the target length comes
 * back unchanged.
 */
package br.com.ralvelio.a900.util;

public class Utilities {

    public static class STRINGS {

        public static boolean isNullOrEmpty(String value) {
            return value == null || value.isEmpty();
        }

        public static String padLeft(String value, char padChar, int length) {
            StringBuilder builder = new StringBuilder();
            for (int i = value.length(); i < length; i++) {
                builder.append(padChar);
            }
            return builder.append(value).toString();
        }

        public static String padRight(String value, char padChar, int length) {
            StringBuilder builder = new StringBuilder(value);
            while (builder.length() < length) {
                builder.append(padChar);
            }
            return builder.toString();
        }

        public static String center(String value, int length, char padChar) {
            // Any odd leftover goes on the right: "abc" centred in 10 gets left 3, giving "   abc
            // ". A value longer than length gives a negative left, clamped to 0, so it is returned
            // as is.
            int left = (length - value.length()) / 2;
            return padRight(padLeft(value, padChar, value.length() + Math.max(left, 0)), padChar, length);
        }
    }
}
