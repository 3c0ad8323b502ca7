package br.com.ralvelio.a900.internal.processors;

import android.content.Context;
import android.os.StrictMode;

import br.com.ralvelio.a900.R;
import br.com.ralvelio.a900.enums.ErrorCode;
import br.com.ralvelio.a900.enums.TransactionStatusInquiryResponse;
import br.com.ralvelio.a900.internal.dataaccess.entities.LastTransactionEntity;
import br.com.ralvelio.a900.internal.dataaccess.helpers.LastTransactionDbHelper;
import br.com.ralvelio.a900.internal.exceptions.ValidationException;
import br.com.ralvelio.a900.internal.helpers.ConversionHelper;
import br.com.ralvelio.a900.internal.helpers.DateHelper;
import br.com.ralvelio.a900.internal.message.ALEPackage;
import br.com.ralvelio.a900.internal.message.ProtoMessage;
import br.com.ralvelio.a900.internal.message.socket.SwitchSocketClient;
import br.com.ralvelio.a900.internal.singletons.ParametersSingleton;
import br.com.ralvelio.a900.singletons.SharedPreferencesSingleton;
import br.com.ralvelio.a900.vo.request.UndoTransactionRequestData;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Processador do cancelemento manual de uma transação previamente realizada na mesma máquina de cartões.<br>
 */
public class UndoTransactionProcessor extends BaseProcessor {

    /**
     * 60 * 1000 = 60000, the timeout given to sendMessage for the whole exchange with the host.
     */
    private static final int SOCKET_TIMEOUT = 60 * 1000;

    private UndoTransactionRequestData request;

    /**
     * Construtor da entidade.<br>
     *
     * @param context Contexto.<br>
     * @param terminalSerialNumber Número de série do terminal.<br>
     * @param softwareVersion Versão do software.<br>
     * @param acquirerIndexKeys Chaves mestras pré-injetadas no terminal.<br>
     * @param request Requisição de processamento.<br>
     */
    public UndoTransactionProcessor(Context context, String terminalSerialNumber, int softwareVersion, List<Integer> acquirerIndexKeys, UndoTransactionRequestData request) {
        super(context, terminalSerialNumber, softwareVersion, acquirerIndexKeys);

        this.request = request;
    }

    /**
     * Validates the data received from the request.<br>
     *
     * @throws ValidationException Thrown when any request information is invalid.<br>
     */
    private void validateRequestData() throws ValidationException {
        // Checks run in this order and the first failing one throws. Null, empty or zero values
        // count as missing.
        if (this.terminalSerialNumber == null || this.terminalSerialNumber.isEmpty())
            throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(), context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_serial_number), null);

        if (this.softwareVersion == 0)
            throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(), context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_software_version), null);

        if (this.acquirerIndexKeys == null || this.acquirerIndexKeys.size() == 0)
            throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(), context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_acquirer_index_keys), null);

        if (this.request.getOriginalNsuTransaction() == 0)
            throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(), context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_host_transaction_nsu), null);

        if (this.request.getOriginalTransactionTimestamp() == 0)
            throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(), context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_host_transaction_timestamp), null);
    }
    
    /**
     * This message reuses the original NSU as its own NSU and is stamped with the current time.
     * The pre-authorization undo instead receives its own NSU and timestamp. The original message
     * id has the same layout with prefix "005". For example, NSU 42, timestamp 987654 and no card
     * digits give "00500042987654" + "0000000000" + "0000".
     */
    public void execute() throws Exception {

        /*
         * Validates the data received from the request.
         */
        this.validateRequestData();

        // Allows network operations on the main thread
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        // This permissive policy replaces the current thread's policy and stays in place after
        // execute returns. It lets the blocking socket call below run on the main thread without
        // StrictMode rejecting it.
        StrictMode.setThreadPolicy(policy);

        // Validates the session with the host.
        if (this.session == null)
            throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_session_not_initialized));

        /*
         * Builds the transaction before sending to the host.
         */
        ProtoMessage message = this.buildRequestMessage();

        // Data e hora
        message.setTransactionTimestamp(DateHelper.getCurrentTimestamp());

        // NSU da transação
        message.setNsuTransaction(this.request.getOriginalNsuTransaction());

        // Valor da transação
        message.setTransactionAmount(this.request.getAmount());

        // Forma de pagamento
        message.setPaymentMethod(this.request.getPaymentMethod().value);

        // Forma de leitura
        message.setCaptureType(this.request.getCaptureType().value);

        // Índice da chave mestre do adquirente
        message.setAcquirerMasterKeyIndex(this.request.getAcquirerMasterKeyIndex());

        // Identificação da mensagem original
        message.setOriginalMessageId(
                StringUtils.leftPad(String.valueOf(5), 3, "0") +
                StringUtils.leftPad(String.valueOf(this.request.getOriginalNsuTransaction()), 5, "0") +
                String.valueOf(this.request.getOriginalTransactionTimestamp()) +
                "0000000000" +
                (this.request.getLast4DigitsCard() != null && this.request.getLast4DigitsCard().length() == 4 ? this.request.getLast4DigitsCard() : "0000")
        );

        // Cartão criptografado
        if (this.request.getEncryptedPartCardNumber() != null && ParametersSingleton.getInstance().getGeneralParameters(context).isEncryptCard()) {
            // The encrypted card part is sent only when the general parameters enable card
            // encryption. Otherwise it is dropped without any error.
            message.setEncryptedPartCardNumber(this.request.getEncryptedPartCardNumber());
        }

        // Cartão em claro
        if (this.request.getCardNumber() != null) {
            message.setCardNumber(this.request.getCardNumber());
        }

        // Trilha 2 do cartão
        if (this.request.getTrack2() != null) {
            message.setTrk2(this.request.getTrack2());
        }

        // Data de expiração
        if (this.request.getCardExpirationDate() != null) {
            // An expiration date that does not parse as a short is left out silently.
            Short expirationDate = ConversionHelper.tryParseShort(this.request.getCardExpirationDate());

            if (expirationDate != null) {
                message.setCardExpirationDate(expirationDate);
            }
        }

        // Bloco de tags do EMV
        switch (this.request.getCaptureType()) {
            // EMV tags are attached only for these chip and contactless capture types, and only
            // when non-empty. For any other capture type they are never sent, even if present.
            case EMV_CHIP:
            case EMV_CHIP_CONTACTLESS_READING_ERROR:
            case CONTACTLESS_MAGNETIC_STRIPE:
            case CONTACTLESS_EMV_CHIP:
                if (this.request.getEmvTags() != null && !this.request.getEmvTags().isEmpty()) {
                    message.setEmvTags(this.request.getEmvTags());
                }
                break;
        }

        // Mensagem auxiliar
        if (this.request.getAuxiliaryMessage() != null) {
            // Only null is skipped, so an empty auxiliary message is still sent.
            message.setAuxiliaryMessage1(this.request.getAuxiliaryMessage());
        }

        // Finaliza a mensagem para envio
        message.closeMessage(9);

        /***************************************************************************
         *
         *                        BEGIN OF SOCKET COMMUNICATION
         */

        // Cria o pacote ALE de envio
        ALEPackage ale = new ALEPackage(context);
        byte[] packageToSend = ale.getPackageToSend(message.getMessage(), 0);

        // Envia o pacote ALE de envio e recebe o pacote de retorno
        SwitchSocketClient socketClient = SwitchSocketClient.getInstance();
        byte[] receivedPackage = ale.getReceivedPackage(socketClient.sendMessage(context, packageToSend, SOCKET_TIMEOUT));

        /*
         *
         *                        END OF SOCKET COMMUNICATION
         *
         ***************************************************************************/

        /*
         * Transfers the data received from the host to the response.
         */
        ProtoMessage response = new ProtoMessage(context);
        // On an unreadable reply nothing below runs: no restart flag, no stored keys and no
        // database update.
        if (!response.openMessage(receivedPackage, true))
            throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(), context.getString(R.string.ralvelio_a920_sdk_internal_error_opening_message), null);

        // Flag de reinicialização
        if (response.isRestartTerminal()) {
            // This flag is only ever set to true here. It is recorded before the response code is
            // checked, so a declined reply can still request a restart.
            SharedPreferencesSingleton.getInstance().putBoolean(context, "ralvelio_a900_terminal_restart_needed", true);
        }

        /*
         * Stores the encryption keys received from the host.
         */
        this.storeEncryptionKeys(response);

        /*
         * Throws an exception if the host has returned any error.
         */
        if (response.getResponseCode() != 0)
            this.throwHostError(response);

        /*
         * Updates the transaction on internal database.
         */
        {
            // This runs after the response-code check. If that check throws, the local record
            // stays unchanged.
            LastTransactionDbHelper helper = new LastTransactionDbHelper(context);
            LastTransactionEntity lastTransaction = helper.selectLastTransaction();

            // Only the record returned by selectLastTransaction is compared, and it must match
            // both the original terminal timestamp and the terminal NSU. Undoing any other
            // transaction leaves the database as it is, with no error.
            if (lastTransaction != null && lastTransaction.getTerminalTimestamp() == this.request.getOriginalTransactionTimestamp() && lastTransaction.getNsuTerminal() == this.request.getOriginalNsuTransaction()) {
                // The cancellation NSU and authorization code go into their own fields, so the
                // original transaction's values are kept.
                lastTransaction.setNsuAcquirerCancellation(response.getNsuAcquirer());
                lastTransaction.setAuthorizationCodeCancellation(response.getAuthorizationCode());
                lastTransaction.setStatus(TransactionStatusInquiryResponse.UNDONE);

                helper.update(lastTransaction);
            }
        }
    }
}
