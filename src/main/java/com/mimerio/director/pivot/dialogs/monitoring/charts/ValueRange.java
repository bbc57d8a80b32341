package com.mimerio.director.pivot.dialogs.monitoring.charts;

import org.apache.pivot.charts.SingleValueChartView;

/**
 * A value range of a single value chart: values from lower to upper are of the given kind.
 */
public class ValueRange {
	private final SingleValueChartView.Range range;
	private final double lower;
	private final double upper;

	public ValueRange(SingleValueChartView.Range range, double lower, double upper) {
		this.range = range;
		this.lower = lower;
		this.upper = upper;
	}

	public SingleValueChartView.Range getRange() {
		return range;
	}

	public double getLower() {
		return lower;
	}

	public double getUpper() {
		return upper;
	}
}
