package com.mimerio.csv;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Reads delimited records in the RFC 4180 style: a quoted field may hold separators, line breaks
 * and doubled quotes. Characters are read one at a time, so give it a buffered reader.
 */
public class CSVReader
	implements Iterable<CSVRecord>
{
	private final Reader in;
	private final CSVFormat format;
	/** Characters read ahead and given back; the last one is read first. */
	private final StringBuilder back = new StringBuilder();

	public CSVReader(Reader in, CSVFormat format)
	{
		this.in = in;
		this.format = format;
	}

	/**
	 * Reads the next record. An empty line gives one empty field unless the format ignores it.
	 * @return the record, or null at end of input
	 * @throws CSVException if a quoted field is unterminated or followed by other text
	 */
	public CSVRecord getNextRecord() throws IOException, CSVException
	{
		int c = read();
		while (format.ignoreEmptyLines && isRecordSep(c))
			c = read();
		if (c == -1)
			return null;
		CSVRecord record = new CSVRecord();
		StringBuilder field = new StringBuilder();
		boolean quoted = false;
		while (true)
		{
			if (c == -1 || c == format.fieldSep || isRecordSep(c))
			{
				record.add(field.toString());
				if (c != format.fieldSep)
					return record;
				field.setLength(0);
				quoted = false;
			}
			else if (quoted)
				throw new CSVException("Unexpected character after a closing quote: " + (char)c);
			else if (c == format.quote && c != '\0' && field.length() == 0)
			{
				quoted = true;
				readQuoted(field);
			}
			else if (isEscape(c))
				field.append(readEscaped());
			else
				field.append((char)c);
			c = read();
		}
	}

	/**
	 * Records in order. hasNext() reads ahead and never throws: a read error is thrown by the next
	 * call of next(), as a CSVException or an UncheckedIOException.
	 */
	@Override
	public Iterator<CSVRecord> iterator()
	{
		return new Iterator<CSVRecord>()
		{
			private CSVRecord next;
			private RuntimeException error;

			@Override
			public boolean hasNext()
			{
				if (next == null && error == null)
				{
					try
					{
						next = getNextRecord();
					}
					catch (IOException ex)
					{
						error = new UncheckedIOException(ex);
					}
					catch (CSVException ex)
					{
						error = ex;
					}
				}
				return next != null || error != null;
			}

			@Override
			public CSVRecord next()
			{
				if (!hasNext())
					throw new NoSuchElementException();
				RuntimeException ex = error;
				CSVRecord record = next;
				error = null;
				next = null;
				if (ex != null)
					throw ex;
				return record;
			}
		};
	}

	/** Reads the rest of a quoted field, up to and including its closing quote. */
	private void readQuoted(StringBuilder field) throws IOException
	{
		while (true)
		{
			int c = read();
			if (c == -1)
				throw new CSVException("End of input inside a quoted field");
			if (isEscape(c) && c != format.quote)
				c = readEscaped();
			else if (c == format.quote)
			{
				c = read();
				if (c != format.quote)
				{
					unread(c);
					return;
				}
			}
			field.append((char)c);
		}
	}

	private boolean isEscape(int c)
	{
		return c == format.escape && c != '\0';
	}

	private char readEscaped() throws IOException
	{
		int c = read();
		if (c == -1)
			throw new CSVException("End of input after an escape character");
		return (char)c;
	}

	/**
	 * Tells whether c starts a record separator. If so the rest of it is consumed; if not, nothing
	 * more is.
	 */
	private boolean isRecordSep(int c) throws IOException
	{
		String sep = format.recordSep;
		if (c == '\r' && (sep == null || sep.equals("\n")))
		{
			int next = read();
			if (next != '\n')
				unread(next);
			return next == '\n' || sep == null;
		}
		if (sep == null)
			return c == '\n';
		if (c != sep.charAt(0))
			return false;
		for (int i = 1; i < sep.length(); i++)
		{
			int next = read();
			if (next != sep.charAt(i))
			{
				unread(next);
				while (--i > 0)
					unread(sep.charAt(i));
				return false;
			}
		}
		return true;
	}

	private int read() throws IOException
	{
		int n = back.length();
		if (n == 0)
			return in.read();
		char c = back.charAt(n - 1);
		back.setLength(n - 1);
		return c;
	}

	private void unread(int c)
	{
		if (c != -1)
			back.append((char)c);
	}
}
