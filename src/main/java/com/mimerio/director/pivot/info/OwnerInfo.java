/*
 * Tree entry for an owner object. The full constructor files the entry in its database's owner
 * list, and loadTree adds a node under the branch the caller passes in.
 */
package com.mimerio.director.pivot.info;

import com.mimerio.director.pivot.ContextMenuType;
import com.mimerio.object.OwnerObject;

import org.apache.pivot.wtk.content.TreeBranch;
import org.apache.pivot.wtk.content.TreeNode;

public class OwnerInfo extends Info<OwnerObject> {
    public TreeNode node = null;
    
    public OwnerInfo() {
        super("%ownerObjectName");
    }
 
    public OwnerInfo(DatabaseInfo dbi, OwnerObject oObj) {
        super("%ownerObjectName", dbi, oObj);
        this.menuType = ContextMenuType.OWNER;
        // Constructing the object is enough to register it with the DatabaseInfo, so creating one
        // twice adds two entries.
        dbi.ownersList.add(OwnerInfo.this);
    }
    
    public void loadTree(TreeBranch ownerBranch) {
        node = loadNode("admin_16.gif", ownerBranch);        
    }
}
