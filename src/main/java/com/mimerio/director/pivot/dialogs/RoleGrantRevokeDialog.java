/*
 * Grants or revokes a set of checked roles for a set of checked users on one instance. Each
 * constructor sets instanceInfo, and the one taking a RoleInfo also sets roleName so that role
 * starts checked. initialize fills the role and grantee lists, then selectGranteesForRoles
 * recomputes grantee checkmarks. It runs again whenever a role checkmark or the grant/revoke
 * choice changes. performAction sends the checked names to RoleObject, and actionCompleted asks
 * each checked role for its grants again.
 */
package com.mimerio.director.pivot.dialogs;

import com.mimerio.director.pivot.DialogHelpInfo;
import com.mimerio.director.pivot.HelpTopic;
import com.mimerio.director.pivot.info.InstanceInfo;
import com.mimerio.director.pivot.info.RoleInfo;
import com.mimerio.director.pivot.info.UserInfo;
import com.mimerio.object.RoleGrantObject;
import com.mimerio.object.RoleObject;

import java.util.HashMap;
import java.util.Map;

import org.apache.pivot.beans.BXML;
import org.apache.pivot.collections.ArrayList;
import org.apache.pivot.collections.List;
import org.apache.pivot.util.Filter;
import org.apache.pivot.wtk.BoxPane;
import org.apache.pivot.wtk.Button;
import org.apache.pivot.wtk.ButtonGroup;
import org.apache.pivot.wtk.ButtonGroupListener;
import org.apache.pivot.wtk.ListView;
import org.apache.pivot.wtk.ListViewItemStateListener;
import org.apache.pivot.wtk.MessageType;
import org.apache.pivot.wtk.RadioButton;

/**
 * The "Grant/Revoke Role" dialog.
 */
public class RoleGrantRevokeDialog extends GenericDialog implements ListViewItemStateListener {
	@BXML
	private ListView rolesListView;

	@BXML
	private ListView granteesListView;

	@BXML
	private RadioButton grantRadioButton;

	@BXML
	private RadioButton revokeRadioButton;

	@BXML
	private ButtonGroup grantRevokeGroup;

	@BXML
	private BoxPane disabledGrantsFunctionalityWarningBoxPane;

	/**
	 * Source of the role and user lists and of the instance object handed to the grant and revoke
	 * calls.
	 */
	private InstanceInfo instanceInfo;
	/**
	 * Stays null when the dialog is opened from an instance, so no role is checked at start.
	 */
	private String roleName = null;
	/**
	 * Maps each role's name to its RoleInfo; lookups use the list item's text, which is that same
	 * name string.
	 */
	private Map<String, RoleInfo> rolesMap = new HashMap<>();

	public RoleGrantRevokeDialog(RoleInfo ri) {
		super(ri, "dialogs/role_grant_revoke_dialog", "%roleGrantRevokeDialog.title", 640, 510);

		this.roleName = ri.getName();
		this.instanceInfo = ri.ii;

		initialize();

		open();
	}

	public RoleGrantRevokeDialog(InstanceInfo ii) {
		super(ii, "dialogs/role_grant_revoke_dialog", "%roleGrantRevokeDialog.title", 640, 510);
		
		this.instanceInfo = ii;

		initialize();

		open();
	}

	/**
	 * Both lists must be filled before selectGranteesForRoles runs, since it reads their data by
	 * index.
	 */
	private void initialize() {
		//Listen for grant/revoke radio button selection changes:
		grantRevokeGroup.getButtonGroupListeners().add(new ButtonGroupListener.Adapter() {
			@Override
			public void selectionChanged(ButtonGroup buttonGroup, Button previousSelection) {
				selectGranteesForRoles();
			}
		});

		initializeRoles();
		initializeGrantees();
		selectGranteesForRoles();
	}

	private void initializeRoles() {

		if (instanceInfo.rolesList == null) {
			instanceInfo.loadRoles(false);
		}

		// The preselected role is checked only if its lowercased, trimmed name is not in this
		// list.
		List<String> disallowedRoleNames = DbmsAuthenticationManagementDialogBase.getDisallowedRoleNames(info);

		List<String> rolesList = new ArrayList<String>();
		for (RoleInfo role : instanceInfo.rolesList) {
			rolesList.add(role.obj.name);
			rolesMap.put(role.obj.name, role);
		}
		rolesListView.setListData(rolesList);

		if (roleName != null && !roleName.isEmpty() && disallowedRoleNames.indexOf(roleName.toLowerCase().trim()) == -1) {
			// User wants grants for the given role, so check the role in the list:
			int i = 0;

			for (Object obj : rolesListView.getListData()) {
				if (roleName.equalsIgnoreCase(obj.toString())) {
					rolesListView.setItemChecked(i, true);
					break;
				}
				i++;
			}
		}
		// Disallowed roles are handed to DisabledRoleFilter along with the warning pane.
		rolesListView.setDisabledItemFilter(new DisabledRoleFilter(disallowedRoleNames, disabledGrantsFunctionalityWarningBoxPane));
		// Added after the preselection above, so checking that item does not call back here;
		// initialize recomputes grantees itself.
		rolesListView.getListViewItemStateListeners().add(this);
	}

	private void initializeGrantees() {
		ArrayList<String> usersList = new ArrayList<String>();
		// "(public)" is always the first grantee entry, ahead of the loaded user names.
		usersList.add("(public)");
		if (instanceInfo.usersList == null)
			instanceInfo.loadUsers(false);
		for (UserInfo user : instanceInfo.usersList) {
			// One account name, compared ignoring case, is left out of the grantee list.
			if (!user.obj.name.equalsIgnoreCase("$ingres"))
				usersList.add(user.obj.name);
		}
		granteesListView.setListData(usersList);
	}

	/**
	 * If there is only one role then check the grantee checkboxes for users who
	 * are granted that role. If there are multiple roles to display then add up
	 * the grantees for all the roles, check the users who have all the roles,
	 * and set the checkbox to a third state for any users granted at least one
	 * of the roles but not all of them.
	 */
	private void selectGranteesForRoles() {
		// Old checkmarks and the old disabled filter are cleared first, so grantees no longer
		// matching stay unchecked and enabled.
		granteesListView.clearCheckmarks();
		granteesListView.setDisabledItemFilter(null);

		Map<String, Integer> granteesCountMap = new HashMap<>();

		List<Integer> checkedRoleIndexes = (List<Integer>) rolesListView.getCheckedIndexes();
		List<?> rolesList = rolesListView.getListData();

		int numberOfRolesSelected = checkedRoleIndexes.getLength();

		// Counts, for each grantee, how many of the checked roles list them. For example, with two
		// roles checked, a user in both reaches 2.
		for (Object obj : checkedRoleIndexes) {
			Integer index = (Integer) obj;
			Object item = rolesList.get(index);
			String roleName = item.toString();
			RoleInfo roleInfo = rolesMap.get(roleName);
			java.util.List<RoleGrantObject> grantees = roleInfo.obj.getRoleGrants();
			for (RoleGrantObject grantee : grantees) {
				String granteeName = grantee.getGranteeName();
				Integer granteeCount = granteesCountMap.get(granteeName);
				int granteeCountInt;
				if (granteeCount == null) {
					granteeCountInt = 1;
				} else {
					granteeCountInt = granteeCount + 1;
				}
				granteesCountMap.put(granteeName, granteeCountInt);
			}
		}

		List<?> granteesList = granteesListView.getListData();
		List<String> disabledGrantees = new ArrayList<>();
		boolean doingGrants = ((grantRevokeGroup.getSelection() == grantRadioButton));
		for (int i = 0; i < granteesList.getLength(); i++) {
			Object grantee = granteesList.get(i);
			String granteeName = grantee.toString();
			Integer count = granteesCountMap.get(granteeName);
			// Grantees holding none of the checked roles keep the unchecked state set by the clear
			// above.
			if (count == null) {
				continue;
			}
			int granteeCount = count;
			Button.State state = Button.State.UNSELECTED;
			// A count equal to the number of checked roles gives SELECTED; a smaller count gives
			// MIXED. With two roles, counts 2 and 1 give SELECTED and MIXED.
			if (granteeCount > 0) {
				if (granteeCount == numberOfRolesSelected) {
					state = Button.State.SELECTED;
				} else {
					state = Button.State.MIXED;
				}
			}
			// Only SELECTED produces a checkmark, so a MIXED grantee is shown unchecked.
			granteesListView.setItemChecked(i, state == Button.State.SELECTED);
			if (doingGrants && state == Button.State.SELECTED) {
				disabledGrantees.add(granteeName);
			}
		}
		
		// grantees that already hold all the selected roles are disabled when granting
		if (doingGrants && disabledGrantees.getLength() > 0) {
			// A grantee the filter includes is disabled, so only holders of every checked role are
			// blocked while granting.
			granteesListView.setDisabledItemFilter(new Filter<String>() {

				@Override
				public boolean include(String item) {
					return disabledGrantees.indexOf(item) >= 0; 
				}
			});
		}
	}

	@Override
	public void itemCheckedChanged(ListView listView, int index) {
		// Only changes to role checkmarks trigger a recount; checking a grantee does not.
		if (listView == rolesListView) {
			selectGranteesForRoles();
		}
	}

	@Override
	protected HelpTopic getHelpTopic(DialogHelpInfo info) {
		return HelpTopic.GRANT_OR_REVOKE_ROLES_FOR_MULTIPLE_USERS;
	}

	@Override
	protected ActionResult performAction() {
		java.util.List<String> roleNames = new java.util.ArrayList<>();
		List<?> roleData = rolesListView.getListData();
		for (int i: rolesListView.getCheckedIndexes()) {
			roleNames.add(roleData.get(i).toString());
		}
		java.util.List<String> granteeNames = new java.util.ArrayList<>();
		List<?> granteeData = granteesListView.getListData();
		for (int i: granteesListView.getCheckedIndexes()) {
			granteeNames.add(granteeData.get(i).toString());
		}
		if (grantRadioButton.isSelected()) {
			RoleObject.grantRolesToUsers(roleNames, granteeNames, instanceInfo.getInstanceObject());
		} else {
			RoleObject.revokeRolesFromUsers(roleNames, granteeNames, instanceInfo.getInstanceObject());
		}
		return ActionResult.CLOSE;
	}

	@Override
	protected boolean verifyFields() {
		String errorMessage = null;
		if (rolesListView.getCheckedIndexes().getLength() == 0) {
			errorMessage = "%roleGrantRevokeDialog.selectRoleError";
		} else if (granteesListView.getCheckedIndexes().getLength() == 0) {
			errorMessage = "%roleGrantRevokeDialog.selectGranteeError";
		}
		if (errorMessage != null) {
			new MessageDialog(getWindow(), MessageType.ERROR, errorMessage);
			return false;
		}
		return true;
	}

	@Override
	protected void actionCompleted() {
		List<Integer> checkedRoleIndexes = (List<Integer>) rolesListView.getCheckedIndexes();
		List<?> rolesList = rolesListView.getListData();

		for (Object obj : checkedRoleIndexes) {
			Integer index = (Integer) obj;
			Object item = rolesList.get(index);
			String roleName = item.toString();
			RoleInfo roleInfo = rolesMap.get(roleName);
			roleInfo.obj.getRoleGrants(true);
		}
	}
}
