/*
 * Returns the current local time as a 14-digit number with digits for year, month, day, 24-hour
 * hour, minute and second, or 0 if formatting throws.
 */
package br.com.ralvelio.a900.internal.helpers;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateHelper {

    public static long getCurrentTimestamp() {

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

        String currentDateTime = "";

        try {

            currentDateTime = simpleDateFormat.format(new Date());

        } catch (Exception e2) {

            return 0;
        }

        return Long.parseLong(currentDateTime);
    }
}
