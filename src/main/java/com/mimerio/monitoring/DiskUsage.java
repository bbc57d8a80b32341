package com.mimerio.monitoring;

/**
 * The {@link Category#DISK_USAGE} category.
 */
public class DiskUsage {
	/**
	 * Disk values.
	 */
	public enum Type {
		/** An org.json JSONArray with one object per file system, read into {@link DiskUsageInfo}. */
		ALL
	}
}
