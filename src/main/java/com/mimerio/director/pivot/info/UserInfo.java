/*
 * Wraps a UserObject for the tree and the property dialog. The two-argument constructor binds it
 * to an InstanceInfo and sets the user context menu. loadTree adds it as a leaf under a given
 * branch. The annotated getters read the user's defaults, expiry and audit privileges directly
 * from the wrapped object, and they carry the category, name and description keys for the property
 * grid page that addPropertyGridPages adds.
 */
package com.mimerio.director.pivot.info;

import com.mimerio.annotations.Browsable;
import com.mimerio.annotations.Category;
import com.mimerio.annotations.Description;
import com.mimerio.annotations.DisplayName;
import com.mimerio.director.pivot.ContextMenuType;
import com.mimerio.director.pivot.dialogs.GenericDialogPage;
import com.mimerio.director.pivot.dialogs.GenericDialogPropertyGridPage;
import com.mimerio.object.Privilege;
import com.mimerio.object.UserObject;

import java.util.List;

import org.apache.pivot.wtk.content.TreeBranch;
import org.apache.pivot.wtk.content.TreeNode;

public class UserInfo extends Info<UserObject> {

	/**
	 * Set by loadTree, so it stays null until the user has been placed in a tree.
	 */
	public TreeNode node = null;

	public UserInfo() {
		super("%userObjectName");
	}

	/**
	 * this() runs first so the superclass gets the "%userObjectName" key before the instance,
	 * object and menu type are assigned.
	 */
	public UserInfo(InstanceInfo ii, UserObject uObj) {
		this();
		this.ii = ii;
		this.obj = uObj;
		menuType = ContextMenuType.USER;
	}

	public void loadTree(TreeBranch usersBranch) {
		node = loadNode("user_16.gif", usersBranch);
	}

	public void delete() {
		obj.delete();
	}

	/**
	 * Browsable(false) hides this value from the property grid; it returns the wrapped user's
	 * owner field unchanged.
	 */
	@Browsable(false)
	@Override
	public String getOwner() {
		return obj.owner;
	}

	/**
	 * Adds a single property grid page, built from this info object.
	 */
	protected void addPropertyGridPages(List<GenericDialogPage> propertyPages) {
		propertyPages.add(new GenericDialogPropertyGridPage(this));
	}

	/*
	 * Properties
	 */
	@Category("%userInfoPropertyGrid.roleAndGroupDefaultsCategory")
	@DisplayName("%userInfoPropertyGrid.defaultProfileDisplayName")
	@Description("%userInfoPropertyGrid.defaultProfileDescription")
	public String getDefaultProfile() {
		return obj.profileName;
	}

	@Category("%userInfoPropertyGrid.roleAndGroupDefaultsCategory")
	@DisplayName("%userInfoPropertyGrid.defaultGroupDisplayName")
	@Description("%userInfoPropertyGrid.defaultGroupDescription")
	public String getDefaultGroup() {
		return obj.defaultGroup;
	}

	@Category("%userInfoPropertyGrid.userExpiryCategory")
	@DisplayName("%userInfoPropertyGrid.userExpiresDisplayName")
	@Description("%userInfoPropertyGrid.userExpiresDescription")
	public boolean getUserExpires() {
		// True only when the user has an expiry date; getExpiryDate below returns the raw string
		// regardless of this flag.
		return obj.hasExpireDate();
	}

	@Category("%userInfoPropertyGrid.userExpiryCategory")
	@DisplayName("%userInfoPropertyGrid.userExpiryDateDisplayName")
	@Description("%userInfoPropertyGrid.userExpiryDateDescription")
	public String getExpiryDate() {
		return obj.expireDate;
	}

	@Category("%securityAuditPropertyGrid.securityAuditCategory")
	@DisplayName("%securityAuditPropertyGrid.auditAllEventsDisplayName")
	@Description("%securityAuditPropertyGrid.auditAllEventsDescription")
	public boolean getAuditAllEvents() {
		// The audit flags are read as privilege grants: AUDIT_ALL here, and AUDIT_QUERYTEXT in the
		// next getter.
		return obj.isPrivilegeGranted(Privilege.AUDIT_ALL);
	}

	@Category("%securityAuditPropertyGrid.securityAuditCategory")
	@DisplayName("%securityAuditPropertyGrid.auditQueryTextDisplayName")
	@Description("%securityAuditPropertyGrid.auditQueryTextDescription")
	public boolean getAuditQueryText() {
		return obj.isPrivilegeGranted(Privilege.AUDIT_QUERYTEXT);
	}
}
