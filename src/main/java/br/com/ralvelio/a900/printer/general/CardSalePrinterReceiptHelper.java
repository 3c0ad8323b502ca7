/*
 * Builds and prints the customer and merchant copies of a card sale receipt on the device printer,
 * which is obtained from the RalvelioSdk singleton. Each public overload collects fields either
 * from a live request/response pair or from a stored TransactionData and passes them to one
 * private layout method per copy. The live overloads mark the copy as original, while the stored
 * overloads mark it as a duplicate and mask the card number themselves. Both layouts read merchant
 * name, address, acquirer identifiers and CPF/CNPJ from the shared session, fill the printer
 * buffer line by line, then call start(), whose status is returned.
 */
package br.com.ralvelio.a900.printer.general;

import android.content.Context;

import br.com.ralvelio.a900.enums.AcquirerLogicalIndex;
import br.com.ralvelio.a900.enums.CaptureType;
import br.com.ralvelio.a900.enums.PaymentMethod;
import br.com.ralvelio.a900.enums.PinValidationType;
import br.com.ralvelio.a900.helpers.CardHelper;
import br.com.ralvelio.a900.root.RalvelioSdk;
import br.com.ralvelio.a900.util.Currency;
import br.com.ralvelio.a900.util.DateUtilities;
import br.com.ralvelio.a900.util.Utilities;
import br.com.ralvelio.a900.vo.CardData;
import br.com.ralvelio.a900.vo.TransactionData;
import br.com.ralvelio.a900.vo.request.SendCardTransactionRequestData;
import br.com.ralvelio.a900.vo.response.SendTransactionResponseData;

import com.pax.dal.IPrinter;
import com.pax.dal.entity.EFontTypeAscii;
import com.pax.dal.entity.EFontTypeExtCode;
import com.pax.dal.exceptions.PrinterDevException;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class CardSalePrinterReceiptHelper extends BaseGeneralPrinterReceipt
	{
		/**
		 * Lays out the customer copy and returns the printer's status code. The sale
		 * identification block comes before the payment lines here, while the merchant copy prints
		 * it after them.
		 */
		private static int printCustomerReceipt(Context context, long hostTimestamp, String nsuAcquirer, String authorizationCode, CaptureType captureType, String aid, String arqc,
				String applicationName, String nsuRalvelio, PaymentMethod paymentMethod, short totalInstallments, String brand, String cardNumber, long amount, boolean pinCaptured,
						String extraData, int docNumber, boolean duplicate)
			{
				// 99 stays the result when any exception is caught, because start() is the last
				// step that assigns it.
				int result = 99;
				
				try
					{
						IPrinter printer = RalvelioSdk.getInstance().getIdal(context).getPrinter();
						// Reads the printer status before anything is sent to it, so a printer
						// that is not ready reports its own code instead of printing.
						int status = printer.getStatus();
						
						if (status == 0)
							{								
								// init() must come before the gray level, fonts and content,
								// because those calls fill the freshly initialised buffer.
								printer.init();
								printer.setGray(4);
								printer.printBitmap(loadLogoBitmap(context));
								
								// The title is centred to 32 columns in the larger font, while the
								// body lines below use 48 columns in the smaller font.
								printer.fontSet(EFontTypeAscii.FONT_16_24, EFontTypeExtCode.FONT_24_24);
								printer.invert(true);
								
								printer.printStr(Utilities.STRINGS.center("VIA CLIENTE", 32, ' ') + "\n", null);
								printer.invert(false);
								
								printer.fontSet(EFontTypeAscii.FONT_8_16, EFontTypeExtCode.FONT_16_16);
								
								// Only the stored-transaction overload passes true here, so
								// reprints carry an inverted second-copy banner under the title.
								if (duplicate)
									{
										printer.invert(true);
										printer.printStr(Utilities.STRINGS.center("SEGUNDA-VIA", 48, ' ') + "\n", null);
										printer.invert(false);
									}
								
								printer.printStr("\n", null);
								
								printer.printStr(Utilities.STRINGS.center(DateUtilities.buildLiteralRepresentation(hostTimestamp), 48, ' ') + "\n", null);
								printer.printStr("------------------------------------------------\n", null);
								printer.printStr(Utilities.STRINGS.center(RalvelioSdk.getInstance().getSession(context).getMerchantName().toUpperCase().trim(), 48, ' ') + "\n\n",
										null);
								
								printer.printStr(formatAddress(RalvelioSdk.getInstance().getSession(context)), null);
								
								// ADIQ receipts need two lines: the acquirer merchant and terminal
								// IDs joined by a dash beside the CPF/CNPJ, then the device
								// serial. Any other acquirer gets a single line with the serial
								// beside the CPF/CNPJ.
								if (RalvelioSdk.getInstance().getSession(context).getAcquirerId() == AcquirerLogicalIndex.ADIQ.value)
									{
										printer.printStr(formatJustifiedPair(RalvelioSdk.getInstance().getSession(context).getAcquirerMerchantId() + "-"
												+ RalvelioSdk.getInstance().getSession(context).getAcquirerTerminalId(), RalvelioSdk.getInstance().getSession(context).getCpfCnpj()),
												null);
										
										printer.printStr("TERMINAL:" + RalvelioSdk.getInstance().getSerialNumber(context), null);
									}
								else
									{
										printer.printStr(
												formatJustifiedPair("TERMINAL:" + RalvelioSdk.getInstance().getSerialNumber(context), RalvelioSdk.getInstance().getSession(context).getCpfCnpj()),
												null);
									}
								
								printer.printStr("\n", null);
								
								printer.printStr("\n", null);
								
								// The capture type is turned into a code before it goes into the
								// line that also carries the acquirer NSU and the authorization
								// code.
								String saleLabel = formatSaleIdLine(nsuAcquirer, authorizationCode, getCaptureTypeCode(captureType));
								
								printer.printStr("------------------------------------------------", null);
								printer.printStr(saleLabel, null);
								
								// AID, ARQC and application name are printed only for the three
								// chip capture types; magnetic or other captures skip them.
								if (captureType == CaptureType.EMV_CHIP || captureType == CaptureType.CONTACTLESS_EMV_CHIP || captureType == CaptureType.EMV_CHIP_CONTACTLESS_READING_ERROR)
									{
										printer.printStr("\n", null);
										printer.printStr(formatJustifiedPair(aid, arqc), null);
										
										if (applicationName != null)
											{
												printer.printStr("\n", null);
												printer.printStr(applicationName, null);
											}
									}
								
								printer.printStr("\n", null);
								// Zero-padded to ten digits.
								printer.printStr("NSU Host:" + Utilities.STRINGS.padLeft(String.valueOf(nsuRalvelio), '0', 10), null);
								printer.printStr("\n", null);
								// The document number is zero-padded to six digits, so 42 prints
								// as DOC.:000042.
								printer.printStr("DOC.:" + Utilities.STRINGS.padLeft(String.valueOf(docNumber), '0', 6), null);
								
								printer.printStr("\n", null);
								printer.printStr("------------------------------------------------", null);
								printer.printStr("\n", null);								
								printer.printStr(getPaymentTitle(paymentMethod, totalInstallments), null);
								printer.printStr("\n", null);
								// Brand and masked card are right-padded to 19 columns so the
								// amount that follows starts at a fixed column.
								printer.printStr(Utilities.STRINGS.padRight(brand + " " + cardNumber, ' ', 19), null);
								
								// The amount arrives in cents and is scaled by 100 to two decimals
								// with HALF_EVEN before masking, so 12345 becomes 123.45. The
								// result is prefixed with R$ and left-padded to 19 columns.
								String amountFormat = Currency.maskCurrency(new BigDecimal(amount).divide(new BigDecimal(100), 2, RoundingMode.HALF_EVEN).doubleValue(),
										Currency.BRAZILIAN_REAL);
								amountFormat = "R$" + amountFormat;
								amountFormat = Utilities.STRINGS.padLeft(amountFormat, ' ', 19);

								// Only the amount uses the larger font; the smaller font is
								// restored right after, so the remaining lines stay at 48 columns.
								printer.fontSet(EFontTypeAscii.FONT_16_24, EFontTypeExtCode.FONT_24_24);
								printer.printStr(amountFormat, null);
								printer.fontSet(EFontTypeAscii.FONT_8_16, EFontTypeExtCode.FONT_16_16);
								
								printer.printStr("\n", null);
								
								// Extra acquirer text is printed only when it is neither null nor
								// empty.
								if (!Utilities.STRINGS.isNullOrEmpty(extraData))
									{
										printer.printStr(extraData, null);
										printer.printStr("\n", null);
									}

								// The PIN notice is the only cardholder verification line on this
								// copy; no signature line is ever printed here.
								if (pinCaptured)
									{
										printer.printStr("\n", null);
										printer.printStr(Utilities.STRINGS.center("Transação autorizada com senha", 48, ' '), null);
									}

								printer.printStr("\n\n\n", null);
								// The receipt version name is right-aligned to 48 columns.
								printer.printStr(Utilities.STRINGS.padLeft(RalvelioSdk.getInstance().getAppVersionNameReceipt(context), ' ', 48), null);
								
								// The paper is fed by 150 so the last lines clear the tear bar,
								// then start() sends the whole buffer and its return value becomes
								// the result.
								printer.step(150);
								result = printer.start();
							}
						else
							{
								// Printer error: return its status
								result = status;
							}
					}
				catch (PrinterDevException exception)
					{
						// The error is only logged and the method falls through with 99.
						exception.printStackTrace();
					}
				catch (Throwable throwable)
					{
						throwable.printStackTrace();
					}
				
				return result;
			}

		/**
		 * Prints the original customer copy right after an authorization, taking card data from
		 * the request and host data from the response.
		 */
		public static int printCustomerReceipt(Context context, CardData card, SendCardTransactionRequestData requestData, SendTransactionResponseData responseData)
			{
				// A PIN counts as captured for both offline and online validation; every other
				// validation type prints no PIN notice.
				boolean pinCaptured = requestData.getPinValidationType() == PinValidationType.OFFLINE_VALIDATION || requestData.getPinValidationType() == PinValidationType.ONLINE_VALIDATION;
				// The terminal transaction NSU from the request is used as the document number,
				// and duplicate is false so no second-copy banner appears.
				return printCustomerReceipt(context, responseData.getHostTimestamp(), responseData.getNsuAcquirer(), responseData.getAuthorizationCode(), requestData.getCaptureType(), requestData.getSelectedAid(), requestData.getArqc(),
						requestData.getApplicationName(), String.valueOf(responseData.getNsuRalvelio()), requestData.getPaymentMethod(), (short) requestData.getInstallmentsNumber(),
						CardHelper.getBrandName(responseData.getBrand()), card.getMaskedPan(), requestData.getAmount(), pinCaptured, responseData.getExtraData(), requestData.getNsuTransaction(), false);
			}

		/**
		 * Reprints the customer copy from a stored transaction as a second copy.
		 */
		public static int printCustomerReceipt(Context context, TransactionData transactionData)
			{
				// The stored card number is reduced to four asterisks plus its last four
				// characters, so it must hold at least four characters. This runs outside the try
				// block, so a shorter or null number throws from here instead of returning 99.
				return printCustomerReceipt(context, transactionData.getHostTimestamp(), transactionData.getNsuAcquirer(), transactionData.getAuthorizationCode(), transactionData.getCaptureType(), transactionData.getAid(), transactionData.getArqc(),
						transactionData.getApplicationName(), String.valueOf(transactionData.getNsuRalvelio()), transactionData.getPaymentMethod(), (short) transactionData.getTotalInstallments(), CardHelper.getBrandName(transactionData.getBrand()),
						"****" + transactionData.getCardNumber().substring(transactionData.getCardNumber().length() - 4, transactionData.getCardNumber().length()), transactionData.getAmount(), transactionData.isPinCaptured(),
						transactionData.getExtraData(), transactionData.getNsuTerminal(), true);
			}
		
		/**
		 * Lays out the merchant copy and returns the printer status, or 99 after any exception.
		 * Unlike the customer copy, it adds the cardholder name and may add a signature line, and
		 * it places the sale identification block after the amount.
		 */
		private static int printMerchantReceipt(Context context, long hostTimestamp, PaymentMethod paymentMethod, short totalInstallments, String brand, String cardNumber, String cardHolder, long amount,
				boolean pinCaptured, boolean signatureRequired, String nsuAcquirer, String authorizationCode, CaptureType captureType, String aid, String arqc, String applicationName, String nsuRalvelio,
						String extraData, int docNumber, boolean duplicate)
			{		
				try
					{	
						IPrinter printer = RalvelioSdk.getInstance().getIdal(context).getPrinter();
						int status = printer.getStatus();
						
						// When the status is not 0, nothing is printed and that status is returned
						// unchanged.
						if (status == 0)
							{
								printer.init();
								printer.setGray(4);
								printer.printBitmap(loadLogoBitmap(context));
								
								printer.fontSet(EFontTypeAscii.FONT_16_24, EFontTypeExtCode.FONT_24_24);
								printer.invert(true);
								printer.printStr(Utilities.STRINGS.center("VIA ESTABELECIMENTO", 32, ' ') + "\n", null);
								printer.invert(false);
								
								printer.fontSet(EFontTypeAscii.FONT_8_16, EFontTypeExtCode.FONT_16_16);
								
								if (duplicate)
									{
										printer.invert(true);
										printer.printStr(Utilities.STRINGS.center("SEGUNDA-VIA", 48, ' ') + "\n", null);
										printer.invert(false);
									}
								
								printer.printStr("\n", null);
								printer.printStr(Utilities.STRINGS.center(DateUtilities.buildLiteralRepresentation(hostTimestamp), 48, ' ') + "\n", null);
								printer.printStr("------------------------------------------------\n", null);
								printer.printStr(Utilities.STRINGS.center(RalvelioSdk.getInstance().getSession(context).getMerchantName().toUpperCase().trim(), 48, ' ') + "\n\n", null);
								printer.printStr(formatAddress(RalvelioSdk.getInstance().getSession(context)), null);
								
								if (RalvelioSdk.getInstance().getSession(context).getAcquirerId() == AcquirerLogicalIndex.ADIQ.value)
									{
										printer.printStr(formatJustifiedPair(RalvelioSdk.getInstance().getSession(context).getAcquirerMerchantId() + "-"
												+ RalvelioSdk.getInstance().getSession(context).getAcquirerTerminalId(), RalvelioSdk.getInstance().getSession(context).getCpfCnpj()),
												null);
										
										printer.printStr("TERMINAL:" + RalvelioSdk.getInstance().getSerialNumber(context), null);
									}
								else
									{
										printer.printStr(formatJustifiedPair("TERMINAL:" + RalvelioSdk.getInstance().getSerialNumber(context), RalvelioSdk.getInstance().getSession(context).getCpfCnpj()), null);
									}
								
								printer.printStr("\n", null);
								printer.printStr("------------------------------------------------", null);
								printer.printStr("\n", null);								
								printer.printStr(getPaymentTitle(paymentMethod, totalInstallments), null);
								printer.printStr("\n", null);
								printer.printStr(Utilities.STRINGS.padRight(brand + " " + cardNumber, ' ', 19), null);
								
								String amountFormat = Currency.maskCurrency(new BigDecimal(amount).divide(new BigDecimal(100), 2, RoundingMode.HALF_EVEN).doubleValue(), Currency.BRAZILIAN_REAL);
								amountFormat = "R$" + amountFormat;
								amountFormat = Utilities.STRINGS.padLeft(amountFormat, ' ', 19);
								
								printer.fontSet(EFontTypeAscii.FONT_16_24, EFontTypeExtCode.FONT_24_24);
								printer.printStr(amountFormat, null);
								printer.fontSet(EFontTypeAscii.FONT_8_16, EFontTypeExtCode.FONT_16_16);
								printer.printStr("\n", null);
								
								// A null cardholder name prints nothing, but the following newline
								// is still printed so the layout keeps its line count.
								if (cardHolder != null)
									printer.printStr(cardHolder, null);
								
								printer.printStr("\n", null);
								
								if (!Utilities.STRINGS.isNullOrEmpty(extraData))
									{
										printer.printStr(extraData, null);
										printer.printStr("\n", null);
									}
								
								// A signature line takes precedence: when both flags are true,
								// only the blank signature line and the cardholder caption are
								// printed, not the PIN notice.
								if (signatureRequired)
									{
										printer.printStr("\n\n\n", null);
										printer.printStr(Utilities.STRINGS.center("---------------------------------------", 48, ' '), null);
										printer.printStr("\n", null);										
										printer.printStr(Utilities.STRINGS.center("Nome do portador do cartão", 48, ' '), null);
									}
								else if (pinCaptured)
									{
										printer.printStr("\n", null);
										printer.printStr(Utilities.STRINGS.center("Transação autorizada com senha", 48, ' '), null);
									}
								
								printer.printStr("\n", null);
											 
								// The sale identification block follows the same formatting as on
								// the customer copy.
								String saleLabel = formatSaleIdLine(nsuAcquirer, authorizationCode, getCaptureTypeCode(captureType));
									
								printer.printStr("------------------------------------------------", null);
								printer.printStr(saleLabel, null);
								
								if (captureType == CaptureType.EMV_CHIP || captureType == CaptureType.CONTACTLESS_EMV_CHIP || captureType == CaptureType.EMV_CHIP_CONTACTLESS_READING_ERROR)
									{
										printer.printStr("\n", null);
										printer.printStr(formatJustifiedPair(aid, arqc), null);
										
										if (applicationName != null)
											{
												printer.printStr("\n", null);
												printer.printStr(applicationName, null);
											}
									}
								
								printer.printStr("\n", null);
								printer.printStr("NSU Host:" + Utilities.STRINGS.padLeft(String.valueOf(nsuRalvelio), '0', 10), null);
								printer.printStr("\n", null);
								printer.printStr("DOC.:" + Utilities.STRINGS.padLeft(String.valueOf(docNumber), '0', 6), null);
								
								printer.printStr("\n\n\n", null);
								printer.printStr(Utilities.STRINGS.padLeft(RalvelioSdk.getInstance().getAppVersionNameReceipt(context), ' ', 48), null);
								
								printer.step(150);
								// The start() result replaces the earlier status of 0, so the
								// caller sees the outcome of the actual print.
								status = printer.start();
							}
						
						return status;
					}
				catch (PrinterDevException exception)
					{
						exception.printStackTrace();
					}
				catch (Throwable throwable)
					{
						throwable.printStackTrace();
					}
			
				// Reached only when an exception was caught above.
				return 99;
			}
		
		/**
		 * Prints the original merchant copy after an authorization, deciding between a signature
		 * line and a PIN notice from the request's PIN validation type.
		 */
		public static int printMerchantReceipt(Context context, CardData card, SendCardTransactionRequestData requestData, SendTransactionResponseData responseData)
			{
				boolean pinCaptured = false;
				boolean signatureRequired = false;
				
				// PIN_NOT_CAPTURED asks for a signature. Offline or online validation marks the
				// PIN as captured, and any other type leaves both flags false.
				if (requestData.getPinValidationType() == PinValidationType.PIN_NOT_CAPTURED)
					signatureRequired = true;				
				else
					pinCaptured = requestData.getPinValidationType() == PinValidationType.OFFLINE_VALIDATION || requestData.getPinValidationType() == PinValidationType.ONLINE_VALIDATION;
				
				// The masked PAN and the cardholder name come from the card data read at the
				// terminal, and the document number is the request's terminal NSU.
				return printMerchantReceipt(context, responseData.getHostTimestamp(), requestData.getPaymentMethod(), (short) requestData.getInstallmentsNumber(), CardHelper.getBrandName(
						responseData.getBrand()), card.getMaskedPan(), card.getCardHolderName(), requestData.getAmount(), pinCaptured, signatureRequired, responseData.getNsuAcquirer(), responseData.getAuthorizationCode(),
								requestData.getCaptureType(), requestData.getSelectedAid(), requestData.getArqc(), requestData.getApplicationName(), String.valueOf(responseData.getNsuRalvelio()),
								responseData.getExtraData(), requestData.getNsuTransaction(), false);
			}
		
		/**
		 * Reprints the merchant copy from a stored transaction, using its stored signature and PIN
		 * flags instead of deriving them.
		 */
		public static int printMerchantReceipt(Context context, TransactionData transactionData)
			{
				// As in the customer reprint, the card number is masked to its last four
				// characters, and that substring call throws outside the try block when the number
				// is shorter than four characters.
				return printMerchantReceipt(context, transactionData.getHostTimestamp(), transactionData.getPaymentMethod(), (short) transactionData.getTotalInstallments(), CardHelper.getBrandName(
						transactionData.getBrand()), "****" + transactionData.getCardNumber().substring(transactionData.getCardNumber().length() - 4, transactionData.getCardNumber().length()),
								transactionData.getCardName(), transactionData.getAmount(), transactionData.isPinCaptured(), transactionData.isTransactionWithSignature(), transactionData.getNsuAcquirer(),
								transactionData.getAuthorizationCode(), transactionData.getCaptureType(), transactionData.getAid(), transactionData.getArqc(), transactionData.getApplicationName(), String.valueOf(transactionData.getNsuRalvelio()),
								transactionData.getExtraData(), transactionData.getNsuTerminal(), true);
			}
	}
