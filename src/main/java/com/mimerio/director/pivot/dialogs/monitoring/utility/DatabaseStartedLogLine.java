package com.mimerio.director.pivot.dialogs.monitoring.utility;

/**
 * One "started for database" line of the server log: when, and which database.
 */
public class DatabaseStartedLogLine {
	private String timestamp;
	private String databaseName;

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getDatabaseName() {
		return databaseName;
	}

	public void setDatabaseName(String databaseName) {
		this.databaseName = databaseName;
	}
}
