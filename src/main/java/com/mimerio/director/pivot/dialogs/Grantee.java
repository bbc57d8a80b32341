/*
 * Models one grantee, identified by name and type, for the permissions editor. It holds a list of
 * Permission entries and a summary "all privileges" state. updatePermissionsFromGrantObject merges
 * grants one at a time. An ALL grant sets the summary flags directly; any other grant updates the
 * first Permission of the same privilege type. initialize() can then derive the summary from the
 * permission list itself. It does so when each entry matches its type's all-state, no entry
 * excludes columns and the grant option is uniform. Grantees sort by name.
 */
package com.mimerio.director.pivot.dialogs;

import com.mimerio.object.GrantObject;
import com.mimerio.object.GranteeType;
import com.mimerio.object.PrivilegeType;

import java.util.HashMap;

import org.apache.pivot.collections.ArrayList;
import org.apache.pivot.collections.List;
import org.apache.pivot.wtk.media.Image;

public class Grantee implements Comparable{

	private String name;
	private GranteeType type;
	/**
	 * getPermissions hands out this same list, so callers fill it. A non-ALL grant whose type has
	 * no entry here is dropped without effect.
	 */
	private List<Permission> permissions = new ArrayList<Permission>();
	private HashMap<PrivilegeType, List<String>> columnExclusions = new HashMap<>();

	/**
	 * allPrivilegesFlag is reported only once allPrivilegesFlagSet is true; setAllPrivileges sets
	 * both. The with-grant-option flag is likewise hidden until then.
	 */
	private boolean allPrivilegesFlag = false;
	private boolean allPrivilegesFlagSet = false;
	private boolean allPrivilegesWGOFlag = false;
	/**
	 * GranteePickerDialog lists only grantees for which this is false.
	 */
	private boolean isConfigured;	
	
	
	public Grantee(String name, GranteeType type) {
		setName(name);
		setType(type);
	}
	
	public void updatePermissionsFromGrantObject(GrantObject go) {
		// An ALL grant changes only the summary flags and leaves the individual Permission entries
		// as they are.
		if (go.privilegeType == PrivilegeType.ALL) {
			
			setAllPrivileges(true);
			setAllPrivilegesWithGrantOption(go.hasWithGrantOption);
			
		} else {
		
			// Only the first Permission of the matching type is updated, after which the method
			// returns.
			for (Permission p : getPermissions()) {
				if (p.getPrivilegeType().equals(go.privilegeType)) {
					p.setExcludedColumns(go.excludedColumns);
					p.setWithGrantOption(go.hasWithGrantOption);
					
					///////////////////////////////////////////////////////////
					// privileges that are part of a pair, e.g. select and
					// no select: mark the "no" option when it is active,
					// otherwise mark the privilege itself as granted
					if (go.privilegeType.hasCorrespondingNoPrivilege() &&
						go.noPrivilegeActive) {
						p.setNoOptionOfPrivilegeGranted (true);
					} else {
						p.setPrivilegeGranted(true);
					}
					///////////////////////////////////////////////////////////
					
					if (go.privilegeType.isLimitValueAllowed())
						p.setLimitValue(go.limit);
					
					return;
				}
			}
			
		}
		
	}
	

	@Override
	public int compareTo(Object obj) {
		// The raw Comparable accepts any object, so this check rejects a non-Grantee explicitly.
		// Ordering is plain case-sensitive String order of the names.
		if (!(obj instanceof Grantee))
			throw new ClassCastException("Invalid object");
		
		String name = ((Grantee)obj).getName();
		return this.getName().compareTo(name);
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public GranteeType getType() {
		return type;
	}

	public void setType(GranteeType type) {
		this.type = type;
	}

	public boolean isConfigured() {
		return isConfigured;
	}

	public void setConfigured(boolean isConfigured) {
		this.isConfigured = isConfigured;
	}

	public List<Permission> getPermissions() {
		return permissions;
	}

	public Image getImage() {
		// An unrecognised type yields no image.
		switch (type) {
			case PUBLIC:
				return PermissionsManager.publicImage;
				
			case USER:
				return PermissionsManager.userImage;
				
			case ROLE:
				return PermissionsManager.roleImage;
				
			case GROUP:
				return PermissionsManager.groupImage;
				
			default:
				return null;
		}	
	}
	
	public boolean hasAllPrivileges () {
		if (allPrivilegesFlagSet)
			return allPrivilegesFlag;
		else
			return false;
	}

	/**
	 * Walks the permissions and stops at the first one that breaks the all state. Example: three
	 * entries that support the grant option, the first two with it and the third without. The
	 * counts reach wgo=2 and nwgo=1 at the third entry, so the result is false.
	 */
	private boolean hasAllPrivilegesGranted( ) {
		// do all the privileges for this object have (no) option(s) active
		// does it have column exclusions
		
		boolean granted = true;
		int wgoPrivileges = 0;
		int nwgoPrivileges = 0;
		
		for (Permission p : permissions) {
			
			switch (p.getPrivilegeType().getAllState()) {
				case UNSET:
					if (p.isPrivilegeGranted() ||
						p.isNoOptionOfPrivilegeGranted())
						granted = false;
					break;
					
				case PRIVILEGE_GRANTED:
					if (!p.isPrivilegeGranted())
						granted = false;
					break;
					
				case NO_PRIVILEGE_GRANTED:
					if (!p.isNoOptionOfPrivilegeGranted())
						granted = false;
					break;
					
				default:
					break;
			}
		
			if (p.getPrivilegeType().isWithGrantOptionSupported()) {
				if (p.isWithGrantOption())
					wgoPrivileges++;
				else
					nwgoPrivileges++;
				
				// a mix of privileges with and without grant option
				// rules out the all state
				if (wgoPrivileges>0 && nwgoPrivileges >0)
					granted = false;
			}

			
			// Any non-empty column exclusion rules out the all state, whatever the privilege flags
			// say.
			if (p.getExcludedColumns()!=null && p.getExcludedColumns().size()>0)
				granted = false;
			
			
			// if all state has been trashed, there is no point in continuing
			// because there is no all state!
			if (granted == false)
				break;
		}
		
		return granted;
	}
	
	public void setAllPrivileges(boolean all_priv) {
        this.allPrivilegesFlag = all_priv;
        this.allPrivilegesFlagSet = true;
    }

	public boolean hasAllPrivilegesWithGrantOption () {
		if (allPrivilegesFlagSet)
			return allPrivilegesWGOFlag;
		else
			return false;
	}
	
	private enum PrivilegeGrantOptionState {
		ALL, NONE, MIXED
	}
	
	/**
	 * Counts only types that support the grant option. Example: zero such entries gives NONE; 2
	 * with and 0 without gives ALL; 0 with and 3 without gives NONE; 2 with and 1 without gives
	 * MIXED.
	 */
	private PrivilegeGrantOptionState getPrivilegesWithGrantOptionState ( ) {
		int wgoPrivileges = 0;
		int nwgoPrivileges = 0;
		
		for (Permission p : permissions)
			if (p.getPrivilegeType().isWithGrantOptionSupported()) {
				if (p.isWithGrantOption())
					wgoPrivileges++;
				else
					nwgoPrivileges++;
			}
		
		if (wgoPrivileges+nwgoPrivileges == 0)
			return PrivilegeGrantOptionState.NONE;
		else if (wgoPrivileges > 0 && nwgoPrivileges > 0)
			return PrivilegeGrantOptionState.MIXED;
		else if (wgoPrivileges == 0 && nwgoPrivileges > 0)
			return PrivilegeGrantOptionState.NONE;
		
		return PrivilegeGrantOptionState.ALL;
	}
	
	/**
	 * This does not set allPrivilegesFlagSet, so the value stays invisible until setAllPrivileges
	 * is also called.
	 */
	public void setAllPrivilegesWithGrantOption(boolean flag) {
		this.allPrivilegesWGOFlag = flag;
	}

	
	/**
	 * Called after the grants are merged. If the entries do not form an all state, it returns and
	 * leaves the flags as they were, for example as set earlier by an ALL grant. A MIXED
	 * grant-option state leaves them untouched as well.
	 */
	public void initialize() {
		boolean has_all_priviledge = hasAllPrivilegesGranted();
		if (has_all_priviledge == false)
			return;
		
		PrivilegeGrantOptionState wgo = getPrivilegesWithGrantOptionState();
		switch (wgo) {
			case ALL:
				allPrivilegesFlag = true;
				allPrivilegesFlagSet = true;
				allPrivilegesWGOFlag = true;				
				break;

			case NONE:
				allPrivilegesFlag = true;
				allPrivilegesFlagSet = true;
				allPrivilegesWGOFlag = false;
				break;

			default:
				break;
		}

		if (hasAllPrivileges())
			setAllPrivileges(true);
	}
	
}
