/*
 * Formats amounts with Brazilian grouping and decimal marks and two fixed decimals, so 1234.5
 * becomes "1.234,50" and 0.5 becomes "0,50".
 */
package br.com.ralvelio.a900.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class Currency {

    public static final DecimalFormat BRAZILIAN_REAL = new DecimalFormat("#,##0.00", new DecimalFormatSymbols(new Locale("pt", "BR")));

    public static String maskCurrency(double amount, DecimalFormat format) {
        return format.format(amount);
    }
}
