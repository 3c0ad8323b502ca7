/*
 * Delivers the merchants from a successful terminal validation, or an Error with a message.
 */
package br.com.ralvelio.a900.callbacks;

import br.com.ralvelio.a900.enums.Error;
import br.com.ralvelio.a900.vo.response.MerchantResponseData;

import java.util.List;

public interface TerminalValidationCallback {
    void onSuccess(List<MerchantResponseData> merchants);

    void onError(Error error, String message);
}
