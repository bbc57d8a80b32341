package com.mimerio.director.pivot.info;

import com.mimerio.annotations.Category;
import com.mimerio.annotations.CategorySortOrder;
import com.mimerio.annotations.Description;
import com.mimerio.annotations.DisplayName;
import com.mimerio.annotations.PropertySortOrder;
import com.mimerio.director.pivot.AppUtil;
import com.mimerio.director.pivot.ContextMenuType;
import com.mimerio.director.pivot.dialogs.GenericDialogPage;
import com.mimerio.director.pivot.dialogs.GenericDialogPropertyGridPage;
import com.mimerio.object.DBMSObject;
import com.mimerio.util.Intl;

import java.util.ArrayList;
import java.util.List;

import org.apache.pivot.wtk.Button;
import org.apache.pivot.wtk.content.TreeBranch;
import org.apache.pivot.wtk.content.TreeNode;
import org.apache.pivot.wtk.media.Image;

/**
 * An Info class is used to provide data to the user interface. Data can be
 * provided in several forms from several sources. An Info class has a get method
 * that is called using reflection to get the data to be put into the user
 * interface's PropertyGrid. These getX methods have annotations that tell the
 * PropertyGrid various things about the data. For one, the annotations tell the
 * PropertyGrid the category under which the data should be shown. The names of
 * the get methods also becomes the names of the properties in the PropertyGrid.
 * 
 */
public abstract class Info<T extends DBMSObject> {

    public T obj;
    public ContextMenuType menuType;
    public String objectTypeDisplay;
    public DatabaseInfo dbi = null;
    public InstanceInfo ii;

    /**
     * obj, dbi and ii are left unset here. obj must be assigned before toString or loadNode is
     * called, since both read it.
     */
    public Info(String nameKey) {
        objectTypeDisplay = Intl.getKeyString(nameKey);
    }

    /**
     * dbInfo must not be null, because ii is taken from it.
     */
    public Info(String nameKey, DatabaseInfo dbInfo, T obj) {
        this(nameKey);
    	this.dbi = dbInfo;
    	this.ii = dbInfo.ii;
        this.obj = obj;
    }

    @Override
    public String toString() {
        return obj.toString();
    }

    /**
     * A DatabaseInfo is its own database. Any other Info returns its dbi, which may be null.
     */
    public DatabaseInfo getDatabase() {
        if (this instanceof DatabaseInfo)
        	return (DatabaseInfo)this;
        return this.dbi;
    }
    
    public TreeNode loadNode(String imgName, TreeBranch branch) {
        return loadNode(AppUtil.loadImage(imgName), branch);
    }
    
    /**
     * The node's user data is this Info, which lets a tree selection be mapped back to its object.
     */
    public TreeNode loadNode(Image icon, TreeBranch branch) {
        TreeNode node = new TreeNode(icon, this.toString());
    	node.setUserData(this);
    	branch.add(node);
    	return node;
    }
    
    public TreeBranch loadTree(String treeFile, TreeBranch parentBranch) {
        // This instance is passed along with the tree file. The branch text and user data are then
        // set from this Info, and the branch is added as the last child.
        TreeBranch branch = (TreeBranch)AppUtil.readObject(treeFile, this);
        branch.setText(this.toString());
        branch.setUserData(this);
        parentBranch.add(branch);
        return branch;
    }
    
    /**
     * Throws unless a subclass overrides it, so only types that override delete can be deleted.
     */
    public void delete() {
    	throw new IllegalStateException("Calling generic Info.delete()!");
    }
    
    /**
     * Creates and returns the list of pages with which this Info
     * instance should display its values in a PropertyGrid
     * @return List<GenericDialogPage>
     */
   	public List<GenericDialogPage> getPropertiesGridPages() {
   		// Extended properties are loaded before the pages are built, so the getters read them
   		// through the pages.
   		obj.loadExtendedProperties();
   		List<GenericDialogPage> propertyPages = new ArrayList<GenericDialogPage>();
   		addPropertyGridPages(propertyPages);
   		return propertyPages;
   	}
    
   	/**
   	 * Adds the pages used for showing this Info in a PropertyGrid
   	 */
   	protected void addPropertyGridPages(List<GenericDialogPage> propertyPages) {
   		propertyPages.add(new GenericDialogPropertyGridPage(this));
   	}
   	
    @Category("%propertyGridGeneralCategory")
    @CategorySortOrder(1)
    @PropertySortOrder(1)
    @DisplayName("%infoPropertyGrid.nameDisplayName")
    @Description("%infoPropertyGrid.nameDescription")
    public String getName() {
    	return obj.name;
    }

    @Category("%propertyGridGeneralCategory")
    @DisplayName("%infoPropertyGrid.ownerDisplayName")
    @Description("%infoPropertyGrid.ownerDescription")
    public String getOwner() {
        return obj.owner;
    }

    @Category("%propertyGridGeneralCategory")
    @DisplayName("%infoPropertyGrid.objectTypeNameDisplayName")
    @Description("%infoPropertyGrid.objectTypeNameDescription")
	public String getObjectTypeName() {
		return obj.objectTypeName;
	}
    
    /**
     * The input is trimmed and the match is case-sensitive. " Y " gives SELECTED, "N" gives
     * UNSELECTED, and null, blank, "y" or anything else gives MIXED.
     */
    protected Button.State convertToButtonState(String str) {
    	if (str == null || str.trim().isEmpty()) {
    		return Button.State.MIXED;
    	}
    	str = str.trim();
    	
    	if (str.equals("Y"))
    		return Button.State.SELECTED;
    	else if (str.equals("N"))
    		return Button.State.UNSELECTED;
    	else
    		return Button.State.MIXED;
    }
}
