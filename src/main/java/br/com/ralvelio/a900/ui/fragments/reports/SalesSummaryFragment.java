/*
 * Shows sales totals fetched from the host, grouped by brand and by payment method, lets the user
 * page through several summaries, and prints them. onActivityCreated binds and hides the rows,
 * reads the date range and reprint flag from the arguments, and starts a worker thread. That
 * thread runs GetTransactionsSummaryProcessor and computes each summary's totals with
 * calculateTotalForSummaries. It stores summaries, error and messageErrorAdditional, then always
 * posts to HandlerSendLoadDailySummaryToHost, which shows an error text, a no-data text or
 * presentSummaryAtIndex(0). Printing works the same way: a worker sets retPrint and
 * HandlerPrintReceipt restores the summary view.
 */
package br.com.ralvelio.a900.ui.fragments.reports;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import br.com.ralvelio.a900.R;
import br.com.ralvelio.a900.callbacks.GetTransactionsSummaryCallback;
import br.com.ralvelio.a900.enums.Brand;
import br.com.ralvelio.a900.enums.PaymentMethod;
import br.com.ralvelio.a900.helpers.FormatHelper;
import br.com.ralvelio.a900.helpers.HostErrorDescriptionHelper;
import br.com.ralvelio.a900.helpers.PrinterErrorDescriptionHelper;
import br.com.ralvelio.a900.internal.exceptions.NoResultException;
import br.com.ralvelio.a900.internal.exceptions.SocketConnectionException;
import br.com.ralvelio.a900.internal.exceptions.ValidationException;
import br.com.ralvelio.a900.internal.processors.GetTransactionsSummaryProcessor;
import br.com.ralvelio.a900.printer.general.SalesSummaryPrinterReceiptHelper;
import br.com.ralvelio.a900.providers.GetTransactionsSummaryProvider;
import br.com.ralvelio.a900.ui.activities.RalvelioActivity;
import br.com.ralvelio.a900.ui.drawable.ButtonPrimary;
import br.com.ralvelio.a900.ui.fragments.RalvelioFragment;
import br.com.ralvelio.a900.vo.response.TransactionsSummaryItemResponseData;
import br.com.ralvelio.a900.vo.response.TransactionsSummaryResponseData;
import br.com.ralvelio.a900.vo.response.TransactionsSummaryTotalResponseData;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * Lifecycle order matters here: onCreateView inflates the layout, onActivityCreated binds every
 * view and starts the host request, and onResume hides the soft keyboard. Every method that
 * touches views assumes onActivityCreated has run its binding branch; otherwise the fields stay
 * null. The fields below are written by background threads and read by the two Handler subclasses,
 * so their values are valid only once the matching message has been delivered.
 */
public class SalesSummaryFragment extends RalvelioFragment {

    private static final String TAG = "PinbankPaxA920";

    /**
     * Read from the IS_REPRINT argument. When true, the title uses the plain daily-summary label
     * even if dates were given. The same value is passed both to GetTransactionsSummaryProcessor
     * and to the receipt printer, so a summary loaded as a reprint is also printed as one.
     */
    private boolean isReprint;
    /**
     * The hosting activity, captured in onActivityCreated. The worker threads use it for the
     * processor, the SDK lookups, host error descriptions and the printer, and the print button
     * uses it to build its drawable. It is null until onActivityCreated runs.
     */
    private Context context;
    /**
     * Written by the load worker thread and read by HandlerSendLoadDailySummaryToHost. It is true
     * only when ValidationException, SocketConnectionException or another Throwable was caught. A
     * success or a NoResultException leaves it false, and the handler then decides between data
     * and no-data from summaries alone.
     */
    private boolean error;
    /**
     * User-facing error text built from the caught exception. The load handler shows it only when
     * error is true, so a stale value from an earlier failed load is never shown after a later
     * success.
     */
    private String messageErrorAdditional;
    /**
     * Result code of the last print attempt; HandlerPrintReceipt treats zero as success. It starts
     * at -1, so if the very first call to print throws before assigning, the handler still takes
     * the error branch. A later failed attempt keeps the code of the previous attempt.
     */
    private int retPrint = -1;
    /**
     * Summaries returned by the host, each holding its items and, after
     * calculateTotalForSummaries, a freshly computed total. The whole list is also handed to the
     * receipt printer, so printing covers every summary, not just the one on screen. A
     * NoResultException leaves it unassigned; on a first load it stays null.
     */
    private List<TransactionsSummaryResponseData> summaries;
    /**
     * Index into summaries of the summary on screen. The click handlers never bound-check it;
     * presentSummaryAtIndex keeps it in range by hiding the previous arrow at 0 and the next arrow
     * at the last index.
     */
    private int currentSummaryIndex;

    /**
     * Shown in place of the summary for three outcomes: an empty result, an error message, or a
     * failure while rendering. Its text is replaced each time.
     */
    private TextView txtNoSummaryItems;
    /**
     * Loading indicator, shown while the host request runs and hidden by every outcome of the load
     * handler.
     */
    private LinearLayout llSummaryLoading;
    /**
     * Container of all brand and total sections. It is hidden while loading and while printing,
     * and shown again once rendering or printing ends.
     */
    private RelativeLayout rlSummary;
    /**
     * Each brand section below follows the same shape: a summary container, one row container per
     * payment method, and quantity and amount views for each row, plus the brand's total row. A
     * row becomes visible only when an item with that brand and method is present in the summary
     * being shown.
     */
    private LinearLayout llMasterSummary;
    private LinearLayout llMasterDebit;
    private LinearLayout llMasterCredit;
    private LinearLayout llMasterInstallmentsWithInterest;
    private LinearLayout llMasterInstallmentsWithoutInterest;
    private LinearLayout llMasterPreAuthorization;
    private LinearLayout llMasterCardWithdrawal;
    /**
     * Quantity views receive String.valueOf of the item's transaction count. Total views receive
     * FormatHelper.getBrazilianCurrencyFormat of the item's raw total amount, not the value
     * divided by 100 that the totals use.
     */
    private TextView txtMasterDebitQuantity;
    private TextView txtMasterDebitTotal;
    private TextView txtMasterCreditQuantity;
    private TextView txtMasterCreditTotal;
    private TextView txtMasterInstallmentsWithInterestQuantity;
    private TextView txtMasterInstallmentsWithInterestTotal;
    private TextView txtMasterInstallmentsWithoutInterestQuantity;
    private TextView txtMasterInstallmentsWithoutInterestTotal;
    private TextView txtMasterPreAuthorizationQuantity;
    private TextView txtMasterPreAuthorizationTotal;
    private TextView txtMasterCardWithdrawalQuantity;
    private TextView txtMasterCardWithdrawalTotal;
    /**
     * Brand total views, filled from the summary's total data. They are written only when the
     * brand quantity is greater than zero, so they keep their previous text otherwise.
     */
    private TextView txtMasterQuantityTotal;
    private TextView txtMasterAmountTotal;

    /**
     * Same shape as the llMaster group, and filled by the Brand.VISA branch of the item loop.
     */
    private LinearLayout llVisaSummary;
    private LinearLayout llVisaDebit;
    private LinearLayout llVisaCredit;
    private LinearLayout llVisaInstallmentsWithInterest;
    private LinearLayout llVisaInstallmentsWithoutInterest;
    private LinearLayout llVisaPreAuthorization;
    private LinearLayout llVisaCardWithdrawal;
    private TextView txtVisaDebitQuantity;
    private TextView txtVisaDebitTotal;
    private TextView txtVisaCreditQuantity;
    private TextView txtVisaCreditTotal;
    private TextView txtVisaInstallmentsWithInterestQuantity;
    private TextView txtVisaInstallmentsWithInterestTotal;
    private TextView txtVisaInstallmentsWithoutInterestQuantity;
    private TextView txtVisaInstallmentsWithoutInterestTotal;
    private TextView txtVisaPreAuthorizationQuantity;
    private TextView txtVisaPreAuthorizationTotal;
    private TextView txtVisaCardWithdrawalQuantity;
    private TextView txtVisaCardWithdrawalTotal;
    private TextView txtVisaQuantityTotal;
    private TextView txtVisaAmountTotal;

    /**
     * Same shape as the llMaster group, and filled by the Brand.ELO branch.
     */
    private LinearLayout llEloSummary;
    private LinearLayout llEloDebit;
    private LinearLayout llEloCredit;
    private LinearLayout llEloInstallmentsWithInterest;
    private LinearLayout llEloInstallmentsWithoutInterest;
    private LinearLayout llEloPreAuthorization;
    private LinearLayout llEloCardWithdrawal;
    private TextView txtEloDebitQuantity;
    private TextView txtEloDebitTotal;
    private TextView txtEloCreditQuantity;
    private TextView txtEloCreditTotal;
    private TextView txtEloInstallmentsWithInterestQuantity;
    private TextView txtEloInstallmentsWithInterestTotal;
    private TextView txtEloInstallmentsWithoutInterestQuantity;
    private TextView txtEloInstallmentsWithoutInterestTotal;
    private TextView txtEloPreAuthorizationQuantity;
    private TextView txtEloPreAuthorizationTotal;
    private TextView txtEloCardWithdrawalQuantity;
    private TextView txtEloCardWithdrawalTotal;
    private TextView txtEloQuantityTotal;
    private TextView txtEloAmountTotal;

    /**
     * Same shape as the llMaster group, and filled by the Brand.AMEX branch. That branch comes
     * last in the loop's else-if chain, which has no effect because each item carries a single
     * brand.
     */
    private LinearLayout llAmexSummary;
    private LinearLayout llAmexDebit;
    private LinearLayout llAmexCredit;
    private LinearLayout llAmexInstallmentsWithInterest;
    private LinearLayout llAmexInstallmentsWithoutInterest;
    private LinearLayout llAmexPreAuthorization;
    private LinearLayout llAmexCardWithdrawal;
    private TextView txtAmexDebitQuantity;
    private TextView txtAmexDebitTotal;
    private TextView txtAmexCreditQuantity;
    private TextView txtAmexCreditTotal;
    private TextView txtAmexInstallmentsWithInterestQuantity;
    private TextView txtAmexInstallmentsWithInterestTotal;
    private TextView txtAmexInstallmentsWithoutInterestQuantity;
    private TextView txtAmexInstallmentsWithoutInterestTotal;
    private TextView txtAmexPreAuthorizationQuantity;
    private TextView txtAmexPreAuthorizationTotal;
    private TextView txtAmexCardWithdrawalQuantity;
    private TextView txtAmexCardWithdrawalTotal;
    private TextView txtAmexQuantityTotal;
    private TextView txtAmexAmountTotal;

    /**
     * Same shape as the llMaster group, and filled by the Brand.GOOD_CARD branch.
     */
    private LinearLayout llGoodcardSummary;
    private LinearLayout llGoodcardDebit;
    private LinearLayout llGoodcardCredit;
    private LinearLayout llGoodcardInstallmentsWithInterest;
    private LinearLayout llGoodcardInstallmentsWithoutInterest;
    private LinearLayout llGoodcardPreAuthorization;
    private LinearLayout llGoodcardCardWithdrawal;
    private TextView txtGoodcardDebitQuantity;
    private TextView txtGoodcardDebitTotal;
    private TextView txtGoodcardCreditQuantity;
    private TextView txtGoodcardCreditTotal;
    private TextView txtGoodcardInstallmentsWithInterestQuantity;
    private TextView txtGoodcardInstallmentsWithInterestTotal;
    private TextView txtGoodcardInstallmentsWithoutInterestQuantity;
    private TextView txtGoodcardInstallmentsWithoutInterestTotal;
    private TextView txtGoodcardPreAuthorizationQuantity;
    private TextView txtGoodcardPreAuthorizationTotal;
    private TextView txtGoodcardCardWithdrawalQuantity;
    private TextView txtGoodcardCardWithdrawalTotal;
    private TextView txtGoodcardQuantityTotal;
    private TextView txtGoodcardAmountTotal;

    /**
     * Unlike the other card brands, this group has no card-withdrawal row. A Brand.TICKET_LOG item
     * with CARD_WITHDRAWAL only reveals the section and shows no row for it.
     */
    private LinearLayout llTicketlogSummary;
    private LinearLayout llTicketlogDebit;
    private LinearLayout llTicketlogCredit;
    private LinearLayout llTicketlogInstallmentsWithInterest;
    private LinearLayout llTicketlogInstallmentsWithoutInterest;
    private LinearLayout llTicketlogPreAuthorization;
    private TextView txtTicketlogDebitQuantity;
    private TextView txtTicketlogDebitTotal;
    private TextView txtTicketlogCreditQuantity;
    private TextView txtTicketlogCreditTotal;
    private TextView txtTicketlogInstallmentsWithInterestQuantity;
    private TextView txtTicketlogInstallmentsWithInterestTotal;
    private TextView txtTicketlogInstallmentsWithoutInterestQuantity;
    private TextView txtTicketlogInstallmentsWithoutInterestTotal;
    private TextView txtTicketlogPreAuthorizationQuantity;
    private TextView txtTicketlogPreAuthorizationTotal;
    private TextView txtTicketlogQuantityTotal;
    private TextView txtTicketlogAmountTotal;

    /**
     * Same shape as the llMaster group, and filled by the Brand.HIPERCARD branch.
     */
    private LinearLayout llHipercardSummary;
    private LinearLayout llHipercardDebit;
    private LinearLayout llHipercardCredit;
    private LinearLayout llHipercardInstallmentsWithInterest;
    private LinearLayout llHipercardInstallmentsWithoutInterest;
    private LinearLayout llHipercardPreAuthorization;
    private LinearLayout llHipercardCardWithdrawal;
    private TextView txtHipercardDebitQuantity;
    private TextView txtHipercardDebitTotal;
    private TextView txtHipercardCreditQuantity;
    private TextView txtHipercardCreditTotal;
    private TextView txtHipercardInstallmentsWithInterestQuantity;
    private TextView txtHipercardInstallmentsWithInterestTotal;
    private TextView txtHipercardInstallmentsWithoutInterestQuantity;
    private TextView txtHipercardInstallmentsWithoutInterestTotal;
    private TextView txtHipercardPreAuthorizationQuantity;
    private TextView txtHipercardPreAuthorizationTotal;
    private TextView txtHipercardCardWithdrawalQuantity;
    private TextView txtHipercardCardWithdrawalTotal;
    private TextView txtHipercardQuantityTotal;
    private TextView txtHipercardAmountTotal;

    /**
     * Brand.RALVELIO has only two rows. The credit row takes items whose method is either
     * MOBILE_NUMBER_AND_TOKEN or CREDIT_ONE_INSTALLMENT, and the mobile withdrawal row takes
     * MOBILE_NUMBER_WITHDRAWAL.
     */
    private LinearLayout llRalvelioSummary;
    private LinearLayout llRalvelioCredit;
    private LinearLayout llRalvelioMobileWithdrawal;
    private TextView txtRalvelioCreditQuantity;
    private TextView txtRalvelioCreditTotal;
    private TextView txtRalvelioMobileWithdrawalQuantity;
    private TextView txtRalvelioMobileWithdrawalTotal;
    private TextView txtRalvelioQuantityTotal;
    private TextView txtRalvelioAmountTotal;

    /**
     * Brand.PIX rows reuse the card payment methods: CREDIT_ONE_INSTALLMENT fills the
     * no-installments row and CREDIT_IN_INSTALLMENTS_WITHOUT_INTEREST fills the in-installments
     * row. Any other method only reveals the section.
     */
    private LinearLayout llPixSummary;
    private LinearLayout llPixNoInstallments;
    private LinearLayout llPixInInstallments;
    private TextView txtPixNoInstallmentsQuantity;
    private TextView txtPixNoInstallmentsTotal;
    private TextView txtPixInInstallmentsQuantity;
    private TextView txtPixInInstallmentsTotal;
    private TextView txtPixQuantityTotal;
    private TextView txtPixAmountTotal;

    /**
     * Single-row section for Brand.TECBAN_WITHDRAWAL. Only items whose payment method is also
     * TECBAN_WITHDRAWAL fill the row.
     */
    private LinearLayout llTecbanWithdrawalSummary;
    private LinearLayout llTecbanWithdrawal;
    private TextView txtTecbanWithdrawalQuantity;
    private TextView txtTecbanWithdrawalTotal;
    private TextView txtTecbanWithdrawalQuantityTotal;
    private TextView txtTecbanWithdrawalAmountTotal;

    /**
     * Grand total over all brands, written only when the computed general quantity is greater than
     * zero.
     */
    private TextView txtGeneralQuantityTotal;
    private TextView txtGeneralAmountTotal;

    /**
     * Totals grouped by payment method across brands, as computed in calculateTotalForSummaries.
     * Unlike the brand totals, each group's container is shown or hidden on every render according
     * to whether its quantity is greater than zero.
     */
    private LinearLayout llCreditTotal;
    private TextView txtCreditQuantityTotal;
    private TextView txtCreditAmountTotal;

    private LinearLayout llInstallmentWithInterestTotal;
    private TextView txtInstallmentWithInterestQuantityTotal;
    private TextView txtInstallmentWithInterestAmountTotal;

    private LinearLayout llInstallmentWithoutInterestTotal;
    private TextView txtInstallmentWithoutInterestQuantityTotal;
    private TextView txtInstallmentWithoutInterestAmountTotal;

    private LinearLayout llDebitTotal;
    private TextView txtDebitQuantityTotal;
    private TextView txtDebitAmountTotal;

    private LinearLayout llPreAuthorizationTotal;
    private TextView txtPreAuthorizationQuantityTotal;
    private TextView txtPreAuthorizationAmountTotal;

    private LinearLayout llCardWithdrawalTotal;
    private TextView txtCardWithdrawalQuantityTotal;
    private TextView txtCardWithdrawalAmountTotal;

    private LinearLayout llMobileWithdrawalTotal;
    private TextView txtMobileWithdrawalQuantityTotal;
    private TextView txtMobileWithdrawalAmountTotal;

    private LinearLayout llPixNoInstallmentsTotal;
    private TextView txtPixNoInstallmentsQuantityTotal;
    private TextView txtPixNoInstallmentsAmountTotal;

    private LinearLayout llPixInInstallmentsTotal;
    private TextView txtPixInInstallmentsQuantityTotal;
    private TextView txtPixInInstallmentsAmountTotal;

    private LinearLayout llTecbanTotal;
    private TextView txtTecbanQuantityTotal;
    private TextView txtTecbanAmountTotal;

    /**
     * Header of the summary. The subtitle and both arrows start hidden and are used only when more
     * than one summary is returned.
     */
    private TextView txtSummaryTitle;
    private TextView txtSummarySubtitle;
    private ImageView imageViewPrevious;
    private ImageView imageViewNext;

    /**
     * Overlay shown while a receipt prints. txtPrinting is rewritten with the printer error
     * description when printing fails.
     */
    private RelativeLayout rlPrinting;
    private TextView txtPrinting;

    /**
     * Created when the fragment is constructed, so it uses the looper of the constructing thread.
     * handleMessage, and with it all view updates after the load, runs on that thread rather than
     * on the worker thread.
     */
    private final HandlerSendLoadDailySummaryToHost handlerSendLoadDailySummaryToHost = new HandlerSendLoadDailySummaryToHost(this);

    /**
     * Receives the print worker's completion message on the same looper, for the same reason as
     * the load handler.
     */
    private final HandlerPrintReceipt handlerPrintReceipt = new HandlerPrintReceipt(this);

    /**
     * Binds all views, sets initial visibility, wires back handling, navigation and printing, then
     * reads the arguments and starts the host request. The request is started last, so that the
     * views the worker's handler touches are already bound when its message arrives.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity();
        final View view = getView();
        final FragmentManager fragmentManagerLocal = getFragmentManager();
        // All binding requires the inflated view, a fragment manager and an attached activity. If
        // any is missing, nothing is bound, no request is sent and only a toast is shown.
        if (view != null && fragmentManagerLocal != null && getActivity() != null) {
            this.txtNoSummaryItems = view.findViewById(R.id.txtNoSummaryItems);
            this.llSummaryLoading = view.findViewById(R.id.llSummaryLoading);

            this.rlSummary = view.findViewById(R.id.rlSummary);

            this.llMasterSummary = view.findViewById(R.id.llMasterSummary);
            this.llMasterDebit = view.findViewById(R.id.llMasterDebit);
            this.llMasterCredit = view.findViewById(R.id.llMasterCredit);
            this.llMasterInstallmentsWithInterest = view.findViewById(R.id.llMasterInstallmentsWithInterest);
            this.llMasterInstallmentsWithoutInterest = view.findViewById(R.id.llMasterInstallmentsWithoutInterest);
            this.llMasterPreAuthorization = view.findViewById(R.id.llMasterPreAuthorization);
            this.llMasterCardWithdrawal = view.findViewById(R.id.llMasterCardWithdrawal);
            this.txtMasterDebitQuantity = view.findViewById(R.id.txtMasterDebitQuantity);
            this.txtMasterDebitTotal = view.findViewById(R.id.txtMasterDebitTotal);
            this.txtMasterCreditQuantity = view.findViewById(R.id.txtMasterCreditQuantity);
            this.txtMasterCreditTotal = view.findViewById(R.id.txtMasterCreditTotal);
            this.txtMasterInstallmentsWithInterestQuantity = view.findViewById(R.id.txtMasterInstallmentsWithInterestQuantity);
            this.txtMasterInstallmentsWithInterestTotal = view.findViewById(R.id.txtMasterInstallmentsWithInterestTotal);
            this.txtMasterInstallmentsWithoutInterestQuantity = view.findViewById(R.id.txtMasterInstallmentsWithoutInterestQuantity);
            this.txtMasterInstallmentsWithoutInterestTotal = view.findViewById(R.id.txtMasterInstallmentsWithoutInterestTotal);
            this.txtMasterPreAuthorizationQuantity = view.findViewById(R.id.txtMasterPreAuthorizationQuantity);
            this.txtMasterPreAuthorizationTotal = view.findViewById(R.id.txtMasterPreAuthorizationTotal);
            this.txtMasterCardWithdrawalQuantity = view.findViewById(R.id.txtMasterCardWithdrawalQuantity);
            this.txtMasterCardWithdrawalTotal = view.findViewById(R.id.txtMasterCardWithdrawalTotal);
            // The brand total containers are kept as locals because they are only set visible once
            // below and never toggled again.
            LinearLayout llMasterTotal = view.findViewById(R.id.llMasterTotal);
            this.txtMasterQuantityTotal = view.findViewById(R.id.txtMasterQuantityTotal);
            this.txtMasterAmountTotal = view.findViewById(R.id.txtMasterAmountTotal);

            this.llVisaSummary = view.findViewById(R.id.llVisaSummary);
            this.llVisaDebit = view.findViewById(R.id.llVisaDebit);
            this.llVisaCredit = view.findViewById(R.id.llVisaCredit);
            this.llVisaInstallmentsWithInterest = view.findViewById(R.id.llVisaInstallmentsWithInterest);
            this.llVisaInstallmentsWithoutInterest = view.findViewById(R.id.llVisaInstallmentsWithoutInterest);
            this.llVisaPreAuthorization = view.findViewById(R.id.llVisaPreAuthorization);
            this.llVisaCardWithdrawal = view.findViewById(R.id.llVisaCardWithdrawal);
            this.txtVisaDebitQuantity = view.findViewById(R.id.txtVisaDebitQuantity);
            this.txtVisaDebitTotal = view.findViewById(R.id.txtVisaDebitTotal);
            this.txtVisaCreditQuantity = view.findViewById(R.id.txtVisaCreditQuantity);
            this.txtVisaCreditTotal = view.findViewById(R.id.txtVisaCreditTotal);
            this.txtVisaInstallmentsWithInterestQuantity = view.findViewById(R.id.txtVisaInstallmentsWithInterestQuantity);
            this.txtVisaInstallmentsWithInterestTotal = view.findViewById(R.id.txtVisaInstallmentsWithInterestTotal);
            this.txtVisaInstallmentsWithoutInterestQuantity = view.findViewById(R.id.txtVisaInstallmentsWithoutInterestQuantity);
            this.txtVisaInstallmentsWithoutInterestTotal = view.findViewById(R.id.txtVisaInstallmentsWithoutInterestTotal);
            this.txtVisaPreAuthorizationQuantity = view.findViewById(R.id.txtVisaPreAuthorizationQuantity);
            this.txtVisaPreAuthorizationTotal = view.findViewById(R.id.txtVisaPreAuthorizationTotal);
            this.txtVisaCardWithdrawalQuantity = view.findViewById(R.id.txtVisaCardWithdrawalQuantity);
            this.txtVisaCardWithdrawalTotal = view.findViewById(R.id.txtVisaCardWithdrawalTotal);
            LinearLayout llVisaTotal = view.findViewById(R.id.llVisaTotal);
            this.txtVisaQuantityTotal = view.findViewById(R.id.txtVisaQuantityTotal);
            this.txtVisaAmountTotal = view.findViewById(R.id.txtVisaAmountTotal);

            this.llEloSummary = view.findViewById(R.id.llEloSummary);
            this.llEloDebit = view.findViewById(R.id.llEloDebit);
            this.llEloCredit = view.findViewById(R.id.llEloCredit);
            this.llEloInstallmentsWithInterest = view.findViewById(R.id.llEloInstallmentsWithInterest);
            this.llEloInstallmentsWithoutInterest = view.findViewById(R.id.llEloInstallmentsWithoutInterest);
            this.llEloPreAuthorization = view.findViewById(R.id.llEloPreAuthorization);
            this.llEloCardWithdrawal = view.findViewById(R.id.llEloCardWithdrawal);
            this.txtEloDebitQuantity = view.findViewById(R.id.txtEloDebitQuantity);
            this.txtEloDebitTotal = view.findViewById(R.id.txtEloDebitTotal);
            this.txtEloCreditQuantity = view.findViewById(R.id.txtEloCreditQuantity);
            this.txtEloCreditTotal = view.findViewById(R.id.txtEloCreditTotal);
            this.txtEloInstallmentsWithInterestQuantity = view.findViewById(R.id.txtEloInstallmentsWithInterestQuantity);
            this.txtEloInstallmentsWithInterestTotal = view.findViewById(R.id.txtEloInstallmentsWithInterestTotal);
            this.txtEloInstallmentsWithoutInterestQuantity = view.findViewById(R.id.txtEloInstallmentsWithoutInterestQuantity);
            this.txtEloInstallmentsWithoutInterestTotal = view.findViewById(R.id.txtEloInstallmentsWithoutInterestTotal);
            this.txtEloPreAuthorizationQuantity = view.findViewById(R.id.txtEloPreAuthorizationQuantity);
            this.txtEloPreAuthorizationTotal = view.findViewById(R.id.txtEloPreAuthorizationTotal);
            this.txtEloCardWithdrawalQuantity = view.findViewById(R.id.txtEloCardWithdrawalQuantity);
            this.txtEloCardWithdrawalTotal = view.findViewById(R.id.txtEloCardWithdrawalTotal);
            LinearLayout llEloTotal = view.findViewById(R.id.llEloTotal);
            this.txtEloQuantityTotal = view.findViewById(R.id.txtEloQuantityTotal);
            this.txtEloAmountTotal = view.findViewById(R.id.txtEloAmountTotal);

            this.llAmexSummary = view.findViewById(R.id.llAmexSummary);
            this.llAmexDebit = view.findViewById(R.id.llAmexDebit);
            this.llAmexCredit = view.findViewById(R.id.llAmexCredit);
            this.llAmexInstallmentsWithInterest = view.findViewById(R.id.llAmexInstallmentsWithInterest);
            this.llAmexInstallmentsWithoutInterest = view.findViewById(R.id.llAmexInstallmentsWithoutInterest);
            this.llAmexPreAuthorization = view.findViewById(R.id.llAmexPreAuthorization);
            this.llAmexCardWithdrawal = view.findViewById(R.id.llAmexCardWithdrawal);
            this.txtAmexDebitQuantity = view.findViewById(R.id.txtAmexDebitQuantity);
            this.txtAmexDebitTotal = view.findViewById(R.id.txtAmexDebitTotal);
            this.txtAmexCreditQuantity = view.findViewById(R.id.txtAmexCreditQuantity);
            this.txtAmexCreditTotal = view.findViewById(R.id.txtAmexCreditTotal);
            this.txtAmexInstallmentsWithInterestQuantity = view.findViewById(R.id.txtAmexInstallmentsWithInterestQuantity);
            this.txtAmexInstallmentsWithInterestTotal = view.findViewById(R.id.txtAmexInstallmentsWithInterestTotal);
            this.txtAmexInstallmentsWithoutInterestQuantity = view.findViewById(R.id.txtAmexInstallmentsWithoutInterestQuantity);
            this.txtAmexInstallmentsWithoutInterestTotal = view.findViewById(R.id.txtAmexInstallmentsWithoutInterestTotal);
            this.txtAmexPreAuthorizationQuantity = view.findViewById(R.id.txtAmexPreAuthorizationQuantity);
            this.txtAmexPreAuthorizationTotal = view.findViewById(R.id.txtAmexPreAuthorizationTotal);
            this.txtAmexCardWithdrawalQuantity = view.findViewById(R.id.txtAmexCardWithdrawalQuantity);
            this.txtAmexCardWithdrawalTotal = view.findViewById(R.id.txtAmexCardWithdrawalTotal);
            LinearLayout llAmexTotal = view.findViewById(R.id.llAmexTotal);
            this.txtAmexQuantityTotal = view.findViewById(R.id.txtAmexQuantityTotal);
            this.txtAmexAmountTotal = view.findViewById(R.id.txtAmexAmountTotal);

            this.llGoodcardSummary = view.findViewById(R.id.llGoodcardSummary);
            this.llGoodcardDebit = view.findViewById(R.id.llGoodcardDebit);
            this.llGoodcardCredit = view.findViewById(R.id.llGoodcardCredit);
            this.llGoodcardInstallmentsWithInterest = view.findViewById(R.id.llGoodcardInstallmentsWithInterest);
            this.llGoodcardInstallmentsWithoutInterest = view.findViewById(R.id.llGoodcardInstallmentsWithoutInterest);
            this.llGoodcardPreAuthorization = view.findViewById(R.id.llGoodcardPreAuthorization);
            this.llGoodcardCardWithdrawal = view.findViewById(R.id.llGoodcardCardWithdrawal);
            this.txtGoodcardDebitQuantity = view.findViewById(R.id.txtGoodcardDebitQuantity);
            this.txtGoodcardDebitTotal = view.findViewById(R.id.txtGoodcardDebitTotal);
            this.txtGoodcardCreditQuantity = view.findViewById(R.id.txtGoodcardCreditQuantity);
            this.txtGoodcardCreditTotal = view.findViewById(R.id.txtGoodcardCreditTotal);
            this.txtGoodcardInstallmentsWithInterestQuantity = view.findViewById(R.id.txtGoodcardInstallmentsWithInterestQuantity);
            this.txtGoodcardInstallmentsWithInterestTotal = view.findViewById(R.id.txtGoodcardInstallmentsWithInterestTotal);
            this.txtGoodcardInstallmentsWithoutInterestQuantity = view.findViewById(R.id.txtGoodcardInstallmentsWithoutInterestQuantity);
            this.txtGoodcardInstallmentsWithoutInterestTotal = view.findViewById(R.id.txtGoodcardInstallmentsWithoutInterestTotal);
            this.txtGoodcardPreAuthorizationQuantity = view.findViewById(R.id.txtGoodcardPreAuthorizationQuantity);
            this.txtGoodcardPreAuthorizationTotal = view.findViewById(R.id.txtGoodcardPreAuthorizationTotal);
            this.txtGoodcardCardWithdrawalQuantity = view.findViewById(R.id.txtGoodcardCardWithdrawalQuantity);
            this.txtGoodcardCardWithdrawalTotal = view.findViewById(R.id.txtGoodcardCardWithdrawalTotal);
            LinearLayout llGoodcardTotal = view.findViewById(R.id.llGoodcardTotal);
            this.txtGoodcardQuantityTotal = view.findViewById(R.id.txtGoodcardQuantityTotal);
            this.txtGoodcardAmountTotal = view.findViewById(R.id.txtGoodcardAmountTotal);

            this.llTicketlogSummary = view.findViewById(R.id.llTicketlogSummary);
            this.llTicketlogDebit = view.findViewById(R.id.llTicketlogDebit);
            this.llTicketlogCredit = view.findViewById(R.id.llTicketlogCredit);
            this.llTicketlogInstallmentsWithInterest = view.findViewById(R.id.llTicketlogInstallmentsWithInterest);
            this.llTicketlogInstallmentsWithoutInterest = view.findViewById(R.id.llTicketlogInstallmentsWithoutInterest);
            this.llTicketlogPreAuthorization = view.findViewById(R.id.llTicketlogPreAuthorization);
            this.txtTicketlogDebitQuantity = view.findViewById(R.id.txtTicketlogDebitQuantity);
            this.txtTicketlogDebitTotal = view.findViewById(R.id.txtTicketlogDebitTotal);
            this.txtTicketlogCreditQuantity = view.findViewById(R.id.txtTicketlogCreditQuantity);
            this.txtTicketlogCreditTotal = view.findViewById(R.id.txtTicketlogCreditTotal);
            this.txtTicketlogInstallmentsWithInterestQuantity = view.findViewById(R.id.txtTicketlogInstallmentsWithInterestQuantity);
            this.txtTicketlogInstallmentsWithInterestTotal = view.findViewById(R.id.txtTicketlogInstallmentsWithInterestTotal);
            this.txtTicketlogInstallmentsWithoutInterestQuantity = view.findViewById(R.id.txtTicketlogInstallmentsWithoutInterestQuantity);
            this.txtTicketlogInstallmentsWithoutInterestTotal = view.findViewById(R.id.txtTicketlogInstallmentsWithoutInterestTotal);
            this.txtTicketlogPreAuthorizationQuantity = view.findViewById(R.id.txtTicketlogPreAuthorizationQuantity);
            this.txtTicketlogPreAuthorizationTotal = view.findViewById(R.id.txtTicketlogPreAuthorizationTotal);
            LinearLayout llTicketlogTotal = view.findViewById(R.id.llTicketlogTotal);
            this.txtTicketlogQuantityTotal = view.findViewById(R.id.txtTicketlogQuantityTotal);
            this.txtTicketlogAmountTotal = view.findViewById(R.id.txtTicketlogAmountTotal);

            this.llHipercardSummary = view.findViewById(R.id.llHipercardSummary);
            this.llHipercardDebit = view.findViewById(R.id.llHipercardDebit);
            this.llHipercardCredit = view.findViewById(R.id.llHipercardCredit);
            this.llHipercardInstallmentsWithInterest = view.findViewById(R.id.llHipercardInstallmentsWithInterest);
            this.llHipercardInstallmentsWithoutInterest = view.findViewById(R.id.llHipercardInstallmentsWithoutInterest);
            this.llHipercardPreAuthorization = view.findViewById(R.id.llHipercardPreAuthorization);
            this.llHipercardCardWithdrawal = view.findViewById(R.id.llHipercardCardWithdrawal);
            this.txtHipercardDebitQuantity = view.findViewById(R.id.txtHipercardDebitQuantity);
            this.txtHipercardDebitTotal = view.findViewById(R.id.txtHipercardDebitTotal);
            this.txtHipercardCreditQuantity = view.findViewById(R.id.txtHipercardCreditQuantity);
            this.txtHipercardCreditTotal = view.findViewById(R.id.txtHipercardCreditTotal);
            this.txtHipercardInstallmentsWithInterestQuantity = view.findViewById(R.id.txtHipercardInstallmentsWithInterestQuantity);
            this.txtHipercardInstallmentsWithInterestTotal = view.findViewById(R.id.txtHipercardInstallmentsWithInterestTotal);
            this.txtHipercardInstallmentsWithoutInterestQuantity = view.findViewById(R.id.txtHipercardInstallmentsWithoutInterestQuantity);
            this.txtHipercardInstallmentsWithoutInterestTotal = view.findViewById(R.id.txtHipercardInstallmentsWithoutInterestTotal);
            this.txtHipercardPreAuthorizationQuantity = view.findViewById(R.id.txtHipercardPreAuthorizationQuantity);
            this.txtHipercardPreAuthorizationTotal = view.findViewById(R.id.txtHipercardPreAuthorizationTotal);
            this.txtHipercardCardWithdrawalQuantity = view.findViewById(R.id.txtHipercardCardWithdrawalQuantity);
            this.txtHipercardCardWithdrawalTotal = view.findViewById(R.id.txtHipercardCardWithdrawalTotal);
            LinearLayout llHipercardTotal = view.findViewById(R.id.llHipercardTotal);
            this.txtHipercardQuantityTotal = view.findViewById(R.id.txtHipercardQuantityTotal);
            this.txtHipercardAmountTotal = view.findViewById(R.id.txtHipercardAmountTotal);

            this.llRalvelioSummary = view.findViewById(R.id.llRalvelioSummary);
            this.llRalvelioCredit = view.findViewById(R.id.llRalvelioCredit);
            this.llRalvelioMobileWithdrawal = view.findViewById(R.id.llRalvelioMobileWithdrawal);
            this.txtRalvelioCreditQuantity = view.findViewById(R.id.txtRalvelioCreditQuantity);
            this.txtRalvelioCreditTotal = view.findViewById(R.id.txtRalvelioCreditTotal);
            this.txtRalvelioMobileWithdrawalQuantity = view.findViewById(R.id.txtRalvelioMobileWithdrawalQuantity);
            this.txtRalvelioMobileWithdrawalTotal = view.findViewById(R.id.txtRalvelioMobileWithdrawalTotal);
            LinearLayout llRalvelioTotal = view.findViewById(R.id.llRalvelioTotal);
            this.txtRalvelioQuantityTotal = view.findViewById(R.id.txtRalvelioQuantityTotal);
            this.txtRalvelioAmountTotal = view.findViewById(R.id.txtRalvelioAmountTotal);

            this.llPixSummary = view.findViewById(R.id.llPixSummary);
            this.llPixNoInstallments = view.findViewById(R.id.llPixNoInstallments);
            this.llPixInInstallments = view.findViewById(R.id.llPixInInstallments);
            this.txtPixNoInstallmentsQuantity = view.findViewById(R.id.txtPixNoInstallmentsQuantity);
            this.txtPixNoInstallmentsTotal = view.findViewById(R.id.txtPixNoInstallmentsTotal);
            this.txtPixInInstallmentsQuantity = view.findViewById(R.id.txtPixInInstallmentsQuantity);
            this.txtPixInInstallmentsTotal = view.findViewById(R.id.txtPixInInstallmentsTotal);
            LinearLayout llPixTotal = view.findViewById(R.id.llPixTotal);
            this.txtPixQuantityTotal = view.findViewById(R.id.txtPixQuantityTotal);
            this.txtPixAmountTotal = view.findViewById(R.id.txtPixAmountTotal);

            this.llTecbanWithdrawalSummary = view.findViewById(R.id.llTecbanWithdrawalSummary);
            this.llTecbanWithdrawal = view.findViewById(R.id.llTecbanWithdrawal);
            this.txtTecbanWithdrawalQuantity = view.findViewById(R.id.txtTecbanWithdrawalQuantity);
            this.txtTecbanWithdrawalTotal = view.findViewById(R.id.txtTecbanWithdrawalTotal);
            LinearLayout llTecbanWithdrawalTotal = view.findViewById(R.id.llTecbanWithdrawalTotal);
            this.txtTecbanWithdrawalQuantityTotal = view.findViewById(R.id.txtTecbanWithdrawalQuantityTotal);
            this.txtTecbanWithdrawalAmountTotal = view.findViewById(R.id.txtTecbanWithdrawalAmountTotal);

            LinearLayout llGeneralTotal = view.findViewById(R.id.llGeneralTotal);
            this.txtGeneralQuantityTotal = view.findViewById(R.id.txtGeneralQuantityTotal);
            this.txtGeneralAmountTotal = view.findViewById(R.id.txtGeneralAmountTotal);

            this.llCreditTotal = view.findViewById(R.id.llCreditTotal);
            this.txtCreditQuantityTotal = view.findViewById(R.id.txtCreditQuantityTotal);
            this.txtCreditAmountTotal = view.findViewById(R.id.txtCreditAmountTotal);

            this.llInstallmentWithInterestTotal = view.findViewById(R.id.llInstallmentWithInterestTotal);
            this.txtInstallmentWithInterestQuantityTotal = view.findViewById(R.id.txtInstallmentWithInterestQuantityTotal);
            this.txtInstallmentWithInterestAmountTotal = view.findViewById(R.id.txtInstallmentWithInterestAmountTotal);

            this.llInstallmentWithoutInterestTotal = view.findViewById(R.id.llInstallmentWithoutInterestTotal);
            this.txtInstallmentWithoutInterestQuantityTotal = view.findViewById(R.id.txtInstallmentWithoutInterestQuantityTotal);
            this.txtInstallmentWithoutInterestAmountTotal = view.findViewById(R.id.txtInstallmentWithoutInterestAmountTotal);

            this.llDebitTotal = view.findViewById(R.id.llDebitTotal);
            this.txtDebitQuantityTotal = view.findViewById(R.id.txtDebitQuantityTotal);
            this.txtDebitAmountTotal = view.findViewById(R.id.txtDebitAmountTotal);

            this.llPreAuthorizationTotal = view.findViewById(R.id.llPreAuthorizationTotal);
            this.txtPreAuthorizationQuantityTotal = view.findViewById(R.id.txtPreAuthorizationQuantityTotal);
            this.txtPreAuthorizationAmountTotal = view.findViewById(R.id.txtPreAuthorizationAmountTotal);

            this.llCardWithdrawalTotal = view.findViewById(R.id.llCardWithdrawalTotal);
            this.txtCardWithdrawalQuantityTotal = view.findViewById(R.id.txtCardWithdrawalQuantityTotal);
            this.txtCardWithdrawalAmountTotal = view.findViewById(R.id.txtCardWithdrawalAmountTotal);

            this.llMobileWithdrawalTotal = view.findViewById(R.id.llMobileWithdrawalTotal);
            this.txtMobileWithdrawalQuantityTotal = view.findViewById(R.id.txtMobileWithdrawalQuantityTotal);
            this.txtMobileWithdrawalAmountTotal = view.findViewById(R.id.txtMobileWithdrawalAmountTotal);

            this.llPixNoInstallmentsTotal = view.findViewById(R.id.llPixNoInstallmentsTotal);
            this.txtPixNoInstallmentsQuantityTotal = view.findViewById(R.id.txtPixNoInstallmentsQuantityTotal);
            this.txtPixNoInstallmentsAmountTotal = view.findViewById(R.id.txtPixNoInstallmentsAmountTotal);

            this.llPixInInstallmentsTotal = view.findViewById(R.id.llPixInInstallmentsTotal);
            this.txtPixInInstallmentsQuantityTotal = view.findViewById(R.id.txtPixInInstallmentsQuantityTotal);
            this.txtPixInInstallmentsAmountTotal = view.findViewById(R.id.txtPixInInstallmentsAmountTotal);

            this.llTecbanTotal = view.findViewById(R.id.llTecbanTotal);
            this.txtTecbanQuantityTotal = view.findViewById(R.id.txtTecbanQuantityTotal);
            this.txtTecbanAmountTotal = view.findViewById(R.id.txtTecbanAmountTotal);

            this.txtSummaryTitle = view.findViewById(R.id.txtSummaryTitle);
            this.txtSummarySubtitle = view.findViewById(R.id.txtSummarySubtitle);
            this.imageViewPrevious = view.findViewById(R.id.imageViewPrevious);
            this.imageViewNext = view.findViewById(R.id.imageViewNext);

            this.rlPrinting = view.findViewById(R.id.rlPrinting);
            this.txtPrinting = view.findViewById(R.id.txtPrinting);

            // The subtitle and arrows are relevant only for multi-summary results. They stay
            // hidden until the load handler or presentSummaryAtIndex decides.
            this.txtSummarySubtitle.setVisibility(View.GONE);
            this.imageViewPrevious.setVisibility(View.GONE);
            this.imageViewNext.setVisibility(View.GONE);

            // Brand sections and rows start GONE, but each brand's total row is forced VISIBLE.
            // The total row is therefore shown whenever its parent section is later revealed,
            // without presentSummaryAtIndex having to toggle it.
            llMasterSummary.setVisibility(View.GONE);
            llMasterDebit.setVisibility(View.GONE);
            llMasterCredit.setVisibility(View.GONE);
            llMasterInstallmentsWithInterest.setVisibility(View.GONE);
            llMasterInstallmentsWithoutInterest.setVisibility(View.GONE);
            llMasterPreAuthorization.setVisibility(View.GONE);
            llMasterCardWithdrawal.setVisibility(View.GONE);
            llMasterTotal.setVisibility(View.VISIBLE);

            llVisaSummary.setVisibility(View.GONE);
            llVisaDebit.setVisibility(View.GONE);
            llVisaCredit.setVisibility(View.GONE);
            llVisaInstallmentsWithInterest.setVisibility(View.GONE);
            llVisaInstallmentsWithoutInterest.setVisibility(View.GONE);
            llVisaPreAuthorization.setVisibility(View.GONE);
            llVisaCardWithdrawal.setVisibility(View.GONE);
            llVisaTotal.setVisibility(View.VISIBLE);

            llEloSummary.setVisibility(View.GONE);
            llEloDebit.setVisibility(View.GONE);
            llEloCredit.setVisibility(View.GONE);
            llEloInstallmentsWithInterest.setVisibility(View.GONE);
            llEloInstallmentsWithoutInterest.setVisibility(View.GONE);
            llEloPreAuthorization.setVisibility(View.GONE);
            llEloCardWithdrawal.setVisibility(View.GONE);
            llEloTotal.setVisibility(View.VISIBLE);

            llAmexSummary.setVisibility(View.GONE);
            llAmexDebit.setVisibility(View.GONE);
            llAmexCredit.setVisibility(View.GONE);
            llAmexInstallmentsWithInterest.setVisibility(View.GONE);
            llAmexInstallmentsWithoutInterest.setVisibility(View.GONE);
            llAmexPreAuthorization.setVisibility(View.GONE);
            llAmexCardWithdrawal.setVisibility(View.GONE);
            llAmexTotal.setVisibility(View.VISIBLE);

            llGoodcardSummary.setVisibility(View.GONE);
            llGoodcardDebit.setVisibility(View.GONE);
            llGoodcardCredit.setVisibility(View.GONE);
            llGoodcardInstallmentsWithInterest.setVisibility(View.GONE);
            llGoodcardInstallmentsWithoutInterest.setVisibility(View.GONE);
            llGoodcardPreAuthorization.setVisibility(View.GONE);
            llGoodcardCardWithdrawal.setVisibility(View.GONE);
            llGoodcardTotal.setVisibility(View.VISIBLE);

            llTicketlogSummary.setVisibility(View.GONE);
            llTicketlogDebit.setVisibility(View.GONE);
            llTicketlogCredit.setVisibility(View.GONE);
            llTicketlogInstallmentsWithInterest.setVisibility(View.GONE);
            llTicketlogInstallmentsWithoutInterest.setVisibility(View.GONE);
            llTicketlogPreAuthorization.setVisibility(View.GONE);
            llTicketlogTotal.setVisibility(View.VISIBLE);

            llHipercardSummary.setVisibility(View.GONE);
            llHipercardDebit.setVisibility(View.GONE);
            llHipercardCredit.setVisibility(View.GONE);
            llHipercardInstallmentsWithInterest.setVisibility(View.GONE);
            llHipercardInstallmentsWithoutInterest.setVisibility(View.GONE);
            llHipercardPreAuthorization.setVisibility(View.GONE);
            llHipercardCardWithdrawal.setVisibility(View.GONE);
            llHipercardTotal.setVisibility(View.VISIBLE);

            llRalvelioSummary.setVisibility(View.GONE);
            llRalvelioCredit.setVisibility(View.GONE);
            llRalvelioMobileWithdrawal.setVisibility(View.GONE);
            llRalvelioTotal.setVisibility(View.VISIBLE);

            llPixSummary.setVisibility(View.GONE);
            llPixNoInstallments.setVisibility(View.GONE);
            llPixInInstallments.setVisibility(View.GONE);
            llPixTotal.setVisibility(View.VISIBLE);

            llTecbanWithdrawalSummary.setVisibility(View.GONE);
            llTecbanWithdrawal.setVisibility(View.GONE);
            llTecbanWithdrawalTotal.setVisibility(View.VISIBLE);

            // The general total is always visible, even when its values are never written because
            // the general quantity is zero.
            llGeneralTotal.setVisibility(View.VISIBLE);

            // The per-payment-method total rows start hidden. presentSummaryAtIndex sets each of
            // them explicitly on every render.
            llCreditTotal.setVisibility(View.GONE);
            llInstallmentWithInterestTotal.setVisibility(View.GONE);
            llInstallmentWithoutInterestTotal.setVisibility(View.GONE);
            llDebitTotal.setVisibility(View.GONE);
            llPreAuthorizationTotal.setVisibility(View.GONE);
            llCardWithdrawalTotal.setVisibility(View.GONE);
            llMobileWithdrawalTotal.setVisibility(View.GONE);
            llPixNoInstallmentsTotal.setVisibility(View.GONE);
            llPixInInstallmentsTotal.setVisibility(View.GONE);
            llTecbanTotal.setVisibility(View.GONE);

            // The toolbar back action finishes the activity and then notifies the callback
            // registered in GetTransactionsSummaryProvider, if one is set. The key listener below
            // repeats the same two steps, so both exits report onFinish the same way.
            getRalvelioActivity().enableBack(new RalvelioActivity.MainActivityListener() {
                @Override
                public void handle() {
                    getActivity().finish();
                    GetTransactionsSummaryCallback callback = GetTransactionsSummaryProvider.getInstance().getCallback();
                    if (callback != null) {
                        callback.onFinish();
                    }
                }
            });

            // Replaces the logo image with the SDK's channel brand drawable.
            ImageView imageViewLogoChannelBrand = view.findViewById(R.id.imageViewLogoChannelBrand);
            imageViewLogoChannelBrand.setImageDrawable(getResources().getDrawable(R.drawable.ralvelio_a920_sdk_logo_channel_brand));

            // Navigation always starts at the first summary; the load handler also renders index
            // 0.
            this.currentSummaryIndex = 0;
            this.imageViewPrevious.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // There is no range check here. Staying within 0..size-1 depends on
                    // presentSummaryAtIndex hiding the previous arrow at index 0 and the next
                    // arrow at the last index.
                    currentSummaryIndex = currentSummaryIndex - 1;
                    presentSummaryAtIndex(currentSummaryIndex);
                }
            });
            this.imageViewNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentSummaryIndex = currentSummaryIndex + 1;
                    presentSummaryAtIndex(currentSummaryIndex);
                }
            });

            // The root view must be focusable in touch mode and hold focus to receive hardware key
            // events through its OnKeyListener.
            view.setFocusableInTouchMode(true);
            view.requestFocus();
            view.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only ACTION_DOWN of the back key is handled, so a single press runs finish
                    // and onFinish once rather than once for the down event and again for the up
                    // event. Returning true consumes the event; other keys return false and pass
                    // on.
                    if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                        getActivity().finish();
                        GetTransactionsSummaryCallback callback = GetTransactionsSummaryProvider.getInstance().getCallback();
                        if (callback != null) {
                            callback.onFinish();
                        }
                        return true;
                    } else {
                        return false;
                    }
                }
            });

            // The print button and the title view belong to the activity layout, not the
            // fragment's view, so they are looked up through getActivity().
            Button btnPrint = getActivity().findViewById(R.id.btnPrint);
            btnPrint.setBackground(ButtonPrimary.buildDrawable(context));
            btnPrint.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    printReceipt();
                }
            });

            TextView txtTitle = getActivity().findViewById(R.id.txtTitle);

            // Both dates default to 0, which is also what Bundle.getLong returns when a key is
            // absent. A zero pair means no explicit period was given.
            long startDate = 0L;
            long finalDate = 0L;
            // Without arguments, no title is set and no request is sent, so the summary stays in
            // its initial state.
            Bundle args = getArguments();
            if (args != null) {
                startDate = args.getLong("START_DATE");
                finalDate = args.getLong("FINAL_DATE");
                this.isReprint = args.getBoolean("IS_REPRINT");
                // The period label is used only when this is not a reprint and at least one date
                // is non-zero. For example, START_DATE 0, FINAL_DATE 0 gives the daily label,
                // START_DATE non-zero with IS_REPRINT false gives the period label, and IS_REPRINT
                // true gives the daily label whatever the dates.
                txtTitle.setText(getString(((!this.isReprint) && (startDate != 0L || finalDate != 0L)) ? R.string.ralvelio_a920_sdk_label_daily_summary_period : R.string.ralvelio_a920_sdk_label_daily_summary));

                // Starts the background load. Its result reaches the UI only through
                // HandlerSendLoadDailySummaryToHost.
                sendTransactionSummaryRequestToHost(startDate, finalDate, this.isReprint);
            }
        } else {
            // Reached when the view, fragment manager or activity is unavailable; nothing else is
            // initialised.
            Toast.makeText(getActivity(), getString(R.string.ralvelio_a920_sdk_message_error_building_view), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Inflates with attachToRoot false, because the fragment manager attaches the returned view to
     * the container itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ralvelio_a920_sdk_fragment_transactions_summary, container, false);
    }

    /**
     * Hides the soft keyboard each time the fragment resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        hideKeyboard();
    }

    /**
     * Renders summaries.get(index). It first hides every section and row, then reveals only those
     * with matching items, writes totals from the summary's total data, and finally sets the
     * arrows for the position. The total data must already be filled in by
     * calculateTotalForSummaries. Called by the load handler with 0 and by the arrow listeners.
     */
    public void presentSummaryAtIndex(int index) {
        // A null or empty list shows the no-summaries text instead of any section. The same text
        // is shown by the load handler for that case.
        if (summaries == null || summaries.size() == 0) {
            rlSummary.setVisibility(View.GONE);
            llSummaryLoading.setVisibility(View.GONE);
            txtNoSummaryItems.setVisibility(View.VISIBLE);
            txtNoSummaryItems.setText(getString(R.string.ralvelio_a920_sdk_message_error_no_summaries_found));
        } else {
            // Throws IndexOutOfBoundsException for an index outside the list; callers rely on
            // arrow visibility to avoid that.
            TransactionsSummaryResponseData transactionsSummaryResponseData = summaries.get(index);

            String initialTime;
            String finalTime;
            // With several summaries, the title holds the date of the initial timestamp and the
            // subtitle holds the start and end times. With a single summary, the title holds both
            // full date-times on two lines and the subtitle keeps its initial hidden state.
            if (summaries.size() > 1) {
                txtSummarySubtitle.setVisibility(View.VISIBLE);
                imageViewNext.setVisibility(View.VISIBLE);
                imageViewPrevious.setVisibility(View.VISIBLE);

                txtSummaryTitle.setText(FormatHelper.formatDateFromLong((transactionsSummaryResponseData.getInitialTimestamp())));
                initialTime = FormatHelper.formatTimeFromLong(transactionsSummaryResponseData.getInitialTimestamp());
                finalTime = FormatHelper.formatTimeFromLong(transactionsSummaryResponseData.getFinalTimestamp());
                txtSummarySubtitle.setText("de " + initialTime + " at\u00e9 " + finalTime);
            } else {
                initialTime = FormatHelper.formatDateTimeFromLong(transactionsSummaryResponseData.getInitialTimestamp());
                finalTime = FormatHelper.formatDateTimeFromLong(transactionsSummaryResponseData.getFinalTimestamp());
                txtSummaryTitle.setText("De " + initialTime + "\n at\u00e9 " + finalTime);
            }

            // Every section is hidden before the loop. Switching from a summary with, say, an Elo
            // section to one without it therefore leaves no stale Elo section on screen.
            llMasterSummary.setVisibility(View.GONE);
            llVisaSummary.setVisibility(View.GONE);
            llEloSummary.setVisibility(View.GONE);
            llRalvelioSummary.setVisibility(View.GONE);
            llAmexSummary.setVisibility(View.GONE);
            llHipercardSummary.setVisibility(View.GONE);
            llGoodcardSummary.setVisibility(View.GONE);
            llTicketlogSummary.setVisibility(View.GONE);
            llPixSummary.setVisibility(View.GONE);
            llTecbanWithdrawalSummary.setVisibility(View.GONE);

            // The rows are reset too, because the loop only ever makes rows visible and never
            // hides them.
            hideViews(llMasterDebit, llMasterCredit, llMasterInstallmentsWithInterest, llMasterInstallmentsWithoutInterest, llMasterPreAuthorization, llMasterCardWithdrawal);
            hideViews(llVisaDebit, llVisaCredit, llVisaInstallmentsWithInterest, llVisaInstallmentsWithoutInterest, llVisaPreAuthorization, llVisaCardWithdrawal);
            hideViews(llEloDebit, llEloCredit, llEloInstallmentsWithInterest, llEloInstallmentsWithoutInterest, llEloPreAuthorization, llEloCardWithdrawal);
            hideViews(llAmexDebit, llAmexCredit, llAmexInstallmentsWithInterest, llAmexInstallmentsWithoutInterest, llAmexPreAuthorization, llAmexCardWithdrawal);
            hideViews(llGoodcardDebit, llGoodcardCredit, llGoodcardInstallmentsWithInterest, llGoodcardInstallmentsWithoutInterest, llGoodcardPreAuthorization, llGoodcardCardWithdrawal);
            hideViews(llTicketlogDebit, llTicketlogCredit, llTicketlogInstallmentsWithInterest, llTicketlogInstallmentsWithoutInterest, llTicketlogPreAuthorization);
            hideViews(llHipercardDebit, llHipercardCredit, llHipercardInstallmentsWithInterest, llHipercardInstallmentsWithoutInterest, llHipercardPreAuthorization, llHipercardCardWithdrawal);
            hideViews(llRalvelioCredit, llRalvelioMobileWithdrawal, llPixNoInstallments, llPixInInstallments, llTecbanWithdrawal);

            // Each item reveals its brand section and at most one row. Items are processed in list
            // order, so if two items share a brand and method, the later one's quantity and amount
            // overwrite the earlier one's.
            for (int i = 0; i < transactionsSummaryResponseData.getItems().size(); i++) {

                TransactionsSummaryItemResponseData summaryItem = transactionsSummaryResponseData.getItems().get(i);

                // Brand dispatch. An item whose brand matches none of these branches is ignored
                // entirely, though calculateTotalForSummaries may still count it in a
                // payment-method total.
                if (summaryItem.getBrand() == Brand.MASTERCARD) {

                    // Reveals the brand section on the first item of that brand; later items find
                    // it already visible.
                    if (llMasterSummary.getVisibility() == View.GONE) {
                        llMasterSummary.setVisibility(View.VISIBLE);
                    }

                    // Payment-method dispatch for the card brands. A method with no matching row,
                    // for example MOBILE_NUMBER_WITHDRAWAL under Brand.MASTERCARD, leaves the
                    // section visible with no row for that item.
                    if (summaryItem.getPaymentMethod() == PaymentMethod.DEBIT) {
                        llMasterDebit.setVisibility(View.VISIBLE);
                        txtMasterDebitQuantity.setText(String.valueOf(summaryItem.getNumberOfTransactions()));
                        txtMasterDebitTotal.setText(FormatHelper.getBrazilianCurrencyFormat(summaryItem.getTotalAmount()));
                    } else if (summaryItem.getPaymentMethod() == PaymentMethod.CREDIT_ONE_INSTALLMENT) {
                        llMasterCredit.setVisibility(View.VISIBLE);
                        txtMasterCreditQuantity.setText(String.valueOf(summaryItem.getNumberOfTransactions()));
                        txtMasterCreditTotal.setText(FormatHelper.getBrazilianCurrencyFormat(summaryItem.getTotalAmount()));
                    } else if (summaryItem.getPaymentMethod() == PaymentMethod.CREDIT_IN_INSTALLMENTS_WITH_INTEREST) {
                        llMasterInstallmentsWithInterest.setVisibility(View.VISIBLE);
                        txtMasterInstallmentsWithInterestQuantity.setText(String.valueOf(summaryItem.getNumberOfTransactions()));
                        txtMasterInstallmentsWithInterestTotal.setText(FormatHelper.getBrazilianCurrencyFormat(summaryItem.getTotalAmount()));
                    } else if (summaryItem.getPaymentMethod() == PaymentMethod.CREDIT_IN_INSTALLMENTS_WITHOUT_INTEREST) {
                        llMasterInstallmentsWithoutInterest.setVisibility(View.VISIBLE);
                        txtMasterInstallmentsWithoutInterestQuantity.setText(String.valueOf(summaryItem.getNumberOfTransactions()));
                        txtMasterInstallmentsWithoutInterestTotal.setText(FormatHelper.getBrazilianCurrencyFormat(summaryItem.getTotalAmount()));
                    } else if (summaryItem.getPaymentMethod() == PaymentMethod.PRE_AUTHORIZATION) {
                        llMasterPreAuthorization.setVisibility(View.VISIBLE);
                        txtMasterPreAuthorizationQuantity.setText(String.valueOf(summaryItem.getNumberOfTransactions()));
                        txtMasterPreAuthorizationTotal.setText(FormatHelper.getBrazilianCurrencyFormat(summaryItem.getTotalAmount()));
                    } else if (summaryItem.getPaymentMethod() == PaymentMethod.CARD_WITHDRAWAL) {
                        llMasterCardWithdrawal.setVisibility(View.VISIBLE);
                        txtMasterCardWithdrawalQuantity.setText(String.valueOf(summaryItem.getNumberOfTransactions()));
                        txtMasterCardWithdrawalTotal.setText(FormatHelper.getBrazilianCurrencyFormat(summaryItem.getTotalAmount()));
                    }

                } else if (summaryItem.getBrand() == Brand.VISA) {

                    if (llVisaSummary.getVisibility() == View.GONE) {
                        llVisaSummary.setVisibility(View.VISIBLE);
                    }

                    if (summaryItem.getPaymentMethod() == PaymentMethod.DEBIT) {
                        llVisaDebit.setVisibility(View.VISIBLE);
                        txtVisaDebitQuantity.setText(String.valueOf(summaryItem.getNumberOfTransactions()));
                        txtVisaDebitTotal.setText(FormatHelper.getBrazilianCurrencyFormat(summaryItem.getTotalAmount()));
                    } else if (summaryItem.getPaymentMethod() == PaymentMethod.CREDIT_ONE_INSTALLMENT) {
                        llVisaCredit.setVisibility(View.VISIBLE);
                        txtVisaCreditQuantity.setText(String.valueOf(summaryItem.getNumberOfTransactions()));
                        txtVisaCreditTotal.setText(FormatHelper.getBrazilianCurrencyFormat(summaryItem.getTotalAmount()));
                    } else if (summaryItem.getPaymentMethod() == PaymentMethod.CREDIT_IN_INSTALLMENTS_WITH_INTEREST) {
                        llVisaInstallmentsWithInterest.setVisibility(View.VISIBLE);
                        txtVisaInstallmentsWithInterestQuantity.setText(String.valueOf(summaryItem.getNumberOfTransactions()));
                        txtVisaInstallmentsWithInterestTotal.setText(FormatHelper.getBrazilianCurrencyFormat(summaryItem.getTotalAmount()));
                    } else if (summaryItem.getPaymentMethod() == PaymentMethod.CREDIT_IN_INSTALLMENTS_WITHOUT_INTEREST) {
                        llVisaInstallmentsWithoutInterest.setVisibility(View.VISIBLE);
                        txtVisaInstallmentsWithoutInterestQuantity.setText(String.valueOf(summaryItem.getNumberOfTransactions()));
                        txtVisaInstallmentsWithoutInterestTotal.setText(FormatHelper.getBrazilianCurrencyFormat(summaryItem.getTotalAmount()));
                    } else if (summaryItem.getPaymentMethod() == PaymentMethod.PRE_AUTHORIZATION) {
                        llVisaPreAuthorization.setVisibility(View.VISIBLE);
                        txtVisaPreAuthorizationQuantity.setText(String.valueOf(summaryItem.getNumberOfTransactions()));
                        txtVisaPreAuthorizationTotal.setText(FormatHelper.getBrazilianCurrencyFormat(summaryItem.getTotalAmount()));
                    } else if (summaryItem.getPaymentMethod() == PaymentMethod.CARD_WITHDRAWAL) {
                        llVisaCardWithdrawal.setVisibility(View.VISIBLE);
                        txtVisaCardWithdrawalQuantity.setText(String.valueOf(summaryItem.getNumberOfTransactions()));
                        txtVisaCardWithdrawalTotal.setText(FormatHelper.getBrazilianCurrencyFormat(summaryItem.getTotalAmount()));
                    }

                } else if (summaryItem.getBrand() == Brand.ELO) {

                    if (llEloSummary.getVisibility() == View.GONE) {
                        llEloSummary.setVisibility(View.VISIBLE);
                    }

                    if (summaryItem.getPaymentMethod() == PaymentMethod.DEBIT) {
                        llEloDebit.setVisibility(View.VISIBLE);
                        txtEloDebitQuantity.setText(String.valueOf(summaryItem.getNumberOfTransactions()));
                        txtEloDebitTotal.setText(FormatHelper.getBrazilianCurrencyFormat(summaryItem.getTotalAmount()));
                    } else if (summaryItem.getPaymentMethod() == PaymentMethod.CREDIT_ONE_INSTALLMENT) {
                        llEloCredit.setVisibility(View.VISIBLE);
                        txtEloCreditQuantity.setText(String.valueOf(summaryItem.getNumberOfTransactions()));
                        txtEloCreditTotal.setText(FormatHelper.getBrazilianCurrencyFormat(summaryItem.getTotalAmount()));
                    } else if (summaryItem.getPaymentMethod() == PaymentMethod.CREDIT_IN_INSTALLMENTS_WITH_INTEREST) {
                        llEloInstallmentsWithInterest.setVisibility(View.VISIBLE);
                        txtEloInstallmentsWithInterestQuantity.setText(String.valueOf(summaryItem.getNumberOfTransactions()));
                        txtEloInstallmentsWithInterestTotal.setText(FormatHelper.getBrazilianCurrencyFormat(summaryItem.getTotalAmount()));
                    } else if (summaryItem.getPaymentMethod() == PaymentMethod.CREDIT_IN_INSTALLMENTS_WITHOUT_INTEREST) {
                        llEloInstallmentsWithoutInterest.setVisibility(View.VISIBLE);
                        txtEloInstallmentsWithoutInterestQuantity.setText(String.valueOf(summaryItem.getNumberOfTransactions()));
                        txtEloInstallmentsWithoutInterestTotal.setText(FormatHelper.getBrazilianCurrencyFormat(summaryItem.getTotalAmount()));
                    } else if (summaryItem.getPaymentMethod() == PaymentMethod.PRE_AUTHORIZATION) {
                        llEloPreAuthorization.setVisibility(View.VISIBLE);
                        txtEloPreAuthorizationQuantity.setText(String.valueOf(summaryItem.getNumberOfTransactions()));
                        txtEloPreAuthorizationTotal.setText(FormatHelper.getBrazilianCurrencyFormat(summaryItem.getTotalAmount()));
                    } else if (summaryItem.getPaymentMethod() == PaymentMethod.CARD_WITHDRAWAL) {
                        llEloCardWithdrawal.setVisibility(View.VISIBLE);
                        txtEloCardWithdrawalQuantity.setText(String.valueOf(summaryItem.getNumberOfTransactions()));
                        txtEloCardWithdrawalTotal.setText(FormatHelper.getBrazilianCurrencyFormat(summaryItem.getTotalAmount()));
                    }

                } else if (summaryItem.getBrand() == Brand.GOOD_CARD) {

                    if (llGoodcardSummary.getVisibility() == View.GONE) {
                        llGoodcardSummary.setVisibility(View.VISIBLE);
                    }

                    if (summaryItem.getPaymentMethod() == PaymentMethod.DEBIT) {
                        llGoodcardDebit.setVisibility(View.VISIBLE);
                        txtGoodcardDebitQuantity.setText(String.valueOf(summaryItem.getNumberOfTransactions()));
                        txtGoodcardDebitTotal.setText(FormatHelper.getBrazilianCurrencyFormat(summaryItem.getTotalAmount()));
                    } else if (summaryItem.getPaymentMethod() == PaymentMethod.CREDIT_ONE_INSTALLMENT) {
                        llGoodcardCredit.setVisibility(View.VISIBLE);
                        txtGoodcardCreditQuantity.setText(String.valueOf(summaryItem.getNumberOfTransactions()));
                        txtGoodcardCreditTotal.setText(FormatHelper.getBrazilianCurrencyFormat(summaryItem.getTotalAmount()));
                    } else if (summaryItem.getPaymentMethod() == PaymentMethod.CREDIT_IN_INSTALLMENTS_WITH_INTEREST) {
                        llGoodcardInstallmentsWithInterest.setVisibility(View.VISIBLE);
                        txtGoodcardInstallmentsWithInterestQuantity.setText(String.valueOf(summaryItem.getNumberOfTransactions()));
                        txtGoodcardInstallmentsWithInterestTotal.setText(FormatHelper.getBrazilianCurrencyFormat(summaryItem.getTotalAmount()));
                    } else if (summaryItem.getPaymentMethod() == PaymentMethod.CREDIT_IN_INSTALLMENTS_WITHOUT_INTEREST) {
                        llGoodcardInstallmentsWithoutInterest.setVisibility(View.VISIBLE);
                        txtGoodcardInstallmentsWithoutInterestQuantity.setText(String.valueOf(summaryItem.getNumberOfTransactions()));
                        txtGoodcardInstallmentsWithoutInterestTotal.setText(FormatHelper.getBrazilianCurrencyFormat(summaryItem.getTotalAmount()));
                    } else if (summaryItem.getPaymentMethod() == PaymentMethod.PRE_AUTHORIZATION) {
                        llGoodcardPreAuthorization.setVisibility(View.VISIBLE);
                        txtGoodcardPreAuthorizationQuantity.setText(String.valueOf(summaryItem.getNumberOfTransactions()));
                        txtGoodcardPreAuthorizationTotal.setText(FormatHelper.getBrazilianCurrencyFormat(summaryItem.getTotalAmount()));
                    } else if (summaryItem.getPaymentMethod() == PaymentMethod.CARD_WITHDRAWAL) {
                        llGoodcardCardWithdrawal.setVisibility(View.VISIBLE);
                        txtGoodcardCardWithdrawalQuantity.setText(String.valueOf(summaryItem.getNumberOfTransactions()));
                        txtGoodcardCardWithdrawalTotal.setText(FormatHelper.getBrazilianCurrencyFormat(summaryItem.getTotalAmount()));
                    }

                } else if (summaryItem.getBrand() == Brand.TICKET_LOG) {

                    // Brand.TICKET_LOG has no CARD_WITHDRAWAL branch, matching the missing row in
                    // its layout group.
                    if (llTicketlogSummary.getVisibility() == View.GONE) {
                        llTicketlogSummary.setVisibility(View.VISIBLE);
                    }

                    if (summaryItem.getPaymentMethod() == PaymentMethod.DEBIT) {
                        llTicketlogDebit.setVisibility(View.VISIBLE);
                        txtTicketlogDebitQuantity.setText(String.valueOf(summaryItem.getNumberOfTransactions()));
                        txtTicketlogDebitTotal.setText(FormatHelper.getBrazilianCurrencyFormat(summaryItem.getTotalAmount()));
                    } else if (summaryItem.getPaymentMethod() == PaymentMethod.CREDIT_ONE_INSTALLMENT) {
                        llTicketlogCredit.setVisibility(View.VISIBLE);
                        txtTicketlogCreditQuantity.setText(String.valueOf(summaryItem.getNumberOfTransactions()));
                        txtTicketlogCreditTotal.setText(FormatHelper.getBrazilianCurrencyFormat(summaryItem.getTotalAmount()));
                    } else if (summaryItem.getPaymentMethod() == PaymentMethod.CREDIT_IN_INSTALLMENTS_WITH_INTEREST) {
                        llTicketlogInstallmentsWithInterest.setVisibility(View.VISIBLE);
                        txtTicketlogInstallmentsWithInterestQuantity.setText(String.valueOf(summaryItem.getNumberOfTransactions()));
                        txtTicketlogInstallmentsWithInterestTotal.setText(FormatHelper.getBrazilianCurrencyFormat(summaryItem.getTotalAmount()));
                    } else if (summaryItem.getPaymentMethod() == PaymentMethod.CREDIT_IN_INSTALLMENTS_WITHOUT_INTEREST) {
                        llTicketlogInstallmentsWithoutInterest.setVisibility(View.VISIBLE);
                        txtTicketlogInstallmentsWithoutInterestQuantity.setText(String.valueOf(summaryItem.getNumberOfTransactions()));
                        txtTicketlogInstallmentsWithoutInterestTotal.setText(FormatHelper.getBrazilianCurrencyFormat(summaryItem.getTotalAmount()));
                    } else if (summaryItem.getPaymentMethod() == PaymentMethod.PRE_AUTHORIZATION) {
                        llTicketlogPreAuthorization.setVisibility(View.VISIBLE);
                        txtTicketlogPreAuthorizationQuantity.setText(String.valueOf(summaryItem.getNumberOfTransactions()));
                        txtTicketlogPreAuthorizationTotal.setText(FormatHelper.getBrazilianCurrencyFormat(summaryItem.getTotalAmount()));
                    }

                } else if (summaryItem.getBrand() == Brand.HIPERCARD) {

                    if (llHipercardSummary.getVisibility() == View.GONE) {
                        llHipercardSummary.setVisibility(View.VISIBLE);
                    }

                    if (summaryItem.getPaymentMethod() == PaymentMethod.DEBIT) {
                        llHipercardDebit.setVisibility(View.VISIBLE);
                        txtHipercardDebitQuantity.setText(String.valueOf(summaryItem.getNumberOfTransactions()));
                        txtHipercardDebitTotal.setText(FormatHelper.getBrazilianCurrencyFormat(summaryItem.getTotalAmount()));
                    } else if (summaryItem.getPaymentMethod() == PaymentMethod.CREDIT_ONE_INSTALLMENT) {
                        llHipercardCredit.setVisibility(View.VISIBLE);
                        txtHipercardCreditQuantity.setText(String.valueOf(summaryItem.getNumberOfTransactions()));
                        txtHipercardCreditTotal.setText(FormatHelper.getBrazilianCurrencyFormat(summaryItem.getTotalAmount()));
                    } else if (summaryItem.getPaymentMethod() == PaymentMethod.CREDIT_IN_INSTALLMENTS_WITH_INTEREST) {
                        llHipercardInstallmentsWithInterest.setVisibility(View.VISIBLE);
                        txtHipercardInstallmentsWithInterestQuantity.setText(String.valueOf(summaryItem.getNumberOfTransactions()));
                        txtHipercardInstallmentsWithInterestTotal.setText(FormatHelper.getBrazilianCurrencyFormat(summaryItem.getTotalAmount()));
                    } else if (summaryItem.getPaymentMethod() == PaymentMethod.CREDIT_IN_INSTALLMENTS_WITHOUT_INTEREST) {
                        llHipercardInstallmentsWithoutInterest.setVisibility(View.VISIBLE);
                        txtHipercardInstallmentsWithoutInterestQuantity.setText(String.valueOf(summaryItem.getNumberOfTransactions()));
                        txtHipercardInstallmentsWithoutInterestTotal.setText(FormatHelper.getBrazilianCurrencyFormat(summaryItem.getTotalAmount()));
                    } else if (summaryItem.getPaymentMethod() == PaymentMethod.PRE_AUTHORIZATION) {
                        llHipercardPreAuthorization.setVisibility(View.VISIBLE);
                        txtHipercardPreAuthorizationQuantity.setText(String.valueOf(summaryItem.getNumberOfTransactions()));
                        txtHipercardPreAuthorizationTotal.setText(FormatHelper.getBrazilianCurrencyFormat(summaryItem.getTotalAmount()));
                    } else if (summaryItem.getPaymentMethod() == PaymentMethod.CARD_WITHDRAWAL) {
                        llHipercardCardWithdrawal.setVisibility(View.VISIBLE);
                        txtHipercardCardWithdrawalQuantity.setText(String.valueOf(summaryItem.getNumberOfTransactions()));
                        txtHipercardCardWithdrawalTotal.setText(FormatHelper.getBrazilianCurrencyFormat(summaryItem.getTotalAmount()));
                    }

                } else if (summaryItem.getBrand() == Brand.RALVELIO) {

                    if (llRalvelioSummary.getVisibility() == View.GONE) {
                        llRalvelioSummary.setVisibility(View.VISIBLE);
                    }

                    // Two methods share the credit row. If both MOBILE_NUMBER_AND_TOKEN and
                    // CREDIT_ONE_INSTALLMENT items appear, the row shows whichever comes later in
                    // the list, not their sum.
                    if (summaryItem.getPaymentMethod() == PaymentMethod.MOBILE_NUMBER_AND_TOKEN || summaryItem.getPaymentMethod() == PaymentMethod.CREDIT_ONE_INSTALLMENT) {
                        llRalvelioCredit.setVisibility(View.VISIBLE);
                        txtRalvelioCreditQuantity.setText(String.valueOf(summaryItem.getNumberOfTransactions()));
                        txtRalvelioCreditTotal.setText(FormatHelper.getBrazilianCurrencyFormat(summaryItem.getTotalAmount()));
                    } else if (summaryItem.getPaymentMethod() == PaymentMethod.MOBILE_NUMBER_WITHDRAWAL) {
                        llRalvelioMobileWithdrawal.setVisibility(View.VISIBLE);
                        txtRalvelioMobileWithdrawalQuantity.setText(String.valueOf(summaryItem.getNumberOfTransactions()));
                        txtRalvelioMobileWithdrawalTotal.setText(FormatHelper.getBrazilianCurrencyFormat(summaryItem.getTotalAmount()));
                    }

                } else if (summaryItem.getBrand() == Brand.PIX) {

                    if (llPixSummary.getVisibility() == View.GONE) {
                        llPixSummary.setVisibility(View.VISIBLE);
                    }

                    // Pix items are told apart only by payment method. CREDIT_ONE_INSTALLMENT
                    // means no installments, matching the PIX branches of
                    // calculateTotalForSummaries.
                    if (summaryItem.getPaymentMethod() == PaymentMethod.CREDIT_ONE_INSTALLMENT) {
                        llPixNoInstallments.setVisibility(View.VISIBLE);
                        txtPixNoInstallmentsQuantity.setText(String.valueOf(summaryItem.getNumberOfTransactions()));
                        txtPixNoInstallmentsTotal.setText(FormatHelper.getBrazilianCurrencyFormat(summaryItem.getTotalAmount()));
                    } else if (summaryItem.getPaymentMethod() == PaymentMethod.CREDIT_IN_INSTALLMENTS_WITHOUT_INTEREST) {
                        llPixInInstallments.setVisibility(View.VISIBLE);
                        txtPixInInstallmentsQuantity.setText(String.valueOf(summaryItem.getNumberOfTransactions()));
                        txtPixInInstallmentsTotal.setText(FormatHelper.getBrazilianCurrencyFormat(summaryItem.getTotalAmount()));
                    }

                } else if (summaryItem.getBrand() == Brand.TECBAN_WITHDRAWAL) {

                    if (llTecbanWithdrawalSummary.getVisibility() == View.GONE) {
                        llTecbanWithdrawalSummary.setVisibility(View.VISIBLE);
                    }

                    // The row is filled only when brand and method are both TECBAN_WITHDRAWAL, the
                    // same pair calculateTotalForSummaries requires for its withdrawal total.
                    if (summaryItem.getPaymentMethod() == PaymentMethod.TECBAN_WITHDRAWAL) {
                        llTecbanWithdrawal.setVisibility(View.VISIBLE);
                        txtTecbanWithdrawalQuantity.setText(String.valueOf(summaryItem.getNumberOfTransactions()));
                        txtTecbanWithdrawalTotal.setText(FormatHelper.getBrazilianCurrencyFormat(summaryItem.getTotalAmount()));
                    }

                } else if (summaryItem.getBrand() == Brand.AMEX) {

                    if (llAmexSummary.getVisibility() == View.GONE) {
                        llAmexSummary.setVisibility(View.VISIBLE);
                    }

                    if (summaryItem.getPaymentMethod() == PaymentMethod.DEBIT) {
                        llAmexDebit.setVisibility(View.VISIBLE);
                        txtAmexDebitQuantity.setText(String.valueOf(summaryItem.getNumberOfTransactions()));
                        txtAmexDebitTotal.setText(FormatHelper.getBrazilianCurrencyFormat(summaryItem.getTotalAmount()));
                    } else if (summaryItem.getPaymentMethod() == PaymentMethod.CREDIT_ONE_INSTALLMENT) {
                        llAmexCredit.setVisibility(View.VISIBLE);
                        txtAmexCreditQuantity.setText(String.valueOf(summaryItem.getNumberOfTransactions()));
                        txtAmexCreditTotal.setText(FormatHelper.getBrazilianCurrencyFormat(summaryItem.getTotalAmount()));
                    } else if (summaryItem.getPaymentMethod() == PaymentMethod.CREDIT_IN_INSTALLMENTS_WITH_INTEREST) {
                        llAmexInstallmentsWithInterest.setVisibility(View.VISIBLE);
                        txtAmexInstallmentsWithInterestQuantity.setText(String.valueOf(summaryItem.getNumberOfTransactions()));
                        txtAmexInstallmentsWithInterestTotal.setText(FormatHelper.getBrazilianCurrencyFormat(summaryItem.getTotalAmount()));
                    } else if (summaryItem.getPaymentMethod() == PaymentMethod.CREDIT_IN_INSTALLMENTS_WITHOUT_INTEREST) {
                        llAmexInstallmentsWithoutInterest.setVisibility(View.VISIBLE);
                        txtAmexInstallmentsWithoutInterestQuantity.setText(String.valueOf(summaryItem.getNumberOfTransactions()));
                        txtAmexInstallmentsWithoutInterestTotal.setText(FormatHelper.getBrazilianCurrencyFormat(summaryItem.getTotalAmount()));
                    } else if (summaryItem.getPaymentMethod() == PaymentMethod.PRE_AUTHORIZATION) {
                        llAmexPreAuthorization.setVisibility(View.VISIBLE);
                        txtAmexPreAuthorizationQuantity.setText(String.valueOf(summaryItem.getNumberOfTransactions()));
                        txtAmexPreAuthorizationTotal.setText(FormatHelper.getBrazilianCurrencyFormat(summaryItem.getTotalAmount()));
                    } else if (summaryItem.getPaymentMethod() == PaymentMethod.CARD_WITHDRAWAL) {
                        llAmexCardWithdrawal.setVisibility(View.VISIBLE);
                        txtAmexCardWithdrawalQuantity.setText(String.valueOf(summaryItem.getNumberOfTransactions()));
                        txtAmexCardWithdrawalTotal.setText(FormatHelper.getBrazilianCurrencyFormat(summaryItem.getTotalAmount()));
                    }

                }

            }

            // Brand totals come from the computed total data, not from the items. Their text is
            // only set when the quantity is positive, because these rows are never hidden; a zero
            // quantity leaves the previous text in place.
            if (transactionsSummaryResponseData.getTotalData().getMasterQuantity() > 0) {
                txtMasterQuantityTotal.setText(String.valueOf(transactionsSummaryResponseData.getTotalData().getMasterQuantity()));
                txtMasterAmountTotal.setText(FormatHelper.getBrazilianCurrencyFormat(transactionsSummaryResponseData.getTotalData().getMasterAmount()));
            }

            if (transactionsSummaryResponseData.getTotalData().getVisaQuantity() > 0) {
                txtVisaQuantityTotal.setText(String.valueOf(transactionsSummaryResponseData.getTotalData().getVisaQuantity()));
                txtVisaAmountTotal.setText(FormatHelper.getBrazilianCurrencyFormat(transactionsSummaryResponseData.getTotalData().getVisaAmount()));
            }

            if (transactionsSummaryResponseData.getTotalData().getEloQuantity() > 0) {
                txtEloQuantityTotal.setText(String.valueOf(transactionsSummaryResponseData.getTotalData().getEloQuantity()));
                txtEloAmountTotal.setText(FormatHelper.getBrazilianCurrencyFormat(transactionsSummaryResponseData.getTotalData().getEloAmount()));
            }

            if (transactionsSummaryResponseData.getTotalData().getAmexQuantity() > 0) {
                txtAmexQuantityTotal.setText(String.valueOf(transactionsSummaryResponseData.getTotalData().getAmexQuantity()));
                txtAmexAmountTotal.setText(FormatHelper.getBrazilianCurrencyFormat(transactionsSummaryResponseData.getTotalData().getAmexAmount()));
            }

            if (transactionsSummaryResponseData.getTotalData().getGoodcardQuantity() > 0) {
                txtGoodcardQuantityTotal.setText(String.valueOf(transactionsSummaryResponseData.getTotalData().getGoodcardQuantity()));
                txtGoodcardAmountTotal.setText(FormatHelper.getBrazilianCurrencyFormat(transactionsSummaryResponseData.getTotalData().getGoodcardAmount()));
            }

            if (transactionsSummaryResponseData.getTotalData().getTicketlogQuantity() > 0) {
                txtTicketlogQuantityTotal.setText(String.valueOf(transactionsSummaryResponseData.getTotalData().getTicketlogQuantity()));
                txtTicketlogAmountTotal.setText(FormatHelper.getBrazilianCurrencyFormat(transactionsSummaryResponseData.getTotalData().getTicketlogAmount()));
            }

            if (transactionsSummaryResponseData.getTotalData().getHipercardQuantity() > 0) {
                txtHipercardQuantityTotal.setText(String.valueOf(transactionsSummaryResponseData.getTotalData().getHipercardQuantity()));
                txtHipercardAmountTotal.setText(FormatHelper.getBrazilianCurrencyFormat(transactionsSummaryResponseData.getTotalData().getHipercardAmount()));
            }

            if (transactionsSummaryResponseData.getTotalData().getRalvelioQuantity() > 0) {
                txtRalvelioQuantityTotal.setText(String.valueOf(transactionsSummaryResponseData.getTotalData().getRalvelioQuantity()));
                txtRalvelioAmountTotal.setText(FormatHelper.getBrazilianCurrencyFormat(transactionsSummaryResponseData.getTotalData().getRalvelioAmount()));
            }

            if (transactionsSummaryResponseData.getTotalData().getPixQuantity() > 0) {
                txtPixQuantityTotal.setText(String.valueOf(transactionsSummaryResponseData.getTotalData().getPixQuantity()));
                txtPixAmountTotal.setText(FormatHelper.getBrazilianCurrencyFormat(transactionsSummaryResponseData.getTotalData().getPixAmount()));
            }

            if (transactionsSummaryResponseData.getTotalData().getTecbanQuantity() > 0) {
                txtTecbanQuantityTotal.setText(String.valueOf(transactionsSummaryResponseData.getTotalData().getTecbanQuantity()));
                txtTecbanAmountTotal.setText(FormatHelper.getBrazilianCurrencyFormat(transactionsSummaryResponseData.getTotalData().getTecbanAmount()));
            }

            // The general total follows the same rule: written only when positive, and otherwise
            // left as it was.
            if (transactionsSummaryResponseData.getTotalData().getGeneralQuantity() > 0) {
                txtGeneralQuantityTotal.setText(String.valueOf(transactionsSummaryResponseData.getTotalData().getGeneralQuantity()));
                txtGeneralAmountTotal.setText(FormatHelper.getBrazilianCurrencyFormat(transactionsSummaryResponseData.getTotalData().getGeneralAmount()));
            }

            // Each payment-method total is either shown with fresh values or hidden. Its
            // visibility therefore always matches the current summary, unlike the brand totals
            // above.
            if (transactionsSummaryResponseData.getTotalData().getCreditQuantity() > 0) {
                llCreditTotal.setVisibility(View.VISIBLE);
                txtCreditAmountTotal.setText(FormatHelper.getBrazilianCurrencyFormat(transactionsSummaryResponseData.getTotalData().getCreditAmount()));
                txtCreditQuantityTotal.setText(String.valueOf(transactionsSummaryResponseData.getTotalData().getCreditQuantity()));
            } else {
                llCreditTotal.setVisibility(View.GONE);
            }

            if (transactionsSummaryResponseData.getTotalData().getInstallmentsWithInterestQuantity() > 0) {
                llInstallmentWithInterestTotal.setVisibility(View.VISIBLE);
                txtInstallmentWithInterestAmountTotal.setText(FormatHelper.getBrazilianCurrencyFormat(transactionsSummaryResponseData.getTotalData().getInstallmentsWithInterestAmount()));
                txtInstallmentWithInterestQuantityTotal.setText(String.valueOf(transactionsSummaryResponseData.getTotalData().getInstallmentsWithInterestQuantity()));
            } else {
                llInstallmentWithInterestTotal.setVisibility(View.GONE);
            }

            if (transactionsSummaryResponseData.getTotalData().getInstallmentsWithoutInterestQuantity() > 0) {
                llInstallmentWithoutInterestTotal.setVisibility(View.VISIBLE);
                txtInstallmentWithoutInterestAmountTotal.setText(FormatHelper.getBrazilianCurrencyFormat(transactionsSummaryResponseData.getTotalData().getInstallmentsWithoutInterestAmount()));
                txtInstallmentWithoutInterestQuantityTotal.setText(String.valueOf(transactionsSummaryResponseData.getTotalData().getInstallmentsWithoutInterestQuantity()));
            } else {
                llInstallmentWithoutInterestTotal.setVisibility(View.GONE);
            }

            if (transactionsSummaryResponseData.getTotalData().getDebitQuantity() > 0) {
                llDebitTotal.setVisibility(View.VISIBLE);
                txtDebitAmountTotal.setText(FormatHelper.getBrazilianCurrencyFormat(transactionsSummaryResponseData.getTotalData().getDebitAmount()));
                txtDebitQuantityTotal.setText(String.valueOf(transactionsSummaryResponseData.getTotalData().getDebitQuantity()));
            } else {
                llDebitTotal.setVisibility(View.GONE);
            }

            if (transactionsSummaryResponseData.getTotalData().getPreAuthorizationQuantity() > 0) {
                llPreAuthorizationTotal.setVisibility(View.VISIBLE);
                txtPreAuthorizationAmountTotal.setText(FormatHelper.getBrazilianCurrencyFormat(transactionsSummaryResponseData.getTotalData().getPreAuthorizationAmount()));
                txtPreAuthorizationQuantityTotal.setText(String.valueOf(transactionsSummaryResponseData.getTotalData().getPreAuthorizationQuantity()));
            } else {
                llPreAuthorizationTotal.setVisibility(View.GONE);
            }

            if (transactionsSummaryResponseData.getTotalData().getCardWithdrawQuantity() > 0) {
                llCardWithdrawalTotal.setVisibility(View.VISIBLE);
                txtCardWithdrawalAmountTotal.setText(FormatHelper.getBrazilianCurrencyFormat(transactionsSummaryResponseData.getTotalData().getCardWithdrawAmount()));
                txtCardWithdrawalQuantityTotal.setText(String.valueOf(transactionsSummaryResponseData.getTotalData().getCardWithdrawQuantity()));
            } else {
                llCardWithdrawalTotal.setVisibility(View.GONE);
            }

            if (transactionsSummaryResponseData.getTotalData().getMobileWithdrawQuantity() > 0) {
                llMobileWithdrawalTotal.setVisibility(View.VISIBLE);
                txtMobileWithdrawalAmountTotal.setText(FormatHelper.getBrazilianCurrencyFormat(transactionsSummaryResponseData.getTotalData().getMobileWithdrawAmount()));
                txtMobileWithdrawalQuantityTotal.setText(String.valueOf(transactionsSummaryResponseData.getTotalData().getMobileWithdrawQuantity()));
            } else {
                llMobileWithdrawalTotal.setVisibility(View.GONE);
            }

            // The Pix totals come from the PIX-only buckets of calculateTotalForSummaries, which
            // the credit and without-interest buckets exclude.
            if (transactionsSummaryResponseData.getTotalData().getPixInInstallmentsQuantity() > 0) {
                llPixInInstallmentsTotal.setVisibility(View.VISIBLE);
                txtPixInInstallmentsAmountTotal.setText(FormatHelper.getBrazilianCurrencyFormat(transactionsSummaryResponseData.getTotalData().getPixInInstallmentsAmount()));
                txtPixInInstallmentsQuantityTotal.setText(String.valueOf(transactionsSummaryResponseData.getTotalData().getPixInInstallmentsQuantity()));
            } else {
                llPixInInstallmentsTotal.setVisibility(View.GONE);
            }

            if (transactionsSummaryResponseData.getTotalData().getPixNoInstallmentsQuantity() > 0) {
                llPixNoInstallmentsTotal.setVisibility(View.VISIBLE);
                txtPixNoInstallmentsAmountTotal.setText(FormatHelper.getBrazilianCurrencyFormat(transactionsSummaryResponseData.getTotalData().getPixNoInstallmentsAmount()));
                txtPixNoInstallmentsQuantityTotal.setText(String.valueOf(transactionsSummaryResponseData.getTotalData().getPixNoInstallmentsQuantity()));
            } else {
                llPixNoInstallmentsTotal.setVisibility(View.GONE);
            }

            // The container is chosen by the TECBAN_WITHDRAWAL payment-method bucket, while the
            // values written are the tecban withdrawal views of the brand section.
            if (transactionsSummaryResponseData.getTotalData().getTecbanWithdrawalQuantity() > 0) {
                llTecbanTotal.setVisibility(View.VISIBLE);
                txtTecbanWithdrawalAmountTotal.setText(FormatHelper.getBrazilianCurrencyFormat(transactionsSummaryResponseData.getTotalData().getTecbanWithdrawalAmount()));
                txtTecbanWithdrawalQuantityTotal.setText(String.valueOf(transactionsSummaryResponseData.getTotalData().getTecbanWithdrawalQuantity()));
            } else {
                llTecbanTotal.setVisibility(View.GONE);
            }

            // The loading indicator is hidden here too, because this method can be the first
            // render after the load handler.
            rlSummary.setVisibility(View.VISIBLE);
            llSummaryLoading.setVisibility(View.GONE);

            // No previous arrow on the first summary.
            if (index == 0) {
                imageViewPrevious.setVisibility(View.GONE);
            } else {
                imageViewPrevious.setVisibility(View.VISIBLE);
            }

            // No next arrow on the last summary. With three summaries, index 0 shows only next,
            // index 1 shows both, and index 2 shows only previous.
            if ((index + 1) == summaries.size()) {
                imageViewNext.setVisibility(View.GONE);
            } else {
                imageViewNext.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Replaces each summary's total data with a new object computed from its items. Each item adds
     * to at most one payment-method bucket and, separately, to at most one brand bucket. The
     * general total is then the sum of the brand buckets plus the tecban withdrawal bucket. The
     * new total object's amount getters must return non-null BigDecimals, because every step calls
     * add on them. A null summaries list throws, which the load worker reports as an internal
     * error.
     */
    private void calculateTotalForSummaries() {
        for (TransactionsSummaryResponseData summary : summaries) {
            // A new total object is built for each summary, so any total data set before this call
            // is discarded.
            TransactionsSummaryTotalResponseData summaryTotal = new TransactionsSummaryTotalResponseData();

            for (int i = 0; i < summary.getItems().size(); i++) {
                TransactionsSummaryItemResponseData summaryItem = summary.getItems().get(i);

                // First match wins in this chain, so its order decides the bucket. For example, a
                // Brand.PIX item with CREDIT_ONE_INSTALLMENT skips the credit branch through its
                // brand check and lands in the Pix no-installments branch further down. A PIX item
                // with CREDIT_IN_INSTALLMENTS_WITH_INTEREST has no PIX exclusion and goes to the
                // with-interest bucket.
                if (summaryItem.getPaymentMethod() == PaymentMethod.DEBIT) {
                    // Item amounts are divided by 100 at scale 2. A total amount of 12345 becomes
                    // 123.45. For whole-number inputs this division is exact, so HALF_EVEN never
                    // has to round. Every bucket, brand ones included, converts the same way
                    // before adding.
                    summaryTotal.setDebitAmount(summaryTotal.getDebitAmount().add((new BigDecimal(summaryItem.getTotalAmount()).divide((new BigDecimal(100)), 2, RoundingMode.HALF_EVEN))));
                    summaryTotal.setDebitQuantity(summaryTotal.getDebitQuantity() + summaryItem.getNumberOfTransactions());
                } else if ((summaryItem.getPaymentMethod() == PaymentMethod.CREDIT_ONE_INSTALLMENT || summaryItem.getPaymentMethod() == PaymentMethod.MOBILE_NUMBER_AND_TOKEN) && summaryItem.getBrand() != Brand.PIX) {
                    summaryTotal.setCreditAmount(summaryTotal.getCreditAmount().add((new BigDecimal(summaryItem.getTotalAmount()).divide((new BigDecimal(100)), 2, RoundingMode.HALF_EVEN))));
                    summaryTotal.setCreditQuantity(summaryTotal.getCreditQuantity() + summaryItem.getNumberOfTransactions());
                } else if (summaryItem.getPaymentMethod() == PaymentMethod.CREDIT_IN_INSTALLMENTS_WITH_INTEREST) {
                    summaryTotal.setInstallmentsWithInterestAmount(summaryTotal.getInstallmentsWithInterestAmount().add((new BigDecimal(summaryItem.getTotalAmount()).divide((new BigDecimal(100)), 2, RoundingMode.HALF_EVEN))));
                    summaryTotal.setInstallmentsWithInterestQuantity(summaryTotal.getInstallmentsWithInterestQuantity() + summaryItem.getNumberOfTransactions());
                } else if (summaryItem.getPaymentMethod() == PaymentMethod.CREDIT_IN_INSTALLMENTS_WITHOUT_INTEREST && summaryItem.getBrand() != Brand.PIX) {
                    summaryTotal.setInstallmentsWithoutInterestAmount(summaryTotal.getInstallmentsWithoutInterestAmount().add((new BigDecimal(summaryItem.getTotalAmount()).divide((new BigDecimal(100)), 2, RoundingMode.HALF_EVEN))));
                    summaryTotal.setInstallmentsWithoutInterestQuantity(summaryTotal.getInstallmentsWithoutInterestQuantity() + summaryItem.getNumberOfTransactions());
                } else if (summaryItem.getPaymentMethod() == PaymentMethod.PRE_AUTHORIZATION) {
                    summaryTotal.setPreAuthorizationAmount(summaryTotal.getPreAuthorizationAmount().add((new BigDecimal(summaryItem.getTotalAmount()).divide((new BigDecimal(100)), 2, RoundingMode.HALF_EVEN))));
                    summaryTotal.setPreAuthorizationQuantity(summaryTotal.getPreAuthorizationQuantity() + summaryItem.getNumberOfTransactions());
                } else if (summaryItem.getPaymentMethod() == PaymentMethod.CARD_WITHDRAWAL) {
                    summaryTotal.setCardWithdrawAmount(summaryTotal.getCardWithdrawAmount().add((new BigDecimal(summaryItem.getTotalAmount()).divide((new BigDecimal(100)), 2, RoundingMode.HALF_EVEN))));
                    summaryTotal.setCardWithdrawQuantity(summaryTotal.getCardWithdrawQuantity() + summaryItem.getNumberOfTransactions());
                } else if (summaryItem.getPaymentMethod() == PaymentMethod.MOBILE_NUMBER_WITHDRAWAL) {
                    summaryTotal.setMobileWithdrawAmount(summaryTotal.getMobileWithdrawAmount().add((new BigDecimal(summaryItem.getTotalAmount()).divide((new BigDecimal(100)), 2, RoundingMode.HALF_EVEN))));
                    summaryTotal.setMobileWithdrawQuantity(summaryTotal.getMobileWithdrawQuantity() + summaryItem.getNumberOfTransactions());
                } else if (summaryItem.getPaymentMethod() == PaymentMethod.CREDIT_ONE_INSTALLMENT && summaryItem.getBrand() == Brand.PIX) {
                    summaryTotal.setPixNoInstallmentsAmount(summaryTotal.getPixNoInstallmentsAmount().add((new BigDecimal(summaryItem.getTotalAmount()).divide((new BigDecimal(100)), 2, RoundingMode.HALF_EVEN))));
                    summaryTotal.setPixNoInstallmentsQuantity(summaryTotal.getPixNoInstallmentsQuantity() + summaryItem.getNumberOfTransactions());
                } else if (summaryItem.getPaymentMethod() == PaymentMethod.CREDIT_IN_INSTALLMENTS_WITHOUT_INTEREST && summaryItem.getBrand() == Brand.PIX) {
                    summaryTotal.setPixInInstallmentsAmount(summaryTotal.getPixInInstallmentsAmount().add((new BigDecimal(summaryItem.getTotalAmount()).divide((new BigDecimal(100)), 2, RoundingMode.HALF_EVEN))));
                    summaryTotal.setPixInInstallmentsQuantity(summaryTotal.getPixInInstallmentsQuantity() + summaryItem.getNumberOfTransactions());
                } else if (summaryItem.getPaymentMethod() == PaymentMethod.TECBAN_WITHDRAWAL && summaryItem.getBrand() == Brand.TECBAN_WITHDRAWAL) {
                    summaryTotal.setTecbanWithdrawalAmount(summaryTotal.getTecbanWithdrawalAmount().add((new BigDecimal(summaryItem.getTotalAmount()).divide((new BigDecimal(100)), 2, RoundingMode.HALF_EVEN))));
                    summaryTotal.setTecbanWithdrawalQuantity(summaryTotal.getTecbanWithdrawalQuantity() + summaryItem.getNumberOfTransactions());
                }

                // Brand buckets are independent of the method chain. For example, a Brand.VISA
                // DEBIT item with amount 1000 and 2 transactions adds 10.00 and 2 both to debit
                // and to Visa. Brands outside this chain get no brand bucket.
                if (summaryItem.getBrand() == Brand.MASTERCARD) {
                    summaryTotal.setMasterAmount(summaryTotal.getMasterAmount().add((new BigDecimal(summaryItem.getTotalAmount()).divide((new BigDecimal(100)), 2, RoundingMode.HALF_EVEN))));
                    summaryTotal.setMasterQuantity(summaryTotal.getMasterQuantity() + summaryItem.getNumberOfTransactions());
                } else if (summaryItem.getBrand() == Brand.VISA) {
                    summaryTotal.setVisaAmount(summaryTotal.getVisaAmount().add((new BigDecimal(summaryItem.getTotalAmount()).divide((new BigDecimal(100)), 2, RoundingMode.HALF_EVEN))));
                    summaryTotal.setVisaQuantity(summaryTotal.getVisaQuantity() + summaryItem.getNumberOfTransactions());
                } else if (summaryItem.getBrand() == Brand.ELO) {
                    summaryTotal.setEloAmount(summaryTotal.getEloAmount().add((new BigDecimal(summaryItem.getTotalAmount()).divide((new BigDecimal(100)), 2, RoundingMode.HALF_EVEN))));
                    summaryTotal.setEloQuantity(summaryTotal.getEloQuantity() + summaryItem.getNumberOfTransactions());
                } else if (summaryItem.getBrand() == Brand.AMEX) {
                    summaryTotal.setAmexAmount(summaryTotal.getAmexAmount().add((new BigDecimal(summaryItem.getTotalAmount()).divide((new BigDecimal(100)), 2, RoundingMode.HALF_EVEN))));
                    summaryTotal.setAmexQuantity(summaryTotal.getAmexQuantity() + summaryItem.getNumberOfTransactions());
                } else if (summaryItem.getBrand() == Brand.HIPERCARD) {
                    summaryTotal.setHipercardAmount(summaryTotal.getHipercardAmount().add((new BigDecimal(summaryItem.getTotalAmount()).divide((new BigDecimal(100)), 2, RoundingMode.HALF_EVEN))));
                    summaryTotal.setHipercardQuantity(summaryTotal.getHipercardQuantity() + summaryItem.getNumberOfTransactions());
                } else if (summaryItem.getBrand() == Brand.GOOD_CARD) {
                    summaryTotal.setGoodcardAmount(summaryTotal.getGoodcardAmount().add((new BigDecimal(summaryItem.getTotalAmount()).divide((new BigDecimal(100)), 2, RoundingMode.HALF_EVEN))));
                    summaryTotal.setGoodcardQuantity(summaryTotal.getGoodcardQuantity() + summaryItem.getNumberOfTransactions());
                } else if (summaryItem.getBrand() == Brand.TICKET_LOG) {
                    summaryTotal.setTicketlogAmount(summaryTotal.getTicketlogAmount().add((new BigDecimal(summaryItem.getTotalAmount()).divide((new BigDecimal(100)), 2, RoundingMode.HALF_EVEN))));
                    summaryTotal.setTicketlogQuantity(summaryTotal.getTicketlogQuantity() + summaryItem.getNumberOfTransactions());
                } else if (summaryItem.getBrand() == Brand.RALVELIO) {
                    summaryTotal.setRalvelioAmount(summaryTotal.getRalvelioAmount().add((new BigDecimal(summaryItem.getTotalAmount()).divide((new BigDecimal(100)), 2, RoundingMode.HALF_EVEN))));
                    summaryTotal.setRalvelioQuantity(summaryTotal.getRalvelioQuantity() + summaryItem.getNumberOfTransactions());
                } else if (summaryItem.getBrand() == Brand.PIX) {
                    summaryTotal.setPixAmount(summaryTotal.getPixAmount().add((new BigDecimal(summaryItem.getTotalAmount()).divide((new BigDecimal(100)), 2, RoundingMode.HALF_EVEN))));
                    summaryTotal.setPixQuantity(summaryTotal.getPixQuantity() + summaryItem.getNumberOfTransactions());
                } else if (summaryItem.getBrand() == Brand.TECBAN_WITHDRAWAL) {
                    summaryTotal.setTecbanAmount(summaryTotal.getTecbanAmount().add((new BigDecimal(summaryItem.getTotalAmount()).divide((new BigDecimal(100)), 2, RoundingMode.HALF_EVEN))));
                    summaryTotal.setTecbanQuantity(summaryTotal.getTecbanQuantity() + summaryItem.getNumberOfTransactions());
                }
            }

            // The general total adds only buckets with a positive quantity. Visa at 3 transactions
            // / 15.00 plus Elo at 1 / 5.50 gives 4 / 20.50, while an item with zero transactions
            // adds nothing even when it has an amount.
            if (summaryTotal.getMasterQuantity() > 0) {
                summaryTotal.setGeneralAmount(summaryTotal.getGeneralAmount().add(summaryTotal.getMasterAmount()));
                summaryTotal.setGeneralQuantity(summaryTotal.getGeneralQuantity() + summaryTotal.getMasterQuantity());
            }

            if (summaryTotal.getVisaQuantity() > 0) {
                summaryTotal.setGeneralAmount(summaryTotal.getGeneralAmount().add(summaryTotal.getVisaAmount()));
                summaryTotal.setGeneralQuantity(summaryTotal.getGeneralQuantity() + summaryTotal.getVisaQuantity());
            }

            if (summaryTotal.getEloQuantity() > 0) {
                summaryTotal.setGeneralAmount(summaryTotal.getGeneralAmount().add(summaryTotal.getEloAmount()));
                summaryTotal.setGeneralQuantity(summaryTotal.getGeneralQuantity() + summaryTotal.getEloQuantity());
            }

            if (summaryTotal.getAmexQuantity() > 0) {
                summaryTotal.setGeneralAmount(summaryTotal.getGeneralAmount().add(summaryTotal.getAmexAmount()));
                summaryTotal.setGeneralQuantity(summaryTotal.getGeneralQuantity() + summaryTotal.getAmexQuantity());
            }

            if (summaryTotal.getGoodcardQuantity() > 0) {
                summaryTotal.setGeneralAmount(summaryTotal.getGeneralAmount().add(summaryTotal.getGoodcardAmount()));
                summaryTotal.setGeneralQuantity(summaryTotal.getGeneralQuantity() + summaryTotal.getGoodcardQuantity());
            }

            if (summaryTotal.getTicketlogQuantity() > 0) {
                summaryTotal.setGeneralAmount(summaryTotal.getGeneralAmount().add(summaryTotal.getTicketlogAmount()));
                summaryTotal.setGeneralQuantity(summaryTotal.getGeneralQuantity() + summaryTotal.getTicketlogQuantity());
            }

            if (summaryTotal.getHipercardQuantity() > 0) {
                summaryTotal.setGeneralAmount(summaryTotal.getGeneralAmount().add(summaryTotal.getHipercardAmount()));
                summaryTotal.setGeneralQuantity(summaryTotal.getGeneralQuantity() + summaryTotal.getHipercardQuantity());
            }

            if (summaryTotal.getRalvelioQuantity() > 0) {
                summaryTotal.setGeneralAmount(summaryTotal.getGeneralAmount().add(summaryTotal.getRalvelioAmount()));
                summaryTotal.setGeneralQuantity(summaryTotal.getGeneralQuantity() + summaryTotal.getRalvelioQuantity());
            }

            if (summaryTotal.getPixQuantity() > 0) {
                summaryTotal.setGeneralAmount(summaryTotal.getGeneralAmount().add(summaryTotal.getPixAmount()));
                summaryTotal.setGeneralQuantity(summaryTotal.getGeneralQuantity() + summaryTotal.getPixQuantity());
            }

            // Tecban enters the general total through the payment-method bucket, which needs both
            // brand and method to be TECBAN_WITHDRAWAL, not through the brand bucket
            // getTecbanAmount.
            if (summaryTotal.getTecbanWithdrawalQuantity() > 0) {
                summaryTotal.setGeneralAmount(summaryTotal.getGeneralAmount().add(summaryTotal.getTecbanWithdrawalAmount()));
                summaryTotal.setGeneralQuantity(summaryTotal.getGeneralQuantity() + summaryTotal.getTecbanWithdrawalQuantity());
            }

            // Store the result on the summary; presentSummaryAtIndex and the printer read it from
            // there.
            summary.setTotalData(summaryTotal);
        }
    }

    /**
     * Shows the loading state, then runs the host request and the total computation on a new
     * thread. Results pass through the summaries, error and messageErrorAdditional fields, and one
     * message to HandlerSendLoadDailySummaryToHost. The back control is hidden until that handler
     * runs, so the user cannot leave mid-request.
     */
    private void sendTransactionSummaryRequestToHost(final long startDate, final long finalDate, final boolean isReprint) {
        getRalvelioActivity().changeBackVibility(View.GONE);
        txtNoSummaryItems.setVisibility(View.GONE);
        rlSummary.setVisibility(View.GONE);
        llSummaryLoading.setVisibility(View.VISIBLE);

        new Thread(new Runnable() {
            public void run() {
                try {

                    // The processor receives the terminal's serial number, app version and logical
                    // key indexes from the SDK, together with the date range and reprint flag as
                    // given in the arguments.
                    GetTransactionsSummaryProcessor processor = new GetTransactionsSummaryProcessor(context, getSdk().getSerialNumber(context), getSdk().getAppVersion(context),
                            getSdk().getTerminalLogicalKeysIndexes(context), startDate, finalDate, isReprint);
                    summaries = processor.execute();

                    // Totals are computed on the worker thread before error is cleared. A failure
                    // here falls into the Throwable branch and is reported as an internal error
                    // rather than as data.
                    calculateTotalForSummaries();

                    error = false;

                } catch (ValidationException e) {
                    e.printStackTrace();
                    // Without an exception message, only the formatted error code is shown.
                    // Otherwise the message, an additional-code label and the code are joined with
                    // spaces.
                    if (e.getMessage() == null) {
                        messageErrorAdditional = getString(R.string.ralvelio_a920_sdk_message_error_error_code, e.getErrorCode());
                    } else {
                        messageErrorAdditional = e.getMessage() + " " + getString(R.string.ralvelio_a920_sdk_message_error_sdk_additional_error_code) + e.getErrorCode();
                    }
                    error = true;
                } catch (NoResultException e) {
                    e.printStackTrace();
                    error = false;
                } catch (SocketConnectionException e) {
                    e.printStackTrace();
                    // Without a message, the host error code is turned into text by
                    // HostErrorDescriptionHelper; otherwise the same message-plus-code format as
                    // for validation errors is used.
                    if (e.getMessage() == null) {
                        messageErrorAdditional = HostErrorDescriptionHelper.hostErrorCodeToString(context, e.getErrorCode());
                    } else {
                        messageErrorAdditional = e.getMessage() + " " + getString(R.string.ralvelio_a920_sdk_message_error_sdk_additional_error_code) + e.getErrorCode();
                    }
                    error = true;
                } catch (Throwable e) {
                    e.printStackTrace();
                    messageErrorAdditional = getString(R.string.ralvelio_a920_sdk_message_error_sdk_internal_error);
                    error = true;
                } finally {
                    // Posting in finally guarantees the handler runs after every outcome, so the
                    // loading indicator and the hidden back control are always restored.
                    handlerSendLoadDailySummaryToHost.sendMessage(handlerSendLoadDailySummaryToHost.obtainMessage());
                }
            }
        }).start();
    }

    /**
     * Holds the fragment through a WeakReference, so a pending message does not keep the fragment
     * alive. If the fragment has been collected when the message arrives, the result is dropped.
     */
    private static class HandlerSendLoadDailySummaryToHost extends Handler {
        private final WeakReference<SalesSummaryFragment> weakReference;

        HandlerSendLoadDailySummaryToHost(SalesSummaryFragment fragment) {
            weakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            final SalesSummaryFragment fragment = weakReference.get();
            if (fragment != null) {
                try {
                    // Three outcomes: summaries to render, an empty or null result shown as
                    // no-summaries text, or an error shown with messageErrorAdditional.
                    if (!fragment.error) {
                        if (fragment.summaries != null && fragment.summaries.size() > 0) {

                            // Shows the multi-summary header before the first render;
                            // presentSummaryAtIndex then hides the previous arrow again for index
                            // 0.
                            if (fragment.summaries.size() > 1) {
                                fragment.txtSummarySubtitle.setVisibility(View.VISIBLE);
                                fragment.imageViewNext.setVisibility(View.VISIBLE);
                                fragment.imageViewPrevious.setVisibility(View.VISIBLE);
                            }

                            fragment.presentSummaryAtIndex(0);
                        } else {
                            fragment.rlSummary.setVisibility(View.GONE);
                            fragment.llSummaryLoading.setVisibility(View.GONE);
                            fragment.txtNoSummaryItems.setVisibility(View.VISIBLE);
                            fragment.txtNoSummaryItems.setText(fragment.getString(R.string.ralvelio_a920_sdk_message_error_no_summaries_found));
                        }
                    } else {
                        fragment.llSummaryLoading.setVisibility(View.GONE);
                        fragment.rlSummary.setVisibility(View.GONE);
                        fragment.txtNoSummaryItems.setVisibility(View.VISIBLE);
                        fragment.txtNoSummaryItems.setText(fragment.messageErrorAdditional);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    fragment.llSummaryLoading.setVisibility(View.GONE);
                    fragment.rlSummary.setVisibility(View.GONE);
                    fragment.txtNoSummaryItems.setVisibility(View.VISIBLE);
                    fragment.txtNoSummaryItems.setText(fragment.getString(R.string.ralvelio_a920_sdk_message_error_parsing_summary_data));
                }
                // Back is re-enabled on every path, matching the hide in
                // sendTransactionSummaryRequestToHost.
                fragment.getRalvelioActivity().changeBackVibility(View.VISIBLE);
            }
        }
    }

    /**
     * Replaces the summary with the printing overlay and hides back, then prints all summaries on
     * a new thread. HandlerPrintReceipt restores the screen. The summaries list is read from the
     * worker thread while the UI thread may also read it for rendering.
     */
    private void printReceipt() {
        getRalvelioActivity().changeBackVibility(View.GONE);
        rlSummary.setVisibility(View.GONE);
        rlPrinting.setVisibility(View.VISIBLE);

        new Thread(new Runnable() {
            public void run() {
                try {
                    // The return code is stored for the handler. If print throws, retPrint is not
                    // updated and keeps its previous value, -1 before any print.
                    retPrint = SalesSummaryPrinterReceiptHelper.print(context, summaries, isReprint);
                } catch (Throwable e) {
                    e.printStackTrace();
                } finally {
                    // Always posted, so the overlay is always dismissed, even after an exception.
                    handlerPrintReceipt.sendMessage(handlerPrintReceipt.obtainMessage());
                }
            }
        }).start();
    }

    /**
     * Uses the same WeakReference pattern as the load handler. A result for a collected fragment
     * is ignored.
     */
    private static class HandlerPrintReceipt extends Handler {
        private final WeakReference<SalesSummaryFragment> weakReference;

        HandlerPrintReceipt(SalesSummaryFragment fragment) {
            weakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            final SalesSummaryFragment fragment = weakReference.get();
            if (fragment != null) {
                // A non-zero code shows the printer's error description in the error colour for
                // 2000 ms, then restores the summary and the back control. Success restores them
                // at once.
                if (fragment.retPrint != 0) {
                    fragment.txtPrinting.setText(PrinterErrorDescriptionHelper.printerStatusErrorCodeToString(fragment.retPrint));
                    fragment.txtPrinting.setTextColor(fragment.getResources().getColor(R.color.ralvelio_a920_sdk_printer_error));
                    // The new Handler is created inside handleMessage, so the delayed restore runs
                    // on the same looper as this handler.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            fragment.rlSummary.setVisibility(View.VISIBLE);
                            fragment.rlPrinting.setVisibility(View.GONE);
                            fragment.getRalvelioActivity().changeBackVibility(View.VISIBLE);
                        }
                    }, 2000);
                } else {
                    fragment.rlSummary.setVisibility(View.VISIBLE);
                    fragment.rlPrinting.setVisibility(View.GONE);
                    fragment.getRalvelioActivity().changeBackVibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Sets every given view to GONE. Each argument must be non-null, or the loop throws on it.
     */
    private static void hideViews(View... views) {
        for (View view : views) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps the soft keyboard hidden for this window. Any failure is swallowed, because it only
     * affects the keyboard.
     */
    private void hideKeyboard() {
        try {
            if (getActivity() != null) {
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Replaces summaries with a single locally built summary of card, Ralvelio and withdrawal
     * items with fixed counts and amounts. Its timestamps and items are set but not its total
     * data, so calculateTotalForSummaries must run before presentSummaryAtIndex or printing can
     * read it.
     */
    private void insertFakeResults() {
        summaries = new ArrayList<>();
        TransactionsSummaryResponseData summaryResponseData = new TransactionsSummaryResponseData();

        List<TransactionsSummaryItemResponseData> summaryItemResponseDataList = new ArrayList<>();
        // Each item needs a brand, a payment method, a transaction count and a total amount, the
        // four values presentSummaryAtIndex and calculateTotalForSummaries read from an item.
        TransactionsSummaryItemResponseData item1 = new TransactionsSummaryItemResponseData();
        item1.setBrand(Brand.MASTERCARD);
        item1.setNumberOfTransactions(9999);
        item1.setPaymentMethod(PaymentMethod.CREDIT_ONE_INSTALLMENT);
        item1.setTotalAmount(99999999);

        TransactionsSummaryItemResponseData item2 = new TransactionsSummaryItemResponseData();
        item2.setBrand(Brand.MASTERCARD);
        item2.setNumberOfTransactions(9999);
        item2.setPaymentMethod(PaymentMethod.CREDIT_IN_INSTALLMENTS_WITHOUT_INTEREST);
        item2.setTotalAmount(9999999);

        TransactionsSummaryItemResponseData item3 = new TransactionsSummaryItemResponseData();
        item3.setBrand(Brand.MASTERCARD);
        item3.setNumberOfTransactions(9999);
        item3.setPaymentMethod(PaymentMethod.CREDIT_IN_INSTALLMENTS_WITH_INTEREST);
        item3.setTotalAmount(999999);

        TransactionsSummaryItemResponseData item4 = new TransactionsSummaryItemResponseData();
        item4.setBrand(Brand.VISA);
        item4.setNumberOfTransactions(9999);
        item4.setPaymentMethod(PaymentMethod.CREDIT_ONE_INSTALLMENT);
        item4.setTotalAmount(99999);

        TransactionsSummaryItemResponseData item5 = new TransactionsSummaryItemResponseData();
        item5.setBrand(Brand.VISA);
        item5.setNumberOfTransactions(9999);
        item5.setPaymentMethod(PaymentMethod.CREDIT_IN_INSTALLMENTS_WITHOUT_INTEREST);
        item5.setTotalAmount(9999);

        TransactionsSummaryItemResponseData item6 = new TransactionsSummaryItemResponseData();
        item6.setBrand(Brand.VISA);
        item6.setNumberOfTransactions(9999);
        item6.setPaymentMethod(PaymentMethod.CREDIT_IN_INSTALLMENTS_WITH_INTEREST);
        item6.setTotalAmount(999);

        TransactionsSummaryItemResponseData item7 = new TransactionsSummaryItemResponseData();
        item7.setBrand(Brand.VISA);
        item7.setNumberOfTransactions(999);
        item7.setPaymentMethod(PaymentMethod.DEBIT);
        item7.setTotalAmount(999);

        TransactionsSummaryItemResponseData item8 = new TransactionsSummaryItemResponseData();
        item8.setBrand(Brand.ELO);
        item8.setNumberOfTransactions(999);
        item8.setPaymentMethod(PaymentMethod.CREDIT_ONE_INSTALLMENT);
        item8.setTotalAmount(99);

        TransactionsSummaryItemResponseData item9 = new TransactionsSummaryItemResponseData();
        item9.setBrand(Brand.ELO);
        item9.setNumberOfTransactions(9);
        item9.setPaymentMethod(PaymentMethod.DEBIT);
        item9.setTotalAmount(9);

        TransactionsSummaryItemResponseData item10 = new TransactionsSummaryItemResponseData();
        item10.setBrand(Brand.MASTERCARD);
        item10.setNumberOfTransactions(9);
        item10.setPaymentMethod(PaymentMethod.PRE_AUTHORIZATION);
        item10.setTotalAmount(999999);

        TransactionsSummaryItemResponseData item11 = new TransactionsSummaryItemResponseData();
        item11.setBrand(Brand.MASTERCARD);
        item11.setNumberOfTransactions(2);
        item11.setPaymentMethod(PaymentMethod.CARD_WITHDRAWAL);
        item11.setTotalAmount(999999);

        TransactionsSummaryItemResponseData item12 = new TransactionsSummaryItemResponseData();
        item12.setBrand(Brand.VISA);
        item12.setNumberOfTransactions(2);
        item12.setPaymentMethod(PaymentMethod.CARD_WITHDRAWAL);
        item12.setTotalAmount(999999);

        TransactionsSummaryItemResponseData item13 = new TransactionsSummaryItemResponseData();
        item13.setBrand(Brand.ELO);
        item13.setNumberOfTransactions(9);
        item13.setPaymentMethod(PaymentMethod.CARD_WITHDRAWAL);
        item13.setTotalAmount(999999);

        TransactionsSummaryItemResponseData item14 = new TransactionsSummaryItemResponseData();
        item14.setBrand(Brand.RALVELIO);
        item14.setNumberOfTransactions(9);
        item14.setPaymentMethod(PaymentMethod.MOBILE_NUMBER_WITHDRAWAL);
        item14.setTotalAmount(999999);

        TransactionsSummaryItemResponseData item15 = new TransactionsSummaryItemResponseData();
        item15.setBrand(Brand.RALVELIO);
        item15.setNumberOfTransactions(4);
        item15.setPaymentMethod(PaymentMethod.MOBILE_NUMBER_AND_TOKEN);
        item15.setTotalAmount(999999);

        TransactionsSummaryItemResponseData item16 = new TransactionsSummaryItemResponseData();
        item16.setBrand(Brand.GOOD_CARD);
        item16.setNumberOfTransactions(5);
        item16.setPaymentMethod(PaymentMethod.CREDIT_ONE_INSTALLMENT);
        item16.setTotalAmount(9999);

        TransactionsSummaryItemResponseData item17 = new TransactionsSummaryItemResponseData();
        item17.setBrand(Brand.GOOD_CARD);
        item17.setNumberOfTransactions(4);
        item17.setPaymentMethod(PaymentMethod.CARD_WITHDRAWAL);
        item17.setTotalAmount(9999);

        TransactionsSummaryItemResponseData item18 = new TransactionsSummaryItemResponseData();
        item18.setBrand(Brand.HIPERCARD);
        item18.setNumberOfTransactions(5);
        item18.setPaymentMethod(PaymentMethod.CREDIT_ONE_INSTALLMENT);
        item18.setTotalAmount(9999);

        TransactionsSummaryItemResponseData item19 = new TransactionsSummaryItemResponseData();
        item19.setBrand(Brand.HIPERCARD);
        item19.setNumberOfTransactions(4);
        item19.setPaymentMethod(PaymentMethod.DEBIT);
        item19.setTotalAmount(9999);

        TransactionsSummaryItemResponseData item20 = new TransactionsSummaryItemResponseData();
        item20.setBrand(Brand.AMEX);
        item20.setNumberOfTransactions(7);
        item20.setPaymentMethod(PaymentMethod.DEBIT);
        item20.setTotalAmount(9977);

        TransactionsSummaryItemResponseData item21 = new TransactionsSummaryItemResponseData();
        item21.setBrand(Brand.AMEX);
        item21.setNumberOfTransactions(13);
        item21.setPaymentMethod(PaymentMethod.CREDIT_ONE_INSTALLMENT);
        item21.setTotalAmount(88794);

        summaryItemResponseDataList.add(item1);
        summaryItemResponseDataList.add(item2);
        summaryItemResponseDataList.add(item3);
        summaryItemResponseDataList.add(item4);
        summaryItemResponseDataList.add(item5);
        summaryItemResponseDataList.add(item6);
        summaryItemResponseDataList.add(item7);
        summaryItemResponseDataList.add(item8);
        summaryItemResponseDataList.add(item9);
        summaryItemResponseDataList.add(item10);
        summaryItemResponseDataList.add(item11);
        summaryItemResponseDataList.add(item12);
        summaryItemResponseDataList.add(item13);
        summaryItemResponseDataList.add(item14);
        summaryItemResponseDataList.add(item15);
        summaryItemResponseDataList.add(item16);
        summaryItemResponseDataList.add(item17);
        summaryItemResponseDataList.add(item18);
        summaryItemResponseDataList.add(item19);

        summaryResponseData.setInitialTimestamp(20190214123000L);
        summaryResponseData.setFinalTimestamp(20190218000000L);
        // The item list is attached as is; its order decides which item wins when two share a
        // brand and method during rendering.
        summaryResponseData.setItems(summaryItemResponseDataList);

        summaries.add(summaryResponseData);
    }

}
