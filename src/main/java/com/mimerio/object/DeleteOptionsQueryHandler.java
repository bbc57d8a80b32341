/*
 * Builds a DROP statement that can carry IF EXISTS and a restrict or cascade clause taken from a
 * DeleteOptions; with no options it falls back to the plain DropQueryHandler text.
 */
package com.mimerio.object;

public class DeleteOptionsQueryHandler extends DropQueryHandler {

	public static final String IF_EXISTS_CLAUSE = "IF EXISTS ";

	private DeleteOptions options;

	public DeleteOptionsQueryHandler() {
		super();
	}

	public DeleteOptionsQueryHandler(DeleteOptions options) {
		super();
		this.options = options;
	}

	public String getQuery(Object obj) {
		if (options == null) {
			return super.getQuery(obj);
		}
		DBMSObject dbmsObj = (DBMSObject)obj;

		StringBuilder builder = new StringBuilder(DropQuery.DROP);
		builder.append(dbmsObj.objectTypeName);

		// E.g. type dbevent and object text x with IF EXISTS and no policy gives DROP dbevent IF
		// EXISTS x.
		if (options.hasIfExistsClause()) {
			builder.append(' ').append(IF_EXISTS_CLAUSE);
		} else {
			builder.append(' ');
		}

		builder.append(dbmsObj.toString());

		RestrictCascadePolicy policy = options.getPolicy();
		if (policy != null) {
			// Only RESTRICT and CASCADE append their SQL text after the name; a null policy adds
			// nothing.
			switch (policy) {
				case RESTRICT:
				case CASCADE:
					builder.append(' ').append(policy.getSqlText());
			}
		}

		return builder.toString();
	}

}
