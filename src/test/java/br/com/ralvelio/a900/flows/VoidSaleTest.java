/*
 * Voids sales through VoidTransactionProvider. startVoid registers a callback that stores the
 * result or the error, then opens RalvelioActivity from an app screen. The tests cover a card
 * sale, a digital-account sale with no card read, a private-label card, a PIX sale that is refused
 * before any screen opens, and a cancellation password that the logon turns on and the host
 * checks. The checks look at the printouts, the cancellation identifiers and the message codes
 * SwitchStub received.
 */
package br.com.ralvelio.a900.flows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import br.com.ralvelio.a900.R;
import br.com.ralvelio.a900.callbacks.VoidTransactionCallback;
import br.com.ralvelio.a900.enums.Brand;
import br.com.ralvelio.a900.enums.Error;
import br.com.ralvelio.a900.enums.PaymentMethod;
import br.com.ralvelio.a900.internal.message.ProtoMessageCode;
import br.com.ralvelio.a900.providers.VoidTransactionProvider;
import br.com.ralvelio.a900.ui.activities.RalvelioActivity;
import br.com.ralvelio.a900.ui.fragments.transaction.voidsale.VoidTransactionResultApprovedFragment;
import br.com.ralvelio.a900.vo.TransactionData;

import br.com.talrezo.ppcompandroid.PPCompAndroid;
import com.pax.neptunelite.api.TerminalPrinter;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import br.com.ralvelio.a900.enums.CaptureType;
import br.com.ralvelio.a900.internal.dataaccess.helpers.SessionDbHelper;
import br.com.ralvelio.a900.root.RalvelioSdkException;
import br.com.ralvelio.a900.ui.fragments.transaction.voidsale.VoidTransactionResultDeclinedFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VoidSaleTest extends FlowTestBase {

    /**
     * No screen is awaited here, because the flow may open the password dialog before it reaches
     * any result screen.
     */
    private RalvelioActivity startVoid(TransactionData sale) throws Throwable {
        VoidTransactionProvider.getInstance().setCallback(new VoidTransactionCallback() {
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
        VoidTransactionProvider.getInstance().startVoidSale(appScreen, sale);
        return follow(appScreen);
    }

    @Test
    public void voidsACardSale() throws Throwable {
        TransactionData sale = hostSale(2590, PaymentMethod.CREDIT_ONE_INSTALLMENT, true);

        RalvelioActivity activity = startVoid(sale);
        waitForScreen(activity, VoidTransactionResultApprovedFragment.class);
        // The merchant copy prints without any action. The btnManualTransaction click then prints
        // the customer copy.
        assertTrue(TerminalPrinter.lastPrintout().contains("VIA ESTABELECIMENTO"));
        click(activity.findViewById(R.id.btnManualTransaction));
        waitFor(() -> TerminalPrinter.lastPrintout().contains("VIA CLIENTE"));
        click(activity.findViewById(R.id.btnBack));
        waitFor(() -> result != null);

        assertNull(error);
        TransactionData voided = (TransactionData) result;
        // The cancellation NSU must be 9 digits and the authorization code 6 digits.
        assertTrue(voided.getNsuAcquirerCancellation().matches("\\d{9}"));
        assertTrue(voided.getAuthorizationCodeCancellation().matches("\\d{6}"));
        assertTrue(host.getReceivedMessageCodes().contains(ProtoMessageCode.CANCELLATION_REQUEST));
        // The cancelled amount of 2590 appears as R$25,90 on the line below its label.
        assertTrue(TerminalPrinter.lastPrintout().contains("VALOR CANCL.:\n                         R$25,90"));
    }

    @Test
    public void voidsADigitalAccountSaleWithoutReadingACard() throws Throwable {
        TransactionData sale = hostSale(1500, PaymentMethod.MOBILE_NUMBER_AND_TOKEN, true);
        // The capture type is changed after hostSale, so the void treats the sale as a
        // digital-account sale and does not read a card.
        sale.setCaptureType(CaptureType.DIGITAL_ACCOUNT);

        RalvelioActivity activity = startVoid(sale);
        waitForScreen(activity, VoidTransactionResultApprovedFragment.class);
        click(activity.findViewById(R.id.btnBack));
        waitFor(() -> result != null);

        assertNull(error);
        assertTrue(((TransactionData) result).getAuthorizationCodeCancellation().matches("\\d{6}"));
    }

    @Test
    public void cancellationPasswordIsAskedWhenTheLogonSaysSoAndCheckedByTheHost() throws Throwable {
        // Sets bit 2 of the host's general parameters. The logon that follows carries it into the
        // session as the cancellation-password flag, which the next assertion checks. The logon's
        // merchant password becomes 4321.
        host.generalParameters |= 1L << 2;
        loadTables("4321");
        assertTrue(new SessionDbHelper(app).selectSession().isValidateCancellationPassword());
        TransactionData sale = hostSale(1000, PaymentMethod.MOBILE_NUMBER_AND_TOKEN, true);
        sale.setCaptureType(CaptureType.DIGITAL_ACCOUNT);

        RalvelioActivity activity = startVoid(sale);
        // With the flag set, a password dialog appears right after the activity starts.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("1111");
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        // The wrong password is sent and rejected by the host, which is why the declined screen
        // shows the host's invalid-password message.
        waitForScreen(activity, VoidTransactionResultDeclinedFragment.class);
        String detail = ((TextView) activity.findViewById(R.id.txtStatusDescDetail)).getText().toString();
        assertTrue(detail, detail.startsWith(app.getString(R.string.ralvelio_a920_sdk_host_error_invalid_void_password)));
        click(activity.findViewById(R.id.btnClose));
        // The callback reports SALE_DECLINED with the generic processing error text, not the
        // host's message.
        assertEquals(Error.SALE_DECLINED, error);
        assertEquals(app.getString(R.string.ralvelio_a920_sdk_message_error_processing_transaction), result);

        // The shared fields are cleared so that values left from the first void cannot satisfy
        // later checks.
        error = null;
        result = null;
        activity = startVoid(sale);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("4321");
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        waitForScreen(activity, VoidTransactionResultApprovedFragment.class);
    }

    @Test
    public void pixSalesAreRefused() throws Throwable {
        TransactionData pix = new TransactionData();
        pix.setCaptureType(CaptureType.PIX);
        VoidTransactionProvider.getInstance().setCallback(new VoidTransactionCallback() {
            @Override
            public void onSuccess(TransactionData transactionData) {
            }

            @Override
            public void onError(Error e, String message) {
            }
        });
        // startVoidSale throws RalvelioSdkException synchronously for a PIX capture type. It is
        // called with the application context and no screen opens, so the callbacks are left
        // empty.
        try {
            VoidTransactionProvider.getInstance().startVoidSale(app, pix);
            throw new AssertionError("PIX void started");
        } catch (RalvelioSdkException e) {
            assertEquals("Cancelamento de transação PIX não permitido.", e.getMessage());
        }
    }
    @Test
    public void voidsAPrivateLabelSaleReadingItsCard() throws Throwable {
        // The reader's track is swapped for this card. The finally block restores the default
        // track and application even if an assertion fails.
        PPCompAndroid.setCard("6370950000000013=3112201000000000", PPCompAndroid.DEFAULT_AID);
        try {
            TransactionData sale = hostSale(1200, PaymentMethod.CREDIT_ONE_INSTALLMENT, true);
            // Brand and masked number are overwritten, since hostSale always records a Mastercard.
            // The masked number keeps the first six and last four digits of the loaded card's
            // number.
            sale.setBrand(Brand.REPOM);
            sale.setCardNumber("637095******0013");
            RalvelioActivity activity = startVoid(sale);
            waitForScreen(activity, VoidTransactionResultApprovedFragment.class);
            click(activity.findViewById(R.id.btnBack));
            waitFor(() -> result != null);
            // The result is passed as the assertion message, so a failure shows the error message
            // that was returned.
            assertNull(String.valueOf(result), error);
            assertTrue(TerminalPrinter.lastPrintout().contains("Repom ****0013"));
            assertTrue(host.getReceivedMessageCodes().contains(ProtoMessageCode.CANCELLATION_REQUEST));
        } finally {
            PPCompAndroid.setCard(PPCompAndroid.DEFAULT_TRACK2, PPCompAndroid.DEFAULT_AID);
        }
    }
}
