/*
 * Represents one key of a table as a tree node. The two-argument constructor sets the context menu
 * type and appends the new KeyInfo to the owning TableInfo's keys list. The tree icon depends on
 * the concrete KeyObject subclass, and loadTree stores the created node for later use.
 */
package com.mimerio.director.pivot.info;

import com.mimerio.annotations.Browsable;
import com.mimerio.director.pivot.ContextMenuType;
import com.mimerio.object.ForeignKeyObject;
import com.mimerio.object.KeyObject;
import com.mimerio.object.PrimaryKeyObject;
import com.mimerio.object.StorageKeyObject;

import org.apache.pivot.wtk.content.TreeBranch;
import org.apache.pivot.wtk.content.TreeNode;

public class KeyInfo extends Info<KeyObject> {

    public TableInfo tbi;

    /**
     * This constructor sets neither tbi nor obj. With obj null, every instanceof test in
     * getIconName fails, so getIconName and loadTree throw IllegalArgumentException.
     */
    public KeyInfo() {
        super("%keyObjectName");
    }

    public KeyInfo(TableInfo tbi, KeyObject kObj) {
        super("%keyObjectName", tbi.dbi, kObj);
        this.tbi = tbi;
        menuType = ContextMenuType.KEY;
        // Registration is a side effect of construction, so each construction appends one more
        // entry, even for a key already in the list.
        tbi.keys.add(this);
    }

    @Browsable(false)
    public String getIconName() {
        if (obj instanceof PrimaryKeyObject) {
            return "primary_key_16.gif";
        } else if (obj instanceof ForeignKeyObject) {
            return "foreign_key_16.gif";
        } else if (obj instanceof StorageKeyObject) {
            return "run_16.gif";
        }
        // Any KeyObject that is not a primary, foreign or storage key ends up here, and so does a
        // null obj.
        throw new IllegalArgumentException("Unknown object type for KeyInfo.getIconName()");
    }

    /**
     * Add this Key TreeItem to the parent treebranch node 
     * and separately record the treenode object in a structure for later access.
     */
    public TreeNode node = null;

    /**
     * getIconName runs before loadNode, so an unknown key type throws before any node is added to
     * the branch. A repeated call replaces the stored node.
     */
    public void loadTree(TreeBranch keyBranch) {
        node = loadNode(getIconName(), keyBranch);
    }

}
