/*
 * Fetches the merchant list from the host to validate the terminal and reports it to a
 * TerminalValidationCallback. A single shared instance is used: setCallback must come first, then
 * startTerminalValidation runs GetMerchantsProcessor on a new thread and always posts to a Handler
 * when done. Success and failure are told apart only by whether merchantList is non-null, and the
 * worker clears it before each request so any exception leaves it null. Catch blocks fill
 * messageErrorAdditional for the error path.
 */
package br.com.ralvelio.a900.providers;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import br.com.ralvelio.a900.R;
import br.com.ralvelio.a900.callbacks.TerminalValidationCallback;
import br.com.ralvelio.a900.enums.Error;
import br.com.ralvelio.a900.helpers.HostErrorDescriptionHelper;
import br.com.ralvelio.a900.internal.exceptions.SocketConnectionException;
import br.com.ralvelio.a900.internal.exceptions.ValidationException;
import br.com.ralvelio.a900.internal.processors.GetMerchantsProcessor;
import br.com.ralvelio.a900.root.RalvelioSdk;
import br.com.ralvelio.a900.root.RalvelioSdkException;
import br.com.ralvelio.a900.vo.response.MerchantResponseData;

import java.lang.ref.WeakReference;
import java.util.List;

public final class TerminalValidationProvider {

    /**
     * Must be set before startTerminalValidation, which throws otherwise.
     */
    private TerminalValidationCallback callback;
    private final HandlerLoadMerchants handlerLoadMerchants;
    /**
     * Non-null only after a request whose execute returned a list; the handler reads null as
     * failure.
     */
    private List<MerchantResponseData> merchantList;
    private String messageErrorAdditional;

    private static TerminalValidationProvider instance;

    /**
     * The handler is created with the no-argument Handler constructor, so it binds to the Looper
     * of the thread that first calls getInstance.
     */
    private TerminalValidationProvider() {
        this.handlerLoadMerchants = new HandlerLoadMerchants(this);
    }

    public static TerminalValidationProvider getInstance() {
        if (instance == null)
            instance = new TerminalValidationProvider();
        return instance;
    }

    public void setCallback(TerminalValidationCallback callback) {
        this.callback = callback;
    }

    /**
     * Unlike a failed fetch, a missing callback throws here before any thread starts; the result
     * comes later through the handler.
     */
    public void startTerminalValidation(final Context context) throws RalvelioSdkException {
        // Limpar mensagem de erro anterior
        messageErrorAdditional = null;

        // Validar callback
        if (this.callback == null) throw new RalvelioSdkException("Callback não setado no provider.");

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Atualizar a lista de credenciadoras
                    if (TerminalValidationProvider.this.merchantList != null) {
                        TerminalValidationProvider.this.merchantList.clear();
                        TerminalValidationProvider.this.merchantList = null;
                    }

                    GetMerchantsProcessor processor = new GetMerchantsProcessor(context, RalvelioSdk.getInstance().getSerialNumber(context), RalvelioSdk.getInstance().getAppVersion(context));
                    // If execute returns null without throwing, the handler reports an error whose
                    // message is still null.
                    TerminalValidationProvider.this.merchantList = processor.execute();

                } catch (ValidationException ve) {
                    ve.printStackTrace();

                    if (ve.getMessage() != null)
                        TerminalValidationProvider.this.messageErrorAdditional = ve.getMessage() + " " + context.getString(R.string.ralvelio_a920_sdk_message_error_sdk_additional_error_code) + ve.getErrorCode();
                    else
                        TerminalValidationProvider.this.messageErrorAdditional = context.getString(R.string.ralvelio_a920_sdk_message_error_error_code, ve.getErrorCode());
                } catch(SocketConnectionException se) {
                    se.printStackTrace();

                    if (se.getMessage() != null)
                        TerminalValidationProvider.this.messageErrorAdditional = se.getMessage() + " " + context.getString(R.string.ralvelio_a920_sdk_message_error_sdk_additional_error_code) + se.getErrorCode();
                    else
                        TerminalValidationProvider.this.messageErrorAdditional = HostErrorDescriptionHelper.hostErrorCodeToString(context, se.getErrorCode());
                } catch (Throwable t) {
                    t.printStackTrace();

                    TerminalValidationProvider.this.messageErrorAdditional = context.getString(R.string.ralvelio_a920_sdk_message_error_sdk_internal_error);
                } finally {
                    // Always posts exactly one message per start, whatever happened above.
                    TerminalValidationProvider.this.handlerLoadMerchants.sendMessage(handlerLoadMerchants.obtainMessage());
                }
            }
        }).start();
    }

    private static class HandlerLoadMerchants extends Handler {

        private final WeakReference<TerminalValidationProvider> weakReference;

        public HandlerLoadMerchants(TerminalValidationProvider provider) {
            super();
            weakReference = new WeakReference<>(provider);
        }

        @Override
        public void handleMessage(Message msg) {
            TerminalValidationProvider provider = weakReference.get();

            if (provider != null) {
                // Error is detected by a null list alone, not by a message being set.
                if (provider.merchantList == null)
                    provider.callback.onError(Error.ERROR_VALIDATING_TERMINAL, provider.messageErrorAdditional);
                else
                    provider.callback.onSuccess(provider.merchantList);
            }
        }
    }
}
