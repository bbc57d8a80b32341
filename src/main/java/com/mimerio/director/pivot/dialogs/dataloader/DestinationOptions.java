/*
 * Holds where loaded rows go: an existing table or a named new table, plus an effective user and a
 * recognition strategy.
 */
package com.mimerio.director.pivot.dialogs.dataloader;

import com.mimerio.object.TableObject;

public class DestinationOptions {

    //DestinationOptions fields
    private MappingMode mappingMode;
    public String effectiveUser = null;
    public TableObject existingTableObject = null;
    public String newTableName;
    private TableObject newTable;
    public DataTypeRecognitionStrategy dataTypeRecognitionStrategy;

    public MappingMode getMappingMode() {
        return mappingMode;
    }

    public void setMappingMode(MappingMode mappingMode) {
        this.mappingMode = mappingMode;
    }

    public TableObject getNewTable() {
        return newTable;
    }

    public void setNewTable(TableObject newTable) {
        this.newTable = newTable;
    }

    /**
     * Only EXISTING_TABLE uses existingTableObject's name, so that object must be set in that
     * mode. Any other mode, including a null mode, takes newTableName. The effective user is
     * passed on even when it is null.
     */
    public void populate(LoadOptions loadOptions) {
        if (this.mappingMode == MappingMode.EXISTING_TABLE) {
            loadOptions.setTablename(existingTableObject.name);
        } else {
            loadOptions.setTablename(newTableName);
        }
        loadOptions.setEffUser(effectiveUser);
    }
}
