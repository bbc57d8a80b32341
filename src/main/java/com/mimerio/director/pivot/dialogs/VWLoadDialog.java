/*
 * Collects bulk-load options for one table in a dialog, turns them into a LoadOptions object and
 * runs the load through the table's database object. The constructor runs init, which reads the
 * instance's version to choose a feature set and function level, fills the controls, removes
 * option rows the server level cannot use and wires the listeners; it then calls open(). Files
 * picked through the local, remote or HDFS-style browsers collect in dataFileList, which drives
 * both the file list view and whether parallel mode may be switched on. verifyFields must succeed
 * before performAction runs, because it rebuilds the options field that performAction reads to
 * upload the files and choose the load call.
 */
package com.mimerio.director.pivot.dialogs;

import com.mimerio.IIapi;
import com.mimerio.director.pivot.AppUtil;
import com.mimerio.director.pivot.DialogHelpInfo;
import com.mimerio.director.pivot.DirectorMain;
import com.mimerio.director.pivot.HelpTopic;
import com.mimerio.director.pivot.controls.LocalOrRemoteFileBrowser;
import com.mimerio.director.pivot.dialogs.dataloader.DateFormat;
import com.mimerio.director.pivot.dialogs.dataloader.Delimiter;
import com.mimerio.director.pivot.dialogs.dataloader.EscapeCharacter;
import com.mimerio.director.pivot.dialogs.dataloader.FrequencyUnit;
import com.mimerio.director.pivot.dialogs.dataloader.LoadOptions;
import com.mimerio.director.pivot.dialogs.dataloader.QuoteCharacter;
import com.mimerio.director.pivot.info.ColumnInfo;
import com.mimerio.director.pivot.info.DatabaseInfo;
import com.mimerio.director.pivot.info.TableInfo;
import com.mimerio.object.ColumnObject;
import com.mimerio.object.DataType;
import com.mimerio.object.DatabaseObject;
import com.mimerio.object.FileObjectManager;
import com.mimerio.object.InstanceObject;
import com.mimerio.object.LoadFileObject;
import com.mimerio.object.RemoteFileUploader;
import com.mimerio.object.TableObject;
import com.mimerio.object.VWLoadFeatureSet;
import com.mimerio.util.CharUtil;
import com.mimerio.util.IICharset;
import com.mimerio.util.Intl;

import java.awt.Color;
import java.util.ArrayDeque;
import java.util.Set;

import org.apache.commons.vfs2.FileObject;
import org.apache.pivot.beans.BXML;
import org.apache.pivot.collections.ArrayList;
import org.apache.pivot.collections.EnumList;
import org.apache.pivot.collections.List;
import org.apache.pivot.collections.Sequence;
import org.apache.pivot.wtk.Action;
import org.apache.pivot.wtk.BoxPane;
import org.apache.pivot.wtk.Button;
import org.apache.pivot.wtk.ButtonGroup;
import org.apache.pivot.wtk.ButtonGroupListener;
import org.apache.pivot.wtk.ButtonPressListener;
import org.apache.pivot.wtk.Checkbox;
import org.apache.pivot.wtk.Component;
import org.apache.pivot.wtk.ComponentStateListener;
import org.apache.pivot.wtk.Cursor;
import org.apache.pivot.wtk.HorizontalAlignment;
import org.apache.pivot.wtk.Label;
import org.apache.pivot.wtk.ListButton;
import org.apache.pivot.wtk.ListButtonSelectionListener;
import org.apache.pivot.wtk.ListView;
import org.apache.pivot.wtk.ListViewSelectionListener;
import org.apache.pivot.wtk.Menu;
import org.apache.pivot.wtk.MenuButton;
import org.apache.pivot.wtk.MessageType;
import org.apache.pivot.wtk.PushButton;
import org.apache.pivot.wtk.RadioButton;
import org.apache.pivot.wtk.Span;
import org.apache.pivot.wtk.TablePane;
import org.apache.pivot.wtk.TableView;
import org.apache.pivot.wtk.TextArea;
import org.apache.pivot.wtk.TextInput;
import org.apache.pivot.wtk.TextInputContentListener;
import org.apache.pivot.wtk.VerticalAlignment;
import org.apache.pivot.wtk.content.TableViewRowEditor;
import org.apache.pivot.wtk.validation.Validator;

/**
 * Overrides the base dialog's verifyFields, performAction and getHelpTopic hooks. The dialog
 * reports REVIEW only when the chosen load call's output handler returns 0.
 */
public class VWLoadDialog extends UtilityDialogBase {

    protected DirectorMain appObj;
    protected DatabaseInfo databaseInfo = null;
    protected TableInfo tableInfo = null;
    /**
     * Table metadata whose instance supplies the version, locality and Hadoop checks, and whose
     * columns, owner and name feed the column checkboxes, the effective user and the table name
     * option.
     */
    protected TableObject tableObject = null;
    private static final int GENERAL_PAGE_INDEX = 0;
    private static final int OUTPUT_PAGE_INDEX = 1;
    @SuppressWarnings ("unused")
    private String defaultUserArg;
    @SuppressWarnings("unused")
    private boolean genPageInit = true;
    
    /**
     * Read from frequencyLabel's styles in init before any label is restyled, so every later
     * enable or disable toggle swaps a label between these two colors.
     */
    private Color activeLabelColor;
    private Color disabledLabelColor;

    /**
     * Only controls whether the button that dumps the built options is visible; it is false here,
     * so that button stays hidden.
     */
    private boolean optionsDebugMode = false;

    @BXML
    public Label databaseName;
    @BXML
    public Label tableName;
    @BXML
    public Checkbox blankComponent;
    @BXML
    private Checkbox header;
    @BXML
    private ListButton dataDelimiter;
    @BXML
    private ListButton recordDelimiter;
    @BXML
    private Checkbox saveOptionSettings;
    @BXML
    private ListButton quoteListButton;
    @BXML
    private ListView dataFileListView;
    @BXML
    private PushButton addLocalFilesButton;
    @BXML
    private PushButton addRemoteFilesButton;
    @BXML
    private PushButton addHDFSFilesButton;
    @BXML
    private PushButton addMapRFilesButton;
    @BXML
    private PushButton removeFilesButton;
    @BXML
    private ListButton escapeListButton;
    @BXML
    private ListButton dateFormatListButton;
    @BXML
    private TextInput nullValue;
    @BXML
    private Checkbox ignoreFirstField;
    @BXML
    private Checkbox ignoreLastField;
    @BXML
    private ListButton charsetListButton;
    @BXML
    private TextInput skipLines;
    @BXML
    private TextInput logFile;
    @BXML
    private Checkbox rollback;
    @BXML
    private TextInput errorCount;
    @BXML
    private Checkbox verbose;
    @BXML
    private Checkbox timing;
    @BXML
    private Checkbox escapeSequences;
    @BXML
    private Checkbox strictNulls;
    @BXML
    private TextInput otherDataDelimiter;
    @BXML
    private TextInput otherRecordDelimiter;
    @BXML
    private TextInput otherQuote;
    @BXML
    private TextInput otherEscape;
    @BXML
    private TextInput otherCharset;
    @BXML
    private BoxPane optionalColumnNames;
    @BXML
    public RadioButton allColumnsButton;
    @BXML
    public RadioButton specifyColumnsButton;
    @BXML
    public ButtonGroup allColumnsGroup;
    @BXML
    private TableView dateColumnFormatTableView;
    @BXML
    private Menu dateSpecifierMenu;
    @BXML
    private Menu.Section dateSpecifierMenuSection;
    @BXML
    private Menu.Section dateSpecifier2MenuSection;
    @BXML
    private Menu.Section dateFormatMenuSection;
    
    @BXML
    private ListButton frequencyUnit;
    @BXML
    private TextInput frequency;
    @BXML
    private Label frequencyLabel;
    
    @BXML
    TablePane optionsPropertyGrid;
    @BXML
    PushButton debugPushButton;
    @BXML
    Checkbox parallelMode;
    @BXML
    Label parallelLabel;

    @BXML Label logFileOfDirectoryLabel;
    @BXML Label skipLinesLabel;
    @BXML Label verboseLabel;
    @BXML Checkbox textMode;
    

    /**
     * Rebuilt from scratch on each verifyFields call and read by performAction and the debug
     * button; it is null until verifyFields first runs.
     */
    private LoadOptions options;
    /**
     * Live backing list of the file list view, so adding or removing entries updates the view; its
     * length gates the remove button and parallel mode.
     */
    private List<LoadFileObject> dataFileList;
    /**
     * Worked out once in init from the instance version; later code checks it before touching each
     * optional feature.
     */
    private Set<VWLoadFeatureSet> featureSet;
    /**
     * Chosen from the feature set; it hides option rows tagged with a higher vwLevel and selects
     * which of three load calls performAction makes.
     */
    private int vwLoadFunctionLevel;
    private boolean isRemoteUploadSupported;
    private boolean isLocalInstance;
    /**
     * Holds one row per date-typed column of the table and backs the date format table view.
     */
    private List<DateFormatItem> dateColumnsList;


    /**
     * Show the hint of the focused component in the hints area and
     * reset empty count fields to 0 when they lose focus.
     */
    private class HintsComponentStateListener extends ComponentStateListener.Adapter {
        TextArea hintsTextArea;
        HintsComponentStateListener (TextArea hintsTextArea){
            this.hintsTextArea=hintsTextArea;
        }

        /**
         * The hint text is the focused component's automation ID, which is why
         * updateParallelModeSelection rewrites the log field's automation ID to change its hint.
         * The reset to "0" runs only when a component loses focus, and only for the skip-lines and
         * error-count inputs left empty.
         */
        @Override
        public void focusedChanged(Component component, Component obverseComponent){
            if(component.isFocused()){
                hintsTextArea.setText(component.getAutomationID());
            } else if (component.equals(VWLoadDialog.this.skipLines) || component.equals(VWLoadDialog.this.errorCount)) {
                TextInput textInput = (TextInput)component;
                if (CharUtil.isNullOrEmpty(textInput.getText())){
                    textInput.setText("0");
                }
            }
        }
    }

    /**
     * CountListener checks that text boxes that should contain
     * an integer actually do. If they don't contain an integer,
     * an error message is shown to the user.
     */
    private class CountListener extends TextInputContentListener.Adapter {
        /**
         * Null or empty text is accepted. Any other change that leaves text that is not an int,
         * such as "12a" or a number too large for int, opens an error dialog at once; the text
         * itself is left as typed.
         */
        @Override
        public void textChanged(TextInput textInput) {
            if (textInput.getText() != null && !textInput.getText().isEmpty()){
                try {
                    Integer.parseInt(textInput.getText());
                } catch (NumberFormatException e){
                    new MessageDialog(getWindow(), MessageType.ERROR, Intl.getString("vwLoad.integerError"));
                }
            }
        }
    }
    
    /**
     * Row object for the date column table: it wraps one date-typed ColumnInfo together with
     * whether it is included and the format the user typed for it. verifyFields turns each
     * included item into a name=format pair.
     */
    public class DateFormatItem {
        private  ColumnInfo column;
        private boolean includeColumn = false;
        @SuppressWarnings ("unused")
        private boolean columnSortOrder = false;
        private String columnDateFormat;
        
        public DateFormatItem(){}
        
        public DateFormatItem(ColumnInfo column){
            this.column = column;
        }
        
        
        public String getColumnName(){
            return column.obj.name;
        }
        public String getColumnDataType(){
            // Returns an empty string when the column has no type object, so this cell never gets
            // null.
            return column.obj.columnType==null?"":column.obj.columnType.toString();
        }
        public boolean getIncludeColumn(){
            return includeColumn;
        }
        public void setIncludeColumn(boolean includeColumn){
            this.includeColumn = includeColumn;
        }
        public int getColumnIngDataType(){
            return column.obj.column_ingdatatype;
        }
        public String getColumnDateFormat() {
            return columnDateFormat;
        }
        public void setColumnDateFormat(String columnDateFormat) {
            this.columnDateFormat = columnDateFormat;
        }
    }
    
    /**
     * Row editor for the date table. Column 0 is edited by a centered checkbox and column 3 by a
     * text input paired with a menu button of format hints. Cell editors are stored under their
     * column names, which is how endEdit and the listeners find the text input again. The
     * checkbox, the text input and the selected DateFormatItem keep each other in step.
     */
    private class DateColumnFormatRowEditor extends TableViewRowEditor {
        private Checkbox includeColumnCheckbox;
        private MenuButton formatHintsMenuButton;
        /**
         * Positions of the columns in the date table; the editor assumes the include flag is the
         * first column and the format is the fourth.
         */
        int INCLUDE_COLUMN = 0;
        int DATE_FORMAT = 3;
        /**
         * Refuses to finish the edit while the include box is checked but the format text is
         * empty: it shows an error and returns without calling super, so the edit is not ended.
         */
        @Override
        @SuppressWarnings("unchecked")
        public void endEdit(boolean result) {

            if (includeColumnCheckbox.isSelected()) { //the includeColumnCheckbox is cleared when the date format is emptied,
                //so including a column and not giving a format should not happen
                DateFormatItem currentDateFormatItem =(DateFormatItem)dateColumnFormatTableView.getSelectedRow();
                final TableView.Column dateFormatColumn = dateColumnFormatTableView.getColumns().get(DATE_FORMAT);
                TablePane tablePane =(TablePane)getCellEditors().get(dateFormatColumn.getName());
                // The text input is at row 0, column 0 because the format editor's TablePane adds
                // it before the menu button.
                TextInput textInput = (TextInput)tablePane.getCellComponent(0, 0);
                if (textInput.getText().isEmpty()){
                    //no check on content... we assume it to be correct....
                    error("%vwLoad.errorNoDateFormat");
                    return;
                }
            }
            
            super.endEdit(result);
        }
        
        DateColumnFormatRowEditor(TableView tableview){

            
            final TableView.Column includeCheckboxColumn = dateColumnFormatTableView.getColumns().get(INCLUDE_COLUMN);
            includeColumnCheckbox = new Checkbox();
            // Binds the checkbox's state to the include column's key.
            includeColumnCheckbox.setSelectedKey(includeCheckboxColumn.getName());
            //A checkbox does not offer a TableView.Column... so we wire right here,
            //right now:
            includeColumnCheckbox.getButtonPressListeners().add(new ButtonPressListener(){
                @Override
                public void buttonPressed(Button button) {
                    // Writes the new state straight into the selected row. Unchecking also blanks
                    // both the stored format and the text input, and blanking the input fires the
                    // text listener, which keeps the include flag false.
                    DateFormatItem currentDateFormatItem = (DateFormatItem)dateColumnFormatTableView.getSelectedRow();
                    currentDateFormatItem.setIncludeColumn(button.isSelected());                  
                    if (!button.isSelected()){
                        //if the column is being dis-included, blank its format;
                        //if the column is re-added, the user will have to enter a format anyway.
                        final TableView.Column dateFormatColumn = dateColumnFormatTableView.getColumns().get(DATE_FORMAT);
                        TablePane tablePane =(TablePane)getCellEditors().get(dateFormatColumn.getName());
                        TextInput ti = (TextInput)tablePane.getCellComponent(0, 0);
                        currentDateFormatItem.setColumnDateFormat("");
                        ti.setText("");
                    }
                }
            });
            // The checkbox is wrapped so it can be padded and centered inside the cell.
            BoxPane bp = new BoxPane();
            bp.add(includeColumnCheckbox);
            bp.getStyles().put("padding", 3);
            bp.getStyles().put("verticalAlignment", VerticalAlignment.CENTER);
            bp.getStyles().put("horizontalAlignment", HorizontalAlignment.CENTER);
            
            Component comp =bp;
            getCellEditors().put(includeCheckboxColumn.getName(), comp);
            
            final TableView.Column dateColumnFormat = dateColumnFormatTableView.getColumns().get(DATE_FORMAT);
            final TextInput editorTextInput = new TextInput();
            // Binds the input to the format column's key, so the row editor loads and stores the
            // value under that name.
            editorTextInput.setTextKey(dateColumnFormat.getName());
            
            this.formatHintsMenuButton = new MenuButton(); //drop down from the various menu sections with separators
            formatHintsMenuButton.setMenu(dateSpecifierMenu);
            
            
            // Menu items from the format section replace the whole text with their automation ID.
            Action dateFormatAction = new Action() {
              @Override
              public void perform(Component source) {
                  editorTextInput.setText(source.getAutomationID());
            }};
   
            // Specifier items append their automation ID to the current text, unless the text is
            // exactly one of the predefined DateFormat names, in which case the text is replaced.
            // For example, text "ab" and a specifier with ID "cd" give "abcd".
            Action dateSpecifierAction = new Action() {
              @Override
              public void perform (Component source){
                  String editorText = editorTextInput.getText();
                  for (DateFormat dateFormat:DateFormat.values()){
                      if (editorText.equals(dateFormat.toString())){
                            editorTextInput.setText(source.getAutomationID());
                            return;
                  }}
                  editorTextInput.setText( editorText + source.getAutomationID());
              }
          };
          //wire the actions to the bxml-declared menu sections...
          for (Menu.Item item : dateSpecifierMenuSection){
              item.setAction(dateSpecifierAction);
          }
          for (Menu.Item item : dateSpecifier2MenuSection){
              item.setAction(dateSpecifierAction);
          }
          // The format section gets the replacing action, while both specifier sections get the
          // appending one.
          for (Menu.Item item : dateFormatMenuSection){
              item.setAction(dateFormatAction);
          }

          //set the TablePane to show the textinput + date accelerator menubutton
          
          TablePane tablePane = new TablePane();

          // Column 0 takes all the relative width so the text input stretches; column 1 keeps its
          // default width for the menu button.
          tablePane.getColumns().add(new TablePane.Column(1, true));
          tablePane.getColumns().add(new TablePane.Column(-1));

          TablePane.Row row = new TablePane.Row(1, true);
          tablePane.getRows().add(row);
          row.add(editorTextInput);
          row.add(formatHintsMenuButton);
          
          comp = tablePane;

            getCellEditors().put(dateColumnFormat.getName(), comp);
            
            
            
            // Each edit updates the selected row: non-empty text marks the column as included and
            // checks the box, and empty text clears both. Typing a format is enough to include a
            // column.
            editorTextInput.getTextInputContentListeners().add(new TextInputContentListener.Adapter() {
               public void textChanged (TextInput textInput){
                  DateFormatItem dateFormatItem = (DateFormatItem)dateColumnFormatTableView.getSelectedRow();
                  dateFormatItem.setColumnDateFormat(textInput.getText());
                  if (textInput.getText().isEmpty()){
                      includeColumnCheckbox.setSelected(false);
                      dateFormatItem.setIncludeColumn(false);
                  }else{
                      includeColumnCheckbox.setSelected(true);
                      dateFormatItem.setIncludeColumn(true);
                  }
               }
            });
        }
    }

    /**
     * Stores the table and its database, runs init to fill and wire the controls, then calls
     * open() as the last step.
     */
    public VWLoadDialog(DirectorMain appObj, TableInfo info) {
        super(info, "dialogs/vwload", "%vwLoad.title", 640, 520);

        this.appObj = appObj;

        this.databaseInfo = info.getDatabase();
        this.tableInfo = info;
        this.tableObject = tableInfo.obj;
        init(info);

        open();

    }

    /**
     * Fills every control from the table metadata and the instance's capabilities, then attaches
     * listeners. The order matters: the colors are read first because later calls restyle labels;
     * featureSet and the level are set before rows are removed and before the frequency and
     * parallel setup read them; and dataFileList exists before enableRemoveFileButton and
     * enableParallelMode read its length.
     */
    private void init(TableInfo info) {
        activeLabelColor = (Color) frequencyLabel.getStyles().get("color");
        disabledLabelColor = (Color) frequencyLabel.getStyles().get("disabledColor");

        IIapi.VersionInfo versionInfo = tableObject.instance.getVersionInfo();
        // The feature set gates the optional checkboxes in verifyFields and the frequency and
        // parallel features, and through whichLevel it decides which load call is used.
        this.featureSet = VWLoadFeatureSet.supportedFeatures(versionInfo);

        this.vwLoadFunctionLevel = VWLoadFeatureSet.whichLevel(featureSet);
        this.isRemoteUploadSupported = tableObject.instance.isRemoteUploadSupported();
        this.isLocalInstance = tableObject.instance.isLocalInstance();
        dataFileList = new ArrayList<LoadFileObject>();
        // The view shows this same list object, so later adds and removes on dataFileList appear
        // without a refresh.
        dataFileListView.setListData(dataFileList);
        dataFileListView.clearSelection();
        enableRemoveFileButton();

        databaseName.setText(info.getDatabase().toString());
        tableName.setText(info.toString());

        // Each option list offers every constant of its enum; choosing OTHER reveals a free-text
        // input through the listeners below.
        quoteListButton.setListData(new EnumList<QuoteCharacter>(QuoteCharacter.class));
        quoteListButton.setSelectedItem(QuoteCharacter.DOUBLE);

        dataDelimiter.setListData(new EnumList<Delimiter>(Delimiter.class));
        dataDelimiter.setSelectedItem(Delimiter.COMMA);

        recordDelimiter.setListData(new EnumList<Delimiter>(Delimiter.class));
        recordDelimiter.setSelectedItem(Delimiter.CARRIAGE_RETURN_LINE_FEED);

        escapeListButton.setListData(new EnumList<EscapeCharacter>(EscapeCharacter.class));
        escapeListButton.setSelectedItem(EscapeCharacter.NONE);

        dateFormatListButton.setListData(new EnumList<DateFormat>(DateFormat.class));
        dateFormatListButton.setSelectedItem(DateFormat.DEFAULT);

        // initializeCharacterSets may not match the instance's charset name; a negative selected
        // index then falls back to the default entry at index 0.
        initializeCharacterSets();
        if (charsetListButton.getSelectedIndex() < 0) {
            charsetListButton.setSelectedIndex(0);
        }

        // Both count fields start at "0", the same value the hints listener puts back when they
        // are left empty.
        errorCount.setText("0");
        skipLines.setText("0");

        // Columns are loaded only on demand; the date loop below iterates info.columns, so it must
        // not be null.
        if (info.columns == null) {
            info.loadColumns(false);
        }

        // One checkbox per column, disabled and checked while all columns is chosen; the button
        // group listener below enables them so a subset can be picked.
        for (ColumnObject c : tableObject.columns) {
            Checkbox cb = new Checkbox(c);
            cb.setEnabled(false);
            cb.setSelected(true);
            optionalColumnNames.add(cb);
        }
        // The following is to put the date columns into the DateFormatItem list
        dateColumnsList = new ArrayList<DateFormatItem>();
        for (ColumnInfo ci : info.columns){
            // get coldetails from obj
            ci.obj.loadExtendedProperties();
            // Only columns whose DataType reports isDate become rows in the format table.
            DataType t = DataType.find(ci.getColumnIngDataType());
            // For those columns with dateTime type only
            if (t.isDate()){
                // initialise the column data with ColumnInfo ci and add to dateColumnsList
                DateFormatItem columnItem = new DateFormatItem(ci);
                dateColumnsList.add(columnItem);
            }
        }
        // add the dateColumnsList to TableView
        dateColumnFormatTableView.setTableData(dateColumnsList);

        // The row editor is built only after the table data and the menu sections exist, because
        // its constructor reads the table's columns and wires the menu items.
        dateColumnFormatTableView.setRowEditor(new DateColumnFormatRowEditor(dateColumnFormatTableView));


        // The local-files button is shown when the instance is local or supports remote upload;
        // otherwise it is hidden and gets no listener.
        if (!isLocalInstance && !isRemoteUploadSupported) {
            addLocalFilesButton.setVisible(false);
        } else {
            addLocalFilesButton.getButtonPressListeners().add(new ButtonPressListener() {
                @Override
                public void buttonPressed(Button button) {
                    runFileBrowser(false, LocalOrRemoteFileBrowser.BrowsingMode.LOCAL, addLocalFilesButton);
                }
            });
        }

        // Only instances that are not local get a remote-file browser.
        if (!isLocalInstance) {
            addRemoteFilesButton.getButtonPressListeners().add(new ButtonPressListener() {
                @Override
                public void buttonPressed(Button button) {
                    runFileBrowser(true, LocalOrRemoteFileBrowser.BrowsingMode.REMOTE, addRemoteFilesButton);
                }
            });
        } else {
            addRemoteFilesButton.setVisible(false);
        }
        
        // HDFS browsing is offered on Hadoop instances except where isOnMapR() holds, which gets
        // its own button below, so at most one of the two buttons is visible.
        if (info.obj.instance.isOnHadoop() && !info.obj.instance.isOnMapR()) {
            addHDFSFilesButton.getButtonPressListeners().add(new ButtonPressListener() {
                @Override
                public void buttonPressed(Button button) {
                    runFileBrowser(true, LocalOrRemoteFileBrowser.BrowsingMode.HDFS, addHDFSFilesButton);
                }
            });
        } else {
            addHDFSFilesButton.setVisible(false);
        }
        
        if (info.obj.instance.isOnMapR()) {
            addMapRFilesButton.getButtonPressListeners().add(new ButtonPressListener() {
                @Override
                public void buttonPressed(Button button) {
                    runFileBrowser(true, LocalOrRemoteFileBrowser.BrowsingMode.REMOTEMAPR, addMapRFilesButton);
                }
            });
        } else {
            addMapRFilesButton.setVisible(false);
        }
        removeFilesButton.getButtonPressListeners().add(new ButtonPressListener() {

            @Override
            public void buttonPressed(Button button) {
                // Removes every selected entry, then rechecks the remove button and parallel
                // eligibility because the file count changed.
                Sequence<LoadFileObject> selectedItems = (Sequence<LoadFileObject>) dataFileListView.getSelectedItems();
                for (int i = 0; i < selectedItems.getLength(); i++) {
                    dataFileList.remove(selectedItems.get(i));
                }
                enableRemoveFileButton();
                enableParallelMode();
            }
        });

        dataFileListView.getListViewSelectionListeners().add(new ListViewSelectionListener.Adapter() {

            @Override
            public void selectedRangesChanged(ListView listView, Sequence<Span> previousSelectedRanges) {
                enableRemoveFileButton();
            }
        });

        // These four listeners show the matching free-text input only for the OTHER entry;
        // verifyFields later uses that visibility to decide which value to read.
        dataDelimiter.getListButtonSelectionListeners().add(new ListButtonSelectionListener.Adapter() {

            @Override
            public void selectedItemChanged(ListButton listButton, Object previousSelectedItem) {
                Delimiter dataDelimiter = (Delimiter) listButton.getSelectedItem();
                otherDataDelimiter.setVisible(dataDelimiter == Delimiter.OTHER);
            }
        });

        recordDelimiter.getListButtonSelectionListeners().add(new ListButtonSelectionListener.Adapter() {

            @Override
            public void selectedItemChanged(ListButton listButton, Object previousSelectedItem) {
                Delimiter recordDelimiter = (Delimiter) listButton.getSelectedItem();
                otherRecordDelimiter.setVisible(recordDelimiter == Delimiter.OTHER);
            }
        });

        quoteListButton.getListButtonSelectionListeners().add(new ListButtonSelectionListener.Adapter() {

            @Override
            public void selectedItemChanged(ListButton listButton, Object previousSelectedItem) {
                QuoteCharacter quote = (QuoteCharacter) listButton.getSelectedItem();
                otherQuote.setVisible(quote == QuoteCharacter.OTHER);
            }
        });

        escapeListButton.getListButtonSelectionListeners().add(new ListButtonSelectionListener.Adapter() {

            @Override
            public void selectedItemChanged(ListButton listButton, Object previousSelectedItem) {
                EscapeCharacter escape = (EscapeCharacter) listButton.getSelectedItem();
                otherEscape.setVisible(escape == EscapeCharacter.OTHER);
            }
        });

        charsetListButton.getListButtonSelectionListeners().add(new ListButtonSelectionListener.Adapter() {

            @Override
            public void selectedItemChanged(ListButton listButton, Object previousSelectedItem) {
                @SuppressWarnings("unused")
                String charset = listButton.getSelectedItem().toString();
                // The "other" entry is added last by initializeCharacterSets, so selecting the
                // last index is what reveals the typed charset input.
                otherCharset.setVisible(isLastItemSelected(listButton));
            }

        });

        // Choosing specify columns enables the checkboxes as they are; switching back disables
        // them and checks all of them again, so an all-columns load never keeps an old subset.
        allColumnsGroup.getButtonGroupListeners().add(new ButtonGroupListener.Adapter() {

            @Override
            public void selectionChanged(ButtonGroup buttonGroup, Button previousSelection) {
                Checkbox cb = null;
                if (buttonGroup.getSelection().equals(specifyColumnsButton)) {
                    for (Component c : optionalColumnNames) {
                        cb = (Checkbox) c;
                        cb.setEnabled(true);
                    }
                } else {
                    for (Component c : optionalColumnNames) {
                        cb = (Checkbox) c;
                        cb.setEnabled(false);
                        cb.setSelected(true);
                    }
                }
            }

        });
        // Removes option rows the server cannot use by examining the user data of the first
        // component in each non-empty row. Indices are collected first and rows are removed in a
        // second pass, because removing rows while iterating would shift the later rows.
        TablePane.RowSequence rows = optionsPropertyGrid.getRows();
        ArrayDeque<Integer> queue = new ArrayDeque<Integer>();
        int i = -1;
        for (TablePane.Row row : rows) {
            i++;
            if (row.getLength() > 0) {

                Component comp = row.get(0);
                Component.UserDataDictionary userData = comp.getUserData();
                if (userData == null) {
                    continue;
                }

                if (userData.containsKey("vwLevel")) {
                    try {
                        // A vwLevel that is not numeric is ignored, and the row goes on to the
                        // windows check.
                        int level = Integer.parseInt(userData.get("vwLevel").toString());
                        if (level > vwLoadFunctionLevel) {
                            // addFirst keeps the queue in descending index order, so removal
                            // starts at the bottom and the remaining indices stay valid. For
                            // example, marking rows 2 and 5 removes row 5 first, then row 2.
                            queue.addFirst(i);
                            continue;
                        }
                    } catch (NumberFormatException nfe) {
                        // just continue
                    }
                }

                // Any windows value other than "true" (ignoring case) removes the row; a row
                // without this key is kept.
                if (userData.containsKey("windows")) {
                    boolean windows = Boolean.parseBoolean(userData.get("windows").toString());
                    if (!windows) {
                        queue.addFirst(i); // remove the row
                    }
                }
            }
        }

        for (int index: queue) {
            optionsPropertyGrid.getRows().remove(index, 1);
        }

        // The frequency controls are set up only when the feature exists; otherwise the verbose
        // box has no listener that shows or hides them.
        if(featureSet.contains(VWLoadFeatureSet.FREQUENCY)){

            configureFrequencyFunctionality();
        }

        // The parallel listener is attached before enableParallelMode applies the starting state;
        // with the empty file list, that state disables and clears the checkbox.
        configureParallelModeFunctionality(); 

        enableParallelMode();

        debugPushButton.getButtonPressListeners().add(new ButtonPressListener() {

            @Override
            public void buttonPressed(Button button) {
                // verifyFields runs first so that the dumped options match the current fields.
                verifyFields();
                String databaseName = databaseInfo.obj.getName();
                IIapi inst = databaseInfo.obj.instance.getInst();
                String optionsDump = options.dumpLoadOptions(inst, databaseName);
                DialogUtil.showSimpleAlert(MessageType.INFO, optionsDump, getWindow());
            }
        });

        debugPushButton.setVisible(optionsDebugMode);

    }

    /**
     * Opens a file browser that allows several files to be selected in the given mode and appends
     * the chosen files to dataFileList. Remote modes need an authenticated OS user. When there is
     * none, a credentials dialog opens and this call returns at once; the dialog's callback calls
     * this method again with the same arguments on success, or shows an info message on failure.
     * The wait cursor set on the button is restored in finally, even if building or running the
     * browser throws.
     */
    private void runFileBrowser(final boolean remote, final LocalOrRemoteFileBrowser.BrowsingMode browsingMode,
            final Button button) {
        if (remote && !tableInfo.obj.instance.hasAuthenticatedOSUser()) {
            @SuppressWarnings("unused")
            RequestUserNamePasswordDialog d = new RequestUserNamePasswordDialog(appObj, databaseInfo.ii, false,
                    new ResultListener<Boolean>() {
                        @Override
                        public void execute() {
                            if (this.result) {
                                runFileBrowser(remote, browsingMode, button);
                            } else {
                                AppUtil.info("%dataLoaderWizard.requiresOsAuthentication",
                                        getWindow());
                            }
                        }
                    }, getWindow());
            return;
        }
        Cursor cursor = AppUtil.setWaitCursor(button);
        try {
            LocalOrRemoteFileBrowser browser;
            if (browsingMode == LocalOrRemoteFileBrowser.BrowsingMode.LOCAL) {
                // Local browsing needs no instance, so the browser is built without one.
                browser = new LocalOrRemoteFileBrowser(LocalOrRemoteFileBrowser.Mode.OPEN_MULTIPLE, null);
            } else {
                browser = new LocalOrRemoteFileBrowser(tableInfo.obj.instance,
                        LocalOrRemoteFileBrowser.Mode.OPEN_MULTIPLE, browsingMode);
            }
            browser.run(getWindow(), new LocalOrRemoteFileBrowser.Results.Adapter() {

                /**
                 * The list of {@link FileObject} can be remote or local.
                 */
                @Override
                public void process(FileObject rootDirectory, List<FileObject> selectedFiles) {
                    for (FileObject file : selectedFiles) {
                        // Each entry keeps the remote flag and the instance locality it was chosen
                        // with.
                        dataFileList.add(new LoadFileObject(file, remote, isLocalInstance));
                    }
                    // The file count changed, so the remove button and parallel eligibility are
                    // worked out again.
                    enableRemoveFileButton();
                    enableParallelMode();
                }

                @Override
                public void handleException(Throwable ex) {
                    MessageDialog.showException(getWindow(), ex);
                }
            });
        } finally {
            if (cursor != null) {
                AppUtil.restoreCursor(cursor);
            }
        }
    }

    /**
     * Both pages map to the same help topic; any other page index throws
     * IndexOutOfBoundsException.
     */
    @Override
    protected HelpTopic getHelpTopic(DialogHelpInfo info) {
        switch (info.getPageIndex()) {
        case GENERAL_PAGE_INDEX:
        case OUTPUT_PAGE_INDEX:
            return HelpTopic.LOADING_DATA_INTO_ACTIAN_VECTOR;
        default:
            throw new IndexOutOfBoundsException();
        }
    }

    private void enableRemoveFileButton() {
        // Enabled only when the list has entries and the view has a selection;
        // getFirstSelectedIndex is -1 when nothing is selected.
        removeFilesButton.setEnabled(dataFileList.getLength() != 0 && dataFileListView.getFirstSelectedIndex() >= 0);
    }

    /**
     * Applies the parallel checkbox state to the fields that depend on it. In parallel mode skip
     * lines is forced to 0, verbose is cleared (which hides the frequency controls through the
     * verbose handler), and both fields and their labels are disabled. The log label and the log
     * field's hint switch between file and directory wording.
     */
    private void updateParallelModeSelection() {
        boolean parallel = parallelMode.isSelected();

        if (parallel) {
            skipLines.setText("0");
            verbose.setSelected(false);
            handleVerboseCheckboxCheckedChanged(false);
        }

        skipLines.setEnabled(!parallel);
        verbose.setEnabled(!parallel);
        skipLinesLabel.getStyles().put("color", parallel ? disabledLabelColor : activeLabelColor);
        verboseLabel.getStyles().put("color", parallel ? disabledLabelColor : activeLabelColor);

        String logLabelResourceKey = parallel ? "vwLoad.logDirectory" : "vwLoad.logFile";
        String logHintResourceKey = parallel ? "vwLoad.logDirectoryHint" : "vwLoad.logFileHint";

        logFileOfDirectoryLabel.setText(Intl.getString(logLabelResourceKey));
        logFile.setAutomationID(Intl.getString(logHintResourceKey));

    }

    /**
     * Pressing the checkbox updates the dependent fields only when the server supports parallel
     * loading; without that feature enableParallelMode keeps the box disabled.
     */
    protected void configureParallelModeFunctionality() {
        if (featureSet.contains(VWLoadFeatureSet.PARALLEL_LOAD)) {
            parallelMode.getButtonPressListeners().add(new ButtonPressListener() {

                @Override
                public void buttonPressed(Button button) {
                    updateParallelModeSelection();
                }
            });
        }
    }

    /**
     * Parallel load is possible only when the feature exists, at least two files are listed and,
     * on a Hadoop instance, every file is an HDFS file. The checkbox is checked whenever it is
     * enabled and cleared whenever it is not. For example, three files of which one is local, on a
     * Hadoop instance, leave it off. updateParallelModeSelection then applies the result to the
     * dependent fields.
     */
    protected void enableParallelMode() {
        boolean enableParallelOption = false;
        if (featureSet.contains(VWLoadFeatureSet.PARALLEL_LOAD)) {
            if (dataFileList.getLength()>=2) {
                enableParallelOption = true;
                if (tableObject.instance.isOnHadoop()){
                    for (LoadFileObject file: dataFileList){
                        if (!FileObjectManager.isHDFSFile(file.fileObject)){
                            enableParallelOption = false;
                            break;
                        }
                    }
                }
            }
        }

        parallelMode.setSelected(enableParallelOption);
        parallelMode.setEnabled(enableParallelOption);
        parallelLabel.getStyles().put("color", enableParallelOption ? activeLabelColor : disabledLabelColor);

        updateParallelModeSelection();
    }

    /**
     * Builds a fresh LoadOptions from every control and returns false with an error at the first
     * invalid input. The checks run in this order: the count fields parse as integers, the
     * frequency is valid when verbose is on, each file path is absolute, and at least one file is
     * listed. options is assigned before any check, so a failed call still leaves a partly filled
     * object in the field.
     */
    @Override
    protected boolean verifyFields() {
        int index = -1;
        InstanceObject instObj = databaseInfo.ii.getInstanceObject();
        this.options = new LoadOptions();

        // For a column subset, each checked box adds the text of its button data up to the first
        // space, joined by commas; for example "qty integer" and "price money" give "qty,price".
        // All columns is passed as an empty string.
        if (allColumnsGroup.getSelection().equals(specifyColumnsButton)) {
            StringBuilder attributes = new StringBuilder();
            StringBuilder colName = new StringBuilder();
            Checkbox cb = null;
            for (Component c : optionalColumnNames) {
                cb = (Checkbox) c;
                if (colName.length() > 0) {
                    colName.delete(0, colName.length()); // clean up String Builder
                }
                if (cb.isSelected()) {
                    colName.append(cb.getButtonData());
                    // keep only the column name before the first space
                    index = colName.indexOf(" ");
                    if (index > 0) {
                        colName.delete(index, colName.length());
                    }
                    attributes.append(colName).append(",");
                }
            }

            // get rid of trailing comma
            index = attributes.lastIndexOf(",");
            // With no boxes checked the builder is empty and the index is -1, so nothing is
            // deleted and the attribute stays empty.
            if (index >= 0) {
                attributes.delete(index, index + 1);
            }
            // set attributes as a comma delimited list of column names
            options.setAttributes(attributes.toString());
        } else {
            options.setAttributes("");
        }

        options.setHeader(header.isSelected());

        Delimiter fdelim = (Delimiter) dataDelimiter.getSelectedItem();
        // A visible "other" input means OTHER was chosen, so its text is passed on exactly as
        // typed.
        if (otherDataDelimiter.isVisible()) {
            options.setFieldDelimiter(otherDataDelimiter.getText());
        } else {
            options.setFieldDelimiter(fdelim.getDelimiterArg().toString());
        }

        Delimiter rdelim = (Delimiter) recordDelimiter.getSelectedItem();
        if (otherRecordDelimiter.isVisible()) {
            options.setRowDelimiter(otherRecordDelimiter.getText());
        } else if (rdelim != Delimiter.CARRIAGE_RETURN_LINE_FEED) {
            options.setRowDelimiter(rdelim.getDelimiterArg().toString());
        } else {
            options.setRowDelimiter("");
        }

        QuoteCharacter quote = (QuoteCharacter) quoteListButton.getSelectedItem();
        if (otherQuote.isVisible()) {
            options.setQuote(otherQuote.getText());
        } else {
            options.setQuote(quote.getQuoteArg());
        }

        EscapeCharacter escape = (EscapeCharacter) escapeListButton.getSelectedItem();
        if (otherEscape.isVisible()) {
            options.setEscape(otherEscape.getText());
        } else {
            options.setEscape(escape.getEscapeArg());
        }

        // The effective user is set only when the table owner differs, ignoring case, from the
        // name the instance reports.
        if (!tableObject.owner.equalsIgnoreCase(instObj.getInst().IDnameServer()))
            options.setEffUser(tableObject.owner);

        // Builds the date format option: the global format first unless it is DEFAULT, then
        // name=format for each included date column, separated by commas. For example, DEFAULT
        // with columns d1 and d2 included gives "d1=F1,d2=F2" with no leading comma.
        StringBuilder dateFormatWorker = new StringBuilder();
        boolean addComma = false;

        DateFormat dateFormat = (DateFormat) dateFormatListButton.getSelectedItem();

        if (dateFormat != DateFormat.DEFAULT) {
            dateFormatWorker.append(dateFormat.toString());
            addComma = true;
        }

        for (DateFormatItem item: dateColumnsList){
            if (item.getIncludeColumn()){
                if (addComma){ dateFormatWorker.append(',');}
                dateFormatWorker.append(item.getColumnName()).append('=').append(item.getColumnDateFormat());
                addComma = true;
            }
        }
        options.setDateFormat(dateFormatWorker.toString());
        options.setNullValue(nullValue.getText());
        options.setIgnoreLast(ignoreLastField.isSelected());
        options.setIgnoreFirst(ignoreFirstField.isSelected());

        // record how we captured the requested charset
        String charsetName = charsetListButton.getSelectedItem().toString();
        // The "other" input passes the typed name; index 0, the default entry, passes no charset;
        // any other entry is looked up by its display name.
        if (otherCharset.isVisible()) {
            options.setCharset(null);
            options.setOtherCharsetName(otherCharset.getText());
        } else if (charsetListButton.getSelectedIndex() == 0) {
            options.setCharset(null);
            options.setOtherCharsetName(null);
        } else {
            options.setCharset(IICharset.getCharsetFromName(charsetName));
            options.setOtherCharsetName(null);
        }

        options.setLog(logFile.getText());
        try {
            // An empty count field means 0.
            options.setSkip(CharUtil.isNullOrEmpty(skipLines.getText()) ? 0 : Integer.parseInt(skipLines.getText()));
            options.setErrCount(CharUtil.isNullOrEmpty(errorCount.getText()) ? 0 : Integer.parseInt(errorCount.getText()));
        } catch (NumberFormatException e) {
            error("%vwLoad.integerError");
            return false;
        }
        options.setRollback(rollback.isSelected());
        options.setVerbose(verbose.isSelected());
        // Optional switches are written only when the server supports them; otherwise those
        // options are left untouched.
        if (featureSet.contains(VWLoadFeatureSet.TIMING)) {
            options.setTimingEnabled(timing.isSelected());
        }
        if (featureSet.contains(VWLoadFeatureSet.STRICT_NULLS)) {
            options.setStrictNulls(strictNulls.isSelected());
        }
        if (featureSet.contains(VWLoadFeatureSet.ESCAPES)) {
            options.setEscapes(escapeSequences.isSelected());
        }
        if (featureSet.contains(VWLoadFeatureSet.FREQUENCY)) {
            // The frequency is read only when verbose is on. Empty text is valid and sets nothing,
            // while a positive integer is joined with the unit's suffix; for example "10" with
            // suffix S gives "10S".
            if (verbose.isSelected()) {

                String frequencyString = frequency.getText();

                if (!isValidFrequencyValue(frequencyString)) {
                    error("%vwLoad.notValidFrequencyString");
                    return false;
                }

                if (frequencyString != null && !frequencyString.isEmpty()) {

                    String unitSuffix = ((FrequencyUnit) frequencyUnit.getSelectedItem()).getOptionSuffix();
                    options.setFrequency(String.format("%1$s%2$s", String.valueOf(frequencyString), unitSuffix));
                }
            }
        }
        if (featureSet.contains(VWLoadFeatureSet.PARALLEL_LOAD)) {
            options.setCluster(parallelMode.isSelected());
        }

        // Text mode is sent only when the feature exists and the instance is not running on
        // Windows.
        if (featureSet.contains(VWLoadFeatureSet.TEXT_MODE) && !instObj.isWindows()) {
            options.setTextMode(textMode.isSelected());
        }

        options.setTablename(tableObject.name);

        // The path check runs before the empty-list check; with no files this loop does nothing
        // and the next check reports the missing file.
        for (LoadFileObject file : dataFileList) {
            if (!file.isAbsoluteFile(instObj)) {
                error("%gdNeedFullPath");
                return false;
            }
        }

        int fileCount = dataFileList.getLength();
        if (fileCount == 0) {
            error("%vwLoad.errorEmptyDataFilename");
            return false;
        }
        // Copies the list into an array in list order for LoadOptions.
        LoadFileObject[] fileList = new LoadFileObject[fileCount];
        for (int i = 0; i < fileCount; i++) {
            fileList[i] = dataFileList.get(i);
        }

        options.setFiles(fileList);

        return true;
    }

    /**
     * Uploads the listed files, runs the load call that matches vwLoadFunctionLevel and maps its
     * output result to the dialog result. It needs options from a successful verifyFields. An
     * upload error set on the uploader after start() is rethrown before the try block; once the
     * try is entered, cleanup always runs in finally. A result of 0 gives REVIEW; anything else
     * gives RETRY, including the starting -1 that remains when not every upload started or the
     * level is not 1, 2 or 3.
     */
    @Override
    protected ActionResult performAction() {
        int result = -1;
        DatabaseObject dbObj = databaseInfo.obj;
        InstanceObject instObj = dbObj.instance;
        RemoteFileUploader uploader = new RemoteFileUploader(instObj, options.getFiles(), options.isCluster());
        boolean allStarted = uploader.start();
        if(uploader.uploadError != null) throw uploader.uploadError;
        try {
            if (allStarted) {
                uploader.continueUpload();
                // Level 1 uses the base option set, level 2 the vwload3 set and level 3 the
                // vwload3_5 set; each call's output goes through showProcessOutput, whose return
                // value decides the outcome.
                switch (vwLoadFunctionLevel) {
                case 1:
                    result = showProcessOutput(dbObj.vwload(options.getVWLoadOptions()));
                    break;
                case 2:
                    result = showProcessOutput(dbObj.vwload3(options.getVWLoadOptions3()));
                    break;
                case 3:
                    result = showProcessOutput(dbObj.vwload3_5(options.getVWLoadOptions3_5()));
                    break;
                }
            }
        } finally {
        	uploader.cleanup();
        }

        return result == 0 ? ActionResult.REVIEW : ActionResult.RETRY;
    }
    
    
    /**
     * Lists the charset names in sorted order between a leading default entry and a trailing
     * "other" entry, so index 0 and the last index carry special meaning in verifyFields and in
     * the charset listener. It then tries to preselect the instance's standard charset name and
     * selects the default if that lookup throws. A name that is not in the list can leave nothing
     * selected, which init then corrects.
     */
    private void initializeCharacterSets() {
        String charset;
        ArrayList<String> charsetDisplayList = new ArrayList<String>();

        for (IICharset value : IICharset.values())
            charsetDisplayList.add(value.toString());

        // Sorting happens before the default and "other" entries are added, so those two stay at
        // the ends.
        ArrayList.sort(charsetDisplayList);

        charsetDisplayList.insert(Intl.getString("dataLoaderWizard.dataSourcePage.default"), 0);
        charsetDisplayList.add(Intl.getString("dataLoaderWizard.other"));

        charsetListButton.setListData(charsetDisplayList);

        // attempt to automatically determine charset
        try {
            charset = info.getInstanceObject().getInst().CMgetStdCharsetName();
            charsetListButton.setSelectedItem(charset);
        } catch (Exception ex) {
            charsetListButton.setSelectedIndex(0);
        }
    }

    /**
     * True when the final entry is selected, which in the charset list is the "other" choice.
     */
    private boolean isLastItemSelected(ListButton listButton) {
        return listButton.getSelectedIndex() == listButton.getListData().getLength() - 1;
    }

    /**
     * Shows the frequency label in the disabled color, offers every FrequencyUnit with DEFAULT
     * preselected, validates the input with the same rule verifyFields applies, and lets the
     * verbose checkbox show or hide the frequency controls.
     */
    private void configureFrequencyFunctionality() {
        frequencyLabel.getStyles().put("color", disabledLabelColor);
        frequencyUnit.setListData(new EnumList<FrequencyUnit>(FrequencyUnit.class));
        frequencyUnit.setSelectedItem(FrequencyUnit.DEFAULT);

        frequency.setValidator(new Validator() {

            @Override
            public boolean isValid(String text) {
                return isValidFrequencyValue(text);
            }
        });

        verbose.getButtonPressListeners().add(new ButtonPressListener() {
            @Override
            public void buttonPressed(Button button) {
                boolean selected = button.isSelected();
                handleVerboseCheckboxCheckedChanged(selected);
            }
        });
    }

    /**
     * Shows the frequency unit and value only while verbose is on and recolors the label to match;
     * parallel mode also calls it to hide them when it clears verbose.
     */
    private void handleVerboseCheckboxCheckedChanged(boolean selected) {
        frequencyUnit.setVisible(selected);
        frequency.setVisible(selected);
        frequencyLabel.getStyles().put("color", selected ? activeLabelColor : disabledLabelColor);
    }

    /**
     * Null or empty text counts as valid and means no frequency; otherwise only positive integers
     * pass, so "5" is valid while "0", "-2" and "5s" are not.
     */
    private boolean isValidFrequencyValue(String text) {
        try {
            if (text == null || text.isEmpty()) {
                return true;
            }
            int value = Integer.parseInt(text);
            return value > 0;
        } catch (NumberFormatException nfe) {
            return false;
        }
    }
}
