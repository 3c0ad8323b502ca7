package br.com.ralvelio.a900.helpers;

import com.google.protobuf.ByteString;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Helper class for string conversion. This is useful to get integer values from TEF core result.
 */
public class ResponseCodeConversionHelper {

    /**
     * Get the string value of the specified response code.
     *
     * @param code  The code to get.
     * @return      Codes above 255 are returned as their decimal value; otherwise, when the high
     *              byte is zero the low byte is returned as two digits, else both bytes are
     *              returned as characters.
     */
    public static String getStringValue(int code) {
        // Values above 255 skip the byte handling. For 0 to 255 the high byte is zero, so only
        // negative codes reach the character branch.
        if (code > 255) {
            return String.valueOf(code);
        }

        ByteString byteString = shortToByteString((short)code);

        byte[] bytes = byteString.toByteArray();

        if (bytes[1] == 0) {
            // Prints the low byte as unsigned with at least two digits, so 5 gives "05" and 200
            // gives "200".
            return String.format("%02d", bytes[0] & 0xFF);
        }

        // Puts the high byte back first, so the characters read in big-endian order.
        byte[] charBytes = new byte[] { bytes[1], bytes[0] };

        try {
            return new String(charBytes, "UTF-8");
        } catch (Throwable ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Parse short to little endian ByteString.
     * @param code  The integer to parse.
     * @return      The ByteString parsed.
     */
    private static ByteString shortToByteString(short code) {
        // In little-endian order index 0 holds the low byte and index 1 the high byte, which
        // getStringValue relies on.
        ByteBuffer buffer = ByteBuffer.allocate(2);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.putShort(code);

        byte[] array = new byte[2];

        for (int i = 0; i < 2; i++) {
            array[i] = buffer.get(i);
        }
        return ByteString.copyFrom(array);
    }
}
