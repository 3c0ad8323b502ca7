/*
 * Asks the host for the outcome of a Pix QR code charge and, on approval, records it as the single
 * stored last transaction. execute validates the terminal data, builds a request carrying the Pix
 * QR code id, the Ralvelio NSU and the amount, and exchanges it through ALEPackage and
 * SwitchSocketClient. A zero response code fills the response from the reply's authorization code,
 * NSUs and host timestamp, then writes an approved Pix record. Code 79 becomes a
 * SocketConnectionTimeoutException, and any other code goes to throwHostError.
 */
package br.com.ralvelio.a900.internal.processors;

import android.content.Context;
import android.os.StrictMode;

import br.com.ralvelio.a900.R;
import br.com.ralvelio.a900.enums.Brand;
import br.com.ralvelio.a900.enums.CaptureType;
import br.com.ralvelio.a900.enums.ErrorCode;
import br.com.ralvelio.a900.enums.PaymentMethod;
import br.com.ralvelio.a900.enums.TransactionStatusInquiryResponse;
import br.com.ralvelio.a900.internal.dataaccess.entities.LastTransactionEntity;
import br.com.ralvelio.a900.internal.dataaccess.helpers.LastTransactionDbHelper;
import br.com.ralvelio.a900.internal.exceptions.SocketConnectionTimeoutException;
import br.com.ralvelio.a900.internal.exceptions.ValidationException;
import br.com.ralvelio.a900.internal.helpers.DateHelper;
import br.com.ralvelio.a900.internal.helpers.NsuTransactionHelper;
import br.com.ralvelio.a900.internal.message.ALEPackage;
import br.com.ralvelio.a900.internal.message.ProtoMessage;
import br.com.ralvelio.a900.internal.message.socket.SwitchSocketClient;
import br.com.ralvelio.a900.vo.request.InquiryPixQrcodeRequestData;
import br.com.ralvelio.a900.vo.response.InquiryPixQrcodeResponseData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class InquiryPixQrcodeProcessor extends BaseProcessor {
    /**
     * Carries the Pix QR code id and the Ralvelio NSU sent to the host.
     */
    private InquiryPixQrcodeRequestData inquiryPixQrcodeRequestData;
    /**
     * Amount supplied by the caller rather than read from the reply. It goes into the request, the
     * result and both amount columns of the stored record.
     */
    private long amount;
    /**
     * Read timeout in milliseconds, passed unchanged to the socket client.
     */
    private int socketTimeout;

    public InquiryPixQrcodeProcessor(Context context, String terminalSerialNumber,
                                        int softwareVersion, List<Integer> acquirerIndexKeys,
                                        InquiryPixQrcodeRequestData inquiryPixQrcodeRequestData, long amount, int socketTimeout) {

        super(context, terminalSerialNumber, softwareVersion, acquirerIndexKeys);
        this.inquiryPixQrcodeRequestData = inquiryPixQrcodeRequestData;
        this.amount = amount;
        this.socketTimeout = socketTimeout;
    }

    /**
     * Joins nine session values with ';' in a fixed order, so a null value appears as the text
     * null. It dereferences session, so the session must already be set.
     */
    private String generateMerchantDataField(){
        return this.session.getMerchantName() + ";" +
                this.session.getCpfCnpj() + ";" +
                this.session.getAddress() + ";" +
                this.session.getCity() + ";" +
                this.session.getAcquirerTerminalId() + ";" +
                this.session.getAcquirerMerchantId() + ";" +
                this.session.getMerchantCategoryCode() + ";" +
                this.session.getCountryInitials() + ";" +
                this.session.getCurrencyCode();
    }

    /**
     * Fails before any network work when the serial number is null or empty, the software version
     * is 0 or the acquirer key list is null or empty, each case with its own localized message.
     */
    private void validateRequestData() throws ValidationException {
        if (this.terminalSerialNumber == null || this.terminalSerialNumber.isEmpty()) {
            throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(),
                    context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_serial_number), null);
        }

        if (this.softwareVersion == 0) {
            throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(),
                    context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_software_version), null);
        }

        if (this.acquirerIndexKeys == null || this.acquirerIndexKeys.size() == 0) {
            throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(),
                    context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_acquirer_index_keys), null);
        }
    }

    /**
     * Fields 127 and 31 must both be active. Missing ones are listed together, so a reply lacking
     * both yields the localized message followed by [127, 31].
     */
    private void validateResponse(ProtoMessage responseMessage) throws Exception {
        List<Integer> requiredFields = new ArrayList<>();

        if (!responseMessage.isFieldActive(127)) {
            requiredFields.add(127);
        }

        if (!responseMessage.isFieldActive(31)) {
            requiredFields.add(31);
        }

        if (requiredFields.size() > 0) {
            throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(),
                    context.getString(R.string.ralvelio_a920_sdk_internal_error_required_fields_were_not_returned_host) +
                            Arrays.toString(requiredFields.toArray()), null);
        }
    }

    public InquiryPixQrcodeResponseData execute() throws Exception {
        InquiryPixQrcodeResponseData result = new InquiryPixQrcodeResponseData();

        validateRequestData();

        // A permit-all StrictMode policy on the current thread lets the blocking socket call below
        // run even on a thread whose policy forbids network access. It remains in effect after
        // execute returns.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();

        StrictMode.setThreadPolicy(policy);

        // Checked after validation because buildRequestMessage and the exchange depend on the
        // inherited session.
        if (this.session == null) {
            throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_session_not_initialized));
        }

        ProtoMessage requestMessage = buildRequestMessage();
        requestMessage.setTransactionTimestamp(DateHelper.getCurrentTimestamp());
        requestMessage.setNsuTransaction(new NsuTransactionHelper(context).getNextNsuTransaction());
        // The Pix QR code id travels in the acquirer NSU slot and the Ralvelio NSU in the bridge
        // NSU slot. The reply's values in those same slots become the result's Pix NSU and
        // Ralvelio NSU.
        requestMessage.setNsuAcquirer(String.valueOf(inquiryPixQrcodeRequestData.getPixQrcodeId()));
        requestMessage.setNsuBridge(this.inquiryPixQrcodeRequestData.getNsuRalvelio());
        requestMessage.setTransactionAmount(this.amount);

        // Called only after every request field is set, before getMessage serializes it.
        requestMessage.closeMessage(60);

        ALEPackage alePackage = new ALEPackage(context);
        byte[] messageToSend = alePackage.getPackageToSend(requestMessage.getMessage(), 0);
        byte[] receivedBytes = SwitchSocketClient.getInstance()
                .sendMessage(context, messageToSend, this.socketTimeout);
        byte[] uncompressedBytes = alePackage.getReceivedPackage(receivedBytes);
        ProtoMessage responseMessage = new ProtoMessage(context);

        if (!responseMessage.openMessage(uncompressedBytes, true)) {
            throw new ValidationException(ErrorCode.VALIDATION_ERROR.getStringValue(),
                    context.getString(R.string.ralvelio_a920_sdk_internal_error_opening_message), null);
        }

        LastTransactionDbHelper lastTransactionDbHelper = new LastTransactionDbHelper(context);

        // Only code zero fills result and writes the database, and the amount comes from
        // this.amount, not from the reply.
        if (responseMessage.getResponseCode() == 0) {
            this.validateResponse(responseMessage);

            result.setAmount(this.amount);
            result.setAuthorizationCode(responseMessage.getAuthorizationCode());
            result.setNsuRalvelio(responseMessage.getNsuBridge());

            // The host timestamp comes without the century digits
            String dateTime = "20" + responseMessage.getHostTimestamp();
            // The prefix makes a 12-digit value 14 digits long before parsing. A non-numeric
            // timestamp makes Long.parseLong throw NumberFormatException, which is not caught here
            // and leaves execute directly.
            result.setTransactionTimestamp(Long.parseLong(dateTime));

            // The customer identification is a single space, and the stored record copies it into
            // the card number column.
            result.setCustomerIdentification(" ");
            result.setNsuPix(responseMessage.getNsuAcquirer());
            result.setStatus(TransactionStatusInquiryResponse.APPROVED);

            LastTransactionEntity lastTransaction = new LastTransactionEntity();

            // Id 1 targets the one last-transaction row. This record is a one-installment PIX
            // capture with brand PIX and status APPROVED.
            lastTransaction.setId(1);
            lastTransaction.setBrand(Brand.PIX);
            lastTransaction.setStatus(TransactionStatusInquiryResponse.APPROVED);
            lastTransaction.setNsuTerminal(requestMessage.getNsuTransaction());
            lastTransaction.setTerminalTimestamp(Long.parseLong(requestMessage.getTransactionTimestamp()));
            lastTransaction.setAmount(amount);
            lastTransaction.setOriginalAmount(amount);
            lastTransaction.setTotalInstallments(1);
            lastTransaction.setPaymentMethod(PaymentMethod.CREDIT_ONE_INSTALLMENT);
            lastTransaction.setCapturedTransaction(true);
            lastTransaction.setTransactionWithChip(false);
            lastTransaction.setTransactionWithSignature(false);
            lastTransaction.setCaptureType(CaptureType.PIX);
            lastTransaction.setCardNumber(result.getCustomerIdentification());
            lastTransaction.setNsuAcquirer(result.getNsuPix());
            lastTransaction.setNsuRalvelio(result.getNsuRalvelio());
            lastTransaction.setHostTimestamp(result.getTransactionTimestamp());
            lastTransaction.setAuthorizationCode(responseMessage.getAuthorizationCode());

            // Inserts when no row exists yet; otherwise the existing row is overwritten.
            if (lastTransactionDbHelper.selectLastTransaction() == null) {
                lastTransactionDbHelper.insert(lastTransaction);

            } else {
                lastTransactionDbHelper.update(lastTransaction);
            }

        } else {
            // Code 79 is turned into a SocketConnectionTimeoutException before the generic host
            // error path.
            if (responseMessage.getResponseCode() == 79) {
                throw new SocketConnectionTimeoutException();
            }

            throwHostError(responseMessage);
        }

        return result;
    }
}
