/*
 * Shows the sales summary for sales registered with the host through hostSale, and checks its
 * totals, printing and exit. It also checks the message shown when there are no sales.
 */
package br.com.ralvelio.a900.flows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import br.com.ralvelio.a900.R;
import br.com.ralvelio.a900.enums.PaymentMethod;
import br.com.ralvelio.a900.providers.GetTransactionsSummaryProvider;
import br.com.ralvelio.a900.ui.activities.RalvelioActivity;

import com.pax.neptunelite.api.TerminalPrinter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SalesSummaryTest extends FlowTestBase {

    private RalvelioActivity summary() throws Throwable {
        // The summary callback takes no arguments, so a fixed marker stands in result.
        GetTransactionsSummaryProvider.getInstance().setCallback(() -> result = "finished");
        Activity appScreen = appScreen();
        GetTransactionsSummaryProvider.getInstance().startGetTransactionsSummary(appScreen, 0, 0, false);
        return follow(appScreen);
    }

    private static String text(RalvelioActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsAndPrintsTheSummaryOfTheApprovedSales() throws Throwable {
        hostSale(2590, PaymentMethod.CREDIT_ONE_INSTALLMENT, true);
        hostSale(1000, PaymentMethod.CREDIT_ONE_INSTALLMENT, true);
        hostSale(700, PaymentMethod.DEBIT, true);

        RalvelioActivity activity = summary();
        // The loading panel disappears once the summary has arrived from the host.
        waitFor(() -> activity.findViewById(R.id.llSummaryLoading).getVisibility() == View.GONE);

        assertEquals("2", text(activity, R.id.txtMasterCreditQuantity));
        // Two Mastercard credit sales: 2590 + 1000 = 3590 centavos, shown as R$35,90.
        assertEquals("R$35,90", text(activity, R.id.txtMasterCreditTotal));
        assertEquals("3", text(activity, R.id.txtGeneralQuantityTotal));
        // The debit sale of 700 brings the total to 3 sales and 4290 centavos.
        assertEquals("R$42,90", text(activity, R.id.txtGeneralAmountTotal));
        click(activity.findViewById(R.id.btnPrint));
        waitFor(() -> TerminalPrinter.lastPrintout().contains("42,90"));
        click(activity.findViewById(R.id.llBack));
        // The click idles the main looper, which is enough for the callback to run, so no waitFor
        // is needed.
        assertEquals("finished", result);
    }

    @Test
    public void noSalesMeansNoSummaries() throws Throwable {
        RalvelioActivity activity = summary();
        // The no-items label starts out empty and is filled once the empty result arrives.
        waitFor(() -> !text(activity, R.id.txtNoSummaryItems).isEmpty());

        assertEquals(app.getString(R.string.ralvelio_a920_sdk_message_error_no_summaries_found), text(activity, R.id.txtNoSummaryItems));
    }
}
