/*
 * Stores and reads rows of the tb_encryption_keys table through a DbHelper built from the given
 * Context. Each public method opens its own database handle from that helper, runs one statement
 * and closes the handle before returning, so no call order is needed beyond construction. Reads
 * match on key type, acquirer and encryption type, optionally narrowed by key index, and turn the
 * first matching row into an EncryptionKeysEntity or return null. Writes map the entity's six
 * value columns into ContentValues. The Context also supplies the localized messages for the
 * exceptions thrown on a null entity or a failed insert.
 */
package br.com.ralvelio.a900.internal.dataaccess.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.ralvelio.a900.R;
import br.com.ralvelio.a900.internal.dataaccess.DatabaseException;
import br.com.ralvelio.a900.internal.dataaccess.entities.EncryptionKeysEntity;
import br.com.ralvelio.a900.internal.exceptions.ValidationException;

public class EncryptionKeyDbHelper {

    private static final String ENTITY_NAME = EncryptionKeysEntity.class.getName();

    private Context context;
    private DbHelper helper;
    /**
     * Reassigned at the start of every method and closed before that method returns, so no handle
     * stays open between calls.
     */
    private SQLiteDatabase database;

    public EncryptionKeyDbHelper(Context context) {
        this.context = context;
        this.helper = new DbHelper(this.context);
    }

    public void deleteAll() {
        this.database = this.helper.getWritableDatabase();
        // Removes every row but keeps the table, so later inserts still work.
        this.database.execSQL("DELETE FROM tb_encryption_keys");
        this.database.close();
    }

    public void insert(EncryptionKeysEntity entity) throws Exception {

        // A null entity is rejected before any database handle is opened; the message names the
        // entity class.
        if (entity == null) {
            throw new ValidationException(this.context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_entity_for_insert, ENTITY_NAME));
        }

        // _id is not put, so the new row's id comes from the table and not from the entity.
        ContentValues contentValues = new ContentValues();
        contentValues.put("key_type", entity.getKeyType());
        contentValues.put("acquirer", entity.getAcquirer());
        contentValues.put("encryption_type", entity.getEncryptionType());
        contentValues.put("key_index", entity.getIndex());
        contentValues.put("size", entity.getSize());
        contentValues.put("key", entity.getKey());

        this.database = this.helper.getWritableDatabase();

        long result = this.database.insert("tb_encryption_keys", null, contentValues);

        // Closed before the result is checked, so the handle is released even when the insert
        // failed.
        this.database.close();

        // SQLiteDatabase.insert reports failure by returning -1 rather than throwing, and that
        // value is turned into a DatabaseException here.
        if (result == -1) {
            throw new DatabaseException(this.context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_entity_for_insert, ENTITY_NAME));
        }
    }

    /**
     * Filters on encryption type as well: with keyType 1, acquirer 2 and encryptionType 3 the
     * query binds {"1","2","3"}. If several rows match, for example with different key indexes,
     * only the first row of the cursor is used. Returns null when nothing matches.
     */
    public EncryptionKeysEntity selectByAcquirerAndKeyType(int keyType, int acquirer,
                                                           int encryptionType) {
        EncryptionKeysEntity entity = null;

        String selection = "key_type = ? "
                + "AND acquirer = ?  "
                + "AND encryption_type = ? ";

        String[] selectionArgs = {String.valueOf(keyType), String.valueOf(acquirer),
                String.valueOf(encryptionType)};

        this.database = this.helper.getReadableDatabase();

        // A null projection returns all columns, and no ordering is given, so SQLite decides which
        // of several matches comes first.
        Cursor cursor = this.database.query(
                "tb_encryption_keys",
                null,
                selection,
                selectionArgs,
                null,
                null,
                null,
                null);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();

            entity = new EncryptionKeysEntity();
            entity.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
            // These three values are copied from the arguments rather than read back, because the
            // WHERE clause forces them to be equal.
            entity.setKeyType(keyType);
            entity.setAcquirer(acquirer);
            entity.setEncryptionType(encryptionType);
            entity.setIndex(cursor.getInt(cursor.getColumnIndexOrThrow("key_index")));
            entity.setSize(cursor.getInt(cursor.getColumnIndexOrThrow("size")));
            entity.setKey(cursor.getString(cursor.getColumnIndexOrThrow("key")));

            cursor.close();
        }

        this.database.close();

        return entity;
    }

    /**
     * Same lookup as the three-field select, but it also binds tableIndex against key_index to
     * pick one key slot. Returns null when nothing matches.
     */
    public EncryptionKeysEntity selectByTableIndex(int keyType,
                                                   int acquirer,
                                                   int encryptionType,
                                                   int tableIndex) {
        String selection = "key_type = ? "
                + "AND acquirer = ?  "
                + "AND encryption_type = ?  "
                + "AND key_index = ? ";

        String[] selectionArgs = {String.valueOf(keyType), String.valueOf(acquirer),
                String.valueOf(encryptionType), String.valueOf(tableIndex)};

        this.database = this.helper.getReadableDatabase();

        Cursor cursor = this.database.query(
                "tb_encryption_keys",
                null,
                selection,
                selectionArgs,
                null,
                null,
                null,
                null);

        EncryptionKeysEntity encryptionKeysEntity = null;

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();

            encryptionKeysEntity = new EncryptionKeysEntity();
            encryptionKeysEntity.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
            encryptionKeysEntity.setKeyType(keyType);
            encryptionKeysEntity.setAcquirer(acquirer);
            encryptionKeysEntity.setEncryptionType(encryptionType);
            // Taken from tableIndex, which the selection guarantees equals the row's key_index.
            encryptionKeysEntity.setIndex(tableIndex);
            encryptionKeysEntity.setSize(cursor.getInt(cursor.getColumnIndexOrThrow("size")));
            encryptionKeysEntity.setKey(cursor.getString(cursor.getColumnIndexOrThrow("key")));

            cursor.close();
        }

        this.database.close();

        return encryptionKeysEntity;
    }

    /**
     * Rewrites all six value columns of the row whose _id equals entity.getId(). An id that
     * matches no row changes nothing and raises no exception here.
     */
    public void update(EncryptionKeysEntity entity) throws Exception {

        if (entity == null) {
            throw new ValidationException(this.context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_entity_for_update, ENTITY_NAME));
        }

        ContentValues contentValues = new ContentValues();
        contentValues.put("key_type", entity.getKeyType());
        contentValues.put("acquirer", entity.getAcquirer());
        contentValues.put("encryption_type", entity.getEncryptionType());
        contentValues.put("key_index", entity.getIndex());
        contentValues.put("size", entity.getSize());
        contentValues.put("key", entity.getKey());

        // Only _id identifies the row, so the entity must carry an id, such as one set by a
        // select.
        String selection = "_id = ?";
        String[] selectionArgs = {String.valueOf(entity.getId())};

        this.database = this.helper.getWritableDatabase();

        long result = this.database.update("tb_encryption_keys", contentValues, selection, selectionArgs);

        this.database.close();

        if (result == -1) {
            throw new DatabaseException(this.context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_entity_for_update, ENTITY_NAME));
        }
    }
}
