/*
 * Shows the declined result of a pre-authorization confirmation, with an optional description and
 * detail taken from the fragment arguments. Closing by the back key or the close button finishes
 * the activity and reports CONFIRM_PRE_AUTHORIZATION_DECLINED with the description to the
 * registered callback.
 */
package br.com.ralvelio.a900.ui.fragments.transaction.sale.card.preauthorization;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import br.com.ralvelio.a900.R;
import br.com.ralvelio.a900.callbacks.ConfirmPreAuthorizationCallback;
import br.com.ralvelio.a900.providers.ConfirmPreAuthorizationProvider;
import br.com.ralvelio.a900.ui.fragments.RalvelioFragment;

public class ConfirmPreAuthorizationResultDeclinedFragment extends RalvelioFragment {

    private static final String TAG = "PinbankPaxA920";
    /**
     * Filled from the DESCRIPTION argument in onActivityCreated and passed to onError; it stays
     * null when there are no arguments or the key is absent.
     */
    private String description;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final View view = getView();
        final FragmentManager fragmentManager = getFragmentManager();

        // The screen is only built when the view, fragment manager and activity exist; otherwise
        // only an error toast is shown.
        if (view != null && fragmentManager != null && getActivity() != null) {

            view.setFocusableInTouchMode(true);
            view.requestFocus();
            // Focus is needed for the key listener to get the back key, which is consumed so the
            // activity does not handle it too.
            view.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int i, KeyEvent keyEvent) {
                    if (i == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        backToStart();
                        return true;
                    }
                    return false;
                }
            });

            TextView txtTitle = getActivity().findViewById(R.id.txtTitle);
            txtTitle.setText(getString(R.string.ralvelio_a920_sdk_label_declined2));

            LinearLayout llActivationDeclined = view.findViewById(R.id.llActivationDeclined);

            Button btnClose = view.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    backToStart();
                }
            });

            TextView txtDesc = view.findViewById(R.id.txtStatusDesc);
            TextView txtDescDetail = view.findViewById(R.id.txtStatusDescDetail);

            Bundle bundle = getArguments();
            // The assignment inside the condition stores the description only when arguments
            // exist; the declined details block is shown only when that description is non-null.
            if (bundle != null && (description = bundle.getString("DESCRIPTION")) != null) {
                llActivationDeclined.setVisibility(View.VISIBLE);
                txtDesc.setText(description);
                txtDescDetail.setText(bundle.getString("DESCRIPTION_DETAIL"));
            } else {
                llActivationDeclined.setVisibility(View.GONE);
            }

        } else {
            Toast.makeText(getActivity(), getString(R.string.ralvelio_a920_sdk_message_error_building_view), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Does nothing once the fragment is detached; otherwise the activity is finished before the
     * error is reported, and no report is made without a callback.
     */
    private void backToStart() {
        if (getActivity() != null) {
            getActivity().finish();

            ConfirmPreAuthorizationCallback callback = ConfirmPreAuthorizationProvider.getInstance().getCallback();
            if (callback != null) {
                callback.onError(br.com.ralvelio.a900.enums.Error.CONFIRM_PRE_AUTHORIZATION_DECLINED, description);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ralvelio_a920_sdk_fragment_transaction_result_declined, container, false);
    }
}
