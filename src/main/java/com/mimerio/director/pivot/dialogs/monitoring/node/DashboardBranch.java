/*
 * Top-level dashboard branch, labelled with the instance name and carrying the instance info as
 * user data.
 */
package com.mimerio.director.pivot.dialogs.monitoring.node;

import com.mimerio.director.pivot.AppUtil;
import com.mimerio.director.pivot.info.InstanceInfo;
import com.mimerio.util.Intl;

public class DashboardBranch extends MonitoringBranch {

	public DashboardBranch(InstanceInfo info) {
		super(AppUtil.loadImage(MonitoringNodeType.DASHBOARD.getIcon()));
		this.setText(info.getInstanceName());
		this.setUserData(info);
	}

	@Override
	public String getBreadcrumbText() {
		return Intl.formatString("monitoringDialog.home");
	}

	@Override
	public MonitoringNodeType getType() {
		return MonitoringNodeType.DASHBOARD;
	}

	@Override
	public boolean isTopLevelObject() {
		return true;
	}

}
