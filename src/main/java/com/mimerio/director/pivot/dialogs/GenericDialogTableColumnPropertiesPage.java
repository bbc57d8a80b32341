/*
 * Shows the properties of a table's columns. init passes the page's own list of column info
 * objects directly to the table view as its table data, without building a new list.
 */
package com.mimerio.director.pivot.dialogs;

import com.mimerio.director.pivot.info.ColumnInfo;

import org.apache.pivot.beans.BXML;
import org.apache.pivot.collections.ArrayList;
import org.apache.pivot.wtk.TableView;

/**
 * View for the properties of the columns in a table.
 *
 */
public class GenericDialogTableColumnPropertiesPage
    extends GenericDialogPage<ArrayList<ColumnInfo>> {

    @BXML
    private TableView columnsTableView;

    private String dialogPageTitle;

    public GenericDialogTableColumnPropertiesPage(
        ArrayList<ColumnInfo> columns) {
        super(columns);
    }

    @Override
    protected String getContentFileName() {
        return "dialogs/generic_dialog_table_column_properties_page";
    }

    @Override
    protected void init() {
        columnsTableView.setTableData(getDataObject());
    }

}
