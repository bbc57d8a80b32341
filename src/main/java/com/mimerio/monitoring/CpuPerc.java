package com.mimerio.monitoring;

/**
 * The {@link Category#CPU_PERC} category.
 */
public class CpuPerc {
	/**
	 * CPU values; each is a fraction from 0 to 1 of the whole CPU time.
	 */
	public enum Type {
		/** Share used by the system. */
		SYS,
		/** Share used by user processes. */
		USER
	}
}
