package br.com.ralvelio.a900.internal.dataaccess.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.ralvelio.a900.R;
import br.com.ralvelio.a900.internal.dataaccess.DatabaseException;
import br.com.ralvelio.a900.internal.dataaccess.entities.CardGroupTableEntity;
import br.com.ralvelio.a900.internal.exceptions.ValidationException;

/**
 * Helper class for communicate with the database using the card group table entity class.
 *
 */
public class CardGroupTableDbHelper {
	
	/**
	 * Fully qualified class name, used as the format argument of the error messages.
	 */
	private static final String ENTITY_NAME = CardGroupTableEntity.class.getName();
	
	private Context context;
	private DbHelper helper;
	private SQLiteDatabase database;
	
	public CardGroupTableDbHelper(Context context){
		this.context = context;
		this.helper = new DbHelper(context);
	}
	
	/**
	 * Delete entities on Sqlite table.
	 */
	public void deleteAll(){
		database = this.helper.getWritableDatabase();
		database.execSQL("DELETE FROM tb_card_group_table");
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
		// Deletes every card group row for the bin, whatever its card_group_id.
		database.execSQL("DELETE FROM tb_card_group_table" 
									+ " WHERE " + selection, selectionArgs);
		database.close();
	}
	
	/**
	 * Delete entity on Sqlite table.
	 * 
	 * @param bin														 The Bin to be used for delete.
	 * @param cardGroupIdentifier The CardGroupID to be used for delete.
	 */
	public void deleteByBinAndCardGroupIdentifier(String bin, String cardGroupIdentifier){
		// Both values must match. Rows for the same bin with other card group ids are kept.
		String selection = "bin = ? "
							+ " AND card_group_id = ? ";
		// Values are bound, not concatenated, so each is matched literally.
		String[] selectionArgs = { bin, cardGroupIdentifier };
		
		database = this.helper.getWritableDatabase();
		database.execSQL("DELETE FROM tb_card_group_table" 
									+ " WHERE " + selection, selectionArgs);
		database.close();
	}
	
	/**
	 * Insert entity on Sqlite table.
	 * @param entity The entity to be inserted.
	 * @throws Exception
	 */
	public void insert(CardGroupTableEntity entity) throws Exception {
		// A null entity is rejected before any connection is opened.
		if(entity == null){
			throw new ValidationException(this.context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_entity_for_insert, ENTITY_NAME));
		}
		
		ContentValues values = new ContentValues();
		values.put("bin", entity.getBin());
		values.put("card_group_id", entity.getCardGroupIdentifier());
		values.put("version", entity.getVersion());
		values.put("content", entity.getContent());
		values.put("bin_general_table_id", entity.getBinGeneralTableId());
		
		database = this.helper.getWritableDatabase();
		long result = database.insert("tb_card_group_table", null, values);		
		// -1 means the insert failed. The connection is closed first, so the exception leaves it
		// closed.
		database.close();
		if(result == -1){
			throw new DatabaseException(this.context.getString(R.string.ralvelio_a920_sdk_internal_error_error_during_insert, ENTITY_NAME));
		}
	}
	
	/**
	 * Select a entity on Sqlite table by Bin and CardGroupID.
	 * 
	 * @param bin														 The Bin to be used for search.
	 * @param cardGroupIdentifier The CardGroupID to be used for search.
	 * @return Returns the selected entity or null if an entity was not found.
	 */
	public CardGroupTableEntity selectByBinAndCardGroupIdentifier(String bin, String cardGroupIdentifier){
		CardGroupTableEntity entity = null;
		
		// Only the first row is read when the bin and card group id pair occurs more than once.
		// With no match the result is null.
		String selection = "bin = ?"
											+ " AND card_group_id = ? ";
		String[] selectionArgs = { bin, cardGroupIdentifier };
		
		database = this.helper.getReadableDatabase();
		Cursor cursor = database.query(
				"tb_card_group_table",							// The table to query
				null,															// The array of columns to return (pass null to get all)
				selection,												// The columns for the WHERE clause
				selectionArgs,											// The values for the WHERE clause
				null,															// don't group the rows
				null,															// don't filter by row groups
				null,															// The sort order
				null															// The max number of results
		);
		if(cursor != null && cursor.getCount() > 0){
	        cursor.moveToFirst();
	        
	        entity = new CardGroupTableEntity();
	        entity.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
	        entity.setBin(cursor.getString(cursor.getColumnIndexOrThrow("bin")));
	        entity.setCardGroupIdentifier(cursor.getString(cursor.getColumnIndexOrThrow("card_group_id")));
	        entity.setVersion(cursor.getInt(cursor.getColumnIndexOrThrow("version")));
	        entity.setContent(cursor.getString(cursor.getColumnIndexOrThrow("content")));
	        entity.setBinGeneralTableId(cursor.getLong(cursor.getColumnIndexOrThrow("bin_general_table_id")));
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
	public void update(CardGroupTableEntity entity) throws Exception {
		if(entity == null){
			throw new ValidationException(this.context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_entity_for_update, ENTITY_NAME));
		}

		ContentValues values = new ContentValues();
		// _id is written with the value it is matched by, so the primary key does not change.
		values.put("_id", entity.getId());
		values.put("bin", entity.getBin());
		values.put("card_group_id", entity.getCardGroupIdentifier());
		values.put("version", entity.getVersion());
		values.put("content", entity.getContent());
		values.put("bin_general_table_id", entity.getBinGeneralTableId());
		
		String selection = "_id = ?";
		String[] selectionArgs = { String.valueOf(entity.getId()) };
		
		database = this.helper.getWritableDatabase();
		// An _id that matches nothing gives 0 affected rows and raises no error.
		long result = database.update("tb_card_group_table", values, selection, selectionArgs);
		database.close();
		if(result == -1){
			throw new DatabaseException(this.context.getString(R.string.ralvelio_a920_sdk_internal_error_error_during_update, ENTITY_NAME));
		}
	}
}
