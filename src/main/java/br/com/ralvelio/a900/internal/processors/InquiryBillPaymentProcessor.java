/*
 * Asks the host for the status of a bill payment identified by its typeable line and a stored NSU,
 * returns the receipt data, and copies that data into the stored last transaction when the NSUs
 * match. execute validates the inherited terminal data and session, then builds a ProtoMessage
 * with a timestamp, a fresh NSU, bill-payment data formatted by BillPaymentDataHelper and the
 * request's NSU as the bridge NSU. The message goes through ALEPackage and SwitchSocketClient with
 * a caller-supplied timeout. On code 0 it requires field 127, parses the bill-payment data with a
 * second BillPaymentDataHelper, and fills a BillPaymentReceiptData. Code 79 becomes
 * SocketConnectionTimeoutException, and other non-zero codes go to throwHostError.
 */
package br.com.ralvelio.a900.internal.processors;

import android.content.Context;
import android.os.StrictMode;

import br.com.ralvelio.a900.R;
import br.com.ralvelio.a900.enums.ErrorCode;
import br.com.ralvelio.a900.internal.dataaccess.entities.LastTransactionEntity;
import br.com.ralvelio.a900.internal.dataaccess.helpers.LastTransactionDbHelper;
import br.com.ralvelio.a900.internal.exceptions.SocketConnectionTimeoutException;
import br.com.ralvelio.a900.internal.exceptions.ValidationException;
import br.com.ralvelio.a900.internal.helpers.BillPaymentDataHelper;
import br.com.ralvelio.a900.internal.helpers.DateHelper;
import br.com.ralvelio.a900.internal.helpers.NsuTransactionHelper;
import br.com.ralvelio.a900.internal.message.ALEPackage;
import br.com.ralvelio.a900.internal.message.ProtoMessage;
import br.com.ralvelio.a900.internal.message.socket.SwitchSocketClient;
import br.com.ralvelio.a900.util.Utilities;
import br.com.ralvelio.a900.vo.BillPaymentReceiptData;
import br.com.ralvelio.a900.vo.request.InquiryBillPaymentRequestData;
import br.com.ralvelio.a900.vo.response.SendBillPaymentResponseData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class InquiryBillPaymentProcessor extends BaseProcessor {

    /**
     * Supplies both the typeable line placed in the request and the NSU used to tag the request
     * and to match the stored last transaction.
     */
    private final InquiryBillPaymentRequestData inquiryBillPaymentRequestData;
    /**
     * Passed unchanged to sendMessage, so each caller picks its own wait for this query.
     */
    private final int socketTimeout;

    public InquiryBillPaymentProcessor(Context context, String serialNumber, int softwareVersion,
                                       List<Integer> acquirerMasterKeysVersions,
                                       InquiryBillPaymentRequestData inquiryBillPaymentRequestData,
                                       int socketTimeout) {
        super(context, serialNumber, softwareVersion, acquirerMasterKeysVersions);
        this.inquiryBillPaymentRequestData = inquiryBillPaymentRequestData;
        this.socketTimeout = socketTimeout;
    }

    /**
     * Checks the serial number, the software version (0 is rejected) and the acquirer index keys,
     * in that order. It does not inspect inquiryBillPaymentRequestData.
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
     * Field 127 must be present; execute parses the response bill-payment data right after this
     * check.
     */
    private void validateResponse(ProtoMessage protoMessage) throws Exception {
        List<Integer> fieldsToCheck = new ArrayList<>();

        if (!protoMessage.isFieldActive(127)) {
            fieldsToCheck.add(127);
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
     * Returns a response whose receipt data is set only on a code-0 answer; it also writes to the
     * last-transaction table as a side effect when the NSU matches.
     */
    public SendBillPaymentResponseData execute() throws Exception {
        SendBillPaymentResponseData sendBillPaymentResponseData = new SendBillPaymentResponseData();

        this.validateRequestData();

        // Permits network I/O on the calling thread for the blocking socket call below; the policy
        // remains in place after return.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // verificando a sessão
        if (this.session == null) {
            throw new ValidationException(
                    context.getString(R.string.ralvelio_a920_sdk_internal_error_session_not_initialized));
        }

        // criando o protomessage
        ProtoMessage protoMessage = this.buildRequestMessage();

        // alimentando o protomessage
        protoMessage.setTransactionTimestamp(DateHelper.getCurrentTimestamp());
        // The NSU is drawn here, after validation and the session check, so a locally rejected
        // call does not use one up.
        protoMessage.setNsuTransaction(new NsuTransactionHelper(context).getNextNsuTransaction());

        BillPaymentDataHelper billPaymentDataHelper = new BillPaymentDataHelper();
        // Only the typeable line is set on the request helper; getFieldsFormatados then produces
        // the encoded bill-payment field from it.
        billPaymentDataHelper.setTypeableLine(this.inquiryBillPaymentRequestData.getTypeableLine());

        protoMessage.setBillPaymentData(billPaymentDataHelper.getFieldsFormatados());

        //enviando o nsuTransaction para consulta da conta em pagamento no host
        protoMessage.setNsuBridge(this.inquiryBillPaymentRequestData.getNsuRalvelio());

        // encerrando o protomessage
        protoMessage.closeMessage(72);

        // criando o alepackage
        ALEPackage alePackage = new ALEPackage(context);

        // criptografando a mensagem para envio ao host
        byte[] encodedMessage = alePackage.getPackageToSend(protoMessage.getMessage(), 0);

        // enviando a mensagem para o host
        byte[] hostResponse = SwitchSocketClient.getInstance().sendMessage(
                context,
                encodedMessage,
                this.socketTimeout);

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
            // timeout de conexão
            if (protoMessageResponse.getResponseCode() == 79){
                // Host code 79 is turned into the same exception type a local socket timeout would
                // use, so callers handle both the same way.
                throw new SocketConnectionTimeoutException();
            }
            // qualquer outro tipo de erro
            this.throwHostError(protoMessageResponse);
        } else {
            // validando resposta, verificando а existência de todos os campos obrigatórios
            this.validateResponse(protoMessageResponse);

            // A separate helper parses the host's bill-payment field, which validateResponse has
            // just confirmed is present.
            BillPaymentDataHelper responseBillPaymentDataHelper = new BillPaymentDataHelper(protoMessageResponse.getBillPaymentData());

            BillPaymentReceiptData billPaymentReceiptData = new BillPaymentReceiptData();

            // Each text field is copied only when non-null and non-empty; otherwise the receipt
            // keeps whatever default BillPaymentReceiptData starts with.
            if (!Utilities.STRINGS.isNullOrEmpty(responseBillPaymentDataHelper.getAuthentication())) {
                billPaymentReceiptData.setAuthentication(responseBillPaymentDataHelper.getAuthentication());
            }

            if (!Utilities.STRINGS.isNullOrEmpty(responseBillPaymentDataHelper.getTypeableLine())) {
                billPaymentReceiptData.setTypeableLine(responseBillPaymentDataHelper.getTypeableLine());
            }

            // Zero counts as a valid effective date here; only negative values are skipped.
            if (responseBillPaymentDataHelper.getEffectiveDate() >= 0) {
                billPaymentReceiptData.setEffectiveDate(responseBillPaymentDataHelper.getEffectiveDate());
            }

            if (!Utilities.STRINGS.isNullOrEmpty(responseBillPaymentDataHelper.getPaymentNsu())) {
                billPaymentReceiptData.setPaymentNsu(responseBillPaymentDataHelper.getPaymentNsu());
            }

            if (!Utilities.STRINGS.isNullOrEmpty(responseBillPaymentDataHelper.getReceiptAccessProtocol())) {
                billPaymentReceiptData.setReceiptAccessProtocol(responseBillPaymentDataHelper.getReceiptAccessProtocol());
            }

            if (!Utilities.STRINGS.isNullOrEmpty(responseBillPaymentDataHelper.getReceiptAccessUrl())) {
                billPaymentReceiptData.setReceiptAccessUrl(responseBillPaymentDataHelper.getReceiptAccessUrl());
            }

            // Attached before the database step, so the returned object holds the receipt even if
            // no stored transaction matches.
            sendBillPaymentResponseData.setBillPaymentReceiptData(billPaymentReceiptData);

            LastTransactionDbHelper lastTransactionDbHelper = new LastTransactionDbHelper(context);
            // Only the single most recent stored transaction is considered; older transactions
            // with the same NSU are never updated.
            LastTransactionEntity lastTransaction = lastTransactionDbHelper.selectLastTransaction();

            if(lastTransaction != null) {
                // The update happens only when the stored NSU equals the one sent as the bridge
                // NSU; a null or different last transaction leaves the table unchanged.
                if(lastTransaction.getNsuRalvelio() == (this.inquiryBillPaymentRequestData.getNsuRalvelio())) {
                    // These values are read back from the receipt, so any field skipped above
                    // writes the receipt's default over the stored value.
                    lastTransaction.setBillPaymentPaymentNSU(billPaymentReceiptData.getPaymentNsu());
                    lastTransaction.setBillPaymentTypeableLine(billPaymentReceiptData.getTypeableLine());
                    lastTransaction.setBillPaymentEffectiveDate(billPaymentReceiptData.getEffectiveDate());
                    lastTransaction.setBillPaymentAuthentication(billPaymentReceiptData.getAuthentication());
                    lastTransaction.setBillPaymentReceiptAccessUrl(billPaymentReceiptData.getReceiptAccessUrl());
                    lastTransaction.setBillPaymentReceiptAccessProtocol(billPaymentReceiptData.getReceiptAccessProtocol());

                    lastTransactionDbHelper.update(lastTransaction);
                }
            }
        }

        // On a code-0 answer this holds the receipt; no other field of the response is set here.
        return sendBillPaymentResponseData;
    }

}
