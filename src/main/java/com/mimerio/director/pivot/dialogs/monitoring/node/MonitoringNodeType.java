/*
 * Catalogue of monitoring tree node kinds, each pairing a localized display name with an icon file
 * name that the node constructors hand to the image loader.
 */
package com.mimerio.director.pivot.dialogs.monitoring.node;

import com.mimerio.util.Intl;

public enum MonitoringNodeType {

	COMPUTER("monitoringDialog.computerNodeTypeName", "computer.png"),
	DATABASE("monitoringDialog.databaseNodeTypeName", "database.png"),
	FOLDER("monitoringDialog.folderNodeTypeName", "folder.png"),
	GROUP("monitoringDialog.groupNodeTypeName", "folder.png"),
	INSTANCE("monitoringDialog.instanceNodeTypeName", "folder.png"),
	CHART("monitoringDialog.itemNodeTypeName", "chart_pie.png"),
	DATA_TABLE("monitoringDialog.tableNodeTypeName", "table.png"),
	TABLE("monitoringDialog.tableNodeTypeName", "table.png"),
	/**
	 * ROOT carries no icon; RootBranch falls back to its default folder icon when the icon is null
	 * or empty.
	 */
	ROOT("monitoringDialog.rootNodeTypeName", null),
	QUERY("monitoringDialog.queryNodeTypeName", "report.png"),
	DASHBOARD("monitoringDialog.dashboardNodeTypeName", "database3_16.gif");

	private String name;
	private String icon;

	private MonitoringNodeType(final String name, final String icon) {
		// The display name is resolved once, at enum initialization, so it reflects the locale
		// active at that moment.
		this.name = Intl.getString(name);
		this.icon = icon;
	}
	
	public String getName() {
		return this.name;
	}
	
	public String getIcon() {
		return this.icon;
	}
}
