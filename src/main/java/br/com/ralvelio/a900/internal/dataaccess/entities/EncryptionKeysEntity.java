/*
 * Serializable row model for tb_encryption_keys, holding one key string with its int index, key
 * type, size, encryption type and acquirer. The constants name the table, its columns and one
 * index. None of the int codes are interpreted here.
 */
package br.com.ralvelio.a900.internal.dataaccess.entities;

import java.io.Serializable;

public class EncryptionKeysEntity implements Serializable
{
    public static final String TABLE_NAME = "tb_encryption_keys";

    public static final String COLUMN_NAME_ID = "_id";

    /**
     * The column is "key_index", while the field and its accessors are named index.
     */
    public static final String COLUMN_NAME_INDEX = "key_index";
    /**
     * The key value itself is stored as a String in the column "key".
     */
    public static final String COLUMN_NAME_KEY = "key";
    public static final String COLUMN_NAME_KEY_TYPE = "key_type";
    public static final String COLUMN_NAME_SIZE = "size";
    public static final String COLUMN_NAME_ENCRYPTION_TYPE = "encryption_type";
    public static final String COLUMN_NAME_ACQUIRER = "acquirer";

    /**
     * The index name resolves to "tb_encryption_keys_idx_1".
     */
    public static final String INDEX_NAME_INDEX_1 = TABLE_NAME + "_idx_1";


    private int acquirer;

    private int encryptionType;

    private long id;

    private int index;

    private String key;

    private int keyType;

    /**
     * size is an int set independently of key; nothing checks that it matches the length of the
     * key string.
     */
    private int size;


    public int getAcquirer()
    {
        return acquirer;
    }

    public int getEncryptionType()
    {
        return encryptionType;
    }

    public long getId()
    {
        return id;
    }

    public int getIndex()
    {
        return index;
    }

    public String getKey()
    {
        return key;
    }

    public int getKeyType()
    {
        return keyType;
    }

    public int getSize()
    {
        return size;
    }

    public void setAcquirer(int acquirer)
    {
        this.acquirer = acquirer;
    }

    public void setEncryptionType(int encryptionType)
    {
        this.encryptionType = encryptionType;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public void setIndex(int index)
    {
        this.index = index;
    }

    /**
     * The setter stores the key string as given, null included, with no format check.
     */
    public void setKey(String key)
    {
        this.key = key;
    }

    public void setKeyType(int keyType)
    {
        this.keyType = keyType;
    }

    public void setSize(int size)
    {
        this.size = size;
    }
}
