/*
 * Shows the locations of one column in a table view. init copies each entry of the column object's
 * columnLocations into a new Pivot list and gives that list to the view, so a column with no
 * locations array still gets an empty table.
 */
package com.mimerio.director.pivot.dialogs;

import com.mimerio.director.pivot.info.ColumnInfo;
import com.mimerio.object.ColumnLocation;
import com.mimerio.object.ColumnObject;

import org.apache.pivot.beans.BXML;
import org.apache.pivot.collections.ArrayList;
import org.apache.pivot.collections.List;
import org.apache.pivot.wtk.TableView;

/**
 * View for the column locations in a table.
 *
 */
public class GenericDialogColumnLocationsPage extends GenericDialogPage<ColumnInfo> {

    @BXML
    private TableView columnLocationsTableView;

    private String dialogPageTitle;

    public GenericDialogColumnLocationsPage(ColumnInfo info) {
        super(info);
    }

    @Override
    protected String getContentFileName() {
        return "dialogs/generic_dialog_column_locations_page";
    }

    @Override
    protected void init() {
        List<ColumnLocation> columnLocations = new ArrayList<>();

        // A null locations array leaves the list empty, so the view still receives data to show.
        if (getDataObject().obj.columnLocations != null) {
            for (ColumnLocation location : getDataObject().obj.columnLocations) {
                columnLocations.add(location);
            }
        }

        columnLocationsTableView.setTableData(columnLocations);
    }
}
