package com.mimerio.director.pivot.dialogs.monitoring;

import org.apache.pivot.wtk.TableView;

/**
 * A single-parent TableView that can be reused
 */
public class ReusableTableView extends TableView {
    /**
     * Removes the reference to the current parent so that this table could be added to another parent
     */
    public void orphan() {
        // A Pivot component can have only one parent. Clearing it lets another container add this
        // same table.
        setParent(null);
    }
}
