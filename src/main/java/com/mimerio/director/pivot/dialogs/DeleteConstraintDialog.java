/*
 * Drops one constraint of a table. The constructor accepts either a constraint node or a table
 * node, finds the table and its owning database, lists the table's constraints with the given one
 * preselected, and opens the dialog. verifyFields builds an ALTER TABLE ... DROP CONSTRAINT
 * statement from the chosen name and the SQL text of the selected radio button, and stores it in
 * query. performAction runs that stored statement against the database, and actionCompleted
 * reloads the table's constraints and keys.
 */
package com.mimerio.director.pivot.dialogs;

import com.mimerio.director.pivot.DialogHelpInfo;
import com.mimerio.director.pivot.HelpTopic;
import com.mimerio.director.pivot.info.ConstraintInfo;
import com.mimerio.director.pivot.info.Info;
import com.mimerio.director.pivot.info.TableInfo;
import com.mimerio.object.ConstraintObject;
import com.mimerio.object.DatabaseObject;
import com.mimerio.object.InstanceObject;
import com.mimerio.object.TableObject;
import com.mimerio.query.QueryHandler;
import com.mimerio.util.Intl;

import java.util.Iterator;

import org.apache.pivot.collections.ArrayList;
import org.apache.pivot.wtk.Button;
import org.apache.pivot.wtk.Form;

/**
 * Dialog for deleting Ingres constraint objects.
 */
public class DeleteConstraintDialog extends DeleteSelectedObjectDialog 
{
	private TableObject tableObj;
	private TableInfo tableInfo;
	private ConstraintInfo constraintInfo;
	/**
	 * Position of the constraint that is preselected in the name list; it stays 0 when the dialog
	 * is opened from a table or no constraint matches.
	 */
	private int constraintIndex;
	private DatabaseObject dbObj;
	/**
	 * One entry per listed constraint, in the same order as the names in the list.
	 */
	private ArrayList<DeleteConstraint> dcList;
	/**
	 * Written by verifyFields and read by performAction.
	 */
	private String query;
	
	/**
	 * Query handler that runs the given query string as is.
	 */
	private static class ConstraintQueryHandler extends QueryHandler
	{
		@Override
		public String getQuery(Object obj) {
			// The object passed to run is already the complete SQL text, so it is returned
			// unchanged.
			return (String)obj;
		}
	}
	
	/**
	 * Constraint together with its position in the selection list.
	 */
	private static class DeleteConstraint {
		DeleteConstraint(int i, ConstraintObject c) {
			constraintObject = c;
			index = i;
		}
		private ConstraintObject constraintObject;
		int index;
		private ConstraintObject getConstraintObject() {
			return constraintObject;
		}
	}


	/* (non-Javadoc)
	 * @see com.mimerio.director.pivot.dialogs.GenericDialog#getHelpTopic(com.mimerio.director.pivot.DialogHelpInfo)
	 */
	@Override
	protected HelpTopic getHelpTopic( DialogHelpInfo info ) {
		return HelpTopic.DELETE_A_CONSTRAINT;
	}

	/* (non-Javadoc)
	 * @see com.mimerio.director.pivot.dialogs.DeleteSelectedObjectDialog#verifyFields()
	 */
	@Override
	protected boolean verifyFields() 
	{
		// The selected list position is matched against the stored indexes to find the
		// ConstraintObject behind the displayed name.
		int index = objectNameInput.getSelectedIndex();
		DeleteConstraint deleteConstraint = null;
		Iterator<DeleteConstraint> iterator = dcList.iterator();
		while (iterator.hasNext()) {
			DeleteConstraint dc = iterator.next();
			if (dc.index == index) {
				deleteConstraint = dc;
				break;
			}
		}
		ConstraintObject constraintObject = deleteConstraint.getConstraintObject();
		Button radioButton = buttonGroup.getSelection();
		// The name is sent as a double-quoted identifier with embedded quotes doubled, so my"c
		// becomes "my""c" and stays one identifier.
		query = 
			"ALTER TABLE " + tableObj.toString() + " "+
			"DROP CONSTRAINT \"" + constraintObject.name.replace("\"", "\"\"") + "\" " +
			((ActionEnum)radioButton.getButtonData()).getSQLText();
		return true;
	}
	
	/* (non-Javadoc)
	 * @see com.mimerio.director.pivot.dialogs.DeleteSelectedObjectDialog#performAction()
	 */
	@Override
	protected GenericDialog.ActionResult performAction() 
	{
		// Run the DROP CONSTRAINT statement
		InstanceObject instObj = tableInfo.ii.getInstanceObject();
		// Runs against the database given by its real name, which is taken from the table's owner.
		new ConstraintQueryHandler().run(instObj, query, dbObj.getRealName(), false );
		return ActionResult.CLOSE;
	}
	
	@Override
	protected void actionCompleted() {
		// Reloads the table's constraints and keys after the drop.
		tableInfo.loadConstraints(true);
		tableInfo.loadKeys(true);
	}		

	/**
	 * @param info - constraint or table whose constraint is to be deleted
	 */
	public DeleteConstraintDialog(Info info) {
		super(info);
		// Opened from a constraint node, the dialog preselects that constraint; opened from a
		// table node, no constraint is preselected.
		if (info instanceof ConstraintInfo) {
			constraintInfo = (ConstraintInfo)info;
			tableInfo = constraintInfo.tbi;
		} else {
			constraintInfo = null;
			tableInfo = (TableInfo)info;
		}
		tableObj = tableInfo.obj;
		// The owner object of the table is its database.
		dbObj = (DatabaseObject)tableObj.ownerObj;
		// init needs tableObj, and open comes last so the dialog shows an already filled list.
		init();
		open();
	}

	/**
	 * Initialization code here
	 */
	private void init() 
	{
		// set dialog title
		setTitle(Intl.getString("deleteConstraint.title"));
		
		// set name field label
		Form deleteSelectedObjectForm = this.deleteSelectedObjectForm;
		Form.setLabel(namePane, Intl.getString("deleteConstraint.constraintName"));

	    // Add all constraints to the list
		tableObj.getConstraints(false);
		ArrayList<String> tcList = new ArrayList<String>();
		dcList = new ArrayList<DeleteConstraint>();
		int index = 0;
	    constraintIndex = 0;
		// Indexes are handed out in iteration order, so dcList index n always names the string at
		// position n of tcList.
		for (ConstraintObject c : tableObj.constraints) {
			if (constraintInfo != null && c.equals(constraintInfo.obj)) {
				constraintIndex = index;
			}
			DeleteConstraint dc = new DeleteConstraint(index++, c);
			dcList.add(dc);
			String name = c.toString();
			tcList.add(name);
	    }
	    // When the table has no constraints, the name list is left empty and OK is disabled.
	    if (!tcList.isEmpty()) {
		    objectNameInput.setListData(tcList);
			objectNameInput.setSelectedIndex(constraintIndex);
		} else {
			okButton.setEnabled(false);
	    }
	}

}
