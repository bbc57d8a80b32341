package com.mimerio.query;

/**
 * Query handler whose query text is the statement's string form.
 */
public class AdHocQueryHandler extends QueryHandler {
	public AdHocQueryHandler() {
		super();
	}

	@Override
	public String getQuery(Object statement) {
		// A null statement throws NullPointerException here.
		return statement.toString();
	}

}
