/*
 * Stores one int value, nsu_transaction, in tb_nsu_transaction, read from the row whose _id is 1.
 * insert creates a row with the entity's id, selectCurrentNsuTransaction reads row 1 back or
 * returns null, and update rewrites only the value of the row matching the entity id. Each method
 * opens and closes its own DbHelper connection.
 */
package br.com.ralvelio.a900.internal.dataaccess.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.ralvelio.a900.R;
import br.com.ralvelio.a900.internal.dataaccess.DatabaseException;
import br.com.ralvelio.a900.internal.dataaccess.entities.NsuTransactionEntity;
import br.com.ralvelio.a900.internal.exceptions.ValidationException;

public class NsuTransactionDbHelper {

    //region Fields
    private Context context;
    private DbHelper helper;
    private SQLiteDatabase database;
    private static final String ENTITY_NAME = NsuTransactionEntity.class.getName();
    //endregion

    //region Constructors
    public NsuTransactionDbHelper(Context context) {
        this.context = context;
        this.helper = new DbHelper(this.context);
    }
    //endregion

    //region Public Methods

    public void insert(NsuTransactionEntity entity) throws Exception {
        if (entity == null) {
            throw new ValidationException(this.context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_entity_for_insert, ENTITY_NAME));
        }

        ContentValues values = new ContentValues();
        // _id is taken from the entity, so selectCurrentNsuTransaction only sees this row when the
        // id is 1.
        values.put("_id", entity.getId());
        values.put("nsu_transaction", entity.getNsuTransaction());

        this.database = this.helper.getWritableDatabase();
        long insertId = this.database.insert("tb_nsu_transaction", null, values);
        this.database.close();

        // SQLiteDatabase.insert returns -1 on failure rather than throwing, and this check turns
        // that into a DatabaseException.
        if (insertId == -1) {
            throw new DatabaseException(context.getString(R.string.ralvelio_a920_sdk_internal_error_error_during_insert, ENTITY_NAME));
        }
    }

    /**
     * Returns the row with _id 1 as an entity, or null when it does not exist; in that case update
     * has no row to change, so insert has to run first.
     */
    public NsuTransactionEntity selectCurrentNsuTransaction() {
        String[] selectedColumns = new String[]{
                "_id",
                "nsu_transaction"
        };

        NsuTransactionEntity entity = null;
        String whereClause = "_id = ?";
        String[] whereArgs = new String[]{"1"};

        this.database = this.helper.getReadableDatabase();
        Cursor cursor = this.database.query("tb_nsu_transaction", selectedColumns, whereClause, whereArgs, null, null, null, null);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            entity = new NsuTransactionEntity();
            entity.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
            entity.setNsuTransaction(cursor.getInt(cursor.getColumnIndexOrThrow("nsu_transaction")));
            cursor.close();
        }

        this.database.close();

        return entity;
    }

    /**
     * Writes only nsu_transaction, so the matched row's _id never changes; an id with no stored
     * row leaves the table unchanged and raises no exception, since update then returns 0 rather
     * than -1.
     */
    public void update(NsuTransactionEntity entity) throws Exception {
        if (entity == null) {
            throw new ValidationException(this.context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_entity_for_update, ENTITY_NAME));
        }

        ContentValues values = new ContentValues();
        values.put("nsu_transaction", entity.getNsuTransaction());

        String whereClause = "_id = ?";
        String[] whereArgs = new String[]{String.valueOf(entity.getId())};

        this.database = this.helper.getWritableDatabase();
        long result = this.database.update("tb_nsu_transaction", values, whereClause, whereArgs);
        this.database.close();

        if (result == -1) {
            throw new DatabaseException(this.context.getString(R.string.ralvelio_a920_sdk_internal_error_error_during_update, ENTITY_NAME));
        }
    }
    //endregion
}
