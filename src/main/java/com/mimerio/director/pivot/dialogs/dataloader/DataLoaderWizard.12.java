package com.mimerio.director.pivot.dialogs.dataloader;

import com.mimerio.annotations.Category;
import com.mimerio.director.pivot.AppUtil;
import com.mimerio.director.pivot.dialogs.BaseColumnBean;
import com.mimerio.director.pivot.dialogs.GenericWizard;
import com.mimerio.util.Intl;
import com.mimerio.util.Logging;

import java.awt.Color;
import java.awt.Font;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.HashSet;
import org.apache.pivot.beans.BXML;
import org.apache.pivot.beans.BeanAdapter;
import org.apache.pivot.collections.ArrayList;
import org.apache.pivot.collections.List;
import org.apache.pivot.json.JSON;
import org.apache.pivot.wtk.Action;
import org.apache.pivot.wtk.BoxPane;
import org.apache.pivot.wtk.ButtonPressListener;
import org.apache.pivot.wtk.Checkbox;
import org.apache.pivot.wtk.Component;
import org.apache.pivot.wtk.ImageView;
import org.apache.pivot.wtk.ListButton;
import org.apache.pivot.wtk.ListButtonSelectionListener;
import org.apache.pivot.wtk.Menu;
import org.apache.pivot.wtk.MenuButton;
import org.apache.pivot.wtk.TablePane;
import org.apache.pivot.wtk.TableView;
import org.apache.pivot.wtk.TextInput;
import org.apache.pivot.wtk.TextInputContentListener;
import org.apache.pivot.wtk.content.TableViewBooleanCellRenderer;
import org.apache.pivot.wtk.content.TableViewCellRenderer;
import org.apache.pivot.wtk.content.TableViewRowEditor;
import org.apache.pivot.wtk.content.TableViewTriStateCellRenderer;
import org.apache.pivot.wtk.media.Image;

public class DataLoaderWizard extends GenericWizard
        implements ButtonPressListener,ListButtonSelectionListener {

    // Field components
    // ================

    @BXML public TableView dataMappingsTableView;
    /**
     * Static so the static cell renderers can read it, which means every wizard instance shares
     * one checkbox. When it is checked, date format editing and display are off for all rows.
     */
    @BXML private static Checkbox dateFormatCheckbox;

    @BXML private TableView dataMappingsTableViewExistingTable;

    /**
     * Text color for rows styled NEW.
     */
    private static Color DARK_GREEN = new Color(34,139,34);
    /**
     * Text color for ignored rows.
     */
    private static Color LIGHT_GRAY = new Color(136,136,136);

    private boolean hasCurrentUserDataMappings;

    public static final Font OUTPUT_FONT  = new Font(Font.SANS_SERIF, Font.PLAIN,  12);
    public static final Font ITALIC_FONT = new Font(Font.SANS_SERIF, Font.ITALIC, 12);

    /**
     * DestinationCellRenderer shows this text in place of the destination of an ignored row.
     */
    private static String ignoredString;

    List<BaseColumnBean> dataMappingsExistingTable;

    private List<String> destinationsList;

    /**
     * Names of destination columns that take a date format.
     */
    private static HashSet<String> dateDestinationsHash ;


    private DataLoaderWizardConfig config = new DataLoaderWizardConfig();

            
    // Inner Classes
    // =============
    public class ExistingTableColumnRowEditor extends TableViewRowEditor {
        protected TextInput sourceInput;
        protected TextInput dateFormatTextInput;
        protected MenuButton dateFormatMenuButton;
        protected List<BoxPane> boxPanes = new ArrayList<BoxPane>();
        private ListButton listButton;

        private DestinationListButtonSelectionListener selectionListener =
                new DestinationListButtonSelectionListener();

        /**
         * Builds one cell editor per table column, chosen by the return type
         * and category of the matching DataMapping getter.
         */
        public ExistingTableColumnRowEditor(TableView tableView) {

            TableView.ColumnSequence columns = tableView.getColumns();

            for (TableView.Column column : columns)
            {
                String columnName = column.getName();

                Component comp = null;

                // Every column of the table must name a readable DataMapping property. The
                // getter's generic return type, plus its Category annotation, decides which editor
                // the column gets.
                Method method = BeanAdapter.getGetterMethod(DataMapping.class, columnName);

                Type returnType = method.getGenericReturnType();

                // Determine an appropriate input component to use for the column type. If
                // we can't determine a component, we will not add the column to the
                // editor.
                if (returnType.equals(String.class)) {

                    // A String column with no Category gets no editor, so it stays read-only while
                    // editing.
                    Category category = method.getAnnotation(Category.class);
                    if (category != null) {
                        if (category.value().equals("column_name_category")) {
                            listButton = new ListButton();
                            listButton.setListData(DataLoaderWizard.this.destinationsList);
                            // The selected item is bound to the row's property of the same name.
                            listButton.setSelectedItemKey(columnName);
                            listButton.getListButtonSelectionListeners().add(selectionListener);
                            comp = listButton;
                        }
                        else if (category.value().equals("date_format_category")) {
                            comp = configureDateFormat(columnName);
                        }
                        else {
                            TextInput editorTextInput = new TextInput();
                            editorTextInput.setTextKey(columnName);
                            // Disabled inputs only display the value; the setStyles calls in
                            // beginEdit make them look like plain cells.
                            editorTextInput.setEnabled(false);

                            // record the input component for "source"
                            if (category.value().equals("source_category")) {
                                // This input is kept so beginEdit can style it. It stays null when
                                // no column has the source category.
                                sourceInput = editorTextInput;
                            }
                            comp = editorTextInput;
                        }
                    }
                } else if (returnType.equals(Image.class)) {
                    ImageView imageView = new ImageView();
                    imageView.setImageKey(columnName);
                    imageView.setEnabled(false);
                    comp = imageView;
                } else {
                    Logging.Debug("column '%1$s' has type %2$s -> don't know what to do",
                        columnName, returnType);
                }

                if (comp != null) {
                    // Columns with no component are left out of the editor.
                    getCellEditors().put(columnName, comp);
                }
            }
        }

        /**
         * Updates the date format editor when another destination column is chosen.
         */
        public class DestinationListButtonSelectionListener extends
                ListButtonSelectionListener.Adapter {

            @Override
            public void selectedIndexChanged(ListButton listButton, int previousSelectedIndex) {
                // The button data is the newly chosen destination. The table is invalidated so
                // DateFormatCellRenderer redraws the date format cells for it.
                handleDateFormat(listButton.getButtonData().toString());
                dataMappingsTableViewExistingTable.invalidate();
            }
        }

        /**
         * Builds no cell editors. dateFormatTextInput stays null, so handleDateFormat does
         * nothing.
         */
        public ExistingTableColumnRowEditor() {
        }

        /**
         * Creates the date format editor: a text input with a menu button
         * offering standard formats and format specifiers.
         */
        protected Component configureDateFormat(String columnName) {
            dateFormatTextInput = new TextInput();
            dateFormatTextInput.setTextKey(columnName);
            dateFormatMenuButton = new MenuButton();
            buildDateFormatMenu(dateFormatMenuButton, dateFormatTextInput, true);
            TablePane tablePane = new TablePane();

            // Column 0 takes all the width not used by column 1, and column 1 is sized to the menu
            // button.
            new TablePane.Column(tablePane, 1, true);
            new TablePane.Column(tablePane, -1);

            TablePane.Row row = new TablePane.Row(tablePane, 1, true);
            row.add(dateFormatTextInput);
            row.add(dateFormatMenuButton);

            // Typing writes straight into the selected row's DataMapping on each change, not only
            // when the edit ends. The mapping mode picks which table's selected row receives it,
            // so it must be NEW_TABLE or EXISTING_TABLE here.
            dateFormatTextInput.getTextInputContentListeners().add(
                    new TextInputContentListener.Adapter() {
                        @Override
                        public void textChanged(TextInput textInput) {

                            DataMapping dataMapping = null;

                            switch (config.destinationOptions.getMappingMode()) {

                            case NEW_TABLE:
                                dataMapping = (DataMapping) dataMappingsTableView.getSelectedRow();
                                break;
                            case EXISTING_TABLE:
                                dataMapping = (DataMapping) dataMappingsTableViewExistingTable.getSelectedRow();
                                break;
                            default: break;
                            }

                            dataMapping.setDateFormat(textInput.getText());
                        }
                    });

            return tablePane;
        }

        @Override
        public void beginEdit(TableView tableView, int rowIndex, int columnIndex) {
            // Set when any cell edit starts, marking that the user has edited the mappings.
            hasCurrentUserDataMappings = true;
            // In EXISTING_TABLE mode the editor's row index is used to index
            // dataMappingsExistingTable. That list must therefore hold the table's rows in display
            // order.
            if (config.destinationOptions.getMappingMode() == MappingMode.EXISTING_TABLE) {
                DataMapping mapping = (DataMapping) dataMappingsExistingTable.get(rowIndex);
                handleDateFormat(mapping.getColumnName());
            }

            // Set style
            DataLoaderWizard.setStyles(sourceInput);
            for(BoxPane boxPane : boxPanes) {
                DataLoaderWizard.setStyles(boxPane);
            }
            // Date format visibility and styles are set before super.beginEdit, so the editor
            // opens already in its final state.
            super.beginEdit(tableView, rowIndex, columnIndex);
        }

        private void handleDateFormat(String destination) {

            // the date format editor only exists when the table has a date format column
            if (dateFormatTextInput != null) {

                DataLoaderWizardConfig config = DataLoaderWizard.this.config;

                // An ignored destination never counts as a date, even when its name is in
                // dateDestinationsHash.
                boolean isDate = (!destination.equals(DataLoaderWizardConfig.IGNORED_STRING) && dateDestinationsHash.contains(destination));

                boolean isDateFormatCheckboxChecked = dateFormatCheckbox.isSelected();

                // show the date format editor only for date destinations
                dateFormatTextInput.setVisible(!isDateFormatCheckboxChecked && isDate);
                dateFormatMenuButton.setVisible(!isDateFormatCheckboxChecked && isDate);
            }
        }

        @Override
        public void endEdit(boolean result) {
            super.endEdit(result);

            // Error states and tooltips are refreshed after every edit, whether it was committed
            // or cancelled.
            handleErrorStatesAndTooltipText();
        }
    }

    /**
     * Every %1$s becomes "#FFFFFF", so enabled and disabled inputs share a white background and
     * border, and disabled text is black.
     */
    public static void setStyles(TextInput comp) {
        if (comp != null) {
            String color = "#FFFFFF";
            AppUtil.setStyles(comp, String.format(
                    "{padding:2, backgroundColor:'%1$s', borderColor:'%1$s', disabledBackgroundColor:'%1$s', disabledBorderColor:'%1$s', disabledColor:'#000000'}",
                    color));
        }
    }

    /**
     * Unlike the TextInput overload, this one does not check for null.
     */
    public static void setStyles(BoxPane comp) {
        String color = "#FFFFFF";
        AppUtil.setStyles(comp, String.format(
                "{padding:2, backgroundColor:'%1$s'}", color));
    }

    public static class NewTableColumnCellRenderer extends TableViewCellRenderer {

        private String value;

        public NewTableColumnCellRenderer(String value) {
            this.value = value;
        }

        @Override
        protected void renderStyles(TableView tableView, boolean rowSelected,
                boolean rowDisabled) {
            renderNullAwareStyles(tableView, rowSelected, rowDisabled, value,
                    getStyles());
        }

        @Override
        public String toString(Object row, String columnName) {
            // This returns the fixed value given at construction for every row; null is shown as
            // "[null]" in italic.
            if (value == null) {
                return "[null]";
            } else {
                return value;
            }
        }
    }

    public static class NullAwareCellRenderer extends TableViewCellRenderer {

        /**
         * renderStyles gets no row argument, so render stores the row and column here before
         * super.render uses them. Moving these assignments after super.render would style each
         * cell from the previous row.
         */
        private Object currentRow;
        private String currentColumnName;

        @Override
        public void render(Object row, int rowIndex, int columnIndex,
                TableView tableView, String columnName, boolean selected,
                boolean highlighted, boolean disabled) {

            currentRow = row;
            currentColumnName = columnName;
            super.render(row, rowIndex, columnIndex, tableView, columnName,
                    selected, highlighted, disabled);
        }

        @Override
        protected void renderStyles(TableView tableView, boolean rowSelected,
                boolean rowDisabled) {

            Object cellData = JSON.get(currentRow, currentColumnName);
            renderNullAwareStyles(tableView, rowSelected, rowDisabled, cellData,
                    getStyles());
        }

        @Override
        public String toString(Object row, String columnName) {
            Object cellData = JSON.get(row, columnName);
            if (cellData == null) {
                return "[null]";
            } else {
                return cellData.toString();
            }
        }
    }

    private static void renderNullAwareStyles(TableView tableView,
            boolean rowSelected, boolean rowDisabled, Object cellData,
            Component.StyleDictionary styles) {
        Component.StyleDictionary tableViewStyles = tableView.getStyles();

        Font font = OUTPUT_FONT;

        // Null cells are drawn in italic, matching the "[null]" text from toString.
        if (cellData == null) {
            font = ITALIC_FONT;
        }
        styles.put("font", font);

        Color color = null;
        if (tableView.isEnabled() && !rowDisabled) {
            if (rowSelected) {
                if (tableView.isFocused()) {
                    color = (Color) tableViewStyles.get("selectionColor");
                } else {
                    color = (Color) tableViewStyles
                            .get("inactiveSelectionColor");

                    // For a null cell that is selected while the table is unfocused, dark gray
                    // replaces the inactive selection color.
                    if (cellData == null) {
                        color = Color.DARK_GRAY;
                    }
                }
            } else {
                color = (Color) tableViewStyles.get("color");
            }
        } else {
            color = (Color) tableViewStyles.get("disabledColor");
        }
        styles.put("color", color);
    }

    public static class DestinationCellRenderer extends
            DataMappingTableCellRenderer {
        @Override
        public String toString(Object row, String columnName) {
            DataMapping mapping = (DataMapping) row;
            if (mapping.isIgnored()) {
                // An ignored row shows ignoredString instead of its destination.
                return ignoredString;
            }
            return super.toString(row, columnName);
        }
    }

    public static class DataMappingTableCellRenderer extends
            TableViewCellRenderer {
        /**
         * As in NullAwareCellRenderer, renderStyles has no row argument, so render must store the
         * row first.
         */
        private Object currentRow;
        private String currentColumnName;

        @Override
        public void render(Object row, int rowIndex, int columnIndex,
                TableView tableView, String columnName, boolean selected,
                boolean highlighted, boolean disabled) {

            currentRow = row;
            currentColumnName = columnName;
            super.render(row, rowIndex, columnIndex, tableView, columnName,
                    selected, highlighted, disabled);
        }

        @Override
        protected void renderStyles(TableView tableView, boolean rowSelected,
                boolean rowDisabled) {

            DataMapping mapping = (DataMapping) currentRow;
            // A null row keeps FROM_DATA_FILE. Ignored takes precedence over deletable, and a
            // deletable row that is not ignored is styled as NEW.
            DataMappingTableRowStyle rowStyle = DataMappingTableRowStyle.FROM_DATA_FILE;
            if (mapping != null) {
                if (mapping.isIgnored()) {
                    rowStyle = DataMappingTableRowStyle.IGNORED;
                } else if (mapping.isDeletable()) {
                    rowStyle = DataMappingTableRowStyle.NEW;
                }
            }

            StyleDictionary tableViewStyles = tableView.getStyles();
            StyleDictionary styles = getStyles();

            Font font = OUTPUT_FONT;

            styles.put("font", font);

            Color color = null;
            if (tableView.isEnabled() && !rowDisabled) {
                if (rowSelected) {
                    // Ignored and new rows keep their own color even when selected; only rows from
                    // the data file follow the table's selection colors.
                    switch (rowStyle) {
                    case IGNORED:
                        color = LIGHT_GRAY;
                        break;
                    case NEW:
                        color = DARK_GREEN;
                        break;
                    case FROM_DATA_FILE:
                        color = tableView.isFocused() ? (Color) tableViewStyles
                                .get("selectionColor")
                                : (Color) tableViewStyles
                                        .get("inactiveSelectionColor");
                        break;
                    default:
                        break;
                    }
                } else {
                    switch (rowStyle) {
                    case IGNORED:
                        color = LIGHT_GRAY;
                        break;
                    case NEW:
                        color = DARK_GREEN;
                        break;
                    case FROM_DATA_FILE:
                        color = (Color) tableViewStyles.get("color");
                        break;
                    default:
                        break;
                    }
                }
            } else {
                // A disabled table or row overrides every row style.
                color = (Color) tableViewStyles.get("disabledColor");
            }
            styles.put("color", color);
        }
    }

    private enum DataMappingTableRowStyle {
        IGNORED, NEW, FROM_DATA_FILE
    }

    public static class IgnorableCellRenderer extends
            DataMappingTableCellRenderer {
        @Override
        public String toString(Object row, String columnName) {
            DataMapping mapping = (DataMapping) row;
            if (mapping.isIgnored()) {
                // Ignored rows show an empty cell.
                return "";
            }
            return super.toString(row, columnName);
        }
    }

    public static class DateFormatCellRenderer extends DataMappingTableCellRenderer {
        @Override
        public String toString(Object row, String columnName) {
            DataMapping mapping = (DataMapping) row;
            // The format is shown when the destination column is a date destination, or when the
            // mapping is a date and not ignored. A checked dateFormatCheckbox blanks it for every
            // row. A null dateDestinationsHash skips only the first test.
            if (dateDestinationsHash != null && dateDestinationsHash.contains(mapping.getColumnName()) && !dateFormatCheckbox.isSelected()) {
                return super.toString(row, columnName);
            } else  if (mapping.isDate() && !mapping.isIgnored() && !dateFormatCheckbox.isSelected()) {
                return super.toString(row, columnName);
            }
            return "";
        }
    }

    // Hides the checkbox on ignored rows.
    public static class IgnorableTableViewBooleanCellRenderer extends
    TableViewBooleanCellRenderer {
        public void render(Object row, int rowIndex, int columnIndex,
                TableView tableView, String columnName, boolean selected,
                boolean highlighted, boolean disabled) {
            DataMapping mapping = (DataMapping) row;
            // One checkbox draws every row of the column, so its visibility is reset on each
            // render. A null row keeps it visible.
            checkbox.setVisible(mapping == null || !mapping.isIgnored());
            super.render(row, rowIndex, columnIndex, tableView, columnName,
                    selected, highlighted, disabled);
        }
    }

    // Hides the tri-state checkbox on ignored rows.
    public static class IgnorableTableViewTriStateCellRenderer extends
    TableViewTriStateCellRenderer {
        public void render(Object row, int rowIndex, int columnIndex,
                TableView tableView, String columnName, boolean selected,
                boolean highlighted, boolean disabled) {
            DataMapping mapping = (DataMapping) row;
            // The checkbox visibility is reset on each render for the same reason as in
            // IgnorableTableViewBooleanCellRenderer.
            checkbox.setVisible(mapping == null || !mapping.isIgnored());
            super.render(row, rowIndex, columnIndex, tableView, columnName,
                    selected, highlighted, disabled);
        }
    }

    private void addMenuItem(Menu.Section section, Action action, String text) {
        // The text doubles as the automation ID, so choosing one of these items inserts the text
        // itself, for example "US".
        addMenuItem(section, action, text, text);
    }

    private void addMenuItem(Menu.Section section, Action action, String text, String automationID) {
        // The visible label comes from Intl.getKeyString(text). Both actions insert the automation
        // ID, not the label, so the automation ID carries the literal value.
        Menu.Item item = new Menu.Item(Intl.getKeyString(text));
        item.setAutomationID(automationID);
        item.setAction(action);
        section.add(item);
    }

    private void buildDateFormatMenu(final MenuButton menuButton, final TextInput textInput, final boolean includeStandardDateFormats) {
        Menu menu = new Menu();
        // Appends a specifier, or replaces the text if it is one of the standard formats
        Action dateSpecifierAction = new Action() {
            @Override
            public void perform(Component source) {
                String editorText = textInput.getText();

                for (DateFormat dateFormat : DateFormat.values() ){
                    if (editorText.equals(dateFormat.toString())) {
                        textInput.setText(source.getAutomationID());
                        textInput.requestFocus();
                        return;
                    }
                }
                textInput.setText(editorText + source.getAutomationID());
                textInput.requestFocus();
            }
        };
        // When true, a first section of standard formats is added; each of these replaces the
        // whole text.
        if (includeStandardDateFormats) {
            Action dateFormatAction = new Action() {
                @Override
                public void perform(Component source) {
                    textInput.setText(source.getAutomationID());
                    textInput.requestFocus();
                }
            };
            Menu.Section section1 = new Menu.Section();
            addMenuItem(section1, dateFormatAction, "US");
            addMenuItem(section1, dateFormatAction, "MULTINATIONAL");
            addMenuItem(section1, dateFormatAction, "MULTINATIONAL4");
            addMenuItem(section1, dateFormatAction, "ISO");
            addMenuItem(section1, dateFormatAction, "ISO4");
            addMenuItem(section1, dateFormatAction, "ISO9075");
            addMenuItem(section1, dateFormatAction, "SWEDEN");
            addMenuItem(section1, dateFormatAction, "FINLAND");
            addMenuItem(section1, dateFormatAction, "GERMAN");
            addMenuItem(section1, dateFormatAction, "YMD");
            addMenuItem(section1, dateFormatAction, "DMY");
            addMenuItem(section1, dateFormatAction, "MDY");

            menu.getSections().add(section1);
        }

        Menu.Section section2 = new Menu.Section();
        Menu.Section section3 = new Menu.Section();

        // The third argument supplies the label and the fourth is the literal that gets inserted,
        // for example "-".
        addMenuItem(section2, dateSpecifierAction, "%vwLoad.dfspace", " ");
        addMenuItem(section2, dateSpecifierAction, "%vwLoad.dfminus", "-");
        addMenuItem(section2, dateSpecifierAction, "%vwLoad.dfplus", "+");
        addMenuItem(section2, dateSpecifierAction, "%vwLoad.dfcomma", ",");
        addMenuItem(section2, dateSpecifierAction, "%vwLoad.dfcolon", ":");

        addMenuItem(section3, dateSpecifierAction, "%vwLoad.dfa", "%a");
        addMenuItem(section3, dateSpecifierAction, "%vwLoad.dfb", "%b");
        addMenuItem(section3, dateSpecifierAction, "%vwLoad.dfc", "%c");
        addMenuItem(section3, dateSpecifierAction, "%vwLoad.dfd", "%d");
        addMenuItem(section3, dateSpecifierAction, "%vwLoad.dfe", "%e");
        addMenuItem(section3, dateSpecifierAction, "%vwLoad.dff", "%f");
        addMenuItem(section3, dateSpecifierAction, "%vwLoad.dfH", "%H");
        addMenuItem(section3, dateSpecifierAction, "%vwLoad.dfh", "%h");
        addMenuItem(section3, dateSpecifierAction, "%vwLoad.dfI", "%I");
        addMenuItem(section3, dateSpecifierAction, "%vwLoad.dfi", "%i");
        addMenuItem(section3, dateSpecifierAction, "%vwLoad.dfj", "%j");
        addMenuItem(section3, dateSpecifierAction, "%vwLoad.dfk", "%k");
        addMenuItem(section3, dateSpecifierAction, "%vwLoad.dfl", "%l");
        addMenuItem(section3, dateSpecifierAction, "%vwLoad.dfM", "%M");
        addMenuItem(section3, dateSpecifierAction, "%vwLoad.dfm", "%m");
        addMenuItem(section3, dateSpecifierAction, "%vwLoad.dfp", "%p");
        addMenuItem(section3, dateSpecifierAction, "%vwLoad.dfS", "%S");
        addMenuItem(section3, dateSpecifierAction, "%vwLoad.dfs", "%s");
        addMenuItem(section3, dateSpecifierAction, "%vwLoad.dfT", "%T");
        addMenuItem(section3, dateSpecifierAction, "%vwLoad.dfU", "%U");
        addMenuItem(section3, dateSpecifierAction, "%vwLoad.dfu", "%u");
        addMenuItem(section3, dateSpecifierAction, "%vwLoad.dfV", "%V");
        addMenuItem(section3, dateSpecifierAction, "%vwLoad.dfv", "%v");
        addMenuItem(section3, dateSpecifierAction, "%vwLoad.dfW", "%W");
        addMenuItem(section3, dateSpecifierAction, "%vwLoad.dfw", "%w");
        addMenuItem(section3, dateSpecifierAction, "%vwLoad.dfX", "%X");
        addMenuItem(section3, dateSpecifierAction, "%vwLoad.dfx", "%x");
        addMenuItem(section3, dateSpecifierAction, "%vwLoad.dfY", "%Y");
        addMenuItem(section3, dateSpecifierAction, "%vwLoad.dfy", "%y");
        addMenuItem(section3, dateSpecifierAction, "%vwLoad.dfpercent", "%");

        menu.getSections().add(section2);
        menu.getSections().add(section3);
        menuButton.setMenu(menu);
    }

}
