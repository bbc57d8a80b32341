package com.mimerio.director.pivot.dialogs;

import com.mimerio.director.pivot.AppUtil;

import java.util.BitSet;

import org.apache.pivot.beans.BXML;
import org.apache.pivot.collections.ArrayList;
import org.apache.pivot.util.Vote;
import org.apache.pivot.wtk.Border;
import org.apache.pivot.wtk.BoxPane;
import org.apache.pivot.wtk.Button;
import org.apache.pivot.wtk.ButtonPressListener;
import org.apache.pivot.wtk.Dialog;
import org.apache.pivot.wtk.DialogStateListener;
import org.apache.pivot.wtk.Label;
import org.apache.pivot.wtk.ListButton;
import org.apache.pivot.wtk.ListButtonSelectionListener;
import org.apache.pivot.wtk.ListView;
import org.apache.pivot.wtk.PushButton;
import org.apache.pivot.wtk.Window;

/**
 * Master/Detail Dialog implementation.
 */
public class MasterDetailDialog extends DialogStateListener.Adapter implements ButtonPressListener {

	/** Dialog template */
	@BXML
	public Dialog dialogTemplate = (Dialog)AppUtil.readObject("dialogs/master_detail_dialog",
			this, MasterDetailDialog.class);

	/** OK button */
	@BXML
	public PushButton okButton;

	/** Cancel button */
	@BXML
	public PushButton cancelButton;

	/** Box containing the master list UI components */
	@BXML
	public BoxPane masterListBox;

	/** Label for the master list */
	@BXML
	public Label masterListLabel;

	/** ListButton for the master list */
	@BXML
	public ListButton masterListButton;

	/** Border component containing the item list */
	@BXML
	public Border itemListViewBorder;

	/** ListView object used to display item list */
	@BXML
	public ListView itemListView;

	/** Select one option; if false then select many */
	private boolean isSelectOne;

	/** State of the dialog */
	private MasterDetailDialogState dialogState;

	/** Flag for enabling details selection */
	private boolean isSelectDetails;

	/** List of selected masters. Only used when details are being selected. */
	private ArrayList<SelectedMaster> selectedMasters;

	/**
	 * Class to hold a selected master (master object and it's index)
	 */
	private static class SelectedMaster {
		public Object masterItem;
		public Integer masterIndex;
		public SelectedMaster(Object masterItem, Integer masterIndex) {
			this.masterItem = masterItem;
			this.masterIndex = masterIndex;
		}
		/*
		 * (non-Javadoc)
		 * @see java.lang.Object#toString()
		 */
		@Override
		public String toString() {
			return this.masterItem.toString();
		}
	}

	/**
	 * Constructor
	 *
	 * @param dialogInfo   master/detail dialog information
	 * @param parentWindow dialog's parent (owner) window
	 */
	public MasterDetailDialog(MasterDetailDialogInfo dialogInfo, Window parentWindow) {

		// The dialogTemplate field initializer has already loaded the template and bound every
		// @BXML field before this body runs, so the components below can be used directly.
		this.dialogState = dialogInfo.dialogState;
		this.isSelectOne = dialogInfo.isSelectOne;
		this.isSelectDetails = dialogInfo.isSelectDetails;

		dialogTemplate.setTitle(dialogInfo.windowTitle);
		itemListViewBorder.setTitle(dialogInfo.borderCaption);

		// Single-select mode uses the ordinary selection highlight. Multi-select turns selection
		// off and uses checkmarks instead. saveSelectionState and restoreSelectionState read and
		// write whichever of the two this flag picks.
		if (this.isSelectOne) {
			this.itemListView.setSelectMode(ListView.SelectMode.SINGLE);
			this.itemListView.setCheckmarksEnabled(false);
		} else {
			this.itemListView.setSelectMode(ListView.SelectMode.NONE);
			this.itemListView.setCheckmarksEnabled(true);
		}

		okButton.getButtonPressListeners().add(this);
		cancelButton.getButtonPressListeners().add(this);

		dialogTemplate.getDialogStateListeners().add(this);

		// Details mode needs at least one selected master. Without one the master list button
		// would be empty and the setSelectedIndex(0) below would have no entry to select. The
		// check runs before the dialog is opened.
		if (isSelectDetails) {
			if (dialogState.getMasters().getSelectedCount() == 0) {
				throw new IllegalStateException(
						"Cannot select details when there are no selected masters.");
			}
			// Registered before setSelectedIndex(0) below, so the initial selection already goes
			// through this listener and loads the first master's details.
			masterListButton.getListButtonSelectionListeners().add(
					new ListButtonSelectionListener.Adapter() {
						/*
						 * (non-Javadoc)
						 * @see
						 * org.apache.pivot.wtk.ListButtonSelectionListener.Adapter#selectedIndexChanged
						 * (org.apache.pivot.wtk.ListButton, int)
						 */
						@Override
						public void selectedIndexChanged(ListButton listButton,
								int previousSelectedIndex) {
							// A negative previous index means no master was shown yet, so there
							// are no detail picks to save.
							if (previousSelectedIndex >= 0) {
								// Save the selection state for the details associated with the
								// previous master list item that was selected
								saveDetailsState(
										getRealMasterIndex(previousSelectedIndex));
							}
							// Restore the selection state for the details associated with the newly
							// selected master list item
							restoreDetailsState(
									getRealMasterIndex(listButton.getSelectedIndex()));
						}
					});

			// The list button shows this list, so a button position maps to a real master index.
			// For example, selected masters 2 and 5 give position 1 → master index 5.
			selectedMasters = new ArrayList<SelectedMaster>();
			for (Integer ix : this.dialogState.getSelectedIndexes()) {
				selectedMasters.add(new SelectedMaster(this.dialogState.getMaster(ix), ix));
			}

			masterListBox.setVisible(true);
			masterListButton.setListData(selectedMasters);
			if (dialogInfo.masterLabel != null) {
				masterListLabel.setText(dialogInfo.masterLabel);
				masterListLabel.setVisible(true);
			}
			// Must follow setListData and the listener registration. Selecting entry 0 fires the
			// listener, which fills the item list with that master's details.
			masterListButton.setSelectedIndex(0);

		} else {

			masterListBox.setVisible(false);
			// In masters mode the item list shows the master list itself.
			restoreMastersState();
		}

		DialogUtil.openChildDialog(dialogTemplate, parentWindow, null);
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * org.apache.pivot.wtk.DialogStateListener.Adapter#previewDialogClose(org.apache.pivot.wtk.
	 * Dialog, boolean)
	 */
	@Override
	public Vote previewDialogClose(Dialog dialog, boolean result) {
		// A false result discards the picks currently on screen. Details already saved when
		// switching between masters stay in the state.
		if (!result) {
			return Vote.APPROVE;
		}
		if (isSelectDetails) {
			// The listener only saves when switching away from a master, so the master still shown
			// is saved here.
			saveDetailsState(getRealMasterIndex(masterListButton.getSelectedIndex()));
		} else {
			saveMastersState();
		}
		return Vote.APPROVE;
	}

	/*
	 * (non-Javadoc)
	 * @see org.apache.pivot.wtk.ButtonPressListener#buttonPressed(org.apache.pivot.wtk.Button)
	 */
	@Override
	public void buttonPressed(Button button) {
		// close(true) runs previewDialogClose, which saves the selections. close(false) skips the
		// save.
		if (button == okButton) {
			dialogTemplate.close(true);
		} else if (button == cancelButton) {
			dialogTemplate.close(false);
		}
	}

	/**
	 * Returns the master index associated with the master index for the selected item in the
	 * masters list of the state object.  It is also the index into the master details list
	 * being displayed.  Note that this method is only used when details are being selected for
	 * each of the currently selected masters in the state object's selected masters list.  It
	 * is not used when selecting one or more masters from the master list.
	 *
	 * @param masterListButtonIndex  index into the master list button
	 * @return the real index of the master in the master list
	 */
	private Integer getRealMasterIndex(int masterListButtonIndex) {
		// Valid because the list button's data is selectedMasters, so button positions and list
		// positions are the same.
		SelectedMaster smObj = selectedMasters.get(masterListButtonIndex);
		return smObj.masterIndex;
	}

	/**
	 * Restores dialog box selection state when a master object is selected.  Note that this method
	 * is only used when masters are being selected (no details).
	 */
	private void restoreMastersState() {
		restoreSelectionState(this.dialogState.getMasters());
	}

	/**
	 * Restores the details selections for the given master object.
	 *
	 * @param masterIndex  index of the master object in the overall master list
	 */
	private void restoreDetailsState(Integer masterIndex) {
		restoreSelectionState(this.dialogState.getDetails(masterIndex));
	}

	/**
	 * Saves the details selection state of the given master object.
	 *
	 * @param masterIndex  index of the master object in the overall master list
	 */
	private void saveDetailsState(Integer masterIndex) {
		saveSelectionState(this.dialogState.getDetails(masterIndex));
	}

	/**
	 * Saves the selection state of the master list.
	 */
	private void saveMastersState() {

		// Snapshot of the master selection before it is overwritten, needed to find masters that
		// lost their selection.
		BitSet prevSelectedIndexes = new BitSet();
		for (Integer ix : this.dialogState.getMasters().getSelectedIndexes()) {
			prevSelectedIndexes.set(ix);
		}

		saveSelectionState(this.dialogState.getMasters());

		BitSet newSelectedIndexes = new BitSet();
		for (Integer ix : this.dialogState.getMasters().getSelectedIndexes()) {
			newSelectedIndexes.set(ix);
		}

		// Computes prev AND NOT new as (prev XOR new) AND prev. For example, prev {1,3,4} and new
		// {3,5} give XOR {1,4,5}, then AND prev gives {1,4}.
		BitSet deselected = new BitSet();
		deselected.or(prevSelectedIndexes);
		deselected.xor(newSelectedIndexes);
		deselected.and(prevSelectedIndexes);

		// Only masters that lost their selection have their detail picks erased. Still-selected
		// and newly selected masters keep theirs.
		for (int i = deselected.nextSetBit(0); i >= 0; i = deselected.nextSetBit(i+1)) {
			MasterDetailDialogState.SelectionList details = this.dialogState.getDetails(i);
			if (details != null) {
				// Something had previously been selected and now it has been deselected; erase any
				// saved selection state for this master index's details
				details.clearSelectedIndexes();
			}
		}
	}

	/**
	 * Restores the selection state of the given selection list on the selection view.
	 *
	 * @param selectionList  saved selection state
	 */
	private void restoreSelectionState(MasterDetailDialogState.SelectionList selectionList) {

		// A null list, such as a master with no registered details, empties the view.
		if (selectionList != null) {
			itemListView.setListData(selectionList.getItems());
			// In multi mode every saved index gets a checkmark. In single mode each index is
			// selected in turn, so the last one wins.
			for (Integer ix : selectionList.getSelectedIndexes()) {
				if (isSelectOne) {
					itemListView.setSelectedIndex(ix);
				} else {
					itemListView.setItemChecked(ix, true);
				}
			}
		} else {
			itemListView.clear();
		}
	}

	/**
	 * Saves the current selection state of the selection view in the given selection list.
	 *
	 * @param selectionList  saved selection state var. to set new values into
	 */
	private void saveSelectionState(MasterDetailDialogState.SelectionList selectionList) {

		// With a null list nothing is saved and the view's picks are dropped.
		if (selectionList != null) {

			// Cleared first so the list ends up holding exactly the view's current picks. In
			// single mode, no selection (-1) leaves it empty.
			selectionList.clearSelectedIndexes();
			if (isSelectOne) {
				int ix = itemListView.getSelectedIndex();
				if (ix >= 0) { selectionList.addSelectedIndex(ix); }
			} else {
				for (Integer ix : itemListView.getCheckedIndexes()) {
					selectionList.addSelectedIndex(ix);
				}
			}
		}
	}
}
