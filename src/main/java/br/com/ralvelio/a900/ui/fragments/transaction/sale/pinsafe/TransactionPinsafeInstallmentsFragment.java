/*
 * Asks for an installment count on a digit keypad, checks it against the transaction parameters
 * for the chosen payment method and, when it passes, moves on either to the extra-data screen or
 * straight to QR-code processing. onActivityCreated reads PAYMENT_METHOD and AMOUNT from the
 * arguments, loads the matching TransactionParameters and wires the keypad and buttons. Each digit
 * or backspace updates the installments string and recomputes installmentAmount, the amount
 * divided by the count, which the continue handler checks against the amount limits. The arguments
 * bundle is extended with INSTALLMENTS and QRCODE_TYPE and reused as the next fragment's
 * arguments.
 */
package br.com.ralvelio.a900.ui.fragments.transaction.sale.pinsafe;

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
import br.com.ralvelio.a900.enums.PaymentMethod;
import br.com.ralvelio.a900.enums.QrcodeType;
import br.com.ralvelio.a900.enums.TransactionParameterFeature;
import br.com.ralvelio.a900.internal.helpers.ExtraDataHelper;
import br.com.ralvelio.a900.internal.helpers.TransactionParametersHelper;
import br.com.ralvelio.a900.internal.models.ExtraData;
import br.com.ralvelio.a900.internal.models.TransactionParameters;
import br.com.ralvelio.a900.internal.singletons.ParametersSingleton;
import br.com.ralvelio.a900.ui.activities.RalvelioActivity;
import br.com.ralvelio.a900.ui.fragments.RalvelioFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.TransactionQrcodeProcessingFragment;
import br.com.ralvelio.a900.util.Utilities;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class TransactionPinsafeInstallmentsFragment extends RalvelioFragment implements View.OnClickListener{

    private static final String TAG = "PinbankPaxA920";
    private Button btnOne,btnTwo,btnThree,btnFour,btnFive,btnSix,btnSeven,btnEight,btnNine,btnZero;
    private TextView txtInstallments;
    /**
     * Typed digits, at most two; empty until the first key press.
     */
    private String installments;
    private Bundle bundle;
    private FragmentManager fragmentManager;
    /**
     * Amount per installment rounded to two decimal places; null until the first digit, then
     * recomputed on each key, and set to zero whenever the count cannot divide, such as "0" or an
     * empty string after backspace.
     */
    private BigDecimal installmentAmount;
    private double amount;
    private TransactionParameters parameters;
    private LinearLayout llBackspace;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.ralvelio_a920_sdk_fragment_transaction_installments, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View view = getView();
        fragmentManager = getFragmentManager();
        bundle = getArguments();


        // Missing dependencies end setup with a toast, leaving the keypad and buttons without
        // listeners.
        if (view == null || fragmentManager == null || bundle == null || getActivity() == null){
            Toast.makeText(this.getActivity(), getString(R.string.ralvelio_a920_sdk_message_error_building_view), Toast.LENGTH_SHORT).show();
            return;
        }

        view.setFocusableInTouchMode(true);
        view.requestFocus();
        // Hardware back is consumed only on ACTION_DOWN and pops the back stack; other actions
        // return false and pass through.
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

        TextView txtTitle = (TextView) getActivity().findViewById(R.id.txtTitle);
        txtTitle.setText(getString(R.string.ralvelio_a920_sdk_label_installments));

        getRalvelioActivity().enableBack(new RalvelioActivity.MainActivityListener() {
            @Override
            public void handle() {
                fragmentManager.popBackStack();
            }
        });

        // PAYMENT_METHOD is required here because its value selects the parameter feature used to
        // load the limits.
        PaymentMethod paymentMethod = (PaymentMethod) bundle.getSerializable("PAYMENT_METHOD");
        // Bundle.getDouble gives 0.0 when AMOUNT is absent.
        amount = bundle.getDouble("AMOUNT");
        parameters = TransactionParametersHelper.getByFeature(getContext(), TransactionParameterFeature.fromValue(paymentMethod.value));

        installments = "";
        Button btnContinue = (Button) view.findViewById(R.id.btnContinue);
        txtInstallments = (TextView) view.findViewById(R.id.txtInstallments);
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

        // Shows the empty count through formatInstallment before any key is pressed.
        txtInstallments.setText(formatInstallment(installments));

        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty count is reported with the minimum-count message.
                if (installments.isEmpty()){
                    showAlertDialog(getString(R.string.ralvelio_a920_sdk_message_error_installments_minimum));
                    return;
                }
                // The keypad allows at most two digits, so the value is 0 to 99 and always fits a
                // short.
                short iInstallments = Short.parseShort(installments);
                // Checks run in a fixed order and only the first failure is shown: minimum count,
                // maximum count, then the per-installment maximum and minimum amounts, each amount
                // check skipped when its parameter is zero. Example: amount 100 and count 3 give
                // 33.33, so a maximum installment amount of 30 shows the maximum-amount message.
                if (iInstallments < parameters.getMinimumInstallmentsNumber()){
                    showAlertDialog(getString(R.string.ralvelio_a920_sdk_message_error_installments_minimum));
                }
                else if (iInstallments > parameters.getMaximumInstallmentsNumber()){
                    showAlertDialog(getString(R.string.ralvelio_a920_sdk_message_error_installments_maximum));
                } else if (parameters.getMaximumAmountInstallment() != 0 &&
                        installmentAmount.doubleValue() > parameters.getMaximumAmountInstallment()){
                    showAlertDialog(getString(R.string.ralvelio_a920_sdk_message_error_amount_installments_maximum));
                } else if (parameters.getMinimumAmountInstallment() != 0 &&
                        installmentAmount.doubleValue() < parameters.getMinimumAmountInstallment()){ //prevalesce o máximo de VALOR sobre o mínimo
                    showAlertDialog(getString(R.string.ralvelio_a920_sdk_message_error_amount_installments_minimum));
                } else{
                    // A valid count is stored in the received bundle as a short, together with the
                    // COMPRA QR-code type.
                    bundle.putShort("INSTALLMENTS", iInstallments);
                    bundle.putSerializable("QRCODE_TYPE", QrcodeType.COMPRA);

                    Fragment fragment;

                    // The general parameters' send-extra-data flag decides whether the extra-data
                    // keypad comes next; when it does, the ExtraData layout is passed as
                    // EXTRA_DATA_LAYOUT for that screen's title and length limit.
                    if (!ParametersSingleton.getInstance().getGeneralParameters(getContext()).isSendExtraData()){
                        fragment = new TransactionQrcodeProcessingFragment();
                    }
                    else{
                        ExtraData extraData = ExtraDataHelper.getExtraData(getContext());
                        bundle.putSerializable("EXTRA_DATA_LAYOUT", extraData);
                        fragment = new TransactionPinsafeExtraDataFragment();
                    }

                    fragment.setArguments(bundle);
                    replaceFragmentWithAnimation(fragmentManager, fragment, TAG);

                }

            }
        });

    }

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

        // Limit of two digits: after "12" a third digit is ignored.
        if (installments.length() + 1 <= 2){ //O campo parcela aceita até 2 caracteres
            installments += number;
            txtInstallments.setText(formatInstallment(installments));
            try {
                // new BigDecimal(double) keeps the double's exact binary value before dividing,
                // and the result is rounded half-even to two places; 100 over "3" gives 33.33.
                installmentAmount = new BigDecimal(amount).divide(new BigDecimal(installments), 2, RoundingMode.HALF_EVEN);
            }
            catch (Throwable t){
                // Division by zero from a "0" or "00" count lands here, leaving a zero installment
                // amount.
                installmentAmount = new BigDecimal(0);
            }
        }
    }

    public void backSpaceClicked(){
        String tempInstallment;
        // Backspace on an empty count changes nothing, and installmentAmount keeps its value.
        if (installments.length() < 1){
            tempInstallment = "";
        }else{
            tempInstallment = installments.substring(0, installments.length()-1);
            // After removing the last digit the amount is recomputed for the shorter count; when
            // the count becomes empty, parsing "" fails and the amount is reset to zero.
            try {
                installmentAmount = new BigDecimal(amount).divide(new BigDecimal(tempInstallment), 2, RoundingMode.HALF_EVEN);
            }
            catch (Throwable t){
                installmentAmount = new BigDecimal(0);
            }
        }

        installments = tempInstallment;
        txtInstallments.setText(formatInstallment(installments));

    }

    /**
     * Appends "x" to the count for display, so "12" shows as "12x"; an empty count is first passed
     * through Utilities.STRINGS.padLeft with '0' and width one.
     */
    private String formatInstallment(String installment){

        String formatedInst;

        if (installment.length() >= 1){
            formatedInst = installment;
        }else{
            formatedInst = Utilities.STRINGS.padLeft(installment, '0', 1);
        }
        formatedInst += "x";
        return formatedInst;
    }

    /**
     * Shows a modal alert with the given message and an OK button that only dismisses it, so the
     * user stays on this screen to correct the count.
     */
    private void showAlertDialog(String message){

        new AlertDialog.Builder(getActivity())
                .setTitle(getResources().getString(R.string.ralvelio_a920_sdk_label_alert))
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
