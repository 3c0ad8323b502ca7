/*
 * Shows the operation-type menu for a sale. It displays the amount from the arguments bundle and
 * offers five choices: credit, debit, digital account, Pinsafe and Pix. Each choice hands the same
 * bundle on to the next fragment in the flow. onActivityCreated reads the bundle flags and works
 * out whether credit and debit are allowed, using either the card's product parameter list
 * (private label) or the stored payment-method parameters; it then wires the click handlers. Back,
 * from the hardware key or the activity's back control, either ends the whole activity with a
 * cancellation error or pops one back-stack entry.
 */
package br.com.ralvelio.a900.ui.fragments.transaction;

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

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import br.com.ralvelio.a900.R;
import br.com.ralvelio.a900.callbacks.TransactionCallback;
import br.com.ralvelio.a900.enums.PaymentMethod;
import br.com.ralvelio.a900.enums.ProductType;
import br.com.ralvelio.a900.enums.TransactionParameterFeature;
import br.com.ralvelio.a900.helpers.FormatHelper;
import br.com.ralvelio.a900.internal.dataaccess.entities.ProductParametersEntity;
import br.com.ralvelio.a900.internal.helpers.ExtraDataHelper;
import br.com.ralvelio.a900.internal.helpers.TransactionParametersHelper;
import br.com.ralvelio.a900.internal.models.ExtraData;
import br.com.ralvelio.a900.internal.models.TransactionParameters;
import br.com.ralvelio.a900.internal.singletons.ParametersSingleton;
import br.com.ralvelio.a900.providers.TransactionProvider;
import br.com.ralvelio.a900.ui.activities.RalvelioActivity;
import br.com.ralvelio.a900.ui.drawable.ButtonPrimary;
import br.com.ralvelio.a900.ui.fragments.RalvelioFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.sale.card.general.TransactionCardExtraDataFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.sale.card.general.TransactionCardPaymentMethodFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.sale.card.general.TransactionCardProcessingFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.sale.card.privatelabel.TransactionPrivateLabelPaymentMethodFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.sale.card.privatelabel.TransactionPrivateLabelProcessingFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.sale.digitalaccount.TransactionDigitalAccountCellphoneNumberFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.sale.digitalaccount.TransactionDigitalAccountExtraDataFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.sale.pinsafe.TransactionPinsafePaymentMethodFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.sale.pix.TransactionPixProcessingFragment;

import java.util.ArrayList;

/**
 * Holds state that onActivityCreated reads once and the click handlers and back() use later, so
 * the handlers see the values as they were when the view was built.
 */
public class TransactionOperationTypeFragment extends RalvelioFragment {

    private static final String TAG = "PinbankPaxA920";

    /**
     * From CARD_READ_FROM_MENU; it changes what back() does and hides every option except credit
     * and debit.
     */
    private boolean cardReadFromMenu;
    /**
     * Used only together with cardReadFromMenu, to decide whether back() closes the activity or
     * just pops the back stack.
     */
    private boolean externalAmountReceived;
    
    private FragmentManager fragmentManager;
    private FragmentActivity fragmentActivity;
    /**
     * From AMOUNT; if the key is absent it is 0.0. It is shown formatted and compared against the
     * debit limits.
     */
    private double amount;
    /**
     * Both permission flags start false and only onActivityCreated sets them to true. If neither
     * parameter source grants them, the credit and debit buttons only show the not-allowed toast.
     */
    private boolean isCreditAllowed;
    private boolean isDebitAllowed;
    private boolean privateLabel;
    /**
     * The arguments bundle. The debit and digital-account handlers write extra keys into it, and
     * the same instance is then set as the next fragment's arguments, so those keys travel
     * forward.
     */
    private Bundle bundle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ralvelio_a920_sdk_fragment_transaction_operation_type, container, false);
    }

    /**
     * If the amount came from outside and the card was not read from the menu, the activity
     * finishes and the registered callback, if any, receives OPERATION_CANCELLED_BY_USER with no
     * message. Any other combination, for example cardReadFromMenu true, pops one back-stack entry
     * instead.
     */
    private void back() {

        if (externalAmountReceived && !cardReadFromMenu) {
            fragmentActivity.finish();
            TransactionCallback callback = TransactionProvider.getInstance().getCallback();
            if (callback != null) {
                callback.onError(br.com.ralvelio.a900.enums.Error.OPERATION_CANCELLED_BY_USER, null);
            }
        } else {
            fragmentManager.popBackStack();
        }

    }

    /**
     * Shows a modal alert with the SDK alert title and a single OK button that only dismisses it,
     * so the user stays on this menu and can pick another option.
     */
    private void showAlertDialog(String message) {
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

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View view = getView();
        fragmentManager = getFragmentManager();
        fragmentActivity = getActivity();
        bundle = getArguments();

        // If the view, the fragment manager, the activity or the arguments are missing, a toast is
        // shown and setup stops before any listener is wired, leaving the buttons inert.
        if (view == null || fragmentManager == null || getActivity() == null || bundle == null) {
            Toast.makeText(getActivity(), getString(R.string.ralvelio_a920_sdk_message_error_building_view), Toast.LENGTH_SHORT).show();
            return;
        }

        // Missing boolean flags read as false, so without extras the screen behaves as a normal
        // sale whose card was not read from the menu.
        cardReadFromMenu = bundle.getBoolean("CARD_READ_FROM_MENU", false);
        amount = bundle.getDouble("AMOUNT");
        externalAmountReceived = bundle.getBoolean("EXTERNAL_AMOUNT_RECEIVED", false);
        privateLabel = bundle.getBoolean("IS_PRIVATE_LABEL", false);

        view.setBackgroundColor(getResources().getColor(R.color.ralvelio_a920_sdk_translucent_background_color));
        // The root view must be focusable and hold focus, or the key listener below never receives
        // the BACK key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is handled, so one press runs back() once rather than again on
                // ACTION_UP. Returning true consumes the event.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    back();
                    return true;
                }
                return false;
            }
        });

        // The title view is looked up in the hosting activity's layout, not in this fragment's
        // view.
        TextView txtTitle = (TextView) getActivity().findViewById(R.id.txtTitle);
        txtTitle.setText(getString(R.string.ralvelio_a920_sdk_label_operation_type));

        TextView txtAmount = (TextView) view.findViewById(R.id.txtAmount);
        txtAmount.setText(FormatHelper.getBrazilianCurrencyFormat(amount));

        getRalvelioActivity().enableBack(new RalvelioActivity.MainActivityListener() {
            @Override
            public void handle() {
                back();
            }
        });

        // For private label, each product parameter entry whose type equals the CREDIT or DEBIT
        // value sets the matching flag, and other types are ignored. An empty list leaves both
        // false. A null list shows the card-parameters error toast and stops setup before any
        // button is wired.
        if (privateLabel) {
            ArrayList<ProductParametersEntity> productParametersList = bundle.getParcelableArrayList("PRODUCT_PARAMETERS_LIST");
            if (productParametersList == null) {
                Toast.makeText(getActivity(), getString(R.string.ralvelio_a920_sdk_internal_error_error_reading_card_parameters), Toast.LENGTH_SHORT).show();
                return;
            }
            for (ProductParametersEntity productParameters : productParametersList) {
                if (productParameters.getProductType() == ProductType.CREDIT.value) {
                    isCreditAllowed = true;
                } else if (productParameters.getProductType() == ProductType.DEBIT.value) {
                    isDebitAllowed = true;
                }
            }
        } else {
            // Otherwise, credit is allowed if any of the three credit modes is enabled, and debit
            // follows the debit flag. If no payment-method parameters exist, both stay false.
            if (ParametersSingleton.getInstance().getPaymentMethodParameters(getContext()) != null) {
                if (ParametersSingleton.getInstance().getPaymentMethodParameters(getContext()).isCreditOneInstallmentAllowed()
                        || ParametersSingleton.getInstance().getPaymentMethodParameters(getContext()).isCreditInInstallmentsWithoutInterestAllowed()
                        || ParametersSingleton.getInstance().getPaymentMethodParameters(getContext()).isCreditInInstallmentsWithInterestAllowed()) {
                    isCreditAllowed = true;
                }
                if (ParametersSingleton.getInstance().getPaymentMethodParameters(getContext()).isDebitAllowed()) {
                    isDebitAllowed = true;
                }
            }
        }

        LinearLayout llCredit = (LinearLayout) view.findViewById(R.id.llCredit);
        llCredit.setBackground(ButtonPrimary.buildDrawable(fragmentActivity));
        llCredit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A disallowed credit choice only shows the toast; no navigation happens.
                if (!isCreditAllowed) {
                    Toast.makeText(fragmentActivity, getString(R.string.ralvelio_a920_sdk_message_error_transaction_not_allowed_for_the_card_bin), Toast.LENGTH_SHORT).show();
                    return;
                }

                Fragment fragment;

                // Credit leaves the bundle unchanged and opens the private-label or the general
                // payment-method screen, depending on the IS_PRIVATE_LABEL flag.
                if (privateLabel) {
                    fragment = new TransactionPrivateLabelPaymentMethodFragment();
                } else {
                    fragment = new TransactionCardPaymentMethodFragment();
                }

                fragment.setArguments(bundle);
                replaceFragmentWithAnimation(fragmentManager, fragment, TAG);

            }
        });

        LinearLayout llDebit = (LinearLayout) view.findViewById(R.id.llDebit);
        llDebit.setBackground(ButtonPrimary.buildDrawable(fragmentActivity));
        llDebit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (!isDebitAllowed) {
                    Toast.makeText(fragmentActivity, getString(R.string.ralvelio_a920_sdk_message_error_transaction_not_allowed_for_the_card_bin), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Debit limits come from the transaction parameters stored for the DEBIT feature.
                TransactionParameters transactionParameters = TransactionParametersHelper.getByFeature(getContext(), TransactionParameterFeature.fromValue(PaymentMethod.DEBIT.value));

                // A limit of zero means that side is not checked. For example, a maximum of 1000.0
                // with an amount of 1500.0 shows the maximum alert, while a maximum of 0 lets any
                // amount through.
                if (transactionParameters.getMaximumAmount() != 0 && amount > transactionParameters.getMaximumAmount()) {
                    showAlertDialog(getString(R.string.ralvelio_a920_sdk_message_error_amount_maximum));
                    return;
                }

                // With a minimum of 5.0 and an amount of 2.0, the minimum alert is shown and the
                // flow stays here.
                if (transactionParameters.getMinimumAmount() != 0 && amount < transactionParameters.getMinimumAmount()) {
                    showAlertDialog(getString(R.string.ralvelio_a920_sdk_message_error_amount_minimum));
                    return;
                }

                // Debit is always a single installment. Both keys are written before the next
                // fragment is chosen, so every debit path receives them.
                bundle.putShort("INSTALLMENTS", (short) 1);
                bundle.putSerializable("PAYMENT_METHOD", PaymentMethod.DEBIT);

                Fragment fragment;

                // Private label goes straight to processing. The general card path first opens the
                // extra-data screen, carrying EXTRA_DATA_LAYOUT, when the general parameters ask
                // for extra data to be sent.
                if (privateLabel) {
                    fragment = new TransactionPrivateLabelProcessingFragment();
                } else {
                    if (!ParametersSingleton.getInstance().getGeneralParameters(getContext()).isSendExtraData()) {
                        fragment = new TransactionCardProcessingFragment();
                    } else {
                        ExtraData extraData = ExtraDataHelper.getExtraData(getContext());
                        bundle.putSerializable("EXTRA_DATA_LAYOUT", extraData);
                        fragment = new TransactionCardExtraDataFragment();
                    }
                }

                fragment.setArguments(bundle);
                replaceFragmentWithAnimation(fragmentManager, fragment, TAG);

            }
        });

        LinearLayout llDigitalAccount = (LinearLayout) view.findViewById(R.id.llDigitalAccount);
        llDigitalAccount.setBackground(ButtonPrimary.buildDrawable(fragmentActivity));
        llDigitalAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The option is blocked only when payment-method parameters exist and disallow
                // mobile number and token; with no parameters at all, the flow continues.
                if (ParametersSingleton.getInstance().getPaymentMethodParameters(getContext()) != null
                        && !ParametersSingleton.getInstance().getPaymentMethodParameters(getContext()).isMobileNumberAndTokenAllowed()) {
                    Toast.makeText(fragmentActivity, getString(R.string.ralvelio_a920_sdk_message_feature_not_available), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Like debit, this fixes one installment and sets the payment method in the shared
                // bundle.
                bundle.putShort("INSTALLMENTS", (short) 1);
                bundle.putSerializable("PAYMENT_METHOD", PaymentMethod.MOBILE_NUMBER_AND_TOKEN);

                Fragment fragment;

                // The same extra-data setting decides whether the cellphone-number screen or the
                // extra-data screen comes next.
                if (!ParametersSingleton.getInstance().getGeneralParameters(getContext()).isSendExtraData()) {
                    fragment = new TransactionDigitalAccountCellphoneNumberFragment();
                } else {
                    ExtraData extraData = ExtraDataHelper.getExtraData(getContext());
                    bundle.putSerializable("EXTRA_DATA_LAYOUT", extraData);
                    fragment = new TransactionDigitalAccountExtraDataFragment();
                }

                fragment.setArguments(bundle);
                replaceFragmentWithAnimation(fragmentManager, fragment, TAG);
            }
        });

        LinearLayout llPinsafe = (LinearLayout) view.findViewById(R.id.llPinsafe);
        llPinsafe.setBackground(ButtonPrimary.buildDrawable(fragmentActivity));
        llPinsafe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Pinsafe is gated by the QR-code flag in the general parameters. If those
                // parameters are null, the choice goes through.
                if (ParametersSingleton.getInstance().getGeneralParameters(getContext()) != null
                        && !ParametersSingleton.getInstance().getGeneralParameters(getContext()).isQrcodeTransactionAllowed()) {
                    Toast.makeText(fragmentActivity, getString(R.string.ralvelio_a920_sdk_message_feature_not_available), Toast.LENGTH_SHORT).show();
                    return;
                }

                Fragment fragment = new TransactionPinsafePaymentMethodFragment();
                fragment.setArguments(bundle);
                replaceFragmentWithAnimation(fragmentManager, fragment, TAG);
            }
        });

        LinearLayout llPix = (LinearLayout) view.findViewById(R.id.llPix);
        llPix.setBackground(ButtonPrimary.buildDrawable(fragmentActivity));
        llPix.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pix has no permission check and opens processing with the bundle exactly as
                // received.
                Fragment fragment = new TransactionPixProcessingFragment();
                fragment.setArguments(bundle);
                replaceFragmentWithAnimation(fragmentManager, fragment, TAG);
            }
        });

        if (cardReadFromMenu) {
            // Leitura do cartão feita pelo menu: apenas crédito e débito ficam visíveis.
            llDigitalAccount.setVisibility(View.GONE);
            llPinsafe.setVisibility(View.GONE);
            llPix.setVisibility(View.GONE);
        }

    }

}
