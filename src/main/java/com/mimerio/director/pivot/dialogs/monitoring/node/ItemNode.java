/*
 * Base for leaf items that sets the icon from the given type and the label from the given name.
 */
package com.mimerio.director.pivot.dialogs.monitoring.node;

import com.mimerio.director.pivot.AppUtil;

public abstract class ItemNode extends MonitoringNode {

	public ItemNode(final String name, MonitoringNodeType type) {
		super(AppUtil.loadImage(type.getIcon()));
		this.setText(name);
	}

}
