/*
 * Returns the last transaction stored on the terminal, converted into the SDK's TransactionData.
 * It requires an existing session and reads through the local last-transaction database helper. If
 * the helper finds nothing, null is returned.
 */
package br.com.ralvelio.a900.providers;

import android.content.Context;

import br.com.ralvelio.a900.helpers.TransactionResponseHelper;
import br.com.ralvelio.a900.internal.dataaccess.entities.LastTransactionEntity;
import br.com.ralvelio.a900.internal.dataaccess.helpers.LastTransactionDbHelper;
import br.com.ralvelio.a900.root.RalvelioSdk;
import br.com.ralvelio.a900.root.RalvelioSdkException;
import br.com.ralvelio.a900.vo.TransactionData;

public final class GetLastTransactionProvider {
    /**************************
     *         FIELDS
     *************************/

    private static GetLastTransactionProvider instance;

    /**************************
     *      CONSTRUCTORS
     *************************/

    private GetLastTransactionProvider () {
    }

    /**************************
     *      STATIC SINGLETON
     *************************/

    public static GetLastTransactionProvider getInstance () {
        if (instance == null) {
            instance = new GetLastTransactionProvider();
        }

        return instance;
    }

    /**************************
     *       PUBLIC METHODS
     *************************/

    public TransactionData getLastTransaction (Context context) throws RalvelioSdkException {
        // Fails fast with RalvelioSdkException when there is no session, before the database
        // helper is created.
        if (RalvelioSdk.getInstance().getSession(context) == null) {
            throw new RalvelioSdkException("Não foi possível validar se o terminal foi inicializado. Feche o aplicativo e tente novamente.");
        }

        // A new helper is created on every call. The entity is converted only when present, so
        // callers must handle a null result.
        LastTransactionDbHelper dbHelper = new LastTransactionDbHelper(context);
        LastTransactionEntity lastTransaction = dbHelper.selectLastTransaction();

        return lastTransaction != null ? TransactionResponseHelper.toResponseData(lastTransaction) : null;
    }
}
