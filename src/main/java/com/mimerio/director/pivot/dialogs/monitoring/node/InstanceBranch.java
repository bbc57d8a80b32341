/*
 * Top-level branch for a database instance, labelled with its version string while the breadcrumb
 * shows the installation identifier; both are read from the instance's system info at
 * construction.
 */
package com.mimerio.director.pivot.dialogs.monitoring.node;

import com.mimerio.director.pivot.AppUtil;
import com.mimerio.director.pivot.info.InstanceInfo;

public class InstanceBranch extends MonitoringBranch {

	/**
	 * Cached once in the constructor and not refreshed from the info afterwards.
	 */
	String versionString;
	String installationID;

	public InstanceBranch(final InstanceInfo info) {
		super(AppUtil.loadImage(MonitoringNodeType.INSTANCE.getIcon()));
		this.versionString = info.getInstanceObject().getSysInfo().version.toString();
		this.installationID = info.getInstanceObject().getSysInfo().IIinstallation;
		this.setText(this.versionString);
		this.setUserData(info);
	}

	@Override
	public MonitoringNodeType getType() {
		return MonitoringNodeType.INSTANCE;
	}

	@Override
	public String getBreadcrumbText() {
		return this.installationID;
	}

	@Override
	public boolean isTopLevelObject() {
		return true;
	}

}
