/*
 * Wraps a database event for the tree and property grid. Constructing it with a DatabaseInfo
 * registers it in that database's event list, and delete forwards to the wrapped object.
 */
package com.mimerio.director.pivot.info;

import com.mimerio.annotations.Browsable;
import com.mimerio.annotations.Category;
import com.mimerio.annotations.CategorySortOrder;
import com.mimerio.annotations.Description;
import com.mimerio.annotations.DisplayName;
import com.mimerio.director.pivot.ContextMenuType;
import com.mimerio.object.DbEventObject;

import org.apache.pivot.wtk.content.TreeBranch;
import org.apache.pivot.wtk.content.TreeNode;

public class DbEventInfo extends Info<DbEventObject> {
	
	public TreeNode node = null;
	
	/**
	 * Default constructor
	 *
	 */
	public DbEventInfo() {
		super("%dbeventObjectName");
	}

	/**
	 * Constructor
	 *
	 */
	public DbEventInfo(DatabaseInfo dbi, DbEventObject deObj) {
		super("%dbeventObjectName", dbi, deObj);
		menuType = ContextMenuType.DBEVENT;
		dbi.dbeventsList.add(this);
	}
	
	public void loadTree(TreeBranch dbeventBranch) {
		// The node text comes from obj.toString, and its user data is this Info, as set by
		// Info.loadNode.
		node = loadNode("database2_star_16.gif", dbeventBranch);
	}
	
	public void delete() {
		obj.delete();
	}
	
	// DbEvent Info properties
	
    @Override
    @Category("%dbEventInfoPropertyGrid.generalCategory")
    @CategorySortOrder(1)
    @DisplayName("%dbEventInfoPropertyGrid.nameDisplayName")
    @Description("%dbEventInfoPropertyGrid.nameDescription")
    public String getName() {
   	    // Returns the same field as Info.getName, but under this class's own category and display
   	    // keys, first in category sort order.
   	    return obj.name;
    }
    
    /**
     * Browsable(false) keeps the object type name out of the property grid for events.
     */
    @Override
    @Browsable(false)
    public String getObjectTypeName() {
   	    return obj.objectTypeName;
    }
    
    @Override
    @Category("%dbEventInfoPropertyGrid.generalCategory")
    @DisplayName("%dbEventInfoPropertyGrid.ownerDisplayName")
    @Description("%dbEventInfoPropertyGrid.ownerDescription")
    public String getOwner() {
        return obj.owner;
    }
	
}
