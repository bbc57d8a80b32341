/*
 * Read-only view of a database extent summary that returns its flags, location and path fields
 * from the held object on each call.
 */
package com.mimerio.director.pivot.info;

import com.mimerio.object.DatabaseExtentSummaryObject;

public class DatabaseExtentSummaryInfo {
    
	private DatabaseExtentSummaryObject extent;
	
	public DatabaseExtentSummaryInfo(DatabaseExtentSummaryObject extent) {
		this.extent = extent;
	}

	public String getFlags() {
		return extent.flags;
	}

	public String getLocation() {
		return extent.location;
	}
	
	public String getPath() {
		return extent.path;
	}
}
