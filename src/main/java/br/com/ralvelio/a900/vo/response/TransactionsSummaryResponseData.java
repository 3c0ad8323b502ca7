/*
 * Groups a transaction summary bounded by initialTimestamp and finalTimestamp, with one row per
 * brand and method in items and aggregate figures in totalData. Nothing here checks that the
 * initial timestamp is not after the final one. getItems returns the same List object that was
 * passed to setItems, so changes made through either reference show in both. Before setItems is
 * called, getItems returns null.
 */
package br.com.ralvelio.a900.vo.response;

import java.util.List;

public class TransactionsSummaryResponseData {

	private long finalTimestamp;
	private long initialTimestamp;
	private List<TransactionsSummaryItemResponseData> items;
	private TransactionsSummaryTotalResponseData totalData;

	public long getFinalTimestamp() {
		return finalTimestamp;
	}

	public long getInitialTimestamp() {
		return initialTimestamp;
	}

	public List<TransactionsSummaryItemResponseData> getItems() {
		return items;
	}

	public TransactionsSummaryTotalResponseData getTotalData() {
		return totalData;
	}

	public void setFinalTimestamp(long finalTimestamp) {
		this.finalTimestamp = finalTimestamp;
	}

	public void setInitialTimestamp(long initialTimestamp) {
		this.initialTimestamp = initialTimestamp;
	}

	public void setItems(List<TransactionsSummaryItemResponseData> items) {
		this.items = items;
	}

	public void setTotalData(TransactionsSummaryTotalResponseData totalData) {
		this.totalData = totalData;
	}

}
