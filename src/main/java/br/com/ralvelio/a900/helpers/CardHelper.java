/*
 * Card utilities: Luhn check-digit calculation and validation over digit strings, display names
 * for card brands, a fixed set of brands treated as private label, and a loose same-card
 * comparison by leading and trailing characters. isLastDigitValid builds on calculateCheckDigit by
 * stripping the last character and comparing it with the computed digit. Every method is static
 * and none shares state.
 */
package br.com.ralvelio.a900.helpers;

import br.com.ralvelio.a900.enums.Brand;
import br.com.ralvelio.a900.util.Utilities;

public class CardHelper {

    /**
     * Computes the Luhn check digit for a number that does not yet include it. Example: "12"
     * doubles the rightmost 2 to 4, sums 1+4=5, multiplies to 45 and returns "5". Null gives null;
     * an empty string gives "0".
     */
    public static String calculateCheckDigit(String cardNumber) {
        if (cardNumber == null) {
            return null;
        }

        int[] digits = new int[cardNumber.length()];
        for (int i = 0; i < cardNumber.length(); i++) {
            digits[i] = Character.getNumericValue(cardNumber.charAt(i));
        }

        // Doubling starts at the rightmost digit and skips every other one, because the check
        // digit is appended to the right and takes the undoubled position. Subtracting 9 from
        // 10..18 equals summing the two digits of the product.
        for (int i = digits.length - 1; i >= 0; i -= 2) {
            digits[i] += digits[i];
            if (digits[i] >= 10) {
                digits[i] = digits[i] - 9;
            }
        }

        int checkDigit = 0;
        for (int i = 0; i < digits.length; i++) {
            checkDigit += digits[i];
        }
        // Multiplying the sum by 9 and keeping the last digit gives (10 - sum mod 10) mod 10, the
        // digit that makes the full number's Luhn sum a multiple of ten.
        checkDigit *= 9;

        String checkDigitStr = String.valueOf(checkDigit);

        return checkDigitStr.substring(checkDigitStr.length() - 1);
    }

    /**
     * Returns null for any brand without a case; a null brand throws NullPointerException in the
     * switch.
     */
    public static String getBrandName(Brand brand) {
        String brandName = null;

        switch (brand) {
            case MASTERCARD:
                brandName = "Mastercard";
                break;
            case VISA:
                brandName = "Visa";
                break;
            case DINERS:
                brandName = "Diners";
                break;
            case DISCOVER:
                brandName = "Discover";
                break;
            case ELO:
                brandName = "Elo";
                break;
            case AMEX:
                brandName = "Amex";
                break;
            case JCB:
                brandName = "Jcb";
                break;
            case AURA:
                brandName = "Aura";
                break;
            case HIPERCARD:
                brandName = "Hipercard";
                break;
            case CABAL:
                brandName = "Cabal";
                break;
            case COMPRE_MAX:
                brandName = "CompreMax";
                break;
            case MAXXVAN:
                brandName = "Maxxvan";
                break;
            case GOOD_CARD:
                brandName = "Good Card";
                break;
            case TICKET_LOG:
                brandName = "Ticket Log";
                break;
            case REPOM:
                brandName = "Repom";
                break;
            case RALVELIO:
                brandName = "RalveLio";
                break;
            case SOROCRED:
                brandName = "Sorocred";
                break;
            case LECARD:
                brandName = "Lecard";
                break;
            case PIX:
                brandName = "Pix";
                break;
            case TECBAN_WITHDRAWAL:
                brandName = "Banco24Horas";
                break;
        }

        return brandName;
    }

    public static boolean isLastDigitValid(String cardNumber) {
        if (cardNumber == null) {
            return false;
        }

        // Expects a non-empty number; the last character is taken as the check digit and compared,
        // as a char, with the digit computed from the rest.
        char lastDigit = cardNumber.charAt(cardNumber.length() - 1);
        String cardNumberWithoutLastDigit = cardNumber.substring(0, cardNumber.length() - 1);
        char checkDigit = calculateCheckDigit(cardNumberWithoutLastDigit).charAt(0);

        return lastDigit == checkDigit;
    }

    public static boolean isPrivateLabel(Brand brand) {

        return brand == Brand.TICKET_LOG ||
                brand == Brand.GOOD_CARD ||
                brand == Brand.REPOM ||
                brand == Brand.COMPRE_MAX ||
                brand == Brand.MAXXVAN;
    }

    public static boolean isSameCard(String cardNumber1, String cardNumber2){
        boolean areEqual = false;
        if(!Utilities.STRINGS.isNullOrEmpty(cardNumber1) && !Utilities.STRINGS.isNullOrEmpty(cardNumber2)){
            // Compares only the first five and the last four characters, ignoring case, so two
            // numbers sharing those parts count as the same card. Both inputs need at least five
            // characters.
            String card1Bin = cardNumber1.substring(0, 5);
            String card1LastDigits = cardNumber1.substring(cardNumber1.length()-4);

            String card2Bin = cardNumber2.substring(0, 5);
            String card2LastDigits = cardNumber2.substring(cardNumber2.length()-4);

            areEqual = card1Bin.equalsIgnoreCase(card2Bin) && card1LastDigits.equalsIgnoreCase(card2LastDigits);
        }

        return areEqual;
    }
}
