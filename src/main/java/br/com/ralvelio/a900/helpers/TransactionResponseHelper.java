/*
 * Builds a TransactionData response from a stored LastTransactionEntity by copying each value
 * through its getter and setter pair. No value is converted, masked or validated on the way. Any
 * TransactionData field without a setter call here keeps whatever its constructor leaves.
 */
package br.com.ralvelio.a900.helpers;

import br.com.ralvelio.a900.internal.dataaccess.entities.LastTransactionEntity;
import br.com.ralvelio.a900.vo.TransactionData;

public class TransactionResponseHelper
{
    /**
     * The entity must be non-null, because its getters are called directly. A new TransactionData
     * is returned on every call, and the entity itself is not changed.
     */
    public static TransactionData toResponseData(LastTransactionEntity lastTransactionEntity)
    {
        TransactionData transactionData = new TransactionData();
        transactionData.setTerminalTimestamp(lastTransactionEntity.getTerminalTimestamp());
        transactionData.setHostTimestamp(lastTransactionEntity.getHostTimestamp());
        // Cancellation values are copied next to their originals for timestamps, amounts, the NSU
        // numbers and the authorization code, so a response can carry both sides of a cancelled
        // transaction.
        transactionData.setHostTimestampCancellation(lastTransactionEntity.getHostTimestampCancellation());
        transactionData.setNsuRalvelio(lastTransactionEntity.getNsuRalvelio());
        transactionData.setAmount(lastTransactionEntity.getAmount());
        transactionData.setAmountCancellation(lastTransactionEntity.getAmountCancellation());
        transactionData.setNsuTerminal(lastTransactionEntity.getNsuTerminal());
        transactionData.setNsuTerminalCancellation(lastTransactionEntity.getNsuTerminalCancellation());
        transactionData.setNsuHost(lastTransactionEntity.getNsuHost());
        transactionData.setNsuHostCancellation(lastTransactionEntity.getNsuHostCancellation());
        transactionData.setNsuAcquirer(lastTransactionEntity.getNsuAcquirer());
        transactionData.setNsuAcquirerCancellation(lastTransactionEntity.getNsuAcquirerCancellation());
        transactionData.setAuthorizationCode(lastTransactionEntity.getAuthorizationCode());
        transactionData.setAuthorizationCodeCancellation(lastTransactionEntity.getAuthorizationCodeCancellation());
        // The card number is passed on exactly as stored in the entity; nothing in this method
        // alters it.
        transactionData.setCardNumber(lastTransactionEntity.getCardNumber());
        transactionData.setCardName(lastTransactionEntity.getCardName());
        transactionData.setAid(lastTransactionEntity.getAid());
        transactionData.setApplicationName(lastTransactionEntity.getApplicationName());
        transactionData.setExtraData(lastTransactionEntity.getExtraData());
        transactionData.setTotalInstallments(lastTransactionEntity.getTotalInstallments());
        transactionData.setPaymentMethod(lastTransactionEntity.getPaymentMethod());
        transactionData.setBrand(lastTransactionEntity.getBrand());
        transactionData.setStatus(lastTransactionEntity.getStatus());
        transactionData.setCaptureType(lastTransactionEntity.getCaptureType());
        // These three boolean flags come from is-getters and are copied one to one.
        transactionData.setCapturedTransaction(lastTransactionEntity.isCapturedTransaction());
        transactionData.setPinCaptured(lastTransactionEntity.isPinCaptured());
        transactionData.setTransactionWithSignature(lastTransactionEntity.isTransactionWithSignature());
        transactionData.setArqc(lastTransactionEntity.getArqc());
        // Pre-authorization values, including the original amount and the confirmation timestamp,
        // are copied with no check that the transaction was a pre-authorization.
        transactionData.setPreAuthorizationExpirationDate(lastTransactionEntity.getPreAuthorizationExpirationDate());
        transactionData.setAuthCodePreAuthorizationConfirmation(lastTransactionEntity.getAuthCodePreAuthorizationConfirmation());
        transactionData.setNsuPreAuthorizationConfirmationAcquirer(lastTransactionEntity.getNsuPreAuthorizationConfirmationAcquirer());
        transactionData.setOriginalAmount(lastTransactionEntity.getOriginalAmount());
        transactionData.setPreAuthorizationConfirmationTimestamp(lastTransactionEntity.getPreAuthorizationConfirmationTimestamp());
        // Merchant and customer receipts are copied last, exactly as the entity holds them.
        transactionData.setMerchantReceipt(lastTransactionEntity.getMerchantReceipt());
        transactionData.setCustomerReceipt(lastTransactionEntity.getCustomerReceipt());

        return transactionData;
    }
}
