/*
 * Fills a MerchantLayout one field at a time as the base loop walks each record's headers.
 */
package br.com.ralvelio.a900.internal.layouts.readers;

import android.content.Context;

import br.com.ralvelio.a900.enums.FieldType;
import br.com.ralvelio.a900.internal.helpers.ConversionHelper;
import br.com.ralvelio.a900.internal.layouts.MerchantLayout;

public class MerchantLayoutReader extends BaseLayoutReader<MerchantLayout> {

	public MerchantLayoutReader(Context context) {
		super(context);
	}

	@Override
	public MerchantLayout getLayoutInstance() {
		return new MerchantLayout();
	}

	/**
	 * Dispatches on the field type, then on the id. Strings 2, 4 and 5 are channel name, merchant
	 * name and terminal id; integer 1 is channel id; long 3 is merchant id; byte 7 is password
	 * length; boolean 6 is true for any nonzero byte. Any other type and id pair reads nothing.
	 */
	@Override
	public void setFieldValue(MerchantLayout obj, byte[] bytes, int fieldId, int fieldType, int fieldSize) throws Exception {
		if (fieldType == FieldType.FT_STRING.getValue()) {
			switch (fieldId) {
				case 2:
					obj.setChannelName(readString(bytes, fieldSize));
					break;
				case 4:
					obj.setMerchantName(readString(bytes, fieldSize));
					break;
				case 5:
					obj.setIdTerminal(readString(bytes, fieldSize));
					break;
			}
		}

		else if (fieldType == FieldType.FT_INTEGER.getValue()) {
			if (fieldId == 1) {
				obj.setChannelId(readInt(bytes));
			}
		}

		else if (fieldType == FieldType.FT_LONG.getValue()) {
			if (fieldId == 3) {
				obj.setMerchantId(readLong(bytes));
			}
		}

		else if (fieldType == FieldType.FT_BYTE.getValue()) {
			if (fieldId == 7) {
				obj.setPasswordLength(ConversionHelper.byteToInt(readByte(bytes)));
			}
		}

		else if (fieldType == FieldType.FT_BOOLEAN.getValue()) {
			if (fieldId == 6) {
				obj.setRequestPassword(readByte(bytes) != 0);
			}
		}
	}
}
