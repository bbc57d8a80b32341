/*
 * Unloads a database through a two-page dialog, a general page showing the database name and an
 * options page. performAction passes the UnloadOptions held by the dialog to DatabaseObject.unload
 * and shows the process output. A zero result from showProcessOutput returns REVIEW, and any other
 * result returns RETRY. Neither page has a help topic, and verifyFields accepts every input.
 */
package com.mimerio.director.pivot.dialogs;

import com.mimerio.UnloadOptions;
import com.mimerio.director.pivot.DialogHelpInfo;
import com.mimerio.director.pivot.HelpTopic;
import com.mimerio.director.pivot.info.DatabaseInfo;
import com.mimerio.object.DatabaseObject;

import org.apache.pivot.beans.BXML;
import org.apache.pivot.wtk.Label;

/**
 * Dialog used to unload a data base.
 * 
 */
public class UnloadDatabaseDialog extends UtilityDialogBase {


	// ===============================================================================
	// Instance variables and methods
	// ===============================================================================
	// ---------------------------------
	// ... protected fields
	// ---------------------------------

	protected DatabaseInfo di = null;

	// ---------------------------------
	// ... UI fields
	// ---------------------------------

	@BXML
	public Label databaseName;


	// ---------------------------------
	// ... page tracking
	// ---------------------------------

	private static final int GENERAL_PAGE_INDEX = 0;
	/**
	 * Page indexes match the values that getHelpTopic reads from DialogHelpInfo.
	 */
	private static final int OPTIONS_PAGE_INDEX = 1;

	// ---------------------------------
	// ... private fields
	// ---------------------------------

	UnloadOptions options = new UnloadOptions();

	// =================================================================================
	// UnloadDatabaseDialog - Construction / Initialization
	// =================================================================================

	/**
	 * Constructor.
	 * 
	 * @param info
	 *            the owner DatabaseInfo object
	 */
	public UnloadDatabaseDialog(DatabaseInfo info) {
		// Loads the unload_database layout with the title key and a 780 by 520 size; the BXML
		// fields are bound after this call, so init() can set the name label.
		super(info, "dialogs/unload_database", "%unloadDatabaseTitle", 780, 520);
		di = info;
		init(info);
		open();
	}

	private void init(DatabaseInfo info) {
		databaseName.setText(info.toString());
	}

	// =================================================================================
	// UtilityDialogBase interface
	// =================================================================================

	@Override
	protected HelpTopic getHelpTopic(DialogHelpInfo info) {
		switch (info.getPageIndex()) {
		case GENERAL_PAGE_INDEX:
			// General
			return null;

		case OPTIONS_PAGE_INDEX:
			// Options
			return null;

		default:
			// Only the general and options pages exist, so any other page index is rejected.
			throw new IndexOutOfBoundsException();
		}
	}

	@Override
	protected boolean verifyFields() {
		// Nothing on either page is checked, so the action can always proceed.
		return true;
	}

	@Override
	protected GenericDialog.ActionResult performAction() {
		DatabaseObject dbObj = di.obj;
		// The UnloadOptions object was created with the dialog and nothing here changes it, so its
		// default settings go to unload.
		if (showProcessOutput(dbObj.unload(this.options)) == 0) {
			return GenericDialog.ActionResult.REVIEW;
		}
		return GenericDialog.ActionResult.RETRY;
	}
}
