/*
 * Reads a run of bin-range records that has no count header, stopping once the shared cursor
 * reaches the end of the array.
 */
package br.com.ralvelio.a900.internal.layouts.readers;

import android.content.Context;

import br.com.ralvelio.a900.internal.helpers.ConversionHelper;
import br.com.ralvelio.a900.internal.layouts.BinProductLayout;

import java.util.ArrayList;
import java.util.List;

public class BinProductLayoutReader extends BaseLayoutReader<BinProductLayout> {

	public BinProductLayoutReader(Context context) {
		super(context);
	}

	@Override
	public BinProductLayout getLayoutInstance() {
		// Not used
		return null;
	}

	@Override
	public void setFieldValue(BinProductLayout obj, byte[] bytes, int fieldId, int fieldType, int fieldSize) throws Exception {
		// Not used
	}

	/**
	 * Each record is an 8-byte range start, an 8-byte range end, a 1-byte brand, a 2-byte product
	 * count n and n 2-byte product codes, so it takes 19 + 2n bytes; n = 2 gives 23. The cursor is
	 * not reset, and the do-while reads one record even from an empty array, which then throws.
	 */
	@Override
	public List<BinProductLayout> readList(byte[] data) throws Exception {
		final List<BinProductLayout> list = new ArrayList<BinProductLayout>();

		do {
			long binRangeStart = readLong(data);
			long binRangeEnd = readLong(data);
			int brand = ConversionHelper.byteToInt(readByte(data));
			short productListSize = readShort(data);

			final List<Short> productList = new ArrayList<Short>();

			for (int j = 0; j < productListSize; j++) {
				productList.add(readShort(data));
			}

			final BinProductLayout obj = new BinProductLayout();
			obj.setBinRangeStart(binRangeStart);
			obj.setBinRangeEnd(binRangeEnd);
			obj.setBrand(brand);
			obj.setProductList(productList);

			list.add(obj);

		} while (offset < data.length);

		return list;
	}

}
