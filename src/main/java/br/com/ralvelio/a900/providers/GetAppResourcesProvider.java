/*
 * Asks the TMS host which app resources the terminal should have. getAppResources builds a "004S"
 * request from length-prefixed fields: serial, screen density name, application id, white-label
 * id, and the current resources as key;value pairs. It frames the request with a 4-byte size,
 * sends it through the socket client and parses the reply. The reply is read field by field, with
 * responseReadingIndex as a cursor shared by readNextLength and checkAvailable, so those helpers
 * depend on state set up by getAppResources. A malformed reply or a non-"00" code becomes a
 * ValidationException.
 */
package br.com.ralvelio.a900.providers;

import android.content.Context;
import android.os.StrictMode;

import br.com.ralvelio.a900.R;
import br.com.ralvelio.a900.internal.exceptions.NoResultException;
import br.com.ralvelio.a900.internal.exceptions.ValidationException;
import br.com.ralvelio.a900.internal.helpers.SizeHelper;
import br.com.ralvelio.a900.internal.message.socket.SwitchTMSAndroidSocketClient;
import br.com.ralvelio.a900.providers.layoutreaders.RalvelioAppResourceLayoutReader;
import br.com.ralvelio.a900.root.RalvelioSdk;
import br.com.ralvelio.a900.root.RalvelioSdkException;
import br.com.ralvelio.a900.vo.AppResourceData;
import br.com.ralvelio.a900.vo.request.GetAppResourcesRequestData;
import br.com.ralvelio.a900.vo.response.GetAppResourcesResponseData;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public final class GetAppResourcesProvider {
    /**************************
     *        CONSTANTS
     *************************/

    private static final String GET_APP_RESOURCES_REQUEST = "004S";
    private static final int SOCKET_TIMEOUT = 20000;

    /**************************
     *         FIELDS
     *************************/

    private static GetAppResourcesProvider instance;

    /**
     * Cursor into the response string. It is -1 until a response passes the size checks, and every
     * field read moves it forward.
     */
    private int responseReadingIndex;

    /**************************
     *      CONSTRUCTORS
     *************************/

    private GetAppResourcesProvider () {
    }

    /**************************
     *      STATIC SINGLETON
     *************************/

    public static GetAppResourcesProvider getInstance () {
        if (instance == null) {
            instance = new GetAppResourcesProvider();
        }

        return instance;
    }

    /**************************
     *     PRIVATE METHODS
     *************************/

    private static String getDensityName (Context context) {
        // Buckets the display density scale: exactly 0.75 is ldpi, 1.0 up to but not including 1.5
        // is mdpi, exactly 1.5 is hdpi, above 1.5 up to 2.0 is xhdpi, and above 2.0 up to 3.0 is
        // xxhdpi. Every other value falls through to xxxhdpi, for example 3.5.
        float density = context.getResources().getDisplayMetrics().density;

        if (density == 0.75f) {
            return "ldpi";
        }
        else if (density >= 1.0f && density < 1.5f) {
            return "mdpi";
        }
        else if (density == 1.5f) {
            return "hdpi";
        }
        else if (density > 1.5f && density <= 2.0f) {
            return "xhdpi";
        }
        else if (density > 2.0f && density <= 3.0f) {
            return "xxhdpi";
        }
        else {
            return "xxxhdpi";
        }
    }

    /**
     * Parses the five characters at the cursor as an integer and moves the cursor past them, so
     * "00012" gives 12 and advances the cursor by 5. It does no bounds check, and non-digits throw
     * NumberFormatException.
     */
    private int getNextLength (String response) {
        int responseLength = Integer.valueOf(response.substring(responseReadingIndex, responseReadingIndex + 5)); responseReadingIndex += 5;
        return responseLength;
    }

    private void checkAvailable (Context context, String response, int length) throws ValidationException {
        // Fails unless length characters remain after the cursor. It also rejects a negative
        // length or a cursor still at -1.
        if (length < 0 || responseReadingIndex < 0 || responseReadingIndex + length > response.length()) {
            throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_invalid_response_from_host));
        }
    }

    /**
     * Bounds-checked form of getNextLength. It first checks that five characters remain, then
     * turns a non-numeric field into the same invalid-response ValidationException.
     */
    private int readNextLength (Context context, String response) throws ValidationException {
        checkAvailable(context, response, 5);

        try {
            return getNextLength(response);
        } catch (NumberFormatException e) {
            throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_invalid_response_from_host));
        }
    }

    /**************************
     *      PUBLIC METHODS
     *************************/

    public GetAppResourcesResponseData getAppResources (Context context, GetAppResourcesRequestData data) throws ValidationException, NoResultException {
        // Reset before anything else, so a cursor left over from an earlier call cannot pass
        // checkAvailable.
        responseReadingIndex = -1;

        if (data == null) {
            throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_request_data));
        }

        if (data.getApplicationId() == null) {
            throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_application_id));
        }

        // permitAll lets the blocking socket send below run on the calling thread without
        // StrictMode objecting. The policy stays changed for that thread afterwards.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());

        String serialNumber;

        try {
            serialNumber = RalvelioSdk.getInstance().getSerialNumber(context);
        } catch (RalvelioSdkException e) {
            throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_sdk_not_initiated));
        }

        // Every field is prefixed with its length as five zero-padded digits, so a 10-character
        // serial becomes "00010" followed by the serial.
        serialNumber = StringUtils.leftPad(String.valueOf(serialNumber.length()), 5, "0") + serialNumber;

        String densityName = getDensityName(context);
        densityName = StringUtils.leftPad(String.valueOf(densityName.length()), 5, "0") + densityName;

        String applicationId = data.getApplicationId();
        applicationId = StringUtils.leftPad(String.valueOf(applicationId.length()), 5, "0") + applicationId;

        String idWhiteLabel;

        // A missing white-label id is sent as a bare "00000". Otherwise its decimal text gets the
        // same prefix, so 7 becomes "000017".
        if (data.getIdWhiteLabel() == null) {
            idWhiteLabel = "00000";
        } else {
            idWhiteLabel = String.valueOf(data.getIdWhiteLabel());
            idWhiteLabel = StringUtils.leftPad(String.valueOf(idWhiteLabel.length()), 5, "0") + idWhiteLabel;
        }

        StringBuilder currentTerminalResources = new StringBuilder();

        // Entries are joined as key;value with "|" between them, and the trailing "|" is removed.
        // A map iterating 3→2 then 5→1 gives "3;2|5;1". A null or empty map leaves the text empty,
        // which encodes as "00000".
        if (data.getCurrentTerminalResources() != null && data.getCurrentTerminalResources().size() > 0) {
            for (Map.Entry<Integer, Integer> currentResourcePair : data.getCurrentTerminalResources().entrySet()) {
                currentTerminalResources.append(currentResourcePair.getKey()).append(";").append(currentResourcePair.getValue()).append("|");
            }

            currentTerminalResources.deleteCharAt(currentTerminalResources.length() - 1);
        }

        String currentTerminalResourcesEncoded = StringUtils.leftPad(String.valueOf(currentTerminalResources.toString().length()), 5, "0") + currentTerminalResources.toString();

        String socketMessage = GET_APP_RESOURCES_REQUEST + serialNumber + densityName + applicationId + idWhiteLabel + currentTerminalResourcesEncoded;
        // The frame is a 4-byte length header from SizeHelper, built from the message's character
        // count cast to short, followed by the message bytes.
        ByteBuffer socketMessageByteBuffer = ByteBuffer.allocateDirect(socketMessage.length() + 4);
        socketMessageByteBuffer.put(SizeHelper.getBytesLengthFromShort(4, (short) socketMessage.length()));
        socketMessageByteBuffer.put(socketMessage.getBytes());
        ((Buffer) socketMessageByteBuffer).flip();

        // After the flip, remaining() counts the header plus the message bytes, and get copies
        // them into a plain array for the socket client.
        int socketRequestLength = socketMessageByteBuffer.remaining();
        byte[] socketRequest = new byte[socketRequestLength];
        socketMessageByteBuffer.get(socketRequest);

        byte[] socketResponse;

        try {
            // Any exception from the send is reported as a host connection error.
            socketResponse = SwitchTMSAndroidSocketClient.getInstance().sendMessage(context, socketRequest, SOCKET_TIMEOUT);
        } catch (Exception e) {
            throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_error_connecting_to_host));
        }

        if (socketResponse == null) {
            throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_response_from_host));
        }

        // At least 10 bytes are needed: the 4-byte header plus the 4-character type and
        // 2-character code.
        if (socketResponse.length < 10) {
            throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_invalid_response_from_host));
        }

        // The declared size must cover the 6 characters of type and code and must fit in the bytes
        // after the header, so 40 bytes received allow at most 36.
        int messageSizeLength = SizeHelper.getIntLengthFromBytes(Arrays.copyOfRange(socketResponse, 0, 4));

        if (messageSizeLength < 6 || messageSizeLength > socketResponse.length - 4) {
            throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_invalid_response_from_host));
        }

        // Decodes exactly the declared number of bytes after the header with the default charset.
        // Any extra bytes are ignored.
        String responseMessage = new String(socketResponse, 4, messageSizeLength);

        if (responseMessage.length() < 6) {
            throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_invalid_response_from_host));
        }

        // The cursor becomes valid only now, after the size checks pass.
        responseReadingIndex = 0;

        // The first 4 characters are the message type and the next 2 the response code, where "00"
        // means success.
        String responseMessageType = responseMessage.substring(0, 4); responseReadingIndex += 4;
        String responseCode = responseMessage.substring(responseReadingIndex, responseReadingIndex + 2); responseReadingIndex += 2;

        if (!responseCode.equals("00")) {
            // On failure the host may append a length-prefixed error text. If there is no room for
            // its five-digit length, only the code is reported.
            if (responseReadingIndex + 5 > messageSizeLength) {
                throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_occurred_code, responseCode));
            }

            int responseMessageLength = readNextLength(context, responseMessage);
            checkAvailable(context, responseMessage, responseMessageLength);
            String errorMessage = responseMessage.substring(responseReadingIndex, responseReadingIndex + responseMessageLength);

            throw new ValidationException(errorMessage + " " + context.getString(R.string.ralvelio_a920_sdk_internal_error_code, responseCode));
        }

        GetAppResourcesResponseData responseData = new GetAppResourcesResponseData();

        // On success the next two five-digit fields are the white-label id and the resource count.
        // The white-label id is read as a number, not as a length.
        int idWhiteLabelResponse = readNextLength(context, responseMessage);
        responseData.setIdWhiteLabel(idWhiteLabelResponse);

        int applicationResourceLength = readNextLength(context, responseMessage);

        // responseData is returned without setResourceList ever being called.
        if (applicationResourceLength == 0) {
            // THERE IS NO NEW RESOURCES.
            return responseData;
        }

        List<AppResourceData> resources = new ArrayList<AppResourceData>();

        // Each resource is two length-prefixed strings, id then version, which are concatenated
        // and handed to the layout reader. "00003ABC0000201" yields "ABC01". Any field running
        // past the end of the message aborts the whole call.
        for (int index = 0; index < applicationResourceLength; index++) {
            int resourceIdSize = readNextLength(context, responseMessage);
            checkAvailable(context, responseMessage, resourceIdSize);
            String idResource = responseMessage.substring(responseReadingIndex, responseReadingIndex + resourceIdSize); responseReadingIndex += resourceIdSize;

            int resourceVersionSize = readNextLength(context, responseMessage);
            checkAvailable(context, responseMessage, resourceVersionSize);
            String versionResource = responseMessage.substring(responseReadingIndex, responseReadingIndex + resourceVersionSize); responseReadingIndex += resourceVersionSize;

            String resourceToRead = idResource + versionResource;
            resources.add(new RalvelioAppResourceLayoutReader().read(resourceToRead));
        }

        responseData.setResourceList(resources);

        return responseData;
    }
}
