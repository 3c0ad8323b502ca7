/*
 * Shows the declined result of a void operation and reports it to the caller. onActivityCreated
 * reads the description and its detail from the fragment arguments and either shows them or hides
 * their panel. The back key and the close button both lead to backToStart. backToStart finishes
 * the host activity and passes the stored description to the callback held by the
 * VoidTransactionProvider singleton.
 */
package br.com.ralvelio.a900.ui.fragments.transaction.voidsale;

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
import br.com.ralvelio.a900.callbacks.VoidTransactionCallback;
import br.com.ralvelio.a900.providers.VoidTransactionProvider;
import br.com.ralvelio.a900.ui.fragments.RalvelioFragment;

public class VoidTransactionResultDeclinedFragment extends RalvelioFragment {

    /**
     * Set from the "DESCRIPTION" argument and later handed to onError, so it is null there when
     * there are no arguments or no description.
     */
    private String description;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ralvelio_a920_sdk_fragment_transaction_result_declined, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        View view = getView();
        FragmentManager fragmentManager = getFragmentManager();

        // When any piece is missing, only a toast is shown and no listeners are set, so neither
        // back nor close can reach backToStart.
        if (view == null || fragmentManager == null || getActivity() == null) {
            Toast.makeText(getActivity(), getString(R.string.ralvelio_a920_sdk_message_error_building_view), Toast.LENGTH_SHORT).show();
            return;
        }

        // The view must hold focus for its key listener to receive back-key events.
        view.setFocusableInTouchMode(true);
        view.requestFocus();

        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only ACTION_DOWN is handled, so one press calls backToStart once rather than
                // again on key-up, and returning true consumes the event.
                if( keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    backToStart();
                    return true;
                }

                return false;
            }
        });

        // The title lives in the activity layout rather than in this fragment's view, hence the
        // lookup through getActivity().
        TextView txtTitle = getActivity().findViewById(R.id.txtTitle);
        txtTitle.setText(getString(R.string.ralvelio_a920_sdk_label_declined2));

        LinearLayout llActivationDeclined = (LinearLayout) view.findViewById(R.id.llActivationDeclined);

        Button btnClose = (Button) view.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                backToStart();
            }
        });

        TextView txtStatusDesc = view.findViewById(R.id.txtStatusDesc);
        TextView txtStatusDescDetail = view.findViewById(R.id.txtStatusDescDetail);

        Bundle bundle = getArguments();
        if (bundle != null) {

            this.description = bundle.getString("DESCRIPTION");

            if (description != null) {

                llActivationDeclined.setVisibility(View.VISIBLE);

                txtStatusDesc.setText(this.description);
                // A missing "DESCRIPTION_DETAIL" yields null here, which leaves the detail text
                // empty.
                txtStatusDescDetail.setText(bundle.getString("DESCRIPTION_DETAIL"));

            } else {
                llActivationDeclined.setVisibility(View.GONE);
            }

        } else {
            llActivationDeclined.setVisibility(View.GONE);
        }
    }

    private void backToStart() {

        // If the fragment is already detached, nothing happens at all, including the callback.
        if (getActivity() != null) {

            getActivity().finish();

            // With no registered callback, finishing the activity is the only effect.
            VoidTransactionCallback callback = VoidTransactionProvider.getInstance().getCallback();
            if (callback != null) {
                callback.onError(br.com.ralvelio.a900.enums.Error.SALE_DECLINED, description);
            }
        }
    }
}
