/*
 * Checks that host error codes resolve to localized message strings, with several codes sharing
 * one message and unknown codes falling back to a general error, and that numeric response codes
 * are rendered as text.
 */
package br.com.ralvelio.a900;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import br.com.ralvelio.a900.helpers.HostErrorDescriptionHelper;
import br.com.ralvelio.a900.helpers.ResponseCodeConversionHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Host response codes as the SDK reports them to the app. */
@RunWith(RobolectricTestRunner.class)
public class HostErrorMappingTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void hostCodesMapToTheirMessages() {
        String connection = context.getString(R.string.ralvelio_a920_sdk_host_error_connection_problems_adq);
        // Codes 20 and 168 both give the connection-problem message, so the mapping is
        // many-to-one.
        assertEquals(connection, HostErrorDescriptionHelper.hostErrorCodeToString(context, 20));
        assertEquals(connection, HostErrorDescriptionHelper.hostErrorCodeToString(context, 168));
        assertEquals(context.getString(R.string.ralvelio_a920_sdk_host_error_transaction_not_found),
                HostErrorDescriptionHelper.hostErrorCodeToString(context, 21));
        assertEquals(context.getString(R.string.ralvelio_a920_sdk_host_error_general_error),
                HostErrorDescriptionHelper.hostErrorCodeToString(context, 4321));
    }

    @Test
    public void responseCodesAsText() {
        // A value below 10 gains a leading zero to reach two digits, while longer values such as
        // 255 and 20023 are kept whole.
        assertEquals("05", ResponseCodeConversionHelper.getStringValue(5));
        assertEquals("255", ResponseCodeConversionHelper.getStringValue(255));
        assertEquals("20023", ResponseCodeConversionHelper.getStringValue(20023));
    }
}
