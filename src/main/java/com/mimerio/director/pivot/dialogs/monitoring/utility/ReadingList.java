/*
 * A Pivot list of readings kept to at most maxSize items by trimming on insert.
 */
package com.mimerio.director.pivot.dialogs.monitoring.utility;

import org.apache.pivot.collections.ArrayList;
import org.apache.pivot.collections.List;

public class ReadingList<T extends Reading> extends ArrayList<T> {

	private int maxSize;
	public ReadingList(int maxSize) {
		this.maxSize = maxSize;
	}
	
	public int getMaxSize() {
		return maxSize;
	}

	public void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
	}

	/**
	 * Example: with maxSize 3 and three items, inserting at index 0 drops the last item, but
	 * inserting at index 3 removes the new item itself.
	 */
	@Override
	public void insert(T item, int index) {
		super.insert(item, index);
		
		// drop the readings beyond the maximum size
		if (getLength() > getMaxSize())
			remove(getMaxSize(), getLength() - getMaxSize());
	}
	
	public List<T> getTableData() {
		return new ArrayList<T>(this);
	}
	
}
