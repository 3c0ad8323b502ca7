/*
 * Renders one step of a multi-step ticket-log card sale and reports the user's answer.
 * onActivityCreated picks a builder from the current step's data type: select, free text, text
 * display, yes/no, or date/time. Each builder shows its section of one shared layout, wires the
 * controls, and pre-fills any earlier answer from previousValue. Every path ends in completeStep
 * with a value and a flag for moving on, or in cancelOperation. State is shared through inherited
 * fields (currentStep, previousValue, nextStep), the selectedItem field, and the
 * TicketLogTransactionSingleton's accumulator and operationCancelled flag.
 */
package br.com.ralvelio.a900.ui.fragments.transaction.sale.card.ticketlog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import br.com.ralvelio.a900.R;
import br.com.ralvelio.a900.enums.TicketLogTransactionDataType;
import br.com.ralvelio.a900.enums.TicketLogTransactionParameter;
import br.com.ralvelio.a900.helpers.FormatHelper;
import br.com.ralvelio.a900.helpers.TicketLogHelper;
import br.com.ralvelio.a900.internal.models.TicketLogTransactionStep;
import br.com.ralvelio.a900.singletons.TicketLogTransactionSingleton;
import br.com.ralvelio.a900.ui.drawable.ButtonPrimary;
import br.com.ralvelio.a900.ui.drawable.ButtonSecondary;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class TransactionTicketLogStepFragment extends TransactionTicketLogBaseStepFragment {

    /**
     * Linked step chosen on a select step, set by a button click or by the pre-fill. Continue
     * reads it, so it stays null until a choice is made.
     */
    private TicketLogTransactionStep selectedItem;

    /**
     * Free-text step. When the maximum length is positive, a LengthFilter caps input. Continue
     * checks the minimum with TicketLogHelper, then the maximum, and completes with the typed
     * text.
     */
    private void buildAlphanumericTextStep() {
        final LinearLayout ll = view.findViewById(R.id.llAlphanumericText);
        ll.setVisibility(View.VISIBLE);

        final Button btnContinue = view.findViewById(R.id.btnContinue);
        btnContinue.setVisibility(View.VISIBLE);

        final TextView txtAlphanumericTextLabel = view.findViewById(R.id.txtAlphanumericTextLabel);
        txtAlphanumericTextLabel.setText(currentStep.getLabel());

        final EditText edtAlphanumericTextValue = view.findViewById(R.id.edtAlphanumericTextValue);
        edtAlphanumericTextValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus hides the soft keyboard so it doesn't cover the Continue button.
                if (!hasFocus)
                    hideKeyboard(v);
            }
        });
        edtAlphanumericTextValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count is the number of characters inserted by this one change, not the total
                // length. With a maximum of 8, this fires when 8 characters arrive at once, such
                // as the setText pre-fill below.
                if (count == currentStep.getValueMaximumLength()) {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
                    if (imm != null)
                        imm.hideSoftInputFromWindow(edtAlphanumericTextValue.getWindowToken(), 0);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // A maximum of zero or less sets no filter, so input length is not capped.
        if (currentStep.getValueMaximumLength() > 0)
            edtAlphanumericTextValue.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(currentStep.getValueMaximumLength())
            });

        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TicketLogHelper.isMinimumLengthValid(currentStep, edtAlphanumericTextValue.getText().toString())) {
                    String message;
                    // A minimum of exactly one gets its own singular message; other minimums are
                    // formatted into the general message.
                    if (currentStep.getValueMinimumLength() == 1)
                        message = getString(R.string.ralvelio_a920_sdk_message_error_field_minimum_one_char);
                    else
                        message = getString(R.string.ralvelio_a920_sdk_message_error_field_minimum_length, currentStep.getValueMinimumLength());
                    showAlertDialog(message);
                    return;
                } else if (currentStep.getValueMaximumLength() > 0 && edtAlphanumericTextValue.getText().length() > currentStep.getValueMaximumLength()) {
                    String message;
                    message = getString(R.string.ralvelio_a920_sdk_message_error_field_minimum_length, currentStep.getValueMaximumLength());
                    showAlertDialog(message);
                    return;
                }

                String value = edtAlphanumericTextValue.getText().toString();
                // Text can be empty only if the minimum-length check allowed it; an empty value is
                // passed with false as the advance flag.
                boolean goToNextStep = !value.isEmpty();
                completeStep(value, goToNextStep);
            }
        });

        // The pre-fill runs after the listeners and filter are attached, so the cap applies and
        // the watcher sees the restored text.
        if (previousValue != null)
            edtAlphanumericTextValue.setText(String.valueOf(previousValue));
    }

    /**
     * Yes/no step with no Continue button: Yes completes with 1 and No with 0, and both pass true
     * to move on.
     */
    private void buildBooleanStep() {
        LinearLayout llTextDisplay = view.findViewById(R.id.llTextDisplay);
        llTextDisplay.setVisibility(View.VISIBLE);

        TextView txtTextDisplayLabel = view.findViewById(R.id.txtTextDisplayLabel);
        txtTextDisplayLabel.setText(currentStep.getLabel());

        LinearLayout llYesNoButtons = view.findViewById(R.id.llYesNoButtons);
        llYesNoButtons.setVisibility(View.VISIBLE);

        Button btnYes = view.findViewById(R.id.btnYes);
        btnYes.setBackground(ButtonPrimary.buildDrawable(context));
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                completeStep(1, true);
            }
        });

        Button btnNo = view.findViewById(R.id.btnNo);
        btnNo.setBackground(ButtonSecondary.buildDrawable(context));
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                completeStep(0, true);
            }
        });
    }

    /**
     * Date or time step with up to three pickers, each shown as two digits and defaulting to the
     * current date or time. Continue joins the visible pickers into one digit string, so the time
     * 9:05:30 as TIME_HHMMSS gives "090530".
     */
    private void buildDateTimeStep() {
        final LinearLayout ll = view.findViewById(R.id.llDateTime);
        ll.setVisibility(View.VISIBLE);

        final Button btnContinue = view.findViewById(R.id.btnContinue);
        btnContinue.setVisibility(View.VISIBLE);

        final TextView txtDateTimeLabel = view.findViewById(R.id.txtDateTimeLabel);
        txtDateTimeLabel.setText(currentStep.getLabel());

        final LinearLayout llNumberPickerThree = view.findViewById(R.id.llNumberPickerThree);

        final NumberPicker numberPickerOne = view.findViewById(R.id.numberPickerOne);
        final NumberPicker numberPickerTwo = view.findViewById(R.id.numberPickerTwo);
        final NumberPicker numberPickerThree = view.findViewById(R.id.numberPickerThree);

        numberPickerOne.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                // Zero-pads single digits, so 7 shows as "07", matching the stored value format.
                return String.format("%02d", value);
            }
        });

        numberPickerTwo.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format("%02d", value);
            }
        });

        numberPickerThree.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format("%02d", value);
            }
        });

        final TextView txtSeparatorOne = view.findViewById(R.id.txtSeparatorOne);
        final TextView txtSeparatorTwo = view.findViewById(R.id.txtSeparatorTwo);

        // Only the six-digit types, DATE_DDMMYY and TIME_HHMMSS, use a third field; for the others
        // its picker and separator are hidden.
        if (currentStep.getDataType() != TicketLogTransactionDataType.DATE_DDMMYY &&
            currentStep.getDataType() != TicketLogTransactionDataType.TIME_HHMMSS) {
            txtSeparatorTwo.setVisibility(View.GONE);
            llNumberPickerThree.setVisibility(View.GONE);
        }

        Calendar calendar = Calendar.getInstance();

        // Time types use hours 0–23 and minutes 0–59, separated by ":".
        if (currentStep.getDataType() == TicketLogTransactionDataType.TIME_HHMM
            || currentStep.getDataType() == TicketLogTransactionDataType.TIME_HHMMSS) {
            txtSeparatorOne.setText(":");
            txtSeparatorTwo.setText(":");

            numberPickerOne.setMinValue(0);
            numberPickerOne.setMaxValue(23);
            numberPickerOne.setValue(calendar.get(Calendar.HOUR_OF_DAY));

            numberPickerTwo.setMinValue(0);
            numberPickerTwo.setMaxValue(59);
            numberPickerTwo.setValue(calendar.get(Calendar.MINUTE));

            // Seconds are set up only for TIME_HHMMSS; for TIME_HHMM the third picker stays
            // hidden.
            if (currentStep.getDataType() == TicketLogTransactionDataType.TIME_HHMMSS) {
                numberPickerThree.setMinValue(0);
                numberPickerThree.setMaxValue(59);
                numberPickerThree.setValue(calendar.get(Calendar.SECOND));
            }
        } else {
            txtSeparatorOne.setText("/");
            txtSeparatorTwo.setText("/");

            // Day-first dates: day 1–31 and month 1–12. Calendar.MONTH is zero-based, hence the
            // +1.
            if (currentStep.getDataType() == TicketLogTransactionDataType.DATE_DDMM
                || currentStep.getDataType() == TicketLogTransactionDataType.DATE_DDMMYY) {
                numberPickerOne.setMinValue(1);
                numberPickerOne.setMaxValue(31);
                numberPickerOne.setValue(calendar.get(Calendar.DAY_OF_MONTH));
                // Keeps the day valid for the chosen month. Moving the day to 31 while the month
                // is 4 clamps it back to 30.
                numberPickerOne.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                        int lastDayOfMonth;
                        // Without a year, 2020 (a leap year) is used so that February 29 is allowed
                        if (currentStep.getDataType() == TicketLogTransactionDataType.DATE_DDMMYY)
                            lastDayOfMonth = getLastDayOfMonth(numberPickerTwo.getValue(), numberPickerThree.getValue());
                        else
                            lastDayOfMonth = getLastDayOfMonth(numberPickerTwo.getValue(), 2020);
                        if (newVal > lastDayOfMonth) {
                            numberPickerOne.setValue(lastDayOfMonth);
                        }
                    }
                });

                numberPickerTwo.setMinValue(1);
                numberPickerTwo.setMaxValue(12);
                numberPickerTwo.setValue(calendar.get(Calendar.MONTH) + 1);
                // A month change re-clamps the day. With day 31 and the month set to 2 on
                // DATE_DDMM, the 2020 fallback gives 29, so the day becomes 29.
                numberPickerTwo.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                        int lastDayOfMonth;
                        if (currentStep.getDataType() == TicketLogTransactionDataType.DATE_DDMMYY)
                            lastDayOfMonth = getLastDayOfMonth(newVal, numberPickerThree.getValue());
                        else
                            lastDayOfMonth = getLastDayOfMonth(newVal, 2020);

                        if (numberPickerOne.getValue() > lastDayOfMonth) {
                            numberPickerOne.setValue(lastDayOfMonth);
                        }
                    }
                });

                // The year picker covers 0–99. Its default takes characters 2–3 of the four-digit
                // current year, which are its last two digits.
                if (currentStep.getDataType() == TicketLogTransactionDataType.DATE_DDMMYY) {
                    numberPickerThree.setMinValue(0);
                    numberPickerThree.setMaxValue(99);
                    numberPickerThree.setValue(Integer.valueOf(String.valueOf(calendar.get(Calendar.YEAR)).substring(2, 4)));
                    numberPickerThree.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                        @Override
                        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                            // A year change matters only for February, where leap years allow day
                            // 29; the day is clamped again if needed.
                            int lastDayOfMonth = getLastDayOfMonth(numberPickerTwo.getValue(), newVal);
                            if (numberPickerOne.getValue() > lastDayOfMonth) {
                                numberPickerOne.setValue(lastDayOfMonth);
                            }
                        }
                    });
                }
            } else if (currentStep.getDataType() == TicketLogTransactionDataType.DATE_MMYY) {
                // DATE_MMYY puts the month in the first picker and the two-digit year in the
                // second. Its third picker is hidden, and it sets no listeners, so nothing is
                // clamped.
                numberPickerOne.setMinValue(1);
                numberPickerOne.setMaxValue(12);
                numberPickerOne.setValue(calendar.get(Calendar.MONTH) + 1);

                numberPickerTwo.setMinValue(0);
                numberPickerTwo.setMaxValue(99);
                numberPickerTwo.setValue(Integer.valueOf(String.valueOf(calendar.get(Calendar.YEAR)).substring(2, 4)));
            }
        }

        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String value;
                value = String.format("%02d", numberPickerOne.getValue());
                value += String.format("%02d", numberPickerTwo.getValue());
                // Visibility of the third row decides whether a third pair is appended, so the
                // string has four or six digits to match the type.
                if (llNumberPickerThree.getVisibility() == View.VISIBLE)
                    value += String.format("%02d", numberPickerThree.getValue());

                completeStep(value, true);
            }
        });

        // Restores an earlier answer by reading it back in two-character chunks, in the same order
        // Continue wrote them. This runs after the ranges are set, so the restored values fall
        // inside each picker's bounds.
        if (previousValue != null) {
            String value = String.valueOf(previousValue);
            numberPickerOne.setValue(Integer.valueOf(value.substring(0, 2)));
            numberPickerTwo.setValue(Integer.valueOf(value.substring(2, 4)));
            if (currentStep.getDataType() == TicketLogTransactionDataType.DATE_DDMMYY
                || currentStep.getDataType() == TicketLogTransactionDataType.TIME_HHMMSS)
                numberPickerThree.setValue(Integer.valueOf(value.substring(4, 6)));
        }
    }

    /**
     * Option step: one button per linked step, tagged with that step's identifier. A click
     * highlights the chosen button and stores it in selectedItem; Continue sends the identifier
     * and may redirect the flow.
     */
    private void buildSelectStep() {
        final LinearLayout layout = view.findViewById(R.id.llSelect);
        layout.setVisibility(View.VISIBLE);

        final Button btnContinue = view.findViewById(R.id.btnContinue);
        btnContinue.setVisibility(View.VISIBLE);

        TextView txtSelectLabel = view.findViewById(R.id.txtSelectLabel);
        txtSelectLabel.setText(currentStep.getLabel());

        // Margin and height are 10 and 60 density-independent units converted to pixels. At
        // density 2.0 that gives 20 px and 120 px. One params object is shared by every button.
        int btnMargin = (int) Math.ceil(10 * getResources().getDisplayMetrics().density);
        int btnHeight = (int) Math.ceil(60 * getResources().getDisplayMetrics().density);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, btnHeight);
        layoutParams.setMargins(0, 0, 0, btnMargin);

        for (TicketLogTransactionStep ols : currentStep.getLinkedSteps()) {
            // This local view shadows the fragment's view field inside the loop; only the inflated
            // button is kept and added to the layout.
            View view = LayoutInflater.from(activity).inflate(R.layout.ralvelio_a920_sdk_item_button, null);
            final Button itemButton = view.findViewById(R.id.button);
            itemButton.setBackground(ButtonPrimary.buildDrawable(context));
            itemButton.setLayoutParams(layoutParams);
            itemButton.setText(ols.getLabel());
            itemButton.setTag(ols.getIdentifier());
            itemButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Resets every Button in the section to the primary look, so only the clicked
                    // one gets the secondary highlight. The label is a plain TextView and is not
                    // matched.
                    for (int i = 0; i < layout.getChildCount(); i++) {
                        View child = layout.getChildAt(i);
                        if (child instanceof Button)
                            child.setBackground(ButtonPrimary.buildDrawable(context));
                    }
                    // Maps the clicked button back to its step through the identifier stored in
                    // the tag.
                    for (TicketLogTransactionStep step : currentStep.getLinkedSteps()) {
                        if (step.getIdentifier().equals(v.getTag())) {
                            selectedItem = step;
                            break;
                        }
                    }
                    itemButton.setBackground(ButtonSecondary.buildDrawable(context));
                }
            });

            layout.addView(itemButton);
        }

        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String selectedValue = null;

                if (selectedItem != null) {
                    selectedValue = selectedItem.getIdentifier();
                    // If the chosen option has steps of its own, its first linked step overrides
                    // nextStep, so the flow branches by choice.
                    if (selectedItem.getLinkedSteps() != null
                        && selectedItem.getLinkedSteps().size() > 0)
                        nextStep = selectedItem.getLinkedSteps().get(0);
                }
                // With nothing chosen, selectedValue is null; the minimum-length check decides
                // whether that is allowed or an alert is shown.
                if (!TicketLogHelper.isMinimumLengthValid(currentStep, selectedValue)) {
                    showAlertDialog(getString(R.string.ralvelio_a920_sdk_message_error_select_an_option));
                    return;
                }

                boolean goToNextStep = (selectedValue != null && !selectedValue.isEmpty());
                completeStep(selectedValue, goToNextStep);
            }
        });

        // On return to this step, compares the previous value with each button's tag,
        // re-highlights the match and restores selectedItem, so Continue works without a new
        // click.
        if (previousValue != null) {
            for (int i = 0; i < layout.getChildCount(); i++) {
                View child = layout.getChildAt(i);
                if (child instanceof Button && previousValue == child.getTag()) {
                    child.setBackground(ButtonSecondary.buildDrawable(context));

                    for (TicketLogTransactionStep ols : currentStep.getLinkedSteps()) {
                        if (ols.getIdentifier().equals(child.getTag())) {
                            selectedItem = ols;
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Message step. The label can get the running accumulator appended and a confirm/cancel
     * prompt; without the prompt, a plain Continue is shown instead.
     */
    private void buildTextDisplayStep() {
        LinearLayout llTextDisplay = view.findViewById(R.id.llTextDisplay);
        llTextDisplay.setVisibility(View.VISIBLE);

        TextView txtTextDisplayLabel = view.findViewById(R.id.txtTextDisplayLabel);
        StringBuilder sb = new StringBuilder();
        sb.append(currentStep.getLabel());

        // When the accumulator is shown, the back control is hidden. The amount comes from
        // previousValue if there is one, else from the singleton, formatted in Brazilian currency
        // style without the symbol.
        if (TicketLogHelper.hasParameter(currentStep, TicketLogTransactionParameter.CONCATENATE_ACCUMULATOR_TO_LABEL)) {
            getRalvelioActivity().changeBackVibility(View.GONE);

            double accumulator = previousValue != null ? (double) previousValue : TicketLogTransactionSingleton.getInstance().accumulator;
            sb.append(FormatHelper.getBrazilianCurrencyFormatWithoutSymbol(accumulator));
        }

        // A confirmation step appends the confirm-or-cancel text on a new line and shows Confirm
        // and Cancel in place of Continue.
        if (TicketLogHelper.hasParameter(currentStep, TicketLogTransactionParameter.CONFIRMATION_MESSAGE)) {
            sb.append(System.getProperty("line.separator"));
            sb.append(getString(R.string.ralvelio_a920_sdk_label_confirm_or_cancel));

            LinearLayout llConfirmCancelButtons = view.findViewById(R.id.llConfirmCancelButtons);
            llConfirmCancelButtons.setVisibility(View.VISIBLE);

            Button btnConfirm = view.findViewById(R.id.btnConfirm);
            btnConfirm.setBackground(ButtonPrimary.buildDrawable(context));
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirm passes the accumulator to completeStep first and only then sets the
                    // singleton's copy to 0, so the amount is sent before it is cleared. Without
                    // the accumulator parameter, it completes with null and false.
                    if (TicketLogHelper.hasParameter(currentStep, TicketLogTransactionParameter.CONCATENATE_ACCUMULATOR_TO_LABEL)) {
                        double accumulator;
                        if (previousValue == null)
                            accumulator = TicketLogTransactionSingleton.getInstance().accumulator;
                        else
                            accumulator = (double) previousValue;
                        completeStep(accumulator, true);
                        TicketLogTransactionSingleton.getInstance().accumulator = 0;
                    } else
                        completeStep(null, false);
                }
            });

            Button btnCancel = view.findViewById(R.id.btnCancel);
            btnCancel.setBackground(ButtonSecondary.buildDrawable(context));
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel asks for confirmation first: Yes calls cancelOperation, and No only
                    // closes the dialog and leaves the step as it is.
                    new AlertDialog.Builder(activity)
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
                        })
                        .show();
                }
            });
        } else {
            // Without a confirmation parameter, Continue completes with no value and false as the
            // advance flag.
            Button btnContinue = view.findViewById(R.id.btnContinue);
            btnContinue.setVisibility(View.VISIBLE);
            btnContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    completeStep(null, false);
                }
            });
        }

        // The label is set last so it holds every appended part: accumulator, line break and
        // prompt.
        txtTextDisplayLabel.setText(sb);
    }

    /**
     * Takes a one-based month, while GregorianCalendar months are zero-based, hence month - 1.
     * getActualMaximum returns that month's length: (2, 2020) gives 29 and (2, 2021) gives 28.
     */
    private int getLastDayOfMonth(int month, int year) {
        GregorianCalendar calendar = new GregorianCalendar(year, month - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Hides the soft keyboard for the window holding the given view; the null check skips this if
     * no input service is returned.
     */
    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Runs after the superclass setup. It skips all building if the singleton marks the operation
     * as cancelled, which leaves the layout's sections with their default visibility. Data types
     * not listed in the switch build nothing.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (TicketLogTransactionSingleton.getInstance().operationCancelled)
            return;

        switch (currentStep.getDataType()) {
            case SELECT:
                buildSelectStep();
                break;
            case ALPHANUMERIC_TEXT:
                buildAlphanumericTextStep();
                break;
            case TEXT_DISPLAY:
                buildTextDisplayStep();
                break;
            case BOOLEAN:
                buildBooleanStep();
                break;
            case DATE_DDMM:
            case DATE_DDMMYY:
            case DATE_MMYY:
            case TIME_HHMM:
            case TIME_HHMMSS:
                buildDateTimeStep();
                break;
        }
    }

    /**
     * Every step type inflates the same layout, with attachToRoot false as fragments require. The
     * builders then show only the sections their type needs.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ralvelio_a920_sdk_fragment_transaction_ticketlog_step, container, false);
    }
}
