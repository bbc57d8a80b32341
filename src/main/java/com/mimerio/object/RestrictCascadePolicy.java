package com.mimerio.object;

import com.mimerio.util.Intl;

/**
 * Enum RestrictCascadePolicy -- used when specifying the desired policy when dropping
 * an object, such as a table or view, with respect to its usage in table and/or view
 * definitions.
 *
 * <p>Supported policies:
 * <ul>
 * <li>DEFAULT -- the server's default behavior.
 * <li>RESTRICT -- if it is used, the drop will fail.
 * <li>CASCADE -- all dependent objects will be dropped as well.
 * </ul>
 */
public enum RestrictCascadePolicy {
	DEFAULT("object#restrictCascadePolicy.default"),
	RESTRICT("object#restrictCascadePolicy.restrict"),
	CASCADE("object#restrictCascadePolicy.cascade");

	private String displayName;

	private RestrictCascadePolicy(String label) {
		// The label is resolved once, when the enum is initialized.
		this.displayName = Intl.getString(label);
	}

	public String toString() {
		return displayName;
	}

	/**
	 * The SQL keyword is the constant name, while toString() returns the localized label, so use
	 * this method when building SQL.
	 */
	public String getSqlText() {
		return super.toString();
	}
}
