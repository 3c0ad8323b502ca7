/*
 * Serializable row model for tb_card_group_table, holding an id, a card group identifier, a BIN, a
 * version, a content string and a long binGeneralTableId. The constants name the table, its
 * columns and one index.
 */
package br.com.ralvelio.a900.internal.dataaccess.entities;

import java.io.Serializable;

public class CardGroupTableEntity implements Serializable
{
    public static final String TABLE_NAME = "tb_card_group_table";

    public static final String COLUMN_NAME_ID = "_id";

    /**
     * The constant name says identifier, but its column is named "card_group_id"; the field and
     * its accessors use cardGroupIdentifier.
     */
    public static final String COLUMN_NAME_CARD_GROUP_IDENTIFIER = "card_group_id";
    /**
     * Its column, bin_general_table_id, holds a long, the same type as BinGeneralTableEntity's id.
     * This class does not enforce any link between the two tables.
     */
    public static final String COLUMN_NAME_BIN_GENERAL_TABLE_ID = "bin_general_table_id";
    public static final String COLUMN_NAME_BIN = "bin";
    public static final String COLUMN_NAME_VERSION = "version";
    public static final String COLUMN_NAME_CONTENT = "content";

    /**
     * The index name resolves to "tb_card_group_table_idx_1".
     */
    public static final String INDEX_NAME_INDEX_1 = TABLE_NAME + "_idx_1";


    private long id;

    private String bin;

    private long binGeneralTableId;

    /**
     * The card group identifier is a String, unlike the numeric id.
     */
    private String cardGroupIdentifier;

    private String content;

    private int version;


    public String getBin()
    {
        return bin;
    }

    public long getBinGeneralTableId()
    {
        return binGeneralTableId;
    }

    public String getCardGroupIdentifier()
    {
        return cardGroupIdentifier;
    }

    public String getContent()
    {
        return content;
    }

    public long getId()
    {
        return id;
    }

    public int getVersion()
    {
        return version;
    }

    public void setBin(String bin)
    {
        this.bin = bin;
    }

    public void setBinGeneralTableId(long binGeneralTableId)
    {
        this.binGeneralTableId = binGeneralTableId;
    }

    public void setCardGroupIdentifier(String cardGroupIdentifier)
    {
        this.cardGroupIdentifier = cardGroupIdentifier;
    }

    public void setContent(String content)
    {
        this.content = content;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public void setVersion(int version)
    {
        this.version = version;
    }
}
