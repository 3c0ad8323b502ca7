/*
 * Serializable holder for one acquirer's EMV tag string at an index, with plain accessors and no
 * validation. A new instance has zero ids and null tags.
 */
package br.com.ralvelio.a900.internal.models;

import java.io.Serializable;

public class EmvTags implements Serializable {

	private int acquirerId;
	private int index;
	private String tags;

	public int getAcquirerId() {
		return acquirerId;
	}

	public int getIndex() {
		return index;
	}

	public String getTags() {
		return tags;
	}

	public void setAcquirerId(int acquirerId) {
		this.acquirerId = acquirerId;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}
}
