/*
 * Shows the given checkpoint history items in a table with the first row preselected, and reports
 * the selected row through getSelectedCheckpoint once OK has closed the dialog with a true result.
 * Cancel closes it with close(), without passing a result.
 */
package com.mimerio.director.pivot.dialogs;

import com.mimerio.director.pivot.AppUtil;
import com.mimerio.director.pivot.info.JournalCheckpointHistoryInfo;

import org.apache.pivot.beans.BXML;
import org.apache.pivot.collections.List;
import org.apache.pivot.wtk.Button;
import org.apache.pivot.wtk.ButtonPressListener;
import org.apache.pivot.wtk.Dialog;
import org.apache.pivot.wtk.PushButton;
import org.apache.pivot.wtk.TableView;

@SuppressWarnings({"rawtypes"})
public class JournalCheckpointHistoryPickerDialog implements ButtonPressListener {

	// The constructor uses okButton, cancelButton and tableView straight away, so this initializer
	// must fill them first.
	@BXML public Dialog dialogTemplate = (Dialog)AppUtil.readObject("dialogs/journal_checkpoint_history_picker_dialog", this, JournalCheckpointHistoryPickerDialog.class);
	@BXML public PushButton okButton;
	@BXML public PushButton cancelButton;
	@BXML private TableView tableView;

	private org.apache.pivot.collections.List<JournalCheckpointHistoryInfo> items;

	public JournalCheckpointHistoryPickerDialog(org.apache.pivot.collections.List<JournalCheckpointHistoryInfo> items)
	{
		this.items = items;

		okButton.getButtonPressListeners().add(this);
		cancelButton.getButtonPressListeners().add(this);

		tableView.setTableData(items);
		tableView.setSelectedIndex(0);
	}

	@Override
	public void buttonPressed(Button button) {
		if (button == okButton)
		{
			dialogTemplate.close(true);
		}
		else if (button == cancelButton)
		{
			dialogTemplate.close();
		}
	}

	public JournalCheckpointHistoryInfo getSelectedCheckpoint()
	{
		// The table shows this same items list, so the selected row index maps directly to the
		// item returned.
		return items.get(tableView.getSelectedIndex());
	}
}
