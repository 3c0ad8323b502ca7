/*
 * Shows the amount of the sale being voided on a keypad screen and lets the operator lower it
 * before continuing. Setup reads the sale from the arguments, loads the amount limits for its
 * payment method and seeds the display with the full sale amount. Each keypad press then appends a
 * digit to a raw digit string, which updateAmount converts and shows in currency form. Continue
 * checks the amount against zero, the configured limits and the original sale amount, then adds it
 * to the same argument bundle and hands over to the card processing screen. Back, from the key or
 * the toolbar, finishes the activity and reports a user cancellation.
 */
package br.com.ralvelio.a900.ui.fragments.transaction.voidsale;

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
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import br.com.ralvelio.a900.R;
import br.com.ralvelio.a900.callbacks.TransactionCallback;
import br.com.ralvelio.a900.enums.TransactionParameterFeature;
import br.com.ralvelio.a900.helpers.FormatHelper;
import br.com.ralvelio.a900.internal.helpers.TransactionParametersHelper;
import br.com.ralvelio.a900.internal.models.TransactionParameters;
import br.com.ralvelio.a900.providers.TransactionProvider;
import br.com.ralvelio.a900.ui.activities.RalvelioActivity;
import br.com.ralvelio.a900.ui.fragments.RalvelioFragment;
import br.com.ralvelio.a900.vo.TransactionData;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Fragment onde é exibido o valor da venda a ser cancelada.
 * 
 *
 */
public class VoidTransactionCardAmountFragment extends RalvelioFragment implements View.OnClickListener {

    /**
     * Largest amount, in currency units, that updateAmount accepts; a digit that would go past it
     * is silently ignored. Example: twelve nines give 9999999999.99, which equals the limit and is
     * kept, while a thirteenth nine would give 99999999999.99 and is dropped.
     */
    private static final double MAX_ALLOWED_AMOUNT = 9.99999999999E09;

    /**
     * Tag passed to replaceFragmentWithAnimation when moving to the processing screen.
     */
    private static final String TAG = "PinbankPaxA920";
    
    /** Tela para exibição do valor com a máscara de moeda. */
    private TextView txtAmount;
    
    /**
     * Keypad keys; onClick tells them apart by identity, so each must be the very view that was
     * found and given this listener.
     */
    private Button btnOne, btnTwo, btnThree, btnFour, btnFive, btnSix, btnSeven, btnEight, btnNine, btnZero, btnZeroZero;
    private LinearLayout llClear;
    /**
     * Raw digits typed so far, read as cents: "12345" means 123.45. It is kept in step with amount
     * by updateAmount.
     */
    private String amountText;
    /**
     * Current amount in currency units as shown in txtAmount; this is the value Continue validates
     * and passes on.
     */
    private double amount;

    private FragmentManager fragmentManager;
    /**
     * Arguments received from the previous screen; they are reused and extended with AMOUNT as the
     * arguments of the processing screen, so SALE_DATA travels along.
     */
    private Bundle bundle;
    private TransactionData transactionData;
    /**
     * Amount limits for the sale's payment method; a limit of zero means that limit is not
     * enforced.
     */
    private TransactionParameters parameters;
    private FragmentActivity fragmentActivity;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ralvelio_a920_sdk_fragment_transaction_card_void_amount, container, false);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View rootView = getView();
        fragmentManager = getFragmentManager();
        fragmentActivity = getActivity();
        bundle = getArguments();

        // Any missing piece stops setup with a toast, leaving the keypad without listeners.
        if(rootView == null || fragmentManager == null || bundle == null || getActivity() == null) {
            Toast.makeText(getActivity(), getString(R.string.ralvelio_a920_sdk_message_error_building_view),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // Reset before seeding so the display starts from a known state.
        this.amountText = "";
        this.amount = 0d;
        
        // The sale being voided; its amount is in cents, as the divisions by 100 below show.
        this.transactionData = (TransactionData) bundle.getSerializable("SALE_DATA");

        // Limits depend on the payment method, which is mapped to a parameter feature by its
        // value.
        this.parameters = TransactionParametersHelper.getByFeature(getContext(), TransactionParameterFeature.fromValue(this.transactionData.getPaymentMethod().value));



        // The root view must be focusable and focused to receive the hardware BACK key in the
        // listener below.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();

        rootView.setOnKeyListener( new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Trata o botão VOLTAR do dispositivo
                if (keyCode == KeyEvent.KEYCODE_BACK &&
                    event.getAction() == KeyEvent.ACTION_DOWN) {
                    VoidTransactionCardAmountFragment.this.back();
                    // Returning true marks the press as handled here, so it is not passed on.
                    return true;
                }
                return false;
            }
        } );

        TextView txtTitle = getActivity().findViewById(R.id.txtTitle);
        txtTitle.setText(getString(R.string.ralvelio_a920_sdk_label_void_amount));
        // The toolbar back action runs the same cancellation path as the hardware key.
        getRalvelioActivity().enableBack(new RalvelioActivity.MainActivityListener() {
            @Override
            public void handle() {
                VoidTransactionCardAmountFragment.this.back();
            }
        });

        Button btnContinue = rootView.findViewById(R.id.btnContinue);
        this.txtAmount = rootView.findViewById(R.id.txtAmount);


        // Converts cents to currency units with two decimals; for example 12345 becomes 123.45.
        double estimatedAmount = new BigDecimal(this.transactionData.getAmount())
                .divide(new BigDecimal(100), 2, RoundingMode.HALF_EVEN)
                .doubleValue();

        // The raw text is seeded with the cents value, so a following press of 6 gives "123456",
        // that is 1234.56, rather than starting over.
        updateAmount(estimatedAmount,String.valueOf(this.transactionData.getAmount()));

        this.btnOne = rootView.findViewById(R.id.btnOne);
        this.btnOne.setOnClickListener(this);

        this.btnTwo = rootView.findViewById(R.id.btnTwo);
        this.btnTwo.setOnClickListener(this);

        this.btnThree = rootView.findViewById(R.id.btnThree);
        this.btnThree.setOnClickListener(this);

        this.btnFour = rootView.findViewById(R.id.btnFour);
        this.btnFour.setOnClickListener(this);

        this.btnFive = rootView.findViewById(R.id.btnFive);
        this.btnFive.setOnClickListener(this);

        this.btnSix = rootView.findViewById(R.id.btnSix);
        this.btnSix.setOnClickListener(this);

        this.btnSeven = rootView.findViewById(R.id.btnSeven);
        this.btnSeven.setOnClickListener(this);

        this.btnEight = rootView.findViewById(R.id.btnEight);
        this.btnEight.setOnClickListener(this);

        this.btnNine = rootView.findViewById(R.id.btnNine);
        this.btnNine.setOnClickListener(this);

        this.btnZero = rootView.findViewById(R.id.btnZero);
        this.btnZero.setOnClickListener(this);

        this.btnZeroZero = rootView.findViewById(R.id.btnZeroZero);
        this.btnZeroZero.setOnClickListener(this);

        this.llClear = rootView.findViewById(R.id.llClear);
        this.llClear.setOnClickListener(this);
        
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                 // Rejects zero, which is what Clear leaves behind.
                 if (amount <= 0) {
                    showAlertDialog(getString(R.string.ralvelio_a920_sdk_message_error_amount));
                    return;
                }

                // The maximum and minimum checks apply only when the configured limit is non-zero.
                if (VoidTransactionCardAmountFragment.this.parameters.getMaximumAmount() != 0D && amount > VoidTransactionCardAmountFragment.this.parameters.getMaximumAmount()) {
                    showAlertDialog(getString(R.string.ralvelio_a920_sdk_message_error_amount_maximum));
                    return;
                }

                if (VoidTransactionCardAmountFragment.this.parameters.getMinimumAmount() != 0D && amount < VoidTransactionCardAmountFragment.this.parameters.getMinimumAmount()) {
                    showAlertDialog(getString(R.string.ralvelio_a920_sdk_message_error_amount_minimum));
                    return;
                }

                // The original sale amount, converted as at setup; a void may be for less than
                // this but never more.
                double amountPreAuthorized = new BigDecimal(VoidTransactionCardAmountFragment.this.transactionData.getAmount())
                        .divide(new BigDecimal(100), 2, RoundingMode.HALF_EVEN)
                        .doubleValue();

                if (amount > amountPreAuthorized) {
                    showAlertDialog(getString(R.string.ralvelio_a920_sdk_message_error_amount_pre_authorization));
                    return;
                }
                
                Fragment fragment = new VoidTransactionCardProcessingFragment();
                // AMOUNT is added to the received bundle, so the next screen also gets SALE_DATA
                // and anything else the caller passed.
                VoidTransactionCardAmountFragment.this.bundle.putDouble("AMOUNT", amount);
                fragment.setArguments(VoidTransactionCardAmountFragment.this.bundle);
                replaceFragmentWithAnimation(fragmentManager, fragment, TAG);
            }
        });
    }

    /**
     * Mostra mensagem de alerta.
     *
     * @param message
     */
    private void showAlertDialog(String message) {
        new AlertDialog.Builder(getActivity())
                .setTitle(getResources().getString(R.string.ralvelio_a920_sdk_label_alert))
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .show();
    }

    /**
     * Volta o fluxo.
     */
    private void back() {
        // The activity is finished before the callback runs. No callback is made if none is
        // registered.
        fragmentActivity.finish();

        // Notifica via callback
        TransactionCallback callback = TransactionProvider.getInstance().getCallback();
        if(callback != null) {
            callback.onError(br.com.ralvelio.a900.enums.Error.OPERATION_CANCELLED_BY_USER, null);
        }
    }

    /**
     * Updates text, amount and display together, and only when the amount lies in 0 to
     * MAX_ALLOWED_AMOUNT. Otherwise all three stay as they were, which is how overlong input is
     * refused.
     */
    private void updateAmount(double amount, String amountText) {
        if (amount >= 0 && amount <= MAX_ALLOWED_AMOUNT) {
            this.amountText = amountText;
            this.amount = amount;
            this.txtAmount.setText(FormatHelper.getBrazilianCurrencyFormat(amount));
        }
    }

    /**
     * A zero is dropped only when the text ends with a comma. Any other digit, or any digit on
     * empty text, is appended and the whole string is re-read as cents.
     */
    public void numberClicked(int number) {

        // Impossibilita o digito de zero na primeira casa decimal
        if(this.amountText.isEmpty() || this.amountText.charAt(this.amountText.length() - 1) != ',' || number != 0) {
            String amountText = this.amountText + number;
            updateAmount(this.getAmount(amountText), amountText);
        }

    }
    
    /**
     * Keeps only the digits and reads them as cents: "00150" gives 150 / 100 = 1.5. Callers always
     * pass text with a digit just appended, so the parsed string is never empty.
     */
    private double getAmount(String amountText) {
    	amountText = "" + amountText.replaceAll("[^\\d]", ""); 

    	return (Double.parseDouble(amountText)) / 100;
    }

    public void clearClicked() {
        // Resets to zero with empty text; the next digit then starts a fresh amount, so 5 gives
        // 0.05.
        updateAmount(0, "");
    }

    /**
     * Maps the pressed view to a digit and appends it; views not listed are ignored.
     */
    @Override
    public void onClick(View v) {

        int number;

        if (v == this.btnOne) {
            number = 1;
        } else if (v == this.btnTwo) {
            number = 2;
        } else if (v == this.btnThree) {
            number = 3;
        } else if (v == this.btnFour) {
            number = 4;
        } else if (v == this.btnFive) {
            number = 5;
        } else if (v == this.btnSix) {
            number = 6;
        } else if (v == this.btnSeven) {
            number = 7;
        } else if (v == this.btnEight) {
            number = 8;
        } else if (v == this.btnNine) {
            number = 9;
        } else if (v == this.btnZero) {
            number = 0;
        } else if (v == this.btnZeroZero) {
            // Insere dois zeros
            this.numberClicked(0);
            // The double-zero key appends one zero in the call above and the second through the
            // shared call below, so "12" becomes "1200" (12.00).
            number = 0;
        } else if (v == this.llClear) {
            this.clearClicked();
            return;
        } else {
            return;
        }

        this.numberClicked(number);
    }
}
