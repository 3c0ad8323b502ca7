/*
 * Offers credit, debit or Pix for the bill. It reads BILL_DATA from the arguments, converts its
 * total from hundredths to currency units and stores that as AMOUNT in the same bundle that every
 * following screen receives. Credit and debit are allowed only as far as ParametersSingleton's
 * payment-method parameters permit. Debit is also checked against its minimum and maximum amounts,
 * then goes straight to card processing. Credit goes on to the card payment-method choice, and Pix
 * opens its processing screen without any check. Back pops this screen's back-stack entry.
 */
package br.com.ralvelio.a900.ui.fragments.transaction.billpayment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import br.com.ralvelio.a900.R;
import br.com.ralvelio.a900.enums.PaymentMethod;
import br.com.ralvelio.a900.enums.TransactionParameterFeature;
import br.com.ralvelio.a900.helpers.FormatHelper;
import br.com.ralvelio.a900.internal.helpers.TransactionParametersHelper;
import br.com.ralvelio.a900.internal.models.TransactionParameters;
import br.com.ralvelio.a900.internal.singletons.ParametersSingleton;
import br.com.ralvelio.a900.ui.activities.RalvelioActivity;
import br.com.ralvelio.a900.ui.drawable.ButtonPrimary;
import br.com.ralvelio.a900.ui.fragments.RalvelioFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.sale.card.general.TransactionCardPaymentMethodFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.sale.card.general.TransactionCardProcessingFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.sale.pix.TransactionPixProcessingFragment;
import br.com.ralvelio.a900.vo.BillData;

public class BillPaymentPaymentTypeFragment extends RalvelioFragment {

    private static final String TAG = "PinbankPaxA920";

    private FragmentManager fragmentManager;
    private FragmentActivity fragmentActivity;
    private Bundle bundle;
    /**
     * Held in currency units with decimals, not hundredths; for example, a total of 52860 is held
     * as 528.6.
     */
    private double amount;
    /**
     * Both flags start false and become true only when the parameters exist and allow that kind of
     * payment.
     */
    private boolean isCreditAllowed;
    private boolean isDebitAllowed;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ralvelio_a920_sdk_fragment_transaction_billpayment_payment_type, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View view = getView();
        fragmentManager = getFragmentManager();
        fragmentActivity = getActivity();
        bundle = getArguments();

        // The click handlers need fragmentManager and bundle, so set-up stops here with a toast if
        // anything is missing.
        if (view == null || fragmentManager == null || getActivity() == null || bundle == null) {
            Toast.makeText(getActivity(), getString(R.string.ralvelio_a920_sdk_message_error_building_view), Toast.LENGTH_SHORT).show();
            return;
        }

        BillData billData = (BillData) bundle.getSerializable("BILL_DATA");
        // A missing BILL_DATA leaves the amount at 0. Dividing by 100.0 keeps the cents, so 52860
        // gives 528.6 rather than the 528 that integer division would give.
        amount = 0;

        if (null != billData) {
            amount = (billData.getTotalAmount())/100.0;
        }

        // Written before any button is tapped, so AMOUNT is in the bundle for whichever screen
        // comes next.
        bundle.putDouble("AMOUNT", amount);

        view.setBackgroundColor(getResources().getColor(R.color.ralvelio_a920_sdk_translucent_background_color));

        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                if( keyCode == KeyEvent.KEYCODE_BACK)
                {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        back();
                        return true;
                    }
                }
                return false;
            }
        });

        TextView title = getActivity().findViewById(R.id.txtTitle);
        title.setText(getString(R.string.ralvelio_a920_sdk_label_operation_type));
        TextView txtAmount = view.findViewById(R.id.txtAmount);
        txtAmount.setText(FormatHelper.getBrazilianCurrencyFormat(amount));

        getRalvelioActivity().enableBack(new RalvelioActivity.MainActivityListener() {
            @Override
            public void handle() {
                back();
            }
        });

        // When no parameters are available, both flags stay false and the credit and debit buttons
        // only show the not-allowed toast.
        if (ParametersSingleton.getInstance().getPaymentMethodParameters(getContext()) != null) {
            // Any one of the three credit modes, one installment, installments without interest or
            // installments with interest, is enough to allow credit.
            if (ParametersSingleton.getInstance().getPaymentMethodParameters(getContext()).isCreditOneInstallmentAllowed() ||
                    ParametersSingleton.getInstance().getPaymentMethodParameters(getContext()).isCreditInInstallmentsWithoutInterestAllowed() ||
                    ParametersSingleton.getInstance().getPaymentMethodParameters(getContext()).isCreditInInstallmentsWithInterestAllowed()) {
                isCreditAllowed = true;
            }

            if (ParametersSingleton.getInstance().getPaymentMethodParameters(getContext()).isDebitAllowed()){
                isDebitAllowed = true;
            }
        }

        LinearLayout llButtonCredit = view.findViewById(R.id.llCredit);
        llButtonCredit.setBackground(ButtonPrimary.buildDrawable(fragmentActivity));
        llButtonCredit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button stays visible; a disallowed choice only shows a toast and goes
                // nowhere.
                if (!isCreditAllowed) {
                    Toast.makeText(fragmentActivity,
                            getString(R.string.ralvelio_a920_sdk_message_error_transaction_not_allowed),
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                Fragment fragment = new TransactionCardPaymentMethodFragment();
                fragment.setArguments(bundle);
                replaceFragmentWithAnimation(fragmentManager, fragment, TAG);
            }
        });

        LinearLayout llButtonDebit = view.findViewById(R.id.llDebit);
        llButtonDebit.setBackground(ButtonPrimary.buildDrawable(fragmentActivity));
        llButtonDebit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isDebitAllowed) {
                    Toast.makeText(fragmentActivity,
                            getString(R.string.ralvelio_a920_sdk_message_error_transaction_not_allowed),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // The debit limits are found by turning DEBIT's value into a
                // TransactionParameterFeature. A limit of 0 means that side is unchecked, and the
                // maximum is tested first. For example, with a maximum of 500.0 and an amount of
                // 528.6, the maximum alert is shown; with a maximum of 0 and a minimum of 1.0, an
                // amount of 0.5 gets the minimum alert.
                final TransactionParameters transactionParameters =
                        TransactionParametersHelper.getByFeature(getContext(), TransactionParameterFeature.fromValue(PaymentMethod.DEBIT.value));

                if (0 != transactionParameters.getMaximumAmount() && amount > transactionParameters.getMaximumAmount()) {
                    showAlertDialog(getString(R.string.ralvelio_a920_sdk_message_error_amount_maximum));
                } else if (0 != transactionParameters.getMinimumAmount() && amount < transactionParameters.getMinimumAmount()) {
                    showAlertDialog(getString(R.string.ralvelio_a920_sdk_message_error_amount_minimum));
                } else
                {
                    final Fragment processing = new TransactionCardProcessingFragment();
                    // Debit is always one installment, so both this value and the method are added
                    // to the shared bundle before processing starts.
                    bundle.putShort("INSTALLMENTS", (short) 1);
                    bundle.putSerializable("PAYMENT_METHOD", PaymentMethod.DEBIT);
                    processing.setArguments(bundle);
                    replaceFragmentWithAnimation(fragmentManager, processing, TAG);
                }
            }
        });

        // set Pix payment
        LinearLayout llButtonPix = view.findViewById(R.id.llPix);
        llButtonPix.setBackground(ButtonPrimary.buildDrawable(fragmentActivity));
        llButtonPix.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pix skips the parameter flags and the amount limits and passes the bundle on as
                // it is.
                final Fragment processing = new TransactionPixProcessingFragment();
                processing.setArguments(bundle);
                replaceFragmentWithAnimation(fragmentManager, processing, TAG);
            }
        });
    }

    private void back() {
        // When BarcodePaymentDetails, underneath, recreates its view, it pops once more, so one
        // back press here skips past it.
        fragmentManager.popBackStack();
    }

    private void showAlertDialog(final String message) {
        // The dialog only informs; OK just dismisses it and leaves the user on this screen.
        new AlertDialog.Builder(getActivity())
                .setTitle(getResources().getString(R.string.ralvelio_a920_sdk_label_alert))
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
