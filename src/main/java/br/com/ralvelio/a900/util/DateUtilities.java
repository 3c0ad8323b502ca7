package br.com.ralvelio.a900.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtilities {

    /**
     * Receipt date line from a timestamp in the yyyyMMddHHmmss numeric form used by the SDK
     */
    public static String buildLiteralRepresentation(long timestamp) {
        try {
            return buildLiteralRepresentation(new SimpleDateFormat("yyyyMMddHHmmss").parse(String.valueOf(timestamp)));
        } catch (ParseException e) {
            return String.valueOf(timestamp);
        }
    }

    public static String buildLiteralRepresentation(Date date) {
        return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(date);
    }
}
