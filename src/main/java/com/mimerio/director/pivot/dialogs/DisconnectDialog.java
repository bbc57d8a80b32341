/*
 * Lets the user pick connected instances and disconnect them or, when remove is true, remove them.
 * The constructor asks the instance explorer for connected instances. With none, it only shows an
 * informational message. Otherwise it loads the dialog layout, fills the table, selects the first
 * row, wires the three buttons to buttonPressed and opens the dialog as a child of the main
 * window. Pressing Disconnect closes with result true, and the close-preview listener then does
 * the work for each selected row, keeping the dialog open if any call fails.
 */
package com.mimerio.director.pivot.dialogs;

import com.mimerio.director.pivot.AppUtil;
import com.mimerio.director.pivot.DirectorMain;
import com.mimerio.director.pivot.HelpTopic;
import com.mimerio.director.pivot.info.InstanceInfo;

import java.util.List;

import org.apache.pivot.beans.BXML;
import org.apache.pivot.collections.Sequence;
import org.apache.pivot.collections.adapter.ListAdapter;
import org.apache.pivot.util.Vote;
import org.apache.pivot.wtk.Button;
import org.apache.pivot.wtk.ButtonPressListener;
import org.apache.pivot.wtk.Dialog;
import org.apache.pivot.wtk.DialogStateListener;
import org.apache.pivot.wtk.MessageType;
import org.apache.pivot.wtk.PushButton;
import org.apache.pivot.wtk.Span;
import org.apache.pivot.wtk.TableView;
import org.apache.pivot.wtk.TableViewSelectionListener;

/**
 * View collecting instances to be disconnected.
 *
 */
public class DisconnectDialog extends TableViewSelectionListener.Adapter
implements ButtonPressListener {
	private Dialog dialog;
	private DirectorMain appObj;
	/**
	 * Passed to every disconnectOrRemove call to choose between disconnecting and removing.
	 */
	private boolean remove;
	
	@BXML TableView instanceTableView;
	@BXML PushButton disconnectButton;
	@BXML PushButton cancelButton;
	@BXML PushButton helpButton;

	/**
	 * Callback invoked when dialog closes, allows test if disconnection
	 * was successful.
	 */
	private DialogStateListener stateListener = new DialogStateListener.Adapter() {
		@Override
		@SuppressWarnings("unchecked")
		public Vote previewDialogClose(Dialog dialog, boolean result) {
			// Cancel closes with result false, which is approved at once without touching any
			// instance.
			if (!result)
				return Vote.APPROVE;

			// Refuses to confirm when nothing is selected, because selectedRangesChanged disables
			// the button exactly in that case.
			if (!disconnectButton.isEnabled())
				return Vote.DENY;

			Sequence<InstanceInfo> selectedRows = (Sequence<InstanceInfo>) instanceTableView.getSelectedRows();
			for (int i = 0; i < selectedRows.getLength(); i++) {
				InstanceInfo ii = selectedRows.get(i);
				// Rows are handled in selection order, and the loop stops at the first failure.
				// Rows handled before it stay disconnected while the dialog remains open.
				if (!appObj.instanceExplorer.disconnectOrRemove(ii, remove))
				    return Vote.DENY;
			}
			return Vote.APPROVE;
		}
	};

	/**
	 * Instantiate a (potentially) multi-selection disconnection dialog
	 * as a child of the main application window.
	 * @param appObj Pivot application instance
	 * @param remove remove the selected instances instead of only disconnecting them
	 */
	public DisconnectDialog(DirectorMain appObj, boolean remove) {
		this.appObj = appObj;
		this.remove = remove;
		
		List<InstanceInfo> instanceList = appObj.instanceExplorer.getConnectedInstances();
		if (instanceList.size() == 0) {
		    // On this path dialog and the bound fields stay unset, and no listener is registered.
		    new MessageDialog(appObj.mainWindow, MessageType.INFO, "%disconnectDialog.noInstancesMessage");
		} else {
		    dialog = (Dialog)AppUtil.readObject("dialogs/disconnect_dialog", this);
		    instanceTableView.setTableData(new ListAdapter(instanceList));
		    // The listener is added before setSelectedIndex(0) so that the initial selection
		    // passes through selectedRangesChanged and sets the Disconnect button's state.
		    instanceTableView.getTableViewSelectionListeners().add(this);
		    instanceTableView.setSelectedIndex(0);
		    disconnectButton.getButtonPressListeners().add(this);
		    cancelButton.getButtonPressListeners().add(this);
		    helpButton.getButtonPressListeners().add(this);
		    dialog.getDialogStateListeners().add(stateListener);
		    DialogUtil.openChildDialog(dialog, appObj.mainWindow, null);
        }
	}

	/**
	 * Handle the dialog's buttons.
	 * 
	 * @param button helpButton, disconnectButton, or cancelButton.
	 */
	@Override
	public void buttonPressed(Button button) {
	    if (button == disconnectButton)
	        dialog.close(true);
	    else if (button == cancelButton)
	        dialog.close();
	    else if (button == helpButton)
	        appObj.helpModule.showHelp(HelpTopic.DISCONNECT_FROM_AN_ACTIAN_DATABASE_INSTALLATION);
	}

	/**
	 * Track selection changes in the instance table.
	 */
	@Override
	public void selectedRangesChanged(TableView tableView,
                                      Sequence<Span> previousSelectedRanges) {
		disconnectButton.setEnabled(tableView.getFirstSelectedIndex() >= 0);
	}
}
