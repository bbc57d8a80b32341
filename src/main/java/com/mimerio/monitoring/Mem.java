package com.mimerio.monitoring;

/**
 * The {@link Category#MEM} category.
 */
public class Mem {
	/**
	 * Memory values: bytes, except RAM in MB and the percentages on a 0 to 100 scale.
	 */
	public enum Type {
		/** Installed RAM in MB. */
		RAM,
		/** Total memory in bytes. */
		TOTAL,
		/** Free memory in percent. */
		FREE_PCT,
		/** Used memory in percent. */
		USED_PCT,
		/** Free memory in bytes, counting buffers and caches as free. */
		ACTUAL_FREE,
		/** Used memory in bytes, not counting buffers and caches. */
		ACTUAL_USED
	}
}
