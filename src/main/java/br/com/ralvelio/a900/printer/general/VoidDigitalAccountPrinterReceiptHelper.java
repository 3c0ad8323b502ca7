/*
 * Builds and prints the customer and merchant receipts for a cancelled digital-account payment on
 * a PAX terminal printer. Each public overload pulls fields from a TransactionData, and sometimes
 * a CancelTransactionResponseData, then passes them to one private builder per receipt copy. Each
 * builder checks the printer status, queues the logo, headers, merchant block, amount,
 * original-sale data and cancellation data, then starts the print and returns its result code. The
 * two builders differ mainly in the header label and in one blank line before the title divider.
 * Shared formatting comes from the BaseGeneralPrinterReceipt helpers.
 */
package br.com.ralvelio.a900.printer.general;

import android.content.Context;
import android.graphics.Bitmap;

import br.com.ralvelio.a900.enums.PaymentMethod;
import br.com.ralvelio.a900.helpers.PhoneNumberHelper;
import br.com.ralvelio.a900.root.RalvelioSdk;
import br.com.ralvelio.a900.util.Currency;
import br.com.ralvelio.a900.util.DateUtilities;
import br.com.ralvelio.a900.util.Utilities;
import br.com.ralvelio.a900.vo.TransactionData;
import br.com.ralvelio.a900.vo.response.CancelTransactionResponseData;

import com.pax.dal.IPrinter;
import com.pax.dal.entity.EFontTypeAscii;
import com.pax.dal.entity.EFontTypeExtCode;
import com.pax.dal.exceptions.PrinterDevException;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Every method is static and holds no state, so each call fetches the printer, session and serial
 * number again from the SDK singleton.
 */
public class VoidDigitalAccountPrinterReceiptHelper extends BaseGeneralPrinterReceipt {

    //region Customer Receipt

    /**
     * The customer receipt void.
     *
     * @param context the context
     * @param transactionData the transaction data
     * @return the int result code
     */
    public static int printCustomerReceipt(final Context context, final TransactionData transactionData) {
        // Reprints from stored TransactionData, so the reprint flag is true. The header date uses
        // the stored cancellation timestamp when it is positive; otherwise it falls back to the
        // original sale timestamp. For example, a cancellation timestamp of 0 makes the header
        // date the same as the original-sale date printed further down.
        return printCustomerReceipt(context,
                                    transactionData.getCardNumber(),
                                    transactionData.getHostTimestampCancellation() > 0 ? transactionData.getHostTimestampCancellation() : transactionData.getHostTimestamp(),
                                    transactionData.getNsuAcquirer(),
                                    transactionData.getAuthorizationCode(),
                                    String.valueOf(transactionData.getNsuRalvelio()),
                                    transactionData.getAmount(),
                                    transactionData.getExtraData(),
                                    transactionData.getNsuAcquirerCancellation(),
                                    transactionData.getAuthorizationCodeCancellation(),
                                    transactionData.getHostTimestamp(),
                                    transactionData.getPaymentMethod(),
                                    true);
    }

    /**
     * The customer receipt void.
     *
     * @param context the context
     * @param transactionData the transaction data
     * @param cancelTransactionResponseData the cancel transaction response data
     * @return the int result code
     */
    public static int printCustomerReceipt(final Context context, final TransactionData transactionData, final CancelTransactionResponseData cancelTransactionResponseData) {
        // Used right after a cancellation: the cancellation NSU, authorization code and timestamp
        // come from the host response, the rest from the original transaction, and the reprint
        // flag is false. A non-positive response timestamp falls back to the original sale
        // timestamp.
        return printCustomerReceipt(context,
                                    transactionData.getCardNumber(),
                                    cancelTransactionResponseData.getTransactionTimestampCancellation() > 0 ? cancelTransactionResponseData.getTransactionTimestampCancellation() : transactionData.getHostTimestamp(),
                                    transactionData.getNsuAcquirer(),
                                    transactionData.getAuthorizationCode(),
                                    String.valueOf(transactionData.getNsuRalvelio()),
                                    transactionData.getAmount(),
                                    transactionData.getExtraData(),
                                    cancelTransactionResponseData.getNsuAcquirerCancellation(),
                                    cancelTransactionResponseData.getAuthorizationCodeCancellation(),
                                    transactionData.getHostTimestamp(),
                                    transactionData.getPaymentMethod(),
                                    false);
    }

    /**
     * The customer receipt void.
     *
     * @param context the context
     * @param cardNumber the card number
     * @param hostTimestamp the host timestamp
     * @param nsuAcquirer the nsu acquirer
     * @param authorizationCode the authorization code
     * @param nsuRalvelio the nsu ralvelio
     * @param amount the amount
     * @param installmentText the installment text
     * @param nsuAcquirerCancellation the nsu acquirer cancellation
     * @param authorizationCodeCancellation the authorization code cancellation
     * @param originalSaleHostTimestamp the original sale host timestamp
     * @param paymentMethod the payment method
     * @param reprint the reprint
     * @return the int result code
     */
    private static int printCustomerReceipt(final Context context,
                                             final String cardNumber,
                                             final long hostTimestamp,
                                             final String nsuAcquirer,
                                             final String authorizationCode,
                                             final String nsuRalvelio,
                                             final long amount,
                                             final String installmentText,
                                             final String nsuAcquirerCancellation,
                                             final String authorizationCodeCancellation,
                                             final long originalSaleHostTimestamp,
                                             final PaymentMethod paymentMethod,
                                             final boolean reprint) {
        // Stays 99 if an exception is thrown before start() returns, so callers get 99 for any
        // failure that is caught here.
        int returnCode = 99;
        try {
            // The printer is looked up on every call instead of being cached, so each receipt uses
            // whatever printer instance the SDK gives for this context.
            IPrinter printer = RalvelioSdk.getInstance().getIdal(context).getPrinter();
            // Printing only goes ahead when the status is 0. Any other status is returned to the
            // caller unchanged and nothing is queued.
            final int currentStatus = printer.getStatus();
            if (currentStatus == 0) {
                // init() comes before all other print calls so that settings and content from an
                // earlier job do not carry into this receipt. setGray then sets the print darkness
                // to level 4.
                printer.init();
                printer.setGray(4);

                //region Header

                final Bitmap logo = loadLogoBitmap(context);
                // The logo is the first item queued, so it prints at the top of the paper above
                // the inverted header.
                printer.printBitmap(logo);

                // The larger 16x24 font is set before the header text, and the header is centered
                // in 32 columns to match it. Body lines after the font is reset are centered in 48
                // columns.
                printer.fontSet(EFontTypeAscii.FONT_16_24, EFontTypeExtCode.FONT_24_24);
                // Inversion stays on for both header lines and is turned off straight after, so no
                // later text prints inverted.
                printer.invert(true);
                printer.printStr(Utilities.STRINGS.center("VIA CLIENTE", 32, ' ') + "\n", null);
                printer.printStr(Utilities.STRINGS.center("CANCELAMENTO", 32, ' ') + "\n", null);

                printer.invert(false);
                // Font and inversion settings carry over to later printStr calls, so the body font
                // is set here once and later sections depend on it.
                printer.fontSet(EFontTypeAscii.FONT_8_16, EFontTypeExtCode.FONT_16_16);

                // The second-copy banner is added only for reprints. It uses the smaller font, so
                // it is centered in 48 columns, not 32.
                if (reprint) {
                    printer.invert(true);
                    printer.printStr(Utilities.STRINGS.center("SEGUNDA-VIA", 48, ' ') + "\n", null);
                    printer.invert(false);
                }

                //endregion

                //region Ralvelio Receipt

                //region Date Time

                printer.printStr("\n" , null);
                // The header date is the transaction timestamp chosen by the public overload,
                // either the cancellation time or the original sale time.
                printer.printStr(Utilities.STRINGS.center(DateUtilities.buildLiteralRepresentation(hostTimestamp), 48, ' ') + "\n", null);
                printer.printStr("------------------------------------------------\n", null);

                //endregion

                //region Merchant details

                printer.printStr(Utilities.STRINGS.center(RalvelioSdk.getInstance().getSession(context).getMerchantName().toUpperCase().trim(), 48, ' ') + "\n\n", null);
                // Merchant name, address and terminal/tax-id line all read the current session, so
                // they show the merchant logged in when printing, not when the sale was made.
                printer.printStr(formatAddress(RalvelioSdk.getInstance().getSession(context)), null);
                // The TERMINAL label and device serial number go on the left and the session's
                // CPF/CNPJ on the right, through the base helper formatJustifiedCancelPair.
                printer.printStr(formatJustifiedCancelPair("TERMINAL:" + RalvelioSdk.getInstance().getSerialNumber(context), RalvelioSdk.getInstance().getSession(context).getCpfCnpj()), null);

                //endregion

                //region Title

                printer.printStr("\n" , null);
                printer.printStr("\n" , null);
                printer.printStr("------------------------------------------------", null);
                printer.printStr("\n" , null);
                // The title line depends on the payment method through the base helper
                // getCancellationTitle, so one builder serves every PaymentMethod value.
                printer.printStr(getCancellationTitle(paymentMethod), null);
                printer.printStr("\n", null);

                // The installment line, taken from the transaction's extra data, is printed only
                // when it is neither null nor empty, so a receipt without it has no blank line
                // there.
                if (!Utilities.STRINGS.isNullOrEmpty(installmentText)) {
                    printer.printStr(installmentText, null);
                    printer.printStr("\n", null);
                }

                //endregion

                //region Phone number

                printer.printStr(Utilities.STRINGS.padRight(PhoneNumberHelper.formatRawPhoneNumber(cardNumber), ' ', 19), null);

                //endregion

                //region Amount

                final String formattedAmount = Utilities.STRINGS.padLeft("R$" + Currency.maskCurrency(new BigDecimal(amount).divide(new BigDecimal(100), 2, RoundingMode.HALF_EVEN).doubleValue(), Currency.BRAZILIAN_REAL), ' ', 19);
                // The amount is in cents. For example, 12345 is divided by 100 at scale 2 with
                // HALF_EVEN rounding to give 123.45, which is masked as Brazilian real, prefixed
                // with R$ and left-padded to 19 characters. Only the amount prints in the large
                // font, and the small font is restored at once for the lines that follow.
                printer.fontSet(EFontTypeAscii.FONT_16_24, EFontTypeExtCode.FONT_24_24);
                printer.printStr(formattedAmount, null);
                printer.fontSet(EFontTypeAscii.FONT_8_16, EFontTypeExtCode.FONT_16_16);
                printer.printStr("\n", null);

                //endregion

                //region Digital account data

                printer.printStr("\n" , null);
                // A fixed line, centered in 48 columns, marks the payment as token-authorized. It
                // does not change with the payment method.
                printer.printStr(Utilities.STRINGS.center("Transação autorizada com token", 48, ' '), null);

                //endregion

                //region Original sale data

                printer.printStr("\n" , null);
                printer.printStr("------------------------------------------------", null);
                printer.printStr("\n" , null);
                printer.printStr(Utilities.STRINGS.center("Dados da transação original:", 48, ' '), null);
                printer.printStr("\n" , null);
                // The host NSU is left-padded with '0' to width 10, so 1234 would print as
                // 0000001234.
                printer.printStr("NSU Host:" + Utilities.STRINGS.padLeft(String.valueOf(nsuRalvelio), '0', 10), null);
                // The sale-id line is built from the original acquirer NSU and authorization code.
                // The third argument is an empty string.
                final String originalTransactionLine = formatSaleIdLine(nsuAcquirer, authorizationCode, "");
                printer.printStr("\n" , null);
                printer.printStr(originalTransactionLine, null);
                printer.printStr("\n" , null);
                // Uses the original sale timestamp every time, whatever date the header shows.
                printer.printStr(DateUtilities.buildLiteralRepresentation(originalSaleHostTimestamp), null);
                printer.printStr("\n\n" , null);

                //endregion

                //region Cancel data

                printer.printStr(Utilities.STRINGS.center("Dados cancelamento:", 48, ' ') , null);

                printer.printStr("\n" , null);
                // Same layout helper pattern as the original-sale line, but filled with the
                // cancellation acquirer NSU and authorization code.
                final String cancelTransactionLine = formatCancelIdLine(nsuAcquirerCancellation, authorizationCodeCancellation, "");
                printer.printStr(cancelTransactionLine, null);

                //endregion

                //region Footer

                printer.printStr("\n" , null);
                printer.printStr("------------------------------------------------", null);

                printer.printStr("\n\n\n" , null);
                // The app version string is left-padded to 48 characters so it sits at the right
                // edge of the last line.
                printer.printStr(Utilities.STRINGS.padLeft(RalvelioSdk.getInstance().getAppVersionNameReceipt(context), ' ', 48), null);

                //endregion

                //endregion

                // advance the paper to be possible cut the Receipt
                printer.step(150);

                // All earlier printStr and printBitmap calls only queue content. start() prints
                // the queued content and its result becomes this method's return code. The
                // 150-step feed before it leaves room to tear off the receipt.
                returnCode = printer.start();
            }
            else {
                // A non-zero status is returned as is, with no retry.
                returnCode = currentStatus;
            }
        } catch (PrinterDevException e) {
            // A printer device error is only logged. The method then returns 99, because
            // returnCode was never overwritten.
            e.printStackTrace();
        } catch (Throwable e) {
            // Any other throwable, such as a failure while reading the session or loading the
            // logo, is also logged and ends with 99.
            e.printStackTrace();
        }

        // Callers get the printer's start() code on success, the non-zero status if the printer
        // was not ready, or 99 after an exception.
        return returnCode;
    }

    //endregion

    //region Merchant Receipt

    /**
     * The merchant receipt void.
     *
     * @param context the context
     * @param transactionData the transaction data
     * @return the int result code
     */
    public static int printMerchantReceipt(final Context context, final TransactionData transactionData) {
        // Merchant copy of the stored-data reprint: the reprint flag is true and the header
        // timestamp falls back the same way as for the customer copy. The amount comes earlier in
        // the argument list than in the customer builder, so the order must match the private
        // signature.
        return printMerchantReceipt(context,
                                    transactionData.getCardNumber(),
                                    transactionData.getHostTimestampCancellation() > 0 ? transactionData.getHostTimestampCancellation() : transactionData.getHostTimestamp(),
                                    transactionData.getAmount(),
                                    transactionData.getNsuAcquirer(),
                                    transactionData.getAuthorizationCode(),
                                    String.valueOf(transactionData.getNsuRalvelio()),
                                    transactionData.getExtraData(),
                                    transactionData.getNsuAcquirerCancellation(),
                                    transactionData.getAuthorizationCodeCancellation(),
                                    transactionData.getHostTimestamp(),
                                    transactionData.getPaymentMethod(),
                                    true);
    }

    /**
     * The merchant receipt void.
     *
     * @param context the context
     * @param transactionData the transaction data
     * @param cancelTransactionResponseData the cancel transaction response data
     * @return the int result code
     */
    public static int printMerchantReceipt(final Context context, final TransactionData transactionData, final CancelTransactionResponseData cancelTransactionResponseData) {
        // Merchant copy printed right after a cancellation, with cancellation identifiers and
        // timestamp taken from the host response and the reprint flag false.
        return printMerchantReceipt(context,
                                    transactionData.getCardNumber(),
                                    cancelTransactionResponseData.getTransactionTimestampCancellation() > 0 ? cancelTransactionResponseData.getTransactionTimestampCancellation() : transactionData.getHostTimestamp(),
                                    transactionData.getAmount(),
                                    transactionData.getNsuAcquirer(),
                                    transactionData.getAuthorizationCode(),
                                    String.valueOf(transactionData.getNsuRalvelio()),
                                    transactionData.getExtraData(),
                                    cancelTransactionResponseData.getNsuAcquirerCancellation(),
                                    cancelTransactionResponseData.getAuthorizationCodeCancellation(),
                                    transactionData.getHostTimestamp(),
                                    transactionData.getPaymentMethod(),
                                    false);
    }

    /**
     * The merchant receipt void.
     *
     * @param context the context
     * @param cardNumber the card number
     * @param hostTimestamp the host timestamp
     * @param amount the amount
     * @param nsuAcquirer the nsu acquirer
     * @param authorizationCode the authorization code
     * @param nsuRalvelio the nsu ralvelio
     * @param installmentText the installment text
     * @param nsuAcquirerCancellation the nsu acquirer cancellation
     * @param authorizationCodeCancellation the authorization code cancellation
     * @param originalSaleHostTimestamp the original sale host timestamp
     * @param paymentMethod the payment method
     * @param reprint the reprint
     * @return the int result code
     */
    private static int printMerchantReceipt(final Context context,
                                             final String cardNumber,
                                             final long hostTimestamp,
                                             final long amount,
                                             final String nsuAcquirer,
                                             final String authorizationCode,
                                             final String nsuRalvelio,
                                             final String installmentText,
                                             final String nsuAcquirerCancellation,
                                             final String authorizationCodeCancellation,
                                             final long originalSaleHostTimestamp,
                                             final PaymentMethod paymentMethod,
                                             final boolean reprint) {
        // Same default as the customer builder: 99 marks an exception caught before start()
        // returned.
        int returnCode = 99;
        try {
            IPrinter printer = RalvelioSdk.getInstance().getIdal(context).getPrinter();
            final int currentStatus = printer.getStatus();
            // As in the customer builder, content is queued only when the printer reports status
            // 0.
            if (currentStatus == 0) {
                printer.init();
                printer.setGray(4);

                //region Header

                final Bitmap logo = loadLogoBitmap(context);
                printer.printBitmap(logo);

                printer.fontSet(EFontTypeAscii.FONT_16_24, EFontTypeExtCode.FONT_24_24);
                printer.invert(true);
                // The header label is the only text that sets the merchant copy apart from the
                // customer copy.
                printer.printStr(Utilities.STRINGS.center("VIA ESTABELECIMENTO", 32, ' ') + "\n", null);
                printer.printStr(Utilities.STRINGS.center("CANCELAMENTO", 32, ' ') + "\n", null);

                printer.invert(false);
                printer.fontSet(EFontTypeAscii.FONT_8_16, EFontTypeExtCode.FONT_16_16);

                if (reprint) {
                    printer.invert(true);
                    printer.printStr(Utilities.STRINGS.center("SEGUNDA-VIA", 48, ' ') + "\n", null);
                    printer.invert(false);
                }

                //endregion

                //region Ralvelio Receipt

                //region Date Time

                printer.printStr("\n" , null);
                printer.printStr(Utilities.STRINGS.center(DateUtilities.buildLiteralRepresentation(hostTimestamp), 48, ' ') + "\n", null);
                printer.printStr("------------------------------------------------\n", null);

                //endregion

                //region Merchant details

                printer.printStr(Utilities.STRINGS.center(RalvelioSdk.getInstance().getSession(context).getMerchantName().toUpperCase().trim(), 48, ' ') + "\n\n", null);
                printer.printStr(formatAddress(RalvelioSdk.getInstance().getSession(context)), null);
                printer.printStr(formatJustifiedCancelPair("TERMINAL:" + RalvelioSdk.getInstance().getSerialNumber(context), RalvelioSdk.getInstance().getSession(context).getCpfCnpj()), null);

                //endregion

                //region Title

                printer.printStr("\n" , null);
                // The merchant copy has one blank line before this divider, where the customer
                // copy has two.
                printer.printStr("------------------------------------------------", null);
                printer.printStr("\n" , null);
                printer.printStr(getCancellationTitle(paymentMethod), null);
                printer.printStr("\n", null);

                if (!Utilities.STRINGS.isNullOrEmpty(installmentText)) {
                    printer.printStr(installmentText, null);
                    printer.printStr("\n", null);
                }

                //endregion

                //region Phone number

                printer.printStr(Utilities.STRINGS.padRight(PhoneNumberHelper.formatRawPhoneNumber(cardNumber), ' ', 19), null);

                //endregion

                //region Amount

                final String formattedAmount = Utilities.STRINGS.padLeft("R$" + Currency.maskCurrency(new BigDecimal(amount).divide(new BigDecimal(100), 2, RoundingMode.HALF_EVEN).doubleValue(), Currency.BRAZILIAN_REAL), ' ', 19);
                // Same cents-to-currency conversion as the customer receipt. For example, 500
                // cents becomes 5.00 before masking, and the large font is used only for this
                // value.
                printer.fontSet(EFontTypeAscii.FONT_16_24, EFontTypeExtCode.FONT_24_24);
                printer.printStr(formattedAmount, null);
                printer.fontSet(EFontTypeAscii.FONT_8_16, EFontTypeExtCode.FONT_16_16);
                printer.printStr("\n", null);

                //endregion

                //region Digital account data

                printer.printStr("\n" , null);
                printer.printStr(Utilities.STRINGS.center("Transação autorizada com token", 48, ' '), null);

                //endregion

                //region Original sale data

                printer.printStr("\n" , null);
                printer.printStr("------------------------------------------------", null);
                printer.printStr("\n" , null);
                printer.printStr(Utilities.STRINGS.center("Dados da transação original:", 48, ' '), null);
                printer.printStr("\n" , null);
                // Host NSU zero-padded to width 10, the same as on the customer copy, so both
                // copies show the same identifier.
                printer.printStr("NSU Host:" + Utilities.STRINGS.padLeft(String.valueOf(nsuRalvelio), '0', 10), null);
                final String originalTransactionLine = formatSaleIdLine(nsuAcquirer, authorizationCode, "");
                printer.printStr("\n" , null);
                printer.printStr(originalTransactionLine, null);
                printer.printStr("\n" , null);
                printer.printStr(DateUtilities.buildLiteralRepresentation(originalSaleHostTimestamp), null);
                printer.printStr("\n\n" , null);

                //endregion

                //region Cancel data

                printer.printStr(Utilities.STRINGS.center("Dados cancelamento:", 48, ' ') , null);

                printer.printStr("\n" , null);
                // The cancellation identifiers here come from either the stored transaction or the
                // host response, depending on which public overload was called.
                final String cancelTransactionLine = formatCancelIdLine(nsuAcquirerCancellation, authorizationCodeCancellation, "");
                printer.printStr(cancelTransactionLine, null);

                //endregion

                //region Footer

                printer.printStr("\n" , null);
                printer.printStr("------------------------------------------------", null);

                printer.printStr("\n\n\n" , null);
                // The version footer is right-aligned in 48 columns, matching the customer copy.
                printer.printStr(Utilities.STRINGS.padLeft(RalvelioSdk.getInstance().getAppVersionNameReceipt(context), ' ', 48), null);

                //endregion

                //endregion

                // advance the paper to be possible cut the Receipt
                printer.step(150);

                // Nothing prints until start() runs, so any exception thrown before this point
                // leaves the queued content unprinted.
                returnCode = printer.start();
            }
            else {
                // A printer status other than 0 is returned directly, so callers can tell "not
                // ready" codes apart from the 99 exception code.
                returnCode = currentStatus;
            }
        } catch (PrinterDevException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Same return rules as the customer builder: start() result, non-zero status, or 99.
        return returnCode;
    }

    //endregion
}
