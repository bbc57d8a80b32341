/*
 * Shows a 680 by 520 dialog built from the "dialogs/duplicate_database" layout that names a
 * database. Confirming does no work here and returns REVIEW, and no help topic is supplied.
 */
package com.mimerio.director.pivot.dialogs;

import com.mimerio.director.pivot.DialogHelpInfo;
import com.mimerio.director.pivot.HelpTopic;
import com.mimerio.director.pivot.info.DatabaseInfo;

import org.apache.pivot.beans.BXML;
import org.apache.pivot.wtk.Label;

/**
 * View of dialog for duplicating a database
 *
 */
public class DuplicateDatabaseDialog extends GenericDialog {
    
	protected DatabaseInfo obj = null;
	@BXML public Label databaseName;
	
	public DuplicateDatabaseDialog(DatabaseInfo info) {
		super(info, "dialogs/duplicate_database", "%duplicateDatabaseTitle", 680, 520);
		obj = info;
		
		// The label is filled before open() so the database name is in place when the dialog
		// appears.
		init(info);
		
		open();
	}
	
	private void init(DatabaseInfo info) {
		databaseName.setText(info.toString());
	}

	@Override
	protected HelpTopic getHelpTopic(DialogHelpInfo dhi) {
		return null;
	}

	@Override
	protected ActionResult performAction() {
		return ActionResult.REVIEW;
	}

}
