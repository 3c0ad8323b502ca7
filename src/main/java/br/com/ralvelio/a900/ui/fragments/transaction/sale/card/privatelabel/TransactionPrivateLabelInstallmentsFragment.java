/*
 * Lets the user key in an installment count of up to two digits on an on-screen keypad, shows it
 * with an "x" suffix, and recomputes a per-installment amount by dividing the bundle's "AMOUNT" by
 * that count. onActivityCreated checks that the view, fragment manager, arguments and activity
 * exist, and routes both the hardware back key and the toolbar back to popping the back stack. It
 * then sends every keypad click through onClick into numberClicked or backSpaceClicked, which
 * share the installments string. Continue parses that string as a short, writes it under
 * "INSTALLMENTS" into the same arguments bundle and replaces this screen with the processing
 * fragment.
 */
package br.com.ralvelio.a900.ui.fragments.transaction.sale.card.privatelabel;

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
import br.com.ralvelio.a900.ui.activities.RalvelioActivity;
import br.com.ralvelio.a900.ui.fragments.RalvelioFragment;
import br.com.ralvelio.a900.util.Utilities;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Handles a private label installments option within transaction fragments.
 */
public class TransactionPrivateLabelInstallmentsFragment extends RalvelioFragment implements View.OnClickListener {

    private static final String TAG = "PinbankPaxA920";

    private FragmentManager fragmentManager;

    private TextView txtInstallments;

    private Button btnOne;
    private Button btnTwo;
    private Button btnThree;
    private Button btnFour;
    private Button btnFive;
    private Button btnSix;
    private Button btnSeven;
    private Button btnEight;
    private Button btnNine;
    private Button btnZero;

    private LinearLayout llBackspace;

    private double amount;

    private String installments;

    private BigDecimal installmentAmount;

    private Bundle bundle;

    /**
     * Format a installment to a human readable form.
     *
     * @param installment The installment to be formatted.
     * @return The installment formatted.
     */
    private String formatInstallment(String installment) {

        // Only the empty string reaches padLeft with '0' and width 1; a count such as "12" skips
        // it and becomes "12x".
        if (installment.length() < 1) {
            installment = Utilities.STRINGS.padLeft(installment, '0', 1);
        }

        return installment + "x";
    }

    /**
     * Handles a backspace button click.
     */
    public void backSpaceClicked() {
        // Backspace on an empty count leaves it empty and still refreshes the display.
        if (installments.length() < 1) {
            installments = "";
        } else {
            installments = installments.substring(0, installments.length() - 1);

            try {
                // Dividing by the remaining digits gives two decimals with HALF_EVEN: amount 100.0
                // and "1" give 100.00. When the last digit is removed the string is empty,
                // BigDecimal rejects it, and the catch sets the amount to zero.
                installmentAmount = new BigDecimal(amount).divide(new BigDecimal(installments), 2, RoundingMode.HALF_EVEN);
            } catch (Throwable ignored) {
                installmentAmount = new BigDecimal(0);
            }
        }

        txtInstallments.setText(formatInstallment(installments));
    }

    /**
     * Appends the clicked digit (up to two digits), recalculates the installment amount and
     * displays the installment string.
     *
     * @param key The clicked button.
     */
    public void numberClicked(int key) {

        // A third digit is ignored, which caps the count at "99", a value Short.parseShort accepts
        // on Continue.
        if (installments.length() + 1 > 2) {
            return;
        }

        // The int is appended as text, so "1" then 2 gives "12". A leading zero is kept ("05"),
        // and parsing later turns it into 5.
        installments += key;

        txtInstallments.setText(formatInstallment(installments));

        try {
            // Example: amount 100.0 and "12" give 8.333…, rounded to 8.33. A count of "0" or "00"
            // makes divide throw, so the catch sets the amount to zero.
            installmentAmount = new BigDecimal(amount).divide(new BigDecimal(installments), 2, RoundingMode.HALF_EVEN);
        } catch (Throwable ignored) {
            installmentAmount = new BigDecimal(0);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        fragmentManager = getFragmentManager();

        final View view = getView();
        bundle = getArguments();

        // If any of these is null, a toast is shown and the method returns before installments is
        // initialised or any listener is attached.
        if (view == null || fragmentManager == null || bundle == null || getActivity() == null) {
            Toast.makeText(
                    getActivity(),
                    getString(R.string.ralvelio_a920_sdk_message_error_building_view),
                    Toast.LENGTH_SHORT
            ).show();

            return;
        }

        // The root view must be focusable and hold focus, or the key listener below never receives
        // the back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only ACTION_DOWN is handled, so one press pops the back stack once even though
                // an ACTION_UP follows.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {

                    fragmentManager.popBackStack();
                    return true;

                }

                return false;
            }
        });

        final TextView txtTitle = getActivity().findViewById(R.id.txtTitle);
        txtTitle.setText(getString(R.string.ralvelio_a920_sdk_label_installments));
        getRalvelioActivity().enableBack(new RalvelioActivity.MainActivityListener() {

            @Override
            public void handle() {
                fragmentManager.popBackStack();
            }
        });

        // Bundle.getDouble returns 0.0 when "AMOUNT" is absent.
        amount = bundle.getDouble("AMOUNT");
        // Starts with an empty count each time the view is built, so returning to this screen
        // clears earlier input.
        installments = "";

        Button btnContinue = view.findViewById(R.id.btnContinue);
        txtInstallments = view.findViewById(R.id.txtInstallments);

        btnOne = view.findViewById(R.id.btnOne);
        btnTwo = view.findViewById(R.id.btnTwo);
        btnThree = view.findViewById(R.id.btnThree);
        btnFour = view.findViewById(R.id.btnFour);
        btnFive = view.findViewById(R.id.btnFive);
        btnSix = view.findViewById(R.id.btnSix);
        btnSeven = view.findViewById(R.id.btnSeven);
        btnEight = view.findViewById(R.id.btnEight);
        btnNine = view.findViewById(R.id.btnNine);
        btnZero = view.findViewById(R.id.btnZero);
        llBackspace = view.findViewById(R.id.llBackspace);

        btnOne.setOnClickListener(this);
        btnTwo.setOnClickListener(this);
        btnThree.setOnClickListener(this);
        btnFour.setOnClickListener(this);
        btnFive.setOnClickListener(this);
        btnSix.setOnClickListener(this);
        btnSeven.setOnClickListener(this);
        btnEight.setOnClickListener(this);
        btnNine.setOnClickListener(this);
        btnZero.setOnClickListener(this);
        llBackspace.setOnClickListener(this);

        txtInstallments.setText(formatInstallment(installments));

        btnContinue.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Continue with nothing typed sends 0 installments, not an error.
                if (Utilities.STRINGS.isNullOrEmpty(installments)) {
                    installments = "0";
                }

                short parsedInstallments = Short.parseShort(installments);

                // The same bundle from the previous screen is extended, so "AMOUNT" and
                // "PAYMENT_METHOD" travel on to processing with the count.
                bundle.putShort("INSTALLMENTS", parsedInstallments);

                Fragment fragment = new TransactionPrivateLabelProcessingFragment();
                fragment.setArguments(bundle);

                replaceFragmentWithAnimation(fragmentManager, fragment, TAG);
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(View v) {

        // Buttons are matched by identity against the stored fields, so only the ten digit buttons
        // produce a key.
        int key;

        if (v == btnOne) {
            key = 1;
        } else if (v == btnTwo) {
            key = 2;
        } else if (v == btnThree) {
            key = 3;
        } else if (v == btnFour) {
            key = 4;
        } else if (v == btnFive) {
            key = 5;
        } else if (v == btnSix) {
            key = 6;
        } else if (v == btnSeven) {
            key = 7;
        } else if (v == btnEight) {
            key = 8;
        } else if (v == btnNine) {
            key = 9;
        } else if (v == btnZero) {
            key = 0;
        } else {
            // Any other view is ignored, and backspace returns here so it never reaches
            // numberClicked.
            if (v == llBackspace) {
                backSpaceClicked();
            }

            return;
        }

        numberClicked(key);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.ralvelio_a920_sdk_fragment_transaction_installments, container, false);
    }
}
