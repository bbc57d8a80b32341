/*
 * A plain mutable bean for one mapping row: the source name, its target attribute name, whether it
 * is ignored, whether it holds dates, and its date format. Every field is null or false until its
 * setter is called.
 */
package com.mimerio.director.pivot.dialogs.dataloader;

public class DataMappingRow {

    private String attrName;
    /**
     * Date format text for this column, stored as given with no parsing or checking.
     */
    private String dateFormat;
    private boolean ignored;
    private boolean isDateColumn;
    private String sourceName;

    public String getAttrName() {
        return attrName;
    }

    public void setAttrName(String attrName) {
        this.attrName = attrName;
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    public boolean isIgnored() {
        return ignored;
    }

    public void setIgnored(boolean ignored) {
        this.ignored = ignored;
    }

    public boolean isDateColumn() {
        return isDateColumn;
    }

    public void setDateColumn(boolean dateColumn) {
        isDateColumn = dateColumn;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }
}
