/*
 * Tree entry for a table partition. The sysObj flag on the partition object chooses both the
 * context menu and which of the table's lists and branches the entry joins.
 */
package com.mimerio.director.pivot.info;

import com.mimerio.director.pivot.ContextMenuType;
import com.mimerio.object.PartitionObject;

import org.apache.pivot.wtk.content.TreeNode;

public class PartitionInfo extends Info<PartitionObject> {
    public TableInfo tbi;
    public TreeNode node = null;
    
    public PartitionInfo() {
        super("%partitionsObjectName");
    }
    
    public PartitionInfo(TableInfo tbi, PartitionObject pObj) {
        super("%partitionsObjectName", tbi.dbi, pObj);
        this.tbi = tbi;
        // System partitions go to sysPartitionsList and later attach under tbi.sysPartitions. All
        // others go to partitionsList and the partitions branch.
        if (pObj.sysObj) {
            this.menuType = ContextMenuType.SYSTEM_PARTITION;
            tbi.sysPartitionsList.add(PartitionInfo.this);
        } else  {
            this.menuType = ContextMenuType.PARTITION;
            tbi.partitionsList.add(PartitionInfo.this);
        }
    }
    
    public void loadTree() {
        // Uses the same sysObj test as the constructor, so the node lands beside the list entry
        // that was chosen there.
        node = loadNode("column_next_16.gif", obj.sysObj?tbi.sysPartitions:tbi.partitions);        
    }
}
