package com.mimerio.director.pivot.dialogs;

import java.util.HashMap;

import org.apache.pivot.collections.ArrayList;
import org.apache.pivot.collections.List;

/**
 * Holds all of the state information for an instance of the Master/Detail dialog.  Consists of a
 * list of unique master objects and (optionally) a detail list for some, or all, of those master
 * objects.  List item selection state is also maintained.
 */
public class MasterDetailDialogState {

	/**
	 * Holds a list of items, and a set of selected indexes into that list
	 */
	public static class SelectionList {

		/**
		 * Kept by reference, not copied. selectedIndexes are positions in this list.
		 */
		private final List<?> items;

		/**
		 * addSelectedIndex does no range or duplicate check, so this list can hold out-of-range or
		 * repeated indexes.
		 */
		private final List<Integer> selectedIndexes;

		public SelectionList(List<?> items) {

			// Because of this check, the state constructor, setDetails and setDetailsIfAbsent all
			// throw IllegalArgumentException on null items.
			if (items == null) {
				throw new IllegalArgumentException("SelectionList items list must not be null.");
			}
			this.items = items;
			selectedIndexes = new ArrayList<Integer>();
		}

		public List<?> getItems() {
			return items;
		}

		/**
		 * Returns the live list, so changes by callers alter the stored state.
		 */
		public List<Integer> getSelectedIndexes() {
			return selectedIndexes;
		}

		public int getSelectedCount() {
			return selectedIndexes.getLength();
		}

		public void addSelectedIndex(Integer ix) {
			selectedIndexes.add(ix);
		}

		public void clearSelectedIndexes() {
			selectedIndexes.clear();
		}
	}

	/** List of masters and selected master indexes */
	private SelectionList masters;

	/** Map of master list indexes to associated detail lists */
	private HashMap<Integer, SelectionList> detailsMap;

	/**
	 * Constructor
	 *
	 * @param masters  list of master objects
	 */
	public MasterDetailDialogState(List<?> masters) {
		this.masters = new SelectionList(masters);
		// Keyed by master index. A master without an entry has no details, and getDetails returns
		// null for it.
		this.detailsMap = new HashMap<Integer, SelectionList>();
	}

	public SelectionList getMasters() {
		return this.masters;
	}

	public Object getMaster(Integer masterIndex) {
		return this.masters.getItems().get(masterIndex);
	}

	public List<?> getItems() {
		return this.masters.getItems();
	}

	public List<Integer> getSelectedIndexes() {
		return this.masters.getSelectedIndexes();
	}

	public int getSelectedCount() {
		return this.masters.getSelectedCount();
	}

	public SelectionList getDetails(Integer masterIndex) {
		return this.detailsMap.get(masterIndex);
	}

	/**
	 * Returns 0 for masters with no details entry.
	 */
	public int getSelectedCount(Integer masterIndex) {
		SelectionList details = this.detailsMap.get(masterIndex);
		if (details == null) { return 0; }
		return details.getSelectedCount();
	}

	/**
	 * Adds the given detail items for the given master index.
	 *
	 * @param masterIndex  index into the master list
	 * @param items        list of detail items
	 *
	 * @throws IllegalArgumentException if items is null
	 *
	 * @see #setDetailsIfAbsent(java.lang.Integer, org.apache.pivot.collections.List)
	 */
	public void setDetails(Integer masterIndex, List<?> items) {
		// Replaces any existing entry, which drops its saved selections.
		this.detailsMap.put(masterIndex, new SelectionList(items));
	}

	/**
	 * Adds the detail items for the given master index if there is no such entry for the
	 * master index.
	 *
	 * @param masterIndex  index into the master list
	 * @param items        list of detail items
	 *
	 * @see #setDetails(java.lang.Integer, org.apache.pivot.collections.List)
	 */
	public void setDetailsIfAbsent(Integer masterIndex, List<?> items) {
		// An existing entry keeps its items and selections, and the given items are ignored. Null
		// items only throw when no entry exists.
		if (! this.detailsMap.containsKey(masterIndex)) {
			this.detailsMap.put(masterIndex, new SelectionList(items));
		}
	}

	/**
	 * Clears the selected indexes for the master list and all associated detail lists.
	 */
	public void clearAllSelections() {
		this.masters.clearSelectedIndexes();
		clearDetailsSelections();
	}

	/**
	 * Clears the selected indexes for all associated detail lists.
	 */
	public void clearDetailsSelections() {
		for (SelectionList details : this.detailsMap.values()) {
			details.clearSelectedIndexes();
		}
	}
}
