package com.mimerio.query;

import com.mimerio.object.InstanceObject;

/**
 * Runs each statement with the extra run flag set to false.
 */
public class DDLQueryHandler extends AdHocQueryHandler {

	@Override
	public void run(InstanceObject instObj, Object statement, String database) {
		// Every statement goes to the four-argument run with false as the last argument.
		this.run(instObj, statement, database, false);
	}

}
