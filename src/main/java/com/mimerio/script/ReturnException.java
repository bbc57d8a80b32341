/*
 * Unchecked exception that carries a return value out of script execution; it records no stack
 * trace or suppression, and getInstance shares one instance with a null value.
 */
package com.mimerio.script;

public class ReturnException extends RuntimeException
{
	private static ReturnException RETURN_EXCEPTION = new ReturnException();

	public Object value;

	public ReturnException(Object value)
	{
		super(null, null, false, false);
		this.value = value;
	}

	private ReturnException()
	{
		super(null, null, false, false);
		this.value = null;
	}

	public static ReturnException getInstance()
	{
		return RETURN_EXCEPTION;
	}
}
