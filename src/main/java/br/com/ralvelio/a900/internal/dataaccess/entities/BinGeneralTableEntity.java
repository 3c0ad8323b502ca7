/*
 * Serializable row model for tb_bin_general_table, holding an id, a BIN kept as text, an int
 * version and a content string. The constants name the table, its columns and one index.
 */
package br.com.ralvelio.a900.internal.dataaccess.entities;

import java.io.Serializable;

public class BinGeneralTableEntity implements Serializable
{
    public static final String TABLE_NAME = "tb_bin_general_table";

    public static final String COLUMN_NAME_ID = "_id";

    public static final String COLUMN_NAME_BIN = "bin";
    public static final String COLUMN_NAME_VERSION = "version";
    public static final String COLUMN_NAME_CONTENT = "content";

    /**
     * The index name joins the table name and "_idx_1", giving "tb_bin_general_table_idx_1".
     */
    public static final String INDEX_NAME_INDEX_1 = TABLE_NAME + "_idx_1";


    private long id;

    /**
     * The BIN is a String here, while BinProductEntity keeps its range bounds as long values.
     */
    private String bin;

    private int version;

    private String content;


    public String getBin()
    {
        return bin;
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
