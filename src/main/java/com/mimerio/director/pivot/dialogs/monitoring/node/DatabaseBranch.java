/*
 * Top-level tree branch for one database, labelled with its name and holding the database info as
 * user data; its breadcrumb falls back to that label.
 */
package com.mimerio.director.pivot.dialogs.monitoring.node;

import com.mimerio.director.pivot.AppUtil;
import com.mimerio.director.pivot.info.DatabaseInfo;

public class DatabaseBranch extends MonitoringBranch {

	public DatabaseBranch(final DatabaseInfo info) {
		super(AppUtil.loadImage(MonitoringNodeType.DATABASE.getIcon()));
		this.setText(info.getName());
		this.setUserData(info);
	}

	@Override
	public MonitoringNodeType getType() {
		return MonitoringNodeType.DATABASE;
	}

	@Override
	public boolean isTopLevelObject() {
		return true;
	}

}
