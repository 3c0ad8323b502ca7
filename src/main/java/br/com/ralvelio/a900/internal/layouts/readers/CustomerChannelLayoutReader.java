/*
 * Reads customer channel records one after another until a zero channel id appears or the array
 * ends.
 */
package br.com.ralvelio.a900.internal.layouts.readers;

import android.content.Context;

import br.com.ralvelio.a900.internal.helpers.ConversionHelper;
import br.com.ralvelio.a900.internal.layouts.CustomerChannelLayout;

import java.util.ArrayList;
import java.util.List;

public class CustomerChannelLayoutReader extends BaseLayoutReader<CustomerChannelLayout> {

	public CustomerChannelLayoutReader(Context context) {
		super(context);
	}

	@Override
	public CustomerChannelLayout getLayoutInstance() {
		// Not used
		return null;
	}

	@Override
	public void setFieldValue(CustomerChannelLayout obj, byte[] bytes, int fieldId, int fieldType, int fieldSize) throws Exception {
		// Not used
	}

	/**
	 * Each record is a 4-byte channel id, a 4-byte merchant id, a 1-byte name length and the name
	 * bytes. A channel id of 0 ends the list before the rest of that record is read. A name length
	 * of 0 gives a null name. The cursor is not reset first.
	 */
	@Override
	public List<CustomerChannelLayout> readList(byte[] data) throws Exception {
		final List<CustomerChannelLayout> list = new ArrayList<CustomerChannelLayout>();

		do {
			final int channelId = readInt(data);

			if (channelId == 0) {
				break;
			}

			final int merchantId = readInt(data);
			final int nameSize = ConversionHelper.byteToInt(readByte(data));
			final String name = readString(data, nameSize);

			final CustomerChannelLayout obj = new CustomerChannelLayout();
			obj.setChannelId(channelId);
			obj.setMerchantId(merchantId);
			obj.setChannelName(name);

			list.add(obj);

		} while (offset < data.length);

		return list;
	}
}
