/*
 * Wraps one vnode connection for display under its parent vnode's connections branch, taking the
 * instance from the parent VnodeInfo.
 */
package com.mimerio.director.pivot.info;

import com.mimerio.director.pivot.ContextMenuType;
import com.mimerio.object.VnodeConnectionObject;
import com.mimerio.util.Intl;

import org.apache.pivot.wtk.content.TreeBranch;
import org.apache.pivot.wtk.content.TreeNode;

public class VnodeConnectionInfo extends Info<VnodeConnectionObject> {

	public VnodeInfo vi = null;
	public TreeNode node = null;

	public VnodeConnectionInfo() {
		super("%vnodeConnObjName");
	}

	public VnodeConnectionInfo(VnodeInfo vi, VnodeConnectionObject vcObj) {
		this();
		this.vi = vi;
		this.ii = vi.ii;
		this.obj = vcObj;
		menuType = ContextMenuType.VNODE_CONNECTION;
	}

	public String toString() {
		String suffix = (obj.isPrivate ? Intl.getString("vnodePrivateSuffix") : "");
		// Example: address host1, protocol tcp, port 1360 and not private gives "host1; tcp;
		// 1360"; a private entry appends the localized suffix.
		return String.format("%1$s; %2$s; %3$s%4$s", obj.address, obj.protocol, obj.port, suffix);
	}

	public void loadTree(TreeBranch connectionsBranch) {
		node = loadNode("connect_16.gif", connectionsBranch);
	}

	public void delete() {
		obj.delete();
	}
}
