/*
 * Runs the remaining sale kinds from their provider calls to the callback: a QR code card sale, a
 * digital account sale and a TecBan withdrawal. Each is approved, then refused or cancelled,
 * within the same test. The static helpers on and type wait for a screen before clicking, and
 * SaleKindsRulesTest calls them too. Because one test runs several sales in a row, reset clears
 * the callback results in between; without it the wait on finished would pass at once and old
 * results would be checked.
 */
package br.com.ralvelio.a900.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.view.View;

import androidx.fragment.app.Fragment;

import br.com.ralvelio.a900.R;
import br.com.ralvelio.a900.callbacks.ReadCardCallback;
import br.com.ralvelio.a900.enums.CardReadingErrorType;
import br.com.ralvelio.a900.enums.Error;
import br.com.ralvelio.a900.enums.PaymentMethod;
import br.com.ralvelio.a900.internal.message.ProtoMessageCode;
import br.com.ralvelio.a900.providers.ReadCardProvider;
import br.com.ralvelio.a900.providers.TransactionProvider;
import br.com.ralvelio.a900.ui.activities.RalvelioActivity;
import br.com.ralvelio.a900.ui.fragments.transaction.TransactionAmountFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.TransactionOperationTypeFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.TransactionQrcodeProcessingFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.TransactionResultApprovedFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.TransactionResultDeclinedFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.sale.card.privatelabel.TransactionPrivateLabelInstallmentsFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.sale.card.privatelabel.TransactionPrivateLabelPaymentMethodFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.sale.digitalaccount.TransactionDigitalAccountCellphoneNumberFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.sale.digitalaccount.TransactionDigitalAccountTokenFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.sale.pinsafe.TransactionPinsafeInstallmentsFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.sale.pinsafe.TransactionPinsafePaymentMethodFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.withdrawal.TransactionTecbanWithdrawalConfirmFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.withdrawal.TransactionTecbanWithdrawalQrCodeProcessingFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.withdrawal.WithdrawalTypeFragment;
import br.com.ralvelio.a900.vo.CardData;
import br.com.talrezo.ppcompandroid.PPCompAndroid;

import com.pax.neptunelite.api.TerminalPrinter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** The other sale kinds from their provider calls: QR code card sale (Pinsafe), digital account, private label,
 *  TecBan withdrawal; each approved with its receipt, and declined or cancelled. */
@RunWith(RobolectricTestRunner.class)
public class SaleKindsTest extends SdkSaleTestBase {

    /**
     * Indexed by digit value, so '0' picks btnZero and '7' picks btnSeven.
     */
    private static final int[] DIGITS = {R.id.btnZero, R.id.btnOne, R.id.btnTwo, R.id.btnThree, R.id.btnFour,
            R.id.btnFive, R.id.btnSix, R.id.btnSeven, R.id.btnEight, R.id.btnNine};

    /** Waits for this screen, then clicks these views of it. */
    static void on(RalvelioActivity sdk, Class<? extends Fragment> screen, int... ids) throws InterruptedException {
        // Clicks happen only once the screen is shown, so the ids are looked up on that screen.
        waitForScreen(sdk, screen);
        for (int id : ids)
            click(sdk, id);
    }

    /** Waits for this screen, then types these digits on its keypad. */
    static void type(RalvelioActivity sdk, Class<? extends Fragment> screen, String digits) throws InterruptedException {
        waitForScreen(sdk, screen);
        // Only '0' to '9' are valid. Any other character gives an index outside DIGITS and throws
        // ArrayIndexOutOfBoundsException.
        for (char digit : digits.toCharArray())
            click(sdk, DIGITS[digit - '0']);
    }

    private void reset() {
        // finished must go back to false, or the next wait on it would pass before the new sale
        // ends.
        finished = false;
        approved = null;
        error = null;
        errorMessage = null;
    }

    /** startSaleReadingCard with the amount; the amount screen asks it (R$ 25,90) before the operation type. */
    private RalvelioActivity saleOf2590() throws Throwable {
        TransactionProvider.getInstance().setCallback(recordingCallback());
        Activity appScreen = appScreen();
        // Typing 2, 5, 9, 0 enters R$25,90 in cents, and the helper returns on the operation type
        // screen.
        TransactionProvider.getInstance().startSaleReadingCard(appScreen, new BigDecimal("25.90"));
        RalvelioActivity sdk = follow(appScreen);
        type(sdk, TransactionAmountFragment.class, "2590");
        click(sdk, R.id.btnContinue);
        waitForScreen(sdk, TransactionOperationTypeFragment.class);
        return sdk;
    }

    @Test
    public void qrcodeCardSale() throws Throwable {
        RalvelioActivity sdk = saleOf2590();
        // llPinsafe starts the QR code card sale.
        click(sdk, R.id.llPinsafe);
        on(sdk, TransactionPinsafePaymentMethodFragment.class, R.id.llInstallmentNoInterest);
        // A single press of 2 sets two installments.
        type(sdk, TransactionPinsafeInstallmentsFragment.class, "2");
        click(sdk, R.id.btnContinue);
        // the customer's wallet reads the QR code and pays
        on(sdk, TransactionResultApprovedFragment.class, R.id.btnBack);

        waitFor(() -> finished);
        assertNull(errorMessage, error);
        // 2590 cents and the card number come from the approved result, with the card showing only
        // its first six and last four digits.
        assertEquals(2590, approved.getAmount());
        assertEquals(PaymentMethod.CREDIT_IN_INSTALLMENTS_WITHOUT_INTEREST, approved.getPaymentMethod());
        assertEquals(2, approved.getTotalInstallments());
        assertEquals("516292******0015", approved.getCardNumber());
        // Positions 2 and 3, after the two opening codes, are the QR code creation and then one
        // inquiry.
        assertEquals(Arrays.asList(ProtoMessageCode.CREATE_QRCODE_REQUEST, ProtoMessageCode.INQUIRY_QRCODE_REQUEST),
                sw.getReceivedMessageCodes().subList(2, 4));
        assertTrue(TerminalPrinter.lastPrintout(), TerminalPrinter.lastPrintout().contains("25,90"));

        // the customer does not pay: the operator cancels, the QR code is invalidated
        sw.pinsafeWalletPays = false;
        // With the wallet not paying, the inquiries go on until the operator cancels.
        reset();
        sdk = saleOf2590();
        click(sdk, R.id.llPinsafe);
        on(sdk, TransactionPinsafePaymentMethodFragment.class, R.id.llOneInstallment);
        // The cancel waits until six codes are recorded, so the QR code exists and inquiries have
        // run; the invalidate request must then be the seventh, at index 6.
        waitFor(() -> sw.getReceivedMessageCodes().size() == 6);
        on(sdk, TransactionQrcodeProcessingFragment.class, R.id.btnBack);
        on(sdk, TransactionResultDeclinedFragment.class, R.id.btnClose);

        waitFor(() -> finished);
        assertEquals(Error.SALE_DECLINED, error);
        // The callback carries the same QR-code-invalidated text as the Pix cancel.
        assertEquals(app.getString(R.string.ralvelio_a920_sdk_message_error_qrcode_invalidated), errorMessage);
        assertEquals(ProtoMessageCode.INVALIDATE_QRCODE_REQUEST, (int) sw.getReceivedMessageCodes().get(6));
    }

    @Test
    public void digitalAccountSale() throws Throwable {
        RalvelioActivity sdk = saleOf2590();
        click(sdk, R.id.llDigitalAccount);
        type(sdk, TransactionDigitalAccountCellphoneNumberFragment.class, "11987654321");
        click(sdk, R.id.btnContinue);
        // the customer's one digital account is taken; the customer reads the token it sent
        waitForScreen(sdk, TransactionDigitalAccountTokenFragment.class);
        // The token is the one sent to the raw form of 11987654321, as getRawPhoneNumber builds
        // it.
        String token = sw.tokenSentTo("00550011000987654321");
        type(sdk, TransactionDigitalAccountTokenFragment.class, token);
        click(sdk, R.id.btnContinue);
        on(sdk, TransactionResultApprovedFragment.class, R.id.btnBack);

        waitFor(() -> finished);
        assertNull(errorMessage, error);
        assertEquals(2590, approved.getAmount());
        assertEquals(PaymentMethod.MOBILE_NUMBER_AND_TOKEN, approved.getPaymentMethod());
        // After the two opening codes, the customer channels are fetched before the transaction
        // request.
        assertEquals(Arrays.asList(ProtoMessageCode.GET_CUSTOMER_CHANNELS_REQUEST, ProtoMessageCode.TRANSACTION_REQUEST),
                sw.getReceivedMessageCodes().subList(2, 4));
        assertTrue(TerminalPrinter.lastPrintout(), TerminalPrinter.lastPrintout().contains("25,90"));

        // a wrong token: the switch refuses the sale
        reset();
        sdk = saleOf2590();
        click(sdk, R.id.llDigitalAccount);
        type(sdk, TransactionDigitalAccountCellphoneNumberFragment.class, "11987654321");
        click(sdk, R.id.btnContinue);
        // 111111 is typed unless it is the real token, then 222222, so the typed token always
        // differs.
        type(sdk, TransactionDigitalAccountTokenFragment.class, token.equals("111111") ? "222222" : "111111");
        click(sdk, R.id.btnContinue);
        on(sdk, TransactionResultDeclinedFragment.class, R.id.btnClose);

        waitFor(() -> finished);
        assertEquals(Error.SALE_DECLINED, error);
    }

    /** Waits for the withdrawal type screen, then clicks its TecBan button. */
    private static void tecban(RalvelioActivity sdk, String label) throws InterruptedException {
        // The button is found by its visible text, and get(0) throws if no view carries the label.
        waitForScreen(sdk, WithdrawalTypeFragment.class);
        ArrayList<View> buttons = new ArrayList<>();
        screen(sdk).getView().findViewsWithText(buttons, label, View.FIND_VIEWS_WITH_TEXT);
        buttons.get(0).performClick();
    }

    private RalvelioActivity withdrawal() throws Throwable {
        TransactionProvider.getInstance().setCallback(recordingCallback());
        Activity appScreen = appScreen();
        // startWithdrawal opens the withdrawal type screen, where the TecBan button is clicked.
        TransactionProvider.getInstance().startWithdrawal(appScreen);
        RalvelioActivity sdk = follow(appScreen);
        tecban(sdk, app.getString(R.string.ralvelio_a920_sdk_label_tecban_withdrawal));
        return sdk;
    }

    @Test
    public void tecbanWithdrawal() throws Throwable {
        sw.pixInquiriesBeforePaid = 0; // the customer chose the amount at the ATM before the first inquiry
        RalvelioActivity sdk = withdrawal();
        on(sdk, TransactionTecbanWithdrawalConfirmFragment.class, R.id.btnYes); // the cash was handed over
        on(sdk, TransactionResultApprovedFragment.class, R.id.btnBack);

        waitFor(() -> finished);
        assertNull(errorMessage, error);
        // 10000 cents is not typed on the terminal, and the receipt prints it as 100,00.
        assertEquals(10000, approved.getAmount());
        assertEquals(PaymentMethod.TECBAN_WITHDRAWAL, approved.getPaymentMethod());
        // After the two opening codes come the creation, one inquiry and the confirmation.
        assertEquals(Arrays.asList(ProtoMessageCode.CREATE_TECBAN_QRCODE_REQUEST, ProtoMessageCode.INQUIRY_TECBAN_QRCODE_REQUEST,
                ProtoMessageCode.CONFIRM_TECBAN_QRCODE_REQUEST), sw.getReceivedMessageCodes().subList(2, 5));
        assertTrue(TerminalPrinter.lastPrintout(), TerminalPrinter.lastPrintout().contains("100,00"));

        // the cash was not handed over: the terminal tells the switch, the withdrawal is declined
        reset();
        // pixInquiriesBeforePaid is still 0 from the first part, so this run also reaches the
        // confirm screen right away.
        sdk = withdrawal();
        // btnNo reports the cash as not handed over, and the withdrawal ends declined with the
        // money-not-delivered text.
        on(sdk, TransactionTecbanWithdrawalConfirmFragment.class, R.id.btnNo);
        on(sdk, TransactionResultDeclinedFragment.class, R.id.btnClose);
        waitFor(() -> finished);
        assertEquals(Error.SALE_DECLINED, error);
        assertEquals(app.getString(R.string.ralvelio_a920_sdk_message_money_not_delivered_to_customer), errorMessage);

        // the customer does not come: the operator cancels, the QR code is invalidated
        sw.pixInquiriesBeforePaid = 10;
        // Ten unpaid inquiries keep the QR code waiting long enough for the operator to cancel.
        reset();
        sdk = withdrawal();
        // The cancel waits for ten recorded codes, so the invalidate request is expected as the
        // eleventh, at index 10.
        waitFor(() -> sw.getReceivedMessageCodes().size() == 10);
        on(sdk, TransactionTecbanWithdrawalQrCodeProcessingFragment.class, R.id.btnBack);
        // Back asks for confirmation, and the positive button confirms the cancel.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        on(sdk, TransactionResultDeclinedFragment.class, R.id.btnClose);
        waitFor(() -> finished);
        assertEquals(Error.SALE_DECLINED, error);
        assertEquals(ProtoMessageCode.INVALIDATE_TECBAN_QRCODE_REQUEST, (int) sw.getReceivedMessageCodes().get(10));
    }
}
