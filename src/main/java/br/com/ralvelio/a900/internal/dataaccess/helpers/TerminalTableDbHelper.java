/*
 * Stores and reads rows of the tb_terminal_table SQLite table, each holding an acquirer id, a
 * table index, a version string and a content string, and maps them to and from
 * TerminalTableEntity. Every public method opens a connection through DbHelper, runs one statement
 * or query, and closes the connection before it returns. No connection stays open between calls.
 * Rows are located by the pair of acquirer id and table index, which both selectByTableIndex and
 * update match on.
 */
package br.com.ralvelio.a900.internal.dataaccess.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.ralvelio.a900.R;
import br.com.ralvelio.a900.internal.dataaccess.DatabaseException;
import br.com.ralvelio.a900.internal.dataaccess.entities.TerminalTableEntity;
import br.com.ralvelio.a900.internal.exceptions.ValidationException;

import java.util.ArrayList;
import java.util.List;

public class TerminalTableDbHelper {

	/**
	 * Fully qualified class name of the entity, placed into the localized error messages that
	 * insert and update throw.
	 */
	private static final String ENTITY_NAME = TerminalTableEntity.class.getName();
	
	private Context context;
	
	/**
	 * Shared by all methods: each one reassigns it to a fresh connection and closes it before
	 * returning.
	 */
	private SQLiteDatabase database;
	private DbHelper helper;
	
	public TerminalTableDbHelper(Context context) {
		this.context = context;
		helper = new DbHelper(context);
	}

	/**
	 * Removes every row with a raw DELETE, whatever its acquirer.
	 */
	public void deleteAll() {
		database = helper.getWritableDatabase();
		
		database.execSQL("DELETE FROM tb_terminal_table");
		
		database.close();
	}
	
	public void deleteByAcquirerId(int acquirerId) {
		database = helper.getWritableDatabase();
		
		// The id is bound as a string argument instead of being concatenated into the SQL text.
		database.execSQL("DELETE FROM tb_terminal_table WHERE acquirer_id = ? ", new String[] { String.valueOf(acquirerId) });
		
		database.close();
	}	
	
	/**
	 * Validates the entity and copies its four data columns into the row. The _id column is not
	 * written. It then inserts one row and closes the connection before reporting the outcome.
	 */
	public void insert(TerminalTableEntity entity) throws Exception {
		if (entity == null) {
			throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_entity_for_insert, ENTITY_NAME));
		}
		
		ContentValues values = new ContentValues();
		values.put("acquirer_id", entity.getAcquirerId());
		values.put("table_index", entity.getTableIndex());
		values.put("version", entity.getVersion());
		values.put("content", entity.getContent());
		
		database = helper.getWritableDatabase();
		
		long newId = database.insert("tb_terminal_table", null, values);
		
		database.close();
		
		// SQLiteDatabase.insert returns -1 when the row could not be written, and that case
		// becomes a DatabaseException naming the entity class.
		if (newId == -1) {
			throw new DatabaseException(context.getString(R.string.ralvelio_a920_sdk_internal_error_error_during_insert, ENTITY_NAME));
		}
	}
	
	/**
	 * Maps every row, including its _id column, into a new entity. Returns null, not an empty
	 * list, when the table has no rows.
	 */
	public List<TerminalTableEntity> selectAll() {
		TerminalTableEntity entity;
		List<TerminalTableEntity> result = null;
		
		database = helper.getReadableDatabase();
		
		Cursor cursor = database.query("tb_terminal_table", null, null, null, null, null, null, null);
		
		// Only a non-empty cursor is walked. moveToFirst positions it on the first row so the
		// do-while reads that row before advancing.
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			result = new ArrayList<TerminalTableEntity>();
			do {
				entity = new TerminalTableEntity();
				entity.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
				entity.setAcquirerId(cursor.getInt(cursor.getColumnIndexOrThrow("acquirer_id")));
				entity.setTableIndex(cursor.getInt(cursor.getColumnIndexOrThrow("table_index")));
				entity.setVersion(cursor.getString(cursor.getColumnIndexOrThrow("version")));
				entity.setContent(cursor.getString(cursor.getColumnIndexOrThrow("content")));
				
				result.add(entity);
			} while (cursor.moveToNext());
			
			cursor.close();
		}
		
		database.close();
		
		return result;
	}	
	
	/**
	 * Lists each acquirer id present in the table once, or returns null when the table is empty.
	 * Example: rows with acquirer ids 2, 2 and 5 yield the two values 2 and 5.
	 */
	public List<Integer> selectAllAcquirers() {
		List<Integer> result = null;
		
		String[] columns = new String[] { "acquirer_id" };
		
		database = helper.getReadableDatabase();
		
		// The leading true requests SELECT DISTINCT, and acquirer_id is also the GROUP BY column,
		// so repeated ids collapse to one entry.
		Cursor cursor = database.query(true, "tb_terminal_table", columns, null, null, "acquirer_id", null, null, null);
		
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			result = new ArrayList<Integer>();
			do {
				result.add(cursor.getInt(cursor.getColumnIndexOrThrow("acquirer_id")));
			} while (cursor.moveToNext());
			
			cursor.close();
		}
		
		database.close();
		
		return result;
	}

	/**
	 * Returns all rows for one acquirer, or null when that acquirer has none.
	 */
	public List<TerminalTableEntity> selectByAcquirerId(int acquirerId) {
		TerminalTableEntity entity;
		List<TerminalTableEntity> result = null;
		
		database = helper.getReadableDatabase();
		
		String selection = "acquirer_id = ? "; 
		String[] selectionArgs = new String[] { String.valueOf(acquirerId) };
		
		Cursor cursor = database.query("tb_terminal_table", null, selection, selectionArgs, null, null, null, null);
		
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			result = new ArrayList<TerminalTableEntity>();
			do {
				entity = new TerminalTableEntity();
				entity.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
				entity.setAcquirerId(cursor.getInt(cursor.getColumnIndexOrThrow("acquirer_id")));
				entity.setTableIndex(cursor.getInt(cursor.getColumnIndexOrThrow("table_index")));
				entity.setVersion(cursor.getString(cursor.getColumnIndexOrThrow("version")));
				entity.setContent(cursor.getString(cursor.getColumnIndexOrThrow("content")));
				
				result.add(entity);
			} while (cursor.moveToNext());
			
			cursor.close();
		}
		
		database.close();
		
		return result;
	}
	
	/**
	 * Looks up the row for one acquirer and table index, where tableId is matched against the
	 * table_index column. Returns null when no row matches.
	 */
	public TerminalTableEntity selectByTableIndex(int acquirerId, int tableId) {
		TerminalTableEntity result = null;
		
		database = helper.getReadableDatabase();
		
		String selection = "acquirer_id = ? AND table_index = ? "; 
		String[] selectionArgs = new String[] { String.valueOf(acquirerId), String.valueOf(tableId) };
			
		Cursor cursor = database.query("tb_terminal_table", null, selection, selectionArgs, null, null, null, null);
		
		if (cursor != null && cursor.getCount() > 0) {
			// If several rows share the pair, only the first row the cursor returns is mapped.
			cursor.moveToFirst();

			result = new TerminalTableEntity();
			result.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
			result.setAcquirerId(cursor.getInt(cursor.getColumnIndexOrThrow("acquirer_id")));
			result.setTableIndex(cursor.getInt(cursor.getColumnIndexOrThrow("table_index")));
			result.setVersion(cursor.getString(cursor.getColumnIndexOrThrow("version")));
			result.setContent(cursor.getString(cursor.getColumnIndexOrThrow("content")));
			
			cursor.close();
		}
		
		database.close();
		
		return result;
	}
	
	/**
	 * Rewrites all four data columns of the rows whose acquirer id and table index equal the
	 * entity's own values, so a row's key pair is never changed here. A pair with no stored row
	 * leaves the table as it was.
	 */
	public void update(TerminalTableEntity entity) throws Exception {
		if (entity == null) {
			throw new ValidationException(context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_entity_for_update, ENTITY_NAME));
		}
		
		ContentValues values = new ContentValues();
		values.put("acquirer_id", entity.getAcquirerId());
		values.put("table_index", entity.getTableIndex());
		values.put("version", entity.getVersion());
		values.put("content", entity.getContent());
		
		String where = "acquirer_id = ? AND table_index = ? ";
		String[] whereArgs = new String[] { String.valueOf(entity.getAcquirerId()), String.valueOf(entity.getTableIndex()) };
		
		database = helper.getWritableDatabase();
		
		long totalUpdated = database.update("tb_terminal_table", values, where, whereArgs);

		database.close();
		
		if (totalUpdated == -1) {
			throw new DatabaseException(context.getString(R.string.ralvelio_a920_sdk_internal_error_error_during_update, ENTITY_NAME));
		}
	}
	
}
