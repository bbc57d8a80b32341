package com.mimerio.director.pivot.dialogs.monitoring;

import com.mimerio.util.Intl;

import org.apache.pivot.collections.ArrayList;
import org.apache.pivot.collections.List;
import org.apache.pivot.wtk.ApplicationContext;
import org.apache.pivot.wtk.Component;

/**
 * A table item. Rows come either from itemList (name/value pairs) or from tableData.
 */
public class MonitoringTableView extends MonitoringItem {

	private String name;
	private String nameHeader;
	private String valueHeader;
	private ReusableTableView tableView;
	private List<MonitoringTableViewItem> itemList;

	/**
	 * Default width in pixels until setWidth is called.
	 */
	private int width = 500;

	/**
	 * tab pane renders the data as tabs with each tab having a TableView
	 */
	private boolean tabPane;
	private boolean autoResizeColumns = true;
	private List<?> tableData;

	public MonitoringTableView(String key, String name, String description) {
		setKey(key);
		setName(Intl.getKeyString(name));
		setDescription(Intl.getKeyString(description));
		itemList = new ArrayList<MonitoringTableViewItem>();
		// Headers default to localized strings and can be overridden with the setters.
		nameHeader = Intl.getString("monitoringDialog.nameHeader");
		valueHeader = Intl.getString("monitoringDialog.valueHeader");
	}

	@Override
	public String getTitle() {
		return getName();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<MonitoringTableViewItem> getItemList() {
		return itemList;
	}

	public void setItemList(List<MonitoringTableViewItem> itemList) {
		this.itemList = itemList;
	}

	public String getNameHeader() {
		return nameHeader;
	}

	public void setNameHeader(String nameHeader) {
		this.nameHeader = nameHeader;
	}

	public String getValueHeader() {
		return valueHeader;
	}

	public void setValueHeader(String valueHeader) {
		this.valueHeader = valueHeader;
	}

	@Override
	public String getDisplayName() {
		return getName();
	}
	@Override
	public MonitoringItemType getMonitoringItemType() {
		return MonitoringItemType.DATA_TABLE;
	}

	public ReusableTableView getTableView() {
		return tableView;
	}

	public void setTableView(ReusableTableView tableView) {
		this.tableView = tableView;
	}

	/**
	 * Treats name_key as a resource key and translates it.
	 */
	public void addSimpleItem(String name_key, String value) {
		addSimpleItem(name_key, value, true);
	}

	/**
	 * With isKey false, the name is shown as given, without lookup.
	 */
	public void addSimpleItem(String name, String value, boolean isKey) {
		itemList.add(new MonitoringTableViewItem(isKey ? Intl.getString(name) : name, value));
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getWidth() {
		return width;
	}

	public boolean isTabPane() {
		return tabPane;
	}

	public void setTabPane(boolean tabPane) {
		this.tabPane = tabPane;
	}

	/**
	 * Updates the table data and refreshes the visual representation of the table
	 *
	 * <p>Data is updated, the table is marked as no longer loading and finally the visual representation gets
	 * refreshed to show the latest data.</p>
	 *
	 * @param tableData The updated table data
	 */
	public void updateTableData(List<?> tableData) {
		// The data is stored and loading cleared before the component is built, so the builder
		// sees the new data.
		setTableData(tableData);
		setLoading(false);

		// The component is built on the calling thread. Only the swap into the pane runs on the UI
		// thread.
		final Component component = MonitoringDialog.getTableView(this, isTabPane(), getListener());

		ApplicationContext.queueCallback(new Runnable() {
			@Override
			public void run() {
				// With no parent pane the data is kept but nothing is displayed.
				if (getParentBoxPane() != null) {
					getParentBoxPane().removeAll();
					getParentBoxPane().insert(component, 0);
				}
			}
		});
	}

	/**
	 * Whether this table view must automatically resize columns (to the remaining table width) or not
	 *
	 * @return <code>true</code> if the table automatically resizes columns or <code>false</code> otherwise
	 */
	public boolean isAutoResizeColumns() {
		return autoResizeColumns;
	}

	/**
	 * Sets whether this table view must automatically resize columns (to the remaining table width) or not
	 *
	 * @param autoResizeColumns <code>true</code> if the table automatically resizes columns or <code>false</code>
	 *                          otherwise
	 */
	public void setAutoResizeColumns(boolean autoResizeColumns) {
		this.autoResizeColumns = autoResizeColumns;
	}

	/**
	 * Gets the table data for this table item
	 *
	 * @return The table data associated to this table item
	 */
	public List<?> getTableData() {
		return tableData;
	}

	/**
	 * Sets the table data for this table item
	 *
	 * @param tableData The table data associated to this table item
	 */
	public void setTableData(List<?> tableData) {
		this.tableData = tableData;
	}
}
