/*
 * Builds a vertical list of three full-width buttons in code, one per withdrawal method. It routes
 * the chosen one to the next screen with the arguments bundle it received. Back, by key or
 * toolbar, closes the hosting activity and reports a user cancellation to the callback held by
 * TransactionProvider. onCreateView must return a LinearLayout, because onActivityCreated casts
 * the root view to it before adding the buttons.
 */
package br.com.ralvelio.a900.ui.fragments.transaction.withdrawal;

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
import br.com.ralvelio.a900.enums.PaymentMethod;
import br.com.ralvelio.a900.providers.TransactionProvider;
import br.com.ralvelio.a900.ui.activities.RalvelioActivity;
import br.com.ralvelio.a900.ui.drawable.ButtonPrimary;
import br.com.ralvelio.a900.ui.fragments.RalvelioFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.TransactionAmountFragment;

/**
 * First screen of a withdrawal: the operator chooses a card withdrawal, a mobile number withdrawal (both go on to the
 * amount screen) or a Banco24Horas (TecBan) QR code withdrawal.
 */
public class WithdrawalTypeFragment extends RalvelioFragment {

    private static final String TAG = "PinbankPaxA920";

    private FragmentManager fragmentManager;
    private FragmentActivity fragmentActivity;
    private Bundle bundle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final LinearLayout layout = new LinearLayout(inflater.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        // 16 dp turned into pixels with the screen density, so on a density of 1.5 the padding is
        // 24 px on each side.
        final int padding = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        return layout;
    }

    /**
     * Ends the whole flow rather than popping the back stack: the activity is finished first, then
     * the callback, if one is registered, gets OPERATION_CANCELLED_BY_USER with no extra data.
     */
    private void back() {
        fragmentActivity.finish();
        TransactionCallback callback = TransactionProvider.getInstance().getCallback();
        if (callback != null) {
            callback.onError(br.com.ralvelio.a900.enums.Error.OPERATION_CANCELLED_BY_USER, null);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View view = getView();
        fragmentManager = getFragmentManager();
        fragmentActivity = getActivity();
        bundle = getArguments();

        // Any missing piece shows a toast and returns before listeners or buttons are set up,
        // leaving an empty screen.
        if (view == null || fragmentManager == null || fragmentActivity == null || bundle == null) {
            Toast.makeText(getActivity(), getString(R.string.ralvelio_a920_sdk_message_error_building_view), Toast.LENGTH_SHORT).show();
            return;
        }

        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Handles ACTION_DOWN only and consumes it, so one key press cancels once.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    back();
                    return true;
                }
                return false;
            }
        });

        TextView txtTitle = fragmentActivity.findViewById(R.id.txtTitle);
        txtTitle.setText(getString(R.string.ralvelio_a920_sdk_label_select_the_operation));

        getRalvelioActivity().enableBack(new RalvelioActivity.MainActivityListener() {
            @Override
            public void handle() {
                back();
            }
        });

        // Button order here is the order on screen, top to bottom.
        addButton((LinearLayout) view, getString(R.string.ralvelio_a920_sdk_layout_card_withdrawal), PaymentMethod.CARD_WITHDRAWAL);
        addButton((LinearLayout) view, getString(R.string.ralvelio_a920_sdk_layout_mobile_withdrawal), PaymentMethod.MOBILE_NUMBER_WITHDRAWAL);
        addButton((LinearLayout) view, getString(R.string.ralvelio_a920_sdk_label_tecban_withdrawal), PaymentMethod.TECBAN_WITHDRAWAL);
    }

    private void addButton(LinearLayout layout, String text, final PaymentMethod paymentMethod) {
        final Button button = new Button(fragmentActivity);
        button.setText(text);
        button.setBackground(ButtonPrimary.buildDrawable(fragmentActivity));
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 12 dp gap below each button, scaled with density like the padding.
        params.bottomMargin = (int) (12 * getResources().getDisplayMetrics().density);
        layout.addView(button, params);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment;

                // The QR code path passes the bundle unchanged; card and mobile withdrawals add
                // PAYMENT_METHOD and INSTALLMENTS fixed at 1 before the amount screen.
                if (paymentMethod == PaymentMethod.TECBAN_WITHDRAWAL) {
                    fragment = new TransactionTecbanWithdrawalQrCodeProcessingFragment();
                } else {
                    // All three buttons share one bundle, so these keys are overwritten if the
                    // user returns and picks again.
                    bundle.putSerializable("PAYMENT_METHOD", paymentMethod);
                    bundle.putShort("INSTALLMENTS", (short) 1);
                    fragment = new TransactionAmountFragment();
                }

                fragment.setArguments(bundle);
                replaceFragmentWithAnimation(fragmentManager, fragment, TAG);
            }
        });
    }
}
