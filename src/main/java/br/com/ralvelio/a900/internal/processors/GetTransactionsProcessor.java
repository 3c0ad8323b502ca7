/*
 * Builds a transaction-list query for the host, sends it and turns the reply into TransactionData
 * objects. execute checks the inherited terminal fields and session, then fills a ProtoMessage
 * from buildRequestMessage with a timestamp, the next NSU, the session's master key index and an
 * optional byte list of requested statuses. The message is encoded by ALEPackage, sent through the
 * SwitchSocketClient singleton, decoded, and reopened as a response ProtoMessage. A response code
 * of 0 leads to field 126 being checked and the generic-data bytes being parsed by
 * TransactionLayoutReader. Code 21 becomes NoResultException, and any other non-zero code goes to
 * throwHostError.
 */
package br.com.ralvelio.a900.internal.processors;

import android.content.Context;
import android.os.StrictMode;

import br.com.ralvelio.a900.R;
import br.com.ralvelio.a900.enums.ErrorCode;
import br.com.ralvelio.a900.enums.TransactionStatusInquiryRequest;
import br.com.ralvelio.a900.internal.exceptions.NoResultException;
import br.com.ralvelio.a900.internal.exceptions.ValidationException;
import br.com.ralvelio.a900.internal.helpers.DateHelper;
import br.com.ralvelio.a900.internal.helpers.NsuTransactionHelper;
import br.com.ralvelio.a900.internal.layouts.TransactionLayout;
import br.com.ralvelio.a900.internal.layouts.readers.TransactionLayoutReader;
import br.com.ralvelio.a900.internal.message.ALEPackage;
import br.com.ralvelio.a900.internal.message.ProtoMessage;
import br.com.ralvelio.a900.internal.message.socket.SwitchSocketClient;
import br.com.ralvelio.a900.vo.TransactionData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GetTransactionsProcessor extends BaseProcessor {

    /**
     * Statuses to ask the host for, kept exactly as the caller passed them; null or empty means no
     * status bytes are added to the request.
     */
    private List<TransactionStatusInquiryRequest> statusList;

    public GetTransactionsProcessor(Context context, String serialNumber, int softwareVersion,
                                    List<Integer> acquirerMasterKeysVersions,
                                    List<TransactionStatusInquiryRequest> statusList) {
        super(context, serialNumber, softwareVersion, acquirerMasterKeysVersions);
        this.statusList = statusList;
    }

    /**
     * Fails fast on the first missing value, in this order: serial number (null or empty),
     * software version (exactly 0) and acquirer index keys (null or empty), each with its own
     * message under VALIDATION_ERROR.
     */
    private void validateRequestData() throws ValidationException {
        if (this.terminalSerialNumber == null ||
                this.terminalSerialNumber.isEmpty()) {
            throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(),
                    context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_serial_number),
                    null);
        }
        if (this.softwareVersion == 0) {
            throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(),
                    context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_software_version),
                    null);
        }
        if (this.acquirerIndexKeys == null || this.acquirerIndexKeys.size() ==
                0) {
            throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(),
                    context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_acquirer_index_keys),
                    null);
        }
    }

    /**
     * Only field 126 is required; it carries the generic data that execute parses next. The list
     * form lets the error text name every missing field, for example "[126]".
     */
    private void validateResponse(ProtoMessage protoMessage) throws Exception {
        List<Integer> fieldsToCheck = new ArrayList<>();
         if (!protoMessage.isFieldActive(126)) {
            fieldsToCheck.add(126);
        }

        // verificando se estão faltando parâmetros que são requeridos
        if (fieldsToCheck.size() > 0) {
            throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(),
                    context.getString(R.string.ralvelio_a920_sdk_internal_error_required_fields_were_not_returned_host) +
                            Arrays.toString(fieldsToCheck.toArray()),
                    null);
        }
    }

    /**
     * Returns an empty list, not null, when the host answers with code 0 but the reader yields
     * null or no layouts. This differs from code 21, which throws NoResultException.
     */
    public List<TransactionData> execute() throws Exception {
        List<TransactionData> transactionsResponseList = new ArrayList<>();

        this.validateRequestData();

        // Permits all operations on the calling thread so the blocking socket call below is not
        // flagged by StrictMode; the policy stays set on this thread after the method returns.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // verificando a sessão
        if (this.session == null) {
            throw new ValidationException(
                    context.getString(R.string.ralvelio_a920_sdk_internal_error_session_not_initialized));
        }

        // Taken only after both validations pass, so a request rejected locally does not draw an
        // NSU from the helper.
        int nsuTransaction = new NsuTransactionHelper(context).getNextNsuTransaction();

        // criando o protomessage
        ProtoMessage protoMessage = this.buildRequestMessage();

        // alimentando o protomessage
        protoMessage.setTransactionTimestamp(DateHelper.getCurrentTimestamp());
        protoMessage.setNsuTransaction(nsuTransaction);
        protoMessage.setAcquirerMasterKeyIndex(this.session.getAcquirerMasterKeyIndex());

        // configurando os status que serão consultados no host
        if(this.statusList != null && this.statusList.size() > 0){

            // One byte per requested status, in list order; for example, statuses with values 1
            // and 3 give {1, 3}.
            byte[] statusArray = new byte[this.statusList.size()];

            for(int i = 0 ; i < this.statusList.size() ; i++){
                // The cast keeps only the low 8 bits, so a value of 256 would be sent as 0 and 200
                // as -56.
                statusArray[i] = (byte)this.statusList.get(i).value;
            }

            protoMessage.setGenericData(statusArray);
        }

        // encerrando o protomessage
        protoMessage.closeMessage(42);

        // criando o alepackage
        ALEPackage alePackage = new ALEPackage(context);

        // criptografando a mensagem para envio ao host
        byte[] encodedMessage = alePackage.getPackageToSend(protoMessage.getMessage(), 0);

        // enviando a mensagem para o host
        byte[] hostResponse = SwitchSocketClient.getInstance().sendMessage(
                context,
                encodedMessage,
                20000);

        // descriptografando a resposta do host
        byte[] decodedHostResponse = alePackage.getReceivedPackage(hostResponse);

        ProtoMessage protoMessageResponse = new ProtoMessage(context);

        // abrindo o protomessage de resposta
        if (!protoMessageResponse.openMessage(decodedHostResponse, true)) {
            throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(),
                    context.getString(R.string.ralvelio_a920_sdk_internal_error_opening_message),
                    null);
        }

        // verificando se houve erro na operação efetuada no host
        if (protoMessageResponse.getResponseCode() != 0) {
            // registro não encontrado
            if (protoMessageResponse.getResponseCode() == 21) {
                // Code 21 is the host's "record not found" answer, so callers can tell an empty
                // result apart from a failure.
                throw new NoResultException();
            }
            // qualquer outro tipo de erro
            this.throwHostError(protoMessageResponse);
        } else {
            // validando resposta, verificando а existência de todos os campos obrigatórios
            this.validateResponse(protoMessageResponse);

            // lendo transactionLayout list
            byte[] transactionLayoutReaderReceivedBytes = protoMessageResponse.getGenericData();
            TransactionLayoutReader transactionLayoutReader = new TransactionLayoutReader(context);
            // Reads the raw generic-data bytes that validateResponse has just confirmed are
            // present; the same reader instance then converts each layout.
            List<TransactionLayout> transactionLayoutList = transactionLayoutReader.readList(transactionLayoutReaderReceivedBytes);

            if (transactionLayoutList != null && transactionLayoutList.size() > 0) {
                for (TransactionLayout transactionLayout : transactionLayoutList) {
                    transactionsResponseList.add(transactionLayoutReader.toResponseData(transactionLayout));
                }
            }
        }

        // Holds one TransactionData per layout, in the order the reader returned them.
        return transactionsResponseList;
    }
}
