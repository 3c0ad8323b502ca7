/*
 * Decodes a packed flags value into a GeneralParameters model with one boolean per bit. The
 * setters read bits 0 through 29 in order. Bits 30 to 63, including the sign bit of a negative
 * value, are never read.
 */
package br.com.ralvelio.a900.internal.helpers;

import br.com.ralvelio.a900.internal.models.GeneralParameters;

import java.util.BitSet;

public class GeneralParametersHelper {

    public static GeneralParameters read(long value) {

        // Converts value to binary
        BitSet bitSet = BitSet.valueOf(new long[]{value});

        GeneralParameters generalParameters = new GeneralParameters();

        // The bit index in each line defines the wire layout. Changing or reordering an index
        // changes which flag a given bit controls.
        generalParameters.setEncryptCard(bitSet.get(0));
        generalParameters.setRequestCardOnCancellation(bitSet.get(1));
        generalParameters.setRequestPasswordOnCancellation(bitSet.get(2));
        generalParameters.setRequestTransactionConfirmation(bitSet.get(3));
        generalParameters.setTransactionAdviceAllowed(bitSet.get(4));
        generalParameters.setManualEntryAllowed(bitSet.get(5));
        generalParameters.setEmvChipAllowed(bitSet.get(6));
        generalParameters.setMagneticStripeAllowed(bitSet.get(7));
        generalParameters.setMagneticFallbackAllowed(bitSet.get(8));
        generalParameters.setManualFallbackAllowed(bitSet.get(9));
        generalParameters.setManualEntryTransactionRequestsCVV2(bitSet.get(10));
        generalParameters.setMagneticTransactionRequestsCVV2(bitSet.get(11));
        generalParameters.setEmvChipTransactionRequestsCVV2(bitSet.get(12));
        generalParameters.setNonexistentOrUnreadableCVVAllowed(bitSet.get(13));
        generalParameters.setEmvChipAndMagneticRequestsLast4CardDigits(bitSet.get(14));
        generalParameters.setMagneticStripeAllowedForEmvChipCard(bitSet.get(15));
        generalParameters.setDesconnectPerTranscation(bitSet.get(16));
        generalParameters.setMagneticStripeRequestsPin(bitSet.get(17));
        generalParameters.setDetectEmvChipOnMainMenu(bitSet.get(18));
        generalParameters.setDetectMagneticStripeOnMainMenu(bitSet.get(19));
        generalParameters.setPreAuthorizationAllowed(bitSet.get(20));
        generalParameters.setWaitForTransactionConfirmationResult(bitSet.get(21));
        generalParameters.setAlwaysResolveDns(bitSet.get(22));
        generalParameters.setContactlessAllowed(bitSet.get(23));
        generalParameters.setContactlessWithoutPasswordAllowed(bitSet.get(24));
        generalParameters.setBinProductParameters(bitSet.get(25));
        generalParameters.setQrcodeTransactionAllowed(bitSet.get(26));
        generalParameters.setTouchScreenAllowed(bitSet.get(27));
        generalParameters.setVirtualKeyboardXuiAllowed(bitSet.get(28));
        generalParameters.setBillPaymentAllowed(bitSet.get(29));

        return generalParameters;
    }
}
