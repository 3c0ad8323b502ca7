/*
 * Serializable row model for tb_bin_product. Each row ties a start and end BIN bound, stored as
 * long values, to an int brand and a product list string. Nothing here checks that the start is
 * not greater than the end.
 */
package br.com.ralvelio.a900.internal.dataaccess.entities;

import java.io.Serializable;

public class BinProductEntity implements Serializable
{
    public static final String TABLE_NAME = "tb_bin_product";

    public static final String COLUMN_NAME_ID = "_id";

    public static final String COLUMN_NAME_BIN_RANGE_START = "bin_range_start";
    public static final String COLUMN_NAME_BIN_RANGE_END = "bin_range_end";
    public static final String COLUMN_NAME_BRAND = "brand";
    public static final String COLUMN_NAME_PRODUCT_LIST = "product_list";

    /**
     * The index name joins the table name and "_idx_1", giving "tb_bin_product_idx_1".
     */
    public static final String INDEX_NAME_INDEX_1 = TABLE_NAME + "_idx_1";


    private long binRangeEnd;

    private long binRangeStart;

    private int brand;

    private long id;

    /**
     * The product list is stored as one string; this class does not split or parse it.
     */
    private String productList;


    public long getBinRangeEnd()
    {
        return binRangeEnd;
    }

    public long getBinRangeStart()
    {
        return binRangeStart;
    }

    public int getBrand()
    {
        return brand;
    }

    public long getId()
    {
        return id;
    }

    public String getProductList()
    {
        return productList;
    }

    public void setBinRangeEnd(long binRangeEnd)
    {
        this.binRangeEnd = binRangeEnd;
    }

    public void setBinRangeStart(long binRangeStart)
    {
        this.binRangeStart = binRangeStart;
    }

    /**
     * The parameter is named brandId, but it is stored in the brand field that getBrand returns.
     */
    public void setBrand(int brandId)
    {
        this.brand = brandId;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public void setProductList(String productList)
    {
        this.productList = productList;
    }
}
