package br.com.ralvelio.a900;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import br.com.ralvelio.a900.callbacks.LoadTablesCallback;
import br.com.ralvelio.a900.callbacks.ReadCardCallback;
import br.com.ralvelio.a900.enums.CardReadingErrorType;
import br.com.ralvelio.a900.providers.ReadCardProvider;
import br.com.ralvelio.a900.vo.CardData;
import br.com.talrezo.ppcompandroid.PPCompAndroid;
import br.com.ralvelio.a900.callbacks.TransactionCallback;
import br.com.ralvelio.a900.enums.Environment;
import br.com.ralvelio.a900.enums.Error;
import br.com.ralvelio.a900.enums.PaymentMethod;
import br.com.ralvelio.a900.internal.message.ProtoMessageCode;
import br.com.ralvelio.a900.providers.LoadTablesProvider;
import br.com.ralvelio.a900.providers.TransactionProvider;
import br.com.ralvelio.a900.root.RalvelioSdk;
import br.com.ralvelio.a900.ui.activities.RalvelioActivity;
import br.com.ralvelio.a900.ui.fragments.transaction.TransactionAmountFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.TransactionOperationTypeFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.TransactionQrcodeProcessingFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.TransactionResultApprovedFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.TransactionResultDeclinedFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.sale.digitalaccount.TransactionDigitalAccountCellphoneNumberFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.sale.digitalaccount.TransactionDigitalAccountTokenFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.sale.card.privatelabel.TransactionPrivateLabelInstallmentsFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.sale.card.privatelabel.TransactionPrivateLabelPaymentMethodFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.sale.pinsafe.TransactionPinsafePaymentMethodFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.withdrawal.TransactionTecbanWithdrawalConfirmFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.withdrawal.TransactionTecbanWithdrawalQrCodeProcessingFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.withdrawal.WithdrawalTypeFragment;
import br.com.ralvelio.a900.vo.TransactionData;

import com.pax.neptunelite.api.TerminalPrinter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import stubs.sw.SwitchStub;

/** The other sale kinds (QR code card sale, digital account, private label, TecBan withdrawal), driven through their screens. */
@RunWith(RobolectricTestRunner.class)
public class SaleKindsTest {

    private final Application context = RuntimeEnvironment.getApplication();
    private SwitchStub host;
    private RalvelioActivity activity;
    private final AtomicReference<Object[]> outcome = new AtomicReference<>();

    @Before
    public void setUp() throws Throwable {
        host = new SwitchStub(context);
        host.start();
        host.pointClients(context);
        RalvelioSdk.getInstance().init(context, Environment.PRODUCTION);
        RalvelioSdk.getInstance().setSession(null);
        final AtomicReference<String> logon = new AtomicReference<>();
        LoadTablesProvider.getInstance().setCallback(new LoadTablesCallback() {
            @Override
            public void onSuccess() {
                logon.set("ok");
            }

            @Override
            public void onError(Error error, String message) {
                logon.set(message);
            }
        });
        LoadTablesProvider.getInstance().startLoadTables(context, 1001, "COMERCIO EXEMPLO", 1, "LOJA PRINCIPAL", "");
        waitUntil(() -> logon.get() != null);
        assertEquals("ok", logon.get());
        TransactionProvider.getInstance().setCallback(new TransactionCallback() {
            @Override
            public void onSuccess(TransactionData data) {
                outcome.set(new Object[]{null, data});
            }

            @Override
            public void onError(Error error, String message) {
                outcome.set(new Object[]{error, message});
            }
        });
    }

    @After
    public void tearDown() {
        host.stop();
    }

    // region screen driving

    private void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out on " + (activity != null ? screen() : null) + ", switch got " + host.getReceivedMessageCodes(),
                condition.getAsBoolean());
    }

    private void launch() throws Exception {
        Intent intent = shadowOf(context).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        ActivityController<RalvelioActivity> controller = Robolectric.buildActivity(RalvelioActivity.class, intent).create();
        // Robolectric only: the activity's own Resources object loads framework drawables (the ProgressBar's) with the
        // JVM's class loader, outside Robolectric's sandbox; give it the sandbox's
        Field classLoader = Resources.class.getDeclaredField("mClassLoader");
        classLoader.setAccessible(true);
        classLoader.set(controller.get().getResources(), Resources.class.getClassLoader());
        Field drawableInflater = Resources.class.getDeclaredField("mDrawableInflater");
        drawableInflater.setAccessible(true);
        drawableInflater.set(controller.get().getResources(), null);
        activity = controller.start().postCreate(null).resume().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /** Waits for this screen, then clicks the view of it. */
    private void click(Class<? extends Fragment> screen, int id) throws InterruptedException {
        final View[] view = new View[1];
        waitUntil(() -> {
            Fragment fragment = screen();
            view[0] = screen.isInstance(fragment) && fragment.getView() != null ? fragment.getView().findViewById(id) : null;
            return view[0] != null && view[0].isShown();
        });
        view[0].performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for this screen, then clicks its button with this text. */
    private void clickText(Class<? extends Fragment> screen, String text) throws InterruptedException {
        final View[] view = new View[1];
        waitUntil(() -> {
            Fragment fragment = screen();
            if (!screen.isInstance(fragment) || fragment.getView() == null)
                return false;
            java.util.ArrayList<View> found = new java.util.ArrayList<>();
            fragment.getView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            view[0] = found.isEmpty() ? null : found.get(0);
            return view[0] != null && view[0].isShown();
        });
        view[0].performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static final int[] DIGITS = {R.id.btnZero, R.id.btnOne, R.id.btnTwo, R.id.btnThree, R.id.btnFour,
            R.id.btnFive, R.id.btnSix, R.id.btnSeven, R.id.btnEight, R.id.btnNine};

    /** Types these digits on the keypad of this screen. */
    private void type(Class<? extends Fragment> screen, String digits) throws InterruptedException {
        for (char digit : digits.toCharArray())
            click(screen, DIGITS[digit - '0']);
    }

    private void typeAmount(int... keys) throws InterruptedException {
        for (int key : keys)
            click(TransactionAmountFragment.class, key);
        click(TransactionAmountFragment.class, R.id.btnContinue);
    }

    private Object[] result() throws InterruptedException {
        waitUntil(() -> outcome.get() != null);
        return outcome.get();
    }

    // endregion

    @Test
    public void qrcodeCardSale() throws Throwable {
        TransactionProvider.getInstance().startSaleReadingCard(context, new BigDecimal("25.90"));
        launch();
        typeAmount(R.id.btnTwo, R.id.btnFive, R.id.btnNine, R.id.btnZero);
        click(TransactionOperationTypeFragment.class, R.id.llPinsafe);
        click(TransactionPinsafePaymentMethodFragment.class, R.id.llOneInstallment);
        click(TransactionResultApprovedFragment.class, R.id.btnBack); // the customer's wallet paid

        Object[] result = result();
        assertNull((String) result[1].toString(), result[0]);
        TransactionData sale = (TransactionData) result[1];
        assertEquals(2590, sale.getAmount());
        assertEquals(PaymentMethod.CREDIT_ONE_INSTALLMENT, sale.getPaymentMethod());
        assertEquals("516292******0015", sale.getCardNumber());
        assertEquals(Arrays.asList(ProtoMessageCode.CREATE_QRCODE_REQUEST, ProtoMessageCode.INQUIRY_QRCODE_REQUEST),
                host.getReceivedMessageCodes().subList(1, 3));
        assertTrue(TerminalPrinter.lastPrintout(), TerminalPrinter.lastPrintout().contains("25,90"));

        // the customer does not pay: the operator cancels, the QR code is invalidated
        host.pinsafeWalletPays = false;
        outcome.set(null);
        TransactionProvider.getInstance().startSaleReadingCard(context, new BigDecimal("25.90"));
        launch();
        typeAmount(R.id.btnTwo, R.id.btnFive, R.id.btnNine, R.id.btnZero);
        click(TransactionOperationTypeFragment.class, R.id.llPinsafe);
        click(TransactionPinsafePaymentMethodFragment.class, R.id.llOneInstallment);
        waitUntil(() -> host.getReceivedMessageCodes().size() == 5);
        click(TransactionQrcodeProcessingFragment.class, R.id.btnBack);
        click(TransactionResultDeclinedFragment.class, R.id.btnClose);

        assertEquals(Error.SALE_DECLINED, result()[0]);
        assertEquals(context.getString(R.string.ralvelio_a920_sdk_message_error_qrcode_invalidated), result()[1]);
        assertEquals(ProtoMessageCode.INVALIDATE_QRCODE_REQUEST, (int) host.getReceivedMessageCodes().get(5));
    }

    @Test
    public void digitalAccountSale() throws Throwable {
        TransactionProvider.getInstance().startSaleReadingCard(context, new BigDecimal("25.90"));
        launch();
        typeAmount(R.id.btnTwo, R.id.btnFive, R.id.btnNine, R.id.btnZero);
        click(TransactionOperationTypeFragment.class, R.id.llDigitalAccount);
        type(TransactionDigitalAccountCellphoneNumberFragment.class, "11987654321");
        click(TransactionDigitalAccountCellphoneNumberFragment.class, R.id.btnContinue);
        // the one channel of the customer is taken; the customer reads the token the digital account sent
        waitUntil(() -> screen() instanceof TransactionDigitalAccountTokenFragment);
        String token = host.tokenSentTo("00550011000987654321");
        type(TransactionDigitalAccountTokenFragment.class, token);
        click(TransactionDigitalAccountTokenFragment.class, R.id.btnContinue);
        click(TransactionResultApprovedFragment.class, R.id.btnBack);

        Object[] result = result();
        assertNull(String.valueOf(result[1]), result[0]);
        TransactionData sale = (TransactionData) result[1];
        assertEquals(2590, sale.getAmount());
        assertEquals(PaymentMethod.MOBILE_NUMBER_AND_TOKEN, sale.getPaymentMethod());
        assertEquals(Arrays.asList(ProtoMessageCode.GET_CUSTOMER_CHANNELS_REQUEST, ProtoMessageCode.TRANSACTION_REQUEST),
                host.getReceivedMessageCodes().subList(1, 3));
        assertTrue(TerminalPrinter.lastPrintout(), TerminalPrinter.lastPrintout().contains("25,90"));

        // a wrong token: the switch refuses the sale
        outcome.set(null);
        TransactionProvider.getInstance().startSaleReadingCard(context, new BigDecimal("25.90"));
        launch();
        typeAmount(R.id.btnTwo, R.id.btnFive, R.id.btnNine, R.id.btnZero);
        click(TransactionOperationTypeFragment.class, R.id.llDigitalAccount);
        type(TransactionDigitalAccountCellphoneNumberFragment.class, "11987654321");
        click(TransactionDigitalAccountCellphoneNumberFragment.class, R.id.btnContinue);
        type(TransactionDigitalAccountTokenFragment.class, token.equals("111111") ? "222222" : "111111");
        click(TransactionDigitalAccountTokenFragment.class, R.id.btnContinue);
        click(TransactionResultDeclinedFragment.class, R.id.btnClose);

        assertEquals(Error.SALE_DECLINED, result()[0]);
    }

    @Test
    public void tecbanWithdrawal() throws Throwable {
        host.pixInquiriesBeforePaid = 0; // the customer chose the amount at the ATM before the first inquiry
        TransactionProvider.getInstance().startWithdrawal(context);
        launch();
        clickText(WithdrawalTypeFragment.class, context.getString(R.string.ralvelio_a920_sdk_label_tecban_withdrawal));
        click(TransactionTecbanWithdrawalConfirmFragment.class, R.id.btnYes); // the cash was handed over
        click(TransactionResultApprovedFragment.class, R.id.btnBack);

        Object[] result = result();
        assertNull(String.valueOf(result[1]), result[0]);
        TransactionData withdrawal = (TransactionData) result[1];
        assertEquals(10000, withdrawal.getAmount());
        assertEquals(PaymentMethod.TECBAN_WITHDRAWAL, withdrawal.getPaymentMethod());
        assertEquals(Arrays.asList(ProtoMessageCode.CREATE_TECBAN_QRCODE_REQUEST, ProtoMessageCode.INQUIRY_TECBAN_QRCODE_REQUEST,
                ProtoMessageCode.CONFIRM_TECBAN_QRCODE_REQUEST), host.getReceivedMessageCodes().subList(1, 4));
        assertTrue(TerminalPrinter.lastPrintout(), TerminalPrinter.lastPrintout().contains("100,00"));

        // the cash was not handed over: the terminal tells the switch, the withdrawal is declined
        outcome.set(null);
        TransactionProvider.getInstance().startWithdrawal(context);
        launch();
        clickText(WithdrawalTypeFragment.class, context.getString(R.string.ralvelio_a920_sdk_label_tecban_withdrawal));
        click(TransactionTecbanWithdrawalConfirmFragment.class, R.id.btnNo);
        click(TransactionResultDeclinedFragment.class, R.id.btnClose);
        assertEquals(Error.SALE_DECLINED, result()[0]);
        assertEquals(context.getString(R.string.ralvelio_a920_sdk_message_money_not_delivered_to_customer), result()[1]);

        // the customer does not come: the operator cancels, the QR code is invalidated
        host.pixInquiriesBeforePaid = 10;
        outcome.set(null);
        TransactionProvider.getInstance().startWithdrawal(context);
        launch();
        clickText(WithdrawalTypeFragment.class, context.getString(R.string.ralvelio_a920_sdk_label_tecban_withdrawal));
        waitUntil(() -> host.getReceivedMessageCodes().size() == 9);
        click(TransactionTecbanWithdrawalQrCodeProcessingFragment.class, R.id.btnBack);
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        click(TransactionResultDeclinedFragment.class, R.id.btnClose);
        assertEquals(Error.SALE_DECLINED, result()[0]);
        assertEquals(ProtoMessageCode.INVALIDATE_TECBAN_QRCODE_REQUEST, (int) host.getReceivedMessageCodes().get(9));
    }

    /** The Ralvelio POS app (br.com.ralvelio.pinbankpos): the one app the SDK lets read the card before the sale. */
    private final Context posApp = new ContextWrapper(context) {
        @Override
        public String getPackageName() {
            return "br.com.ralvelio.pinbankpos";
        }
    };

    /** The POS app's main menu reads the card (ReadCardProvider), then starts the sale with it. */
    private void saleWithCardReadOnTheMenu() throws Throwable {
        final AtomicReference<Object> read = new AtomicReference<>();
        ReadCardProvider reader = new ReadCardProvider();
        reader.setCallback(new ReadCardCallback() {
            public void onStartReadingCard() { }
            public void onSuccess(CardData cardData) { read.set(cardData); }
            public void onError(Error error, String message) { read.set(message); }
            public void onCardReadingError(CardReadingErrorType type) { read.set(type); }
            public void onInterrupted() { read.set("interrupted"); }
            public void onInterrupted(Object object) { read.set(object); }
            public void onInterrupted(int cause) { read.set(cause); }
            public void multiApplicationCardMenu(List<String> applications) { read.set(applications); }
        });
        reader.startReadCard(posApp);
        waitUntil(() -> read.get() != null);
        assertTrue(String.valueOf(read.get()), read.get() instanceof CardData);
        TransactionProvider.getInstance().startSaleWithCardData(posApp, (CardData) read.get());
        launch();
    }

    @Test
    public void privateLabelSale() throws Throwable {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        // on the terminal KeymapHelper's /data/data/<package>/files is the app's files folder, where the pinpad library
        // reads keymap.dat (the private-label PIN key, logical index 24, is in PED slot 47); not so under Robolectric
        Files.copy(Paths.get("/data/data/" + context.getPackageName() + "/files/keymap.dat"),
                new File(context.getFilesDir(), "keymap.dat").toPath(), StandardCopyOption.REPLACE_EXISTING);
        PPCompAndroid.setCard("6370950000000013=3112201000000000", PPCompAndroid.DEFAULT_AID);
        try {
            saleWithCardReadOnTheMenu();
            typeAmount(R.id.btnOne, R.id.btnTwo, R.id.btnZero, R.id.btnZero, R.id.btnZero);
            click(TransactionPrivateLabelPaymentMethodFragment.class, R.id.llInstallmentNoInterest);
            type(TransactionPrivateLabelInstallmentsFragment.class, "3");
            click(TransactionPrivateLabelInstallmentsFragment.class, R.id.btnContinue);
            click(TransactionResultApprovedFragment.class, R.id.btnBack); // chip, PIN, sale, confirmation

            Object[] result = result();
            assertNull(String.valueOf(result[1]), result[0]);
            TransactionData sale = (TransactionData) result[1];
            assertEquals(12000, sale.getAmount());
            assertEquals(PaymentMethod.CREDIT_IN_INSTALLMENTS_WITHOUT_INTEREST, sale.getPaymentMethod());
            assertEquals(3, sale.getTotalInstallments());
            assertTrue(host.getReceivedMessageCodes().contains(ProtoMessageCode.TRANSACTION_REQUEST));
            assertTrue(TerminalPrinter.lastPrintout(), TerminalPrinter.lastPrintout().contains("120,00"));

            // the issuer declines
            host.decline("51", "SALDO INSUFICIENTE");
            outcome.set(null);
            saleWithCardReadOnTheMenu();
            typeAmount(R.id.btnOne, R.id.btnTwo, R.id.btnZero, R.id.btnZero, R.id.btnZero);
            click(TransactionPrivateLabelPaymentMethodFragment.class, R.id.llOneInstallment);
            click(TransactionResultDeclinedFragment.class, R.id.btnClose);
            assertEquals(Error.SALE_DECLINED, result()[0]);
        } finally {
            PPCompAndroid.setCard(PPCompAndroid.DEFAULT_TRACK2, PPCompAndroid.DEFAULT_AID);
        }
    }
}
