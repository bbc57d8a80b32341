/*
 * Options for a drop statement: an optional restrict or cascade policy, null by default, and
 * whether to add an IF EXISTS clause, off by default.
 */
package com.mimerio.object;

public class DeleteOptions {

	private RestrictCascadePolicy policy = null;

	private boolean ifExistsClause = false;

	public RestrictCascadePolicy getPolicy() {
		return policy;
	}

	public void setPolicy(RestrictCascadePolicy policy) {
		this.policy = policy;
	}

	public boolean hasIfExistsClause() {
		return ifExistsClause;
	}

	public void setIfExistsClause(boolean ifExistsClause) {
		this.ifExistsClause = ifExistsClause;
	}

}
