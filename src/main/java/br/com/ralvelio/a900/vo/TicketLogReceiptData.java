/*
 * Serializable holder for printed receipt data: a header, the content lines and a copy count.
 * Setters store values as given, with no checks; the count stays 0 until set.
 */
package br.com.ralvelio.a900.vo;

import java.io.Serializable;

public class TicketLogReceiptData implements Serializable {

	private String[] content;
	private String header;
	private short numberOfCopies;

	public String[] getContent() {
		return content;
	}

	public String getHeader() {
		return header;
	}

	public short getNumberOfCopies() {
		return numberOfCopies;
	}

	public void setContent(String[] content) {
		this.content = content;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public void setNumberOfCopies(short numberOfCopies) {
		this.numberOfCopies = numberOfCopies;
	}
}
