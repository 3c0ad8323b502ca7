/*
 * Parses a BER-TLV string written as hex text and returns the value of one tag: 84, 9F26 or 91.
 * Each method repeats the same parse into a map of tag to hex value and then looks up its own tag,
 * so a change to the parse must be made in all three. Only top-level tags are stored: a
 * constructed value is kept whole, and its inner tags are not looked up.
 */
package br.com.ralvelio.a900.helpers;

import java.util.HashMap;
import java.util.Map;

public class EmvHelper {
    //region Static Methods
    public static String getAid(String tlv) {
        // Every byte is two hex characters, so null or an odd length is rejected before parsing.
        // An empty string parses to an empty map, and the method returns null.
        if(tlv == null || tlv.length() % 2 != 0) {
            throw new RuntimeException("Tlv invalido.");
        }

        Map<String, String> fields = new HashMap<>();

        try {
            int index = 0;

            while (index < tlv.length()) {
                String tag = tlv.substring(index, index + 2);
                index += 2;

                int tagNumber = Integer.parseInt(tag, 16);

                // When the low five bits of the first tag byte are all set, the tag has a second
                // byte. For example, 9F & 1F = 1F, so "9F26..." yields the key "9F26".
                if ((tagNumber & 0x1F) == 0x1F) {
                    tag += tlv.substring(index, index + 2);
                    index += 2;
                }

                String length = tlv.substring(index, index + 2);
                index += 2;

                int fieldLength = Integer.parseInt(length, 16);

                // Long form: the low bits give how many bytes hold the actual length
                if (fieldLength > 127) {
                    // Example: a length byte 81 becomes 1, so the next two hex characters, say A0,
                    // give a value of 160 bytes, which is 320 characters.
                    fieldLength -= 128;
                    int lengthSize = fieldLength * 2;
                    fieldLength = Integer.parseInt(tlv.substring(index, index + lengthSize), 16);
                    index += lengthSize;
                }

                String value = tlv.substring(index, index + (fieldLength * 2));
                index += fieldLength * 2;

                // A repeated tag overwrites the earlier entry, so the last occurrence wins.
                fields.put(tag, value);
            }
        } catch (NumberFormatException ex) {
            throw new RuntimeException("Erro convertendo campo numerico.", ex);
        } catch (IndexOutOfBoundsException ex) {
            throw new RuntimeException("Erro processando campos.", ex);
        }

        // Returns null when tag 84 is absent.
        return fields.get("84");
    }

    public static String getArqc(String tlv) {
        if(tlv == null || tlv.length() % 2 != 0) {
            throw new RuntimeException("Tlv invalido.");
        }

        Map<String, String> fields = new HashMap<>();

        try {
            int index = 0;

            while (index < tlv.length()) {
                String tag = tlv.substring(index, index + 2);
                index += 2;

                int tagNumber = Integer.parseInt(tag, 16);

                if ((tagNumber & 0x1F) == 0x1F) {
                    tag += tlv.substring(index, index + 2);
                    index += 2;
                }

                String length = tlv.substring(index, index + 2);
                index += 2;

                int fieldLength = Integer.parseInt(length, 16);

                // Long form: the low bits give how many bytes hold the actual length
                if (fieldLength > 127) {
                    fieldLength -= 128;
                    int lengthSize = fieldLength * 2;
                    fieldLength = Integer.parseInt(tlv.substring(index, index + lengthSize), 16);
                    index += lengthSize;
                }

                String value = tlv.substring(index, index + (fieldLength * 2));
                index += fieldLength * 2;

                fields.put(tag, value);
            }
        } catch (NumberFormatException ex) {
            throw new RuntimeException("Erro convertendo campo numerico.", ex);
        } catch (IndexOutOfBoundsException ex) {
            throw new RuntimeException("Erro processando campos.", ex);
        }

        // Map keys keep the input's letter case, so "9F26" is found only when the tag is written
        // in uppercase hex.
        return fields.get("9F26");
    }

    public static String getIssuerAuthenticationData(String tlv) {
        if(tlv == null || tlv.length() % 2 != 0) {
            throw new RuntimeException("Tlv invalido.");
        }

        Map<String, String> fields = new HashMap<>();

        try {
            int index = 0;

            while (index < tlv.length()) {
                String tag = tlv.substring(index, index + 2);
                index += 2;

                int tagNumber = Integer.parseInt(tag, 16);

                if ((tagNumber & 0x1F) == 0x1F) {
                    tag += tlv.substring(index, index + 2);
                    index += 2;
                }

                String length = tlv.substring(index, index + 2);
                index += 2;

                int fieldLength = Integer.parseInt(length, 16);

                // Long form: the low bits give how many bytes hold the actual length
                if (fieldLength > 127) {
                    fieldLength -= 128;
                    int lengthSize = fieldLength * 2;
                    fieldLength = Integer.parseInt(tlv.substring(index, index + lengthSize), 16);
                    index += lengthSize;
                }

                String value = tlv.substring(index, index + (fieldLength * 2));
                index += fieldLength * 2;

                fields.put(tag, value);
            }
        } catch (NumberFormatException ex) {
            throw new RuntimeException("Erro convertendo campo numerico.", ex);
        } catch (IndexOutOfBoundsException ex) {
            throw new RuntimeException("Erro processando campos.", ex);
        }

        // Returns null when tag 91 is absent; the parse above is the same as in getAid.
        return fields.get("91");
    }
    //endregion
}
