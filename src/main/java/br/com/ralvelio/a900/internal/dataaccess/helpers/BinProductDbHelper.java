package br.com.ralvelio.a900.internal.dataaccess.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.ralvelio.a900.R;
import br.com.ralvelio.a900.internal.dataaccess.DatabaseException;
import br.com.ralvelio.a900.internal.dataaccess.entities.BinProductEntity;
import br.com.ralvelio.a900.internal.exceptions.ValidationException;

/**
 * Helper class for communicate with the database using the bin product entity class.
 *
 */
public class BinProductDbHelper {
	
	private static final String ENTITY_NAME = BinProductEntity.class.getName();
	
	private Context context;
	private DbHelper helper;
	private SQLiteDatabase database;
	
	public BinProductDbHelper(Context context){
		this.context = context;
		this.helper = new DbHelper(context);
	}
	
	/**
	 * Delete entities on Sqlite table.
	 */
	public void deleteAll(){
		database = this.helper.getWritableDatabase();
		database.execSQL("DELETE FROM tb_bin_product");
		database.close();
	}
	
	/**
	 * Insert entity on Sqlite table.
	 * @param entity The entity to be inserted.
	 * @throws Exception
	 */
	public void insert(BinProductEntity entity) throws Exception {
		if(entity == null){
			throw new ValidationException(this.context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_entity_for_insert, ENTITY_NAME));
		}
		
		ContentValues values = new ContentValues();
		values.put("bin_range_start", entity.getBinRangeStart());
		values.put("bin_range_end", entity.getBinRangeEnd());
		values.put("brand", entity.getBrand());
		values.put("product_list", entity.getProductList());
		
		database = this.helper.getWritableDatabase();
		// -1 means the insert failed. The connection is closed before the check, so the exception
		// leaves nothing open.
		long result = database.insert("tb_bin_product", null, values);		
		database.close();
		if(result == -1){
			throw new DatabaseException(this.context.getString(R.string.ralvelio_a920_sdk_internal_error_error_during_insert, ENTITY_NAME));
		}
	}
	
	/**
	 * Select a entity on Sqlite table by Bin.
	 * This method returns the entity with the highest brand value if there is more than one match.
	 * 
	 * @param pan The PAN to be used for Bin filter.
	 * @return Returns the selected entity or null if an entity was not found.
	 */
	public BinProductEntity selectByBin(long pan){
		BinProductEntity entity = null;
		
		// The value passed in is compared to both bounds inclusively. The bounds must be on the
		// same scale as that value. For example, 4111111111111111 falls in 4111110000000000 to
		// 4111119999999999, but not in 411111 to 411119.
		String selection = "? BETWEEN bin_range_start AND bin_range_end";
		String[] selectionArgs = { String.valueOf(pan) };
		// When ranges overlap, a row with brand 5 wins over one with brand 2. Among rows with
		// equal brand, SQL gives no fixed order.
		String order = "brand DESC";//To retrieve the product with the highest brand value
		// Only one row is ever returned, even when several ranges contain the value.
		String limit = "1";
		
		database = this.helper.getReadableDatabase();
		Cursor cursor = database.query(
				"tb_bin_product",								// The table to query
				null,											// The array of columns to return (pass null to get all)
				selection,										// The columns for the WHERE clause
				selectionArgs,									// The values for the WHERE clause
				null,											// don't group the rows
				null,											// don't filter by row groups
				order,											// The sort order
				limit											// The max number of results
		);

		// With no range containing the value, the method returns null.
		if(cursor != null && cursor.getCount() > 0){
	        cursor.moveToFirst();
	        
	        entity = new BinProductEntity();
	        entity.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
	        entity.setBinRangeStart(cursor.getLong(cursor.getColumnIndexOrThrow("bin_range_start")));
	        entity.setBinRangeEnd(cursor.getLong(cursor.getColumnIndexOrThrow("bin_range_end")));
	        entity.setBrand(cursor.getInt(cursor.getColumnIndexOrThrow("brand")));
	        entity.setProductList(cursor.getString(cursor.getColumnIndexOrThrow("product_list")));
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
	public void update(BinProductEntity entity) throws Exception {
		if(entity == null){
			throw new ValidationException(this.context.getString(R.string.ralvelio_a920_sdk_internal_error_empty_entity_for_update, ENTITY_NAME));
		}

		ContentValues values = new ContentValues();
		// Unlike the other helpers, _id is not written. The row is found by _id and only these
		// four data columns change.
		values.put("bin_range_start", entity.getBinRangeStart());
		values.put("bin_range_end", entity.getBinRangeEnd());
		values.put("brand", entity.getBrand());
		values.put("product_list", entity.getProductList());
		
		String selection = "_id = ?";
		String[] selectionArgs = { String.valueOf(entity.getId()) };
		
		database = this.helper.getWritableDatabase();
		// An _id with no row gives 0 affected rows and no error.
		long result = database.update("tb_bin_product", values, selection, selectionArgs);
		database.close();
		if(result == -1){
			throw new DatabaseException(this.context.getString(R.string.ralvelio_a920_sdk_internal_error_error_during_update, ENTITY_NAME));
		}
	}
}
