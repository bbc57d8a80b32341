package com.mimerio.object;

/** 
 * Defines the list of privileges available. 
 * The values defined in this class can be used to represent 
 * privileges and to manipulate them programmatically. 
 */
public enum Privilege {
	/** Create Database privilege */
	CREATEDB("Create Database"),
	/** Trace privilege */
	TRACE("Set Trace Flags"),
	/** Security administrator privilege */
	SECURITY("Security Administrator"),
	/** Operator privilege */
	OPERATOR("Operator"),
	/** Auditor privilege */
	AUDITOR("Auditor"),
	/** Privilege that enables auditing of all security events */
	AUDIT_ALL("Audit All Activity", "ALL_EVENTS", true),
	/** Privilege that enables auditing of query text */
	AUDIT_QUERYTEXT("Audit Query Text", "QUERY_TEXT", true),
	/** Maintain Locations privilege */
	MAINTAIN_LOCATIONS("Maintain Locations"),
	/** Maintain Security Audit privilege */
	MAINTAIN_AUDIT("Maintain Security Audit"),
	/** Maintain Users privilege */
	MAINTAIN_USERS("Maintain Users"),
	/** Change Password privilege */
	CHANGE_PASSWORD("Change Password");
	
	/** The display name */
	private String displayName;
	/** The SQL name */
	private String sqlName;
	/** Indicates whether the privilege is a SECURITY_AUDIT privilege */
	private boolean securityAuditPrivilege;
	
	/** 
	 * Constructor. 
	 * @param displayName String
	 */
	private Privilege(String displayName) {
		this.displayName = displayName;
		// For these constants the SQL name is the constant's own name, such as "CREATEDB" or
		// "MAINTAIN_USERS".
		this.sqlName = super.toString();
		this.securityAuditPrivilege = false;
	}
	/** 
	 * Constructor. 
	 * @param displayName String
	 * @param sqlName String
	 * @param security boolean
	 */
	private Privilege(String displayName, String sqlName, boolean security) {
		this.displayName = displayName;
		// Only AUDIT_ALL and AUDIT_QUERYTEXT use this constructor. Their SQL names, "ALL_EVENTS"
		// and "QUERY_TEXT", differ from the constant names.
		this.sqlName = sqlName;
		this.securityAuditPrivilege = security;
	}
	
	/** 
	 * Returns the display name. 
	 * @return String
	 */
	public String getDisplayName() {
		return displayName;
	}
	
	/** 
	 * Returns the SQL name. 
	 * @return String
	 */
	public String getSQLName() {
		return sqlName;
	}
	
	/** 
	 * Returns true if the privilege is a SECURITY_AUDIT privilege. 
	 * @return boolean
	 */
	public boolean isSecurityAuditPrivilege() {
		return securityAuditPrivilege;
	}

}
