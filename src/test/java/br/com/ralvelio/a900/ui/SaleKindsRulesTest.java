/*
 * Checks the rules the non-card sale kinds depend on, at two levels. Static helpers are called
 * directly: the QR code parameter bytes, the TecBan field string, the phone number form and the
 * BIN ranges. Flows through RalvelioActivity must stop before any TRANSACTION_REQUEST is sent, and
 * they reuse the screen helpers of SaleKindsTest and the recording callback. The private label
 * test changes the card PPCompAndroid returns and restores the defaults in a finally block.
 */
package br.com.ralvelio.a900.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import br.com.ralvelio.a900.R;
import br.com.ralvelio.a900.callbacks.LoadTablesCallback;
import br.com.ralvelio.a900.enums.Brand;
import br.com.ralvelio.a900.enums.CaptureType;
import br.com.ralvelio.a900.enums.Error;
import br.com.ralvelio.a900.enums.MainActivityActionType;
import br.com.ralvelio.a900.helpers.PhoneNumberHelper;
import br.com.ralvelio.a900.internal.dataaccess.entities.ProductParametersEntity;
import br.com.ralvelio.a900.internal.helpers.BinProductHelper;
import br.com.ralvelio.a900.internal.helpers.QrCodeDataHelper;
import br.com.ralvelio.a900.internal.helpers.TecbanQrCodeDataHelper;
import br.com.ralvelio.a900.internal.message.ProtoMessageCode;
import br.com.ralvelio.a900.internal.models.QrCodeData;
import br.com.ralvelio.a900.internal.models.TecbanQrCodeData;
import br.com.ralvelio.a900.providers.LoadTablesProvider;
import br.com.ralvelio.a900.providers.TransactionProvider;
import br.com.ralvelio.a900.root.RalvelioSdkException;
import br.com.ralvelio.a900.ui.activities.RalvelioActivity;
import br.com.ralvelio.a900.ui.fragments.transaction.TransactionAmountFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.TransactionOperationTypeFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.TransactionResultDeclinedFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.sale.card.general.TransactionCardPaymentMethodFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.TransactionResultApprovedFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.sale.digitalaccount.TransactionDigitalAccountCellphoneNumberFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.sale.digitalaccount.TransactionDigitalAccountExtraDataFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.sale.digitalaccount.TransactionDigitalAccountTokenFragment;
import br.com.ralvelio.a900.vo.CardData;
import br.com.talrezo.ppcompandroid.PPCompAndroid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;

/** Rules the other sale kinds rest on: the QR code fields, the mobile number, token and extra data entries, the BIN routing. */
@RunWith(RobolectricTestRunner.class)
public class SaleKindsRulesTest extends SdkSaleTestBase {

    @Test
    public void qrcodeFieldsAreReadByPosition() throws Exception {
        // Pix/TecBan field 126: can cancel, inquiry attempts, inquiry timeout (s), expiration (min), delay (s)
        QrCodeData data = QrCodeDataHelper.extractReceivedParameters(new byte[]{0, 10, 30, 5, 2});
        // Each byte is one parameter in a fixed order. The first byte is a flag: 0 means the
        // operation can't be cancelled, and 1, checked next, means it can.
        assertFalse(data.isCanCancelOperation());
        assertEquals(10, data.getInquiryAttempts());
        assertEquals(30, data.getInquiryTimeoutInSeconds());
        assertEquals(5, data.getQrcodeExpirationInMinutes());
        assertEquals(2, data.getDelayBeforeFirstInquiryInSeconds());
        assertTrue(QrCodeDataHelper.extractReceivedParameters(new byte[]{1, 10, 30, 5, 2}).isCanCancelOperation());
        try {
            // Five bytes are required, so four must throw; the exception type is not pinned down.
            QrCodeDataHelper.extractReceivedParameters(new byte[]{1, 10, 30, 5});
            fail("four bytes read");
        } catch (Exception expected) {
        }

        // TecBan field 137: ';'-separated, each with its 2-digit type
        TecbanQrCodeData tecban = TecbanQrCodeDataHelper.extractReceivedParameters("01ab-12;02777;03250115103000;06000000123");
        // Each item is a two-digit type followed by its value, so "01ab-12" gives the uuid "ab-12"
        // and "02777" gives the request id "777".
        assertEquals("ab-12", tecban.getUuid());
        assertEquals("777", tecban.getIdRequisicao());
        assertEquals("250115103000", tecban.getDtHrRequisicao());
        assertEquals("000000123", tecban.getNsuTecban());
        // A type-07 item and a type-06 item with no value must both be refused.
        for (String wrong : new String[]{"01ab;07x1", "01ab;06"}) {
            try {
                TecbanQrCodeDataHelper.extractReceivedParameters(wrong);
                fail(wrong + " read");
            } catch (Exception expected) {
            }
        }
    }

    @Test
    public void mobileNumberAndTokenAreCheckedBeforeTheSale() throws Throwable {
        // the switch's form: "0055" + area code in 4 digits + number in 12
        assertEquals("00550011000987654321", PhoneNumberHelper.getRawPhoneNumber("11987654321"));
        // A ten-digit number gets one more leading zero in its 12-digit part, so both results have
        // 20 characters.
        assertEquals("00550011000087654321", PhoneNumberHelper.getRawPhoneNumber("1187654321"));

        TransactionProvider.getInstance().setCallback(recordingCallback());
        Activity appScreen = appScreen();
        // The amount is passed, yet the amount screen is still typed: 1000 in cents is R$10,00.
        TransactionProvider.getInstance().startSaleReadingCard(appScreen, new BigDecimal("10.00"));
        RalvelioActivity sdk = follow(appScreen);
        SaleKindsTest.type(sdk, TransactionAmountFragment.class, "1000");
        click(sdk, R.id.btnContinue);
        SaleKindsTest.on(sdk, TransactionOperationTypeFragment.class, R.id.llDigitalAccount);

        // nine digits are refused, a twelfth is not taken
        SaleKindsTest.type(sdk, TransactionDigitalAccountCellphoneNumberFragment.class, "119876543");
        // Nine digits are too few for a mobile number, so continue raises the phone number alert
        // and the screen stays.
        click(sdk, R.id.btnContinue);
        assertEquals(app.getString(R.string.ralvelio_a920_sdk_message_error_phone_number), alertMessage());
        assertTrue(screen(sdk) instanceof TransactionDigitalAccountCellphoneNumberFragment);
        // These keys extend the nine digits already typed. 2 and 1 complete 11987654321, and the
        // field takes no more, so the final 9 is dropped.
        SaleKindsTest.type(sdk, TransactionDigitalAccountCellphoneNumberFragment.class, "219");
        // The number is shown formatted on the view with the txtInstallments id.
        assertEquals("(11) 98765-4321", ((TextView) sdk.findViewById(R.id.txtInstallments)).getText().toString());
        click(sdk, R.id.btnContinue);

        // no token: no sale
        waitForScreen(sdk, TransactionDigitalAccountTokenFragment.class);
        // Continue with an empty token raises the empty-token alert and stays on the token screen.
        click(sdk, R.id.btnContinue);
        assertEquals(app.getString(R.string.ralvelio_a920_sdk_internal_error_empty_token), alertMessage());
        assertTrue(screen(sdk) instanceof TransactionDigitalAccountTokenFragment);
        // Neither refusal sends a TRANSACTION_REQUEST.
        assertFalse(sw.getReceivedMessageCodes().contains(ProtoMessageCode.TRANSACTION_REQUEST));
    }

    @Test
    public void privateLabelBinRangeAndThePackageCheck() throws Throwable {
        TransactionProvider.getInstance().setCallback(recordingCallback());
        Activity appScreen = appScreen();

        // the BIN range is the first 10 PAN digits, both ends included
        BinProductHelper bins = new BinProductHelper(app);
        // 6370950000 and 6370959999, both ends of one range, map to REPOM, while 6370960000, one
        // past the end, maps to nothing.
        assertEquals(Brand.REPOM, bins.getBinBrand(6370950000L));
        assertEquals(Brand.REPOM, bins.getBinBrand(6370959999L));
        assertNull(bins.getBinBrand(6370960000L));

        // only the Ralvelio POS app may start a sale with a card it read
        try {
            // The call is expected to fail with RalvelioSdkException even with null card data,
            // because the refusal depends on the calling package.
            TransactionProvider.getInstance().startSaleWithCardData(appScreen, null);
            fail("sale with card data started by " + appScreen.getPackageName());
        } catch (RalvelioSdkException expected) {
        }
    }

    @Test
    public void privateLabelCardIsRefusedInTheStandardCardSale() throws Throwable {
        // The first ten digits of this PAN, 6370950000, fall in the REPOM range above, so the
        // standard credit flow must refuse the card.
        PPCompAndroid.setCard("6370950000000013=3112201000000000", PPCompAndroid.DEFAULT_AID);
        try {
            TransactionProvider.getInstance().setCallback(recordingCallback());
            Activity appScreen = appScreen();
            TransactionProvider.getInstance().startSaleReadingCard(appScreen, new BigDecimal("10.00"));
            RalvelioActivity sdk = follow(appScreen);
            SaleKindsTest.type(sdk, TransactionAmountFragment.class, "1000");
            click(sdk, R.id.btnContinue);
            SaleKindsTest.on(sdk, TransactionOperationTypeFragment.class, R.id.llCredit);
            SaleKindsTest.on(sdk, TransactionCardPaymentMethodFragment.class, R.id.llOneInstallment);
            // The refusal appears on the declined screen and is closed from there.
            SaleKindsTest.on(sdk, TransactionResultDeclinedFragment.class, R.id.btnClose);

            waitFor(() -> finished);
            assertEquals(Error.SALE_DECLINED, error);
            assertEquals(app.getString(R.string.ralvelio_a920_sdk_message_error_transaction_not_allowed_for_the_card_bin), errorMessage);
            // The BIN check runs on the terminal, so no TRANSACTION_REQUEST is sent.
            assertFalse(sw.getReceivedMessageCodes().contains(ProtoMessageCode.TRANSACTION_REQUEST));
        } finally {
            // The card setting is static and outlives this test, so the defaults are restored even
            // when an assertion fails.
            PPCompAndroid.setCard(PPCompAndroid.DEFAULT_TRACK2, PPCompAndroid.DEFAULT_AID);
        }
    }

    @Test
    public void extraDataTheSwitchAsksGoesWithTheDigitalAccountSale() throws Throwable {
        // With an extra data title set and the tables loaded, the digital account flow asks for
        // extra data before the phone number. In the token test above it goes straight to the
        // number.
        sw.extraDataTitle = "PEDIDO";
        // A one-slot array lets the anonymous callback change the value. INTERNAL_ERROR marks not
        // done yet, and null marks success.
        final Error[] logon = {Error.INTERNAL_ERROR};
        LoadTablesProvider.getInstance().setCallback(new LoadTablesCallback() {
            @Override
            public void onSuccess() {
                logon[0] = null;
            }

            // An error leaves the slot unchanged, so the wait below never sees success.
            @Override
            public void onError(Error e, String message) {
            }
        });
        // The tables are loaded with these store values, and the sale starts only after onSuccess
        // has run.
        LoadTablesProvider.getInstance().startLoadTables(app, 1001, "COMERCIO EXEMPLO", 1, "LOJA PRINCIPAL", "");
        waitFor(() -> logon[0] == null);

        TransactionProvider.getInstance().setCallback(recordingCallback());
        Activity appScreen = appScreen();
        TransactionProvider.getInstance().startSaleReadingCard(appScreen, new BigDecimal("10.00"));
        RalvelioActivity sdk = follow(appScreen);
        SaleKindsTest.type(sdk, TransactionAmountFragment.class, "1000");
        click(sdk, R.id.btnContinue);
        SaleKindsTest.on(sdk, TransactionOperationTypeFragment.class, R.id.llDigitalAccount);
        // 4711, typed as extra data, is expected back on the approved result.
        SaleKindsTest.type(sdk, TransactionDigitalAccountExtraDataFragment.class, "4711");
        click(sdk, R.id.btnContinue);
        SaleKindsTest.type(sdk, TransactionDigitalAccountCellphoneNumberFragment.class, "11987654321");
        click(sdk, R.id.btnContinue);
        waitForScreen(sdk, TransactionDigitalAccountTokenFragment.class);
        // The token is the one sent to the raw form of the typed number, as getRawPhoneNumber
        // builds it.
        SaleKindsTest.type(sdk, TransactionDigitalAccountTokenFragment.class, sw.tokenSentTo("00550011000987654321"));
        click(sdk, R.id.btnContinue);
        SaleKindsTest.on(sdk, TransactionResultApprovedFragment.class, R.id.btnBack);

        waitFor(() -> finished);
        assertNull(errorMessage, error);
        assertEquals("4711", approved.getExtraData());
    }
}
