/*
 * Lists the operations of a TicketLog card group table as buttons and starts the one the user
 * picks. The table and BIN parameters come from the fragment arguments. A click resets the shared
 * TicketLogTransactionSingleton and fills it with those values and the chosen operation. It then
 * sets a transaction type from the operation's processing code and opens the next screen: a step
 * screen chosen by the first step's data type, or the processing screen when there are no steps.
 * The back key and the activity's back control both finish the activity and report a user
 * cancellation through the transaction callback. The same arguments bundle is passed on to
 * whichever fragment comes next.
 */
package br.com.ralvelio.a900.ui.fragments.transaction.sale.card.ticketlog;

import android.content.Context;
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
import br.com.ralvelio.a900.enums.TicketLogProcessingCode;
import br.com.ralvelio.a900.enums.TicketLogTransactionDataType;
import br.com.ralvelio.a900.enums.TicketLogTransactionType;
import br.com.ralvelio.a900.internal.models.TicketLogBinParameters;
import br.com.ralvelio.a900.internal.models.TicketLogCardGroupTable;
import br.com.ralvelio.a900.internal.models.TicketLogTransactionOperation;
import br.com.ralvelio.a900.internal.models.TicketLogTransactionStep;
import br.com.ralvelio.a900.providers.TransactionProvider;
import br.com.ralvelio.a900.singletons.TicketLogTransactionSingleton;
import br.com.ralvelio.a900.ui.activities.RalvelioActivity;
import br.com.ralvelio.a900.ui.drawable.ButtonPrimary;
import br.com.ralvelio.a900.ui.fragments.RalvelioFragment;

import java.util.List;

public class TransactionTicketLogOperationFragment extends RalvelioFragment {

    /**
     * Passed as the tag to replaceFragmentWithAnimation on each move away from this screen.
     */
    private static final String TAG = "TicketLogOperationFragment";

    /**
     * These fields are set in onActivityCreated and read later by back and onButtonClicked, so the
     * handlers depend on that setup having run past its null check.
     */
    private FragmentManager fragmentManager;

    private FragmentActivity fragmentActivity;
    private Bundle bundle;

    private TicketLogCardGroupTable cardGroupTable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ralvelio_a920_sdk_fragment_transaction_ticketlog_operation, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = getView();
        Context context = getContext();
        fragmentManager = getFragmentManager();
        fragmentActivity = getActivity();
        bundle = getArguments();

        // If any of these is missing, a toast is shown and the screen stays without buttons, title
        // or back handling.
        if(view == null || fragmentManager == null || bundle == null || fragmentActivity == null) {
            Toast.makeText(
                getActivity(),
                getString(R.string.ralvelio_a920_sdk_message_error_building_view),
                Toast.LENGTH_SHORT
            ).show();
            return;
        }

        // The root view must be focusable and hold focus, or its key listener never receives the
        // hardware back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is handled, so back runs once per press rather than again on
                // key up; returning true consumes the event.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    back();
                    return true;
                }
                return false;
            }
        });

        // Registers the same cancel path with the activity's own back control.
        getRalvelioActivity().enableBack(new RalvelioActivity.MainActivityListener() {
            @Override
            public void handle() {
                back();
            }
        });

        TextView txtTitle = fragmentActivity.findViewById(R.id.txtTitle);
        txtTitle.setText(
                getString(R.string.ralvelio_a920_sdk_label_select_the_operation)
        );

        // Supplies the operations listed below and the table versions copied into the transaction
        // state on selection.
        cardGroupTable = (TicketLogCardGroupTable) bundle.getSerializable("CARD_GROUP_TABLE");

        LinearLayout llButtonList = (LinearLayout) view.findViewById(R.id.llButtonList);

        // Converts 10 dp and 60 dp to pixels, rounding up: at density 2.625, 26.25 becomes 27 px
        // of margin and 157.5 becomes 158 px of height.
        final int margin = (int) Math.ceil(getResources().getDisplayMetrics().density * 10);
        final int height = (int) Math.ceil(getResources().getDisplayMetrics().density * 60);

        // One LayoutParams instance is shared by every button, giving each a full-width,
        // fixed-height row with spacing below.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        layoutParams.setMargins(0, 0, 0, margin);

        for(TicketLogTransactionOperation operation : cardGroupTable.getOperations()) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View row = inflater.inflate(R.layout.ralvelio_a920_sdk_item_button, null);
            Button button = row.findViewById(R.id.button);
            button.setBackground(ButtonPrimary.buildDrawable(fragmentActivity));
            button.setLayoutParams(layoutParams);
            button.setText(operation.getLabel());
            // The identifier stored as tag lets the click handler find the operation again by
            // string comparison.
            button.setTag(operation.getIdentifier());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onButtonClicked(String.valueOf(view.getTag()));
                }
            });
            llButtonList.addView(button);
        }
    }

    private void back() {
        // The activity is finished first; the callback is optional, so cancellation is reported
        // only when one is registered, with no extra details.
        fragmentActivity.finish();

        TransactionCallback callback = TransactionProvider.getInstance().getCallback();
        if(callback != null) {
            callback.onError(br.com.ralvelio.a900.enums.Error.OPERATION_CANCELLED_BY_USER, null);
        }
    }

    /**
     * Looks up the operation by identifier with a linear scan; if nothing matches, nothing
     * happens. Any exception thrown during selection or navigation is caught and shown as a toast.
     */
    private void onButtonClicked(String identifier) {
        try {
            for (TicketLogTransactionOperation operation : cardGroupTable.getOperations()) {
                if (operation.getIdentifier().equals(identifier)) {

                    // The shared state is reset on every selection before being filled from the
                    // arguments and the chosen operation.
                    TicketLogTransactionSingleton.reset();
                    TicketLogTransactionSingleton.getInstance().binParameters = (TicketLogBinParameters) bundle.getSerializable("BIN_PARAMETERS");
                    TicketLogTransactionSingleton.getInstance().binGeneralTableVersion = cardGroupTable.getBinGeneralTableVersion();
                    TicketLogTransactionSingleton.getInstance().cardGroupTableVersion = cardGroupTable.getVersion();
                    TicketLogTransactionSingleton.getInstance().operation = operation;

                    // Debit and credit purchase codes both map to PURCHASE, and both balance
                    // inquiry codes map to BALANCE_INQUIRY. Any other code shows a toast and stops
                    // before any navigation.
                    if (operation.getProcessingCode().equals(TicketLogProcessingCode.PURCHASE_DEBIT.getValue()) || operation.getProcessingCode().equals(TicketLogProcessingCode.PURCHASE_CREDIT.getValue())) {
                        TicketLogTransactionSingleton.getInstance().transactionType = TicketLogTransactionType.PURCHASE;
                    } else if (operation.getProcessingCode().equals(TicketLogProcessingCode.BALANCE_INQUIRY_DEBIT.getValue()) || operation.getProcessingCode().equals(TicketLogProcessingCode.BALANCE_INQUIRY_CREDIT.getValue())) {
                        TicketLogTransactionSingleton.getInstance().transactionType = TicketLogTransactionType.BALANCE_INQUIRY;
                    } else {
                        Toast.makeText(
                                getActivity(),
                                fragmentActivity.getString(R.string.ralvelio_a920_sdk_internal_error_error_validating_processing_code),
                                Toast.LENGTH_SHORT
                        ).show();
                        return;
                    }

                    // Linked steps take precedence over additional steps; with neither, go straight to processing
                    List<TicketLogTransactionStep> steps = null;
                    // A null list and an empty list are treated the same, as no steps.
                    if (operation.getLinkedSteps() != null && operation.getLinkedSteps().size() > 0) {
                        steps = operation.getLinkedSteps();
                    } else if (operation.getAdditionalSteps() != null && operation.getAdditionalSteps().size() > 0) {
                        steps = operation.getAdditionalSteps();
                    } else {
                        // Operations with no steps skip data entry; the processing screen gets the
                        // same arguments bundle.
                        Fragment fragment = new TransactionTicketLogProcessingFragment();
                        fragment.setArguments(bundle);

                        replaceFragmentWithAnimation(fragmentManager, fragment, TAG);
                        return;
                    }

                    // Only the first step is opened from here, and it is recorded as currentStep
                    // in the shared state.
                    TicketLogTransactionStep transactionStep = steps.get(0);
                    TicketLogTransactionSingleton.getInstance().currentStep = transactionStep;

                    Fragment fragment = null;
                    // INTEGER, DECIMAL and DECIMAL_CURRENCY share the numeric entry screen,
                    // CARD_PIN gets the PIN screen, and any other data type gets the generic step
                    // screen.
                    if (transactionStep.getDataType() == TicketLogTransactionDataType.INTEGER || transactionStep.getDataType() == TicketLogTransactionDataType.DECIMAL_CURRENCY || transactionStep.getDataType() == TicketLogTransactionDataType.DECIMAL) {
                        fragment = new TransactionTicketLogNumericStepFragment();
                    } else if (transactionStep.getDataType() == TicketLogTransactionDataType.CARD_PIN) {
                        fragment = new TransactionTicketLogCardPinStepFragment();
                    } else {
                        fragment = new TransactionTicketLogStepFragment();
                    }
                    // The bundle still carries CARD_GROUP_TABLE and BIN_PARAMETERS for the next
                    // screen.
                    fragment.setArguments(bundle);

                    replaceFragmentWithAnimation(fragmentManager, fragment, TAG);
                    // Ends the scan at the first match, so if two operations share an identifier,
                    // the earlier one is always used.
                    return;
                }
            }
        } catch (Exception ex) {
            // Selection failures from the block above end here, with a toast and no navigation.
            Toast.makeText(
                    getActivity(),
                    fragmentActivity.getString(R.string.ralvelio_a920_sdk_internal_error_error_accessing_operation),
                    Toast.LENGTH_SHORT
            ).show();
        }
    }
}
