/*
 * Static conversions between byte arrays, hex text, integer lists, parsed numbers and currency
 * amounts, used by the other helpers here to decode terminal response payloads. The methods are
 * independent and share no state.
 */
package br.com.ralvelio.a900.internal.helpers;

import br.com.ralvelio.a900.util.Currency;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ConversionHelper {

    public static String byteArrayToHex(byte[] bytes) {

        // A null input gives null, and an empty array gives an empty string.
        if ((bytes == null))
            return null;
        char[] hexArray = "0123456789ABCDEF".toCharArray();
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {

            // The mask turns the signed byte into the range 0..255 before it is split into
            // nibbles, high nibble first. For example, byte -1 becomes 255, which gives "FF".
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    public static int byteToInt(byte byteValue) {

        // The byte is sign-extended, so the result lies in -128..127. For example, byte 0x80 gives
        // -128.
        return Integer.valueOf(byteValue);
    }

    public static boolean charToBool(char charValue) {

        // 49 is the character '1'. Every other character, including '0', gives false.
        return charValue == 49;
    }

    public static long currencyAmountToLong(double dblAmount) {

        // The amount is formatted with the currency mask, and then every non-digit is stripped. If
        // the mask yields "R$ 12,34", the result is 1234.
        return Long.parseLong(Currency.maskCurrency(dblAmount, Currency.BRAZILIAN_REAL).replaceAll("[^\\d]", ""));
    }

    public static byte[] getPartFromByteArray(byte[] array, int start, int length) {

        // There is no bounds check. A range that runs past the array throws
        // ArrayIndexOutOfBoundsException, and a negative length throws NegativeArraySizeException.
        byte[] result = new byte[length];

        for (int j = 0; j < length; j++) {

            result[j] = array[start + j];
        }
        return result;
    }

    public static byte[] hexStringToByteArray(String hex) {

        byte[] bytes = null;

        if ((hex == null))
            return null;

        // An empty string leaves bytes null, so the caller gets null rather than an empty array.
        // The input is expected to have an even length.
        if ((hex.length() > 0)) {

            bytes = new byte[hex.length() / 2];
            int i = 0;

            for (int j = 0; j < hex.length(); j += 2) {

                // Each pair of hex digits becomes one byte. For example, "0AFF" gives {0x0A, -1}.
                bytes[i] = (byte) Integer.parseInt(hex.substring(j, j + 2), 16);
                i++;
            }
        }
        return bytes;
    }

    public static byte[] intListToByteArray(List<Integer> listValue) {

        if ((listValue == null))
            return null;

        byte[] bytes = new byte[listValue.size()];

        for (int i = 0; i < listValue.size(); i++)
            bytes[i] = listValue.get(i).byteValue();

        return bytes;
    }

    public static List<Integer> stringToIntList(String value) {

        try {

            if ((value == null) || ((value != null) && value.isEmpty()))
                return null;

            // Brackets and spaces are removed before the split. For example, "[1, 2, 3]" becomes
            // "1,2,3", which gives [1, 2, 3]. Any element that does not parse, including the empty
            // one left by "[]", makes the catch return null.
            String values = value.replaceAll("\\[|\\]| ", "");
            List<String> list = new ArrayList<String>(Arrays.asList(values.split(",")));

            List<Integer> intList = new ArrayList<Integer>();

            for (String val : list)
                intList.add(Integer.parseInt(val));

            return (intList.size() == 0) ? null : intList;

        } catch (Exception e) {

            return null;
        }
    }

    public static Integer tryParseInteger(String text) {

        try {

            // Null or out-of-range text also throws NumberFormatException here, so each tryParse
            // method returns null for those inputs.
            return Integer.parseInt(text);

        } catch (NumberFormatException e) {

            return null;
        }
    }

    public static Long tryParseLong(String text) {

        try {

            return Long.parseLong(text);

        } catch (NumberFormatException e) {

            return null;
        }
    }

    public static Short tryParseShort(String text) {

        try {

            return Short.parseShort(text);

        } catch (NumberFormatException e) {

            return null;
        }
    }
}
