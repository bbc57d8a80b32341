/*
 * Shows a list of strings under a localized title. afterBind sets the title label text, and init
 * gives the page's string list to the list view as its data.
 */
package com.mimerio.director.pivot.dialogs;

import com.mimerio.util.Intl;

import org.apache.pivot.beans.BXML;
import org.apache.pivot.collections.List;
import org.apache.pivot.wtk.Label;
import org.apache.pivot.wtk.ListView;

/**
 * {@code GenericDialogDatabaseListPage} is the page of the
 * {@code GenericDialogDatabase} that displays a simple list of values.
 */

public class GenericDialogDatabaseListPage
    extends GenericDialogPage<List<String>> {
    @BXML
    Label dialogPageTitleLabel;

    @BXML
    ListView listView;

    /**
     * The title comes from a fixed resource key, not from the data, so every instance of this page
     * has the same title.
     */
    private String dialogPageTitle =
        Intl.getString("genericDialogDatabaseListPage.title");

    public GenericDialogDatabaseListPage(List<String> dataObject) {
        super(dataObject);
    }

    @Override
    protected void afterBind() {
        dialogPageTitleLabel.setText(dialogPageTitle);
    }

    @Override
    protected String getContentFileName() {
        return "dialogs/generic_dialog_database_list_page";
    }

    @Override
    protected void init() {
        listView.setListData(getDataObject());
    }

}
