/*
 * Names the chart kinds, from area and bar charts to thermometer charts, as plain constants.
 */
package com.mimerio.director.pivot.dialogs.monitoring;

public enum MonitoringChartType {
    AREA_CHART,
    BAR_CHART,
    DIAL_CHART,
    HIGH_LOW_CHART,
    HISTOGRAM_CHART,
    LINE_CHART,
    METER_CHART,
    PIE_CHART,
    PLACEHOLDER_CHART,
    POLAR_CHART,
    SINGLE_VIEW_CHART,
    SPIDER_WEB_CHART,
    THERMOMETER_CHART
}
