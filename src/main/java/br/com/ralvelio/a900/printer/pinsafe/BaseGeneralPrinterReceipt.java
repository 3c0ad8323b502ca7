/*
 * Builds the fixed-width text pieces and the logo used by the PIN-safe receipt printers: labels
 * chosen from the payment method, the merchant address block, a left/right justified line, and the
 * sale and cancellation ID lines. Every method is static and keeps no state, so subclasses can
 * call them in any order while composing a receipt. Most of them turn null text into empty text
 * rather than failing.
 */
package br.com.ralvelio.a900.printer.pinsafe;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import br.com.ralvelio.a900.R;
import br.com.ralvelio.a900.enums.PaymentMethod;
import br.com.ralvelio.a900.internal.dataaccess.entities.SessionEntity;
import br.com.ralvelio.a900.util.Utilities;

class BaseGeneralPrinterReceipt {

    // Carrega o logo do RalveLio SDK
    static Bitmap loadPrinterLogo(Context context) {
        // The drawable is cast directly to BitmapDrawable so the printer can receive a Bitmap. The
        // logo resource must therefore be a bitmap image, not a vector or shape drawable.
        Drawable drawable = context.getResources().getDrawable(R.drawable.ralvelio_a920_sdk_logo_printer);
        return ((BitmapDrawable) drawable).getBitmap();
    }

    // Retorna o label correspondente ao cancelamento
    static String getCancellationLabel(PaymentMethod paymentMethod) {
        // A method not listed here, or null, falls through every branch and yields an empty
        // string. The three credit variants and MOBILE_NUMBER_AND_TOKEN all share the credit
        // label.
        StringBuilder builder = new StringBuilder();

        if (paymentMethod == PaymentMethod.DEBIT)
            builder.append("CANCELAMENTO DE DÉBITO");
        else if (paymentMethod == PaymentMethod.CREDIT_ONE_INSTALLMENT || paymentMethod == PaymentMethod.CREDIT_IN_INSTALLMENTS_WITHOUT_INTEREST || paymentMethod == PaymentMethod.CREDIT_IN_INSTALLMENTS_WITH_INTEREST || paymentMethod == PaymentMethod.MOBILE_NUMBER_AND_TOKEN)
            builder.append("CANCELAMENTO DE CRÉDITO");
        else if (paymentMethod == PaymentMethod.CARD_WITHDRAWAL || paymentMethod == PaymentMethod.MOBILE_NUMBER_WITHDRAWAL)
            builder.append("CANCELAMENTO DE SAQUE");

        return builder.toString();
    }

    // Retorna o label correspondente de acordo com o tipo de pagamento (débito ou crédito)
    static String getPaymentTypeLabel(PaymentMethod paymentMethod, short numberOfInstallments) {
        StringBuilder builder = new StringBuilder();

        // Each method maps to one label, and anything else, including null, gives an empty string.
        // Installment counts are zero-padded to two digits, so 3 with
        // CREDIT_IN_INSTALLMENTS_WITH_INTEREST prints PARCELADO COM JUROS EM 03 PARCELAS.
        if (paymentMethod == PaymentMethod.DEBIT)
            builder.append("DÉBITO À VISTA");
        else if (paymentMethod == PaymentMethod.CREDIT_ONE_INSTALLMENT || paymentMethod == PaymentMethod.MOBILE_NUMBER_AND_TOKEN)
            builder.append("CRÉDITO À VISTA");
        else if (paymentMethod == PaymentMethod.CREDIT_IN_INSTALLMENTS_WITHOUT_INTEREST)
            builder.append("PARCELADO SEM JUROS EM ").append(Utilities.STRINGS.padLeft(String.valueOf(numberOfInstallments), '0', 2)).append(" PARCELAS");
        else if (paymentMethod == PaymentMethod.CREDIT_IN_INSTALLMENTS_WITH_INTEREST)
            builder.append("PARCELADO COM JUROS EM ").append(Utilities.STRINGS.padLeft(String.valueOf(numberOfInstallments), '0', 2)).append(" PARCELAS");
        else if (paymentMethod == PaymentMethod.PRE_AUTHORIZATION)
            builder.append("PRÉ-AUTORIZAÇÃO");
        else if (paymentMethod == PaymentMethod.CARD_WITHDRAWAL)
            builder.append("SAQUE");
        else if (paymentMethod == PaymentMethod.MOBILE_NUMBER_WITHDRAWAL)
            builder.append("SAQUE CONTA DIGITAL");

        return builder.toString();
    }

    // Formata o endereço do estabelecimento
    static String formatMerchantAddress(SessionEntity sessionEntity) {
        // Address and city must be non-null because trim is called on both. Each is followed by a
        // newline, so they print as two separate lines.
        return sessionEntity.getAddress().trim() + "\n" + sessionEntity.getCity().trim() + "\n";
    }

    // Justifica o texto de uma linha
    static String formatJustifiedLine(String textLeft, String textRight) {
        if (textLeft == null)
            textLeft = "";

        if (textRight == null)
            textRight = "";

        // The gap width is 48 minus both text lengths, which matches the 48-column width of
        // small-font lines. For example, "TERMINAL:1234" (13 characters) and a 14-character tax ID
        // leave 21 columns between them, so the right text ends at the edge.
        return textLeft + Utilities.STRINGS.padLeft(" ", ' ', 48 - (textLeft.length() + textRight.length())) + textRight;
    }

    static String buildSaleLine(String nsuQrcode, String authCode, String qrcodeIdentifier) {
        // Null inputs become empty strings, so the padding below produces filled fields instead of
        // failing.
        if (nsuQrcode == null) {
            nsuQrcode = "";
        }
        if (authCode == null) {
            authCode = "";
        }
        if (qrcodeIdentifier == null) {
            qrcodeIdentifier = "";
        }

        // The NSU is cut to its first 14 characters so the zero-padded field stays 14 wide. For
        // example, "987" becomes 00000000000987 and an auth code "A1" becomes 0000A1.
        nsuQrcode = nsuQrcode.length() > 14 ? nsuQrcode.substring(0, 14) : nsuQrcode;
        return "ID Venda:" +
                (Utilities.STRINGS.padLeft(nsuQrcode, '0', 14)) +
                "   AUTO.:" +
                (Utilities.STRINGS.padLeft(authCode, '0', 6)) +
                "     " +
                (Utilities.STRINGS.padLeft(qrcodeIdentifier, ' ', 5));
    }

    static String buildCancellationLine(String nsuQrcodeVoid, String authCodeVoid, String qrcodeIdentifierVoid) {
        if (nsuQrcodeVoid == null) {
            nsuQrcodeVoid = "";
        }
        if (authCodeVoid == null) {
            authCodeVoid = "";
        }
        if (qrcodeIdentifierVoid == null) {
            qrcodeIdentifierVoid = "";
        }

        // Uses the same layout as the sale line, with an "ID Canc.:" prefix. The identifier is
        // space-padded to 5, so "QRC" fills the last columns as "  QRC".
        nsuQrcodeVoid = nsuQrcodeVoid.length() > 14 ? nsuQrcodeVoid.substring(0, 14) : nsuQrcodeVoid;
        return "ID Canc.:" +
                (Utilities.STRINGS.padLeft(nsuQrcodeVoid, '0', 14)) +
                "   AUTO.:" +
                (Utilities.STRINGS.padLeft(authCodeVoid, '0', 6)) +
                "     " +
                (Utilities.STRINGS.padLeft(qrcodeIdentifierVoid, ' ', 5));
    }
}
