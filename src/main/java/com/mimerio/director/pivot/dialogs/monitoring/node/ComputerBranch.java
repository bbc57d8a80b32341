/*
 * Top-level tree branch for the computer that hosts an instance, labelled with a localized folder
 * name built from the host name and carrying the instance info as user data.
 */
package com.mimerio.director.pivot.dialogs.monitoring.node;

import com.mimerio.director.pivot.AppUtil;
import com.mimerio.director.pivot.info.InstanceInfo;
import com.mimerio.util.Intl;

public class ComputerBranch extends MonitoringBranch {

	private String hostName;

	public ComputerBranch(final InstanceInfo info) {
		super(AppUtil.loadImage(MonitoringNodeType.COMPUTER.getIcon()));
		this.hostName = info.getInstanceObject().getHostname();
		this.setText(Intl.formatString("monitoringDialog.computerFolderName", this.hostName));
		this.setUserData(info);
	}

	@Override
	public MonitoringNodeType getType() {
		return MonitoringNodeType.COMPUTER;
	}

	@Override
	public String getBreadcrumbText() {
		return this.hostName;
	}

	@Override
	public boolean isTopLevelObject() {
		return true;
	}

}
