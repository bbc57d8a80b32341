/*
 * MonitoringChart reports CHART and MonitoringTableView reports DATA_TABLE.
 */
package com.mimerio.director.pivot.dialogs.monitoring;

public enum MonitoringItemType {
    CHART,
    DATA_TABLE
}
