/*
 * Checked exception without a message that may carry a string error code. The code stays null when
 * the no-argument constructor is used.
 */
package br.com.ralvelio.a900.internal.exceptions;

public class RedoTransactionException extends Exception {

	private String errorCode;
	
	public RedoTransactionException() {
		super();
	}
	
	public RedoTransactionException(String errorCode) {
		super();
		
		this.errorCode = errorCode;
	}
	
	public String getErrorCode() {
		return errorCode;
	}
	
}
