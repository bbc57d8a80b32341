/*
 * Shows a dialog that names a database for reloading. performAction only closes the dialog, and
 * getHelpTopic offers no help topic.
 */
package com.mimerio.director.pivot.dialogs;

import com.mimerio.director.pivot.DialogHelpInfo;
import com.mimerio.director.pivot.HelpTopic;
import com.mimerio.director.pivot.info.DatabaseInfo;

import org.apache.pivot.beans.BXML;
import org.apache.pivot.wtk.Label;

public class ReloadDatabaseDialog extends GenericDialog 
{
	protected DatabaseInfo obj = null;
	
    /**
     * Filled in init with the DatabaseInfo's string form.
     */
    @BXML public Label databaseName;
    
	public ReloadDatabaseDialog(DatabaseInfo info)
	{
		super(info, "dialogs/reload_database", "%reloadDatabaseTitle", 680, 520);
		obj = info;
		init(info);
		open();
	}

	private void init(DatabaseInfo info)
	{
		databaseName.setText(info.toString());
	}
	
	@Override
	protected HelpTopic getHelpTopic(DialogHelpInfo info) 
	{
		return null;
	}

	@Override
	protected ActionResult performAction() 
	{
		// No reload work is done here; the dialog just closes.
		return ActionResult.CLOSE;
	}

}
