package com.mimerio.monitoring;

/**
 * The {@link Category#PROCESS} category. Callers use the qualified name, as the simple name is
 * also java.lang.Process.
 */
public class Process {
	/**
	 * Process values.
	 */
	public enum Type {
		/** An org.json JSONArray with one object per process, read into {@link ProcessInfo}. */
		ALL
	}
}
