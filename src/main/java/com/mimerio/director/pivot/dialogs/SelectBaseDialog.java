/*
 * Builds a dialog that composes a CREATE … AS SELECT statement for a new view or table from the
 * checked tables and views of one database, previews it, and then either runs it or opens it in a
 * new query window. Checkbox state listeners keep selectedTablesAndViews in step with the checked
 * boxes. Each change rebuilds optColList, which holds one object.* row and one row per column for
 * each selected object, and shows it in optionalColumnNames. Every edit to the name, qualifier,
 * radio buttons, row editor or check option calls generateQuery, which rewrites the shared query
 * buffer and the preview. The object kind comes from getSelectedObject, and it must be non-null
 * before a query can be built.
 */
package com.mimerio.director.pivot.dialogs;

import com.mimerio.director.pivot.ContextMenuType;
import com.mimerio.director.pivot.SyntaxColorizer;
import com.mimerio.director.pivot.info.DatabaseInfo;
import com.mimerio.director.pivot.info.Info;
import com.mimerio.director.pivot.info.TableInfo;
import com.mimerio.director.pivot.info.ViewInfo;
import com.mimerio.object.ColumnObject;
import com.mimerio.object.DatabaseObject;
import com.mimerio.object.InstanceObject;
import com.mimerio.object.TableObject;
import com.mimerio.object.ViewObject;
import com.mimerio.query.QueryHandler;
import com.mimerio.util.Intl;

import org.apache.pivot.beans.BXML;
import org.apache.pivot.collections.ArrayList;
import org.apache.pivot.wtk.BoxPane;
import org.apache.pivot.wtk.Button;
import org.apache.pivot.wtk.ButtonPressListener;
import org.apache.pivot.wtk.ButtonStateListener;
import org.apache.pivot.wtk.Checkbox;
import org.apache.pivot.wtk.Component;
import org.apache.pivot.wtk.HorizontalAlignment;
import org.apache.pivot.wtk.Label;
import org.apache.pivot.wtk.MessageType;
import org.apache.pivot.wtk.Orientation;
import org.apache.pivot.wtk.RadioButton;
import org.apache.pivot.wtk.ScrollBar;
import org.apache.pivot.wtk.ScrollPane;
import org.apache.pivot.wtk.TableView;
import org.apache.pivot.wtk.TextInput;
import org.apache.pivot.wtk.TextInputContentListener;
import org.apache.pivot.wtk.TextPane;
import org.apache.pivot.wtk.TextPaneCharacterListener;
import org.apache.pivot.wtk.VerticalAlignment;
import org.apache.pivot.wtk.Window;
import org.apache.pivot.wtk.content.TableViewRowEditor;

public abstract class SelectBaseDialog extends GenericDialog implements ButtonPressListener {
	/**
	 * Kind of object the statement creates. The localized display name goes into the script window
	 * title, and the type name is written straight after CREATE.
	 */
	protected enum SelectedObjectType {
		VIEW("viewObjectName", "view"), TABLE("tableObjectName", "table");
		private String displayName;
		private String objTypeName;
		SelectedObjectType(String displayKey, String objTypeName) {
			this.displayName = Intl.getString(displayKey);
			this.objTypeName = objTypeName;
		}
		public String getDisplayName() { 
			return displayName;
		}
		public String getObjTypeName() { 
			return objTypeName;
		}
	}

    private final String BLANK = "";
    private DatabaseObject dbObj;

    /**
     * Hands the query argument back unchanged as the SQL text, so performAction can run the
     * generated string as it is.
     */
    private static class SelectBaseHandler extends QueryHandler {
        @Override
        public String getQuery(Object queryString) {
            return (String) queryString;
        }
    }

    /**
     * Table-list checkbox that records whether its table or view is a system object, so
     * populateTableList knows which boxes to hide or show when the system-objects box changes.
     */
    private static class LocalCheckbox extends Checkbox {
        boolean sys = false;
        
        LocalCheckbox() {
        }

        private void setSys(boolean sys) {
            this.sys = sys;
        }

        private boolean getSys() {
            return sys;
        }
    }

    /**
     * One row of the optional columns table. It is either an object.* row, with allColumns true,
     * or a single qualified column, and it carries an include flag and an optional alias for the
     * created object's column list.
     */
    public class OptionalColumnsData {
    	public boolean allColumns;
    	public boolean includeCol;
    	public String colName;
    	public String altColName;

    	OptionalColumnsData(String colName) {
    		this.colName = colName;
    	}
    	
    	public boolean getAllColumns(){
    		return allColumns;
    	}
    	
    	void setAllColumns(boolean allColumns){
    		this.allColumns = allColumns;
    	}
    	
    	public boolean getIncludeCol(){
    		return includeCol;
    	}
    	
    	void setIncludeCol(boolean includeCol){
    		this.includeCol = includeCol;
    	}

    	public String getColName(){
    		return colName;
    	}

    	public void setColName(String colName){
    		this.colName = colName;
    	}

    	public String getAltColName(){
    		return altColName;
    	}

    	public void setAltColName(String altColName){
    		this.altColName = altColName;
    	}
    }  // OptionalColumnsData

    /**
     * Row editor for the optional columns table. Its include checkbox and alias input keep each
     * other and the row data in step, and both regenerate the query on every change.
     */
    private class OptionalColumnRowEditor extends TableViewRowEditor {
        private Checkbox editorCheckbox;
    	private TextInput editorTextInput;
        /**
         * Indices into optionalColumnNames' columns. The editors are registered under those
         * columns' names, so the table layout must keep the include column at 0 and the alias
         * column at 2.
         */
        int INCLUDE_COL = 0; // Column number for 'Include' checkbox
        int OPT_COL_NAME = 2;  // Column number for alternate column name entry

        @Override
        public void endEdit(boolean result){
            // Committing with Include ticked but no alias shows an error and returns before
            // super.endEdit. The edit therefore does not end until an alias is typed or the edit
            // is cancelled.
            if (result) {
                if ((editorCheckbox.isSelected() == true) && (editorTextInput.getText().isEmpty() == true)) {
                	DialogUtil.showSimpleAlert(MessageType.ERROR, "%selectBaseDialog.errorAliasName", this);
                	return;
                }
            }
            super.endEdit(result);
        }

        OptionalColumnRowEditor(TableView tableview){
        	// The checkbox is bound to the include column by name, and its press writes straight
        	// into the selected row, which is the row being edited.
        	TableView.Column valueCol = optionalColumnNames.getColumns().get(INCLUDE_COL);
            editorCheckbox = new Checkbox();
            editorCheckbox.setSelectedKey(valueCol.getName());
            editorCheckbox.getButtonPressListeners().add(new ButtonPressListener() {
                public void buttonPressed(Button button) {
                	OptionalColumnsData optionalColumnsData = (OptionalColumnsData)optionalColumnNames.getSelectedRow();
                    optionalColumnsData.setIncludeCol(button.isSelected());

                    // On untick, it warns if no row at all is still included but carries on
                    // anyway. The alias is cleared in both the row and the input, and clearing the
                    // input also fires the text listener below.
                    if (button.isSelected() == false) {
                        boolean selected = false;
                        for(OptionalColumnsData ocd: optColList) {
                            if(ocd.getIncludeCol() == true) {
                            	selected = true;
                            	break;
                            }
                        }

                        if (selected == false) {
                            DialogUtil.showSimpleAlert(MessageType.ERROR, "%selectBaseDialog.insufficientColumns", OptionalColumnRowEditor.this);
                        }

                        optionalColumnsData.setAltColName("");
                    	editorTextInput.setText("");
                	}
                    generateQuery();
                }
            });

            BoxPane bp = new BoxPane();
            bp.add(editorCheckbox);
            bp.getStyles().put("padding", 3);
            bp.getStyles().put("verticalAlignment", VerticalAlignment.CENTER);
            bp.getStyles().put("horizontalAlignment", HorizontalAlignment.CENTER);

            getCellEditors().put(valueCol.getName(), bp);
            
            valueCol = optionalColumnNames.getColumns().get(OPT_COL_NAME);

            editorTextInput = new TextInput();
            editorTextInput.setTextKey(valueCol.getName());
            getCellEditors().put(valueCol.getName(), editorTextInput);
            editorTextInput.getTextInputContentListeners().add(new TextInputContentListener.Adapter() {
                public void textChanged(TextInput textInput){
                    OptionalColumnsData optionalColumnsData = (OptionalColumnsData)optionalColumnNames.getSelectedRow();
                	optionalColumnsData.setAltColName(textInput.getText());
                	// A non-empty alias ticks Include and an empty alias unticks it. For example,
                	// typing X on the T1.A row makes the column list read (X ).
                	if (textInput.getText().isEmpty() == true) {
	                	editorCheckbox.setSelected(false);
	                	optionalColumnsData.setIncludeCol(false);
                	}
                	else {
	                	editorCheckbox.setSelected(true);
	                	optionalColumnsData.setIncludeCol(true);
                	}
                    generateQuery();
            	}
            });
        }
    }	// OptionalColumnRowEditor

    @BXML
    protected Label objectNameText;
    @BXML
    protected TextInput objectName;
    @BXML
    protected Label selectBaseName;
    @BXML
    protected BoxPane withCheckOptionBoxPane;
    @BXML
    protected Checkbox withCheckOption;
    @BXML
    public RadioButton allColumnsButton;
    @BXML
    public RadioButton specifyColumnsButton;
    @BXML
    protected Checkbox scriptQuery;
    
    
    protected DatabaseInfo dbInfo;
    protected Window parentWindow;
    protected ViewInfo selectedView;
    protected TableInfo selectedTable;
    private Info selectedInstance;
    /**
     * Reused buffer holding the last generated statement without its semicolon. performAction
     * reads this buffer, not the preview pane.
     */
    private StringBuilder query;
    /**
     * Selected objects in the order they were ticked. This order drives both the FROM list and the
     * order of the column rows. A checked system object is dropped from here while it is hidden.
     */
    private ArrayList<TableObject> selectedTablesAndViews;

    @BXML
    private BoxPane tablesList;
    @BXML
    private BoxPane viewsList;
    @BXML
    private TableView optionalColumnNames;
    @BXML
    private TextPane selectStatement;
    @BXML
    private TextPane queryQualifier;
    @BXML
    private Checkbox includeSysObjects;
    @BXML
    private ScrollPane tablesScrollPane;
    @BXML
    private ScrollPane viewsScrollPane;
    @BXML
    private ScrollPane optColScrollPane;

    private boolean scriptToNewQueryWindow = false;

    public boolean isScriptToNewQueryWindow() {
		return scriptToNewQueryWindow;
	}

	public void setScriptToNewQueryWindow(boolean scriptToNewQueryWindow) {
		this.scriptToNewQueryWindow = scriptToNewQueryWindow;
	}

	/**
	 * Delimited form of the trimmed name input, set by generateQuery and also used in the script
	 * window title.
	 */
	protected String newObjName;
	private ArrayList<OptionalColumnsData> optColList;
    
    /**
     * Loads the select_base layout at 640x480, then calls init, which relies on dbInfo and
     * selectedInstance already being set.
     */
    public SelectBaseDialog(DatabaseInfo dbInfo, Info selectedInstance) {
        super(dbInfo, "dialogs/select_base", "", 640, 480);
        this.dbInfo = dbInfo;
        this.selectedInstance = selectedInstance;
        this.dbObj = dbInfo.obj;
        init();
    }
    
    private void init () {
        this.parentWindow = getMainWindow();
        selectedTablesAndViews = new ArrayList<TableObject>();
        optColList = new ArrayList<OptionalColumnsData>();
        okButton.setEnabled(false); // until name is not empty
        optionalColumnNames.setRowEditor(new OptionalColumnRowEditor(optionalColumnNames));
        query = new StringBuilder();
        
        objectName.getTextInputContentListeners().add(new TextInputContentListener.Adapter(){
        	public void textChanged(TextInput textInput) {
                generateQuery();
            }
        });

        // One listener serves both radio buttons and tells them apart by identity.
        SpecifyListener specifyListener = new SpecifyListener();

        allColumnsButton.getButtonPressListeners().add(specifyListener);
        specifyColumnsButton.getButtonPressListeners().add(specifyListener);

        includeSysObjects.getButtonPressListeners().add(new ButtonPressListener() {

            @Override
            public void buttonPressed(Button button) {
                // Re-applies visibility to both lists. Hiding drops checked system objects from
                // the selection, and showing restores them.
                boolean includeSys = button.isSelected();
                populateTableList(tablesList, includeSys);
                populateTableList(viewsList, includeSys);
            }
        });
        
        withCheckOption.getButtonPressListeners().add(new ButtonPressListener() {

            @Override
            public void buttonPressed(Button button) {
                generateQuery();
            }
        });
        
        // Loads the system and user table lists only when dbInfo has none yet, so later dialogs
        // reuse them.
        if (dbInfo.tablesList == null) {
            dbInfo.loadTables(ContextMenuType.SYSTEM_TABLE, false);
            dbInfo.loadTables(ContextMenuType.TABLE, false);
        }
        // The second value indicates whether or not to
        // include system objects.
        populateTableList(tablesList, false);
        
        if (dbInfo.viewsList == null) {
        	dbInfo.loadTables(ContextMenuType.SYSTEM_VIEW, false);
        	dbInfo.loadTables(ContextMenuType.VIEW, false);        
        }

        // The second value indicates whether or not to
        // include system objects.
        populateTableList(viewsList, false);
        
        // Colours SQL in the qualifier pane. The qualifier text is appended after the FROM list,
        // so every insert or delete regenerates the query.
        new SyntaxColorizer(queryQualifier);
        queryQualifier.setText("");

        queryQualifier.getTextPaneCharacterListeners().add(new TextPaneCharacterListener.Adapter(){
        	@Override
        	public void charactersInserted(TextPane textPane, int index, int count) {
                generateQuery();
        	}

        	public void charactersRemoved(TextPane textPane, int index, int count) {
                generateQuery();
        	}
        });

        new SyntaxColorizer(selectStatement);
        selectStatement.setText("");

        // Adds one checkbox per table, with the TableObject as its button data. System tables
        // start hidden to match the unticked system-objects box.
        for (TableObject tableObject: dbInfo.obj.tablesList) {
            LocalCheckbox cb = new LocalCheckbox();
            cb.setButtonData(tableObject);
            if (tableObject.sysObj) {
                cb.setVisible(false);
                cb.setSys(true);
            }
            else {
                cb.setSys(false);
            }
            cb.getButtonStateListeners().add(new ButtonStateListener(){
                public void stateChanged(Button button, Button.State previousState) {
                    // The loop leaves table equal to the checkbox's own button data, and that
                    // object is what gets added or removed below.
                    TableObject table = null;
                    for(TableObject tableObject: SelectBaseDialog.this.dbInfo.obj.tablesList) {
                    	table = (TableObject) button.getButtonData();
                        if(tableObject.equals(table) == true) {
                            break;
                        }
                    }
                    if(button.isSelected() == true) {
                        selectedTablesAndViews.add(table);
                    }
                    else {
                        selectedTablesAndViews.remove(table);
                    }
                    createOptionalColumnsTable();
                }
            });
            // Ticks the table whose name matches selectedInstance when that instance is a table.
            // Ticking fires the state listener above, which adds the table to the selection.
            if (selectedInstance != null && tableObject.toString().equals(selectedInstance.obj.toString()) && selectedInstance instanceof TableInfo) {
                cb.setSelected(true);
            }
            tablesList.add(cb);
        }
        if ((selectedInstance != null) && (selectedInstance instanceof ViewInfo) == false) {
            // Preselected object is not a view
            scrollToChecked(tablesList);
        }
        
        // Same as the tables loop, but for views. Both kinds share one selection list, so a single
        // query can draw from tables and views together.
        for (ViewObject viewObject: dbInfo.obj.viewsList) {
            LocalCheckbox cb = new LocalCheckbox();
            cb.setButtonData(viewObject);
            if (viewObject.sysObj) {
                cb.setVisible(false);
                cb.setSys(true);
            }
            else {
                cb.setSys(false);
            }
            cb.getButtonStateListeners().add(new ButtonStateListener(){

                @Override
                public void stateChanged(Button button, Button.State previousState) {
                	ViewObject view = null;
                    for(ViewObject viewObject : SelectBaseDialog.this.dbInfo.obj.viewsList) {
                        view = (ViewObject) button.getButtonData();
                        if(viewObject.equals(view) == true) {
                            break;
                        }
                    }
                    if(button.isSelected() == true) {
                        selectedTablesAndViews.add(view);
                    }
                    else {
                        selectedTablesAndViews.remove(view);
                    }
                    createOptionalColumnsTable();
                }
            });
            if (selectedInstance != null && viewObject.toString().equals(selectedInstance.obj.toString()) && selectedInstance instanceof ViewInfo) {
                cb.setSelected(true);
            }
            viewsList.add(cb);
        }
        if ((selectedInstance != null) && (selectedInstance instanceof ViewInfo)) {
            scrollToChecked(viewsList);
        }
        // generateQuery works only when selectedTablesAndViews already holds the preselected
        // object; without the preselection the preview stays empty until the user ticks something.
        if (selectedInstance != null) {
            // An object was preselected, so generate the query.
        	generateQuery();
        }
    }

    //
    // Scroll the pane so that the selected checkbox is visible.
    //

    void scrollToChecked(BoxPane boxPane) {
        int     index         = 0;
        int     selectedIndex = 0;
        int     extent        = 0;
        
        ScrollBar scrollBar = null;
        ScrollPane scrollPane = null;

        // Picks the scroll pane paired with the given list, then looks for a vertical scroll bar
        // among its children.
        if(boxPane.equals(tablesList)) {
            scrollPane = tablesScrollPane;
        }
        else {
            scrollPane = viewsScrollPane;
        }

        for (Component c: scrollPane) {
            if (!(c instanceof ScrollBar))
                continue;
            scrollBar = (ScrollBar) c;
            if (scrollBar.getOrientation() == Orientation.VERTICAL)
                break;	//  Got the vertical ScrollBar.
        }

        // Counts only visible checkboxes, so hidden system objects take no rows; if several boxes
        // are checked, the last one wins.
        for (Component c: boxPane) {
            if (c instanceof LocalCheckbox) {
                LocalCheckbox lcb = (LocalCheckbox) c;
                if (lcb.isSelected())
                    selectedIndex = index;
                
                if (lcb.isVisible()) {
                    index++;
                }
            }
        }

        // The scroll value is one checkbox height plus the list spacing per row, capped at the
        // list's preferred height. For example, a height of 18 and spacing of 4 with the third
        // visible box checked gives 2 * 22 = 44.
        scrollBar.setExtent(0);
        int end = boxPane.getPreferredHeight();
        scrollBar.setEnd(end);
        
        // The list must have a spacing style, because its text is parsed as an integer.
        String str = boxPane.getStyles().get("spacing").toString();
        int spacing = Integer.parseInt(str);
        LocalCheckbox tmpcb = new LocalCheckbox();
        int scrollUnit = tmpcb.getPreferredHeight() + spacing;
        
        int value = selectedIndex * scrollUnit;
        if (value > end)
            value = end;
        scrollBar.setValue(value);

    }
    // scrollToChecked

    private void populateTableList(BoxPane tList, boolean useSys) {
        int index;
        boolean isSelected;
        boolean isSys;
        // Every child is cast to LocalCheckbox, so these lists must hold nothing else.
        for(Component c : tList){
            LocalCheckbox lcb = (LocalCheckbox) c;
            TableObject tableObject = (TableObject) lcb.getButtonData();
            index = selectedTablesAndViews.indexOf(tableObject);
            isSys = lcb.getSys();
            isSelected = lcb.isSelected();
            // Hiding leaves a system box checked but removes its object from the selection.
            // Showing re-adds a still-checked system object that is not already listed, so a
            // choice survives toggling the system-objects box.
            if (useSys == false) {
                if (isSys == true) {
                	lcb.setVisible(false);
                    if((index >= 0) && (isSelected == true)) {
                        selectedTablesAndViews.remove(index, 1);
                    }
                }
            }
            else {
            	lcb.setVisible(true);
                if ((isSys == true) && (index < 0) && (isSelected == true)) {
                    selectedTablesAndViews.add(tableObject);
                }
            }
        }
        // Rebuilding the column rows discards any include flags and aliases the user had set.
        createOptionalColumnsTable();
    }

    /**
     * Recreates optColList from the selection: for each object, one object.* row that is included
     * by default, then one unticked row per column.
     */
    private void createOptionalColumnsTable() {
        optColList.clear();
        StringBuilder colName = new StringBuilder();

        for (TableObject selectedTableObject: selectedTablesAndViews) {
            // Fetches an object's columns the first time it is selected, and reuses them after
            // that.
            if (selectedTableObject.columns == null) {
                // Get columns for this table or view.
                selectedTableObject.getColumns(false);
            }

            OptionalColumnsData colData = new OptionalColumnsData(selectedTableObject.toString() + ".*");
            colData.setAllColumns(true);
            colData.setIncludeCol(true);
            colData.setAltColName("");
            optColList.add(colData);

            for (ColumnObject colObj: selectedTableObject.columns) {
                if (colName.length() > 0)
                	colName.delete(0, colName.length());

                // Column display text is cut at " (", so ID (INTEGER) becomes ID, which is then
                // qualified as T1.ID.
                colName.append(colObj.toString());
                colName.delete(colName.indexOf(" ("), colName.length());

                colData = new OptionalColumnsData(selectedTableObject.toString() + "." + colName.toString());
                colData.setAllColumns(false);
                colData.setIncludeCol(false);
                colData.setAltColName("");
                optColList.add(colData);
            }
        }

        // Rebinds the table to the rebuilt list before the query is regenerated from it.
        optionalColumnNames.setTableData(optColList);

    	generateQuery();
    }

    @Override
    protected boolean verifyFields() {
        return true;
    }

    @Override
    protected ActionResult performAction(){
        // With scriptQuery ticked, the statement opens in a new query document titled with the
        // object kind and name. Otherwise it runs through SelectBaseHandler against this database.
        // Either way the dialog closes.
        if (scriptQuery.isSelected()) {
            String title = Intl.formatString("newSelectTitle", getSelectedObject().getDisplayName(), newObjName);
            appObj.newQueryDocument(dbInfo.ii, dbInfo, title, query.toString(), false);
        } else {
            InstanceObject instObj = dbInfo.ii.getInstanceObject();
            new SelectBaseHandler().run(instObj, query.toString(), dbObj.getRealName(), false);
        }
        
        return ActionResult.CLOSE;
    }
    
    @Override
    protected void actionCompleted(){
    }
    
    /**
     * Rebuilds query as CREATE <type> <name>[(cols)] AS SELECT <included cols> FROM <objects>
     * <qualifier>[ WITH CHECK OPTION] and shows it with a semicolon. For example, view V on table
     * T1 with A included as X gives CREATE view V(X )  AS SELECT T1.A  FROM T1 ; with the extra
     * spaces left where commas were replaced.
     */
    private void generateQuery() {
    	String CREATE = "CREATE ";
        String AS_SELECT = " AS SELECT ";
        String ASTERISK = " * ";
        String FROM = " FROM ";
        String COMMA = ",";
        char SPACE = ' ';
        String LEFT_PAREN = "(";
        String RIGHT_PAREN = ")";
        String SEMICOLON = ";";
        String WITH_CHECK_OPTION = " WITH CHECK OPTION";
        String PERIOD = ".";

        boolean haveOptionalColumn = false;
        
        StringBuilder colName = new StringBuilder();
        
        // With nothing selected, the preview is blanked and OK is disabled.
        if (selectedTablesAndViews.isEmpty() == true) {
            nullQuery();
            return;
        }

        InstanceObject instObj = dbInfo.ii.getInstanceObject();
        
        // Trim the strings before their use.
        newObjName = instObj.delimitIdentifier(objectName.getText().trim());

        if (query.length() > 0) {
        	query.delete(0, query.length());
        }

        query.append(CREATE).append(getSelectedObject().getObjTypeName()).append(SPACE).append(newObjName);

        // A column list is written only if some single-column row is included; object.* rows never
        // add to it.
        for(OptionalColumnsData ocd: optColList) {
        	if ((ocd.getIncludeCol() == true) && (ocd.getAllColumns() == false)) {
        		haveOptionalColumn = true;
        		break;
        	}
        }

        if (haveOptionalColumn == true) {
        	query.append(LEFT_PAREN);

            for(OptionalColumnsData ocd: optColList) {
            	if ((ocd.getIncludeCol() == true) && (ocd.getAllColumns() == false)) {

            		if (colName.length() > 0) {
                    	colName.delete(0, colName.length());
                    }

            		// Each entry is the alias if one is set, otherwise the column name, cut to the
            		// text after its last period, so T1.A gives A.
            		if (ocd.getAltColName().equals("") == false) {
                    	colName.append(ocd.getAltColName());
                    }
            		else {
            			colName.append(ocd.getColName());
            		}
            		
            		if (colName.lastIndexOf(PERIOD) > 0) {
                    	colName.delete(0, colName.lastIndexOf(PERIOD)+1);
                    }

                    query.append(colName).append(COMMA);
               	}
            }

            // The trailing comma becomes a space rather than being removed.
            if(query.lastIndexOf(COMMA) > 0) {
            	query.setCharAt(query.lastIndexOf(COMMA), SPACE);
            }

            query.append(RIGHT_PAREN).append(SPACE);
        }

        query.append(AS_SELECT);
        
        // The SELECT list takes every included row by its qualified name, object.* rows included,
        // so all-columns mode yields T1.* for each object.
        for(OptionalColumnsData ocd: optColList) {
        	if (ocd.getIncludeCol() == true) {
            	query.append(ocd.getColName()).append(COMMA);
            }
        }

        if(query.lastIndexOf(COMMA) > 0) {
        	query.setCharAt(query.lastIndexOf(COMMA), SPACE);
        }

        query.append(FROM);
        
        for(TableObject selectedTableObject: selectedTablesAndViews) {
            query.append(selectedTableObject.toString()).append(COMMA);
        }

        // The qualifier and check option are appended only after the FROM list, and OK is enabled
        // only when the name is non-empty.
        if(query.lastIndexOf(COMMA) > 0) {
            query.setCharAt(query.lastIndexOf(COMMA), SPACE);
            query.append(queryQualifier.getText().trim());

            if (withCheckOption.isSelected()) {
                query.append(WITH_CHECK_OPTION);
            }
            
            if (newObjName.length() < 1) {
                okButton.setEnabled(false);
            }
            else {
                okButton.setEnabled(true);
            }

            selectStatement.setText(query.toString() + SEMICOLON);

        }
        else {
            nullQuery();
        }
    }

    /**
     * Empties the buffer along with the preview, so query and preview stay blank together.
     */
    private void nullQuery() {
        if (query != null)
        	query.delete(0, query.length());

        selectStatement.setText("");
        okButton.setEnabled(false);
    }
    
    /**
     * All-columns mode includes only the object.* rows and disables the table. Specify mode clears
     * every include flag and enables the table for per-column choices. The rows change in place,
     * so the table is repainted.
     */
    private class SpecifyListener implements ButtonPressListener {
        public void buttonPressed(Button button) {
            if(button.equals(allColumnsButton)) {
                for(OptionalColumnsData ocd: optColList) {
                	if (ocd.getAllColumns()) {
                		ocd.setIncludeCol(true);
                	}
                	else {
                		ocd.setIncludeCol(false);
                	}
                }
                optionalColumnNames.setEnabled(false);
            }
            else {
                for(OptionalColumnsData ocd: optColList) {
                	if (ocd.getAllColumns()) {
                		ocd.setIncludeCol(false);
                	}
                	else {
                		ocd.setIncludeCol(false);
                	}
                }
                optionalColumnNames.setEnabled(true);
            }
            optionalColumnNames.repaint(true);
            generateQuery();
        }
    }  // SpecifyListener

	/**
	 * Returns null here, yet generateQuery and performAction call methods on the result, so a
	 * statement can be built only where this returns a type.
	 */
	protected SelectedObjectType getSelectedObject() {
		return null;
	}
	
} // SelectBaseDialog
