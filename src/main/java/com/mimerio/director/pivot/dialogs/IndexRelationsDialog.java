/*
 * Lets the user define one or more new indexes on a table they own and runs them as a single
 * CREATE INDEX statement. Each row of indexNameTableView has a matching CreateIndexObject at the
 * same position in createIndexList. The row selection listener stores the form into the previously
 * shown object and loads the newly selected one, so only the row on screen lives in the
 * components. changeTable resets this state for a new table and updateIndexStructureEtc refreshes
 * the offered structures on each selection. verifyFields turns all rows into SQL text,
 * performAction runs it and actionCompleted reloads the table's indexes, while isVW narrows
 * structures to PRIMARY or SECONDARY and drops most options.
 */
package com.mimerio.director.pivot.dialogs;

import com.mimerio.IIapi;
import com.mimerio.director.pivot.DialogHelpInfo;
import com.mimerio.director.pivot.HelpTopic;
import com.mimerio.director.pivot.info.ColumnInfo;
import com.mimerio.director.pivot.info.DatabaseInfo;
import com.mimerio.director.pivot.info.TableInfo;
import com.mimerio.object.DatabaseObject;
import com.mimerio.object.ExtentObject;
import com.mimerio.object.InstanceObject;
import com.mimerio.object.PageSize;
import com.mimerio.object.TableObject;
import com.mimerio.query.QueryHandler;
import com.mimerio.util.Intl;

import org.apache.pivot.beans.BXML;
import org.apache.pivot.collections.ArrayList;
import org.apache.pivot.collections.EnumList;
import org.apache.pivot.collections.List;
import org.apache.pivot.collections.Sequence;
import org.apache.pivot.collections.adapter.ListAdapter;
import org.apache.pivot.wtk.Button;
import org.apache.pivot.wtk.ButtonPressListener;
import org.apache.pivot.wtk.Checkbox;
import org.apache.pivot.wtk.Component;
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
import org.apache.pivot.wtk.TextInputContentListener;
import org.apache.pivot.wtk.content.ListViewIndexBindMapping;
import org.apache.pivot.wtk.content.TableViewRowEditor;
import org.apache.pivot.wtk.validation.IntValidator;

public class IndexRelationsDialog extends GenericDialog {            

    /**
     * Database of the first table passed to changeTable, which sets it only while it is null, so
     * later table switches keep the same database and the same dbObj.
     */
    public DatabaseInfo dbi = null;

	/**
	 * Taken from tableObj.isX100Table() on every table change; when true the structure list is
	 * limited to PRIMARY or SECONDARY, the options page is disabled and the SQL gets no UNIQUE,
	 * WITH KEY or option clauses.
	 */
	private boolean isVW = false;

	/**
	 * Read from the instance on every table change; on the isVW path it decides whether more rows
	 * may be added and whether later rows are offered SECONDARY.
	 */
	private boolean supportsSecondaryIndexes = false;

    @BXML private Container indexRelations; 
    @BXML private Container optionsPage; 
    @BXML private Container locationsPage; 
    @BXML private ListButton tableListButton;
    @BXML public TableView indexNameTableView;
    /**
     * Row of indexNameTableView whose values are on screen, and the position in createIndexList
     * that the column, location and move handlers edit.
     */
    private int selectedIndex;
    /**
     * Row whose form values were last loaded and must be stored back before another row is shown;
     * -1 after a table change means there is nothing to save.
     */
    private int priorSelectedIndex;
    /**
     * Row being removed by the delete handler, -1 otherwise; while it is set the selection
     * listener skips storing the form, because the prior row's object has already been removed.
     */
    private int deletedIndex;
    @BXML private PushButton addIndexButton;
    @BXML private PushButton deleteIndexButton;
    @BXML public TableView keyColumnNames;
    @BXML private PushButton addKeyColumnButton;
    @BXML private PushButton deleteKeyColumnButton;
    @BXML private PushButton moveKeyUpButton;
    @BXML private PushButton moveKeyDownButton;
    /**
     * Structures offered for the selected row, rebuilt by updateIndexStructureEtc; verifyFields
     * looks up a row's stored position in this list for the BTREE, HASH and RTREE options.
     */
    private List<IndexStructure> indexStructureList;
    @BXML public ListButton indexStructureButton;
    @BXML public Checkbox indexUnique;
    @BXML public Checkbox nocompression;
    @BXML public RadioButton defaultKeyCompression;
    @BXML public RadioButton keyCompression;
    @BXML public RadioButton noKeyCompression;
    @BXML public RadioButton defaultDataCompression;
    @BXML public RadioButton dataCompression;
    @BXML public RadioButton hiDataCompression;
    @BXML public RadioButton noDataCompression;
    @BXML public RadioButton defaultPersistence;
    @BXML public RadioButton persistence;
    @BXML public RadioButton noPersistence;
    @BXML public RadioButton defaultUniqueScope;
    @BXML public RadioButton statementUniqueScope;
    @BXML public RadioButton rowUniqueScope;
    /**
     * All PageSize constants in enum order; a row's pageSize is a position in this list, and
     * position 0 adds no PAGE_SIZE clause.
     */
    private List<PageSize> pageSizeList;
    @BXML public ListButton pageSizeListButton;
    @BXML public RadioButton defaultPriority;
    @BXML public RadioButton customPriority;
    @BXML public Spinner priority;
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
    @BXML public TextInput min_x;
    @BXML public TextInput min_y;
    @BXML public TextInput max_x;
    @BXML public TextInput max_y;
    @BXML public TableView nonKeyColumnNames;
    @BXML private PushButton addNonKeyColumnButton;
    @BXML private PushButton deleteNonKeyColumnButton;
    @BXML public RadioButton defaultLocationsButton;
    @BXML public RadioButton specifyLocationsButton;
    @BXML public ListView locationsListView; 
    /**
     * Extents of the current database whose uses include DATA, rebuilt by changeTable; each new
     * CreateIndexObject gets one unchecked ExtentChoice per entry, in this same order.
     */
    private ArrayList<ExtentObject> dataLocationsList;
    
    /**
     * One entry per index row, kept parallel with createIndexList: position n in both lists
     * describes the same index.
     */
    private List <IndexName> indexNameList = new ArrayList<>();
    
    private TableObject tableObj;
    private TableInfo tableInfo;
    private ArrayList<TableInfo> tableList;
    private DatabaseObject dbObj;

    /**
     * Row model for the index-name table; the name is written by IndexNameRowEditor as the user
     * types and must be non-empty for verifyFields to pass.
     */
    public class IndexName {
    	String indexName = null;
    	
    	public IndexName () {
    	}
    	
    	public IndexName (String in) {
    		indexName = in;
    	}
    	
		public String getIndexName() {
			return indexName;
		}

		public void setIndexName(String indexName) {
			this.indexName = indexName;
		}
    }

    /**
     * Table row editor for the index name table.
     */
    private class IndexNameRowEditor extends TableViewRowEditor {
    	/**
    	 * Registers a TextInput as the editor for the first column, keyed by that column's name,
    	 * and copies every text change straight into the selected row's IndexName.
    	 */
    	public IndexNameRowEditor(TableView tableview) {
    		TableView.Column indexNameColumn = indexNameTableView.getColumns().get(0);
    		TextInput editorTextInput = new TextInput();
    		editorTextInput.setPrompt(Intl.getString("indexRelationsDialog.indexNameHint"));
    		editorTextInput.setTextKey(indexNameColumn.getName());
    		Component component = editorTextInput;
    		getCellEditors().put(indexNameColumn.getName(), component);
    		editorTextInput.getTextInputContentListeners().add(new TextInputContentListener.Adapter() {
				@Override
				public void textChanged(TextInput textInput) {
                    IndexName indexName = (IndexName)indexNameTableView.getSelectedRow();
                    indexName.setIndexName(textInput.getText());
				}
    			
    		});
    	}
    }

    /**
     * Index Structure choices.
     */
    private static enum IndexStructure {
        /**
         * The first four constants carry the INGRES install type and use their own names as SQL;
         * the last two carry the VECTORWISE install type and an explicit SQL string.
         */
        ISAM (IIapi.InstallType.INGRES),
        BTREE (IIapi.InstallType.INGRES),
        HASH (IIapi.InstallType.INGRES),
        RTREE (IIapi.InstallType.INGRES),
        PRIMARY (IIapi.InstallType.VECTORWISE, "VECTORWISE_IX"),
        SECONDARY (IIapi.InstallType.VECTORWISE, "VECTORWISE_SI");
        
        private IIapi.InstallType type;
        private String sqlString;
        
        /**
         * Filled once by the static block with the INGRES constants in declaration order (ISAM,
         * BTREE, HASH, RTREE); supportedValues returns this same array for every non-isVW call, so
         * callers must not change it.
         */
        private static IndexStructure[] ingresTypes = {};
        
        private IndexStructure(IIapi.InstallType type) {
        	this(type, null);
        }
        
		private IndexStructure(IIapi.InstallType type, String sqlString) {
			this.type = type;
			this.sqlString = sqlString;
		}
		
		/**
		 * Returns the explicit SQL string when one was given, else the constant name from
		 * Enum.toString; for example BTREE gives "BTREE" while SECONDARY gives its stored string.
		 */
		public String getSQLString() {
			return sqlString == null ? super.toString() : sqlString;
		}
		
		/**
		 * Get supported values.
		 * 
		 * On VW a Primary index is only offered if there are no
		 * indexes yet and the first index is being created.
		 * Otherwise a Secondary index is offered, if the instance
		 * supports secondary indexes.
		 */
		public static IndexStructure[] supportedValues(boolean isVW, boolean existingIndexes, boolean firstSelected, boolean supportsSecondaryIndexes) {
			// Example on the isVW path: a table with no indexes is offered [PRIMARY] on row 0 and,
			// with secondary support, [SECONDARY] on row 1; without that support row 1 gets an
			// empty array, which disables the structure button.
			if (isVW) {
				IndexStructure[] list = null;
				if (! existingIndexes && firstSelected) {
					list = new IndexStructure[1];
					list[0] = PRIMARY;
				} else if (supportsSecondaryIndexes){
					list = new IndexStructure[1];
					list[0] = SECONDARY;
				} else {
					list = new IndexStructure[0];
				}
				return list;
			} else {
				return ingresTypes;
			}
		}

		static {
    		// Runs after all constants are built, so values() is complete; toArray allocates a
    		// correctly sized array because ingresTypes starts empty.
    		java.util.List<IndexStructure> ingresList = new java.util.ArrayList<>();
       		for (IndexStructure ix : IndexStructure.values()) {
       			switch (ix.type) {
       			case INGRES:
       				ingresList.add(ix);
       				break;
       			default:
       				break;
       			}
       		}
       		ingresTypes = ingresList.toArray(ingresTypes);
    	}
    }
    
    /**
     * Per-row option values, parallel with indexNameList; the selection listener swaps its entries
     * into and out of the form.
     */
    private List <CreateIndexObject> createIndexList = new ArrayList<>();

    /**
     * Checked state of one data location for one index row, plus the extent name written into the
     * LOCATION clause.
     */
    public class ExtentChoice {
    	boolean selected = false;
    	String name = null;
    	public ExtentChoice () {
    	}
    	public ExtentChoice (boolean sel) {
    		selected = sel;
    	}
    	public ExtentChoice (boolean sel, String nam) {
    		selected = sel;
    		name = nam;
    	}
    		
    }
    
    /**
     * All form values for one index row, moved between the form and this object by
     * indexRelations.store and load. Each default/custom boolean pair mirrors a radio group, and
     * verifyFields emits an option only when its default flag is false and its custom flag true.
     */
    public class CreateIndexObject {
        public int indexStructure = 0;
        public boolean indexUnique = false;
        public ArrayList<ColumnPickerItem> availableColumnsList = new ArrayList<>();
        public ArrayList<ColumnPickerItem> keyColumnsChosenList = new ArrayList<>();
        public ArrayList<ColumnPickerItem> nonkeyColumnsChosenList = new ArrayList<>();
        public boolean nocompression = false;
        public boolean defaultKeyCompression = true;
        public boolean keyCompression = false;
        public boolean noKeyCompression = false;
        public boolean defaultDataCompression = true;
        public boolean dataCompression = false;
        public boolean hiDataCompression = false;
        public boolean noDataCompression = false;
        public boolean defaultPersistence = true;
        public boolean persistence = false;
        public boolean noPersistence = false;
        public boolean defaultUniqueScope = true;
        public boolean statementUniqueScope = false;
        public boolean rowUniqueScope = false;
        /**
         * Position in pageSizeList, stored through the index bind mapping; 0 means the PAGE_SIZE
         * clause is left out.
         */
        public int pageSize = 0;
        public boolean defaultPriority = true;
        public boolean customPriority = false;
        public Object priority = 0;
        public boolean defaultFillfactor = true;
        public boolean customFillfactor = false;
        public Object fillfactor = 10;
        public boolean defaultAllocation = true;
        public boolean customAllocation = false;
        public String allocation = "4";
        public boolean defaultExtend = true;
        public boolean customExtend = false;
        public String extend = "16";
        public boolean defaultLeaffill = true;
        public boolean customLeaffill = false;
        public Object leaffill = 10;  
        public boolean defaultNonLeaffill = true;
        public boolean customNonLeaffill = false;
        public Object nonleaffill = 10;
        public boolean defaultMinHashpages = true;
        public boolean customMinHashpages = false;
        public String minpages = "16";
        public boolean defaultMaxHashpages = true;
        public boolean customMaxHashpages = false;
        public String maxpages = "0";
        public String min_x = "0";
        public String min_y = "0";
        public String max_x = "0";
        public String max_y = "0";
        public boolean defaultLocations = true;
        public boolean specifyLocations = false;
        public ArrayList<ExtentChoice> extentsList = new ArrayList<>();
        
        /**
         * Reads dataLocationsList, so changeTable must rebuild that list before creating a row's
         * object.
         */
        public CreateIndexObject () {
            for (ExtentObject extent : dataLocationsList) {
            	ExtentChoice item = new ExtentChoice(false, extent.name); 
            	extentsList.add(item);
            }
        }
    }
    
    /**
     * Shows an error box over this dialog; callers pass %-prefixed message keys.
     */
    private void displayError(String msgKey) {
        new MessageDialog(getWindow(), MessageType.ERROR, msgKey);
    }
    
    /**
     * Opens the Create-A-Index relations dialog.
     * 
     * @param tableInfo
     */
    public IndexRelationsDialog(TableInfo tableInfo) {
        // Loads the BXML layout and title key at 689 by 480 before init runs, since init uses the
        // bound components.
        super(tableInfo, "dialogs/index_relations", "%indexRelationsDialog.indexRelationsTitle", 689, 480);
        // Init fails if table owner isn't current user
        if (! init (tableInfo)) {
        	return;
        }
        open();
    }
    
    /**
     * Copies the form into the given row's object; location checks are copied by position, which
     * matches because extentsList and the list view data both follow dataLocationsList order.
     */
    private void setObjectFromFields(int selectedIndex) {
    	CreateIndexObject indexObj = createIndexList.get(selectedIndex);
    	indexRelations.store(indexObj);
    	int i = 0;
        for (ExtentChoice item : indexObj.extentsList) {
        	item.selected = locationsListView.isItemChecked(i++);
        }
    }
    
    /**
     * Loads the given row into the form, then sets what load leaves out: enabled state of the
     * custom-value inputs, the key and non-key tables and the location checks. A non-empty column
     * table gets its last row selected.
     */
    private void setFieldsFromObject(int selectedIndex) {
    	CreateIndexObject indexObj = createIndexList.get(selectedIndex);
		indexRelations.load(indexObj);

        fillfactor.setEnabled(indexObj.customFillfactor);
        allocation.setEnabled(indexObj.customAllocation);
        extend.setEnabled(indexObj.customExtend);
        leaffill.setEnabled(indexObj.customLeaffill);
        nonleaffill.setEnabled(indexObj.customNonLeaffill);
        minpages.setEnabled(indexObj.customMinHashpages);
        maxpages.setEnabled(indexObj.customMaxHashpages);     
        
        keyColumnNames.setTableData(indexObj.keyColumnsChosenList);
        if (indexObj.keyColumnsChosenList.isEmpty()) {
        	deleteKeyColumnButton.setEnabled(false);
        	moveKeyUpButton.setEnabled(false);
        	moveKeyDownButton.setEnabled(false);
        } else {
        	deleteKeyColumnButton.setEnabled(true);
        	moveKeyUpButton.setEnabled(true);
        	moveKeyDownButton.setEnabled(true);
        	keyColumnNames.setSelectedIndex(indexObj.keyColumnsChosenList.getLength() - 1);
        }
        
        nonKeyColumnNames.setTableData(indexObj.nonkeyColumnsChosenList);
        if (indexObj.nonkeyColumnsChosenList.isEmpty()) {
        	deleteNonKeyColumnButton.setEnabled(false);
        } else {
        	deleteNonKeyColumnButton.setEnabled(true);
        	nonKeyColumnNames.setSelectedIndex(indexObj.nonkeyColumnsChosenList.getLength() - 1);
        }
        
        // Set dialog for data locations

  		locationsListView.setEnabled(!defaultLocationsButton.isSelected());
  		// Location checks are restored by position, one per ExtentChoice.
  		int i = 0;
  		for (ExtentChoice item : indexObj.extentsList) {
  			locationsListView.setItemChecked(i++, item.selected);
  		}
    }

    /**
     * Shared bind mapping that stores a list button's selected position instead of its item, which
     * is why indexStructure and pageSize are int positions.
     */
    private ListView.ItemBindMapping indexMapping = new ListViewIndexBindMapping();
    
    /**
     * Update the IndexStructure list and the fields which
     * are dependent upon its value.  This must be called
     * each time the indexNameTableView is selected.
     */
    private void updateIndexStructureEtc() {
    	// Existing indexes on the table rule out PRIMARY on the isVW path, since supportedValues
    	// offers it only when none exist and row 0 is selected.
    	boolean existingIndexes = tableObj.indexes != null && tableObj.indexes.size() > 0;
    	IndexStructure[] structureList = IndexStructure.supportedValues(isVW, existingIndexes, selectedIndex == 0, supportsSecondaryIndexes);
        boolean isSupported = structureList.length > 0;
        indexStructureButton.setEnabled(isSupported);
        indexStructureList = new ListAdapter<IndexStructure>(java.util.Arrays.asList(structureList));
        indexStructureButton.setListData(indexStructureList);
        // -1 clears the selection when nothing is offered; verifyFields then rejects the dialog
        // because it checks whether this button is enabled.
        indexStructureButton.setSelectedIndex(isSupported ? 0 : -1);
        
        // On VW more indexes can only be added if secondary indexes are supported.
        boolean addEnabled = isSupported && (!isVW || supportsSecondaryIndexes);
        addIndexButton.setEnabled(addEnabled);
        
        if (isVW) {
        	// On the isVW path the locations page is enabled only when the offered structure is
        	// PRIMARY and secondary indexes are supported.
        	enablePage(locationsPage, isSupported && indexStructureList.get(0) == IndexStructure.PRIMARY && supportsSecondaryIndexes);
        	indexUnique.setEnabled(false);
        	enablePage(optionsPage, false);
        } else {
        	enablePage(locationsPage, true);
        	indexUnique.setEnabled(true);
        	enablePage(optionsPage, true);
        }
    }

    /**
     * Sets the dialog up once: loads the first table, checks ownership, fills the table chooser
     * and wires every listener. Returns false, after showing an error, when the table owner
     * differs from the current user.
     */
    private boolean init(TableInfo initialTableInfo) {
    	indexStructureButton.setSelectedItemBindMapping(indexMapping);
    	// Must run before the owner check, which reads the tableObj set here.
    	changeTable(initialTableInfo);
    	
        String currentUser = userName.getText();
        if (! currentUser.equals(tableObj.owner)) {
            new MessageDialog(getMainWindow(), MessageType.ERROR,
                    Intl.formatString("indexRelationsDialog.tableOwnerError", tableObj, currentUser));
            return false;
        }
        
        int i = 0;
        int index = 0;
        tableList = dbi.tablesList;
        // Finds the chooser position of the starting table; if it is not in the list, position 0
        // stays selected.
        for (TableInfo t : dbi.tablesList) {
        	if (t.equals(tableInfo)) {
    		    index = i;
        	}
        	i++;
        }
        tableListButton.setListData(tableList);
    	if (tableList.getLength() > 0) {
    		// Selected before the listener below is added, so this setup does not call changeTable
    		// a second time.
    		tableListButton.setSelectedIndex(index);
    	} 
    	tableListButton.getListButtonSelectionListeners().add(new ListButtonSelectionListener.Adapter() {
            @Override
			public void selectedItemChanged(ListButton listButton, Object previousSelectedItem) {
				TableInfo tableInfo = (TableInfo)listButton.getSelectedItem();
				changeTable(tableInfo);
			}
        });

        // Create and initialize the dialog components
        indexNameTableView.setTableData(indexNameList);
        indexNameTableView.setRowEditor(new IndexNameRowEditor(indexNameTableView));
        indexNameTableView.getTableViewSelectionListeners().add(new TableViewSelectionListener() {
        	// On each selection: store the form into the previously shown row unless a delete is
        	// under way, then refresh the structures for the new row and load its values. A
        	// cleared selection (-1) is ignored.
        	private void updateSelection(TableView tableView) {
        		selectedIndex = tableView.getSelectedIndex();
        		if (selectedIndex >= 0) {
        			if (deletedIndex < 0 && priorSelectedIndex >= 0) {
        				setObjectFromFields(priorSelectedIndex);
        			}
        			priorSelectedIndex = selectedIndex;
        			updateIndexStructureEtc();
        			setFieldsFromObject(selectedIndex); 
        		}
        	}
        	
        	@Override
        	public void selectedRangeAdded(TableView tableView, int rangeStart, int rangeEnd) {
        		updateSelection(tableView);
        	}

        	@Override
        	public void selectedRangeRemoved(TableView tableView, int rangeStart, int rangeEnd) {
        		updateSelection(tableView);

        	}

        	@Override
        	public void selectedRangesChanged(TableView tableView, Sequence<Span> previousSelectedRanges) {
        		if (previousSelectedRanges != null) {
        			if (previousSelectedRanges != tableView.getSelectedRanges()) {
        				updateSelection(tableView);
        			}
        		}
        	}

        	@Override
        	public void selectedRowChanged(TableView tableView, Object previousSelectedItem) {
        		
        	}
        });
        
        
        addIndexButton.getButtonPressListeners().add(new ButtonPressListener() {
        	@Override
        	public void buttonPressed(Button button) {
        		// Adds a blank name and a fresh options object together so both lists stay
        		// parallel; setting priorSelectedIndex makes the listener save the current row
        		// before showing the new one.
        		indexNameList.add(new IndexName ());
        		createIndexList.add(new CreateIndexObject ());
        		deleteIndexButton.setEnabled(true);
        		moveKeyUpButton.setEnabled(true);
        		moveKeyDownButton.setEnabled(true);
        		priorSelectedIndex = selectedIndex;
        		indexNameTableView.setSelectedIndex(indexNameList.getLength() - 1);
        	}
        });
        
        deleteIndexButton.getButtonPressListeners().add(new ButtonPressListener() {
        	@Override
        	public void buttonPressed(Button button) {
        		// Example with three rows: deleting row 2 leaves two rows, so row 1 is selected;
        		// deleting row 0 of two selects the new row 0.
        		deletedIndex = indexNameTableView.getSelectedIndex();
        		
        		indexNameTableView.setEnabled(false);
        		// Both entries are removed while deletedIndex is set, so a selection event raised
        		// by the removal does not store the form into a shifted row.
        		createIndexList.remove(deletedIndex, 1);
        		indexNameList.remove(deletedIndex, 1);
        		indexNameTableView.setEnabled(true);

        		if (deletedIndex < indexNameList.getLength()) {
        			indexNameTableView.setSelectedIndex(deletedIndex);
        		} else if (deletedIndex > 0) {
        			indexNameTableView.setSelectedIndex(deletedIndex - 1);
        		} else {
        			indexNameTableView.setSelectedIndex(0);
        		}
        		
        		// Disabling the button at one row keeps the user from deleting the last index row.
        		if (indexNameList.getLength() == 1) {
        			deleteIndexButton.setEnabled(false);
        		}

        		// Reset so the next selection change stores the form again.
        		deletedIndex = -1;
        	}
        });

        keyColumnNames.getTableViewSelectionListeners().add(new TableViewSelectionListener() {
        	private void updateSelection(TableView tableView) {
        		// Move up needs a row above and move down a row below: with three key columns and
        		// row 0 selected, only move down is enabled.
        		CreateIndexObject indexObj = createIndexList.get(selectedIndex);
        		int selectedKeyColumnIndex = tableView.getSelectedIndex();
        		boolean moveUpEnabled = false;
        		boolean moveDownEnabled = false;
        		int chosenLength = indexObj.keyColumnsChosenList.getLength();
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
        	
        	@Override
        	public void selectedRangeAdded(TableView tableView, int rangeStart, int rangeEnd) {
        		updateSelection(tableView);
        	}

        	@Override
        	public void selectedRangeRemoved(TableView tableView, int rangeStart, int rangeEnd) {
        		updateSelection(tableView);
        	}

        	@Override
        	public void selectedRangesChanged(TableView tableView, Sequence<Span> previousSelectedRanges) {
        		if (previousSelectedRanges != null) {
        			if (previousSelectedRanges != tableView.getSelectedRanges()) {
        				updateSelection(tableView);
        			}
        		}
        	}

        	@Override
        	public void selectedRowChanged(TableView tableView, Object previousSelectedItem) {
        		
        	}
        });

        addKeyColumnButton.getButtonPressListeners().add(new ButtonPressListener() {
           	@Override
        	public void buttonPressed(Button button) {
        		CreateIndexObject indexObj = createIndexList.get(selectedIndex);
        		// Available columns are built once per index object from the chosen table, loading
        		// its columns on first use and each column's extended properties.
        		if (indexObj.availableColumnsList.isEmpty()) {
        			TableInfo selectedTable = (TableInfo) tableListButton.getSelectedItem();
        			if (selectedTable.columns == null) {
        				selectedTable.loadColumns(false);
        			}
    		    	for (ColumnInfo columnInfo : selectedTable.columns) {
  					   columnInfo.obj.loadExtendedProperties();
    					ColumnPickerItem columnItem = new ColumnPickerItem(columnInfo);
    					indexObj.availableColumnsList.add(columnItem);
    		    	}
        		}
        		
        		// The picker gets the available columns, the non-key list and the key list it
        		// fills; when it closes, the delete button follows the key list and its last row
        		// is selected.
        		columnPickerDialog = new IndexColumnPickerDialog(Intl.getString
            			("indexRelationsDialog.keyPickerTitle"), indexObj.availableColumnsList, indexObj.nonkeyColumnsChosenList, indexObj.keyColumnsChosenList);
                DialogUtil.openChildDialog(columnPickerDialog.dialogTemplate, getWindow(), new DialogCloseListener()
                {
                    @Override
					public void dialogClosed(Dialog dialog, boolean modal)
                    {
                    	if (indexObj.keyColumnsChosenList.isEmpty()) {
                    		deleteKeyColumnButton.setEnabled(false);
                    	} else {
                    		deleteKeyColumnButton.setEnabled(true);
                    		keyColumnNames.setSelectedIndex(indexObj.keyColumnsChosenList.getLength() - 1);
                    	}
                    }
                });

        	}
        });
  
        deleteKeyColumnButton.getButtonPressListeners().add(new ButtonPressListener() {
        	@Override
        	public void buttonPressed(Button button) {
        		CreateIndexObject indexObj = createIndexList.get(selectedIndex);
        		// After removing, the same position is reselected if it still exists, else the new
        		// last row: deleting row 2 of three selects row 1.
        		int deletedKeyColumn = keyColumnNames.getSelectedIndex();
        		
            	indexObj.keyColumnsChosenList.remove(deletedKeyColumn, 1);
            	int chosenLength = indexObj.keyColumnsChosenList.getLength();
            	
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
                
        moveKeyUpButton.getButtonPressListeners().add(new ButtonPressListener() {
        	@Override
        	public void buttonPressed(Button button) {
        		CreateIndexObject indexObj = createIndexList.get(selectedIndex);
        		int selectedKeyColumnIndex = keyColumnNames.getSelectedIndex();
        		// Expects a selected position of at least 1; the key-column selection listener
        		// disables this button on the first row.
        		ColumnPickerItem columnChoice = indexObj.keyColumnsChosenList.get(selectedKeyColumnIndex);
        		indexObj.keyColumnsChosenList.remove(selectedKeyColumnIndex, 1);
        		indexObj.keyColumnsChosenList.insert(columnChoice, selectedKeyColumnIndex - 1);
        		keyColumnNames.setSelectedIndex(selectedKeyColumnIndex - 1);
        	}
        });
        
        moveKeyDownButton.getButtonPressListeners().add(new ButtonPressListener() {
        	@Override
        	public void buttonPressed(Button button) {
        		CreateIndexObject indexObj = createIndexList.get(selectedIndex);
        		int selectedKeyColumnIndex = keyColumnNames.getSelectedIndex();
        		// Mirror of move up: the column is reinserted one place lower, so the selected
        		// position must be above the last row.
        		ColumnPickerItem columnChoice = indexObj.keyColumnsChosenList.get(selectedKeyColumnIndex);
        		indexObj.keyColumnsChosenList.remove(selectedKeyColumnIndex, 1);
        		indexObj.keyColumnsChosenList.insert(columnChoice, selectedKeyColumnIndex + 1);
        		keyColumnNames.setSelectedIndex(selectedKeyColumnIndex + 1);
        	}
        });

        addNonKeyColumnButton.getButtonPressListeners().add(new ButtonPressListener() {
        	@Override
        	public void buttonPressed(Button button) {
        		CreateIndexObject indexObj = createIndexList.get(selectedIndex);
        		// Same one-time build of available columns as the key picker, without loading
        		// extended properties.
        		if (indexObj.availableColumnsList.isEmpty()) {
        			TableInfo selectedTable = (TableInfo) tableListButton.getSelectedItem();
        			if (selectedTable.columns == null) {
        				selectedTable.loadColumns(false);
        			}
        			for (ColumnInfo columnInfo : selectedTable.columns) {
        				ColumnPickerItem columnChoice = new ColumnPickerItem(columnInfo);
        				indexObj.availableColumnsList.add(columnChoice);
        			}
        		}
        		
        		// Compared with the key picker the lists swap roles: the key list is passed second
        		// and the non-key list is the one filled.
        		columnPickerDialog = new IndexColumnPickerDialog(Intl.getString
                		("indexRelationsDialog.nonkeyPickerTitle"), indexObj.availableColumnsList, indexObj.keyColumnsChosenList, indexObj.nonkeyColumnsChosenList);
                DialogUtil.openChildDialog(columnPickerDialog.dialogTemplate, getWindow(), new DialogCloseListener()
                {
                    @Override
					public void dialogClosed(Dialog dialog, boolean modal)
                    {
                    	if (indexObj.nonkeyColumnsChosenList.isEmpty()) {
                    		deleteNonKeyColumnButton.setEnabled(false);
                    	} else {
                    		deleteNonKeyColumnButton.setEnabled(true);
                    		nonKeyColumnNames.setSelectedIndex(indexObj.nonkeyColumnsChosenList.getLength() - 1);
                    	}
                    }
                });
            }
        });
 
        deleteNonKeyColumnButton.getButtonPressListeners().add(new ButtonPressListener() {
        	@Override
        	public void buttonPressed(Button button) {
        		CreateIndexObject indexObj = createIndexList.get(selectedIndex);
        		// Reselects the same position if it still exists, otherwise the new last row.
        		int deletedNonKeyColumn = nonKeyColumnNames.getSelectedIndex();
        		
            	indexObj.nonkeyColumnsChosenList.remove(deletedNonKeyColumn, 1);
            	int chosenLength = indexObj.nonkeyColumnsChosenList.getLength();
            	
            	if (chosenLength == 0) {
            		deleteNonKeyColumnButton.setEnabled(false);
            	} else {
            		deleteNonKeyColumnButton.setEnabled(true);
            		
            		if (deletedNonKeyColumn < chosenLength) {
            			nonKeyColumnNames.setSelectedIndex(deletedNonKeyColumn);
            		} else {
            			nonKeyColumnNames.setSelectedIndex(chosenLength - 1);
            		}
            	}
        	}
        });
                
        pageSizeListButton.setSelectedItemBindMapping(indexMapping);
        // Lists every PageSize constant; position 0 is selected, which verifyFields treats as no
        // page size.
        pageSizeList = new EnumList<PageSize>(PageSize.class);
        pageSizeListButton.setListData(pageSizeList);
        pageSizeListButton.setSelectedIndex(0);
        
        // One IntValidator is shared by the numeric text inputs; verifyFields still parses
        // allocation, extend, page counts and RTREE bounds itself before writing them.
        IntValidator intValidator = new IntValidator();
        

        // Make dependent fields disabled by default
        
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
        
        min_x.setValidator(intValidator);
        min_y.setValidator(intValidator);
        max_x.setValidator(intValidator);
        max_y.setValidator(intValidator);

        // Set dialog for data locations
        
        defaultLocationsButton.setSelected(true);
        // Choosing default locations unchecks every location of the current row in both the model
        // and the list view.
        defaultLocationsButton.getButtonPressListeners().add(new ButtonPressListener() {
        	@Override
        	public void buttonPressed(Button button) {
        		CreateIndexObject indexObj = createIndexList.get(selectedIndex);
        		int i = 0;
        		for (ExtentChoice item : indexObj.extentsList) {
        			item.selected = false;
        			locationsListView.setItemChecked(i++, false);
        		}
        	}
        });
        
        // Shows the data locations of the starting table's database, in the order each
        // ExtentChoice list uses.
        locationsListView.setListData(dataLocationsList);
        locationsListView.setEnabled(false);
        
        // Set up the initial objects and fields

        setFieldsFromObject(selectedIndex);
        // Going through -1 forces a selection change, so the listener loads row 0 even when it is
        // already selected.
        indexNameTableView.setSelectedIndex(-1);
        indexNameTableView.setSelectedIndex(0);
        
        // Setup listener for list button 
        indexStructureButton.getListButtonSelectionListeners().add(new ListButtonSelectionListener.Adapter() {
            @Override
            public void selectedItemChanged(ListButton listButton, Object previousSelectedItem) {
            	// Added after the initial selection so setup does not fire it. Outside isVW an
            	// RTREE structure clears and disables the unique checkbox, and any other structure
            	// enables it again.
            	IndexStructure structure = (IndexStructure) listButton.getSelectedItem();
            	if (!isVW) {
                	if (structure == IndexStructure.RTREE) {
                		indexUnique.setSelected(false);
                		indexUnique.setEnabled(false);
                	} else {
                		indexUnique.setEnabled(true);
                	}
                }
            }
        });
               
        // Reapplies the isVW restrictions once all listeners and selections are in place.
        if (isVW) {
        	indexUnique.setEnabled(false);
			enablePage(optionsPage, false);
        }
        
       return true;
    }

    
    /**
     * Switches the dialog to another table: reloads its type, data locations and indexes, then
     * resets to a single blank index row. dataLocationsList is rebuilt before the
     * CreateIndexObject is created because its constructor reads it.
     */
    private void changeTable(TableInfo newTableInfo) {
    	tableInfo = newTableInfo;
		tableObj = tableInfo.obj;
		
		// Only the first call sets the database; dbObj comes from the first table's owner object.
		if (dbi == null) {
			dbi = tableInfo.getDatabase();
		    dbObj = (DatabaseObject) tableObj.ownerObj;
		}
		
		isVW = tableObj.isX100Table();
		InstanceObject instObj = tableInfo.ii.getInstanceObject();
		supportsSecondaryIndexes = instObj.supportsVectorSecondaryIndexes();
		
		// Data locations
		
		dbObj.getExtents(false);
		// Keeps only extents whose uses include DATA, in dbObj.extentsList order.
		dataLocationsList = new ArrayList<ExtentObject>();
		for (ExtentObject loc : dbObj.extentsList) {
			if (loc.uses.contains(ExtentObject.LocationUse.DATA)) {
				dataLocationsList.add(loc);
			}
		}
		
		// Loads the table's indexes so updateIndexStructureEtc can tell whether any exist.
		tableInfo.loadIndexes(false);
		
		indexNameTableView.clear();
	    createIndexList.clear();
	    indexNameList.clear();
	    keyColumnNames.clear();
	    nonKeyColumnNames.clear();
	    indexNameList.add(new IndexName (""));
		createIndexList.add(new CreateIndexObject ());
		// -1 stops the selection listener from storing form values of the old table into the new
		// row 0.
		priorSelectedIndex = -1;
		selectedIndex = 0;
		deletedIndex = -1;
		updateIndexStructureEtc();
		indexNameTableView.setSelectedIndex(selectedIndex);
		deleteIndexButton.setEnabled(false);

    }
    
    /**
     * Returns the given object as the query text, since verifyFields already built the full SQL.
     */
    private static class IndexQueryHandler extends QueryHandler {
    	@Override
        public String getQuery(Object o) {
    		return (String) o;
    	}
    }
    
    /**
     * Statement built by verifyFields and run by performAction; null until verifyFields first gets
     * past the structure check.
     */
    private StringBuilder query;
    
	/**
	 * Fragments carry their own spacing, and option fragments start with a comma so each optional
	 * clause can follow STRUCTURE without tracking separators.
	 */
	static final String CREATE_INDEX = "CREATE INDEX ";
	static final String UNIQUE = " UNIQUE ";
	static final String ON = " ON ";
	static final String WITH = " WITH ";
	static final String WITH_KEY = " WITH KEY = ";
	static final String STRUCTURE = " STRUCTURE = ";
	static final String LEFT_PAREN = " (";
	static final String RIGHT_PAREN = ") ";
	static final String COMMA = ",";
	static final String EQUALS = " = ";
	static final String NOCOMPRESSION = ", NOCOMPRESSION ";
	static final String COMPRESSION = ", COMPRESSION ";
	static final String KEY = " KEY ";
	static final String NOKEY = " NOKEY ";
	static final String DATA = " DATA ";
	static final String NODATA = " NODATA ";
	static final String HIDATA = " HIDATA ";
	static final String ALLOCATION = ", ALLOCATION = ";
	static final String EXTEND = ", EXTEND = ";
	static final String PERSISTENCE = ", PERSISTENCE ";
	static final String NOPERSISTENCE = ", NOPERSISTENCE ";
	static final String UNIQUE_SCOPESTATEMENT = ", UNIQUE_SCOPE = STATEMENT ";
	static final String UNIQUE_SCOPEROW = ", UNIQUE_SCOPE = ROW ";
	static final String RANGE = ", RANGE = ";
	static final String PAGE_SIZE = ", PAGE_SIZE = ";
	static final String PRIORITY = ", PRIORITY = ";
	static final String FILLFACTOR = ", FILLFACTOR = ";
	static final String MINPAGES = ", MINPAGES = ";
	static final String MAXPAGES = ", MAXPAGES = ";
	static final String LEAFFILL = ", LEAFFILL = ";
	static final String NONLEAFFILL = ", NONLEAFFILL = ";
	static final String LOCATION = ", LOCATION = ";

    
    private String indexClause;
    
    /**
     * Returns true when the text parses as a Java int, else shows the error and returns false:
     * "12" passes, while "", "1.5" and "3000000000" (beyond int range) fail.
     */
    private boolean checkValidInteger(String i, String errorKey) {
        try {
            Integer.parseInt(i);
            return true;
        } catch(NumberFormatException nfe) {
            displayError(errorKey);
            return false;
        }
     }
    
    /**
     * Builds one CREATE INDEX statement for all rows, stopping at the first problem with an error.
     * Ignoring extra spaces and identifier delimiting, one default row ix1 on table t with key a
     * gives CREATE INDEX (ix1 ON t (a) WITH KEY = (a), STRUCTURE = ISAM).
     */
    @Override
    protected boolean verifyFields() {

    	String tableName = null;
    	int i = 0;
    	boolean addIndexComma = false;

    	// Rows are stored only when the selection moves, so the row on screen is stored here
    	// first.
    	setObjectFromFields(priorSelectedIndex);
    	InstanceObject instObj = tableInfo.ii.getInstanceObject();
    	
    	if (!indexStructureButton.isEnabled()) {
    		displayError("%indexRelationsDialog.secondaryIndexNotSupported");
    		return false;
    	}

    	query = new StringBuilder(CREATE_INDEX);
    	
    	// Process multiple indexes
    	for (IndexName indexName : indexNameList) {
    		
    		// Rows after the first are separated by commas inside the one statement.
    		if (addIndexComma) query.append(COMMA);

    		query.append(LEFT_PAREN);

    		if (indexName.getIndexName() == null || indexName.getIndexName().isEmpty()) {
    			displayError("%indexRelationsDialog.blankIndexName");
    			return false;
    		}
    		query.append(instObj.delimitIdentifier(indexName.getIndexName()));

    		CreateIndexObject indexObj = createIndexList.get(i++);

    		query.append(ON);

    		// Every row targets the table picked in the chooser.
    		tableName = ((TableInfo) tableListButton.getSelectedItem()).toString();
    		
    		if (tableName.isEmpty()) {
    			displayError("%indexRelationsDialog.blankIndexName");
    			return false;
    		}

    		query.append(tableName);
    		query.append(LEFT_PAREN);

    		if (indexObj.keyColumnsChosenList.isEmpty()) {
    			displayError("%indexRelationsDialog.missingKeyColumn");
    			return false;
    		}

    		boolean addColumnComma = false;
    		for (ColumnPickerItem columnChosen : indexObj.keyColumnsChosenList) {
    			if (addColumnComma) query.append(COMMA);
    			query.append(instObj.delimitIdentifier(columnChosen.getColumnName()));
    			addColumnComma = true;
    		}
    		// Non-key columns follow the key columns in the column list but are left out of WITH
    		// KEY.
    		for (ColumnPickerItem columnChosen : indexObj.nonkeyColumnsChosenList) {
    			query.append(COMMA);
    			query.append(instObj.delimitIdentifier(columnChosen.getColumnName()));    		}
    		query.append(RIGHT_PAREN);

    		// Outside isVW the statement adds UNIQUE and repeats the key columns in WITH KEY; the
    		// isVW path only opens WITH.
    		if (!isVW) {
    			if (indexObj.indexUnique) {
    				query.append(UNIQUE);
    			}

    			query.append(WITH_KEY);

    			query.append(LEFT_PAREN);

    			addColumnComma = false;
    			for (ColumnPickerItem columnChosen : indexObj.keyColumnsChosenList) {
    				if (addColumnComma) query.append(COMMA);
    				query.append(instObj.delimitIdentifier(columnChosen.getColumnName()));
    				addColumnComma = true;
    			}
    			query.append(RIGHT_PAREN);
    			query.append(COMMA);

    		} else {
    			query.append(WITH);
    		}
    		query.append(STRUCTURE);
    		// indexStructure is a position in the structure list offered for this row, not an
    		// IndexStructure ordinal.
    		boolean existingIndexes = tableObj.indexes != null && tableObj.indexes.size() > 0;
    		// i was already incremented, so i == 1 marks the first row, matching the selectedIndex
    		// == 0 test used when the list was offered.
    		query.append(IndexStructure.supportedValues(isVW, existingIndexes, i == 1, supportsSecondaryIndexes)[indexObj.indexStructure].getSQLString());

    		if (! isVW) {	

    			if (indexObj.nocompression) {
    				query.append(NOCOMPRESSION);
    			}

    			// Example: key compression with high data compression gives ", COMPRESSION = ( KEY
    			// , HIDATA )"; with both defaults and the nocompression box checked, only ",
    			// NOCOMPRESSION" is added.
    			if (!indexObj.defaultKeyCompression || !indexObj.defaultDataCompression) {
    				query.append (COMPRESSION);

    				if (indexObj.keyCompression || indexObj.noKeyCompression || 
    						indexObj.dataCompression || indexObj.hiDataCompression || indexObj.noDataCompression) {
    					query.append(EQUALS);
    					query.append(LEFT_PAREN);

    					if (indexObj.keyCompression) {
    						query.append(KEY);
    						if (indexObj.dataCompression || indexObj.hiDataCompression || indexObj.noDataCompression) {
    							query.append(COMMA);
    						}
    					} else if (indexObj.noKeyCompression) {
    						query.append(NOKEY);
    						if (indexObj.dataCompression || indexObj.hiDataCompression || indexObj.noDataCompression) {
    							query.append(COMMA);
    						}
    					}

    					if (indexObj.dataCompression) {
    						query.append (DATA);
    					} else if (indexObj.hiDataCompression) {
    						query.append(HIDATA);
    					} else if (indexObj.noDataCompression) {
    						query.append(NODATA);
    					}

    					query.append(RIGHT_PAREN);
    				}


    			}

    			if (!indexObj.defaultPersistence) {
    				if (indexObj.persistence) {
    					query.append(PERSISTENCE);
    				} else if (indexObj.noPersistence) {
    					query.append(NOPERSISTENCE);
    				}
    			}

    			if (!indexObj.defaultUniqueScope) {
    				if (indexObj.statementUniqueScope) {
    					query.append(UNIQUE_SCOPESTATEMENT);
    				} else if (indexObj.rowUniqueScope) {
    					query.append(UNIQUE_SCOPEROW);
    				}
    			}

    			// Each custom option is added only when its default button is off and its custom
    			// button is on.
    			if (!indexObj.defaultPriority && indexObj.customPriority) {
    				query.append (PRIORITY);
    				query.append (indexObj.priority.toString());
    			}

    			if (!indexObj.defaultFillfactor && indexObj.customFillfactor) {
    				query.append(FILLFACTOR);
    				query.append(indexObj.fillfactor.toString());
    			}

    			if	(!indexObj.defaultAllocation && indexObj.customAllocation) {
    				if (! checkValidInteger(indexObj.allocation, "%indexRelationsDialog.allocationInvalid")) return false;
    				query.append(ALLOCATION);
    				query.append(indexObj.allocation);
    			}	

    			if	(!indexObj.defaultExtend && indexObj.customExtend) {
    				if (! checkValidInteger(indexObj.extend, "%indexRelationsDialog.extendInvalid")) return false;
    				query.append(EXTEND);
    				query.append(indexObj.extend);
    			}

    			// Outside isVW every row is offered the same structure list, so the current list
    			// resolves each row's position; LEAFFILL and NONLEAFFILL apply to BTREE only,
    			// MINPAGES and MAXPAGES to HASH only.
    			if (indexStructureList.get(indexObj.indexStructure) == IndexStructure.BTREE) {
    				if (!indexObj.defaultLeaffill && indexObj.customLeaffill) {
    					query.append (LEAFFILL);
    					query.append (indexObj.leaffill.toString());
    				}

    				if (!indexObj.defaultNonLeaffill && indexObj.customNonLeaffill) {
    					query.append (NONLEAFFILL);
    					query.append (indexObj.nonleaffill.toString());
    				}
    			}

    			if (indexStructureList.get(indexObj.indexStructure) == IndexStructure.HASH) {
    				if	(!indexObj.defaultMinHashpages && indexObj.customMinHashpages) {
    					if (! checkValidInteger(indexObj.minpages, "%indexRelationsDialog.minpagesInvalid")) return false;
    					query.append(MINPAGES);
    					query.append(indexObj.minpages);
    				}

    				if	(!indexObj.defaultMaxHashpages && indexObj.customMaxHashpages) {
    					if (! checkValidInteger(indexObj.maxpages, "%indexRelationsDialog.maxpagesInvalid")) return false;
    					query.append(MAXPAGES);
    					query.append(indexObj.maxpages);
    				}
    			}

    			if (indexStructureList.get(indexObj.indexStructure) == IndexStructure.RTREE) {
    				// All four bounds must parse before RANGE is written; min 0,0 and max 100,50
    				// give ", RANGE = ( (0,0) , (100,50) )".
    				if (!checkValidInteger(indexObj.min_x, "%indexRelationsDialog.min_xInvalid")) return false;
    				if (!checkValidInteger(indexObj.min_y, "%indexRelationsDialog.min_yInvalid")) return false;
    				if (!checkValidInteger(indexObj.max_x, "%indexRelationsDialog.max_xInvalid")) return false;
    				if (!checkValidInteger(indexObj.max_y, "%indexRelationsDialog.max_yInvalid")) return false;

    				query.append(RANGE);

    				query.append(LEFT_PAREN);
    				query.append(LEFT_PAREN);
    				query.append(indexObj.min_x);
    				query.append(COMMA);
    				query.append(indexObj.min_y);
    				query.append(RIGHT_PAREN);
    				query.append(COMMA);

    				query.append(LEFT_PAREN);
    				query.append(indexObj.max_x);
    				query.append(COMMA);
    				query.append(indexObj.max_y);
    				query.append(RIGHT_PAREN);
    				query.append(RIGHT_PAREN);
    			}

    			// Position 0 of pageSizeList adds nothing; other positions add that PageSize's
    			// getSize value.
    			if (indexObj.pageSize > 0) {
    				query.append(PAGE_SIZE);
    				query.append (pageSizeList.get(
    						indexObj.pageSize).getSize());
    			}

    		}
    		// Locations apply on both paths; the clause is built before the empty check, but a row
    		// with no checked location still fails and the statement is not run.
    		if (indexObj.specifyLocations ) {
    			query.append(LOCATION);
    			query.append(LEFT_PAREN);

    			boolean addLocationComma = false;
    			for (ExtentChoice location : indexObj.extentsList) {
    				if (location.selected) {
    					if (addLocationComma) query.append (COMMA);
    					query.append(location.name);
    					addLocationComma = true;
    				}
    			}
    			query.append(RIGHT_PAREN);

    			if (! addLocationComma) {
    				displayError("%indexRelationsDialog.missingLocation");
    				return false;
    			}

    		}
    		
    		// Closes the parenthesis opened before the index name.
    		query.append(RIGHT_PAREN);
    		addIndexComma = true;
    	}
    
        return true;
    }
    
    /**
     * Runs the statement built by verifyFields against the database by its real name and returns
     * REVIEW.
     */
    @Override
    protected ActionResult performAction() {

		InstanceObject instObj = tableInfo.ii.getInstanceObject();
		
		new IndexQueryHandler().run(instObj, query.toString(), dbObj.getRealName(), false);
        return ActionResult.REVIEW;
    }
    
    /**
     * Reloads the table's indexes after the statement has run.
     */
    @Override
    protected void actionCompleted() {
        tableInfo.loadIndexes(true);
    }
    
	/**
	 * Points help at the create-an-index topic.
	 */
	@Override
	protected HelpTopic getHelpTopic(DialogHelpInfo info) {
		return HelpTopic.CREATE_AN_INDEX;
	}
    

        
    /**
     * Column picker for key or non-key columns, replaced on each add-column press.
     */
    private IndexColumnPickerDialog columnPickerDialog = null;

}
