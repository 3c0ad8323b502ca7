/*
 * Collects the amount for confirming a card pre-authorization through an on-screen keypad, then
 * hands it to the processing step. The typed digits are kept in amountText and the value shown is
 * those digits read as cents, so amountText and amount always change together through
 * updateAmount. onActivityCreated must run first: it reads the serialized SALE_DATA and the
 * payment method's parameters from the arguments and wires every button. On continue, the amount
 * is checked against zero, the configured limits and the original sale amount, then stored under
 * AMOUNT in the same arguments bundle and passed on.
 */
package br.com.ralvelio.a900.ui.fragments.transaction.sale.card.preauthorization;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import br.com.ralvelio.a900.R;
import br.com.ralvelio.a900.callbacks.TransactionCallback;
import br.com.ralvelio.a900.enums.TransactionParameterFeature;
import br.com.ralvelio.a900.helpers.FormatHelper;
import br.com.ralvelio.a900.internal.helpers.TransactionParametersHelper;
import br.com.ralvelio.a900.internal.models.TransactionParameters;
import br.com.ralvelio.a900.providers.TransactionProvider;
import br.com.ralvelio.a900.ui.activities.RalvelioActivity;
import br.com.ralvelio.a900.ui.fragments.RalvelioFragment;
import br.com.ralvelio.a900.vo.TransactionData;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * The amount fragment refers user to insert the value that will be charged.
 */
public class ConfirmPreAuthorizationAmountFragment extends RalvelioFragment implements View.OnClickListener {

    /**
     * Upper bound for the typed value in currency units; a thirteenth digit always pushes the
     * value past it, so at most twelve digits are accepted.
     */
    private static final double MAX_ALLOWED_AMOUNT = 9.99999999999E09;
    /**
     * Passed as the tag when this fragment is replaced by the processing fragment.
     */
    private static final String TAG = "PinbankPaxA920";

    private TransactionData transactionData;
    private TransactionParameters parameters;
    private TextView txtAmount;
    private Button btnOne, btnTwo, btnThree, btnFour, btnFive, btnSix, btnSeven, btnEight, btnNine, btnZero, btnZeroZero;
    private LinearLayout llClear;
    /**
     * Value in currency units, equal to the digits of amountText divided by 100.
     */
    private double amount;
    /**
     * Raw digits typed so far, with no separator; empty after creation or clearing.
     */
    private String amountText;
    private FragmentManager fragmentManager;
    private FragmentActivity fragmentActivity;
    private Bundle bundle;

    /**
     * Finishes the host activity first and then reports a user cancellation to the registered
     * callback, if any; with no callback, nothing is reported.
     */
    private void back() {
        fragmentActivity.finish();
        TransactionCallback callback = TransactionProvider.getInstance().getCallback();
        if (callback != null) {
            callback.onError(br.com.ralvelio.a900.enums.Error.OPERATION_CANCELLED_BY_USER, null);
        }
    }

    /**
     * Drops every non-digit and reads the rest as cents, so "1234" gives 12.34. An empty or
     * all-non-digit string makes parseDouble throw, but numberClicked always appends a digit
     * first.
     */
    private double getAmount(String amountText) {
        final String lastAmountStr = "" + amountText.replaceAll("[^\\d]", "");
        final double price = (Double.parseDouble(lastAmountStr) / 100d);
        return price;
    }

    private void showAlertDialog(String message) {
        new AlertDialog.Builder(getActivity())
                .setTitle(getResources().getString(R.string.ralvelio_a920_sdk_label_alert))
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Out-of-range values are dropped without touching amountText, so the keypress that caused
     * them is lost and the display keeps the last valid amount.
     */
    private void updateAmount(final double amount, final String text) {
        if (amount >= 0.00 && amount <= MAX_ALLOWED_AMOUNT) {
            amountText = text;
            this.amount = amount;
            txtAmount.setText(FormatHelper.getBrazilianCurrencyFormat(this.amount));
        }
    }

    public void clearClicked() {
        updateAmount(0d, "");
    }

    /**
     * Appends the digit and recomputes the value from the whole text: typing 1, 2, 5 gives "125",
     * shown as 1.25. Leading zeros stay in amountText but do not change the value.
     */
    public void numberClicked(int value) {
        // Ignore a zero typed right after a decimal separator
        if (!amountText.isEmpty() && amountText.charAt(amountText.length() - 1) == ',' && value == 0) {
            return;
        }
        final String text = "" + this.amountText + value;
        updateAmount(getAmount(text), text);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Every field set here is used by the click handlers, so a missing view, manager,
        // arguments or activity skips all wiring and only shows an error toast.
        final View view = getView();
        fragmentManager = getFragmentManager();
        fragmentActivity = getActivity();
        bundle = getArguments();
        if (view != null && fragmentManager != null && bundle != null && getActivity() != null) {
            amountText = "";
            amount = 0d;
            transactionData = (TransactionData) bundle.getSerializable("SALE_DATA");
            // The limits used on continue come from the parameters of the sale's payment method.
            parameters = TransactionParametersHelper.getByFeature(getContext(), TransactionParameterFeature.fromValue(transactionData.getPaymentMethod().value));
            // The root view must be focusable and focused to receive the hardware back key through
            // the key listener below.
            view.setFocusableInTouchMode(true);
            view.requestFocus();
            view.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only the key-down event triggers back(), so the matching key-up does not
                    // cancel a second time.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                        back();
                        return true;
                    }
                    return false;
                }
            });
            TextView textView = (TextView) getActivity().findViewById(R.id.txtTitle);
            textView.setText(getString(R.string.ralvelio_a920_sdk_label_pre_authorization));
            // Make possible to interact with back button
            getRalvelioActivity().enableBack(new RalvelioActivity.MainActivityListener() {
                @Override
                public void handle() {
                    back();
                }
            });
            Button button = (Button) view.findViewById(R.id.btnContinue);
            txtAmount = (TextView) view.findViewById(R.id.txtAmount);
            btnOne = (Button) view.findViewById(R.id.btnOne);
            btnOne.setOnClickListener(this);
            btnTwo = (Button) view.findViewById(R.id.btnTwo);
            btnTwo.setOnClickListener(this);
            btnThree = (Button) view.findViewById(R.id.btnThree);
            btnThree.setOnClickListener(this);
            btnFour = (Button) view.findViewById(R.id.btnFour);
            btnFour.setOnClickListener(this);
            btnFive = (Button) view.findViewById(R.id.btnFive);
            btnFive.setOnClickListener(this);
            btnSix = (Button) view.findViewById(R.id.btnSix);
            btnSix.setOnClickListener(this);
            btnSeven = (Button) view.findViewById(R.id.btnSeven);
            btnSeven.setOnClickListener(this);
            btnEight = (Button) view.findViewById(R.id.btnEight);
            btnEight.setOnClickListener(this);
            btnNine = (Button) view.findViewById(R.id.btnNine);
            btnNine.setOnClickListener(this);
            btnZero = (Button) view.findViewById(R.id.btnZero);
            btnZero.setOnClickListener(this);
            btnZeroZero = (Button) view.findViewById(R.id.btnZeroZero);
            btnZeroZero.setOnClickListener(this);
            llClear = (LinearLayout) view.findViewById(R.id.llClear);
            llClear.setOnClickListener(this);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks run in order: non-positive amount, then maximum, then minimum; a
                    // limit of 0 means that limit is not enforced.
                    if (amount <= 0) {
                        showAlertDialog(getString(R.string.ralvelio_a920_sdk_message_error_amount));
                    } else if (parameters.getMaximumAmount() != 0 && amount > parameters.getMaximumAmount()) {
                        showAlertDialog(getString(R.string.ralvelio_a920_sdk_message_error_amount_maximum));
                    } else if (parameters.getMinimumAmount() != 0 && amount < parameters.getMinimumAmount()) {
                        showAlertDialog(getString(R.string.ralvelio_a920_sdk_message_error_amount_minimum));
                    } else {
                        // The sale amount is held in cents and converted to currency units with
                        // two decimals, so 15000 becomes 150.00 and a typed 200.00 is refused.
                        BigDecimal a = new BigDecimal(transactionData.getAmount()).divide(new BigDecimal(100), 2, RoundingMode.HALF_EVEN);
                        if (amount > a.doubleValue()) {
                            showAlertDialog(getString(R.string.ralvelio_a920_sdk_message_error_amount_pre_authorization));
                            return;
                        }
                        final Fragment fragment = new ConfirmPreAuthorizationProcessingFragment();
                        // Add key AMOUNT to the bundle
                        bundle.putDouble("AMOUNT", amount);
                        fragment.setArguments(bundle);
                        replaceFragmentWithAnimation(fragmentManager, fragment, TAG);
                    }
                }
            });
        } else {
            Toast.makeText(getActivity(), getString(R.string.ralvelio_a920_sdk_message_error_building_view), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btnOne) {
            numberClicked(1);
        } else if (v == btnTwo) {
            numberClicked(2);
        } else if (v == btnThree) {
            numberClicked(3);
        } else if (v == btnFour) {
            numberClicked(4);
        } else if (v == btnFive) {
            numberClicked(5);
        } else if (v == btnSix) {
            numberClicked(6);
        } else if (v == btnSeven) {
            numberClicked(7);
        } else if (v == btnEight) {
            numberClicked(8);
        } else if (v == btnNine) {
            numberClicked(9);
        } else if (v == btnZero) {
            numberClicked(0);
        } else if (v == btnZeroZero) {
            // Two single-zero presses: "12" becomes "1200", that is 0.12 to 12.00. If the first is
            // refused for exceeding the cap, the second is refused too because the text did not
            // change.
            numberClicked(0);
            numberClicked(0);
        } else if (v == llClear) {
            // Resets both the text and the value to zero through updateAmount.
            clearClicked();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.ralvelio_a920_sdk_fragment_transaction_card_pre_authorization_confirmation_amount, container, false);
    }

}
