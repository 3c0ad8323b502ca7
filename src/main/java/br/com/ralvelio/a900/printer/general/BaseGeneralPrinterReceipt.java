/*
 * Package-private static helpers that build pieces of a printed receipt. They load the logo
 * bitmap, map capture types and payment methods to codes and titles, and lay out fixed-width lines
 * for payment, amount, address and sale or cancellation IDs. The justified pairs use a
 * 48-character line. Enum values that a helper does not list produce an empty string, or leave out
 * that part of the line. They do not throw.
 */
package br.com.ralvelio.a900.printer.general;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import br.com.ralvelio.a900.R;
import br.com.ralvelio.a900.enums.CaptureType;
import br.com.ralvelio.a900.enums.PaymentMethod;
import br.com.ralvelio.a900.internal.dataaccess.entities.SessionEntity;
import br.com.ralvelio.a900.util.Currency;
import br.com.ralvelio.a900.util.Utilities;

import java.math.BigDecimal;
import java.math.RoundingMode;

class BaseGeneralPrinterReceipt {

    /**
     * The cast assumes the logo resource loads as a BitmapDrawable. Any other drawable type would
     * throw ClassCastException here.
     */
    static Bitmap loadLogoBitmap(Context context) {
        return ((BitmapDrawable) context.getResources().getDrawable(R.drawable.ralvelio_a920_sdk_logo_printer)).getBitmap();
    }

    /**
     * For example, MAGNETIC_STRIPE_FALLBACK gives "ONL-T". Any capture type not listed, including
     * null, clears the builder, so the result is "" and not a bare "ONL-".
     */
    static String getCaptureTypeCode(CaptureType captureType) {
        StringBuilder captureTypeCode = new StringBuilder("ONL-");
        if (captureType == CaptureType.MANUAL_CARD_ENTRY || captureType == CaptureType.MANUAL_CARD_ENTRY_FALLBACK)
            captureTypeCode.append("D");
        else if (captureType == CaptureType.MAGNETIC_STRIPE || captureType == CaptureType.MAGNETIC_STRIPE_FALLBACK)
            captureTypeCode.append("T");
        else if (captureType == CaptureType.EMV_CHIP || captureType == CaptureType.EMV_CHIP_CONTACTLESS_READING_ERROR)
            captureTypeCode.append("C");
        else if (captureType == CaptureType.CONTACTLESS_EMV_CHIP || captureType == CaptureType.CONTACTLESS_MAGNETIC_STRIPE)
            captureTypeCode.append("L");
        else
            captureTypeCode.setLength(0);
        return captureTypeCode.toString();
    }

    /**
     * PRE_AUTHORIZATION, TECBAN_WITHDRAWAL and null match no branch, so they get an empty title.
     */
    static String getCancellationTitle(PaymentMethod paymentMethod) {
        StringBuilder strCancellationTitle = new StringBuilder();
        if (paymentMethod == PaymentMethod.DEBIT) {
            strCancellationTitle.append("CANCELAMENTO DE DÉBITO");
        } else if (paymentMethod == PaymentMethod.CREDIT_ONE_INSTALLMENT ||
                paymentMethod == PaymentMethod.CREDIT_IN_INSTALLMENTS_WITHOUT_INTEREST ||
                paymentMethod == PaymentMethod.CREDIT_IN_INSTALLMENTS_WITH_INTEREST ||
                paymentMethod == PaymentMethod.MOBILE_NUMBER_AND_TOKEN) {
            strCancellationTitle.append("CANCELAMENTO DE CRÉDITO");
        } else if (paymentMethod == PaymentMethod.CARD_WITHDRAWAL ||
                   paymentMethod == PaymentMethod.MOBILE_NUMBER_WITHDRAWAL) {
            strCancellationTitle.append("CANCELAMENTO DE SAQUE");
        }
        return strCancellationTitle.toString();
    }

    /**
     * The line is built from three columns: a description padded to a width that depends on the
     * method, the maskedPan value zero-padded to 5, and then three spaces before the amount.
     */
    static String formatPaymentLine(PaymentMethod paymentMethod, int maskedPan, long amount, boolean pixPayment) {
        StringBuilder strPaymentLine = new StringBuilder();

        String strPaymentMethod;
        // The default width of 21 applies to "Pix à vista" and "Saque cartão". Every other label
        // sets its own width of 19, 20 or 22.
        int strPaymentMethodLength = 21;

        if (paymentMethod == PaymentMethod.DEBIT) {
            strPaymentMethod = "Débito à vista";
            strPaymentMethodLength = 20;
        } else if (paymentMethod == PaymentMethod.CREDIT_ONE_INSTALLMENT || paymentMethod == PaymentMethod.MOBILE_NUMBER_AND_TOKEN) {
            if (pixPayment)
                strPaymentMethod = "Pix à vista";
            else {
                strPaymentMethod = "Crédito à vista";
                strPaymentMethodLength = 20;
            }
        } else if (paymentMethod == PaymentMethod.CREDIT_IN_INSTALLMENTS_WITHOUT_INTEREST) {
            // pixPayment changes the label only here and in the one-installment branch. Every
            // other branch ignores it.
            strPaymentMethod = pixPayment ? "Pix parcelado" : "Parcelado sem juros";
            strPaymentMethodLength = 22;
        } else if (paymentMethod == PaymentMethod.CREDIT_IN_INSTALLMENTS_WITH_INTEREST) {
            strPaymentMethod = "Parcelado com juros";
            strPaymentMethodLength = 22;
        } else if (paymentMethod == PaymentMethod.PRE_AUTHORIZATION) {
            strPaymentMethod = "Pré-autorização";
            strPaymentMethodLength = 19;
        } else if (paymentMethod == PaymentMethod.CARD_WITHDRAWAL) {
            strPaymentMethod = "Saque cartão";
        } else if (paymentMethod == PaymentMethod.MOBILE_NUMBER_WITHDRAWAL) {
            strPaymentMethod = "Saque conta digital";
            strPaymentMethodLength = 22;
        } else if (paymentMethod == PaymentMethod.TECBAN_WITHDRAWAL) {
            strPaymentMethod = "Saque digital";
            strPaymentMethodLength = 22;
        } else {
            strPaymentMethod = null;
        }

        // An unknown payment method leaves the description column out entirely
        if (strPaymentMethod != null)
            strPaymentLine.append(Utilities.STRINGS.padRight(strPaymentMethod, ' ', strPaymentMethodLength));

        // maskedPan is an int, so leading zeros are restored by padding. For example, 42 prints as
        // 00042.
        strPaymentLine.append(Utilities.STRINGS.padLeft(String.valueOf(maskedPan), '0', 5));
        strPaymentLine.append("   ");

        // amount is in cents. Dividing an integer by 100 to 2 decimals is always exact, so
        // HALF_EVEN never actually rounds. For example, 12345 becomes 123.45 before currency
        // masking.
        String strAmount = "R$" + Currency.maskCurrency(new BigDecimal(amount).divide(new BigDecimal(100), 2, RoundingMode.HALF_EVEN).doubleValue(), Currency.BRAZILIAN_REAL);
        // The amount column is padded to 16 characters but, unlike the other amount lines, it is
        // not cut to 16.
        strPaymentLine.append(Utilities.STRINGS.padRight(strAmount, ' ', 16));
        return strPaymentLine.toString();
    }

    /**
     * The installment count is zero-padded to two digits. For example, 3 with interest gives
     * "PARCELADO COM JUROS EM 03 PARCELAS". Methods not listed give "".
     */
    static String getPaymentTitle(PaymentMethod paymentMethod, short installmentCount) {
        StringBuilder strPaymentTitle = new StringBuilder();
        if (paymentMethod == PaymentMethod.DEBIT) {
            strPaymentTitle.append("DÉBITO À VISTA");
        }
        else if (paymentMethod == PaymentMethod.CREDIT_ONE_INSTALLMENT ||
                 paymentMethod == PaymentMethod.MOBILE_NUMBER_AND_TOKEN) {
            strPaymentTitle.append("CRÉDITO À VISTA");
        }
        else if (paymentMethod == PaymentMethod.CREDIT_IN_INSTALLMENTS_WITHOUT_INTEREST) {
            strPaymentTitle.append("PARCELADO SEM JUROS EM ").append(Utilities.STRINGS.padLeft(String.valueOf(installmentCount), '0', 2)).append(" PARCELAS");
        }
        else if (paymentMethod == PaymentMethod.CREDIT_IN_INSTALLMENTS_WITH_INTEREST) {
            strPaymentTitle.append("PARCELADO COM JUROS EM ").append(Utilities.STRINGS.padLeft(String.valueOf(installmentCount), '0', 2)).append(" PARCELAS");
        }
        else if (paymentMethod == PaymentMethod.PRE_AUTHORIZATION) {
            strPaymentTitle.append("PRÉ-AUTORIZAÇÃO");
        }
        else if (paymentMethod == PaymentMethod.CARD_WITHDRAWAL) {
            strPaymentTitle.append("SAQUE");
        }
        else if (paymentMethod == PaymentMethod.MOBILE_NUMBER_WITHDRAWAL) {
            strPaymentTitle.append("SAQUE CONTA DIGITAL");
        }
        else if (paymentMethod == PaymentMethod.TECBAN_WITHDRAWAL) {
            strPaymentTitle.append("SAQUE DIGITAL");
        }
        return strPaymentTitle.toString();
    }

    static String formatAddress(SessionEntity sessionEntity) {
        StringBuilder addressBuilder = new StringBuilder();
        // Address and city are each trimmed and end with a newline. A null from either getter
        // would throw NullPointerException at trim.
        addressBuilder.append(sessionEntity.getAddress().trim()).append('\n');
        addressBuilder.append(sessionEntity.getCity().trim()).append('\n');
        return addressBuilder.toString();
    }

    /**
     * Lays out the description padded to 22, a count of up to 4 digits padded with zeros to 5,
     * three spaces, and the amount in reais, which is already a BigDecimal here and is not
     * divided.
     */
    static String formatDescribedAmountLine(String description, int value, BigDecimal amount) {
        StringBuilder authorizationAmountLine = new StringBuilder();
        authorizationAmountLine.append(Utilities.STRINGS.padRight(description, ' ', 22));

        String strValue = String.valueOf(value);
        // The count keeps only its first four characters. For example, 123456 becomes "1234" and
        // then "01234". This cuts leading digits, not trailing ones.
        if(strValue.length() > 4)
            strValue = strValue.substring(0, 4);
        authorizationAmountLine.append(Utilities.STRINGS.padLeft(strValue, '0', 5))
                .append("   ");

        String strAmount = "R$" + Currency.maskCurrency(amount.doubleValue(), Currency.BRAZILIAN_REAL);
        // Any masked amount longer than 16 characters is cut so the amount column never goes past
        // 16.
        if(strAmount.length() > 16)
            strAmount = strAmount.substring(0, 16);
        authorizationAmountLine.append(Utilities.STRINGS.padRight(strAmount, ' ', 16));
        return authorizationAmountLine.toString();
    }

    static String formatJustifiedPair(String part1, String part2) {
        if(part1 == null) {
            part1 = "";
        }
        if(part2 == null) {
            part2 = "";
        }
        // The space run fills the 48-column line between the two parts. For example, a
        // 10-character left part and an 8-character right part get 30 spaces, which pushes part2
        // to the right edge.
        return part1 + Utilities.STRINGS.padLeft(" ", ' ', 48 - (part1.length() + part2.length())) + part2;
    }

    /**
     * Null arguments become empty strings before padding. The sale ID is zero-padded to 14, the
     * authorization code to 6, and the NSU is space-padded to 5.
     */
    static String formatSaleIdLine(String saleId, String authorizationCode, String nsu) {

        if(authorizationCode == null) {
            authorizationCode = "";
        }
        if(nsu == null) {
            nsu = "";
        }

        StringBuilder saleIdLine = new StringBuilder();
        saleIdLine.append("ID Venda:")
                .append(Utilities.STRINGS.padLeft(saleId == null ? "" : saleId, '0', 14))
                .append("   AUTO.:")
                .append(Utilities.STRINGS.padLeft(authorizationCode, '0', 6))
                .append("     ")
                .append(Utilities.STRINGS.padLeft(nsu, ' ', 5));
        return saleIdLine.toString();
    }

    /**
     * Uses the same count and amount layout as formatDescribedAmountLine, but txt is appended
     * without padding, so the caller sets the label width.
     */
    static String formatAmountLine(String txt, int value, BigDecimal amount) {
        StringBuilder authorizationAmountLine = new StringBuilder();
        authorizationAmountLine.append(txt);

        String strValue = String.valueOf(value);
        if(strValue.length() > 4) {
            strValue = strValue.substring(0, 4);
        }
        authorizationAmountLine.append(Utilities.STRINGS.padLeft(strValue, '0', 5))
                .append("   ");

        String strAmount = "R$" + Currency.maskCurrency(amount.doubleValue(), Currency.BRAZILIAN_REAL);
        if(strAmount.length() > 16) {
            strAmount = strAmount.substring(0, 16);
        }
        authorizationAmountLine.append(Utilities.STRINGS.padRight(strAmount, ' ', 16));
        return authorizationAmountLine.toString();
    }

    static String formatJustifiedCancelPair(String part1, String part2) {
        if(part1 == null) {
            part1 = "";
        }
        if(part2 == null) {
            part2 = "";
        }
        // The calculation is identical to formatJustifiedPair: the two parts are spread across 48
        // columns.
        return part1 + Utilities.STRINGS.padLeft(" ", ' ', 48 - (part1.length() + part2.length())) + part2;
    }

    static String formatCancelIdLine(String saleId, String authorizationCode, String nsu) {

        if(authorizationCode == null) {
            authorizationCode = "";
        }
        if(nsu == null) {
            nsu = "";
        }

        StringBuilder saleIdLine = new StringBuilder();
        // Uses the same layout as formatSaleIdLine. "ID Canc.:" and "ID Venda:" are both 9
        // characters, so the columns of the sale and cancellation receipts line up.
        saleIdLine.append("ID Canc.:")
                .append(Utilities.STRINGS.padLeft(saleId == null ? "" : saleId, '0', 14))
                .append("   AUTO.:")
                .append(Utilities.STRINGS.padLeft(authorizationCode, '0', 6))
                .append("     ")
                .append(Utilities.STRINGS.padLeft(nsu, ' ', 5));
        return saleIdLine.toString();
    }
}
