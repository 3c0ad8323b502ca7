package br.com.ralvelio.a900.helpers;

import br.com.ralvelio.a900.enums.PaymentMethod;
import br.com.ralvelio.a900.util.Utilities;

/**
 * Helper class for helping operations related to payment methods.
 */
public class PaymentMethodHelper {

    /**
     * Build the type payment data (ex: debit, credit in one installment, withdrawal).
     *
     * @param paymentMethod   The type transaction.
     * @param installments    The installment for credit payment.
     * @return                The payment type.
     */
    public static String buildPaymentTypeData(PaymentMethod paymentMethod, short installments) {
        StringBuilder sb = new StringBuilder();

        // The comparisons use ==, so a null method falls through every branch and yields an empty
        // string. Methods without a label here, such as VOUCHER, also yield an empty string.
        if (paymentMethod == PaymentMethod.DEBIT) {
            sb.append("Débito à vista");
        } else if (paymentMethod == PaymentMethod.CREDIT_ONE_INSTALLMENT || paymentMethod == PaymentMethod.MOBILE_NUMBER_AND_TOKEN) {
            sb.append("Crédito à vista");
        } else if (paymentMethod == PaymentMethod.CREDIT_IN_INSTALLMENTS_WITHOUT_INTEREST) {
            // Installments are left-padded with '0' to two characters, so 3 prints as "03" and 12
            // prints unchanged.
            sb.append("Parcelado sem juros em ").append(Utilities.STRINGS.padLeft(String.valueOf(installments), '0', 2)).append(" parcelas");
        } else if (paymentMethod == PaymentMethod.CREDIT_IN_INSTALLMENTS_WITH_INTEREST) {
            sb.append("Parcelado com juros em ").append(Utilities.STRINGS.padLeft(String.valueOf(installments), '0', 2)).append(" parcelas");
        } else if (paymentMethod == PaymentMethod.PRE_AUTHORIZATION) {
            sb.append("Pré-autorização");
        } else if (paymentMethod == PaymentMethod.MOBILE_NUMBER_WITHDRAWAL) {
            sb.append("Saque conta digital");
        } else if (paymentMethod == PaymentMethod.CARD_WITHDRAWAL) {
            sb.append("Saque");
        } else if (paymentMethod == PaymentMethod.TECBAN_WITHDRAWAL) {
            sb.append("Saque digital");
        }
        return sb.toString();
    }

    /**
     * Get the PaymentMethod enum by specified Protobuf enum.
     *
     * @param value  The Protobuf payment method.
     * @return      The PaymentMethod equivalent to Protobuf enum.
     */
    public static PaymentMethod getValueFromEnumProto(int value) {
        PaymentMethod paymentMethod;
        // Only 2 to 7 and 11 have their own mapping. Every other value, including 0, 1 and 8 to
        // 10, becomes CREDIT_ONE_INSTALLMENT. PRE_AUTHORIZATION and MOBILE_NUMBER_AND_TOKEN are
        // never returned.
        switch (value) {
            case 2:
                paymentMethod = PaymentMethod.CREDIT_IN_INSTALLMENTS_WITHOUT_INTEREST;
                break;
            case 3:
                paymentMethod = PaymentMethod.CREDIT_IN_INSTALLMENTS_WITH_INTEREST;
                break;
            case 4:
                paymentMethod = PaymentMethod.DEBIT;
                break;
            case 5:
                paymentMethod = PaymentMethod.VOUCHER;
                break;
            case 6:
                paymentMethod = PaymentMethod.MOBILE_NUMBER_WITHDRAWAL;
                break;
            case 7:
                paymentMethod = PaymentMethod.CARD_WITHDRAWAL;
                break;
            case 11:
                paymentMethod = PaymentMethod.TECBAN_WITHDRAWAL;
                break;
            default:
                paymentMethod = PaymentMethod.CREDIT_ONE_INSTALLMENT;
                break;
        }
        return paymentMethod;
    }
}
