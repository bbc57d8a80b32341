package com.mimerio.csv;

/**
 * Immutable settings of a delimited file; each with... method returns a changed copy.
 * Defaults: comma separator, double quote, no escape character, records ended by \n, \r\n or \r,
 * empty lines ignored. A quote or escape character of '\0' means none.
 */
public class CSVFormat
{
	final char fieldSep;
	final char quote;
	final char escape;
	/** The record separator, or null for the default (\n, \r\n or \r; the platform one when writing). */
	final String recordSep;
	final boolean ignoreEmptyLines;

	public CSVFormat()
	{
		this(',');
	}

	public CSVFormat(char fieldSep)
	{
		this(fieldSep, '"', '\0', null, true);
	}

	private CSVFormat(char fieldSep, char quote, char escape, String recordSep, boolean ignoreEmptyLines)
	{
		this.fieldSep = fieldSep;
		this.quote = quote;
		this.escape = escape;
		this.recordSep = recordSep;
		this.ignoreEmptyLines = ignoreEmptyLines;
	}

	public CSVFormat withFieldSepChar(char fieldSep)
	{
		return new CSVFormat(fieldSep, quote, escape, recordSep, ignoreEmptyLines);
	}

	/** @param quote the quote character, '\0' for none */
	public CSVFormat withQuoteChar(char quote)
	{
		return new CSVFormat(fieldSep, quote, escape, recordSep, ignoreEmptyLines);
	}

	public CSVFormat withQuote(Quotes quotes)
	{
		return withQuoteChar(quotes.quote());
	}

	/** @param escape the character that makes the next one literal, '\0' for none */
	public CSVFormat withEscapeChar(char escape)
	{
		return new CSVFormat(fieldSep, quote, escape, recordSep, ignoreEmptyLines);
	}

	public CSVFormat withIgnoreEmptyLines(boolean ignoreEmptyLines)
	{
		return new CSVFormat(fieldSep, quote, escape, recordSep, ignoreEmptyLines);
	}

	/**
	 * @param recordSep the record separator; null or empty gives the default. A "\n" separator also
	 * accepts "\r\n".
	 */
	public CSVFormat withRecordSep(String recordSep)
	{
		return new CSVFormat(fieldSep, quote, escape,
				recordSep == null || recordSep.isEmpty() ? null : recordSep, ignoreEmptyLines);
	}

	public CSVFormat withRecordSepChar(char recordSep)
	{
		return withRecordSep(String.valueOf(recordSep));
	}
}
