package com.mimerio.object;

/**
 * Chooses which default clause, if any, column DDL gets.
 */
public enum DefaultType {

	// appended in "create table" ddl if column is actually specified as "... with default"
	WITH_DEFAULT,

	// same as WITH_DEFAULT but appended in "modify table" ddl if altering a column
	// that is currently NOT default and is to be changed to default with an actual
	// default value/clause
	DEFAULT_VALUE,

	// as the name suggests, does NOT have a default specification
	NOT_DEFAULT;

}
