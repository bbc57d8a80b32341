/*
 * Builds the read-only summary page of the data loader wizard as one vertical BoxPane. The page
 * stacks sections in a fixed order: data source, column configuration, destination, data mappings
 * and runtime options, plus a button that appears only in debug mode. Each section adds a text
 * pane with a bold title and a description, then a table inside a ScrollPane that createOuterTable
 * indents. Most sections end with a blank spacer pane. Table rows come from list builders that
 * read the shared DataLoaderWizardConfig and turn each setting into a localized
 * ColumnConfigSummaryBean or MappingBean, leaving out options that the platform, parallel mode or
 * the feature set rule out. The section methods append to the field result, so getBoxPane must
 * create it before any of them runs.
 */
package com.mimerio.director.pivot.dialogs.dataloader;

import com.mimerio.director.pivot.AppUtil;
import com.mimerio.director.pivot.SyntaxColorizer;
import com.mimerio.director.pivot.dialogs.DialogUtil;
import com.mimerio.director.pivot.dialogs.DirectorDialog;
import com.mimerio.object.LoadFileObject;
import com.mimerio.object.VWLoadFeatureSet;
import com.mimerio.util.Intl;
import com.mimerio.util.SQLFormatter;

import java.awt.Font;

import org.apache.pivot.collections.ArrayList;
import org.apache.pivot.collections.List;
import org.apache.pivot.wtk.BoxPane;
import org.apache.pivot.wtk.Button;
import org.apache.pivot.wtk.ButtonPressListener;
import org.apache.pivot.wtk.Component;
import org.apache.pivot.wtk.Orientation;
import org.apache.pivot.wtk.PushButton;
import org.apache.pivot.wtk.ScrollPane;
import org.apache.pivot.wtk.ScrollPane.ScrollBarPolicy;
import org.apache.pivot.wtk.TablePane;
import org.apache.pivot.wtk.TableView;
import org.apache.pivot.wtk.TableView.Column;
import org.apache.pivot.wtk.TableView.SelectMode;
import org.apache.pivot.wtk.TableViewHeader;
import org.apache.pivot.wtk.TextPane;
import org.apache.pivot.wtk.content.ButtonData;
import org.apache.pivot.wtk.content.TableViewTextAreaCellRenderer;
import org.apache.pivot.wtk.text.Document;
import org.apache.pivot.wtk.text.Paragraph;

public class SummaryDocument {
    /**
     * Font names and size shared by addParagraph and addSqlTextPane, so every paragraph in the
     * summary is 12 point, either Dialog or Monospaced.
     */
    public static final String DIALOG_FONT = "Dialog";
    public static final int SUMMARY_DOCUMENT_FONT_SIZE = 12;
    public static final String MONOSPACED_FONT = "Monospaced";
    /**
     * Column names also act as property names: a TableView looks up each cell by its column name,
     * so "name" and "value" read ColumnConfigSummaryBean.getName and getValue, and
     * FileObjectCellRenderer tests for "path".
     */
    public static final String FILE_COLUMN_NAME = "path";
    public static final String NAME_COLUMN_NAME = "name";
    public static final String VALUE_COLUMN_NAME = "value";
    
    /**
     * These names match MappingBean's col1, col2 and col3 properties, which is how the mapping
     * table finds its cell values.
     */
    public static final String COLUMN1_NAME = "col1";
    public static final String COLUMN2_NAME = "col2";
    public static final String COLUMN3_NAME = "col3";
    
    /**
     * Container that receives every section; getBoxPane replaces it on each call, and each private
     * add...Section method appends to whatever it currently holds.
     */
    private BoxPane result;
    private DataLoaderWizardConfig config;
    private DirectorDialog dialogTemplate;
   
    public SummaryDocument(DataLoaderWizardConfig config, DirectorDialog dialogTemplate) {
        this.config = config;
        this.dialogTemplate = dialogTemplate;
    }
    
    /**
     * Each call builds a brand-new pane, so calling it twice gives two independent trees that both
     * read the same config. The section order here is the order the user sees.
     */
    public BoxPane getBoxPane() {
        result = new BoxPane();
        result.setOrientation(Orientation.VERTICAL);
        // "fill" stretches each child to the pane's width, which lets the wrapping text panes and
        // the relative-width table columns use the full width.
        result.getStyles().put("fill", true);
        addDataSourceSection();
        addColumnConfigurationSection();
        addDestinationSection();
        addDataMappingsSection();
        addRuntimeOptionsSection();
        
        // The dump button exists only in debug mode; when shown, it sits below the runtime
        // options, inside the same 210-wide indented layout as the tables.
        if (DataLoaderWizard.isDebugMode()) {
            PushButton button = new PushButton();
            button.setPreferredWidth(210);
            button.setHeight(20);
            
            ButtonData buttonData = new ButtonData();
            
            buttonData.setIcon(AppUtil.loadImage("PreviewSQL.png"));
            buttonData.setText(Intl.getString("dataLoaderWizard.completeWizardPage.vwloadDump"));
            
            button.setButtonData(buttonData);
            button.getButtonPressListeners().add(new ButtonPressListener() {
                public void buttonPressed(Button button) {
                    VWLoadDumpDialog vwLoadDumpDialog = new VWLoadDumpDialog();
                    
                    // Refreshes the load options from the wizard config before dumpLoadOptions
                    // reads them, so the dialog shows the settings as they are when the button is
                    // pressed, not when the page was built.
                    config.populateLoadOptions();
                    vwLoadDumpDialog.setLoadOptions(config.dumpLoadOptions());

                    // The dump dialog opens as a child of this wizard's dialog; focus is requested
                    // after it opens.
                    DialogUtil.openChildDialog(vwLoadDumpDialog.dialogTemplate, dialogTemplate, null, true);
                    vwLoadDumpDialog.dialogTemplate.requestFocus();
                }
            });
            result.add(createOuterTable(button, 210));
            addSpacerSection(result);
        }
        return result;
    }
    
    /**
     * Appends the date format line (or a note that none is needed). For a new destination table it
     * also appends the CREATE statement that will be used. The mapping grid comes last.
     */
    private void addDataMappingsSection() {
        TextPane pane = createTextPane();
        Document document = new Document();
        addTitle(document, "%dataLoaderWizard.completeWizardPage.summaryDocument.dataMappingsTitle");
        
        String dateFormat = config.dataMappingOptions.getDateFormatOption();
        
        // A null date format option means no date format is needed, and the code shows a fixed
        // message instead of formatting null into the text.
        if (dateFormat != null) {
            addText(document, Intl.formatString("dataLoaderWizard.completeWizardPage.summaryDocument.dateFormat", dateFormat));
        } else {
            addText(document, "%dataLoaderWizard.completeWizardPage.summaryDocument.noDateFormatRequired");
        }
        
        pane.setDocument(document);
        result.add(pane);
            
        // Only NEW_TABLE mode shows SQL. EXISTING_TABLE goes straight to the mapping grid, because
        // there is no creation statement to show.
        if (config.destinationOptions.getMappingMode() == MappingMode.NEW_TABLE) {
            TextPane newDocumentTextPane = createTextPane();
            
            Document newTableDocument = new Document();
            
            addText(newTableDocument, "%dataLoaderWizard.completeWizardPage.summaryDocument.followingSqlUsed");
            newDocumentTextPane.setDocument(newTableDocument);
            result.add(newDocumentTextPane);
            
            addSqlTextPane(config.destinationOptions.getNewTable().getCreationSQL(), result);
        }        
        
        addMappingsGrid();
    }
    
    /**
     * Appends a short description and a 480-wide table with one row per mapping, followed by a
     * spacer.
     */
    private void addMappingsGrid() {
        TextPane pane = createTextPane();
        Document document = new Document();
        addText(document, "%dataLoaderWizard.completeWizardPage.summaryDocument.mappingsDescription");
        pane.setDocument(document);
        result.add(pane); 
        
        result.add(createOuterTable(createDataMappingsTableView(getMappingsTableViewList(config)), 480));

        addSpacerSection(result);
    }
    
    /**
     * Static, so it depends only on the list it is given. The source and destination columns share
     * the leftover width equally ("1*"), and the middle column is fixed at 80. SelectMode.NONE
     * makes the table display-only.
     */
    public static ScrollPane createDataMappingsTableView(List<MappingBean> list) {
        ScrollPane result = new ScrollPane();
        
        result.setHorizontalScrollBarPolicy(ScrollBarPolicy.FILL_TO_CAPACITY);
        result.setVerticalScrollBarPolicy(ScrollBarPolicy.FILL_TO_CAPACITY);    
        AppUtil.setStyles(result, "{backgroundColor:'#FFFFFF'}");
    
        TableView tableView = new TableView();
        tableView.setSelectMode(SelectMode.NONE);
        AppUtil.setStyles(tableView, "{includeTrailingHorizontalGridLine:true}");
        
        Column column1 = new Column();
        column1.setName(COLUMN1_NAME);
        column1.setHeaderData(Intl.getString("dataLoaderWizard.completeWizardPage.summaryDocument.sourceHeader"));
        column1.setWidth("1*");
        
        Column column2 = new Column();
        column2.setName(COLUMN2_NAME);
        column2.setHeaderData(Intl.getString("dataLoaderWizard.completeWizardPage.summaryDocument.mappingHeader"));
        column2.setWidth(80);
        
        Column column3 = new Column();
        column3.setName(COLUMN3_NAME);
        column3.setHeaderData(Intl.getString("dataLoaderWizard.completeWizardPage.summaryDocument.destinationHeader"));
        column3.setWidth("1*");

        tableView.getColumns().add(column1);
        tableView.getColumns().add(column2);
        tableView.getColumns().add(column3);
        tableView.setTableData(list);
        
        result.setView(tableView);
        result.setColumnHeader(new TableViewHeader(tableView));
        
        return result;
    } 
    
    /**
     * Turns each data mapping row into one MappingBean, in the same order. An ignored row shows
     * the "ignored" word and a placeholder for the destination, not its attribute name. For
     * example, a source "id" mapped to attribute "ID" gives the row id / maps to / ID. An empty
     * mapping list gives an empty table.
     */
    public List<MappingBean> getMappingsTableViewList(DataLoaderWizardConfig config) {
        List<MappingBean> list = new ArrayList<MappingBean>();
        
        for (DataMappingRow mapping : config.dataMappingOptions.dataMappingRows) {
            MappingBean bean = new MappingBean();
            bean.setCol1(mapping.getSourceName());
            if (mapping.isIgnored()) {
                bean.setCol2(Intl.getString("dataLoaderWizard.completeWizardPage.summaryDocument.ignored"));
                bean.setCol3(Intl.getString("dataLoaderWizard.completeWizardPage.summaryDocument.emptyMappingAttribute"));
            } else {
                bean.setCol2(Intl.getString("dataLoaderWizard.completeWizardPage.summaryDocument.mapsTo"));
                bean.setCol3(mapping.getAttrName());
            }
            
            list.add(bean);
        }
        
        return list;
    }
    
    /**
     * The SQL is pretty-printed by SQLFormatter, then colorized by SyntaxColorizer into a text
     * Document. The pane is disabled so it only displays. This is a static helper, and the BoxPane
     * parameter hides the field of the same name, so the pane goes into whatever container the
     * caller passes.
     */
    private static void addSqlTextPane(String sql, BoxPane result) {
        TextPane textPane = new TextPane();
        SQLFormatter tmpFormatter = new SQLFormatter();
        
        sql = tmpFormatter.formatSQL(sql);
        
        Document doc = SyntaxColorizer.buildDocument(sql, null, null);
        textPane.setDocument(doc);
        textPane.setEnabled(false);
        
        Font monospaceFont = new Font(MONOSPACED_FONT, Font.PLAIN, SUMMARY_DOCUMENT_FONT_SIZE);
        textPane.getStyles().put("font", monospaceFont);
        // A null background lets the surrounding white show through, and the 10-pixel left margin
        // lines the SQL up with the text panes from createTextPane.
        AppUtil.setStyles(textPane, "{margin : {left: 10}, backgroundColor:null}");
                                
        result.add(textPane);    
    }
        
    /**
     * The description names the instance in short form. The options table is 800 wide, wider than
     * the other name/value tables, which are 480.
     */
    private void addRuntimeOptionsSection() {
        TextPane pane = createTextPane();
        Document document = new Document();
        
        addTitle(document, "%dataLoaderWizard.completeWizardPage.summaryDocument.runtimeOptionsTitle");
        addText(document, Intl.formatString("dataLoaderWizard.completeWizardPage.summaryDocument.runtimeOptionsDescription", config.instanceInfo.toShortName()));
        pane.setDocument(document);
        result.add(pane);
        
        result.add(createOuterTable(createColumnConfigTableView(getRuntimeOptionsTableViewList(config)), 800));
        
        addSpacerSection(result);
    }
    
    /**
     * Adds a separate pane that holds only an empty paragraph, giving vertical space between
     * sections.
     */
    private static void addSpacerSection(BoxPane result) {
        TextPane pane = createTextPane();
        Document document = new Document();
        addSpacer(document);
        pane.setDocument(document);
        result.add(pane);
    }
    
    /**
     * Shows where the data goes (instance, database, user and table) in a 480-wide name/value
     * table.
     */
    private void addDestinationSection() {
        TextPane pane = createTextPane();
        Document document = new Document();    
        addTitle(document, "%dataLoaderWizard.completeWizardPage.summaryDocument.destinationTitle");
        addText(document, "%dataLoaderWizard.completeWizardPage.summaryDocument.destinationDescription"); 
        pane.setDocument(document);
        result.add(pane);
        
        result.add(createOuterTable(createColumnConfigTableView(getDestinationTableViewList(config)), 480));
        
        addSpacerSection(result);
    }
    
    private void addColumnConfigurationSection() {
        TextPane pane = createTextPane();
        Document document = new Document();

        addTitle(document, "%dataLoaderWizard.completeWizardPage.summaryDocument.columnConfigurationTitle");
        addText(document, "%dataLoaderWizard.completeWizardPage.summaryDocument.columnConfigurationDescription");
        pane.setDocument(document);
        result.add(pane);
        
        result.add(createOuterTable(createColumnConfigTableView(getColumnConfigurationTableViewList(config)), 480));
        
        addSpacerSection(result);
    }
    
    /**
     * The file list comes first, in an 800-wide table. The second pane then depends on the
     * platform: Windows shows only a character set sentence, and other platforms show a heading
     * plus a name/value table of source options.
     */
    private void addDataSourceSection() {
        TextPane pane = createTextPane();
        Document document = new Document();

        addTitle(document, "%dataLoaderWizard.completeWizardPage.summaryDocument.dataSourceTitle");
        addText(document, Intl.formatString("dataLoaderWizard.completeWizardPage.summaryDocument.followingFilesLoaded", config.instanceInfo.toShortName()));
        pane.setDocument(document);
        result.add(pane);
        
        result.add(createOuterTable(createFilesTableView(config), 800));
        
        TextPane pane2 = createTextPane();
        Document document2 = new Document();
        
        // The parallel mode note goes into document2, so it shows in both platform branches, ahead
        // of that branch's own text.
        if (config.dataSourceOptions.parallelMode) {
            addText(document2, "%dataLoaderWizard.completeWizardPage.summaryDocument.parallelMode");
        } 
        
        if (!config.instanceInfo.isWindows()) {
            addText(document2, "%dataLoaderWizard.completeWizardPage.summaryDocument.additionalOptions");
            pane2.setDocument(document2);
            result.add(pane2);
            
            result.add(createOuterTable(createColumnConfigTableView(getDataSourceConfigurationTableViewList(config)), 480));
            // This spacer goes into the first section document, which is already attached to pane,
            // so it adds an empty line after the file list description.
            addSpacer(document);
        } else {
            // A custom character set replaces the enumerated one when isOtherCharset is set; the
            // same rule is used in getDataSourceConfigurationTableViewList.
            String charset = config.dataSourceOptions.isOtherCharset ? config.dataSourceOptions.otherCharacterSet : config.dataSourceOptions.characterSet.toString();
            addText(document2, Intl.formatString("dataLoaderWizard.completeWizardPage.summaryDocument.characterSetInfo", charset));
            pane2.setDocument(document2);
            result.add(pane2);
        }
    }
    
    // Places the component after a narrow indent column, with a filling column to its right.
    private static TablePane createOuterTable(Component comp, int width) {
        TablePane tablePane = new TablePane();
        // The three columns are a fixed 10-pixel gutter, a fixed column of the requested width for
        // the component, and a relative column (weight 1) that takes the remaining space. Only the
        // first two cells of the single row are filled.
        tablePane.getColumns().add(new TablePane.Column(10));
        tablePane.getColumns().add(new TablePane.Column(width));
        tablePane.getColumns().add(new TablePane.Column(1, true));
        TablePane.Row row = new TablePane.Row();
        tablePane.getRows().add(row);
        
        BoxPane spacerBoxPane = new BoxPane(Orientation.VERTICAL);
        spacerBoxPane.setPreferredWidth(20);
        
        row.add(spacerBoxPane);
        row.add(comp);
        
        return tablePane;
    }
    
    /**
     * Every summary text pane is read-only and disabled, with a white background, wrapping text
     * and 10-pixel margins on the left, top and right. It is public and static, so other wizard
     * pages can use the same look.
     */
    public static TextPane createTextPane() {
        TextPane result = new TextPane();
        result.setEditable(false);
        result.setEnabled(false);
        AppUtil.setStyles(result, "{backgroundColor:'#FFFFFF', wrapText:'true', margin: {left:10, top:10, right:10}}");
        
        return result;
    }
    /**
     * For LoadFileObject rows, only the "path" column gets text, from the object's toString, and
     * any other column is blank. Rows of any other type fall back to the normal column-name
     * lookup.
     */
    private static class FileObjectCellRenderer extends TableViewTextAreaCellRenderer {
        @Override
        public String toString(Object row, String columnName) {
            if (row instanceof LoadFileObject) {
                if (columnName.equals(FILE_COLUMN_NAME)) {
                    return row.toString();
                } else {
                    return "";
                }
            } else {
                return super.toString(row, columnName);
            }
        }
    }
    
    /**
     * The table is backed directly by config.dataSourceOptions.dataFiles, so it shows the file
     * objects themselves through FileObjectCellRenderer rather than copies. Its single column
     * takes the full width, and its text wraps.
     */
    public static ScrollPane createFilesTableView(DataLoaderWizardConfig config) {
        ScrollPane result = new ScrollPane();
        result.setHorizontalScrollBarPolicy(ScrollBarPolicy.FILL_TO_CAPACITY);
        result.setVerticalScrollBarPolicy(ScrollBarPolicy.FILL_TO_CAPACITY);
        AppUtil.setStyles(result, "{backgroundColor:'#FFFFFF'}");
        TableView tableView = new TableView();
        AppUtil.setStyles(tableView, "{includeTrailingHorizontalGridLine:true}");
        tableView.setSelectMode(SelectMode.NONE);
        TableViewTextAreaCellRenderer renderer = new FileObjectCellRenderer();
        AppUtil.setStyles(renderer, "{wrapText:true}");
        
        Column column = new Column();
        column.setName(FILE_COLUMN_NAME);
        column.setHeaderData(Intl.getString("dataLoaderWizard.completeWizardPage.summaryDocument.fileHeader"));
        column.setWidth("1*");
        column.setCellRenderer(renderer);
        
        tableView.getColumns().add(column);
        tableView.setTableData(config.dataSourceOptions.dataFiles);
        result.setView(tableView);
        result.setColumnHeader(new TableViewHeader(tableView));
        return result;
    }
    
    /**
     * Shared by every name/value section. The name column is fixed at 200, and the value column
     * takes the rest. Values are plain strings prepared by the list builders.
     */
    public static ScrollPane createColumnConfigTableView(List<ColumnConfigSummaryBean> list) {
        ScrollPane result = new ScrollPane();
        result.setHorizontalScrollBarPolicy(ScrollBarPolicy.FILL_TO_CAPACITY);
        result.setVerticalScrollBarPolicy(ScrollBarPolicy.FILL_TO_CAPACITY);
        AppUtil.setStyles(result, "{backgroundColor:'#FFFFFF'}");
        TableView tableView = new TableView();
        tableView.setSelectMode(SelectMode.NONE);
        AppUtil.setStyles(tableView, "{includeTrailingHorizontalGridLine:true}");
        Column column1 = new Column();
        column1.setName(NAME_COLUMN_NAME);
        column1.setHeaderData(Intl.getString("dataLoaderWizard.completeWizardPage.summaryDocument.nameHeader"));
        column1.setWidth(200);
        Column column2 = new Column();
        column2.setName(VALUE_COLUMN_NAME);
        column2.setHeaderData(Intl.getString("dataLoaderWizard.completeWizardPage.summaryDocument.valueHeader"));
        column2.setWidth("1*");
        tableView.getColumns().add(column1);
        tableView.getColumns().add(column2);
        tableView.setTableData(list);
        result.setView(tableView);
        result.setColumnHeader(new TableViewHeader(tableView));
        return result;
    }
    
    /**
     * The character set row is always present. On non-Windows instances, a text mode row is added
     * when the feature set includes TEXT_MODE, then a substitution row. On Windows the list has
     * exactly one row.
     */
    public List<ColumnConfigSummaryBean> getDataSourceConfigurationTableViewList(DataLoaderWizardConfig config) {
        List<ColumnConfigSummaryBean> list = new ArrayList<ColumnConfigSummaryBean> ();
        String string = "";
        
        string = config.dataSourceOptions.isOtherCharset ? config.dataSourceOptions.otherCharacterSet : config.dataSourceOptions.characterSet.toString();
        list.add(new ColumnConfigSummaryBean("characterSet", string));
        
        if (!config.instanceInfo.isWindows()) {
            if (config.getFeatureSet().contains(VWLoadFeatureSet.TEXT_MODE) && !config.instanceInfo.isWindows()) {
                string = getDisplayStringFromBoolean(config.dataSourceOptions.textMode);
                list.add(new ColumnConfigSummaryBean("textMode", string));
            }
            
            // When the substitution choice is OTHER, the user's own text is shown. Otherwise the
            // enum's string form is shown.
            string = config.dataSourceOptions.substitution.equals(Substitution.OTHER)? config.dataSourceOptions.otherSubstitution : config.dataSourceOptions.substitution.toString();
            list.add(new ColumnConfigSummaryBean("substitution", string));
        }

        return list;
    }
    
    /**
     * Maps a flag to the localized yes or no string, so every boolean row in the summary reads the
     * same way.
     */
    private static String getDisplayStringFromBoolean(boolean bool) {
        String stringKey = bool ? "dataLoaderWizard.completeWizardPage.summaryDocument.yes" : "dataLoaderWizard.completeWizardPage.summaryDocument.no";
    
        return Intl.getString(stringKey);
    }
 
    /**
     * Builds the rows in a fixed order. Example: no header row, not parallel gives 7 rows (header
     * No, the five character and value rows, then skipRecords). With a header row, the
     * headerContainsColumnNames row is added, making 8. In parallel mode skipRecords is left out.
     */
    public List<ColumnConfigSummaryBean> getColumnConfigurationTableViewList(DataLoaderWizardConfig config) {
        List<ColumnConfigSummaryBean> list = new ArrayList<ColumnConfigSummaryBean> ();
        String string = "";
        
        string = getDisplayStringFromBoolean(config.columnOptions.inputFilesContainHeaderRow);
        list.add(new ColumnConfigSummaryBean("header", string));
        
        // Whether the header holds column names means something only when a header row exists, so
        // that row is shown only then.
        if (config.columnOptions.inputFilesContainHeaderRow) {
            string = getDisplayStringFromBoolean(config.columnOptions.headerRowContainsColumnNames);
            list.add(new ColumnConfigSummaryBean("headerContainsColumnNames", string));
        }
        
        // Each delimiter, quote, null and escape setting follows the same rule: an enumerated
        // choice shows its toString, and OTHER shows the user's own value.
        if (config.columnOptions.columnDelimiter != Delimiter.OTHER) {
            string = config.columnOptions.columnDelimiter.toString();
        } else {
            string = config.columnOptions.otherColumnDelimiter == null ? "" : config.columnOptions.otherColumnDelimiter.toString();
        }
        list.add(new ColumnConfigSummaryBean("columnDelimiter", string));
        
        if (config.columnOptions.rowDelimiter != Delimiter.OTHER) {
            string = config.columnOptions.rowDelimiter.toString();
        } else {
            string = config.columnOptions.otherRowDelimiter.toString();
        }
        list.add(new ColumnConfigSummaryBean("rowDelimiter", string));
        
        if (config.columnOptions.quoteCharacter != QuoteCharacter.OTHER) {
            string = config.columnOptions.quoteCharacter.toString();
        } else {
            string = config.columnOptions.otherQuoteCharacter;
        }
        list.add(new ColumnConfigSummaryBean("quoteCharacter", string));
        
        if (config.columnOptions.nullValue != NullValue.OTHER) {
            string = config.columnOptions.nullValue.toString();
        } else {
            string = config.columnOptions.otherNullValue;
        }
        list.add(new ColumnConfigSummaryBean("nullValue", string));         
        
        if (config.columnOptions.escapeCharacter != EscapeCharacter.OTHER) {
            string = config.columnOptions.escapeCharacter.toString();
        } else {
            string = config.columnOptions.otherEscapeCharacter;
        }
        list.add(new ColumnConfigSummaryBean("escapeCharacter", string));         
            
        // Skipped records are left out of the summary in parallel mode.
        if (!config.dataSourceOptions.parallelMode) {
            list.add(new ColumnConfigSummaryBean("skipRecords", Integer.toString(config.columnOptions.skipRecords)));
        }
        
        return list;
    }     
    
    /**
     * The first three rows are always present. The new or existing row holds a localized word
     * chosen by mapping mode. The table name comes from existingTableObject in EXISTING_TABLE
     * mode, and from newTableName in any other mode.
     */
    public List<ColumnConfigSummaryBean> getDestinationTableViewList(DataLoaderWizardConfig config) {
        List<ColumnConfigSummaryBean> list = new ArrayList<ColumnConfigSummaryBean> ();
        String string = "";
        
        list.add(new ColumnConfigSummaryBean("instance", config.instanceInfo.toShortName()));
        list.add(new ColumnConfigSummaryBean("database", config.databaseInfo.getName()));
        list.add(new ColumnConfigSummaryBean("effectiveUser", config.destinationOptions.effectiveUser));
        
        string = config.destinationOptions.getMappingMode() == MappingMode.EXISTING_TABLE ? "dataLoaderWizard.completeWizardPage.summaryDocument.existing" : "dataLoaderWizard.completeWizardPage.summaryDocument.new";
        list.add(new ColumnConfigSummaryBean("newOrExisting", Intl.getString(string))); 
         
        if (config.destinationOptions.getMappingMode() == MappingMode.EXISTING_TABLE) {
            list.add(new ColumnConfigSummaryBean("tableName", config.destinationOptions.existingTableObject.toString()));
        } else {
            list.add(new ColumnConfigSummaryBean("tableName", config.destinationOptions.newTableName));
        }
         
        return list;
    }
    
    /**
     * Rows always include rollback, verbose output, terminate-after-failures and
     * log-failed-records. The other rows depend on the feature set or on earlier flags. Example:
     * not parallel, verbose on, FREQUENCY supported, showFrequency off gives rollback,
     * verboseOutput, then setFrequency "no" with no frequency row.
     */
    public List<ColumnConfigSummaryBean> getRuntimeOptionsTableViewList(DataLoaderWizardConfig config) {
        List<ColumnConfigSummaryBean> list = new ArrayList<ColumnConfigSummaryBean> ();
        String string = "";
        boolean parallel = config.dataSourceOptions.parallelMode;
        
        string = getDisplayStringFromBoolean(config.completeWizardOptions.rollbackOnErrors);
        list.add(new ColumnConfigSummaryBean("rollback", string));
        
        string = getDisplayStringFromBoolean(config.completeWizardOptions.showVerboseOutput);
        list.add(new ColumnConfigSummaryBean("verboseOutput", string));
        
        // Frequency settings are listed only when verbose output is on and the load is not
        // parallel. Even then, they appear only if the feature set supports FREQUENCY.
        if (!parallel && config.completeWizardOptions.showVerboseOutput) {
            if (config.getFeatureSet().contains(VWLoadFeatureSet.FREQUENCY)) {
                string = getDisplayStringFromBoolean(config.completeWizardOptions.showFrequency);
                list.add(new ColumnConfigSummaryBean("setFrequency", string));
                
                if (config.completeWizardOptions.showFrequency) {
                    list.add(new ColumnConfigSummaryBean("frequency", config.completeWizardOptions.getFrequencyOption()));
                }
            }
            
        }
        
        if (config.getFeatureSet().contains(VWLoadFeatureSet.TIMING)) {
            string = getDisplayStringFromBoolean(config.completeWizardOptions.enableTimingInformation);
            list.add(new ColumnConfigSummaryBean("timing", string));
        }
        
        string = getDisplayStringFromBoolean(config.completeWizardOptions.terminateAfterNumberOfFailedRecords);
        list.add(new ColumnConfigSummaryBean("terminateAfterFailedRecords", string));    
         
        // The failed record count is shown only when termination after failures is enabled; it is
        // printed as a plain decimal integer.
        if (config.completeWizardOptions.terminateAfterNumberOfFailedRecords) {
            list.add(new ColumnConfigSummaryBean("failedRecordsCount", Integer.toString(config.completeWizardOptions.failedRecords)));
        }      
        
        string = getDisplayStringFromBoolean(config.completeWizardOptions.logFailedRecords);
        list.add(new ColumnConfigSummaryBean("failedRecordsLogged", string));   
        
        if (config.completeWizardOptions.logFailedRecords) {
            string = config.completeWizardOptions.logFilePath;
            
            // A null or blank log path is shown as the localized "not selected" text, so the value
            // cell is never empty.
            if (string == null || string.trim().isEmpty()) {
                string = Intl.getString("dataLoaderWizard.completeWizardPage.summaryDocument.failedRecordsFileNoSelected");
            }
            
            // The same path value gets a "directory" label in parallel mode and a "file" label
            // otherwise.
            if (parallel) {
                list.add(new ColumnConfigSummaryBean("failedRecordsDirectory", string)); 
            } else {
                list.add(new ColumnConfigSummaryBean("failedRecordsFile", string)); 
            }
        }
        
        if (config.getFeatureSet().contains(VWLoadFeatureSet.ESCAPES)) {
            string = getDisplayStringFromBoolean(config.completeWizardOptions.escapes);
            list.add(new ColumnConfigSummaryBean("escapes", string));
        }
        
        if (config.getFeatureSet().contains(VWLoadFeatureSet.STRICT_NULLS)) {
            string = getDisplayStringFromBoolean(config.completeWizardOptions.strictNulls);
            list.add(new ColumnConfigSummaryBean("strictNulls", string));
        }
        
        return list;
    }
    
    /**
     * One row of a name/value table. The constructor takes a short key, not display text. For
     * example, "characterSet" is looked up as
     * dataLoaderWizard.completeWizardPage.summaryDocument.characterSet through Intl.getString. The
     * value is stored as given. It is a non-static inner class, so it can only be created through
     * a SummaryDocument instance.
     */
    public class ColumnConfigSummaryBean {
        private String name;
        private String value;
                
        public ColumnConfigSummaryBean(String nameKey, String value) {            
            this.setName(Intl.getString(String.format("dataLoaderWizard.completeWizardPage.summaryDocument.%1$s", nameKey)));
            this.setValue(value);
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
    
    /**
     * One row of the mapping table. Its three properties supply the cells for the columns named
     * col1, col2 and col3. It is a non-static inner class, like ColumnConfigSummaryBean.
     */
    public class MappingBean {
        private String col1;
        private String col2;
        private String col3;
        
        public String getCol1() {
            return col1;
        }

        public void setCol1(String col1) {
            this.col1 = col1;
        }

        public String getCol2() {
            return col2;
        }

        public void setCol2(String col2) {
            this.col2 = col2;
        }

        public String getCol3() {
            return col3;
        }

        public void setCol3(String col3) {
            this.col3 = col3;
        }
    }
    
    /**
     * An empty paragraph gives one blank line inside a document.
     */
    private static void addSpacer(Document document) {
        Paragraph paragraph = new Paragraph("");        
        document.add(paragraph); 
    }
    
    /**
     * Callers pass either resource keys with a leading "%" or text that is already formatted, and
     * both go through Intl.getKeyString. The flags choose bold or plain and Monospaced or Dialog,
     * always at 12 point.
     */
    private static void addParagraph(Document document, String textOrKey, boolean bold, boolean monospace) {
        Paragraph paragraph = new Paragraph(Intl.getKeyString(textOrKey));
        int style = bold ? Font.BOLD : Font.PLAIN;
        Font font = monospace ? new Font(MONOSPACED_FONT, style, SUMMARY_DOCUMENT_FONT_SIZE) : new Font(DIALOG_FONT, style, SUMMARY_DOCUMENT_FONT_SIZE);
        paragraph.setFont(font);
        document.add(paragraph);
    }
    
    /**
     * Plain (non-bold) text, optionally followed by a blank line.
     */
    private static void addText(Document document, String textOrKey, boolean addSpacer, boolean monospace) {
        addParagraph(document, textOrKey, false, monospace);
        if (addSpacer) {
            addSpacer(document);
        }
    }
    
    /**
     * The common case used by the sections: plain Dialog text followed by a blank line.
     */
    private static void addText(Document document, String textOrKey) {
        addText(document, textOrKey, true, false);
    }
    
    /**
     * The resolved title gets a colon appended (a title resolving to "Destination" becomes
     * "Destination:"). It is set in bold Dialog and followed by a blank line.
     */
    private static void addTitle(Document document, String textOrKey) {
        addParagraph(document, String.format("%1$s:", Intl.getKeyString(textOrKey)), true, false);
        addSpacer(document);
    }
}
