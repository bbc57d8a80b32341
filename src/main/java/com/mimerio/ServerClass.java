package com.mimerio;

import java.util.Locale;

/**
 * The server classes a database utility can be directed to (the {@code db/class} form of a
 * database name on the command line).
 */
public enum ServerClass {
	INGRES("INGRES"),
	INGRES_STAR("STAR");

	private final String className;

	private ServerClass(String className) {
		this.className = className;
	}

	/**
	 * @return the server class name as the name server lists it, e.g. "STAR".
	 */
	public String getName() {
		return className;
	}

	/**
	 * @return the server class as given after the database name, e.g. "star" in "mydb/star".
	 */
	public String getServerClass() {
		return className.toLowerCase(Locale.ROOT);
	}

	/**
	 * @return the server classes a database can be created for.
	 */
	public static ServerClass[] getDBServerClasses() {
		return values();
	}
}
