/*
 * Tree and property-grid entry for a stored procedure. The constructor sorts the procedure into
 * the system or user list of its database according to sysObj, and loadTree later attaches a node
 * to the matching branch. Deleting passes straight to the procedure object. The property dialog
 * shows the inherited pages first, then a parameters page and a page with the procedure's text.
 * The annotated getters read fields directly off the procedure object for the General category.
 */
package com.mimerio.director.pivot.info;

import com.mimerio.annotations.Browsable;
import com.mimerio.annotations.Category;
import com.mimerio.annotations.CategorySortOrder;
import com.mimerio.annotations.Description;
import com.mimerio.annotations.DisplayName;
import com.mimerio.director.pivot.ContextMenuType;
import com.mimerio.director.pivot.dialogs.GenericDialogPage;
import com.mimerio.director.pivot.dialogs.GenericDialogProcedureParametersPage;
import com.mimerio.director.pivot.dialogs.GenericDialogTextPanePage;
import com.mimerio.object.ProcedureObject;

import java.util.List;

import org.apache.pivot.wtk.content.TreeNode;

public class ProcedureInfo extends Info<ProcedureObject> {
    public TreeNode node = null;

    public ProcedureInfo() {
        super("%procedureObjectName");
    }

    public ProcedureInfo(DatabaseInfo dbi, ProcedureObject pObj) {
        super("%procedureObjectName", dbi, pObj);
        // A system procedure gets the system menu and sysproceduresList. Any other gets the
        // ordinary menu and proceduresList.
        if (pObj.sysObj) {
            menuType = ContextMenuType.SYSTEM_STORED_PROC;
            dbi.sysproceduresList.add(ProcedureInfo.this);
        } else {
            menuType = ContextMenuType.STORED_PROC;
            dbi.proceduresList.add(ProcedureInfo.this);
        }
    }

    /**
     * Picks the branch with the same sysObj test as the constructor, keeping list and tree
     * membership consistent.
     */
    public void loadTree() {
        node = loadNode("script_16.gif", obj.sysObj ? dbi.sysprocedures : dbi.procedures);
    }
    
    @Override
    public void delete() {
        obj.delete();
    }
    
    @Override
    protected void addPropertyGridPages(List<GenericDialogPage> propertyPages) {
        // Calling super first keeps the base pages ahead of the two procedure-specific pages added
        // next.
        super.addPropertyGridPages(propertyPages);
        
        propertyPages.add(new GenericDialogProcedureParametersPage(obj.parameters));
        propertyPages.add(new GenericDialogTextPanePage("%procedureInfoPropertyGrid.definition", obj.text));
    }

    @Category("%procedureInfoPropertyGrid.generalCategory")
    @CategorySortOrder(1)
    @DisplayName("%procedureInfoPropertyGrid.nameDisplayName")
    @Description("%procedureInfoPropertyGrid.nameDescription")
    public String getName() {
        return obj.name;
    }

    /**
     * Browsable(false) keeps this value off the property grid while leaving the getter available
     * to code.
     */
    @Browsable(false)
    public String getObjectTypeName() {
        return obj.objectTypeName;
    }
    
    @Category("%procedureInfoPropertyGrid.generalCategory")
    @DisplayName("%procedureInfoPropertyGrid.ownerDisplayName")
    @Description("%procedureInfoPropertyGrid.ownerDescription")
    public String getOwner() {
        return obj.owner;
    }
    
    @Category("%procedureInfoPropertyGrid.generalCategory")
    @DisplayName("%procedureInfoPropertyGrid.nativeProcedureDisplayName")
    @Description("%procedureInfoPropertyGrid.nativeProcedureDescription")
    public boolean isNativeProcedure() {
        return obj.isNativeProcedure;
    }
    
    @Category("%procedureInfoPropertyGrid.generalCategory")
    @DisplayName("%procedureInfoPropertyGrid.rowProducingDisplayName")
    @Description("%procedureInfoPropertyGrid.rowProducingDescription")
    public boolean isRowProducing() {
        return obj.isRowProducing;
    }
    
    @Category("%procedureInfoPropertyGrid.generalCategory")
    @DisplayName("%procedureInfoPropertyGrid.systemObjectDisplayName")
    @Description("%procedureInfoPropertyGrid.systemObjectDescription")
    public boolean isSystemObject() {
        return obj.sysObj;
    }
}
