package com.mimerio.object;

/** 
 * Defines the states a privilege can have.
 */
public enum PrivilegeState {
	ACTIVE_BY_DEFAULT, 
	ACTIVE_ON_REQUEST, 
	NOT_ALLOWED;

	/** 
	 * Decodes the value data. 
	 * @param value String
	 * @return PrivilegeState
	 */
	public static PrivilegeState decode(String value) {
		// According to specs: 
		//  - Y means that the privilege is allowed and granted by default.
		//  - R means that the priviege is allowed but not granted by default, 
		// 	  i.e. it has to be explicitly requested by the user
		//  - N means that the privilege is not allowed. 
		if (value.equals("Y")) {
			// The match is case-sensitive, so "y" or "Y " decodes to NOT_ALLOWED. A null value
			// throws NullPointerException.
			return ACTIVE_BY_DEFAULT;
		} else if (value.equals("R")) {
			return ACTIVE_ON_REQUEST;
		} else {
			return NOT_ALLOWED;
		}
	}
	
}
