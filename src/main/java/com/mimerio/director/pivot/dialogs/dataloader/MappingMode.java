/*
 * Two choices for the target of the mapping: a new table or an existing one.
 */
package com.mimerio.director.pivot.dialogs.dataloader;

public enum MappingMode {
	NEW_TABLE,
	EXISTING_TABLE
}
