/*
 * Reports a bill payment failure as an Error plus a message.
 */
package br.com.ralvelio.a900.callbacks;

import br.com.ralvelio.a900.enums.Error;

public interface BillPaymentCallback {
    void onError(Error error, String message);
}
