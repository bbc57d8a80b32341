/*
 * Lets the user pick the referenced table, its unique or primary key constraint, and which of this
 * table's columns pair with each key column, to define a foreign key. Selecting a table fills the
 * constraint list, and selecting a constraint rebuilds one table-pane row per key column. Each row
 * holds a label and a ListButton of this table's columns. Choosing the first table in init()
 * starts that chain of events. Save is enabled only once every row has a column chosen. The owner
 * reads the outcome through the getter methods.
 */
package com.mimerio.director.pivot.dialogs;

import com.mimerio.director.pivot.AppUtil;
import com.mimerio.director.pivot.info.ConstraintInfo;
import com.mimerio.director.pivot.info.DatabaseInfo;
import com.mimerio.director.pivot.info.Info;
import com.mimerio.director.pivot.info.TableInfo;
import com.mimerio.object.ColumnObject;
import com.mimerio.object.ConstraintObject;
import com.mimerio.object.DatabaseObject;
import com.mimerio.object.InstanceObject;
import com.mimerio.object.TableObject;
import com.mimerio.util.Intl;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.apache.pivot.beans.BXML;
import org.apache.pivot.collections.adapter.ListAdapter;
import org.apache.pivot.wtk.Border;
import org.apache.pivot.wtk.BoxPane;
import org.apache.pivot.wtk.Button;
import org.apache.pivot.wtk.ButtonPressListener;
import org.apache.pivot.wtk.Dialog;
import org.apache.pivot.wtk.Label;
import org.apache.pivot.wtk.ListButton;
import org.apache.pivot.wtk.ListButtonSelectionListener;
import org.apache.pivot.wtk.PushButton;
import org.apache.pivot.wtk.TablePane;
import org.apache.pivot.wtk.TextInput;
import org.apache.pivot.wtk.VerticalAlignment;
import org.apache.pivot.wtk.Window;

/*
 * This dialog is used to modify the table and columns for defining a foreign key.
 */
public class TablesAndColumnsDialog implements ButtonPressListener {

    /**
     * The Info passed to the constructor, also kept cast as tableInfo; it describes the table that
     * will own the foreign key.
     */
    protected Info infoInstance = null;

    private Window window = null;
    private ForeignKeyRelationsDialog ownerDialog = null;

    private DatabaseInfo dbInfo = null;
    private TableInfo tableInfo = null;
    private TableObject tableObj = null;
    private DatabaseObject dbObj = null;
    private InstanceObject instObj = null;

    private String newForeignKey = null;
    /**
     * Read from the dialog's style and applied to the columns pane and to each row's label box, so
     * that added rows match the dialog.
     */
    private Color backgroundColor = null;

    @BXML
    public Dialog tablesAndColumns;
    @BXML
    public ListButton uniqueKeyTables;
    @BXML
    public ListButton uniqueKeyConstraints;
    @BXML
    public TablePane columnsTablePane;
    @BXML
    public PushButton saveButton;
    @BXML
    public PushButton cancelButton;
    @BXML
    public TextInput selectedForeignKey;
    
    
    
    public TablesAndColumnsDialog() {
        window = (Dialog) AppUtil.readObject("dialogs/tables_and_columns",
                this, TablesAndColumnsDialog.class);
        window.setPreferredWidth(500);
        window.setPreferredHeight(326);
    }

    public TablesAndColumnsDialog(Info info, ForeignKeyRelationsDialog ownerDialog, String nForeignKey) {
        this();
        this.infoInstance = info;
        this.ownerDialog = ownerDialog;
        this.newForeignKey = nForeignKey;
        this.tableInfo = (TableInfo) info;
        this.tableObj = (TableObject) info.obj;
        this.dbObj = (DatabaseObject) this.tableObj.ownerObj;
        this.instObj = this.tableObj.instance;
        this.dbInfo = this.tableInfo.dbi;
        // Copies the dialog background onto the columns pane so the pane blends in.
        this.backgroundColor = (Color)tablesAndColumns.getStyles().get("backgroundColor");
        this.columnsTablePane.getStyles().put("backgroundColor", this.backgroundColor);
        
        // Columns must be loaded before any constraint is selected, because the constraint
        // listener fills each row's choices from tableInfo.obj.columns.
        tableInfo.loadColumns(false);
        this.selectedForeignKey.setText(Intl.formatString("foreignKeyDialog.selectedForeignKeyFmt", newForeignKey, tableInfo.toString()));
        this.selectedForeignKey.setEnabled(false);
        this.saveButton.getButtonPressListeners().add(this);
        this.cancelButton.getButtonPressListeners().add(this);
        
        this.saveButton.setEnabled(false);

        // The listeners are field initializers, so they already exist here; they must be
        // registered before init() selects the first table, or no rows would be built.
        this.uniqueKeyTables.getListButtonSelectionListeners().add(this.uniqueKeyTablesListener);
        this.uniqueKeyConstraints.getListButtonSelectionListeners().add(this.uniqueKeyConstraintsListener);

        init();
    }
    
    /**
     * Lists each other table in the database that has at least one UNIQUE or PRIMARY constraint,
     * then selects the first one. That selection fills the constraint list through
     * uniqueKeyTablesListener. The table itself is skipped by matching both name and owner.
     */
    private void init() {
        ArrayList<TableInfo> tbList = new ArrayList<TableInfo>();
        for (TableInfo tInfo : this.dbInfo.tablesList) {
            if (tInfo.obj.name.equals(this.tableObj.name) && tInfo.obj.owner.equals(this.tableObj.owner)) continue;
            // Loads the constraints here so that both the check below and uniqueKeyTablesListener
            // can read tInfo.constraints.
            tInfo.loadConstraints(false);
            for (ConstraintInfo cInfo : tInfo.constraints) {
                if (cInfo.obj.constraintType == ConstraintObject.ConstraintType.UNIQUE 
                        || cInfo.obj.constraintType == ConstraintObject.ConstraintType.PRIMARY) {
                    tbList.add(tInfo);
                    // One qualifying constraint is enough, and breaking keeps the table from being
                    // added more than once.
                    break;
                }
            }
        }
        this.uniqueKeyTables.setListData(new ListAdapter<TableInfo>(tbList));
        if (tbList.isEmpty() == false) this.uniqueKeyTables.setSelectedIndex(0);
    }

    /**
     * Only updates the displayed foreign key name; the chosen table, constraint and column rows
     * are kept as they were.
     */
    public void reopen(String nForeignKey) {
        this.newForeignKey = nForeignKey;
        this.selectedForeignKey.setText(Intl.formatString("foreignKeyDialog.selectedForeignKeyFmt", 
                newForeignKey, tableInfo.toString()));
    }
    
    /*
     * Tests if all foreign key columns are selected
     */
    public boolean isSelectionComplete() {
        boolean complete = false;
        
        // rows 1... skips the header row
        if (this.columnsTablePane.getRows().getLength() > 1) {
            complete = true;
            for (TablePane.Row tr : this.columnsTablePane.getRows()) {
                // Only key-column rows hold a ListButton in column 1, so the header row is passed
                // over by this check.
                if (tr.get(1) instanceof ListButton) {
                    ListButton fkclb = (ListButton)tr.get(1);
                    if (fkclb.getSelectedIndex() < 0) {
                        complete = false;
                        break;
                    }
                }
            }
        }
        
        return complete;
    }
    
    /* 
     * Returns the name of the constraint table forming the foreign key relationship.
     */
    public String getUniqueKeyTable() {
        // Yields an empty string when no table is selected.
        String name = "";
        TableInfo tInfo = (TableInfo)this.uniqueKeyTables.getSelectedItem();
        if (tInfo != null) name = tInfo.toString();
        return name;
    }
    
    /* 
     * Returns true if the foreign key formed is with the primary key or false if formed with a unique constraint.
     */
    public boolean isPrimaryKeyTarget() {
        boolean isPK = false;
        ConstraintInfo cInfo = (ConstraintInfo)this.uniqueKeyConstraints.getSelectedItem();
        if (cInfo != null) isPK = cInfo.obj.constraintType == ConstraintObject.ConstraintType.PRIMARY;
        return isPK;
    }
    
    /*
     * Returns a list of constraint columns forming the foreign key reference for the selected table
     */
    public List<String> getUniqueKeyColumns() {
        // Names are delimited identifiers in constraint order, and the list is empty when no
        // constraint is selected. Position i pairs with position i of getForeignKeyColumns,
        // because row i was built for constraint column i.
        List<String> names = new ArrayList<String>();
        ConstraintInfo cInfo = (ConstraintInfo)this.uniqueKeyConstraints.getSelectedItem();
        if (cInfo != null) {
            for (String name : cInfo.obj.columnNames) {
                names.add(instObj.delimitIdentifier(name));
            }
        }
        return names;
    }
    
    /*
     * Returns a list of columns names selected for the foreign key to be defined
     */
    public List<String> getForeignKeyColumns() {
        // Walks the rows in order, so the result lines up with getUniqueKeyColumns; a row with
        // nothing chosen adds whatever getSelectedItem returns for it.
        List<String> names = new ArrayList<String>();
        for (TablePane.Row tr : this.columnsTablePane.getRows()) {
            if (tr.get(1) instanceof ListButton) {
                ListButton fkclb = (ListButton)tr.get(1);
                names.add((String)fkclb.getSelectedItem());
            }
        }
        return names;
    }    

    @Override
    public void buttonPressed(Button button) {
        if (button == this.saveButton) {
            // true is passed to close() for Save and false for Cancel.
            this.tablesAndColumns.close(true);   
        } else if (button == this.cancelButton) {
            this.tablesAndColumns.close(false);
        }
    }
    
    /**
     * Lists only the UNIQUE and PRIMARY constraints of the chosen table and selects the first one,
     * which in turn rebuilds the column rows.
     */
    private ListButtonSelectionListener.Adapter uniqueKeyTablesListener = new ListButtonSelectionListener.Adapter() {
        @Override
        public void selectedIndexChanged(ListButton listButton, int previousSelectedIndex) {
            if (listButton.getSelectedIndex() >= 0) {
                TableInfo tInfo = (TableInfo)listButton.getSelectedItem();
                ArrayList<ConstraintInfo> cList = new ArrayList<ConstraintInfo>();
                for (ConstraintInfo cInfo : tInfo.constraints) {
                    if (cInfo.obj.constraintType == ConstraintObject.ConstraintType.UNIQUE 
                            || cInfo.obj.constraintType == ConstraintObject.ConstraintType.PRIMARY) {
                        cList.add(cInfo);
                    }
                }
                uniqueKeyConstraints.setListData(new ListAdapter<ConstraintInfo>(cList));
                uniqueKeyConstraints.setSelectedIndex(0);
            }
        }
    };

    /**
     * Replaces the column rows with one row per column of the chosen constraint; for example, a
     * two-column key gives header plus two rows. Each row labels the key column and offers every
     * column of this table, with none chosen yet.
     */
    private ListButtonSelectionListener.Adapter uniqueKeyConstraintsListener = new ListButtonSelectionListener.Adapter() {
        @Override
        public void selectedIndexChanged(ListButton listButton, int previousSelectedIndex) {
            if (listButton.getSelectedIndex() >= 0) {
                // Generate the list of possible foreign key column names from the current table
                // columns list.
                ConstraintInfo cInfo = (ConstraintInfo)listButton.getSelectedItem();
                // Loads the constraint's extended properties before columnNames is read, so the
                // rows and getUniqueKeyColumns have names to use.
                cInfo.obj.loadExtendedProperties();
                int colCount = cInfo.obj.columnNames.size();
                ArrayList<String> fkColNames = new ArrayList<String>();
                for (ColumnObject colObj : tableInfo.obj.columns) {
                    fkColNames.add(instObj.delimitIdentifier(colObj.name));
                }
                // Remove all the preexisting rows in the foreign keys columns list
                TablePane.RowSequence tprs = columnsTablePane.getRows();
                // Removes everything from index 1 on, keeping the header; with 4 rows this removes
                // 3 starting at row 1.
                tprs.remove(1, tprs.getLength() - 1);
                // Insert and populate the foreign key columns rows
                for (int i = 0; i < colCount; i++) {
                    TablePane.Row tpr = new TablePane.Row(24);
                    tprs.add(tpr);
                    Border b = new Border();
                    BoxPane bp = new BoxPane();
                    bp.getStyles().put("verticalAlignment", VerticalAlignment.CENTER);
                    bp.getStyles().put("backgroundColor", backgroundColor);
                    bp.add(new Label(instObj.delimitIdentifier(cInfo.obj.columnNames.get(i))));
                    b.setContent(bp);
                    tpr.add(b);
                    listButton = new ListButton();
                    listButton.getStyles().put("backgroundColor", Color.WHITE);
                    listButton.setListData(new ListAdapter<String>(fkColNames));
                    // Each new ListButton reports its changes so that Save can be enabled once the
                    // last row is filled.
                    listButton.getListButtonSelectionListeners().add(foreignKeyColumnsListener);
                    tpr.add(listButton);
                }
                // disable the save button now that the selection has changed
                saveButton.setEnabled(false);
            }
        }
    };

    private ListButtonSelectionListener.Adapter foreignKeyColumnsListener = new ListButtonSelectionListener.Adapter() {
        @Override
        public void selectedIndexChanged(ListButton listButton, int previousSelectedIndex) {
            // Only enables Save; it is disabled again when a different constraint is chosen.
            if (isSelectionComplete()) saveButton.setEnabled(true);
        }
    };

}
