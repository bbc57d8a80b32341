package com.mimerio;

/**
 * Enumeration identifying the credentials that are missing from an Ingres installation.
 */
public enum MissingAuthenticationType
	{
	/** A valid Ingres user ID and password could not be found. */
	DBMS_AUTH,
	/** A valid operating system user ID or account password could not be found. */
	OS_AUTH
	}
