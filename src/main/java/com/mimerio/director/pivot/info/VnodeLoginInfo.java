/*
 * Wraps one vnode login for display under its parent vnode's logins branch, taking the instance
 * from the parent VnodeInfo.
 */
package com.mimerio.director.pivot.info;

import com.mimerio.director.pivot.ContextMenuType;
import com.mimerio.object.VnodeLoginObject;
import com.mimerio.util.Intl;

import org.apache.pivot.wtk.content.TreeBranch;
import org.apache.pivot.wtk.content.TreeNode;

public class VnodeLoginInfo extends Info<VnodeLoginObject> {

	public VnodeInfo vi = null;
	public TreeNode node = null;

	public VnodeLoginInfo() {
		super("%vnodeLoginObjName");
	}

	public VnodeLoginInfo(VnodeInfo vi, VnodeLoginObject vlObj) {
		this();
		this.vi = vi;
		this.ii = vi.ii;
		this.obj = vlObj;
		menuType = ContextMenuType.VNODE_LOGIN;
	}

	public String toString() {
		String suffix = (obj.isPrivate ? Intl.getString("vnodePrivateSuffix") : "");
		// Example: login name admin, not private, gives "admin"; a private login gets the
		// localized suffix directly after the name.
		return String.format("%1$s%2$s", obj.loginName, suffix);
	}

	public void loadTree(TreeBranch loginsBranch) {
		node = loadNode("user_16.gif", loginsBranch);
	}

	public void delete() {
		obj.delete();
	}
}
