package com.mimerio.object;

/**
 * A query (SQL statement) consisting of DROP and specifying an object.
 */
public class DropQuery {

	// The leading "drop " string
	public static final String DROP = "DROP ";

	private StringBuilder builder = new StringBuilder(DROP);

	/**
	 * Example: objectTypeName "table" and toString "t1" give "DROP table t1".
	 */
	public DropQuery(DBMSObject obj) {
		builder.append(obj.objectTypeName).append(' ').append(obj.toString());
	}

        public String toString() {
                return builder.toString();
        }

}
