/*
 * Prints the customer and merchant copies of a receipt for a transaction identified by a mobile
 * number, on the device printer obtained through RalvelioSdk. Each copy has two public entry
 * points. One takes stored TransactionData and marks the slip as a second copy; the other takes
 * the live request and authorization response and does not. Both feed a private method that checks
 * printer status, queues the logo, headers, merchant data, identifiers, payment title and amount,
 * starts the job, and returns an int: the non-zero printer status, the result of start(), or 99
 * when an exception is thrown first.
 */
package br.com.ralvelio.a900.printer.general;

import android.content.Context;

import br.com.ralvelio.a900.enums.PaymentMethod;
import br.com.ralvelio.a900.helpers.PhoneNumberHelper;
import br.com.ralvelio.a900.root.RalvelioSdk;
import br.com.ralvelio.a900.util.Currency;
import br.com.ralvelio.a900.util.DateUtilities;
import br.com.ralvelio.a900.util.Utilities;
import br.com.ralvelio.a900.vo.TransactionData;
import br.com.ralvelio.a900.vo.request.SendMobileNumberTransactionRequestData;
import br.com.ralvelio.a900.vo.response.SendTransactionResponseData;

import com.pax.dal.IPrinter;
import com.pax.dal.entity.EFontTypeAscii;
import com.pax.dal.entity.EFontTypeExtCode;
import com.pax.dal.exceptions.PrinterDevException;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Contem métodos para impressão de cupons de transações com conta digital.
 *
 */
public class DigitalAccountPrinterReceiptHelper extends BaseGeneralPrinterReceipt
{
    // BUSINESS
    public static int printCustomerReceipt(Context context, TransactionData transactionData)
    {
        // Reprint path: the stored card number field is formatted as a phone number, and extra
        // data feeds the optional counter line. Passing true adds the SEGUNDA-VIA banner.
        return printCustomerReceipt(
                context,
                PhoneNumberHelper.formatRawPhoneNumber(transactionData.getCardNumber()),
                transactionData.getHostTimestamp(),
                transactionData.getNsuAcquirer(),
                transactionData.getAuthorizationCode(),
                String.valueOf(transactionData.getNsuRalvelio()),
                transactionData.getAmount(),
                transactionData.getExtraData(),
                transactionData.getPaymentMethod(),
                true);
    }

    public static int printCustomerReceipt(
            Context context,
            SendMobileNumberTransactionRequestData transactionRequestData,
            SendTransactionResponseData authorizationResponseData)
    {
        // Live path: the phone number, amount and payment method come from the request, while the
        // identifiers and extra data come from the authorization response. Passing false leaves
        // out the SEGUNDA-VIA banner.
        return printCustomerReceipt(
                context,
                PhoneNumberHelper.formatRawPhoneNumber(transactionRequestData.getMobileNumber()),
                authorizationResponseData.getHostTimestamp(),
                authorizationResponseData.getNsuAcquirer(),
                authorizationResponseData.getAuthorizationCode(),
                String.valueOf(authorizationResponseData.getNsuRalvelio()),
                transactionRequestData.getAmount(),
                authorizationResponseData.getExtraData(),
                transactionRequestData.getPaymentMethod(),
                false);
    }

    /**
     * Arguments are positional, so callers must keep this order, which differs from the merchant
     * variant, where totalAmount comes before nsuAcquirer. Both overloads pass the authorization
     * code as saleId.
     */
    private static int printCustomerReceipt(
            Context context,
            String mobileNumber,
            long transactionDate,
            String nsuAcquirer,
            String saleId,
            String nsuRalvelio,
            long totalAmount,
            String transactionCounter,
            PaymentMethod paymentMethod,
            boolean hasDuplicate)
    {
        // 99 is the result whenever an exception escapes before start() returns, because neither
        // catch block assigns ret.
        int ret = 99;

        try
        {
            IPrinter printer = RalvelioSdk.getInstance().getIdal(context).getPrinter();
            int status = printer.getStatus();

            // Only status 0 leads to printing. Any other value is returned unchanged, so the
            // caller receives the printer's own code.
            if (status == 0)
            {
                // init() runs before setGray and any content, so the job is built on a freshly
                // initialised printer.
                printer.init();
                printer.setGray(4);

                printer.printBitmap(loadLogoBitmap(context));


                // The banner uses the large font, so it is centered to 32 columns instead of the
                // 48 used with the small font below.
                printer.fontSet(EFontTypeAscii.FONT_16_24, EFontTypeExtCode.FONT_24_24);
                // Inversion is switched off right after the banner; leaving it on would reverse
                // every following line.
                printer.invert(true);
                printer.printStr(Utilities.STRINGS.center("VIA CLIENTE",32, ' ') + "\n", null);
                printer.invert(false);
                printer.fontSet(EFontTypeAscii.FONT_8_16, EFontTypeExtCode.FONT_16_16);

                // Only the TransactionData overload passes true here, so only reprints carry this
                // banner.
                if(hasDuplicate)
                {
                    printer.invert(true);
                    printer.printStr(Utilities.STRINGS.center("SEGUNDA-VIA",48,' ') + "\n",null);
                    printer.invert(false);
                }

                printer.printStr("\n", null);
                printer.printStr(Utilities.STRINGS.center(DateUtilities.buildLiteralRepresentation(transactionDate), 48, ' ') + "\n", null);
                printer.printStr("------------------------------------------------\n", null);
                // The merchant name comes from the session, which is fetched again for each use;
                // it is uppercased and trimmed before centering.
                printer.printStr(Utilities.STRINGS.center(RalvelioSdk.getInstance().getSession(context).getMerchantName().toUpperCase().trim(), 48, ' ') + "\n\n", null);
                printer.printStr(formatAddress(RalvelioSdk.getInstance().getSession(context)), null);
                // formatJustifiedCancelPair, formatAddress, formatSaleIdLine and getPaymentTitle
                // are inherited, since no static imports are present. This call combines the
                // terminal serial number with the session's CPF/CNPJ.
                printer.printStr(formatJustifiedCancelPair("TERMINAL:" + RalvelioSdk.getInstance().getSerialNumber(context), RalvelioSdk.getInstance().getSession(context).getCpfCnpj()), null);
                printer.printStr("\n", null);
                printer.printStr("\n", null);
                // The customer copy prints the acquirer NSU, authorization code and host NSU
                // before the payment block; the merchant copy prints them after the token line.
                String formattedSaleIds = formatSaleIdLine(nsuAcquirer, saleId, "");
                printer.printStr("------------------------------------------------", null);
                printer.printStr(formattedSaleIds, null);
                printer.printStr("\n", null);
                // The host NSU passes through padLeft with '0' and length 10 before the label is
                // added.
                printer.printStr("NSU Host:" + Utilities.STRINGS.padLeft(nsuRalvelio, '0', 10), null);
                printer.printStr("\n", null);
                printer.printStr("------------------------------------------------", null);
                printer.printStr("\n", null);
                String paymentTitle = getPaymentTitle(paymentMethod, (short)1);
                printer.printStr(paymentTitle, null);
                printer.printStr("\n", null);

                // Extra data is optional: when it is null or empty, both the line and its newline
                // are skipped, so no blank gap appears.
                if (!Utilities.STRINGS.isNullOrEmpty(transactionCounter))
                {
                    printer.printStr(transactionCounter, null);
                    printer.printStr("\n", null);
                }

                // No newline follows the phone number, so the amount printed next shares its line.
                // The phone is padded right to 19 in the small font, then the amount is padded
                // left to 19 in the large font.
                printer.printStr(Utilities.STRINGS.padRight(mobileNumber, ' ', 19), null);

                // The amount is in cents: 1234 divided by 100 at scale 2 gives 12.34. A whole
                // number divided by 100 at two decimals is always exact, so HALF_EVEN never
                // actually rounds before doubleValue and maskCurrency.
                String totalStr = "R$" + Currency.maskCurrency(
                        new BigDecimal(totalAmount).divide(
                                new BigDecimal(100), 2, RoundingMode.HALF_EVEN).doubleValue(),
                        Currency.BRAZILIAN_REAL);
                totalStr = Utilities.STRINGS.padLeft(totalStr, ' ', 19);
                // The large font is set only for the amount and restored right after, so the
                // following text prints small.
                printer.fontSet(EFontTypeAscii.FONT_16_24, EFontTypeExtCode.FONT_24_24);
                printer.printStr(totalStr, null);
                printer.fontSet(EFontTypeAscii.FONT_8_16, EFontTypeExtCode.FONT_16_16);

                printer.printStr("\n", null);
                printer.printStr("\n", null);
                printer.printStr(Utilities.STRINGS.center("Transação autorizada com token", 48, ' '), null);

                printer.printStr("\n\n\n", null);

                // The app version is padded left to 48 at the foot of the slip.
                String versionName = RalvelioSdk.getInstance().getAppVersionNameReceipt(context);

                printer.printStr(Utilities.STRINGS.padLeft(versionName, ' ', 48), null);

                // step(150) feeds paper after the content, then start() runs the queued job and
                // its return value becomes the result.
                printer.step(150);
                ret = printer.start();
            }
            else
            {
                ret = status;
            }
        }
        catch (PrinterDevException e)
        {
            e.printStackTrace();
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }

        // return
        return ret;
    }

    public static int printMerchantReceipt(Context context, TransactionData transactionData)
    {
        // Same field mapping as the customer reprint overload, but the arguments follow the
        // merchant method's order, with the amount third.
        return printMerchantReceipt(
                context,
                PhoneNumberHelper.formatRawPhoneNumber(transactionData.getCardNumber()),
                transactionData.getHostTimestamp(),
                transactionData.getAmount(),
                transactionData.getNsuAcquirer(),
                transactionData.getAuthorizationCode(),
                String.valueOf(transactionData.getNsuRalvelio()),
                transactionData.getExtraData(),
                transactionData.getPaymentMethod(),
                true);
    }

    public static int printMerchantReceipt(
            Context context,
            SendMobileNumberTransactionRequestData transactionRequestData,
            SendTransactionResponseData authorizationResponseData)
    {
        // Live merchant path: same sources as the customer live overload, without the SEGUNDA-VIA
        // banner.
        return printMerchantReceipt(
                context,
                PhoneNumberHelper.formatRawPhoneNumber(transactionRequestData.getMobileNumber()),
                authorizationResponseData.getHostTimestamp(),
                transactionRequestData.getAmount(),
                authorizationResponseData.getNsuAcquirer(),
                authorizationResponseData.getAuthorizationCode(),
                String.valueOf(authorizationResponseData.getNsuRalvelio()),
                authorizationResponseData.getExtraData(),
                transactionRequestData.getPaymentMethod(),
                false);
    }

    /**
     * The merchant copy follows the customer layout rules, but its heading reads VIA
     * ESTABELECIMENTO, and the NSU and authorization block is printed last, after the token line.
     */
    private static int printMerchantReceipt(
            Context context,
            String mobileNumber,
            long transactionDate,
            long totalAmount,
            String nsuAcquirer,
            String saleId,
            String nsuRalvelio,
            String transactionCounter,
            PaymentMethod paymentMethod,
            boolean hasDuplicate)
    {
        // As on the customer copy, 99 survives only when an exception interrupts the job before
        // start() returns.
        int ret = 99;

        try
        {
            IPrinter printer = RalvelioSdk.getInstance().getIdal(context).getPrinter();
            int status = printer.getStatus();

            // A non-zero status skips all printing and is returned to the caller as is.
            if (status == 0)
            {
                printer.init();
                printer.setGray(4);

                printer.printBitmap(loadLogoBitmap(context));

                printer.fontSet(EFontTypeAscii.FONT_16_24, EFontTypeExtCode.FONT_24_24);
                printer.invert(true);
                // Centered to 32 columns because the large font is active; the small font restored
                // next uses 48.
                printer.printStr(Utilities.STRINGS.center("VIA ESTABELECIMENTO",32, ' ') + "\n", null);
                printer.invert(false);
                printer.fontSet(EFontTypeAscii.FONT_8_16,EFontTypeExtCode.FONT_16_16);

                if(hasDuplicate)
                {
                    printer.invert(true);
                    printer.printStr(Utilities.STRINGS.center("SEGUNDA-VIA",48,' ') + "\n",null);
                    printer.invert(false);
                }

                printer.printStr("\n", null);
                printer.printStr(Utilities.STRINGS.center(DateUtilities.buildLiteralRepresentation(transactionDate), 48, ' ') + "\n", null);
                printer.printStr("------------------------------------------------\n", null);
                printer.printStr(Utilities.STRINGS.center(RalvelioSdk.getInstance().getSession(context).getMerchantName().toUpperCase().trim(), 48, ' ') + "\n\n", null);
                printer.printStr(formatAddress(RalvelioSdk.getInstance().getSession(context)), null);
                printer.printStr(formatJustifiedCancelPair("TERMINAL:" + RalvelioSdk.getInstance().getSerialNumber(context), RalvelioSdk.getInstance().getSession(context).getCpfCnpj()), null);
                printer.printStr("\n", null);
                printer.printStr("------------------------------------------------", null);
                printer.printStr("\n", null);

                String paymentTitle = getPaymentTitle(paymentMethod, (short)1);
                printer.printStr(paymentTitle, null);
                printer.printStr("\n", null);

                // The optional extra-data line is skipped on null or empty, exactly as on the
                // customer copy.
                if (!Utilities.STRINGS.isNullOrEmpty(transactionCounter))
                {
                    printer.printStr(transactionCounter, null);
                    printer.printStr("\n", null);
                }

                printer.printStr(Utilities.STRINGS.padRight(mobileNumber, ' ', 19), null);

                // Cents are converted to reais exactly, for example 500 becomes 5.00, before
                // currency masking.
                String totalStr = "R$" + Currency.maskCurrency(
                        new BigDecimal(totalAmount).divide(
                                new BigDecimal(100), 2, RoundingMode.HALF_EVEN).doubleValue(),
                        Currency.BRAZILIAN_REAL);
                totalStr = Utilities.STRINGS.padLeft(totalStr, ' ', 19);
                printer.fontSet(EFontTypeAscii.FONT_16_24, EFontTypeExtCode.FONT_24_24);
                printer.printStr(totalStr, null);
                printer.fontSet(EFontTypeAscii.FONT_8_16,EFontTypeExtCode.FONT_16_16);

                printer.printStr("\n", null);
                printer.printStr("\n", null);
                printer.printStr(Utilities.STRINGS.center("Transação autorizada com token", 48, ' '), null);
                printer.printStr("\n", null);

                // The acquirer NSU and authorization code go through the inherited formatter with
                // an empty third argument, matching the customer copy.
                String formattedSaleIds = formatSaleIdLine(nsuAcquirer, saleId, "");
                printer.printStr("------------------------------------------------", null);
                printer.printStr(formattedSaleIds, null);
                printer.printStr("\n", null);
                // The host NSU is left-padded with '0' to length 10, like the customer copy.
                printer.printStr("NSU Host:" + Utilities.STRINGS.padLeft(String.valueOf(nsuRalvelio), '0', 10), null);

                printer.printStr("\n\n\n", null);

                String versionName = RalvelioSdk.getInstance().getAppVersionNameReceipt(context);

                printer.printStr(Utilities.STRINGS.padLeft(versionName, ' ', 48), null);

                // Paper is fed after the version line, and then start() runs the queued job and
                // returns its code.
                printer.step(150);
                ret = printer.start();
            }
            else
            {
                ret = status;
            }
        }
        catch (PrinterDevException e)
        {
            e.printStackTrace();
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }

        // return
        return ret;
    }
}
