package com.mimerio;

/**
 * The OpenAPI handle for an Ingres transaction.
 */
public final class TransactionHandle extends HandleBase
	{
	}
