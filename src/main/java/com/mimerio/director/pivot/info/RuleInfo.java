/*
 * Represents a table rule in the director's tree and sorts it into the system or user rule group
 * of its TableInfo by the RuleObject's sysObj flag. The constructor and loadTree both branch on
 * that same flag, so a rule's list, menu type and tree branch always agree.
 */
package com.mimerio.director.pivot.info;

import com.mimerio.director.pivot.ContextMenuType;
import com.mimerio.director.pivot.dialogs.GenericDialogPage;
import com.mimerio.director.pivot.dialogs.GenericDialogTextPanePage;
import com.mimerio.object.RuleObject;

import java.util.List;

import org.apache.pivot.wtk.content.TreeNode;

public class RuleInfo extends Info<RuleObject>  {
    
    //--------------
    // Construction
    //--------------
    
    public RuleInfo() { 
        super("%ruleObjectName");
    }

    public RuleInfo(TableInfo tbi, RuleObject rObj) {
        // tbi is dereferenced for its dbi, so a null TableInfo fails here; the no-argument
        // constructor leaves tbi null, and loadTree then has no branch to use.
        super("%ruleObjectName", tbi.dbi, rObj);
        this.tbi = tbi;
        if(rObj.sysObj) {
            menuType = ContextMenuType.SYSTEM_RULE;
            tbi.sysrulesList.add(this);
        }
        else {
            menuType = ContextMenuType.RULE;
            tbi.rulesList.add(this);
        }
    }
    
    public void loadTree() {
        node = loadNode("column_next_16.gif", obj.sysObj ? tbi.sysrules : tbi.rules);
    }
    
    //-------------------
    // Action Properties
    //-------------------
    
    @Override
    public void delete() {
        obj.delete();
    }

    //-------------------
    // Property Grid Page
    //-------------------
    
    @Override
    protected void addPropertyGridPages(List<GenericDialogPage> propertyPages) {
        // The superclass pages are added first, so the rule's text pane page comes after them.
        super.addPropertyGridPages(propertyPages); 
        
        propertyPages.add(new GenericDialogTextPanePage("%ruleInfoPropertyGrid.text", obj.text));
    }
    
    //------------
    // Inner Data
    //------------
    
    public TableInfo tbi;
    public TreeNode node = null;
}
