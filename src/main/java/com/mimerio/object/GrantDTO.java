package com.mimerio.object;

/**
 * This holds the raw result string from the database.
 * It is parsed into a more structured object by {@link GrantObject}.
 */
public class GrantDTO
{
	public String object_name;
	public String object_owner;
	public String permit_grantor;
	public GrantObjectType object_type;
	public String create_date;
	public String permit_user;
	/**
	 * GrantObject.init does not copy permit_depth or permit_number.
	 */
	public short permit_depth;
	public short permit_number;

	/**
	 * This string builder accumulates the text of the GRANT statement,
	 * which is parsed by {@link GrantObject}.
	 */
	public StringBuilder textBuilder;
}
