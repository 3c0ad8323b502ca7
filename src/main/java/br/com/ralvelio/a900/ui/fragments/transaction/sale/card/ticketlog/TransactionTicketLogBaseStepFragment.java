/*
 * Drives one step of a configurable card sale flow and serves as the base for the step fragments.
 * All flow state lives in TicketLogTransactionSingleton and is shared by every step fragment: the
 * current step, the completed-step list, the flow indexes, the loop step, the accumulator and the
 * pending display text. On setup, onActivityCreated takes the current step from the singleton, or
 * rebuilds it from the last completed step after a back press. Subclasses then call completeStep,
 * which records the result, picks the next step and swaps in the fragment for that step's data
 * type, or the processing fragment when no step is left. Back navigation runs the same bookkeeping
 * in reverse.
 */
package br.com.ralvelio.a900.ui.fragments.transaction.sale.card.ticketlog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import br.com.ralvelio.a900.R;
import br.com.ralvelio.a900.callbacks.TransactionCallback;
import br.com.ralvelio.a900.enums.TicketLogTransactionDataType;
import br.com.ralvelio.a900.enums.TicketLogTransactionIsoField;
import br.com.ralvelio.a900.enums.TicketLogTransactionParameter;
import br.com.ralvelio.a900.helpers.FormatHelper;
import br.com.ralvelio.a900.helpers.TicketLogHelper;
import br.com.ralvelio.a900.internal.models.TicketLogTransactionCompletedStep;
import br.com.ralvelio.a900.internal.models.TicketLogTransactionStep;
import br.com.ralvelio.a900.providers.TransactionProvider;
import br.com.ralvelio.a900.singletons.TicketLogTransactionSingleton;
import br.com.ralvelio.a900.ui.activities.RalvelioActivity;
import br.com.ralvelio.a900.ui.fragments.RalvelioFragment;
import br.com.ralvelio.a900.ui.fragments.transaction.TransactionResultDeclinedFragment;

public class TransactionTicketLogBaseStepFragment extends RalvelioFragment {
    /**
     * Cached in onActivityCreated and used by the later navigation calls; they stay null when
     * setup fails its null check.
     */
    protected View view;
    protected Context context;
    protected Activity activity;
    protected FragmentManager fragmentManager;
    protected Bundle arguments;

    /**
     * currentStep is the step this fragment renders. nextStep is chosen by completeStep and also
     * serves there as the marker of whether a next step was already picked.
     */
    protected TicketLogTransactionStep currentStep;
    protected TicketLogTransactionStep nextStep;
    /**
     * Value of the completed entry that was restored after a back press, exposed to subclasses; it
     * stays null on forward entry.
     */
    protected Object previousValue;

    /**
     * Becomes false in onActivityCreated for steps that must not be undone, which changes both the
     * toolbar back control and onBackPressed.
     */
    boolean backAllowed = true;

    /**
     * Resolves the step to show, sets the title from the operation label, configures back handling
     * and shows any pending display text.
     */
    @Override
    public void onActivityCreated (Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        view = getView();
        context = getContext();
        activity = getActivity();
        fragmentManager = getFragmentManager();
        arguments = getArguments();

        // If any of these is missing, the fragment only shows a toast and none of the step setup
        // runs.
        if (view != null && fragmentManager != null && arguments != null && activity != null) {

            // The flag is set by handleBackPress of the fragment being left. In that case the last
            // completed entry becomes the current step again and is removed from the list. The
            // flag is reset so the next forward entry reads currentStep from the singleton.
            if (TicketLogTransactionSingleton.getInstance().backPressed) {
                setPreviousStepInOperationAsCurrent();
                TicketLogTransactionSingleton.getInstance().backPressed = false;
            } else
                currentStep = TicketLogTransactionSingleton.getInstance().currentStep;

            ((TextView) activity.findViewById(R.id.txtTitle)).setText(TicketLogTransactionSingleton.getInstance().operation.getLabel());

            if (currentStep != null) {
                // Cleared because completeStep only computes a next step while this is null.
                nextStep = null;

                // Reaching a step that is not linked marks the additional-step flow as started.
                // From then on getNextStepInOperation advances additionalStepFlowIndex instead of
                // returning the first additional step.
                if (!currentStep.isLinked())
                    TicketLogTransactionSingleton.getInstance().additionalStepFlowStarted = true;

                // Back is disabled in three cases: on the first additional step once complementary
                // steps have started, while a display text is pending, or for a step whose label
                // carries the accumulator.
                if ((TicketLogTransactionSingleton.getInstance().complementaryStepsInitiated && currentStep == TicketLogTransactionSingleton.getInstance().operation.getAdditionalSteps().get(0)) ||
                        (TicketLogTransactionSingleton.getInstance().additionalTextDisplayText != null && !TicketLogTransactionSingleton.getInstance().additionalTextDisplayText.isEmpty()) ||
                        TicketLogHelper.hasParameter(currentStep, TicketLogTransactionParameter.CONCATENATE_ACCUMULATOR_TO_LABEL))
                    backAllowed = false;

                // The toolbar handler first rewinds the shared state and then pops the back stack,
                // so the fragment shown next finds backPressed already set. When back is not
                // allowed, the control is hidden instead.
                if (backAllowed)
                    getRalvelioActivity().enableBack(new RalvelioActivity.MainActivityListener() {
                        @Override
                        public void handle() {
                            handleBackPress();
                            fragmentManager.popBackStack();
                        }
                    });
                else getRalvelioActivity().changeBackVibility(View.GONE);

                // The pending text comes from an auto-completed TEXT_DISPLAY step, or is rebuilt
                // after a back press. It is shown as a banner above this step.
                if (TicketLogTransactionSingleton.getInstance().additionalTextDisplayText != null && !TicketLogTransactionSingleton.getInstance().additionalTextDisplayText.isEmpty()) {
                    RelativeLayout rlAdditionalTextDisplay = view.findViewById(R.id.rlAdditionalTextDisplay);
                    TextView txtAdditionalTextDisplay = view.findViewById(R.id.txtAdditionalTextDisplay);

                    rlAdditionalTextDisplay.setVisibility(View.VISIBLE);
                    txtAdditionalTextDisplay.setText(TicketLogTransactionSingleton.getInstance().additionalTextDisplayText);
                }
            } else
                Toast.makeText(getActivity(), getString(R.string.ralvelio_a920_sdk_internal_error_error_building_dynamic_step), Toast.LENGTH_SHORT).show();
        } else
            Toast.makeText(getActivity(), getString(R.string.ralvelio_a920_sdk_message_error_building_view), Toast.LENGTH_SHORT).show();
    }

    /**
     * When back is not allowed, only a confirmation dialog is shown and false is returned;
     * answering yes cancels the whole operation. Otherwise the shared state is rewound through
     * handleBackPress and true is returned.
     */
    @Override
    public boolean onBackPressed() {
        if (!backAllowed) {
            new AlertDialog.Builder(context)
                    .setMessage(getString(R.string.ralvelio_a920_sdk_message_operation_cancellation_confirmation))
                    .setPositiveButton(getString(R.string.ralvelio_a920_sdk_label_yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancelOperation();
                        }
                    })
                    .setNegativeButton(getString(R.string.ralvelio_a920_sdk_label_no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();

            return false;
        } else
            handleBackPress();

        return true;
    }

    /**
     * Cancels the operation.
     * Finishes the activity and invokes the callback with the error: OPERATION_CANCELLED_BY_USER
     */
    protected void cancelOperation() {
        // The activity is finished first. The cancellation error is then reported only if a
        // callback is registered.
        activity.finish();
        TransactionCallback cb = TransactionProvider.getInstance().getCallback();

        if (cb != null)
            cb.onError(br.com.ralvelio.a900.enums.Error.OPERATION_CANCELLED_BY_USER, null);
    }

    /**
     * Marks the step as completed and moves on to the next one.
     *
     * @param value        Value of the step.
     * @param valueEntered Represents if the value was entered by the user (true) or not (false).
     */
    protected void completeStep(Object value, boolean valueEntered) {
        // The entry records the step identifier and ISO field for every outcome. The ISO value is
        // set only further down, for entered values.
        TicketLogTransactionCompletedStep completedStep = new TicketLogTransactionCompletedStep();

        completedStep.setStepIdentifier(currentStep.getIdentifier());
        completedStep.setIsoField(currentStep.getIsoField());
        completedStep.setValue(value);
        completedStep.setValueEntered(valueEntered);

        // An entered value on a STEP_IN_LOOP step marks it as the loop step and continues to the
        // common path. A non-display step with no entered value ends the loop, advances the flow
        // and records the entry without an ISO value and without taking the pending text, then
        // returns early.
        if (TicketLogHelper.hasParameter(currentStep, TicketLogTransactionParameter.STEP_IN_LOOP) && valueEntered)
            TicketLogTransactionSingleton.getInstance().stepInLoop = currentStep;
        else if (currentStep.getDataType() != TicketLogTransactionDataType.TEXT_DISPLAY && !valueEntered) {
            TicketLogTransactionSingleton.getInstance().stepInLoop = null;
            nextStep = getNextStepInOperation(currentStep);

            TicketLogTransactionSingleton.getInstance().completedSteps.add(completedStep);

            if (nextStep != null)
                performTransitionToNextFragment();
            else
                processOperation();

            return;
        }

        // The ISO value is kept only for entered values on steps with a positive ISO field.
        // DECIMAL, DECIMAL_CURRENCY and accumulator-label steps need value to be a Double, which
        // the helper formats with the step parameters; any other value goes through
        // String.valueOf, so an entered 42 becomes "42".
        if (valueEntered) {
            if (currentStep.getIsoField() > 0) {
                completedStep.setIsoValue((currentStep.getDataType() == TicketLogTransactionDataType.DECIMAL ||
                        currentStep.getDataType() == TicketLogTransactionDataType.DECIMAL_CURRENCY ||
                        TicketLogHelper.hasParameter(currentStep, TicketLogTransactionParameter.CONCATENATE_ACCUMULATOR_TO_LABEL))
                        ? TicketLogHelper.getIsoValueFromDouble(((Double) value), currentStep.getParameters()) :
                        String.valueOf(value));
            }
        }

        // This step takes over the pending display text. The flag lets
        // setPreviousStepInOperationAsCurrent rebuild the text from the entry just before this
        // one.
        if (TicketLogTransactionSingleton.getInstance().additionalTextDisplayText != null) {
            completedStep.setHasAdditionalTextDisplay(true);
            TicketLogTransactionSingleton.getInstance().additionalTextDisplayText = null;
        }

        TicketLogTransactionSingleton.getInstance().completedSteps.add(completedStep);

        // The first linked step is followed unless the step is a SELECT. Without linked steps, an
        // active loop step repeats and its iteration count grows by one; otherwise the regular
        // flow is advanced.
        if (nextStep == null) {
            if (currentStep.getLinkedSteps() != null && currentStep.getLinkedSteps().size() > 0 &&
                    currentStep.getDataType() != TicketLogTransactionDataType.SELECT)
                nextStep = currentStep.getLinkedSteps().get(0);
            else {
                TicketLogTransactionStep stepInLoop = TicketLogTransactionSingleton.getInstance().stepInLoop;

                if (stepInLoop != null) {
                    nextStep = stepInLoop;
                    TicketLogTransactionSingleton.getInstance().stepLoopCount++;
                } else {
                    TicketLogTransactionSingleton.getInstance().stepInLoop = null;
                    nextStep = getNextStepInOperation(currentStep);
                }
            }
        }

        if (nextStep == null)
            processOperation();
        else {
            // A loop step that moved on to a linked step did not bump the counter, so it is raised
            // to 1 here. decreaseFlowIndex then counts this pass as one iteration and clears the
            // loop when it rewinds to 0.
            if (TicketLogHelper.hasParameter(currentStep, TicketLogTransactionParameter.STEP_IN_LOOP) && TicketLogTransactionSingleton.getInstance().stepLoopCount == 0)
                TicketLogTransactionSingleton.getInstance().stepLoopCount = 1;

            performTransitionToNextFragment();
        }
    }

    /**
     * Performs the transition to the fragment of the next step, chosen by the step data type.
     * Text display steps without a confirmation message are completed automatically and the
     * flow goes on to the step after them.
     */
    private void performTransitionToNextFragment() {
        // The singleton's current step is set before the fragment is created, because the new
        // fragment's onActivityCreated reads it from there.
        if (nextStep == null)
            return;

        Fragment fragment;

        TicketLogTransactionSingleton.getInstance().currentStep = nextStep;

        // Numeric data types share one fragment and CARD_PIN has its own. A TEXT_DISPLAY without
        // CONFIRMATION_MESSAGE is completed automatically, and every other type uses the generic
        // step fragment.
        if (nextStep.getDataType() == TicketLogTransactionDataType.INTEGER ||
                nextStep.getDataType() == TicketLogTransactionDataType.CARD_NUMBER ||
                nextStep.getDataType() == TicketLogTransactionDataType.NUMERIC_PASSWORD ||
                nextStep.getDataType() == TicketLogTransactionDataType.DECIMAL_CURRENCY ||
                nextStep.getDataType() == TicketLogTransactionDataType.DECIMAL)
            fragment = new TransactionTicketLogNumericStepFragment();
        else if (nextStep.getDataType() == TicketLogTransactionDataType.CARD_PIN)
            fragment = new TransactionTicketLogCardPinStepFragment();
        else if (nextStep.getDataType() == TicketLogTransactionDataType.TEXT_DISPLAY &&
                !TicketLogHelper.hasParameter(nextStep, TicketLogTransactionParameter.CONFIRMATION_MESSAGE)) {
            // The display step gets its own completed entry, so that back navigation can find it
            // as the entry before the step that showed its text.
            TicketLogTransactionCompletedStep completedStep = new TicketLogTransactionCompletedStep();

            completedStep.setStepIdentifier(nextStep.getIdentifier());
            completedStep.setIsoField(nextStep.getIsoField());

            String isoValue = null;

            // For the transaction amount field, the pending text is the label followed by the
            // formatted accumulator. The entry then stores the accumulator as its value and as its
            // ISO value, the latter built through the helper with the step parameters. Any other
            // display step only passes on its label and has no value.
            if (nextStep.getIsoField() == TicketLogTransactionIsoField.TRANSACTION_AMOUNT.getValue()) {
                String txtAmount = FormatHelper.getBrazilianCurrencyFormatWithoutSymbol(TicketLogTransactionSingleton.getInstance().accumulator);
                TicketLogTransactionSingleton.getInstance().additionalTextDisplayText = nextStep.getLabel() + txtAmount;
                completedStep.setValue(TicketLogTransactionSingleton.getInstance().accumulator);
                isoValue = TicketLogHelper.getIsoValueFromDouble(TicketLogTransactionSingleton.getInstance().accumulator, nextStep.getParameters());
            }
            else {
                TicketLogTransactionSingleton.getInstance().additionalTextDisplayText = nextStep.getLabel();
                completedStep.setValue(null);
            }

            completedStep.setIsoValue(isoValue);

            TicketLogTransactionSingleton.getInstance().completedSteps.add(completedStep);

            // The step after the display is its first linked step, or else the next one in the
            // flow, which advances the shared indexes.
            TicketLogTransactionStep nextTextDisplayStep = null;

            if (nextStep.getLinkedSteps() != null && nextStep.getLinkedSteps().size() > 0)
                nextTextDisplayStep = nextStep.getLinkedSteps().get(0);
            else {
                nextTextDisplayStep = getNextStepInOperation(nextStep);
            }

            // The recursion means consecutive display steps each add an entry and overwrite the
            // pending text, so only the last label reaches the next screen.
            if (nextTextDisplayStep != null) {
                nextStep = nextTextDisplayStep;
                performTransitionToNextFragment();
                return;
            }

            // With nothing after it, the display step is shown in the generic fragment, even
            // though its completed entry is already recorded.
            fragment = new TransactionTicketLogStepFragment();
        } else
            fragment = new TransactionTicketLogStepFragment();

        // The same arguments bundle is passed from fragment to fragment along the whole flow.
        fragment.setArguments(arguments);

        replaceFragmentWithAnimation(fragmentManager, fragment, "PinbankPaxA920");
    }

    /**
     * Shows the processing fragment for the completed operation.
     */
    private void processOperation() {
        // Reached when no step is left; the processing fragment receives the flow's arguments.
        TransactionTicketLogProcessingFragment fragment = new TransactionTicketLogProcessingFragment();

        fragment.setArguments(arguments);

        replaceFragmentWithAnimation(fragmentManager, fragment, "PinbankPaxA920");
    }

    /**
     * Handles the back pressed, decreasing the flow index
     */
    private void handleBackPress() {
        // Indexes are rewound and the flag is set only when a completed entry exists to return to.
        // With an empty list the flag is cleared and nothing else changes.
        TicketLogTransactionCompletedStep previousCompletedStep = getPreviousCompletedStep();

        if (previousCompletedStep != null) {
            decreaseFlowIndex();

            TicketLogTransactionSingleton.getInstance().backPressed = true;
        } else
            TicketLogTransactionSingleton.getInstance().backPressed = false;
    }

    /**
     * Properly decreases the flow index, checking the current step inside the operation steps
     * linking or addition lists.
     */
    private void decreaseFlowIndex() {
        // On the loop step, one iteration is undone; when the count reaches 0 the loop ends.
        if (TicketLogTransactionSingleton.getInstance().stepInLoop == currentStep) {
            if (TicketLogTransactionSingleton.getInstance().stepLoopCount > 0)
                TicketLogTransactionSingleton.getInstance().stepLoopCount--;

            if (TicketLogTransactionSingleton.getInstance().stepLoopCount == 0)
                TicketLogTransactionSingleton.getInstance().stepInLoop = null;
        }

        // The indexes move back only once the loop has ended, so rewinding within a loop leaves
        // the flow position alone.
        if (TicketLogTransactionSingleton.getInstance().stepInLoop == null ||
                (TicketLogTransactionSingleton.getInstance().stepInLoop == currentStep &&
                        TicketLogTransactionSingleton.getInstance().stepLoopCount == 0)) {
            // A step found among its parent's linked steps rewinds the parent index, unless that
            // index is already 0, in which case the method returns without touching the other
            // indexes. If the step is not found there, the checks fall through to the operation
            // lists.
            if (currentStep.getParentLinkedStep() != null) {
                if (TicketLogTransactionSingleton.getInstance().parentLinkedStepFlowIndex == 0)
                    return;

                for (TicketLogTransactionStep linkedStep : currentStep.getParentLinkedStep().getLinkedSteps()) {
                    if (linkedStep.getIdentifier().equals(currentStep.getIdentifier())) {
                        TicketLogTransactionSingleton.getInstance().parentLinkedStepFlowIndex--;
                        return;
                    }
                }
            }

            // Only the first list that contains the identifier has its index decremented:
            // operation linked steps first, then additional steps.
            if (TicketLogTransactionSingleton.getInstance().operation.getLinkedSteps() != null) {
                for(TicketLogTransactionStep linkedStep : TicketLogTransactionSingleton.getInstance().operation.getLinkedSteps()) {
                    if (linkedStep.getIdentifier().equals(currentStep.getIdentifier())) {
                        TicketLogTransactionSingleton.getInstance().operationLinkedStepFlowIndex--;
                        return;
                    }
                }
            }

            if (TicketLogTransactionSingleton.getInstance().operation.getAdditionalSteps() != null) {
                for(TicketLogTransactionStep additionalStep : TicketLogTransactionSingleton.getInstance().operation.getAdditionalSteps()) {
                    if (additionalStep.getIdentifier().equals(currentStep.getIdentifier())) {
                        TicketLogTransactionSingleton.getInstance().additionalStepFlowIndex--;
                        return;
                    }
                }
            }
        }
    }

    /**
     * Gets the next step in the operation flow, advancing the flow indexes.
     * Additional steps of the SELECT_ITEM data type are skipped.
     *
     * @param currentStep The current step in the flow
     * @return Next step object model following the flow
     */
    private TicketLogTransactionStep getNextStepInOperation(TicketLogTransactionStep currentStep) {
        // The parameter and the local shadow the fields of the same names. The method reads and
        // advances the singleton's indexes, so each call moves the flow forward.
        TicketLogTransactionStep nextStep = null;

        if (currentStep.isLinked()) {
            // The size check of at least index plus 2 ensures that index plus 1 is valid. With 3
            // linked steps and index 1, step 2 is returned and the index becomes 2. At index 2 the
            // check fails, the parent index is reset to 0 and the operation lists are tried.
            if (currentStep.getParentLinkedStep() != null &&
                    currentStep.getParentLinkedStep().getLinkedSteps().size() >= TicketLogTransactionSingleton.getInstance().parentLinkedStepFlowIndex + 2) {
                nextStep = currentStep.getParentLinkedStep().getLinkedSteps().get(TicketLogTransactionSingleton.getInstance().parentLinkedStepFlowIndex + 1);

                TicketLogTransactionSingleton.getInstance().parentLinkedStepFlowIndex++;
            } else {
                TicketLogTransactionSingleton.getInstance().parentLinkedStepFlowIndex = 0;

                if (TicketLogTransactionSingleton.getInstance().operation.getLinkedSteps() != null &&
                        TicketLogTransactionSingleton.getInstance().operation.getLinkedSteps().size() >= TicketLogTransactionSingleton.getInstance().operationLinkedStepFlowIndex + 2) {
                    nextStep = TicketLogTransactionSingleton.getInstance().operation.getLinkedSteps().get(TicketLogTransactionSingleton.getInstance().operationLinkedStepFlowIndex + 1);

                    TicketLogTransactionSingleton.getInstance().operationLinkedStepFlowIndex++;
                } else if (TicketLogTransactionSingleton.getInstance().operation.getAdditionalSteps() != null &&
                        TicketLogTransactionSingleton.getInstance().operation.getAdditionalSteps().size() > 0) {

                    // Once the additional flow has started, it advances one position without
                    // skipping SELECT_ITEM. Before that, the first additional step is returned and
                    // the index is left unchanged.
                    if (TicketLogTransactionSingleton.getInstance().additionalStepFlowStarted) {
                        if (TicketLogTransactionSingleton.getInstance().operation.getAdditionalSteps().size() >= TicketLogTransactionSingleton.getInstance().additionalStepFlowIndex + 2) {
                            TicketLogTransactionSingleton.getInstance().additionalStepFlowIndex++;

                            nextStep = TicketLogTransactionSingleton.getInstance().operation.getAdditionalSteps().get(TicketLogTransactionSingleton.getInstance().additionalStepFlowIndex);
                        }
                    } else
                        nextStep = TicketLogTransactionSingleton.getInstance().operation.getAdditionalSteps().get(0);
                }

            }
        } else if (TicketLogTransactionSingleton.getInstance().operation.getAdditionalSteps().size() >= TicketLogTransactionSingleton.getInstance().additionalStepFlowIndex + 2) {

            // With index 0 and additional steps [A, SELECT_ITEM, C], i=1 is skipped and i=2
            // returns C, so the index becomes 2.
            for (int i = 1; TicketLogTransactionSingleton.getInstance().additionalStepFlowIndex + i < TicketLogTransactionSingleton.getInstance().operation.getAdditionalSteps().size(); i++) {
                nextStep = TicketLogTransactionSingleton.getInstance().operation.getAdditionalSteps().get(TicketLogTransactionSingleton.getInstance().additionalStepFlowIndex + i);

                if (nextStep.getDataType() != TicketLogTransactionDataType.SELECT_ITEM) {
                    nextStep = TicketLogTransactionSingleton.getInstance().operation.getAdditionalSteps().get(TicketLogTransactionSingleton.getInstance().additionalStepFlowIndex + i);

                    TicketLogTransactionSingleton.getInstance().additionalStepFlowIndex += i;

                    break;
                }

                // Cleared on each skipped step, so the method returns null when every remaining
                // step is SELECT_ITEM.
                nextStep = null;
            }
        }

        return nextStep;
    }

    /**
     * Gets the last completed step, which will be the previous to come back for usual processing.
     *
     * @return Previous step in the filled steps list
     */
    private TicketLogTransactionCompletedStep getPreviousCompletedStep() {
        // The last entry is only read here, not removed; null is returned when nothing is
        // completed.
        int size = TicketLogTransactionSingleton.getInstance().completedSteps.size();

        if (size > 0)
            return TicketLogTransactionSingleton.getInstance().completedSteps.get(size - 1);

        return null;
    }

    /**
     * Sets the previous step of the operation as current step.
     * Used when the user clicks the back button checking the last completed step and restarting
     * the flow from that point.
     */
    private void setPreviousStepInOperationAsCurrent() {
        TicketLogTransactionCompletedStep previousCompletedStep = getPreviousCompletedStep();

        if (previousCompletedStep == null)
            return;

        // The step definition is looked up by identifier in the operation, because completed
        // entries store only the identifier.
        currentStep = TicketLogHelper.getStepByIdentifier(TicketLogTransactionSingleton.getInstance().operation, previousCompletedStep.getStepIdentifier());

        // If the restored entry had taken a pending text, the entry before it (size - 2) belongs
        // to the auto-completed display step. The banner text is rebuilt from that entry, which
        // also makes onActivityCreated disable back again. This path needs at least two entries,
        // and a Double value for the amount case.
        if (previousCompletedStep.hasAdditionalTextDisplay()) {
            int size = TicketLogTransactionSingleton.getInstance().completedSteps.size();
            TicketLogTransactionCompletedStep completedStepBeforeTextDisplay;
            TicketLogTransactionStep completedTextDisplay;

            completedStepBeforeTextDisplay = TicketLogTransactionSingleton.getInstance().completedSteps.get(size - 2);

            completedTextDisplay = TicketLogHelper.getStepByIdentifier(TicketLogTransactionSingleton.getInstance().operation, completedStepBeforeTextDisplay.getStepIdentifier());

                if (completedTextDisplay.getIsoField() == TicketLogTransactionIsoField.TRANSACTION_AMOUNT.getValue()) {
                    String txtAmount = FormatHelper.getBrazilianCurrencyFormatWithoutSymbol((Double) completedStepBeforeTextDisplay.getValue());
                    TicketLogTransactionSingleton.getInstance().additionalTextDisplayText = completedTextDisplay.getLabel() + txtAmount;
                } else
                    TicketLogTransactionSingleton.getInstance().additionalTextDisplayText = completedTextDisplay.getLabel();
        }

        previousValue = previousCompletedStep.getValue();

        // Re-entering a loop step marks it as the active loop again.
        if (TicketLogHelper.hasParameter(currentStep, TicketLogTransactionParameter.STEP_IN_LOOP))
            TicketLogTransactionSingleton.getInstance().stepInLoop = currentStep;

        // The step's earlier value is taken back out of the accumulator before the step is shown
        // again.
        if (previousValue != null && TicketLogHelper.hasParameter(currentStep, TicketLogTransactionParameter.ADD_AMOUNT_TO_ACCUMULATOR))
            TicketLogTransactionSingleton.getInstance().accumulator -= ((Double) previousValue).doubleValue();

        // When the step is the last of its parent's linked steps, the parent index points at it.
        // With 3 linked steps it becomes 2, so getNextStepInOperation moves past the list on the
        // next completion.
        if (currentStep.getParentLinkedStep() != null && currentStep == currentStep.getParentLinkedStep().getLinkedSteps().get(currentStep.getParentLinkedStep().getLinkedSteps().size() - 1))
            TicketLogTransactionSingleton.getInstance().parentLinkedStepFlowIndex = currentStep.getParentLinkedStep().getLinkedSteps().size() - 1;

        // Only the restored entry is removed; the display step entry before it stays in the list.
        TicketLogTransactionSingleton.getInstance().completedSteps.remove(TicketLogTransactionSingleton.getInstance().completedSteps.size() - 1);
    }

    /**
     * Shows an alert dialog.
     * @param message The message to be displayed
     */
    protected void showAlertDialog(String message) {
        // The dialog has a single OK button that only dismisses it.
        new AlertDialog.Builder(activity)
                .setTitle(getResources().getString(R.string.ralvelio_a920_sdk_label_alert))
                .setMessage(message)
                .setPositiveButton(
                        "OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                .show();
    }

    /**
     * Displays the declined view.
     * @param description The description to be shown to the user
     * @param descriptionDetail The description detail to be displayed (Optional)
     */
    protected void showDeclinedView(String description, String descriptionDetail) {
        // The detail key is added only when a detail is given.
        Bundle args = new Bundle();

        args.putString("DESCRIPTION", description);

        if (descriptionDetail != null)
            args.putString("DESCRIPTION_DETAIL", descriptionDetail);

        TransactionResultDeclinedFragment fragment = new TransactionResultDeclinedFragment();

        fragment.setArguments(args);

        // The main container is replaced directly, without the animation helper.
        // commitAllowingStateLoss lets this run even after the activity state has been saved.
        fragmentManager
                .beginTransaction()
                .replace(R.id.main_container, fragment)
                .commitAllowingStateLoss();
    }
}
