/*
 * Collects a mobile number of 10 or 11 digits on an on-screen keypad and hands it on to the
 * customer-channels processing step of a digital-account sale. onActivityCreated wires the keypad,
 * the back handling and the Continue button. Digit and backspace clicks go through onClick to
 * numberClicked or backSpaceClicked, which edit the raw digit string and redraw it through
 * PhoneNumberHelper. On Continue, the number is added to the same arguments Bundle this fragment
 * received, along with a START_SALE transaction type, and that Bundle becomes the next fragment's
 * arguments.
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
import br.com.ralvelio.a900.enums.MainActivityActionType;
import br.com.ralvelio.a900.helpers.PhoneNumberHelper;
import br.com.ralvelio.a900.ui.activities.RalvelioActivity;
import br.com.ralvelio.a900.ui.fragments.RalvelioFragment;

public class TransactionDigitalAccountCellphoneNumberFragment extends RalvelioFragment
        implements View.OnClickListener {

    private static final String TAG = "PinbankPaxA920";

    /**
     * Holds only the digits typed, with no formatting, capped at 11. It stays null until
     * onActivityCreated sets it to an empty string, so the keypad methods must not run before
     * that.
     */
    private String mobileNumber;
    private TextView txtMobileNumber;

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
     * Shows a modal alert with a single OK button that only dismisses it. It is used here to
     * reject a number that is too short.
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

    public void backSpaceClicked() {
        // Guards the empty case, because substring(0, -1) on an empty string would throw.
        // Backspace on an empty number leaves it empty.
        if (mobileNumber.length() < 1) {
            mobileNumber = "";
        } else {
            mobileNumber = mobileNumber.substring(0, mobileNumber.length() - 1);
        }
        // The display is rebuilt from the raw digits after every edit, so the stored string never
        // holds formatting characters.
        txtMobileNumber.setText(PhoneNumberHelper.formatPhoneNumber(mobileNumber));
    }

    public void numberClicked(int number) {
        // Max size -> 11 (phone number)
        if (mobileNumber.length() + 1 <= 11) {
            mobileNumber += number;
            txtMobileNumber.setText(PhoneNumberHelper.formatPhoneNumber(mobileNumber));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = getView();
        fragmentManager = getFragmentManager();
        bundle = getArguments();

        // Everything below needs the view, the fragment manager, the arguments Bundle and the host
        // activity. If any of them is missing, only a toast is shown and the keypad stays unwired.
        if (view != null && fragmentManager != null && bundle != null && getActivity() != null) {
            // The root view has to be focusable and focused to receive key events, or the back-key
            // listener below would never fire.
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Consumes only the key-down of Back and pops one back-stack entry. Other keys
                    // and the key-up fall through with false.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                        fragmentManager.popBackStack();
                        return true;
                    }
                    return false;
                }
            });

            mobileNumber = "";

            //COMPONENTS
            TextView txtTitle = (TextView) getActivity().findViewById(R.id.txtTitle);
            txtTitle.setText(getString(R.string.ralvelio_a920_sdk_label_mobile_number));

            // The activity's own back control is given the same behaviour as the hardware Back
            // key.
            getRalvelioActivity().enableBack(new RalvelioActivity.MainActivityListener() {
                @Override
                public void handle() {
                    fragmentManager.popBackStack();
                }
            });

            Button btnContinue = (Button) view.findViewById(R.id.btnContinue);
            // The number display is looked up under the txtInstallments id in this layout.
            txtMobileNumber = (TextView) view.findViewById(R.id.txtInstallments);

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

            txtMobileNumber.setText(PhoneNumberHelper.formatPhoneNumber(mobileNumber));
            btnContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Fewer than 10 digits is rejected with an alert. For example, "123456789"
                    // fails, while 10 or 11 digits proceed.
                    if (mobileNumber.length() < 10) {
                        showAlertDialog(getString(R.string.ralvelio_a920_sdk_message_error_phone_number));
                    } else {

                        String mobileNumberRaw = PhoneNumberHelper.getRawPhoneNumber(mobileNumber);

                        Fragment newFragment = new TransactionDigitalAccountGetCustomerChannelsProcessingFragment();
                        // The Bundle is the one received as arguments, so the keys added here
                        // travel onward together with whatever earlier steps stored in it.
                        bundle.putString("MOBILE_NUMBER_RAW", mobileNumberRaw);
                        bundle.putString("MOBILE_NUMBER_FORMATTED", PhoneNumberHelper.formatPhoneNumber(mobileNumber));
                        // Marks the next step's work as the start of a sale.
                        bundle.putSerializable("TRANSACTION_TYPE", MainActivityActionType.START_SALE);

                        newFragment.setArguments(bundle);

                        replaceFragmentWithAnimation(fragmentManager, newFragment, TAG);
                    }
                }
            });

        } else {
            // Fallback when the view cannot be built, so the user gets a message instead of an
            // empty keypad.
            Toast.makeText(getActivity(), getString(R.string.ralvelio_a920_sdk_message_error_building_view), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View view) {
        // -1 marks "no digit". Backspace and any unknown view leave it negative, so numberClicked
        // is skipped.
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
