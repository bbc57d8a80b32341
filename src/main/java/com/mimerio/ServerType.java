package com.mimerio;

/**
 * A declaration of whether an Ingres installation is hosted on our local machine.
 */
public enum ServerType
	{
	/** The installation is hosted on our machine. */
	LOCAL,
	/** The installation is hosted on a different machine. */
	REMOTE
	}
