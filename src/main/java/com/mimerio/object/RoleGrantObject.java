package com.mimerio.object;

/**
 * Role Grant record -- used in Role Grants listings.  It contains:
 * role name, grant-ee type, grant-ee name, admin option.
 */
public class RoleGrantObject {

	/**
	 * This is a plain holder with no validation. Unset fields stay null, and adminOption stays
	 * false.
	 */
	private String roleName;
	private GranteeType granteeType;
	private String granteeName;
	private boolean adminOption;

	public String getRoleName() {
		return roleName;
	}
	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public GranteeType getGranteeType() {
		return granteeType;
	}
	public void setGranteeType(GranteeType granteeType) {
		this.granteeType = granteeType;
	}

	public String getGranteeName() {
		return granteeName;
	}
	public void setGranteeName(String granteeName) {
		this.granteeName = granteeName;
	}

	public boolean hasAdminOption() {
		return adminOption;
	}
	public void setAdminOption(boolean adminOption) {
		this.adminOption = adminOption;
	}
}
