/*
 * Carries merchant and channel identification plus password-prompt settings as a mutable holder;
 * each setter overwrites one field and each getter returns it, with no checks between fields.
 */
package br.com.ralvelio.a900.internal.layouts;

/**
 * Merchant layout
 */
public class MerchantLayout {
    /**
     * Until set, fields keep Java defaults: 0 for the ids and the length, null for the strings,
     * false for requestPassword.
     */
    private int channelId;
    private String channelName;
    /**
     * The terminal id is a String while the merchant id is a long, so a terminal id such as
     * "000123" keeps its leading zeros and a merchant id of 000123 reads back as 123.
     */
    private String idTerminal;
    private long merchantId;
    private String merchantName;
    /**
     * passwordLength does not depend on requestPassword; with requestPassword false, a length of 6
     * is still stored and returned.
     */
    private int passwordLength;
    private boolean requestPassword;

    public int getChannelId() {
        return channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getIdTerminal() {
        return idTerminal;
    }

    public long getMerchantId() {
        return merchantId;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public int getPasswordLength() {
        return passwordLength;
    }

    public boolean getRequestPassword() {
        return requestPassword;
    }

    public void setChannelId(int value) {
        channelId = value;
    }

    public void setChannelName(String value) {
        channelName = value;
    }

    public void setIdTerminal(String value) {
        idTerminal = value;
    }

    public void setMerchantId(long value) {
        merchantId = value;
    }

    public void setMerchantName(String value) {
        merchantName = value;
    }

    public void setPasswordLength(int value) {
        passwordLength = value;
    }

    public void setRequestPassword(boolean value) {
        requestPassword = value;
    }

}
