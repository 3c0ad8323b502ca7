/*
 * Chooses the card-prompt string resource from the magnetic-stripe and contactless flags in the
 * general parameters, which are read through ParametersSingleton on each check.
 * buildGetCardContactlessText covers all four flag combinations, while buildGetCardText looks only
 * at the magnetic stripe.
 */
package br.com.ralvelio.a900.helpers;

import android.content.Context;

import br.com.ralvelio.a900.R;
import br.com.ralvelio.a900.internal.singletons.ParametersSingleton;

public class GetCardTextHelper {
    //region Public Methods
    public static String buildGetCardContactlessText(Context context) {
        // The chip-only default stays when neither magnetic stripe nor contactless is allowed;
        // each branch below covers one of the other three combinations.
        String getCardText = context.getString(R.string.ralvelio_a920_sdk_message_get_card_chip);

        if(ParametersSingleton.getInstance().getGeneralParameters(context).isMagneticStripeAllowed() &&
                !ParametersSingleton.getInstance().getGeneralParameters(context).isContactlessAllowed()) {
            getCardText = context.getString(R.string.ralvelio_a920_sdk_message_get_card_chip_magstripe);
        } else if(!ParametersSingleton.getInstance().getGeneralParameters(context).isMagneticStripeAllowed() &&
                ParametersSingleton.getInstance().getGeneralParameters(context).isContactlessAllowed()) {
            getCardText = context.getString(R.string.ralvelio_a920_sdk_message_get_card_contactless_chip);
        } else if(ParametersSingleton.getInstance().getGeneralParameters(context).isMagneticStripeAllowed() &&
                ParametersSingleton.getInstance().getGeneralParameters(context).isContactlessAllowed()) {
            getCardText = context.getString(R.string.ralvelio_a920_sdk_message_get_card_contactless_chip_magstripe);
        }

        return getCardText;
    }

    public static String buildGetCardText(Context context) {
        // Contactless permission is ignored here, so the text is either chip-only or chip plus
        // magnetic stripe.
        String getCardText = context.getString(R.string.ralvelio_a920_sdk_message_get_card_chip);

        if (ParametersSingleton.getInstance().getGeneralParameters(context).isMagneticStripeAllowed()) {
            getCardText = context.getString(R.string.ralvelio_a920_sdk_message_get_card_chip_magstripe);
        }

        return getCardText;
    }
    //endregion
}
