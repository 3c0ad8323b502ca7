package br.com.ralvelio.a900.internal.dataaccess.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.ralvelio.a900.R;
import br.com.ralvelio.a900.internal.dataaccess.DatabaseException;
import br.com.ralvelio.a900.internal.dataaccess.entities.AidTableComplementEntity;
import br.com.ralvelio.a900.internal.exceptions.ValidationException;

/**
 * Helper class for communicate with the database using the complement's aid table entity class.
 *
 */
public class AidTableComplementDbHelper {
	
	/**
	 * Fully qualified class name, passed as the format argument of every error message this class
	 * raises.
	 */
	private static final String ENTITY_NAME = AidTableComplementEntity.class.getName();
	
	/**
	 * Used only to resolve the error message strings.
	 */
	private Context context;
	private DbHelper helper;
	/**
	 * Reopened at the start of each call and closed before it returns, so it holds no open
	 * connection between calls.
	 */
	private SQLiteDatabase database;
	
	public AidTableComplementDbHelper(Context context){
		this.context = context;
		this.helper = new DbHelper(context);
	}
	
	/**
	 * Delete entities on Sqlite table.
	 */
	public void deleteAll(){
		// Removes every row with no filter. The table is left empty, not dropped.
		database = this.helper.getWritableDatabase();
		database.execSQL("DELETE FROM tb_aid_table_complement");
		database.close();
	}
	
	/**
	 * Insert entity on Sqlite table.
	 * @param entity The entity to be inserted.
	 * @throws Exception
	 */
	public void insert(AidTableComplementEntity entity) throws Exception {
		// A null entity is rejected before any database connection is opened.
		if(entity == null){
			throw new ValidationException(this.context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_entity_for_insert, ENTITY_NAME));
		}
		
		ContentValues values = new ContentValues();
		values.put("aid_index", entity.getAidIndex());
		values.put("target_percentage", entity.getTargetPercentage());
		values.put("threshold_value", entity.getThresholdValue());
		values.put("max_target_percentage", entity.getMaxTargetPercentage());
		values.put("contactless_terminal_capabilities", entity.getContactlessTerminalCapabilities());
		values.put("contactless_additional_terminal_capabilities", entity.getContactlessAdditionalTerminalCapabilities());
		values.put("support_cardholder_device_verification", entity.getSupportCardholderDeviceVerification());
		values.put("contactless_mobile_transaction_limit", entity.getContactlessMobileTransactionLimit());
		
		database = this.helper.getWritableDatabase();
		// SQLiteDatabase.insert returns -1 on failure instead of throwing. The connection is
		// closed first, so the exception below never leaves it open.
		long result = database.insert("tb_aid_table_complement", null, values);		
		database.close();
		if(result == -1){
			throw new DatabaseException(this.context.getString(R.string.ralvelio_a920_sdk_internal_error_error_during_insert, ENTITY_NAME));
		}
	}
	
	/**
	 * Select a entity on Sqlite table by aid index.
	 * 
	 * @return Returns the selected entity or null if an entity was not found.
	 */
	public AidTableComplementEntity selectByAidTableIndex(int aidIndex){
		AidTableComplementEntity entity = null;
		
		String[] selectionArgs = { String.valueOf(aidIndex) };
		
		database = this.helper.getReadableDatabase();
		Cursor cursor = database.query(
				"tb_aid_table_complement",						// The table to query
				null,											// The array of columns to return (pass null to get all)
				"aid_index = ? ",								// The columns for the WHERE clause
				selectionArgs,									// The values for the WHERE clause
				null,											// don't group the rows
				null,											// don't filter by row groups
				null,											// The sort order
				null											// The max number of results
		);
		// Only the first matching row is read. If several rows share the aid index, the rest are
		// ignored. With no match the method returns null.
		if(cursor != null && cursor.getCount() > 0){
	        cursor.moveToFirst();
	        
	        entity = new AidTableComplementEntity();
	        // Taken from the argument rather than the cursor. Any matched row already holds this
	        // value in aid_index.
	        entity.setAidIndex(aidIndex);
	        entity.setTargetPercentage(cursor.getString(cursor.getColumnIndexOrThrow("target_percentage")));
	        entity.setThresholdValue(cursor.getString(cursor.getColumnIndexOrThrow("threshold_value")));
	        entity.setMaxTargetPercentage(cursor.getString(cursor.getColumnIndexOrThrow("max_target_percentage")));
	        entity.setContactlessTerminalCapabilities(cursor.getString(cursor.getColumnIndexOrThrow("contactless_terminal_capabilities")));
	        entity.setContactlessAdditionalTerminalCapabilities(cursor.getString(cursor.getColumnIndexOrThrow("contactless_additional_terminal_capabilities")));
	        entity.setSupportCardholderDeviceVerification(cursor.getString(cursor.getColumnIndexOrThrow("support_cardholder_device_verification")));
	        entity.setContactlessMobileTransactionLimit(cursor.getString(cursor.getColumnIndexOrThrow("contactless_mobile_transaction_limit")));
	        cursor.close();
		}
		database.close();
		return entity;
	}
	
	/**
	 * Update the entity on the Sqlite table.
	 * The updated entity is defined by the aid index.
	 * @param entity The entity to be updated.
	 * @throws Exception
	 */
	public void update(AidTableComplementEntity entity) throws Exception {
		if(entity == null){
			throw new ValidationException(this.context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_entity_for_update, ENTITY_NAME));
		}

		ContentValues values = new ContentValues();
		// Writes aid_index with the same value the row is matched by, so the key itself never
		// changes here.
		values.put("aid_index", entity.getAidIndex());
		values.put("target_percentage", entity.getTargetPercentage());
		values.put("threshold_value", entity.getThresholdValue());
		values.put("max_target_percentage", entity.getMaxTargetPercentage());
		values.put("contactless_terminal_capabilities", entity.getContactlessTerminalCapabilities());
		values.put("contactless_additional_terminal_capabilities", entity.getContactlessAdditionalTerminalCapabilities());
		values.put("support_cardholder_device_verification", entity.getSupportCardholderDeviceVerification());
		values.put("contactless_mobile_transaction_limit", entity.getContactlessMobileTransactionLimit());
		
		String selection = "aid_index = ?";
		String[] selectionArgs = { String.valueOf(entity.getAidIndex()) };
		
		database = this.helper.getWritableDatabase();
		// update returns the number of affected rows. An aid index with no row updates nothing,
		// returns 0 and raises no error.
		long result = database.update("tb_aid_table_complement", values, selection, selectionArgs);
		database.close();
		if(result == -1){
			throw new DatabaseException(this.context.getString(R.string.ralvelio_a920_sdk_internal_error_error_during_update, ENTITY_NAME));
		}
	}
}
