/*
 * Starts the bill payment flow by launching the SDK activity with a START_BILL_PAYMENT action. A
 * BillPaymentCallback must be set on the singleton first. The callback is stored here so other
 * code can read it back through getCallback, and launching also needs an existing terminal
 * session.
 */
package br.com.ralvelio.a900.providers;

import android.content.Context;
import android.content.Intent;

import br.com.ralvelio.a900.R;
import br.com.ralvelio.a900.callbacks.BillPaymentCallback;
import br.com.ralvelio.a900.enums.MainActivityActionType;
import br.com.ralvelio.a900.root.RalvelioSdk;
import br.com.ralvelio.a900.root.RalvelioSdkException;
import br.com.ralvelio.a900.ui.activities.RalvelioActivity;

public final class BillPaymentProvider {
    /**************************
     *         FIELDS
     *************************/

    private static BillPaymentProvider instance;

    /**
     * Stays set on the shared instance until it is replaced, so it carries over from one payment
     * to the next.
     */
    private BillPaymentCallback callback;

    /**************************
     *      CONSTRUCTORS
     *************************/

    private BillPaymentProvider () {
    }

    /**************************
     *      STATIC SINGLETON
     *************************/

    public static BillPaymentProvider getInstance () {
        if (instance == null) {
            instance = new BillPaymentProvider();
        }

        return instance;
    }

    /**************************
     *    GETTERS AND SETTERS
     *************************/

    public BillPaymentCallback getCallback () {
        return callback;
    }

    public void setCallback (BillPaymentCallback callback) {
        this.callback = callback;
    }

    /**************************
     *     PUBLIC METHODS
     *************************/

    public void startBillPayment (Context context) throws RalvelioSdkException {
        // Checks run in order: missing callback first, then missing session. Each failure throws
        // RalvelioSdkException with a localized message, and no activity is started.
        if (callback == null) {
            throw new RalvelioSdkException(context.getString(R.string.ralvelio_a920_sdk_message_error_callback_not_configured));
        }

        if (RalvelioSdk.getInstance().getSession(context) == null) {
            throw new RalvelioSdkException(context.getString(R.string.ralvelio_a920_sdk_internal_error_session_not_found));
        }

        Intent ralvelioActivityIntent = new Intent(context, RalvelioActivity.class);
        // The action type is the only extra; no sale data is passed to the activity.
        ralvelioActivityIntent.putExtra("ACTION_TYPE", MainActivityActionType.START_BILL_PAYMENT);

        context.startActivity(ralvelioActivityIntent);
    }
}
