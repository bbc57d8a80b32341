package com.mimerio.monitoring;

/**
 * The kinds of monitoring data an instance can report. The name is the top-level key of the
 * request and response text (see {@link MonitoringRequest}).
 */
public enum Category {
	/** CPU use as fractions, see {@link CpuPerc.Type}. */
	CPU_PERC,
	/** Memory figures, see {@link Mem.Type}. */
	MEM,
	/** File system use, see {@link DiskUsage.Type}. */
	DISK_USAGE,
	/** Running processes, see {@link Process.Type}. */
	PROCESS
}
