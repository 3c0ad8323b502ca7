/*
 * Maps each capture type to a short Portuguese display label, grouping related types under one
 * label: both contactless kinds become "Contactless", and manual entry and e-commerce both become
 * "Digitada". Values without a case get "-", and a null captureType makes the switch throw
 * NullPointerException.
 */
package br.com.ralvelio.a900.helpers;

import br.com.ralvelio.a900.enums.CaptureType;

public class CaptureTypeNameHelper {
    //region Static Methods
    public static String getCaptureTypeName(CaptureType captureType) {
        switch (captureType) {
            case CONTACTLESS_EMV_CHIP:
            case CONTACTLESS_MAGNETIC_STRIPE:
                return "Contactless";
            // EMV_CHIP_CONTACTLESS_READING_ERROR is labeled plain "Chip", like EMV_CHIP.
            case EMV_CHIP_CONTACTLESS_READING_ERROR:
            case EMV_CHIP:
                return "Chip";
            case MAGNETIC_STRIPE:
                return "Tarja";
            case MAGNETIC_STRIPE_FALLBACK:
                return "Tarja (fallback)";
            case MANUAL_CARD_ENTRY:
            case ECOMMERCE:
                return "Digitada";
            case MANUAL_CARD_ENTRY_FALLBACK:
                return "Digitada (fallback)";
            case DIGITAL_ACCOUNT:
                return "Conta digital";
            case CARD_QRCODE:
            case DIGITAL_ACCOUNT_QRCODE:
                return "QR Code";
            case PIX:
                return "QR Code PIX";
            case TECBAN_WITHDRAWAL:
                return "Saque digital";
        }

        return "-";
    }
    //endregion
}
