package com.mimerio.object;

/**
 * This holds public fields which can be used to specify the object criteria
 * for retrieving specific grants.
 */
public class GrantObjectRetrievalCriteria
{
	public GrantObjectType objectType;

	public String objectOwner;

	public String objectName;

	/**
	 * Fields left unset stay null. The no-argument constructor leaves all three null.
	 */
	public GrantObjectRetrievalCriteria(String objectName)
	{
		this.objectName = objectName;
	}

	public GrantObjectRetrievalCriteria()
	{
	}

}
