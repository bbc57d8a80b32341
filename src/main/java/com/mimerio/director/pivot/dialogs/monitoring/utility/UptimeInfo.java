/*
 * Wraps one database start log line and reports its timestamp as the up-since text.
 */
package com.mimerio.director.pivot.dialogs.monitoring.utility;

public class UptimeInfo {
	private DatabaseStartedLogLine logLine;

	public UptimeInfo(DatabaseStartedLogLine logLine) {
		this.logLine = logLine;
	}

	private String getDatabaseName() {
		return logLine.getDatabaseName();
	}

	public String getUpSince() {
		return logLine.getTimestamp();
	}

}
