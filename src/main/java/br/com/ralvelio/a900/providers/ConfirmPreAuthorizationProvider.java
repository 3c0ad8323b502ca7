/*
 * Launches the SDK activity to confirm a pre-authorization, passing the sale data along with a
 * START_CONFIRM_PRE_AUTHORIZATION action. It needs a callback set on the singleton and an existing
 * session, and it refuses PIX captures. Its checks throw RalvelioSdkException with fixed
 * Portuguese messages rather than string resources.
 */
package br.com.ralvelio.a900.providers;

import android.content.Context;
import android.content.Intent;

import br.com.ralvelio.a900.callbacks.ConfirmPreAuthorizationCallback;
import br.com.ralvelio.a900.enums.CaptureType;
import br.com.ralvelio.a900.enums.MainActivityActionType;
import br.com.ralvelio.a900.root.RalvelioSdk;
import br.com.ralvelio.a900.root.RalvelioSdkException;
import br.com.ralvelio.a900.ui.activities.RalvelioActivity;
import br.com.ralvelio.a900.vo.TransactionData;

public final class ConfirmPreAuthorizationProvider {
    /**************************
     *         FIELDS
     *************************/

    private static ConfirmPreAuthorizationProvider instance;

    /**
     * Must be set through setCallback before starting. It is held on the shared instance across
     * calls.
     */
    private ConfirmPreAuthorizationCallback callback;

    /**************************
     *      CONSTRUCTORS
     *************************/

    private ConfirmPreAuthorizationProvider () {
    }

    /**************************
     *      STATIC SINGLETON
     *************************/

    public static ConfirmPreAuthorizationProvider getInstance () {
        if (instance == null) {
            instance = new ConfirmPreAuthorizationProvider();
        }

        return instance;
    }

    /**************************
     *    GETTERS AND SETTERS
     *************************/

    public ConfirmPreAuthorizationCallback getCallback () {
        return callback;
    }

    public void setCallback (ConfirmPreAuthorizationCallback callback) {
        this.callback = callback;
    }

    /**************************
     *     PUBLIC METHODS
     *************************/

    public void startConfirmPreAuthorization (Context context, TransactionData data) throws RalvelioSdkException {
        // The checks decide which error the caller sees: callback first, then PIX capture type,
        // then session.
        if (callback == null) {
            throw new RalvelioSdkException("Callback não setado no provider.");
        }

        // A null data skips the PIX check and is still put into the intent as SALE_DATA.
        if (data != null) {
            if (data.getCaptureType() == CaptureType.PIX) {
                throw new RalvelioSdkException("Confirmação de pré-autorização PIX não permitido.");
            }
        }

        if (RalvelioSdk.getInstance().getSession(context) == null) {
            throw new RalvelioSdkException("Não foi possível validar se o terminal foi inicializado. Feche o aplicativo e tente novamente.");
        }

        Intent ralvelioActivityIntent = new Intent(context, RalvelioActivity.class);
        ralvelioActivityIntent.putExtra("SALE_DATA", data);
        ralvelioActivityIntent.putExtra("ACTION_TYPE", MainActivityActionType.START_CONFIRM_PRE_AUTHORIZATION);

        context.startActivity(ralvelioActivityIntent);
    }
}
