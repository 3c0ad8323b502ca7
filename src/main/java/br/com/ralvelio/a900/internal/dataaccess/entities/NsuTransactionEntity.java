/*
 * Holds one NSU counter value with its row id, along with the names of the table and its two
 * columns, as a serializable bean whose getters and setters copy int values with no checks.
 */
package br.com.ralvelio.a900.internal.dataaccess.entities;

import java.io.Serializable;

public class NsuTransactionEntity implements Serializable
{
    public static final String TABLE_NAME = "tb_nsu_transaction";

    public static final String COLUMN_NAME_ID = "_id";
    public static final String COLUMN_NAME_NSU_TRANSACTION = "nsu_transaction";

    private int id;
    private int nsuTransaction;

    public int getId()
    {
        return id;
    }

    public int getNsuTransaction()
    {
        return nsuTransaction;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public void setNsuTransaction(int nsuTransaction)
    {
        this.nsuTransaction = nsuTransaction;
    }
}
