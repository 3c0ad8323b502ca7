/*
 * Stores and reads rows of the EMV tags table through a DbHelper. deleteAll empties the table,
 * insert adds one row built from an EmvTagsEntity, and selectByAidIndexAndType loads the first row
 * that matches an AID index, acquirer id and tags type. On its normal path, each method opens its
 * own handle from the helper, keeps it in the shared database field and closes it before
 * returning, so no connection is held between calls. A null entity raises ValidationException, and
 * an insert that SQLite rejects raises DatabaseException.
 */
package br.com.ralvelio.a900.internal.dataaccess.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.ralvelio.a900.R;
import br.com.ralvelio.a900.internal.dataaccess.DatabaseException;
import br.com.ralvelio.a900.internal.dataaccess.entities.EmvTagsEntity;
import br.com.ralvelio.a900.internal.exceptions.ValidationException;

public class EmvTagsDbHelper {

    /**
     * Fully qualified entity class name, placed into both error messages built by insert.
     */
    private static final String ENTITY_NAME = EmvTagsEntity.class.getName();

    private Context context;
    private DbHelper helper;
    /**
     * Each method overwrites this with a fresh handle and closes it before returning, so the field
     * carries nothing from one call to the next.
     */
    private SQLiteDatabase database;

    public EmvTagsDbHelper(Context context) {
        this.context = context;
        this.helper = new DbHelper(this.context);
    }

    public void deleteAll() {
        this.database = this.helper.getWritableDatabase();
        // There is no WHERE clause, so every row goes, and no row count comes back to the caller.
        this.database.execSQL("DELETE FROM " + EmvTagsEntity.TABLE_NAME);
        this.database.close();
    }

    public void insert(EmvTagsEntity entity) throws Exception {

        // The null check runs before any database work, so a null entity never opens a handle.
        if (entity == null) {
            throw new ValidationException(this.context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_entity_for_insert, ENTITY_NAME));
        }

        ContentValues contentValues = new ContentValues();
        contentValues.put(EmvTagsEntity.COLUMN_NAME_ACQUIRER_ID, entity.getAcquirerId());
        contentValues.put(EmvTagsEntity.COLUMN_NAME_AID_INDEX, entity.getAidIndex());
        contentValues.put(EmvTagsEntity.COLUMN_NAME_TAGS, entity.getTags());
        contentValues.put(EmvTagsEntity.COLUMN_NAME_TAGS_TYPE, entity.getTagsType());

        this.database = this.helper.getWritableDatabase();

        // SQLiteDatabase.insert returns the new row id, or -1 when the row cannot be written,
        // instead of throwing.
        long result = this.database.insert(EmvTagsEntity.TABLE_NAME, null, contentValues);

        // The handle is closed before the result is checked, so it is released even when the
        // failure is then reported as an exception.
        this.database.close();

        if (result == -1) {
            throw new DatabaseException(this.context.getString(R.string.ralvelio_a920_sdk_internal_error_error_during_insert, ENTITY_NAME));
        }
    }

    /**
     * Arguments come in the order aidIndex, acquirerId, tagsType, and selectionArgs keeps the same
     * order as the placeholders. For example, (3, 1, 2) binds "3" to the AID index, "1" to the
     * acquirer id and "2" to the tags type. Returns null when no row matches.
     */
    public EmvTagsEntity selectByAidIndexAndType(int aidIndex, int acquirerId, int tagsType) {
        EmvTagsEntity entity = null;

        String selection = EmvTagsEntity.COLUMN_NAME_AID_INDEX + " = ? "
                + "AND " + EmvTagsEntity.COLUMN_NAME_ACQUIRER_ID + " = ? "
                + "AND " + EmvTagsEntity.COLUMN_NAME_TAGS_TYPE + " = ? ";

        String[] selectionArgs = {String.valueOf(aidIndex), String.valueOf(acquirerId),
                String.valueOf(tagsType)};

        this.database = this.helper.getReadableDatabase();

        Cursor cursor = this.database.query(
                EmvTagsEntity.TABLE_NAME,
                null,
                selection,
                selectionArgs,
                null,
                null,
                null,
                null);

        // When several rows match, only the first row the cursor gives is used, and no ORDER BY
        // fixes which row that is.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();

            entity = new EmvTagsEntity();
            entity.setId(cursor.getLong(cursor.getColumnIndexOrThrow(EmvTagsEntity.COLUMN_NAME_ID)));
            // The three key values are copied from the arguments rather than read back, because
            // the WHERE clause makes them equal to the stored columns.
            entity.setAidIndex(aidIndex);
            entity.setAcquirerId(acquirerId);
            entity.setTagsType(tagsType);
            entity.setTags(cursor.getString(cursor.getColumnIndexOrThrow(EmvTagsEntity.COLUMN_NAME_TAGS)));

            cursor.close();
        }

        this.database.close();

        return entity;
    }
}
