/*
 * Serializable row model for tb_aid_table_complement. The constants give the table and column
 * names used to build queries, and the fields hold one row's values. aidIndex is the only int
 * field; every other column is kept as a String, exactly as set. Unlike the other entities here,
 * it has no "_id" column constant and no id field.
 */
package br.com.ralvelio.a900.internal.dataaccess.entities;

import java.io.Serializable;

public class AidTableComplementEntity implements Serializable
{
    /**
     * The table name is held in one constant so queries and the schema use the same string.
     */
    public static final String TABLE_NAME = "tb_aid_table_complement";

    /**
     * Each column constant's text matches the snake_case form of its field name.
     */
    public static final String COLUMN_NAME_AID_INDEX = "aid_index";

    /**
     * The percentage values are kept as text; nothing here parses them or checks their range.
     */
    public static final String COLUMN_NAME_TARGET_PERCENTAGE = "target_percentage";

    public static final String COLUMN_NAME_MAX_TARGET_PERCENTAGE = "max_target_percentage";

    public static final String COLUMN_NAME_SUPPORT_CARDHOLDER_DEVICE_VERIFICATION = "support_cardholder_device_verification";

    public static final String COLUMN_NAME_THRESHOLD_VALUE = "threshold_value";

    /**
     * This value is a String, so any numeric limit it encodes must be parsed by the code that
     * reads it.
     */
    public static final String COLUMN_NAME_CONTACTLESS_MOBILE_TRANSACTION_LIMIT = "contactless_mobile_transaction_limit";

    /**
     * The capability fields are stored as given, with no length or format check.
     */
    public static final String COLUMN_NAME_CONTACTLESS_ADDITIONAL_TERMINAL_CAPABILITIES = "contactless_additional_terminal_capabilities";

    public static final String COLUMN_NAME_CONTACTLESS_TERMINAL_CAPABILITIES = "contactless_terminal_capabilities";


    /**
     * aidIndex is a primitive int, so it reads as 0 until it is set.
     */
    private int aidIndex;

    private String contactlessAdditionalTerminalCapabilities;

    private String contactlessMobileTransactionLimit;

    private String contactlessTerminalCapabilities;

    private String maxTargetPercentage;

    private String supportCardholderDeviceVerification;

    private String targetPercentage;

    private String thresholdValue;

    public int getAidIndex()
    {
        return aidIndex;
    }

    public String getContactlessAdditionalTerminalCapabilities()
    {
        return contactlessAdditionalTerminalCapabilities;
    }

    public String getContactlessMobileTransactionLimit()
    {
        return contactlessMobileTransactionLimit;
    }

    public String getContactlessTerminalCapabilities()
    {
        return contactlessTerminalCapabilities;
    }

    public String getMaxTargetPercentage()
    {
        return maxTargetPercentage;
    }

    public String getSupportCardholderDeviceVerification()
    {
        return supportCardholderDeviceVerification;
    }

    public String getTargetPercentage()
    {
        return targetPercentage;
    }

    public String getThresholdValue()
    {
        return thresholdValue;
    }

    public void setAidIndex(int aidIndex)
    {
        this.aidIndex = aidIndex;
    }

    public void setContactlessAdditionalTerminalCapabilities(String contactlessAdditionalTerminalCapabilities)
    {
        this.contactlessAdditionalTerminalCapabilities = contactlessAdditionalTerminalCapabilities;
    }

    public void setContactlessMobileTransactionLimit(String contactlessMobileTransactionLimit)
    {
        this.contactlessMobileTransactionLimit = contactlessMobileTransactionLimit;
    }

    public void setContactlessTerminalCapabilities(String contactlessTerminalCapabilities)
    {
        this.contactlessTerminalCapabilities = contactlessTerminalCapabilities;
    }

    public void setMaxTargetPercentage(String maxTargetPercentage)
    {
        this.maxTargetPercentage = maxTargetPercentage;
    }

    public void setSupportCardholderDeviceVerification(String supportCardholderDeviceVerification)
    {
        this.supportCardholderDeviceVerification = supportCardholderDeviceVerification;
    }

    public void setTargetPercentage(String targetPercentage)
    {
        this.targetPercentage = targetPercentage;
    }

    /**
     * Every setter stores its argument as is, null included.
     */
    public void setThresholdValue(String thresholdValue)
    {
        this.thresholdValue = thresholdValue;
    }
}
