/*
 * Sends one bill payment to the host and turns the reply into receipt data. execute first checks
 * the request and inherited terminal fields, and requires an inherited session. It then builds a
 * ProtoMessage from a fresh transaction NSU, the session key index and the bill fields, and wraps
 * it in an ALE package. The package goes out through the shared SwitchSocketClient in a blocking
 * call. The reply is unwrapped, checked for response code and required fields 138 and 127, and its
 * bill data is copied into a BillPaymentReceiptData.
 */
package br.com.ralvelio.a900.internal.processors;

import android.content.Context;
import android.os.StrictMode;

import br.com.ralvelio.a900.R;
import br.com.ralvelio.a900.enums.ErrorCode;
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
import br.com.ralvelio.a900.vo.request.SendBillPaymentRequestData;
import br.com.ralvelio.a900.vo.response.SendBillPaymentResponseData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SendBillPaymentProcessor extends BaseProcessor {
    /**
     * Wait limit given to SwitchSocketClient.sendMessage for the single request and reply
     * exchange.
     */
    private static final int SOCKET_TIMEOUT = 60000;

    /**
     * Used only inside execute; validation requires its bill data to be non-null before any getter
     * on it is used.
     */
    private final SendBillPaymentRequestData request;

    public SendBillPaymentProcessor(Context context, String terminalSerialNumber, int terminalSoftwareVersion, List<Integer> acquirerMasterKeyIndexes, SendBillPaymentRequestData request) {
        super(context, terminalSerialNumber, terminalSoftwareVersion, acquirerMasterKeyIndexes);
        this.request = request;
    }

    /**
     * Checks run in a fixed order and the first failure throws, so only one problem is reported
     * per call. A software version or NSU of 0 counts as missing, and an empty key index list
     * fails the same way as null.
     */
    private void validateRequestData() throws ValidationException {
        if (terminalSerialNumber == null || terminalSerialNumber.isEmpty()) {
            throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(), context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_serial_number), null);
        } else if (softwareVersion == 0) {
            throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(), context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_software_version), null);
        } else if (acquirerIndexKeys == null || acquirerIndexKeys.size() == 0) {
            throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(), context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_acquirer_index_keys), null);
        } else if (request.getNsuRalvelio() == 0) {
            throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(), context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_nsu_ralvelio), null);
        } else if (request.getBillData() == null) {
            throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(), context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_bill_data), null);
        }
    }

    /**
     * Gathers every missing field before throwing, so one error names them all. For example, a
     * reply lacking both fields ends the message with "[138, 127]", the format of Arrays.toString.
     */
    private void validateResponse(ProtoMessage responseMessage) throws Exception {
        List<Integer> responseErrorsList = new ArrayList<>();

        if (!responseMessage.isFieldActive(138)) {
            responseErrorsList.add(138);
        }

        if (!responseMessage.isFieldActive(127)) {
            responseErrorsList.add(127);
        }

        if (responseErrorsList.size() > 0) {
            throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(), context.getString(R.string.ralvelio_a920_sdk_internal_error_required_fields_were_not_returned_host) + Arrays.toString(responseErrorsList.toArray()), null);
        }
    }

    /**
     * Every failure path throws, so a returned response always carries receipt data.
     */
    public SendBillPaymentResponseData execute() throws Exception {
        SendBillPaymentResponseData response = new SendBillPaymentResponseData();
        validateRequestData();
        // permitAll lifts StrictMode limits for the current thread, so the blocking socket call
        // below can run on it. The policy stays in place on that thread after this method returns.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // The session is checked only after request validation passes, so input errors are
        // reported before a missing session.
        if (session != null) {
            NsuTransactionHelper nsuTransactionHelper = new NsuTransactionHelper(context);
            // The NSU is fetched once per call, after both validation and the session check have
            // passed.
            int nsuTransaction = nsuTransactionHelper.getNextNsuTransaction();

            ProtoMessage requestMessage = buildRequestMessage();
            requestMessage.setTransactionTimestamp(DateHelper.getCurrentTimestamp());
            requestMessage.setNsuTransaction(nsuTransaction);
            requestMessage.setAcquirerMasterKeyIndex(session.getAcquirerMasterKeyIndex());
            requestMessage.setNsuBridge(request.getNsuRalvelio());
            requestMessage.setTransactionAmount(request.getBillData().getAmout());

            BillPaymentDataHelper billPaymentDataHelper = new BillPaymentDataHelper();

            // A negative value leaves the field unset, while zero is still sent. The same rule
            // applies to fine, discount and due date.
            if (request.getBillData().getInterest() >= 0) {
                billPaymentDataHelper.setInterest(request.getBillData().getInterest());
            }
            if (request.getBillData().getFine() >= 0) {
                billPaymentDataHelper.setFine(request.getBillData().getFine());
            }
            if (request.getBillData().getDiscount() >= 0) {
                billPaymentDataHelper.setDiscount(request.getBillData().getDiscount());
            }
            if (request.getBillData().getDueDate() >= 0) {
                billPaymentDataHelper.setDueDate(request.getBillData().getDueDate());
            }
            // The typeable line is passed as given, with no null or empty check, unlike the
            // beneficiary strings below.
            billPaymentDataHelper.setTypeableLine(request.getBillData().getTypeableLine());

            if (!Utilities.STRINGS.isNullOrEmpty(request.getBillData().getBeneficiaryCpfCnpj())) {
                billPaymentDataHelper.setBeneficiaryCpfCnpj(request.getBillData().getBeneficiaryCpfCnpj());
            }

            if (!Utilities.STRINGS.isNullOrEmpty(request.getBillData().getBeneficiaryName())) {
                billPaymentDataHelper.setBeneficiaryName(request.getBillData().getBeneficiaryName());
            }

            // Must come after every setter on the helper, because the formatted fields are taken
            // at this point.
            requestMessage.setBillPaymentData(billPaymentDataHelper.getFieldsFormatados());

            // Closes the message after all fields are set; getMessage below reads the closed
            // message.
            requestMessage.closeMessage(70);

            ALEPackage alePackage = new ALEPackage(context);
            byte[] package1 = alePackage.getPackageToSend(requestMessage.getMessage(), 0);
            SwitchSocketClient socketClient = SwitchSocketClient.getInstance();
            // Blocks until the host replies or the wait limit runs out.
            byte[] data = socketClient.sendMessage(context, package1, SOCKET_TIMEOUT);
            byte[] responseBuffer = alePackage.getReceivedPackage(data);

            ProtoMessage responseMessage = new ProtoMessage(context);
            // A false result means the unwrapped buffer could not be parsed, which is reported as
            // an opening error.
            if (responseMessage.openMessage(responseBuffer, true)) {
                // This check must come before the general nonzero test below; otherwise code 235
                // would reach throwHostError instead of raising the timeout exception.
                if (responseMessage.getResponseCode() == 235) {
                    // Transação demorou mais do que o timeout
                    throw new SocketConnectionTimeoutException();
                }
                if (responseMessage.getResponseCode() != 0)
                    throwHostError(responseMessage);

                // Required fields are checked before any bill data is read from the reply.
                validateResponse(responseMessage);

                // Builds the helper from the returned bill data and copies each receipt field from
                // it, one for one.
                BillPaymentDataHelper responseBillPaymentDataHelper = new BillPaymentDataHelper(responseMessage.getBillPaymentData());
                BillPaymentReceiptData billPaymentReceiptData = new BillPaymentReceiptData();
                billPaymentReceiptData.setAuthentication(responseBillPaymentDataHelper.getAuthentication());
                billPaymentReceiptData.setTypeableLine(responseBillPaymentDataHelper.getTypeableLine());
                billPaymentReceiptData.setEffectiveDate(responseBillPaymentDataHelper.getEffectiveDate());
                billPaymentReceiptData.setPaymentNsu(responseBillPaymentDataHelper.getPaymentNsu());
                billPaymentReceiptData.setReceiptAccessProtocol(responseBillPaymentDataHelper.getReceiptAccessProtocol());
                billPaymentReceiptData.setReceiptAccessUrl(responseBillPaymentDataHelper.getReceiptAccessUrl());
                response.setBillPaymentReceiptData(billPaymentReceiptData);
            } else {
                throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(), context.getString(R.string.ralvelio_a920_sdk_internal_error_opening_message), null);
            }
        } else {
            // Uses the single-argument constructor, so unlike the other validation errors here it
            // carries no ErrorCode.
            throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_session_not_initialized));
        }

        return response;
    }
}
