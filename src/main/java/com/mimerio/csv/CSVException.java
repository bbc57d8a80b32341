package com.mimerio.csv;

/**
 * Malformed delimited input, or a failure of the stream under a {@link CSVReader} or {@link CSVWriter}.
 * Unchecked, so the record iterator can pass it on; it is no kind of IOException.
 */
public class CSVException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public CSVException(String message)
	{
		super(message);
	}

	public CSVException(Throwable cause)
	{
		super(cause.getMessage(), cause);
	}
}
