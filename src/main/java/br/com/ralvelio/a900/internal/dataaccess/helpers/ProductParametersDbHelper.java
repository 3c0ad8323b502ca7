/*
 * Stores and loads product parameter records in the SQLite table tb_product_parameters, mapping
 * each ProductParametersEntity field to one column. Every public method gets its own database
 * handle from the shared DbHelper, keeps it in the database field, runs one statement and closes
 * the handle before returning, so the methods need no particular call order. Boolean flags go in
 * through ContentValues and are read back by testing the stored integer for 1. The product code is
 * the lookup key for single reads, list reads and updates. A null entity raises
 * ValidationException, and a failed insert raises DatabaseException; both messages are localized
 * and name the entity class.
 */
package br.com.ralvelio.a900.internal.dataaccess.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.ralvelio.a900.R;
import br.com.ralvelio.a900.internal.dataaccess.DatabaseException;
import br.com.ralvelio.a900.internal.dataaccess.entities.ProductParametersEntity;
import br.com.ralvelio.a900.internal.exceptions.ValidationException;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ProductParametersDbHelper {
	
	// Private properties
	private Context context;
	/**
	 * Source of database handles, built once in the constructor from the given context and reused
	 * by every method.
	 */
	private DbHelper helper;
	/**
	 * Holds only the handle of the call in progress: each method overwrites it on entry and closes
	 * it before returning, so it carries no state between calls.
	 */
	private SQLiteDatabase database;
	
	/**
	 * Fully qualified entity class name, passed as the format argument of every error message so
	 * the message says which entity failed.
	 */
	private static final String ENTITY_NAME = ProductParametersEntity.class.getName();
	
	// Constructor
	public ProductParametersDbHelper(Context context) {
		this.context = context;
		this.helper = new DbHelper(context);
	}
	
	// Public methods
	public void deleteAll() {
		// Removes every row with no condition; the table and its columns stay in place for later
		// inserts.
		this.database = this.helper.getWritableDatabase();
		
		// Delete
		this.database.execSQL("DELETE FROM tb_product_parameters");
		
		// Close database
		this.database.close();
	}
	
	/**
	 * Writes one row holding every entity field, including product_code, and reports failure only
	 * by throwing.
	 */
	public void insert(ProductParametersEntity productParameters) throws Exception {
		long id = -1;
		
		// A null entity is rejected before any database handle is opened, so this path has nothing
		// to close.
		if (productParameters == null)			
			throw new ValidationException(this.context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_entity_for_insert, ENTITY_NAME));
		
		// Parameters
		ContentValues contentValues = new ContentValues();
		contentValues.put("product_code", productParameters.getProductCode());
		contentValues.put("product_type", productParameters.getProductType());
		// Flags are put as Boolean values; selectByCode and selectByCodeList treat a flag as true
		// only when the stored integer is exactly 1.
		contentValues.put("emv_chip_allowed", productParameters.isEmvChipAllowed());
		contentValues.put("magnetic_stripe_allowed", productParameters.isMagneticStripeAllowed());
		contentValues.put("manual_entry_allowed", productParameters.isManualEntryAllowed());
		contentValues.put("magnetic_stripe_allowed_for_emv_chip_card", productParameters.isMagneticStripeAllowedForEmvChipCard());
		contentValues.put("magnetic_fallback_allowed", productParameters.isMagneticFallbackAllowed());
		contentValues.put("manual_fallback_allowed", productParameters.isManualFallbackAllowed());
		contentValues.put("manual_entry_requests_card_expiration", productParameters.isManualEntryRequestsCardExpiration());	
		contentValues.put("manual_entry_requests_cvv", productParameters.isManualEntryRequestsCVV());
		contentValues.put("emv_chip_magnetic_stripe_request_cvv", productParameters.isEmvChipAndMagneticStripeRequestCVV());
		contentValues.put("nonexistent_unreadable_cvv_allowed", productParameters.isNonexistentOrUnreadableCVVAllowed());
		contentValues.put("card_requests_pin", productParameters.isCardRequestsPin());
		contentValues.put("trans_in_one_inst_allowed", productParameters.isTransactionInOneInstallmentAllowed());
		contentValues.put("trans_in_inst_without_interest_allowed", productParameters.isTransactionInInstallmentsWithoutInterestAllowed());
		contentValues.put("trans_in_inst_with_interest_allowed", productParameters.isTransactionInInstallmentsWithInterestAllowed());
		contentValues.put("cartao_valor_mode", productParameters.isCartaoValorMode());
		contentValues.put("should_use_ralvelio_receipt", productParameters.isShouldUseRalvelioReceipt());
		contentValues.put("should_use_contactless_without_password", productParameters.isShouldUseContactlessWithoutPassword());
		contentValues.put("contactless_allowed", productParameters.isContactlessAllowed());
		// Read back with getLong, so this amount keeps the full long range on the way out.
		contentValues.put("contactless_maximum_amount_without_password", productParameters.getContactlessMaximumAmountWithoutPassword());
		
		// Insert
		this.database = this.helper.getWritableDatabase();
		// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, instead of
		// throwing.
		id = this.database.insert("tb_product_parameters", null, contentValues);	
		// The handle is closed before the result is checked, so the exception below is thrown with
		// the database already closed.
		this.database.close();
		
		if (id == -1)
			throw new DatabaseException(this.context.getString(R.string.ralvelio_a920_sdk_internal_error_error_during_insert, ENTITY_NAME));
	}
	
	/**
	 * Looks up one product by its code and returns null when no row matches.
	 */
	public ProductParametersEntity selectByCode(short productCode) {
		Cursor cursor;
		ProductParametersEntity productParameters = null;
		
		// The short is bound as its decimal text; for example, code 7 becomes the argument "7".
		String[] arguments = new String[] { String.valueOf(productCode) };
		
		// Select
		this.database = this.helper.getReadableDatabase();
		// A null column list selects every column, so all twenty-one getColumnIndexOrThrow lookups
		// below can find their names.
		cursor = this.database.query(
			"tb_product_parameters", 
			null, 
			"product_code = ? ", 
			arguments, null, null, null, null
		);
		
		// Only the first row is mapped; if several rows shared the code, the rest would be
		// ignored.
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			
			// Retrieve
			productParameters = new ProductParametersEntity();
			productParameters.setProductCode(cursor.getShort(cursor.getColumnIndexOrThrow("product_code")));
			productParameters.setProductType(cursor.getShort(cursor.getColumnIndexOrThrow("product_type")));
			// Each flag is true only for a stored 1; 0 or any other integer gives false.
			productParameters.setEmvChipAllowed(cursor.getInt(cursor.getColumnIndexOrThrow("emv_chip_allowed")) == 1 ? true : false);
			productParameters.setMagneticStripeAllowed(cursor.getInt(cursor.getColumnIndexOrThrow("magnetic_stripe_allowed")) == 1 ? true : false);
			productParameters.setManualEntryAllowed(cursor.getInt(cursor.getColumnIndexOrThrow("manual_entry_allowed")) == 1 ? true : false);
			productParameters.setMagneticStripeAllowedForEmvChipCard(cursor.getInt(cursor.getColumnIndexOrThrow("magnetic_stripe_allowed_for_emv_chip_card")) == 1 ? true : false);
			productParameters.setMagneticFallbackAllowed(cursor.getInt(cursor.getColumnIndexOrThrow("magnetic_fallback_allowed")) == 1 ? true : false);
			productParameters.setManualFallbackAllowed(cursor.getInt(cursor.getColumnIndexOrThrow("manual_fallback_allowed")) == 1 ? true : false);
			productParameters.setManualEntryRequestsCardExpiration(cursor.getInt(cursor.getColumnIndexOrThrow("manual_entry_requests_card_expiration")) == 1 ? true : false);
			productParameters.setManualEntryRequestsCVV(cursor.getInt(cursor.getColumnIndexOrThrow("manual_entry_requests_cvv")) == 1 ? true : false);
			productParameters.setEmvChipAndMagneticStripeRequestCVV(cursor.getInt(cursor.getColumnIndexOrThrow("emv_chip_magnetic_stripe_request_cvv")) == 1 ? true : false);
			productParameters.setNonexistentOrUnreadableCVVAllowed(cursor.getInt(cursor.getColumnIndexOrThrow("nonexistent_unreadable_cvv_allowed")) == 1 ? true : false);
			productParameters.setCardRequestsPin(cursor.getInt(cursor.getColumnIndexOrThrow("card_requests_pin")) == 1 ? true : false);
			productParameters.setTransactionInOneInstallmentAllowed(cursor.getInt(cursor.getColumnIndexOrThrow("trans_in_one_inst_allowed")) == 1 ? true : false);
			productParameters.setTransactionInInstallmentsWithoutInterestAllowed(cursor.getInt(cursor.getColumnIndexOrThrow("trans_in_inst_without_interest_allowed")) == 1 ? true : false);
			productParameters.setTransactionInInstallmentsWithInterestAllowed(cursor.getInt(cursor.getColumnIndexOrThrow("trans_in_inst_with_interest_allowed")) == 1 ? true : false);
			productParameters.setCartaoValorMode(cursor.getInt(cursor.getColumnIndexOrThrow("cartao_valor_mode")) == 1 ? true : false);
			productParameters.setShouldUseRalvelioReceipt(cursor.getInt(cursor.getColumnIndexOrThrow("should_use_ralvelio_receipt")) == 1 ? true : false);
			productParameters.setShouldUseContactlessWithoutPassword(cursor.getInt(cursor.getColumnIndexOrThrow("should_use_contactless_without_password")) == 1 ? true : false);
			productParameters.setContactlessAllowed(cursor.getInt(cursor.getColumnIndexOrThrow("contactless_allowed")) == 1 ? true : false);
			// getColumnIndexOrThrow throws IllegalArgumentException for a missing column, so a
			// table without this column fails here rather than returning a half-filled entity.
			productParameters.setContactlessMaximumAmountWithoutPassword(cursor.getLong(cursor.getColumnIndexOrThrow("contactless_maximum_amount_without_password")));
			
			// Close cursor
			cursor.close();
		}
		
		// Close database
		this.database.close();
		
		// Return
		return productParameters;
	}
	
	/**
	 * Loads every product whose code is in the list, in the order the query returns them; returns
	 * null, not an empty list, when nothing matches. A null list throws NullPointerException at
	 * size().
	 */
	public List<ProductParametersEntity> selectByCodeList(List<Short> productCodes) {
		Cursor cursor;
		List<ProductParametersEntity> productParameters = null;
		ProductParametersEntity item;
		// Sized to the input list; each slot gets the decimal text of one code.
		String[] productCodesArray = new String[productCodes.size()];
		String query;
		
		// Convert products codes to String array
		for (int i = 0; i < productCodes.size(); i++)
			productCodesArray[i] = String.valueOf(productCodes.get(i));
		
		// Select
		this.database = this.helper.getReadableDatabase();
		// The codes are joined into the SQL text instead of being bound as arguments. Codes 1 and
		// 25, for example, give "... WHERE product_code IN (1,25)".
		query = "SELECT * FROM tb_product_parameters WHERE product_code IN (" + StringUtils.join(productCodesArray, ",") + ")";
		cursor = this.database.rawQuery(query, null);
		
		// The list is created only once a row exists, so callers must handle a null result when
		// there are no matches.
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			productParameters = new ArrayList<ProductParametersEntity>();
			
			// A do-while works here because moveToFirst already placed the cursor on a row;
			// moveToNext returns false after the last row and ends the loop.
			do {
				// Retrieve
				item = new ProductParametersEntity();
				// Same column-to-field mapping as selectByCode, including the rule that a flag is
				// true only when stored as 1.
				item.setProductCode(cursor.getShort(cursor.getColumnIndexOrThrow("product_code")));
				item.setProductType(cursor.getShort(cursor.getColumnIndexOrThrow("product_type")));
				item.setEmvChipAllowed(cursor.getInt(cursor.getColumnIndexOrThrow("emv_chip_allowed")) == 1 ? true : false);
				item.setMagneticStripeAllowed(cursor.getInt(cursor.getColumnIndexOrThrow("magnetic_stripe_allowed")) == 1 ? true : false);
				item.setManualEntryAllowed(cursor.getInt(cursor.getColumnIndexOrThrow("manual_entry_allowed")) == 1 ? true : false);
				item.setMagneticStripeAllowedForEmvChipCard(cursor.getInt(cursor.getColumnIndexOrThrow("magnetic_stripe_allowed_for_emv_chip_card")) == 1 ? true : false);
				item.setMagneticFallbackAllowed(cursor.getInt(cursor.getColumnIndexOrThrow("magnetic_fallback_allowed")) == 1 ? true : false);
				item.setManualFallbackAllowed(cursor.getInt(cursor.getColumnIndexOrThrow("manual_fallback_allowed")) == 1 ? true : false);
				item.setManualEntryRequestsCardExpiration(cursor.getInt(cursor.getColumnIndexOrThrow("manual_entry_requests_card_expiration")) == 1 ? true : false);
				item.setManualEntryRequestsCVV(cursor.getInt(cursor.getColumnIndexOrThrow("manual_entry_requests_cvv")) == 1 ? true : false);
				item.setEmvChipAndMagneticStripeRequestCVV(cursor.getInt(cursor.getColumnIndexOrThrow("emv_chip_magnetic_stripe_request_cvv")) == 1 ? true : false);
				item.setNonexistentOrUnreadableCVVAllowed(cursor.getInt(cursor.getColumnIndexOrThrow("nonexistent_unreadable_cvv_allowed")) == 1 ? true : false);
				item.setCardRequestsPin(cursor.getInt(cursor.getColumnIndexOrThrow("card_requests_pin")) == 1 ? true : false);
				item.setTransactionInOneInstallmentAllowed(cursor.getInt(cursor.getColumnIndexOrThrow("trans_in_one_inst_allowed")) == 1 ? true : false);
				item.setTransactionInInstallmentsWithoutInterestAllowed(cursor.getInt(cursor.getColumnIndexOrThrow("trans_in_inst_without_interest_allowed")) == 1 ? true : false);
				item.setTransactionInInstallmentsWithInterestAllowed(cursor.getInt(cursor.getColumnIndexOrThrow("trans_in_inst_with_interest_allowed")) == 1 ? true : false);
				item.setCartaoValorMode(cursor.getInt(cursor.getColumnIndexOrThrow("cartao_valor_mode")) == 1 ? true : false);
				item.setShouldUseRalvelioReceipt(cursor.getInt(cursor.getColumnIndexOrThrow("should_use_ralvelio_receipt")) == 1 ? true : false);
				item.setShouldUseContactlessWithoutPassword(cursor.getInt(cursor.getColumnIndexOrThrow("should_use_contactless_without_password")) == 1 ? true : false);
				item.setContactlessAllowed(cursor.getInt(cursor.getColumnIndexOrThrow("contactless_allowed")) == 1 ? true : false);
				item.setContactlessMaximumAmountWithoutPassword(cursor.getLong(cursor.getColumnIndexOrThrow("contactless_maximum_amount_without_password")));
				
				// Add to list
				productParameters.add(item);
			}
			while(cursor.moveToNext());
			
			// Close cursor
			cursor.close();
		}
		
		// Close database
		this.database.close();
		
		// Return
		return productParameters;
	}
	
	/**
	 * Rewrites every non-key column of the row whose product_code equals the entity's code; this
	 * method never changes the code itself.
	 */
	public void update(ProductParametersEntity productParameters) throws Exception {
		long rowsAffected = 0;
		
		if (productParameters == null)			
			throw new ValidationException(this.context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_entity_for_update, ENTITY_NAME));
				
		// Parameters
		ContentValues contentValues = new ContentValues();
		// product_code is not among the values; it appears only in the where clause below.
		contentValues.put("product_type", productParameters.getProductType());
		contentValues.put("emv_chip_allowed", productParameters.isEmvChipAllowed());
		contentValues.put("magnetic_stripe_allowed", productParameters.isMagneticStripeAllowed());
		contentValues.put("manual_entry_allowed", productParameters.isManualEntryAllowed());
		contentValues.put("magnetic_stripe_allowed_for_emv_chip_card", productParameters.isMagneticStripeAllowedForEmvChipCard());
		contentValues.put("magnetic_fallback_allowed", productParameters.isMagneticFallbackAllowed());
		contentValues.put("manual_fallback_allowed", productParameters.isManualFallbackAllowed());
		contentValues.put("manual_entry_requests_card_expiration", productParameters.isManualEntryRequestsCardExpiration());	
		contentValues.put("manual_entry_requests_cvv", productParameters.isManualEntryRequestsCVV());
		contentValues.put("emv_chip_magnetic_stripe_request_cvv", productParameters.isEmvChipAndMagneticStripeRequestCVV());
		contentValues.put("nonexistent_unreadable_cvv_allowed", productParameters.isNonexistentOrUnreadableCVVAllowed());
		contentValues.put("card_requests_pin", productParameters.isCardRequestsPin());
		contentValues.put("trans_in_one_inst_allowed", productParameters.isTransactionInOneInstallmentAllowed());
		contentValues.put("trans_in_inst_without_interest_allowed", productParameters.isTransactionInInstallmentsWithoutInterestAllowed());
		contentValues.put("trans_in_inst_with_interest_allowed", productParameters.isTransactionInInstallmentsWithInterestAllowed());
		contentValues.put("cartao_valor_mode", productParameters.isCartaoValorMode());
		contentValues.put("should_use_ralvelio_receipt", productParameters.isShouldUseRalvelioReceipt());
		contentValues.put("should_use_contactless_without_password", productParameters.isShouldUseContactlessWithoutPassword());
		contentValues.put("contactless_allowed", productParameters.isContactlessAllowed());
		contentValues.put("contactless_maximum_amount_without_password", productParameters.getContactlessMaximumAmountWithoutPassword());
		
		// Key argument taken from the entity; for example, code 12 becomes "12".
		String[] arguments = new String[] {
			String.valueOf(productParameters.getProductCode())
		};
		
		// Update
		this.database = this.helper.getWritableDatabase();
		// update returns the number of rows changed. When no row has this code the result is 0,
		// nothing is written and no exception follows.
		rowsAffected = this.database.update("tb_product_parameters", contentValues, "product_code = ?", arguments);
		this.database.close();
		
		if (rowsAffected == -1)
			throw new DatabaseException(this.context.getString(R.string.ralvelio_a920_sdk_internal_error_error_during_update, ENTITY_NAME));
	}
}
