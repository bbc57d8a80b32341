/*
 * Shows a picker of grantees who are not yet configured, split by type onto four checkable list
 * views in a card pane. The list button chooses the card on display. The dialog is built from its
 * layout resource with this object as the target for the @BXML fields, and the constructor then
 * wires the listeners. Closing with OK collects the checked names into chosenGrantees in the order
 * public, user, role, group. On cancel, chosenGrantees keeps its earlier value.
 */
package com.mimerio.director.pivot.dialogs;

import com.mimerio.director.pivot.AppUtil;

import java.util.ArrayList;

import org.apache.pivot.beans.BXML;
import org.apache.pivot.util.Vote;
import org.apache.pivot.wtk.Button;
import org.apache.pivot.wtk.ButtonPressListener;
import org.apache.pivot.wtk.CardPane;
import org.apache.pivot.wtk.Dialog;
import org.apache.pivot.wtk.DialogStateListener;
import org.apache.pivot.wtk.ListButton;
import org.apache.pivot.wtk.ListButtonSelectionListener;
import org.apache.pivot.wtk.ListView;
import org.apache.pivot.wtk.PushButton;

public class GranteePickerDialog implements ButtonPressListener{
	
	@BXML public PushButton okButton;
	@BXML public PushButton cancelButton;
	
	@BXML public Dialog dialogTemplate;
	@BXML public ListButton granteeTypeListButton;
	
	@BXML public ListView userListView;
	@BXML public ListView roleListView;
	@BXML public ListView groupListView;
	@BXML public ListView publicListView;
	
	@BXML public CardPane listViewCardPane;
	
	/**
	 * Null until the dialog is closed with OK; then a fresh list replaces any previous one.
	 */
	public ArrayList<String> chosenGrantees = null;
	
	public GranteePickerDialog (PermissionsManager pMgr) {
		
		
		// Every @BXML field used below is read right after this call, so the layout must be loaded
		// first.
		dialogTemplate = (Dialog)AppUtil.readObject("dialogs/grantee_picker_dialog", this, GranteePickerDialog.class);
		okButton.getButtonPressListeners().add(this);
		cancelButton.getButtonPressListeners().add(this);
		
		
		granteeTypeListButton.getListButtonSelectionListeners().add(new ListButtonSelectionListener.Adapter() {
			@Override
			public void selectedIndexChanged(ListButton listButton, int previousSelectedIndex) {
				int selectedIndex = listButton.getSelectedIndex();
				// The card at the same index as the list button item is shown, so the item order
				// and the card order are expected to line up.
				if(selectedIndex != previousSelectedIndex)
					listViewCardPane.setSelectedIndex(selectedIndex);
			}
		});
		
		dialogTemplate.getDialogStateListeners().add(new DialogStateListener.Adapter() {

			@Override
			public Vote previewDialogClose(Dialog dialog, boolean modalResult) {
				// OK closes with a true result and cancel uses close() without one. The vote is
				// always APPROVE, so closing is never blocked.
				if(modalResult)
				{
					chosenGrantees = new ArrayList<String>();
					addUsersFromListViewToChoseGrantees(publicListView);
					addUsersFromListViewToChoseGrantees(userListView);
					addUsersFromListViewToChoseGrantees(roleListView);
					addUsersFromListViewToChoseGrantees(groupListView);					
				}
				
				return Vote.APPROVE;
			}
			
		});
		
		org.apache.pivot.collections.ArrayList<String> publicList = new org.apache.pivot.collections.ArrayList<String>();
		org.apache.pivot.collections.ArrayList<String> usersList = new org.apache.pivot.collections.ArrayList<String>();
		org.apache.pivot.collections.ArrayList<String> roleList = new org.apache.pivot.collections.ArrayList<String>();
		org.apache.pivot.collections.ArrayList<String> groupList = new org.apache.pivot.collections.ArrayList<String>();
		
		for (Grantee gr : pMgr.getGrantees())
		{
			// Configured grantees are left out, so the picker offers only names that are not yet
			// configured.
			if (gr.isConfigured())
				continue;
			
			String gName = gr.getName();
			switch (gr.getType())
			{
				case PUBLIC:
					publicList.add(gName);
					break;
					
				case USER:
					usersList.add(gName);
					break;
					
				case ROLE:
					roleList.add(gName);
					break;
					
				case GROUP:
					groupList.add(gName);
					break;
					
			}
		}
		
		// Each view gets its own list, so the indexes checked in a view map back to that view's
		// data.
		publicListView.setListData(publicList);
		userListView.setListData(usersList);
		roleListView.setListData(roleList);
		groupListView.setListData(groupList);
		
		
	}
	

	@Override
	public void buttonPressed(Button button) {	
		if (button == okButton)
			dialogTemplate.close(true);
		else if (button == cancelButton)
			dialogTemplate.close();
	}
	
	/**
	 * Checked indexes are looked up in the view's own data, and each item's toString is taken as
	 * the name.
	 */
	private void addUsersFromListViewToChoseGrantees(ListView listView)
	{
		for(Integer index : listView.getCheckedIndexes())
			chosenGrantees.add(listView.getListData().get(index.intValue()).toString());
	}

}
