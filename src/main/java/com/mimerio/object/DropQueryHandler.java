/*
 * Builds a plain DROP statement for a DBMSObject through DropQuery, joining DROP, the object's
 * type name and its toString text; run forwards to the four-argument run with false.
 */
package com.mimerio.object;

import com.mimerio.query.QueryHandler;

/**
 * Generic Drop query and execution
 */
public class DropQueryHandler extends QueryHandler {

	public DropQueryHandler() {}

        public String getQuery(Object obj) {
                return new DropQuery((DBMSObject)obj).toString();
        }

	public void run(InstanceObject instObj, DBMSObject dbmsObj, String databaseName) {
		run(instObj, dbmsObj, databaseName, false);
	}

}
