/*
 * Statement kinds; getSQLName returns the constant's name as the SQL keyword.
 */
package com.mimerio.object;

public enum QueryType {
	CREATE, ALTER;
	public String getSQLName() {
		return super.toString();
	}
}
