/*
 * Parses little-endian binary layouts into objects of type T using one int cursor, offset, which
 * every read helper and every subclass shares. readList resets the cursor and reads a record
 * count. For each record it reads a size, and getAllFields then walks the record's field headers,
 * handing each value to the subclass's setFieldValue, which decodes it with the same helpers.
 * Subclasses either plug into that loop through getLayoutInstance and setFieldValue, or override
 * readList with their own format while reusing the helpers. Because the cursor is instance state,
 * parses on one instance must not interleave.
 */
package br.com.ralvelio.a900.internal.layouts.readers;

import android.content.Context;

import br.com.ralvelio.a900.R;
import br.com.ralvelio.a900.internal.exceptions.ValidationException;
import br.com.ralvelio.a900.internal.helpers.ConversionHelper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseLayoutReader<T> {

	/**
	 * Position of the next unread byte. Each read helper reads at it and moves it past what it
	 * consumed, so the order of the reads defines the layout.
	 */
	protected int offset;
	private Context context;

	public BaseLayoutReader(Context context) {
		this.context = context;
	}

	/**
	 * Expects a 2-byte record count, then for each record a 2-byte size (which counts those 2
	 * bytes) followed by the record's fields. The cursor is reset to 0 first, so each call parses
	 * from the start of data. A count of zero or less yields an empty list.
	 */
	public List<T> readList(byte[] data) throws Exception {
		final List<T> list = new ArrayList<T>();
		offset = 0;
		final int count = readShort(data);

		for (int i = 0; i < count; i++) {
			int objSize = readShort(data);
			final T obj = getAllFields(data, offset, objSize);
			list.add(obj);
		}

		return list;
	}

	public abstract T getLayoutInstance();

	public abstract void setFieldValue(T obj, byte[] bytes, int fieldId, int fieldType, int fieldSize) throws Exception;

	/**
	 * This offset is a local copy of the record's start that shadows the field; it only drives the
	 * stop test, while the reads move the shared cursor. max subtracts the 2-byte size prefix
	 * already read: a record of size 14 starting at 4 gives max 16, and one field of size 8 moves
	 * the local offset to 4 + 8 + 4 = 16, ending the loop. At least one header is read, even for
	 * size 2.
	 */
	private T getAllFields(final byte[] data, int offset, int size) throws Exception {
		final T obj = getLayoutInstance();
		final int max = offset + size - 2;

		int fieldId;
		int fieldType;
		short fieldSize;

		try {
			do {
				fieldId   = ConversionHelper.byteToInt(readByte(data));
				fieldType = ConversionHelper.byteToInt(readByte(data));
				fieldSize = readShort(data);

				// The next header is read from the shared cursor, so headers line up only if
				// setFieldValue consumes exactly fieldSize bytes here.
				setFieldValue(obj, data, fieldId, fieldType, fieldSize);

				offset += fieldSize + 4;

			} while (offset < max);
		}
		catch (Throwable t) {
			// Any Throwable, such as an out-of-bounds read on a truncated buffer or an exception
			// from setFieldValue, is replaced by a ValidationException with only the localized
			// message; the cause is not attached.
			throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_error_processing_layout_reader));
		}

		return obj;
	}

	protected byte readByte(byte[] data) {
		byte value = data[offset];
		offset++;
		return value;
	}

	/**
	 * Bytes 0x34 0x12 give 0x1234. The result is signed, so 0xFF 0xFF gives -1. Reading past the
	 * end of data throws ArrayIndexOutOfBoundsException.
	 */
	protected short readShort(byte[] data) {
		ByteBuffer byteBuffer = ByteBuffer.allocate(2);
		byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

		for (int i = offset; i < offset + 2; i++) {
			byteBuffer.put(data[i]);
		}

		offset += 2;

		return byteBuffer.getShort(0);
	}

	protected byte[] readBytes(byte[] data, int size) {
		final byte[] value = new byte[size];

		for (int i = 0; i < value.length; i++) {
			value[i] = data[offset + i];
		}

		offset+=size;

		return value;
	}

	protected long readLong(byte[] data) {
		ByteBuffer byteBuffer = ByteBuffer.allocate(8);
		byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

		for (int i = offset; i < offset + 8; i++) {
			byteBuffer.put(data[i]);
		}

		offset += 8;

		return byteBuffer.getLong(0);
	}

	/**
	 * A size of 0 returns null without moving the cursor; otherwise the bytes are decoded with the
	 * platform default charset.
	 */
	protected String readString(byte[] data, int size) {
		if (size == 0) {
			return null;
		}

		final String value;
		byte[] bytes = new byte[size];

		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = data[offset + i];
		}

		offset = offset + size;

		value = new String(bytes);

		return value;
	}

	protected int readInt(byte[] data) {
		ByteBuffer byteBuffer = ByteBuffer.allocate(4);
		byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

		for (int i = offset; i < offset + 4; i++) {
			byteBuffer.put(data[i]);
		}

		offset += 4;

		return byteBuffer.getInt(0);
	}
}
