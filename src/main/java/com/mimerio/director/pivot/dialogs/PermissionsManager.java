package com.mimerio.director.pivot.dialogs;

import com.mimerio.director.pivot.AppUtil;
import com.mimerio.director.pivot.info.Info;
import com.mimerio.object.GrantObject;
import com.mimerio.object.GranteeType;
import com.mimerio.object.PrivilegeType;
import com.mimerio.object.SecurityDBMSObject;
import com.mimerio.util.Intl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.pivot.wtk.media.Image;

/**
 * Builds one Grantee per security object (plus "(public)") keyed by name, then marks grantees that
 * appear in the object's existing grants as configured and applies those grants to them.
 */
public class PermissionsManager {
	
	/**
	 * <code>true</code> if the object has at least one PrivilegeType
	 * that has a corresponding none privilege (for example,
	 * SELECT has SELECT_NONE, INSERT has INSERT_NONE, etc.)
	 */
	private boolean privilegesAvailableWithNoOption;
	
	/**
	 * <code>true</code> if the object has at least one PrivilegeType
	 * that can have a limit value (for example,
	 * CREATE_TABLE can have max number of tables, etc.)
	 */
	private boolean privilegesAvailableWithLimit;
	
	/**
	 * <code>true</code> if the object has at least one PrivilegeType
	 * with WITH GRANT OPTION.
	 */
	private boolean withGrantOptionSupportedForPrivileges;
	
	/**
	 * <code>true</code> if the object has the ALL PrivilegeType
	 * associated with it.
	 */
	private boolean allPrivilegeAvailable;	
	
	public static Image publicImage = AppUtil.loadImage("world_16.gif");
	public static Image userImage = AppUtil.loadImage("user_16.gif");
	public static Image roleImage = AppUtil.loadImage("role_16.gif");
	public static Image groupImage = AppUtil.loadImage("group_16.gif");
	
	/**
	 * Keyed by grantee name. All PUBLIC grants share the "(public)" key whatever their permitUser
	 * is.
	 */
	public Map<String, Grantee> granteeMap;
	
	public boolean hasPrivilegesAvailableWithNoOption() {
		return privilegesAvailableWithNoOption;
	}

	public boolean hasPrivilegesAvailableWithLimit() {
		return privilegesAvailableWithLimit;
	}

	public boolean isWithGrantOptionSupportedForPrivileges() {
		return withGrantOptionSupportedForPrivileges;
	}

	public boolean isAllPrivilegeAvailable() {
		return allPrivilegeAvailable;
	}

	/**
	 * Returns only grantees that received at least one grant in the constructor, sorted by
	 * Grantee's natural order.
	 */
	public List<Grantee> getConfiguredGrantees() {
		List<Grantee> result = new ArrayList<Grantee>();
		for(Grantee grantee : granteeMap.values()) {
			if (grantee.isConfigured()) {
				result.add(grantee);
			}
		}
		Collections.sort(result);
		return result;
	}

	public List<Grantee> getGrantees() {
		List<Grantee> result = new ArrayList<Grantee>();
		result.addAll(granteeMap.values());
		Collections.sort(result);
		return result;
	}

	/**
	 * Throws if the object reports no supported privilege types (null).
	 */
	public PermissionsManager(Info info) throws Exception {

		granteeMap = new HashMap<String, Grantee>();
		java.util.EnumSet<PrivilegeType> privileges =
			info.obj.getSupportedPrivilegeTypes();
		if (privileges == null) {
			throw new Exception(Intl.formatString(
				"permissionsDialog.notSupportedError", info.obj.getClass()
				.getName()));
		}

		List<GrantObject> grants = info.obj.getGrantsForObject();

		for (PrivilegeType privilegeType : privileges) {
			// ALL is excluded, so this flag reflects only individual privileges.
			if (privilegeType.isWithGrantOptionSupported() && 
				privilegeType != PrivilegeType.ALL) {
				withGrantOptionSupportedForPrivileges = true;
			}
			if (privilegeType.hasCorrespondingNoPrivilege()) {
				privilegesAvailableWithNoOption = true;
			}
			if (privilegeType.isLimitValueAllowed()) {
				privilegesAvailableWithLimit = true;
			}
			//If there is an entry for ALL 
			if (privilegeType == PrivilegeType.ALL) {
				allPrivilegeAvailable = true;
			}
		}

		// First collect the list of security objects
		Map<String, SecurityDBMSObject.Kind> securityObjects = SecurityDBMSObject
				.getSecurityObjectsMap(info.ii.getInstanceObject());

		// Create grantee objects from the above
		granteeMap.put("(public)", new Grantee("(public)",
				GranteeType.PUBLIC));

		for (Map.Entry<String, SecurityDBMSObject.Kind> entry : securityObjects
				.entrySet()) {
			GranteeType type = null;
			switch (entry.getValue()) {
			case GROUP:
				type = GranteeType.GROUP;
				break;
			case ROLE:
				type = GranteeType.ROLE;
				break;
			case USER:
				type = GranteeType.USER;
				break;
			case PROFILE:
				//We don't need to add profile
				continue;
			// For any other kind, the type stays null and the grantee is still added with a null
			// type.
			default:
				break;
			}
			granteeMap.put(entry.getKey(), new Grantee(entry.getKey(), type));
		}

		// Add each privilege to each grantee..
		for (Grantee grantee : granteeMap.values()) {
			for (PrivilegeType privilege : privileges) {
				
				//Since we are creating a grid that will graphically 
				//merge ALL, we should skip ALL
				if (privilege != PrivilegeType.ALL) {
					// Every grantee created so far gets one unset Permission for each supported
					// privilege except ALL, in EnumSet order.
					grantee.getPermissions().add(new Permission(privilege, false));
				}
			}
		}

		// The grantor is ignored; grants are applied per grantee only.
		for (GrantObject grant : grants) {
			String permitUser = grant.permitUser;
			// PUBLIC grants are mapped to the entry that was created beforehand, so they merge
			// into it instead of adding a new one.
			if (grant.granteeType == GranteeType.PUBLIC) {
				permitUser = "(public)";
			}
			// Grantees named only in grants are added after the loop above, so they start without
			// its unset Permission entries.
			if (!granteeMap.containsKey(permitUser)) {
				Grantee newGrantee = new Grantee(permitUser, grant.granteeType);
				granteeMap.put(permitUser, newGrantee);
			}
			
			Grantee grantee = granteeMap.get(permitUser);
			grantee.setConfigured(true);
			grantee.updatePermissionsFromGrantObject(grant);
		}

		// Runs only after every grant has been applied.
		for (Grantee grantee : granteeMap.values()) {
			grantee.initialize();
		}
	}

}
