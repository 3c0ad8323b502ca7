/*
 * Converts between short or int values and their raw bytes through ByteBuffer, defaulting to
 * little-endian when no byte order is given.
 */
package br.com.ralvelio.a900.internal.helpers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SizeHelper {

    public static byte[] getBytesLengthFromShort(int bytesSize, short shortValue){
        return getBytesLengthFromShort(ByteOrder.LITTLE_ENDIAN, bytesSize, shortValue);
    }

    /**
     * The short fills the first two bytes of a bytesSize-byte buffer and the remaining bytes stay
     * zero. For example, bytesSize 4 with 0x0102 little-endian gives {0x02, 0x01, 0x00, 0x00}. A
     * bytesSize below 2 throws BufferOverflowException.
     */
    public static byte[] getBytesLengthFromShort(ByteOrder byteOrder, int bytesSize, short shortValue){

        ByteBuffer byteBuffer = ByteBuffer.allocate(bytesSize).order(byteOrder);
        byteBuffer.putShort(shortValue);

        return byteBuffer.array();
    }

    /**
     * Only the first four bytes are read and any extra bytes are ignored; fewer than four throw
     * BufferUnderflowException.
     */
    public static int getIntLengthFromBytes(ByteOrder byteOrder, byte[] bytes){
        return ByteBuffer.wrap(bytes).order(byteOrder).getInt();
    }

    public static int getIntLengthFromBytes(byte[] bytes){
        return getIntLengthFromBytes(ByteOrder.LITTLE_ENDIAN, bytes);
    }

    /**
     * Likewise reads only the first two bytes and throws BufferUnderflowException on fewer.
     */
    public static short getShortLengthFromBytes(ByteOrder byteOrder, byte[] bytes){
        return ByteBuffer.wrap(bytes).order(byteOrder).getShort();
    }

    public static short getShortLengthFromBytes(byte[] bytes){
        return getShortLengthFromBytes(ByteOrder.LITTLE_ENDIAN, bytes);
    }

}
