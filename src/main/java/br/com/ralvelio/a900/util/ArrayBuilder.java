/*
 * Concatenates byte arrays in call order into a growing buffer; null arrays are skipped, and get
 * returns everything appended so far.
 */
package br.com.ralvelio.a900.util;

import java.io.ByteArrayOutputStream;

public class ArrayBuilder {

    private final ByteArrayOutputStream buffer;

    public ArrayBuilder(int initialSize) {
        buffer = new ByteArrayOutputStream(initialSize);
    }

    public void put(byte[] bytes) {
        if (bytes != null) {
            buffer.write(bytes, 0, bytes.length);
        }
    }

    public byte[] get() {
        return buffer.toByteArray();
    }
}
