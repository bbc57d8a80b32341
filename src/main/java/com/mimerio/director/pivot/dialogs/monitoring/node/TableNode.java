/*
 * Leaf tree node for a table, labelled with its name and drawn with the table icon.
 */
package com.mimerio.director.pivot.dialogs.monitoring.node;

import com.mimerio.director.pivot.AppUtil;

public class TableNode extends MonitoringNode {

	public TableNode(String name) {
		super(AppUtil.loadImage(MonitoringNodeType.TABLE.getIcon()));
		this.setText(name);
	}

	@Override
	public MonitoringNodeType getType() {
		return MonitoringNodeType.TABLE;
	}
}
