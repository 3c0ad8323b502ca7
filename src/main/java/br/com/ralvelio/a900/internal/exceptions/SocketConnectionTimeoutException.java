/*
 * Checked exception with no message of its own that can wrap an underlying cause.
 */
package br.com.ralvelio.a900.internal.exceptions;

public class SocketConnectionTimeoutException extends Exception {

	public SocketConnectionTimeoutException() {
		super();
	}
	
	public SocketConnectionTimeoutException(Throwable cause) {
		super(cause);
	}
	
}
