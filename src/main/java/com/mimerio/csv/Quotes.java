package com.mimerio.csv;

/**
 * Quote characters a delimited file can use; NONE turns quoting off.
 */
public enum Quotes
{
	DOUBLE('"'),
	SINGLE('\''),
	NONE('\0');

	private final char quote;

	Quotes(char quote)
	{
		this.quote = quote;
	}

	/** The quote character, '\0' for NONE. */
	public char quote()
	{
		return quote;
	}

	/**
	 * @param s a constant name in any case, or the quote character itself ("" for NONE)
	 * @return the matching constant, or null if none matches
	 */
	public static Quotes fromString(String s)
	{
		for (Quotes q : values())
			if (q.name().equalsIgnoreCase(s) || s.equals(q == NONE ? "" : String.valueOf(q.quote)))
				return q;
		return null;
	}
}
