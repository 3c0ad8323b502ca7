/*
 * Persists the merchant session as a row of tb_merchant_session and reads it back into a
 * SessionEntity. Each method gets its own handle from DbHelper, runs one statement and closes it,
 * keeping the handle in the database field only meanwhile. Reads always look for _id 1, so a
 * session is found only if it was inserted with that id; insert writes whatever id the entity
 * supplies. Update rewrites every other column of the row matching the entity's id, and failures
 * surface as ValidationException or DatabaseException with localized messages.
 */
package br.com.ralvelio.a900.internal.dataaccess.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.ralvelio.a900.R;
import br.com.ralvelio.a900.internal.dataaccess.DatabaseException;
import br.com.ralvelio.a900.internal.dataaccess.entities.SessionEntity;
import br.com.ralvelio.a900.internal.exceptions.ValidationException;

public class SessionDbHelper {
	
	// Private properties
	private Context context;
	private DbHelper helper;
	/**
	 * Handle of the running call only: overwritten at the start of each method and closed before
	 * it returns.
	 */
	private SQLiteDatabase database;
	
	/**
	 * Fully qualified entity class name, inserted into the localized error messages.
	 */
	private static final String ENTITY_NAME = SessionEntity.class.getName();
	
	// Constructor
	public SessionDbHelper(Context context) {
		this.context = context;
		this.helper = new DbHelper(context);
	}
	
	// Public methods
	public void deleteAll() {
		// Clears every stored session row, so selectSession returns null until a new insert.
		this.database = this.helper.getWritableDatabase();
		
		// Delete
		this.database.execSQL("DELETE FROM tb_merchant_session");
		
		// Close database
		this.database.close();
	}
	
	/**
	 * Inserts one session row with all seventeen columns, including the _id taken from the entity.
	 */
	public void insert(SessionEntity session) throws Exception {
		long id = -1;
		
		if (session == null)			
			throw new ValidationException(this.context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_entity_for_insert, ENTITY_NAME));
		
		// Parameters
		ContentValues contentValues = new ContentValues();
		// The caller's id is written explicitly, but selectSession only finds a row whose _id is
		// 1.
		contentValues.put("_id", session.getId());
		contentValues.put("merchant_id", session.getMerchantId());
		contentValues.put("merchant_name", session.getMerchantName());
		contentValues.put("channel_id", session.getChannelId());
		contentValues.put("channel_name", session.getChannelName());
		contentValues.put("cpf_cnpj", session.getCpfCnpj());
		contentValues.put("address", session.getAddress());
		contentValues.put("city", session.getCity());
		contentValues.put("acquirer_id", session.getAcquirerId());
		contentValues.put("acquirer_master_key_index", session.getAcquirerMasterKeyIndex());
		contentValues.put("acquirer_merchant_id", session.getAcquirerMerchantId());
		contentValues.put("acquirer_terminal_id", session.getAcquirerTerminalId());
		// This flag is converted to 1 or 0 explicitly, while emv_tags_by_id below is put as a
		// Boolean; both read back as true only when the stored integer is 1.
		contentValues.put("validate_cancellation_password", session.isValidateCancellationPassword() ? 1 : 0);
		contentValues.put("merchant_category_code", session.getMerchantCategoryCode());
		contentValues.put("country_initials", session.getCountryInitials());
		contentValues.put("currency_code", session.getCurrencyCode());
		contentValues.put("emv_tags_by_id", session.isEmvTagsById());
		
		// Insert
		this.database = this.helper.getWritableDatabase();
		// Returns the new row id, or -1 when the insert fails; -1 triggers the exception below.
		id = this.database.insert("tb_merchant_session", null, contentValues);	
		this.database.close();
		
		if (id == -1)
			throw new DatabaseException(this.context.getString(R.string.ralvelio_a920_sdk_internal_error_error_during_insert, ENTITY_NAME));
	}
	
	/**
	 * Returns the session row with _id 1, or null when no such row exists.
	 */
	public SessionEntity selectSession() {
		Cursor cursor;
        SessionEntity session = null;
		
		// Projection listing exactly the columns mapped below, so any other table columns are not
		// fetched.
		String[] columns = new String[] {
			"_id",
			"merchant_id",
			"merchant_name",
			"channel_id",
			"channel_name",
			"cpf_cnpj",
			"address",
			"city",
			"acquirer_id",
			"acquirer_master_key_index",
			"acquirer_merchant_id",
			"acquirer_terminal_id",
			"validate_cancellation_password",
			"merchant_category_code",
			"country_initials",
			"currency_code",
			"emv_tags_by_id"
		};

		// Fixed key: the session read is always the row whose _id is 1, whatever id the entity
		// held on insert.
		String[] arguments = new String[] { 
			"1"
		};
		
		// Select
		this.database = this.helper.getReadableDatabase();
		cursor = this.database.query(
			"tb_merchant_session", 
			columns, 
			"_id = ?", 
			arguments, null, null, null, null
		);
		
		// Only the first matching row is mapped into the entity.
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			
			// Retrieve
			session = new SessionEntity();
			session.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
			session.setMerchantId(cursor.getInt(cursor.getColumnIndexOrThrow("merchant_id")));
			session.setMerchantName(cursor.getString(cursor.getColumnIndexOrThrow("merchant_name")));
			session.setChannelId(cursor.getInt(cursor.getColumnIndexOrThrow("channel_id")));
			session.setChannelName(cursor.getString(cursor.getColumnIndexOrThrow("channel_name")));
			session.setCpfCnpj(cursor.getString(cursor.getColumnIndexOrThrow("cpf_cnpj")));
			session.setAddress(cursor.getString(cursor.getColumnIndexOrThrow("address")));
			session.setCity(cursor.getString(cursor.getColumnIndexOrThrow("city")));
			session.setAcquirerId(cursor.getInt(cursor.getColumnIndexOrThrow("acquirer_id")));
			session.setAcquirerMasterKeyIndex(cursor.getInt(cursor.getColumnIndexOrThrow("acquirer_master_key_index")));
			session.setAcquirerMerchantId(cursor.getString(cursor.getColumnIndexOrThrow("acquirer_merchant_id")));
			session.setAcquirerTerminalId(cursor.getString(cursor.getColumnIndexOrThrow("acquirer_terminal_id")));
			// True only for a stored 1; any other integer reads as false.
			session.setValidateCancellationPassword(cursor.getInt(cursor.getColumnIndexOrThrow("validate_cancellation_password")) == 1 ? true : false);
			session.setMerchantCategoryCode(cursor.getString(cursor.getColumnIndexOrThrow("merchant_category_code")));
			session.setCountryInitials(cursor.getString(cursor.getColumnIndexOrThrow("country_initials")));
			session.setCurrencyCode(cursor.getString(cursor.getColumnIndexOrThrow("currency_code")));
			session.setEmvTagsById(cursor.getInt(cursor.getColumnIndexOrThrow("emv_tags_by_id")) == 1 ? true : false);
			
			// Close cursor
			cursor.close();
		}
		
		// Close database
		this.database.close();
		
		// Return
		return session;
	}

	/**
	 * Rewrites all columns except _id for the row whose _id equals the entity's id.
	 */
	public void update(SessionEntity session) throws Exception {
		long rowsAffected = 0;
		
		if (session == null)
			throw new ValidationException(this.context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_entity_for_update, ENTITY_NAME));
		
		// Parameters
		ContentValues contentValues = new ContentValues();
		contentValues.put("merchant_id", session.getMerchantId());
		contentValues.put("merchant_name", session.getMerchantName());
		contentValues.put("channel_id", session.getChannelId());
		contentValues.put("channel_name", session.getChannelName());
		contentValues.put("cpf_cnpj", session.getCpfCnpj());
		contentValues.put("address", session.getAddress());
		contentValues.put("city", session.getCity());
		contentValues.put("acquirer_id", session.getAcquirerId());
		contentValues.put("acquirer_master_key_index", session.getAcquirerMasterKeyIndex());
		contentValues.put("acquirer_merchant_id", session.getAcquirerMerchantId());
		contentValues.put("acquirer_terminal_id", session.getAcquirerTerminalId());
		contentValues.put("validate_cancellation_password", session.isValidateCancellationPassword() ? 1 : 0);
		contentValues.put("merchant_category_code", session.getMerchantCategoryCode());
		contentValues.put("country_initials", session.getCountryInitials());
		contentValues.put("currency_code", session.getCurrencyCode());
		contentValues.put("emv_tags_by_id", session.isEmvTagsById());
		
		// The id is bound as text; for example, id 1 becomes "1", which is the row selectSession
		// reads.
		String[] arguments = new String[] {
			String.valueOf(session.getId())
		};
		
		// Update
		this.database = this.helper.getWritableDatabase();
		// Returns the count of changed rows: 0 when no row has this id, in which case nothing is
		// written and no exception follows.
		rowsAffected = this.database.update("tb_merchant_session", contentValues, "_id = ?", arguments);
		this.database.close();
		
		if (rowsAffected == -1)
			throw new DatabaseException(this.context.getString(R.string.ralvelio_a920_sdk_internal_error_error_during_update, ENTITY_NAME));
	}
}
