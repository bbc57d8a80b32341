/*
 * Base for every monitoring tree branch, providing icon setup, a breadcrumb that defaults to the
 * label, and a top-level flag that each subclass must define.
 */
package com.mimerio.director.pivot.dialogs.monitoring.node;

import org.apache.pivot.wtk.content.TreeBranch;
import org.apache.pivot.wtk.media.Image;

public abstract class MonitoringBranch extends TreeBranch implements GenericNode {

	/**
	 * Leaves both icons unset, so the subclass must assign them itself.
	 */
	public MonitoringBranch() {
		super();
	}

	public MonitoringBranch(Image icon, Image expandedIcon) {
		super();
		this.setIcon(icon);
		this.setExpandedIcon(expandedIcon);
	}

	/**
	 * Uses one image for both the collapsed and expanded states.
	 */
	public MonitoringBranch(Image icon) {
		super();
		this.setIcon(icon);
		this.setExpandedIcon(icon);
	}

	@Override
	public String getBreadcrumbText() {
		return this.getText();
	}

	@Override
	public abstract MonitoringNodeType getType();

	public abstract boolean isTopLevelObject();

	@Override
	public boolean isBranch() {
		return true;
	}
}
