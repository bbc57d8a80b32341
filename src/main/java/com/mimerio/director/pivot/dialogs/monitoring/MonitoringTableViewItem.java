package com.mimerio.director.pivot.dialogs.monitoring;

/**
 * A row of a MonitoringTableView: a name, already resolved, and its value.
 */
public class MonitoringTableViewItem {
	private final String name;
	private final String value;

	public MonitoringTableViewItem(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
