/*
 * Numeric keypad screen for one step of the flow, configured by the current step's data type. Each
 * key press goes through numberClicked or backspaceClicked into updateAmount. updateAmount turns
 * the digits typed so far into a formatted display and rejects presses that exceed the step's
 * maximum length. amountText holds the text that later checks use, and amountDouble holds the
 * parsed value for decimal types. On continue, the minimum and maximum lengths are checked. The
 * value, a string or a double, goes to completeStep, and decimal values are optionally added to
 * the shared accumulator. A value the step already had is restored when the screen opens.
 */
package br.com.ralvelio.a900.ui.fragments.transaction.sale.card.ticketlog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.ralvelio.a900.R;
import br.com.ralvelio.a900.enums.TicketLogTransactionDataType;
import br.com.ralvelio.a900.enums.TicketLogTransactionParameter;
import br.com.ralvelio.a900.helpers.FormatHelper;
import br.com.ralvelio.a900.helpers.TicketLogHelper;
import br.com.ralvelio.a900.singletons.TicketLogTransactionSingleton;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class TransactionTicketLogNumericStepFragment extends TransactionTicketLogBaseStepFragment implements View.OnClickListener {

    /**
     * Holds the displayed text for most types, grouping spaces and formatting included. For
     * NUMERIC_PASSWORD it holds the raw digits, because the display is masked.
     */
    private String amountText;
    /**
     * Set only for DECIMAL and DECIMAL_CURRENCY steps. It is the digits divided by
     * 10^numberOfFractionDigits.
     */
    private double amountDouble;
    /**
     * Defaults to 2. It can be overridden by the step's decimal-places parameter in
     * onActivityCreated.
     */
    private int numberOfFractionDigits = 2;
    private TextView txtValue;
    private Button btnOne, btnTwo, btnThree, btnFour, btnFive, btnSix, btnSeven, btnEight, btnNine, btnZero;
    private LinearLayout llBackspace;
    /**
     * Created only for decimal types, with ',' as the decimal separator and '.' for grouping.
     */
    private DecimalFormat decimalFormat;

    /**
     * For decimal types, previousAmount must be a Double, or the cast throws. For other types it
     * is shown through String.valueOf. Card numbers are regrouped in fours, for example "12345678"
     * shows as "1234 5678", and passwords are masked digit by digit. amountText keeps the raw
     * digits for these non-decimal types.
     */
    private void setPreviousAmount(Object previousAmount) {
        if (currentStep.getDataType() == TicketLogTransactionDataType.DECIMAL || currentStep.getDataType() == TicketLogTransactionDataType.DECIMAL_CURRENCY) {
            amountDouble = (double) previousAmount;

            if (currentStep.getDataType() == TicketLogTransactionDataType.DECIMAL_CURRENCY) {
                amountText = FormatHelper.getBrazilianCurrencyFormat(amountDouble);
            } else if (currentStep.getDataType() == TicketLogTransactionDataType.DECIMAL) {
                amountText = decimalFormat.format(amountDouble);
            }

            txtValue.setText(amountText);
        } else {
            amountText = String.valueOf(previousAmount);

            if (currentStep.getDataType() == TicketLogTransactionDataType.INTEGER) {
                txtValue.setText(amountText);
            } else if (currentStep.getDataType() == TicketLogTransactionDataType.CARD_NUMBER) {
                StringBuilder cardNumberBuilder = new StringBuilder();

                for(int i = 0; i < amountText.length(); i++) {
                    if (i > 0 && i % 4 == 0) {
                        cardNumberBuilder.append(" ");
                    }

                    cardNumberBuilder.append(amountText.substring(i, i+1));
                }

                txtValue.setText(cardNumberBuilder.toString());
            } else if (currentStep.getDataType() == TicketLogTransactionDataType.NUMERIC_PASSWORD){
                txtValue.setText(amountText.replaceAll("[0-9]", "*"));
            }
        }
    }

    /**
     * Empty input clears the text, the value and the display. Otherwise every non-digit is
     * stripped first, so the formatted text fed back in is parsed from its digits alone.
     */
    private void updateAmount(String text) {
        if (text.isEmpty()) {
            amountText = "";
            amountDouble = 0;
            txtValue.setText("");
            return;
        }

        String text2 = text.replaceAll("[^\\d]", "");

        if (currentStep.getDataType() == TicketLogTransactionDataType.DECIMAL || currentStep.getDataType() == TicketLogTransactionDataType.DECIMAL_CURRENCY) {
            StringBuilder factorBuilder = new StringBuilder("1");

            for (int i = 0; i < numberOfFractionDigits; i++) {
                factorBuilder.append("0");
            }

            // With two fraction digits the factor is "100". Typing 1, 2, 3 and 4 gives 1234 / 100
            // = 12.34, and DECIMAL displays it as "12,34".
            double amount = (Double.parseDouble(text2) / Integer.valueOf(factorBuilder.toString()));
            String formattedAmount = "";

            if (currentStep.getDataType() == TicketLogTransactionDataType.DECIMAL_CURRENCY) {
                formattedAmount = FormatHelper.getBrazilianCurrencyFormat(amount);
            } else if (currentStep.getDataType() == TicketLogTransactionDataType.DECIMAL) {
                formattedAmount = decimalFormat.format(amount);
            }

            // The length check counts only digits of the formatted result. On overflow the method
            // returns and leaves the text, value and display unchanged, so the key press is
            // ignored.
            String amountValueTest = formattedAmount.replaceAll("[^\\d]", "");

            if (currentStep.getValueMaximumLength() > 0 && amountValueTest.length() > currentStep.getValueMaximumLength()) {
                return;
            }

            txtValue.setText(formattedAmount);
            amountDouble = amount;
        } else {
            // For non-decimal types the limit applies to the raw digit count, and the key press is
            // ignored when it is exceeded.
            if (currentStep.getValueMaximumLength() > 0 && text2.length() > currentStep.getValueMaximumLength()) {
                return;
            }

            if (currentStep.getDataType() == TicketLogTransactionDataType.INTEGER) {
                txtValue.setText(text2);
            } else if (currentStep.getDataType() == TicketLogTransactionDataType.CARD_NUMBER) {
                StringBuilder builder = new StringBuilder();

                for(int i = 0; i < text2.length(); i++) {
                    if (i > 0 && i % 4 == 0) {
                        builder.append(" ");
                    }

                    builder.append(text2.substring(i, i+1));
                }

                txtValue.setText(builder.toString());
            } else if (currentStep.getDataType() == TicketLogTransactionDataType.NUMERIC_PASSWORD) {
                txtValue.setText(text2.replaceAll("[0-9]", "*"));
                // Keep the typed digits, only the display is masked
                amountText = text2;
                return;
            }
        }

        // Reads back the formatted display, which is why later code strips non-digits from
        // amountText before counting or parsing.
        amountText = txtValue.getText().toString();
    }

    /**
     * For decimal types, a text whose digits are all zero, such as "0,00", is cleared completely.
     * Otherwise the last character is dropped and the rest is reformatted. For example, "12,34"
     * becomes "12,3", which reparses to 123 / 100 and shows as "1,23".
     */
    public void backspaceClicked() {
        if (amountText.length() < 1) {
            amountText = "";
            amountDouble = 0;
            txtValue.setText("");
            return;
        }

        if ((currentStep.getDataType() == TicketLogTransactionDataType.DECIMAL || currentStep.getDataType() == TicketLogTransactionDataType.DECIMAL_CURRENCY) && Long.valueOf(amountText.replaceAll("[^\\d]", "")) == 0) {
            amountText = "";
        } else {
            amountText = amountText.substring(0, amountText.length()-1);
        }

        updateAmount(amountText);
    }

    /**
     * A zero is ignored when the text currently ends with ','. Every other digit is appended to
     * amountText and reformatted.
     */
    public void numberClicked(int number) {
        if (!amountText.isEmpty() && amountText.charAt(amountText.length()-1) == ',' && number == 0) {
            return;
        }

        updateAmount(amountText + number);
    }

    @Override
    public void onActivityCreated(Bundle icicle) {
        super.onActivityCreated(icicle);

        // A cancelled operation stops setup before any views are bound or listeners set.
        // currentStep, view and activity are inherited fields.
        if (TicketLogTransactionSingleton.getInstance().operationCancelled) {
            return;
        }

        txtValue = view.findViewById(R.id.txtValue);
        amountText = "";
        amountDouble = 0;

        //region Botões 0-9

        btnOne = view.findViewById(R.id.btnOne);
        btnOne.setOnClickListener(this);

        btnTwo = view.findViewById(R.id.btnTwo);
        btnTwo.setOnClickListener(this);

        btnThree = view.findViewById(R.id.btnThree);
        btnThree.setOnClickListener(this);

        btnFour = view.findViewById(R.id.btnFour);
        btnFour.setOnClickListener(this);

        btnFive = view.findViewById(R.id.btnFive);
        btnFive.setOnClickListener(this);

        btnSix = view.findViewById(R.id.btnSix);
        btnSix.setOnClickListener(this);

        btnSeven = view.findViewById(R.id.btnSeven);
        btnSeven.setOnClickListener(this);

        btnEight = view.findViewById(R.id.btnEight);
        btnEight.setOnClickListener(this);

        btnNine = view.findViewById(R.id.btnNine);
        btnNine.setOnClickListener(this);

        btnZero = view.findViewById(R.id.btnZero);
        btnZero.setOnClickListener(this);

        //endregion

        //region Botão voltar

        llBackspace = view.findViewById(R.id.llBackspace);
        llBackspace.setOnClickListener(this);

        //endregion

        //region Botão continuar

        Button btnContinue = view.findViewById(R.id.btnContinue);

        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The minimum length is checked through TicketLogHelper. A minimum of one gets a
                // separate message from the general one.
                if (!TicketLogHelper.isMinimumLengthValid(currentStep, amountText)) {
                    String message;

                    if (currentStep.getValueMinimumLength() == 1) {
                        message = getString(R.string.ralvelio_a920_sdk_message_error_field_minimum_one_char);
                    } else {
                        message = getString(R.string.ralvelio_a920_sdk_message_error_field_minimum_length, currentStep.getValueMinimumLength());
                    }

                    showAlertDialog(message);
                    return;
                }

                // Repeats the maximum check on the digit count alone, so grouping spaces and
                // separators in amountText do not count.
                if (currentStep.getValueMaximumLength() > 0 && amountText.replaceAll("[^\\d]", "").length() > currentStep.getValueMaximumLength()) {
                    String message;

                    if (currentStep.getValueMaximumLength() == 1) {
                        message = getString(R.string.ralvelio_a920_sdk_message_error_field_maximum_one_char);
                    } else {
                        message = getString(R.string.ralvelio_a920_sdk_message_error_field_maximum_length, currentStep.getValueMaximumLength());
                    }

                    showAlertDialog(message);
                    return;
                }

                Object value = null;
                boolean hasValue = false;

                // An empty entry completes the step with a null value and hasValue false. Integer,
                // card and password values are passed as text. Decimal values are passed as the
                // double and are added to the shared accumulator only when the step has the
                // ADD_AMOUNT_TO_ACCUMULATOR parameter.
                if (!amountText.isEmpty()) {
                    if (currentStep.getDataType() == TicketLogTransactionDataType.INTEGER || currentStep.getDataType() == TicketLogTransactionDataType.CARD_NUMBER || currentStep.getDataType() == TicketLogTransactionDataType.NUMERIC_PASSWORD) {
                        value = amountText;
                    } else if (currentStep.getDataType() == TicketLogTransactionDataType.DECIMAL || currentStep.getDataType() == TicketLogTransactionDataType.DECIMAL_CURRENCY) {
                        if (TicketLogHelper.hasParameter(currentStep, TicketLogTransactionParameter.ADD_AMOUNT_TO_ACCUMULATOR)) {
                            TicketLogTransactionSingleton.getInstance().accumulator += amountDouble;
                        }

                        value = amountDouble;
                    }

                    hasValue = true;
                }

                completeStep(value, hasValue);
            }
        });

        //endregion

        TextView txtLabel = activity.findViewById(R.id.txtLabel);
        txtLabel.setText(currentStep.getLabel());
        
        if (currentStep.getDataType() == TicketLogTransactionDataType.DECIMAL || currentStep.getDataType() == TicketLogTransactionDataType.DECIMAL_CURRENCY) {
            // The decimal-places parameter, when present, must parse as an integer. It also sets
            // the formatter's minimum fraction digits.
            String paramDecimalPlaces = TicketLogHelper.getParameterValue(currentStep.getParameters(), TicketLogTransactionParameter.NUMBER_OF_DECIMAL_PLACES);

            if (paramDecimalPlaces != null) {
                numberOfFractionDigits = Integer.valueOf(paramDecimalPlaces);
            }

            DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
            decimalFormatSymbols.setDecimalSeparator(',');
            decimalFormatSymbols.setGroupingSeparator('.');
            decimalFormat = new DecimalFormat();
            decimalFormat.setMinimumFractionDigits(numberOfFractionDigits);
            decimalFormat.setDecimalFormatSymbols(decimalFormatSymbols);
        }

        // Fields allowing more than 15 digits get a fixed text size of 15 times the display
        // density, which gives 30 at density 2.
        if (currentStep.getValueMaximumLength() > 15) {
            float scaledDensity = activity.getResources().getDisplayMetrics().density;
            float textSizeSp = 15;
            int textSize = Math.round(textSizeSp * scaledDensity);
            txtValue.setTextSize(textSize);
        }

        // Runs last, because setPreviousAmount needs txtValue and, for decimal types,
        // decimalFormat to be ready.
        if (previousValue != null) {
            setPreviousAmount(previousValue);
        }
    }

    @Override
    public void onClick(View v) {
        // Stays -1 for the backspace control, so only the ten digit buttons reach numberClicked.
        int number = -1;

        if (v == btnOne) {
            number = 1;
        } else if (v == btnTwo) {
            number = 2;
        } else if (v == btnThree) {
            number = 3;
        } else if (v == btnFour) {
            number = 4;
        } else if (v == btnFive) {
            number = 5;
        } else if (v == btnSix) {
            number = 6;
        } else if (v == btnSeven) {
            number = 7;
        } else if (v == btnEight) {
            number = 8;
        } else if (v == btnNine) {
            number = 9;
        } else if (v == btnZero) {
            number = 0;
        } else if (v == llBackspace) {
            backspaceClicked();
        }

        if (number >= 0) {
            numberClicked(number);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching. The fragment manager adds it to the container.
        return inflater.inflate(R.layout.ralvelio_a920_sdk_fragment_transaction_ticketlog_numeric_step, container, false);
    }
}
