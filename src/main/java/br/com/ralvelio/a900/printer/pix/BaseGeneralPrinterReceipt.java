/*
 * Supplies the shared pieces of the PIX receipts: the logo bitmap, the PIX label, the merchant
 * address block and two formatters that build fixed 48-column lines. The receipt helper subclass
 * calls these static methods while it queues each receipt, so a width changed here shifts every
 * printed layout.
 */
package br.com.ralvelio.a900.printer.pix;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import br.com.ralvelio.a900.R;
import br.com.ralvelio.a900.internal.dataaccess.entities.SessionEntity;
import br.com.ralvelio.a900.util.Utilities;

class BaseGeneralPrinterReceipt {

    /**
     * Casts the drawable to BitmapDrawable, so a logo resource of another drawable type throws
     * ClassCastException.
     */
    static Bitmap loadPrinterLogo(Context context) {

        return ((BitmapDrawable)context.getResources().getDrawable(R.drawable.ralvelio_a920_sdk_logo_printer)).getBitmap();
    }

    static String getPixLabel() {

        return new StringBuilder()
            .append("PIX")
            .toString();
    }
    

    /**
     * Trims address and city and ends each with a newline, so they print as two lines; a null
     * address or city throws NullPointerException.
     */
    static String getMerchantAddressLines(SessionEntity session) {

        return new StringBuilder()
            .append(session.getAddress().trim())
            .append("\n")
            .append(session.getCity().trim())
            .append("\n")
            .toString();
    }

    /**
     * Null sides become empty and the gap is what remains of 48 columns: a 20-character left and a
     * 14-character right ask padLeft for width 14, pushing the right text to the edge.
     */
    static String formatLeftRightLine(String left, String right) {

        if (left == null)
            left = "";

        if (right == null)
            right = "";

        int emption = 48 - ( left.length() + right.length() );
        return left + Utilities.STRINGS.padLeft(" ", ' ', emption) + right;
    }

    /**
     * Lays out 48 characters: 9 of label, the ID cut to 14 and zero-padded to 14, 3 spaces, 6 of
     * label, the code zero-padded to 6, 5 spaces and the method space-padded to 5. Only the ID is
     * cut, so a longer code or method widens the line.
     */
    static String formatSaleIdLine(String idVenda, String authorizationCode, String paymentMethod) {

        if (idVenda == null)
            idVenda = "";

        if (authorizationCode == null)
            authorizationCode = "";

        if (paymentMethod == null)
            paymentMethod = "";

        StringBuilder builder = new StringBuilder();
        builder
            .append("ID Venda:")
            .append( Utilities.STRINGS.padLeft(idVenda.length() > 14 ? idVenda.substring(0, 14) : idVenda, '0', 14) )
            .append("   ")
            .append("AUTO.:")
            .append( Utilities.STRINGS.padLeft(authorizationCode, '0', 6) )
            .append("     ")
            .append( Utilities.STRINGS.padLeft(paymentMethod, ' ', 5) )
            ;
        
        return builder.toString();
    }
    
}
