/*
 * Lets the user choose between a standard bank slip and a utility bill. Both choices open
 * BarcodePaymentFragment with the same arguments bundle, differing only in BILL_TYPE, and both
 * also store a fixed sample BILL_DATA that the bar code screen replaces once it accepts a code.
 * Going back, by the hardware key or the activity's back action, finishes the activity and reports
 * a user cancellation to the provider's callback. All set-up happens in onActivityCreated and
 * stops with a toast if the view, manager, activity or arguments are missing.
 */
package br.com.ralvelio.a900.ui.fragments.transaction.billpayment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import br.com.ralvelio.a900.R;
import br.com.ralvelio.a900.callbacks.BillPaymentCallback;
import br.com.ralvelio.a900.enums.SlipType;
import br.com.ralvelio.a900.providers.BillPaymentProvider;
import br.com.ralvelio.a900.ui.activities.RalvelioActivity;
import br.com.ralvelio.a900.ui.drawable.ButtonPrimary;
import br.com.ralvelio.a900.ui.fragments.RalvelioFragment;
import br.com.ralvelio.a900.vo.BillData;

public class BillPaymentBillTypeFragment extends RalvelioFragment {

    private static final String TAG = "PinbankPaxA920";

    private FragmentManager fragmentManager;
    private FragmentActivity fragmentActivity;
    private Bundle bundle;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ralvelio_a920_sdk_fragment_transaction_billpayment_bill_type, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View view = getView();
        fragmentManager = getFragmentManager();
        fragmentActivity = getActivity();
        bundle = getArguments();

        // Each click handler below uses fragmentManager and bundle, so the screen is left without
        // listeners if any of these is null.
        if (view == null || fragmentManager == null || getActivity() == null || bundle == null) {
            Toast.makeText(getActivity(), getString(R.string.ralvelio_a920_sdk_message_error_building_view), Toast.LENGTH_SHORT).show();
            return;
        }

        view.setBackgroundColor(getResources().getColor(R.color.ralvelio_a920_sdk_translucent_background_color));

        // The view must hold focus to receive key events. Only ACTION_DOWN of the back key is
        // handled, so one press cancels once, and other keys and actions return false to pass on.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                if( keyCode == KeyEvent.KEYCODE_BACK)
                {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        back();
                        return true;
                    }
                }
                return false;
            }
        });

        TextView title = getActivity().findViewById(R.id.txtTitle);
        title.setText(getString(R.string.ralvelio_a920_sdk_label_bill_type));

        // Routes the activity's own back control to the same cancel path as the hardware key.
        getRalvelioActivity().enableBack(new RalvelioActivity.MainActivityListener() {
            @Override
            public void handle() {
                back();
            }
        });

        LinearLayout llButtonCredit = view.findViewById(R.id.llBankBill);
        llButtonCredit.setBackground(ButtonPrimary.buildDrawable(fragmentActivity));
        llButtonCredit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment = new BarcodePaymentFragment();
                // Both buttons change the one shared bundle, and each tap rewrites both keys, so
                // the kind from the latest tap is what the next screen reads.
                bundle.putSerializable("BILL_DATA", createFakeBillData());
                bundle.putSerializable("BILL_TYPE", SlipType.STANDART_SLIP);
                fragment.setArguments(bundle);
                replaceFragmentWithAnimation(fragmentManager, fragment);
            }
        });

        LinearLayout llButtonDebit = view.findViewById(R.id.llUtilityBill);
        llButtonDebit.setBackground(ButtonPrimary.buildDrawable(fragmentActivity));
        llButtonDebit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment = new BarcodePaymentFragment();
                bundle.putSerializable("BILL_DATA", createFakeBillData());
                bundle.putSerializable("BILL_TYPE", SlipType.BILL_SLIP);
                fragment.setArguments(bundle);
                replaceFragmentWithAnimation(fragmentManager, fragment);
            }
        });
    }

    /**
     * Finishes the activity first, then notifies the callback. If no callback is registered, the
     * cancellation is not reported anywhere.
     */
    private void back() {
        fragmentActivity.finish();
        final BillPaymentCallback callback = BillPaymentProvider.getInstance().getCallback();
        if (null != callback) {
            callback.onError(br.com.ralvelio.a900.enums.Error.OPERATION_CANCELLED_BY_USER, null);
        }
    }

    private void showAlertDialog(final String message) {
        new AlertDialog.Builder(getActivity())
                .setTitle(getResources().getString(R.string.ralvelio_a920_sdk_label_alert))
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * @return fixed sample BillData
     */
    private BillData createFakeBillData() {
        // The amount, 52860 in hundredths, is the same number that ends the typeable line. The due
        // date, 20210618, is in the yyyyMMdd form that BarcodePaymentFragment's dueDate produces.
        return new BillData(
                52860,
                0,
                0,
                0,
                52860,
                "34191.09008 47981.780035 65874.750006 7 86550000052860",
                20210618);
    }
}
