/*
 * Drives the SDK's sale screens under Robolectric, against the switch stub that the base class
 * starts. Each test starts a flow from a plain app activity and follows the started intent into
 * RalvelioActivity. It then clicks keys and checks the alerts, the fragment on screen and the text
 * fields. A click idles the main looper, so a check made straight after it sees its result, while
 * steps that wait on the switch use waitForScreen. The stub is told how to answer before the flow
 * that calls it starts.
 */
package br.com.ralvelio.a900.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import br.com.ralvelio.a900.R;
import br.com.ralvelio.a900.enums.PaymentMethod;
import br.com.ralvelio.a900.providers.TransactionProvider;
import br.com.ralvelio.a900.ui.activities.RalvelioActivity;
import br.com.ralvelio.a900.ui.fragments.transaction.TransactionAmountFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.TransactionOperationTypeFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.TransactionResultDeclinedFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.sale.card.general.TransactionCardInstallmentsFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.sale.card.general.TransactionCardPaymentMethodFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.sale.card.general.TransactionCardProcessingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

/** Rules the sale jobs rest on: the amount and installment screens' checks, the switch's error codes on screen. */
@RunWith(RobolectricTestRunner.class)
public class SaleRulesTest extends SdkSaleTestBase {

    /**
     * The callback goes on the provider before the sale starts, so the flow's outcome lands in the
     * base class fields. The method returns only once the amount fragment is on screen, because
     * each caller presses keys on it at once.
     */
    private RalvelioActivity amountScreen() throws Throwable {
        TransactionProvider.getInstance().setCallback(recordingCallback());
        Activity appScreen = appScreen();
        TransactionProvider.getInstance().startSaleReadingCard(appScreen);
        RalvelioActivity sdk = follow(appScreen);
        waitForScreen(sdk, TransactionAmountFragment.class);
        return sdk;
    }

    /**
     * Throws ClassCastException if the view found is not a TextView, and NullPointerException if
     * the id is not in the current layout.
     */
    private static String text(RalvelioActivity sdk, int id) {
        return ((TextView) sdk.findViewById(id)).getText().toString();
    }

    @Test
    public void amountScreenRefusesNoAmountAndAddsUpEntries() throws Throwable {
        RalvelioActivity sdk = amountScreen();

        // Continue with nothing typed must raise the amount error alert and leave the amount
        // fragment in place.
        click(sdk, R.id.btnContinue);
        assertEquals(app.getString(R.string.ralvelio_a920_sdk_message_error_amount), alertMessage());
        assertTrue(screen(sdk) instanceof TransactionAmountFragment);

        // R$ 1,00 + R$ 2,50
        for (int key : new int[]{R.id.btnOne, R.id.btnZero, R.id.btnZero, R.id.llSum, R.id.btnTwo, R.id.btnFive, R.id.btnZero, R.id.llSum})
            click(sdk, key);
        // Digits shift in from the right as cents, so 1,0,0 reads R$1,00 and 2,5,0 reads R$2,50.
        // Each Sum adds the typed value to the total: 100 + 250 cents = R$3,50.
        assertEquals("R$3,50", text(sdk, R.id.txtAmount));
        click(sdk, R.id.btnContinue);
        waitForScreen(sdk, TransactionOperationTypeFragment.class);
        // The operation type screen shows the same amount, so the summed total is carried to the
        // next step.
        assertEquals("R$3,50", text(sdk, R.id.txtAmount));
    }

    @Test
    public void amountScreenAddsTheValueTypedAfterTheLastSum() throws Throwable {
        RalvelioActivity sdk = amountScreen();
        // R$ 1,00 + R$ 2,50, Continue without a second Sum
        for (int key : new int[]{R.id.btnOne, R.id.btnZero, R.id.btnZero, R.id.llSum, R.id.btnTwo, R.id.btnFive, R.id.btnZero, R.id.btnContinue})
            click(sdk, key);
        // Continue adds the 250 cents still typed to the 100 already summed, giving the same
        // R$3,50 as pressing Sum first.
        waitForScreen(sdk, TransactionOperationTypeFragment.class);
        assertEquals("R$3,50", text(sdk, R.id.txtAmount));
    }

    @Test
    public void installmentsScreenKeepsTheSwitchLimits() throws Throwable {
        RalvelioActivity sdk = amountScreen();
        // 1,0,0,0 types R$10,00. Credit, then the no-interest installment plan, lead to the
        // installments screen.
        for (int key : new int[]{R.id.btnOne, R.id.btnZero, R.id.btnZero, R.id.btnZero, R.id.btnContinue})
            click(sdk, key);
        waitForScreen(sdk, TransactionOperationTypeFragment.class);
        click(sdk, R.id.llCredit);
        waitForScreen(sdk, TransactionCardPaymentMethodFragment.class);
        click(sdk, R.id.llInstallmentNoInterest);
        waitForScreen(sdk, TransactionCardInstallmentsFragment.class);

        // the switch allows 2 to 12 installments without interest
        click(sdk, R.id.btnOne);
        // 1x is under the minimum of 2, so the alert names the minimum and the installments screen
        // stays.
        click(sdk, R.id.btnContinue);
        assertEquals(app.getString(R.string.ralvelio_a920_sdk_message_error_installments_minimum), alertMessage());
        // Typed digits append to the count, so 3 after 1 gives 13x, above the maximum of 12.
        click(sdk, R.id.btnThree);
        assertEquals("13x", text(sdk, R.id.txtInstallments));
        click(sdk, R.id.btnContinue);
        assertEquals(app.getString(R.string.ralvelio_a920_sdk_message_error_installments_maximum), alertMessage());
        // Backspace drops the last digit, back to 1x, which Continue still refuses.
        click(sdk, R.id.llBackspace);
        click(sdk, R.id.btnContinue);
        assertTrue(screen(sdk) instanceof TransactionCardInstallmentsFragment);
        // A second backspace clears the count, so 2 gives 2x, the lowest count accepted, and the
        // flow moves on to card processing.
        click(sdk, R.id.llBackspace);
        click(sdk, R.id.btnTwo);
        click(sdk, R.id.btnContinue);
        waitForScreen(sdk, TransactionCardProcessingFragment.class);
    }

    @Test
    public void switchErrorCodesBecomeTheDeclinedScreenText() throws Throwable {
        // acquirer decline without a display message: its code
        sw.decline("05", null);
        // The callback is set once here; no new callback is set before the Pix sale below, which
        // runs on the same provider instance.
        TransactionProvider.getInstance().setCallback(recordingCallback());
        Activity appScreen = appScreen();
        // Passing 10.00, the one-installment credit method and a count of 1 skips the amount and
        // payment screens.
        TransactionProvider.getInstance().startSaleWithPaymentMethodReadingCard(appScreen, new BigDecimal("10.00"), PaymentMethod.CREDIT_ONE_INSTALLMENT, (short) 1);
        RalvelioActivity card = follow(appScreen);
        waitForScreen(card, TransactionResultDeclinedFragment.class);
        // With no display message from the switch, the status text is the error-code format filled
        // with the code 05 given to the stub.
        assertEquals(app.getString(R.string.ralvelio_a920_sdk_message_error_error_code, "05"), text(card, R.id.txtStatusDesc));

        // host refusal (no acquirer code): the SDK's description of the host code
        sw.answer(56, 13, null);
        // Each flow starts from a fresh app activity and is followed from that one.
        appScreen = appScreen();
        TransactionProvider.getInstance().startPixTransactionWithAmount(appScreen, new BigDecimal("10.00"));
        RalvelioActivity pix = follow(appScreen);
        waitForScreen(pix, TransactionResultDeclinedFragment.class);
        // The status line shows the QR code creation error; the detail joins the host code's
        // description, the additional-code label and the 13 given to the stub.
        assertEquals(app.getString(R.string.ralvelio_a920_sdk_message_error_qrcode_creation), text(pix, R.id.txtStatusDesc));
        assertEquals(app.getString(R.string.ralvelio_a920_sdk_host_error_invalid_terminal) + " "
                + app.getString(R.string.ralvelio_a920_sdk_message_error_sdk_additional_error_code) + " 13", text(pix, R.id.txtStatusDescDetail));
    }
}
