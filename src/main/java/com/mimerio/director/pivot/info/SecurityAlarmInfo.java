/*
 * Represents a database security alarm in the director's tree: construction with a DatabaseInfo
 * gives it the DB_ALARM menu and appends it to that database's alarmsList, and loadTree later
 * attaches its node under the branch the caller passes in.
 */
package com.mimerio.director.pivot.info;

import com.mimerio.director.pivot.ContextMenuType;
import com.mimerio.object.SecurityAlarmObject;

import org.apache.pivot.wtk.content.TreeBranch;
import org.apache.pivot.wtk.content.TreeNode;

public class SecurityAlarmInfo extends Info<SecurityAlarmObject> {
    
    //--------------
    // Construction
    //--------------
    
    public SecurityAlarmInfo() { 
        super("%dbalarmObjectName");
    }

    public SecurityAlarmInfo(DatabaseInfo dbi, SecurityAlarmObject saObj) {
        super("%dbalarmObjectName", dbi, saObj);
        menuType = ContextMenuType.DB_ALARM;
        dbi.alarmsList.add(this);
    }
    
    public void loadTree(TreeBranch alarmBranch) {
        node = loadNode("alarm_16.gif", alarmBranch);
    }

    
    //------------
    // Inner Data
    //------------
    
    public TreeNode node = null;
}
