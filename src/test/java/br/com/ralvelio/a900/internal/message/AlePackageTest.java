/*
 * Checks the packet layer and the message fields together. A ProtoMessage is filled and closed,
 * ALEPackage wraps its bytes into a packet and unwraps them, and a fresh ProtoMessage opens the
 * result and reads the fields back. A packet that fails its check comes back as null, while one
 * whose key byte is changed throws. Field rules on type and length are enforced when a message is
 * closed and, if asked, when it is opened.
 */
package br.com.ralvelio.a900.internal.message;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import br.com.ralvelio.a900.internal.exceptions.ValidationException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AlePackageTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a closed message of type 5 with fixed values. Generic data is set only when given, so
     * field 126 is active only in that case. closeMessage comes last because the field checks fire
     * by then, and any ValidationException propagates out of the helper.
     */
    private ProtoMessage sale(String authorizationCode, byte[] genericData) throws Exception {
        ProtoMessage message = new ProtoMessage(context);
        message.setTerminalSerialNumber("1170012345");
        message.setTransactionTimestamp(20240131235959L);
        message.setNsuTransaction(40001);
        message.setTransactionAmount(123456L);
        message.setAuthorizationCode(authorizationCode);
        message.setResponseCode(65000);
        if (genericData != null)
            message.setGenericData(genericData);
        message.closeMessage(5);
        return message;
    }

    @Test
    public void messageSurvivesPackageRoundTripCompressedOrNot() throws Exception {
        // 2000 identical bytes compress well, so this case sets the compression flag and yields a
        // packet under 500 bytes.
        byte[] repetitive = new byte[2000];
        Arrays.fill(repetitive, (byte) 'A');

        for (byte[] genericData : new byte[][]{null, repetitive}) {
            ProtoMessage sent = sale("A1B2C3", genericData);
            ALEPackage alePackage = new ALEPackage(context);
            byte[] packet = alePackage.getPackageToSend(sent.getMessage(), 0);

            // outer length counts the whole packet; flags: bit0 compressed (only when it pays), bit1 3DES, bit2 MD5
            assertEquals(packet.length, ByteBuffer.wrap(packet, 0, 4).order(ByteOrder.LITTLE_ENDIAN).getInt());
            // Without generic data the flags are 0x06 (bit1 and bit2 only). With it they are 0x07,
            // because bit0 is added when compressing pays.
            assertEquals(genericData == null ? 0x06 : 0x07, packet[4]);
            assertTrue(genericData == null || packet.length < 500);

            // Unwrapping must give back exactly the bytes getMessage returned, whichever way the
            // packet was built.
            byte[] opened = alePackage.getReceivedPackage(packet);
            assertArrayEquals(sent.getMessage(), opened);

            ProtoMessage received = new ProtoMessage(context);
            // true makes openMessage apply the field checks. The timestamp, set as a long, is read
            // back as its 14-digit string.
            assertTrue(received.openMessage(opened, true));
            assertEquals(5, received.getMessageType());
            assertEquals("20240131235959", received.getTransactionTimestamp());
            assertEquals(40001, received.getNsuTransaction());
            assertEquals(123456L, received.getTransactionAmount());
            assertEquals("A1B2C3", received.getAuthorizationCode());
            assertEquals(65000, received.getResponseCode());
            assertEquals(genericData != null, received.isFieldActive(126));
        }
    }

    @Test
    public void corruptedOrUnknownKeyPacketIsRejected() throws Exception {
        ALEPackage alePackage = new ALEPackage(context);
        byte[] packet = alePackage.getPackageToSend(sale("123456", null).getMessage(), 0);

        byte[] corrupted = packet.clone();
        // Flipping the low bit of the last byte leaves the layout readable but breaks the check.
        // getReceivedPackage then returns null instead of throwing, and opening that null throws
        // ValidationException.
        corrupted[corrupted.length - 1] ^= 0x01;
        byte[] opened = alePackage.getReceivedPackage(corrupted);
        assertNull(opened);
        assertThrows(ValidationException.class, () -> new ProtoMessage(context).openMessage(opened, true));

        byte[] otherKey = packet.clone();
        // Byte 5, just after the flags, is rewritten to 9. Unlike the corrupted case, this one
        // throws ValidationException rather than returning null.
        otherKey[5] = 9;
        assertThrows(ValidationException.class, () -> alePackage.getReceivedPackage(otherKey));
    }

    @Test
    public void fieldsOutOfTheirTypeOrLengthAreRefused() throws Exception {
        // 38 authorization code: AN, fixed 6
        assertThrows(ValidationException.class, () -> sale("AB-12!", null));
        // "AB-12!" has six characters but not only letters and digits, and "12345" is one short;
        // either way sale fails with ValidationException.
        assertThrows(ValidationException.class, () -> sale("12345", null));

        // 10 processing code: N, fixed 6
        ProtoMessage message = new ProtoMessage(context);
        // The setter takes the non-numeric code, and the type check fires only in closeMessage.
        // The same object can then be corrected and closed again.
        message.setProcessingCode("00A000");
        assertThrows(ValidationException.class, () -> message.closeMessage(44));
        message.setProcessingCode("003000");
        message.closeMessage(44);

        // the same check on a received message, unless the caller skips it
        byte[] bytes = message.getMessage();
        // The processing code is the only field set, and its six characters end the message. So
        // length-4 is its third character, and "003000" becomes "00A000".
        bytes[bytes.length - 4] = 'A';
        assertThrows(ValidationException.class, () -> new ProtoMessage(context).openMessage(bytes, true));
        ProtoMessage unchecked = new ProtoMessage(context);
        // With false the checks are skipped, so the message opens and the bad value comes back
        // exactly as written.
        assertTrue(unchecked.openMessage(bytes, false));
        assertEquals("00A000", unchecked.getProcessingCode());
    }
}
