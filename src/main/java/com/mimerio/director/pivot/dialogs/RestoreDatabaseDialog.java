/*
 * Builds the options for a database restore from a form and runs the restore through the database
 * object, showing the process output. The constructor calls init, which wires one shared listener
 * to the table and checkpoint controls and loads the journal checkpoint history. SpecifyListener
 * keeps the enabled and selected states of related controls consistent as the user clicks.
 * verifyFields turns the controls into a fresh RestoreOptions and closes all query connections.
 * performAction passes the options built by the latest verifyFields call to di.obj.restore.
 */
package com.mimerio.director.pivot.dialogs;

import com.mimerio.RestoreOptions;
import com.mimerio.director.pivot.ContextMenuType;
import com.mimerio.director.pivot.DialogHelpInfo;
import com.mimerio.director.pivot.HelpTopic;
import com.mimerio.director.pivot.info.DatabaseInfo;
import com.mimerio.director.pivot.info.JournalCheckpointHistoryInfo;
import com.mimerio.director.pivot.info.TableInfo;
import com.mimerio.object.InfoDbObject;
import com.mimerio.object.JournalCheckpointHistoryObject;
import com.mimerio.query.QueryConnection;
import com.mimerio.util.Intl;

import org.apache.pivot.beans.BXML;
import org.apache.pivot.collections.ArrayList;
import org.apache.pivot.collections.List;
import org.apache.pivot.wtk.Button;
import org.apache.pivot.wtk.ButtonPressListener;
import org.apache.pivot.wtk.Checkbox;
import org.apache.pivot.wtk.PushButton;
import org.apache.pivot.wtk.RadioButton;
import org.apache.pivot.wtk.Spinner;
import org.apache.pivot.wtk.TextInput;

/**
 * A dialog that is also declared a ButtonPressListener, though its button handling is done by the
 * inner SpecifyListener that init attaches.
 */
public class RestoreDatabaseDialog extends UtilityDialogBase implements ButtonPressListener {
	/**
	 * The database being restored.
	 */
	protected DatabaseInfo di = null;

	/**
	 * Database name.
	 */
	@BXML
	public TextInput databaseName;

	/**
	 * Select all the tables.
	 */
	@BXML
	public RadioButton allTables;

	/**
	 * Selects the tables.
	 */
	@BXML
	public RadioButton selectTables;

	/**
	 * Press here to select tables.
	 */
	@BXML
	public PushButton selectTablesButton;

	/**
	 * Option +c
	 */
	@BXML
	public RadioButton plusC;

	/**
	 * Option -c
	 */
	@BXML
	public RadioButton minusC;

	/**
	 * Use the current checkpoint.
	 */
	@BXML
	public RadioButton currentCheckpoint;

	/**
	 * Select the checkpoint
	 */
	@BXML
	public RadioButton selectCheckpoint;

	/**
	 * Press here to select checkpoint.
	 */
	@BXML
	public PushButton selectCheckpointButton;

	/**
	 * Re-enable journaling
	 */
	@BXML
	public RadioButton enableJournaling;

	/**
	 * Disable journaling
	 */
	@BXML
	public RadioButton disableJournaling;

	/**
	 * Option +w
	 */
	@BXML
	public RadioButton plusW;

	/**
	 * Option -w
	 */
	@BXML
	public RadioButton minusW;

	/**
	 * Option -v ("verbose")
	 */
	@BXML
	public Checkbox v;

	/**
	 * Option -l
	 */
	@BXML
	public Checkbox l;

	/**
	 * Option -incremental
	 */
	@BXML
	public Checkbox incremental;

	/**
	 * Option -norollback
	 */
	@BXML
	public Checkbox norollback;

	/**
	 * Option -nosecondary_index
	 */
	@BXML
	public Checkbox nosecondary_index;

	/**
	 * Option -f ("force journaling")
	 */
	@BXML
	public Checkbox f;

	/**
	 * Option -statistics
	 */
	@BXML
	public Checkbox statistics;

	/**
	 * Option -ignore
	 */
	@BXML
	public Checkbox ignore;

	/**
	 * Option -on_error_continue
	 */
	@BXML
	public Checkbox on_error_continue;

	/**
	 * Option -on_error_prompt
	 */
	@BXML
	public Checkbox on_error_prompt;

	/**
	 * Option -relocate
	 */
	@BXML
	public Checkbox relocate;

	/**
	 * Option -mn
	 */
	@BXML
	public Spinner mn;

	/**
	 * Option -k2
	 */
	@BXML
	public Spinner k2;

	/**
	 * Option -k4
	 */
	@BXML
	public Spinner k4;

	/**
	 * Option -k8
	 */
	@BXML
	public Spinner k8;

	/**
	 * Option -k16
	 */
	@BXML
	public Spinner k16;

	/**
	 * Option -k32
	 */
	@BXML
	public Spinner k32;

	/**
	 * Option -k64
	 */
	@BXML
	public Spinner k64;

	/**
	 * Created on the first press of the select-tables button; while it is null, verifyFields
	 * counts zero selected tables and sends no table names.
	 */
	private MasterDetailDialogState includedTables = null;

	/**
	 * Built together with includedTables, and in the same order, because the selected indexes kept
	 * there are looked up in this list to get table names.
	 */
	private List<TableInfo> accessibleTablesList = null;

	/**
	 * Replaced by a new object on every verifyFields call, so no setting carries over from an
	 * earlier attempt.
	 */
	private RestoreOptions options;

	/**
	 * Page indexes handled by getHelpTopic; all three pages map to the same help topic.
	 */
	private static final int GENERAL_PAGE_INDEX = 0;
	private static final int OPTIONS_PAGE_INDEX = 1;
	private static final int OUTPUT_PAGE_INDEX = 2;

	/**
	 * Filled by init from the database's journal checkpoint history; stays empty for a distributed
	 * database or when no database info is returned.
	 */
	private ArrayList<JournalCheckpointHistoryInfo> checkpointHistoryInfos;

	/**
	 * Only created when checkpoint history exists, so it is null otherwise and the picker button
	 * press checks for that.
	 */
	JournalCheckpointHistoryPickerDialog journalCheckpointHistoryPickerDialog;

	/**
	 * init uses the bound controls and runs before open, so the window appears with its enabled
	 * states already set.
	 */
	public RestoreDatabaseDialog(DatabaseInfo di) {
		super(di, "dialogs/restore_database", "%restoreDatabaseTitle", 640, 480);
		this.di = di;

		init(di);

		open();
	}

	/**
	 * Handle presses of the dialog's buttons.
	 */
	private class SpecifyListener implements ButtonPressListener {
		/**
		 * One listener serves eight controls and tells them apart by comparing the pressed button
		 * with each field in turn.
		 */
		public void buttonPressed(Button button) {
			// Choosing all tables also drops any earlier table picks and unchecks the per-table
			// options. verifyFields then sends no table list and false for those two options.
			if (button.equals(allTables)) {
				selectTablesButton.setEnabled(false);
				if (includedTables != null)
					includedTables.clearAllSelections();
				nosecondary_index.setEnabled(false);
				on_error_continue.setEnabled(false);
				nosecondary_index.setSelected(false);
				on_error_continue.setSelected(false);
			} else if (button.equals(selectTables)) {
				selectTablesButton.setEnabled(true);
				nosecondary_index.setEnabled(true);
				on_error_continue.setEnabled(true);
			} else if (button.equals(plusC)) {
				currentCheckpoint.setEnabled(true);
				currentCheckpoint.setSelected(true);
				selectCheckpoint.setEnabled(true);
				selectCheckpointButton.setEnabled(false);
			} else if (button.equals(minusC)) {
				currentCheckpoint.setEnabled(false);
				currentCheckpoint.setSelected(false);
				selectCheckpoint.setEnabled(false);
				selectCheckpoint.setSelected(false);
				selectCheckpointButton.setEnabled(false);
			} else if (button.equals(currentCheckpoint)) {
				selectCheckpointButton.setEnabled(false);
			} else if (button.equals(selectCheckpoint)) {
				selectCheckpointButton.setEnabled(true);
			} else if (button.equals(selectCheckpointButton)) {
				// The same picker dialog is reopened each time, so an earlier choice remains its
				// selected checkpoint.
				if (journalCheckpointHistoryPickerDialog != null) {
					DialogUtil.openChildDialog(journalCheckpointHistoryPickerDialog.dialogTemplate, getWindow(), null);
				}
			} else if (button.equals(selectTablesButton)) {
				// The table list is built once and loaded from the database only if it has not
				// been loaded yet. Later presses reuse the same state, so earlier picks show up
				// again.
				if (includedTables == null) {
					if (di.tablesList == null) {
						di.loadTables(ContextMenuType.TABLES_FOLDER, false);
					}
					// A private copy, so the indexes kept by includedTables stay tied to these
					// entries even if di.tablesList is replaced later.
					accessibleTablesList = new ArrayList();
					for (TableInfo ti : di.tablesList) {
						/*
						 * Add this table info to our private list.
						 */
						accessibleTablesList.add(ti);
					}
					includedTables = new MasterDetailDialogState(accessibleTablesList);
				}
				// A new window is made on each press, but it shares includedTables, which holds
				// the selections.
				MasterDetailDialogInfo info = new MasterDetailDialogInfo();
				info.dialogState = includedTables;
				info.windowTitle = Intl.getString("rollforwarddbDialog.selectTables");
				info.borderCaption = Intl.getString("rollforwarddbDialog.tablesToInclude");
				new MasterDetailDialog(info, getWindow());
			}
		}
	}

	private void init(DatabaseInfo di) {
		databaseName.setText(di.toString());

		SpecifyListener specifyListener = new SpecifyListener();

		allTables.getButtonPressListeners().add(specifyListener);
		selectTables.getButtonPressListeners().add(specifyListener);
		selectTablesButton.getButtonPressListeners().add(specifyListener);
		plusC.getButtonPressListeners().add(specifyListener);
		minusC.getButtonPressListeners().add(specifyListener);
		currentCheckpoint.getButtonPressListeners().add(specifyListener);
		selectCheckpoint.getButtonPressListeners().add(specifyListener);
		selectCheckpointButton.getButtonPressListeners().add(specifyListener);

		// With no checkpoint history, the else branch below turns off every checkpoint control and
		// forces -c.
		checkpointHistoryInfos = new ArrayList<JournalCheckpointHistoryInfo>();
		if (!di.obj.isDistributed()) {
			InfoDbObject info = di.obj.getDatabaseInfo();
			if (info != null) {
				for (JournalCheckpointHistoryObject obj : di.obj.getDatabaseInfo().journalCheckpointHistory) {
					checkpointHistoryInfos.add(new JournalCheckpointHistoryInfo(obj));
				}
			}
		}

		if (checkpointHistoryInfos.getLength() > 0) {
			journalCheckpointHistoryPickerDialog = new JournalCheckpointHistoryPickerDialog(checkpointHistoryInfos);
		} else {
			currentCheckpoint.setEnabled(false);
			currentCheckpoint.setSelected(false);
			selectCheckpoint.setEnabled(false);
			selectCheckpoint.setSelected(false);
			selectCheckpointButton.setEnabled(false);
			plusC.setEnabled(false);
			minusC.setSelected(true);
		}
	}

	@Override
	protected HelpTopic getHelpTopic(DialogHelpInfo info) {
		// Every known page gives the same topic; any other index throws IndexOutOfBoundsException.
		switch (info.getPageIndex()) {
		default:
			throw new IndexOutOfBoundsException();
		case GENERAL_PAGE_INDEX:
			return HelpTopic.RESTORE_DATABASE_DIALOG;
		case OPTIONS_PAGE_INDEX:
			return HelpTopic.RESTORE_DATABASE_DIALOG;
		case OUTPUT_PAGE_INDEX:
			return HelpTopic.RESTORE_DATABASE_DIALOG;
		}
	}

	@Override
	protected boolean verifyFields() {
		options = new RestoreOptions();

		options.useCheckpoint = plusC.isSelected();
		options.useJournal = enableJournaling.isSelected();

		options.verbose = v.isSelected();
		options.wait = plusW.isSelected();
		options.incremental = incremental.isSelected();
		options.noRollback = norollback.isSelected();
		options.noSecondaryIndex = nosecondary_index.isSelected();
		options.forceJournaling = f.isSelected();
		options.printStatistics = statistics.isSelected();
		options.ignoreErrors = ignore.isSelected();
		options.continueOnError = on_error_continue.isSelected();

		// The checkpoint number is set only when "select checkpoint" is chosen, and it comes from
		// the picker's current selection.
		if (selectCheckpoint.isSelected())
			options.checkpointNumber = journalCheckpointHistoryPickerDialog.getSelectedCheckpoint().getSequence();

		// Values of 1 or less leave locationsAtOnce unset; for example, 4 sets it to 4 and 1 sets
		// nothing.
		int locationsAtOnce = (Integer) mn.getSelectedItem();
		if (locationsAtOnce > 1)
			options.locationsAtOnce = locationsAtOnce;

		// Selected indexes are mapped to names through accessibleTablesList. For example, indexes
		// 0 and 3 give a two-element array holding the names of the first and fourth tables.
		int tableCount = (includedTables == null) ? 0 : includedTables.getSelectedCount();
		if (tableCount > 0) {
			options.tableNames = new String[tableCount];
			int i = 0;
			for (Integer index : includedTables.getSelectedIndexes()) {
				options.tableNames[i++] = accessibleTablesList.get(index).toString();
			}
		}

		// A spinner value of 256 leaves the cache size unset; any other value is copied. For
		// example, k2 at 512 sets dmfCacheSize to 512, while 256 sets nothing. The five checks
		// below follow the same rule.
		int dmfCacheSize = (Integer) k2.getSelectedItem();
		if (dmfCacheSize != 256)
			options.dmfCacheSize = dmfCacheSize;

		int dmfCacheSize4k = (Integer) k4.getSelectedItem();
		if (dmfCacheSize4k != 256)
			options.dmfCacheSize4k = dmfCacheSize4k;

		int dmfCacheSize8k = (Integer) k8.getSelectedItem();
		if (dmfCacheSize8k != 256)
			options.dmfCacheSize8k = dmfCacheSize8k;

		int dmfCacheSize16k = (Integer) k16.getSelectedItem();
		if (dmfCacheSize16k != 256)
			options.dmfCacheSize16k = dmfCacheSize16k;

		int dmfCacheSize32k = (Integer) k32.getSelectedItem();
		if (dmfCacheSize32k != 256)
			options.dmfCacheSize32k = dmfCacheSize32k;

		int dmfCacheSize64k = (Integer) k64.getSelectedItem();
		if (dmfCacheSize64k != 256)
			options.dmfCacheSize64k = dmfCacheSize64k;

		// Every query connection is closed here, and since this is the only return, it happens on
		// every call.
		QueryConnection.disconnectAll();

		return true;
	}

	@Override
	protected ActionResult performAction() {
		// An exit value of 0 from the shown process output gives REVIEW; any other value gives
		// RETRY.
		if (showProcessOutput(di.obj.restore(options)) == 0)
			return ActionResult.REVIEW;

		return ActionResult.RETRY;
	}

	@Override
	protected boolean needsNonblockingReads() {
		return true;
	}
}
