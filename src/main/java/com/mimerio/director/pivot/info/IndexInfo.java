/*
 * Wraps an index of a table for the tree and context menu, filing it under the table's system or
 * user index list and branch.
 */
package com.mimerio.director.pivot.info;

import com.mimerio.director.pivot.ContextMenuType;
import com.mimerio.object.DeleteOptions;
import com.mimerio.object.IndexObject;

import org.apache.pivot.wtk.content.TreeNode;

public class IndexInfo extends Info<IndexObject> {
	
	public TableInfo tbi;
	public TreeNode node = null;
	
	/**
	 * Default constructor
	 *
	 */
	public IndexInfo() {
		super("%indexObjectName");
	}
	
	/**
	 * Constructor
	 *
	 */
	public IndexInfo(TableInfo tbi, IndexObject iObj) {
		super("%indexObjectName", tbi.dbi, iObj);
		this.tbi = tbi;
		// sysObj picks both the menu type and the list, and loadTree picks the matching branch
		// from the same flag, so list and branch stay in step.
		if (iObj.sysObj) {
			menuType = ContextMenuType.SYSTEM_INDEX;
			tbi.sysindexesList.add(this);
		} else {
			menuType = ContextMenuType.INDEX;
			tbi.indexesList.add(this);
		}
	}
	
	public void loadTree() {
		node = loadNode("insert_column_16.gif", obj.sysObj ? tbi.sysindexes : tbi.indexes);
	}
	
	public void delete() {
		obj.delete();
	}
	
	public void delete(DeleteOptions options) {
		obj.delete(options);
	}
	
}
