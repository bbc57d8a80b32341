package com.mimerio.director.pivot.dialogs;

import com.mimerio.UsermodOptions;
import com.mimerio.director.pivot.ContextMenuType;
import com.mimerio.director.pivot.DialogHelpInfo;
import com.mimerio.director.pivot.HelpTopic;
import com.mimerio.director.pivot.info.DatabaseInfo;
import com.mimerio.director.pivot.info.TableInfo;
import com.mimerio.director.pivot.info.UserInfo;
import com.mimerio.object.InstanceObject;
import com.mimerio.query.QueryConnection;
import com.mimerio.util.Intl;

import java.util.Iterator;

import org.apache.pivot.beans.BXML;
import org.apache.pivot.collections.ArrayList;
import org.apache.pivot.collections.List;
import org.apache.pivot.wtk.Button;
import org.apache.pivot.wtk.ButtonPressListener;
import org.apache.pivot.wtk.ButtonStateListener;
import org.apache.pivot.wtk.Checkbox;
import org.apache.pivot.wtk.ListButton;
import org.apache.pivot.wtk.ListButtonSelectionListener;
import org.apache.pivot.wtk.PushButton;
import org.apache.pivot.wtk.RadioButton;
import org.apache.pivot.wtk.TextInput;

/**
 * User tables modification class.
 * <p>This is the modify user tables {@link UtilityDialogBase} class, which is a
 * subclass of GenericDialog modelessly implemented as an event handler.</p>
 */
public class ModifyUserTablesDialog
	extends UtilityDialogBase
	implements ButtonPressListener, ButtonStateListener {
	/**
	 * Dialog-specific help links.
	 */
	@Override
	protected HelpTopic getHelpTopic(DialogHelpInfo helpInfo) {
		// All three pages share one help topic; any other page index throws
		// IndexOutOfBoundsException.
		switch (helpInfo.getPageIndex()) {
		case GENERAL_PAGE_INDEX: return HelpTopic.MODIFY_USER_TABLES;
		case OPTIONS_PAGE_INDEX: return HelpTopic.MODIFY_USER_TABLES;
		case OUTPUT_PAGE_INDEX: return HelpTopic.MODIFY_USER_TABLES;
		default: throw new IndexOutOfBoundsException();
		}
	}

	// General property interface.

	/**
	 * The database information object.
	 */
	protected DatabaseInfo di = null;

	@BXML public TextInput databaseName; // Database name input.
	@BXML public ListButton usersListButton; // Users list button.
	@BXML public RadioButton allTables; // All tables item.
	@BXML public RadioButton selectTables; // Select tables item.
	@BXML public PushButton selectTablesButton; // Select tables dialog.
	// Options parameters below.
	@BXML public RadioButton plusW; // +W option.
	@BXML public RadioButton minusW; // -W option.
	@BXML public Checkbox online; // ONLINE option.
	@BXML public Checkbox noint; // NOINT option.
	@BXML public Checkbox repmod; // REPMOD option.

	/**
	 * The default user name of the connection, and the effective user name,
	 * which may be chosen in the users list button.
	 */
	private String defaultUser = null;
	/**
	 * Starts equal to defaultUser and follows the users list button selection.
	 */
	private String effectiveUser = null;

	/**
	 * The user-specified tables restriction objects.
	 */
	private MasterDetailDialogState includedTables = null;

	/**
	 * The list of the effective user's tables available to include.
	 */
	private List<TableInfo> accessibleTablesList = null;

	// Parsed option parameters.

	/**
	 * All options that are specified.
	 */
	private UsermodOptions options;

	// Page numbers.

	/**
	 * The dialog page zero-based index of "General" page.
	 */
	private static final int GENERAL_PAGE_INDEX = 0;

	/**
	 * The dialog page zero-based index of "Options" page.
	 */
	private static final int OPTIONS_PAGE_INDEX = 1;

	/**
	 * The dialog page zero-based index of "Output" page.
	 */
	private static final int OUTPUT_PAGE_INDEX = 2;

	// Action listener interface for SPECIFY TABLES box.

	/**
	 * The listener for button press interface.
	 */
	private class SpecifyListener implements ButtonPressListener {
		/**
		 * The button press event method.
		 */
		public void buttonPressed(Button button) {

			if (button.equals(allTables)) { // Disable select tables button
				selectTablesButton.setEnabled(false);
				// Clear any previous list selection.
				if (includedTables != null)
					includedTables.clearAllSelections();
			}
			else if (button.equals(selectTables))
				// Enable select tables button.
				selectTablesButton.setEnabled(true);
			else if (button.equals(selectTablesButton)) { // Pop rest window.
				// includedTables is null on the first press and after each user change, so the
				// list is rebuilt for the current effective user.
				if (includedTables == null) { // Recreate state.
					if (di.tablesList == null)
						di.loadTables(ContextMenuType.TABLES_FOLDER, false);
					accessibleTablesList = new ArrayList<TableInfo>();
					Iterator<TableInfo> iterator =
						di.tablesList.iterator();
					while (iterator.hasNext()) {
						TableInfo ti = iterator.next();
						// Only tables whose owner matches the effective user, case ignored, are
						// offered.
						if (ti.getOwner().equalsIgnoreCase(effectiveUser))
							accessibleTablesList.add(ti);
					}
					// Selected indexes here are positions in accessibleTablesList, which
					// verifyFields reads back.
					includedTables =
						new MasterDetailDialogState(accessibleTablesList);
				}
				// Display user tables dialog.
				MasterDetailDialogInfo info = new MasterDetailDialogInfo();
				info.dialogState = includedTables;
				info.windowTitle = Intl.getString("usermodDialog.selectTables");
				info.borderCaption =
					Intl.getString("usermodDialog.tablesToInclude");
				new MasterDetailDialog(info, getWindow());
			}
		}
	}

	// Constructors and initializers.

	/**
	 * Constructs the concrete MODIFY USER TABLES dialog and displays
	 * it.
	 * @param  di  The database information object.
	 */
	public ModifyUserTablesDialog(DatabaseInfo di) {
		super(di, "dialogs/modify_user_tables",
			"%modifyUserTablesTitle", 640, 480);
		this.di = di;
		databaseName.setText(this.di.toString());
		initEffectiveUser();

		SpecifyListener specifyListener = new SpecifyListener();
		allTables.getButtonPressListeners().add(specifyListener);
		selectTables.getButtonPressListeners().add(specifyListener);
		selectTablesButton.getButtonPressListeners().add(specifyListener);

		// +W and -W stay disabled until REPMOD is ticked; stateChanged switches them.
		plusW.setEnabled(false);
		minusW.setEnabled(false);

		// The dialog itself listens for REPMOD state changes.
		repmod.getButtonStateListeners().add(this);

		// Launch dialog.
		open();
	}

	/**
	 * Initializes the effective user to the connection's user name, populates
	 * the users list button and preselects that user's entry in it.
	 */
	private void initEffectiveUser() {
		defaultUser = di.ii.getInstanceObject().getUserName();
		effectiveUser = defaultUser;

		// Users are loaded only if the instance has no list yet.
		if (di.ii.usersList == null)
			di.ii.loadUsers(false);
		usersListButton.setListData(di.ii.usersList);
		// The first case-insensitive name match is preselected; with no match, nothing is
		// preselected.
		for (UserInfo ui : di.ii.usersList) {
			if (ui.obj.name.equalsIgnoreCase(effectiveUser)) {
				usersListButton.setSelectedItem(ui);
				break;
			}
		}
		// Create listener for listbutton selection.
		usersListButton.getListButtonSelectionListeners().add(
			new ListButtonSelectionListener.Adapter() {
				public void selectedIndexChanged(ListButton rowListButton,
					int previousSelectedIndex) {

					effectiveUser = (((UserInfo)rowListButton
						.getSelectedItem()).obj).name;
					// Any earlier table selection belonged to the previous owner, so it is
					// discarded.
					resetUserContext();
				}
		});
	}

	/**
	 * Discards the user-specified tables restrictions, selects all tables and
	 * disables the select tables button. Called when the effective user
	 * changes.
	 */
	private void resetUserContext() {
		// Nulling forces SpecifyListener to rebuild the table list for the new owner.
		includedTables = null; // Cleanup.

		// Reset specify buttons.
		allTables.setSelected(true);
		selectTablesButton.setEnabled(false);
	}

	/**
	 * Verifies the dialog fields when the OK button is activated.
	 * @return  {@code true} if verification is successful, else
	 *          {@code false}.
	 */
	@Override
	protected boolean verifyFields() {
		// effUser is set only when the chosen user differs from the connection's user, case
		// ignored.
		options = new UsermodOptions();

		// Identify the effective user.
		if (!effectiveUser.equalsIgnoreCase(defaultUser))
			options.effUser = di.ii.getInstanceObject()
				.delimitIdentifier(effectiveUser);

		options.online = online.isSelected();
		options.noint = noint.isSelected();
		options.repmod = repmod.isSelected();
		// Once REPMOD has been unticked, stateChanged has selected -W, so this is false then.
		options.repmodWait = plusW.isSelected();
		int tableCount =
			(includedTables == null) ? 0 : includedTables.getSelectedCount();
		// Zero selected tables leaves options.tables unset.
		if (tableCount > 0) {
			InstanceObject instObj = di.obj.instance;
			options.tables = new String[tableCount];

			int i = 0;
			for (Integer ix : includedTables.getSelectedIndexes()) {
				options.tables[i] = instObj.delimitIdentifier(
					accessibleTablesList.get(ix).getName());
				i++;
			}
		}

		// Release any connections that may linger.
		QueryConnection.disconnectAll();
		return true;
	}

	/**
	 * Performs the USERMOD operation.
	 * @return  {@link GenericDialog.ActionResult#REVIEW} if success, or
	 *          {@link GenericDialog.ActionResult#RETRY} if failure.
	 */
	@Override
	protected GenericDialog.ActionResult performAction() {
		// A zero exit status goes to REVIEW; any other status returns RETRY.
		if (showProcessOutput(di.obj.usermod(options)) == 0)
			return GenericDialog.ActionResult.REVIEW;
		else
			return GenericDialog.ActionResult.RETRY;
	}

	// Button state listener interface.

	/**
	 * The method to detect REPMOD events and selectively unlocks WAITTIME
	 * options.
	 * @param  button             The button that changed state.
	 * @param  previousSelection  The previous state of the button.
	 */
	public void stateChanged(Button button, Button.State previousSelection) {
		// Return true if unselected (without checking for mixed).
		boolean enabled = (previousSelection == Button.State.UNSELECTED);

		// A previous state of UNSELECTED means REPMOD was just ticked; otherwise the wait options
		// are locked and reset to -W.
		if (button.equals(repmod)) {
			if (enabled) {
				plusW.setEnabled(true);
				minusW.setEnabled(true);
			}
			else {
				plusW.setEnabled(false);
				minusW.setEnabled(false);
				minusW.setSelected(true);
			}
		}
	}
}
