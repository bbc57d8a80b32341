package com.mimerio.director.pivot.dialogs.dataloader;

import com.mimerio.annotations.Category;
import com.mimerio.annotations.Description;
import com.mimerio.director.pivot.DirectorMain;
import com.mimerio.director.pivot.MenuAttribute;
import com.mimerio.director.pivot.TextOperations;
import com.mimerio.director.pivot.dialogs.BaseColumnBean;
import com.mimerio.director.pivot.dialogs.DialogUtil;
import com.mimerio.director.pivot.dialogs.GenericWizard;
import com.mimerio.director.pivot.dialogs.LocationPickerDialog;
import com.mimerio.director.pivot.dialogs.MessageDialog;
import com.mimerio.director.pivot.dialogs.TablePartitioningHelper;
import com.mimerio.exception.DataTypeFormatException;
import com.mimerio.object.ColumnType;
import com.mimerio.object.DataType;
import com.mimerio.util.CharUtil;
import com.mimerio.util.Intl;
import com.mimerio.util.Logging;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import org.apache.pivot.beans.BXML;
import org.apache.pivot.beans.BeanAdapter;
import org.apache.pivot.collections.ArrayList;
import org.apache.pivot.collections.EnumMap;
import org.apache.pivot.collections.List;
import org.apache.pivot.collections.Sequence;
import org.apache.pivot.wtk.Action;
import org.apache.pivot.wtk.BoxPane;
import org.apache.pivot.wtk.Button;
import org.apache.pivot.wtk.ButtonPressListener;
import org.apache.pivot.wtk.ButtonStateListener;
import org.apache.pivot.wtk.Checkbox;
import org.apache.pivot.wtk.Component;
import org.apache.pivot.wtk.ComponentKeyListener;
import org.apache.pivot.wtk.ComponentMouseButtonListener;
import org.apache.pivot.wtk.Dialog;
import org.apache.pivot.wtk.DialogCloseListener;
import org.apache.pivot.wtk.HorizontalAlignment;
import org.apache.pivot.wtk.ImageView;
import org.apache.pivot.wtk.Keyboard;
import org.apache.pivot.wtk.ListButtonSelectionListener;
import org.apache.pivot.wtk.Menu;
import org.apache.pivot.wtk.Mouse;
import org.apache.pivot.wtk.PushButton;
import org.apache.pivot.wtk.SuggestionPopup;
import org.apache.pivot.wtk.SuggestionPopupCloseListener;
import org.apache.pivot.wtk.TablePane;
import org.apache.pivot.wtk.TableView;
import org.apache.pivot.wtk.TextInput;
import org.apache.pivot.wtk.TextInputContentListener;
import org.apache.pivot.wtk.VerticalAlignment;
import org.apache.pivot.wtk.media.Image;

public class DataLoaderWizard extends GenericWizard implements 
                                            ButtonPressListener,
                                            ListButtonSelectionListener
{
    @BXML
    public TableView dataMappingsTableView;

    
    @BXML private static Checkbox dateFormatCheckbox;

    @BXML private TableView.Column newTableDestinationColumn;
    
    private TablePartitioningHelper partitioningHelper;
    /**
     * Set by a completed insert or by starting a row edit.
     */
    private boolean hasCurrentUserDataMappings;

    
    private static String     NOT_APPLICABLE_TEXT;    
    private static String NEW_COLUMN_DEFAULT_NAME;

    
    private DirectorMain appObject;

    
    public enum ActionType
    {
        SET_PRIMARY_KEY, INSERT_COLUMN, DELETE_COLUMN, IGNORE_COLUMN
    }
    
    /**
     * Numbers the default names of inserted columns; it only increases.
     */
    private int newColumnCount = 0;
    
    private DataLoaderWizardConfig config = new DataLoaderWizardConfig();

    
    
    /**
     * Builds a section with one titled item whose submenu has one item per entry. Each entry is
     * both the item's text and its automation ID, and all items share the given action.
     */
    private Menu.Section constructMenuSectionFromList (String titleKey,
                                                       java.util.List<String> list,
                                                       Action action)
    {
        Menu.Section result 
                        = new Menu.Section();
	
        Menu.Item mainItem = new Menu.Item(Intl.getString(titleKey));
        Menu menu = new Menu();
        Menu.Section section = new Menu.Section();

        for (String entry : list)
        {
            Menu.Item item = new Menu.Item();
            item.setButtonData (entry);
            item.setAutomationID (entry);
            item.setAction (action);
            section.add (item);
        }
        
        menu.getSections().add (section);
        mainItem.setMenu (menu);
        result.add (mainItem);
        return (result);
    }

    
    private EnumMap<ActionType,DataMappingAction> actionMap 
                        = new EnumMap<ActionType,DataMappingAction>(ActionType.class);
    
    private void wireMenuSection(Menu.Section section)
    {
        for (Menu.Item item : section)
        {
            // Each item's automation ID must be the exact name of an ActionType, or valueOf
            // throws; if two items share a type, the last one's action is the one kept in
            // actionMap.
            ActionType type = ActionType.valueOf(item.getAutomationID());
            DataMappingAction action = new DataMappingAction(type);
            actionMap.put (type, action);
            item.setAction (action);
        }
    }
    
    private ContextMenuHandler menuHandler = new ContextMenuHandler();

    
    public class DataMappingAction extends Action
    {
        private ActionType specificAction;
        
        public DataMappingAction (ActionType specific)
        {
            specificAction = specific;
        }
        
        @Override
        public void perform (Component source)
        {
            final int numRows 
                        = dataMappingsTableView.getTableData().getLength();
            int first = dataMappingsTableView.getFirstSelectedIndex();

            // check for multiple selection
            Sequence<?> selectedRows = dataMappingsTableView.getSelectedRows();
            int num = selectedRows.getLength();
            int row = 0;
            
            if (source instanceof Menu.Item)
            {
                Menu.Item item = (Menu.Item) source;
                Menu menu = (Menu) item.getParent();
                // The parent menu must carry the clicked row as an Integer under TABLE_ROW, or the
                // cast or unboxing fails.
                row = (Integer) menu.getAttribute(MenuAttribute.TABLE_ROW);
            }
            else
            {
                row = first;
            }

            // A valid table selection overrides the row the menu was opened on, so the action
            // applies to the selection rather than the row under the pointer.
            if ( (row < numRows) && (first >= 0) && (first < numRows) )
            {
                row = first;
            }


            // With no selection, insert still adds one column and delete still acts on one row.
            if (num <= 0)
                num = 1;
                                        
            // No selection gives first == -1; clamping makes insert go at the top and delete
            // target the first row.
            if (row < 0)
                row = 0;

            boolean modified = false;

            try
            {
                List<?> tableData =
                                dataMappingsTableView.getTableData();

                switch (specificAction)
                {
                    case SET_PRIMARY_KEY:
                        for (int i = 0; i < numRows; ++i)
                        {
                            if (dataMappingsTableView.isRowSelected(i))
                            {
                                DataMapping col 
                                    = (DataMapping)tableData.get(i);
                                // Toggles each selected row on its own, so a mixed selection is
                                // flipped row by row rather than all set to the same value.
                                col.setPrimaryKey (!col.isPrimaryKey());
                            }
                        }
                        break;

                    case INSERT_COLUMN:
                        insertColumn(row, num); 
                        modified = true;
                        break;

                    case DELETE_COLUMN:
                        // A single delete removes the row even if it is not deletable; a multi-row
                        // delete skips rows whose mapping is not deletable.
                        if (num == 1)
                        {
                            deleteColumn(row);
                        }
                        else
                        {
                            // go backwards so that removed rows don't shift the ones still to be checked
                            for (int i = numRows - 1; i >= 0; --i)
                            {
                                if (dataMappingsTableView.isRowSelected(i))
                                {
                                    DataMapping mapping 
                                            = (DataMapping)tableData.get(i);
                                    if (mapping.isDeletable())
                                    {
                                        deleteColumn(i);
                                    }
                                }
                            }
                        }
                        // Partitioning choices depend on the column list, so they are refreshed
                        // after either delete path.
                        partitioningHelper.updateTablePartitioningUI();
                        break;

                    case IGNORE_COLUMN:
                        for (int i = 0; i < numRows; ++i)
                        {
                            if (dataMappingsTableView.isRowSelected(i))
                            {
                                DataMapping col 
                                    = (DataMapping)tableData.get(i);
                                // Toggles each selected row independently, as with the primary key
                                // above.
                                col.setIgnored (!col.isIgnored());
                            }
                        }
                        break;

                    default:
                        break;
                }
            }
            catch (Exception e)
            {
                // Any failure is shown to the user and the action stops; rows already changed stay
                // changed.
                MessageDialog.showException (appObject.mainWindow, e);
                return;
            }
            finally
            {
                // Only an insert that completes sets this flag; primary key, ignore and delete
                // changes, and a failed insert, leave it unchanged.
                if (modified)
                    hasCurrentUserDataMappings = true;
            }
        }
    }

    
    /**
     * Insert <em>num</em> columns in <em>tableData</em>, at position
     * <em>row</em>.
     * @param row
     * @param num 
     */
    private void insertColumn(int row, int num)
    {
        List<BaseColumnBean> tableData
                = dataMappingsTableView.getTableData();

        // clear any selections in the table
        dataMappingsTableView.setSelectedIndex (-1);

        for (int i = 0; i < num; ++i)
        {
            DataMapping mapping = new DataMapping (config.instObj);

            // The counter is never reset, so each inserted column gets a new number, even after
            // earlier inserts have been deleted.
            String columnName = String.format (NEW_COLUMN_DEFAULT_NAME,
                                               newColumnCount++);

            // A new column has no source data, so it gets a placeholder source and is nullable and
            // deletable. Its type starts as varchar(255) and its date format as US.
            mapping.setDataType ("varchar(255)");
            mapping.setSource (NOT_APPLICABLE_TEXT);
            mapping.setColumnName (columnName);
            mapping.setAllowNulls (true);
            mapping.setDateFormat (DateFormat.US.toString());
            mapping.setDeletable (true);

            // Inserting at row + i keeps the new columns together and in order; row 3 with num 2
            // fills rows 3 and 4.
            tableData.insert (mapping, row + i);
            dataMappingsTableView.addSelectedIndex (row + i);

            int width = getRequiredColumnWidthForText(columnName);
            int colWidth = newTableDestinationColumn.getWidth();

            // The destination column only ever widens to fit a new name; it never shrinks.
            if (width > colWidth)
                newTableDestinationColumn.setWidth (width);
        }

        ((DataMappingAction)actionMap.get(ActionType.DELETE_COLUMN)).setEnabled (true);
    }

    
    /**
     * Delete the column at <em>row</em> from the <em>tableData</em>.
     * @param row 
     */
    private void deleteColumn(int row)
    {
        List<?> tableData
                = dataMappingsTableView.getTableData();

        // Guard so a delete on an empty table removes nothing.
        if (tableData.getLength() > 0)
            tableData.remove (row, 1);

        // Once the last row is gone, delete is disabled until the next insert.
        if (tableData.getLength() == 0)
        {
            ((DataMappingAction)actionMap.get(ActionType.DELETE_COLUMN)).setEnabled (false);
        }
    }

    
    public class NewTableColumnRowEditor extends ExistingTableColumnRowEditor
                                         implements ButtonStateListener,
                                                    SuggestionPopupCloseListener
    {
        private KeyListener keyListener = new KeyListener();
        private TextContentListener tcListener = new TextContentListener();
        private MouseButtonListener mouseListener 
                                        = new MouseButtonListener();

        private SuggestionPopup dataTypePopup = new SuggestionPopup();
        private List<ColumnType> dataTypeSuggestions 
                                        = new ArrayList<ColumnType>();

        private Checkbox allowNullsCheck;
        private Checkbox defaultCheck;
        private TextInput sourceInput;
        private TextInput locationInput;
        protected TextInput dataTypeInput;
        protected TextInput defaultValueInput;

        
        /**
         * Creates one cell editor per table column. Each column name must match a DataMapping
         * getter, whose return type chooses the editor: String gives a text input, boolean a
         * checkbox, Button.State a tri-state checkbox, and Image a read-only image. Any other type
         * gets no editor.
         */
        public NewTableColumnRowEditor(TableView	tableView)
        {
            super();
            dataTypeSuggestions.setComparator (ColumnType.COMPARATOR);

            TableView.ColumnSequence columns = tableView.getColumns();

            for (TableView.Column column : columns)
            {
                String columnName = column.getName();
                Component comp = null;

                Method method 
                            = BeanAdapter.getGetterMethod(DataMapping.class, columnName);
                Type returnType = method.getGenericReturnType();

                if (returnType.equals(String.class))
                {
                    // Method is editable, so create editor for it.
                    TextInput editorTextInput = new TextInput();
                    editorTextInput.setTextKey(columnName);	
                    comp = editorTextInput;
                    Category category = method.getAnnotation(Category.class);
                    if (category != null)
                    {
                        // The Category value decides which special input this is. Later code uses
                        // the kept references, so allowNullsCheck and defaultCheck must be found
                        // here before any edit or state change.
                        if (category.value().equals("data_type_category"))
                        {
                            dataTypeInput = editorTextInput;
                            editorTextInput.getTextInputContentListeners().add(tcListener);
                            editorTextInput.getComponentMouseButtonListeners().add (mouseListener);
                            editorTextInput.getComponentKeyListeners().add(keyListener);
                            comp = editorTextInput;
                        }
                        else if (category.value().equals("source_category"))
                        {
                            sourceInput = editorTextInput;
                            comp = editorTextInput;
                        }
                        else if (category.value().equals("default_value_category"))
                        {
                            defaultValueInput = editorTextInput;
                            comp = editorTextInput;
                        }
                        else if (category.value().equals("date_format_category"))
                        {
                            comp = configureDateFormat(columnName);
                        }
                        else if (category.value().equals("location_category"))
                        {
                            // The text input takes the relative width (weight 1) and the button
                            // keeps its preferred width (-1).
                            TablePane tablePane = new TablePane();
                            new TablePane.Column(tablePane, 
                                                 1, true);
                            new TablePane.Column(tablePane, 
                                                 -1);

                            TablePane.Row row = new TablePane.Row(tablePane);

                            row.add(editorTextInput);

                            PushButton pickerButton = new PushButton(Intl.getString("locations.ellipsis"));
                            pickerButton.setTooltipText(Intl.getString("locations.selectLocations"));
                            pickerButton.setPreferredWidth(20);

                            pickerButton.getButtonPressListeners().add(new ButtonPressListener()
                            {
                                @Override
                                public void buttonPressed(Button button)
                                {
                                    final LocationPickerDialog pickerDialog
                                                    = new LocationPickerDialog(config.databaseInfo.obj,
                                                                               locationInput.getText());

                                    DialogUtil.openChildDialog(pickerDialog.dialogTemplate,
                                                               getWindow(),
                                                               new DialogCloseListener()
                                    {
                                        @Override
                                        public void dialogClosed (Dialog dialog, boolean modal)
                                        {
                                            // A null result means no locations were chosen, so the
                                            // existing text is kept.
                                            if (pickerDialog.chosenLocations != null)
                                            {
                                                locationInput.setText(CharUtil.makeSimpleStringList (pickerDialog.chosenLocations));
                                            }
                                        }                                                                     
                                    });
                                }
                            });
                            row.add(pickerButton);
                            // Assigned after the listener is built, but the listener reads it only
                            // when the button is pressed.
                            locationInput = editorTextInput;
                            comp = tablePane;
                        }
                    }
                    Description hint = method.getAnnotation(Description.class);
                    if (hint != null)
                    {
                        editorTextInput.setPrompt(Intl.getString("newTableDoc", 
                                                                 hint.value()));
                    }
                }
                else if (returnType.equals(boolean.class))
                {
                    BoxPane bp = new BoxPane();
                    Checkbox checkbox = new Checkbox();
                    checkbox.setSelectedKey (columnName);
                    checkbox.getButtonStateListeners().add (this);
                    bp.add (checkbox);

                    bp.getStyles().put ("padding", 3);
                    bp.getStyles().put ("verticalAlignment", VerticalAlignment.CENTER );
                    bp.getStyles().put ("horizontalAlignment", HorizontalAlignment.CENTER );

                    Category category = method.getAnnotation(Category.class);
                    if (category != null)
                    {
                        if (category.value().equals("allow_nulls_category"))
                        {
                            allowNullsCheck = checkbox;
                        }
                    }

                    comp = bp;
                }
                else if (returnType.equals(Button.State.class))
                {
                    BoxPane bp = new BoxPane();
                    Checkbox triStateCheckbox = new Checkbox();
                    triStateCheckbox.setTriState (true);
                    triStateCheckbox.setStateKey (columnName);
                    triStateCheckbox.getButtonStateListeners().add (this);
                    bp.add (triStateCheckbox);

                    bp.getStyles().put ("padding", 3);
                    bp.getStyles().put ("verticalAlignment", VerticalAlignment.CENTER );
                    bp.getStyles().put ("horizontalAlignment", HorizontalAlignment.CENTER );

                    Category category = method.getAnnotation(Category.class);
                    if (category != null)
                    {
                        if (category.value().equals("default_category"))
                        {
                            defaultCheck = triStateCheckbox;
                        }
                    }

                    comp = bp;
                }
                else if (returnType.equals(Image.class))
                {
                    ImageView imageView = new ImageView();
                    imageView.setImageKey (columnName);
                    imageView.setEnabled (false);
                    comp = imageView;
                }
                else
                {
                    Logging.Debug("column '%1$s' has type %2$s -> don't know what to do",
                                                    columnName,
                                                    returnType);
                }
                if (comp != null)
                {
                    getCellEditors().put(columnName, comp);
                }
            }
            // Registers this editor with TextOperations.
            TextOperations.registerContainer (this);
        }


        @Override
        public void beginEdit (TableView	tableView,
                               int 	rowIndex,
                               int 	columnIndex)
        {
            // Set before the ignored check, so even trying to edit an ignored row counts as the
            // user touching the mappings.
            hasCurrentUserDataMappings = true;

            DataMapping columnBean 
                    = (DataMapping)tableView.getTableData().get(rowIndex);
            
            // Ignored rows cannot be edited.
            if (columnBean.isIgnored())
                return;
            
            super.beginEdit (tableView, rowIndex, columnIndex);
            Logging.Debug("beginEdit: tableView=%1$s, row=%2$d, column=%3$d",
                                                tableView,
                                                rowIndex,
                                                columnIndex);

            // If the primary key checkbox is checked on the current row, the
            // allow nulls checkbox must be disabled.  If it isn't checked,
            // then the allow nulls checkbox must be enabled.
            allowNullsCheck.setEnabled (!columnBean.isPrimaryKey());
            
            // The source is shown but cannot be changed in this editor.
            if (sourceInput != null)
            {
                sourceInput.setEnabled (false);
            }            
        }

        
        @Override
        public void endEdit (boolean  result)
        {
            super.endEdit (result);
            // Runs after super.endEdit so the refresh sees the committed values.
            partitioningHelper.updateTablePartitioningUI();
        }

        
        /**
         * Sets the default-value field from the tri-state default checkbox. MIXED fills in an
         * automatic default and locks the field, SELECTED clears it for user entry, and UNSELECTED
         * clears and locks it.
         */
        private void updateDefaultValue()
        {
            DataType type = null;

            try
            {
                ColumnType colType = ColumnType.decode (dataTypeInput.getText(),
                                                        config.instObj);
                type = colType.getDataType();
            }
            catch (DataTypeFormatException e) { }

            switch (defaultCheck.getState())
            {
                case MIXED:
                    // NULL takes priority when nulls are allowed; otherwise numeric types get 0
                    // and character types get ''. Any other type keeps whatever text was there.
                    if (allowNullsCheck.isSelected())
                    {
                        defaultValueInput.setText ("NULL");
                    }
                    else if (type != null)
                    {
                        if (type.isNumeric())
                            defaultValueInput.setText("0");
                        else if (type.isChar())
                            defaultValueInput.setText("''");
                    }
                    defaultValueInput.setEnabled (false);
                    break;

                case SELECTED:
                    defaultValueInput.setText ("");
                    defaultValueInput.setEnabled (true);
                    break;

                case UNSELECTED:
                    defaultValueInput.setText ("");
                    defaultValueInput.setEnabled (false);
                    break;

                default:
                    break;
            }
        }

        /**
         * Lists the default column types whose lower-case names start with the typed text. The
         * match ignores case and surrounding spaces. Empty text or no match lists every type. The
         * list is kept sorted by ColumnType.COMPARATOR.
         */
        private void showDataTypeSuggestions()
        {
            dataTypeSuggestions.clear();
            String value = dataTypeInput.getText().trim().toLowerCase();

            if (!value.isEmpty())
            {
                for (DataType t : DataType.values())
                {
                    ColumnType colType = ColumnType.getDefault (t);
                    String name = colType.toString().toLowerCase();
                    if (name.startsWith (value))
                        dataTypeSuggestions.add (colType);
                }
            }
            if (dataTypeSuggestions.getLength() == 0)
            {
                for (DataType t : DataType.values())
                {
                    dataTypeSuggestions.add (ColumnType.getDefault (t));
                }
            }
            dataTypePopup.setSuggestionData (dataTypeSuggestions);
            dataTypePopup.open (dataTypeInput, this);
        }

        
        @Override
        public void stateChanged (Button        button,
                                  Button.State  previousState)
        {
            updateDefaultValue();
        }

        
        @Override
        public void suggestionPopupClosed (SuggestionPopup  suggestionPopup)
        {
            if (suggestionPopup.getResult())
            {
                ColumnType colType = (ColumnType)suggestionPopup.getSelectedSuggestion();

                if (colType != null)
                {
                    String suggestedValue = colType.toString();
                    dataTypeInput.setText (suggestedValue);

                    int spot = suggestedValue.indexOf("(");
                    // spot > 0 rules out a missing parenthesis (-1) and one at position 0.
                    if (spot > 0)
                    {
                        spot++;
                        int spotEnd = suggestedValue.indexOf(")");
                        // Selects the text between the parentheses so the user can type a length
                        // straight away; for "varchar(255)", "(" is at 7, so spot becomes 8, ")"
                        // is at 11, and the selection is start 8, length 3, covering "255".
                        dataTypeInput.setSelection(spot, spotEnd - spot);
                    }
                    // A new type can change the automatic default, so the default is refreshed.
                    updateDefaultValue();
                }
            }
        }

        
        public class KeyListener extends ComponentKeyListener.Adapter
        {
            @Override
            public boolean  keyPressed (Component              component,
                                        int                    keyCode,
                                        Keyboard.KeyLocation   keyLocation)
            {
                // DOWN opens the suggestions only while they are closed, and the key is consumed
                // then; otherwise it goes through to the input.
                if ((keyCode == Keyboard.KeyCode.DOWN) && !dataTypePopup.isOpen())
                {
                    showDataTypeSuggestions();
                    dataTypePopup.requestFocus();
                    return (true);
                }
                return (false);
            }
        }

        
        public class TextContentListener extends TextInputContentListener.Adapter
        {
            @Override
            public void textInserted (TextInput textInput,
                                      int       index,
                                      int       count)
            {
                updateDefaultValue();
                
                // Suggestions open only while the row editor is open, so text set while the editor
                // is being filled does not pop the list.
                if (NewTableColumnRowEditor.this.isOpen())
                    showDataTypeSuggestions();
            }

            @Override
            public void textRemoved (TextInput textInput,
                                     int       index,
                                     int       count)
            {
                updateDefaultValue();
                
                if (NewTableColumnRowEditor.this.isOpen())
                    showDataTypeSuggestions();
            }

            @Override
            public void textChanged (TextInput textInput)
            {
                final String text = textInput.getText();
                final boolean isDate = isDate(text);
                final boolean isDateFormatCheckboxChecked = dateFormatCheckbox.isSelected();

                // Date format controls show only for a date type, and only while the shared date
                // format checkbox is not checked.
                NewTableColumnRowEditor.this.dateFormatTextInput.setVisible(!isDateFormatCheckboxChecked && isDate);
                NewTableColumnRowEditor.this.dateFormatMenuButton.setVisible(!isDateFormatCheckboxChecked && isDate);
            }            
        }

        
        public class MouseButtonListener extends ComponentMouseButtonListener.Adapter
        {
            @Override
            public boolean	mouseClick (Component     component,
                                        Mouse.Button  button,
                                        int           x, 
                                        int           y,
                                        int           count)
            {
                if (NewTableColumnRowEditor.this.isOpen())
                    showDataTypeSuggestions();
                // Returning false lets the click still reach the text input, for example to place
                // the caret.
                return (false);
            }
        }
    }
    
}
