/*
 * Signals that a transactions summary request has finished.
 */
package br.com.ralvelio.a900.callbacks;

public interface GetTransactionsSummaryCallback {
    void onFinish();
}
