/*
 * Shows the approved result of a card balance inquiry and reports it back when the user leaves.
 * onActivityCreated reads the response, card data and brand from the fragment arguments into
 * fields, then shows the balance as currency or as liters, plus the brand and last four card
 * digits. The hardware back key, the activity's back action and the back button all go through
 * backToStart. backToStart closes the activity and, when a callback is registered with the
 * TransactionProvider singleton, passes it success data built from those same fields. So
 * backToStart depends on onActivityCreated having read the arguments first.
 */
package br.com.ralvelio.a900.ui.fragments.transaction.sale.card.ticketlog;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import br.com.ralvelio.a900.R;
import br.com.ralvelio.a900.callbacks.TransactionCallback;
import br.com.ralvelio.a900.enums.Brand;
import br.com.ralvelio.a900.enums.TicketLogBalanceType;
import br.com.ralvelio.a900.helpers.CardHelper;
import br.com.ralvelio.a900.helpers.FormatHelper;
import br.com.ralvelio.a900.providers.TransactionProvider;
import br.com.ralvelio.a900.ui.activities.RalvelioActivity;
import br.com.ralvelio.a900.ui.fragments.RalvelioFragment;
import br.com.ralvelio.a900.vo.CardData;
import br.com.ralvelio.a900.vo.TransactionData;
import br.com.ralvelio.a900.vo.request.GetCardBalanceRequestData;
import br.com.ralvelio.a900.vo.response.GetCardBalanceResponseData;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class TransactionTicketLogCardBalanceApprovedFragment extends RalvelioFragment {

    private FragmentActivity fragmentActivity;
    /**
     * Set from the arguments in onActivityCreated and read again in backToStart to build the
     * reported transaction.
     */
    private GetCardBalanceResponseData cardBalanceResponseData;
    private CardData cardData;
    private Brand brand;

    public TransactionTicketLogCardBalanceApprovedFragment() {
    }

    /**
     * Asks the activity window to keep the soft keyboard hidden; any Throwable, for example from a
     * missing activity or window, is swallowed so resuming is not interrupted.
     */
    private void hideKeyboard() {
        try {
            fragmentActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repeated on every resume so the keyboard stays hidden after returning to this screen.
        hideKeyboard();
    }

    private void backToStart() {
        // The activity is finished before the callback runs, so the caller gets the result while
        // this screen is already closing.
        fragmentActivity.finish();

        TransactionProvider transactionProvider = TransactionProvider.getInstance();
        TransactionCallback transactionCallback = transactionProvider.getCallback();
        if (transactionCallback != null) {
            TransactionData transactionData = new TransactionData();
            transactionData.setTerminalTimestamp(
                    cardBalanceResponseData.getTransactionTimestamp());

            // The raw amount from the response is reported, not the value divided by 100 that is
            // shown on screen.
            transactionData.setAmount(
                    cardBalanceResponseData.getAmount());

            transactionData.setBrand(
                    brand);

            transactionData.setCaptureType(
                    cardData.getCaptureType());

            transactionCallback.onSuccess(transactionData);
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater layoutInflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        View view = layoutInflater
                .inflate(R.layout.ralvelio_a920_sdk_fragment_transaction_ticketlog_card_balance_approved,
                        container,
                        false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View view = getView();
        Bundle bundle = getArguments();

        FragmentManager fragmentManager = getFragmentManager();
        fragmentActivity = getActivity();

        // If any piece is missing, a toast is shown and the view gets no listeners, title or
        // balance.
        if (view == null || fragmentManager == null || getActivity() == null || bundle == null) {
            Toast toast = Toast.makeText(getActivity(), getString(R.string.ralvelio_a920_sdk_message_error_building_view), Toast.LENGTH_SHORT);
            toast.show();
            return;
        }

        // The view must be focusable and focused for its key listener to receive the back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down event triggers the exit, so one press acts once; returning
                // true consumes it so the default back handling does not also run.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    backToStart();
                    return true;
                }
                return false;
            }
        });

        TextView fragmentTitle = getActivity().findViewById(R.id.txtTitle);
        fragmentTitle.setText(getString(R.string.ralvelio_a920_sdk_label_inquiry));

        getRalvelioActivity().enableBack(new RalvelioActivity.MainActivityListener() {
            @Override
            public void handle() {
                backToStart();
            }
        });

        ImageView imageViewDefault = view.findViewById(R.id.imageViewLogoChannel);
        imageViewDefault.setImageDrawable(getResources().getDrawable(R.drawable.ralvelio_a920_sdk_logo_channel));

        TextView txtTransactionAmount = view.findViewById(R.id.txtTransactionAmount);
        TextView txtAdditionalData = view.findViewById(R.id.txtAdditionalData);

        Button btnBack = view.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToStart();
            }
        });

        GetCardBalanceRequestData cardBalanceInquiryRequestData = (GetCardBalanceRequestData) bundle.getSerializable("CARD_BALANCE_INQUIRY_REQUEST_DATA");
        cardBalanceResponseData = (GetCardBalanceResponseData) bundle.getSerializable("CARD_BALANCE_INQUIRY_RESPONSE_DATA");
        cardData = (CardData) bundle.getSerializable("CARD_DATA");
        // The response and card data are read below without a null check, so the caller must
        // supply both; the brand may be absent.
        brand = (Brand) bundle.getSerializable("CARD_BRAND");

        String brandName = brand != null ? CardHelper.getBrandName(brand) : "";

        String formattedBalance = "";

        // The amount is in hundredths: 12345 becomes 123.45, with two decimals and HALF_EVEN
        // rounding, before currency formatting. A type that is neither currency nor liters leaves
        // the amount text as the layout defines it.
        if (cardBalanceResponseData.getType() == TicketLogBalanceType.CURRENCY) {
            formattedBalance = FormatHelper.getBrazilianCurrencyFormat(new BigDecimal(cardBalanceResponseData.getAmount()).divide(new BigDecimal(100), 2, RoundingMode.HALF_EVEN));
            txtTransactionAmount.setText(formattedBalance);
        } else if (cardBalanceResponseData.getType() == TicketLogBalanceType.LITERS) {
            // Same division by 100 as the currency case, for example 4050 becomes 40.5 liters,
            // passed as a double into the format string.
            double liters = new BigDecimal(cardBalanceResponseData.getAmount()).divide(new BigDecimal(100), 2, RoundingMode.HALF_EVEN).doubleValue();
            txtTransactionAmount.setText(getString(R.string.ralvelio_a920_sdk_label_amount_in_liters, liters));
        }

        // The brand name is empty when no brand was passed.
        txtAdditionalData.setText(getString(R.string.ralvelio_a920_sdk_label_card_information, brandName, cardData.getLast4Pan()));
    }
}
