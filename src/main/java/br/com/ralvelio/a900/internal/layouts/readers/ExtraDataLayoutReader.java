/*
 * Decodes a single extra-data descriptor at the shared cursor instead of using the base record
 * loop.
 */
package br.com.ralvelio.a900.internal.layouts.readers;

import android.content.Context;

import br.com.ralvelio.a900.enums.ExtraDataType;
import br.com.ralvelio.a900.internal.helpers.ConversionHelper;
import br.com.ralvelio.a900.internal.layouts.ExtraDataLayout;

public class ExtraDataLayoutReader extends BaseLayoutReader<ExtraDataLayout> {
	public ExtraDataLayoutReader(Context context) {
		super(context);
	}

	@Override
	public void setFieldValue(ExtraDataLayout obj, byte[] bytes, int fieldId, int fieldType, int fieldSize) throws Exception {
		// Not used
	}

	@Override
	public ExtraDataLayout getLayoutInstance() {
		return null;
	}

	/**
	 * Reads five 1-byte values (id, type code, field size, title length, subtitle length) and then
	 * the title and subtitle bytes, so a descriptor takes 5 bytes plus both lengths. Lengths of 0
	 * give empty strings here, not null as readString would. Reading continues from the current
	 * cursor.
	 */
	public ExtraDataLayout getExtraData(byte[] data) {
		final ExtraDataLayout obj = new ExtraDataLayout();

		final int id = ConversionHelper.byteToInt(readByte(data));
		final ExtraDataType type = getExtraDataType(ConversionHelper.byteToInt(readByte(data)));
		final int fieldSize = ConversionHelper.byteToInt(readByte(data));
		final int titleSize = ConversionHelper.byteToInt(readByte(data));
		final int subTitleSize = ConversionHelper.byteToInt(readByte(data));
		final String title = new String(readBytes(data, titleSize));
		final String subTitle = new String(readBytes(data, subTitleSize));

		obj.setType(type);
		obj.setFieldSize(fieldSize);
		obj.setTitleSize(titleSize);
		obj.setSubtitleSize(subTitleSize);
		obj.setTitle(title);
		obj.setSubtitle(subTitle);

		return obj;
	}

	/**
	 * Code 1 maps to numeric and 2 to alphanumeric; any other code gives null.
	 */
	private ExtraDataType getExtraDataType(final int value) {

		switch (value) {
			case 1:
				return ExtraDataType.NUMERIC_EXTRA_DATA;

			case 2:
				return ExtraDataType.ALPHA_EXTRA_DATA;

		}

		return null;
	}
}
