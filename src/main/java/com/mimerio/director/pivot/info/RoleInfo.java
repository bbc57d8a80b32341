/*
 * Wraps a RoleObject for the director's UI, giving the role a tree node, a ROLE context menu, a
 * delete action and a property grid page. Unlike the info classes built against a database, the
 * two-argument constructor takes an InstanceInfo and sets the inherited ii and obj fields itself
 * rather than passing them to a superclass constructor, and it adds the role to no list. The two
 * audit getters report whether the role has been granted the AUDIT_ALL or the AUDIT_QUERYTEXT
 * privilege.
 */
package com.mimerio.director.pivot.info;

import com.mimerio.annotations.Browsable;
import com.mimerio.annotations.Category;
import com.mimerio.annotations.Description;
import com.mimerio.annotations.DisplayName;
import com.mimerio.director.pivot.ContextMenuType;
import com.mimerio.director.pivot.dialogs.GenericDialogPage;
import com.mimerio.director.pivot.dialogs.GenericDialogPropertyGridPage;
import com.mimerio.object.Privilege;
import com.mimerio.object.RoleObject;

import java.util.List;

import org.apache.pivot.wtk.content.TreeBranch;
import org.apache.pivot.wtk.content.TreeNode;

public class RoleInfo extends Info<RoleObject> {
    
    //--------------
    // Construction
    //--------------
    
    public RoleInfo() {
        super("%roleObjectName"); 
    }

    /**
     * Chains to the no-argument constructor only for the name key, then assigns ii and obj
     * directly; no registration in a parent list happens here.
     */
    public RoleInfo(InstanceInfo ii, RoleObject rObj) {
        this();
        this.ii = ii;
        this.obj = rObj;
        menuType = ContextMenuType.ROLE;
    }

    public void loadTree(TreeBranch rolesBranch) {
        node = loadNode("role_16.gif", rolesBranch);
    }

    //-------------------
    // Action Properties
    //-------------------
    
    @Override
    public void delete() {
        obj.delete();
    }
    
    //--------------------
    // Info Properties
    //--------------------
    
    @Override
    @Browsable(false)
    public String getOwner() {
        return obj.owner;
    }
    
    /**
     * Adds one grid page built from this object and does not call the superclass version, so that
     * page is the only one this class contributes.
     */
    @Override
    protected void addPropertyGridPages(List<GenericDialogPage> propertyPages) {
        propertyPages.add(new GenericDialogPropertyGridPage(this));
    }
    
    //-------------------
    // Property Grid Page
    //-------------------
    
    //---------------------------
    // Security Audit Category
    //---------------------------
    
    @Category("%securityAuditPropertyGrid.securityAuditCategory")
    @DisplayName("%securityAuditPropertyGrid.auditAllEventsDisplayName")
    @Description("%securityAuditPropertyGrid.auditAllEventsDescription")
    public boolean getAuditAllEvents() {
        return obj.isPrivilegeGranted(Privilege.AUDIT_ALL);
    }
    
    @Category("%securityAuditPropertyGrid.securityAuditCategory")
    @DisplayName("%securityAuditPropertyGrid.auditQueryTextDisplayName")
    @Description("%securityAuditPropertyGrid.auditQueryTextDescription")
    public boolean getAuditQueryText() {
        return obj.isPrivilegeGranted(Privilege.AUDIT_QUERYTEXT);
    }

    //------------
    // Inner Data
    //------------
    
    public TreeNode node = null;
}
