/*
 * Prints the customer and merchant copies of a card-sale cancellation receipt on the terminal
 * printer. Each public overload collects its fields in one of two ways and passes them to a
 * private worker that takes a flat parameter list. For a fresh receipt the fields come from the
 * card record, the original sale and the cancellation response. For a reprint they come from one
 * stored transaction record, and the receipt is marked as a second copy. The worker checks the
 * printer status, queues the logo, headers, merchant block, amounts, card and identification
 * lines, then feeds paper and starts the job, returning the printer's code or 99 when anything
 * throws.
 */
package br.com.ralvelio.a900.printer.general;

import android.content.Context;

import br.com.ralvelio.a900.enums.AcquirerLogicalIndex;
import br.com.ralvelio.a900.enums.CaptureType;
import br.com.ralvelio.a900.enums.PaymentMethod;
import br.com.ralvelio.a900.helpers.CardHelper;
import br.com.ralvelio.a900.root.RalvelioSdk;
import br.com.ralvelio.a900.util.Currency;
import br.com.ralvelio.a900.util.DateUtilities;
import br.com.ralvelio.a900.vo.CardData;
import br.com.ralvelio.a900.vo.TransactionData;
import br.com.ralvelio.a900.vo.response.CancelTransactionResponseData;

import com.pax.dal.IPrinter;
import com.pax.dal.entity.EFontTypeAscii;
import com.pax.dal.entity.EFontTypeExtCode;
import com.pax.dal.exceptions.PrinterDevException;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

import static br.com.ralvelio.a900.util.Utilities.STRINGS;

/**
 * Has only static methods and no fields, so each receipt call reads the session, the serial number
 * and the printer again from the SDK singleton instead of keeping state between calls.
 */
public class VoidCardSalePrinterReceiptHelper extends BaseGeneralPrinterReceipt {

    /**
     * Builds the customer copy; both public customer overloads end up here, so they share one
     * layout. Amounts are in cents and timestamps are longs handed to DateUtilities. It returns a
     * non-zero getStatus value unchanged without printing anything, the result of start() after a
     * full layout, or 99 when an exception is caught.
     */
    private static int printCustomerReceipt(
            final Context context,
            final long dateTimeCancel,
            final String NsuAcquirer,
            final String authorizationCode,
            final CaptureType captureType,
            final String NsuRalvelio,
            final PaymentMethod paymentMethod,
            final String brandName,
            final String maskedPan,
            final String cardName,
            final long amount,
            final long amountCancellation,
            final boolean pinCaptured,
            final String cardHash,
            final long dateTimeHost,
            final String NsuAquirerCancel,
            final String authorizationCodeCancel,
            final CaptureType captureTypeCancel,
            final int nsuHost,
            final boolean imprimirSegundaVia
    ) {
        // Everything from fetching the printer to start() is inside this try, so any failure
        // during layout becomes the 99 result instead of an exception for the caller.
        try {
            // The printer is looked up through the SDK's device abstraction on every call; no
            // printer reference is cached between receipts.
            final IPrinter printer = RalvelioSdk.getInstance().getIdal(context).getPrinter();
            int printStatus = printer.getStatus();
            // Only status 0 leads to printing. Any other status skips the whole layout and is
            // returned as the error code.
            if (printStatus == 0) {
                // init comes before setGray, fontSet and invert so that these settings and the
                // queued text belong to a fresh job.
                printer.init();
                printer.setGray(4);

                printer.printBitmap(loadLogoBitmap(context));

                // Header lines use the larger 16x24 font and are centered in 32 columns. Wherever
                // the smaller 8x16 font is active, the code centers or pads to 48 columns, so the
                // width must change together with the font.
                printer.fontSet(EFontTypeAscii.FONT_16_24, EFontTypeExtCode.FONT_24_24);
                // Inverted printing is switched on only for the two header lines and switched off
                // again before any other text.
                printer.invert(true);
                printer.printStr(STRINGS.center("VIA CLIENTE",32,' ')+ "\n", null);
                printer.printStr(STRINGS.center("CANCELAMENTO",32,' ')+ "\n",null);
                printer.invert(false);
                printer.fontSet(EFontTypeAscii.FONT_8_16, EFontTypeExtCode.FONT_16_16);

                // Only the reprint overload passes true. The banner is centered in 48 columns
                // because the small font was restored on the line above.
                if (imprimirSegundaVia) {
                    printer.invert(true);
                    printer.printStr(STRINGS.center("SEGUNDA-VIA", 48, ' ') + "\n", null);
                    printer.invert(false);
                }
                printer.printStr("\n", null);
                // The heading date is the cancellation time. The original sale time is printed
                // later, in the original-transaction block.
                printer.printStr(STRINGS.center(DateUtilities.buildLiteralRepresentation(dateTimeCancel), 48, ' ') + "\n", null);

                printer.printStr("------------------------------------------------\n", null);

                // The merchant name is uppercased and trimmed before centering, so stray
                // surrounding spaces do not shift it off center.
                printer.printStr(STRINGS.center(RalvelioSdk.getInstance().getSession(context).getMerchantName().toUpperCase().trim(), 48, ' ')+ "\n\n", null);
                printer.printStr(formatAddress(RalvelioSdk.getInstance().getSession(context)),null);

                // For the ADIQ acquirer, the acquirer merchant id and terminal id are joined with
                // a dash (merchant "123" and terminal "45" give "123-45") and printed as a pair
                // with the CPF/CNPJ, and the serial number follows on its own line. Other
                // acquirers print the serial number and the CPF/CNPJ together as a single pair.
                if (RalvelioSdk.getInstance().getSession(context).getAcquirerId() == AcquirerLogicalIndex.ADIQ.value) {
                    final String acquirerMerchantInfo = RalvelioSdk
                            .getInstance()
                            .getSession(context)
                            .getAcquirerMerchantId()
                            + "-"
                            + RalvelioSdk
                            .getInstance()
                            .getSession(context)
                            .getAcquirerTerminalId();

                    printer.printStr(
                            formatJustifiedCancelPair(acquirerMerchantInfo,
                                    RalvelioSdk
                                            .getInstance()
                                            .getSession(context)
                                            .getCpfCnpj()
                            ),
                            null
                    );

                    // This line ends without a newline; the newline printed right after the
                    // if/else closes it in both branches.
                    printer.printStr("TERMINAL:"+RalvelioSdk.getInstance().getSerialNumber(context),null);
                }else{
                    printer.printStr(
                            formatJustifiedCancelPair(
                                    "TERMINAL:"+RalvelioSdk.getInstance().getSerialNumber(context),
                                    RalvelioSdk
                                            .getInstance()
                                            .getSession(context)
                                            .getCpfCnpj()
                            ),
                            null
                    );
                }

                printer.printStr("\n",null);
                printer.printStr("------------------------------------------------",null);
                printer.printStr("\n",null);

                // The cancellation title depends on the payment method and comes from the base
                // class.
                printer.printStr(getCancellationTitle(paymentMethod),null);
                printer.printStr("\n",null);
                // Brand and masked PAN are joined with one space and passed to padRight with width
                // 19; for example, "VISA ****1234" is 13 characters long.
                printer.printStr(STRINGS.padRight(brandName + " " +maskedPan,' ',19),null);
                printer.printStr("\n",null);
                // The amount arrives in cents. Dividing by 100 at scale 2 gives reais: 12345
                // becomes 123.45. A whole number divided by 100 always fits exactly in two
                // decimals, so HALF_EVEN never changes the value. The result is converted to a
                // double for Currency.maskCurrency.
                double amountDouble = (new BigDecimal(amount)
                        .divide(new BigDecimal(100), 2, RoundingMode.HALF_EVEN)).doubleValue();

                // The original and cancelled amounts use the same Brazilian real format, and each
                // gets an "R$" prefix.
                DecimalFormat formato = Currency.BRAZILIAN_REAL;
                final String ValorOriginal = "R$" + Currency.maskCurrency(amountDouble,formato);
                final String ValorCancelamento = "R$" +Currency.maskCurrency((new BigDecimal(amountCancellation)
                        .divide(new BigDecimal(100), 2, RoundingMode.HALF_EVEN)).doubleValue(),formato);
                // Both amount strings are padded to 32 columns because they are printed in the
                // large font selected on the next line.
                final String ValorOriginalPadded = STRINGS.padLeft(ValorOriginal,' ',32);
                final String ValorCancelamentoPadded = STRINGS.padLeft(ValorCancelamento,' ',32);
                // Only the amount labels and values use the large font. The small font is restored
                // once they are printed, because every line after them relies on the 48-column
                // width.
                printer.fontSet(EFontTypeAscii.FONT_16_24, EFontTypeExtCode.FONT_24_24);
                printer.printStr(STRINGS.padLeft("VALOR ORIG.:",' ',32),null);
                printer.printStr("\n",null);
                printer.printStr(ValorOriginalPadded,null);
                printer.printStr("\n",null);
                printer.printStr(STRINGS.padLeft("VALOR CANCL.:",' ',32),null);
                printer.printStr("\n",null);
                printer.printStr(ValorCancelamentoPadded,null);
                printer.printStr("\n",null);
                printer.fontSet(EFontTypeAscii.FONT_8_16, EFontTypeExtCode.FONT_16_16);
                printer.printStr("\n",null);
                // A null holder name prints nothing, but the newline after it always prints, so
                // the following lines keep their position.
                if (cardName != null) {
                    printer.printStr(cardName,null);
                }
                printer.printStr("\n",null);

                // The extra-data string is printed, with its own newline, only when it is neither
                // null nor empty.
                if (!STRINGS.isNullOrEmpty(cardHash)) {
                    printer.printStr(cardHash,null);
                    printer.printStr("\n",null);
                }

                // The customer copy shows only the PIN message. It never has a signature line,
                // unlike the merchant copy.
                if (pinCaptured) {
                    printer.printStr("\n",null);
                    printer.printStr(STRINGS.center("Transação autorizada com senha",48,' '),null);
                }

                printer.printStr("\n",null);
                printer.printStr("------------------------------------------------",null);
                printer.printStr("\n",null);

                printer.printStr("Dados da transação original:",null);
                printer.printStr("\n",null);

                // The NSU arrives as a String, and String.valueOf keeps it as it is (a null
                // becomes "null"). It and the terminal number are passed to padLeft with '0', at
                // widths 10 and 6.
                printer.printStr("NSU Host:"+STRINGS.padLeft(String.valueOf(NsuRalvelio), '0', 10),null);
                printer.printStr("\n",null);
                printer.printStr("DOC.:"+STRINGS.padLeft(String.valueOf(nsuHost), '0', 6),null);
                printer.printStr("\n",null);
                // The sale line combines the acquirer NSU, the authorization code and the code for
                // the sale's capture type, using the base-class formatters.
                printer.printStr(
                        formatSaleIdLine(NsuAcquirer, authorizationCode, getCaptureTypeCode(captureType)),
                        null
                );
                printer.printStr("\n",null);

                // This timestamp is the host time of the original sale, not the cancellation time
                // shown in the heading.
                printer.printStr(DateUtilities.buildLiteralRepresentation(dateTimeHost),null);

                printer.printStr("\n\n",null);
                printer.printStr("Dados cancelamento:",null);

                printer.printStr("\n",null);
                // The cancellation line uses the cancellation NSU and authorization code and the
                // code for captureTypeCancel.
                printer.printStr(
                        formatCancelIdLine(NsuAquirerCancel, authorizationCodeCancel, getCaptureTypeCode(captureTypeCancel)),
                        null
                );

                printer.printStr("\n",null);
                printer.printStr("------------------------------------------------",null);

                printer.printStr("\n\n\n",null);
                // The app version string is padded to the full 48 columns of the small font at the
                // foot of the receipt.
                printer.printStr(STRINGS.padLeft(RalvelioSdk.getInstance().getAppVersionNameReceipt(context),' ',48),null);

                // Feeds 150 units of paper after the last line. start() then prints the queued
                // job, and its return value replaces the earlier status as the method result.
                printer.step(150);
                printStatus = printer.start();
            }

            return printStatus;
        } catch(final PrinterDevException e) {
            e.printStackTrace();
        } catch(final Throwable t) {
            t.printStackTrace();
        }

        // Reached only after a PrinterDevException or any other Throwable has been caught and its
        // stack trace printed. Every caught failure maps to 99.
        return 99;
    }

    /**
     * Imprime recibo de cancelamento para o cliente (via cliente).
     *
     * @param context Instância da aplicação.
     * @param cardData Objeto de dados do cartão.
     * @param originalTransactionData Objeto de dados da transação original.
     * @param cancelTransactionResponseData Objeto de dados do cancelamento da transação.
     *
     * @return 0 em caso de sucesso da impressão. CÓDIGO DE ERRO caso contrário.
     */
    public static int printCustomerReceipt(
            final Context context,
            final CardData cardData,
            final TransactionData originalTransactionData,
            final CancelTransactionResponseData cancelTransactionResponseData
    ) {
        // Fresh customer copy. The cancellation time, amount, NSU and authorization code come from
        // the response; the masked PAN and holder name come from cardData; everything else comes
        // from the original sale. The sale's capture type is passed both for the sale and for the
        // cancellation, and false leaves out the second-copy banner.
        return printCustomerReceipt(
                context,
                cancelTransactionResponseData.getTransactionTimestampCancellation(),
                originalTransactionData.getNsuAcquirer(),
                originalTransactionData.getAuthorizationCode(),
                originalTransactionData.getCaptureType(),
                String.valueOf(originalTransactionData.getNsuRalvelio()),
                originalTransactionData.getPaymentMethod(),
                CardHelper.getBrandName(originalTransactionData.getBrand()),
                cardData.getMaskedPan(),
                cardData.getCardHolderName(),
                originalTransactionData.getOriginalAmount(),
                cancelTransactionResponseData.getAmount(),
                originalTransactionData.isPinCaptured(),
                originalTransactionData.getExtraData(),
                originalTransactionData.getHostTimestamp(),
                cancelTransactionResponseData.getNsuAcquirerCancellation(),
                cancelTransactionResponseData.getAuthorizationCodeCancellation(),
                originalTransactionData.getCaptureType(),
                originalTransactionData.getNsuTerminal(),
                false
        );
    }

    /**
     * Imprime a segunda via do recibo de cancelamento para o cliente (via cliente).
     *
     * @param context Instância da aplicação.
     * @param data Objeto de dados da transação original.
     *
     * @return 0 em caso de sucesso da impressão. CÓDIGO DE ERRO caso contrário.
     */
    public static int printCustomerReceipt(final Context context, final TransactionData data) {
        // Reprint. Every field comes from one stored record, and the masked PAN is built from the
        // last four characters of the card number: "5555444433331234" gives "****1234". The card
        // number must have at least four characters or substring throws. That happens before the
        // worker's try block, so the exception reaches the caller instead of becoming 99. Passing
        // true prints the SEGUNDA-VIA banner.
        return printCustomerReceipt(
                context,
                data.getHostTimestampCancellation(),
                data.getNsuAcquirer(),
                data.getAuthorizationCode(),
                data.getCaptureType(),
                String.valueOf(data.getNsuRalvelio()),
                data.getPaymentMethod(),
                CardHelper.getBrandName(data.getBrand()),
                "****" + data.getCardNumber().substring(data.getCardNumber().length() - 4, data.getCardNumber().length()),
                data.getCardName(),
                data.getOriginalAmount(),
                data.getAmount(),
                data.isPinCaptured(),
                data.getExtraData(),
                data.getHostTimestamp(),
                data.getNsuAcquirerCancellation(),
                data.getAuthorizationCodeCancellation(),
                data.getCaptureType(),
                data.getNsuTerminal(),
                true
        );
    }

    /**
     * Builds the merchant copy. Its layout matches the customer copy, plus a signature line and,
     * for chip captures, AID/ARQC and application label lines. The nsu parameter is the acquirer
     * NSU of the original sale. The return codes follow the same rules: the non-zero status, the
     * result of start(), or 99.
     */
    private static int printMerchantReceipt(
            final Context context,
            final long dateTimeCancel,
            final PaymentMethod paymentMethod,
            final String brandName,
            final String maskedPan,
            final String cardName,
            final long amount,
            final long amountCancellation,
            final boolean pinCaptured,
            final boolean hasSignature,
            final String nsu,
            final String authorizationCode,
            final CaptureType captureType,
            final String aid,
            final String arqc,
            final String applicationLabel,
            final String nsuRalvelio,
            final String cardHash,
            final long dateTimeHost,
            final String NsuAquirerCancel,
            final String authorizationCodeCancel,
            final CaptureType captureTypeCancel,
            final int nsuHost,
            final boolean imprimirSegundaVia
    ) {
        try {
            // As in the customer copy, the printer is fetched fresh on each call and the whole
            // layout runs inside the try.
            final IPrinter printer = RalvelioSdk.getInstance().getIdal(context).getPrinter();
            int printStatus = printer.getStatus();
            // The status gate works as in the customer copy: any non-zero status is returned
            // without printing.
            if (printStatus == 0) {
                printer.init();
                printer.setGray(4);

                printer.printBitmap(loadLogoBitmap(context));

                // The same font pairing holds here: 32-column centering under the large font for
                // the header, 48 columns once the small font is back.
                printer.fontSet(EFontTypeAscii.FONT_16_24, EFontTypeExtCode.FONT_24_24);
                printer.invert(true);
                printer.printStr(STRINGS.center("VIA ESTABELECIMENTO",32,' ')+ "\n",null);
                printer.printStr(STRINGS.center("CANCELAMENTO",32,' ')+ "\n",null);
                printer.invert(false);
                printer.fontSet(EFontTypeAscii.FONT_8_16, EFontTypeExtCode.FONT_16_16);

                if (imprimirSegundaVia) {
                    printer.invert(true);
                    printer.printStr(STRINGS.center("SEGUNDA-VIA", 48, ' ') + "\n", null);
                    printer.invert(false);
                }

                printer.printStr("\n",null);
                printer.printStr(STRINGS.center(DateUtilities.buildLiteralRepresentation(dateTimeCancel),48,' ')+ "\n",null);

                printer.printStr("------------------------------------------------\n",null);

                printer.printStr(STRINGS.center(RalvelioSdk.getInstance().getSession(context).getMerchantName().toUpperCase().trim(), 48, ' ')+ "\n\n", null);
                printer.printStr(formatAddress(RalvelioSdk.getInstance().getSession(context)),null);

                // The same acquirer-dependent merchant block as the customer copy. Only ADIQ gets
                // the merchant-terminal pair and a separate serial-number line.
                if (RalvelioSdk.getInstance().getSession(context).getAcquirerId() == AcquirerLogicalIndex.ADIQ.value) {
                    final String acquirerMerchantInfo = RalvelioSdk
                            .getInstance()
                            .getSession(context)
                            .getAcquirerMerchantId()
                            + "-"
                            + RalvelioSdk
                            .getInstance()
                            .getSession(context)
                            .getAcquirerTerminalId();

                    printer.printStr(
                            formatJustifiedCancelPair(acquirerMerchantInfo,
                                    RalvelioSdk
                                            .getInstance()
                                            .getSession(context)
                                            .getCpfCnpj()
                            ),
                            null
                    );

                    printer.printStr("TERMINAL:"+RalvelioSdk.getInstance().getSerialNumber(context),null);
                }else{
                    printer.printStr(
                            formatJustifiedCancelPair(
                                    "TERMINAL:"+RalvelioSdk.getInstance().getSerialNumber(context),
                                    RalvelioSdk
                                            .getInstance()
                                            .getSession(context)
                                            .getCpfCnpj()
                            ),
                            null
                    );
                }

                printer.printStr("\n",null);
                printer.printStr("------------------------------------------------",null);
                printer.printStr("\n",null);

                printer.printStr(getCancellationTitle(paymentMethod),null);
                printer.printStr("\n",null);
                printer.printStr(STRINGS.padRight(brandName + " " +maskedPan,' ',19),null);
                printer.printStr("\n",null);

                // The cents-to-reais conversion is the same as in the customer copy: 500 becomes
                // 5.00, exactly, before formatting.
                double amountDouble = (new BigDecimal(amount)
                        .divide(new BigDecimal(100), 2, RoundingMode.HALF_EVEN)).doubleValue();

                DecimalFormat formato = Currency.BRAZILIAN_REAL;
                final String ValorOriginal = "R$" + Currency.maskCurrency(amountDouble,formato);
                final String ValorCancelamento = "R$" + Currency.maskCurrency( (new BigDecimal(amountCancellation)
                        .divide(new BigDecimal(100), 2, RoundingMode.HALF_EVEN)).doubleValue(),formato);
                final String ValorOriginalPadded = STRINGS.padLeft(ValorOriginal,' ',32);
                final String ValorCancelamentoPadded = STRINGS.padLeft(ValorCancelamento,' ',32);
                printer.fontSet(EFontTypeAscii.FONT_16_24, EFontTypeExtCode.FONT_24_24);
                printer.printStr(STRINGS.padLeft("VALOR ORIG.:",' ',32),null);
                printer.printStr("\n",null);
                printer.printStr(ValorOriginalPadded,null);
                printer.printStr("\n",null);
                printer.printStr(STRINGS.padLeft("VALOR CANCL.:",' ',32),null);
                printer.printStr("\n",null);
                printer.printStr(ValorCancelamentoPadded,null);
                printer.printStr("\n",null);
                printer.fontSet(EFontTypeAscii.FONT_8_16, EFontTypeExtCode.FONT_16_16);
                printer.printStr("\n",null);

                // The holder name is optional, but its newline always prints.
                if (cardName != null) {
                    printer.printStr(cardName,null);
                }
                printer.printStr("\n",null);

                if (!STRINGS.isNullOrEmpty(cardHash)) {
                    printer.printStr(cardHash,null);
                    printer.printStr("\n",null);
                }

                // A signature transaction gets three blank lines, a centered rule and a caption
                // for the holder to sign over. The PIN message is printed only when there is no
                // signature, so a record flagged for both shows just the signature line.
                if (hasSignature) {
                    printer.printStr("\n\n\n",null);
                    printer.printStr(STRINGS.center("---------------------------------------",48,' '),null);
                    printer.printStr("\n",null);
                    printer.printStr(STRINGS.center("Nome do portador do cartão",48,' '),null);
                } else if (pinCaptured) {
                    printer.printStr("\n",null);
                    printer.printStr(STRINGS.center("Transação autorizada com senha",48,' '),null);
                }

                printer.printStr("\n",null);
                printer.printStr("------------------------------------------------",null);
                printer.printStr("\n",null);

                printer.printStr("Dados da transação original:",null);
                printer.printStr("\n",null);

                // The same identification block as the customer copy, built from the sale's NSU
                // values and its host timestamp.
                printer.printStr("NSU Host:"+STRINGS.padLeft(String.valueOf(nsuRalvelio), '0', 10),null);
                printer.printStr("\n",null);
                printer.printStr("DOC.:"+STRINGS.padLeft(String.valueOf(nsuHost), '0', 6),null);
                printer.printStr("\n",null);
                printer.printStr(
                        formatSaleIdLine(nsu, authorizationCode, getCaptureTypeCode(captureType)),
                        null
                );
                printer.printStr("\n",null);
                printer.printStr(DateUtilities.buildLiteralRepresentation(dateTimeHost),null);

                printer.printStr("\n\n",null);
                printer.printStr("Dados cancelamento:",null);

                printer.printStr("\n",null);
                printer.printStr(
                        formatCancelIdLine(NsuAquirerCancel, authorizationCodeCancel, getCaptureTypeCode(captureTypeCancel)),
                        null
                );

                printer.printStr("\n",null);
                printer.printStr("------------------------------------------------",null);
                // Chip data is printed only for the contact chip, contactless chip and
                // chip-after-contactless-read-error capture types. Every other capture type ends
                // the block at the rule above.
                if(captureType == CaptureType.EMV_CHIP
                        || captureType == CaptureType.CONTACTLESS_EMV_CHIP
                        || captureType == CaptureType.EMV_CHIP_CONTACTLESS_READING_ERROR) {
                    printer.printStr("\n",null);
                    // AID and ARQC share one line, formatted by the base-class pair formatter.
                    printer.printStr(
                            formatJustifiedPair(aid, arqc),
                            null
                    );
                    // The application label is optional; when it is null, both its newline and its
                    // text are skipped.
                    if(applicationLabel != null) {
                        printer.printStr("\n",null);
                        printer.printStr(applicationLabel, null);
                    }
                }

                printer.printStr("\n\n\n",null);
                printer.printStr(STRINGS.padLeft(RalvelioSdk.getInstance().getAppVersionNameReceipt(context), ' ', 48),null);

                // As in the customer copy, the paper feed comes before start(), and the value from
                // start() becomes the result.
                printer.step(150);
                printStatus = printer.start();
            }

            return printStatus;
        } catch(final PrinterDevException e) {
            e.printStackTrace();
        } catch(final Throwable t) {
            t.printStackTrace();
        }

        // Every caught exception ends here with the generic code 99.
        return 99;
    }

    /**
     * Imprime recibo de cancelamento para o estabelecimento (via estabelecimento).
     *
     * @param context Instância da aplicação.
     * @param cardData Objeto de dados do cartão.
     * @param originalTransactionData Objeto de dados da transação original.
     * @param cancelTransactionResponseData Objeto de dados do cancelamento da transação.
     *
     * @return 0 em caso de sucesso da impressão. CÓDIGO DE ERRO caso contrário.
     */
    public static int printMerchantReceipt(
            final Context context,
            final CardData cardData,
            final TransactionData originalTransactionData,
            final CancelTransactionResponseData cancelTransactionResponseData
    ) {
        // Fresh merchant copy. Unlike the customer copy, the card name comes from the original
        // transaction rather than from cardData. The signature flag, AID, ARQC and application
        // name also come from the original sale, and false leaves out the second-copy banner.
        return printMerchantReceipt(
                context,
                cancelTransactionResponseData.getTransactionTimestampCancellation(),
                originalTransactionData.getPaymentMethod(),
                CardHelper.getBrandName(originalTransactionData.getBrand()),
                cardData.getMaskedPan(),
                originalTransactionData.getCardName(),
                originalTransactionData.getOriginalAmount(),
                cancelTransactionResponseData.getAmount(),
                originalTransactionData.isPinCaptured(),
                originalTransactionData.isTransactionWithSignature(),
                originalTransactionData.getNsuAcquirer(),
                originalTransactionData.getAuthorizationCode(),
                originalTransactionData.getCaptureType(),
                originalTransactionData.getAid(),
                originalTransactionData.getArqc(),
                originalTransactionData.getApplicationName(),
                String.valueOf(originalTransactionData.getNsuRalvelio()),
                originalTransactionData.getExtraData(),
                originalTransactionData.getHostTimestamp(),
                cancelTransactionResponseData.getNsuAcquirerCancellation(),
                cancelTransactionResponseData.getAuthorizationCodeCancellation(),
                originalTransactionData.getCaptureType(),
                originalTransactionData.getNsuTerminal(),
                false
        );
    }

    /**
     * Imprime a segunda via do recibo de cancelamento para o estabelecimento (via estabelecimento).
     *
     * @param context Instância da aplicação.
     * @param data Objeto de dados da transação original.
     *
     * @return 0 em caso de sucesso da impressão. CÓDIGO DE ERRO caso contrário.
     */
    public static int printMerchantReceipt(final Context context, final TransactionData data) {
        // Reprint of the merchant copy. It builds the masked PAN the same way as the customer
        // reprint, so the card number must again have at least four characters, and a shorter one
        // throws outside the worker's try. Passing true prints the SEGUNDA-VIA banner.
        return printMerchantReceipt(
                context,
                data.getHostTimestampCancellation(),
                data.getPaymentMethod(),
                CardHelper.getBrandName(data.getBrand()),
                "****" + data.getCardNumber().substring(data.getCardNumber().length() - 4, data.getCardNumber().length()),
                data.getCardName(),
                data.getOriginalAmount(),
                data.getAmount(),
                data.isPinCaptured(),
                data.isTransactionWithSignature(),
                data.getNsuAcquirer(),
                data.getAuthorizationCode(),
                data.getCaptureType(),
                data.getAid(),
                data.getArqc(),
                data.getApplicationName(),
                String.valueOf(data.getNsuRalvelio()),
                data.getExtraData(),
                data.getHostTimestamp(),
                data.getNsuAcquirerCancellation(),
                data.getAuthorizationCodeCancellation(),
                data.getCaptureType(),
                data.getNsuTerminal(),
                true
        );
    }
}
