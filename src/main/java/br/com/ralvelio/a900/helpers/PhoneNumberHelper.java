/*
 * Turns free-form phone input into a display form such as "(11) 2345-6789", and converts between a
 * short number and a 20-character raw form. That raw form is "0055", then the area code in
 * positions 4 to 8, then the subscriber number from position 8. getRawPhoneNumber builds this
 * layout and formatRawPhoneNumber reads it back.
 */
package br.com.ralvelio.a900.helpers;

import br.com.ralvelio.a900.util.Utilities;

import java.text.MessageFormat;

/**
 * Helper class for phone numbers operations.
 */
public class PhoneNumberHelper {

    /**
     * Format a phone number.
     *
     * @param phoneNumber   The phone number to format.
     * @return              The formatted phone number.
     */
    public static String formatPhoneNumber(String phoneNumber) {
        // The pattern keeps digits and dots. Input with fewer than two such characters is returned
        // stripped but otherwise unchanged.
        String formatted = phoneNumber.replaceAll("[^\\d.]", "");

        if (formatted.length() >= 2) {
            if (formatted.length() < 7) {
                MessageFormat mf = new MessageFormat("({0}) {1}");
                formatted = mf.format(new String[] {
                        formatted.substring(0, 2),
                        formatted.substring(2, formatted.length())
                });
            } else {
                MessageFormat mf = new MessageFormat("({0}) {1}-{2}");

                // Up to ten digits gives a four-digit middle group: "1123456789" becomes "(11)
                // 2345-6789". Eleven or more gives five: "11912345678" becomes "(11) 91234-5678".
                if (formatted.length() <= 10) {
                    formatted = mf.format(new String[] {
                            formatted.substring(0, 2),
                            formatted.substring(2, 6),
                            formatted.substring(6)
                    });
                } else {
                    formatted = mf.format(new String[] {
                            formatted.substring(0, 2),
                            formatted.substring(2, 7),
                            formatted.substring(7)
                    });
                }
            }
        }
        return formatted;
    }

    public static String formatRawPhoneNumber(String phoneNumber){
        try {
            // Any other length is returned as given, so already-formatted text passes through.
            if (phoneNumber.length() != 20) {
                return phoneNumber;
            }

            // Parsing as numbers drops the zero padding. For example, "0011" becomes "11".
            String ddd = String.valueOf(Integer.parseInt(phoneNumber.substring(4, 8)));
            String formattedPhoneNumber = String.valueOf(Long.parseLong(phoneNumber.substring(8)));

            int centerColumnSize = formattedPhoneNumber.length() == 10 ? 4 : 5;

            formattedPhoneNumber = "(" + ddd + ") " +
                    formattedPhoneNumber.substring(0, centerColumnSize) + "-" +
                    formattedPhoneNumber.substring(centerColumnSize);

            return formattedPhoneNumber;
        } catch (Throwable ex) {
            ex.printStackTrace();
            // Non-numeric fields, or a number shorter than the middle group, land here and return
            // the input unchanged.
            return phoneNumber;
        }
    }

    public static String getRawPhoneNumber(String text) {
        text = Utilities.STRINGS.padLeft(text, '0', 10);
        return "0055" +
                Utilities.STRINGS.padLeft(text.substring(0, 2), '0', 4) +
                Utilities.STRINGS.padLeft(text.substring(2, text.length()), '0', 12);
    }
}
