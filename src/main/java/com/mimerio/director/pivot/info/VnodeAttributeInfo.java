/*
 * Wraps one vnode attribute for display under its parent vnode's attributes branch, taking the
 * instance from the parent VnodeInfo rather than from a caller argument.
 */
package com.mimerio.director.pivot.info;

import com.mimerio.director.pivot.ContextMenuType;
import com.mimerio.object.VnodeAttributeObject;
import com.mimerio.util.Intl;

import org.apache.pivot.wtk.content.TreeBranch;
import org.apache.pivot.wtk.content.TreeNode;

public class VnodeAttributeInfo extends Info<VnodeAttributeObject> {

	public VnodeInfo vi = null;
	public TreeNode node = null;

	public VnodeAttributeInfo() {
		super("%vnodeAttrObjName");
	}

	public VnodeAttributeInfo(VnodeInfo vi, VnodeAttributeObject vaObj) {
		this();
		this.vi = vi;
		this.ii = vi.ii;
		this.obj = vaObj;
		menuType = ContextMenuType.VNODE_ATTRIBUTE;
	}

	@Override
	public String toString() {
		// Example: name timeout, value 30 and not private gives "timeout = 30"; a private
		// attribute gets the localized private suffix appended with no separator.
		String suffix = (obj.isPrivate ? Intl.getString("vnodePrivateSuffix") : "");
		return String.format("%1$s = %2$s%3$s", obj.attrName, obj.attrValue, suffix);
	}

	public void loadTree(TreeBranch attributesBranch) {
		node = loadNode("atribute_16.gif", attributesBranch);
	}

	public void delete() {
		obj.delete();
	}
}
