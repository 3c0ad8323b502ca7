/*
 * Shows the sale amount and lets the user choose how a private label card sale is paid. The
 * "AMOUNT" and a parcelable list of product parameters are read from the arguments. Each
 * permission is ORed across all entries into three flags, and the option rows those flags do not
 * allow are hidden. The one-installment and pre-authorization rows write INSTALLMENTS = 1 and a
 * PAYMENT_METHOD, then go straight to processing. The two installment rows write only
 * PAYMENT_METHOD and pass on to the installments fragment, which adds the count. The hardware back
 * key and the toolbar back both pop the back stack.
 */
package br.com.ralvelio.a900.ui.fragments.transaction.sale.card.privatelabel;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import br.com.ralvelio.a900.R;
import br.com.ralvelio.a900.enums.PaymentMethod;
import br.com.ralvelio.a900.helpers.FormatHelper;
import br.com.ralvelio.a900.internal.dataaccess.entities.ProductParametersEntity;
import br.com.ralvelio.a900.ui.activities.RalvelioActivity;
import br.com.ralvelio.a900.ui.fragments.RalvelioFragment;

import java.util.ArrayList;

/**
 * Handles a private label payment method transaction fragment.
 */
public class TransactionPrivateLabelPaymentMethodFragment extends RalvelioFragment {

    private static final String TAG = "PinbankPaxA920";

    private FragmentManager fragmentManager;

    /**
     * Each flag becomes true when at least one product parameter entry allows that mode. All three
     * stay false when the list is missing or empty.
     */
    private boolean isTransactionInOneInstallmentAllowed;
    private boolean isTransactionInInstallmentsWithoutInterestAllowed;
    private boolean isTransactionInInstallmentsWithInterestAllowed;

    /**
     * This is the arguments bundle itself. Each choice writes into it and hands it to the next
     * fragment, so keys from the previous screen go forward with PAYMENT_METHOD.
     */
    private Bundle bundle;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final View view = getView();
        fragmentManager = getFragmentManager();
        bundle = getArguments();

        // On any null, only a toast is shown: no rows are wired or hidden and the amount is not
        // displayed.
        if (view == null || fragmentManager == null || bundle == null || getActivity() == null) {
            Toast.makeText(
                    getActivity(),
                    getString(R.string.ralvelio_a920_sdk_message_error_building_view),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // Focus is required for the key listener to see the back key; only ACTION_DOWN is
        // consumed, so one press pops once.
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

        final TextView txtTitle = getActivity().findViewById(R.id.txtTitle);
        txtTitle.setText(getString(R.string.ralvelio_a920_sdk_label_payment_method));
        getRalvelioActivity().enableBack(new RalvelioActivity.MainActivityListener() {

            @Override
            public void handle() {
                fragmentManager.popBackStack();
            }
        });

        double amount = bundle.getDouble("AMOUNT");

        // A missing list leaves all three flags false, so all three option rows are hidden.
        ArrayList<ProductParametersEntity> productParametersList = bundle.getParcelableArrayList("PRODUCT_PARAMETERS_LIST");

        if (productParametersList != null) {
            // Flags are only ever set, never cleared, so the result does not depend on entry
            // order. Example: entry A allows only one installment and entry B allows only
            // installments with interest; both rows show and the no-interest row is hidden.
            for (ProductParametersEntity productParameters : productParametersList) {
                if (productParameters.isTransactionInOneInstallmentAllowed()) {
                    isTransactionInOneInstallmentAllowed = true;
                }

                if (productParameters.isTransactionInInstallmentsWithoutInterestAllowed()) {
                    isTransactionInInstallmentsWithoutInterestAllowed = true;
                }

                if (productParameters.isTransactionInInstallmentsWithInterestAllowed()) {
                    isTransactionInInstallmentsWithInterestAllowed = true;
                }
            }
        }

        TextView txtAmount = view.findViewById(R.id.txtAmount);
        txtAmount.setText(FormatHelper.getBrazilianCurrencyFormat(amount));

        LinearLayout llOneInstallment = view.findViewById(R.id.llOneInstallment);
        llOneInstallment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Besides hiding the row below, the click itself is refused with a toast when the
                // mode is not allowed.
                if (!isTransactionInOneInstallmentAllowed) {
                    Toast.makeText(getActivity(), getString(R.string.ralvelio_a920_sdk_message_feature_not_available), Toast.LENGTH_SHORT).show();
                    return;
                }

                // INSTALLMENTS is set here because this path goes to processing without the
                // installments screen.
                bundle.putShort("INSTALLMENTS", (short) 1);
                bundle.putSerializable("PAYMENT_METHOD", PaymentMethod.CREDIT_ONE_INSTALLMENT);

                Fragment fragment = new TransactionPrivateLabelProcessingFragment();
                fragment.setArguments(bundle);

                replaceFragmentWithAnimation(fragmentManager, fragment, TAG);
            }
        });

        LinearLayout llInstallmentNoInterest = view.findViewById(R.id.llInstallmentNoInterest);
        llInstallmentNoInterest.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (!isTransactionInInstallmentsWithoutInterestAllowed) {
                    Toast.makeText(getActivity(), getString(R.string.ralvelio_a920_sdk_message_feature_not_available), Toast.LENGTH_SHORT).show();
                    return;
                }

                // No INSTALLMENTS is written on this path; the installments fragment adds it on
                // Continue, after this method is set.
                Fragment fragment = new TransactionPrivateLabelInstallmentsFragment();

                bundle.putSerializable("PAYMENT_METHOD", PaymentMethod.CREDIT_IN_INSTALLMENTS_WITHOUT_INTEREST);

                fragment.setArguments(bundle);

                replaceFragmentWithAnimation(fragmentManager, fragment, TAG);
            }
        });

        LinearLayout llInstallmentWithInterest = view.findViewById(R.id.llInstallmentWithInterest);
        llInstallmentWithInterest.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (!isTransactionInInstallmentsWithInterestAllowed) {
                    Toast.makeText(getActivity(), getString(R.string.ralvelio_a920_sdk_message_feature_not_available), Toast.LENGTH_SHORT).show();
                    return;
                }

                Fragment fragment = new TransactionPrivateLabelInstallmentsFragment();

                // Only the payment method differs from the no-interest path; both lead to the same
                // installments screen.
                bundle.putSerializable("PAYMENT_METHOD", PaymentMethod.CREDIT_IN_INSTALLMENTS_WITH_INTEREST);

                fragment.setArguments(bundle);
                replaceFragmentWithAnimation(fragmentManager, fragment, TAG);
            }
        });

        LinearLayout llPreAuthorization = view.findViewById(R.id.llPreAuthorization);
        llPreAuthorization.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Like the one-installment path, pre-authorization sends a fixed count of 1
                // straight to processing.
                bundle.putShort("INSTALLMENTS", (short) 1);
                bundle.putSerializable("PAYMENT_METHOD", PaymentMethod.PRE_AUTHORIZATION);

                Fragment fragment = new TransactionPrivateLabelProcessingFragment();
                fragment.setArguments(bundle);

                replaceFragmentWithAnimation(fragmentManager, fragment, TAG);
            }
        });

        // The pre-authorization option is always hidden.
        llPreAuthorization.setVisibility(View.GONE);

        // These checks run after the loop, so each row's visibility reflects the final ORed flags.
        if (!isTransactionInOneInstallmentAllowed) {
            llOneInstallment.setVisibility(View.GONE);
        }

        if (!isTransactionInInstallmentsWithoutInterestAllowed) {
            llInstallmentNoInterest.setVisibility(View.GONE);
        }

        if (!isTransactionInInstallmentsWithInterestAllowed) {
            llInstallmentWithInterest.setVisibility(View.GONE);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.ralvelio_a920_sdk_fragment_transaction_payment_method, container, false);
    }
}
