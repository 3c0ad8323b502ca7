/*
 * Collects a string of digits on an on-screen keypad and hands it on to card processing.
 * onActivityCreated wires the ten digit buttons and the backspace area to onClick. onClick maps
 * the clicked view to a digit and routes it to numberClicked or backSpaceClicked, and both edit
 * strExtraData and mirror it into txtExtraData. The length cap comes from an ExtraData layout in
 * the arguments, or defaults to 10. Continue adds the typed text to the same arguments bundle and
 * replaces this screen with TransactionCardProcessingFragment, while the back key and the
 * activity's back action both pop the back stack.
 */
package br.com.ralvelio.a900.ui.fragments.transaction.sale.card.general;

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
import br.com.ralvelio.a900.internal.models.ExtraData;
import br.com.ralvelio.a900.ui.activities.RalvelioActivity;
import br.com.ralvelio.a900.ui.fragments.RalvelioFragment;

public class TransactionCardExtraDataFragment extends RalvelioFragment implements View.OnClickListener {

    private static final String TAG = "PinbankPaxA920";
    
    /**
     * Arguments received from the previous screen; the same object is extended and passed forward
     * on Continue.
     */
    private Bundle bundle;
    /**
     * Null until onActivityCreated sets it to "", so the keypad handlers must not run before that.
     */
    private String strExtraData;
    /**
     * Stays 0 until the end of onActivityCreated, and with 0 every digit is rejected by
     * numberClicked.
     */
    private int extraDataMaxLength;

    private Button btnOne, btnTwo, btnThree, btnFour, btnFive,
            btnSix, btnSeven, btnEight, btnNine, btnZero;
    private TextView txtExtraData;
    private LinearLayout llBackspace;

    private FragmentManager fragmentManager;

    public void backSpaceClicked() {
        // An empty string stays empty; otherwise the last character is dropped, e.g. "123" becomes
        // "12".
        strExtraData = (strExtraData.length() < 1) ? "" : strExtraData.substring(0, strExtraData.length() - 1);
        txtExtraData.setText(strExtraData);
    }

    public void numberClicked(int number) {
        // With a cap of 10 and ten digits already typed, 11 <= 10 fails and the digit is ignored.
        if (strExtraData.length() + 1 <= extraDataMaxLength) {
            // String concatenation appends the int's decimal text, so 7 adds "7".
            strExtraData += number;
            txtExtraData.setText(strExtraData);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final View view = getView();
        fragmentManager = getFragmentManager();
        bundle = getArguments();

        // If any of these is missing, a toast is shown and setup stops, leaving the keypad
        // unwired.
        if(view == null || fragmentManager == null || getActivity() == null || bundle == null) {
            Toast.makeText(getActivity(), getString(R.string.ralvelio_a920_sdk_message_error_building_view), Toast.LENGTH_SHORT).show();
            return;
        }

        // The root view must be focusable and focused for the key listener below to receive the
        // hardware back key.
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

        getRalvelioActivity().enableBack(new RalvelioActivity.MainActivityListener() {
            @Override
            public void handle() {
                fragmentManager.popBackStack();
            }
        });

        // Typed text restarts empty each time the view is built.
        strExtraData = "";

        Button btnContinue = view.findViewById(R.id.btnContinue);
        txtExtraData = view.findViewById(R.id.txtExtraData);
        TextView txtLabelExtraData =view.findViewById(R.id.txtLabelExtraData);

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

        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = new TransactionCardProcessingFragment();
                // Because the received bundle is reused, the processing screen gets every earlier
                // argument plus EXTRA_DATA; pressing Continue with nothing typed sends an empty
                // string.
                bundle.putString("EXTRA_DATA", strExtraData);
                fragment.setArguments(bundle);

                replaceFragmentWithAnimation(fragmentManager, fragment, TAG);
            }
        });
        
        TextView txtTitle = getActivity().findViewById(R.id.txtTitle);
        ExtraData extraDataLayout = (ExtraData) bundle.getSerializable("EXTRA_DATA_LAYOUT");

        if(extraDataLayout != null) {
            txtTitle.setText(extraDataLayout.getTitle());
            txtLabelExtraData.setText(extraDataLayout.getSubtitle());

            // A field size of zero or less falls back to 10; e.g. a field size of 6 allows six
            // digits.
            extraDataMaxLength = (extraDataLayout.getFieldSize() > 0)
                    ? extraDataLayout.getFieldSize()
                    : 10;
        } else {
            // Without a layout, the subtitle label keeps the text from the inflated layout.
            txtTitle.setText(getString(R.string.ralvelio_a920_sdk_label_extra_data));

            extraDataMaxLength = 10;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ralvelio_a920_sdk_fragment_transaction_extra_data, container, false);
    }

    @Override
    public void onClick(View v) {
        // Stays null for any view not matched below, so such clicks do nothing.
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
