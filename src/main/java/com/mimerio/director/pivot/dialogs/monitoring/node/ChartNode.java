/*
 * Leaf tree node for a chart item, drawn with the chart icon and labelled with the given name.
 */
package com.mimerio.director.pivot.dialogs.monitoring.node;

public class ChartNode extends ItemNode {

	public ChartNode(String name) {
		super(name, MonitoringNodeType.CHART);
		this.setText(name);
	}

	@Override
	public MonitoringNodeType getType() {
		return MonitoringNodeType.CHART;
	}
}
