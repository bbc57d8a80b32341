/*
 * Creates or modifies a group in one instance. Which constructor is called sets the mode: an
 * InstanceInfo alone means create, a GroupInfo means modify. construct() fills the fields, wires
 * the OK-button check and opens the dialog. init() fills the user checklist and a per-database
 * access table, which DatabaseAccessRowEditor manages, and in modify mode pre-checks the current
 * members. On OK, verifyFields runs, then performAction copies the form into the GroupObject,
 * applies the access settings and creates or modifies it. Afterwards the groups are reloaded.
 */
package com.mimerio.director.pivot.dialogs;

import com.mimerio.director.pivot.DialogHelpInfo;
import com.mimerio.director.pivot.HelpTopic;
import com.mimerio.director.pivot.info.DatabaseInfo;
import com.mimerio.director.pivot.info.GroupInfo;
import com.mimerio.director.pivot.info.InstanceInfo;
import com.mimerio.director.pivot.info.UserInfo;
import com.mimerio.object.GroupObject;
import com.mimerio.object.InstanceObject;

import java.util.List;

import org.apache.pivot.beans.BXML;
import org.apache.pivot.collections.ArrayList;
import org.apache.pivot.wtk.Checkbox;
import org.apache.pivot.wtk.ListView;
import org.apache.pivot.wtk.MessageType;
import org.apache.pivot.wtk.TableView;
import org.apache.pivot.wtk.TextInput;
import org.apache.pivot.wtk.TextInputContentListener;

public class GroupManagementDialog extends GenericDialog {

	private InstanceInfo info = null;
	private InstanceObject instObj = null;
	
	@BXML private TextInput groupNameInput;
	@BXML private ListView groupUserslistView;
	@BXML private Checkbox groupInstanceAccessCheckbox;
	@BXML private TableView securityAccessTableView;
	
	private ManagementDialogMode dialogMode;
	/**
	 * A new object in create mode; in modify mode the GroupInfo's own object, which is changed in
	 * place.
	 */
	private GroupObject groupObject;
	    
	/**
	 * One entry per database of the instance. The table displays this list and the access editor
	 * works on it.
	 */
	ArrayList<DatabaseAccessEntry> accessList = new ArrayList<DatabaseAccessEntry>();
	DatabaseAccessRowEditor databaseAccessEditor;
	
	// page indexes
	private static final int GENERAL_PAGE_INDEX = 0;
	private static final int ACCESS_PAGE_INDEX = 1;

	
	public GroupManagementDialog (InstanceInfo ii) {
		super(ii,"dialogs/group_management_dialog","%createGroupTitle",640,480);
		construct(ii,null);
	}
	
	public GroupManagementDialog (GroupInfo gi) {
		// The modify form works on the group's own instance, which is taken from the GroupInfo.
		super(gi.ii,"dialogs/group_management_dialog","%modifyGroupTitle",640,480);
		construct(gi.ii, gi);
	}
	
	private void construct(InstanceInfo ii, GroupInfo gi) {
		info = ii;
		instObj = info.getInstanceObject();
		
		if (gi == null) {
			groupObject = new GroupObject();
			dialogMode = ManagementDialogMode.CREATE;
		} else {
			groupObject = gi.obj;
			// Loaded before init(), which hands this object to the access editor.
			groupObject.loadDatabaseAccessInformation();
			dialogMode = ManagementDialogMode.MODIFY;
		}
		
		init();
		// Run once after init() so the button matches the starting name: disabled for an empty
		// create form, enabled for a prefilled modify form.
		enableOKButton();
		open();
	}
	

	private void init()
	{

		groupNameInput.getTextInputContentListeners().add(new TextInputContentListener.Adapter() {
			@Override
			public void textChanged(TextInput textInput) {
			  enableOKButton();
			}
		});
		
		
	    ArrayList<String> usersList = new ArrayList<String>();
		// Users and databases are loaded only if the instance has not loaded them yet.
		if (info.usersList == null)
			info.loadUsers(false);
		for (UserInfo ui : info.usersList)
            if (!ui.obj.name.equalsIgnoreCase("$ingres"))
                 usersList.add(ui.obj.name);
		
		groupUserslistView.setListData(usersList);


		
		if (info.dbs == null)
			info.loadDatabases(false);
		for (DatabaseInfo di : info.dbs.values())
			accessList.add(new DatabaseAccessEntry(di.obj.getName()));

		securityAccessTableView.setTableData(accessList);
		
		databaseAccessEditor = new DatabaseAccessRowEditor(dialogMode,securityAccessTableView,groupInstanceAccessCheckbox,groupObject,accessList);

		if (dialogMode == ManagementDialogMode.MODIFY)
		{
			// In modify mode the name is shown in delimited form and locked, so a group cannot be
			// renamed here.
			groupNameInput.setText(instObj.delimitIdentifier(groupObject.name));
			groupNameInput.setEnabled(false);
			
            List<String> userNames = groupObject.usernames;
            
            // i follows the position in the list data, so setItemChecked marks the same row that
            // is being compared. Matching against groupObject.usernames is exact and
            // case-sensitive.
            int i = 0;
            for (Object userName : groupUserslistView.getListData()) {
                if (userNames.contains(userName.toString()))
                    groupUserslistView.setItemChecked(i, true);
                i++;
            }
            
			
		}
		
		
	
	}
	
	
	private void enableOKButton() {
		String groupName = groupNameInput.getText(); 
		boolean enable = false;
		// A name made only of whitespace counts as empty and keeps OK disabled.
		if (groupName != null && ! groupName.trim().isEmpty())
			enable = true;
		
		okButton.setEnabled(enable);
	}

	@Override
	protected void actionCompleted() {
		info.loadGroups(true);
	}

	@Override
	protected HelpTopic getHelpTopic(DialogHelpInfo dhi) {
		switch (dhi.getPageIndex()) {
		
			case GENERAL_PAGE_INDEX:
				return HelpTopic.GENERAL_PAGE_GROUP;
		
				
			case ACCESS_PAGE_INDEX:
				return HelpTopic.ACCESS_PAGE_GROUP;
				
	
			default:
				throw new IndexOutOfBoundsException();
		}
	}

	@Override
	protected boolean verifyFields() {
		
		// Uniqueness is checked only when creating, because in modify mode the name field is
		// locked.
		if (dialogMode == ManagementDialogMode.CREATE)
			if (!info.isUniqueUserName(groupNameInput.getText())) {
				new MessageDialog(getWindow(), MessageType.ERROR, "%securityObjectNameUniqueness");
				return false;
			}
		
		GroupObject.validateGroupName(instObj, groupNameInput.getText());
		
		return true;
	}

	@Override
	protected ActionResult performAction() {
		groupObject.instance = instObj;
		groupObject.name = groupNameInput.getText();
		


		// collect the checked user names
		List<String> userNames = new java.util.ArrayList<String>();
		// Members are the checked rows of the user list, read back by index.
		for(Integer index : groupUserslistView.getCheckedIndexes())
			userNames.add(groupUserslistView.getListData().get(index.intValue()).toString());
		
		groupObject.usernames = userNames;

		// Applied before create()/modify(), so the access changes are on the object when it is
		// saved.
		databaseAccessEditor.setNewDatabaseAccess();
		
		switch (dialogMode) {
			case CREATE:
				groupObject.create();
				break;
				
			case MODIFY:
				groupObject.modify();
				break;
		} 
		
		
		
		// the current members become the initial members
		groupObject.initialUsernames.clear();
		for (String user : groupObject.usernames)
			groupObject.initialUsernames.add(user);
		
		
	
		
		// CLOSE dismisses the dialog after a successful save.
		return ActionResult.CLOSE;
	}

}
