/*
 * A screen that only hands on: the first time its view is created, it replaces itself in
 * main_container with BillPaymentPaymentTypeFragment, passing on its own arguments and adding a
 * back-stack entry. Whenever its view is created again, it pops the back stack once more instead
 * of showing anything.
 */
package br.com.ralvelio.a900.ui.fragments.transaction.billpayment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import br.com.ralvelio.a900.R;

public class BarcodePaymentDetails extends Fragment {

    /**
     * Set just before the hand-off is committed and never cleared for this instance, so each later
     * view creation pops rather than opening a second payment-type screen.
     */
    private boolean handedOn;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ralvelio_a920_sdk_fragment_barcode_payment_details, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // the bill's details go on to the choice of how to pay it; coming back from there goes back to the bar code
        if (handedOn) {
            getParentFragmentManager().popBackStack();
            return;
        }
        handedOn = true;
        Fragment paymentType = new BillPaymentPaymentTypeFragment();
        paymentType.setArguments(getArguments());
        getParentFragmentManager().beginTransaction().replace(R.id.main_container, paymentType).addToBackStack(null).commit();
    }
}
