/*
 * Answers lookups about a card BIN from the stored BIN product rows: its brand, its product
 * categories, and the product parameters for the products a row lists. Brand and category lookups
 * go through BinProductDbHelper.selectByBin. A row's product list is a comma-separated string of
 * numeric codes.
 */
package br.com.ralvelio.a900.internal.helpers;

import android.content.Context;

import br.com.ralvelio.a900.enums.BinProductCategory;
import br.com.ralvelio.a900.enums.Brand;
import br.com.ralvelio.a900.internal.dataaccess.entities.BinProductEntity;
import br.com.ralvelio.a900.internal.dataaccess.entities.ProductParametersEntity;
import br.com.ralvelio.a900.internal.dataaccess.helpers.BinProductDbHelper;
import br.com.ralvelio.a900.internal.dataaccess.helpers.ProductParametersDbHelper;

import java.util.ArrayList;
import java.util.List;

public class BinProductHelper {

	private Context context;
	
	private BinProductDbHelper dbHelper;
	
	public BinProductHelper(Context context) {
		this.context = context;
		
		dbHelper = new BinProductDbHelper(context);
	}
		
	/**
	 * Returns null when no row exists for the BIN. Otherwise the stored brand value is mapped
	 * through Brand.fromValue.
	 */
	public Brand getBinBrand(long bin) {
		BinProductEntity entity;
		Brand result = null;
		
		entity = dbHelper.selectByBin(bin);
		if (entity != null) {
			result = Brand.fromValue(entity.getBrand());
		}
		
		return result;
	}
	
	/**
	 * Returns an empty list rather than null when the BIN is unknown or its product list is empty.
	 * Example: the product list "1,3" yields the categories for 1 and 3, in that order.
	 */
	public List<BinProductCategory> getBinProductCategories(long bin) {
		BinProductEntity entity;
		List<BinProductCategory> result = new ArrayList<BinProductCategory>();
		
		entity = dbHelper.selectByBin(bin);
		if (entity != null && entity.getProductList().length() > 0) {
			String[] productList = entity.getProductList().split(",");
			for (String s : productList) {
				result.add(BinProductCategory.fromValue(Integer.valueOf(s)));
			}
		}
		
		return result;
	}
	
	/**
	 * Returns null when the entity or its product list is missing or empty, or when the parameter
	 * lookup returns null. Otherwise it returns a new ArrayList holding the matched parameters.
	 * Codes are parsed with Short.valueOf, so a non-numeric or out-of-range code throws
	 * NumberFormatException.
	 */
	public ArrayList<ProductParametersEntity> getProductParameters(BinProductEntity binProductEntity) {
		ArrayList<ProductParametersEntity> result = null;
		ProductParametersDbHelper ppdbHelper = null;
		List<ProductParametersEntity> params = null;
		List<Short> selection = null;
		
		if ((binProductEntity != null) && (binProductEntity.getProductList()!= null) && (!binProductEntity.getProductList().isEmpty())) {
			String[] productList = binProductEntity.getProductList().split(",");
			
			ppdbHelper = new ProductParametersDbHelper(context);
			selection = new ArrayList<Short>();
			
			for (String s : productList) {
				selection.add(Short.valueOf(s));
			}
			
			params = ppdbHelper.selectByCodeList(selection);
			if (params == null) {
				return null;
			} else {
				result = new ArrayList<ProductParametersEntity>(params);
			}
		}
		
		return result;
	}

}
