/*
 * Presents a database synonym in the director: construction with a DatabaseInfo sets the SYNONYM
 * menu and appends the info to that database's synonymsList, loadTree hangs its node on a
 * caller-given branch, and delete forwards to the SynonymObject. Each getter returns one field of
 * the wrapped object for a property grid: the name, the owner, and the tableName and tableOwner
 * fields sit under one general category, while the object type name is marked not browsable.
 */
package com.mimerio.director.pivot.info;

import com.mimerio.annotations.Browsable;
import com.mimerio.annotations.Category;
import com.mimerio.annotations.CategorySortOrder;
import com.mimerio.annotations.Description;
import com.mimerio.annotations.DisplayName;
import com.mimerio.director.pivot.ContextMenuType;
import com.mimerio.object.SynonymObject;

import org.apache.pivot.wtk.content.TreeBranch;
import org.apache.pivot.wtk.content.TreeNode;

public class SynonymInfo extends Info<SynonymObject> {
    
    //--------------
    // Construction
    //--------------
    
    public SynonymInfo() { 
        super("%synonymObjectName");
    }

    /**
     * dbi must be non-null, since this info registers itself in dbi.synonymsList.
     */
    public SynonymInfo(DatabaseInfo dbi, SynonymObject sObj) {
        super("%synonymObjectName", dbi, sObj);
        menuType = ContextMenuType.SYNONYM;
        dbi.synonymsList.add(this);
    }
    
    public void loadTree(TreeBranch synonymBranch) {
        node = loadNode("table_header_16.gif", synonymBranch);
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
    @Category("%synonymInfoPropertyGrid.generalCategory")
    @CategorySortOrder(1)
    @DisplayName("%synonymInfoPropertyGrid.nameDisplayName")
    @Description("%synonymInfoPropertyGrid.nameDescription")
    public String getName() {
        // Only this getter carries @CategorySortOrder(1) here; it overrides the inherited name
        // getter to read obj.name.
        return obj.name;
    }
    
    @Override
    @Browsable(false)
    public String getObjectTypeName() {
        return obj.objectTypeName;
    }
        
    //-------------------
    // Property Grid Page
    //-------------------
       
    //------------------------------------
    // Synonym Information Property Grid
    //------------------------------------
    
    @Override
    @Category("%synonymInfoPropertyGrid.generalCategory")
    @DisplayName("%synonymInfoPropertyGrid.ownerDisplayName")
    @Description("%synonymInfoPropertyGrid.ownerDescription")
    public String getOwner() {
        return obj.owner;
    }
    
    @Category("%synonymInfoPropertyGrid.generalCategory")
    @DisplayName("%synonymInfoPropertyGrid.tableNameDisplayName")
    @Description("%synonymInfoPropertyGrid.tableNameDescription")
    public String getTableName() {
        // Table name and table owner are separate strings on the object; nothing here joins or
        // checks them.
        return obj.tableName;
    }
    
    @Category("%synonymInfoPropertyGrid.generalCategory")
    @DisplayName("%synonymInfoPropertyGrid.tableOwnerDisplayName")
    @Description("%synonymInfoPropertyGrid.tableOwnerDescription")
    public String getTableOwner() {
        return obj.tableOwner;
    }

    //------------
    // Inner Data
    //------------
    
    public TreeNode node = null;

}
