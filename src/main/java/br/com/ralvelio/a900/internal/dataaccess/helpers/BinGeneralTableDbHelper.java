package br.com.ralvelio.a900.internal.dataaccess.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.ralvelio.a900.R;
import br.com.ralvelio.a900.internal.dataaccess.DatabaseException;
import br.com.ralvelio.a900.internal.dataaccess.entities.BinGeneralTableEntity;
import br.com.ralvelio.a900.internal.exceptions.ValidationException;

/**
 * Helper class for communicate with the database using the bin general table entity class.
 *
 */
public class BinGeneralTableDbHelper {
	
	/**
	 * Fully qualified class name, used as the format argument of the error messages.
	 */
	private static final String ENTITY_NAME = BinGeneralTableEntity.class.getName();
	
	private Context context;
	private DbHelper helper;
	private SQLiteDatabase database;
	
	public BinGeneralTableDbHelper(Context context){
		this.context = context;
		this.helper = new DbHelper(context);
	}
	
	/**
	 * Delete entities on Sqlite table.
	 */
	public void deleteAll(){
		database = this.helper.getWritableDatabase();
		database.execSQL("DELETE FROM tb_bin_general_table");
		database.close();
	}
	
	/**
	 * Delete entities on Sqlite table by Bin.
	 * 
	 * @param bin The Bin to be used for search.
	 */
	public void deleteByBin(String bin){
		String selection = "bin = ? ";
		String[] selectionArgs = { bin };
		
		database = this.helper.getWritableDatabase();
		// The bin is bound as an argument, so its text is matched literally. Every row with that
		// bin is deleted, not just one.
		database.execSQL("DELETE FROM tb_bin_general_table" 
									+ " WHERE " + selection, selectionArgs);
		database.close();
	}
	
	/**
	 * Insert entity on Sqlite table.
	 * @param entity The entity to be inserted.
	 * @throws Exception
	 */
	public void insert(BinGeneralTableEntity entity) throws Exception {
		// A null entity is rejected before any connection is opened.
		if(entity == null){
			throw new ValidationException(this.context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_entity_for_insert, ENTITY_NAME));
		}
		
		ContentValues values = new ContentValues();
		values.put("bin", entity.getBin());
		values.put("version", entity.getVersion());
		values.put("content", entity.getContent());
		
		database = this.helper.getWritableDatabase();
		// -1 means the insert failed. The connection is closed before the check, so throwing
		// leaves nothing open.
		long result = database.insert("tb_bin_general_table", null, values);		
		database.close();
		if(result == -1){
			throw new DatabaseException(this.context.getString(R.string.ralvelio_a920_sdk_internal_error_error_during_insert, ENTITY_NAME));
		}
	}
	
	/**
	 * Select an entity on Sqlite table by Bin.
	 * 
	 * @return Returns the selected entity or null if an entity was not found.
	 */
	public BinGeneralTableEntity selectByBin(String bin){
		BinGeneralTableEntity entity = null;
		
		String selection = "bin = ? ";
		String[] selectionArgs = { bin };
		
		database = this.helper.getReadableDatabase();
		Cursor cursor = database.query(
				"tb_bin_general_table",							// The table to query
				null,											// The array of columns to return (pass null to get all)
				selection,										// The columns for the WHERE clause
				selectionArgs,									// The values for the WHERE clause
				null,											// don't group the rows
				null,											// don't filter by row groups
				null,											// The sort order
				null											// The max number of results
		);
		// Only the first matching row is read. Further rows with the same bin are ignored. With no
		// match the result stays null.
		if(cursor != null && cursor.getCount() > 0){
	        cursor.moveToFirst();
	        
	        entity = new BinGeneralTableEntity();
	        entity.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
	        entity.setBin(cursor.getString(cursor.getColumnIndexOrThrow("bin")));
	        entity.setVersion(cursor.getInt(cursor.getColumnIndexOrThrow("version")));
	        entity.setContent(cursor.getString(cursor.getColumnIndexOrThrow("content")));
	        cursor.close();
		}
		database.close();
		return entity;
	}

	/**
	 * Update the entity on the Sqlite table.
	 * The updated entity is defined by the primary key.
	 * @param entity The entity to be updated.
	 * @throws Exception
	 */
	public void update(BinGeneralTableEntity entity) throws Exception {
		if(entity == null){
			throw new ValidationException(this.context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_entity_for_update, ENTITY_NAME));
		}

		ContentValues values = new ContentValues();
		// _id is written with the same value used in the WHERE clause, so the primary key stays
		// unchanged.
		values.put("_id", entity.getId());
		values.put("bin", entity.getBin());
		values.put("version", entity.getVersion());
		values.put("content", entity.getContent());
		
		String selection = "_id = ?";
		String[] selectionArgs = { String.valueOf(entity.getId()) };
		
		database = this.helper.getWritableDatabase();
		// An _id that matches no row gives 0 affected rows and raises no error.
		long result = database.update("tb_bin_general_table", values, selection, selectionArgs);
		database.close();
		if(result == -1){
			throw new DatabaseException(this.context.getString(R.string.ralvelio_a920_sdk_internal_error_error_during_update, ENTITY_NAME));
		}
	}
}
