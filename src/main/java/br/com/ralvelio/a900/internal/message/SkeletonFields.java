/*
 * Holds one message field as a raw byte array and converts it to and from little-endian integers
 * of 1, 2, 4 or 8 bytes, uppercase hex text and platform-charset strings. Every setter replaces
 * the whole array, so the field length is the length of the last value written, and numeric
 * setters fix it to the width used. Numeric reads go through readNumber, which zero-extends a
 * shorter array. Numeric writes go through writeNumber, which keeps only the low-order bytes.
 */
package br.com.ralvelio.a900.internal.message;

import android.content.Context;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

//
// Conteúdo de um campo da ALEMessage, guardado como foi transmitido (array de bytes).
// Campos numéricos são little-endian, como os demais tamanhos do pacote ALE.
//
public class SkeletonFields
{
    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    private Context context;
    private byte[] value;

    public SkeletonFields(Context context)
    {
        this.context = context;
        clearValue();
    }

    public void clearValue()
    {
        value = new byte[0];
    }

    public int getLength()
    {
        return value.length;
    }

    //
    // Tamanho do campo em 2 bytes (little-endian), usado nos campos VARIABLE
    //
    public byte[] getLength16Bits()
    {
        // Low byte first. A 300-byte value gives {0x2C, 0x01}, and lengths above 65535 keep only
        // their low 16 bits.
        return new byte[]{(byte) (value.length & 0xFF), (byte) ((value.length >> 8) & 0xFF)};
    }

    public byte[] getValueBinary()
    {
        // Returns the internal array itself, so a caller that modifies it modifies this field.
        return value;
    }

    public void setValueBinary(byte[] newValue)
    {
        // Copies the caller's array, so later changes to it do not reach this field; null becomes
        // an empty value.
        value = (newValue == null) ? new byte[0] : newValue.clone();
    }

    public int getValue8Bits()
    {
        return (int) (readNumber(1) & 0xFF);
    }

    public int getValue16Bits()
    {
        return (int) (readNumber(2) & 0xFFFF);
    }

    public int getValue32Bits()
    {
        // Four bytes are read into a long and then cast to int, so a value with the top bit set
        // comes back negative.
        return (int) readNumber(4);
    }

    public long getValue64Bits()
    {
        return readNumber(8);
    }

    public void setValue8Bits(int newValue)
    {
        writeNumber(newValue, 1);
    }

    public void setValue16Bits(int newValue)
    {
        writeNumber(newValue, 2);
    }

    public void setValue32Bits(int newValue)
    {
        writeNumber(newValue, 4);
    }

    public void setValue64Bits(long newValue)
    {
        writeNumber(newValue, 8);
    }

    public String getValueHexa()
    {
        char[] hex = new char[value.length * 2];
        for (int i = 0; i < value.length; i++) {
            // Shifting a signed byte sign-extends, and the 0x0F mask drops those extra bits. The
            // byte 0xA5 writes 'A' then '5'.
            hex[i * 2] = HEX_DIGITS[(value[i] >> 4) & 0x0F];
            hex[i * 2 + 1] = HEX_DIGITS[value[i] & 0x0F];
        }
        return new String(hex);
    }

    public void setValueHexa(String hex)
    {
        if (hex == null) {
            clearValue();
            return;
        }
        // An odd-length string drops its last character, and a pair that is not hex makes
        // Integer.parseInt throw NumberFormatException.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        value = bytes;
    }

    public String getValueString()
    {
        // Decodes with the platform default charset, the same charset setValueString encodes with.
        return new String(value);
    }

    public void setValueString(String newValue)
    {
        value = (newValue == null) ? new byte[0] : newValue.getBytes();
    }

    private long readNumber(int size)
    {
        ByteBuffer bb = ByteBuffer.allocate(8);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        // At most size bytes are copied into a zeroed 8-byte buffer, so missing high bytes read as
        // 0 and bytes beyond size are ignored. For example, {0x34, 0x12} read as 16 bits gives
        // 0x1234.
        bb.put(value, 0, Math.min(size, value.length));
        return bb.getLong(0);
    }

    private void writeNumber(long number, int size)
    {
        ByteBuffer bb = ByteBuffer.allocate(8);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        bb.putLong(number);
        value = new byte[size];
        // Keeps the first size bytes of the little-endian form, which are the low-order bytes.
        // 0x1234 written with size 1 stores {0x34}.
        System.arraycopy(bb.array(), 0, value, 0, size);
    }
}
