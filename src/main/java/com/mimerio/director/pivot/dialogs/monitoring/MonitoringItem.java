/*
 * Shared state for chart and table items in a monitoring group. The update methods in the
 * subclasses clear the loading flag, hand the stored mouse listener to the component builder and
 * put the rebuilt component into the parent box pane.
 */
package com.mimerio.director.pivot.dialogs.monitoring;

import org.apache.pivot.wtk.BoxPane;
import org.apache.pivot.wtk.ComponentMouseButtonListener;

public abstract class MonitoringItem {

	/**
	 * Protected so that MonitoringChart.getHeader can fall back to it directly.
	 */
	protected String key;
	private String description;
	private BoxPane parentBoxPane;
	private ComponentMouseButtonListener listener;
	private boolean loading;
	private MonitoringGroup monitoringGroup;

	public abstract MonitoringItemType getMonitoringItemType();
	public abstract String getDisplayName();

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public MonitoringGroup getMonitoringGroup() {
		return monitoringGroup;
	}
	/**
	 * Called by MonitoringGroup.addItem, which links the item to its group before adding it to the
	 * group's list.
	 */
	public void setMonitoringGroup(MonitoringGroup monitoringGroup) {
		this.monitoringGroup = monitoringGroup;
	}

	public boolean isLoading() {
		return loading;
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}

    public abstract String getTitle();

	public BoxPane getParentBoxPane() {
		return parentBoxPane;
	}

	/**
	 * While this is null, the subclasses' queued redraw callbacks skip inserting the rebuilt
	 * component.
	 */
	public void setParentBoxPane(BoxPane parentBoxPane) {
		this.parentBoxPane = parentBoxPane;
	}

	public ComponentMouseButtonListener getListener() {
		return listener;
	}

	public void setListener(ComponentMouseButtonListener listener) {
		this.listener = listener;
	}
}
