/*
 * Prints PIN-safe QR code sale receipts on a PAX terminal printer, with one path for the customer
 * copy and one for the merchant copy. Each public overload turns either a stored TransactionData
 * or a QR create request plus its inquiry response into flat fields. A private method per copy
 * then queues the logo, headers, merchant data, IDs, payment label and amount on the printer
 * before starting the job. The stored-transaction path adds a SEGUNDA-VIA banner and the
 * request/response path does not. Each method returns the printer's status or start code, or 99
 * when an exception stops printing.
 */
package br.com.ralvelio.a900.printer.pinsafe;

import android.content.Context;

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

public class PinsafeSalePrinterReceiptHelper extends BaseGeneralPrinterReceipt {

    // Imprime o comprovante da via cliente
    public static int printCustomerReceipt(Context context, TransactionData transactionData) {
        // getExtraData must not be null here. It is split on ';' and its second part is kept only
        // when there are exactly two parts. That part is passed in the nsuQrcode position, so it
        // prints on the NSU Qr Code line.
        String[] extraDataParts = transactionData.getExtraData().split(";");
        String application  = extraDataParts.length == 2 ? extraDataParts[1] : null;
        String brandName    = transactionData.getCardName();

        // For the RALVELIO brand, the card number is printed as a formatted phone number;
        // otherwise the card name is printed. applicationLabel is passed as null, and true adds
        // the SEGUNDA-VIA banner.
        return printCustomerReceipt(context,
                (transactionData.getBrand() == Brand.RALVELIO
                        ? PhoneNumberHelper.formatRawPhoneNumber(transactionData.getCardNumber())
                        : brandName),
                transactionData.getHostTimestamp(),
                transactionData.getNsuAcquirer(),
                transactionData.getAuthorizationCode(),
                String.valueOf(transactionData.getNsuRalvelio()),
                transactionData.getAmount(),
                null,
                transactionData.getPaymentMethod(),
                (short) transactionData.getTotalInstallments(),
                application,
                true);
    }

    /**
     * Builds the receipt for a QR code payment. Amount, method and installments come from the
     * request, while card, timestamp, NSUs and authorization code come from the inquiry response.
     * No second-via banner is printed.
     */
    public static int printCustomerReceipt(Context context, CreatePinsafeQrcodeRequestData request, InquiryPinsafeQrcodeResponseData response) {
        String maskedPan = response.getTruncatedCardNumber();

        // The truncated card number prints as it is, or phone-formatted when the brand is
        // RALVELIO.
        return printCustomerReceipt(context,
                (response.getBrand() == Brand.RALVELIO
                        ? PhoneNumberHelper.formatRawPhoneNumber(response.getTruncatedCardNumber())
                        : maskedPan),
                response.getTransactionTimestamp(),
                response.getNsuAcquirer(),
                response.getAuthorizationCode(),
                String.valueOf(response.getNsuRalvelio()),
                request.getAmount(),
                null,
                request.getPaymentMethod(),
                (short) request.getInstallmentsNumber(),
                response.getNsuQrcode(),
                false);
    }

    // Imprime o comprovante da via cliente
    private static int printCustomerReceipt(Context context,
                                            String maskedPan,
                                            long hostTimestamp,
                                            String authorizationNSU,
                                            String authorizationCode,
                                            String transactionNSU,
                                            long amount,
                                            String applicationLabel,
                                            PaymentMethod paymentMethod,
                                            short numberOfInstallments,
                                            String nsuQrcode,
                                            boolean isSecondVia) {
        // 99 is returned when an exception is caught before start() returns. A non-zero printer
        // status is returned unchanged and nothing is queued.
        int result = 99;
        try {
            IPrinter printer = RalvelioSdk.getInstance().getIdal(context).getPrinter();

            int status = printer.getStatus();
            if (status == 0) {
                // init starts a fresh job before gray level 4 and the logo are set. The header
                // uses the large font centered in 32 columns, and inversion is turned off right
                // after it so later lines print normally.
                printer.init();
                printer.setGray(4);
                printer.printBitmap(BaseGeneralPrinterReceipt.loadPrinterLogo(context));
                printer.fontSet(EFontTypeAscii.FONT_16_24, EFontTypeExtCode.FONT_24_24);
                printer.invert(true);
                printer.printStr(Utilities.STRINGS.center("VIA CLIENTE", 32, ' ') + "\n", null);
                printer.invert(false);
                // Switching back to the small font gives the 48-column width that the centering,
                // the dashed rules and formatJustifiedLine below rely on.
                printer.fontSet(EFontTypeAscii.FONT_8_16, EFontTypeExtCode.FONT_16_16);

                // The banner is centered in 48 columns because the small font is already active at
                // this point.
                if (isSecondVia) {
                    printer.invert(true);
                    printer.printStr(Utilities.STRINGS.center("SEGUNDA-VIA", 48, ' ') + "\n", null);
                    printer.invert(false);
                }

                printer.printStr("\n", null);
                printer.printStr(Utilities.STRINGS.center(DateUtilities.buildLiteralRepresentation(hostTimestamp), 48, ' ') + "\n", null);
                printer.printStr("------------------------------------------------" + "\n", null);
                printer.printStr(Utilities.STRINGS.center(RalvelioSdk.getInstance().getSession(context).getMerchantName().toUpperCase().trim(), 48, ' ') + "\n\n", null);
                printer.printStr(BaseGeneralPrinterReceipt.formatMerchantAddress(RalvelioSdk.getInstance().getSession(context)), null);
                printer.printStr(BaseGeneralPrinterReceipt.formatJustifiedLine("TERMINAL:" + RalvelioSdk.getInstance().getSerialNumber(context), RalvelioSdk.getInstance().getSession(context).getCpfCnpj()), null);
                printer.printStr("\n", null);

                printer.printStr("\n", null);
                // The acquirer NSU and authorization code go into the 14- and 6-wide sale line
                // with the fixed identifier QRC. The Ralvelio NSU is zero-padded to 10 on the NSU
                // Host line.
                String saleLine = buildSaleLine(authorizationNSU, authorizationCode, "QRC");
                printer.printStr("------------------------------------------------", null);
                printer.printStr(saleLine, null);
                printer.printStr("\n", null);
                printer.printStr("NSU Host:" + (Utilities.STRINGS.padLeft(transactionNSU, '0', 10)), null);
                printer.printStr("\n", null);
                printer.printStr("NSU Qr Code:" + (Utilities.STRINGS.padLeft(String.valueOf(nsuQrcode), '0', 10)), null);
                printer.printStr("\n", null);
                printer.printStr("------------------------------------------------", null);
                printer.printStr("\n", null);
                printer.printStr(BaseGeneralPrinterReceipt.getPaymentTypeLabel(paymentMethod, numberOfInstallments), null);
                printer.printStr("\n", null);

                // Both overloads pass null for applicationLabel, so from them this block prints
                // nothing.
                if (!Utilities.STRINGS.isNullOrEmpty(applicationLabel)) {
                    printer.printStr(applicationLabel, null);
                    printer.printStr("\n", null);
                }

                // The card text padded to 19 and the amount padded to 19 share one line. The
                // amount is printed in the large font.
                printer.printStr(Utilities.STRINGS.padRight(maskedPan, ' ', 19), null);

                // amount is in cents. Dividing by 100 at scale 2 is exact, so 12345 becomes 123.45
                // and the rounding mode never changes the value.
                BigDecimal scaled = new BigDecimal(amount).divide(new BigDecimal(100), 2, RoundingMode.HALF_EVEN);
                String amountStr = Utilities.STRINGS.padLeft("R$" + Currency.maskCurrency(scaled.doubleValue(), Currency.BRAZILIAN_REAL), ' ', 19);

                printer.fontSet(EFontTypeAscii.FONT_16_24, EFontTypeExtCode.FONT_24_24);
                printer.printStr(amountStr, null);
                // The small font is restored before the footer so the version line right-aligns
                // within 48 columns.
                printer.fontSet(EFontTypeAscii.FONT_8_16, EFontTypeExtCode.FONT_16_16);

                printer.printStr("\n", null);
                printer.printStr("\n", null);
                printer.printStr(Utilities.STRINGS.center("Transação autorizada pelo app do cliente", 48, ' '), null);
                printer.printStr("\n\n\n", null);

                printer.printStr(Utilities.STRINGS.padLeft(RalvelioSdk.getInstance().getAppVersionNameReceipt(context), ' ', 48), null);
                // The paper is advanced after the footer. Only start() actually prints the queued
                // content, and its return code becomes the result.
                printer.step(150);
                result = printer.start();
            } else
                result = status;
        } catch (PrinterDevException ex) {
            // Both catches only log the error. result then keeps 99, which is what the caller
            // receives.
            ex.printStackTrace();
        } catch (Throwable th) {
            th.printStackTrace();
        }

        return result;
    }

    // Imprime o comprovante da via estabelecimento
    public static int printMerchantReceipt(Context context, TransactionData transactionData) {
        // Uses the same extraction as the customer copy: the second ';' part is kept only when
        // there are exactly two parts, and it is passed in the nsuQrcode position.
        String[] extraDataParts = transactionData.getExtraData().split(";");
        String application  = extraDataParts.length == 2 ? extraDataParts[1] : null;
        String brandName    = transactionData.getCardName();

        // This private method takes amount before the NSUs, unlike the customer copy's argument
        // order, so the two calls cannot simply be swapped.
        return printMerchantReceipt(
                context,
                (transactionData.getBrand() == Brand.RALVELIO
                        ? PhoneNumberHelper.formatRawPhoneNumber(transactionData.getCardNumber())
                        : brandName),
                transactionData.getHostTimestamp(),
                transactionData.getAmount(),
                transactionData.getNsuAcquirer(),
                transactionData.getAuthorizationCode(),
                String.valueOf(transactionData.getNsuRalvelio()),
                null,
                transactionData.getPaymentMethod(),
                (short) transactionData.getTotalInstallments(),
                application,
                true);
    }

    /**
     * Uses the same field sources as the customer QR overload: request for amount, method and
     * installments, response for the rest, and no second-via banner.
     */
    public static int printMerchantReceipt(Context context, CreatePinsafeQrcodeRequestData request, InquiryPinsafeQrcodeResponseData response) {
        String maskedPan = response.getTruncatedCardNumber();

        return printMerchantReceipt(
                context,
                (response.getBrand() == Brand.RALVELIO
                        ? PhoneNumberHelper.formatRawPhoneNumber(response.getTruncatedCardNumber())
                        : maskedPan),
                response.getTransactionTimestamp(),
                request.getAmount(),
                response.getNsuAcquirer(),
                response.getAuthorizationCode(),
                String.valueOf(response.getNsuRalvelio()),
                null,
                request.getPaymentMethod(),
                (short) request.getInstallmentsNumber(),
                response.getNsuQrcode(),
                false);
    }

    // Imprime o comprovante da via estabelecimento
    private static int printMerchantReceipt(Context context,
                                            String maskedPan,
                                            long hostTimestamp,
                                            long amount,
                                            String authorizationNSU,
                                            String authorizationCode,
                                            String transactionNSU,
                                            String applicationLabel,
                                            PaymentMethod paymentMethod,
                                            short numberOfInstallments,
                                            String nsuQrcode,
                                            boolean isSecondVia) {
        // Follows the same result rules as the customer copy: 99 on exception, or the non-zero
        // printer status returned unchanged without printing.
        int result = 99;

        try {
            IPrinter printer = RalvelioSdk.getInstance().getIdal(context).getPrinter();

            int status = printer.getStatus();
            if (status == 0) {
                printer.init();
                printer.setGray(4);
                printer.printBitmap(BaseGeneralPrinterReceipt.loadPrinterLogo(context));
                printer.fontSet(EFontTypeAscii.FONT_16_24, EFontTypeExtCode.FONT_24_24);
                printer.invert(true);
                printer.printStr(Utilities.STRINGS.center("VIA ESTABELECIMENTO", 32, ' ') + "\n", null);
                printer.invert(false);
                printer.fontSet(EFontTypeAscii.FONT_8_16, EFontTypeExtCode.FONT_16_16);

                if (isSecondVia) {
                    printer.invert(true);
                    printer.printStr(Utilities.STRINGS.center("SEGUNDA-VIA", 48, ' ') + "\n", null);
                    printer.invert(false);
                }

                printer.printStr("\n", null);
                printer.printStr(Utilities.STRINGS.center(DateUtilities.buildLiteralRepresentation(hostTimestamp), 48, ' ') + "\n", null);
                printer.printStr("------------------------------------------------" + "\n", null);
                printer.printStr(Utilities.STRINGS.center(RalvelioSdk.getInstance().getSession(context).getMerchantName().toUpperCase().trim(), 48, ' ') + "\n\n", null);
                printer.printStr(BaseGeneralPrinterReceipt.formatMerchantAddress(RalvelioSdk.getInstance().getSession(context)), null);
                printer.printStr(BaseGeneralPrinterReceipt.formatJustifiedLine("TERMINAL:" + RalvelioSdk.getInstance().getSerialNumber(context), RalvelioSdk.getInstance().getSession(context).getCpfCnpj()), null);
                printer.printStr("\n", null);
                // The merchant copy prints payment type, card and amount before the sale IDs. The
                // customer copy does the reverse, printing the IDs first.
                printer.printStr("------------------------------------------------", null);
                printer.printStr("\n", null);
                printer.printStr(BaseGeneralPrinterReceipt.getPaymentTypeLabel(paymentMethod, numberOfInstallments), null);
                printer.printStr("\n", null);

                if (!Utilities.STRINGS.isNullOrEmpty(applicationLabel)) {
                    printer.printStr(applicationLabel, null);
                    printer.printStr("\n", null);
                }

                printer.printStr(Utilities.STRINGS.padRight(maskedPan, ' ', 19), null);

                BigDecimal scaled = new BigDecimal(amount).divide(new BigDecimal(100), 2, RoundingMode.HALF_EVEN);
                String amountStr = Utilities.STRINGS.padLeft("R$" + Currency.maskCurrency(scaled.doubleValue(), Currency.BRAZILIAN_REAL), ' ', 19);

                printer.fontSet(EFontTypeAscii.FONT_16_24, EFontTypeExtCode.FONT_24_24);
                printer.printStr(amountStr, null);
                printer.fontSet(EFontTypeAscii.FONT_8_16, EFontTypeExtCode.FONT_16_16);

                printer.printStr("\n", null);
                printer.printStr("\n", null);
                printer.printStr(Utilities.STRINGS.center("Transação autorizada pelo app do cliente", 48, ' '), null);
                printer.printStr("\n", null);

                // The ID block closes the merchant copy with the same 14/6/QRC layout and the
                // 10-wide zero-padded NSU lines used on the customer copy.
                String saleLine = buildSaleLine(authorizationNSU, authorizationCode, "QRC");
                printer.printStr("------------------------------------------------", null);
                printer.printStr(saleLine, null);
                printer.printStr("\n", null);
                printer.printStr("NSU Host:" + (Utilities.STRINGS.padLeft(String.valueOf(transactionNSU), '0', 10)), null);
                printer.printStr("\n", null);
                printer.printStr("NSU Qr Code:" + (Utilities.STRINGS.padLeft(String.valueOf(nsuQrcode), '0', 10)), null);

                // Three blank lines separate the IDs from the right-aligned version footer, which
                // still uses the small font.
                printer.printStr("\n\n\n", null);
                printer.printStr(Utilities.STRINGS.padLeft(RalvelioSdk.getInstance().getAppVersionNameReceipt(context), ' ', 48), null);
                printer.step(150);
                // The paper is fed before start() prints the job. start()'s code, or the earlier
                // non-zero status, is what callers receive.
                result = printer.start();
            } else
                result = status;
        } catch (PrinterDevException ex) {
            // Errors are logged only, so a failure here returns 99.
            ex.printStackTrace();
        } catch (Throwable th) {
            th.printStackTrace();
        }

        return result;
    }
}
