/*
 * Reports success of loading tables, or failure with an Error and message.
 */
package br.com.ralvelio.a900.callbacks;

import br.com.ralvelio.a900.enums.Error;

public interface LoadTablesCallback {
    void onSuccess();

    void onError(Error error, String message);
}
