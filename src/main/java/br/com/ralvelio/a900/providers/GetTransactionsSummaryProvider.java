/*
 * Starts the transactions summary screen. A caller takes the shared provider, sets a callback,
 * then calls startGetTransactionsSummary. That method checks the callback and the SDK session,
 * then launches RalvelioActivity with the period, its display form and the reprint flag as Intent
 * extras. The callback lives on the singleton, so all callers share it.
 */
package br.com.ralvelio.a900.providers;

import android.content.Context;
import android.content.Intent;

import br.com.ralvelio.a900.callbacks.GetTransactionsSummaryCallback;
import br.com.ralvelio.a900.enums.MainActivityActionType;
import br.com.ralvelio.a900.root.RalvelioSdk;
import br.com.ralvelio.a900.root.RalvelioSdkException;
import br.com.ralvelio.a900.ui.activities.RalvelioActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public final class GetTransactionsSummaryProvider {

    private GetTransactionsSummaryCallback callback;

    /**
     * Created on the first getInstance call and kept from then on, so a later setCallback replaces
     * the callback an earlier caller set.
     */
    private static GetTransactionsSummaryProvider instance;

    private GetTransactionsSummaryProvider(){ }

    // Singleton
    public static GetTransactionsSummaryProvider getInstance(){
        if (instance == null){
            instance = new GetTransactionsSummaryProvider();
        }
        return instance;
    }

    public GetTransactionsSummaryCallback getCallback() {
        return callback;
    }

    public void setCallback(GetTransactionsSummaryCallback callback) {
        this.callback = callback;
    }

    /**
     * Shows (and prints on request) the sales summary of the period.
     *
     * @param startDate Start of the period (yyyyMMddHHmmss), or 0 for the current summary.
     * @param finalDate End of the period (yyyyMMddHHmmss), or 0 for the current summary.
     * @param isReprint <code>true</code> to reprint the last summary.
     */
    public void startGetTransactionsSummary(Context context, long startDate, long finalDate, boolean isReprint) throws RalvelioSdkException {
        // Both checks run before the Intent is built, so a missing callback or session throws and
        // no activity is started.
        if (callback == null) {
            throw new RalvelioSdkException("Callback não setado no provider.");
        }
        if (RalvelioSdk.getInstance().getSession(context) == null) {
            throw new RalvelioSdkException("Não foi possível validar se o terminal foi inicializado. Feche o aplicativo e tente novamente.");
        }

        Intent ralvelioActivityIntent = new Intent(context, RalvelioActivity.class);
        ralvelioActivityIntent.putExtra("ACTION_TYPE", MainActivityActionType.START_GETTING_TRANSACTIONS_SUMMARY);
        ralvelioActivityIntent.putExtra("START_DATE", startDate);
        ralvelioActivityIntent.putExtra("FINAL_DATE", finalDate);
        // The raw longs are sent as well; only these formatted copies can be null when parsing
        // fails.
        ralvelioActivityIntent.putExtra("START_DATE_FORMATTED", format(startDate));
        ralvelioActivityIntent.putExtra("FINAL_DATE_FORMATTED", format(finalDate));
        ralvelioActivityIntent.putExtra("IS_REPRINT", isReprint);
        context.startActivity(ralvelioActivityIntent);
    }

    /**
     * Reads the long's decimal digits as yyyyMMddHHmmss and rewrites them as dd/MM/yyyy HH:mm,
     * dropping seconds. SimpleDateFormat is lenient by default, so an out-of-range field such as
     * month 13 rolls into the next year instead of failing; only a ParseException yields null.
     */
    private static String format(long timestamp) {
        try {
            return new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new SimpleDateFormat("yyyyMMddHHmmss").parse(String.valueOf(timestamp)));
        } catch (ParseException e) {
            return null;
        }
    }
}
