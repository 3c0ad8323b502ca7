/*
 * Checked exception for data-access failures, carrying a message and, optionally, the underlying
 * cause.
 */
package br.com.ralvelio.a900.internal.dataaccess;

public class DatabaseException extends Exception
{
    public DatabaseException(String message)
    {
        super(message);
    }

    public DatabaseException(String message, Throwable throwable)
    {
        super(message, throwable);
    }
}
