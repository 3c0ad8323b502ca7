/*
 * Formatting helpers for dates held as 14-digit longs in yyyyMMddHHmmss order and for Brazilian
 * real amounts. getLongFromHostTimestampFormat produces such longs from a two-digit-year
 * timestamp, and the three formatters slice them back into day, month, year, hour and minute text.
 * The currency overloads funnel into getBrazilianCurrencyFormatWithoutSymbol, which masks a double
 * with the Currency helper.
 */
package br.com.ralvelio.a900.helpers;

import br.com.ralvelio.a900.util.Currency;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FormatHelper {
    //region Public Methods
    public static String formatDateFromLong(long value) {
        String stringValue = String.valueOf(value);

        // Any value without exactly 14 digits, including the 0 returned by a failed timestamp
        // parse, gives null rather than a partial date.
        if (stringValue.length() != 14) {
            return null;
        }

        return stringValue.substring(6, 8) + "/" + stringValue.substring(4, 6) + "/" + stringValue.substring(0, 4);
    }

    public static String formatDateTimeFromLong(long value) {
        String stringValue = String.valueOf(value);

        if (stringValue.length() != 14) {
            return null;
        }

        return stringValue.substring(6, 8) + "/" + stringValue.substring(4, 6) + "/" + stringValue.substring(0, 4) +
                " " + stringValue.substring(8, 10) + ":" + stringValue.substring(10, 12);
    }

    public static String formatTimeFromLong(long value) {
        String stringValue = String.valueOf(value);

        if (stringValue.length() != 14) {
            return null;
        }

        return stringValue.substring(8, 10) + ":" + stringValue.substring(10, 12);
    }

    public static String getBrazilianCurrencyFormat(double amount) {
        return "R$" + getBrazilianCurrencyFormatWithoutSymbol(amount);

    }

    /**
     * Takes an amount in cents: 12345 divided by 100 at scale 2 gives 123.45. A long divided by
     * 100 is exact at two decimals, so the rounding mode never changes the result.
     */
    public static String getBrazilianCurrencyFormat(long amountLong) {
        return getBrazilianCurrencyFormat(
                new BigDecimal(amountLong).divide(
                        new BigDecimal(100),
                        2,
                        RoundingMode.HALF_EVEN
                )
        );
    }

    public static String getBrazilianCurrencyFormat(BigDecimal amount) {
        return "R$" + getBrazilianCurrencyFormatWithoutSymbol(amount.doubleValue());
    }

    public static String getBrazilianCurrencyFormatWithoutSymbol(double amount) {
        return Currency.maskCurrency(amount, Currency.BRAZILIAN_REAL);
    }

    public static long getLongFromHostTimestampFormat(String amount) {
        long longValue = 0L;

        try {
            // SimpleDateFormat expands the two-digit year to four digits, so the output fits the
            // 14-digit layout the formatters expect.
            Date date = new SimpleDateFormat("yyMMddHHmmss").parse(amount);
            String brazilianFormat = new SimpleDateFormat("yyyyMMddHHmmss").format(date);

            longValue = Long.parseLong(brazilianFormat);
        } catch (ParseException ex) {
            // On a parse failure the stack trace is printed and 0 is returned.
            ex.printStackTrace();
        }

        return longValue;
    }
    //endregion
}
