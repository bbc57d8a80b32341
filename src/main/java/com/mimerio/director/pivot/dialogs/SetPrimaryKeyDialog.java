/*
 * Builds and runs an ALTER TABLE ... ADD PRIMARY KEY statement from a dialog where the user picks
 * a table, an optional constraint name, ordered key columns and, outside VW mode, index and
 * storage options. The constructor checks ownership, then init loads the data locations and table
 * list, wires the listeners and calls resetTableInformation. That call creates a fresh
 * CreatePrimaryKeyObject and pushes it into the widgets. The object is the shared state: button
 * handlers edit its chosen-column list directly, and verifyFields pulls all widget values back
 * into it before assembling the statement into query. performAction then sends that text unchanged
 * through PrimaryKeyQueryHandler, and actionCompleted reloads the table's indexes, constraints and
 * keys.
 */
package com.mimerio.director.pivot.dialogs;

import com.mimerio.director.pivot.DialogHelpInfo;
import com.mimerio.director.pivot.HelpTopic;
import com.mimerio.director.pivot.info.ColumnInfo;
import com.mimerio.director.pivot.info.DatabaseInfo;
import com.mimerio.director.pivot.info.TableInfo;
import com.mimerio.object.ConstraintObject;
import com.mimerio.object.DatabaseObject;
import com.mimerio.object.ExtentObject;
import com.mimerio.object.InstanceObject;
import com.mimerio.object.PageSize;
import com.mimerio.object.TableObject;
import com.mimerio.query.QueryHandler;
import com.mimerio.util.CharUtil;
import com.mimerio.util.Intl;
import com.mimerio.util.Logging;

import java.util.Iterator;

import org.apache.pivot.beans.BXML;
import org.apache.pivot.collections.ArrayList;
import org.apache.pivot.collections.EnumList;
import org.apache.pivot.collections.List;
import org.apache.pivot.collections.Sequence;
import org.apache.pivot.wtk.BoxPane;
import org.apache.pivot.wtk.Button;
import org.apache.pivot.wtk.ButtonGroup;
import org.apache.pivot.wtk.ButtonGroupListener;
import org.apache.pivot.wtk.ButtonPressListener;
import org.apache.pivot.wtk.Container;
import org.apache.pivot.wtk.Dialog;
import org.apache.pivot.wtk.DialogCloseListener;
import org.apache.pivot.wtk.ListButton;
import org.apache.pivot.wtk.ListButtonSelectionListener;
import org.apache.pivot.wtk.ListView;
import org.apache.pivot.wtk.MessageType;
import org.apache.pivot.wtk.PushButton;
import org.apache.pivot.wtk.RadioButton;
import org.apache.pivot.wtk.Span;
import org.apache.pivot.wtk.Spinner;
import org.apache.pivot.wtk.TableView;
import org.apache.pivot.wtk.TableViewSelectionListener;
import org.apache.pivot.wtk.TextInput;
import org.apache.pivot.wtk.content.ListViewIndexBindMapping;
import org.apache.pivot.wtk.validation.IntValidator;

public class SetPrimaryKeyDialog extends GenericDialog {

    /**
     * Taken from the table in the constructor; its tablesList fills the table chooser and its ii
     * decides isVW.
     */
    public DatabaseInfo dbi = null;
    
    /**
     * When true, the index option panes and the options and locations pages are hidden, and
     * verifyFields leaves out the whole WITH clause.
     */
    private boolean isVW = false;

    @BXML private Container setPrimaryKey;
    @BXML private Container optionsPage;
    @BXML private Container locationsPage;

    @BXML private ListButton tableListButton;
    @BXML private TextInput keyNameInput;
    @BXML public TableView keyColumnNames;
    @BXML private PushButton addKeyColumnButton;
    @BXML private PushButton deleteKeyColumnButton;
    @BXML private PushButton moveKeyUpButton;
    @BXML private PushButton moveKeyDownButton;

    @BXML public BoxPane optionsPane;
    @BXML public ButtonGroup indexOptionsGroup;
    @BXML public RadioButton noIndexOption;
    @BXML public RadioButton baseTableIndexOption;
    @BXML public RadioButton existingIndexOption;
    @BXML public RadioButton newIndexOption;
    
    @BXML private BoxPane indexPane;
    @BXML private ListButton existingIndexList;
    @BXML private TextInput newIndexNameInput;

    @BXML private BoxPane structurePane;
    /**
     * EnumList of IndexStructure in declaration order; createKeyObject.indexStructure is an index
     * into it.
     */
    private List<IndexStructure> indexStructureList;
    @BXML public ListButton indexStructure;

    /**
     * EnumList of every PageSize constant; createKeyObject.pageSize is an index into it, and index
     * 0 adds no PAGE_SIZE option.
     */
    private List<PageSize> pageSizeList;
    @BXML public ListButton pageSizeListButton;
    @BXML public RadioButton defaultFillfactor;
    @BXML public RadioButton customFillfactor;
    @BXML public Spinner fillfactor;
    @BXML public RadioButton defaultAllocation;
    @BXML public RadioButton customAllocation;
    @BXML public TextInput allocation;
    @BXML public RadioButton defaultExtend;
    @BXML public RadioButton customExtend;
    @BXML public TextInput extend;
    @BXML public RadioButton defaultLeaffill;
    @BXML public RadioButton customLeaffill;
    @BXML public Spinner leaffill;
    @BXML public RadioButton defaultNonLeaffill;
    @BXML public RadioButton customNonLeaffill;
    @BXML public Spinner nonleaffill;
    @BXML public RadioButton defaultMinHashpages;
    @BXML public RadioButton customMinHashpages;
    @BXML public TextInput minpages;
    @BXML public RadioButton defaultMaxHashpages;
    @BXML public RadioButton customMaxHashpages;
    @BXML public TextInput maxpages;

    // Locations
    @BXML public RadioButton defaultLocationsButton;
    @BXML public RadioButton specifyLocationsButton;
    @BXML public ListView locationsListView;
    /**
     * Only extents whose uses include DATA, in the order dbObj.extentsList gives them; it is also
     * the checkbox list's data, so position i here matches checkbox i and extentsList entry i.
     */
    private ArrayList<ExtentObject> dataLocationsList;

    /**
     * Replaced together with tableInfo whenever resetTableInformation sees a different table.
     */
    private TableObject tableObj;
    private TableInfo tableInfo;
    /**
     * The column the dialog was opened for; updateAvailableColumns preselects it as the first key
     * column, or sets it to null when the loaded table has no such column.
     */
    private ColumnInfo columnInfo;
    private ArrayList<TableInfo> tableList;
    private DatabaseObject dbObj;
    /**
     * Rebuilt from empty by each verifyFields call and read only by performAction, so
     * performAction depends on a successful verifyFields having run first.
     */
    private StringBuilder query;
    private String indexClause;

    /**
     * Each fragment carries its own leading or trailing spaces so verifyFields can append them
     * back to back. The fragments that start with a comma can only follow an earlier WITH option,
     * such as STRUCTURE.
     */
    static final String ALTER_TABLE = "ALTER TABLE ";
    static final String ADD = " ADD";
    static final String CONSTRAINT = " CONSTRAINT ";
    static final String PRIMARY_KEY = " PRIMARY KEY ";
    static final String LEFT_PAREN = " (";
    static final String RIGHT_PAREN = ") ";
    static final String COMMA = ",";
    static final String WITH = " WITH ";
    static final String INDEX = " INDEX = ";
    static final String BASE_TABLE_STRUCTURE = "BASE TABLE STRUCTURE";
    static final String STRUCTURE = " STRUCTURE = ";
    static final String ALLOCATION = ", ALLOCATION = ";
    static final String EXTEND = ", EXTEND = ";
    static final String PAGE_SIZE = ", PAGE_SIZE = ";
    static final String FILLFACTOR = ", FILLFACTOR = ";
    static final String MINPAGES = ", MINPAGES = ";
    static final String MAXPAGES = ", MAXPAGES = ";
    static final String LEAFFILL = ", LEAFFILL = ";
    static final String NONLEAFFILL = ", NONLEAFFILL = ";
    static final String LOCATION = ", LOCATION = ";

    @SuppressWarnings("unused")
    private enum IndexStructure {
        ISAM, BTREE, HASH
    }

    /**
     * One checkbox state per data location, paired by position with dataLocationsList; name is the
     * text verifyFields appends to the LOCATION list.
     */
    public class ExtentChoice {

        boolean selected = false;
        String name;

        public ExtentChoice() {

        }

        public ExtentChoice(boolean checked) {
            this.selected = checked;
        }

        public ExtentChoice(boolean checked, String name) {
            this.selected = checked;
            this.name = name;
        }
    }

    private void displayError(String msgKey) {
        new MessageDialog(getWindow(), MessageType.ERROR, msgKey);
    }

    /**
     * Recreated by resetTableInformation for each newly chosen table, so key columns and options
     * never carry over from one table to another.
     */
    private CreatePrimaryKeyObject createKeyObject;

    /**
     * Bean that Pivot's load and store exchange with the widgets of setPrimaryKey. Each
     * default/custom boolean pair mirrors a pair of radio buttons. existing, indexStructure and
     * pageSize hold list indexes, because the list buttons use an index bind mapping. fillfactor,
     * leaffill and nonleaffill are Objects because they hold spinner selections.
     */
    public class CreatePrimaryKeyObject {

        /**
         * Index into tableInfo.indexesList, or -1 when the table has no indexes; updateIndexesList
         * resets it to 0 or -1.
         */
        public int existing = -1;

        public int indexStructure = 0;
        public String newIndexName = "";
        public boolean noIndex = true;
        public boolean baseTable = false;
        public boolean existingIndex = false;
        public boolean newIndex = false;
        public ArrayList<ColumnPickerItem> availableColumnsList 
            = new ArrayList<ColumnPickerItem>();
        public ArrayList<ColumnPickerItem> keyColumnsChosenList
            = new ArrayList<ColumnPickerItem>();
        
        public int pageSize = 0;
        public boolean defaultFillfactor = true;
        public boolean customFillfactor = false;
        public Object fillfactor = Integer.valueOf(10);
        public boolean defaultAllocation = true;
        public boolean customAllocation = false;
        public String allocation = "4";
        public boolean defaultExtend = true;
        public boolean customExtend = false;
        public String extend = "16";
        public boolean defaultLeaffill = true;
        public boolean customLeaffill = false;
        public Object leaffill = Integer.valueOf(10);
        public boolean defaultNonLeaffill = true;
        public boolean customNonLeaffill = false;
        public Object nonleaffill = Integer.valueOf(10);
        public boolean defaultMinHashpages = true;
        public boolean customMinHashpages = false;
        public String minpages = "16";
        public boolean defaultMaxHashpages = true;
        public boolean customMaxHashpages = false;
        public String maxpages = "0";

        // Locations
        public boolean defaultLocations = true;
        public boolean specifyLocations = false;
        public ArrayList<ExtentChoice> extentsList = new ArrayList<ExtentChoice>();

        /**
         * Reads the outer dataLocationsList, so it must not be created before init has filled that
         * list. Every location starts unchecked.
         */
        public CreatePrimaryKeyObject() {

            Iterator<ExtentObject> it = dataLocationsList.iterator();
            while (it.hasNext()) {
                ExtentObject extent = it.next();
                extentsList.add(new ExtentChoice(false, extent.name));
            }
        }
    }
    
    /**
     * Fields are set before the ownership check because the check reads tableObj. A user who does
     * not own the table sees an error, and the dialog is then neither initialized nor opened.
     */
    public SetPrimaryKeyDialog(TableInfo tableInfo, ColumnInfo columnInfo) {
        super(tableInfo, "dialogs/primary_key_dialog",
            "%setPrimaryKeyDialog.title", 770, 480);

        this.tableInfo = tableInfo;
        tableObj = tableInfo.obj;
        this.columnInfo = columnInfo;
        dbi = tableInfo.getDatabase();
        dbObj = (DatabaseObject) tableObj.ownerObj;
        isVW = dbi.ii.isVW();

        if (!checkOwner())
            return;

        init();
        open();
    }
    
    /**
     * Exact, case-sensitive comparison of the user name shown in the dialog with the table owner.
     * On a mismatch it shows the error and returns false; only the constructor acts on that
     * result.
     */
    private boolean checkOwner() {
        String currentUser = userName.getText();
        if (!currentUser.equals(tableObj.owner)) {
            new MessageDialog(getMainWindow(), MessageType.ERROR, Intl
                .formatString("setPrimaryKeyDialog.tableOwnerError", 
                    tableObj, currentUser));
            return false;
        }
        return true;
    }
    
    /**
     * The store call copies bound widget values into createKeyObject, but the checkbox states of
     * the location list are not bound. The loop therefore copies them by position, relying on
     * extentsList and the list data sharing one order.
     */
    private void setObjectFromFields() {

        setPrimaryKey.store(createKeyObject);

        // Checkbox list of extents
        int i = 0;
        for (ExtentChoice item : createKeyObject.extentsList) {
            item.selected = locationsListView.isItemChecked(i++);
        }
    }

    /**
     * Reverse of setObjectFromFields: loads the object into the widgets, then enables each custom
     * value field only when its custom radio button is chosen. It shows the chosen columns with
     * the last one selected, and reapplies the location checkboxes by position.
     */
    private void setFieldsFromObject() {

        setPrimaryKey.load(createKeyObject);

        fillfactor.setEnabled(createKeyObject.customFillfactor);

        allocation.setEnabled(createKeyObject.customAllocation);

        extend.setEnabled(createKeyObject.customExtend);

        leaffill.setEnabled(createKeyObject.customLeaffill);

        nonleaffill.setEnabled(createKeyObject.customNonLeaffill);

        minpages.setEnabled(createKeyObject.customMinHashpages);

        maxpages.setEnabled(createKeyObject.customMaxHashpages);

        // Key columns
        keyColumnNames.setTableData(createKeyObject.keyColumnsChosenList);

        // With no key columns there is nothing to delete or move. Otherwise the buttons are turned
        // on and the last row is selected, which lets the selection listener refine the move
        // buttons.
        if (createKeyObject.keyColumnsChosenList.isEmpty()) {
            deleteKeyColumnButton.setEnabled(false);
            moveKeyUpButton.setEnabled(false);
            moveKeyDownButton.setEnabled(false);
        } else {
            deleteKeyColumnButton.setEnabled(true);
            moveKeyUpButton.setEnabled(true);
            moveKeyDownButton.setEnabled(true);
            keyColumnNames.setSelectedIndex(
                createKeyObject.keyColumnsChosenList.getLength() - 1);
        }

        // Locations
        locationsListView.setEnabled(!defaultLocationsButton.isSelected());
        int i = 0;
        for (ExtentChoice item : createKeyObject.extentsList) {
            locationsListView.setItemChecked(i++, item.selected);
        }
    }

    /**
     * Makes a list button's selected item bind as its index rather than the item itself, which is
     * why the bound object fields are ints.
     */
    private ListView.ItemBindMapping indexMapping = new ListViewIndexBindMapping();

    /**
     * Runs only while the available list is empty, so the columns are loaded once per key object.
     * Each column gets one ColumnPickerItem, and the item for the dialog's starting column is
     * shared with the chosen list. The picker and the key table can therefore refer to the same
     * instance.
     */
    private void updateAvailableColumns() {
        if (createKeyObject.availableColumnsList.isEmpty()) {
            boolean foundCurrentColumn = false;
            tableInfo.loadColumns(false);
            for (ColumnInfo columnInfo : tableInfo.columns) {
                columnInfo.obj.loadExtendedProperties();
                ColumnPickerItem columnItem = new ColumnPickerItem(columnInfo);
                createKeyObject.availableColumnsList.add(columnItem);
                if (columnInfo == this.columnInfo) {
                    foundCurrentColumn = true;
                    createKeyObject.keyColumnsChosenList.add(columnItem);
                }
            }
            // Here columnInfo is the field again, not the loop variable. It is cleared when the
            // newly chosen table did not contain the starting column.
            if (!foundCurrentColumn)
                columnInfo = null;
        }
    }

    // Update the list of available indexes.
    private void updateIndexesList(boolean updateUI) {
        // indexesList may be null or empty. In both cases existing becomes -1, and the
        // existing-index option is disabled so it cannot be picked.
        tableInfo.loadIndexes(false);
        existingIndexList.setListData(tableInfo.indexesList);
        if (tableInfo.indexesList == null 
            || tableInfo.indexesList.getLength() == 0) {
            createKeyObject.existing = -1;
            existingIndexOption.setEnabled(false);
        } else {
            createKeyObject.existing = 0;
            existingIndexOption.setEnabled(true);
        }
        // With updateUI false only the object and the option's enabled state change; the list's
        // selection is left untouched.
        if (updateUI) {
            existingIndexList.setSelectedIndex(createKeyObject.existing);
        }

    }

    /**
     * Chooses the table whose details the dialog shows and decides whether its key object is
     * rebuilt.
     */
    private void resetTableInformation(TableInfo newTableInfo, 
        boolean refresh) {

        // Because != binds tighter than ^, the test is (table changed) XOR refresh. From init,
        // with the same table and refresh true, it resets. From the selection listener, with
        // refresh false, it resets only when a different table was picked. Re-picking the same
        // table keeps the user's choices.
        if (tableInfo != newTableInfo ^ refresh) {
            tableInfo = newTableInfo;
            tableObj = tableInfo.obj;
            createKeyObject = new CreatePrimaryKeyObject();
            keyColumnNames.clear();
        }

        updateAvailableColumns();
        updateIndexesList(false);

        setFieldsFromObject();
        
        // Warns again if the newly picked table belongs to someone else. The result is ignored
        // here, so the dialog stays open.
        checkOwner();
    }

    private void init() {

        // Locations
        dbObj.getExtents(false);

        dataLocationsList = new ArrayList<ExtentObject>();
        Iterator<ExtentObject> it = dbObj.extentsList.iterator();
        while (it.hasNext()) {
            ExtentObject extent = it.next();
            if (extent.uses.contains(ExtentObject.LocationUse.DATA)) {
                dataLocationsList.add(extent);
            }
        }

        // Table list
        int i = 0;
        // Stays 0 when the dialog's table is not in dbi.tablesList, so the first table is shown
        // then.
        int index = 0;
        tableList = dbi.tablesList;
        for (TableInfo t : dbi.tablesList) {
            if (t.equals(tableInfo)) {
                index = i;
            }
            ++i;
        }
        tableListButton.setListData(tableList);
        // Selection is set before the listener below is added. It therefore does not trigger
        // resetTableInformation; that call is made explicitly just after, with refresh true.
        if (tableList.getLength() > 0) {
            tableListButton.setSelectedIndex(index);
        }

        resetTableInformation(tableInfo, true);

        tableListButton.getListButtonSelectionListeners().add(
            new ListButtonSelectionListener.Adapter() {
                @Override
                public void selectedItemChanged(ListButton listButton, 
                    Object previousSelectedItem) {
                    resetTableInformation((TableInfo)
                        listButton.getSelectedItem(), false);
                }
            });

        keyColumnNames.getTableViewSelectionListeners().add(
            new TableViewSelectionListener.Adapter() {
                @Override
                public void selectedRangesChanged(TableView tableView, 
                    Sequence<Span> previousSelectedRanges) {
                    // Move up needs a row above, and move down needs a row below. With 3 rows,
                    // index 0 enables only down, index 1 enables both and index 2 enables only up.
                    int selectedKeyColumnIndex = tableView.getSelectedIndex();
                    boolean moveUpEnabled = false;
                    boolean moveDownEnabled = false;
                    int chosenLength = 
                        createKeyObject.keyColumnsChosenList.getLength();

                    if (chosenLength > 0) {
                        if (selectedKeyColumnIndex < chosenLength - 1) {
                            moveDownEnabled = true;
                        }
                        if (selectedKeyColumnIndex > 0) {
                            moveUpEnabled = true;
                        }
                    }
                    moveKeyUpButton.setEnabled(moveUpEnabled);
                    moveKeyDownButton.setEnabled(moveDownEnabled);
                }
        });

        addKeyColumnButton.getButtonPressListeners().add(
            new ButtonPressListener() {
                @Override
                public void buttonPressed(Button button) {
                    // Ensures the available list is filled before the picker opens. The picker
                    // receives the same chosen list instance, so its edits land directly in
                    // createKeyObject.
                    updateAvailableColumns();
                    IndexColumnPickerDialog columnPickerDialog =
                        new IndexColumnPickerDialog(
                            "%setPrimaryKeyDialog.keyPickerTitle",
                            createKeyObject.availableColumnsList, null, 
                            createKeyObject.keyColumnsChosenList);
                    DialogUtil.openChildDialog(
                        columnPickerDialog.dialogTemplate, getWindow(),
                        new DialogCloseListener() {
                            @Override
                            public void dialogClosed(Dialog dialog, 
                                boolean modal) {
                                // After the picker closes, delete is enabled only if columns
                                // remain, and the last row is selected so the selection listener
                                // recomputes the move buttons.
                                if (createKeyObject.keyColumnsChosenList
                                    .isEmpty()) {
                                    deleteKeyColumnButton.setEnabled(false);
                                } else {
                                    deleteKeyColumnButton.setEnabled(true);
                                    keyColumnNames.setSelectedIndex(
                                        createKeyObject.keyColumnsChosenList
                                            .getLength() - 1);
                                }
                            }
                        });
                }
        });
        
        deleteKeyColumnButton.getButtonPressListeners().add(
            new ButtonPressListener() {
                @Override
                public void buttonPressed(Button button) {
                    // Keeps a selection at the same position after removing a row. With 3 rows,
                    // deleting index 2 leaves length 2, so 2 is not below 2 and index 1 is
                    // selected. Deleting index 0 selects the new index 0, which was the former
                    // second column.
                    int deletedKeyColumn = 
                        keyColumnNames.getSelectedIndex();
                    createKeyObject.keyColumnsChosenList
                        .remove(deletedKeyColumn, 1);
                    int chosenLength = 
                        createKeyObject.keyColumnsChosenList.getLength();
                    if (chosenLength == 0) {
                        deleteKeyColumnButton.setEnabled(false);
                        moveKeyUpButton.setEnabled(false);
                        moveKeyDownButton.setEnabled(false);
                    } else {
                        deleteKeyColumnButton.setEnabled(true);
                        moveKeyUpButton.setEnabled(true);
                        moveKeyDownButton.setEnabled(true);
                        if (deletedKeyColumn < chosenLength) {
                            keyColumnNames.setSelectedIndex(deletedKeyColumn);
                        } else {
                            keyColumnNames.setSelectedIndex(chosenLength - 1);
                        }
                    }
                }
            });

        moveKeyUpButton.getButtonPressListeners().add(
            new ButtonPressListener() {
                @Override
                public void buttonPressed(Button button) {
                    // Needs a selected index of at least 1; the selection listener turns this
                    // button off when the first row is selected. Example: row 2 is removed,
                    // reinserted at 1 and selected there, which swaps it with the row above.
                    int selectedKeyColumnIndex = 
                        keyColumnNames.getSelectedIndex();
                    ColumnPickerItem columnChoice 
                        = createKeyObject.keyColumnsChosenList
                            .get(selectedKeyColumnIndex);
                    createKeyObject.keyColumnsChosenList
                        .remove(selectedKeyColumnIndex, 1);
                    createKeyObject.keyColumnsChosenList
                        .insert(columnChoice, selectedKeyColumnIndex - 1);
                    keyColumnNames.setSelectedIndex(selectedKeyColumnIndex - 1);
                    }
            });
        
        moveKeyDownButton.getButtonPressListeners().add(
            new ButtonPressListener() {
                @Override
                public void buttonPressed(Button button) {
                    // Mirror of move up: it needs a row below the selection, and the selection
                    // listener disables the button on the last row. Row 0 moves to 1 and stays
                    // selected.
                    int selectedKeyColumnIndex = 
                        keyColumnNames.getSelectedIndex();
                    ColumnPickerItem columnChoice 
                        = createKeyObject.keyColumnsChosenList
                            .get(selectedKeyColumnIndex);
                    createKeyObject.keyColumnsChosenList
                        .remove(selectedKeyColumnIndex, 1);
                    createKeyObject.keyColumnsChosenList
                        .insert(columnChoice, selectedKeyColumnIndex + 1);
                    keyColumnNames.setSelectedIndex(selectedKeyColumnIndex + 1);
                }
            });
        
        // Index options

        indexOptionsGroup.getButtonGroupListeners().add(
            new ButtonGroupListener.Adapter() {
                @Override
                public void selectionChanged(ButtonGroup buttonGroup, 
                    Button previousSelection) {
                    // Only the new-index choice enables the structure chooser and the options and
                    // locations pages. Choosing an existing index also reloads the table's indexes
                    // and selects the first one.
                    Button selectedButton = buttonGroup.getSelection();
                    if (selectedButton == noIndexOption) {
                        existingIndexList.setEnabled(false);
                        newIndexNameInput.setEnabled(false);
                        indexStructure.setEnabled(false);
                        enablePage(optionsPage, false);
                        enablePage(locationsPage, false);
                    } else if (selectedButton == baseTableIndexOption) {
                        existingIndexList.setEnabled(false);
                        newIndexNameInput.setEnabled(false);
                        indexStructure.setEnabled(false);
                        enablePage(optionsPage, false);
                        enablePage(locationsPage, false);
                    } else if (selectedButton == existingIndexOption) {
                        existingIndexList.setEnabled(true);
                        updateIndexesList(true);
                        newIndexNameInput.setEnabled(false);
                        indexStructure.setEnabled(false);
                        enablePage(optionsPage, false);
                        enablePage(locationsPage, false);
                    } else if (selectedButton == newIndexOption) {
                        existingIndexList.setEnabled(false);
                        newIndexNameInput.setEnabled(true);
                        indexStructure.setEnabled(true);
                        enablePage(optionsPage, true);
                        enablePage(locationsPage, true);
                    }
                }
            });

        existingIndexList.setSelectedItemBindMapping(indexMapping);
        // Runs again after the bind mapping is set, so the existing-index option reflects the
        // current table.
        updateIndexesList(false);
        
        indexStructure.setSelectedItemBindMapping(indexMapping);
        indexStructureList = new EnumList<IndexStructure>(IndexStructure.class);
        indexStructure.setListData(indexStructureList);
        indexStructure.setSelectedIndex(0);

        pageSizeListButton.setSelectedItemBindMapping(indexMapping);
        pageSizeList = new EnumList<PageSize>(PageSize.class);
        pageSizeListButton.setListData(pageSizeList);
        pageSizeListButton.setSelectedIndex(0);

        // Validation
        IntValidator intValidator = new IntValidator();

        // Every custom value field starts disabled, matching the default radio buttons that the
        // object selects initially. The integer validator marks non-integer text as invalid in the
        // text inputs, while verifyFields still rechecks it with parseInt.
        fillfactor.setEnabled(false);

        allocation.setValidator(intValidator);
        allocation.setEnabled(false);

        extend.setValidator(intValidator);
        extend.setEnabled(false);

        leaffill.setEnabled(false);
        nonleaffill.setEnabled(false);

        minpages.setValidator(intValidator);
        minpages.setEnabled(false);

        maxpages.setValidator(intValidator);
        maxpages.setEnabled(false);

        // Locations

        // All Default Locations button to be selected by default.
        defaultLocationsButton.setSelected(true);
        // Pressing the default-locations button clears every location choice, in both the object
        // and the checkboxes, so an older selection is not reused later.
        defaultLocationsButton.getButtonPressListeners()
            .add(new ButtonPressListener() {

                @Override
                public void buttonPressed(Button button) {
                    int i = 0;
                    for (ExtentChoice item : createKeyObject.extentsList) {
                        item.selected = false;
                        locationsListView.setItemChecked(i++, false);
                    }
                }
            });

        // Checkbox list of extents
        locationsListView.setListData(dataLocationsList);
        locationsListView.setEnabled(false);

        // Called again now that list data, bind mappings and validators are all in place, so the
        // widgets match the object.
        setFieldsFromObject();
        // VW mode hides all index and storage controls. Otherwise the pages stay visible but
        // disabled until the new-index option is chosen.
        if (isVW) {
            optionsPane.setVisible(false);
            indexPane.setVisible(false);
            structurePane.setVisible(false);
            hidePage(optionsPage, true);
            hidePage(locationsPage, true);
        } else {
            enablePage(optionsPage, false);
            enablePage(locationsPage, false);
        }
    }

    // Use this only to get the query string
    private static class PrimaryKeyQueryHandler extends QueryHandler {

        @Override
        public String getQuery(Object queryString) {
            return (String) queryString;
        }

    }

    /**
     * Returns false and shows the error for anything parseInt rejects, including empty text or
     * "12a"; "-5" and "0" pass.
     */
    private boolean checkValidInteger(String value, String errorKey) {
        try {
            Integer.parseInt(value);
        } catch (NumberFormatException nfe) {
            displayError(errorKey);
            return false;
        }

        return true;

    }

    @Override
    protected boolean verifyFields() {

        // Put all the fields into the object
        setObjectFromFields();

        InstanceObject instObj = tableInfo.ii.getInstanceObject();

        query = new StringBuilder();

        // Table name
        query.append(ALTER_TABLE);

        TableInfo currentTable
            = (TableInfo) tableListButton.getSelectedItem();


        if (currentTable == null) {
            displayError("%setPrimaryKeyDialog.noTableError");
            return false;
        }

        // The table's toString text is appended as it stands, without the delimiting applied to
        // the key name and columns.
        query.append(currentTable.toString());

        query.append(ADD);

        String keyName = keyNameInput.getText();
        // An empty key name leaves out the CONSTRAINT clause entirely. A non-empty one must pass
        // validateConstraintName, and its exception is shown to the user.
        if (!CharUtil.isNullOrEmpty(keyName)) {
            try {
                ConstraintObject.validateConstraintName(instObj, keyName);
            } catch (IllegalArgumentException ex) {
                MessageDialog.showException(getWindow(), ex);
                return false;
            }
            query.append(CONSTRAINT);
            query.append(instObj.delimitIdentifier(keyName));
        }
        query.append(PRIMARY_KEY);

        if (createKeyObject.keyColumnsChosenList.isEmpty()) {
            displayError("%setPrimaryKeyDialog.missingKeyColumn");
            return false;
        }

        query.append(LEFT_PAREN);

        // Column order in the key follows the chosen list exactly, so the move buttons determine
        // the key's column order.
        boolean addColumnComma = false;
        for (ColumnPickerItem columnChosen : 
            createKeyObject.keyColumnsChosenList) {

            if (addColumnComma) {
                query.append(COMMA);
            }
            query.append(instObj.delimitIdentifier(columnChosen.getColumnName()));
            addColumnComma = true;
        }
        query.append(RIGHT_PAREN);


        if (!isVW) {
            // Every option branch except noIndex opens WITH ( and leaves it open for the later
            // options, which start with a comma. The single closing parenthesis is added at the
            // end only when one was opened.
            boolean hasOpenParen = true;

            // Index options
            if (createKeyObject.noIndex) {
                hasOpenParen = false;
            } else if (createKeyObject.baseTable) {

                query.append(WITH);
                query.append(LEFT_PAREN);
                query.append(INDEX);
                query.append(BASE_TABLE_STRUCTURE);

            } else if (createKeyObject.existingIndex) {

                if (createKeyObject.existing < 0) {
                    displayError("%setPrimaryKeyDialog.noIndexError");
                    return false;
                }

                query.append(WITH);
                query.append(LEFT_PAREN);
                query.append(INDEX);

                // Reads from tableInfo, which resetTableInformation keeps matched to the selected
                // table, and uses the index that existing points to.
                String indexName = instObj.delimitIdentifier(
                    (tableInfo.indexesList.get(createKeyObject.existing))
                        .toString());

                query.append(indexName);
            } else if (createKeyObject.newIndex) {

                query.append(WITH);
                query.append(LEFT_PAREN);
                query.append(STRUCTURE);
                query.append(indexStructureList
                    .get(createKeyObject.indexStructure));

                // Options are added only when the custom radio button is chosen; the default
                // choice lets the database pick the value.
                if (!createKeyObject.defaultFillfactor) {
                    if (createKeyObject.customFillfactor) {
                        query.append(FILLFACTOR);
                        query.append(createKeyObject.fillfactor.toString());
                    }
                }

                if (!createKeyObject.defaultAllocation) {
                    if (createKeyObject.customAllocation) {
                        if (!checkValidInteger(createKeyObject.allocation, 
                            "%setPrimaryKeyDialog.allocationInvalid")) {
                            return false;
                        }

                        query.append(ALLOCATION);
                        query.append(createKeyObject.allocation);
                    }
                }

                if (!createKeyObject.defaultExtend) {
                    if (createKeyObject.customExtend) {
                        if (!checkValidInteger(createKeyObject.extend, 
                            "%setPrimaryKeyDialog.extendInvalid")) {
                            return false;
                        }

                        query.append(EXTEND);
                        query.append(createKeyObject.extend);
                    }
                }       

                // LEAFFILL and NONLEAFFILL apply only to a BTREE structure, and MINPAGES and
                // MAXPAGES only to HASH. Custom values set for another structure are ignored.
                if (indexStructureList
                    .get(createKeyObject.indexStructure) == IndexStructure.BTREE) {
                    if (!createKeyObject.defaultLeaffill) {
                        if (createKeyObject.customLeaffill) {
                            query.append(LEAFFILL);
                            query.append(createKeyObject.leaffill.toString());
                        }
                    }

                    if (!createKeyObject.defaultNonLeaffill) {
                        if (createKeyObject.customNonLeaffill) {
                            query.append(NONLEAFFILL);
                            query.append(createKeyObject.nonleaffill.toString());
                        }
                    }
                }

                if (indexStructureList
                    .get(createKeyObject.indexStructure) == IndexStructure.HASH) {
                    if (!createKeyObject.defaultMinHashpages) {
                        if (createKeyObject.customMinHashpages) {
                            if (!checkValidInteger(createKeyObject.minpages, 
                                "%setPrimaryKeyDialog.minpagesInvalid")) {
                                return false;
                            }

                            query.append(MINPAGES);
                            query.append(createKeyObject.minpages);
                        }
                    }

                    if (!createKeyObject.defaultMaxHashpages) {
                        if (createKeyObject.customMaxHashpages) {
                            if (!checkValidInteger(createKeyObject.maxpages, 
                                "%setPrimaryKeyDialog.maxpagesInvalid")) {
                                return false;
                            }

                            query.append(MAXPAGES);
                            query.append(createKeyObject.maxpages);
                        }
                    }
                }

                // Index 0 stands for no explicit page size. Index 2, for example, appends the size
                // of the third PageSize constant.
                if (createKeyObject.pageSize > 0) {
                    query.append(PAGE_SIZE);
                    query.append(pageSizeList
                        .get(createKeyObject.pageSize).getSize());
                }

                // Names of all checked locations are joined with commas inside LOCATION = ( ... ).
                // If none is checked the error is shown, even though the parentheses were already
                // appended.
                if (createKeyObject.specifyLocations) {

                    query.append(LOCATION);

                    query.append(LEFT_PAREN);

                    boolean addLocationComma = false;
                    for (ExtentChoice location : createKeyObject.extentsList) {
                        
                        if (location.selected) {
                            if (addLocationComma) {
                                query.append(COMMA);
                            }
                            query.append(location.name);
                            addLocationComma = true;
                        }
                    }
                    query.append(RIGHT_PAREN);
                    if (!addLocationComma) {
                        displayError("%setPrimaryKeyDialog.missingLocation");
                        return false;
                    }    
                }
            }
            if (hasOpenParen) {
                query.append(RIGHT_PAREN);
            }
        }

        // Logs the full statement before it is run.
        Logging.Debug("setPrimaryKeyDialog: query=\"%1$s\"", query.toString());

        return true;
    }

    @Override
    protected GenericDialog.ActionResult performAction() {

        // Add a primary key
        InstanceObject instObj = tableInfo.ii.getInstanceObject();
        
        new PrimaryKeyQueryHandler().run(instObj, query.toString(), 
            dbObj.getRealName(), false);
        return GenericDialog.ActionResult.REVIEW;
    }

    @Override
    protected void actionCompleted() {

        // Refresh the indexes, constraints and key columns.
        tableInfo.loadIndexes(true);
        tableInfo.loadConstraints(true);
        tableInfo.loadKeys(true);
    }

    @Override
    protected HelpTopic getHelpTopic(DialogHelpInfo info) {
        
        // Points help at the index creation topic.
        return HelpTopic.CREATE_AN_INDEX;
    }
}
