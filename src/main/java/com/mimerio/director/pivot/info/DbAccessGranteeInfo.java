/*
 * Shows one grantee of database access as a tree leaf whose icon reflects the grantee type and
 * whether access is held.
 */
package com.mimerio.director.pivot.info;

import com.mimerio.director.pivot.AppUtil;
import com.mimerio.director.pivot.ContextMenuType;
import com.mimerio.object.DbAccessGranteeObject;

import org.apache.pivot.wtk.content.TreeBranch;
import org.apache.pivot.wtk.content.TreeNode;
import org.apache.pivot.wtk.media.Image;

public class DbAccessGranteeInfo extends Info<DbAccessGranteeObject> {
	
	public TreeNode node = null;
	
	/**
	 * Default constructor
	 *
	 */
	public DbAccessGranteeInfo() {
		super("%dbgranteeObjectName");
	}
	
	/**
	 * Constructor
	 *
	 */
	public DbAccessGranteeInfo(DatabaseInfo dbi, DbAccessGranteeObject dagObj) {
		super("%dbgranteeObjectName", dbi, dagObj);
		menuType = ContextMenuType.DB_GRANTEE;
		// Registers itself in the database's grantee list as part of construction.
		dbi.granteesList.add(this);
	}
	
	public void loadTree(TreeBranch granteeBranch) {
		String iconName;
		switch (obj.granteeType) {
		case GROUP: iconName = "group_16.gif"; break;
		case ROLE: iconName = "role_16.gif"; break;
		// default falls into the USER case, so any type other than GROUP or ROLE gets the user
		// icon.
		default:
		case USER: iconName = "user_16.gif"; break;
		}
		Image icon;
		// Without access, the same icon is drawn with a warning overlay.
		if (obj.hasAccess)
			icon = AppUtil.loadImage(iconName);
		else
			icon = AppUtil.createOverlayImage(iconName, "warning-overlay.gif");
		node = loadNode(icon, granteeBranch);
	}
}
