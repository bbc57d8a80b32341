package com.mimerio.object;

/**
 * If the GrantQuery is a "grant" statement, then this is "to"
 * If the GrantQuery is a "revoke" statement, then this is "from"
 */
public enum GrantOrRevoke
{
	/**
	 * GrantQuery.toString places this word between the grant clause and the grantee name.
	 */
	GRANT("TO"),
	REVOKE("FROM");
	
	private String prefixString;
	
	private GrantOrRevoke(String prefix)
	{
		this.prefixString = prefix;
	}

	public String getPrefixString()
	{
		return(prefixString);
	}
	
}
