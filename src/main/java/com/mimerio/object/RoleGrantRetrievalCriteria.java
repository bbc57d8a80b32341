/*
 * Holds a role name, a grantee name and a grantee type as criteria for retrieving role grants. The
 * getters and setters do no checks, so any field can be left null.
 */
package com.mimerio.object;

/**
 * Criteria object for retrieving role grants.
 */
public class RoleGrantRetrievalCriteria {

	private String roleName;
	private String granteeName;
	private GranteeType granteeType;

	public String getRoleName() {
		return roleName;
	}
	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getGranteeName() {
		return granteeName;
	}
	public void setGranteeName(String granteeName) {
		this.granteeName = granteeName;
	}

	public GranteeType getGranteeType() {
		return granteeType;
	}
	public void setGranteeType(GranteeType granteeType) {
		this.granteeType = granteeType;
	}
}
