/*
 * Non-top-level root of the monitoring tree, built either with no icons or with a label and an
 * icon taken from a node type.
 */
package com.mimerio.director.pivot.dialogs.monitoring.node;

import com.mimerio.director.pivot.AppUtil;

public class RootBranch extends MonitoringBranch {
	public static final String DEFAULT_ICON = "folder.png";
	public RootBranch() {
		super(null, null);
	}
	public RootBranch(String text, MonitoringNodeType type) {
		super();
		String icon = type.getIcon();
		// A type with no icon, such as ROOT, falls back to DEFAULT_ICON.
		if(icon == null || icon.isEmpty()) {
			icon = DEFAULT_ICON;
		}
		this.setExpandedIcon(AppUtil.loadImage(icon));
		this.setIcon(AppUtil.loadImage(icon));
		this.setText(text);
	}

	@Override
	public MonitoringNodeType getType() {
		return MonitoringNodeType.ROOT;
	}

	@Override
	public boolean isTopLevelObject() {
		return false;
	}

}
