/*
 * Turns either the card's BIN general table or a host-supplied additional-steps payload into an
 * ordered list of ticket-log input steps, loads that list into the shared transaction singleton,
 * and hands control to the fragment that collects the first step. All the work happens in
 * onActivityCreated: it checks the view and arguments, builds the step list, may auto-complete a
 * leading display-only step, resets the flow indices and accumulator, then replaces itself. Every
 * failure path goes through closeCommandAndShowResultDeclinedView, which closes any open pinpad
 * command before swapping in the declined-result screen. The singleton is the state shared with
 * the step fragments that follow.
 */
package br.com.ralvelio.a900.ui.fragments.transaction.sale.card.ticketlog;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import br.com.ralvelio.a900.R;
import br.com.ralvelio.a900.enums.TicketLogTransactionDataType;
import br.com.ralvelio.a900.enums.TicketLogTransactionIsoField;
import br.com.ralvelio.a900.enums.TicketLogTransactionParameter;
import br.com.ralvelio.a900.helpers.FormatHelper;
import br.com.ralvelio.a900.helpers.TicketLogHelper;
import br.com.ralvelio.a900.internal.dataaccess.entities.BinGeneralTableEntity;
import br.com.ralvelio.a900.internal.dataaccess.helpers.BinGeneralTableDbHelper;
import br.com.ralvelio.a900.internal.helpers.TicketLogTransactionHelper;
import br.com.ralvelio.a900.internal.models.TicketLogBinGeneralTableItem;
import br.com.ralvelio.a900.internal.models.TicketLogTransactionCompletedStep;
import br.com.ralvelio.a900.internal.models.TicketLogTransactionStep;
import br.com.ralvelio.a900.internal.processors.GetCardGroupTableProcessor;
import br.com.ralvelio.a900.root.RalvelioSdk;
import br.com.ralvelio.a900.root.RalvelioSdkException;
import br.com.ralvelio.a900.singletons.TicketLogTransactionSingleton;
import br.com.ralvelio.a900.ui.fragments.RalvelioFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.TransactionResultDeclinedFragment;
import br.com.ralvelio.a900.vo.CardData;
import br.com.talrezo.bibliotecapinpad.AcessoFuncoesPinpad;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoClose;

import java.util.ArrayList;
import java.util.List;

public class TransactionTicketLogComplementaryStepsFragment extends RalvelioFragment {

    /**
     * Assigned in onActivityCreated before any path that can reach showDeclinedView, which needs
     * it to swap screens.
     */
    private FragmentManager fragmentManager;
    /**
     * Pinpad handle taken from the SDK. It is only used here to abort and close an open command
     * when the flow ends in a decline.
     */
    private AcessoFuncoesPinpad device;
    private static final String TAG = "PinbankPaxA920";

    /**
     * When the singleton still holds an open command, the device is aborted and then closed. The
     * declined screen is shown only from the close callback, so the screen change waits for the
     * pinpad to finish closing. With no open command, the screen is shown at once.
     */
    private void closeCommandAndShowResultDeclinedView(final String message) {
        if (TicketLogTransactionSingleton.getInstance().getOpenCommand() != null) {
            device.abort();
            Log.i(TAG, "ABORT OK");

            EntradaComandoClose entradaComandoClose = new EntradaComandoClose() {
                public void comandoCloseEncerrado() {
                    showDeclinedView(message);
                }
            };

            device.close(entradaComandoClose);
        } else {
            showDeclinedView(message);
        }
    }

    /**
     * Passes the message under the DESCRIPTION key to the declined fragment and replaces the main
     * container. commitAllowingStateLoss lets the replacement go through without throwing even if
     * the activity's state was already saved, as can happen when this runs later from the pinpad
     * close callback.
     */
    private void showDeclinedView(String description) {
        Bundle bundle = new Bundle();
        bundle.putString("DESCRIPTION", description);
        Fragment newFragment = new TransactionResultDeclinedFragment();
        newFragment.setArguments(bundle);
        fragmentManager.beginTransaction().replace(R.id.main_container, newFragment).commitAllowingStateLoss();
    }

    @Override
    public void onActivityCreated(Bundle icicle) {
        super.onActivityCreated(icicle);

        View view = getView();
        Context context = getContext();
        fragmentManager = getFragmentManager();
        FragmentActivity activity = getActivity();
        Bundle arguments = getArguments();
        device = RalvelioSdk.getInstance().getDevice();

        // Without any one of these the screen cannot be built. The method shows a toast and
        // returns, so no step flow is started and nothing is written to the singleton.
        if (view == null || fragmentManager == null || arguments == null || activity == null) {
            Toast.makeText(getActivity(), getString(R.string.ralvelio_a920_sdk_message_error_building_view), Toast.LENGTH_SHORT).show();
            return;
        }

        // The view takes focus, but the listener returns false. No key is consumed, and every key
        // event continues to its default handling.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return false;
            }
        });

        getRalvelioActivity().changeBackVibility(View.GONE);
        TextView txtTitle = activity.findViewById(R.id.txtTitle);
        txtTitle.setText(TicketLogTransactionSingleton.getInstance().operation.getLabel());

        CardData cardData = (CardData)arguments.getSerializable("CARD_DATA");

        if (cardData == null) {
            closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_internal_error_empty_card_data));
            return;
        }

        // If both requests are present, the complementary one wins and the additional one is
        // ignored. If neither is present, the list stays null and the check further down declines.
        String complementaryStepsRequest = arguments.getString("COMPLEMENTARY_STEPS_REQUEST");
        String additionalStepsRequest = arguments.getString("ADDITIONAL_STEPS_REQUEST");
        List<TicketLogTransactionStep> complementaryAndAdditionalSteps = null;

        if (complementaryStepsRequest != null) {
            BinGeneralTableDbHelper binGeneralTableEntityDbHelper = new BinGeneralTableDbHelper(context);
            // The BIN table is looked up locally first. Only on a miss is it fetched with the
            // terminal serial number, app version and key indexes, then stored, so a later card
            // with the same BIN skips the inquiry.
            BinGeneralTableEntity binGeneralTableEntity = binGeneralTableEntityDbHelper.selectByBin(cardData.getBin());

            if (binGeneralTableEntity == null) {
                try {
                    binGeneralTableEntity = new GetCardGroupTableProcessor(context,
                            getSdk().getSerialNumber(context),
                            getSdk().getAppVersion(context),
                            getSdk().getTerminalLogicalKeysIndexes(context),
                            cardData).executeBinGeneralTableInquiry();

                    if (binGeneralTableEntity == null) {
                        closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_internal_error_error_during_bin_general_table_inquiry));
                        return;
                    }

                    binGeneralTableEntityDbHelper.insert(binGeneralTableEntity);
                    // The table version is recorded only after a fresh inquiry; a local hit leaves
                    // the singleton's value as it was.
                    TicketLogTransactionSingleton.getInstance().binGeneralTableVersion = binGeneralTableEntity.getVersion();
                } catch (RalvelioSdkException | Exception e) {
                    e.printStackTrace();
                    closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_internal_error_error_during_bin_general_table_inquiry));
                    return;
                }
            }

            // The table content is parsed into items and the items into steps. The request then
            // selects from that full list the steps this transaction needs. An empty parsed list
            // declines before any selection is made.
            List<TicketLogBinGeneralTableItem> complementaryStepsItems = TicketLogTransactionHelper.readBinGeneralTable(binGeneralTableEntity.getContent());
            List<TicketLogTransactionStep> complementaryStepsList = TicketLogTransactionHelper.getStepsItems(complementaryStepsItems);

            if (complementaryStepsList == null || complementaryStepsList.size() == 0) {
                closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_internal_error_error_getting_complementary_steps_in_bin_general_table));
                return;
            }

            complementaryAndAdditionalSteps = TicketLogTransactionHelper.getTransactionComplementarySteps(complementaryStepsList, complementaryStepsRequest);
        } else if (additionalStepsRequest != null) {
            // The additional request is parsed with the same table reader, straight from the
            // argument text, with no BIN lookup.
            List<TicketLogBinGeneralTableItem> additionalStepsItems = TicketLogTransactionHelper.readBinGeneralTable(additionalStepsRequest);

            if (additionalStepsItems == null || additionalStepsItems.size() == 0) {
                closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_internal_error_error_generating_additional_steps_flow));
                return;
            }

            complementaryAndAdditionalSteps = TicketLogTransactionHelper.getStepsItems(additionalStepsItems);
        }

        // Also catches an empty result from the complementary selection, which the earlier check
        // does not cover.
        if (complementaryAndAdditionalSteps == null || complementaryAndAdditionalSteps.size() == 0) {
            closeCommandAndShowResultDeclinedView(getString(R.string.ralvelio_a920_sdk_internal_error_error_generating_complementary_or_additional_steps));
            return;
        }

        TicketLogTransactionStep initialStep = complementaryAndAdditionalSteps.get(0);
        // The completed-steps list starts fresh for this flow before the possible auto-completion
        // below adds to it.
        TicketLogTransactionSingleton.getInstance().completedSteps = new ArrayList<>();

        // A leading text-only step without confirmation is recorded as completed and skipped
        if (initialStep.getDataType() == TicketLogTransactionDataType.TEXT_DISPLAY && !TicketLogHelper.hasParameter(initialStep, TicketLogTransactionParameter.CONFIRMATION_MESSAGE)) {
            TicketLogTransactionCompletedStep completedStep = new TicketLogTransactionCompletedStep();
            completedStep.setStepIdentifier(initialStep.getIdentifier());
            completedStep.setIsoField(initialStep.getIsoField());

            // The accumulator is read here, before it is zeroed further down. The display text and
            // the recorded value therefore carry the amount accumulated before this fragment ran.
            if (initialStep.getIsoField() == TicketLogTransactionIsoField.TRANSACTION_AMOUNT.getValue()) {
                String amountString = FormatHelper.getBrazilianCurrencyFormatWithoutSymbol(TicketLogTransactionSingleton.getInstance().accumulator);
                TicketLogTransactionSingleton.getInstance().additionalTextDisplayText = initialStep.getLabel() + amountString;
                completedStep.setValue(TicketLogTransactionSingleton.getInstance().accumulator);
                completedStep.setIsoValue(TicketLogHelper.getIsoValueFromDouble(TicketLogTransactionSingleton.getInstance().accumulator, initialStep.getParameters()));
            } else {
                TicketLogTransactionSingleton.getInstance().additionalTextDisplayText = initialStep.getLabel();
                completedStep.setValue(null);
                completedStep.setIsoValue(null);
            }

            TicketLogTransactionSingleton.getInstance().completedSteps.add(completedStep);
            TicketLogTransactionStep nextStep = null;

            // The flow continues with the first linked step if there is one, else with the next
            // list step. For [T, A, B] with T unlinked, the list becomes [A, B] and A is next. If
            // T links to L, L is next and the list keeps T at its head.
            if (initialStep.getLinkedSteps() != null && initialStep.getLinkedSteps().size() > 0) {
                nextStep = initialStep.getLinkedSteps().get(0);
            } else if(complementaryAndAdditionalSteps.size() > 1) {
                complementaryAndAdditionalSteps.remove(0);
                nextStep = complementaryAndAdditionalSteps.get(0);
            }

            // A lone unlinked text step leaves nextStep null, so that step becomes current even
            // though it is already recorded as completed.
            if (nextStep != null) {
                initialStep = nextStep;
            }
        }

        // All flow indices restart at zero and the operation's linked steps are emptied, so the
        // step fragments walk only the list stored as additional steps.
        TicketLogTransactionSingleton.getInstance().currentStep = initialStep;
        TicketLogTransactionSingleton.getInstance().operation.setLinkedSteps(new ArrayList<TicketLogTransactionStep>());
        TicketLogTransactionSingleton.getInstance().operation.setAdditionalSteps(complementaryAndAdditionalSteps);
        TicketLogTransactionSingleton.getInstance().parentLinkedStepFlowIndex = 0;
        TicketLogTransactionSingleton.getInstance().operationLinkedStepFlowIndex = 0;
        TicketLogTransactionSingleton.getInstance().additionalStepFlowIndex = 0;
        TicketLogTransactionSingleton.getInstance().accumulator = 0;

        Fragment newFragment;

        // Integer, decimal and currency steps need the numeric entry screen; every other data type
        // uses the generic step screen.
        if (initialStep.getDataType() == TicketLogTransactionDataType.INTEGER || initialStep.getDataType() == TicketLogTransactionDataType.DECIMAL_CURRENCY || initialStep.getDataType() == TicketLogTransactionDataType.DECIMAL) {
            newFragment = new TransactionTicketLogNumericStepFragment();
        } else {
            newFragment = new TransactionTicketLogStepFragment();
        }

        // The same argument bundle is forwarded, so the card data and step requests stay available
        // to the next fragment.
        newFragment.setArguments(arguments);
        replaceFragmentWithAnimation(fragmentManager, newFragment, TAG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.ralvelio_a920_sdk_fragment_transaction_ticketlog_complementary_steps, container, false);
    }
}
