/*
 * Prints the customer and merchant copies of a pre-authorization confirmation receipt on the
 * terminal printer obtained from the RalvelioSdk singleton. Each public method unpacks a
 * TransactionData into plain values and passes them to a private method of the same name. In the
 * unpacked values the card number is cut to its last four digits and the brand becomes a display
 * name. Each private method checks the printer status, then queues a fixed sequence of lines and
 * feeds paper before starting the job. Both copies print the same data, but the customer copy puts
 * the sale identifiers before the amounts and the merchant copy puts them after, and only the
 * merchant copy can print a signature line.
 */
package br.com.ralvelio.a900.printer.general;

import android.content.Context;

import br.com.ralvelio.a900.enums.AcquirerLogicalIndex;
import br.com.ralvelio.a900.enums.CaptureType;
import br.com.ralvelio.a900.helpers.CardHelper;
import br.com.ralvelio.a900.root.RalvelioSdk;
import br.com.ralvelio.a900.util.Currency;
import br.com.ralvelio.a900.util.DateUtilities;
import br.com.ralvelio.a900.util.Utilities;
import br.com.ralvelio.a900.vo.TransactionData;

import com.pax.dal.IPrinter;
import com.pax.dal.entity.EFontTypeAscii;
import com.pax.dal.entity.EFontTypeExtCode;
import com.pax.dal.exceptions.PrinterDevException;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

import static br.com.ralvelio.a900.util.Utilities.STRINGS;

/**
 * Holds only static methods and no fields, so calls share no state beyond the SDK singleton and
 * the printer device it returns.
 */
public class PreAuthorizationConfirmationPrinterReceiptHelper extends BaseGeneralPrinterReceipt {

    /**
     * Returns the value of printer.start() when printing runs. If the status check is nonzero it
     * returns that status and queues nothing. If anything throws before start() returns, it
     * returns 99. Amounts arrive as whole cents.
     */
    private static int printCustomerReceipt(Context context, long hostTimestamp, String nsa, String authorizationCode,
                                            CaptureType captureType, String aid, String arqc, String applicationLabel,
                                            String nsuHost, String cardBrand, String cardNumber, long originalAmount,
                                            boolean pinTransaction, String receiptExtraData, long amount, int nsu, boolean isSecondCopy) {
        // Kept as the result when an exception is caught before any later assignment, because the
        // catch blocks only log.
        int printResultCode = 99;

        try {

            IPrinter printer = RalvelioSdk.getInstance().getIdal(context).getPrinter();
            int statusCode = printer.getStatus();

            // Only status 0 leads to printing; any other status is handed back unchanged to the
            // caller.
            if (statusCode == 0) {
                String leftString;
                String rightString;
                // Printer setup runs before anything is queued: init first, then gray level 4,
                // then the logo bitmap from loadLogoBitmap.
                printer.init();
                printer.setGray(4);
                printer.printBitmap(loadLogoBitmap(context));

                // In the 16x24 font the code centers to 32 columns, while lines in the 8x16 font
                // use 48, so the font and width must change together.
                printer.fontSet(EFontTypeAscii.FONT_16_24, EFontTypeExtCode.FONT_24_24);
                printer.invert(true);
                printer.printStr(STRINGS.center("VIA CLIENTE", 32, ' ') + "\n", null);
                printer.invert(false);
                // The small font is restored before the optional SEGUNDA-VIA banner, which is why
                // that banner is centered to 48 rather than 32.
                printer.fontSet(EFontTypeAscii.FONT_8_16, EFontTypeExtCode.FONT_16_16);

                if (isSecondCopy) {
                    printer.invert(true);
                    printer.printStr(STRINGS.center("SEGUNDA-VIA", 48, ' ') + "\n", null);
                    printer.invert(false);
                }

                printer.printStr("\n", null);

                printer.printStr(STRINGS.center(DateUtilities.buildLiteralRepresentation(hostTimestamp), 48, ' ') + "\n", null);
                printer.printStr("------------------------------------------------" + "\n", null);
                // The merchant name is uppercased and trimmed before centering. If the session or
                // name is null, the exception is caught, nothing prints and 99 is returned.
                printer.printStr(STRINGS.center(RalvelioSdk.getInstance().getSession(context).getMerchantName().toUpperCase().trim(), 48, ' ') + "\n\n", null);
                printer.printStr(formatAddress(RalvelioSdk.getInstance().getSession(context)), null);

                // For the ADIQ acquirer, the merchant and terminal ids joined by a hyphen share a
                // line with the CPF/CNPJ, and the serial number is printed separately. Otherwise
                // the serial number takes the left side of that pair.
                if (RalvelioSdk.getInstance().getSession(context).getAcquirerId() == AcquirerLogicalIndex.ADIQ.value) {
                    leftString = RalvelioSdk.getInstance().getSession(context).getAcquirerMerchantId() + "-" +
                            RalvelioSdk.getInstance().getSession(context).getAcquirerTerminalId();
                    rightString = RalvelioSdk.getInstance().getSession(context).getCpfCnpj();
                    printer.printStr(formatJustifiedCancelPair(leftString, rightString), null);
                    printer.printStr("TERMINAL:" + RalvelioSdk.getInstance().getSerialNumber(context), null);
                } else {
                    leftString = "TERMINAL:" + RalvelioSdk.getInstance().getSerialNumber(context);
                    rightString = RalvelioSdk.getInstance().getSession(context).getCpfCnpj();
                    printer.printStr(formatJustifiedCancelPair(leftString, rightString), null);
                }

                printer.printStr("\n", null);

                printer.printStr("\n", null);

                // Builds the identifier line from nsa, the authorization code and the code
                // getCaptureTypeCode derives from the capture type.
                String line6 = formatSaleIdLine(nsa, authorizationCode, getCaptureTypeCode(captureType));

                printer.printStr("------------------------------------------------", null);
                printer.printStr(line6, null);

                // AID and ARQC print only for the three chip capture types. A null
                // applicationLabel is skipped without an extra blank line.
                if ((captureType == CaptureType.EMV_CHIP) || (captureType == CaptureType.CONTACTLESS_EMV_CHIP) ||
                        (captureType == CaptureType.EMV_CHIP_CONTACTLESS_READING_ERROR)) {
                    printer.printStr("\n", null);
                    printer.printStr(formatJustifiedPair(aid, arqc), null);
                    if (applicationLabel != null) {
                        printer.printStr("\n", null);
                        printer.printStr(applicationLabel, null);
                    }
                }

                printer.printStr("\n", null);

                // nsuHost is left-padded with '0' to 10 characters and the document number to 6.
                // For example, nsu 42 prints as DOC.:000042.
                printer.printStr("NSU Host:" + STRINGS.padLeft(String.valueOf(nsuHost), '0', 10), null);
                printer.printStr("\n", null);
                printer.printStr("DOC.:" + STRINGS.padLeft(String.valueOf(nsu), '0', 6), null);

                printer.printStr("\n", null);
                printer.printStr("------------------------------------------------", null);
                printer.printStr("\n", null);
                printer.printStr("CONFIRMAÇÃO PRÉ-AUTORIZAÇÃO", null);
                printer.printStr("\n", null);


                // Brand and masked card number are right-padded with spaces to 19 characters so
                // the line has a fixed minimum width.
                printer.printStr(STRINGS.padRight(cardBrand + " " + cardNumber, ' ', 19), null);
                printer.printStr("\n", null);

                // The BigDecimal division turns cents into currency units, for example 12345 into
                // 123.45. Dividing a whole number by 100 at scale 2 is exact, so HALF_EVEN never
                // changes the value before it becomes a double for maskCurrency.
                double originalAmountValue = new BigDecimal(originalAmount).divide(new BigDecimal(100), 2, RoundingMode.HALF_EVEN).doubleValue();
                DecimalFormat brazilianRealFormatter = Currency.BRAZILIAN_REAL;
                String originalAmountString = "R$" + Currency.maskCurrency(originalAmountValue, brazilianRealFormatter);

                double amountValue = new BigDecimal(amount).divide(new BigDecimal(100), 2, RoundingMode.HALF_EVEN).doubleValue();
                String amountString = "R$" + Currency.maskCurrency(amountValue, brazilianRealFormatter);

                // Both amounts are right-aligned to 32 columns, matching the large font selected
                // just below them.
                String leftFormatted = STRINGS.padLeft(originalAmountString, ' ', 32);
                String rightFormatted = STRINGS.padLeft(amountString, ' ', 32);

                printer.fontSet(EFontTypeAscii.FONT_16_24, EFontTypeExtCode.FONT_24_24);
                printer.printStr(STRINGS.padLeft("VALOR ORIG.:", ' ', 32), null);
                printer.printStr("\n", null);
                printer.printStr(leftFormatted, null);
                printer.printStr("\n", null);
                printer.printStr(STRINGS.padLeft("VALOR CONFIR.:", ' ', 32), null);
                printer.printStr("\n", null);
                printer.printStr(rightFormatted, null);
                printer.printStr("\n", null);

                // Returns to the 48-column font for the remaining lines.
                printer.fontSet(EFontTypeAscii.FONT_8_16, EFontTypeExtCode.FONT_16_16);

                // Extra data prints only when the string is neither null nor empty.
                if (!STRINGS.isNullOrEmpty(receiptExtraData)) {
                    printer.printStr(receiptExtraData, null);
                    printer.printStr("\n", null);
                }

                // A PIN-authorized transaction gets a centered note. The customer copy has no
                // signature branch.
                if (pinTransaction) {
                    printer.printStr("\n", null);
                    printer.printStr(STRINGS.center("Transação autorizada com senha", 48, ' '), null);
                }

                printer.printStr("\n\n\n", null);

                // The app version text is right-aligned to 48 columns at the foot of the receipt.
                StringBuilder appVersionString = new StringBuilder();
                appVersionString.append(RalvelioSdk.getInstance().getAppVersionNameReceipt(context));
                printer.printStr(Utilities.STRINGS.padLeft(appVersionString.toString(), ' ', 48), null);

                // step feeds 150 units of paper after the content, and start then prints
                // everything queued since init. Its return value becomes the method result.
                printer.step(150);
                printResultCode = printer.start();
            } else {
                printResultCode = statusCode;
            }
        } catch (PrinterDevException pde) {
            // Printer errors are only logged, so the caller learns of a failure from the returned
            // code.
            pde.printStackTrace();
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return printResultCode;
    }

    /**
     * Unpacks the transaction for the customer copy. The card number is reduced to "****" plus its
     * last four characters, so "5555444433331111" becomes "****1111". This substring runs outside
     * the try block, so a null number or one shorter than four characters throws to the caller.
     * getNsuAcquirer is passed as nsa, getNsuRalvelio as nsuHost and getNsuTerminal as nsu.
     */
    public static int printCustomerReceipt(Context context, TransactionData transactionData, boolean isSecondCopy) {
        return printCustomerReceipt(context,
                transactionData.getHostTimestamp(), transactionData.getNsuAcquirer(), transactionData.getAuthorizationCode(),
                transactionData.getCaptureType(), transactionData.getAid(), transactionData.getArqc(),
                transactionData.getApplicationName(), String.valueOf(transactionData.getNsuRalvelio()),
                CardHelper.getBrandName(transactionData.getBrand()),
                "****" + transactionData.getCardNumber().substring(transactionData.getCardNumber().length() - 4, transactionData.getCardNumber().length()),
                transactionData.getOriginalAmount(), transactionData.isPinCaptured(), transactionData.getExtraData(), transactionData.getAmount(),
                transactionData.getNsuTerminal(), isSecondCopy);
    }

    /**
     * Same contract as the customer method, with an extra signatureTransaction flag and a
     * different line order.
     */
    private static int printMerchantReceipt(Context context, long hostTimestamp, String cardBrand, String cardNumber,
                                            long originalAmount, boolean pinTransaction, boolean signatureTransaction, String nsa, String authorizationCode, CaptureType captureType,
                                            String aid, String arqc, String applicationLabel, String nsuHost, String receiptExtraData, long amount, int nsu, boolean isSecondCopy) {

        // Kept as the result when an exception is caught before start() returns a value.
        int printResultCode = 99;

        try {

            IPrinter printer = RalvelioSdk.getInstance().getIdal(context).getPrinter();
            int statusCode = printer.getStatus();

            // Only status 0 leads to printing; any other status is returned without queuing
            // output.
            if (statusCode == 0) {
                String leftString;
                String rightString;
                printer.init();
                printer.setGray(4);
                printer.printBitmap(loadLogoBitmap(context));

                printer.fontSet(EFontTypeAscii.FONT_16_24, EFontTypeExtCode.FONT_24_24);
                printer.invert(true);
                // The "VIA ESTABELECIMENTO" banner is centered to 32 columns in the large font,
                // then the small font is restored for the 48-column lines.
                printer.printStr(STRINGS.center("VIA ESTABELECIMENTO", 32, ' ') + "\n", null);
                printer.invert(false);
                printer.fontSet(EFontTypeAscii.FONT_8_16, EFontTypeExtCode.FONT_16_16);

                if (isSecondCopy) {
                    printer.invert(true);
                    printer.printStr(STRINGS.center("SEGUNDA-VIA", 48, ' ') + "\n", null);
                    printer.invert(false);
                }

                printer.printStr("\n", null);

                printer.printStr(STRINGS.center(DateUtilities.buildLiteralRepresentation(hostTimestamp), 48, ' ') + "\n", null);
                printer.printStr("------------------------------------------------" + "\n", null);
                printer.printStr(STRINGS.center(RalvelioSdk.getInstance().getSession(context).getMerchantName().toUpperCase().trim(), 48, ' ') + "\n\n", null);
                printer.printStr(formatAddress(RalvelioSdk.getInstance().getSession(context)), null);

                // Same acquirer-dependent header as the customer copy: ADIQ gets the merchant and
                // terminal ids plus a separate serial line.
                if (RalvelioSdk.getInstance().getSession(context).getAcquirerId() == AcquirerLogicalIndex.ADIQ.value) {
                    leftString = RalvelioSdk.getInstance().getSession(context).getAcquirerMerchantId() + "-" +
                            RalvelioSdk.getInstance().getSession(context).getAcquirerTerminalId();
                    rightString = RalvelioSdk.getInstance().getSession(context).getCpfCnpj();
                    printer.printStr(formatJustifiedCancelPair(leftString, rightString), null);
                    printer.printStr("TERMINAL:" + RalvelioSdk.getInstance().getSerialNumber(context), null);
                } else {
                    leftString = "TERMINAL:" + RalvelioSdk.getInstance().getSerialNumber(context);
                    rightString = RalvelioSdk.getInstance().getSession(context).getCpfCnpj();
                    printer.printStr(formatJustifiedCancelPair(leftString, rightString), null);
                }

                printer.printStr("\n", null);

                // The merchant copy has no blank line between the header and this separator.
                printer.printStr("------------------------------------------------", null);
                printer.printStr("\n", null);
                printer.printStr("CONFIRMAÇÃO PRÉ-AUTORIZAÇÃO", null);
                printer.printStr("\n", null);

                printer.printStr(STRINGS.padRight(cardBrand + " " + cardNumber, ' ', 19), null);
                printer.printStr("\n", null);

                // Same cents-to-currency conversion as the customer copy, for example 500 cents
                // becomes R$ plus the masked form of 5.00.
                double originalAmountValue = new BigDecimal(originalAmount).divide(new BigDecimal(100), 2, RoundingMode.HALF_EVEN).doubleValue();
                DecimalFormat brazilianRealFormatter = Currency.BRAZILIAN_REAL;
                String originalAmountString = "R$" + Currency.maskCurrency(originalAmountValue, brazilianRealFormatter);

                double amountValue = new BigDecimal(amount).divide(new BigDecimal(100), 2, RoundingMode.HALF_EVEN).doubleValue();
                String amountString = "R$" + Currency.maskCurrency(amountValue, brazilianRealFormatter);

                String leftFormatted = STRINGS.padLeft(originalAmountString, ' ', 32);
                String rightFormatted = STRINGS.padLeft(amountString, ' ', 32);

                // Labels and amounts are right-aligned to 32 columns in the large font, then the
                // 48-column font is restored.
                printer.fontSet(EFontTypeAscii.FONT_16_24, EFontTypeExtCode.FONT_24_24);
                printer.printStr(STRINGS.padLeft("VALOR ORIG.:", ' ', 32), null);
                printer.printStr("\n", null);
                printer.printStr(leftFormatted, null);
                printer.printStr("\n", null);
                printer.printStr(STRINGS.padLeft("VALOR CONFIR.:", ' ', 32), null);
                printer.printStr("\n", null);
                printer.printStr(rightFormatted, null);
                printer.printStr("\n", null);

                printer.fontSet(EFontTypeAscii.FONT_8_16, EFontTypeExtCode.FONT_16_16);

                if (!STRINGS.isNullOrEmpty(receiptExtraData)) {
                    printer.printStr(receiptExtraData, null);
                    printer.printStr("\n", null);
                }

                // When a signature is required, a blank line, a signing rule and a cardholder-name
                // caption are printed. The PIN note prints only when no signature is required, so
                // the two never appear together.
                if (signatureTransaction) {
                    printer.printStr("\n\n\n", null);
                    printer.printStr(STRINGS.center("---------------------------------------", 48, ' '), null);
                    printer.printStr("\n", null);
                    printer.printStr(STRINGS.center("Nome do portador do cartão", 48, ' '), null);
                } else {
                    if (pinTransaction) {
                        printer.printStr("\n", null);
                        printer.printStr(STRINGS.center("Transação autorizada com senha", 48, ' '), null);
                    }
                }

                printer.printStr("\n", null);

                // On this copy the identifier block follows the amounts and the signature area.
                String line6 = formatSaleIdLine(nsa, authorizationCode, getCaptureTypeCode(captureType));

                printer.printStr("------------------------------------------------", null);
                printer.printStr(line6, null);

                // The EMV block appears only for the three chip capture types, and a null
                // applicationLabel is skipped.
                if ((captureType == CaptureType.EMV_CHIP) || (captureType == CaptureType.CONTACTLESS_EMV_CHIP) ||
                        (captureType == CaptureType.EMV_CHIP_CONTACTLESS_READING_ERROR)) {
                    printer.printStr("\n", null);
                    printer.printStr(formatJustifiedPair(aid, arqc), null);
                    if (applicationLabel != null) {
                        printer.printStr("\n", null);
                        printer.printStr(applicationLabel, null);
                    }
                }

                printer.printStr("\n", null);

                // Zero padding matches the customer copy: 10 characters for nsuHost and 6 for the
                // document number.
                printer.printStr("NSU Host:" + STRINGS.padLeft(String.valueOf(nsuHost), '0', 10), null);
                printer.printStr("\n", null);
                printer.printStr("DOC.:" + STRINGS.padLeft(String.valueOf(nsu), '0', 6), null);

                // No closing separator here; three blank lines lead to the right-aligned app
                // version.
                printer.printStr("\n\n\n", null);

                StringBuilder appVersionString = new StringBuilder();
                appVersionString.append(RalvelioSdk.getInstance().getAppVersionNameReceipt(context));
                printer.printStr(Utilities.STRINGS.padLeft(appVersionString.toString(), ' ', 48), null);

                // Paper is fed before start, and start's return value is what the caller receives.
                printer.step(150);
                printResultCode = printer.start();
            } else {
                printResultCode = statusCode;
            }

        } catch (PrinterDevException pde) {
            pde.printStackTrace();
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return printResultCode;
    }

    /**
     * Unpacks the transaction for the merchant copy with the same last-four masking. It also
     * passes isTransactionWithSignature, which chooses between the signature area and the PIN
     * note.
     */
    public static int printMerchantReceipt(Context context, TransactionData transactionData, boolean isSecondCopy) {
        return printMerchantReceipt(context, transactionData.getHostTimestamp(), CardHelper.getBrandName(transactionData.getBrand()),
                "****" + transactionData.getCardNumber().substring(transactionData.getCardNumber().length() - 4, transactionData.getCardNumber().length()),
                transactionData.getOriginalAmount(), transactionData.isPinCaptured(), transactionData.isTransactionWithSignature(),
                transactionData.getNsuAcquirer(), transactionData.getAuthorizationCode(),
                transactionData.getCaptureType(), transactionData.getAid(), transactionData.getArqc(),
                transactionData.getApplicationName(), String.valueOf(transactionData.getNsuRalvelio()),
                transactionData.getExtraData(), transactionData.getAmount(), transactionData.getNsuTerminal(), isSecondCopy);
    }

}
