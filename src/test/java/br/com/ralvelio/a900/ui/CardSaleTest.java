/*
 * Runs card sales end to end through TransactionProvider. Each test sets the recording callback,
 * starts a sale from an app screen, follows into RalvelioActivity, walks the screens by clicks,
 * then checks the message codes sent, the printed receipt and what the callback reported. The
 * callback fields are read only after the back or close click and the wait on finished. The cases
 * are a sale with the payment method given up front, one chosen on screens, a switch decline and a
 * cancel on the first screen.
 */
package br.com.ralvelio.a900.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import br.com.ralvelio.a900.R;
import br.com.ralvelio.a900.enums.Error;
import br.com.ralvelio.a900.enums.PaymentMethod;
import br.com.ralvelio.a900.providers.TransactionProvider;
import br.com.ralvelio.a900.ui.activities.RalvelioActivity;
import br.com.ralvelio.a900.ui.fragments.transaction.TransactionAmountFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.TransactionOperationTypeFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.TransactionResultApprovedFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.TransactionResultDeclinedFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.sale.card.general.TransactionCardInstallmentsFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.sale.card.general.TransactionCardPaymentMethodFragment;

import com.pax.neptunelite.api.TerminalPrinter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.Arrays;

/** Card sales through TransactionProvider and RalvelioActivity: pinpad stand-in (chip card, PIN), switch stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CardSaleTest extends SdkSaleTestBase {

    @Test
    public void saleWithPaymentMethodAsTheAppStartsItIsApprovedPrintedAndReported() throws Throwable {
        TransactionProvider.getInstance().setCallback(recordingCallback());
        Activity appScreen = appScreen();
        // With the amount, method and installments given, no screen is clicked before the approved
        // result appears.
        TransactionProvider.getInstance().startSaleWithPaymentMethodReadingCard(appScreen, new BigDecimal("150.00"),
                PaymentMethod.CREDIT_IN_INSTALLMENTS_WITHOUT_INTEREST, (short) 3);
        RalvelioActivity sdk = follow(appScreen);

        waitForScreen(sdk, TransactionResultApprovedFragment.class);
        // These four codes are the whole exchange for this approved sale. The first two, 40 and 1,
        // also lead the cancelled flow below.
        assertEquals(Arrays.asList(40, 1, 5, 11), sw.getReceivedMessageCodes());
        String receipt = TerminalPrinter.lastPrintout();
        assertTrue(receipt, receipt.contains("VIA ESTABELECIMENTO"));
        assertTrue(receipt, receipt.contains("PARCELADO SEM JUROS EM 03 PARCELAS"));
        // The receipt shows only the last four digits, while the callback reports the first six
        // and the last four.
        assertTrue(receipt, receipt.contains("Mastercard ****0434"));
        assertTrue(receipt, receipt.contains("R$150,00"));

        click(sdk, R.id.btnBack);
        waitFor(() -> finished);
        assertTrue(sdk.isFinishing());
        // Amounts are reported in cents: 150.00 becomes 15000.
        assertEquals(15000, approved.getAmount());
        assertEquals(3, approved.getTotalInstallments());
        assertEquals("541333****0434", approved.getCardNumber());
        assertTrue(receipt, receipt.contains("AUTO.:" + approved.getAuthorizationCode()));
        // The host NSU prints zero-padded to ten digits; for example 1234 prints as 0000001234.
        assertTrue(receipt, receipt.contains("NSU Host:" + String.format("%010d", approved.getNsuRalvelio())));
        assertEquals(9, approved.getNsuAcquirer().length());
    }

    @Test
    public void saleReadingCardTakesTheAmountAndChoicesFromTheScreens() throws Throwable {
        TransactionProvider.getInstance().setCallback(recordingCallback());
        Activity appScreen = appScreen();
        TransactionProvider.getInstance().startSaleReadingCard(appScreen);
        RalvelioActivity sdk = follow(appScreen);

        waitForScreen(sdk, TransactionAmountFragment.class);
        // Digits enter as cents from the right: pressing 1, 2, 3, 4, 5 shows R$123,45, later
        // reported as 12345.
        for (int key : new int[]{R.id.btnOne, R.id.btnTwo, R.id.btnThree, R.id.btnFour, R.id.btnFive})
            click(sdk, key);
        assertEquals("R$123,45", ((TextView) sdk.findViewById(R.id.txtAmount)).getText().toString());
        click(sdk, R.id.btnContinue);
        waitForScreen(sdk, TransactionOperationTypeFragment.class);
        click(sdk, R.id.llCredit);
        waitForScreen(sdk, TransactionCardPaymentMethodFragment.class);
        click(sdk, R.id.llInstallmentNoInterest);
        waitForScreen(sdk, TransactionCardInstallmentsFragment.class);
        // A single press of 2 picks two installments.
        click(sdk, R.id.btnTwo);
        click(sdk, R.id.btnContinue);

        waitForScreen(sdk, TransactionResultApprovedFragment.class);
        // the customer's copy, asked on the approved screen
        click(sdk, R.id.btnManualTransaction);
        // The customer copy is printed on that click, and the test waits for its VIA CLIENTE text
        // rather than reading the printout at once.
        waitFor(() -> TerminalPrinter.lastPrintout().contains("VIA CLIENTE"));
        assertTrue(TerminalPrinter.lastPrintout().contains("R$123,45"));

        click(sdk, R.id.btnBack);
        waitFor(() -> finished);
        assertEquals(12345, approved.getAmount());
        assertEquals(2, approved.getTotalInstallments());
        assertEquals(PaymentMethod.CREDIT_IN_INSTALLMENTS_WITHOUT_INTEREST, approved.getPaymentMethod());
    }

    @Test
    public void saleDeclinedByTheSwitchShowsTheReasonAndReportsSaleDeclined() throws Throwable {
        // The decline is set up before the sale starts, with the reason text the declined screen
        // must show.
        sw.decline("51", "SALDO INSUFICIENTE");
        TransactionProvider.getInstance().setCallback(recordingCallback());
        Activity appScreen = appScreen();
        TransactionProvider.getInstance().startSaleWithPaymentMethodReadingCard(appScreen, new BigDecimal("80.00"),
                PaymentMethod.CREDIT_ONE_INSTALLMENT, (short) 1);
        RalvelioActivity sdk = follow(appScreen);

        waitForScreen(sdk, TransactionResultDeclinedFragment.class);
        String shown = ((TextView) sdk.findViewById(R.id.txtStatusDesc)).getText().toString();
        // startsWith leaves room for text after the reason.
        assertTrue(shown, shown.startsWith("SALDO INSUFICIENTE"));
        // Code 11 ends the approved exchange above and must not be sent after a decline.
        assertFalse(sw.getReceivedMessageCodes().contains(11));

        click(sdk, R.id.btnClose);
        waitFor(() -> finished);
        assertNull(approved);
        assertEquals(Error.SALE_DECLINED, error);
        // The callback message is exactly the text shown on the screen.
        assertEquals(shown, errorMessage);
    }

    @Test
    public void backOnTheAmountScreenCancelsTheSale() throws Throwable {
        TransactionProvider.getInstance().setCallback(recordingCallback());
        Activity appScreen = appScreen();
        TransactionProvider.getInstance().startSaleReadingCard(appScreen);
        RalvelioActivity sdk = follow(appScreen);

        waitForScreen(sdk, TransactionAmountFragment.class);
        // Back on the amount screen finishes the activity at once, with no wait, and reports a
        // user cancel.
        click(sdk, R.id.llBack);
        assertTrue(sdk.isFinishing());
        assertEquals(Error.OPERATION_CANCELLED_BY_USER, error);
        // Only the two codes sent before the amount screen appear; nothing of the sale itself went
        // out.
        assertEquals(Arrays.asList(40, 1), sw.getReceivedMessageCodes());
    }
}
