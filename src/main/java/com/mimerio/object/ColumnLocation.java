/*
 * Mutable holder that pairs a table column, identified by table name, table owner, column name and
 * column sequence, with a storage location name, location sequence and default-location flag. It
 * does no validation and keeps no links to other objects. Fields stay null, 0 or false until their
 * setters are called.
 */
package com.mimerio.object;

public class ColumnLocation {

    private String tableName;
    private String tableOwner;
    private String columnName;
    /**
     * Zero until set, so an unset sequence cannot be told apart from a real sequence of 0.
     */
    private int columnSequence;
    private String locationName;
    private int locSequence;
    /**
     * False until setDefaultLocation(true) is called.
     */
    private boolean defaultLocation;

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public int getColumnSequence() {
        return columnSequence;
    }

    public void setColumnSequence(int columnSequence) {
        this.columnSequence = columnSequence;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public int getLocSequence() {
        return locSequence;
    }

    public void setLocSequence(int locSequence) {
        this.locSequence = locSequence;
    }

    public boolean isDefaultLocation() {
        return defaultLocation;
    }

    public void setDefaultLocation(boolean defaultLocation) {
        this.defaultLocation = defaultLocation;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getTableOwner() {
        return tableOwner;
    }

    public void setTableOwner(String tableOwner) {
        this.tableOwner = tableOwner;
    }

}
