/*
 * Asks the host for transaction summaries, optionally limited to a time window and marked as a
 * reprint, and converts the reply into TransactionsSummaryResponseData objects. execute validates
 * the inherited terminal data and session, fills a ProtoMessage with a timestamp, the next NSU and
 * the session's master key index, and adds a summary field only when both bounds are positive. The
 * message is encoded with ALEPackage, sent through SwitchSocketClient with a fixed timeout,
 * decoded and reopened. On code 0 it requires field 78 and parses the summary bytes with
 * TransactionsSummaryLayoutReader. Code 103 becomes NoResultException, and any other non-zero code
 * goes to throwHostError.
 */
package br.com.ralvelio.a900.internal.processors;

import android.content.Context;
import android.os.StrictMode;

import br.com.ralvelio.a900.R;
import br.com.ralvelio.a900.enums.ErrorCode;
import br.com.ralvelio.a900.internal.exceptions.NoResultException;
import br.com.ralvelio.a900.internal.exceptions.ValidationException;
import br.com.ralvelio.a900.internal.helpers.DateHelper;
import br.com.ralvelio.a900.internal.helpers.NsuTransactionHelper;
import br.com.ralvelio.a900.internal.layouts.TransactionsSummaryLayout;
import br.com.ralvelio.a900.internal.layouts.readers.TransactionsSummaryLayoutReader;
import br.com.ralvelio.a900.internal.message.ALEPackage;
import br.com.ralvelio.a900.internal.message.ProtoMessage;
import br.com.ralvelio.a900.internal.message.socket.SwitchSocketClient;
import br.com.ralvelio.a900.vo.response.TransactionsSummaryResponseData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class GetTransactionsSummaryProcessor extends BaseProcessor {

    /**
     * Timeout value passed to sendMessage for every summary request; unlike
     * InquiryBillPaymentProcessor, the caller cannot change it.
     */
    private final static int SOCKET_TIMEOUT = 60000;
    /**
     * Both bounds are longs whose decimal digits must read as yyyyMMddHHmmss, for example a
     * 14-digit value, and not as epoch milliseconds; the date formatter parses String.valueOf of
     * them.
     */
    private long initialTimestamp;
    private long finalTimestamp;
    /**
     * Selects the leading flag byte of the summary field, 2 for a reprint and 1 otherwise. It is
     * ignored when no time window is sent.
     */
    private boolean isReprint;

    public GetTransactionsSummaryProcessor(Context context, String serialNumber, int softwareVersion,
                                           List<Integer> acquirerMasterKeysVersions,
                                           long initialTimestamp,
                                           long finalTimestamp,
                                           boolean isReprint) {
        super(context, serialNumber, softwareVersion, acquirerMasterKeysVersions);
        this.initialTimestamp = initialTimestamp;
        this.finalTimestamp = finalTimestamp;
        this.isReprint = isReprint;
    }

    /**
     * Same order and messages as in the other processors: empty serial number, then a software
     * version of 0, then missing acquirer index keys.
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
     * Field 78 must be present because execute reads the summary bytes from it right after this
     * check.
     */
    private void validateResponse(ProtoMessage protoMessage) throws Exception {
        List<Integer> fieldsToCheck = new ArrayList<>();

        if (!protoMessage.isFieldActive(78)) {
            fieldsToCheck.add(78);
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
     * Returns an empty list when the host answers 0 but no summary layouts can be read; code 103
     * throws instead.
     */
    public List<TransactionsSummaryResponseData> execute() throws Exception {
        List<TransactionsSummaryResponseData> transactionsSummaryResponseDataList = new ArrayList<>();

        this.validateRequestData();

        // Allows network access on the calling thread so the socket call does not raise a
        // StrictMode violation; the change persists for this thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // verificando a sessão
        if (this.session == null) {
            throw new ValidationException(
                    context.getString(R.string.ralvelio_a920_sdk_internal_error_session_not_initialized));
        }

        // Drawn only after local validation and the session check succeed.
        int nsuTransaction = new NsuTransactionHelper(context).getNextNsuTransaction();

        // criando o protomessage
        ProtoMessage protoMessage = this.buildRequestMessage();

        // alimentando o protomessage
        protoMessage.setTransactionTimestamp(DateHelper.getCurrentTimestamp());
        protoMessage.setNsuTransaction(nsuTransaction);
        protoMessage.setAcquirerMasterKeyIndex(this.session.getAcquirerMasterKeyIndex());

        // If either bound is 0 or negative, no summary field is added at all, so a single valid
        // bound is also dropped along with the reprint flag.
        if (this.initialTimestamp > 0 && this.finalTimestamp > 0) {
            SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMddHHmmss");
            // The output format drops the seconds and the first two digits of the year, so 14
            // input digits shrink to 10 characters per date.
            SimpleDateFormat auxDateFormatter = new SimpleDateFormat("ddMMyyHHmm");
            try {
                Date initialDate = dateFormatter.parse(String.valueOf(this.initialTimestamp));
                Date finalDate = dateFormatter.parse(String.valueOf(this.finalTimestamp));

                String auxInitialDate = auxDateFormatter.format(initialDate);
                String auxFinalDate = auxDateFormatter.format(finalDate);

                // Initial date first, then final date: 20 characters in total, for example
                // "ddMMyyHHmm" twice.
                String transactionsSummaryData = auxInitialDate + auxFinalDate;
                // Each character is an ASCII digit, so this yields one byte per character, 20
                // bytes in total.
                byte[] transactionsSummaryDataBytes = transactionsSummaryData.getBytes();

                // o primeiro byte enviado é 02 quando isReprint é verdadeiro e 01 caso contrário
                byte[] transactionsSummaryDataToSend = new byte[transactionsSummaryDataBytes.length + 1];

                // The flag occupies index 0, which makes the sent array 21 bytes: the flag, then
                // 10 bytes for the initial date, then 10 for the final date.
                if (this.isReprint) {
                    transactionsSummaryDataToSend[0] = 2;
                } else {
                    transactionsSummaryDataToSend[0] = 1;
                }

                // Shifts the date bytes one position right to make room for the flag; index i of
                // the output takes byte i-1 of the text.
                for (int i = 1; i < transactionsSummaryDataToSend.length; i++) {
                    transactionsSummaryDataToSend[i] = transactionsSummaryDataBytes[i - 1];
                }

                protoMessage.setTransactionsSummary(transactionsSummaryDataToSend);
            } catch (Exception e) {
                // Any failure inside the block, from parsing or from setTransactionsSummary, is
                // reported as the same date-conversion validation error.
                throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(),
                        context.getString(R.string.ralvelio_a920_sdk_internal_error_converting_dates), null);
            }
        }

        // encerrando o protomessage
        protoMessage.closeMessage(19);

        // criando o alepackage
        ALEPackage alePackage = new ALEPackage(context);

        // criptografando a mensagem para envio ao host
        byte[] encodedMessage = alePackage.getPackageToSend(protoMessage.getMessage(), 0);

        // enviando a mensagem para o host
        byte[] hostResponse = SwitchSocketClient.getInstance().sendMessage(
                context,
                encodedMessage,
                SOCKET_TIMEOUT);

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
            if (protoMessageResponse.getResponseCode() == 103) {
                // Here "not found" is code 103, not 21 as in GetTransactionsProcessor; the two
                // queries use different codes.
                throw new NoResultException();
            }
            // qualquer outro tipo de erro
            this.throwHostError(protoMessageResponse);
        } else {
            // validando resposta, verificando а existência de todos os campos obrigatórios
            this.validateResponse(protoMessageResponse);

            // lendo elementos do tipo TransactionsSummaryLayout
            byte[] transactionSummaryLayoutReaderReadedBytes = protoMessageResponse.getTransactionsSummary();
            // The same reader instance parses the bytes and then maps each layout to a response
            // object.
            TransactionsSummaryLayoutReader transactionsSummaryLayoutReader = new TransactionsSummaryLayoutReader(context);
            List<TransactionsSummaryLayout> transactionsSummaryLayoutList =
                    transactionsSummaryLayoutReader.readList(transactionSummaryLayoutReaderReadedBytes);

            if (transactionsSummaryLayoutList != null && transactionsSummaryLayoutList.size() > 0) {
                for (TransactionsSummaryLayout transactionsSummaryLayout : transactionsSummaryLayoutList) {
                    transactionsSummaryResponseDataList.add(transactionsSummaryLayoutReader.toResponseData(transactionsSummaryLayout));
                }
            }
        }

        // Keeps the order in which the reader returned the layouts.
        return transactionsSummaryResponseDataList;
    }

}
