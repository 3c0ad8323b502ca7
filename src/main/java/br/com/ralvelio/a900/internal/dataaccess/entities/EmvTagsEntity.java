/*
 * Serializable row model for tb_emv_tags. Each row holds a tags string with an int acquirer id,
 * AID index and tags type. The constants name the table, its columns and one index.
 */
package br.com.ralvelio.a900.internal.dataaccess.entities;

import java.io.Serializable;

public class EmvTagsEntity implements Serializable
{
    public static final String TABLE_NAME = "tb_emv_tags";

    public static final String COLUMN_NAME_ID = "_id";

    /**
     * This column is named "acquirer_id", while EncryptionKeysEntity uses plain "acquirer" for its
     * acquirer column.
     */
    public static final String COLUMN_NAME_ACQUIRER_ID = "acquirer_id";
    public static final String COLUMN_NAME_AID_INDEX = "aid_index";
    public static final String COLUMN_NAME_TAGS = "tags";
    public static final String COLUMN_NAME_TAGS_TYPE = "tags_type";

    /**
     * The index name resolves to "tb_emv_tags_idx_1".
     */
    public static final String INDEX_NAME_INDEX_1 = TABLE_NAME + "_idx_1";


    private int acquirerId;

    private int aidIndex;

    private long id;

    /**
     * The tags are stored as one string; this class neither splits nor validates them.
     */
    private String tags;

    /**
     * tagsType is a plain int code, and this class gives it no meaning.
     */
    private int tagsType;


    public int getAcquirerId()
    {
        return acquirerId;
    }

    public int getAidIndex()
    {
        return aidIndex;
    }

    public long getId()
    {
        return id;
    }

    public String getTags()
    {
        return tags;
    }

    public int getTagsType()
    {
        return tagsType;
    }

    public void setAcquirerId(int acquirerId)
    {
        this.acquirerId = acquirerId;
    }

    public void setAidIndex(int aidIndex)
    {
        this.aidIndex = aidIndex;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public void setTags(String tags)
    {
        this.tags = tags;
    }

    public void setTagsType(int tagsType)
    {
        this.tagsType = tagsType;
    }
}
