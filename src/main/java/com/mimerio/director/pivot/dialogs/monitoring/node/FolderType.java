/*
 * Kinds of folder that group databases or tables in the monitoring tree; each looks up its
 * localized label once, when the enum is initialized.
 */
package com.mimerio.director.pivot.dialogs.monitoring.node;

import com.mimerio.util.Intl;

public enum FolderType {

	DATABASES ("monitoringDialogFolderType.databases"),
	SYSTEM_DATABASES ("monitoringDialogFolderType.systemDatabases"),
	TABLES("monitoringDialogFolderType.tables"),
	SYSTEM_TABLES ("monitoringDialogFolderType.systemTables");

	private String text;

	private FolderType(final String text) {
		this.text = Intl.getString(text);
	}

	public String getText() {
		return this.text;
	}

}
