/*
 * Round-trips records through CSVWriter and CSVReader in several formats, checking both the exact
 * text written and the fields read back. write builds one CSVRecord per Object array and finishes
 * with a null record. read walks the reader's iterator and copies each record into a plain list,
 * so whole results compare with List.of.
 */
package com.mimerio.csv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.jupiter.api.Test;

class CSVTest
{
	private static String write(CSVFormat format, Object[]... records)
	{
		StringWriter out = new StringWriter();
		CSVWriter writer = new CSVWriter(out, format);
		for (Object[] fields : records)
		{
			CSVRecord record = new CSVRecord();
			for (Object field : fields)
				record.add(field);
			writer.writeNextRecord(record);
		}
		// The expected texts rely on everything being in the StringWriter once this null record
		// has been written.
		writer.writeNextRecord(null);
		return out.toString();
	}

	private static List<List<String>> read(CSVFormat format, String text)
	{
		List<List<String>> records = new ArrayList<>();
		for (CSVRecord record : new CSVReader(new StringReader(text), format))
		{
			List<String> fields = new ArrayList<>();
			record.forEach(fields::add);
			records.add(fields);
		}
		return records;
	}

	@Test
	void roundTripQuotesOnlyWhenNeeded()
	{
		CSVFormat format = new CSVFormat(Delimiter.COMMA.delim()).withQuote(Quotes.DOUBLE).withRecordSep("\n");
		String text = write(format, new Object[] { "plain", 12, null, "a,b" },
			new Object[] { "say \"hi\"", "two\nlines", " pad", "" });
		// Only fields that need it are quoted. a,b holds the delimiter, say "hi" holds quotes
		// (doubled inside), two\nlines holds a break and ' pad' starts with a space. Both null and
		// the empty string come out empty and unquoted.
		assertEquals("plain,12,,\"a,b\"\n\"say \"\"hi\"\"\",\"two\nlines\",\" pad\",\n", text);
		assertEquals(List.of(List.of("plain", "12", "", "a,b"), List.of("say \"hi\"", "two\nlines", " pad", "")),
			read(format, text));
	}

	@Test
	void otherDelimiterAndQuote()
	{
		CSVFormat format = new CSVFormat(Delimiter.fromString("semicolon").delim()).withQuote(Quotes.fromString("'"))
			.withRecordSep("|\n");
		String text = write(format, new Object[] { "x;y", "it's", "a,b" });
		// Quoting follows the chosen delimiter: x;y is quoted but a,b is not, and the apostrophe
		// in it's is doubled. The record separator here is two characters long.
		assertEquals("'x;y';'it''s';a,b|\n", text);
		assertEquals(List.of(List.of("x;y", "it's", "a,b")), read(format, text));
		// With Quotes.NONE the apostrophes stay in the field as plain data.
		assertEquals(List.of(List.of("'q'", "b")), read(new CSVFormat('\t').withQuote(Quotes.NONE), "'q'\tb"));
		assertNull(Delimiter.fromString("#"));
	}

	@Test
	void emptyLinesLineBreaksAndEof() throws IOException
	{
		String text = "\r\na,\"x\r\ny\"\r\n\n\rb\n";
		// Each \r\n, lone \n and lone \r ends a line, while a \r\n inside quotes stays in the
		// field. Ignoring empty lines leaves two records. Keeping them adds an empty record for
		// the leading \r\n, one for the \n and one for the \r.
		assertEquals(List.of(List.of("a", "x\r\ny"), List.of("b")), read(new CSVFormat(), text));
		assertEquals(List.of(List.of(""), List.of("a", "x\r\ny"), List.of(""), List.of(""), List.of("b")),
			read(new CSVFormat().withIgnoreEmptyLines(false), text));
		// With \n as the separator character, the test expects the \r before it to stay out of the
		// field.
		assertEquals(List.of(List.of("a", "b"), List.of("c")),
			read(new CSVFormat().withRecordSepChar('\n'), "a,b\r\nc\r\n"));

		CSVReader reader = new CSVReader(new StringReader("a\n"), new CSVFormat());
		// A last record with no line break after it is still returned.
		assertEquals(List.of("a"), read(new CSVFormat(), "a").get(0));
		assertEquals("a", reader.getNextRecord().get(0));
		// Past the end, getNextRecord keeps returning null.
		assertNull(reader.getNextRecord());
		assertNull(reader.getNextRecord());

		Iterator<CSVRecord> bad = new CSVReader(new StringReader("\"open"), new CSVFormat()).iterator();
		// An unclosed quote fails on next, and afterwards the iterator reports no more records.
		assertThrows(CSVException.class, bad::next);
		assertFalse(bad.hasNext());
	}
}
