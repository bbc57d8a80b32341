/*
 * Shows candidate columns in a table dialog where the user ticks the ones to include; when the
 * dialog closes with OK, the ticked items are copied into the caller's chosen list. The
 * constructor clears every item's include flag and then sets it on the chosen items. It also marks
 * columns whose DataType reports isLong, and every excluded column, as MIXED, and ColumnRowFilter
 * disables exactly those MIXED rows. SelectColumnListener flips an item's flag on a single left
 * click in column 0 of an enabled row, and previewDialogClose collects the flags on OK.
 */
package com.mimerio.director.pivot.dialogs;

import com.mimerio.director.pivot.AppUtil;
import com.mimerio.object.DataType;
import com.mimerio.util.Intl;

import org.apache.pivot.beans.BXML;
import org.apache.pivot.collections.ArrayList;
import org.apache.pivot.util.Filter;
import org.apache.pivot.util.Vote;
import org.apache.pivot.wtk.Button;
import org.apache.pivot.wtk.ButtonPressListener;
import org.apache.pivot.wtk.Component;
import org.apache.pivot.wtk.ComponentMouseButtonListener;
import org.apache.pivot.wtk.Dialog;
import org.apache.pivot.wtk.DialogStateListener;
import org.apache.pivot.wtk.Mouse;
import org.apache.pivot.wtk.PushButton;
import org.apache.pivot.wtk.TableView;

public class IndexColumnPickerDialog extends DialogStateListener.Adapter
	implements ButtonPressListener
{
	/**
	 * The constructor uses okButton, cancelButton and indexColumnTableView without assigning them,
	 * so this initializer must have filled them before the constructor body runs.
	 */
	@BXML
	public Dialog dialogTemplate = (Dialog)AppUtil.readObject(
		"dialogs/index_columns_picker", this,
		IndexColumnPickerDialog.class);

	@BXML
	public PushButton okButton;
	@BXML
	public PushButton cancelButton;

	@BXML
	TableView indexColumnTableView;

	private class ColumnRowFilter implements Filter
	{
		@Override
		public boolean include(Object item)
		{
			ColumnPickerItem columnItem = (ColumnPickerItem)item;

			// Installed as the table's disabled-row filter, so returning true disables the row; a
			// MIXED item can therefore never be toggled by SelectColumnListener.
			return columnItem.getIncludeButtonState() == Button.State.MIXED;
		}

	}

	private class SelectColumnListener
		extends ComponentMouseButtonListener.Adapter
	{
		private static final int INCLUDE_COLUMN = 0;
		private ArrayList<ColumnPickerItem> columnsList;

		public SelectColumnListener(TableView tableView,
			ArrayList<ColumnPickerItem> columnsList)
		{
			this.columnsList = columnsList;

			// Registering itself here is why the constructor can create this listener with a bare
			// new expression and keep no reference.
			tableView.getComponentMouseButtonListeners().add(this);
		}

		@Override
		public boolean mouseClick(Component component, Mouse.Button button,
			int x, int y, int count)
		{
			if (button == Mouse.Button.LEFT)
			{
				TableView tableView = (TableView)component;
				int row = tableView.getRowAt(y);

				// A click below the last row yields -1
				if (row != -1 && !tableView.isRowDisabled(row))
				{
					int col = tableView.getColumnAt(x);

					// Requiring count == 1 means the second event of a double click does not flip
					// the flag back, so a double click toggles it once.
					if (count == 1 && col == INCLUDE_COLUMN)
					{
						ColumnPickerItem item =
							this.columnsList.get(row);

						item.setIncludeColumn(!item.getIncludeColumn());
						// Writing the item back through update makes the list fire an update, so
						// the table view repaints the row with the new flag.
						this.columnsList.update(row, item);
					}
				}
			}

			// Returning false leaves the click unconsumed, so the table's own row selection still
			// happens.
			return false;
		}
	}

	private ArrayList<ColumnPickerItem> availableColumnsList;
	private ArrayList<ColumnPickerItem> columnsChosenList;

	public IndexColumnPickerDialog(String title,
		ArrayList<ColumnPickerItem> availableColumnsList,
		ArrayList<ColumnPickerItem> excludedColumnsList,
		ArrayList<ColumnPickerItem> columnsChosenList)
	{
		this.dialogTemplate.setTitle(Intl.getKeyString(title));
		this.availableColumnsList = availableColumnsList;
		this.columnsChosenList = columnsChosenList;

		// Every flag starts false so that only items of the chosen list end up checked; long-typed
		// columns become MIXED and thus disabled.
		for (ColumnPickerItem item : availableColumnsList)
		{
			item.setIncludeColumn(false);

			DataType type = DataType.find(item.getColumnIngDataType());

			if (type.isLong())
			{
				item.setIncludeButtonState(Button.State.MIXED);
			}
		}

		// The flag is set on the chosen items themselves, so they show as checked only where the
		// same objects appear in availableColumnsList.
		for (ColumnPickerItem chosenItem : columnsChosenList)
		{
			chosenItem.setIncludeColumn(true);
		}

		if (excludedColumnsList != null
			&& excludedColumnsList.getLength() != 0)
		{
			for (ColumnPickerItem excludedItem : excludedColumnsList)
			{
				excludedItem.setIncludeButtonState(Button.State.MIXED);
			}
		}

		this.okButton.getButtonPressListeners().add(this);
		this.cancelButton.getButtonPressListeners().add(this);
		this.indexColumnTableView.setDisabledRowFilter(new ColumnRowFilter());
		this.indexColumnTableView.setTableData(availableColumnsList);
		new SelectColumnListener(this.indexColumnTableView,
			availableColumnsList);
		this.dialogTemplate.getDialogStateListeners().add(this);
	}

	@Override
	public Vote previewDialogClose(Dialog dialog, boolean result)
	{
		// On OK the chosen list is rebuilt in table order and each copied item's flag is cleared
		// again; on cancel the chosen list is left as it was, and the close is approved either
		// way.
		if (result)
		{
			this.columnsChosenList.clear();

			for (ColumnPickerItem item : this.availableColumnsList)
			{
				if (item.getIncludeColumn())
				{
					this.columnsChosenList.add(item);
					item.setIncludeColumn(false);
				}
			}
		}

		return Vote.APPROVE;
	}

	@Override
	public void buttonPressed(Button button)
	{
		if (button == this.okButton)
		{
			this.dialogTemplate.close(true);
		}
		else if (button == this.cancelButton)
		{
			this.dialogTemplate.close(false);
		}
	}
}
