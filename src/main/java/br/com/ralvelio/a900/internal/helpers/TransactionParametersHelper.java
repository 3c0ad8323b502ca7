/*
 * Supplies per-feature transaction limits. readList decodes them from a counted byte array of
 * length-prefixed text records. getByFeature looks a feature up in the list held by
 * ParametersSingleton and falls back to fixed defaults when it finds no entry. Amounts are carried
 * as doubles in currency units with two decimals.
 */
package br.com.ralvelio.a900.internal.helpers;

import android.content.Context;

import br.com.ralvelio.a900.enums.TransactionParameterFeature;
import br.com.ralvelio.a900.internal.models.TransactionParameters;
import br.com.ralvelio.a900.internal.singletons.ParametersSingleton;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class TransactionParametersHelper {

    /**
     * Returns the first stored entry with a matching feature; otherwise a new object allowing 0.00
     * to 999999.99 per amount and 2 to 12 installments, which is not added to the stored list.
     */
    public static TransactionParameters getByFeature(Context context, TransactionParameterFeature feature) {

        List<TransactionParameters> parametersList = ParametersSingleton.getInstance().getTransactionParameters(context);

        for (TransactionParameters item : parametersList) {

            if (item.getFeature() == feature)
                return item;
        }

        TransactionParameters parameters = new TransactionParameters();
        parameters.setFeature(feature);
        parameters.setMinimumAmount(0.0);
        parameters.setMaximumAmount(999999.99);
        parameters.setMinimumInstallmentsNumber(2);
        parameters.setMaximumInstallmentsNumber(12);
        parameters.setMinimumAmountInstallment(0.0);
        parameters.setMaximumAmountInstallment(999999.99);

        return parameters;
    }

    /**
     * The first byte holds the record count, and each record starts with a length byte followed by
     * semicolon-separated text. Fields 0 and 3 to 9 are read; money fields are integers in
     * hundredths, so "150000" becomes 1500.0. A record with fewer than ten fields is still added,
     * holding only default-constructed values. A count of zero gives an empty list.
     */
    public static List<TransactionParameters> readList(byte[] data) {

        if (data == null)
            return null;

        List<TransactionParameters> parametersList = new ArrayList<>();

        int entityCount = ConversionHelper.byteToInt(data[0]);

        if (entityCount > 0) {

            int partLength;
            int offset = 1;

            for (int i = 1; i <= entityCount; i++) {

                // The length byte counts itself
                partLength = ConversionHelper.byteToInt(data[offset]);

                // With offset 1 and a length byte of 20, the text is the next 19 bytes and the
                // next record starts at offset 21.
                byte[] partContent = ConversionHelper.getPartFromByteArray(data, offset + 1, partLength - 1);
                String[] partItems = new String(partContent).split(";");

                TransactionParameters parameters = new TransactionParameters();

                if (partItems.length >= 10) {

                    parameters.setFeature(TransactionParameterFeature.fromValue(Integer.parseInt(partItems[0].trim())));
                    parameters.setMinimumAmount(new BigDecimal(Long.parseLong(partItems[3].trim())).divide(new BigDecimal(100), 2, RoundingMode.HALF_EVEN).doubleValue());
                    parameters.setMaximumAmount(new BigDecimal(Long.parseLong(partItems[4].trim())).divide(new BigDecimal(100), 2, RoundingMode.HALF_EVEN).doubleValue());
                    parameters.setMinimumInstallmentsNumber(Integer.parseInt(partItems[5].trim()));
                    parameters.setMaximumInstallmentsNumber(Integer.parseInt(partItems[6].trim()));
                    parameters.setMinimumAmountInstallment(new BigDecimal(Long.parseLong(partItems[7].trim())).divide(new BigDecimal(100), 2, RoundingMode.HALF_EVEN).doubleValue());
                    parameters.setMaximumAmountInstallment(new BigDecimal(Long.parseLong(partItems[8].trim())).divide(new BigDecimal(100), 2, RoundingMode.HALF_EVEN).doubleValue());
                    parameters.setServiceFee(new BigDecimal(Long.parseLong(partItems[9].trim())).divide(new BigDecimal(100), 2, RoundingMode.HALF_EVEN).doubleValue());
                }

                parametersList.add(parameters);
                offset += partLength;
            }
        }

        return parametersList;
    }
}
