/*
 * Runs Pix sales started with a fixed amount. The SDK screen shows a QR code image and keeps
 * inquiring until the payment is seen or the operator cancels. startPix is the shared start; each
 * test then checks the code sequence, the screen reached and the callback result.
 */
package br.com.ralvelio.a900.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.ralvelio.a900.R;
import br.com.ralvelio.a900.enums.Brand;
import br.com.ralvelio.a900.enums.Error;
import br.com.ralvelio.a900.providers.TransactionProvider;
import br.com.ralvelio.a900.ui.activities.RalvelioActivity;
import br.com.ralvelio.a900.ui.fragments.transaction.TransactionResultApprovedFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.TransactionResultDeclinedFragment;

import com.pax.neptunelite.api.TerminalPrinter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.math.BigDecimal;
import java.util.Arrays;

/** Pix sales as the app starts them (PagarComPix): QR code from the switch stand-in, inquiry until paid. */
@RunWith(RobolectricTestRunner.class)
public class PixSaleTest extends SdkSaleTestBase {

    /**
     * Returns once the QR code container is visible and its image has a drawable, so callers start
     * from a displayed code.
     */
    private RalvelioActivity startPix(String amount) throws Throwable {
        TransactionProvider.getInstance().setCallback(recordingCallback());
        Activity appScreen = appScreen();
        TransactionProvider.getInstance().startPixTransactionWithAmount(appScreen, new BigDecimal(amount));
        RalvelioActivity sdk = follow(appScreen);
        // The lookup can be null before that layout is shown, so it is checked before reading the
        // visibility.
        waitFor(() -> sdk.findViewById(R.id.rlQrcode) != null && sdk.findViewById(R.id.rlQrcode).getVisibility() == View.VISIBLE);
        assertNotNull(((ImageView) sdk.findViewById(R.id.imgQrcode)).getDrawable());
        return sdk;
    }

    @Test
    public void pixSaleShowsTheQrCodePollsUntilPaidPrintsAndIsReported() throws Throwable {
        RalvelioActivity sdk = startPix("87.50");

        waitForScreen(sdk, TransactionResultApprovedFragment.class);
        // create, "not paid yet" twice, paid
        assertEquals(Arrays.asList(40, 1, 56, 60, 60, 60), sw.getReceivedMessageCodes());
        assertTrue(TerminalPrinter.lastPrintout(), TerminalPrinter.lastPrintout().contains("R$87,50"));

        click(sdk, R.id.btnBack);
        waitFor(() -> finished);
        // 87.50 is reported as 8750 cents, with the PIX brand and a six-character authorization
        // code that also appears on the receipt.
        assertEquals(8750, approved.getAmount());
        assertEquals(Brand.PIX, approved.getBrand());
        assertEquals(6, approved.getAuthorizationCode().length());
        assertTrue(TerminalPrinter.lastPrintout().contains(approved.getAuthorizationCode()));
    }

    @Test
    public void cancellingTheQrCodeInvalidatesItAtTheSwitch() throws Throwable {
        // 1000 inquiries before payment keep the sale unpaid for the whole test.
        sw.pixInquiriesBeforePaid = 1000;
        RalvelioActivity sdk = startPix("20.00");

        // cancelled before the first inquiry (the switch asks for a 1 s delay)
        click(sdk, R.id.btnBack);
        // The back click opens a confirmation. The positive button confirms the cancel, and idling
        // the main looper runs what the click posted.
        AlertDialog confirmation = ShadowAlertDialog.getLatestAlertDialog();
        confirmation.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        waitForScreen(sdk, TransactionResultDeclinedFragment.class);
        // 58 follows the creation code directly, with no 60 before it, so the cancel went out
        // before any inquiry.
        assertEquals(Arrays.asList(40, 1, 56, 58), sw.getReceivedMessageCodes());
        // The declined screen shows the QR-code-invalidated text from the resources.
        assertEquals(app.getString(R.string.ralvelio_a920_sdk_message_error_qrcode_invalidated),
                ((TextView) sdk.findViewById(R.id.txtStatusDesc)).getText().toString());

        click(sdk, R.id.btnClose);
        waitFor(() -> finished);
        assertEquals(Error.SALE_DECLINED, error);
    }
}
