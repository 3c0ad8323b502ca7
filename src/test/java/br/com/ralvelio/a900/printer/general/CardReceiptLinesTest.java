/*
 * Checks the static formatters of BaseGeneralPrinterReceipt that build 48-column card receipt
 * lines: the payment title, the capture code and the sale id line.
 */
package br.com.ralvelio.a900.printer.general;

import static org.junit.Assert.assertEquals;

import br.com.ralvelio.a900.enums.CaptureType;
import br.com.ralvelio.a900.enums.PaymentMethod;

import org.junit.Test;

/** Lines of the card sale receipts (48 columns). */
public class CardReceiptLinesTest {

    @Test
    public void paymentTitleNamesTheMethodAndTheInstallments() {
        assertEquals("DÉBITO À VISTA", BaseGeneralPrinterReceipt.getPaymentTitle(PaymentMethod.DEBIT, (short) 1));
        assertEquals("CRÉDITO À VISTA", BaseGeneralPrinterReceipt.getPaymentTitle(PaymentMethod.CREDIT_ONE_INSTALLMENT, (short) 1));
        // The installment count is zero-padded to two digits, so 3 prints as 03, and the interest
        // wording follows the payment method.
        assertEquals("PARCELADO SEM JUROS EM 03 PARCELAS", BaseGeneralPrinterReceipt.getPaymentTitle(PaymentMethod.CREDIT_IN_INSTALLMENTS_WITHOUT_INTEREST, (short) 3));
        assertEquals("PARCELADO COM JUROS EM 12 PARCELAS", BaseGeneralPrinterReceipt.getPaymentTitle(PaymentMethod.CREDIT_IN_INSTALLMENTS_WITH_INTEREST, (short) 12));
    }

    @Test
    public void saleLineCarriesIdAuthorizationAndHowTheCardWasRead() {
        // Each capture type maps to ONL- plus one letter.
        assertEquals("ONL-C", BaseGeneralPrinterReceipt.getCaptureTypeCode(CaptureType.EMV_CHIP));
        assertEquals("ONL-T", BaseGeneralPrinterReceipt.getCaptureTypeCode(CaptureType.MAGNETIC_STRIPE_FALLBACK));
        assertEquals("ONL-D", BaseGeneralPrinterReceipt.getCaptureTypeCode(CaptureType.MANUAL_CARD_ENTRY));
        assertEquals("ONL-L", BaseGeneralPrinterReceipt.getCaptureTypeCode(CaptureType.CONTACTLESS_EMV_CHIP));

        String line = BaseGeneralPrinterReceipt.formatSaleIdLine("100003", "915838", "ONL-C");
        // The id is padded to 14 digits, and the columns add up to 48: 9 for "ID Venda:", 14, 3
        // spaces, 6 for "AUTO.:", 6, 5 spaces and 5 for the code.
        assertEquals("ID Venda:00000000100003   AUTO.:915838     ONL-C", line);
        assertEquals(48, line.length());
        // Texts of 14 and 16 characters leave 18 filler columns to reach 48.
        assertEquals(48, BaseGeneralPrinterReceipt.formatJustifiedPair("A0000000041010", "53D4AAFFB3E10BBE").length());
    }
}
