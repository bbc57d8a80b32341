/*
 * Base bean for a column, holding a name, a location and a partition-column flag. The getters
 * carry annotations for a description and a category.
 */
package com.mimerio.director.pivot.dialogs;

import com.mimerio.annotations.Category;
import com.mimerio.annotations.Description;

public abstract class BaseColumnBean {
	public static final String LOCATION_CATEGORY = "location_category";
	public static final String COLUMN_NAME_CATEGORY = "column_name_category";
	protected boolean isPartitionColumn = false;
	protected String name = "";

	@Description("columnNameHint")
	@Category(COLUMN_NAME_CATEGORY)
	public String getColumnName() {
		return name;
	}

	public void setColumnName(String name) {
		this.name = name;
	}

	/**
	 * Returns false for a null or empty name. A name made only of spaces still counts as a name.
	 */
	public boolean hasName() {
		if (name == null || name.isEmpty()) {
			return false;
		}
		return true;
	}

	public boolean isPartitionColumn() {
		return isPartitionColumn;
	}

	public void setPartitionColumn(boolean partitionColumn) {
		isPartitionColumn = partitionColumn;
	}

	/**
	 * Starts empty, like name, so getLocation returns an empty string rather than null until it is
	 * set.
	 */
	private String location = "";

	@Category(LOCATION_CATEGORY)
	public String getLocation() {
		return this.location;
	}

	public void setLocation(String location) {
		this.location = location;
	}
}
