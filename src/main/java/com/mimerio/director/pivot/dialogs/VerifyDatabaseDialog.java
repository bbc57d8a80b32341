/*
 * Collects the settings for verifying one database and runs the verify with them. The three nested
 * enums give localized display text for list buttons, and each wraps the VerifyOptions constant of
 * the same name. The constructor fills the controls and then registers listeners. Picking a
 * table-based operation enables a tables list, filtered to tables owned by the effective user and
 * rebuilt when that user changes. verifyFields checks the form and builds a fresh VerifyOptions
 * block, and performAction then passes that block to the database's verify call.
 */
package com.mimerio.director.pivot.dialogs;

import com.mimerio.VerifyOptions;
import com.mimerio.director.pivot.ContextMenuType;
import com.mimerio.director.pivot.DialogHelpInfo;
import com.mimerio.director.pivot.HelpTopic;
import com.mimerio.director.pivot.info.DatabaseInfo;
import com.mimerio.director.pivot.info.TableInfo;
import com.mimerio.director.pivot.info.UserInfo;
import com.mimerio.object.InstanceObject;
import com.mimerio.query.QueryConnection;
import com.mimerio.util.Intl;

import java.awt.Color;

import org.apache.pivot.beans.BXML;
import org.apache.pivot.collections.ArrayList;
import org.apache.pivot.collections.EnumList;
import org.apache.pivot.collections.List;
import org.apache.pivot.wtk.Checkbox;
import org.apache.pivot.wtk.Label;
import org.apache.pivot.wtk.ListButton;
import org.apache.pivot.wtk.ListButtonSelectionListener;
import org.apache.pivot.wtk.TextInput;

/**
 * Definition of the "verify database" dialog.
 */
public class VerifyDatabaseDialog extends UtilityDialogBase implements
		ListButtonSelectionListener {
	// Page indexes
	private static final int GENERAL_PAGE_INDEX = 0;
	/**
	 * These indexes follow the order of pages in the dialog; getHelpTopic maps each one to a
	 * topic.
	 */
	private static final int OPTIONS_PAGE_INDEX = 1;
	private static final int OUTPUT_PAGE_INDEX = 2;

	@Override
	protected HelpTopic getHelpTopic(DialogHelpInfo info) {
		switch (info.getPageIndex()) {
		case GENERAL_PAGE_INDEX:
			return HelpTopic.VERIFYING_DATABASES;
		case OPTIONS_PAGE_INDEX:
			return HelpTopic.VERIFYING_DATABASES;
		case OUTPUT_PAGE_INDEX:
			return HelpTopic.VERIFYING_DATABASES;
		}

		// Any index other than the three page constants is rejected with an exception.
		throw new IndexOutOfBoundsException();
	}

	// Args block data
	private VerifyOptions options;
	/**
	 * The database being verified; its ii field supplies the instance object, the users list and
	 * the tables.
	 */
	protected DatabaseInfo di = null;
	/**
	 * Cache of the tables owned by effectiveUser; null means it must be rebuilt before it is
	 * shown.
	 */
	private List<TableInfo> accessibleTablesList = null;

	// General
	@SuppressWarnings("serial")
	private enum Mode {
		/**
		 * Constant names must match VerifyOptions.Mode names, because valueOf throws
		 * IllegalArgumentException on a mismatch.
		 */
		REPORT, RUN, RUNSILENT;
		private String displayString;
		private VerifyOptions.Mode optionsMode;

		Mode() {
			// super.toString() returns the constant name here, because the overridden toString
			// returns displayString, which is not set yet.
			String modeString = super.toString();
			displayString = Intl.getString(String.format(
					"verifydbDialog.%1$s", modeString.toLowerCase()));
			optionsMode = VerifyOptions.Mode.valueOf(modeString);
		}

		@Override
		public String toString() {
			// An item's text comes from this localized string rather than from the constant name.
			return displayString;
		}

		public VerifyOptions.Mode getOptionsMode() {
			return this.optionsMode;
		}
	}

	@BXML
	public TextInput databaseName;
	@BXML
	public ListButton usersListButton;
	/**
	 * defaultUser is the user name of the instance object. effectiveUser starts equal to it and
	 * changes only when another entry is picked in usersListButton.
	 */
	private String defaultUser = null;
	private String effectiveUser = null;
	@BXML
	public ListButton mode;

	// Options
	@SuppressWarnings("serial")
	private enum Scope {
		DBNAME, DBA, INSTALLATION;
		private String displayString;
		private VerifyOptions.Scope optionsScope;

		Scope() {
			String scopeString = super.toString();
			displayString = Intl.getString(String.format(
					"verifydbDialog.%1$s", scopeString.toLowerCase()));
			optionsScope = VerifyOptions.Scope.valueOf(scopeString);
		}

		@Override
		public String toString() {
			return displayString;
		}

		public VerifyOptions.Scope getOptionsScope() {
			return this.optionsScope;
		}
	}

	@BXML
	public ListButton scope;

	@SuppressWarnings("serial")
	private enum Operation {
		/**
		 * Declaration order matters: selectedItemChanged enables the tables list by position, and
		 * indexes 4, 5 and 6 must stay DROP_TABLE, TABLE and XTABLE.
		 */
		ACCESSCHECK, PURGE, TEMP_PURGE, EXPIRED_PURGE, DROP_TABLE, TABLE, XTABLE, DBMS_CATALOGS, FORCE_CONSISTENT, REFRESH_LDBS;
		private String displayString;
		private VerifyOptions.Operation optionsOperation;

		Operation() {
			String operationString = super.toString();
			displayString = Intl.getString(String.format(
					"verifydbDialog.%1$s", operationString.toLowerCase()));
			optionsOperation = VerifyOptions.Operation.valueOf(operationString);
		}

		@Override
		public String toString() {
			return displayString;
		}

		public VerifyOptions.Operation getOptionsOperation() {
			return this.optionsOperation;
		}
	}

	@BXML
	public ListButton operation;
	@BXML
	public Label tableLabel;
	@BXML
	public ListButton tables;
	/**
	 * Taken from the databaseName styles and used to grey out tableLabel whenever the tables list
	 * is disabled.
	 */
	private Color disabledColor;

	// Output
	@BXML
	public Checkbox v;
	@BXML
	public Checkbox n;
	@BXML
	public TextInput lflogfilename;

	public VerifyDatabaseDialog(DatabaseInfo info) {
		super(info, "dialogs/verify_database", "%verifyDatabaseTitle", 640, 480);
		di = info;
		this.disabledColor = (Color) databaseName.getStyles()
				.get("disabledColor");

		// show the database name
		databaseName.setText(info.toString());

		// General
		initEffectiveUser();
		// EnumList lists the constants in declaration order, so index 0 is the first constant.
		mode.setListData(new EnumList<Mode>(Mode.class));

		// Options
		scope.setListData(new EnumList<Scope>(Scope.class));
		operation.setListData(new EnumList<Operation>(Operation.class));

		// The first entries are selected (REPORT, DBNAME, ACCESSCHECK) before the listeners are
		// added, so these selections do not go through selectedItemChanged.
		mode.setSelectedIndex(0);
		scope.setSelectedIndex(0);
		operation.setSelectedIndex(0);

		// ACCESSCHECK, the preselected operation, takes no table, so the table label starts greyed
		// out.
		tableLabel.getStyles().put("color", this.disabledColor);

		// Event handling
		mode.getListButtonSelectionListeners().add(this);
		operation.getListButtonSelectionListeners().add(this);

		// LAST...
		open();
	}

	private void initEffectiveUser() {
		defaultUser = di.ii.getInstanceObject().getUserName();
		effectiveUser = defaultUser;

		// Load this instance's users if not loaded yet...
		if (di.ii.usersList == null) {
			// Users are loaded on first use and then reused from the instance's usersList.
			di.ii.loadUsers(false);
		}

		// Fill the "effective user" list button using this database instance's
		// users list data...
		usersListButton.setListData(di.ii.usersList);

		// Preset the "effective user" selection
		for (UserInfo ui : di.ii.usersList) {
			// The match ignores case; if no user matches, nothing is preselected.
			if (ui.obj.name.equalsIgnoreCase(effectiveUser)) {
				usersListButton.setSelectedItem(ui);
				break;
			}
		}

		usersListButton.getListButtonSelectionListeners().add(
				new ListButtonSelectionListener.Adapter() {
					@Override
					public void selectedIndexChanged(ListButton listButton,
							int previousSelectedIndex) {
						// A new selection replaces effectiveUser and then drops the table cache,
						// since that cache was filtered for the previous user.
						VerifyDatabaseDialog.this.effectiveUser = (((UserInfo) listButton
								.getSelectedItem()).obj).name;
						VerifyDatabaseDialog.this.resetUserContext();
					}
				});
	}

	private void resetUserContext() {
		// The list is rebuilt at once only while the tables list is enabled; otherwise
		// ensureAccessibleTablesList rebuilds it when a table operation is chosen.
		accessibleTablesList = null;

		if (tables.isEnabled()) {
			ensureAccessibleTablesList();
			tables.setListData(accessibleTablesList);
		}
	}

	@Override
	protected boolean verifyFields() {
		InstanceObject instObj = di.ii.getInstanceObject();

		// Create new args block...
		options = new VerifyOptions();

		// General
		if (!effectiveUser.equalsIgnoreCase(defaultUser))
			options.effUser = instObj.delimitIdentifier(effectiveUser);
		options.mode = ((Mode) mode.getSelectedItem()).getOptionsMode();

		// Options
		options.scope = ((Scope) scope.getSelectedItem()).getOptionsScope();
		options.operation = ((Operation) operation.getSelectedItem())
				.getOptionsOperation();
		options.noLog = n.isSelected();

		// These three operations need a table: with no table selected the error is shown and false
		// is returned, leaving options unfinished.
		if (options.operation == VerifyOptions.Operation.TABLE
				|| options.operation == VerifyOptions.Operation.DROP_TABLE
				|| options.operation == VerifyOptions.Operation.XTABLE) {
			TableInfo tableInfo = (TableInfo) tables.getSelectedItem();
			if (tableInfo == null) {
				error("%verifydbDialog.noTable");
				return false;
			}
			// Only the single selected table is passed, as a delimited identifier.
			options.tablenames = new String[1];
			options.tablenames[0] = instObj
					.delimitIdentifier(tableInfo.getName());
		}

		// Output
		String logfile = lflogfilename.getText().trim();
		// A blank or whitespace-only log file name leaves options.logfile unset.
		if (!(logfile.isEmpty()))
			options.logfile = logfile;
		options.verbose = v.isSelected();

		// Reached only after every check has passed, so a rejected form leaves query connections
		// open.
		QueryConnection.disconnectAll();
		return true;
	}

	@Override
	protected ActionResult performAction() {
		// An exit result of 0 moves the dialog to REVIEW; any other value gives RETRY.
		if (showProcessOutput(di.obj.verify(options)) == 0)
			return ActionResult.REVIEW;
		return ActionResult.RETRY;
	}

	@Override
	public void selectedItemChanged(ListButton listButton,
			Object previousSelectedItem) {
		Object selectedItem = listButton.getSelectedItem();

		// Changes in the mode list also arrive here but are ignored; only the operation list
		// changes the table controls.
		if (listButton.equals(operation) && selectedItem != null) {
			// if operation == DROP_TABLE or TABLE or XTABLE
			// enable table list
			switch (listButton.getSelectedIndex()) {
			case 4: // DROP_TABLE
			case 5: // TABLE
			case 6: // XTABLE
				ensureAccessibleTablesList();
				tables.setListData(accessibleTablesList);
				tables.setEnabled(true);
				tableLabel.getStyles().put("color", Color.BLACK);
				break;
			default:
				// For any other operation, the table selection is cleared and both the list and
				// its label are disabled.
				tables.setSelectedIndex(-1);
				tables.setEnabled(false);
				tableLabel.getStyles().put("color", this.disabledColor);
				break;
			}
		}
	}

	/**
	 * Required by the listener interface; all handling is done in selectedItemChanged.
	 */
	@Override
	public void selectedIndexChanged(ListButton listButton,
			int previousSelectedIndex) {
	}

	/**
	 * Builds the list only when the cache is null. Tables are loaded on first use, then filtered
	 * by owner ignoring case, so with effectiveUser "Bob" a table owned by "bob" is included.
	 */
	private void ensureAccessibleTablesList() {
		if (accessibleTablesList == null) {
			if (di.tablesList == null) {
				di.loadTables(ContextMenuType.TABLES_FOLDER, false);
			}

			accessibleTablesList = new ArrayList<TableInfo>();
			for (TableInfo ti : di.tablesList) {
				if (ti.getOwner().equalsIgnoreCase(this.effectiveUser))
					accessibleTablesList.add(ti);
			}
		}
	}
}
