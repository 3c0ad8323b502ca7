/*
 * Checked exception that pairs a message, and optionally a cause, with an integer error code.
 * Constructors that take no code fill it with the value of ErrorCode.INTERNAL_ERROR. As a result,
 * getErrorCode returns either the caller's code or that default.
 */
package br.com.ralvelio.a900.internal.exceptions;

import br.com.ralvelio.a900.enums.ErrorCode;

public class SocketConnectionException extends Exception {

	private int errorCode;
	
	public SocketConnectionException(int errorCode, String errorMessage) {
		super(errorMessage);
	
		this.errorCode = errorCode;
	}
	
	public SocketConnectionException(int errorCode, String errorMessage, Throwable cause) {
		super(errorMessage, cause);
		
		this.errorCode = errorCode;
	}		
	
	public SocketConnectionException(String errorMessage) {
		super(errorMessage);
		
		this.errorCode = ErrorCode.INTERNAL_ERROR.getValue();
	}
	
	public SocketConnectionException(String errorMessage, Throwable cause) {
		super(errorMessage, cause);
		
		this.errorCode = ErrorCode.INTERNAL_ERROR.getValue();
	}	
	
	public int getErrorCode() {
		return errorCode;
	}

}
