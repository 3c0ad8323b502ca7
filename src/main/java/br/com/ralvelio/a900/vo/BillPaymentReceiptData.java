/*
 * Holds the outcome of a bill payment as a mutable bean: the typeable line that was paid, an
 * authentication string, a payment NSU, an effective date as a long, and the protocol and URL for
 * reaching the receipt. Fields start null or zero, are filled only through the setters, and none
 * of them is checked.
 */
package br.com.ralvelio.a900.vo;

public class BillPaymentReceiptData {

    private String authentication;
    /**
     * Stored as a long with no unit fixed here; it reads 0 until setEffectiveDate is called.
     */
    private long effectiveDate;
    private String paymentNsu;
    private String receiptAccessProtocol;
    private String receiptAccessUrl;
    private String typeableLine;

    public String getAuthentication() {
        return authentication;
    }

    public long getEffectiveDate() {
        return effectiveDate;
    }

    public String getPaymentNsu() {
        return paymentNsu;
    }

    public String getReceiptAccessProtocol() {
        return receiptAccessProtocol;
    }

    public String getReceiptAccessUrl() {
        return receiptAccessUrl;
    }

    public String getTypeableLine() {
        return typeableLine;
    }

    public void setAuthentication(String authentication) {
        this.authentication = authentication;
    }

    public void setEffectiveDate(long effectiveDate) {
        this.effectiveDate = effectiveDate;
    }

    public void setPaymentNsu(String paymentNsu) {
        this.paymentNsu = paymentNsu;
    }

    public void setReceiptAccessProtocol(String receiptAccessProtocol) {
        this.receiptAccessProtocol = receiptAccessProtocol;
    }

    public void setReceiptAccessUrl(String receiptAccessUrl) {
        this.receiptAccessUrl = receiptAccessUrl;
    }

    public void setTypeableLine(String typeableLine) {
        this.typeableLine = typeableLine;
    }
}
