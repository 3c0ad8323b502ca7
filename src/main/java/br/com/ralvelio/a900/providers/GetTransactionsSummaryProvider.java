package br.com.ralvelio.a900.providers;

import br.com.ralvelio.a900.callbacks.GetTransactionsSummaryCallback;

public final class GetTransactionsSummaryProvider {

    private GetTransactionsSummaryCallback callback;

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
}
