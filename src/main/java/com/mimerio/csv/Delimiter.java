package com.mimerio.csv;

/**
 * Field separators a delimited file can use.
 */
public enum Delimiter
{
	COMMA(','),
	TAB('\t'),
	PIPE('|'),
	SEMICOLON(';'),
	COLON(':'),
	SPACE(' ');

	private final char delim;

	Delimiter(char delim)
	{
		this.delim = delim;
	}

	/** The separator character. */
	public char delim()
	{
		return delim;
	}

	/**
	 * @param s a constant name in any case, or the separator character itself
	 * @return the matching constant, or null if none matches
	 */
	public static Delimiter fromString(String s)
	{
		for (Delimiter d : values())
			if (d.name().equalsIgnoreCase(s) || s.equals(String.valueOf(d.delim)))
				return d;
		return null;
	}
}
