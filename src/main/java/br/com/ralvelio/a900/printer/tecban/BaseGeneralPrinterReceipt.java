/*
 * Helpers shared by the withdrawal receipt printer: they load the logo bitmap and build
 * fixed-layout text lines (brand header, address block, two-column line, sale id line) for a
 * 48-column receipt.
 */
package br.com.ralvelio.a900.printer.tecban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import br.com.ralvelio.a900.R;
import br.com.ralvelio.a900.internal.dataaccess.entities.SessionEntity;
import br.com.ralvelio.a900.util.Utilities;

class BaseGeneralPrinterReceipt {

    /**
     * The resource must be a bitmap drawable, or the cast throws ClassCastException.
     */
    static Bitmap loadLogoBitmap(Context context) {
        Drawable drawable = context.getResources().getDrawable(R.drawable.ralvelio_a920_sdk_logo_printer);
        return ((BitmapDrawable) drawable).getBitmap();
    }

    static String getBrandHeader() {
        return new StringBuilder().append("SAQUE DIGITAL").append(' ')
                .append("BANCO24HORAS")
                .toString();
    }

    static String formatSessionAddress(SessionEntity session) {
        return String.format("%s\n%s\n",
                session.getAddress().trim(),
                session.getCity().trim());
    }

    /**
     * Nulls become empty strings; the gap comes from padLeft with 48 minus both lengths, so a
     * 20-character left and a 14-character right give 14.
     */
    static String alignLeftRight(String left, String right) {
        if (null == left) {
            left = "";
        }
        if (null == right) {
            right = "";
        }

        int shifts = 48 - (left.length() + right.length());
        return left + Utilities.STRINGS.padLeft(" ", ' ', shifts) + right;
    }

    /**
     * Nulls become empty so the labels still print; only nsuAcquirer is cut to its first 14
     * characters before zero padding, while authCode goes to width 6 uncut.
     */
    static String formatSaleIdLine(String nsuAcquirer, String authCode, String paymentServiceCode) {
        nsuAcquirer = (nsuAcquirer == null ? "" : nsuAcquirer);
        authCode = (authCode == null ? "" : authCode);
        paymentServiceCode = (paymentServiceCode == null ? "" : paymentServiceCode);
        return "ID Venda:"+ Utilities.STRINGS.padLeft(nsuAcquirer.length() > 14 ? nsuAcquirer.substring(0, 14) : nsuAcquirer, '0', 14)
                + "   " +
                "AUTO.:" + Utilities.STRINGS.padLeft(authCode, '0', 6)
                + "     " +
                Utilities.STRINGS.padLeft(paymentServiceCode, ' ', 5);
    }
}
