/*
 * Prints the cancellation receipt of a QR-code sale on the terminal's built-in printer, with one
 * copy for the customer and one for the merchant. Each copy has two public entry points. One
 * rebuilds the fields from a stored TransactionData and marks the slip as a second copy; the other
 * takes them from a QR-code request and its inquiry response and prints a first copy. Both feed a
 * private method that checks the printer status, composes the slip line by line into the printer
 * and then starts the job. The result is the printer's status or start code, or 99 when reaching
 * the printer or reading its status fails.
 */
package br.com.ralvelio.a900.printer.pinsafe;

import android.content.Context;
import android.graphics.Bitmap;

import br.com.ralvelio.a900.enums.Brand;
import br.com.ralvelio.a900.enums.PaymentMethod;
import br.com.ralvelio.a900.helpers.PhoneNumberHelper;
import br.com.ralvelio.a900.root.RalvelioSdk;
import br.com.ralvelio.a900.util.Currency;
import br.com.ralvelio.a900.util.DateUtilities;
import br.com.ralvelio.a900.util.Utilities;
import br.com.ralvelio.a900.vo.TransactionData;
import br.com.ralvelio.a900.vo.request.CreatePinsafeQrcodeRequestData;
import br.com.ralvelio.a900.vo.response.InquiryPinsafeQrcodeResponseData;

import com.pax.dal.IPrinter;
import com.pax.dal.entity.EFontTypeAscii;
import com.pax.dal.entity.EFontTypeExtCode;
import com.pax.dal.exceptions.PrinterDevException;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * The layout helpers called below (logo, address, justified line, sale and cancellation lines,
 * cancellation label) are not declared here and have no static import, so they resolve from
 * BaseGeneralPrinterReceipt.
 */
public class VoidPinsafeSalePrinterReceiptHelper extends BaseGeneralPrinterReceipt
{
	/**
	 * Reprint path for a stored cancellation. It always passes reprint true, so the slip carries
	 * the SEGUNDA-VIA banner.
	 */
	public static int printCustomerReceipt(Context ctx, TransactionData transactionData)
	{
		// Extra data is read as semicolon-separated fields. The QR-code NSU is taken from the
		// second field only when there are exactly two fields; with one or three fields it stays
		// null.
		String[] movementDetails = transactionData.getExtraData().split(";");
		String nsuQrcode = null;

		if (movementDetails.length == 2)
			nsuQrcode = movementDetails[1];

		// For the RALVELIO brand the stored card number holds a phone number and is formatted as
		// one. The printed date is the cancellation host time when it is positive, otherwise the
		// original sale's host time, so a record with no cancellation timestamp still shows a
		// date.
		return
				printCustomerReceipt(
						ctx,
						transactionData.getBrand() == Brand.RALVELIO
								? PhoneNumberHelper.formatRawPhoneNumber(transactionData.getCardNumber())
								: transactionData.getCardNumber(),
						transactionData.getHostTimestampCancellation() > 0 ? transactionData.getHostTimestampCancellation() : transactionData.getHostTimestamp(),
						transactionData.getNsuAcquirer(),
						transactionData.getAuthorizationCode(),
						String.valueOf(transactionData.getNsuRalvelio()),
						transactionData.getAmount(),
						null,
						transactionData.getNsuAcquirerCancellation(),
						transactionData.getAuthorizationCodeCancellation(),
						transactionData.getPaymentMethod(),
						nsuQrcode,
						true);
	}

	/**
	 * First-print path right after the inquiry, with reprint false. The response's acquirer NSU
	 * and authorization code are passed both as original-sale data and as cancellation data, so
	 * both blocks of the slip show the same values.
	 */
	public static int printCustomerReceipt(Context ctx, CreatePinsafeQrcodeRequestData request, InquiryPinsafeQrcodeResponseData response)
	{
		return
				printCustomerReceipt(
						ctx,
						response.getBrand() == Brand.RALVELIO
								? PhoneNumberHelper.formatRawPhoneNumber(response.getTruncatedCardNumber())
								: response.getTruncatedCardNumber(),
						response.getTransactionTimestamp(),
						response.getNsuAcquirer(),
						response.getAuthorizationCode(),
						String.valueOf(response.getNsuRalvelio()),
						request.getAmount(),
						null,
						response.getNsuAcquirer(),
						response.getAuthorizationCode(),
						request.getPaymentMethod(),
						response.getNsuQrcode(),
						false);
	}

	/**
	 * The parameter order differs from the merchant variant: here the amount follows nsuHost,
	 * while there it follows transactionMillis. Callers must keep the positions matched because
	 * the neighbouring String and long types would not catch a swap.
	 */
	private static int printCustomerReceipt(Context context,
											String cardNumberFormatted,
											long transactionMillis,
											String nsuAcquirer,
											String authorizationCode,
											String nsuHost,
											long transactionAmount,
											String modePayment,
											String nsuAcquirerCancellation,
											String authorizationCodeCancellation,
											PaymentMethod paymentMethod,
											String nsuQrcode,
											boolean reprint)
	{
		// Acesso à interface de impressão
		int returnCode = 99;
		// Any exception is caught and only printed, never rethrown. If obtaining the printer or
		// reading its status throws, the default 99 is returned.
		try {
			IPrinter printer = RalvelioSdk.getInstance().getIdal(context).getPrinter();
			returnCode = printer.getStatus();
			// A nonzero status skips composing entirely and goes back to the caller unchanged.
			if (returnCode == 0) {
				// init resets the printer's buffer and settings before composing starts. setGray
				// then sets the print darkness for the whole job.
				printer.init();
				printer.setGray(4);
				Bitmap logoBitmap = loadPrinterLogo(context);
				printer.printBitmap(logoBitmap);

				//VIA ESTABELECIMENTO OU VIA CLIENTE
				printer.fontSet(EFontTypeAscii.FONT_16_24, EFontTypeExtCode.FONT_24_24);
				// The header lines are centred to 32 characters because they use the wider 16x24
				// font. Inversion and font are switched back right after, so the body prints in
				// normal 8x16 text on 48-character lines.
				printer.invert(true);
				String break1 = Utilities.STRINGS.center("VIA CLIENTE", 32, ' ');
				printer.printStr(break1+"\n", null);
				String break2 = Utilities.STRINGS.center("CANCELAMENTO", 32, ' ');
				printer.printStr(break2+"\n", null);
				printer.invert(false);
				printer.fontSet(EFontTypeAscii.FONT_8_16, EFontTypeExtCode.FONT_16_16);

				// Reimpressão - exibir SEGUNDA VIA
				if (reprint) {
					printer.invert(true);
					String break2Via = Utilities.STRINGS.center("SEGUNDA-VIA", 48, ' ');
					printer.printStr(break2Via+"\n", null);
					printer.invert(false);
				}
				printer.printStr("\n", null);

				//DATA E HORA
				String transactionLiteralDatetime = Utilities.STRINGS.center(DateUtilities.buildLiteralRepresentation(transactionMillis), 48, ' ');
				printer.printStr(transactionLiteralDatetime+"\n", null);

				//RAZÃO SOCIAL DO ESTABELECIMENTO
				printer.printStr("------------------------------------------------\n", null);
				// The merchant name is upper-cased and trimmed before centring, so stray spaces
				// don't shift it off centre.
				String merchantName = Utilities.STRINGS.center(RalvelioSdk.getInstance().getSession(context).getMerchantName().toUpperCase().trim(), 48, ' ');
				printer.printStr(merchantName+"\n\n", null);

				//ENDEREÇO DO ESTABELECIMENTO
				printer.printStr(formatMerchantAddress(RalvelioSdk.getInstance().getSession(context)), null);

				//NUMERO DO TERMINAL E CNPJ
				String merchantNumber = formatJustifiedLine("TERMINAL:"+RalvelioSdk.getInstance().getSerialNumber(context), RalvelioSdk.getInstance().getSession(context).getCpfCnpj());
				printer.printStr(merchantNumber, null);
				printer.printStr("\n", null);
				printer.printStr("\n", null);
				printer.printStr("------------------------------------------------", null);
				printer.printStr("\n", null);

				printer.printStr(getCancellationLabel(paymentMethod), null);
				printer.printStr("\n", null);

				// Every caller in this file passes null here, so this branch is skipped. Any
				// non-empty text would print on its own line.
				if (!Utilities.STRINGS.isNullOrEmpty(modePayment)) {
					printer.printStr(modePayment, null);
					printer.printStr("\n", null);
				}

				//MASCARA DE CARTAO
				String cardNumber = Utilities.STRINGS.padRight(cardNumberFormatted, ' ', 19);
				printer.printStr(cardNumber, null);

				//TOTAL
				String valueStr = "R$"+Currency.maskCurrency(new BigDecimal(transactionAmount).divide(new BigDecimal(100), 2, RoundingMode.HALF_EVEN).doubleValue(), Currency.BRAZILIAN_REAL);
				String formattedAmountStr = Utilities.STRINGS.padLeft(valueStr, ' ', 19);
				printer.fontSet(EFontTypeAscii.FONT_16_24, EFontTypeExtCode.FONT_24_24);
				printer.printStr(formattedAmountStr, null);
				printer.fontSet(EFontTypeAscii.FONT_8_16, EFontTypeExtCode.FONT_16_16);
				printer.printStr("\n", null);
				printer.printStr("\n", null);
				printer.printStr(Utilities.STRINGS.center("Transação autorizada pelo app do cliente", 48, ' '), null);
				printer.printStr("\n", null);

				printer.printStr("------------------------------------------------", null);
				printer.printStr("\n", null);

				printer.printStr(Utilities.STRINGS.center("Dados da transação original:", 48, ' '), null);
				printer.printStr("\n", null);

				// The host NSU is left-padded with zeros to 10 characters, so 4821 prints as
				// 0000004821.
				printer.printStr("NSU Host:"+Utilities.STRINGS.padLeft(String.valueOf(nsuHost), '0', 10), null);
				printer.printStr("\n", null);

				printer.printStr("NSU Qr Code:"+Utilities.STRINGS.padLeft(String.valueOf(nsuQrcode), '0', 10), null);

				// The original-sale line gets an empty third argument, while the cancellation line
				// below is tagged QRC.
				String originalTransactionLine = buildSaleLine(nsuAcquirer, authorizationCode, "");
				printer.printStr("\n", null);
				printer.printStr(originalTransactionLine, null);
				printer.printStr("\n\n", null);

				printer.printStr(Utilities.STRINGS.center("Dados cancelamento:", 48, ' '), null);
				printer.printStr("\n", null);

				String cancellationLine = buildCancellationLine(nsuAcquirerCancellation, authorizationCodeCancellation, "QRC");
				printer.printStr(cancellationLine, null);
				printer.printStr("\n", null);

				printer.printStr("------------------------------------------------", null);

				printer.printStr("\n\n\n", null);
				// The app version is right-aligned by padding it on the left to the full
				// 48-character width.
				String appVersion = Utilities.STRINGS.padLeft(RalvelioSdk.getInstance().getAppVersionNameReceipt(context) , ' ', 48);
				printer.printStr(appVersion, null);

				// step adds 150 units of blank feed after the text. Nothing reaches paper until
				// start sends everything buffered since init, and its code becomes the return
				// value.
				printer.step(150);

				returnCode = printer.start();
			}
		} catch (PrinterDevException e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return returnCode;
	}
	
	/**
	 * Reprint path for the merchant copy. It splits the extra data and picks the date exactly as
	 * the customer reprint does, but passes the amount right after the timestamp to match this
	 * overload's order.
	 */
	public static int printMerchantReceipt(Context ctx, TransactionData transactionData)
	{
		String[] movementDetails = transactionData.getExtraData().split(";");
		String nsuQrcode = null;

		if (movementDetails.length == 2)
			nsuQrcode = movementDetails[1];

		return
				printMerchantReceipt(
						ctx,
						transactionData.getBrand() == Brand.RALVELIO
								? PhoneNumberHelper.formatRawPhoneNumber(transactionData.getCardNumber())
								: transactionData.getCardNumber(),
						transactionData.getHostTimestampCancellation() > 0 ? transactionData.getHostTimestampCancellation() : transactionData.getHostTimestamp(),
						transactionData.getAmount(),
						transactionData.getNsuAcquirer(),
						transactionData.getAuthorizationCode(),
						String.valueOf(transactionData.getNsuRalvelio()),
						null,
						transactionData.getNsuAcquirerCancellation(),
						transactionData.getAuthorizationCodeCancellation(),
						transactionData.getPaymentMethod(),
						nsuQrcode,
						true);
	}

	/**
	 * First-print merchant copy. It formats the card number up front, then reuses the response's
	 * acquirer NSU and authorization code for both the original and the cancellation blocks.
	 */
	public static int printMerchantReceipt(Context ctx, CreatePinsafeQrcodeRequestData request, InquiryPinsafeQrcodeResponseData response)
	{
		String cardNumber = response.getBrand() == Brand.RALVELIO
				? PhoneNumberHelper.formatRawPhoneNumber(response.getTruncatedCardNumber())
				: response.getTruncatedCardNumber();

		long transactionMillis = response.getTransactionTimestamp();

		return
				printMerchantReceipt(
						ctx,
						cardNumber,
						response.getTransactionTimestamp(),
						request.getAmount(),
						response.getNsuAcquirer(),
						response.getAuthorizationCode(),
						String.valueOf(response.getNsuRalvelio()),
						null,
						response.getNsuAcquirer(),
						response.getAuthorizationCode(),
						request.getPaymentMethod(),
						response.getNsuQrcode(),
						false);
	}

	/**
	 * The layout matches the customer slip except for the VIA ESTABELECIMENTO header and a single
	 * blank line, rather than two, after the terminal line.
	 */
	private static int printMerchantReceipt(Context context,
											String cardNumberFormatted,
											long transactionMillis,
											long transactionAmount,
											String nsuAcquirer,
											String authorizationCode,
											String nsuHost,
											String modePayment,
											String nsuAcquirerCancellation,
											String authorizationCodeCancellation,
											PaymentMethod paymentMethod,
											String nsuQrcode,
											boolean reprint)
	{
		// Acesso à interface de impressão
		int returnCode = 99;
		// As on the customer side, the default 99 survives only if fetching the printer or its
		// status throws.
		try {
			IPrinter printer = RalvelioSdk.getInstance().getIdal(context).getPrinter();
			returnCode = printer.getStatus();
			// Composing happens only on a zero status, so a printer that is busy or out of paper
			// returns its status without any partial slip.
			if (returnCode == 0) {
				printer.init();
				printer.setGray(4);
				Bitmap logoBitmap = loadPrinterLogo(context);
				printer.printBitmap(logoBitmap);

				//VIA ESTABELECIMENTO OU VIA CLIENTE
				printer.fontSet(EFontTypeAscii.FONT_16_24, EFontTypeExtCode.FONT_24_24);
				// Reverse printing is on only for the two header lines, centred to 32 characters
				// in the large font, and is turned off before the body.
				printer.invert(true);
				String break1 = Utilities.STRINGS.center("VIA ESTABELECIMENTO", 32, ' ');
				printer.printStr(break1+"\n", null);
				String break2 = Utilities.STRINGS.center("CANCELAMENTO", 32, ' ');
				printer.printStr(break2+"\n", null);
				printer.invert(false);
				printer.fontSet(EFontTypeAscii.FONT_8_16, EFontTypeExtCode.FONT_16_16);

				// Reimpressão - exibir SEGUNDA VIA
				if (reprint) {
					printer.invert(true);
					String break2Via = Utilities.STRINGS.center("SEGUNDA-VIA", 48, ' ');
					printer.printStr(break2Via+"\n", null);
					printer.invert(false);
				}
				printer.printStr("\n", null);

				//DATA E HORA
				String transactionLiteralDatetime = Utilities.STRINGS.center(DateUtilities.buildLiteralRepresentation(transactionMillis), 48, ' ');
				printer.printStr(transactionLiteralDatetime+"\n", null);

				//RAZÃO SOCIAL DO ESTABELECIMENTO
				printer.printStr("------------------------------------------------\n", null);
				String merchantName = Utilities.STRINGS.center(RalvelioSdk.getInstance().getSession(context).getMerchantName().toUpperCase().trim(), 48, ' ');
				printer.printStr(merchantName+"\n\n", null);

				//ENDEREÇO DO ESTABELECIMENTO
				printer.printStr(formatMerchantAddress(RalvelioSdk.getInstance().getSession(context)), null);

				//NUMERO DO TERMINAL E CNPJ
				String merchantNumber = formatJustifiedLine("TERMINAL:"+RalvelioSdk.getInstance().getSerialNumber(context), RalvelioSdk.getInstance().getSession(context).getCpfCnpj());
				printer.printStr(merchantNumber, null);
				printer.printStr("\n", null);
				printer.printStr("------------------------------------------------", null);

				printer.printStr("\n", null);

				printer.printStr(getCancellationLabel(paymentMethod), null);
				printer.printStr("\n", null);

				if (!Utilities.STRINGS.isNullOrEmpty(modePayment)) {
					printer.printStr(modePayment, null);
					printer.printStr("\n", null);
				}

				//MASCARA DE CARTAO
				String cardNumber = Utilities.STRINGS.padRight(cardNumberFormatted, ' ', 19);
				printer.printStr(cardNumber, null);

				//TOTAL
				String valueStr = "R$"+Currency.maskCurrency(new BigDecimal(transactionAmount).divide(new BigDecimal(100), 2, RoundingMode.HALF_EVEN).doubleValue(), Currency.BRAZILIAN_REAL);
				String formattedAmountStr = Utilities.STRINGS.padLeft(valueStr, ' ', 19);
				printer.fontSet(EFontTypeAscii.FONT_16_24, EFontTypeExtCode.FONT_24_24);
				printer.printStr(formattedAmountStr, null);
				printer.fontSet(EFontTypeAscii.FONT_8_16, EFontTypeExtCode.FONT_16_16);
				printer.printStr("\n", null);
				printer.printStr("\n", null);
				printer.printStr(Utilities.STRINGS.center("Transação autorizada pelo app do cliente", 48, ' '), null);
				printer.printStr("\n", null);

				printer.printStr("------------------------------------------------", null);
				printer.printStr("\n", null);

				printer.printStr(Utilities.STRINGS.center("Dados da transação original:", 48, ' '), null);
				printer.printStr("\n", null);

				printer.printStr("NSU Host:"+Utilities.STRINGS.padLeft(String.valueOf(nsuHost), '0', 10), null);
				printer.printStr("\n", null);

				// The QR-code NSU is zero-padded to 10 characters in the same way as the host NSU
				// above it.
				printer.printStr("NSU Qr Code:"+Utilities.STRINGS.padLeft(String.valueOf(nsuQrcode), '0', 10), null);

				String originalTransactionLine = buildSaleLine(nsuAcquirer, authorizationCode, "");
				printer.printStr("\n", null);
				printer.printStr(originalTransactionLine, null);
				printer.printStr("\n\n", null);

				printer.printStr(Utilities.STRINGS.center("Dados cancelamento:", 48, ' '), null);
				printer.printStr("\n", null);

				// The cancellation data printed here is the same pair of values as the
				// original-sale line whenever the call came from the request and response
				// overload.
				String cancellationLine = buildCancellationLine(nsuAcquirerCancellation, authorizationCodeCancellation, "QRC");
				printer.printStr(cancellationLine, null);
				printer.printStr("\n", null);

				printer.printStr("------------------------------------------------", null);

				printer.printStr("\n\n\n", null);
				String appVersion = Utilities.STRINGS.padLeft(RalvelioSdk.getInstance().getAppVersionNameReceipt(context) , ' ', 48);
				printer.printStr(appVersion, null);

				printer.step(150);

				// start's code replaces the zero status. The caller therefore sees the result of
				// the print job itself, not of the earlier readiness check.
				returnCode = printer.start();
			}
		} catch (PrinterDevException e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return returnCode;
	}
	
}
