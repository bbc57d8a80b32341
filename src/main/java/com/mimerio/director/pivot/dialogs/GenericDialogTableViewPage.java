package com.mimerio.director.pivot.dialogs;

import org.apache.pivot.beans.BXML;
import org.apache.pivot.collections.List;
import org.apache.pivot.wtk.TableView;

/**
 * {@code GenericDialogTableViewPage} is a common page type in a
 * {@code GenericDialog} containing a table view of one or another type. The
 * particular type details are specified in the details' descriptor.
 * 
 */

public class GenericDialogTableViewPage
    extends GenericDialogPage<List<?>> {
    @BXML
    private TableView tableView;

    private String contentFileName;

    /**
     * The BXML file is supplied by the caller, so one page class serves any table layout whose
     * columns match the row objects in the list.
     */
    public GenericDialogTableViewPage(List<?> dataObject, String fileName) {
        super(dataObject);

        this.contentFileName = fileName;
    }

    @Override
    protected void init() {
        tableView.setTableData((List<?>) getDataObject());
    }

    @Override
    protected String getContentFileName() {
        return contentFileName;
    }

}
