/*
 * Asks the host for the final state of a pending transaction and reports the result to a
 * ResolvePendingTransactionCallback. A single shared instance is used: setCallback must come
 * before startResolvePendingTransaction, which resets the result fields, checks the callback and
 * the terminal session, then runs the request on a new thread. The worker copies the transaction,
 * sends the NSU, timestamp and amount, and writes the host's response fields into the copy. Its
 * catch blocks set the error flag and message instead. The finally block always posts to a
 * Handler, whose handleMessage reads those fields and calls onSuccess or onError.
 */
package br.com.ralvelio.a900.providers;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import br.com.ralvelio.a900.R;
import br.com.ralvelio.a900.callbacks.ResolvePendingTransactionCallback;
import br.com.ralvelio.a900.enums.Error;
import br.com.ralvelio.a900.enums.TransactionStatusInquiryResponse;
import br.com.ralvelio.a900.helpers.HostErrorDescriptionHelper;
import br.com.ralvelio.a900.internal.exceptions.SocketConnectionException;
import br.com.ralvelio.a900.internal.exceptions.ValidationException;
import br.com.ralvelio.a900.internal.processors.ResolvePendingTransactionProcessor;
import br.com.ralvelio.a900.root.RalvelioSdk;
import br.com.ralvelio.a900.root.RalvelioSdkException;
import br.com.ralvelio.a900.vo.TransactionData;
import br.com.ralvelio.a900.vo.request.ResolvePendingTransactionRequestData;
import br.com.ralvelio.a900.vo.response.ResolvePendingTransactionResponseData;

import java.lang.ref.WeakReference;

/**
 * Fields below are written by the worker thread and read later in the handler's handleMessage.
 */
public final class ResolvePendingTransactionProvider {

    /**
     * Receiver of the result; it must be set before a start call or the start call throws.
     */
    private ResolvePendingTransactionCallback callback;
    private final HandlerSendResolvePendingTransactionToHost handlerSendResolvePendingTransactionToHost;
    private TransactionData transactionData;
    /**
     * Text for onError; also set in the error-code "37" case, where it is not delivered because
     * onSuccess is called.
     */
    private String messageErrorAdditional;
    /**
     * Chooses onError over onSuccess in the handler; reset to false at each start.
     */
    private boolean error;

    /**
     * Lazily created on the first getInstance call and shared by all callers.
     */
    private static ResolvePendingTransactionProvider instance;

    /**
     * The handler is built here with the no-argument Handler constructor, so it binds to the
     * Looper of the thread that first calls getInstance; that thread must have one.
     */
    private ResolvePendingTransactionProvider() {
        this.handlerSendResolvePendingTransactionToHost = new HandlerSendResolvePendingTransactionToHost(this);
    }

    /**
     * Not synchronized: creation relies on getInstance being called from one thread.
     */
    public static ResolvePendingTransactionProvider getInstance() {
        if (instance == null)
            instance = new ResolvePendingTransactionProvider();
        return instance;
    }

    public void setCallback(ResolvePendingTransactionCallback callback) {
        this.callback = callback;
    }

    /**
     * Throws before any thread starts if no callback is set or there is no terminal session;
     * otherwise it returns at once and the result arrives later through the handler.
     */
    public void startResolvePendingTransaction(final Context context, final TransactionData transaction) throws RalvelioSdkException {
        // Limpar dados anteriores
        transactionData = null;
        messageErrorAdditional = null;
        error = false;

        // Validar callback
        if (this.callback == null) throw new RalvelioSdkException("Callback não setado no provider.");

        // Validar se há sessão do terminal
        if (RalvelioSdk.getInstance().getSession(context) == null) {
            throw new RalvelioSdkException("Não foi possível validar se o terminal foi inicializado. Feche o aplicativo e tente novamente.");
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Response fields are set on the object returned by clone(), and that object
                    // is what onSuccess receives.
                    ResolvePendingTransactionProvider.this.transactionData = transaction.clone();

                    ResolvePendingTransactionRequestData requestData = new ResolvePendingTransactionRequestData();
                    // The request identifies the transaction by the terminal NSU, the terminal
                    // timestamp and the amount.
                    requestData.setNsuTransaction(transaction.getNsuTerminal());
                    requestData.setTransactionTimestamp(transaction.getTerminalTimestamp());
                    requestData.setAmount(transaction.getAmount());

                    ResolvePendingTransactionProcessor processor = new ResolvePendingTransactionProcessor(
                            context,
                            RalvelioSdk.getInstance().getSerialNumber(context),
                            RalvelioSdk.getInstance().getAppVersion(context),
                            RalvelioSdk.getInstance().getTerminalLogicalKeysIndexes(context),
                            requestData);

                    // Executar a transação
                    ResolvePendingTransactionResponseData responseData = processor.execute();

                    // Se chegou aqui é porque não deu nenhum erro
                    // Atualizar o objeto com os dados da resposta
                    ResolvePendingTransactionProvider.this.transactionData.setHostTimestamp(responseData.getHostTimestamp());
                    ResolvePendingTransactionProvider.this.transactionData.setHostTimestampCancellation(responseData.getHostTimestampCancellation());
                    ResolvePendingTransactionProvider.this.transactionData.setNsuRalvelio(responseData.getNsuRalvelio());
                    ResolvePendingTransactionProvider.this.transactionData.setNsuHost(responseData.getNsuHost());
                    ResolvePendingTransactionProvider.this.transactionData.setNsuHostCancellation(responseData.getNsuHostCancellation());
                    ResolvePendingTransactionProvider.this.transactionData.setNsuAcquirer(responseData.getNsuAcquirer());
                    ResolvePendingTransactionProvider.this.transactionData.setAuthorizationCode(responseData.getAuthorizationCode());
                    ResolvePendingTransactionProvider.this.transactionData.setBrand(responseData.getBrand());
                    ResolvePendingTransactionProvider.this.transactionData.setStatus(responseData.getStatus());

                    // Set again after a success so the handler takes the onSuccess path.
                    ResolvePendingTransactionProvider.this.error = false;
                } catch (ValidationException ve) {
                    ve.printStackTrace();

                    // Se o erro na consulta for 37 a transação é marcada como desfeita
                    if (ve.getErrorCode().equalsIgnoreCase("37")) {
                        ResolvePendingTransactionProvider.this.transactionData.setStatus(TransactionStatusInquiryResponse.UNDONE);
                    } else {
                        // Demais erros são repassados ao App com a mensagem do erro
                        ResolvePendingTransactionProvider.this.error = true;
                    }

                    // Builds the message from the exception text, a space, the
                    // additional-error-code label, then the code with no separator, e.g. message
                    // "Falha" and code 12 give "Falha <label>12".
                    if (ve.getMessage() != null)
                        ResolvePendingTransactionProvider.this.messageErrorAdditional = ve.getMessage() + " " + context.getString(R.string.ralvelio_a920_sdk_message_error_sdk_additional_error_code) + ve.getErrorCode();
                    else
                        ResolvePendingTransactionProvider.this.messageErrorAdditional = context.getString(R.string.ralvelio_a920_sdk_message_error_resolving_transaction_pending) + " " + context.getString(R.string.ralvelio_a920_sdk_message_error_sdk_additional_error_code) + ve.getErrorCode();
                } catch(SocketConnectionException se) {
                    se.printStackTrace();

                    ResolvePendingTransactionProvider.this.error = true;

                    if (se.getMessage() != null)
                        ResolvePendingTransactionProvider.this.messageErrorAdditional = se.getMessage() + " " + context.getString(R.string.ralvelio_a920_sdk_message_error_sdk_additional_error_code) + se.getErrorCode();
                    else
                        ResolvePendingTransactionProvider.this.messageErrorAdditional = HostErrorDescriptionHelper.hostErrorCodeToString(context, se.getErrorCode());
                } catch (Throwable t) {
                    t.printStackTrace();

                    ResolvePendingTransactionProvider.this.error = true;
                    // Any other throwable, including a failed clone, yields the generic internal
                    // error text.
                    ResolvePendingTransactionProvider.this.messageErrorAdditional = context.getString(R.string.ralvelio_a920_sdk_message_error_sdk_internal_error);
                } finally {
                    // Runs on every path, so each start posts exactly one message and the callback
                    // is always called once.
                    ResolvePendingTransactionProvider.this.handlerSendResolvePendingTransactionToHost.sendMessage(handlerSendResolvePendingTransactionToHost.obtainMessage());
                }
            }
        }).start();
    }

    /**
     * Static nested class holding the provider only weakly; handleMessage runs on the Looper the
     * handler was bound to, not on the worker thread.
     */
    private static class HandlerSendResolvePendingTransactionToHost extends Handler {

        private final WeakReference<ResolvePendingTransactionProvider> weakReference;

        HandlerSendResolvePendingTransactionToHost(ResolvePendingTransactionProvider provider) {
            super();
            weakReference = new WeakReference<>(provider);
        }

        @Override
        public void handleMessage(Message msg) {
            ResolvePendingTransactionProvider provider = weakReference.get();
            // If the provider has been collected, the result is dropped and no callback runs.
            if (provider != null) {
                if (!provider.error) {
                    provider.callback.onSuccess(provider.transactionData);
                } else {
                    provider.callback.onError(Error.ERROR_RESOLVING_PENDING_TRANSACTION, provider.messageErrorAdditional);
                }
            }
        }
    }
}
