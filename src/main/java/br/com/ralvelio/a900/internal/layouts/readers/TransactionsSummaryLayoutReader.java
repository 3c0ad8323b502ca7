/*
 * Decodes a binary transactions-summary buffer into layout objects and maps a decoded layout into
 * response data. readList walks the buffer in sequence through the inherited offset cursor. It
 * reads a one-byte period count, then for each period two longs, a one-byte item count and that
 * many items. toResponseData then converts one layout's raw brand and payment-method bytes into
 * enum values while copying the other fields as they are.
 */
package br.com.ralvelio.a900.internal.layouts.readers;

import android.content.Context;

import br.com.ralvelio.a900.enums.Brand;
import br.com.ralvelio.a900.helpers.PaymentMethodHelper;
import br.com.ralvelio.a900.internal.helpers.ConversionHelper;
import br.com.ralvelio.a900.internal.layouts.TransactionsSummaryItemLayout;
import br.com.ralvelio.a900.internal.layouts.TransactionsSummaryLayout;
import br.com.ralvelio.a900.vo.response.TransactionsSummaryItemResponseData;
import br.com.ralvelio.a900.vo.response.TransactionsSummaryResponseData;

import java.util.ArrayList;
import java.util.List;

public class TransactionsSummaryLayoutReader extends BaseLayoutReader<TransactionsSummaryLayout> {

    public TransactionsSummaryLayoutReader(Context context) {
        super(context);
    }

    @Override
    public void setFieldValue(TransactionsSummaryLayout layout, byte[] buffer, int index, int fieldCode, int fieldLength) throws Exception { }

    @Override
    public TransactionsSummaryLayout getLayoutInstance() {
        return new TransactionsSummaryLayout();
    }

    @Override
    public List<TransactionsSummaryLayout> readList(byte[] buffer) throws Exception {
        List<TransactionsSummaryLayout> result = new ArrayList<>();
        // Resets the shared cursor so each call parses from the start of the buffer; every read
        // helper below advances offset, so the order of reads must match the buffer's layout
        // exactly.
        offset = 0;
        // The number of summary periods comes from the first byte of the buffer.
        int length = ConversionHelper.byteToInt(readByte(buffer));
        for (int i = 0; i < length; i++) {
            long initialTimestamp = readLong(buffer);
            long finalTimestamp = readLong(buffer);
            int itemsCount = ConversionHelper.byteToInt(readByte(buffer));
            List<TransactionsSummaryItemLayout> items = new ArrayList<>();
            for (int j = 0; j < itemsCount; j++) {
                TransactionsSummaryItemLayout item = new TransactionsSummaryItemLayout();
                // This byte's value is discarded, but it must still be read to keep the cursor
                // aligned with the brand byte that follows.
                ConversionHelper.byteToInt(readByte(buffer));
                // Brand and payment method are kept as raw bytes here and only converted to enum
                // values in toResponseData.
                item.setBrand(readByte(buffer));
                item.setPaymentMethod(readByte(buffer));
                item.setNumberOfTransactions(readInt(buffer));
                item.setTotalAmount(readLong(buffer));
                items.add(item);
            }

            TransactionsSummaryLayout array = new TransactionsSummaryLayout();
            array.setStartTimestamp(initialTimestamp);
            array.setFinalTimestamp(finalTimestamp);
            array.setItems(items);
            result.add(array);
        }

        return result;
    }

    public TransactionsSummaryResponseData toResponseData(TransactionsSummaryLayout layout) {
        // A null layout yields null rather than empty response data.
        if (layout == null)
            return null;

        TransactionsSummaryResponseData data = new TransactionsSummaryResponseData();
        data.setInitialTimestamp(layout.getStartTimestamp());
        data.setFinalTimestamp(layout.getFinalTimestamp());

        // When the layout has no item list, the response's items stay unset instead of becoming an
        // empty list.
        if (layout.getItems() != null) {
            List<TransactionsSummaryItemResponseData> items = new ArrayList<>();
            for (TransactionsSummaryItemLayout itemLayout : layout.getItems()) {
                TransactionsSummaryItemResponseData item = new TransactionsSummaryItemResponseData();
                // Each raw byte passes through byteToInt before the enum lookup, for both brand
                // and payment method.
                item.setBrand(Brand.fromValue(ConversionHelper.byteToInt(itemLayout.getBrand())));
                item.setPaymentMethod(PaymentMethodHelper.getValueFromEnumProto(ConversionHelper.byteToInt(itemLayout.getPaymentMethod())));
                item.setNumberOfTransactions(itemLayout.getNumberOfTransactions());
                item.setTotalAmount(itemLayout.getTotalAmount());
                items.add(item);
            }
            data.setItems(items);
        }

        return data;
    }
}
