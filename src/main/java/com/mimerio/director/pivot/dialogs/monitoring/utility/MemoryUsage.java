/*
 * Holds one int value, set at construction.
 */
package com.mimerio.director.pivot.dialogs.monitoring.utility;

public class MemoryUsage {
	int value;
	
	public MemoryUsage(int value) {
		this.value = value;
	}
	
	public int getValue()
	{
		return value;
	}

}
