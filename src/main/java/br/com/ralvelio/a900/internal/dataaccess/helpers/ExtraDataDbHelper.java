/*
 * Keeps the tb_extra_data table, whose rows describe a field by type, size, title and subtitle,
 * through a DbHelper created from the given Context. Each method opens a database handle, runs one
 * statement and closes it, so instances hold no open connection between calls. Reads look only at
 * the row whose _id is 1 and return null if it is absent. Insert and update copy the four value
 * columns from an ExtraDataEntity, and null entities or failed inserts raise exceptions with
 * messages taken from the Context's resources.
 */
package br.com.ralvelio.a900.internal.dataaccess.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.ralvelio.a900.R;
import br.com.ralvelio.a900.internal.dataaccess.DatabaseException;
import br.com.ralvelio.a900.internal.dataaccess.entities.ExtraDataEntity;
import br.com.ralvelio.a900.internal.exceptions.ValidationException;

public class ExtraDataDbHelper {

    private static final String ENTITY_NAME = ExtraDataEntity.class.getName();

    private Context context;
    private DbHelper helper;
    private SQLiteDatabase database;

    public ExtraDataDbHelper(Context context) {
        this.context = context;
        this.helper = new DbHelper(this.context);
    }

    public void deleteAll() {
        this.database = this.helper.getWritableDatabase();
        // After this, selectExtraData returns null until a row with _id 1 exists again.
        this.database.execSQL("DELETE FROM tb_extra_data");
        this.database.close();
    }

    public void insert(ExtraDataEntity entity) throws Exception {

        if (entity == null) {
            throw new ValidationException(this.context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_entity_for_insert, ENTITY_NAME));
        }

        // _id is not put, so the table chooses the new row's id; selectExtraData finds the row
        // only if that id is 1.
        ContentValues contentValues = new ContentValues();
        contentValues.put("field_type", entity.getFieldType());
        contentValues.put("field_size", entity.getFieldSize());
        contentValues.put("title", entity.getTitle());
        contentValues.put("subtitle", entity.getSubtitle());

        this.database = this.helper.getWritableDatabase();

        long result = this.database.insert("tb_extra_data", null, contentValues);

        this.database.close();

        // insert returns -1 on failure instead of throwing, and that value becomes a
        // DatabaseException here.
        if (result == -1) {
            throw new DatabaseException(this.context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_entity_for_insert, ENTITY_NAME));
        }
    }

    /**
     * Reads one fixed row: the selection binds the literal "1" to _id, so the table is used as a
     * single record. Returns null when that row is missing.
     */
    public ExtraDataEntity selectExtraData() {

        ExtraDataEntity entity = null;

        String selection = "_id = ?";

        String[] selectionArgs = {"1"};

        this.database = this.helper.getReadableDatabase();

        Cursor cursor = this.database.query(
                "tb_extra_data",
                null,
                selection,
                selectionArgs,
                null,
                null,
                null,
                null);

        // getColumnIndexOrThrow raises IllegalArgumentException if a named column is absent from
        // the result, rather than reading the wrong column.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();

            entity = new ExtraDataEntity();
            entity.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
            entity.setFieldType(cursor.getInt(cursor.getColumnIndexOrThrow("field_type")));
            entity.setFieldSize(cursor.getInt(cursor.getColumnIndexOrThrow("field_size")));
            entity.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
            entity.setSubtitle(cursor.getString(cursor.getColumnIndexOrThrow("subtitle")));

            cursor.close();
        }

        this.database.close();

        return entity;
    }

    /**
     * Overwrites the four value columns of the row whose _id is entity.getId(). To change the
     * record that selectExtraData reads, that id must be 1, as it is for an entity returned by
     * that method.
     */
    public void update(ExtraDataEntity entity) throws Exception {

        if (entity == null) {
            throw new ValidationException(this.context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_entity_for_update, ENTITY_NAME));
        }

        ContentValues contentValues = new ContentValues();
        contentValues.put("field_type", entity.getFieldType());
        contentValues.put("field_size", entity.getFieldSize());
        contentValues.put("title", entity.getTitle());
        contentValues.put("subtitle", entity.getSubtitle());

        String selection = "_id = ?";
        String[] selectionArgs = {String.valueOf(entity.getId())};

        this.database = this.helper.getWritableDatabase();

        long result = this.database.update("tb_extra_data", contentValues, selection, selectionArgs);

        this.database.close();

        if (result == -1) {
            throw new DatabaseException(this.context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_entity_for_update, ENTITY_NAME));
        }
    }
}
