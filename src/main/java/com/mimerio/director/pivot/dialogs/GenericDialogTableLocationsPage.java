/*
 * Shows a table's locations in order. init wraps each location name in a TableLocationBean
 * together with its zero-based position and gives the list of beans to the table view. A null list
 * of names gives an empty table.
 */
package com.mimerio.director.pivot.dialogs;

import java.util.List;

import org.apache.pivot.beans.BXML;
import org.apache.pivot.collections.ArrayList;
import org.apache.pivot.wtk.TableView;

/**
 * View for the locations of a table.
 *
 */
public class GenericDialogTableLocationsPage
    extends GenericDialogPage<List<String>> {

    @BXML
    private TableView locationsTableView;

    private String dialogPageTitle;

    public GenericDialogTableLocationsPage(List<String> locations) {
        super(locations);
    }

    @Override
    protected String getContentFileName() {
        return "dialogs/generic_dialog_table_locations_page";
    }

    @Override
    protected void init() {
        // The fully qualified Pivot List is needed because java.util.List is imported for the data
        // object.
        org.apache.pivot.collections.List<TableLocationBean> tableLocations = new ArrayList<>();

        // The counter numbers the locations in the order the list returns them; for example, names
        // A, B and C get sequences 0, 1 and 2.
        int i = 0;

        if (getDataObject() != null) {
            for (String location : getDataObject()) {
                tableLocations.add(new TableLocationBean(location, i));
                i++;
            }
        }

        locationsTableView.setTableData(tableLocations);
    }

    /**
     * Location details, for the table view.
     */
    public class TableLocationBean {
        private String locationName;

        private int sequence;

        public TableLocationBean(String name, int sequence) {
            this.locationName = name;
            this.sequence = sequence;
        }

        /**
         * @return The location name.
         */
        public String getLocationName() {
            return locationName;
        }

        /**
         * @param name
         *            The location name to set.
         */
        public void setLocationName(String name) {
            this.locationName = name;
        }

        /**
         * @return The sequence number.
         */
        public int getSequence() {
            return sequence;
        }

        /**
         * @param sequence
         *            The sequence number to set.
         */
        public void setSequence(int sequence) {
            this.sequence = sequence;
        }
    }
}
