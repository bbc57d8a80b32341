/*
 * Mutable pair of a database name and an AccessType; both private fields start null and change
 * only through the setters.
 */
package com.mimerio.object;

public class DatabaseAccess {
	private String databaseName;
	private AccessType accessType;

	public String getDatabaseName() {
		return databaseName;
	}

	public void setDatabaseName(String databaseName) {
		this.databaseName = databaseName;
	}

	public AccessType getAccessType() {
		return accessType;
	}

	public void setAccessType(AccessType accessType) {
		this.accessType = accessType;
	}



}
