package com.mimerio.director.pivot.dialogs.monitoring.charts;

/**
 * A chart category: the key its values are stored under and the label shown for it. PieChart copies
 * it into a Pivot ChartView.Category.
 */
public class ChartCategory {
	private final String key;
	private final String label;

	public ChartCategory(String key, String label) {
		this.key = key;
		this.label = label;
	}

	public String getKey() {
		return key;
	}

	public String getLabel() {
		return label;
	}
}
