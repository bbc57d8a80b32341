/*
 * Lets the user tick which named columns are partition columns and writes the choice back into the
 * given column beans when OK closes the dialog. The constructor reads the dialog layout into the
 * bound fields, wires both buttons to buttonPressed and adds a close listener. It then lists only
 * columns that have a name and checks those already marked. beanLookup links each list row back to
 * its bean so that the close listener can translate checked rows.
 */
package com.mimerio.director.pivot.dialogs;

import com.mimerio.director.pivot.AppUtil;

import java.util.HashMap;
import java.util.Iterator;

import org.apache.pivot.beans.BXML;
import org.apache.pivot.collections.ArrayList;
import org.apache.pivot.collections.List;
import org.apache.pivot.util.Vote;
import org.apache.pivot.wtk.Button;
import org.apache.pivot.wtk.ButtonPressListener;
import org.apache.pivot.wtk.Dialog;
import org.apache.pivot.wtk.DialogCloseListener;
import org.apache.pivot.wtk.DialogStateListener;
import org.apache.pivot.wtk.ListView;
import org.apache.pivot.wtk.PushButton;
import org.apache.pivot.wtk.Window;

public class PartitionColumnPickerDialog implements ButtonPressListener {

	@BXML
	public PushButton okButton;
	@BXML
	public PushButton cancelButton;
	@BXML
	public Dialog dialogTemplate;
	@BXML
	ListView columnsListView;
	List<BaseColumnBean> columns;
	// maps list view rows to indexes in the columns list
	HashMap<Integer, Integer> beanLookup = new HashMap<Integer, Integer>();

	public PartitionColumnPickerDialog(List<BaseColumnBean> columns) {
		this.columns = columns;

		this.dialogTemplate = (Dialog) AppUtil.readObject("dialogs/partition_column_picker_dialog", this,
				PartitionColumnPickerDialog.class);

		this.okButton.getButtonPressListeners().add(this);
		this.cancelButton.getButtonPressListeners().add(this);
		this.dialogTemplate.getDialogStateListeners().add(new DialogStateListener.Adapter() {
			@Override
			public Vote previewDialogClose(Dialog dialog, boolean modalResult) {
				// Only an OK close, made by close(true), rewrites the flags: all are cleared first
				// and then set from the checked rows, so unticking a column clears it, while
				// cancel leaves the beans untouched.
				if (modalResult) {
					for (int i = 0; i < columns.getLength(); i++) {
						columns.get(i).setPartitionColumn(false);
					}
					for (Iterator iterator = PartitionColumnPickerDialog.this.columnsListView.getCheckedIndexes()
							.iterator(); iterator.hasNext();) {
						Integer checkedIndex = (Integer) iterator.next();
						int row = checkedIndex.intValue();
						(columns
								.get((PartitionColumnPickerDialog.this.beanLookup.get(Integer.valueOf(row)))
										.intValue())).setPartitionColumn(true);
					}
				}
				// Closing is never vetoed.
				return Vote.APPROVE;
			}
		});
		ArrayList<String> columnsList = new ArrayList<String>();
		HashMap<String, Integer> lookup = new HashMap<String, Integer>();
		int listIndex = 0;
		for (int i = 0; i < columns.getLength(); i++) {
			BaseColumnBean col = columns.get(i);
			if (col.hasName()) {
				String columnName = col.getColumnName();
				columnsList.add(columnName);
				lookup.put(columnName, Integer.valueOf(listIndex));
				// Example: beans [A, unnamed, B] give rows A=0 and B=1, so beanLookup holds 0→0
				// and 1→2 while lookup holds A→0 and B→1.
				this.beanLookup.put(Integer.valueOf(listIndex), Integer.valueOf(i));
				listIndex++;
			}
		}
		this.columnsListView.setListData(columnsList);
		for (int i = 0; i < columns.getLength(); i++) {
			BaseColumnBean col = columns.get(i);
			if ((col.hasName()) && (col.isPartitionColumn())) {
				// lookup turns a bean's name into its row, because setItemChecked takes a row
				// index, not a bean index.
				this.columnsListView.setItemChecked((lookup.get(col.getColumnName())).intValue(), true);
			}
		}
	}

	@Override
	public void buttonPressed(Button button) {
		if (button == this.okButton) {
			this.dialogTemplate.close(true);
		} else if (button == this.cancelButton) {
			this.dialogTemplate.close();
		}
	}

	public void open(Window parent, DialogCloseListener dialogCloseListener) {
		DialogUtil.openChildDialog(this.dialogTemplate, parent, dialogCloseListener, true);
		this.dialogTemplate.requestFocus();
	}

	public boolean getResult() {
		return this.dialogTemplate.getResult();
	}
}
