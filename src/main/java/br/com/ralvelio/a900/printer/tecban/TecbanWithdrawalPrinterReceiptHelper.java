/*
 * Prints the customer and merchant copies of a digital withdrawal receipt on the terminal's
 * printer. Each copy has two public overloads that feed one private builder. The TransactionData
 * overload prints with a SEGUNDA-VIA banner and uses the acquirer NSU as sale id; the QR-code
 * inquiry response overload prints without the banner and uses its request id. Each builder checks
 * printer status, initializes the printer, adds the logo and text lines while switching fonts and
 * inversion, feeds paper and starts printing, then returns a result code. Session merchant data
 * and the SDK serial number fill the header on both copies.
 */
package br.com.ralvelio.a900.printer.tecban;

import android.content.Context;

import br.com.ralvelio.a900.enums.AcquirerLogicalIndex;
import br.com.ralvelio.a900.root.RalvelioSdk;
import br.com.ralvelio.a900.util.Currency;
import br.com.ralvelio.a900.util.DateUtilities;
import br.com.ralvelio.a900.util.Utilities;
import br.com.ralvelio.a900.vo.TransactionData;
import br.com.ralvelio.a900.vo.response.InquiryTecbanWithdrawalQrcodeResponseData;

import com.pax.dal.IPrinter;
import com.pax.dal.entity.EFontTypeAscii;
import com.pax.dal.entity.EFontTypeExtCode;
import com.pax.dal.exceptions.PrinterDevException;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class TecbanWithdrawalPrinterReceiptHelper extends BaseGeneralPrinterReceipt {

    /**
     * Reprint path from a stored transaction: the additional-info flag is true, so the SEGUNDA-VIA
     * banner prints, and the acquirer NSU fills the sale id field.
     */
    public static int printCustomerReceipt(Context context, TransactionData transaction) {
        return printCustomerReceipt(context,
                transaction.getCardName(),
                transaction.getHostTimestamp(),
                transaction.getAuthorizationCode(),
                String.valueOf(transaction.getNsuRalvelio()),
                null,
                transaction.getAmount(),
                transaction.getNsuAcquirer(),
                true
        );
    }

    /**
     * First-print path from the QR-code inquiry response: no SEGUNDA-VIA banner, and the request
     * id takes the sale id slot.
     */
    public static int printCustomerReceipt(Context context, InquiryTecbanWithdrawalQrcodeResponseData response) {
        return printCustomerReceipt(context,
                response.getCustomerIdentification(),
                response.getTransactionTimestamp(),
                response.getAuthorizationCode(),
                String.valueOf(response.getNsuRalvelio()),
                null,
                response.getAmount(),
                response.getRequestId(),
                false
        );
    }

    /**
     * Returns printer.start()'s result on a normal print, the non-zero status when the printer is
     * not ready, and 99 when any exception is thrown, because both catches only log. Every public
     * caller passes null for extension, so that block is skipped for them.
     */
    private static int printCustomerReceipt(Context context, String customerIdentification, long hostTimestamp,
                                            String authorizationCode, String nsuRalvelio, String extension, long amount, String requestId, boolean printAadditionalInfo) {
        int result = 99;
        try {
            IPrinter printer = RalvelioSdk.getInstance().getIdal(context).getPrinter();
            int status = printer.getStatus();
            // Status 0 is the only value that lets printing proceed; any other status is returned
            // unchanged without touching the printer further.
            if ( status == 0 ) {
                printer.init();
                printer.setGray(4);

                // If the logo resource is not a bitmap this throws, and the Throwable catch leaves
                // the result at 99.
                printer.printBitmap(loadLogoBitmap(context));
                printer.fontSet(EFontTypeAscii.FONT_16_24, EFontTypeExtCode.FONT_24_24);
                // Inversion is on only around the header string and off right after, so later
                // lines print normally; under the large font the header is centered to 32 columns,
                // while later small-font lines use 48.
                printer.invert(true);
                printer.printStr(Utilities.STRINGS.center("VIA CLIENTE", 32, ' ') + "\n", null);
                printer.invert(false);

                printer.fontSet(EFontTypeAscii.FONT_8_16, EFontTypeExtCode.FONT_16_16);

                // This flag is true only from the TransactionData overloads, marking a reprint.
                if (printAadditionalInfo) {
                    printer.invert(true);
                    printer.printStr(Utilities.STRINGS.center("SEGUNDA-VIA", 48, ' ') + "\n", null);
                    printer.invert(false);
                }

                printer.printStr("\n", null);
                printer.printStr(Utilities.STRINGS.center(DateUtilities.buildLiteralRepresentation(hostTimestamp),
                        48, ' ') + "\n", null);
                printer.printStr("------------------------------------------------\n", null);
                printer.printStr(Utilities.STRINGS.center(RalvelioSdk.getInstance().getSession(context).getMerchantName()
                        .toUpperCase().trim(), 48, ' ') + "\n\n", null);
                printer.printStr(formatSessionAddress(RalvelioSdk.getInstance().getSession(context)), null);
                // For the ADIQ acquirer, the merchant-terminal id pair and CPF/CNPJ share one
                // aligned line and the serial number prints in a separate call. Other acquirers
                // put the serial and CPF/CNPJ on a single aligned line.
                if (RalvelioSdk.getInstance().getSession(context).getAcquirerId() == AcquirerLogicalIndex.ADIQ.value)
                {
                    printer.printStr(alignLeftRight(RalvelioSdk.getInstance().getSession(context).getAcquirerMerchantId()
                            + "-" + RalvelioSdk.getInstance().getSession(context).getAcquirerTerminalId(),
                            RalvelioSdk.getInstance().getSession(context).getCpfCnpj()), null);
                    printer.printStr("TERMINAL:" + RalvelioSdk.getInstance().getSerialNumber(context), null);
                } else {
                    printer.printStr(alignLeftRight("TERMINAL:" + RalvelioSdk.getInstance().getSerialNumber(context),
                            RalvelioSdk.getInstance().getSession(context).getCpfCnpj()), null);
                }
                printer.printStr("\n", null);
                printer.printStr("\n", null);

                // requestId is cut to 14 characters inside formatSaleIdLine; the service code
                // field is always "SDGT".
                String saleIdLine = formatSaleIdLine(requestId, authorizationCode, "SDGT");
                printer.printStr("------------------------------------------------", null);
                printer.printStr(saleIdLine, null);
                printer.printStr("\n", null);
                // The host NSU arrives as the String form of a long and goes through padLeft with
                // '0' and width 10.
                printer.printStr("NSU Host:" + Utilities.STRINGS.padLeft(nsuRalvelio, '0', 10), null);
                printer.printStr("\n", null);
                printer.printStr("------------------------------------------------", null);
                printer.printStr("\n", null);
                printer.printStr(getBrandHeader(), null);
                printer.printStr("\n", null);
                // Printed only when extension has text, followed by its own line break.
                if (!Utilities.STRINGS.isNullOrEmpty(extension)) {
                    printer.printStr(extension, null);
                    printer.printStr("\n", null);
                }

                // ------------- AMOUNT ----------------------------------------------------------
                String amountFormatted = Currency.maskCurrency(
                        new BigDecimal(amount).divide(new BigDecimal(100), 2, RoundingMode.HALF_EVEN).doubleValue(),
                        Currency.BRAZILIAN_REAL
                );
                // The amount is in cents, and dividing a long by 100 at scale 2 is always exact,
                // so 12345 becomes 123.45 before maskCurrency. The "R$" string is padded to 32
                // columns because the larger font is set just below, and the small font is
                // restored right after it prints.
                String line = Utilities.STRINGS.padLeft("R$" + amountFormatted, ' ', 32);
                printer.fontSet(EFontTypeAscii.FONT_16_24, EFontTypeExtCode.FONT_24_24);
                printer.printStr(line, null);
                printer.fontSet(EFontTypeAscii.FONT_8_16, EFontTypeExtCode.FONT_16_16);
                printer.printStr("\n", null);

                printer.printStr("\n", null);
                // The escapes are ç and ã, so the centered line reads "Transação autorizada pelo
                // app do cliente".
                printer.printStr(Utilities.STRINGS.center(
                        "Transa\u00e7\u00e3o autorizada pelo app do cliente", 48, ' '), null);
                printer.printStr("\n\n\n", null);
                printer.printStr(Utilities.STRINGS.padLeft(RalvelioSdk.getInstance().getAppVersionNameReceipt(context), ' ', 48), null);

                // step(150) feeds blank paper past the last line before start() runs the job; the
                // value start() returns becomes the method's result.
                printer.step(150);
                result = printer.start();
            } else {
                result = status;
            }
        } catch (PrinterDevException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Same reprint mapping as the customer copy, but the argument order differs here: amount comes
     * before authorizationCode.
     */
    public static int printMerchantReceipt(Context context, TransactionData transaction) {
        return printMerchantReceipt(context,
                transaction.getCardName(),
                transaction.getHostTimestamp(),
                transaction.getAmount(),
                transaction.getAuthorizationCode(),
                String.valueOf(transaction.getNsuRalvelio()),
                null,
                transaction.getNsuAcquirer(),
                true
        );
    }

    /**
     * First-print mapping from the inquiry response, with the request id as sale id and no
     * SEGUNDA-VIA banner.
     */
    public static int printMerchantReceipt(Context context, InquiryTecbanWithdrawalQrcodeResponseData response) {
        return printMerchantReceipt(context,
                response.getCustomerIdentification(),
                response.getTransactionTimestamp(),
                response.getAmount(),
                response.getAuthorizationCode(),
                String.valueOf(response.getNsuRalvelio()),
                null,
                response.getRequestId(),
                false
        );
    }

    /**
     * Follows the customer builder's status, result and exception rules, under the heading VIA
     * ESTABELECIMENTO. Unlike that copy, the sale id and host NSU lines print after the amount and
     * the authentication text, not before the brand header.
     */
    private static int printMerchantReceipt(Context context, String customerIdentification, long hostTimestamp,
                                            long amount, String authorizationCode, String nsuRalvelio, String extension, String requestId, boolean printAadditionalInfo) {
        int result = 99;
        try {
            IPrinter printer = RalvelioSdk.getInstance().getIdal(context).getPrinter();
            int status = printer.getStatus();

            if ( status == 0 ) {
                printer.init();
                printer.setGray(4);

                printer.printBitmap(loadLogoBitmap(context));
                printer.fontSet(EFontTypeAscii.FONT_16_24, EFontTypeExtCode.FONT_24_24);

                printer.invert(true);
                printer.printStr(Utilities.STRINGS.center("VIA ESTABELECIMENTO", 32, ' ') + "\n", null);
                printer.invert(false);

                printer.fontSet(EFontTypeAscii.FONT_8_16, EFontTypeExtCode.FONT_16_16);

                if (printAadditionalInfo) {
                    printer.invert(true);
                    printer.printStr(Utilities.STRINGS.center("SEGUNDA-VIA", 48, ' ') + "\n", null);
                    printer.invert(false);
                }

                printer.printStr("\n", null);
                printer.printStr(Utilities.STRINGS.center(DateUtilities.buildLiteralRepresentation(hostTimestamp),
                        48, ' ') + "\n", null);
                printer.printStr("------------------------------------------------\n", null);
                printer.printStr(Utilities.STRINGS.center(RalvelioSdk.getInstance().getSession(context).getMerchantName()
                        .toUpperCase().trim(), 48, ' ') + "\n\n", null);
                printer.printStr(formatSessionAddress(RalvelioSdk.getInstance().getSession(context)), null);
                // Same ADIQ split as the customer copy: merchant-terminal ids with CPF/CNPJ on one
                // line, then the serial number in a separate call.
                if (RalvelioSdk.getInstance().getSession(context).getAcquirerId() == AcquirerLogicalIndex.ADIQ.value) {
                    printer.printStr(alignLeftRight(RalvelioSdk.getInstance().getSession(context).getAcquirerMerchantId()
                            + "-" + RalvelioSdk.getInstance().getSession(context).getAcquirerTerminalId(),
                            RalvelioSdk.getInstance().getSession(context).getCpfCnpj()), null);
                    printer.printStr("TERMINAL:" + RalvelioSdk.getInstance().getSerialNumber(context), null);
                } else {
                    printer.printStr(alignLeftRight("TERMINAL:" + RalvelioSdk.getInstance().getSerialNumber(context),
                            RalvelioSdk.getInstance().getSession(context).getCpfCnpj()), null);
                }
                printer.printStr("\n", null);
                printer.printStr("------------------------------------------------", null);
                printer.printStr("\n", null);
                printer.printStr(getBrandHeader(), null);
                printer.printStr("\n", null);
                if (!Utilities.STRINGS.isNullOrEmpty(extension)) {
                    printer.printStr(extension, null);
                    printer.printStr("\n", null);
                }

                // ------------- AMOUNT ----------------------------------------------------------
                String amountFormatted = Currency.maskCurrency(
                        new BigDecimal(amount).divide(new BigDecimal(100), 2, RoundingMode.HALF_EVEN).doubleValue(),
                        Currency.BRAZILIAN_REAL
                );
                // Same cents-to-reais conversion and 32-column large-font line as the customer
                // copy, with the small font restored right after.
                String line = Utilities.STRINGS.padLeft("R$" + amountFormatted, ' ', 32);
                printer.fontSet(EFontTypeAscii.FONT_16_24, EFontTypeExtCode.FONT_24_24);
                printer.printStr(line, null);
                printer.fontSet(EFontTypeAscii.FONT_8_16, EFontTypeExtCode.FONT_16_16);
                printer.printStr("\n", null);

                printer.printStr("\n", null);
                printer.printStr(Utilities.STRINGS.center("Transa\u00e7\u00e3o autenticada pelo app do cliente",
                        48, ' '), null);

                printer.printStr("\n", null);
                // requestId is truncated to 14 characters inside formatSaleIdLine, and "SDGT"
                // fills the service code field.
                String saleIdLine = formatSaleIdLine(requestId, authorizationCode, "SDGT");
                printer.printStr("------------------------------------------------", null);
                printer.printStr(saleIdLine, null);
                printer.printStr("\n", null);
                // String.valueOf on a String returns it as is, so this matches the customer copy's
                // padLeft to width 10.
                printer.printStr("NSU Host:" + Utilities.STRINGS.padLeft(String.valueOf(nsuRalvelio), '0', 10), null);
                printer.printStr("\n\n\n", null);
                printer.printStr(Utilities.STRINGS.padLeft(RalvelioSdk.getInstance().getAppVersionNameReceipt(context), ' ', 48), null);

                // The paper feed and start() finish the job, and start()'s return value becomes
                // the result.
                printer.step(150);
                result = printer.start();
            } else {
                result = status;
            }
        } catch (PrinterDevException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return result;
    }
}
