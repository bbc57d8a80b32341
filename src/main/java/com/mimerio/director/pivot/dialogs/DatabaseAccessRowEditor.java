package com.mimerio.director.pivot.dialogs;

import com.mimerio.object.AccessType;
import com.mimerio.object.DatabaseAccess;
import com.mimerio.object.SecurityDBMSObject;

import java.util.ArrayList;
import java.util.Map;

import org.apache.pivot.collections.List;
import org.apache.pivot.wtk.Button;
import org.apache.pivot.wtk.ButtonPressListener;
import org.apache.pivot.wtk.Checkbox;
import org.apache.pivot.wtk.Component;
import org.apache.pivot.wtk.ComponentMouseButtonListener;
import org.apache.pivot.wtk.Mouse;
import org.apache.pivot.wtk.TableView;

/**
 * Implementation of rows editing mechanism in the Database accesses table of Database
 * Authorization dialog used for both new database grantee creation and
 * ngres database member (DBMS grantee) modification tasks.
 */
public class DatabaseAccessRowEditor extends ComponentMouseButtonListener.Adapter implements ButtonPressListener {
	
	// Column names of the Database Accesses tables that can be modified by Grant Access / Grant No Access checkboxes.
	private static final String PRIVILEGE_GRANTED_COLUMN_NAME = "grantAccess";
	private static final String NO_OPTION_OF_PRIVILEGE_GRANTED_COLUMN_NAME = "grantNoAccess";
	
	// Determines current dialog mode: either ngres database grantee creation or ningres database member modification
	private ManagementDialogMode dialogMode;
	
	// Database Accesses table of Database Authorization dialog
	private TableView databaseAccessTableView;
	
	// Installation Access checkbox of Database Authorization dialog
	private Checkbox installationAccessCheckbox;
	
	// Privileged object (user/role/role member) that is being created/modified in Database Authorization dialog
	private SecurityDBMSObject securityObject;
	
	// Current state of Database Accesses table data used to init table rows.
	// In creation mode values of each entry in this table's model are initialised with false.
	// In modification mode values of each entry in this table's model are initialised with User/Role current privileges.
	private List<DatabaseAccessEntry> accessList;
	
	// Used only in modification mode. Contains privilege defaults of modified user/role.
	Map<String, DatabaseAccess> accessInfo = null;
     
    /**
     * Sole constructor
     * 
     * @param dialogMode - Current dialog mode; either ngres database grantee creation or database member modification.
     * @param tableView - Database Accesses table of Database Authorization dialog.
     * @param checkbox - Installation Access checkbox of Database Authorization dialog.
     * @param securityObject - User/Role/Role member object that is processed in Database Authorization dialog.
     * @param accessList - Initial state of Database Accesses table.
     */
    public DatabaseAccessRowEditor(ManagementDialogMode dialogMode, TableView tableView,
    								Checkbox checkbox, SecurityDBMSObject securityObject,
    								List<DatabaseAccessEntry> accessList) {
    	this.dialogMode = dialogMode;
    	databaseAccessTableView = tableView;
    	// The editor registers itself as mouse listener on the table and as press listener on the
    	// checkbox. It must therefore be built only once per table and checkbox pair.
    	databaseAccessTableView.getComponentMouseButtonListeners().add(this);
    	installationAccessCheckbox = checkbox;
    	installationAccessCheckbox.getButtonPressListeners().add(this);
    	this.securityObject = securityObject;
        this.accessList = accessList;
        // Only MODIFY loads accessInfo, which the MODIFY branch of setInstallationAccess reads, so
        // it has to be assigned before the call below. In CREATE mode the rows keep the values
        // they were passed with.
        if (dialogMode == ManagementDialogMode.MODIFY) {
        	accessInfo = securityObject.getDatabaseAccessMap();
        	setInstallationAccess(securityObject.isInstallationAccessGranted());
        }
    }

	/**
	 * Overwritten method to handle mouse clicks on check boxes that represent states of
	 * 'Grant Access' and 'Grant No Access' privileges in table rows.
	 */
    public boolean mouseClick(Component component, Mouse.Button button, int x, int y, int count) {
    	 String columnName;
    	 if (button == Mouse.Button.LEFT) {
    		 TableView tableView = (TableView) component;
    		 TableView.ColumnSequence columns = tableView.getColumns();
    		 int columnIndex = tableView.getColumnAt(x);
    		 // Column 0 never toggles a flag, and a click beside all columns (no column hit) is
    		 // ignored too.
    		 if (columnIndex > 0) {
    			 columnName = columns.get(columnIndex).getName();
    			 int rowIndex = tableView.getRowAt(y);
    			 // Clicks below the last row hit no entry
    			 if (rowIndex >= 0) {
    				 // Grant Access and Grant No Access are toggled independently, so both can be
    				 // true on one row.
    				 DatabaseAccessEntry accessEntry = accessList.get(rowIndex);
    				 if (columnName.equals(PRIVILEGE_GRANTED_COLUMN_NAME)) {
    					 accessEntry.setGrantAccess(!accessEntry.isGrantAccess());
    				 } else if (columnName.equals(NO_OPTION_OF_PRIVILEGE_GRANTED_COLUMN_NAME)) {
    					 accessEntry.setGrantNoAccess(!accessEntry.isGrantNoAccess());
    				 }
    				 // The entry is changed in place, so it is written back through update to
    				 // notify the list's listeners, such as the table.
    				 accessList.update(rowIndex, accessEntry);
    			 }
    		 }
    	 }
        // Returning false leaves the click unconsumed.
        return false;
        
    }
    
    /**
	 * Overwritten method to handle button presses on Installation Access ckeckbox.
	 */
	public void buttonPressed(Button button) {
		setInstallationAccess(button.isSelected());
	}
	    
	/**
	* Sets Installation Access state for currently processed security object (user/role/role member)
	* and initializes Database Accesses table depending on that state.
	* @param access
	*/
	public void setInstallationAccess(boolean access) {
		installationAccessCheckbox.setSelected(access);
		// Installation access overrides every row: all databases get access, none get no-access,
		// and the table is disabled below.
		if (access) {
			for (DatabaseAccessEntry entry : accessList) {
				entry.setGrantAccess(true);
				entry.setGrantNoAccess(false);
			}
		} else {
			// Without installation access, CREATE clears every row. MODIFY restores each row from
			// the object's saved access by database name. A database missing from the map, or with
			// any other access type, gets both flags false.
			switch (dialogMode) {
				case CREATE:
					for (DatabaseAccessEntry entry : accessList) {
						entry.setGrantAccess(false);
						entry.setGrantNoAccess(false);
					}
					break;
				case MODIFY:
					for (DatabaseAccessEntry accessEntry : accessList) {
						DatabaseAccess entryAccessInfo = accessInfo.get(accessEntry.getDatabaseName());
						boolean access2 = false;
						boolean noaccess = false;
						if (entryAccessInfo != null) {
							switch (entryAccessInfo.getAccessType()) {
								case ACCESS:
									access2 = true;
									break;
								case NOACCESS:
									noaccess = true;
									break;
								default:
									break;
							}
						}
						accessEntry.setGrantAccess(access2);
						accessEntry.setGrantNoAccess(noaccess);
					}
					break;
				default:
					break;
			}
		}
		// The table is editable only while installation access is off.
		databaseAccessTableView.setEnabled(!access);
	}
	    
	/**
	* Sets new Database Accesses info generated for edited user / role / role member
	*/
	public void setNewDatabaseAccess() {
		// With installation access the per-database list is set to null, not to an empty list.
		if (installationAccessCheckbox.isSelected()) {
			securityObject.setHasInstallationAccessGranted(true);
			securityObject.setDatabaseAccessList(null);
		} else {
			securityObject.setHasInstallationAccessGranted(false);
			java.util.List<DatabaseAccess> databaseAccessList = new ArrayList<DatabaseAccess>();
			for (DatabaseAccessEntry entry : accessList) {
				 // Rows with neither flag set produce no entry. A row with both flags set still
				 // produces an entry, but no access type is assigned to it.
				 if (entry.isGrantAccess() || entry.isGrantNoAccess()) {
				 	 DatabaseAccess databaseAccess = new DatabaseAccess();
				 	 databaseAccess.setDatabaseName(entry.getDatabaseName());
				 	 if (entry.isGrantAccess() && !entry.isGrantNoAccess()) {
				 	 	databaseAccess.setAccessType(AccessType.ACCESS);
				 	 } else if (entry.isGrantNoAccess() && !entry.isGrantAccess()) {
				 	 	databaseAccess.setAccessType(AccessType.NOACCESS);
				 	 }
				 	 databaseAccessList.add(databaseAccess);					 	 
				}
			}
			securityObject.setDatabaseAccessList(databaseAccessList);
		}
	}
    
}
