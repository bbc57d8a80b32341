/*
 * Presents one database location as a tree node and as a property grid. The InstanceInfo
 * constructor sorts each location into either the instance's system locations list or its ordinary
 * locations list, and sets the matching context menu. The getters read the LocationObject
 * directly, and the HDFS usage row appears only when the Hadoop feature is available. loadTree
 * must run before node is anything but null.
 */
package com.mimerio.director.pivot.info;

import com.mimerio.annotations.Browsable;
import com.mimerio.annotations.Category;
import com.mimerio.annotations.CategorySortOrder;
import com.mimerio.annotations.Description;
import com.mimerio.annotations.DisplayName;
import com.mimerio.annotations.IfAvailable;
import com.mimerio.annotations.PropertySortOrder;
import com.mimerio.director.pivot.ContextMenuType;
import com.mimerio.object.Feature;
import com.mimerio.object.LocationObject;

import org.apache.pivot.wtk.content.TreeBranch;
import org.apache.pivot.wtk.content.TreeNode;

public class LocationInfo extends Info<LocationObject> {

    /**
     * LocationInfo property grid displays general information about the Location.
     */

    public TreeNode node = null;

    public LocationInfo() {
        super("%locationObjectName");
    }

    public LocationInfo(InstanceInfo ii, LocationObject locObj) {
        // Calling this() supplies the name key. ii and obj are assigned afterwards, so the plain
        // constructor alone leaves both unset.
        this();
        this.ii = ii;
        this.obj = locObj;
        // This is the same test isSystemLocation reports. Each location lands in exactly one of
        // the two lists, and constructing it again adds a second entry.
        if (locObj.isSystemLocation()) {
            menuType = ContextMenuType.SYSTEM_LOCATION;
            ii.systemLocationsList.add(this);
        } else {
            menuType = ContextMenuType.LOCATION;
            ii.locationsList.add(this);
        }
    }

    public void loadTree(TreeBranch locationsBranch) {
        // The node is kept in a public field so other code can reach it later. Every location uses
        // the same icon.
        node = loadNode("location-16.gif", locationsBranch);
    }

    @Override
    public void delete() {
        // Deletion is handed straight to the location object rather than to the inherited delete.
        obj.delete();
    }

    @Override
    @Category("%locationInfoPropertyGrid.generalCategory")
    @CategorySortOrder(1)
    @PropertySortOrder(1)
    @DisplayName("%locationInfoPropertyGrid.locationNameDisplayName")
    @Description("%locationInfoPropertyGrid.locationNameDescription")
    public String getName() {
        // Name and owner come from the location object's public fields instead of the inherited
        // getters. Name sorts first in the first category.
        return obj.name;
    }

    @Override
    @Browsable(false)
    public String getOwner() {
        // Browsable(false) hides the owner row, although the value is still returned to callers in
        // code.
        return obj.owner;
    }

    @Override
    @Browsable(false)
    public String getObjectTypeName() {
        return obj.objectTypeName;
    }

    @Category("%locationInfoPropertyGrid.generalCategory")
    @DisplayName("%locationInfoPropertyGrid.locationAreaDisplayName")
    @Description("%locationInfoPropertyGrid.locationAreaDescription")
    public String getLocationArea() {
        return obj.getLocationArea();
    }

    @Category("%locationInfoPropertyGrid.generalCategory")
    @DisplayName("%locationInfoPropertyGrid.systemLocationDisplayName")
    @Description("%locationInfoPropertyGrid.systemLocationDescription")
    public boolean isSystemLocation() {
        return obj.isSystemLocation();
    }

    @Category("%locationInfoPropertyGrid.usageCategory")
    @DisplayName("%locationInfoPropertyGrid.checkpointUsageDisplayName")
    @Description("%locationInfoPropertyGrid.checkpointUsageDescription")
    public boolean isCheckpointUsage() {
        return obj.isCheckpointUsage();
    }

    @Category("%locationInfoPropertyGrid.usageCategory")
    @DisplayName("%locationInfoPropertyGrid.dataUsageDisplayName")
    @Description("%locationInfoPropertyGrid.dataUsageDescription")
    public boolean isDataUsage() {
        return obj.isDataUsage();
    }

    @Category("%locationInfoPropertyGrid.usageCategory")
    @DisplayName("%locationInfoPropertyGrid.dumpUsageDisplayName")
    @Description("%locationInfoPropertyGrid.dumpUsageDescription")
    public boolean isDumpUsage() {
        return obj.isDumpUsage();
    }

    @Category("%locationInfoPropertyGrid.usageCategory")
    @DisplayName("%locationInfoPropertyGrid.journalUsageDisplayName")
    @Description("%locationInfoPropertyGrid.journalUsageDescription")
    public boolean isJournalUsage() {
        return obj.isJournalUsage();
    }

    @Category("%locationInfoPropertyGrid.usageCategory")
    @DisplayName("%locationInfoPropertyGrid.workUsageDisplayName")
    @Description("%locationInfoPropertyGrid.workUsageDescription")
    public boolean isWorkUsage() {
        return obj.isWorkUsage();
    }

    /**
     * IfAvailable ties this row to the Hadoop feature, so without that feature the HDFS usage row
     * is not offered.
     */
    @Category("%locationInfoPropertyGrid.usageCategory")
    @DisplayName("%locationInfoPropertyGrid.hdfsUsageDisplayName")
    @Description("%locationInfoPropertyGrid.hdfsUsageDescription")
    @IfAvailable(Feature.HADOOP)
    public boolean isHDFSDataLocation() {
        return obj.isHDFSDataLocation();
    }

    /*
     * Not displayed
     */
    @Browsable(false)
    public int getRawPercentage() {
        // Browsable(false) keeps the raw percentage out of the grid, but code can still read it
        // from the location object through this getter.
        return obj.getRawPercentage();
    }

}
