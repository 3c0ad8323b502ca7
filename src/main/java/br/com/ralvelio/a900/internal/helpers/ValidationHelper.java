/*
 * Checks strings for a digits-only form with a regular expression and for an email address form
 * with Android's built-in pattern.
 */
package br.com.ralvelio.a900.internal.helpers;

import android.util.Patterns;

public class ValidationHelper {

    public static boolean isNumeric(String value) {
        return value.matches("[0-9]+");
    }

    public static boolean isValidEmailAddress(String email) {

        if (email == null)
            return false;

        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
