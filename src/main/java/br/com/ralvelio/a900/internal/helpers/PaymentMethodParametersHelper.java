/*
 * Turns a list of payment-method codes, one per byte, into a PaymentMethodParameters model. Each
 * code present sets its matching flag to true. A null input gives null.
 */
package br.com.ralvelio.a900.internal.helpers;

import br.com.ralvelio.a900.internal.models.PaymentMethodParameters;

public class PaymentMethodParametersHelper {

    public static PaymentMethodParameters read(byte[] responseData) {

        if ((responseData == null))
            return null;

        PaymentMethodParameters paymentMethodParameters = new PaymentMethodParameters();

        // Byte order and duplicates make no difference. Codes outside 1..9 are ignored, and flags
        // for codes that are absent keep the model's default. For example, {1, 4} enables credit
        // with one installment and debit.
        for (byte b : responseData) {

            // The cast sign-extends, so any byte of 0x80 or above becomes negative and matches no
            // case.
            int paymentMethod = (int) b;

            switch (paymentMethod) {

                case 1:
                    paymentMethodParameters.setCreditOneInstallmentAllowed(true);
                    break;

                case 2:
                    paymentMethodParameters.setCreditInInstallmentsWithoutInterestAllowed(true);
                    break;

                case 3:
                    paymentMethodParameters.setCreditInInstallmentsWithInterestAllowed(true);
                    break;

                case 4:
                    paymentMethodParameters.setDebitAllowed(true);
                    break;

                case 5:
                    paymentMethodParameters.setMobileNumberAndTokenAllowed(true);
                    break;

                case 6:
                    paymentMethodParameters.setVoucherAllowed(true);
                    break;

                case 7:
                    paymentMethodParameters.setMobileNumberWithdrawalAllowed(true);
                    break;

                case 8:
                    paymentMethodParameters.setPreAuthorizationAllowed(true);
                    break;

                case 9:
                    paymentMethodParameters.setCardWithdrawalAllowed(true);
                    break;
            }
        }

        return paymentMethodParameters;
    }
}
