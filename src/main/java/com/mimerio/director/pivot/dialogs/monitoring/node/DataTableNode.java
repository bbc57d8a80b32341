/*
 * Leaf tree node for a data table item, drawn with the data table icon.
 */
package com.mimerio.director.pivot.dialogs.monitoring.node;

public class DataTableNode extends ItemNode {

	public DataTableNode(String name) {
		super(name, MonitoringNodeType.DATA_TABLE);
	}

	@Override
	public MonitoringNodeType getType() {
		return MonitoringNodeType.DATA_TABLE;
	}
}
