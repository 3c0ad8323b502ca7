/*
 * Collects a numeric token typed on an on-screen keypad and shows it masked with one asterisk per
 * digit. It then passes the token in the screen's arguments to the processing screen.
 * onActivityCreated binds the views and listeners, then clears the token. Each keypad press goes
 * through onClick, which edits the token only through updateToken, so the field and its masked
 * display always match. Back, by key or toolbar, pops the back stack instead of cancelling the
 * whole transaction.
 */
package br.com.ralvelio.a900.ui.fragments.transaction.sale.digitalaccount;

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
import br.com.ralvelio.a900.ui.activities.RalvelioActivity;
import br.com.ralvelio.a900.ui.fragments.RalvelioFragment;

/**
 * Asks the token the customer received on the digital account channel chosen, then goes on to the digital account
 * transaction. Uses the numeric keypad layout of the mobile number screen.
 */
public class TransactionDigitalAccountTokenFragment extends RalvelioFragment
        implements View.OnClickListener {

    private static final String TAG = "PinbankPaxA920";

    /**
     * Upper bound on digits: once eight are typed, further digit presses are ignored, while
     * backspace still works.
     */
    private static final int MAX_TOKEN_LENGTH = 8;

    /**
     * Plain digits, null until onActivityCreated calls updateToken(""). onClick and the continue
     * button read its length, so they rely on that first call.
     */
    private String token;
    private TextView txtToken;

    private Button btnOne, btnTwo, btnThree, btnFour, btnFive;
    private Button btnSix, btnSeven, btnEight, btnNine, btnZero;
    private LinearLayout llBackspace;

    private FragmentManager fragmentManager;
    private Bundle bundle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ralvelio_a920_sdk_fragment_transaction_digitalaccount_cellphone_number,
                container, false);
    }

    /**
     * Modal notice whose only button closes it; the user stays on this screen to keep typing.
     */
    private void showAlertDialog(String message) {
        new AlertDialog.Builder(getActivity())
                .setTitle(getResources().getString(R.string.ralvelio_a920_sdk_label_alert))
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).show();
    }

    /**
     * Sole writer of token: stores the value and redraws the field as asterisks, so "4071" is
     * shown as "****" and the digits never reach the screen.
     */
    private void updateToken(String value) {
        token = value;
        StringBuilder masked = new StringBuilder();
        for (int i = 0; i < token.length(); i++) {
            masked.append('*');
        }
        txtToken.setText(masked.toString());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = getView();
        fragmentManager = getFragmentManager();
        bundle = getArguments();

        // If any of these is missing, all wiring is skipped and only a toast is shown, leaving the
        // keypad without listeners.
        if (view != null && fragmentManager != null && bundle != null && getActivity() != null) {
            // Focus in touch mode lets this view receive the hardware back key through the
            // listener below.
            view.setFocusableInTouchMode(true);
            view.requestFocus();
            view.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only ACTION_DOWN is handled, so one press pops once; returning true keeps
                    // the activity from also processing it.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                        fragmentManager.popBackStack();
                        return true;
                    }
                    return false;
                }
            });

            TextView txtTitle = (TextView) getActivity().findViewById(R.id.txtTitle);
            txtTitle.setText("Token");

            getRalvelioActivity().enableBack(new RalvelioActivity.MainActivityListener() {
                @Override
                public void handle() {
                    fragmentManager.popBackStack();
                }
            });

            Button btnContinue = (Button) view.findViewById(R.id.btnContinue);
            txtToken = (TextView) view.findViewById(R.id.txtInstallments);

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
            llBackspace = (LinearLayout) view.findViewById(R.id.llBackspace);
            llBackspace.setOnClickListener(this);

            // Must follow the txtToken lookup, because updateToken writes to that view; it also
            // gives token its first non-null value.
            updateToken("");

            btnContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty token shows the alert and stays here; nothing is sent on.
                    if (token.isEmpty()) {
                        showAlertDialog(getString(R.string.ralvelio_a920_sdk_internal_error_empty_token));
                    } else {
                        Fragment newFragment = new TransactionDigitalAccountProcessingFragment();
                        // The received arguments bundle is changed in place and handed on, so
                        // everything earlier screens put in it travels with the token.
                        bundle.putString("TOKEN", token);
                        newFragment.setArguments(bundle);
                        replaceFragmentWithAnimation(fragmentManager, newFragment, TAG);
                    }
                }
            });

        } else {
            Toast.makeText(getActivity(), getString(R.string.ralvelio_a920_sdk_message_error_building_view), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View view) {
        // -1 marks a press that is not a digit; 0 is a real digit, which is why the check below is
        // newVal >= 0.
        int newVal = -1;
        if (view == btnOne) {
            newVal = 1;
        } else if (view == btnTwo) {
            newVal = 2;
        } else if (view == btnThree) {
            newVal = 3;
        } else if (view == btnFour) {
            newVal = 4;
        } else if (view == btnFive) {
            newVal = 5;
        } else if (view == btnSix) {
            newVal = 6;
        } else if (view == btnSeven) {
            newVal = 7;
        } else if (view == btnEight) {
            newVal = 8;
        } else if (view == btnNine) {
            newVal = 9;
        } else if (view == btnZero) {
            newVal = 0;
        } else if (view == llBackspace && !token.isEmpty()) {
            updateToken(token.substring(0, token.length() - 1));
        }

        // Example: with token "1234567" a press on 9 gives "12345679"; a further press is dropped
        // because the length is already 8.
        if (newVal >= 0 && token.length() < MAX_TOKEN_LENGTH) {
            updateToken(token + newVal);
        }
    }
}
