/*
 * Non-top-level grouping branch whose label is its folder type's localized text; the type is kept
 * so it can be read back through getFolderType, and no user data is set.
 */
package com.mimerio.director.pivot.dialogs.monitoring.node;

import com.mimerio.director.pivot.AppUtil;

public class FolderBranch extends MonitoringBranch {

	private FolderType folderType;

	public FolderBranch(FolderType folderType) {
		super(AppUtil.loadImage(MonitoringNodeType.FOLDER.getIcon()));
		this.setText(folderType.getText());
		this.folderType = folderType;
	}
	
	public FolderType getFolderType() {
		return folderType;
	}

	@Override
	public MonitoringNodeType getType() {
		return MonitoringNodeType.FOLDER;
	}

	@Override
	public boolean isTopLevelObject() {
		return false;
	}

}
