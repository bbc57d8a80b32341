/*
 * Represents a vnode in the tree and lazily builds info wrappers for its logins, connections and
 * attributes. An installation-password vnode gets its own menu type, a leaf node and a localized
 * label. Any other vnode loads the "vnode_tree" subtree and gets an icon that reflects isSimple.
 * Each getX method wraps the object's entries into a list, and the matching loadX rebuilds the
 * branch from that list.
 */
package com.mimerio.director.pivot.info;

import com.mimerio.director.pivot.AppUtil;
import com.mimerio.director.pivot.ContextMenuType;
import com.mimerio.object.VnodeAttributeObject;
import com.mimerio.object.VnodeConnectionObject;
import com.mimerio.object.VnodeLoginObject;
import com.mimerio.object.VnodeObject;
import com.mimerio.util.Intl;

import org.apache.pivot.beans.BXML;
import org.apache.pivot.collections.ArrayList;
import org.apache.pivot.collections.List;
import org.apache.pivot.wtk.content.TreeBranch;
import org.apache.pivot.wtk.content.TreeNode;

public class VnodeInfo extends Info<VnodeObject> {

	/**
	 * Same key the child info classes pass to Intl for their private-entry suffix.
	 */
	public static final String PRIVATE_SUFFIX_KEY = "vnodePrivateSuffix";
	
	public TreeNode branch = null;
	/**
	 * The loadX methods clear and fill these branches, so they must be set before any loadX call;
	 * loadTree skips the subtree for installation-password nodes.
	 */
	@BXML public TreeBranch logins;
	public List<VnodeLoginInfo> loginsList = null;
	@BXML public TreeBranch connections;
	public List<VnodeConnectionInfo> connectionsList = null;
	@BXML public TreeBranch attributes;
	public List<VnodeAttributeInfo> attributesList = null;

	public VnodeInfo() {
		super("%vnodeObjName");
	}

	public VnodeInfo(InstanceInfo ii, VnodeObject vObj) {
		this();
		this.ii = ii;
		this.obj = vObj;
		if (isInstallationPasswordNode())
			menuType = ContextMenuType.VNODE_INSTALLATION_PASSWORD;
		else
			menuType = ContextMenuType.VNODE;
	}

	public void loadTree(TreeBranch vnodesBranch) {
		if (isInstallationPasswordNode()) {
			branch = loadNode("foreign_key_star_16.gif", vnodesBranch);
		} else {
			branch = loadTree("vnode_tree", vnodesBranch);
			setSimple();
		}
	}

	public String toString() {
		if (isInstallationPasswordNode())
			return Intl.getString("vnodeIPDisplay");
		else
			return obj.name;
	}

	public boolean isSimple() {
		return obj.isSimple;
	}

	public boolean isInstallationPasswordNode() {
		return obj.isInstallationPasswordNode;
	}

	/**
	 * Needs branch from loadTree; the loadX methods call it again after each reload so the icon
	 * follows the current isSimple value.
	 */
	private void setSimple() {
		branch.setIcon(AppUtil.loadImage(obj.isSimple ? "connect_to_db_16.gif"
				: "connect_to_db_star_16.gif"));
	}

	@SuppressWarnings("unchecked")
	public void getLogins(boolean refresh) {
		// The XOR runs the body on a first call (list null, refresh false) or on a refresh of an
		// existing list (list set, refresh true); a refresh before any load, or a plain call on a
		// loaded list, does nothing.
		if (loginsList == null ^ refresh) {
			obj.getLogins(refresh);
			loginsList = new ArrayList();
			// obj.getLogins has already run, so obj.loginsList holds the current entries before
			// they are wrapped.
			for (VnodeLoginObject loginObj : obj.loginsList)
				loginsList.add(new VnodeLoginInfo(this, loginObj));
		}
	}

	public void loadLogins(boolean refresh) {
		if (loginsList == null ^ refresh) {
			// Same test as getLogins, so its body always runs here; the branch is then cleared so
			// that reloaded entries are not added twice.
			getLogins(refresh);
			logins.clear();
			setSimple();
			for (VnodeLoginInfo vli : loginsList)
				vli.loadTree(logins);
		}
	}

	@SuppressWarnings("unchecked")
	public void getConnections(boolean refresh) {
		if (connectionsList == null ^ refresh) {
			obj.getConnections(refresh);
			connectionsList = new ArrayList();
			for (VnodeConnectionObject connectionObj : obj.connectionsList)
				connectionsList.add(new VnodeConnectionInfo(this, connectionObj));
		}
	}

	public void loadConnections(boolean refresh) {
		if (connectionsList == null ^ refresh) {
			getConnections(refresh);
			connections.clear();
			setSimple();
			for (VnodeConnectionInfo vci : connectionsList)
				vci.loadTree(connections);
		}
	}

	@SuppressWarnings("unchecked")
	public void getAttributes(boolean refresh) {
		if (attributesList == null ^ refresh) {
			obj.getAttributes(refresh);
			attributesList = new ArrayList();
			for (VnodeAttributeObject attributeObj : obj.attributesList)
				attributesList.add(new VnodeAttributeInfo(this, attributeObj));
		}
	}

	public void loadAttributes(boolean refresh) {
		if (attributesList == null ^ refresh) {
			getAttributes(refresh);
			attributes.clear();
			setSimple();
			for (VnodeAttributeInfo vai : attributesList)
				vai.loadTree(attributes);
		}
	}

	public void delete() {
		obj.delete();
	}
}
