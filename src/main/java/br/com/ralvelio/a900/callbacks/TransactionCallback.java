/*
 * Returns the TransactionData of a successful transaction, or an Error and a message.
 */
package br.com.ralvelio.a900.callbacks;

import br.com.ralvelio.a900.enums.Error;
import br.com.ralvelio.a900.vo.TransactionData;

public interface TransactionCallback {
    void onSuccess(TransactionData transactionData);

    void onError(Error error, String message);
}
