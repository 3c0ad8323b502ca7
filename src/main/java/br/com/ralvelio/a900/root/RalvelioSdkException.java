/*
 * Checked exception for SDK failures, carrying a message and optionally the underlying cause.
 */
package br.com.ralvelio.a900.root;

public class RalvelioSdkException extends Throwable
{
    private final static long serialVersionUID = 1L;

    public RalvelioSdkException(String message)
    {
        super(message);
    }

    public RalvelioSdkException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
