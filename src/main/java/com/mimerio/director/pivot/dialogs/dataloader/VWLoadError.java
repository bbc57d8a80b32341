/*
 * Holds one load error: its file, record number, column, description, raw error text and input
 * record, each set and read through a matching accessor. Until set, the strings are null and the
 * record number is 0.
 */
package com.mimerio.director.pivot.dialogs.dataloader;

public class VWLoadError {

    private String file;
    private int record;
    private String column;
    private String description;
    private String rawError;
    private String inputRecord;

    public VWLoadError() {
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public int getRecord() {
        return record;
    }

    public void setRecord(int record) {
        this.record = record;
    }

    public String getColumn() {
        return column;
    }

    public void setColumn(String column) {
        this.column = column;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getRawError() {
        return rawError;
    }

    public void setRawError(String rawError) {
        this.rawError = rawError;
    }

    public String getInputRecord() {
        return inputRecord;
    }

    public void setInputRecord(String inputRecord) {
        this.inputRecord = inputRecord;
    }
}
