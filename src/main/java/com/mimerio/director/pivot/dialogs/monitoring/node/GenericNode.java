/*
 * Shared view of monitoring leaves and branches: type, breadcrumb, parent, branch flag and user
 * data.
 */
package com.mimerio.director.pivot.dialogs.monitoring.node;

import org.apache.pivot.wtk.content.TreeNode;

public interface GenericNode {

	public MonitoringNodeType getType();
	public String getBreadcrumbText();
	public TreeNode getParent();
	public boolean isBranch();
	public Object getUserData();

}
