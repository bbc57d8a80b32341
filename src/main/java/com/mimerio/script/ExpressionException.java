/*
 * Runtime exception for expression errors that records the statement being evaluated. Each
 * constructor looks up its message key with Intl.getKeyString and formats the result with its
 * arguments, and getStatement returns the recorded statement.
 */
package com.mimerio.script;

import com.mimerio.util.Intl;

public class ExpressionException extends RuntimeException
{
    private Statement statement = null;

    public ExpressionException(Statement statement, String message)
    {
        super(Intl.getKeyString(message));
        this.statement = statement;
    }
    public ExpressionException(Statement statement, String message, String arg)
    {
        super(String.format(Intl.getKeyString(message), arg));
        this.statement = statement;
    }
    public ExpressionException(Statement statement, String message, String arg1, String arg2)
    {
        super(String.format(Intl.getKeyString(message), arg1, arg2));
        this.statement = statement;
    }
    public ExpressionException(Statement statement, String message, Object value)
    {
        // Object arguments are formatted as their simple class name, not their value: an Integer
        // shows as "Integer", and null passes as null.
        super(String.format(Intl.getKeyString(message),
                value == null ? value : value.getClass().getSimpleName()));
        this.statement = statement;
    }
    public ExpressionException(Statement statement, String message, Object value1, Object value2)
    {
        super(String.format(Intl.getKeyString(message),
                value1 == null ? value1 : value1.getClass().getSimpleName(),
                value2 == null ? value2 : value2.getClass().getSimpleName()));
        this.statement = statement;
    }
    public Statement getStatement()
    {
        return statement;
    }
}
