package com.mimerio.director.pivot.controls;

import java.util.ArrayList;

/**
 * The properties of one property grid category, with the category's name and sort order (-1 for
 * none).
 */
public class PropertyList extends ArrayList<Property> {
	private static final long serialVersionUID = 1L;

	private String name;
	private int sortOrder = -1;

	public PropertyList(String categoryName) {
		this.name = categoryName;
	}

	public String getName() {
		return name;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}
}
