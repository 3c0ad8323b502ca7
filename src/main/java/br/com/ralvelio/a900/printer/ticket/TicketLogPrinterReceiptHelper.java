/*
 * Prints a ticket-style customer or merchant receipt on the terminal printer. Each method parses
 * the raw receipt text and reads the printer status. Only when that status is 0 does it queue one
 * block per copy: logo, header, an optional second-copy banner, date, merchant name, address,
 * terminal and tax-id line, app version, NSU, authorization code, the parsed content lines and a
 * copy label. The queued content is sent by a single start() call after the loop. Both methods
 * return an int: 88 for unparsable data, 99 when an exception is caught, otherwise the printer
 * status or the result of start().
 */
package br.com.ralvelio.a900.printer.ticket;

import android.content.Context;

import br.com.ralvelio.a900.enums.AcquirerLogicalIndex;
import br.com.ralvelio.a900.helpers.TicketLogReceiptHelper;
import br.com.ralvelio.a900.root.RalvelioSdk;
import br.com.ralvelio.a900.util.DateUtilities;
import br.com.ralvelio.a900.util.Utilities;
import br.com.ralvelio.a900.vo.TicketLogReceiptData;

import com.pax.dal.IPrinter;
import com.pax.dal.entity.EFontTypeAscii;
import com.pax.dal.entity.EFontTypeExtCode;
import com.pax.dal.exceptions.PrinterDevException;

public class TicketLogPrinterReceiptHelper extends BaseTicketLogPrinterReceipt {
    /**
     * Returns early with 88 when parsing yields null. If the printer reports a nonzero status,
     * that status is returned without printing, so a status of 2 returns 2.
     */
    public static int printCustomerReceipt (Context context, long budgetTime, String nsu, String authorizationCode, String receiptData, boolean is2Via) {
        // 99 is returned only when an exception escapes before start() hands back its code.
        int result = 99;

        try {
            final TicketLogReceiptData data = TicketLogReceiptHelper.parse(receiptData);

            if (data == null) {
                return 88;
            }

            final IPrinter printer = RalvelioSdk.getInstance().getIdal(context).getPrinter();
            // Status 0 is the only value that allows queuing to begin.
            int printerStatus = printer.getStatus();

            if (printerStatus == 0) {
                // init() runs once before the copy loop, so every copy is queued behind the same
                // init() and sent by the one start() below.
                printer.init();

                // A full block, from the logo to the paper feed, is queued for each copy. Zero
                // copies queue nothing, and start() is still called.
                for (short index = 0; index < data.getNumberOfCopies(); index++) {
                    // Gray level and the large font are set again at the top of each copy, because
                    // the previous copy ends in the small font.
                    printer.setGray(4);
                    printer.printBitmap(loadPrinterLogo(context));
                    printer.fontSet(EFontTypeAscii.FONT_16_24, EFontTypeExtCode.FONT_24_24);
                    // The header is centred on 32 columns in the larger font. Body lines after the
                    // font switch are centred on 48.
                    printer.printStr(Utilities.STRINGS.center(data.getHeader(), 32, ' ') + "\n", null);
                    printer.fontSet(EFontTypeAscii.FONT_8_16, EFontTypeExtCode.FONT_16_16);

                    // is2Via adds a second-copy banner inside every copy printed.
                    if (is2Via) {
                        printer.printStr(Utilities.STRINGS.center("SEGUNDA-VIA", 48, ' ') + "\n", null);
                    }

                    printer.printStr("\n", null);
                    printer.printStr(Utilities.STRINGS.center(DateUtilities.buildLiteralRepresentation(budgetTime), 48, ' ') + "\n", null);
                    printer.printStr("------------------------------------------------\n", null);
                    printer.printStr(Utilities.STRINGS.center(RalvelioSdk.getInstance().getSession(context).getMerchantName().toUpperCase().trim(), 48, ' ') + "\n\n", null);
                    // formatAddressLines already ends with a newline, so no separator is added
                    // here.
                    printer.printStr(formatAddressLines(RalvelioSdk.getInstance().getSession(context)), null);

                    // For the ADIQ acquirer, the merchant-terminal id pair shares a line with the
                    // tax id and the serial number follows on its own. Otherwise the serial number
                    // takes the left side of the tax-id line.
                    if (RalvelioSdk.getInstance().getSession(context).getAcquirerId() == AcquirerLogicalIndex.ADIQ.value) {
                        printer.printStr(formatLeftRightLine(RalvelioSdk.getInstance().getSession(context).getAcquirerMerchantId() + "-" + RalvelioSdk.getInstance().getSession(context).getAcquirerTerminalId(), RalvelioSdk.getInstance().getSession(context).getCpfCnpj()), null);
                        printer.printStr("TERMINAL:" + RalvelioSdk.getInstance().getSerialNumber(context), null);
                    } else {
                        printer.printStr(formatLeftRightLine("TERMINAL:" + RalvelioSdk.getInstance().getSerialNumber(context), RalvelioSdk.getInstance().getSession(context).getCpfCnpj()), null);
                    }

                    printer.printStr("\n", null);
                    printer.printStr(RalvelioSdk.getInstance().getAppVersionNameReceipt(context), null);
                    printer.printStr("\n", null);
                    // String.valueOf turns a null nsu into the text "null" rather than throwing,
                    // before it is padded with '0' to 10.
                    printer.printStr("NSU Host:" + Utilities.STRINGS.padLeft(String.valueOf(nsu), '0', 10), null);
                    printer.printStr("\n", null);
                    printer.printStr("Auto:" + authorizationCode, null);
                    printer.printStr("\n\n", null);
                    printer.printStr("------------------------------------------------", null);
                    printer.printStr("\n", null);

                    // Each parsed content line is printed unchanged, with its own newline.
                    for (int currentLineIndex = 0; currentLineIndex < data.getContent().length; currentLineIndex++) {
                        printer.printStr(data.getContent()[currentLineIndex] + "\n", null);
                    }

                    printer.printStr("------------------------------------------------", null);
                    printer.printStr("\n\n", null);
                    printer.printStr(Utilities.STRINGS.center("Via portador", 48, ' ') + "\n", null);
                    printer.printStr("\n", null);

                    // Feeds the paper by 130 after each copy, spacing the copies apart.
                    printer.step(130);
                }

                // start() sends everything queued since init(), and its return code becomes the
                // method result.
                result = printer.start();
            } else {
                result = printerStatus;
            }
        } catch (PrinterDevException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Follows the same flow and return codes as printCustomerReceipt. Only the closing label
     * differs, marking the merchant copy.
     */
    public static int printMerchantReceipt (Context context, long budgetTime, String nsu, String authorizationCode, String receiptData, boolean is2Via) {
        int result = 99;

        try {
            final TicketLogReceiptData data = TicketLogReceiptHelper.parse(receiptData);

            if (data == null) {
                return 88;
            }

            final IPrinter printer = RalvelioSdk.getInstance().getIdal(context).getPrinter();
            int printerStatus = printer.getStatus();

            if (printerStatus == 0) {
                printer.init();

                for (short index = 0; index < data.getNumberOfCopies(); index++) {
                    printer.setGray(4);
                    printer.printBitmap(loadPrinterLogo(context));
                    printer.fontSet(EFontTypeAscii.FONT_16_24, EFontTypeExtCode.FONT_24_24);
                    printer.printStr(Utilities.STRINGS.center(data.getHeader(), 32, ' ') + "\n", null);
                    printer.fontSet(EFontTypeAscii.FONT_8_16, EFontTypeExtCode.FONT_16_16);

                    if (is2Via) {
                        printer.printStr(Utilities.STRINGS.center("SEGUNDA-VIA", 48, ' ') + "\n", null);
                    }

                    printer.printStr("\n", null);
                    printer.printStr(Utilities.STRINGS.center(DateUtilities.buildLiteralRepresentation(budgetTime), 48, ' ') + "\n", null);
                    printer.printStr("------------------------------------------------\n", null);
                    printer.printStr(Utilities.STRINGS.center(RalvelioSdk.getInstance().getSession(context).getMerchantName().toUpperCase().trim(), 48, ' ') + "\n\n", null);
                    printer.printStr(formatAddressLines(RalvelioSdk.getInstance().getSession(context)), null);

                    if (RalvelioSdk.getInstance().getSession(context).getAcquirerId() == AcquirerLogicalIndex.ADIQ.value) {
                        printer.printStr(formatLeftRightLine(RalvelioSdk.getInstance().getSession(context).getAcquirerMerchantId() + "-" + RalvelioSdk.getInstance().getSession(context).getAcquirerTerminalId(), RalvelioSdk.getInstance().getSession(context).getCpfCnpj()), null);
                        printer.printStr("TERMINAL:" + RalvelioSdk.getInstance().getSerialNumber(context), null);
                    } else {
                        printer.printStr(formatLeftRightLine("TERMINAL:" + RalvelioSdk.getInstance().getSerialNumber(context), RalvelioSdk.getInstance().getSession(context).getCpfCnpj()), null);
                    }

                    printer.printStr("\n", null);
                    printer.printStr(RalvelioSdk.getInstance().getAppVersionNameReceipt(context), null);
                    printer.printStr("\n", null);
                    printer.printStr("NSU Host:" + Utilities.STRINGS.padLeft(String.valueOf(nsu), '0', 10), null);
                    printer.printStr("\n", null);
                    printer.printStr("Auto:" + authorizationCode, null);
                    printer.printStr("\n\n", null);
                    printer.printStr("------------------------------------------------", null);
                    printer.printStr("\n", null);

                    for (int currentLineIndex = 0; currentLineIndex < data.getContent().length; currentLineIndex++) {
                        printer.printStr(data.getContent()[currentLineIndex] + "\n", null);
                    }

                    printer.printStr("------------------------------------------------", null);
                    printer.printStr("\n\n", null);
                    printer.printStr(Utilities.STRINGS.center("Via estabelecimento", 48, ' ') + "\n", null);
                    printer.printStr("\n", null);

                    printer.step(130);
                }

                result = printer.start();
            } else {
                result = printerStatus;
            }
        } catch (PrinterDevException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return result;
    }
}
