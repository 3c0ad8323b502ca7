/*
 * Robolectric tests that drive the bill payment flow end to end and check what the host and the
 * callbacks receive. startBillPayment registers both provider callbacks, then opens the flow. The
 * callbacks write into the inherited error and result fields, which each test polls with waitFor.
 * Each UI test then clicks through the bill-type, barcode, payment-type and approved-result
 * screens, and asserts the amount and the host's paid bills. One test calls
 * SendBillPaymentProcessor directly, and the last checks how the barcode screen rejects bad input.
 */
package br.com.ralvelio.a900.flows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import br.com.ralvelio.a900.R;
import br.com.ralvelio.a900.callbacks.BillPaymentCallback;
import br.com.ralvelio.a900.callbacks.TransactionCallback;
import br.com.ralvelio.a900.enums.Error;
import br.com.ralvelio.a900.enums.PaymentMethod;
import br.com.ralvelio.a900.internal.processors.SendBillPaymentProcessor;
import br.com.ralvelio.a900.providers.BillPaymentProvider;
import br.com.ralvelio.a900.providers.TransactionProvider;
import br.com.ralvelio.a900.root.RalvelioSdk;
import br.com.ralvelio.a900.ui.activities.RalvelioActivity;
import br.com.ralvelio.a900.ui.fragments.transaction.billpayment.BarcodePaymentFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.billpayment.BillPaymentBillTypeFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.billpayment.BillPaymentPaymentTypeFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.TransactionResultApprovedFragment;
import br.com.ralvelio.a900.vo.BillData;
import br.com.ralvelio.a900.vo.BillPaymentReceiptData;
import br.com.ralvelio.a900.vo.TransactionData;
import br.com.ralvelio.a900.vo.request.SendBillPaymentRequestData;

import br.com.talrezo.ppcompandroid.PPCompAndroid;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BillPaymentTest extends FlowTestBase {

    /** Boleto of Banco do Brasil (001), R$ 1.234,56, due factor 9850 (2024-09-25). */
    static final String BANK_SLIP = "00195985000001234560000002345678901234567817";
    /**
     * Typeable line the barcode screen must show for BANK_SLIP; the paid-bills map is keyed by
     * this line, not by the raw barcode.
     */
    static final String BANK_SLIP_LINE = "00190000090234567890412345678176598500000123456";

    /** Utility bill (sanitation), R$ 123,45. */
    static final String UTILITY_BILL = "82600000001234500100000000000000012345678901";
    /**
     * Expected typeable line for UTILITY_BILL, which is longer than the barcode because a check
     * digit is added to each block.
     */
    static final String UTILITY_BILL_LINE = "826000000016234500100008000000000000123456789015";

    /**
     * Both callbacks must be set before startBillPayment so that any outcome is recorded; the
     * method returns only once the bill-type screen is showing in the RalvelioActivity that follow
     * resolves from the app screen.
     */
    private RalvelioActivity startBillPayment() throws Throwable {
        BillPaymentProvider.getInstance().setCallback(new BillPaymentCallback() {
            @Override
            public void onError(Error e, String message) {
                // Setting result on cancellation makes it non-null, so a test waiting on result
                // still ends when the flow is abandoned.
                error = e;
                result = "cancelled";
            }
        });
        TransactionProvider.getInstance().setCallback(new TransactionCallback() {
            @Override
            public void onSuccess(TransactionData transactionData) {
                // Success stores the TransactionData itself, which the tests cast to read the
                // charged amount.
                result = transactionData;
            }

            @Override
            public void onError(Error e, String message) {
                error = e;
                result = message;
            }
        });
        Activity appScreen = appScreen();
        BillPaymentProvider.getInstance().startBillPayment(appScreen);
        RalvelioActivity activity = follow(appScreen);
        waitForScreen(activity, BillPaymentBillTypeFragment.class);
        return activity;
    }

    /**
     * Returns the text in tv_barcode right after typing, either the formatted typeable line or an
     * error message, so the tests rely on the view updating as the text is set.
     */
    private static String barcodeAnswer(RalvelioActivity activity, String barcode) {
        ((EditText) activity.findViewById(R.id.et_barcode_number)).setText(barcode);
        return ((TextView) activity.findViewById(R.id.tv_barcode)).getText().toString();
    }

    @Test
    public void paysABankSlipWithPix() throws Throwable {
        RalvelioActivity activity = startBillPayment();
        click(activity.findViewById(R.id.llBankBill));
        waitForScreen(activity, BarcodePaymentFragment.class);
        // A valid bank slip must come back as its typeable line.
        assertEquals(BANK_SLIP_LINE, barcodeAnswer(activity, BANK_SLIP));
        click(activity.findViewById(R.id.btn_continue));
        waitForScreen(activity, BillPaymentPaymentTypeFragment.class);
        // 123456 cents is formatted with a dot for thousands and a comma for cents, giving
        // R$1.234,56.
        assertEquals("R$1.234,56", ((TextView) activity.findViewById(R.id.txtAmount)).getText().toString());

        click(activity.findViewById(R.id.llPix));
        waitForScreen(activity, TransactionResultApprovedFragment.class);
        click(activity.findViewById(R.id.btnBack));
        // The approved result arrives asynchronously only after leaving the result screen, so the
        // test polls until a callback fires.
        waitFor(() -> result != null);

        assertNull(error);
        assertEquals(123456, ((TransactionData) result).getAmount());
        // Exactly one bill is paid, keyed by its typeable line, with the amount in cents.
        assertEquals(Collections.singletonMap(BANK_SLIP_LINE, 123456L), host.getPaidBills());
    }

    @Test
    public void paysAUtilityBillWithADebitCard() throws Throwable {
        RalvelioActivity activity = startBillPayment();
        click(activity.findViewById(R.id.llUtilityBill));
        waitForScreen(activity, BarcodePaymentFragment.class);
        barcodeAnswer(activity, UTILITY_BILL);
        click(activity.findViewById(R.id.btn_continue));
        waitForScreen(activity, BillPaymentPaymentTypeFragment.class);
        assertEquals("R$123,45", ((TextView) activity.findViewById(R.id.txtAmount)).getText().toString());

        // Swapping the simulated card's application ID lets the debit option go through, and the
        // finally block restores the default card so later tests see it even if this one fails.
        PPCompAndroid.setCard(PPCompAndroid.DEFAULT_TRACK2, "A0000000043060"); // Maestro: the card's debit application
        try {
            click(activity.findViewById(R.id.llDebit));
            waitForScreen(activity, TransactionResultApprovedFragment.class);
        } finally {
            PPCompAndroid.setCard(PPCompAndroid.DEFAULT_TRACK2, PPCompAndroid.DEFAULT_AID);
        }
        click(activity.findViewById(R.id.btnBack));
        waitFor(() -> result != null);

        assertNull(error);
        assertEquals(12345, ((TransactionData) result).getAmount());
        // 12345 cents matches the R$123,45 shown on the payment-type screen.
        assertEquals(Collections.singletonMap(UTILITY_BILL_LINE, 12345L), host.getPaidBills());
    }

    @Test
    public void billPaymentReturnsTheBanksReceiptData() throws Throwable {
        SendBillPaymentRequestData request = new SendBillPaymentRequestData();
        // An approved debit sale of 12345 is created on the host first, and its NSU ties the bill
        // payment request to that sale.
        request.setNsuRalvelio(hostSale(12345, PaymentMethod.DEBIT, true).getNsuRalvelio());
        request.setBillData(new BillData(12345, 0, 0, 0, 12345, UTILITY_BILL_LINE, 0));
        RalvelioSdk sdk = RalvelioSdk.getInstance();
        // Running the processor directly skips the UI and checks the receipt data the host returns
        // for this line.
        BillPaymentReceiptData receipt = new SendBillPaymentProcessor(app, sdk.getSerialNumber(app), sdk.getAppVersion(app),
                sdk.getTerminalLogicalKeysIndexes(app), request).execute().getBillPaymentReceiptData();

        assertNotNull(receipt);
        assertEquals(UTILITY_BILL_LINE, receipt.getTypeableLine());
        assertNotNull(receipt.getAuthentication());
    }

    @Test
    public void barCodesAreCheckedForTheirKindAndCheckDigit() throws Throwable {
        RalvelioActivity activity = startBillPayment();
        click(activity.findViewById(R.id.llBankBill));
        waitForScreen(activity, BarcodePaymentFragment.class);
        // wrong general check digit (6 instead of 5)
        assertEquals("Código de barras inválido", barcodeAnswer(activity, BANK_SLIP.substring(0, 4) + "6" + BANK_SLIP.substring(5)));
        // The continue button stays hidden while the barcode is invalid.
        assertEquals(View.GONE, activity.findViewById(R.id.btn_continue).getVisibility());
        // a utility bill (starts with 8) is not a bank slip
        assertTrue(barcodeAnswer(activity, "8" + BANK_SLIP.substring(1)).startsWith("Este é um boleto de conta de consumo"));

        // The flow is restarted so the utility-bill path gets fresh callbacks and a new activity.
        activity = startBillPayment();
        click(activity.findViewById(R.id.llUtilityBill));
        waitForScreen(activity, BarcodePaymentFragment.class);
        assertTrue(barcodeAnswer(activity, BANK_SLIP).startsWith("Este é um boleto de contas"));
        // utility bill, value identifier 6 (módulo 10): each 11-digit block gets its own check digit
        assertEquals(UTILITY_BILL_LINE, barcodeAnswer(activity, UTILITY_BILL));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_continue).getVisibility());
        // Changing the fourth digit from 0 to 1 must break the check, so the code is rejected.
        assertEquals("Código de barras inválido", barcodeAnswer(activity, "8261" + UTILITY_BILL.substring(4)));
    }
}
