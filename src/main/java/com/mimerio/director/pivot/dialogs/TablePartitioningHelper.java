/*
 * Drives the table-partitioning controls shared by the new-table document and the data loader
 * wizard. It does this through a TablePartitioningUI that gathers the same set of widgets from
 * whichever host built them. configure() wires the listeners once, and only when the instance
 * supports partitioning. Checkbox toggles, spec dialog closes, column picks and removals then all
 * end in updateTablePartitioningUI, which refreshes the warning, the partition-column text and the
 * host's modified or mapping state. The spec list is held in partitionSpecificationListData and
 * pushed into the list view after each change, while the dialog fields are read back by the shared
 * close listeners.
 */
package com.mimerio.director.pivot.dialogs;

import com.mimerio.director.pivot.AppUtil;
import com.mimerio.director.pivot.dialogs.dataloader.DataLoaderWizard;
import com.mimerio.director.pivot.dialogs.dataloader.DataLoaderWizardConfig;
import com.mimerio.director.pivot.documents.NewTableDocument;
import com.mimerio.director.pivot.info.DatabaseInfo;
import com.mimerio.object.DatabaseObject;
import com.mimerio.object.InstanceObject;
import com.mimerio.object.PartitionSpecObject;
import com.mimerio.object.PartitioningRule;
import com.mimerio.util.CharUtil;
import com.mimerio.util.Intl;

import org.apache.pivot.collections.ArrayList;
import org.apache.pivot.collections.EnumList;
import org.apache.pivot.collections.List;
import org.apache.pivot.collections.Sequence;
import org.apache.pivot.wtk.Action;
import org.apache.pivot.wtk.Border;
import org.apache.pivot.wtk.BoxPane;
import org.apache.pivot.wtk.Button;
import org.apache.pivot.wtk.ButtonPressListener;
import org.apache.pivot.wtk.Checkbox;
import org.apache.pivot.wtk.Component;
import org.apache.pivot.wtk.Dialog;
import org.apache.pivot.wtk.DialogCloseListener;
import org.apache.pivot.wtk.Label;
import org.apache.pivot.wtk.ListButton;
import org.apache.pivot.wtk.ListView;
import org.apache.pivot.wtk.ListViewSelectionListener;
import org.apache.pivot.wtk.PushButton;
import org.apache.pivot.wtk.ScrollPane;
import org.apache.pivot.wtk.Span;
import org.apache.pivot.wtk.TablePane;
import org.apache.pivot.wtk.TableView;
import org.apache.pivot.wtk.TextInput;
import org.apache.pivot.wtk.Window;

/**
 * The helper branches on uiType wherever the two hosts differ, which covers the column list, the
 * database object and how a change is recorded.
 */
public class TablePartitioningHelper
{
	// =====================================================================
	public class TablePartitioningUI
	{
		/**
		 * Each field is copied from the host by one of the constructors below, so the rest of the
		 * helper never touches the host's widgets directly.
		 */
		public TablePane partitioningOptionTablePane;
		public TablePane partitionTablePane;
		public TablePane partitioningRuleOnColumnsTablePane;
		public ListButton ruleList;
		public Checkbox partitioningCheck;
		public PushButton addPartitionSpecificationButton;
		public PushButton editPartitionSpecificationButton;
		public PushButton removePartitionSpecificationButton;
		public BoxPane choosePartitionColumnsBoxPane;
		public TableView columnsTableView;
		public PushButton choosePartitionColumnsButton;
		public TextInput partitionColumnsTextInput;
		public ListView partitionSpecificationListView;
		public BoxPane configurePartitioningWarningBoxPane;
		public ScrollPane partitionSpecificationListScrollPane;
		public Label configurePartitioningWarningLabel;
		public Border partitioningBorder;

		// -----------------------------------------------------------------
		public TablePartitioningUI(NewTableDocument newTableDocument)
		{
			// In the new-table path partitioningBorder is left unassigned and stays null, which is
			// why configure() checks it before toggling its visibility.
			partitioningOptionTablePane = newTableDocument.partitioningOptionTablePane;
			partitionTablePane = newTableDocument.partitionTablePane;
			partitioningRuleOnColumnsTablePane = newTableDocument.partitioningRuleOnColumnsTablePane;
			ruleList = newTableDocument.ruleList;
			partitioningCheck = newTableDocument.partitioningCheck;
			addPartitionSpecificationButton = newTableDocument.addPartitionSpecificationButton;
			editPartitionSpecificationButton = newTableDocument.editPartitionSpecificationButton;
			removePartitionSpecificationButton = newTableDocument.removePartitionSpecificationButton;
			choosePartitionColumnsBoxPane = newTableDocument.choosePartitionColumnsBoxPane;
			columnsTableView = newTableDocument.columnsTableView;
			choosePartitionColumnsButton = newTableDocument.choosePartitionColumnsButton;
			partitionColumnsTextInput = newTableDocument.partitionColumnsTextInput;
			partitionSpecificationListView = newTableDocument.partitionSpecificationListView;
			configurePartitioningWarningBoxPane = newTableDocument.configurePartitioningWarningBoxPane;
			partitionSpecificationListScrollPane = newTableDocument.partitionSpecificationListScrollPane;
			configurePartitioningWarningLabel = newTableDocument.configurePartitioningWarningLabel;
		}

		// -----------------------------------------------------------------
		public TablePartitioningUI(DataLoaderWizard importWizard)
		{
			partitioningOptionTablePane = importWizard.partitioningOptionTablePane;
			partitionTablePane = importWizard.partitionTablePane;
			partitioningRuleOnColumnsTablePane = importWizard.partitioningRuleOnColumnsTablePane;
			ruleList = importWizard.ruleList;
			partitioningCheck = importWizard.partitioningCheck;
			addPartitionSpecificationButton = importWizard.addPartitionSpecificationButton;
			editPartitionSpecificationButton = importWizard.editPartitionSpecificationButton;
			removePartitionSpecificationButton = importWizard.removePartitionSpecificationButton;
			choosePartitionColumnsBoxPane = importWizard.choosePartitionColumnsBoxPane;
			// The wizard's data mappings table stands in as columnsTableView, so column add and
			// remove act on the mapping table there.
			columnsTableView = importWizard.dataMappingsTableView;
			choosePartitionColumnsButton = importWizard.choosePartitionColumnsButton;
			partitionColumnsTextInput = importWizard.partitionColumnsTextInput;
			partitionSpecificationListView = importWizard.partitionSpecificationListView;
			configurePartitioningWarningBoxPane = importWizard.configurePartitioningWarningBoxPane;
			partitionSpecificationListScrollPane = importWizard.partitionSpecificationListScrollPane;
			configurePartitioningWarningLabel = importWizard.configurePartitioningWarningLabel;
			partitioningBorder = importWizard.partitioningBorder;
		}
	}

	// =====================================================================
	// instance variables
	private PartitionSpecDialog partitionSpecDialog = null;
	/**
	 * Both dialogs are built anew on each button press, and the close listeners read these fields,
	 * so each field must point at the dialog that is currently open.
	 */
	private PartitionColumnPickerDialog partitionColumnPickerDialog = null;

	/**
	 * Set only by configure() once the instance reports partitioning support, and checked by
	 * updateTablePartitioningUI and isPartitioningSupportEnabled.
	 */
	private boolean partitioningSupportEnabled = false;

	/**
	 * Single listener instances reused for every dialog opened, so they hold no per-dialog state
	 * and work through the dialog fields.
	 */
	ColumnBeanPickerDialogCloseListener columnBeanPickerDialogCloseListener = new ColumnBeanPickerDialogCloseListener();
	PartitionSpecDialogCloseListener partitionSpecDialogCloseListener = new PartitionSpecDialogCloseListener();

	/**
	 * Backing list for the spec list view, which is re-set from it after every create or remove so
	 * the view matches this list.
	 */
	public List<PartitionSpecObject> partitionSpecificationListData = new ArrayList<PartitionSpecObject>();
	/**
	 * Held here while detached from the table so it can be re-added when the partitioning checkbox
	 * is ticked and removed again when it is cleared.
	 */
	private TableView.Column partitionColumn;

	// =====================================================================
	private List<BaseColumnBean> getColumnList()
	{
		// The column beans come from the host's own model, so a name or partition flag changed in
		// the host table shows up on the next refresh.
		List<BaseColumnBean> lst = null;
		switch (uiType)
		{
			case NEW_TABLE:
				lst = newTableDocument.columnList;
				break;
			case IMPORT_WIZARD:
				lst = importWizard.dataMappingsNewTable;
				break;
		}
		return lst;
	}

	private NewTableDocument newTableDocument = null;
	private DataLoaderWizard importWizard = null;
	private DatabaseInfo dbInfo = null;
	private TablePartitioningUI ui = null;
	private InstanceObject instance;
	private NewTableUiType uiType;
	private Window parentWindow;
	private DataLoaderWizardConfig config;

	// =====================================================================
	public TablePartitioningHelper(NewTableDocument newTableDocument,
			InstanceObject instance, DatabaseInfo dbInfo)
	{
		// The new-table path uses the main application window as the dialog parent and keeps
		// dbInfo for building spec dialogs.
		uiType = NewTableUiType.NEW_TABLE;
		this.newTableDocument = newTableDocument;
		parentWindow = AppUtil.getMainWindow();
		this.instance = instance;
		this.dbInfo = dbInfo;
		ui = new TablePartitioningUI(newTableDocument);
		// The column at index 8 is detached at once, so the table starts without it until
		// configure() and the checkbox add it back.
		partitionColumn = ui.columnsTableView.getColumns().get(8);
		ui.columnsTableView.getColumns().remove(partitionColumn);
	}

	// =====================================================================
	public TablePartitioningHelper(DataLoaderWizard importWizard,
			InstanceObject instance, DataLoaderWizardConfig config)
	{
		// The wizard path parents dialogs on the wizard's own window and takes the database object
		// from config rather than dbInfo.
		uiType = NewTableUiType.IMPORT_WIZARD;
		parentWindow = importWizard.getWindow();
		this.importWizard = importWizard;
		this.instance = instance;
		this.config = config;

		ui = new TablePartitioningUI(importWizard);
		// Index 11 in the mapping table plays the same role as index 8 in the new-table path; the
		// column is detached until partitioning is ticked.
		partitionColumn = ui.columnsTableView.getColumns().get(11);
		ui.columnsTableView.getColumns().remove(partitionColumn);
	}

	// =====================================================================
	public void configure()
	{
		// Without instance support, no listeners are attached and partitioningSupportEnabled stays
		// false, so every later refresh stops after the warning step.
		if(!instance.supportsTablePartitioning())
			return;

		partitioningSupportEnabled = true;
		ui.partitioningOptionTablePane.setVisible(true);
		// The rule list is filled from every PartitioningRule constant, and index 0 preselects the
		// first one.
		ui.ruleList.setListData(new EnumList<PartitioningRule>(PartitioningRule.class));
		ui.ruleList.setSelectedIndex(0);
		ui.partitioningCheck.getButtonPressListeners().add(new ButtonPressListener()
		{
			public void buttonPressed(Button button)
			{
				boolean selected = button.isSelected();
				ui.partitionTablePane.setVisible(selected);
				if(ui.partitioningBorder != null)
					ui.partitioningBorder.setVisible(selected);
				ui.partitioningRuleOnColumnsTablePane.setVisible(selected);
				ui.choosePartitionColumnsBoxPane.setVisible(selected);
				// Adding or removing the held column keeps the partition column visible only while
				// partitioning is ticked.
				if(selected)
					ui.columnsTableView.getColumns().add(partitionColumn);
				else
					ui.columnsTableView.getColumns().remove(partitionColumn);
				updateTablePartitioningUI();
			}
		});

		ui.addPartitionSpecificationButton.getButtonPressListeners().add(new ButtonPressListener()
		{
			public void buttonPressed(Button button)
			{
				DatabaseObject dbObj = null;
				switch (uiType)
				{
					case NEW_TABLE:
						// The database object is looked up on each press rather than stored,
						// matching the source each host keeps.
						dbObj = dbInfo.obj;
						break;
					case IMPORT_WIZARD:
						dbObj = config.databaseInfo.obj;
						break;
				}
				partitionSpecDialog = new PartitionSpecDialog(dbObj, parentWindow);
				partitionSpecDialog.open(parentWindow, partitionSpecDialogCloseListener);
			}
		});

		ui.editPartitionSpecificationButton.getButtonPressListeners().add(new ButtonPressListener()
		{
			public void buttonPressed(Button button)
			{
				// The edit button is enabled only when exactly one spec is selected, so this is
				// the single selected spec handed to the dialog to edit.
				PartitionSpecObject selectedObj = (PartitionSpecObject) ui.partitionSpecificationListView.getSelectedItem();
				DatabaseObject dbObj = null;
				switch (uiType)
				{
					case NEW_TABLE:
						dbObj = dbInfo.obj;
						break;
					case IMPORT_WIZARD:
						dbObj = config.databaseInfo.obj;
						break;
				}
				partitionSpecDialog = new PartitionSpecDialog(dbObj, selectedObj, parentWindow);
				partitionSpecDialog.open(parentWindow, partitionSpecDialogCloseListener);
			}
		});

		ui.partitionSpecificationListView.getListViewSelectionListeners().add(
				new ListViewSelectionListener.Adapter()
				{
					public void selectedRangesChanged(ListView lv,
							Sequence<Span> sqnc)
					{
						// Remove works on any non-empty selection but edit needs exactly one, and
						// the matching Actions are kept in step with the buttons. For example, two
						// selected specs enable remove and disable edit.
						int selectionLength = ui.partitionSpecificationListView.getSelectedItems().getLength();
						ui.removePartitionSpecificationButton.setEnabled(selectionLength > 0);
						removePartitionSpecificationAction.setEnabled(selectionLength > 0);
						ui.editPartitionSpecificationButton.setEnabled(selectionLength == 1);
						editPartitionSpecificationAction.setEnabled(selectionLength == 1);
					}

					public void selectedItemChanged(ListView lv, Object o)
					{
					}
				});

		ui.removePartitionSpecificationButton.getButtonPressListeners().add(new ButtonPressListener()
		{
			public void buttonPressed(Button button)
			{
				removePartitionSpecificationClickHandler();
			}
		});

		ui.choosePartitionColumnsButton.getButtonPressListeners().add(
				new ButtonPressListener()
				{
					public void buttonPressed(Button button)
					{
						// The picker receives the live column beans, and on an OK result the close
						// listener refreshes the UI from them.
						partitionColumnPickerDialog = new PartitionColumnPickerDialog(getColumnList());
						partitionColumnPickerDialog
								.open(parentWindow,
										columnBeanPickerDialogCloseListener);
					}
				});

		// A first refresh right after wiring shows or hides the warning and fills the column text
		// for the starting checkbox state.
		updateTablePartitioningUI();
	}

	// =====================================================================
	public void updateTablePartitioningUI()
	{
		// Plain refreshes pass false, so in the wizard they do not flag partition mappings as
		// changed.
		updateTablePartitioningUI(false);
	}

	// =====================================================================
	public void updateTablePartitioningUI(boolean partitionChange)
	{
		// warnings depend on all the controls, validate them all
		handlePartitionsWarning();

		// The warning is handled before these early returns so that clearing the checkbox still
		// hides a warning left from earlier.
		if(!partitioningSupportEnabled)
			return;

		if(!ui.partitioningCheck.isSelected())
			return;

		// Once partitioning is ticked, the text field is rebuilt from the beans and the table is
		// repainted so partition flags made elsewhere appear in it.
		setPartitionColumnsText();

		ui.columnsTableView.invalidate();
		ui.columnsTableView.repaint();

		// Only enable button if any column has a name
		List<BaseColumnBean> columnList = getColumnList();
		if(columnList != null)
		{
			boolean hasNamedCol = false;
			for (int i = 0; i < columnList.getLength(); i++)
			{
				BaseColumnBean col = columnList.get(i);
				String cn = col.getColumnName();
				// A column counts as named only when its name is non-null and non-empty, and the
				// picker stays disabled until at least one such column exists.
				if(cn != null && !cn.isEmpty())
				{
					hasNamedCol = true;
					break;
				}
			}
			ui.choosePartitionColumnsButton.setEnabled(hasNamedCol);
		}

		switch (uiType){
		case NEW_TABLE:
			// The new-table document is marked modified on every refresh that gets this far, while
			// the wizard records a change only when partitionChange is true.
			newTableDocument.setModified(true);
			break;
		case IMPORT_WIZARD:
			if(partitionChange)
				importWizard.hasCurrentPartitionMappings = true;
			break;
		}
	}

	// =====================================================================
	private void handlePartitionsWarning()
	{
		boolean partitioningSelected = ui.partitioningCheck.isSelected();

		if(!partitioningSelected)
		{
			ui.configurePartitioningWarningBoxPane.setVisible(false);
			return;
		}

		// The warnings are checked in order, so a missing spec list is reported before a missing
		// partition column, and only the first failing check is shown.
		boolean hasValidSpecification = (partitionSpecificationListData.getLength() > 0);

		if(partitioningSelected && !hasValidSpecification)
		{
			ui.configurePartitioningWarningLabel.setText(Intl.getString("partitioning.configurePartitioningWarning"));
			ui.configurePartitioningWarningBoxPane.setVisible(true);
			return;
		}

		// Warn if no column is marked as a partition column
		boolean hasPartitionCol = false;
		List<BaseColumnBean> columnList = getColumnList();
		// Scans until the first bean flagged as a partition column; if none is flagged the columns
		// warning is shown.
		for (int i = 0; i < columnList.getLength(); i++)
		{
			BaseColumnBean col = columnList.get(i);
			if(col.isPartitionColumn())
			{
				hasPartitionCol = true;
				break;
			}
		}
		if(!hasPartitionCol)
		{
			ui.configurePartitioningWarningLabel.setText(Intl.getString("partitioning.configurePartitioningColumnsWarning"));
			ui.configurePartitioningWarningBoxPane.setVisible(true);
			return;
		}
		ui.configurePartitioningWarningBoxPane.setVisible(false);
	}

	// =====================================================================
	private void removePartitionSpecificationClickHandler()
	{
		// Get all selected items and remove them
		Sequence<?> selectedItems = ui.partitionSpecificationListView.getSelectedItems();
		// The anchor index is read before anything is removed so the selection can land near where
		// it was. For example, with five specs and indices 3 and 4 selected, the anchor is 3;
		// three specs remain, so it is clamped to index 2, the last one.
		int index = ui.partitionSpecificationListView.getSelectedIndex();
		for (int i = 0; i < selectedItems.getLength(); i++)
		{
			PartitionSpecObject spec = (PartitionSpecObject) selectedItems.get(i);
			// Removal is by object, taking each selected spec out of the backing list.
			partitionSpecificationListData.remove(spec);
		}

		// Re-select the item closest to the last selected item
		ui.partitionSpecificationListView.setListData(partitionSpecificationListData);
		int length = partitionSpecificationListData.getLength();
		if(length > 0)
		{
			if(index > length - 1)
				index = length - 1;

			ui.partitionSpecificationListView.setSelectedIndex(index);
		}

		// Passing true records a partition change, which in the wizard sets
		// hasCurrentPartitionMappings.
		updateTablePartitioningUI(true);
	}

	// =====================================================================
	Action editPartitionSpecificationAction = new Action()
	{
		// Pressing the button routes the action through the same listener as a click, so the edit
		// logic lives in one place.
		public void perform(Component source)
		{
			ui.editPartitionSpecificationButton.press();
		}
	};

	// =====================================================================
	Action removePartitionSpecificationAction = new Action()
	{
		public void perform(Component source)
		{
			// Same routing for remove: the action triggers
			// removePartitionSpecificationClickHandler through the button's listener.
			ui.removePartitionSpecificationButton.press();
		}
	};

	// =====================================================================
	private class ColumnBeanPickerDialogCloseListener implements DialogCloseListener
	{
		public void dialogClosed(Dialog dialog, boolean modal)
		{
			// A cancelled picker leaves everything as it was, and only an accepted pick triggers a
			// refresh marked as a partition change.
			if(partitionColumnPickerDialog.getResult())
				updateTablePartitioningUI(true);
		}
	}

	// =====================================================================
	private void setPartitionColumnsText()
	{
		// The text lists only flagged columns that have a name, in column order, joined by
		// CharUtil.
		List<BaseColumnBean> columnList = getColumnList();
		if(columnList == null)
			return;

		java.util.List<String> list = new java.util.ArrayList<String>();
		for (int i = 0; i < columnList.getLength(); i++)
		{
			BaseColumnBean col = columnList.get(i);
			// hasName() guards against adding unnamed columns that are flagged as partition
			// columns.
			if(col.isPartitionColumn() && col.hasName())
			{
				list.add(col.getColumnName());
			}
		}
		ui.partitionColumnsTextInput.setText(CharUtil
				.makeSimpleStringList(list));
	}

	// =====================================================================
	private class PartitionSpecDialogCloseListener implements DialogCloseListener
	{
		public void dialogClosed(Dialog dialog, boolean modal)
		{
			// -1 means no selection to restore, as when the dialog result is false.
			int selectedIndex = -1;
			if(partitionSpecDialog.getResult())
			{
				switch (partitionSpecDialog.dialogMode){
				case EDIT:
					// An edit changes the spec object in place, so the current selection index is
					// kept and reapplied after the list is re-set.
					selectedIndex = ui.partitionSpecificationListView.getSelectedIndex();
					break;
				case CREATE:
					// A created spec is appended, and because the list now has at least one entry
					// the new last index selects it. For example, with two specs already present,
					// the new one lands at index 2 and is selected.
					partitionSpecificationListData.add(partitionSpecDialog.partitionSpecObject);
					int length = partitionSpecificationListData.getLength();
					if(length >= 1)
					{
						// select the newly added spec
						selectedIndex = length - 1;
					}
					break;
				}
				ui.partitionSpecificationListView.setListData(partitionSpecificationListData);
				if(selectedIndex != -1)
					ui.partitionSpecificationListView
							.setSelectedIndex(selectedIndex);
				// something MUST have focus to highlight the selected item
				ui.partitionSpecificationListScrollPane.requestFocus();
			}
			// Refresh even if the user cancelled the dialog
			updateTablePartitioningUI(partitionSpecDialog.getResult());
		}
	}

	// =====================================================================
	public boolean isPartitioningSupportEnabled()
	{
		// if partitioning is not selected, this means don't partition
		return(partitioningSupportEnabled && ui.partitioningCheck.isSelected());
	}
}
