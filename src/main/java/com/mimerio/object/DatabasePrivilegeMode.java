/*
 * Three-state privilege setting with its one-letter code and a lenient parser from that code.
 */
package com.mimerio.object;

public enum DatabasePrivilegeMode {
	UNSET("U"),
	YES("Y"),
	NO("N");

	private String abbreviation;

	DatabasePrivilegeMode(String abbreviation) {
		this.abbreviation = abbreviation;
	}

	public String getAbbreviation() {
		return abbreviation;
	}

	/**
	 * Trims and compares case-insensitively, e.g. " y " gives YES; null, empty or unknown text,
	 * and "U" itself, all give UNSET.
	 */
	public static DatabasePrivilegeMode fromAbbreviationString(String abbreviation) {
		if (abbreviation != null) {
			abbreviation = abbreviation.trim();
			for (DatabasePrivilegeMode databasePrivilegeMode : values()) {
				if (abbreviation.equalsIgnoreCase(databasePrivilegeMode.abbreviation)) {
					return databasePrivilegeMode;
				}
			}
		}
		return UNSET;
	}

}
