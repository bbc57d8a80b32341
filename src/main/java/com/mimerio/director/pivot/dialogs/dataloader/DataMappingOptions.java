package com.mimerio.director.pivot.dialogs.dataloader;

import java.util.List;

public class DataMappingOptions {
    public boolean singleDateFormatSupplied;
    public DateFormat dateFormat;
    public String customDateFormat;
    public List<DataMappingRow> dataMappingRows;
    public MappingMode mappingMode;

    /**
     * Both steps walk dataMappingRows, so it must be non-null before populate.
     */
    public void populate(LoadOptions loadOptions) {
        loadOptions.setDateFormat(getDateFormatOption());
        loadOptions.setAttributes(populateAttributes());
    }

    /**
     * Returns null when no unignored date column exists, or when a single DEFAULT format is
     * chosen. With several formats, rows a and b give "a=fmt1,b=fmt2".
     */
    public String getDateFormatOption() {
        String result = null;
        boolean hasDateColumns = false;

        //Only build date option if we have some date columns available or mapped
        for (DataMappingRow row : dataMappingRows) {
            if (row.isDateColumn() && !row.isIgnored()) {
                hasDateColumns = true;
                break;
            }
        }

        if (hasDateColumns) {
            //Single format, so just return that
            if (singleDateFormatSupplied) {

                if (dateFormat == DateFormat.CUSTOM) {
                    // A custom pattern is passed with a leading "+", e.g. "dd.mm.yyyy" becomes
                    // "+dd.mm.yyyy".
                    result = String.format("+%1$s", customDateFormat);
                } else {
                    if (dateFormat != DateFormat.DEFAULT) {
                        // Named formats pass their toString() text, e.g. ISO4 gives "ISO4".
                        result = dateFormat.toString();
                    }
                }
                //Multiple formats - build dictionary
            } else {
                StringBuilder builder = new StringBuilder();
                int i = 0;

                for (DataMappingRow row : dataMappingRows) {
                    //Only consider columns that have already been mapped to attributes
                    if (row.isDateColumn() && !row.isIgnored()) {
                        // Only included rows are counted, so skipped rows never cause a leading
                        // comma.
                        i++;

                        //remember to add a comma for every but the first column
                        if (i != 1) {
                            builder.append(",");
                        }

                        builder.append(String.format("%1$s=%2$s", row.getAttrName(), row.getDateFormat()));
                    }
                }

                result = builder.toString();
            }
        } else {
            result = null;
        }

        return result;
    }

    /**
     * Returns null when a new table takes every column. Otherwise every row keeps one
     * comma-separated slot, with ignored rows left empty to hold positions: rows a, ignored, c
     * give "a,,c".
     */
    private String populateAttributes() {

        //Get whether any ignored mappings existed
        boolean ignoredMappings = false;
        for (DataMappingRow row : dataMappingRows) {
            if (row.isIgnored()) {
                ignoredMappings = true;
                break;
            }
        }

        if (!ignoredMappings && (mappingMode == MappingMode.NEW_TABLE)) { // implies all are mapped
            // No attribute list is needed when every column maps into a new table
            return null;
        }
        StringBuilder builder = new StringBuilder();
        int i = 0;

        for (DataMappingRow row : dataMappingRows) {
            i++;

            //remember to add a comma for every but the first column,
            //irrespective of whether it is ignored
            if (i != 1) {
                builder.append(",");
            }

            if (!row.isIgnored()) {
                builder.append(row.getAttrName());
            }
        }

        return builder.toString();
    }
}
