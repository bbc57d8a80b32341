/*
 * Shows the DBMS caches of one configuration. A table lists the caches, and selecting a row fills
 * two property grids with that cache's info: one grid shows parameter properties and the other
 * derived ones. afterBind sets the localized page title. init loads the table, sizes and filters
 * both grids, registers the selection listener and then selects the first row, so the grids are
 * filled when the page appears.
 */
package com.mimerio.director.pivot.dialogs;

import com.mimerio.annotations.ServerPropertyType;
import com.mimerio.director.pivot.controls.PropertyGrid;
import com.mimerio.director.pivot.info.DBMSCacheConfigInfo;
import com.mimerio.util.Intl;

import org.apache.pivot.beans.BXML;
import org.apache.pivot.wtk.Label;
import org.apache.pivot.wtk.TableView;
import org.apache.pivot.wtk.TableViewSelectionListener;

/**
 * {@code GenericDialogDatabaseCachePage} is the page of the
 * {@code GenericDialogDatabase} that displays configuration information for
 * Ingres DBMS caches.
 */

public class GenericDialogDatabaseCachePage
    extends GenericDialogPage<DBMSCacheConfigInfo> {
    @BXML
    Label dialogPageTitleLabel;

    @BXML
    TableView tableView;

    @BXML
    PropertyGrid propertyGridParameters;

    @BXML
    PropertyGrid propertyGridDerived;

    private String dialogPageTitle =
        Intl.getString("genericDialogDatabaseCachePage.title");

    public GenericDialogDatabaseCachePage(DBMSCacheConfigInfo dataObject) {
        super(dataObject);
    }

    @Override
    protected void afterBind() {
        dialogPageTitleLabel.setText(dialogPageTitle);
    }

    @Override
    protected String getContentFileName() {
        return "dialogs/generic_dialog_database_cache_page";
    }

    @Override
    protected void init() {
        tableView.setTableData(getDataObject().getCacheList());

        // Set up the two PropertyGrids
        propertyGridParameters.setPreferredHeight(200);
        propertyGridParameters.setPreferredWidth(400);
        propertyGridParameters.setServerPropertyType(ServerPropertyType.PARAMETER);
        propertyGridParameters.setHideNullProperties(true);

        propertyGridDerived.setPreferredHeight(200);
        propertyGridDerived.setPreferredWidth(400);
        propertyGridDerived.setServerPropertyType(ServerPropertyType.DERIVED);
        propertyGridDerived.setHideNullProperties(true);

        // The listener is added before the first row is selected so that the selection below
        // reaches it. Both grids get the same info object and differ only in the property type
        // each one shows.
        tableView.getTableViewSelectionListeners().add(
            new TableViewSelectionListener.Adapter() {
                @Override
                public void selectedRowChanged(
                    TableView tableView,
                    Object previousSelectedRow) {
                    DBMSCacheConfigInfo.DBMSCache cache =
                        ((DBMSCacheConfigInfo.DBMSCache) tableView.getSelectedRow());

                    propertyGridParameters.setSelectedObject(
                        cache.getInfo());
                    propertyGridDerived.setSelectedObject(cache.getInfo());
                }
            });

        // Selecting the first row runs the listener above, which fills both grids with the first
        // cache's info.
        tableView.setSelectedIndex(0);
    }
}
