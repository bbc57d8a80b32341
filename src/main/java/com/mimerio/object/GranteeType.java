/*
 * Maps grantee kinds to and from their names and one-letter abbreviations.
 */
package com.mimerio.object;

public enum GranteeType
{
	PUBLIC("P"),
	USER("U"),
	ROLE("R"),
	GROUP("G");

	private String abbreviation;

	private GranteeType(String abbreviation)
	{
		this.abbreviation = abbreviation;
	}
	
	/**
	 * Trims and uppercases first, so " user " gives USER; null, blank or unknown text gives null.
	 */
	public static GranteeType fromString(String text)
	{
		if(text != null)
		{
			String lookupText = text.trim().toUpperCase();
			if(!lookupText.isEmpty())
			{
				for(GranteeType g : values())
				{
					if(lookupText.equals(g.name())) return(g);
				}
			}
		}
		return(null);
	}

	public static GranteeType fromAbbreviatedString(String text)
	{
		if(text != null)
		{
			String lookupText = text.trim().toUpperCase();
			if(!lookupText.isEmpty())
			{
				for(GranteeType g : values())
				{
					if(lookupText.equals(g.abbreviation)) return(g);
				}
			}
		}
		return(null);
	}

	public String getAbbreviation()
	{
		return(abbreviation);
	}
}
