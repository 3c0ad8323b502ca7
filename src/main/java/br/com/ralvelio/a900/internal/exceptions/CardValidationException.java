/*
 * Checked exception that carries only a message string.
 */
package br.com.ralvelio.a900.internal.exceptions;

public class CardValidationException extends Exception {

	public CardValidationException(String message) {
		super(message);
	}
	
}
