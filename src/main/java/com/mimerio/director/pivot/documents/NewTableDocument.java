/*
 * Turns a form into a new database table. The constructor reads the layout, fills the storage
 * structure and page size lists, and binds the columns grid to columnList with an in-place row
 * editor. It then configures the partitioning and locations helpers, wires the buttons, shows the
 * tab and focuses the name. Adding, removing or editing a row marks the document modified and
 * refreshes the partitioning UI through the helper. Create passes the result of buildTable, which
 * validates the form and turns it into a TableObject, to create; on success the table list is
 * reloaded and the tab removed.
 */
package com.mimerio.director.pivot.documents;

import com.mimerio.annotations.Description;
import com.mimerio.director.pivot.AppUtil;
import com.mimerio.director.pivot.ContextMenuType;
import com.mimerio.director.pivot.DirectorMain;
import com.mimerio.director.pivot.HelpTopic;
import com.mimerio.director.pivot.controls.DirectorTableViewRowEditor;
import com.mimerio.director.pivot.dialogs.BaseColumnBean;
import com.mimerio.director.pivot.dialogs.LocationsHelper;
import com.mimerio.director.pivot.dialogs.MessageDialog;
import com.mimerio.director.pivot.dialogs.TablePartitioningHelper;
import com.mimerio.director.pivot.info.DatabaseInfo;
import com.mimerio.object.ColumnObject;
import com.mimerio.object.ColumnType;
import com.mimerio.object.DataType;
import com.mimerio.object.DefaultType;
import com.mimerio.object.InstanceObject;
import com.mimerio.object.PageSize;
import com.mimerio.object.PartitionSpecObject;
import com.mimerio.object.PrimaryKeyObject;
import com.mimerio.object.StorageStructure;
import com.mimerio.object.TableObject;
import com.mimerio.util.CharUtil;
import com.mimerio.util.Intl;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

import org.apache.pivot.beans.BXML;
import org.apache.pivot.beans.BeanAdapter;
import org.apache.pivot.collections.ArrayList;
import org.apache.pivot.collections.List;
import org.apache.pivot.collections.adapter.ListAdapter;
import org.apache.pivot.wtk.BoxPane;
import org.apache.pivot.wtk.Button;
import org.apache.pivot.wtk.Checkbox;
import org.apache.pivot.wtk.Component;
import org.apache.pivot.wtk.Cursor;
import org.apache.pivot.wtk.Label;
import org.apache.pivot.wtk.ListButton;
import org.apache.pivot.wtk.ListView;
import org.apache.pivot.wtk.PushButton;
import org.apache.pivot.wtk.ScrollPane;
import org.apache.pivot.wtk.TablePane;
import org.apache.pivot.wtk.TableView;
import org.apache.pivot.wtk.TextInput;
import org.apache.pivot.wtk.TextInputContentListener;
import org.apache.pivot.wtk.media.Image;

/**
 * The "New Table" document: a table name, a grid of column definitions, the primary key, storage,
 * location and partitioning options, and a Create button that creates the table in the database
 * through {@link TableObject#create}.
 */
public class NewTableDocument extends MDIDocument
{
	/**
	 * One row of the columns grid. The grid's column names are these bean property names.
	 */
	public static class NewTableColumn extends BaseColumnBean
	{
		/**
		 * buildTable rejects a row whose text does not decode to a non-empty data type.
		 */
		private String dataType = "";
		private boolean primaryKey = false;
		/**
		 * Kept as entered; buildTable ignores it for a primary key column.
		 */
		private boolean allowNulls = true;
		private DefaultType defaultType = DefaultType.WITH_DEFAULT;
		private String defaultValue;
		private boolean unique = false;

		/**
		 * @return the key icon for a primary key column, otherwise no image.
		 */
		public Image getActive()
		{
			// Calls loadImage on each call. There is no setter, and the row editor has no editor
			// for an Image, so this cell is display only.
			return primaryKey ? AppUtil.loadImage("primary_key_16.gif") : null;
		}

		/**
		 * ColumnRowEditor reads this annotation from the getter to set the text input's prompt.
		 */
		@Description("columnDataTypeHint")
		public String getDataType()
		{
			return dataType;
		}

		public void setDataType(String dataType)
		{
			this.dataType = dataType;
		}

		public boolean isPrimaryKey()
		{
			return primaryKey;
		}

		public void setPrimaryKey(boolean primaryKey)
		{
			this.primaryKey = primaryKey;
		}

		public boolean getAllowNulls()
		{
			return allowNulls;
		}

		public void setAllowNulls(boolean allowNulls)
		{
			this.allowNulls = allowNulls;
		}

		/**
		 * The tri-state box: MIXED is "with default", SELECTED a default value, UNSELECTED "not
		 * default".
		 */
		public Button.State getDefaultSetting()
		{
			// Only DEFAULT_VALUE and NOT_DEFAULT map to definite states; WITH_DEFAULT and any
			// other type show as MIXED.
			switch (defaultType) {
			case DEFAULT_VALUE:
				return Button.State.SELECTED;
			case NOT_DEFAULT:
				return Button.State.UNSELECTED;
			default:
				return Button.State.MIXED;
			}
		}

		public void setDefaultSetting(Button.State state)
		{
			// Inverse of getDefaultSetting; a null state also gives WITH_DEFAULT, so a state read
			// and written back keeps the type.
			defaultType = (state == Button.State.SELECTED) ? DefaultType.DEFAULT_VALUE
					: (state == Button.State.UNSELECTED) ? DefaultType.NOT_DEFAULT : DefaultType.WITH_DEFAULT;
		}

		public DefaultType getDefaultType()
		{
			return defaultType;
		}

		public String getDefaultValue()
		{
			return defaultValue;
		}

		public void setDefaultValue(String defaultValue)
		{
			this.defaultValue = defaultValue;
		}

		public boolean isUnique()
		{
			return unique;
		}

		public void setUnique(boolean unique)
		{
			this.unique = unique;
		}
	}

	/**
	 * Edits a row in place: a text input for text properties (prompt from the getter's Description,
	 * in section "newTableDoc"), a check box for booleans and a tri-state one for the default
	 * setting. Editors exist for every property, so columns shown later by the helpers get theirs.
	 */
	private class ColumnRowEditor extends DirectorTableViewRowEditor
	{
		ColumnRowEditor()
		{
			// Iterating a BeanAdapter yields the bean's property names, which are also the grid's
			// column names, so each editor binds to its cell by that key.
			for (String name : new BeanAdapter(new NewTableColumn())) {
				Class<?> type = BeanAdapter.getType(NewTableColumn.class, name);
				Component editor = null;
				// A type other than String, boolean or Button.State gets no editor, so such a cell
				// cannot be edited.
				if (type == String.class) {
					TextInput textInput = new TextInput();
					textInput.setTextKey(name);
					Method getter = BeanAdapter.getGetterMethod(NewTableColumn.class, name);
					Description hint = getter.getAnnotation(Description.class);
					if (hint != null) {
						textInput.setPrompt(Intl.getString("newTableDoc", hint.value()));
					}
					editor = textInput;
				} else if (type == boolean.class) {
					Checkbox checkbox = new Checkbox();
					checkbox.setSelectedKey(name);
					editor = checkbox;
				} else if (type == Button.State.class) {
					Checkbox checkbox = new Checkbox();
					checkbox.setTriState(true);
					checkbox.setStateKey(name);
					editor = checkbox;
				}
				if (editor != null) {
					getCellEditors().put(name, editor);
				}
			}
		}

		@Override
		public void endEdit(boolean result)
		{
			super.endEdit(result);
			// Only a committed edit marks the document modified and refreshes partitioning; a
			// cancelled one leaves both unchanged.
			if (result) {
				setModified(true);
				partitioningHelper.updateTablePartitioningUI();
			}
		}
	}

	/**
	 * Static, so it counts across every New Table document of the run and their titles stay
	 * distinct; it is never reset.
	 */
	private static int newTableNumber = 0;
	/**
	 * Per document: default column names are numbered 1, 2, 3 and so on, and a number is not
	 * reused after its row is removed.
	 */
	private int newColumnNumber = 0;

	@BXML private TextInput tableNameTextInput;
	@BXML private PushButton addColumnButton;
	@BXML private PushButton removeColumnButton;
	@BXML private PushButton createTableButton;
	@BXML private ListButton storageStructureList;
	@BXML private ListButton pageSizeList;
	@BXML private Checkbox journalingCheck;
	@BXML private Checkbox duplicatesCheck;

	/**
	 * Ten columns: active, columnName, dataType, primaryKey, allowNulls, defaultSetting,
	 * defaultValue, location (7), partitionColumn (8), unique. The helpers hide and show the
	 * location and partition columns.
	 */
	@BXML public TableView columnsTableView;

	@BXML public TablePane locationsOptionTablePane;
	@BXML public TablePane locationsTablePane;
	@BXML public TextInput locationTextInput;
	@BXML public PushButton locationBuilderButton;
	@BXML public Checkbox locationsCheck;
	@BXML public ListButton locationTypeList;
	@BXML public Label locationLabel;
	@BXML public BoxPane configureLocationsWarningBoxPane;
	@BXML public BoxPane configureColumnLocationsInfoBoxPane;

	@BXML public TablePane partitioningOptionTablePane;
	@BXML public TablePane partitionTablePane;
	@BXML public TablePane partitioningRuleOnColumnsTablePane;
	@BXML public ListButton ruleList;
	@BXML public Checkbox partitioningCheck;
	@BXML public PushButton addPartitionSpecificationButton;
	@BXML public PushButton editPartitionSpecificationButton;
	@BXML public PushButton removePartitionSpecificationButton;
	@BXML public BoxPane choosePartitionColumnsBoxPane;
	@BXML public PushButton choosePartitionColumnsButton;
	@BXML public TextInput partitionColumnsTextInput;
	@BXML public ListView partitionSpecificationListView;
	@BXML public ScrollPane partitionSpecificationListScrollPane;
	@BXML public BoxPane configurePartitioningWarningBoxPane;
	@BXML public Label configurePartitioningWarningLabel;

	/**
	 * The rows of columnsTableView, in table order.
	 */
	public List<BaseColumnBean> columnList = new ArrayList<BaseColumnBean>();

	private DatabaseInfo dbInfo;
	private InstanceObject instObj;
	private TablePartitioningHelper partitioningHelper;
	private LocationsHelper locationsHelper;

	public NewTableDocument(DirectorMain appObj, DatabaseInfo dbInfo)
	{
		// Pre-increment, so the first document's title gets 1. The super constructor reads the
		// layout, so the @BXML fields are usable from the next line on.
		super(appObj, DocType.NEW_TABLE, "documents/new_table",
			  Intl.formatString("newTableDoc.docTitle", ++newTableNumber), false);
		this.dbInfo = dbInfo;
		this.instObj = dbInfo.ii.getInstanceObject();

		storageStructureList.setListData(new ListAdapter<StorageStructure>(
				StorageStructure.getIngresStructureTypes(dbInfo.ii.isVW(), dbInfo.ii.isX100())));
		// When isX100() is true the list starts on X100, otherwise on DEFAULT, which buildTable
		// leaves unset on the table.
		storageStructureList.setSelectedItem(dbInfo.ii.isX100() ? StorageStructure.X100 : StorageStructure.DEFAULT);
		pageSizeList.setListData(new ListAdapter<PageSize>(PageSize.getTableValues()));
		pageSizeList.setSelectedItem(PageSize.DEFAULT);
		journalingCheck.setSelected(true);
		duplicatesCheck.setSelected(true);

		// The grid shows and edits columnList itself, so addColumn and removeSelectedColumns only
		// change the list.
		columnsTableView.setTableData(columnList);
		columnsTableView.setRowEditor(new ColumnRowEditor());

		// The partitioning helper takes column 8 out before the locations helper takes column 7.
		partitioningHelper = new TablePartitioningHelper(this, instObj, dbInfo);
		locationsHelper = new LocationsHelper(this, instObj, dbInfo);
		partitioningHelper.configure();
		locationsHelper.configure();

		tableNameTextInput.getTextInputContentListeners().add(new TextInputContentListener.Adapter() {
			@Override
			public void textChanged(TextInput textInput)
			{
				setModified(true);
			}
		});
		addColumnButton.getButtonPressListeners().add(button -> addColumn());
		removeColumnButton.getButtonPressListeners().add(button -> removeSelectedColumns());
		createTableButton.getButtonPressListeners().add(button -> createTable());

		// Focus is requested only after show has added the tab, so the input is already in the
		// window.
		show();
		tableNameTextInput.requestFocus();
	}

	/**
	 * Adds a nullable varchar(255) column with a numbered default name after the selected rows, or
	 * at the end.
	 */
	private void addColumn()
	{
		NewTableColumn column = new NewTableColumn();
		column.setColumnName(Intl.formatString("newTableDoc.newColumnDefaultName", ++newColumnNumber));
		column.setDataType("varchar(255)");
		// With no selection getLastSelectedIndex gives -1, so index is 0 and is moved to the end.
		// Example: with 5 rows and row 2 selected the column goes in at 3; with none selected, at
		// 5.
		int index = columnsTableView.getLastSelectedIndex() + 1;
		if (index == 0) {
			index = columnList.getLength();
		}
		columnList.insert(column, index);
		columnsTableView.setSelectedIndex(index);
		columnsChanged();
	}

	private void removeSelectedColumns()
	{
		// Walks from the end so that removing a row does not shift the rows still to be checked;
		// with rows 1 and 3 selected, 3 goes first, then 1.
		for (int i = columnList.getLength() - 1; i >= 0; i--) {
			if (columnsTableView.isRowSelected(i)) {
				columnList.remove(i, 1);
			}
		}
		columnsChanged();
	}

	private void columnsChanged()
	{
		// Shared by add and remove, so every row change marks the document modified and refreshes
		// the partitioning UI.
		setModified(true);
		partitioningHelper.updateTablePartitioningUI();
	}

	/**
	 * Creates the table; on success the database's table list is reloaded and the document
	 * closes. Invalid input is reported and nothing is created.
	 */
	private void createTable()
	{
		// The cursor is restored in finally, whatever the outcome.
		Cursor cursor = AppUtil.setWaitCursor(this);
		try {
			buildTable().create(instObj);
			// Reached only when create did not throw; on any failure the document stays open with
			// its input.
			setModified(false);
			dbInfo.loadTables(ContextMenuType.TABLE, true);
			appObject.removeDocument(this);
		} catch (IllegalArgumentException ex) {
			AppUtil.error(ex.getMessage());
		} catch (RuntimeException ex) {
			MessageDialog.showException(appObject.mainWindow, ex);
		} finally {
			AppUtil.restoreCursor(cursor);
		}
	}

	/**
	 * Builds the table definition from the document.
	 *
	 * @throws IllegalArgumentException with the message to show when the definition is incomplete:
	 *         no columns, a column name used twice (ignoring case), a column without a valid data
	 *         type, or missing locations or partitioning details.
	 */
	private TableObject buildTable()
	{
		if (columnList.getLength() == 0) {
			throw new IllegalArgumentException(Intl.getString("newTableDoc.errorNoColumns"));
		}
		// The name is trimmed, and an empty name is not checked here.
		TableObject table = new TableObject(dbInfo.obj, tableNameTextInput.getText().trim(), instObj.getUserName());
		LocationType locationType = locationsHelper.getLocationType();
		boolean partitioning = partitioningHelper.isPartitioningSupportEnabled();
		table.partitionColumns = new java.util.ArrayList<String>();
		PrimaryKeyObject primaryKey = null;
		Set<String> names = new HashSet<String>();

		for (BaseColumnBean bean : columnList) {
			NewTableColumn column = (NewTableColumn) bean;
			String name = column.getColumnName().trim();
			// Names are compared trimmed and lower-cased, so "Id" after "ID" is rejected. This
			// check runs before the type check, so a duplicate is reported first.
			if (!names.add(name.toLowerCase())) {
				throw new IllegalArgumentException(Intl.formatString("newTableDoc.errorDuplicateColumnName", name));
			}
			ColumnType type;
			try {
				// A decode failure and an EMPTY data type are reported the same way, with the
				// column's name.
				type = ColumnType.decode(column.getDataType(), instObj);
			} catch (IllegalArgumentException ex) {
				type = null;
			}
			if (type == null || type.getDataType() == DataType.EMPTY) {
				throw new IllegalArgumentException(Intl.formatString("newTableDoc.errorValidDataType", name));
			}
			// A primary key column never allows nulls.
			ColumnObject columnObj = new ColumnObject(table, name, type,
					column.getAllowNulls() && !column.isPrimaryKey(), null);
			// The value is copied only for DEFAULT_VALUE, with its quotes stripped; for the other
			// types it stays unset.
			columnObj.defaultType = column.getDefaultType();
			if (columnObj.defaultType == DefaultType.DEFAULT_VALUE) {
				columnObj.defaultValue = CharUtil.stripQuotes(column.getDefaultValue());
			}
			columnObj.unique = column.isUnique();
			// Per-column locations are taken from the row's comma-separated location cell only in
			// that mode.
			if (locationType == LocationType.PER_COLUMN_LOCATIONS) {
				columnObj.locations = CharUtil.getListFromCSV(column.getLocation());
			}
			// Partition marks on rows count only when partitioning support is enabled; the names
			// are kept in row order.
			if (partitioning && column.isPartitionColumn()) {
				table.partitionColumns.add(name);
			}
			table.addColumn(columnObj);
			if (column.isPrimaryKey()) {
				// One key holds every primary key column. It is created on the first such row and
				// named after the table, so rows a and b marked give the key (a, b).
				if (primaryKey == null) {
					primaryKey = new PrimaryKeyObject(table, table.name);
				}
				primaryKey.columns.add(name);
			}
		}
		if (primaryKey != null) {
			table.addKey(primaryKey);
		}

		StorageStructure storage = (StorageStructure) storageStructureList.getSelectedItem();
		// No selection or DEFAULT leaves the table's storage structure unset.
		if (storage != null && storage != StorageStructure.DEFAULT) {
			table.setStorageStructure(storage);
		}
		table.journaling = journalingCheck.isSelected();
		table.duplicates = duplicatesCheck.isSelected();
		PageSize pageSize = (PageSize) pageSizeList.getSelectedItem();
		// PageSize.DEFAULT leaves the table's page size unset.
		if (pageSize != PageSize.DEFAULT) {
			table.pageSize = pageSize;
		}

		String locations = locationTextInput.getText();
		// A table-level location must be given. In per-column mode the same input becomes the
		// default column locations and may be empty.
		if (locationType == LocationType.TABLE_LEVEL_LOCATION) {
			if (CharUtil.isNullOrEmpty(locations)) {
				throw new IllegalArgumentException(Intl.getString("locations.tableLocationMustBeSpecifiedError"));
			}
			table.tableLocationNames = CharUtil.getListFromCSV(locations);
		} else if (locationType == LocationType.PER_COLUMN_LOCATIONS) {
			table.defaultColumnLocationNames = CharUtil.getListFromCSV(locations);
		}

		if (partitioning) {
			// Partitioning needs at least one specification and one partition column. The
			// specifications are copied into a new list on the table.
			if (partitioningHelper.partitionSpecificationListData.getLength() == 0) {
				throw new IllegalArgumentException(Intl.getString("partitioning.noPartitionSpecificationsError"));
			}
			if (table.partitionColumns.isEmpty()) {
				throw new IllegalArgumentException(Intl.getString("partitioning.noPartitionColumnsSelectedError"));
			}
			table.partitioning = true;
			table.partitionSpecs = new java.util.ArrayList<PartitionSpecObject>();
			for (PartitionSpecObject spec : partitioningHelper.partitionSpecificationListData) {
				table.partitionSpecs.add(spec);
			}
		}
		return table;
	}

	@Override
	public HelpTopic getHelpTopic()
	{
		return HelpTopic.NEW_TABLE_INTERFACE;
	}
}
