/*
 * Holds the shared controls and the lazily built table, column and index selection state for
 * statistics dialogs, all scoped to one effective user. The constructor fills the user list and
 * preselects the connected user, loads both float-format list buttons and routes every General-tab
 * button through one SpecifyListener. That listener enables or disables dependent controls, clears
 * stale selections and opens a MasterDetailDialog over a MasterDetailDialogState that the ensure
 * methods build on first use. Changing the user calls resetUserContext, which drops every list and
 * state so they are rebuilt for the new owner.
 */
package com.mimerio.director.pivot.dialogs;

import com.mimerio.IIapi;
import com.mimerio.director.pivot.ContextMenuType;
import com.mimerio.director.pivot.info.DatabaseInfo;
import com.mimerio.director.pivot.info.TableInfo;
import com.mimerio.director.pivot.info.UserInfo;
import com.mimerio.object.InstanceObject;
import com.mimerio.object.SelectQuery;
import com.mimerio.query.QueryHandler;
import com.mimerio.util.CharUtil;
import com.mimerio.util.Intl;

import org.apache.pivot.beans.BXML;
import org.apache.pivot.collections.ArrayList;
import org.apache.pivot.collections.EnumList;
import org.apache.pivot.collections.List;
import org.apache.pivot.wtk.Button;
import org.apache.pivot.wtk.ButtonPressListener;
import org.apache.pivot.wtk.ListButton;
import org.apache.pivot.wtk.ListButtonSelectionListener;
import org.apache.pivot.wtk.PushButton;
import org.apache.pivot.wtk.RadioButton;
import org.apache.pivot.wtk.Spinner;
import org.apache.pivot.wtk.TextInput;

/**
 * Base class for statistics utility dialog boxes.
 * This class provides the controls and the table, column and index selection state
 * shared by the dialogs that derive from it.
 */
public abstract class StatisticsDialogBase extends UtilityDialogBase {

    protected static final int GENERAL_PAGE_INDEX = 0;
    protected static final int OPTIONS_PAGE_INDEX = 1;
    protected static final int DISPLAY_FORMATTING_PAGE_INDEX = 2;
    protected static final int INPUT_OUTPUT_FILES_PAGE_INDEX = 3;
    protected static final int OUTPUT_PAGE_INDEX = 4;
    
    /**
     * Formats for floating-point values in report output. Each value has a
     * localized display string and the option string passed to the utility.
     */
    protected enum FloatFormat {
        N, G, F, E;
        
        private String displayString;
        // the automatically generated name (e.g. "N") is the option string
        private String optionString = super.toString();
        
        private FloatFormat() {
            // Instance field initializers run before the constructor body, so optionString is
            // already set here; for N the key becomes "statisticsDialogBase.floatFormatN".
            displayString = Intl.getString(String.format("statisticsDialogBase.floatFormat%1$s", optionString));
        }
        
        /**
         * List buttons show the localized text, while toOptionString gives the bare constant name
         * for the utility's options.
         */
        public String toString() {
            return this.displayString;
        }
        
        public String toOptionString() {
            return this.optionString;
        }
    }

    // Common database objects 
    protected DatabaseInfo di = null;  
    /**
     * defaultUser is the connected user, while effectiveUser is the owner whose tables and indexes
     * are listed and changes when another entry in usersListButton is picked.
     */
    protected String defaultUser = null; 
    protected String effectiveUser = null;
    /**
     * Holds both the table selections and, per selected table, the column details; it stays null
     * until the tables or columns dialog first needs it and after resetUserContext.
     */
    protected MasterDetailDialogState includedTablesAndCols = null;
    protected MasterDetailDialogState includedIndexTables = null;
    protected MasterDetailDialogState excludedTables = null;
    /**
     * Both the included-tables state and the excluded-tables state are built from this one list,
     * so a given index names the same table in both.
     */
    protected List<TableInfo> accessibleTablesList = null;
    protected List<IndexTable> accessibleIndexTablesList = null;
    
    
    // General tab controls
    @BXML public TextInput databaseName;
    @BXML public ListButton usersListButton;
    @BXML public RadioButton allTables;
    @BXML public RadioButton selectTables;
    @BXML public PushButton selectTablesButton;
    @BXML public RadioButton excludeTables;
    @BXML public PushButton excludeTablesButton;
    @BXML public RadioButton allColumns;
    @BXML public RadioButton selectColumns;
    @BXML public PushButton selectColumnsButton;
    @BXML public RadioButton allIndexes;
    @BXML public RadioButton selectIndexes;
    @BXML public PushButton selectIndexesButton;

    // Options tab controls
    @BXML public Spinner cN;
    @BXML public Spinner tN;
    @BXML public Spinner i1N;
    @BXML public Spinner i2N;
    @BXML public Spinner i4N;
    
    // Display Formatting controls
    @BXML public ListButton f4xMN1;
    @BXML public Spinner  f4xMN2;
    @BXML public Spinner  f4xMN3;
    @BXML public ListButton f8xMN1;
    @BXML public Spinner  f8xMN2;
    @BXML public Spinner  f8xMN3;
    

    public StatisticsDialogBase(DatabaseInfo di, String contentFileName, String title, int preferredWidth, int preferredHeight) {
        
        super(di, contentFileName, title, preferredWidth, preferredHeight);
        
        this.di = di;
        this.databaseName.setText(di.toString());

        // This must run before any list is built, because the table filter and the index query
        // both read effectiveUser.
        initEffectiveUser();
        
        // Setup Display Formatting controls
        List<FloatFormat> formats = new EnumList<FloatFormat>(FloatFormat.class);
        // One EnumList is shared by both list buttons, and index 0 selects N, the first constant.
        this.f4xMN1.setListData(formats);
        this.f4xMN1.setSelectedIndex(0);
        f8xMN1.setListData(formats);
        f8xMN1.setSelectedIndex(0);
        
        // Handle enabling and disabling General tab controls
        SpecifyListener specifyListener = new SpecifyListener(); 
        allTables.getButtonPressListeners().add(specifyListener);
        selectTables.getButtonPressListeners().add(specifyListener);
        excludeTables.getButtonPressListeners().add(specifyListener);
        allColumns.getButtonPressListeners().add(specifyListener);
        selectColumns.getButtonPressListeners().add(specifyListener);
        allIndexes.getButtonPressListeners().add(specifyListener);
        selectIndexes.getButtonPressListeners().add(specifyListener);
        
        selectTablesButton.getButtonPressListeners().add(specifyListener);
        selectColumnsButton.getButtonPressListeners().add(specifyListener);
        selectIndexesButton.getButtonPressListeners().add(specifyListener);
        excludeTablesButton.getButtonPressListeners().add(specifyListener);
   }
    

    /**
     * This method initializes the UI usersListButton list with the users of the instance,
     * preselects the connected user, and resets the selections whenever another user is chosen.
     */
    private void initEffectiveUser() {
        defaultUser = di.ii.getInstanceObject().getUserName();
        effectiveUser = defaultUser;
        
        // Load and populate the list button with the list of users
        if (di.ii.usersList == null) {
            di.ii.loadUsers(false);
        }
        usersListButton.setListData(di.ii.usersList);
        
        // Default to the user that is connected
        for (UserInfo ui : di.ii.usersList) {
            // The match ignores case; if no user name matches, nothing is preselected here.
            if (ui.obj.name.equalsIgnoreCase(effectiveUser)) {
                usersListButton.setSelectedItem(ui);
                break;
            }
        }
        
        // The listener is added after the preselection above, so setting the initial user does not
        // trigger resetUserContext.
        usersListButton.getListButtonSelectionListeners().add(new ListButtonSelectionListener.Adapter() {
            public void selectedIndexChanged(ListButton listButton, int previousSelectedIndex) {
                // The cast holds because the list data comes from usersList, whose items are
                // UserInfo.
                effectiveUser = (((UserInfo)listButton.getSelectedItem()).obj).name;
                resetUserContext();
            }
        });
    }
    
    /**
     * Radio-button branches adjust which dependent controls are usable and clear selections that
     * no longer apply; push-button branches make sure the relevant state exists and open a
     * MasterDetailDialog over it.
     */
    private class SpecifyListener implements ButtonPressListener {
        public void buttonPressed(Button button)
        {
            // With all tables chosen, neither include nor exclude lists apply, so both are
            // cleared, columns fall back to all, and index choice stays open.
            if (button.equals(allTables)) {
                selectTablesButton.setEnabled(false);
                clearIncludedTablesSelections();
                excludeTablesButton.setEnabled(false);
                clearExcludedTablesSelections();
                disableColumnOptions();
                enableIndexOptions(); // that is, Indexes that get analyzed
            }
            else if (button.equals(selectTables)) {
                selectTablesButton.setEnabled(true);
                excludeTablesButton.setEnabled(false);
                clearExcludedTablesSelections();
                enableColumnOptions();
                enableIndexOptions(); // that is, Indexes that get analyzed
            }
            else if (button.equals(excludeTables)) {
                excludeTablesButton.setEnabled(true);
                selectTablesButton.setEnabled(false);
                clearIncludedTablesSelections();
                disableColumnOptions();
                disableIndexOptions(); // that is, Indexes that get analyzed
            }
            else if (button.equals(allColumns)) {
                // Switching back to all columns discards any column details chosen for the
                // included tables.
                selectColumnsButton.setEnabled(false);
                clearIncludedColumnsSelections();
            }
            else if (button.equals(selectColumns)) {
                // Only enables the button; earlier column selections are kept until cleared
                // elsewhere.
                selectColumnsButton.setEnabled(true);
            }
            else if (button.equals(allIndexes)) {
                selectIndexesButton.setEnabled(false);
                clearIncludedIndexTablesSelections();
            }
            else if (button.equals(selectIndexes)) {
                selectIndexesButton.setEnabled(true);
            } 
            // Tables to include
            else if (button.equals(selectTablesButton)) {
                // The same state object is passed each time, so selections made earlier reappear
                // when the dialog is reopened, until a clear or a reset.
                ensureIncludedTablesLists();
                MasterDetailDialogInfo info = new MasterDetailDialogInfo();
                info.dialogState = includedTablesAndCols;
                info.windowTitle = Intl.getString("statisticsDialogBase.selectTables");
                info.borderCaption = Intl.getString("statisticsDialogBase.tablesToInclude");
                new MasterDetailDialog(info, getWindow());
            }
            // Columns in included tables
            else if (button.equals(selectColumnsButton)) {
                // Columns are picked per included table, so at least one table must be selected
                // first; otherwise an error is shown and no dialog opens.
                if (includedTablesAndCols == null || includedTablesAndCols.getSelectedCount() == 0) {
                    error("%statisticsDialogBase.noTablesSelected");
                    return;
                }
                // Column lists are loaded only for the tables currently selected, which keeps this
                // step from touching every table.
                ensureIncludedColumnsLists();
                MasterDetailDialogInfo info = new MasterDetailDialogInfo();
                info.dialogState = includedTablesAndCols;
                info.windowTitle = Intl.getString("statisticsDialogBase.selectColumns");
                info.borderCaption = Intl.getString("statisticsDialogBase.columnsToInclude");
                // This reuses the tables state and sets isSelectDetails so this opening works on
                // the columns of the selected tables.
                info.isSelectDetails = true;
                new MasterDetailDialog(info, getWindow());
            }
            else if (button.equals(selectIndexesButton)) {
                ensureIncludedIndexTablesLists();
                MasterDetailDialogInfo info = new MasterDetailDialogInfo();
                info.dialogState = includedIndexTables;
                info.windowTitle = Intl.getString("statisticsDialogBase.selectIndexes");
                info.borderCaption = Intl.getString("statisticsDialogBase.indexesToInclude");
                new MasterDetailDialog(info, getWindow());
            }
            else if (button.equals(excludeTablesButton)) {
                ensureExcludedTablesLists();
                MasterDetailDialogInfo info = new MasterDetailDialogInfo();
                info.dialogState = excludedTables;
                info.windowTitle = Intl.getString("statisticsDialogBase.excludeTables");
                info.borderCaption = Intl.getString("statisticsDialogBase.tablesToExclude");
                new MasterDetailDialog(info, getWindow());
            }
        }

        private void enableColumnOptions() {
            allColumns.setEnabled(true);
            selectColumns.setEnabled(true);
        }
        
        private void enableIndexOptions() {
            allIndexes.setEnabled(true);
            selectIndexes.setEnabled(true);
        }
        
        /**
         * allColumns is selected before the controls are disabled, so the dialog is not left with
         * a column choice the user can no longer change.
         */
        private void disableColumnOptions() {
            allColumns.setSelected(true);
            allColumns.setEnabled(false);
            selectColumns.setEnabled(false);
            selectColumnsButton.setEnabled(false);
            clearIncludedColumnsSelections();
        }
        
        /**
         * This mirrors disableColumnOptions: indexes are forced to all, locked, and any chosen
         * index selections are cleared.
         */
        private void disableIndexOptions() {
            allIndexes.setSelected(true);
            allIndexes.setEnabled(false);
            selectIndexes.setEnabled(false);
            selectIndexesButton.setEnabled(false);
            clearIncludedIndexTablesSelections();
        }
    }
    

    /**
     * Handler for query retrieving all indexes and their base tables for the user.
     */
    protected class IndexQueryHandler extends QueryHandler {
        /**
         * Selects user indexes (system_use 'U') owned by effectiveUser, sorted by index name; the
         * column order here fixes the positions data[0] to data[2] read in process.
         */
        @Override
        public String getQuery(Object obj) {
            return new SelectQuery(di.obj.instance, "iiindexes")
                .addSortedColumn("index_name")
                .addColumn("base_owner")
                .addColumn("base_name")
                .addWhereEquals("system_use", "U")
                .addWhereEquals("index_owner", effectiveUser)
                .toString();
        }

        @Override
        public boolean process(IIapi.DataValue[] data, Object obj) {
            // Trailing blanks are trimmed from each fetched value before it is used in names or
            // display text.
            final String index_name = CharUtil.delimRtrim(data[0].value);
            final String base_owner = CharUtil.rtrim(data[1].value);
            final String base_name = CharUtil.delimRtrim(data[2].value);

            // Build a formatted display string for this index name and table name key-value pair.
            final InstanceObject instObj = di.obj.instance;
            // The display text combines the delimited index owner, taken as effectiveUser because
            // the query filters on it, with the index name and the base table's owner and name.
            final String displayString = 
                Intl.formatString("statisticsDialogBase.indexDisplayFormat",
                    instObj.delimitIdentifier(effectiveUser),
                    instObj.delimitIdentifier(index_name),
                    instObj.delimitIdentifier(base_owner),
                    instObj.delimitIdentifier(base_name));
            // Appends to accessibleIndexTablesList, so that list must exist before the query runs;
            // ensureAccessibleIndexTablesList creates it first.
            accessibleIndexTablesList.add(new IndexTable(index_name, displayString));

            return true;
        }
    }
    
    /**
     * Holds an index name along with its string representation.
     * Used to store Indexes in the UI.
     */
    protected static class IndexTable {
        private String indexName;
        private String displayString;
        
        public IndexTable(String indexName, String displayString) {
            this.indexName = indexName;
            this.displayString = displayString;
        }
        
        public String getName() {
            return this.indexName;
        }
        
        public String toString() {
            return displayString;
        }
    }
    
    /**
     * Nulling the lists and states makes every ensure method rebuild them for the new
     * effectiveUser, and the controls return to the layout an allTables press produces: all
     * tables, columns locked to all, and indexes set to all but still selectable.
     */
    protected void resetUserContext() {
        includedTablesAndCols = null;
        includedIndexTables = null;
        excludedTables = null;
        accessibleTablesList = null;
        accessibleIndexTablesList = null;
        
        allTables.setSelected(true);
        selectTablesButton.setEnabled(false);
        excludeTablesButton.setEnabled(false);
        allColumns.setSelected(true);
        allColumns.setEnabled(false);
        selectColumns.setEnabled(false);
        selectColumnsButton.setEnabled(false);
        allIndexes.setSelected(true);
        allIndexes.setEnabled(true);
        selectIndexes.setEnabled(true);
        selectIndexesButton.setEnabled(false);
    }
    
    /**
     * The list is built once per user; the database's table list is loaded only if absent, then
     * filtered to tables whose owner equals effectiveUser ignoring case.
     */
    protected void ensureAccessibleTablesList() {
        if (accessibleTablesList == null) {
            // Load all tables
            if (di.tablesList == null) {
                di.loadTables(ContextMenuType.TABLES_FOLDER, false);
            }
            
            accessibleTablesList = new ArrayList<TableInfo>();
            
            for (TableInfo ti : di.tablesList) {
                if (ti.getOwner().equalsIgnoreCase(effectiveUser)) {
                    accessibleTablesList.add(ti);
                }
            }
        }
    }
    
    protected void ensureAccessibleIndexTablesList() {
        if (accessibleIndexTablesList == null) {
            // The list is created empty before the query so that IndexQueryHandler.process has
            // somewhere to append each row.
            accessibleIndexTablesList = new ArrayList<IndexTable>();
            new IndexQueryHandler().run(di.obj.instance, null, di.obj.getName());
        }
    }

    /**
     * Building the state only when null keeps earlier table selections across reopenings of the
     * dialog.
     */
    protected void ensureIncludedTablesLists() {
        if (includedTablesAndCols == null) {
            ensureAccessibleTablesList();
            includedTablesAndCols = new MasterDetailDialogState(accessibleTablesList);
        }
    }
    
    /**
     * Needs includedTablesAndCols to be non-null, which the selectColumnsButton branch checks;
     * each selected index is a position in accessibleTablesList, columns load without reloading,
     * and details are set only if absent so a table's earlier column choices survive.
     */
    protected void ensureIncludedColumnsLists() {
        for (Integer ix : includedTablesAndCols.getSelectedIndexes()) {
            accessibleTablesList.get(ix).loadColumns(false /*reload*/);
            includedTablesAndCols.setDetailsIfAbsent(ix, accessibleTablesList.get(ix).columns);
        }
    }
    
    /**
     * As with tables, index selections persist until cleared or until resetUserContext drops this
     * state.
     */
    protected void ensureIncludedIndexTablesLists() {
        if (includedIndexTables == null) {
            ensureAccessibleIndexTablesList();
            includedIndexTables = new MasterDetailDialogState(accessibleIndexTablesList);
        }
    }
    
    /**
     * This is a separate state from the included one, so include and exclude selections are kept
     * apart even though both use the same table list.
     */
    protected void ensureExcludedTablesLists() {
        if (excludedTables == null) {
            ensureAccessibleTablesList();
            excludedTables = new MasterDetailDialogState(accessibleTablesList);
        }
    }
    
    /**
     * Each clear method does nothing when its state was never built, since there are no selections
     * to clear then.
     */
    protected void clearIncludedTablesSelections() {
        if (includedTablesAndCols != null) {
            includedTablesAndCols.clearAllSelections();
        }
    }
    
    protected void clearIncludedColumnsSelections() {
        if (includedTablesAndCols != null) {
            // Only the column details are cleared; the table selections remain.
            includedTablesAndCols.clearDetailsSelections();
        }
    } 
    
    protected void clearIncludedIndexTablesSelections() {
        if (includedIndexTables != null) {
            includedIndexTables.clearAllSelections();
        }
    } 
    
    protected void clearExcludedTablesSelections() {
        if (excludedTables != null) {
            excludedTables.clearAllSelections();
        }
    }
}
