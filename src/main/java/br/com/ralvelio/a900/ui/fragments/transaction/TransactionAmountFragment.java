/*
 * Drives an amount-entry keypad screen: it builds a money value from typed digits, lets the user
 * add several entries into a running total, and then opens the next transaction step. Each digit
 * is appended to a text buffer that is read as cents; Sum moves the current entry into a list and
 * the total, and Clear resets both. On Continue, any pending entry is folded into the total, which
 * is stored under "AMOUNT" in this fragment's own argument bundle. The next fragment is chosen
 * from the transaction type, payment method, private-label flag and product parameters, and it
 * receives that same bundle. onActivityCreated reads the arguments and binds every view and
 * listener, so the other handlers depend on it having run.
 */
package br.com.ralvelio.a900.ui.fragments.transaction;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import br.com.ralvelio.a900.R;
import br.com.ralvelio.a900.callbacks.TransactionCallback;
import br.com.ralvelio.a900.enums.MainActivityActionType;
import br.com.ralvelio.a900.enums.PaymentMethod;
import br.com.ralvelio.a900.enums.ProductType;
import br.com.ralvelio.a900.helpers.FormatHelper;
import br.com.ralvelio.a900.internal.dataaccess.entities.ProductParametersEntity;
import br.com.ralvelio.a900.internal.helpers.ExtraDataHelper;
import br.com.ralvelio.a900.internal.models.ExtraData;
import br.com.ralvelio.a900.internal.singletons.ParametersSingleton;
import br.com.ralvelio.a900.providers.TransactionProvider;
import br.com.ralvelio.a900.ui.activities.RalvelioActivity;
import br.com.ralvelio.a900.ui.fragments.RalvelioFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.sale.card.general.TransactionCardProcessingFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.sale.card.privatelabel.TransactionPrivateLabelPaymentMethodFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.sale.card.privatelabel.TransactionPrivateLabelProcessingFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.sale.digitalaccount.TransactionDigitalAccountCellphoneNumberFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.sale.digitalaccount.TransactionDigitalAccountExtraDataFragment;
import br.com.ralvelio.a900.vo.CardData;

import java.util.ArrayList;
import java.util.List;

/**
 * @noinspection JavaDoc
 */
public class TransactionAmountFragment extends RalvelioFragment implements View.OnClickListener
{
    @SuppressWarnings("unused")
    private static final String TAG = "PinbankPaxA920";
    
    /**
     * Upper bound for both a single entry and the running total: 12 digits read as cents, so
     * typing twelve 9s gives exactly this value and is accepted, while a thirteenth digit is
     * rejected.
     */
    private final static double MAX_ALLOWED_AMOUNT = 9_999_999_999.99d;

    private FragmentManager fragmentManager;
    private FragmentActivity fragmentActivity;
    /**
     * The fragment's own arguments object; Continue writes into it and hands the same instance to
     * the next fragment, so every incoming key travels on together with the ones added here.
     */
    private Bundle bundle;
    /**
     * Sum of all committed entries; it is kept equal to the sum of sumCalculationItems because
     * sumClicked updates both and clearClicked resets both.
     */
    private double totalAmount;
    /**
     * Value of the entry being typed, in currency units, as derived from amountText.
     */
    private double amount;
    /**
     * Raw digits typed for the current entry; only numberClicked appends to it, and Sum, Clear and
     * the overflow dialog reset it to empty.
     */
    private String amountText;
    /**
     * Committed entries, kept only so the "a + b + c" line above the amount can be redrawn.
     */
    private List<Double> sumCalculationItems;
    private PaymentMethod paymentMethod;
    private boolean isPrivateLabel;
    private ArrayList<ProductParametersEntity> productParametersList;
    private MainActivityActionType transactionType;
    private boolean cardReadFromMenu;
    private boolean isFinishSdkProcessing;

    private CardData cardData;

    private TextView txtSumCalculation;
    private TextView txtAmount;
    private HorizontalScrollView scrollSumCalculation;

    private Button btnTwo;
    private Button btnThree;
    private Button btnFour;
    private Button btnFive;
    private Button btnSix;
    private Button btnSeven;
    private Button btnEight;
    private Button btnNine;
    private Button btnOne;
    private Button btnZero;

    private LinearLayout llClear;
    private LinearLayout llSum;

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        View view = getView();
        fragmentManager = getFragmentManager();
        fragmentActivity = getActivity();
        bundle = getArguments();

        // If the view, fragment manager, arguments or activity are missing, nothing is bound and
        // only a toast is shown, so the keypad and Continue stay inert.
        if(view != null && fragmentManager != null && bundle != null && getActivity() != null)
        {
            sumCalculationItems = new ArrayList<>();
            totalAmount = 0;
            amountText = "";
            amount = 0d;

            cardReadFromMenu = bundle.getBoolean("CARD_READ_FROM_MENU", false);
            cardData = (CardData)bundle.getSerializable("CARD_DATA");
            transactionType = (MainActivityActionType)bundle.getSerializable("TRANSACTION_TYPE");
            paymentMethod = (PaymentMethod)bundle.getSerializable("PAYMENT_METHOD");
            isPrivateLabel = bundle.getBoolean("IS_PRIVATE_LABEL");
            isFinishSdkProcessing = bundle.getBoolean("IS_FINISH_SDK_ON_FIRST_VIEW", false);
            // Only the private-label card branch of Continue reads this list.
            productParametersList = bundle.getParcelableArrayList("PRODUCT_PARAMETERS_LIST");

            view.setFocusableInTouchMode(true);
            view.requestFocus();
            view.setOnKeyListener(new View.OnKeyListener()
            {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event)
                {
                    // Only the key-down event runs back() and the event is consumed, so one press
                    // of the hardware back key triggers one back action.
                    if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
                    {
                        back();
                        return true;
                    }

                    else
                        return false;
                }
            });

            TextView txtTitle =  getActivity().findViewById(R.id.txtTitle);
            txtTitle.setText(getString(R.string.ralvelio_a920_sdk_label_amount));

            // The activity's on-screen back control is routed to the same back() as the hardware
            // key, so both exits behave the same way.
            getRalvelioActivity().enableBack(new RalvelioActivity.MainActivityListener()
            {
                @Override
                public void handle()
                {
                    back();
                }
            });

            scrollSumCalculation = view.findViewById(R.id.scrollSumCalculation);
            txtSumCalculation = view.findViewById(R.id.txtSumCalculation);
            txtAmount = view.findViewById(R.id.txtAmount);
            Button btnContinue = view.findViewById(R.id.btnContinue);

            btnOne = view.findViewById(R.id.btnOne);
            btnOne.setOnClickListener(this);

            btnTwo = view.findViewById(R.id.btnTwo);
            btnTwo.setOnClickListener(this);

            btnThree = view.findViewById(R.id.btnThree);
            btnThree.setOnClickListener(this);

            btnFour = view.findViewById(R.id.btnFour);
            btnFour.setOnClickListener(this);

            btnFive = view.findViewById(R.id.btnFive);
            btnFive.setOnClickListener(this);

            btnSix = view.findViewById(R.id.btnSix);
            btnSix.setOnClickListener(this);

            btnSeven = view.findViewById(R.id.btnSeven);
            btnSeven.setOnClickListener(this);

            btnEight = view.findViewById(R.id.btnEight);
            btnEight.setOnClickListener(this);

            btnNine = view.findViewById(R.id.btnNine);
            btnNine.setOnClickListener(this);

            btnZero = view.findViewById(R.id.btnZero);
            btnZero.setOnClickListener(this);

            llClear = view.findViewById(R.id.llClear);
            llClear.setOnClickListener(this);

            llSum = view.findViewById(R.id.llSum);
            llSum.setOnClickListener(this);

            btnContinue.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // With a running total and a pending entry, the entry is first folded in as if
                    // Sum were pressed; if amount is still above zero afterwards, sumClicked hit
                    // the limit and showed its dialog instead of committing, so navigation stops.
                    if(totalAmount > 0 && amount > 0)
                    {
                        sumClicked();

                        if(amount > 0)
                            return;
                    }

                    // With no running total, the single typed entry becomes the total, e.g. typing
                    // 1,5,0 gives 1.50 and continues with 1.50; a zero entry shows the amount
                    // error.
                    if(totalAmount <= 0)
                    {
                        totalAmount = amount;

                        if(totalAmount <= 0)
                        {
                            showAlertDialog(getString(R.string.ralvelio_a920_sdk_message_error_amount));
                            return;
                        }
                    }

                    if(totalAmount <= 0)
                        showAlertDialog(getString(R.string.ralvelio_a920_sdk_message_error_amount));

                    else
                    {
                        Fragment fragment = null;

                        bundle.putDouble("AMOUNT", totalAmount);

                        // For withdrawals the payment method is read again from the bundle, and
                        // the flag is set so the next step does not treat the card as already read
                        // from the menu.
                        if(transactionType == MainActivityActionType.START_WITHDRAWAL)
                        {
                            PaymentMethod paymentMethod = (PaymentMethod) bundle.getSerializable("PAYMENT_METHOD");

                            if(paymentMethod == PaymentMethod.CARD_WITHDRAWAL)
                            {
                                fragment = new TransactionCardProcessingFragment();
                                bundle.putBoolean("CARD_READ_FROM_MENU", false);

                                fragment.setArguments(bundle);
                            }

                            else if(paymentMethod == PaymentMethod.MOBILE_NUMBER_WITHDRAWAL)
                            {
                                fragment = new TransactionDigitalAccountCellphoneNumberFragment();
                                bundle.putBoolean("CARD_READ_FROM_MENU", false);

                                fragment.setArguments(bundle);
                            }
                        }

                        else
                        {
                            // Mobile-number-and-token sales go to the extra-data screen when the
                            // general parameters ask for extra data, with its layout put in the
                            // bundle; otherwise they go straight to the cellphone-number screen.
                            if(TransactionAmountFragment.this.paymentMethod == PaymentMethod.MOBILE_NUMBER_AND_TOKEN)
                            {
                                if(ParametersSingleton.getInstance().getGeneralParameters(getContext()).isSendExtraData())
                                {
                                    ExtraData extraData = ExtraDataHelper.getExtraData(getContext());

                                    bundle.putSerializable("EXTRA_DATA_LAYOUT", extraData);

                                    fragment = new TransactionDigitalAccountExtraDataFragment();
                                }

                                else
                                    fragment = new TransactionDigitalAccountCellphoneNumberFragment();
                            }

                            else if(cardData != null && isPrivateLabel)
                            {
                                // The loop marks which product types the card's parameters
                                // support: any credit entry sets hasCreditParameters, a credit
                                // entry that allows installments with or without interest also
                                // sets the installment flag, and any debit entry sets
                                // hasDebitParameters.
                                boolean hasCreditParameters = false;
                                boolean hasCreditParametersWithInstallmentAllowed = false;
                                boolean hasDebitParameters = false;

                                for (ProductParametersEntity productParametersEntity: productParametersList)
                                {
                                    if (productParametersEntity.getProductType() == ProductType.CREDIT.value)
                                    {
                                        hasCreditParameters = true;

                                        if(productParametersEntity.isTransactionInInstallmentsWithInterestAllowed() ||
                                            productParametersEntity.isTransactionInInstallmentsWithoutInterestAllowed())
                                            hasCreditParametersWithInstallmentAllowed = true;
                                    }

                                    else if (productParametersEntity.getProductType() == ProductType.DEBIT.value)
                                        hasDebitParameters = true;
                                }

                                // When both credit and debit are available, the user picks the
                                // operation type. Credit alone with installments goes to the
                                // payment-method choice. Credit alone without installments, or
                                // debit alone, skips the choice and processes directly as one
                                // installment with the matching payment method written into the
                                // bundle.
                                if(hasCreditParameters && hasDebitParameters)
                                    fragment = new TransactionOperationTypeFragment();

                                else if(hasCreditParameters)
                                {
                                    if(hasCreditParametersWithInstallmentAllowed)
                                        fragment = new TransactionPrivateLabelPaymentMethodFragment();

                                    else
                                    {
                                        fragment = new TransactionPrivateLabelProcessingFragment();
                                        bundle.putShort("INSTALLMENTS", (short)1);
                                        bundle.putSerializable("PAYMENT_METHOD", PaymentMethod.CREDIT_ONE_INSTALLMENT);
                                    }
                                }

                                else if(hasDebitParameters)
                                {
                                    fragment = new TransactionPrivateLabelProcessingFragment();
                                    bundle.putShort("INSTALLMENTS", (short)1);
                                    bundle.putSerializable("PAYMENT_METHOD", PaymentMethod.DEBIT);
                                }
                            }
                        }

                        // Any case no branch matched, such as a private-label card with no credit
                        // or debit parameters or a sale that is neither token nor private label,
                        // falls through to the operation-type screen.
                        if(fragment == null) fragment = new TransactionOperationTypeFragment();

                        fragment.setArguments(bundle);

                        replaceFragmentWithAnimation(fragmentManager, fragment, TAG);
                    }
                }
            });
        }

        else
            Toast.makeText(getActivity(), getString(R.string.ralvelio_a920_sdk_message_error_building_view), Toast.LENGTH_SHORT).show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.ralvelio_a920_sdk_fragment_transaction_amount, container, false);
    }

    @Override
    public void onClick(View v)
    {
        // Clicks are dispatched by comparing the view against each bound control; all the digit
        // buttons, Clear and Sum share this one listener.
        if(v == btnOne)
            numberClicked(1);

        else if(v == btnTwo)
            numberClicked(2);

        else if(v == btnThree)
            numberClicked(3);

        else if(v == btnFour)
            numberClicked(4);

        else if(v == btnFive)
            numberClicked(5);

        else if(v == btnSix)
            numberClicked(6);

        else if(v == btnSeven)
            numberClicked(7);

        else if(v == btnEight)
            numberClicked(8);

        else if(v == btnNine)
            numberClicked(9);

        else if(v == btnZero)
            numberClicked(0);

        else if(v == llClear)
            clearClicked();

        else if(v == llSum)
            sumClicked();
    }

    /**
     * Strips every non-digit and reads the rest as cents, e.g. "150" becomes 1.50 and "05" becomes
     * 0.05; callers always pass at least one digit.
     */
    private double getAmount(String text)
    {
        text = text.replaceAll("[^\\d]", "");
        return Double.parseDouble(text)/100;
    }

    /**
     * A value outside 0 to MAX_ALLOWED_AMOUNT leaves both amountText and amount unchanged, so the
     * digit that caused the overflow is simply dropped.
     */
    private void updateAmount(double amount, String amountText)
    {
        if(amount >= 0d && amount <= MAX_ALLOWED_AMOUNT)
        {
            this.amountText = amountText;
            this.amount = amount;
            txtAmount.setText(FormatHelper.getBrazilianCurrencyFormat(this.amount));
        }
    }

    /**
     * Commits the current entry into the running total. A zero entry does nothing. If the new
     * total would pass the limit, a dialog is shown and the entry is cleared only when OK is
     * pressed, which is what Continue checks for.
     */
    public void sumClicked()
    {
        if(amount <= 0)
            return;

        else if(totalAmount + amount > MAX_ALLOWED_AMOUNT)
        {
            new AlertDialog.Builder(getActivity())
                    .setTitle(getResources().getString(R.string.ralvelio_a920_sdk_label_alert))
                    .setMessage(getString(R.string.ralvelio_a920_sdk_message_error_limit_input_value_reached))
                    .setPositiveButton("OK", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            amountText = "";
                            amount = 0d;
                            txtAmount.setText(FormatHelper.getBrazilianCurrencyFormat(amount));

                            dialog.dismiss();
                        }
                    }).show();
        }

        else
        {
            sumCalculationItems.add(amount);
            totalAmount += amount;

            updateSumCalculationText();

            // Posted so the scroll runs after the new sum text has been laid out. It scrolls by
            // the distance from the visible right edge to the last child's right edge plus
            // padding, keeping the newest entry in view.
            scrollSumCalculation.post(new Runnable()
            {
                @Override
                public void run()
                {
                    int totalScroll = scrollSumCalculation.getChildAt(scrollSumCalculation.getChildCount() - 1).getRight() + scrollSumCalculation.getPaddingRight();
                    int currentScroll = (scrollSumCalculation.getScrollX() + scrollSumCalculation.getWidth());

                    int scrollAmount = totalScroll - currentScroll;

                    scrollSumCalculation.smoothScrollBy(scrollAmount, 0);
                }
            });

            // After a commit the entry is cleared and the display shows the running total instead,
            // e.g. 1.50 then 2.00 shows 3.50.
            this.amountText = "";
            this.amount = 0d;

            txtAmount.setText(FormatHelper.getBrazilianCurrencyFormat(this.totalAmount));
        }
    }

    /**
     * Resets the running total, the committed entries and the current entry, and scrolls the sum
     * line back to its start.
     */
    public void clearClicked()
    {
        totalAmount = 0;
        sumCalculationItems.clear();
        updateSumCalculationText();
        scrollSumCalculation.smoothScrollTo(0, 0);

        amountText = "";
        amount = 0d;
        txtAmount.setText(FormatHelper.getBrazilianCurrencyFormat(amount));
    }

    public void numberClicked(int param)
    {
        // A zero typed right after a decimal comma is ignored
        if(!amountText.isEmpty() && amountText.charAt(amountText.length() - 1) == ',' && param == 0)
        {
            return;
        }

        // Appending a digit shifts the value one place left in cents, e.g. "12" with a 3 gives
        // "123", which is 1.23.
        String tmpAmountText = amountText +  param;
        updateAmount(getAmount(tmpAmountText), tmpAmountText);
    }

    private void updateSumCalculationText()
    {
        // Joins the committed entries in currency format with " + "; an empty list clears the
        // line.
        StringBuilder sumCalculation = new StringBuilder();

        for (int i = 0; i < sumCalculationItems.size(); i++)
        {
            if(i > 0)
                sumCalculation.append(" + ");

            sumCalculation.append(FormatHelper.getBrazilianCurrencyFormat(sumCalculationItems.get(i)));
        }

        txtSumCalculation.setText(sumCalculation.toString());
    }

    private void showAlertDialog(String message)
    {
        new AlertDialog.Builder(getActivity())
            .setTitle(getResources().getString(R.string.ralvelio_a920_sdk_label_alert))
            .setMessage(message)
            .setPositiveButton("OK", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            }).show();
    }

    private void back()
    {
        // When the arguments asked to finish on this first screen, back closes the activity and
        // reports a user cancellation to the registered transaction callback, if there is one;
        // otherwise it returns to the previous fragment.
        if(isFinishSdkProcessing)
        {
            fragmentActivity.finish();

            TransactionCallback callback = TransactionProvider.getInstance().getCallback();

            if(callback != null)
                callback.onError(br.com.ralvelio.a900.enums.Error.OPERATION_CANCELLED_BY_USER, null);
        }

        else
            fragmentManager.popBackStack();
    }
}
