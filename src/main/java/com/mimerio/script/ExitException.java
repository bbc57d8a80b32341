/*
 * Unwinds script execution and carries an optional value; it is built without a stack trace or
 * suppression, and getInstance returns one shared instance whose value is null.
 */
package com.mimerio.script;

/**
 * Exit exception
 *
 */
public class ExitException extends RuntimeException
{
    private static ExitException EXIT_EXCEPTION = new ExitException();
    public Object value;

    public ExitException(Object value)
    {
        super(null, null, false, false);
        this.value = value;
    }

    private ExitException()
    {
        super(null, null, false, false);
        value = null;
    }

    public static ExitException getInstance()
    {
        return EXIT_EXCEPTION;
    }
}
