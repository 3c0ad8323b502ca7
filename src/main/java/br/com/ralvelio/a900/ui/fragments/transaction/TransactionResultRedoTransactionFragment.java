/*
 * Shows a declined result that asks for the transaction to be redone, with an optional description
 * panel and a close button. The close button and the BACK key both call backToStart, which
 * finishes the activity and reports SALE_DECLINED, the same error code the plain declined screen
 * uses, passing along any description.
 */
package br.com.ralvelio.a900.ui.fragments.transaction;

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
import br.com.ralvelio.a900.callbacks.TransactionCallback;
import br.com.ralvelio.a900.providers.TransactionProvider;
import br.com.ralvelio.a900.ui.fragments.RalvelioFragment;

public class TransactionResultRedoTransactionFragment extends RalvelioFragment {

    /**
     * Set from DESCRIPTION in onActivityCreated. It stays null when that value is absent, and
     * backToStart forwards it to the callback as it is.
     */
    private String description;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ralvelio_a920_sdk_fragment_transaction_result_redo_transaction, container, false);
    }

    /**
     * Skips everything when no activity is attached. Otherwise it finishes first and then notifies
     * the callback, if one is registered.
     */
    private void backToStart() {
        if (getActivity() == null) {
            return;
        }
        getActivity().finish();
        TransactionCallback callback = TransactionProvider.getInstance().getCallback();
        if (callback != null) {
            callback.onError(br.com.ralvelio.a900.enums.Error.SALE_DECLINED, description);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View view = getView();
        FragmentManager fragmentManager = getFragmentManager();

        // On a missing view, fragment manager or activity, only a toast appears and no handlers
        // are attached.
        if (view == null || fragmentManager == null || getActivity() == null) {
            Toast.makeText(getActivity(), getString(R.string.ralvelio_a920_sdk_message_error_building_view), Toast.LENGTH_SHORT).show();
            return;
        }

        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Handling only ACTION_DOWN keeps one BACK press from reporting twice.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    backToStart();
                    return true;
                }
                return false;
            }
        });

        LinearLayout llDescription = (LinearLayout) view.findViewById(R.id.llDescription);

        // The title view is found in the activity's layout, outside this fragment's view.
        TextView txtTitle = (TextView) getActivity().findViewById(R.id.txtTitle);
        txtTitle.setText(getString(R.string.ralvelio_a920_sdk_label_declined2));

        Button btnClose = (Button) view.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backToStart();
            }
        });

        TextView txtStatusDesc = (TextView) view.findViewById(R.id.txtStatusDesc);

        Bundle bundle = getArguments();
        // The description panel is shown only when DESCRIPTION is present, and the method returns
        // so the panel is not hidden again below.
        if (bundle != null) {
            description = bundle.getString("DESCRIPTION");
            if (description != null) {
                llDescription.setVisibility(View.VISIBLE);
                txtStatusDesc.setText(description);
                return;
            }
        }

        // With no arguments or no description, the panel is hidden and the callback later receives
        // a null description.
        llDescription.setVisibility(View.GONE);
    }

}
