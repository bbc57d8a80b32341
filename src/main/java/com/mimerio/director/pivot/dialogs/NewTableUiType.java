package com.mimerio.director.pivot.dialogs;

/**
 * Enumeration of possible New Table dialogs.
 */
public enum NewTableUiType {
    /**
     * Selects which dialog creates a new table: the plain dialog or the import wizard.
     */
    NEW_TABLE,
    IMPORT_WIZARD
}
