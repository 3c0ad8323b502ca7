/*
 * Lets the user key in an installment count of up to two digits for a card sale, checks it against
 * transaction parameters, then moves on to the extra-data screen or to processing.
 * onActivityCreated reads PAYMENT_METHOD, AMOUNT and BILL_DATA from the arguments and loads the
 * parameters for the matching feature. onClick maps keypad views to numberClicked or
 * backSpaceClicked, which keep installments and installmentAmount in step. Continue validates the
 * count and the per-installment value, stores INSTALLMENTS in the same bundle and picks the next
 * fragment.
 */
package br.com.ralvelio.a900.ui.fragments.transaction.sale.card.general;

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
import androidx.fragment.app.FragmentManager;

import br.com.ralvelio.a900.R;
import br.com.ralvelio.a900.enums.PaymentMethod;
import br.com.ralvelio.a900.enums.TransactionParameterFeature;
import br.com.ralvelio.a900.internal.helpers.ExtraDataHelper;
import br.com.ralvelio.a900.internal.helpers.TransactionParametersHelper;
import br.com.ralvelio.a900.internal.models.ExtraData;
import br.com.ralvelio.a900.internal.models.TransactionParameters;
import br.com.ralvelio.a900.internal.singletons.ParametersSingleton;
import br.com.ralvelio.a900.ui.activities.RalvelioActivity;
import br.com.ralvelio.a900.ui.fragments.RalvelioFragment;
import br.com.ralvelio.a900.util.Utilities;
import br.com.ralvelio.a900.vo.BillData;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class TransactionCardInstallmentsFragment extends RalvelioFragment implements View.OnClickListener {

    private static final String TAG = "PinbankPaxA920";

    private Bundle bundle;
    /**
     * Digits as typed, "" until the first key press; at most two characters.
     */
    private String installments;
    /**
     * amount divided by installments, rounded half-even to two decimals, or 0 when that division
     * fails; null until a digit is typed.
     */
    private BigDecimal installmentAmount;
    private FragmentManager fragmentManager;
    /**
     * Sale total read from the "AMOUNT" argument and used as the dividend for installmentAmount.
     */
    private double amount;
    private BillData billData;
    private TransactionParameters parameters;

    private Button btnOne, btnTwo, btnThree, btnFour, btnFive,
            btnSix, btnSeven, btnEight, btnNine, btnZero;
    private TextView txtInstallments;
    private LinearLayout llBackspace;

    /**
     * A non-empty value gets "x" appended ("12" becomes "12x"); an empty one goes through padLeft
     * with '0' and width 1 before the "x".
     */
    private String formatInstallment(String installments) {
        return (installments.length() >= 1)
            ? installments + "x"
            : Utilities.STRINGS.padLeft(installments, '0', 1) + "x";
    }

    /**
     * Single-button alert used to report each failed check on Continue; nothing is stored when it
     * is shown.
     */
    private void showAlertDialog(String text) {
        new AlertDialog.Builder(getActivity())
                .setTitle(getResources().getString(R.string.ralvelio_a920_sdk_label_alert))
                .setMessage(text)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    public void backSpaceClicked() {
        // Backspace on an empty value changes nothing, and installmentAmount keeps its last value.
        if (installments.length() < 1) {
            installments = "";
        } else {
            // Removing the last digit and recomputing: from "12" this leaves "1", so the whole
            // amount; from "1" it leaves "", BigDecimal("") throws, and installmentAmount becomes
            // 0.
            installments = installments.substring(0, installments.length() - 1);

            try {
                // A count of "0" makes the division throw ArithmeticException, so the amount
                // becomes 0.
                installmentAmount = new BigDecimal(amount).divide(new BigDecimal(installments), 2, RoundingMode.HALF_EVEN);
            } catch (Throwable t) {
                installmentAmount = new BigDecimal(0);
            }
        }

        txtInstallments.setText(formatInstallment(installments));
    }

    public void numberClicked(int number) {
        // Only two digits are accepted: after "12" a third key press is ignored.
        if (installments.length() + 1 <= 2) {
            // Leading zeros are kept as typed, e.g. "0" then "5" gives "05", which still divides
            // and parses as 5.
            installments += number;
            txtInstallments.setText(formatInstallment(installments));

            try {
                // E.g. amount 100.0 and installments "3": 100 / 3 = 33.333… rounds to 33.33.
                installmentAmount = new BigDecimal(amount).divide(new BigDecimal(installments), 2, RoundingMode.HALF_EVEN);
            } catch (Throwable t) {
                installmentAmount = new BigDecimal(0);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final View view = getView();
        fragmentManager = getFragmentManager();
        bundle = getArguments();

        // Same guard as the other keypad screens: a toast is shown and setup stops if the view,
        // manager, arguments or activity is missing.
        if(view == null || fragmentManager == null || bundle == null || getActivity() == null) {
            Toast.makeText(getActivity(), getString(R.string.ralvelio_a920_sdk_message_error_building_view), Toast.LENGTH_SHORT).show();
            return;
        }

        // Focus is needed for the key listener to see the hardware back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    fragmentManager.popBackStack();
                    return true;
                }

                return false;
            }
        });

        // The title view belongs to the hosting activity's layout, not to this fragment's view.
        TextView txtTitle = getActivity().findViewById(R.id.txtTitle);
        txtTitle.setText(getString(R.string.ralvelio_a920_sdk_label_installments));

        getRalvelioActivity().enableBack(new RalvelioActivity.MainActivityListener() {
            @Override
            public void handle() {
                fragmentManager.popBackStack();
            }
        });

        // The payment method's value selects the TransactionParameterFeature whose limits are
        // checked on Continue.
        PaymentMethod paymentMethod = (PaymentMethod)bundle.getSerializable("PAYMENT_METHOD");
        amount = bundle.getDouble("AMOUNT");
        billData = (BillData)bundle.getSerializable("BILL_DATA");
        parameters = TransactionParametersHelper.getByFeature(
                getContext(),
                TransactionParameterFeature.fromValue(paymentMethod.value)
        );

        // The count is reset each time the view is built, so the label starts from its empty form.
        installments = "";

        Button btnContinue = view.findViewById(R.id.btnContinue);
        txtInstallments = view.findViewById(R.id.txtInstallments);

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

        llBackspace = view.findViewById(R.id.llBackspace);
        llBackspace.setOnClickListener(this);

        // Shows the empty state before any key is pressed.
        txtInstallments.setText(formatInstallment(installments));

        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing typed is treated as "0" so parseShort succeeds, and the count checks
                // below still apply to it.
                if (Utilities.STRINGS.isNullOrEmpty(installments)) {
                    installments = "0";
                }

                Fragment fragment;
                // Two digits at most, so the value fits a short (0 to 99).
                Short shortInstallment = Short.parseShort(installments);

                // Checks run in order, count limits before per-installment amount limits, and only
                // the first failing one is reported.
                if (shortInstallment < parameters.getMinimumInstallmentsNumber()) {
                    showAlertDialog(getString(R.string.ralvelio_a920_sdk_message_error_installments_minimum));
                } else if (shortInstallment > parameters.getMaximumInstallmentsNumber()) {
                    showAlertDialog(getString(R.string.ralvelio_a920_sdk_message_error_installments_maximum));
                } else if (parameters.getMaximumAmountInstallment() != 0 && installmentAmount.doubleValue() > parameters.getMaximumAmountInstallment()) {
                    showAlertDialog(getString(R.string.ralvelio_a920_sdk_message_error_amount_installments_maximum));
                } else if (parameters.getMinimumAmountInstallment() != 0 && installmentAmount.doubleValue() < parameters.getMinimumAmountInstallment()) {
                    showAlertDialog(getString(R.string.ralvelio_a920_sdk_message_error_amount_installments_minimum));
                } else {
                    // Written into the shared bundle so later screens receive it with every
                    // earlier argument.
                    bundle.putShort("INSTALLMENTS", shortInstallment);

                    // The extra-data screen is used only when the general parameters enable it and
                    // no BILL_DATA was passed; otherwise processing starts directly.
                    if (ParametersSingleton.getInstance().getGeneralParameters(getContext()).isSendExtraData() && billData == null) {
                        ExtraData extraData = ExtraDataHelper.getExtraData(getContext());
                        // The extra-data screen reads this layout for its title, subtitle and
                        // field size.
                        bundle.putSerializable("EXTRA_DATA_LAYOUT", extraData);
                        fragment = new TransactionCardExtraDataFragment();
                    } else {
                        fragment = new TransactionCardProcessingFragment();
                    }

                    fragment.setArguments(bundle);
                    replaceFragmentWithAnimation(fragmentManager, fragment, TAG);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ralvelio_a920_sdk_fragment_transaction_installments, container, false);
    }

    @Override
    public void onClick(View v) {
        // Stays null for views not matched below, so those clicks are ignored.
        Integer number = null;

        if (v == btnOne) { number = 1;
        } else if (v == btnTwo) { number = 2;
        } else if (v == btnThree) { number = 3;
        } else if (v == btnFour) { number = 4;
        } else if (v == btnFive) { number = 5;
        } else if (v == btnSix) { number = 6;
        } else if (v == btnSeven) { number = 7;
        } else if (v == btnEight) { number = 8;
        } else if (v == btnNine) { number = 9;
        } else if (v == btnZero) { number = 0;
        } else if (v == llBackspace) {
            backSpaceClicked();
            return;
        }

        if (number != null) {
            numberClicked(number);
        }
    }

}
