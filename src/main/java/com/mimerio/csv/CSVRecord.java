package com.mimerio.csv;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The fields of one delimited record, as strings. A null field is kept as null.
 */
public class CSVRecord
	implements Iterable<String>
{
	private final List<String> fields = new ArrayList<>();

	/** Appends a field: the value's toString(), or null. */
	public void add(Object value)
	{
		fields.add(value == null ? null : value.toString());
	}

	public int size()
	{
		return fields.size();
	}

	public String get(int index)
	{
		return fields.get(index);
	}

	@Override
	public Iterator<String> iterator()
	{
		return fields.iterator();
	}
}
