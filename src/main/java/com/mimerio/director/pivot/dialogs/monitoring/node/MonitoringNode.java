/*
 * Base for leaf nodes in the monitoring tree; it sets the icon, reports that it is not a branch
 * and uses its label as breadcrumb text.
 */
package com.mimerio.director.pivot.dialogs.monitoring.node;

import org.apache.pivot.wtk.content.TreeNode;
import org.apache.pivot.wtk.media.Image;

public abstract class MonitoringNode extends TreeNode implements GenericNode {

	public abstract MonitoringNodeType getType();
	
	public MonitoringNode(Image icon)  {
		super();
		this.setIcon(icon);
	}
	
	
	@Override
	public String getBreadcrumbText() {
		return this.getText();
	}

	@Override
	public boolean isBranch() {
		return false;
	}

}
