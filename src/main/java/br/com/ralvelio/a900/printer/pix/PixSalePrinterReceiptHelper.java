/*
 * Prints the customer and merchant copies of a PIX sale receipt on the terminal printer. Each copy
 * has two public entry points: one takes stored TransactionData and marks the copy as a second
 * copy, and the other takes the PIX create request and inquiry response and does not. Both forward
 * to a private builder. The builder checks the printer status, queues the logo, banners, merchant
 * data, sale identifiers and amount through the inherited helpers, feeds paper and calls start. It
 * returns start's result, the nonzero status, or 99 when anything throws.
 */
package br.com.ralvelio.a900.printer.pix;

import android.content.Context;
import android.graphics.Bitmap;

import br.com.ralvelio.a900.enums.AcquirerLogicalIndex;
import br.com.ralvelio.a900.root.RalvelioSdk;
import br.com.ralvelio.a900.util.Currency;
import br.com.ralvelio.a900.util.DateUtilities;
import br.com.ralvelio.a900.util.Utilities;
import br.com.ralvelio.a900.vo.TransactionData;
import br.com.ralvelio.a900.vo.request.CreatePixQrcodeRequestData;
import br.com.ralvelio.a900.vo.response.InquiryPixQrcodeResponseData;

import com.pax.dal.IPrinter;
import com.pax.dal.entity.EFontTypeAscii;
import com.pax.dal.entity.EFontTypeExtCode;
import com.pax.dal.exceptions.PrinterDevException;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Extends the base only to reach its static helpers; it declares no fields.
 */
public class PixSalePrinterReceiptHelper extends BaseGeneralPrinterReceipt {


    /**
     * Reprints from stored data: the acquirer NSU fills the sale-ID field, and the true flag adds
     * the SEGUNDA-VIA banner.
     */
    public static int printCustomerReceipt(
        Context appContext,
        TransactionData transactionData
        ) {

        return printCustomerReceipt(
            appContext,
            transactionData.getCardName(),
            transactionData.getHostTimestamp(),
            transactionData.getAuthorizationCode(),
            String.valueOf(transactionData.getNsuRalvelio()),
            null,
            transactionData.getAmount(),
            transactionData.getNsuAcquirer(),
            true
            );
    }
    

    /**
     * Reads every value from the inquiry response, including the amount, while the merchant
     * counterpart takes the amount from the create request.
     */
    public static int printCustomerReceipt(
        Context appContext,
        CreatePixQrcodeRequestData createRequestData, 
        InquiryPixQrcodeResponseData inquiryResponseData
        ) {

        return printCustomerReceipt(
            appContext,
            inquiryResponseData.getCustomerIdentification(),
            inquiryResponseData.getTransactionTimestamp(),
            inquiryResponseData.getAuthorizationCode(),
            String.valueOf(inquiryResponseData.getNsuRalvelio()),
            null,                                               //Informação adicional
            inquiryResponseData.getAmount(),
            inquiryResponseData.getNsuPix(),
            false
            );
    }

    /**
     * Returns the status at once when getStatus is nonzero, so nothing is queued on a printer that
     * is not ready. Otherwise it returns start's result. Every Throwable is caught and only
     * logged, so any failure before start yields 99.
     */
    private static int printCustomerReceipt(
        Context appContext,
        String customerName, 
        long timestamp, 
        String authorizationCode, 
        String nsuRalvelio, 
        String additionalInformation,
        long amount, 
        String nsuAcquirer, 
        boolean displaySecondVia
        ) {

        // 99 is what callers receive when an exception stops the job before start assigns a real
        // status.
        int printerStatus = 99;
        try {

            //Obtém o serviço de impressora
            IPrinter printer = RalvelioSdk.getInstance().getIdal(appContext).getPrinter();

            //Verifica a situação da impressora
            int status = printer.getStatus();

            if (status != 0) //Se não está tudo ok
                return status;

            //Inicia a impressora
            printer.init();

            //Define a intensidade da cor de impressão
            printer.setGray(4);

            //Recupera o logotipo para impressão
            Bitmap logo = loadPrinterLogo(appContext);

            printer.printBitmap(logo);

            // While this larger font is set the code centers in 32 columns; after switching back
            // it centers in 48.
            printer.fontSet(EFontTypeAscii.FONT_16_24, EFontTypeExtCode.FONT_24_24);

            printer.invert(true);

            printer.printStr(Utilities.STRINGS.center("VIA CLIENTE", 32, ' ') + "\n", null);
            
            // Inversion stays on until cleared, so it is turned off right after the banner to keep
            // the rest in normal print.
            printer.invert(false);

            printer.fontSet(EFontTypeAscii.FONT_8_16, EFontTypeExtCode.FONT_16_16);

            // Only the TransactionData overload passes true here.
            if (displaySecondVia) {

                printer.invert(true);
                printer.printStr(Utilities.STRINGS.center("SEGUNDA-VIA", 48, ' ') + "\n", null);
                printer.invert(false);
            }

            printer.printStr("\n", null);
            printer.printStr(Utilities.STRINGS.center( DateUtilities.buildLiteralRepresentation(timestamp), 48, ' ') + "\n", null);
            printer.printStr("------------------------------------------------\n", null);
            printer.printStr(Utilities.STRINGS.center(RalvelioSdk.getInstance().getSession(appContext).getMerchantName().toUpperCase().trim(), 48, ' ') + "\n\n", null);
            printer.printStr(getMerchantAddressLines(RalvelioSdk.getInstance().getSession(appContext)), null);

            // For the ADIQ acquirer the acquirer merchant and terminal IDs take the left side
            // beside the CPF/CNPJ, and the serial number gets its own line. Other acquirers put
            // the serial number on the left of that same line.
            if (RalvelioSdk.getInstance().getSession(appContext).getAcquirerId() == AcquirerLogicalIndex.ADIQ.value)
            {
                printer.printStr(formatLeftRightLine(
                    RalvelioSdk.getInstance().getSession(appContext).getAcquirerMerchantId() + "-" + RalvelioSdk.getInstance().getSession(appContext).getAcquirerTerminalId(), 
                    RalvelioSdk.getInstance().getSession(appContext).getCpfCnpj()
                    ), null);
                    printer.printStr("TERMINAL:" + RalvelioSdk.getInstance().getSerialNumber(appContext), null);
            }
            else 
                printer.printStr(formatLeftRightLine("TERMINAL:" + RalvelioSdk.getInstance().getSerialNumber(appContext), RalvelioSdk.getInstance().getSession(appContext).getCpfCnpj()
                    ), null);

            printer.printStr("\n", null);
            printer.printStr("\n", null);

            // The acquirer or PIX NSU fills the 14-digit ID field, and the fixed text PIX fills
            // the 5-character method field.
            String lineIdVenda = formatSaleIdLine(nsuAcquirer, authorizationCode, "PIX");
                
            printer.printStr("------------------------------------------------", null);
            printer.printStr(lineIdVenda, null);
            printer.printStr("\n", null);
            // Zero-pads the host NSU to 10 digits; for example, 4521 becomes 0000004521.
            printer.printStr("NSU Host:" + Utilities.STRINGS.padLeft(nsuRalvelio, '0', 10), null);
            printer.printStr("\n", null);
            printer.printStr("------------------------------------------------", null);

            printer.printStr("\n", null);
            printer.printStr(getPixLabel(), null);
            printer.printStr("\n", null);

            // Both public overloads pass null here, so this block is skipped for them.
            if (!Utilities.STRINGS.isNullOrEmpty(additionalInformation)) {

                printer.printStr(additionalInformation, null);
                printer.printStr("\n", null);
            }

            //Salva o valor monetário
            String valorMonetario = "R$" + Currency.maskCurrency(
                new BigDecimal(amount)
                    .divide(new BigDecimal(100), 2, RoundingMode.HALF_EVEN)
                    .doubleValue(), 
                    Currency.BRAZILIAN_REAL);

            // Right-aligns the value within the 32 columns used while the larger font is set next.
            valorMonetario = Utilities.STRINGS.padLeft(valorMonetario, ' ', 32);

            printer.fontSet(EFontTypeAscii.FONT_16_24, EFontTypeExtCode.FONT_24_24);

            printer.printStr(valorMonetario, null);

            // Restores the small font so the closing lines keep the 48-column layout.
            printer.fontSet(EFontTypeAscii.FONT_8_16, EFontTypeExtCode.FONT_16_16);

            printer.printStr("\n", null);
            printer.printStr("\n", null);
            printer.printStr(Utilities.STRINGS.center("Transação autorizada pelo app do cliente", 48, ' '), null);
            printer.printStr("\n\n\n", null);
            printer.printStr(Utilities.STRINGS.padLeft(RalvelioSdk.getInstance().getAppVersionNameReceipt(appContext), ' ', 48), null);

            // Advances the paper 150 steps past the last line, then start prints everything queued
            // since init.
            printer.step(150);

            //Inicia a impressão
            printerStatus = printer.start();
        }
        catch(PrinterDevException ex) {

            ex.printStackTrace();
        }
        catch(Throwable ex) {

            ex.printStackTrace();
        }

        return printerStatus;
    }



    /**
     * Same mapping as the customer reprint, with the amount moved ahead of the authorization code
     * to match the private signature.
     */
    public static int printMerchantReceipt(
        Context appContext,
        TransactionData transactionData
        ) {

        return printMerchantReceipt(
            appContext,
            transactionData.getCardName(),
            transactionData.getHostTimestamp(),
            transactionData.getAmount(),
            transactionData.getAuthorizationCode(),
            String.valueOf(transactionData.getNsuRalvelio()),
            null,
            transactionData.getNsuAcquirer(),
            true
            );
    }

    /**
     * Takes the amount from the create request rather than the inquiry response, unlike the
     * customer overload.
     */
    public static int printMerchantReceipt(
        Context appContext,
        CreatePixQrcodeRequestData createRequestData, 
        InquiryPixQrcodeResponseData inquiryResponseData
        ) {

        return printMerchantReceipt(
            appContext,
            inquiryResponseData.getCustomerIdentification(),
            inquiryResponseData.getTransactionTimestamp(),
            createRequestData.getAmount(),
            inquiryResponseData.getAuthorizationCode(),
            String.valueOf(inquiryResponseData.getNsuRalvelio()),
            null,
            inquiryResponseData.getNsuPix(),
            false
            );
    }

    /**
     * Runs the same status check, header, merchant and amount steps as the customer builder. It
     * differs in the banner and closing wording, and it prints the sale ID and host NSU after the
     * amount instead of before it.
     */
    private static int printMerchantReceipt(
        Context appContext,
        String customerName, 
        long timestamp, 
        long amount, 
        String authorizationCode, 
        String nsuRalvelio, 
        String additionalInformation, 
        String nsuAcquirer, 
        boolean displaySecondVia
        ) {

        int printerStatus = 99;
        try {

            //Obtém o serviço de impressora
            IPrinter printer = RalvelioSdk.getInstance().getIdal(appContext).getPrinter();

            //Verifica a situação da impressora
            int status = printer.getStatus();

            if (status != 0) //Se não está tudo ok
                return status;

            //Inicia a impressora
            printer.init();

            //Define a intensidade da cor de impressão
            printer.setGray(4);

            //Recupera o logotipo para impressão
            Bitmap logo = loadPrinterLogo(appContext);

            printer.printBitmap(logo);

            printer.fontSet(EFontTypeAscii.FONT_16_24, EFontTypeExtCode.FONT_24_24);

            printer.invert(true);

            // Centered in 32 columns, like the customer banner, because the larger font is set.
            printer.printStr(Utilities.STRINGS.center("VIA ESTABELECIMENTO", 32, ' ') + "\n", null);
            
            printer.invert(false);

            printer.fontSet(EFontTypeAscii.FONT_8_16, EFontTypeExtCode.FONT_16_16);

            if (displaySecondVia) {

                printer.invert(true);
                printer.printStr(Utilities.STRINGS.center("SEGUNDA-VIA", 48, ' ') + "\n", null);
                printer.invert(false);
            }

            printer.printStr("\n", null);
            printer.printStr(Utilities.STRINGS.center( DateUtilities.buildLiteralRepresentation(timestamp), 48, ' ') + "\n", null);
            printer.printStr("------------------------------------------------\n", null);
            printer.printStr(Utilities.STRINGS.center(RalvelioSdk.getInstance().getSession(appContext).getMerchantName().toUpperCase().trim(), 48, ' ') + "\n\n", null);
            printer.printStr(getMerchantAddressLines(RalvelioSdk.getInstance().getSession(appContext)), null);

            // Same acquirer-dependent merchant line as the customer copy: ADIQ gets the IDs plus a
            // separate serial-number line.
            if (RalvelioSdk.getInstance().getSession(appContext).getAcquirerId() == AcquirerLogicalIndex.ADIQ.value)
            {
                printer.printStr(formatLeftRightLine(
                    RalvelioSdk.getInstance().getSession(appContext).getAcquirerMerchantId() + "-" + RalvelioSdk.getInstance().getSession(appContext).getAcquirerTerminalId(), 
                    RalvelioSdk.getInstance().getSession(appContext).getCpfCnpj()
                    ), null);
                    printer.printStr("TERMINAL:" + RalvelioSdk.getInstance().getSerialNumber(appContext), null);
            }
            else 
                printer.printStr(formatLeftRightLine("TERMINAL:" + RalvelioSdk.getInstance().getSerialNumber(appContext), RalvelioSdk.getInstance().getSession(appContext).getCpfCnpj()
                    ), null);

            printer.printStr("\n", null);
                
            printer.printStr("------------------------------------------------", null);

            printer.printStr("\n", null);
            printer.printStr(getPixLabel(), null);
            printer.printStr("\n", null);

            if (!Utilities.STRINGS.isNullOrEmpty(additionalInformation)) {

                printer.printStr(additionalInformation, null);
                printer.printStr("\n", null);
            }

            //Salva o valor monetário
            String valorMonetario = "R$" + Currency.maskCurrency(
                new BigDecimal(amount)
                    .divide(new BigDecimal(100), 2, RoundingMode.HALF_EVEN)
                    .doubleValue(), 
                    Currency.BRAZILIAN_REAL);

            // Right-aligns the amount in 32 columns for the larger font; an amount of 5000 becomes
            // 50.00 before masking.
            valorMonetario = Utilities.STRINGS.padLeft(valorMonetario, ' ', 32);

            printer.fontSet(EFontTypeAscii.FONT_16_24, EFontTypeExtCode.FONT_24_24);

            printer.printStr(valorMonetario, null);

            printer.fontSet(EFontTypeAscii.FONT_8_16, EFontTypeExtCode.FONT_16_16);

            printer.printStr("\n", null);
            printer.printStr("\n", null);
            printer.printStr(Utilities.STRINGS.center("Transação autenticada pelo app do cliente", 48, ' '), null);
            printer.printStr("\n", null);

            // On this copy the sale line comes after the amount, using the same fixed 48-column
            // layout as the customer receipt.
            String lineIdVenda = formatSaleIdLine(nsuAcquirer, authorizationCode, "PIX");
                
            printer.printStr("------------------------------------------------", null);
            printer.printStr(lineIdVenda, null);
            printer.printStr("\n", null);
            // Zero-pads the host NSU to 10 digits, as on the customer copy.
            printer.printStr("NSU Host:" + Utilities.STRINGS.padLeft(String.valueOf(nsuRalvelio), '0', 10), null);
            printer.printStr("\n\n\n", null);
            printer.printStr(Utilities.STRINGS.padLeft(RalvelioSdk.getInstance().getAppVersionNameReceipt(appContext), ' ', 48), null);


            // Feeds 150 steps after the version line, and start then prints the whole queued job
            // and returns its status.
            printer.step(150);

            //Inicia a impressão
            printerStatus = printer.start();
        }
        catch(PrinterDevException ex) {

            ex.printStackTrace();
        }
        catch(Throwable ex) {

            ex.printStackTrace();
        }

        return printerStatus;
    }

}
