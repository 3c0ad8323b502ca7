/*
 * Shared formatting helpers for the ticket receipts: one loads the printer logo bitmap from app
 * resources, one joins the trimmed address and city into two lines, and one places a left and a
 * right text on a single 48-column line.
 */
package br.com.ralvelio.a900.printer.ticket;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import br.com.ralvelio.a900.R;
import br.com.ralvelio.a900.internal.dataaccess.entities.SessionEntity;
import br.com.ralvelio.a900.util.Utilities;

class BaseTicketLogPrinterReceipt {
    /**
     * The drawable is cast to BitmapDrawable, so the logo resource must be a bitmap image or a
     * ClassCastException is thrown.
     */
    static Bitmap loadPrinterLogo(Context context) {
        return ((BitmapDrawable)context.getResources().getDrawable(R.drawable.ralvelio_a920_sdk_logo_printer)).getBitmap();
    }

    static String formatAddressLines (SessionEntity session) {
        return session.getAddress().trim() + "\n" + session.getCity().trim() + "\n";
    }

    static String formatLeftRightLine (String left, String right) {
        left = left != null ? left : "";
        right = right != null ? right : "";

        // Null inputs become empty strings. The spacer is padded toward 48 minus both lengths, so
        // texts of 10 and 14 characters aim for a 24-character gap. No newline is appended.
        return  left + Utilities.STRINGS.padLeft(" ", ' ', 48 - (left.length() + right.length())) + right;
    }
}
