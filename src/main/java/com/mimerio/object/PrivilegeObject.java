package com.mimerio.object;

/** Defines a privilege object. */
public class PrivilegeObject {

    /** The privilege */
    private Privilege privilege;
	/** The state */
    private PrivilegeState state;

	/** 
	 * Constructor. 
	 * The state is considered unknown.
	 * @param privilege Privilege
	 */
    public PrivilegeObject(Privilege privilege) {
		this.privilege = privilege;
		// A null state means unknown. Both isActiveByRequest and isActiveByDefault then return
		// false.
		this.state = null;
	}
    
	/** 
	 * Constructor. 
	 * @param privilege Privilege
	 * @param state PrivilegeState
	 */
    public PrivilegeObject(Privilege privilege, PrivilegeState state) {
		this.privilege = privilege;
		this.state = state;
	}
	
	/** 
	 * Constructor. 
	 * Used when decoding the value date field from the system catalog. 
	 * @param privilege Privilege
	 * @param value String
	 */
    public PrivilegeObject(Privilege privilege, String value) {
		this.privilege = privilege;
		// Any value other than "Y" or "R" decodes to NOT_ALLOWED. A null value throws
		// NullPointerException.
		this.state = PrivilegeState.decode(value);
	}
	
	/** 
	 * Returns the privilege. 
	 * @return Privilege
	 */
	public Privilege getPrivilege() {
		return privilege;
	}
	
	/** 
	 * Returns the state. 
	 * @return PrivilegeState
	 */
	public PrivilegeState getState() {
		return state;
	}
	
	/** 
	 * Sets the state. 
	 * @param state PrivilegeState
	 */
	public void setState(PrivilegeState state) {
		this.state = state;
	}
	
	/** 
	 * Returns the display name. 
	 * @return String
	 */
	public String getDisplayName() {
		return privilege.getDisplayName();
	}
	
	/** 
	 * Returns the SQL name. 
	 * @return String
	 */
	public String getSQLName() {
		return privilege.getSQLName();
	}
	
	/** 
	 * Returns true if the privilege is a SECURITY_AUDIT privilege. 
	 * @return boolean
	 */
	public boolean isSecurityAuditPrivilege() {
		return privilege.isSecurityAuditPrivilege();
	}
	
	/** 
	 * Returns true if the privilege can be activated/deactivated on request. 
	 * @return boolean
	 */
	public boolean isActiveByRequest() {
		// Also true for ACTIVE_BY_DEFAULT, since any known state other than NOT_ALLOWED counts.
		return (state != null && state != PrivilegeState.NOT_ALLOWED);
	}

	/** 
	 * Returns true if the privilege is active by default. 
	 * @return boolean
	 */
	public boolean isActiveByDefault() {
		return (state == PrivilegeState.ACTIVE_BY_DEFAULT);
	}

}
