/*
 * Collects options for two database information runs, one described by InfoOptions and one by
 * VWInfoOptions3, and runs them through the UtilityDialogBase flow. The constructor reads the
 * instance's version and platform to decide which option panels, the user list and the per-table
 * option are shown, then opens the dialog. Checkbox changes arrive in stateChanged, which enables
 * or disables the dependent controls. SpecifyListener handles the checkpoint radios and the two
 * picker buttons, building the checkpoint and table lists on first use and caching them.
 * verifyFields turns the control states into option objects, and performAction runs whichever were
 * built and chooses review or retry from their exit values.
 */
package com.mimerio.director.pivot.dialogs;

import com.mimerio.IIapi;
import com.mimerio.InfoOptions;
import com.mimerio.VWInfoOptions3;
import com.mimerio.director.pivot.ContextMenuType;
import com.mimerio.director.pivot.DialogHelpInfo;
import com.mimerio.director.pivot.HelpTopic;
import com.mimerio.director.pivot.info.DatabaseInfo;
import com.mimerio.director.pivot.info.JournalCheckpointHistoryInfo;
import com.mimerio.director.pivot.info.TableInfo;
import com.mimerio.director.pivot.info.UserInfo;
import com.mimerio.object.InstanceObject;
import com.mimerio.object.JournalCheckpointHistoryObject;
import com.mimerio.query.QueryConnection;
import com.mimerio.util.Intl;

import org.apache.pivot.beans.BXML;
import org.apache.pivot.collections.ArrayList;
import org.apache.pivot.collections.List;
import org.apache.pivot.wtk.BoxPane;
import org.apache.pivot.wtk.Button;
import org.apache.pivot.wtk.ButtonPressListener;
import org.apache.pivot.wtk.ButtonStateListener;
import org.apache.pivot.wtk.Checkbox;
import org.apache.pivot.wtk.Dialog;
import org.apache.pivot.wtk.DialogCloseListener;
import org.apache.pivot.wtk.ListButton;
import org.apache.pivot.wtk.ListButtonSelectionListener;
import org.apache.pivot.wtk.PushButton;
import org.apache.pivot.wtk.RadioButton;
import org.apache.pivot.wtk.TextInput;

@SuppressWarnings({"rawtypes", "unchecked"})
public class InformationDatabaseDialog extends UtilityDialogBase
	implements ButtonPressListener, ButtonStateListener
{
	private static final int GENERAL_PAGE_INDEX = 0;
	private static final int OUTPUT_PAGE_INDEX = 1;

	protected DatabaseInfo di = null;
	private IIapi.VersionInfo versionInfo = null;
	private boolean isVW = false;
	private boolean isWindows = false;
	private boolean isVersion16 = false;
	private boolean isVersion20 = false;
	private ArrayList<JournalCheckpointHistoryInfo> checkpointHistoryInfos = null;
	JournalCheckpointHistoryPickerDialog journalCheckpointHistoryPickerDialog =
		null;
	// defaultUser is the instance's login user name and effectiveUser the one picked in
	// usersListButton; both stay null when initEffectiveUser is not called.
	private String defaultUser = null;
	private String effectiveUser = null;
	// Holds the table list and selection shared with the table picker; it is null until the picker
	// first opens with at least one table, and resetUserContext sets it back to null so the list
	// is rebuilt for a new user.
	private MasterDetailDialogState includedTable = null;
	private List<TableInfo> accessibleTablesList = null;
	// Becomes true only for VW instances whose version compares at or above 3.0.1.
	private boolean supportPerTablePdtUseOption = false;

	@BXML
	public TextInput databaseName;
	//
	// General Info page:
	//
	@BXML
	public BoxPane usersListButtonBox;
	@BXML
	public ListButton usersListButton;
	@BXML
	public BoxPane infodbBoxPane;
	@BXML
	public Checkbox infodb;
	@BXML
	public Checkbox c;
	@BXML
	public RadioButton lastCheckpoint;
	@BXML
	public RadioButton selectCheckpoint;
	@BXML
	public TextInput checkpointNumber;
	@BXML
	public PushButton selectCheckpointButton;
	@BXML
	public BoxPane vwinfoBoxPane;
	@BXML
	public Checkbox vwinfo;
	@BXML
	public RadioButton stats;
	@BXML
	public RadioButton config;
	@BXML
	public RadioButton tbu;
	@BXML
	public RadioButton cbu;
	@BXML
	public RadioButton opentrx;
	@BXML
	public RadioButton perTablePdtUse;
	@BXML
	public Checkbox table;
	@BXML
	public PushButton selectTableButton;

	// Built by verifyFields and read by performAction; each stays null when its checkbox is
	// unchecked, which makes performAction skip that run.
	private InfoOptions infoOptions;
	private VWInfoOptions3 vwinfoOptions;

	private class SpecifyListener
		implements ButtonPressListener
	{
		@Override
		public void buttonPressed(Button button)
		{
			// Choosing lastCheckpoint disables both ways of entering a specific checkpoint, and
			// choosing selectCheckpoint enables them again.
			if (button.equals(lastCheckpoint))
			{
				checkpointNumber.setEnabled(false);
				selectCheckpointButton.setEnabled(false);
			}
			else if (button.equals(selectCheckpoint))
			{
				checkpointNumber.setEnabled(true);
				selectCheckpointButton.setEnabled(true);
			}
			else if (button.equals(selectCheckpointButton))
			{
				// The history and its picker are built on first use; the picker stays null when
				// the history is empty, which leads to the noCheckpoints error below.
				ensureJournalCheckpointHistory();

				if (journalCheckpointHistoryPickerDialog != null)
				{
					DialogCloseListener listener = new DialogCloseListener()
					{
						@Override
						public void dialogClosed(Dialog dialog,
							boolean modal)
						{
							if (dialog.getResult())
							{
								// Only an OK close copies the picked row's sequence number into
								// checkpointNumber, where verifyFields later parses it.
								int n = journalCheckpointHistoryPickerDialog.getSelectedCheckpoint().getSequence();

								checkpointNumber.setText(
									Integer.toString(n));
							}
						}
					};

					DialogUtil.openChildDialog(
						journalCheckpointHistoryPickerDialog.dialogTemplate,
						getWindow(), listener);
				}
				else
				{
					error("%infodbDialog.noCheckpoints");
				}
			}
			else if (button.equals(selectTableButton))
			{
				if (includedTable == null)
				{
					// Tables are loaded only while di.tablesList is still null, so later presses
					// reuse the list already on di.
					if (di.tablesList == null)
					{
						//
						// Only tables are loaded here, not indexes.
						//
						di.loadTables(ContextMenuType.TABLES_FOLDER, false);
					}

					accessibleTablesList = new ArrayList();

					for (TableInfo ti : di.tablesList)
					{
						// Only tables whose owner equals effectiveUser, ignoring case, are
						// offered; with no match the error is shown, includedTable stays null and
						// the next press searches again.
						if (ti.getOwner().equalsIgnoreCase(effectiveUser))
						{
							accessibleTablesList.add(ti);
						}
					}

					if (accessibleTablesList.getLength() == 0)
					{
						error("%infodbDialog.noTables");
						return;
					}

					includedTable = new MasterDetailDialogState(
						accessibleTablesList);
				}

				// Besides a fresh state, this also covers a state emptied by clearAllSelections
				// when the table checkbox was unchecked and checked again.
				if (includedTable.getSelectedCount() == 0)
				{
					//
					// Initialize the table-selection dialog so that it
					// displays the first table in the list.
					//
					includedTable.getSelectedIndexes().add(0);
				}

				// The picker runs in select-one mode over the same includedTable object, so
				// verifyFields reads the pick through that shared state.
				MasterDetailDialogInfo info = new MasterDetailDialogInfo();

				info.dialogState = includedTable;
				info.isSelectOne = true;
				info.windowTitle = Intl.getString(
					"infodbDialog.selectTable");
				info.borderCaption = Intl.getString(
					"infodbDialog.availableTables");

				new MasterDetailDialog(info, getWindow());
			}
		}
	}

	public InformationDatabaseDialog(DatabaseInfo di)
	{
		super(di, "dialogs/information_database",
			"%infoDatabaseTitle", 640, 480);

		this.di = di;

		InstanceObject instObj = di.ii.getInstanceObject();

		this.versionInfo = instObj.getVersionInfo();
		this.isVW = instObj.isVW();
		this.isWindows = instObj.isWindows();
		// compareVersion returning 0 means an exact match, so isVersion16 and isVersion20 are each
		// true for that one version only.
		this.isVersion16 = this.versionInfo.compareVersion(1, 6) == 0;
		this.isVersion20 = this.versionInfo.compareVersion(2, 0) == 0;

		if (this.isVW)
		{
			this.supportPerTablePdtUseOption =
				this.versionInfo.compareVersion(3, 0, 1) >= 0;
		}

		this.databaseName.setText(di.toString());

		// One SpecifyListener serves both radios and both picker buttons, telling them apart by
		// the pressed button.
		SpecifyListener specifyListener = new SpecifyListener();

		this.lastCheckpoint.getButtonPressListeners().add(specifyListener);
		this.selectCheckpoint.getButtonPressListeners().add(specifyListener);
		this.selectCheckpointButton.getButtonPressListeners().add(
			specifyListener);
		this.selectTableButton.getButtonPressListeners().add(specifyListener);

		// State changes of these four checkboxes are handled by this dialog's stateChanged.
		this.c.getButtonStateListeners().add(this);
		this.infodb.getButtonStateListeners().add(this);
		this.vwinfo.getButtonStateListeners().add(this);
		this.table.getButtonStateListeners().add(this);

		// Example: VW 2.0 not on Windows enters the inner branch with isVersion20 true, while VW
		// 2.0 on Windows and any non-VW instance go to the else branch.
		if (this.isVW && ((!this.isVersion16 && !this.isVersion20)
			|| !this.isWindows))
		{
			if (this.isVersion16 || this.isVersion20)
			{
				//
				// Versions 1.6 and 2.0 offer no user choice and no
				// open transactions option.
				//
				this.usersListButtonBox.setVisible(false);
				this.opentrx.setVisible(false);
			}
			else
			{
				// Only this path sets up effectiveUser and the user list, which the table filter
				// and verifyFields rely on.
				initEffectiveUser();
			}
		}
		else
		{
			//
			// vwinfo is only offered for VW, and not for versions
			// 1.6 and 2.0 on Windows.
			//
			this.usersListButtonBox.setVisible(false);
			this.vwinfo.setSelected(false);
			this.infodbBoxPane.setVisible(false);
			this.vwinfoBoxPane.setVisible(false);
		}

		if (!this.supportPerTablePdtUseOption)
		{
			this.perTablePdtUse.setVisible(false);
		}

		open();
	}

	private void initEffectiveUser()
	{
		// The user list lives on di.ii and is loaded only while it is null; the entry whose name
		// matches the login user, ignoring case, is preselected, and if none matches nothing is
		// selected.
		this.defaultUser = di.ii.getInstanceObject().getUserName();
		this.effectiveUser = this.defaultUser;

		if (di.ii.usersList == null)
		{
			di.ii.loadUsers(false);
		}

		this.usersListButton.setListData(di.ii.usersList);

		for (UserInfo ui : di.ii.usersList)
		{
			if (ui.obj.name.equalsIgnoreCase(this.effectiveUser))
			{
				this.usersListButton.setSelectedItem(ui);
				break;
			}
		}

		this.usersListButton.getListButtonSelectionListeners().add(
			new ListButtonSelectionListener.Adapter()
			{
				@Override
				public void selectedIndexChanged(ListButton listButton,
					int previousSelectedIndex)
				{
					// The table list is filtered by owner against effectiveUser, so a new user
					// invalidates the cached table state and the table checkbox.
					effectiveUser =
						(((UserInfo)
						listButton.getSelectedItem()).obj).name;
					//
					// Reset the context.
					//
					resetUserContext();
				}
			}
		);
	}

	private void resetUserContext()
	{
		this.includedTable = null;
		this.table.setSelected(false);
		this.selectTableButton.setEnabled(false);
	}

	@Override
	protected HelpTopic getHelpTopic(DialogHelpInfo info)
	{
		return HelpTopic.DISPLAY_DATABASE_INFORMATION_DIALOG;
	}

	@Override
	protected boolean verifyFields()
	{
		// Both option objects are reset on each call, so an option unchecked since an earlier OK
		// is not run again.
		this.infoOptions = null;
		this.vwinfoOptions = null;

		if (this.infodb.isSelected())
		{
			this.infoOptions = new InfoOptions();

			if (this.c.isSelected())
			{
				if (this.lastCheckpoint.isSelected())
				{
					// The lastCheckpoint radio and a blank field both give checkpointNumber 0;
					// with c unchecked the InfoOptions default is left as it is.
					this.infoOptions.checkpointNumber = 0;
				}
				else
				{
					String ckpNumStr = this.checkpointNumber.getText().trim();

					if (ckpNumStr.length() > 0)
					{
						try
						{
							// Example: " 42 " is trimmed and parsed to 42, while "4x" shows badNum
							// and makes verifyFields return false.
							this.infoOptions.checkpointNumber = Integer.parseInt(
								ckpNumStr);
						}
						catch (NumberFormatException nfe)
						{
							error("%infodbDialog.badNum");
							return false;
						}
					}
					else
					{
						this.infoOptions.checkpointNumber = 0;
					}
				}
			}
		}

		if (this.vwinfo.isSelected())
		{
			this.vwinfoOptions = new VWInfoOptions3();
			//
			// Versions 1.6 and 2.0 launch iivwinfo.
			//
			if (this.isVersion16 || this.isVersion20)
			{
				this.vwinfoOptions.launchIIvwinfo = true;
			}

			// effUser is set only when the picked user differs from the login user, ignoring case,
			// and is passed through delimitIdentifier first; for 1.6 and 2.0 effectiveUser is not
			// read at all.
			if (!this.isVersion16
				&& !this.isVersion20
				&& !this.effectiveUser.equalsIgnoreCase(defaultUser))
			{
				this.vwinfoOptions.effUser = di.ii.getInstanceObject()
					.delimitIdentifier(this.effectiveUser);
			}

			this.vwinfoOptions.stats = this.stats.isSelected();
			this.vwinfoOptions.config = this.config.isSelected();
			this.vwinfoOptions.tableBlockUse = this.tbu.isSelected();
			this.vwinfoOptions.columnBlockUse = this.cbu.isSelected();
			this.vwinfoOptions.openTransactions = this.opentrx.isSelected();
			this.vwinfoOptions.perTablePdtUse =
				this.perTablePdtUse.isSelected();
			this.vwinfoOptions.verbose = false;

			// With the table checkbox checked but no table picked, tablename is left unset.
			if (this.table.isSelected())
			{
				int tableCount = (this.includedTable == null) ? 0 :
					this.includedTable.getSelectedCount();

				if (tableCount > 0)
				{
					// Each selected index overwrites tablename, so with several selections the
					// last one decides; the picker is opened in select-one mode.
					for (Integer ix :
						this.includedTable.getSelectedIndexes())
					{
						if (this.isVersion20)
						{
							//
							// Version 2.0 takes owner and table name
							// joined with an 'S'.
							//
							String owner = this.accessibleTablesList.get(ix).getOwner();
							String name = this.accessibleTablesList.get(ix).getName();

							// Example: owner "sales" and name "orders" give "salesSorders".
							this.vwinfoOptions.tablename =
								String.format("%1$sS%2$s",
								owner, name);
						}
						else
						{
							this.vwinfoOptions.tablename =
								this.accessibleTablesList.get(ix).getName();
						}
					}
				}
			}
		}

		QueryConnection.disconnectAll();
        return true;
	}

	@Override
	protected GenericDialog.ActionResult performAction()
	{
		InstanceObject instObj = di.ii.getInstanceObject();
		// A skipped run keeps exit value 0, so RETRY is returned only when a run that actually
		// executed exits nonzero; the second run is also skipped once the task has been aborted.
		int infoExitValue = 0;
		int vwinfoExitValue = 0;

		if (this.infoOptions != null)
		{
			infoExitValue = showProcessOutput(
				instObj.infoDatabase(di.obj.getName(), this.infoOptions));
		}

		if (this.vwinfoOptions != null && !taskInProgress.isAborted())
		{
			vwinfoExitValue = showProcessOutput(
				instObj.vwInfo(di.obj.getName(), this.vwinfoOptions));
		}

		if (infoExitValue == 0 && vwinfoExitValue == 0)
		{
			return GenericDialog.ActionResult.REVIEW;
		}
		else
		{
			return GenericDialog.ActionResult.RETRY;
		}
	}

	@Override
	public void stateChanged(Button button, Button.State previousState)
	{
		// enabled is true when the box leaves UNSELECTED, that is, when it is being checked; any
		// other transition disables the dependent controls.
		boolean enabled = (previousState == Button.State.UNSELECTED);

		if (button.equals(this.c))
		{
			if (enabled)
			{
				this.lastCheckpoint.setEnabled(true);
				this.selectCheckpoint.setEnabled(true);
				// Checking c also selects lastCheckpoint, so checkpointNumber and its button stay
				// disabled until selectCheckpoint is chosen.
				this.lastCheckpoint.setSelected(true);
			}
			else
			{
				this.lastCheckpoint.setEnabled(false);
				this.selectCheckpoint.setEnabled(false);
				this.checkpointNumber.setEnabled(false);
				this.selectCheckpointButton.setEnabled(false);
			}
		}
		else if (button.equals(this.table))
		{
			if (enabled)
			{
				this.selectTableButton.setEnabled(true);
			}
			else
			{
				this.selectTableButton.setEnabled(false);

				if (this.includedTable != null)
				{
					// Unchecking table drops the picked tables but keeps the cached list, so
					// checking it again reopens the picker on the first table.
					this.includedTable.clearAllSelections();
				}
			}
		}
		else if (button.equals(this.infodb))
		{
			if (enabled)
			{
				this.c.setEnabled(true);

				// Re-enabling restores nested controls only as far as the states of c and
				// selectCheckpoint allow, matching what those controls' own handlers would have
				// set.
				if (this.c.isSelected())
				{
					this.lastCheckpoint.setEnabled(true);
					this.selectCheckpoint.setEnabled(true);

					if (this.selectCheckpoint.isSelected())
					{
						this.checkpointNumber.setEnabled(true);
						this.selectCheckpointButton.setEnabled(true);
					}
				}
			}
			else
			{
				this.c.setEnabled(false);
				this.lastCheckpoint.setEnabled(false);
				this.selectCheckpoint.setEnabled(false);
				this.checkpointNumber.setEnabled(false);
				this.selectCheckpointButton.setEnabled(false);
			}
		}
		else if (button.equals(this.vwinfo))
		{
			if (enabled)
			{
				this.stats.setEnabled(true);
				this.config.setEnabled(true);
				this.tbu.setEnabled(true);
				this.cbu.setEnabled(true);
				this.opentrx.setEnabled(true);
				this.perTablePdtUse.setEnabled(true);
				this.table.setEnabled(true);

				if (this.table.isSelected())
				{
					this.selectTableButton.setEnabled(true);
				}
			}
			else
			{
				this.stats.setEnabled(false);
				this.config.setEnabled(false);
				this.tbu.setEnabled(false);
				this.cbu.setEnabled(false);
				this.opentrx.setEnabled(false);
				this.perTablePdtUse.setEnabled(false);
				this.table.setEnabled(false);
				this.selectTableButton.setEnabled(false);
			}
		}
	}

	private void ensureJournalCheckpointHistory()
	{
		// Built once only; an empty history leaves the picker null and is not read again, since
		// the list is no longer null.
		if (this.checkpointHistoryInfos == null)
		{
			this.checkpointHistoryInfos =
				new ArrayList<JournalCheckpointHistoryInfo>();

			for (JournalCheckpointHistoryObject obj :
				di.obj.getDatabaseInfo().journalCheckpointHistory)
			{
				this.checkpointHistoryInfos.add(new JournalCheckpointHistoryInfo(
					obj));
			}

			if (this.checkpointHistoryInfos.getLength() > 0)
			{
				this.journalCheckpointHistoryPickerDialog =
					new JournalCheckpointHistoryPickerDialog(
					this.checkpointHistoryInfos);
			}
		}
	}

	@Override
	protected boolean isStartEndLoggingEnabled()
	{
		// don't allow START/END LOGGING of Information Database operation
		return false;
	}
}
