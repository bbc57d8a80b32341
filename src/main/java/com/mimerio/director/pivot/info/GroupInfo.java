/*
 * Wraps a group of an instance for the tree, context menu and property grid.
 */
package com.mimerio.director.pivot.info;

import com.mimerio.annotations.Browsable;
import com.mimerio.director.pivot.ContextMenuType;
import com.mimerio.director.pivot.dialogs.GenericDialogPage;
import com.mimerio.director.pivot.dialogs.GenericDialogPropertyGridPage;
import com.mimerio.object.GroupObject;

import java.util.List;

import org.apache.pivot.wtk.content.TreeBranch;
import org.apache.pivot.wtk.content.TreeNode;

public class GroupInfo extends Info<GroupObject> {

	public TreeNode node = null;
	
	/**
	 * Default Constructor
	 */
	public GroupInfo() {
		super("%groupObjectName");
	}
	
	/**
	 * Constructor
	 *
	 */
	public GroupInfo(InstanceInfo ii, GroupObject gObj) {
		// Unlike the database-level Info classes, this sets ii directly and leaves dbi null, and
		// it adds itself to no list.
		this();
		this.ii = ii;
		obj = gObj;
		menuType = ContextMenuType.GROUP;
	}
	
	public void loadTree(TreeBranch groupsBranch) {
		node = loadNode("group_16.gif", groupsBranch);
	}
	
	public void delete() {
		obj.delete();
	}
	
	
	// Group Info properties

	@Override
	@Browsable(false)
	public String getOwner() {
	    // Browsable(false) keeps the owner out of the property grid for groups.
	    return obj.owner;
	}

	@Override
	protected void addPropertyGridPages(List<GenericDialogPage> propertyPages) {
		propertyPages.add(new GenericDialogPropertyGridPage(this));
	}

}
