package com.mimerio.director.pivot.dialogs.dataloader;

import com.mimerio.director.pivot.AppUtil;
import com.mimerio.director.pivot.ContextMenuType;
import com.mimerio.director.pivot.MenuAttribute;
import com.mimerio.director.pivot.dialogs.BaseColumnBean;
import com.mimerio.director.pivot.dialogs.GenericWizard;
import com.mimerio.director.pivot.dialogs.LocationsHelper;
import com.mimerio.director.pivot.dialogs.LogLevel;
import com.mimerio.director.pivot.dialogs.TablePartitioningHelper;
import com.mimerio.director.pivot.documents.LocationType;
import com.mimerio.object.ColumnObject;
import com.mimerio.object.ColumnType;
import com.mimerio.object.GrantObject;
import com.mimerio.object.GrantObjectType;
import com.mimerio.object.GranteeType;
import com.mimerio.object.PageSize;
import com.mimerio.object.PartitionSpecObject;
import com.mimerio.object.PrimaryKeyObject;
import com.mimerio.object.PrivilegeType;
import com.mimerio.object.StorageStructure;
import com.mimerio.object.TableObject;
import com.mimerio.util.CharUtil;
import com.mimerio.util.Intl;
import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.HashSet;
import org.apache.pivot.beans.BXML;
import org.apache.pivot.collections.ArrayList;
import org.apache.pivot.collections.EnumMap;
import org.apache.pivot.collections.List;
import org.apache.pivot.collections.Sequence;
import org.apache.pivot.wtk.Action;
import org.apache.pivot.wtk.ApplicationContext;
import org.apache.pivot.wtk.BoxPane;
import org.apache.pivot.wtk.ButtonPressListener;
import org.apache.pivot.wtk.CardPane;
import org.apache.pivot.wtk.Checkbox;
import org.apache.pivot.wtk.Component;
import org.apache.pivot.wtk.ListButton;
import org.apache.pivot.wtk.ListButtonSelectionListener;
import org.apache.pivot.wtk.Menu;
import org.apache.pivot.wtk.MenuHandler;
import org.apache.pivot.wtk.Platform;
import org.apache.pivot.wtk.TableView;
import org.apache.pivot.wtk.TextInput;

/**
 * Wizard that loads parsed source columns into either a new table or an existing one. It builds
 * the column-to-destination mappings shown in the data mappings page and turns the new-table
 * mappings into a TableObject.
 */
public class DataLoaderWizard extends GenericWizard implements
        ButtonPressListener, ListButtonSelectionListener {

    @BXML
    private Checkbox journalingCheck;
    @BXML
    private Checkbox duplicatesCheck;
    @BXML
    private ListButton pageSizeList;
    @BXML
    public TextInput locationTextInput;

    private TablePartitioningHelper partitioningHelper;
    private LocationsHelper locationsHelper;

    /**
     * Column widths are measured with this font, so the table columns fit text drawn in it.
     */
    public static final Font OUTPUT_FONT = new Font("SansSerif", Font.PLAIN, 12);
    static FontRenderContext fontRenderContext = Platform.getFontRenderContext();
    /**
     * Added once to the widest measured text of a column, on top of the 4 pixels added per string.
     */
    public static int ADDITIONAL_COLUMN_WIDTH_PADDING = 15;

    private List<String> destinationsList;
    private static HashSet<String> dateDestinationsHash;

    private DataLoaderWizardConfig config = new DataLoaderWizardConfig();

    public enum ActionType {
        SET_PRIMARY_KEY,
        INSERT_COLUMN,
        DELETE_COLUMN,
        IGNORE_COLUMN
    }

    /**
     * Every ActionType must have an entry before a context menu opens, because the menu handler
     * calls get() on all four and dereferences the result.
     */
    private EnumMap<ActionType, DataMappingAction> actionMap = new EnumMap<ActionType, DataMappingAction>(
            ActionType.class);

    /**
     * Rebuilds the new-table definition from the current mappings and UI options. The object is
     * registered with setNewTable first and then filled in place, so an early return leaves the
     * registered table holding only the columns added so far. With isPreview true, missing
     * locations or partition specs are tolerated where a real run throws.
     */
    private void updateTableInfo(boolean isPreview) throws Exception {
        TableObject newTableObject = new TableObject(config.databaseInfo.obj, config.destinationOptions.newTableName, config.destinationOptions.effectiveUser);
        config.destinationOptions.setNewTable(newTableObject);

        // Check for primary key status
        PrimaryKeyObject pko = null;

        boolean locations = locationsHelper.isLocationSupportEnabled();
        LocationType locationType = locationsHelper.getLocationType();

        boolean partitioning = partitioningHelper.isPartitioningSupportEnabled();
        if (partitioning) {
            newTableObject.partitionColumns = new java.util.ArrayList<String>();
        }

        // Build the table columns from all mappings that are not ignored.
        for (int i = 0; i < dataMappingsNewTable.getLength(); i++) {
            DataMapping col = (DataMapping) dataMappingsNewTable.get(i);
            if (!col.isIgnored()) {
                String columnName = col.getColumnName();
                ColumnType type = col.getType();
                // A non-ignored column without a resolved type stops the whole build after
                // reporting the error.
                if (type == null) {
                    AppUtil.error(Intl.formatString("newTableDoc.errorValidDataType", columnName));
                    return;
                }

                // else create and add the column to the table object.
                ColumnObject colObj = new ColumnObject(newTableObject, col.getColumnName(), col.getType(), col.getAllowNulls(), null);
                newTableObject.addColumn(colObj);

                // set the primary key if requested
                if (col.isPrimaryKey()) {
                    // The key object is created lazily on the first key column. Its columns keep
                    // mapping order, and a table with no key columns gets no key at all.
                    if (pko == null) {
                        pko = new PrimaryKeyObject(newTableObject, "");
                    }
                    pko.columns.add(col.getColumnName());
                }

                colObj.defaultType = col.getDefaultType();
                String defaultValue = col.getDefaultValue();
                // WITH_DEFAULT and NOT_DEFAULT never carry a value. Any other default type keeps
                // whatever defaultValue the ColumnObject already has.
                switch (colObj.defaultType) {
                    case WITH_DEFAULT:
                    case NOT_DEFAULT:
                        colObj.defaultValue = null;
                        break;
                    case DEFAULT_VALUE:
                        colObj.defaultValue = CharUtil.stripQuotes(defaultValue);
                        break;
                    default:
                        break;
                }
                if (col.isUnique()) {
                    colObj.unique = true;
                }

                if (locations && (locationType == LocationType.PER_COLUMN_LOCATIONS)) {
                    colObj.locations = CharUtil.getListFromCSV(col.getLocation());
                }

                if (partitioning) {
                    if (col.isPartitionColumn()) {
                        newTableObject.partitionColumns.add(col.getColumnName());
                    }
                }
            }
        }

        // set name on primary key object
        if (pko != null) {
            pko.setName(newTableObject.name);

            // add the primary key object to the table
            newTableObject.addKey(pko);
        }

        // set storage structure from UI
        StorageStructure storage = null;
        if (config.instanceInfo.isX100()) {
            storage = StorageStructure.X100;
        } else {
            storage = StorageStructure.DEFAULT;
        }
        // A DEFAULT storage structure is left unset, so the table keeps its own default. Only X100
        // instances set a structure explicitly.
        if (storage != StorageStructure.DEFAULT) {
            newTableObject.setStorageStructure(storage);
        }

        // set journaling option from UI
        newTableObject.journaling = journalingCheck.isSelected();

        // set duplicates option from UI
        newTableObject.duplicates = duplicatesCheck.isSelected();

        // set page size from UI
        PageSize pageSize = (PageSize) pageSizeList.getSelectedItem();
        // DEFAULT is not written, leaving pageSize at the table object's default.
        if (pageSize != PageSize.DEFAULT) {
            newTableObject.pageSize = pageSize;
        }

        // set new table locations, if location support exists
        if (locations) {
            // Table-level mode requires a location list unless previewing. Per-column mode treats
            // the same text as the default locations for columns, and each mapping's own CSV list
            // is applied in the column loop.
            switch (locationType) {
                case TABLE_LEVEL_LOCATION:
                    String locationsText = locationTextInput.getText();
                    if (CharUtil.isNullOrEmpty(locationsText)) {
                        if (!isPreview) {
                            throw new Exception(Intl.getString("locations.tableLocationMustBeSpecifiedImportWizardError"));
                        }
                    } else {
                        newTableObject.tableLocationNames = CharUtil.getListFromCSV(locationsText);
                    }
                    break;
                case PER_COLUMN_LOCATIONS:
                    newTableObject.defaultColumnLocationNames = CharUtil.getListFromCSV(locationTextInput.getText());
                    break;
            }
        }

        // partitioning: check if any partition specs exist
        if (partitioning) {
            boolean hasPartitionSpecs = false;
            if (partitioningHelper.partitionSpecificationListData != null
                    && partitioningHelper.partitionSpecificationListData.getLength() != 0) {
                hasPartitionSpecs = true;
            } else {
                if (!isPreview) {
                    // If partitioning is attempted, require partition definitions.
                    throw new Exception(Intl.getString("partitioning.noPartitionSpecificationsError"));
                }
            }

            // Partition columns should have been selected if partitioned.
            if (newTableObject.partitionColumns == null
                    || newTableObject.partitionColumns.size() == 0) {
                // Equivalent to !isPreview || hasPartitionSpecs. Specs without columns always
                // fail, while a preview with neither specs nor columns passes.
                if (!isPreview || (isPreview && hasPartitionSpecs)) {
                    throw new Exception(Intl.getString("partitioning.noPartitionColumnsSelectedError"));
                }
            } else if (isPreview && !hasPartitionSpecs) {
                throw new Exception(Intl.getString("partitioning.noPartitionSpecificationsError"));
            }

            // if partitioning has been requested but no specs or columns are present,
            // then simply do not partition.
            if (isPreview && !hasPartitionSpecs) {
                newTableObject.partitioning = false;
            } else {
                newTableObject.partitioning = true;

                // set the partition specs
                newTableObject.partitionSpecs = new java.util.ArrayList<PartitionSpecObject>();

                // copy all specs to the table doc
                for (PartitionSpecObject pso : partitioningHelper.partitionSpecificationListData) {
                    newTableObject.partitionSpecs.add(pso);
                }
            }
        } else {
            newTableObject.partitioning = false;
        }
    }

    /**
     * Pixel width of text in OUTPUT_FONT plus 4, truncated. A bounds width of 37.8 gives 37 + 4 =
     * 41.
     */
    private int getRequiredColumnWidthForText(String text) {
        Rectangle2D bounds = OUTPUT_FONT.getStringBounds(text,fontRenderContext);
        int length = (int) bounds.getWidth() + 4;
        return length;
    }

    HashMap<String, String> existingTableDataTypes = new HashMap<String, String>();
    @BXML
    private TableView dataMappingsTableViewExistingTable;

    @BXML
    private TableView.Column existingTableDateFormatColumn;

    @BXML
    private BoxPane dateFormatBoxPane;

    @BXML
    private CardPane dataMappingsCardPane;

    /**
     * Builds mappings for loading into an existing table. UI changes are queued in pendingUpdates
     * rather than applied here, so data is prepared before any component is touched.
     */
    private void configureDataMappingsExistingTable(java.util.List<Runnable> pendingUpdates) {
        int maxSourceWidth = getRequiredColumnWidthForText(Intl.getString("dataLoaderWizard.dataMappingsPage.sourceHeaderData"));
        int maxDestinationWidth = getRequiredColumnWidthForText(Intl.getString("dataLoaderWizard.dataMappingsPage.destinationHeaderData"));
        TableObject existingTable = config.destinationOptions.existingTableObject;
        existingTable.getColumns(false);
        List<String> destinations = new ArrayList<String>();
        HashSet<String> dateDestinations = new HashSet<String>();
        int existingTableColumnCount = existingTable.columns.size();
        // Index 0 of destinations is always the ignored entry, which shifts real column names to
        // indices 1..n.
        destinations.add(config.IGNORED_STRING);
        existingTableDataTypes.clear();
        for (ColumnObject col : existingTable.columns) {
            destinations.add(col.name);
            // Tooltip text per destination, in the form "<type>, nullable" or "<type>, not
            // nullable".
            existingTableDataTypes.put(col.name, String.format("%1$s, %2$s", col.columnType.toString(), col.nullable ? "nullable" : "not nullable"));
            int length = getRequiredColumnWidthForText(col.name);
            if ( length > maxDestinationWidth ) {
                maxDestinationWidth = length;
            }
            String dataTypeString = col.columnType.toString();
            if (isDate(dataTypeString)) {
                dateDestinations.add(col.name);
            }
        }

        final int finalMaxDestinationWidth = maxDestinationWidth;
        destinationsList = destinations;
        dateDestinationsHash = dateDestinations;

        pendingUpdates.add(new Runnable() {
            @Override
            public void run() {
                // The date format column is added or removed only when needed, so running this
                // more than once never duplicates it.
                boolean containsColumn = dataMappingsTableViewExistingTable.getColumns().indexOf(existingTableDateFormatColumn) != -1;

                // Reads the static field when the runnable runs, not the local set built above.
                if (dateDestinationsHash.size() == 0) {
                    if (containsColumn) {
                        dataMappingsTableViewExistingTable.getColumns().remove(existingTableDateFormatColumn);
                    }
                    dateFormatBoxPane.setVisible(false);
                } else {
                    if (!containsColumn) {
                        dataMappingsTableViewExistingTable.getColumns().add(existingTableDateFormatColumn);
                    }
                    dateFormatBoxPane.setVisible(true);
                }

                // Card 1 holds the existing-table view and card 0 the new-table view.
                dataMappingsCardPane.setSelectedIndex(1);

                dataMappingsTableViewExistingTable.setRowEditor(new ExistingTableColumnRowEditor(dataMappingsTableViewExistingTable));
            }

        });

        dataMappingsExistingTable = new ArrayList<BaseColumnBean>();
        int i = 0;

        ParsedColumn[] cols = config.getColumns();
        for (ParsedColumn col : cols) {
            // Incremented before use so that source column i maps to destinations.get(i), which is
            // the i-th table column because of the ignored entry at 0. With 5 source columns and 3
            // table columns, sources 4 and 5 map to the ignored entry.
            i++;
            DataMapping mapping = new DataMapping(config.instObj);
            mapping.setSource(col.getRawName());

            int length = getRequiredColumnWidthForText(col.getRawName());
            if ( length > maxSourceWidth ) {
                maxSourceWidth = length;
            }

            if (i > existingTableColumnCount) {
                mapping.setColumnName(config.IGNORED_STRING);
            } else {
                mapping.setColumnName(destinations.get(i));
            }
            mapping.setDateFormat(DateFormat.US.toString());
            dataMappingsExistingTable.add(mapping);
        }
        handleErrorStatesAndTooltipText();

        final int finalMaxDestinationWidth2 = finalMaxDestinationWidth + ADDITIONAL_COLUMN_WIDTH_PADDING;
        final int finalMaxSourceWidth = maxSourceWidth + ADDITIONAL_COLUMN_WIDTH_PADDING;

        pendingUpdates.add(new Runnable() {
            @Override
            public void run() {
                dataMappingsTableViewExistingTable.setTableData(dataMappingsExistingTable);
                dataMappingsTableViewExistingTable.setSelectedIndex(0);
                // Existing-table mappings get no context menu. Only the new-table view installs
                // menuHandler.
                dataMappingsTableViewExistingTable.setMenuHandler(null);
                existingTableSourceColumn.setMinimumWidth(finalMaxSourceWidth);
                // Existing-table widths are minimums, while the new-table view sets fixed widths.
                existingTableDestinationColumn.setMinimumWidth(finalMaxDestinationWidth2);
            }
        });
    }

    @BXML
    private TableView.Column newTableSourceColumn;

    @BXML
    private TableView.Column newTableDestinationColumn;

    @BXML
    private TableView.Column existingTableSourceColumn;

    @BXML
    private TableView.Column existingTableDestinationColumn;

    public List<BaseColumnBean> dataMappingsNewTable;
    List<BaseColumnBean> dataMappingsExistingTable;

    /**
     * Builds one mapping per parsed column for a new table. Types, nullability and alternatives
     * are inferred with the current recognition strategy.
     */
    private void configureDataMappingsNewTable(java.util.List<Runnable> pendingUpdates) {
        int maxSourceWidth = getRequiredColumnWidthForText(Intl.getString("dataLoaderWizard.dataMappingsPage.sourceHeaderData"));
        int maxDestinationWidth = getRequiredColumnWidthForText(Intl.getString("dataLoaderWizard.dataMappingsPage.destinationHeaderData"));

        dataMappingsNewTable = new ArrayList<BaseColumnBean>();
        // Clears state left from existing-table mode, which has no date destinations or type
        // tooltips here.
        dateDestinationsHash = null;
        existingTableDataTypes.clear();

        DataTypeRecognitionStrategy stategy = config.destinationOptions.dataTypeRecognitionStrategy;

        for (ParsedColumn column : config.getColumns()) {
            DataMapping mapping = new DataMapping(config.instObj);

            mapping.setParsedColumn(column);

            mapping.setSource(column.getRawName());
            int length = getRequiredColumnWidthForText(column.getRawName());
            if ( length > maxSourceWidth ) {
                maxSourceWidth = length;
            }
            mapping.setColumnName(column.getName());
            String rawName = column.getRawName();
            // The destination width is sized from the raw source name, and only when it is
            // non-null.
            if (rawName != null) {
                length = getRequiredColumnWidthForText(rawName);
                if ( length > maxDestinationWidth ) {
                    maxDestinationWidth = length;
                }
            }
            mapping.setDataType(column.getDataTypeString(stategy));
            mapping.setDateFormat(DateFormat.US.toString());
            mapping.setAllowNulls(column.getInferredNullability(stategy));
            mapping.setAlternativeDataTypes(column.getAlternativeDataTypeStrings());
            mapping.setAlternativeDestinations(column.getAlternativeColumnNames());
            dataMappingsNewTable.add(mapping);
        }
        handleErrorStatesAndTooltipText();



        final int finalMaxDestinationWidth = maxDestinationWidth + ADDITIONAL_COLUMN_WIDTH_PADDING;
        final int finalMaxSourceWidth = maxSourceWidth + ADDITIONAL_COLUMN_WIDTH_PADDING;

        pendingUpdates.add(new Runnable() {
            @Override
            public void run() {
                dateFormatBoxPane.setVisible(true);

                dataMappingsCardPane.setSelectedIndex(0);
                dataMappingsTableView.setTableData(dataMappingsNewTable);
                dataMappingsTableView.setSelectedIndex(0);
                dataMappingsTableView.setMenuHandler(menuHandler);
                newTableSourceColumn.setWidth(finalMaxSourceWidth);
                newTableDestinationColumn.setWidth(finalMaxDestinationWidth);
            }
        });
    }

    /**
     * configures the appropriate context menu for the table, based on current
     * table state/selection.
     *
     */
    private class ContextMenuHandler extends MenuHandler.Adapter {

        /**
         * Enables the mapping actions for the clicked row and adds alternative destination and
         * type sections when exactly one row is selected.
         */
        @Override
        public boolean configureContextMenu(Component comp, Menu menu, int x, int y) {
            TableView tableView = (TableView) comp;

            List<?> tableData = tableView.getTableData();
            int dataLength = tableData == null ? 0 : tableData.getLength();

            //
            // try and identify the row that is under the mouse
            //
            int row = tableView.getRowAt(y);
            // A click below the last row maps to dataLength, one past the end.
            if (row == -1) {
                // the mouse has right-clicked outside of the rows. In this case,
                // set the selected row to the end so that both a right-click
                // and a left-click in that location will result in the same
                // selection
                row = dataLength;
            }

            // if more than one row is selected, or our row is greater than the
            // table row count, the delete item depends on all selected rows.
            Sequence<?> selectedRows = tableView.getSelectedRows();
            // With a single selection and a click on a real row, the clicked row becomes the
            // selection. The later sections and the set actions then work on that row. Otherwise
            // Delete is enabled if any selected row is deletable, and an empty selection disables
            // it.
            if (selectedRows.getLength() == 1 && row < dataLength) {
                tableView.setSelectedIndex(row);
                DataMapping mapping = (DataMapping) tableView.getSelectedRow();
                actionMap.get(ActionType.DELETE_COLUMN).setEnabled(mapping.isDeletable());
            } else {
                boolean deleteable = false;
                for (int i = 0; i < selectedRows.getLength(); i++) {
                    DataMapping mapping = (DataMapping) selectedRows.get(i);
                    if (mapping.isDeletable()) {
                        deleteable = true;
                        break;
                    }
                }
                actionMap.get(ActionType.DELETE_COLUMN).setEnabled(deleteable);
            }

            // track the row variable on the menu
            menu.setAttribute(MenuAttribute.TABLE_ROW, row);

            // finally, add the pre-created menu sections to the parent menu
            Menu.SectionSequence sections = menu.getSections();

            actionMap.get(ActionType.SET_PRIMARY_KEY).setEnabled(true);
            actionMap.get(ActionType.INSERT_COLUMN).setEnabled(true);
            actionMap.get(ActionType.IGNORE_COLUMN).setEnabled(true);

            sections.add(contextMenuSection);
            // getSelectedRow here is the row just selected above when the click was on a data row.
            if (selectedRows.getLength() == 1) {
                DataMapping mapping = (DataMapping) tableView.getSelectedRow();
                java.util.List<String> alternateNames = mapping.getAlternativeDestinations();
                java.util.List<String> alternateDataTypes = mapping.getAlternativeDataTypes();
                if (alternateNames.size() > 0) {
                    sections.add(constructMenuSectionFromList("dataLoaderWizard.dataMappingsPage.destinationContextMenuTitle", alternateNames, setDestinationAction));
                }
                if (alternateDataTypes.size() > 0) {
                    sections.add(constructMenuSectionFromList("dataLoaderWizard.dataMappingsPage.dataTypeContextMenuTitle", alternateDataTypes, setDataTypeAction));
                }
            }

            return false;
        }
    }

    private ContextMenuHandler menuHandler = new ContextMenuHandler();
    @BXML
    public Menu.Section contextMenuSection;

    Action setDestinationAction = new Action() {

        @Override
        public void perform(Component source) {
            DataMapping mapping = (DataMapping) dataMappingsTableView.getSelectedRow();
            String automationID = source.getAutomationID();
            log(String.format("Setting destination: '%1$s'", automationID), LogLevel.TRACE);
            mapping.setColumnName(automationID);
            handleErrorStatesAndTooltipText();
        }

    };

    Action setDataTypeAction = new Action() {

        @Override
        public void perform(Component source) {
            DataMapping mapping = (DataMapping) dataMappingsTableView.getSelectedRow();
            String automationID = source.getAutomationID();
            log(String.format("Setting data type: '%1$s'", automationID), LogLevel.TRACE);
            mapping.setDataType(automationID);
            handleErrorStatesAndTooltipText();
        }

    };

    @BXML
    public TableView dataMappingsTableView;

    /**
     * Creates the table built by updateTableInfo, so updateTableInfo must have run with isPreview
     * false first.
     */
    private void createNewTable() {
        // create the table
        log("Creating new table.");
        TableObject newTableObject = config.destinationOptions.getNewTable();
        newTableObject.create(config.instObj);

        boolean grantToPublic = false;
        if (grantToPublic) {
            // grant the table to PUBLIC
            log("Setting grants for the new table.");
            GrantObject grant = new GrantObject(config.instObj);
            grant.objectType = GrantObjectType.TABLE;
            grant.objectName = newTableObject.name;
            grant.privilegeType = PrivilegeType.ALL;
            grant.granteeType = GranteeType.PUBLIC;
            grant.objectOwner = config.destinationOptions.effectiveUser;
            grant.hasWithGrantOption = true;
            java.util.List<GrantObject> grants = new java.util.ArrayList<GrantObject>();
            grants.add(grant);
            newTableObject.setGrantsForObject(grants);
        }

        // reload the tables of the database
        log("Queuing callback to load tables.");
        // The table list reload is queued to run later as an application callback instead of being
        // performed inline.
        ApplicationContext.queueCallback(new Runnable() {
            @Override
            public void run() {
                config.databaseInfo.loadTables(ContextMenuType.TABLE, true);
            }
        });
    }



}
