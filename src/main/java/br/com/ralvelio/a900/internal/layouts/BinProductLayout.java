/*
 * Holds one BIN range record: a start and end number, a brand code, and a list of product codes
 * with a separate count, stored by plain setters and returned unchanged by the getters.
 */
package br.com.ralvelio.a900.internal.layouts;

import java.util.List;

/**
 * BIN product layout
 */
public class BinProductLayout {
    /**
     * Start and end are not checked against each other, so a record whose start is greater than
     * its end is kept as set.
     */
    private long binRangeEnd;
    private long binRangeStart;
    private int brand;
    /**
     * The list is stored and returned by reference and is null until set; productsCount is kept
     * apart from it, so a list of 3 items with a count of 5 is held exactly as given.
     */
    private List<Short> productList;
    private short productsCount;

    public long getBinRangeEnd() {
        return binRangeEnd;
    }

    public long getBinRangeStart() {
        return binRangeStart;
    }

    public int getBrand() {
        return brand;
    }

    public List<Short> getProductList() {
        return productList;
    }

    public short getProductsCount() {
        return productsCount;
    }

    public void setBinRangeEnd(long value) {
        binRangeEnd = value;
    }

    public void setBinRangeStart(long value) {
        binRangeStart = value;
    }

    public void setBrand(int value) {
        brand = value;
    }

    public void setProductList(List<Short> value) {
        productList = value;
    }

    public void setProductsCount(short value) {
        productsCount = value;
    }

}
