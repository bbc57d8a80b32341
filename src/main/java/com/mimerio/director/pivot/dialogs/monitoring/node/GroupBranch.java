/*
 * Non-top-level branch that groups nodes under a caller-given name, with the group icon and no
 * user data.
 */
package com.mimerio.director.pivot.dialogs.monitoring.node;

import com.mimerio.director.pivot.AppUtil;

public class GroupBranch extends MonitoringBranch {

	public GroupBranch(final String name) {
		super(AppUtil.loadImage(MonitoringNodeType.GROUP.getIcon()));
		this.setText(name);
	}

	@Override
	public MonitoringNodeType getType() {
		return MonitoringNodeType.GROUP;
	}

	@Override
	public boolean isTopLevelObject() {
		return false;
	}

}
