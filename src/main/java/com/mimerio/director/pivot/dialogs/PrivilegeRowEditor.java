package com.mimerio.director.pivot.dialogs;

import com.mimerio.object.PrivilegeObject;
import com.mimerio.object.PrivilegeState;

import org.apache.pivot.collections.List;
import org.apache.pivot.wtk.Component;
import org.apache.pivot.wtk.ComponentMouseButtonListener;
import org.apache.pivot.wtk.Mouse;
import org.apache.pivot.wtk.TableView;

/**
 * Left clicks on the two activation columns change the clicked row's PrivilegeState. The row is
 * then written back so the table redraws it.
 */
public class PrivilegeRowEditor extends ComponentMouseButtonListener.Adapter {

	private static final String ACTIVE_BY_REQUEST_COLUMN_NAME = "activeByRequest";
	private static final String ACTIVE_BY_DEFAULT_COLUMN_NAME = "activeByDefault";
	private List<PrivilegeObject> privilegeList;
	
	/**
	 * Toggles the activation state of privileges when their cells are clicked.
	 * @param tableView The TableView to attach to.
	 * @param privilegeList The list of all possible privileges
	 */
	public PrivilegeRowEditor(TableView tableView, List<PrivilegeObject> privilegeList) {
		tableView.getComponentMouseButtonListeners().add(this);
		this.privilegeList = privilegeList;
	}
	
	@Override
	public boolean mouseClick(Component component, Mouse.Button button, int x,
			int y, int count) {		
		
		if (button == Mouse.Button.LEFT) {
			TableView tableView = (TableView) component;
			
			TableView.ColumnSequence columns = tableView.getColumns();
			int columnIndex = tableView.getColumnAt(x);
			// A click on column 0, or outside any column (-1), changes nothing.
			if (columnIndex > 0) { 
				String columnName = columns.get(columnIndex).getName(); 
			
				int rowIndex = tableView.getRowAt(y);		
				// A click below the last row changes nothing.
				if (rowIndex < 0) {
					return false;
				}
				
				PrivilegeObject privilege = privilegeList.get(rowIndex);
				if (columnName.equals(ACTIVE_BY_REQUEST_COLUMN_NAME)) {
					//Toggling active by request either clears the
					//privilege or makes it active by default
					if (privilege.isActiveByRequest()) {
						privilege.setState(null);
					} else {
						privilege.setState(PrivilegeState.ACTIVE_BY_DEFAULT);
					}
				} else if (columnName.equals(ACTIVE_BY_DEFAULT_COLUMN_NAME)) {
					//When active by default is toggled, if active by
					//request is set we switch between 
					//active by default/request
					if (privilege.isActiveByRequest()) {
						// Changes happen only while the privilege is active by request, swapping
						// it between ACTIVE_ON_REQUEST and ACTIVE_BY_DEFAULT. Otherwise the state
						// is left as is, but the row is still updated.
						if (privilege.isActiveByDefault()) {
							privilege.setState(PrivilegeState.ACTIVE_ON_REQUEST);
						} else {
							privilege.setState(PrivilegeState.ACTIVE_BY_DEFAULT);
						}
					}
				}
				
				//Notify list listeners so the row is refreshed
				privilegeList.update(rowIndex, privilege);
			}
		}
		
		// Always false, so the click is never consumed and other listeners still see it.
		return false;
	}

}
