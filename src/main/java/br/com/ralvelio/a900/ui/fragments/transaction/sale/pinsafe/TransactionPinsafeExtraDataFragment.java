/*
 * Collects a numeric extra-data value from an on-screen digit keypad and then hands off to the
 * QR-code processing screen. onActivityCreated wires the keypad, the continue button and back
 * handling, and reads an optional ExtraData layout from the arguments to set the title, the
 * subtitle and the maximum length. Each key press goes through onClick to numberClicked or
 * backSpaceClicked, which edit the shared strExtraData buffer and mirror it into txtExtraData. On
 * continue, the buffer and a COMPRA QR-code type are added to the same arguments bundle, which
 * becomes the next fragment's arguments.
 */
package br.com.ralvelio.a900.ui.fragments.transaction.sale.pinsafe;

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
import br.com.ralvelio.a900.enums.QrcodeType;
import br.com.ralvelio.a900.internal.models.ExtraData;
import br.com.ralvelio.a900.ui.activities.RalvelioActivity;
import br.com.ralvelio.a900.ui.fragments.RalvelioFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.TransactionQrcodeProcessingFragment;

public class TransactionPinsafeExtraDataFragment extends RalvelioFragment implements View.OnClickListener{

    private static final String TAG = "PinbankPaxA920";
    private Button btnOne,btnTwo,btnThree,btnFour,btnFive,btnSix,btnSeven,btnEight,btnNine,btnZero;
    private TextView txtExtraData;
    /**
     * Digits typed so far, starting empty in onActivityCreated; only numberClicked adds to it, so
     * it holds characters 0-9 and is never longer than extraDataMaxLength.
     */
    private String strExtraData;
    private Bundle bundle;
    private FragmentManager fragmentManager;
    /**
     * Upper bound on strExtraData's length, taken from the layout's field size when that is
     * positive and 10 otherwise.
     */
    private int extraDataMaxLength;
    private LinearLayout llBackspace;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.ralvelio_a920_sdk_fragment_transaction_extra_data, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View view = getView();
        fragmentManager = getFragmentManager();
        bundle = getArguments();

        // If any dependency is missing the screen shows a toast and stops here, leaving the keypad
        // and buttons without listeners.
        if (view == null || fragmentManager == null || getActivity() == null || bundle == null){
            Toast.makeText(this.getActivity(), getString(R.string.ralvelio_a920_sdk_message_error_building_view), Toast.LENGTH_SHORT).show();
            return;
        }

        view.setFocusableInTouchMode(true);
        view.requestFocus();
        // Hardware back is consumed only on ACTION_DOWN, returning true there so the matching
        // ACTION_UP falls through as unhandled; the previous fragment is restored by popping the
        // back stack.
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if( keyCode == KeyEvent.KEYCODE_BACK ) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        fragmentManager.popBackStack();
                        return true;
                    }
                }
                return false;
            }
        } );

        // The activity's own back control gets the same behaviour, popping this fragment off the
        // back stack when its listener is handled.
        getRalvelioActivity().enableBack(new RalvelioActivity.MainActivityListener() {
            @Override
            public void handle() {
                fragmentManager.popBackStack();
            }
        });

        strExtraData = "";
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

        // Continue does no validation, so an empty string is passed on when no digit was typed.
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = new TransactionQrcodeProcessingFragment();

                // Writes into the bundle received as arguments, so every key earlier screens put
                // there, such as INSTALLMENTS, travels on to the processing fragment alongside
                // EXTRA_DATA.
                bundle.putString("EXTRA_DATA", strExtraData);
                bundle.putSerializable("QRCODE_TYPE", QrcodeType.COMPRA);
                fragment.setArguments(bundle);
                replaceFragmentWithAnimation(fragmentManager, fragment, TAG);
            }
        });

        TextView txtTitle = (TextView) getActivity().findViewById(R.id.txtTitle);
        ExtraData extraData = (ExtraData) bundle.getSerializable("EXTRA_DATA_LAYOUT");

        // Without a layout the default title is used, the subtitle keeps whatever the inflated
        // layout defines, and the length limit is 10.
        if (extraData == null){
            extraDataMaxLength = 10;
            txtTitle.setText(getString(R.string.ralvelio_a920_sdk_label_extra_data));
        }else{
            txtTitle.setText(extraData.getTitle());
            txtLabelExtraData.setText(extraData.getSubtitle());
            // A field size of zero or below is treated as unset, so the limit falls back to 10.
            if (extraData.getFieldSize() > 0)
                extraDataMaxLength = extraData.getFieldSize();
            else
                extraDataMaxLength = 10;
        }
    }

    /**
     * Routes clicks by comparing the view reference with each stored keypad field; views that
     * match none of them are ignored.
     */
    @Override
    public void onClick(View v) {

        if (v == btnOne){
            numberClicked(1);
        } else if (v == btnTwo){
            numberClicked(2);
        } else if (v == btnThree){
            numberClicked(3);
        } else if (v == btnFour){
            numberClicked(4);
        } else if (v == btnFive){
            numberClicked(5);
        } else if (v == btnSix){
            numberClicked(6);
        } else if (v == btnSeven){
            numberClicked(7);
        } else if (v == btnEight){
            numberClicked(8);
        } else if (v == btnNine){
            numberClicked(9);
        } else if (v == btnZero){
            numberClicked(0);
        } else if (v == llBackspace) {
            backSpaceClicked();
        }
    }

    public void numberClicked(int number){

        // Digits beyond the limit are dropped silently; with a limit of 3, pressing 1, 2, 3, 4
        // leaves "123".
        if (strExtraData.length() + 1 <= extraDataMaxLength){ //O campo data extra aceita até extraDataMaxLength caracteres
            strExtraData += number;
            txtExtraData.setText(strExtraData);
        }
    }

    public void backSpaceClicked(){
        String tempExtraData;
        // Backspace on an empty buffer leaves it empty instead of calling substring with a
        // negative end; otherwise it drops the last digit, so "123" becomes "12".
        if (strExtraData.length() < 1){
            tempExtraData = "";
        }else{
            tempExtraData = strExtraData.substring(0, strExtraData.length()-1);
        }

        strExtraData = tempExtraData;
        txtExtraData.setText(strExtraData);

    }
}
