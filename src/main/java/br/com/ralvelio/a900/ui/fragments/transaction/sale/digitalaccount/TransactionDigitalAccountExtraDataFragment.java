/*
 * Collects a digits-only extra-data value on an on-screen keypad and then moves on to
 * mobile-number entry. The title, the field label and the length cap come from an optional
 * ExtraData layout in the arguments Bundle. When there is no layout, a default title and a
 * 10-digit cap apply. onClick routes digit and backspace presses to numberClicked and
 * backSpaceClicked, which edit strExtraData and mirror it on screen. Continue stores the value
 * under EXTRA_DATA in the same Bundle and passes that Bundle to
 * TransactionDigitalAccountCellphoneNumberFragment.
 */
package br.com.ralvelio.a900.ui.fragments.transaction.sale.digitalaccount;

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

public class TransactionDigitalAccountExtraDataFragment extends RalvelioFragment implements View.OnClickListener {

    private static final String TAG = "PinbankPaxA920";

    private TextView txtExtraData;

    private String strExtraData;
    /**
     * Maximum number of digits accepted. It is set at the end of onActivityCreated from the
     * layout's field size, and falls back to 10.
     */
    private int extraDataMaxLength;

    private Button btnOne, btnTwo, btnThree, btnFour, btnFive;
    private Button btnSix, btnSeven, btnEight, btnNine, btnZero;
    private LinearLayout llBackspace;

    private FragmentManager fragmentManager;
    private Bundle bundle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ralvelio_a920_sdk_fragment_transaction_extra_data, container, false);
    }

    public void backSpaceClicked() {
        // Avoids substring(0, -1) on an empty value, so backspace on an empty field leaves it
        // empty.
        if (strExtraData.length() < 1) {
            strExtraData = "";
        } else {
            strExtraData = strExtraData.substring(0, strExtraData.length() - 1);
        }
        txtExtraData.setText(strExtraData);
    }

    public void numberClicked(int number) {
        // Example: with a cap of 4 and "1234" entered, pressing 7 changes nothing. With "123", it
        // gives "1234".
        if (strExtraData.length() + 1 <= extraDataMaxLength) {
            strExtraData += number;
            txtExtraData.setText(strExtraData);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = getView();
        fragmentManager = getFragmentManager();
        bundle = getArguments();

        // The arguments Bundle is required here, because both Continue and the title setup read or
        // write it. Without the Bundle, view, manager or activity, only a toast is shown.
        if (view != null && fragmentManager != null && getActivity() != null && bundle != null) {
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            // Consumes only the key-down of Back and pops the back stack. The focus calls just
            // before this let the view receive the key at all.
            getView().setOnKeyListener(new View.OnKeyListener() {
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

            // Starts empty, so the keypad methods need onActivityCreated to have run first.
            strExtraData = "";

            //COMPONENTS
            Button btnContinue = (Button) view.findViewById(R.id.btnContinue);
            txtExtraData = (TextView) view.findViewById(R.id.txtExtraData);

            TextView txtLabelExtraData = (TextView) view.findViewById(R.id.txtLabelExtraData);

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

            // There is no minimum length here, so an empty string can be passed on as EXTRA_DATA.
            btnContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Fragment newFragment = new TransactionDigitalAccountCellphoneNumberFragment();
                    // Adds to the received arguments Bundle instead of a new one, so the keys from
                    // earlier steps reach the phone-number step and the steps after it.
                    bundle.putString("EXTRA_DATA", strExtraData);
                    newFragment.setArguments(bundle);

                    replaceFragmentWithAnimation(fragmentManager, newFragment, TAG);
                }
            });

            //SET TITLES

            TextView txtTitle = (TextView) getActivity().findViewById(R.id.txtTitle);

            // With no layout, the default title is shown, the label keeps its layout text, and the
            // cap is 10. With a layout, its title and subtitle are used, and its field size sets
            // the cap.
            ExtraData extraDataLayout = (ExtraData) bundle.getSerializable("EXTRA_DATA_LAYOUT");
            if (extraDataLayout == null) {
                extraDataMaxLength = 10;
                txtTitle.setText(getString(R.string.ralvelio_a920_sdk_label_extra_data));
            } else {
                txtTitle.setText(extraDataLayout.getTitle());
                txtLabelExtraData.setText(extraDataLayout.getSubtitle());
                // A field size of 0 or less falls back to the 10-digit cap, so the keypad never
                // becomes unusable. For example, a field size of 0 gives 10, and 6 gives 6.
                if (extraDataLayout.getFieldSize() > 0) {
                    extraDataMaxLength = extraDataLayout.getFieldSize();
                } else {
                    extraDataMaxLength = 10;
                }
            }

        } else {
            Toast.makeText(getActivity(), getString(R.string.ralvelio_a920_sdk_message_error_building_view), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View view) {
        // -1 means no digit was pressed. Backspace and unrecognised views keep it, so only real
        // digit buttons reach numberClicked.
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
        } else if (view == llBackspace) {
            backSpaceClicked();
        }

        if (newVal >= 0) {
            numberClicked(newVal);
        }
    }
}
