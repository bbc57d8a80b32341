package com.mimerio;

/**
 * The OpenAPI handle for an Ingres statement instance.
 */
public final class StatementHandle extends HandleBase
	{
	}
