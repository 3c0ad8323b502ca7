/*
 * Groups summary items for a period bounded by a start and a final timestamp; the item list is
 * held by reference and the two bounds are not checked against each other.
 */
package br.com.ralvelio.a900.internal.layouts;

import java.util.List;

/**
 * Transactions summary layout
 */
public class TransactionsSummaryLayout {
    private long finalTimestamp;
    /**
     * Null until setItems runs; getItems returns the same list, so items added through it change
     * this summary.
     */
    private List<TransactionsSummaryItemLayout> items;
    private long startTimestamp;

    public long getFinalTimestamp() {
        return finalTimestamp;
    }

    public List<TransactionsSummaryItemLayout> getItems() {
        return items;
    }

    public long getStartTimestamp() {
        return startTimestamp;
    }

    public void setFinalTimestamp(long value) {
        finalTimestamp = value;
    }

    public void setItems(List<TransactionsSummaryItemLayout> value) {
        items = value;
    }

    public void setStartTimestamp(long value) {
        startTimestamp = value;
    }

}
