/*
 * Decodes transaction records through the base reader's field loop and converts the result into
 * the public TransactionData. setFieldValue picks the read helper by the field's type code and the
 * target property by its id, so each id is recognised under only one type. toResponseData then
 * copies the properties across, turning stored byte codes into enums through fromValue and the
 * ARQC bytes into hex text.
 */
package br.com.ralvelio.a900.internal.layouts.readers;

import android.content.Context;

import br.com.ralvelio.a900.enums.Brand;
import br.com.ralvelio.a900.enums.CaptureType;
import br.com.ralvelio.a900.enums.FieldType;
import br.com.ralvelio.a900.enums.PaymentMethod;
import br.com.ralvelio.a900.enums.TransactionStatusInquiryResponse;
import br.com.ralvelio.a900.internal.helpers.ConversionHelper;
import br.com.ralvelio.a900.internal.layouts.TransactionLayout;
import br.com.ralvelio.a900.vo.TransactionData;

public class TransactionLayoutReader extends BaseLayoutReader<TransactionLayout> {

	public TransactionLayoutReader(Context context) {
		super(context);
	}

	/**
	 * Each record starts from a new TransactionLayout, so fields absent from a record keep that
	 * class's defaults.
	 */
	@Override
	public TransactionLayout getLayoutInstance() {
		return new TransactionLayout();
	}

	/**
	 * For example, a header with id 5, the long type code and size 8 leads to readLong, which
	 * consumes those 8 bytes so the shared cursor lands on the next header. Pairs not listed below
	 * read nothing, while the base loop still counts their declared size.
	 */
	@Override
	public void setFieldValue(TransactionLayout obj, byte[] bytes, int fieldId, int fieldType, int fieldSize) throws Exception {
		// Long ids, each 8 bytes little-endian: 1 terminal timestamp, 2 host timestamp, 3 host
		// cancellation timestamp, 4 bridge NSU, 5 amount, 6 cancellation amount, 33 original
		// amount, 34 pre-authorization confirmation timestamp and 40 bill payment effective date.
		if (fieldType == FieldType.FT_LONG.getValue()) {
			switch (fieldId) {
				case 1:
					obj.setTerminalTimestamp(readLong(bytes));
					break;
				case 2:
					obj.setHostTimestamp(readLong(bytes));
					break;
				case 3:
					obj.setHostCancellationTimestamp(readLong(bytes));
					break;
				case 4:
					obj.setNsuBridge(readLong(bytes));
					break;
				case 5:
					obj.setAmount(readLong(bytes));
					break;
				case 6:
					obj.setAmountCancellation(readLong(bytes));
					break;
				case 33:
					obj.setOriginalAmount(readLong(bytes));
					break;
				case 34:
					obj.setPreAuthorizationConfirmationTimestamp(readLong(bytes));
					break;
				case 40:
					obj.setBillPaymentEffectiveDate(readLong(bytes));
					break;
			}
		}

		else if (fieldType == FieldType.FT_INTEGER.getValue()) {
			// Integer ids 7 to 10, each 4 bytes little-endian, are the terminal, terminal
			// cancellation, host and host cancellation NSUs.
			switch (fieldId) {
				case 7:
					obj.setNsuTerminal(readInt(bytes));
					break;

				case 8:
					obj.setNsuCancellationTerminal(readInt(bytes));
					break;

				case 9:
					obj.setNsuHost(readInt(bytes));
					break;

				case 10:
					obj.setNsuCancellationHost(readInt(bytes));
					break;
			}
		}

		else if (fieldType == FieldType.FT_STRING.getValue()) {
			// String ids 11 to 19, 30 to 32, 35 to 39, 41 and 42 each take fieldSize bytes; a size
			// of 0 stores null.
			switch (fieldId) {
				case 11:
					obj.setNsuAcquirer(readString(bytes, fieldSize));
					break;

				case 12:
					obj.setNsuCancellationAcquirer(readString(bytes, fieldSize));
					break;

				case 13:
					obj.setAuthorizationCode(readString(bytes, fieldSize));
					break;

				case 14:
					obj.setAuthorizationCodeCancellation(readString(bytes, fieldSize));
					break;

				case 15:
					obj.setCardNumber(readString(bytes, fieldSize));
					break;

				case 16:
					obj.setCardName(readString(bytes, fieldSize));
					break;

				case 17:
					obj.setAid(readString(bytes, fieldSize));
					break;

				case 18:
					obj.setApplicationName(readString(bytes, fieldSize));
					break;

				case 19:
					obj.setExtraData(readString(bytes, fieldSize));
					break;

				case 30:
					obj.setPreAuthorizationExpirationDate(readString(bytes, fieldSize));
					break;

				case 31:
					obj.setAuthCodePreAuthorizationConfirmation(readString(bytes, fieldSize));
					break;

				case 32:
					obj.setNsuPreAuthorizationConfirmationAcquirer(readString(bytes, fieldSize));
					break;

				case 35:
					obj.setMerchantReceipt(readString(bytes, fieldSize));
					break;

				case 36:
					obj.setCustomerReceipt(readString(bytes, fieldSize));
					break;

				case 37:
					obj.setBillPaymentPaymentNSU(readString(bytes, fieldSize));
					break;

				case 38:
					obj.setBillPaymentTypeableLine(readString(bytes, fieldSize));
					break;

				case 39:
					obj.setBillPaymentAuthentication(readString(bytes, fieldSize));
					break;

				case 41:
					obj.setBillPaymentReceiptAccessUrl(readString(bytes, fieldSize));
					break;

				case 42:
					obj.setBillPaymentReceiptAccessProtocol(readString(bytes, fieldSize));
					break;
			}
		}

		else if (fieldType == FieldType.FT_BYTE.getValue()) {
			// Byte ids 20 to 24 store the raw signed byte for installments, payment method, brand,
			// status and capture type; the conversion to numbers and enums happens in
			// toResponseData.
			switch (fieldId) {
				case 20:
					obj.setTotalInstallments(readByte(bytes));
					break;

				case 21:
					obj.setPaymentMethod(readByte(bytes));
					break;

				case 22:
					obj.setBrand(readByte(bytes));
					break;

				case 23:
					obj.setStatus(readByte(bytes));
					break;

				case 24:
					obj.setCaptureType(readByte(bytes));
					break;
			}
		}

		else if (fieldType == FieldType.FT_BOOLEAN.getValue()) {
			// Boolean ids 25 to 28 read one byte each, and any nonzero value means true.
			switch (fieldId) {
				case 25:
					obj.setCapturedTransaction(readByte(bytes) != 0);
					break;

				case 26:
					obj.setTransactionWithChip(readByte(bytes) != 0);
					break;

				case 27:
					obj.setPinCaptured(readByte(bytes) != 0);
					break;

				case 28:
					obj.setTransactionWithSignature(readByte(bytes) != 0);
					break;
			}
		}

		else if (fieldType == FieldType.FT_BYTEARRAY.getValue()) {
			// Id 29 copies fieldSize raw bytes as the ARQC.
			if (fieldId == 29) {
				obj.setArqc(readBytes(bytes, fieldSize));
			}
		}
	}

	/**
	 * Copies layout properties one to one into a new TransactionData, changing only the form of
	 * the byte codes and the ARQC. The bridge NSU goes into setNsuRalvelio, and the cancellation
	 * timestamp goes into setHostTimestampCancellation.
	 */
	public TransactionData toResponseData(final TransactionLayout layout) {
		final TransactionData obj = new TransactionData();

		obj.setTerminalTimestamp(layout.getTerminalTimestamp());
		obj.setHostTimestamp(layout.getHostTimestamp());
		obj.setHostTimestampCancellation(layout.getHostCancellationTimestamp());
		obj.setNsuRalvelio(layout.getNsuBridge());
		obj.setAmount(layout.getAmount());
		obj.setAmountCancellation(layout.getAmountCancellation());
		obj.setNsuTerminal(layout.getNsuTerminal());
		obj.setNsuTerminalCancellation(layout.getNsuCancellationTerminal());
		obj.setNsuHost(layout.getNsuHost());
		obj.setNsuHostCancellation(layout.getNsuCancellationHost());
		obj.setNsuAcquirer(layout.getNsuAcquirer());
		obj.setNsuAcquirerCancellation(layout.getNsuCancellationAcquirer());
		obj.setAuthorizationCode(layout.getAuthorizationCode());
		obj.setAuthorizationCodeCancellation(layout.getAuthorizationCodeCancellation());
		obj.setCardNumber(layout.getCardNumber());
		obj.setCardName(layout.getCardName());
		obj.setAid(layout.getAid());
		obj.setApplicationName(layout.getApplicationName());
		obj.setExtraData(layout.getExtraData());
		// Each stored byte goes through byteToInt first, because fromValue and the installment
		// setter take int codes rather than bytes.
		obj.setTotalInstallments(ConversionHelper.byteToInt(layout.getTotalInstallments()));
		obj.setPaymentMethod(PaymentMethod.fromValue(ConversionHelper.byteToInt(layout.getPaymentMethod())));
		obj.setBrand(Brand.fromValue(ConversionHelper.byteToInt(layout.getBrand())));
		obj.setStatus(TransactionStatusInquiryResponse.fromValue(ConversionHelper.byteToInt(layout.getStatus())));
		obj.setCaptureType(CaptureType.fromValue(ConversionHelper.byteToInt(layout.getCaptureType())));
		obj.setCapturedTransaction(layout.isCapturedTransaction());
		obj.setPinCaptured(layout.isPinCaptured());
		obj.setTransactionWithSignature(layout.isTransactionWithSignature());
		// The raw ARQC bytes are rendered as hex text by ConversionHelper.byteArrayToHex.
		obj.setArqc(ConversionHelper.byteArrayToHex(layout.getArqc()));
		obj.setPreAuthorizationExpirationDate(layout.getPreAuthorizationExpirationDate());
		obj.setAuthCodePreAuthorizationConfirmation(layout.getAuthCodePreAuthorizationConfirmation());
		obj.setNsuPreAuthorizationConfirmationAcquirer(layout.getNsuPreAuthorizationConfirmationAcquirer());
		obj.setOriginalAmount(layout.getOriginalAmount());
		obj.setPreAuthorizationConfirmationTimestamp(layout.getPreAuthorizationConfirmationTimestamp());
		obj.setMerchantReceipt(layout.getMerchantReceipt());
		obj.setCustomerReceipt(layout.getCustomerReceipt());
		obj.setBillPaymentPaymentNSU(layout.getBillPaymentPaymentNSU());
		obj.setBillPaymentTypeableLine(layout.getBillPaymentTypeableLine());
		obj.setBillPaymentAuthentication(layout.getBillPaymentAuthentication());
		obj.setBillPaymentEffectiveDate(layout.getBillPaymentEffectiveDate());
		obj.setBillPaymentReceiptAccessUrl(layout.getBillPaymentReceiptAccessUrl());
		obj.setBillPaymentReceiptAccessProtocol(layout.getBillPaymentReceiptAccessProtocol());

		return obj;
	}
}
