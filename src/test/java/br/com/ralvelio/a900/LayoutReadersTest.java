/*
 * Builds the binary layouts of merchant and customer-channel lists byte by byte and checks what
 * the readers parse from them. Helpers produce little-endian integers of a chosen width, fields of
 * id, type, two-byte length and value, and merchant objects prefixed by their size; a merchant
 * list is a two-byte count followed by those objects. The tests cover a full two-object list, a
 * truncated list that must fail with the layout-reader message, and a channel list ending at a
 * zero channel id.
 */
package br.com.ralvelio.a900;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import br.com.ralvelio.a900.internal.exceptions.ValidationException;
import br.com.ralvelio.a900.internal.layouts.CustomerChannelLayout;
import br.com.ralvelio.a900.internal.layouts.MerchantLayout;
import br.com.ralvelio.a900.internal.layouts.readers.CustomerChannelLayoutReader;
import br.com.ralvelio.a900.internal.layouts.readers.MerchantLayoutReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.List;

/** Object lists of host fields 126/116/23…: [count][size][id type size value]…, all little-endian. */
@RunWith(RobolectricTestRunner.class)
public class LayoutReadersTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Writes the value as an 8-byte little-endian long and keeps the first size bytes, which are
     * the low-order ones; le(2, 258) gives 02 01, and higher bytes that do not fit are lost.
     */
    private static byte[] le(int size, long value) {
        ByteBuffer buffer = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(value);
        return Arrays.copyOf(buffer.array(), size);
    }

    /**
     * ByteArrayOutputStream.write keeps only the low byte of id and type, so each takes one byte,
     * followed by the value length in two little-endian bytes.
     */
    private static byte[] field(int id, int type, byte[] value) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(id);
        out.write(type);
        out.writeBytes(le(2, value.length));
        out.writeBytes(value);
        return out.toByteArray();
    }

    /**
     * The fields use type 2 for the 4-byte channel id, 3 for the 8-byte merchant id, 4 for text, 7
     * for the one-byte password flag and 5 for the one-byte password length.
     */
    private static byte[] merchant(int channelId, String channelName, long merchantId, String merchantName, boolean password, int passwordLength) {
        ByteArrayOutputStream fields = new ByteArrayOutputStream();
        fields.writeBytes(field(1, 2, le(4, channelId)));
        fields.writeBytes(field(2, 4, channelName.getBytes()));
        fields.writeBytes(field(3, 3, le(8, merchantId)));
        fields.writeBytes(field(4, 4, merchantName.getBytes()));
        fields.writeBytes(field(5, 4, "T1".getBytes()));
        fields.writeBytes(field(6, 7, new byte[]{(byte) (password ? 1 : 0)}));
        fields.writeBytes(field(7, 5, new byte[]{(byte) passwordLength}));
        ByteArrayOutputStream object = new ByteArrayOutputStream();
        // The object size counts its own two-byte prefix as well as the fields, hence the +2.
        object.writeBytes(le(2, fields.size() + 2));
        object.writeBytes(fields.toByteArray());
        return object.toByteArray();
    }

    @Test
    public void merchantListReadsEveryObjectAndFieldType() throws Exception {
        ByteArrayOutputStream list = new ByteArrayOutputStream();
        list.writeBytes(le(2, 2));
        // 5000000001 exceeds the int range, so the 8-byte merchant id must be read as a full long.
        list.writeBytes(merchant(7, "LOJA", 5000000001L, "MERCADO A", true, 6));
        list.writeBytes(merchant(8, "WEB", 42, "MERCADO B", false, 0));

        List<MerchantLayout> merchants = new MerchantLayoutReader(context).readList(list.toByteArray());

        assertEquals(2, merchants.size());
        MerchantLayout first = merchants.get(0);
        assertEquals(7, first.getChannelId());
        assertEquals("LOJA", first.getChannelName());
        assertEquals(5000000001L, first.getMerchantId());
        assertEquals("MERCADO A", first.getMerchantName());
        assertEquals("T1", first.getIdTerminal());
        assertTrue(first.getRequestPassword());
        assertEquals(6, first.getPasswordLength());
        MerchantLayout second = merchants.get(1);
        assertEquals(8, second.getChannelId());
        assertEquals(42, second.getMerchantId());
        assertEquals("MERCADO B", second.getMerchantName());
        assertFalse(second.getRequestPassword());
    }

    @Test
    public void truncatedListIsAValidationError() throws Exception {
        byte[] list = new byte[]{1, 0};
        byte[] object = merchant(7, "LOJA", 1, "MERCADO A", false, 0);
        // The count promises one object, but its last 5 bytes, exactly the final one-byte
        // password-length field, are cut off, so the object's size prefix claims 5 bytes more than
        // remain.
        byte[] data = new byte[list.length + object.length - 5];
        System.arraycopy(list, 0, data, 0, 2);
        System.arraycopy(object, 0, data, 2, data.length - 2);
        try {
            new MerchantLayoutReader(context).readList(data);
            fail();
        } catch (ValidationException e) {
            assertEquals(context.getString(R.string.ralvelio_a920_sdk_internal_error_error_processing_layout_reader), e.getMessage());
        }
    }

    @Test
    public void customerChannelsStopAtAZeroChannel() throws Exception {
        // Channel records are a 4-byte channel id, a 4-byte merchant id, a one-byte name length
        // and the name, with no count in front.
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.writeBytes(le(4, 3));
        data.writeBytes(le(4, 1001));
        data.write(3);
        data.writeBytes("APP".getBytes());
        // A channel id of 0 ends the list, so the 99 after it is never read as a record.
        data.writeBytes(le(4, 0));
        data.writeBytes(le(4, 99));

        List<CustomerChannelLayout> channels = new CustomerChannelLayoutReader(context).readList(data.toByteArray());

        assertEquals(1, channels.size());
        assertEquals(3, channels.get(0).getChannelId());
        assertEquals(1001, channels.get(0).getMerchantId());
        assertEquals("APP", channels.get(0).getChannelName());
    }
}
