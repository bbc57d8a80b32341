/*
 * Converts grant target kinds between enum names, one-letter catalog abbreviations and object
 * classes. Name and abbreviation lookups return null for null or unknown text.
 */
package com.mimerio.object;

import com.mimerio.IIapi;
import com.mimerio.util.Intl;

public enum GrantObjectType
{
	TABLE("T"),
	DATABASE("D"),
	PROCEDURE("P"),
	DBEVENT("E"),
	SEQUENCE("S"),
	VIEW("V"),
	/**
	 * With a null abbreviation, fromAbbreviationString can never return this constant.
	 */
	CURRENT_INSTALLATION(null);

	private String abbreviation;
	
	private GrantObjectType(String abbreviation)
	{
		this.abbreviation = abbreviation;
	}

	public String getAbbreviation()
	{
		return(abbreviation);
	}
	
	/**
	 * Case-insensitive, so "t" gives TABLE.
	 */
	public static GrantObjectType fromAbbreviationString(String text)
	{
		if(text != null)
		{
			for(GrantObjectType grantObjectType : values())
			{
				if(text.equalsIgnoreCase(grantObjectType.abbreviation))
				{
					return(grantObjectType);
				}
			}
		}
		return(null);
	}

	public static GrantObjectType fromString(String text)
	{
		if(text != null)
		{
			for(GrantObjectType grantObjectType : values())
			{
				if(text.equalsIgnoreCase(grantObjectType.name()))
				{
					return(grantObjectType);
				}
			}
		}
		return(null);
	}

	/**
	 * Matches exact classes only, so a subclass of a listed type throws; an unlisted class throws,
	 * and null returns null.
	 */
	public static GrantObjectType fromObjectType(Class<?> type)
	{
		if(type != null)
		{
			     if(type.equals(TableObject.class))		return(TABLE);
			else if(type.equals(DatabaseObject.class))	return(DATABASE);
			else if(type.equals(DbEventObject.class))	return(DBEVENT);
			else if(type.equals(ProcedureObject.class))	return(PROCEDURE);
			else if(type.equals(SequenceObject.class))	return(SEQUENCE);
			else if(type.equals(ViewObject.class))		return(VIEW);
			else if(type.equals(InstallationObject.class))		return(CURRENT_INSTALLATION);
			else
				throw new IIapi.Exception(Intl.formatString("object#grant.unsupportedType", type.getSimpleName()));
		}
		return(null);
	}
}
