/*
 * Checked exception with no message, cause or extra fields.
 */
package br.com.ralvelio.a900.internal.exceptions;

public class NoResultException extends Exception {

	public NoResultException() {
		super();
	}
	
}
