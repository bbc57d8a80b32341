package com.mimerio.csv;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes delimited records. A field is quoted only when it holds the separator, the quote, a line
 * break, or a leading or trailing space; quotes inside it are doubled. Without a quote character
 * fields are written as they are.
 */
public class CSVWriter
{
	private final Writer out;
	private final CSVFormat format;

	public CSVWriter(Writer out, CSVFormat format)
	{
		this.out = out;
		this.format = format;
	}

	/**
	 * Writes one record and its record separator (the platform line separator by default). A null
	 * field is written empty.
	 * @param record the record, or null to flush and close the underlying writer
	 * @throws CSVException wrapping any IOException
	 */
	public void writeNextRecord(CSVRecord record) throws CSVException
	{
		try
		{
			if (record == null)
			{
				out.close();
				return;
			}
			int i = 0;
			for (String field : record)
			{
				if (i++ > 0)
					out.write(format.fieldSep);
				if (field != null)
					out.write(needsQuotes(field) ? quote(field) : field);
			}
			out.write(format.recordSep == null ? System.lineSeparator() : format.recordSep);
		}
		catch (IOException ex)
		{
			throw new CSVException(ex);
		}
	}

	private boolean needsQuotes(String field)
	{
		return format.quote != '\0' && !field.isEmpty()
			&& (field.indexOf(format.fieldSep) >= 0 || field.indexOf(format.quote) >= 0
				|| field.indexOf('\r') >= 0 || field.indexOf('\n') >= 0
				|| field.startsWith(" ") || field.endsWith(" "));
	}

	private String quote(String field)
	{
		String q = String.valueOf(format.quote);
		return q + field.replace(q, q + q) + q;
	}
}
