/*
 * Starts voiding a sale by opening RalvelioActivity with the transaction under SALE_DATA and
 * ACTION_TYPE START_VOID_SALE. Callers must set the callback on the shared instance first. Pix
 * transactions and a missing session are refused by throwing RalvelioSdkException, whose messages
 * here are fixed strings rather than resources.
 */
package br.com.ralvelio.a900.providers;

import android.content.Context;
import android.content.Intent;

import br.com.ralvelio.a900.callbacks.VoidTransactionCallback;
import br.com.ralvelio.a900.enums.CaptureType;
import br.com.ralvelio.a900.enums.MainActivityActionType;
import br.com.ralvelio.a900.root.RalvelioSdk;
import br.com.ralvelio.a900.root.RalvelioSdkException;
import br.com.ralvelio.a900.ui.activities.RalvelioActivity;
import br.com.ralvelio.a900.vo.TransactionData;

public final class VoidTransactionProvider {

    private VoidTransactionCallback callback;

    private static VoidTransactionProvider instance;

    private VoidTransactionProvider(){ }

    // Singleton
    public static VoidTransactionProvider getInstance(){
        // Created lazily; every caller shares this one instance and its callback.
        if (instance == null){
            instance = new VoidTransactionProvider();
        }
        return instance;
    }

    public VoidTransactionCallback getCallback() {
        return callback;
    }

    public void setCallback(VoidTransactionCallback callback) {
        this.callback = callback;
    }


    public void startVoidSale(Context context, TransactionData transactionData) throws RalvelioSdkException {

        if (callback == null){
            RalvelioSdkException ex = new RalvelioSdkException("Callback não setado no provider.");
            throw ex;
        }
        // A null transactionData passes this check and is put into the Intent as null.
        if (transactionData != null && transactionData.getCaptureType() == CaptureType.PIX){
            RalvelioSdkException ex = new RalvelioSdkException("Cancelamento de transação PIX não permitido.");
            throw ex;
        }
        // Checked after the Pix rule, so a Pix void fails with that message even when no session
        // exists.
        if (RalvelioSdk.getInstance().getSession(context) == null ){
            RalvelioSdkException ex = new RalvelioSdkException("Não foi possível validar se o terminal foi inicializado. Feche o aplicativo e tente novamente.");
            throw ex;
        }

        Intent mainActivityIntent = new Intent(context, RalvelioActivity.class);
        mainActivityIntent.putExtra("SALE_DATA", transactionData);
        mainActivityIntent.putExtra("ACTION_TYPE", MainActivityActionType.START_VOID_SALE);
        context.startActivity(mainActivityIntent);
    }

}
