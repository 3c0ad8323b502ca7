/*
 * Serializable description of one extra data field, holding a title, subtitle, field size and
 * ExtraDataType. Values are set through setters with no validation.
 */
package br.com.ralvelio.a900.internal.models;

import br.com.ralvelio.a900.enums.ExtraDataType;

import java.io.Serializable;

public class ExtraData implements Serializable {

	/**
	 * Stored as given, with no range enforced here; it is 0 until setFieldSize runs.
	 */
	private int fieldSize;
	private String subtitle;
	private String title;
	private ExtraDataType type;

	public int getFieldSize() {
		return fieldSize;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public String getTitle() {
		return title;
	}

	public void setFieldSize(int fieldSize) {
		this.fieldSize = fieldSize;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(ExtraDataType type) {
		this.type = type;
	}
}
