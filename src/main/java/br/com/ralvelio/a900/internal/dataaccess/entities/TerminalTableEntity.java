/*
 * Serializable bean for one row of tb_terminal_table in DbHelper: acquirer id, table index,
 * version and content, plus a row id. The id is a long because SQLite INTEGER PRIMARY KEY values
 * are 64-bit, and the version is kept as text, as in the table.
 */
package br.com.ralvelio.a900.internal.dataaccess.entities;

import java.io.Serializable;

public class TerminalTableEntity implements Serializable
{
    private int acquirerId;
    private String content;
    private long id;
    private int tableIndex;
    private String version;

    public int getAcquirerId()
    {
        return acquirerId;
    }

    public String getContent()
    {
        return content;
    }

    public int getTableIndex()
    {
        return tableIndex;
    }

    public String getVersion()
    {
        return version;
    }

    public void setAcquirerId(int acquirerId)
    {
        this.acquirerId = acquirerId;
    }

    public void setContent(String content)
    {
        this.content = content;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public void setTableIndex(int tableIndex)
    {
        this.tableIndex = tableIndex;
    }

    public void setVersion(String version)
    {
        this.version = version;
    }
}
