package com.mimerio.director.pivot;

/**
 * Reordering these constants changes their ordinals, and renaming them changes what valueOf
 * accepts.
 */
public enum MenuAttribute {

	/**
	 * The Director "Ribbon" tree view.
	 */
	TREE_VIEW,   
	                        
	
	/** 
	 * The current navigator tree node.
	 */                    
    CURR_NODE, 

    
    /**
     * The type of menu
     */
    MENU_TYPE, 

    
    /**
     * The current table row index.
     */
    TABLE_ROW,  
                        
    CONN_INFO
}
