/*
 * Confirms pre-authorizations. Each test first creates an uncaptured pre-authorization with
 * hostSale, then starts ConfirmPreAuthorizationProvider from an app screen. It types an amount on
 * the keypad, continues, and checks the result screen, the printout and the callback.
 */
package br.com.ralvelio.a900.flows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import br.com.ralvelio.a900.R;
import br.com.ralvelio.a900.callbacks.ConfirmPreAuthorizationCallback;
import br.com.ralvelio.a900.enums.Error;
import br.com.ralvelio.a900.enums.PaymentMethod;
import br.com.ralvelio.a900.internal.message.ProtoMessageCode;
import br.com.ralvelio.a900.providers.ConfirmPreAuthorizationProvider;
import br.com.ralvelio.a900.ui.activities.RalvelioActivity;
import br.com.ralvelio.a900.ui.fragments.transaction.sale.card.preauthorization.ConfirmPreAuthorizationAmountFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.sale.card.preauthorization.ConfirmPreAuthorizationResultApprovedFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.sale.card.preauthorization.ConfirmPreAuthorizationResultDeclinedFragment;
import br.com.ralvelio.a900.vo.TransactionData;

import com.pax.neptunelite.api.TerminalPrinter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreAuthorizationConfirmationTest extends FlowTestBase {

    /**
     * The keys are view ids that are clicked in order on the amount screen before continue is
     * pressed. The callback stores the TransactionData, or the error and its message.
     */
    private RalvelioActivity confirm(TransactionData preAuthorization, int... keys) throws Throwable {
        ConfirmPreAuthorizationProvider.getInstance().setCallback(new ConfirmPreAuthorizationCallback() {
            @Override
            public void onSuccess(TransactionData transactionData) {
                result = transactionData;
            }

            @Override
            public void onError(Error e, String message) {
                error = e;
                result = message;
            }
        });
        Activity appScreen = appScreen();
        ConfirmPreAuthorizationProvider.getInstance().startConfirmPreAuthorization(appScreen, preAuthorization);
        RalvelioActivity activity = follow(appScreen);
        waitForScreen(activity, ConfirmPreAuthorizationAmountFragment.class);
        for (int key : keys)
            click(activity.findViewById(key));
        click(activity.findViewById(R.id.btnContinue));
        return activity;
    }

    @Test
    public void confirmsAPreAuthorization() throws Throwable {
        TransactionData preAuthorization = hostSale(5000, PaymentMethod.PRE_AUTHORIZATION, false);

        // The amount is typed as the digits 4, 5 and 00, against a pre-authorization of 5000
        // centavos.
        RalvelioActivity activity = confirm(preAuthorization, R.id.btnFour, R.id.btnFive, R.id.btnZeroZero);
        waitForScreen(activity, ConfirmPreAuthorizationResultApprovedFragment.class);
        // The last printout is passed as the assertion message, so a failure shows the receipt
        // that was actually printed.
        assertTrue(TerminalPrinter.lastPrintout(), TerminalPrinter.lastPrintout().contains("CONFIRMAÇÃO PRÉ-AUTORIZAÇÃO"));
        click(activity.findViewById(R.id.btnBack));
        waitFor(() -> result != null);

        assertNull(error);
        // Checks that the host received a confirmation request, not just that the screen said it
        // was approved.
        assertTrue(host.getReceivedMessageCodes().contains(ProtoMessageCode.PRE_AUTHORIZATION_CONFIRMATION_REQUEST));
    }

    @Test
    public void declinedConfirmationReportsTheError() throws Throwable {
        TransactionData preAuthorization = hostSale(5000, PaymentMethod.PRE_AUTHORIZATION, false);
        // The decline is set only after hostSale has returned.
        host.decline("51", "SALDO INSUFICIENTE");

        RalvelioActivity activity = confirm(preAuthorization, R.id.btnOne, R.id.btnZeroZero);
        waitForScreen(activity, ConfirmPreAuthorizationResultDeclinedFragment.class);
        click(activity.findViewById(R.id.btnClose));
        // Closing the declined screen is what triggers onError, so the wait comes after that
        // click.
        waitFor(() -> result != null);

        assertEquals(Error.CONFIRM_PRE_AUTHORIZATION_DECLINED, error);
    }
}
