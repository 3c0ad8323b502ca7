/*
 * Interprets step parameter strings and finds steps inside a transaction operation. A parameter
 * string is a run of fixed-width entries: three characters each, or nine when the entry starts
 * with "CPC". getParametersList splits the string into those entries, and getParameterValue and
 * hasParameter then match entries by prefix. Step lookup searches an operation's linked steps
 * depth-first and falls back to its additional steps. isMinimumLengthValid also reads the loop
 * counter kept by TicketLogTransactionSingleton, so its result depends on that shared state.
 */
package br.com.ralvelio.a900.helpers;

import br.com.ralvelio.a900.enums.TicketLogTransactionParameter;
import br.com.ralvelio.a900.internal.models.TicketLogTransactionOperation;
import br.com.ralvelio.a900.internal.models.TicketLogTransactionStep;
import br.com.ralvelio.a900.singletons.TicketLogTransactionSingleton;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;

public class TicketLogHelper
{
    /**
     * Formats a double with a fixed number of decimal places, default 2, taken from the
     * NUMBER_OF_DECIMAL_PLACES entry when parameters carries one. Example: 1234.5 with the default
     * gives "1234.50", and with an entry giving 0 places it gives "1234".
     */
    public static String getIsoValueFromDouble(double value, String parameters)
    {
        int numberOfDecimalPlaces = 2;

        if (parameters != null && !parameters.isEmpty())
        {
            String strDecimalPlaces = getParameterValue(parameters, TicketLogTransactionParameter.NUMBER_OF_DECIMAL_PLACES);

            if (strDecimalPlaces != null)
            {
                // Integer.valueOf throws NumberFormatException on non-numeric entry text, and that
                // exception reaches the caller.
                numberOfDecimalPlaces = Integer.valueOf(strDecimalPlaces);
            }
        }

        DecimalFormat decimalFormat = new DecimalFormat();
        decimalFormat.setGroupingUsed(false);
        // Equal minimum and maximum force exactly that many fraction digits, padding with zeros or
        // rounding with DecimalFormat's default half-even mode.
        decimalFormat.setMinimumFractionDigits(numberOfDecimalPlaces);
        decimalFormat.setMaximumFractionDigits(numberOfDecimalPlaces);
        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
        // Only the decimal separator is overridden, so the device locale cannot turn it into a
        // comma; grouping was already disabled above.
        decimalFormatSymbols.setDecimalSeparator('.');
        decimalFormat.setDecimalFormatSymbols(decimalFormatSymbols);
        return decimalFormat.format(value);
    }

    /**
     * Returns the text after the parameter's prefix in the first entry that starts with it, or
     * null when no entry matches or the string cannot be split. With a three-character prefix and
     * a nine-character entry, six characters are returned.
     */
    public static String getParameterValue(String parameters, TicketLogTransactionParameter parameter)
    {
        List<String> parametersList = getParametersList(parameters);

        if (parametersList != null)
        {
            for (String strParameter : parametersList)
            {
                if (strParameter.startsWith(parameter.getValue()))
                {
                    return strParameter.substring(parameter.getValue().length());
                }
            }
        }

        return null;
    }

    /**
     * Splits the string into entries left to right. Example: "ABCCPC123456XYZ" gives "ABC",
     * "CPC123456", "XYZ". An empty string gives an empty list, and null gives null.
     */
    private static List<String> getParametersList(String parameters)
    {
        if (parameters == null)
        {
            return null;
        }

        List<String> parametersList = new ArrayList<String>();

        try
        {
            for (int i = 0; i < parameters.length();)
            {
                int length = 3;
                // A trailing fragment shorter than the entry width makes substring throw, and the
                // catch then returns null for the whole string rather than a partial list.
                String parameter = parameters.substring(i, i + length);

                // Parâmetros "CPC" ocupam 9 caracteres
                if (parameter.startsWith("CPC"))
                {
                    length = 9;
                    parameter = parameters.substring(i, i + length);
                }

                // The index advances by the width just used, so the CPC check always runs at an
                // entry boundary.
                i = i + length;
                parametersList.add(parameter);
            }
        }
        catch (Exception ex)
        {
            return null;
        }

        return parametersList;
    }

    /**
     * Linked steps, including their nested steps, are searched before additional steps, so a
     * linked match wins over an additional step with the same identifier.
     */
    public static TicketLogTransactionStep getStepByIdentifier(TicketLogTransactionOperation operation, String identifier)
    {
        TicketLogTransactionStep linkedStep = getStepByIdentifier(operation.getLinkedSteps(), identifier);

        if (linkedStep == null)
        {
            return getStepByIdentifier(operation.getAdditionalSteps(), identifier);
        }

        return linkedStep;
    }

    /**
     * Depth-first search in list order that checks each step before descending into its linked
     * steps. Returns null for a null list or when nothing matches.
     */
    private static TicketLogTransactionStep getStepByIdentifier(List<TicketLogTransactionStep> steps, String identifier)
    {
        if (steps == null)
        {
            return null;
        }

        TicketLogTransactionStep step = null;

        for (TicketLogTransactionStep eachStep : steps)
        {
            // Every visited step must have a non-null identifier, or equals throws
            // NullPointerException.
            if (eachStep.getIdentifier().equals(identifier))
            {
                step = eachStep;
                break;
            }

            /// PROCURA RECURSIVAMENTE NOS STEPS VINCULADOS AO STEP
            if (eachStep.getLinkedSteps() != null && eachStep.getLinkedSteps().size() > 0)
            {
                // A failed nested search leaves step null and the loop moves on to the next
                // sibling.
                step = getStepByIdentifier(eachStep.getLinkedSteps(), identifier);

                if (step != null)
                {
                    return step;
                }
            }
        }

        return step;
    }

    /**
     * Returns false for a null step or for a parameter string that cannot be split; otherwise it
     * applies the same prefix test as getParameterValue.
     */
    public static boolean hasParameter(TicketLogTransactionStep step, TicketLogTransactionParameter parameter)
    {
        if (step == null)
        {
            return false;
        }

        List<String> parametersList = getParametersList(step.getParameters());

        if (parametersList != null)
        {
            for (String strParameter : parametersList)
            {
                if (strParameter.startsWith(parameter.getValue()))
                {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * The step must be non-null. A minimum of zero or less accepts any value, including null.
     * Otherwise a short value is accepted only in a looping step after at least one pass. Example:
     * with minimum 4, "12" fails unless the step has STEP_IN_LOOP and stepLoopCount is above 0.
     */
    public static boolean isMinimumLengthValid(TicketLogTransactionStep step, String value)
    {
        if (step.getValueMinimumLength() <= 0)
        {
            return true;
        }

        if (value != null && value.length() >= step.getValueMinimumLength())
        {
            return true;
        }

        return hasParameter(step, TicketLogTransactionParameter.STEP_IN_LOOP) &&
               TicketLogTransactionSingleton.getInstance().stepLoopCount > 0;
    }
}
