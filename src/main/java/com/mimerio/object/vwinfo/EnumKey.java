package com.mimerio.object.vwinfo;

/**
 * Implemented by the key enums so row lookups use the column name from the output.
 */
public interface EnumKey {
	
	/**
	 * Get the name of the key as expected in the vwinfo output.
	 */
	public String getName();
}
