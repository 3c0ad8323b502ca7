/*
 * Serializable bean for one merchant session. Its properties match the columns of
 * tb_merchant_session in DbHelper: merchant and channel identity, document, address, acquirer ids
 * and key index, category, country and currency codes, and two flags. It has no logic, since
 * getters and setters only copy values, and Java serialization writes every one of its fields.
 */
package br.com.ralvelio.a900.internal.dataaccess.entities;

import java.io.Serializable;

public class SessionEntity implements Serializable
{
    /**
     * acquirerId, merchantId, channelId and id are ints stored in INTEGER columns, and id matches
     * the table's _id primary key.
     */
    private int acquirerId;
    private int acquirerMasterKeyIndex;
    /**
     * Kept as strings to match TEXT columns, so leading zeros and letters survive unchanged.
     */
    private String acquirerMerchantId;
    private String acquirerTerminalId;
    private String address;
    private int channelId;
    private String channelName;
    private String city;
    private String countryInitials;
    /**
     * Held as a String, so a document number keeps its leading zeros and any punctuation, which a
     * numeric type would drop.
     */
    private String cpfCnpj;
    /**
     * Stored as text, like countryInitials and merchantCategoryCode, so any leading zeros are
     * kept.
     */
    private String currencyCode;
    /**
     * SQLite has no boolean type, so this flag and validateCancellationPassword use INTEGER
     * columns in tb_merchant_session.
     */
    private boolean emvTagsById;
    private int id;
    private String merchantCategoryCode;
    private int merchantId;
    private String merchantName;
    private boolean validateCancellationPassword;

    public int getAcquirerId()
    {
        return acquirerId;
    }

    public int getAcquirerMasterKeyIndex()
    {
        return acquirerMasterKeyIndex;
    }

    public String getAcquirerMerchantId()
    {
        return acquirerMerchantId;
    }

    public String getAcquirerTerminalId()
    {
        return acquirerTerminalId;
    }

    public String getAddress()
    {
        return address;
    }

    public int getChannelId()
    {
        return channelId;
    }

    public String getChannelName()
    {
        return channelName;
    }

    public String getCity()
    {
        return city;
    }

    public String getCountryInitials()
    {
        return countryInitials;
    }

    public String getCpfCnpj()
    {
        return cpfCnpj;
    }

    public String getCurrencyCode()
    {
        return currencyCode;
    }

    public boolean isEmvTagsById()
    {
        return emvTagsById;
    }

    public int getId()
    {
        return id;
    }

    public String getMerchantCategoryCode()
    {
        return merchantCategoryCode;
    }

    public int getMerchantId()
    {
        return merchantId;
    }

    public String getMerchantName()
    {
        return merchantName;
    }

    public boolean isValidateCancellationPassword()
    {
        return validateCancellationPassword;
    }

    public void setAcquirerId(int acquirerId)
    {
        this.acquirerId = acquirerId;
    }

    public void setAcquirerMasterKeyIndex(int acquirerMasterKeyIndex)
    {
        this.acquirerMasterKeyIndex = acquirerMasterKeyIndex;
    }

    public void setAcquirerMerchantId(String acquirerMerchantId)
    {
        this.acquirerMerchantId = acquirerMerchantId;
    }

    public void setAcquirerTerminalId(String acquirerTerminalId)
    {
        this.acquirerTerminalId = acquirerTerminalId;
    }

    public void setAddress(String address)
    {
        this.address = address;
    }

    public void setChannelId(int channelId)
    {
        this.channelId = channelId;
    }

    public void setChannelName(String channelName)
    {
        this.channelName = channelName;
    }

    public void setCity(String city)
    {
        this.city = city;
    }

    public void setCountryInitials(String countryInitials)
    {
        this.countryInitials = countryInitials;
    }

    public void setCpfCnpj(String cpfCnpj)
    {
        this.cpfCnpj = cpfCnpj;
    }

    public void setCurrencyCode(String currencyCode)
    {
        this.currencyCode = currencyCode;
    }

    public void setEmvTagsById(boolean emvTagsById)
    {
        this.emvTagsById = emvTagsById;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public void setMerchantCategoryCode(String merchantCategoryCode)
    {
        this.merchantCategoryCode = merchantCategoryCode;
    }

    public void setMerchantId(int merchantId)
    {
        this.merchantId = merchantId;
    }

    public void setMerchantName(String merchantName)
    {
        this.merchantName = merchantName;
    }

    public void setValidateCancellationPassword(boolean validateCancellationPassword)
    {
        this.validateCancellationPassword = validateCancellationPassword;
    }
}
